package com.adventnet.nba.engine;

import com.adventnet.nba.data.Event;

/**
 * The alert profiles of the engine: which profiles an event raises. The product's profiles
 * (a subclass) register themselves with setInstance; until one does, no event raises any.
 */
public class AttackProfile
{
	private static AttackProfile instance = new AttackProfile();

	protected AttackProfile()
	{
	}

	public static AttackProfile getInstance()
	{
		return instance;
	}

	protected void setInstance(AttackProfile profile)
	{
		instance = profile;
	}

	/** The ids of the alert profiles the event raises; null when none. */
	public Long[] getAlertIds(Event e)
	{
		return null;
	}
}
