/*
 * Stand-in for Svarog's SvSecurity (Svarog is the maker's platform, served by no registry).
 * Empowering a user on an object links the two with the EMPOWER link type.
 */
package com.prtech.svarog;

import com.prtech.svarog_common.DbDataObject;

public class SvSecurity extends SvCore {

	public SvSecurity() {
	}

	public SvSecurity(SvCore core) {
		super(core);
	}

	public void empowerUser(DbDataObject user, DbDataObject object, SvLink svLink) throws SvException {
		if (user == null)
			throw new SvException("No user to empower");
		svLink.linkObjects(user, object, "EMPOWER", null, false);
	}
}
