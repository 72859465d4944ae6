package com.adventnet.me.opmanager.server.credential;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The results of one run of a scheduled credential test, one entry per device tested (added by
 * the test workers as they finish); the devices that passed are left out when the schedule asks
 * for the failures only.
 */
public class TestCredentialReports
{
	private final boolean skipPassedDevices;

	private final List<Properties> results = new CopyOnWriteArrayList<Properties>();

	public TestCredentialReports(boolean skipPassedDevices)
	{
		this.skipPassedDevices = skipPassedDevices;
	}

	public boolean isSkipPassedDevices()
	{
		return skipPassedDevices;
	}

	public void addResultProps(Properties resultProps)
	{
		if (resultProps != null)
		{
			results.add(resultProps);
		}
	}
}
