/*
 * Stand-in for Svarog's DbDataArray (Svarog is the maker's platform, served by no registry).
 * A list of objects, with sorting, an index on one field and a tabular JSON view for jqGrid.
 */
package com.prtech.svarog_common;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prtech.svarog.CodeList;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbDataArray {

	private final ArrayList<DbDataObject> items = new ArrayList<>();
	private String indexField;
	private final Map<String, List<DbDataObject>> index = new HashMap<>();

	public ArrayList<DbDataObject> getItems() {
		return items;
	}

	public void addDataItem(DbDataObject dbo) {
		items.add(dbo);
		addToIndex(dbo);
	}

	private void addToIndex(DbDataObject dbo) {
		if (indexField != null && dbo.getVal(indexField) != null)
			index.computeIfAbsent(dbo.getVal(indexField).toString(), k -> new ArrayList<>()).add(dbo);
	}

	public ArrayList<DbDataObject> getSortedItems(String field) {
		ArrayList<DbDataObject> sorted = new ArrayList<>(items);
		sorted.sort(Comparator.comparing((DbDataObject dbo) -> dbo.getVal(field), Comparator.nullsLast(DbDataArray::compare)));
		return sorted;
	}

	private static int compare(Object left, Object right) {
		if (left instanceof Number && right instanceof Number)
			return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()));
		return left.toString().compareTo(right.toString());
	}

	public void rebuildIndex(String field) {
		indexField = field;
		index.clear();
		items.forEach(this::addToIndex);
	}

	public DbDataObject getItemByIdx(String key) {
		List<DbDataObject> found = index.get(key);
		return found == null ? null : found.get(0);
	}

	public DbDataObject getItemByIdx(String key, Long parentId) {
		for (DbDataObject dbo : index.getOrDefault(key, new ArrayList<>()))
			if (dbo.parent_id.equals(parentId))
				return dbo;
		return null;
	}

	public MembersJson getMembersJson() {
		return new MembersJson();
	}

	/** The stand-in's own helper behind getMembersJson(): the jqGrid rows of an array of objects. */
	public static class MembersJson {

		public JsonObject getTabularJson(String prefix, DbDataArray objects, DbDataArray tableFields, DbDataArray formFields,
				Object unused, CodeList codeList) {
			JsonArray rows = new JsonArray();
			for (DbDataObject dbo : objects.getItems()) {
				JsonObject values = dbo.toJson();
				JsonObject row = new JsonObject();
				row.add(prefix + "id", values.get("object_id"));
				row.add(prefix + "PKID", values.get("pkid"));
				row.add(prefix + "OBJECT_ID", values.get("object_id"));
				row.add(prefix + "PARENT_ID", values.get("parent_id"));
				row.add(prefix + "STATUS", values.get("status"));
				for (DbDataObject field : tableFields.getItems())
					row.add(prefix + field.getVal("LABEL_CODE"), values.get(field.getVal("FIELD_NAME").toString().toUpperCase()));
				for (DbDataObject field : formFields.getItems())
					row.add(prefix + field.getVal("LABEL_CODE"), values.get(field.getVal("LABEL_CODE").toString().toUpperCase()));
				rows.add(row);
			}
			JsonObject table = new JsonObject();
			table.addProperty("page", 1);
			table.addProperty("total", 1);
			table.addProperty("records", objects.getItems().size());
			table.add("rows", rows);
			return table;
		}
	}
}
