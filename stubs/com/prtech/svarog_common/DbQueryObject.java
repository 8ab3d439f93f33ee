/*
 * Stand-in for Svarog's DbQueryObject (Svarog is the maker's platform, served by no registry).
 * One item of a join: a table, a search on its objects and the link type to the next item.
 */
package com.prtech.svarog_common;

public class DbQueryObject {

	public enum DbJoinType {
		INNER, LEFT
	}

	public enum LinkType {
		DBLINK_REVERSE
	}

	final DbDataObject dbt;
	final DbSearch search;
	final DbDataObject linkToNext;

	public DbQueryObject(DbDataObject repoDbt, DbDataArray repoFields, DbDataObject dbt, DbDataArray fields, DbSearch search,
			DbJoinType joinType, DbDataObject linkToNext, LinkType linkType, Object unused) {
		this.dbt = dbt;
		this.search = search;
		this.linkToNext = linkToNext;
	}
}
