/*
 * Stand-in for Svarog's DbSearchCriterion (Svarog is the maker's platform, served by no registry).
 * Compares one field of an object with a value: EQUAL, GREATER (numeric) or LIKE (SQL pattern).
 */
package com.prtech.svarog_common;

import java.math.BigDecimal;
import java.util.regex.Pattern;

public class DbSearchCriterion extends DbSearch {

	public enum DbCompareOperand {
		EQUAL, GREATER, LIKE
	}

	private final String field;
	private final DbCompareOperand operand;
	private final Object value;

	public DbSearchCriterion(String field, DbCompareOperand operand, Object value) {
		this.field = field;
		this.operand = operand;
		this.value = value;
	}

	@Override
	public boolean test(DbDataObject dbo) {
		Object actual = fieldValue(dbo);
		switch (operand) {
		case EQUAL:
			if (actual == null || value == null)
				return actual == value;
			if (actual instanceof Number && value instanceof Number)
				return number(actual).compareTo(number(value)) == 0;
			return actual.toString().equals(value.toString());
		case GREATER:
			BigDecimal left = number(actual), right = number(value);
			return left != null && right != null && left.compareTo(right) > 0;
		default:
			return actual != null && value != null && likePattern(value.toString()).matcher(actual.toString()).matches();
		}
	}

	private Object fieldValue(DbDataObject dbo) {
		switch (field.toUpperCase()) {
		case "OBJECT_ID": return dbo.object_id;
		case "PARENT_ID": return dbo.parent_id;
		case "PKID": return dbo.pkid;
		case "STATUS": return dbo.status;
		default: return dbo.getVal(field);
		}
	}

	private static BigDecimal number(Object value) {
		try {
			return value == null ? null : new BigDecimal(value.toString());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Pattern likePattern(String like) {
		StringBuilder regex = new StringBuilder();
		for (char c : like.toCharArray()) {
			if (c == '%')
				regex.append(".*");
			else if (c == '_')
				regex.append('.');
			else
				regex.append(Pattern.quote(String.valueOf(c)));
		}
		return Pattern.compile(regex.toString(), Pattern.DOTALL);
	}
}
