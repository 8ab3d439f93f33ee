/*
 * Stand-in for Svarog's SvReader (Svarog is the maker's platform, served by no registry).
 * Reads copies of the store's objects: by id, by search, by parent, by link and through a join.
 */
package com.prtech.svarog;

import com.prtech.svarog_common.DbDataArray;
import com.prtech.svarog_common.DbDataObject;
import com.prtech.svarog_common.DbQueryExpression;
import com.prtech.svarog_common.DbSearch;
import com.prtech.svarog_common.DbSearchCriterion;
import com.prtech.svarog_common.DbSearchCriterion.DbCompareOperand;
import com.prtech.svarog_common.DbSearchExpression;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.joda.time.DateTime;

public class SvReader extends SvCore {

	public SvReader(String sessionId) throws SvException {
		super(sessionId);
	}

	public SvReader(SvCore core) {
		super(core);
	}

	public static DbDataObject getUserBySession(String sessionId) throws SvException {
		return first(57L, new DbSearchCriterion("OBJECT_ID", DbCompareOperand.EQUAL, sessionUser(sessionId)));
	}

	public DbDataObject getObjectById(Long objectId, Long typeId, DateTime refDate) throws SvException {
		return first(typeId, new DbSearchCriterion("OBJECT_ID", DbCompareOperand.EQUAL, objectId));
	}

	public DbDataArray getObjects(DbSearch search, Long typeId, DateTime refDate, Integer rowLimit, Integer offset) throws SvException {
		return select(typeId, search);
	}

	public DbDataArray getObjects(DbQueryExpression query, Integer rowLimit, Integer offset) throws SvException {
		return query(query);
	}

	public DbDataArray getObjectsByParentId(Long parentId, Long typeId, DateTime refDate, Integer rowLimit, Integer offset) throws SvException {
		return select(typeId, new DbSearchCriterion("PARENT_ID", DbCompareOperand.EQUAL, parentId));
	}

	public DbDataArray getObjectsByParentId(Long parentId, Long typeId, DateTime refDate, Integer rowLimit, Integer offset, String unused)
			throws SvException {
		return getObjectsByParentId(parentId, typeId, refDate, rowLimit, offset);
	}

	public DbDataArray getObjectsByLinkedId(Long objectId, Long objectType, String linkTypeName, Long typeId, boolean isReverse,
			DateTime refDate, Integer rowLimit, Integer offset) throws SvException {
		DbDataObject linkType = isReverse ? getLinkType(linkTypeName, typeId, objectType) : getLinkType(linkTypeName, objectType, typeId);
		return getObjectsByLinkedId(objectId, objectType, linkType, typeId, isReverse, refDate, rowLimit, offset);
	}

	public DbDataArray getObjectsByLinkedId(Long objectId, Long objectType, DbDataObject linkType, Long typeId, boolean isReverse,
			DateTime refDate, Integer rowLimit, Integer offset) throws SvException {
		Set<Object> linkedIds = new HashSet<>();
		if (linkType != null) {
			DbSearchExpression byObject = new DbSearchExpression();
			byObject.addDbSearchItem(new DbSearchCriterion("LINK_TYPE_ID", DbCompareOperand.EQUAL, linkType.getObject_id()));
			byObject.addDbSearchItem(new DbSearchCriterion(isReverse ? "LINK_OBJ_ID_2" : "LINK_OBJ_ID_1", DbCompareOperand.EQUAL, objectId));
			for (DbDataObject link : select(getTypeIdByName(LINKS), byObject).getItems())
				linkedIds.add(link.getVal(isReverse ? "LINK_OBJ_ID_1" : "LINK_OBJ_ID_2"));
		}
		return select(typeId, dbo -> linkedIds.contains(dbo.getObject_id()));
	}

	public DbDataArray getFormsByParentId(Long parentId, ArrayList<Long> formTypeIds, DbSearch search, DateTime refDate, Boolean unused)
			throws SvException {
		return select(65L, dbo -> dbo.getParent_id().equals(parentId) && formTypeIds.contains(dbo.getVal("FORM_TYPE_ID"))
				&& (search == null || search.test(dbo)));
	}
}
