package com.adventnet.iam.security;

/**
 * The lock of a URL whose calls exceeded the limit of a rolling time window: calls are refused
 * until the window lets the oldest call go.
 */
public class RollingWindowAccessInfoLock
{
	private final long lockedUntil;

	/** Locked until the given time (milliseconds since the epoch). */
	public RollingWindowAccessInfoLock(long lockedUntil)
	{
		this.lockedUntil = lockedUntil;
	}

	/** Milliseconds the lock still holds at the given time; 0 once it has passed. */
	public long getRemainingLockPeriodInMillis(long now)
	{
		return Math.max(0L, lockedUntil - now);
	}
}
