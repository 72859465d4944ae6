package com.me.opmanager.server.cache;

/**
 * The last collected value of one polled data and when it was collected: a single value, or a
 * map of instance to value for polled data with several instances. Readers lock the entry.
 */
public class PolledDataCache {
	private final long pollID;
	private Object lastCollectedValue;
	private long lastTimeValue;

	public PolledDataCache(long pollID, Object lastCollectedValue, long lastTimeValue) {
		this.pollID = pollID;
		this.lastCollectedValue = lastCollectedValue;
		this.lastTimeValue = lastTimeValue;
	}

	public Object getLastCollectedValue() {
		return lastCollectedValue;
	}

	/** Collection time in milliseconds; 0 when nothing was collected. */
	public long getLastTimeValue() {
		return lastTimeValue;
	}
}
