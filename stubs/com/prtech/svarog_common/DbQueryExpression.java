/*
 * Stand-in for Svarog's DbQueryExpression (Svarog is the maker's platform, served by no registry).
 * A join of query items, walked over the store's objects: each item's candidates are linked, through the
 * previous item's link type, to a candidate of the previous item (that candidate the link's second object).
 */
package com.prtech.svarog_common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

public class DbQueryExpression implements Function<Collection<DbDataObject>, DbDataArray> {

	private final List<DbQueryObject> items = new ArrayList<>();
	private DbDataObject returnType;

	public void addItem(DbQueryObject item) {
		items.add(item);
	}

	public void setReturnType(DbDataObject returnType) {
		this.returnType = returnType;
	}

	@Override
	public DbDataArray apply(Collection<DbDataObject> store) {
		DbDataArray result = new DbDataArray();
		List<DbDataObject> previous = null;
		DbDataObject link = null;
		for (DbQueryObject item : items) {
			List<DbDataObject> candidates = new ArrayList<>();
			for (DbDataObject dbo : store) {
				if (dbo.object_type.equals(item.dbt.object_id) && (item.search == null || item.search.test(dbo))
						&& (previous == null || isLinked(store, link, dbo, previous)))
					candidates.add(dbo);
			}
			if (item.dbt.object_id.equals(returnType.object_id))
				candidates.forEach(result::addDataItem);
			previous = candidates;
			link = item.linkToNext;
		}
		return result;
	}

	private static boolean isLinked(Collection<DbDataObject> store, DbDataObject linkType, DbDataObject dbo, List<DbDataObject> previous) {
		if (linkType == null)
			return false;
		for (DbDataObject link : store) {
			if (linkType.object_id.equals(link.getVal("LINK_TYPE_ID")) && dbo.object_id.equals(link.getVal("LINK_OBJ_ID_1"))) {
				for (DbDataObject candidate : previous)
					if (candidate.object_id.equals(link.getVal("LINK_OBJ_ID_2")))
						return true;
			}
		}
		return false;
	}
}
