/*
 * Stand-in for Svarog's svCONST (Svarog is the maker's platform, served by no registry).
 */
package com.prtech.svarog;

import org.joda.time.DateTime;

public class svCONST {

	public static final DateTime MAX_DATE = new DateTime(9999, 12, 31, 0, 0);
}
