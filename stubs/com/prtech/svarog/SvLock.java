/*
 * Stand-in for Svarog's SvLock (Svarog is the maker's platform, served by no registry).
 * One ReentrantLock kept for each key.
 */
package com.prtech.svarog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class SvLock {

	private static final Map<String, ReentrantLock> locks = new ConcurrentHashMap<>();

	public static ReentrantLock getLock(String key, boolean wait) {
		ReentrantLock lock = locks.computeIfAbsent(key, k -> new ReentrantLock());
		lock.lock();
		return lock;
	}

	public static void releaseLock(String key) {
		locks.get(key).unlock();
	}
}
