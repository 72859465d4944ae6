package com.adventnet.me.metracker;

import java.util.Properties;

/**
 * A module's usage figures for the evaluation tracking.
 */
public interface METracker
{
	public Properties getTrackerProperties();
}
