package com.me.opmanager.server.recurring;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A lock per key: threads locking the same key wait for each other, other keys go ahead. The
 * lock of a key is dropped when no thread holds or waits for it.
 */
public class RLock<K>
{
	private final Map<K, LockEntry> entries = new HashMap<>();

	/** The lock of one key and how many threads hold or wait for it. */
	public static class LockEntry
	{
		private final Object key;
		private final ReentrantLock lock = new ReentrantLock(true);
		private int users;

		private LockEntry(Object key)
		{
			this.key = key;
		}
	}

	public LockEntry lock(K key)
	{
		LockEntry entry;
		synchronized(entries)
		{
			entry = entries.computeIfAbsent(key, LockEntry::new);
			entry.users++;
		}
		entry.lock.lock();
		return entry;
	}

	public void unLock(LockEntry entry)
	{
		if(entry == null)
		{
			return;
		}
		entry.lock.unlock();
		synchronized(entries)
		{
			if(--entry.users == 0)
			{
				entries.remove(entry.key);
			}
		}
	}
}
