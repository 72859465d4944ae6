/*
 * Holds one probe's licence usage for a component and turns it into a Properties object keyed by
 * field name, holding only the fields that are set. The four-argument constructor leaves
 * probeStatus null, so that key is left out of the result.
 */
package com.me.opmanager.server.license;

import java.util.Properties;

/**
 * The licence usage of one probe for one component: probeName, probeID, usageCount,
 * displayName and, when known, whether the probe is up (probeStatus).
 */
public class ProbeLicenseUsageDetails
{
	private final String probeName;
	private final Long probeID;
	private final int usageCount;
	private final String displayName;
	private final Boolean probeStatus;

	public ProbeLicenseUsageDetails(String probeName, Long probeID, int usageCount, String displayName)
	{
		this(probeName, probeID, usageCount, displayName, null);
	}

	public ProbeLicenseUsageDetails(String probeName, Long probeID, int usageCount, String displayName, Boolean probeStatus)
	{
		this.probeName = probeName;
		this.probeID = probeID;
		this.usageCount = usageCount;
		// A null displayName falls back to probeName, so probe "P1" with no display name is shown
		// as "P1".
		this.displayName = displayName == null ? probeName : displayName;
		this.probeStatus = probeStatus;
	}

	/**
	 * Values keep their boxed types (Long, Integer, Boolean) rather than strings, so readers must
	 * use get; Properties.getProperty returns null for any value that is not a String.
	 */
	public Properties getProperties()
	{
		Properties props = new Properties();
		if(probeName != null)
		{
			props.put("probeName", probeName);
		}
		if(probeID != null)
		{
			props.put("probeID", probeID);
		}
		props.put("usageCount", usageCount);
		if(displayName != null)
		{
			props.put("displayName", displayName);
		}
		if(probeStatus != null)
		{
			props.put("probeStatus", probeStatus);
		}
		return props;
	}
}
