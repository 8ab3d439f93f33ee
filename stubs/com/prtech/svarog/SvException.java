/*
 * Stand-in for Svarog's SvException (Svarog is the maker's platform, served by no registry).
 */
package com.prtech.svarog;

public class SvException extends Exception {

	private static final long serialVersionUID = 1L;

	public SvException(String message) {
		super(message);
	}

	public String getFormattedMessage() {
		return getMessage();
	}
}
