/*
 * Stand-in for Svarog's SvWorkflow (Svarog is the maker's platform, served by no registry).
 * Moving an object sets its status and saves it.
 */
package com.prtech.svarog;

import com.prtech.svarog_common.DbDataObject;

public class SvWorkflow extends SvCore {

	public SvWorkflow(SvCore core) {
		super(core);
	}

	public void moveObject(DbDataObject dbo, String status) throws SvException {
		dbo.setStatus(status);
		store(dbo);
	}
}
