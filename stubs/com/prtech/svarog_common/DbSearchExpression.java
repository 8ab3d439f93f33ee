/*
 * Stand-in for Svarog's DbSearchExpression (Svarog is the maker's platform, served by no registry).
 * Joins its items left to right, each to the next with that item's own operand.
 */
package com.prtech.svarog_common;

import java.util.ArrayList;
import java.util.List;

public class DbSearchExpression extends DbSearch {

	private final List<DbSearch> items = new ArrayList<>();

	public void addDbSearchItem(DbSearch item) {
		items.add(item);
	}

	@Override
	public boolean test(DbDataObject dbo) {
		boolean result = true;
		for (int i = 0; i < items.size(); i++) {
			boolean next = items.get(i).test(dbo);
			if (i == 0)
				result = next;
			else if (items.get(i - 1).nextCritOperand == DbLogicOperand.OR)
				result = result || next;
			else
				result = result && next;
		}
		return result;
	}
}
