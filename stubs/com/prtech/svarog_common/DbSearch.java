/*
 * Stand-in for Svarog's DbSearch (Svarog is the maker's platform, served by no registry).
 * A condition on the store's objects; the operand joins it to the next item of its expression.
 */
package com.prtech.svarog_common;

import java.util.function.Predicate;

public abstract class DbSearch implements Predicate<DbDataObject> {

	public enum DbLogicOperand {
		AND, OR
	}

	DbLogicOperand nextCritOperand = DbLogicOperand.AND;

	public void setNextCritOperand(String operand) {
		nextCritOperand = DbLogicOperand.valueOf(operand);
	}
}
