package com.calvodex.opmanager.ipmi;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Helpers of IPMI (baseboard management controller) monitoring.
 */
public class IPMIUtil
{
	/** The virtual types of devices discovered through IPMI; rediscovery leaves them alone. */
	public static final Set<String> ipmiVirtualTypes = Collections.unmodifiableSet(new HashSet<String>(Collections.singletonList("IPMI")));

	public static boolean isNullOrBlank(String value)
	{
		return value == null || value.trim().isEmpty();
	}
}
