/*
 * Stand-in for Svarog's SvCore (Svarog is the maker's platform, served by no registry).
 * Holds the in-memory store, one per JVM, filled at first use from svarog-seed.json on the class path:
 * every read hands out copies, and only a save or a delete changes the store. Sign-in is a plain stand-in:
 * the seed names the session ids and the user object of each.
 */
package com.prtech.svarog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prtech.svarog_common.DbDataArray;
import com.prtech.svarog_common.DbDataObject;
import com.prtech.svarog_common.DbQueryExpression;
import com.prtech.svarog_common.DbSearchCriterion;
import com.prtech.svarog_common.DbSearchCriterion.DbCompareOperand;
import com.prtech.svarog_common.DbSearchExpression;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import org.joda.time.DateTime;

public class SvCore {

	static final Long TABLES = 50L;
	static final String LINKS = "LINKS";
	static final String LINK_TYPES = "LINK_TYPES";
	static final String CODES = "CODES";

	private static final Map<Long, DbDataObject> objects = new LinkedHashMap<>();
	private static final Map<Long, Long> types = new HashMap<>();
	private static final Map<String, Long> sessions = new HashMap<>();
	private static long lastId;

	static {
		try (Reader in = new InputStreamReader(SvCore.class.getResourceAsStream("/svarog-seed.json"), StandardCharsets.UTF_8)) {
			JsonObject seed = JsonParser.parseReader(in).getAsJsonObject();
			for (Map.Entry<String, JsonElement> session : seed.getAsJsonObject("sessions").entrySet())
				sessions.put(session.getKey(), session.getValue().getAsLong());
			for (JsonElement element : seed.getAsJsonArray("objects")) {
				DbDataObject dbo = new DbDataObject();
				dbo.fromJson(element.getAsJsonObject());
				dbo.setPkid(dbo.getObject_id());
				stampNew(dbo);
				put(dbo);
				lastId = Math.max(lastId, dbo.getObject_id());
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	SvCore() {
	}

	SvCore(String sessionId) throws SvException {
		sessionUser(sessionId);
	}

	/**
	 * The given core is ignored, so a reader or writer built this way checks no session. Svarog's
	 * SvCore shares the given core's session and database connection instead.
	 */
	SvCore(SvCore core) {
	}

	public static Long getTypeIdByName(String name) {
		DbDataObject table = first(TABLES, new DbSearchCriterion("TABLE_NAME", DbCompareOperand.EQUAL, name));
		return table == null ? null : table.getObject_id();
	}

	public static Long getTypeIdByName(String name, String unused) {
		return getTypeIdByName(name);
	}

	public static DbDataArray getFields(Long tableId) {
		return sorted(select(3L, new DbSearchCriterion("PARENT_ID", DbCompareOperand.EQUAL, tableId)), "SORT_ORDER");
	}

	public static DbDataObject getLinkType(String name, Long objectType1, Long objectType2) {
		DbSearchExpression byTypes = new DbSearchExpression();
		byTypes.addDbSearchItem(new DbSearchCriterion("LINK_TYPE", DbCompareOperand.EQUAL, name));
		byTypes.addDbSearchItem(new DbSearchCriterion("LINK_OBJ_TYPE_1", DbCompareOperand.EQUAL, objectType1));
		byTypes.addDbSearchItem(new DbSearchCriterion("LINK_OBJ_TYPE_2", DbCompareOperand.EQUAL, objectType2));
		return first(getTypeIdByName(LINK_TYPES), byTypes);
	}

	public static DbDataObject getRepoDbt() {
		return first(TABLES, new DbSearchCriterion("OBJECT_ID", DbCompareOperand.EQUAL, 1L));
	}

	public static DbDataArray getRepoDbtFields() {
		return getFields(1L);
	}

	public void release() {
	}

	/**
	 * Commit and rollback do nothing in this stub, where each store or remove changes the
	 * in-memory map at once and cannot be undone. Svarog's SvCore commits or rolls back its
	 * database connection.
	 */
	public void dbCommit() throws SvException {
	}

	public void dbRollback() throws SvException {
	}

	public void setAutoCommit(Boolean autoCommit) {
	}

	public void dbSetAutoCommit(Boolean autoCommit) {
	}

	static synchronized Long sessionUser(String sessionId) throws SvException {
		Long userId = sessions.get(sessionId);
		if (userId == null)
			throw new SvException("Unknown session: " + sessionId);
		return userId;
	}

	static synchronized DbDataArray select(Long typeId, Predicate<DbDataObject> filter) {
		DbDataArray found = new DbDataArray();
		for (DbDataObject dbo : objects.values())
			if (types.get(dbo.getObject_id()).equals(typeId) && (filter == null || filter.test(dbo)))
				found.addDataItem(copy(dbo));
		return found;
	}

	static DbDataObject first(Long typeId, Predicate<DbDataObject> filter) {
		DbDataArray found = select(typeId, filter);
		return found.getItems().isEmpty() ? null : found.getItems().get(0);
	}

	static synchronized DbDataArray query(DbQueryExpression query) {
		DbDataArray found = new DbDataArray();
		query.apply(objects.values()).getItems().forEach(dbo -> found.addDataItem(copy(dbo)));
		return found;
	}

	static synchronized void store(DbDataObject dbo) throws SvException {
		Long typeId = typeOf(dbo);
		if (typeId == null || !TABLES.equals(types.get(typeId)))
			throw new SvException("No table for object type " + typeId);
		Long objectId = dbo.getObject_id();
		if (objectId == null || objectId == 0) {
			dbo.setObject_id(++lastId);
			stampNew(dbo);
		} else if (!objects.containsKey(objectId)) {
			throw new SvException("No object with id " + objectId);
		}
		dbo.setPkid(++lastId);
		put(dbo);
	}

	static synchronized void remove(Long objectId) throws SvException {
		if (objects.remove(objectId) == null)
			throw new SvException("No object with id " + objectId);
		types.remove(objectId);
	}

	static Long typeOf(DbDataObject dbo) {
		JsonElement typeId = dbo.toJson().get("object_type");
		return typeId == null ? null : typeId.getAsLong();
	}

	static DbDataArray sorted(DbDataArray items, String field) {
		DbDataArray sorted = new DbDataArray();
		items.getSortedItems(field).forEach(sorted::addDataItem);
		return sorted;
	}

	// A new object is inserted now and valid until MAX_DATE
	private static void stampNew(DbDataObject dbo) {
		dbo.setDt_insert(new DateTime());
		dbo.setDt_delete(svCONST.MAX_DATE);
	}

	// An object stored without a status, new or not, is VALID
	private static void put(DbDataObject dbo) {
		if (dbo.getStatus() == null)
			dbo.setStatus("VALID");
		objects.put(dbo.getObject_id(), copy(dbo));
		types.put(dbo.getObject_id(), typeOf(dbo));
	}

	// The fixed fields through their JSON form, the values as they are
	private static DbDataObject copy(DbDataObject dbo) {
		DbDataObject copy = new DbDataObject();
		copy.fromJson(dbo.toJson());
		for (Map.Entry<String, Object> value : dbo.getValues())
			copy.setVal(value.getKey(), value.getValue());
		return copy;
	}
}
