/*
 * Stand-in for Svarog's DbDataObject (Svarog is the maker's platform, served by no registry).
 * An object of the in-memory store: its fixed fields and a map of values under upper-case keys.
 */
package com.prtech.svarog_common;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

public class DbDataObject {

	private static final String[] FIXED = { "object_id", "pkid", "object_type", "parent_id", "status", "dt_insert", "dt_delete" };

	Long object_id = 0L;
	Long pkid = 0L;
	Long object_type;
	Long parent_id = 0L;
	String status;
	DateTime dt_insert;
	DateTime dt_delete;
	private final Map<String, Object> values = new LinkedHashMap<>();

	public Long getObject_id() {
		return object_id;
	}

	public void setObject_id(Long object_id) {
		this.object_id = object_id;
	}

	public void setPkid(Long pkid) {
		this.pkid = pkid;
	}

	public void setObject_type(Long object_type) {
		this.object_type = object_type;
	}

	public Long getParent_id() {
		return parent_id;
	}

	public void setParent_id(Long parent_id) {
		this.parent_id = parent_id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setDt_insert(DateTime dt_insert) {
		this.dt_insert = dt_insert;
	}

	public void setDt_delete(DateTime dt_delete) {
		this.dt_delete = dt_delete;
	}

	public Object getVal(String key) {
		return values.get(key.toUpperCase());
	}

	public void setVal(String key, Object value) {
		if (value == null)
			values.remove(key.toUpperCase());
		else
			values.put(key.toUpperCase(), value);
	}

	public Set<Map.Entry<String, Object>> getValues() {
		return values.entrySet();
	}

	public JsonObject toJson() {
		JsonObject json = new JsonObject();
		Object[] fixed = { object_id, pkid, object_type, parent_id, status, dt_insert, dt_delete };
		for (int i = 0; i < FIXED.length; i++)
			if (fixed[i] != null)
				json.add(FIXED[i], toElement(fixed[i]));
		for (Map.Entry<String, Object> value : values.entrySet())
			json.add(value.getKey(), toElement(value.getValue()));
		return json;
	}

	public void fromJson(JsonObject json) {
		for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
			Object value = fromElement(entry.getValue());
			switch (entry.getKey()) {
			case "object_id": object_id = (Long) value; break;
			case "pkid": pkid = (Long) value; break;
			case "object_type": object_type = (Long) value; break;
			case "parent_id": parent_id = (Long) value; break;
			case "status": status = (String) value; break;
			case "dt_insert": dt_insert = new DateTime(value); break;
			case "dt_delete": dt_delete = new DateTime(value); break;
			default: setVal(entry.getKey(), value);
			}
		}
	}

	private static JsonElement toElement(Object value) {
		if (value instanceof JsonElement)
			return (JsonElement) value;
		if (value instanceof Number)
			return new JsonPrimitive((Number) value);
		if (value instanceof Boolean)
			return new JsonPrimitive((Boolean) value);
		return new JsonPrimitive(value.toString());
	}

	private static Object fromElement(JsonElement element) {
		if (element.isJsonNull())
			return null;
		if (!element.isJsonPrimitive())
			return element.toString();
		JsonPrimitive primitive = element.getAsJsonPrimitive();
		if (primitive.isBoolean())
			return primitive.getAsBoolean();
		if (primitive.isNumber()) {
			String number = primitive.getAsString();
			return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
		}
		return primitive.getAsString();
	}
}
