/*
 * Stand-in for Svarog's SvLink (Svarog is the maker's platform, served by no registry).
 * A link is an object of the LINKS table: its link type and its first and second object.
 */
package com.prtech.svarog;

import com.prtech.svarog_common.DbDataObject;

public class SvLink extends SvCore {

	public SvLink(SvCore core) {
		super(core);
	}

	public void linkObjects(DbDataObject first, DbDataObject second, String linkTypeName, String note, Boolean autoCommit) throws SvException {
		if (first == null || second == null)
			throw new SvException("Can't link a missing object with " + linkTypeName);
		DbDataObject linkType = getLinkType(linkTypeName, typeOf(first), typeOf(second));
		if (linkType == null)
			throw new SvException("No link type " + linkTypeName + " from " + typeOf(first) + " to " + typeOf(second));
		linkObjects(first.getObject_id(), second.getObject_id(), linkType.getObject_id(), note);
	}

	public void linkObjects(Long firstId, Long secondId, Long linkTypeId, String note) throws SvException {
		DbDataObject link = new DbDataObject();
		link.setObject_type(getTypeIdByName(LINKS));
		link.setVal("LINK_TYPE_ID", linkTypeId);
		link.setVal("LINK_OBJ_ID_1", firstId);
		link.setVal("LINK_OBJ_ID_2", secondId);
		link.setVal("LINK_NOTES", note);
		store(link);
	}
}
