/*
 * Stand-in for Svarog's SvSequence (Svarog is the maker's platform, served by no registry).
 * Each named sequence gives 1, 2, 3 ...
 */
package com.prtech.svarog;

import java.util.HashMap;
import java.util.Map;

public class SvSequence extends SvCore {

	private static final Map<String, Long> sequences = new HashMap<>();

	public SvSequence(String sessionId) throws SvException {
		super(sessionId);
	}

	public Long getSeqNextVal(String name) {
		synchronized (sequences) {
			return sequences.merge(name, 1L, Long::sum);
		}
	}
}
