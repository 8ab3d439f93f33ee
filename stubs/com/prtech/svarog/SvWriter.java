/*
 * Stand-in for Svarog's SvWriter (Svarog is the maker's platform, served by no registry).
 * Saves and deletes the store's objects; there are no transactions, a save is in the store at once.
 */
package com.prtech.svarog;

import com.prtech.svarog_common.DbDataObject;

public class SvWriter extends SvCore {

	public SvWriter(String sessionId) throws SvException {
		super(sessionId);
	}

	public SvWriter(SvCore core) {
		super(core);
	}

	public void saveObject(DbDataObject dbo) throws SvException {
		store(dbo);
	}

	public void saveObject(DbDataObject dbo, Boolean autoCommit) throws SvException {
		store(dbo);
	}

	public void deleteObject(DbDataObject dbo) throws SvException {
		remove(dbo.getObject_id());
	}
}
