package com.adventnet.opmeenfa.service;

import com.adventnet.nfaee.util.NFAEEConstants;

/**
 * The probes of the flow devices on a central server: each probe (collector) gives its flow
 * devices ids of its own range, from its id times NFAEEConstants.LONG_ID_GEN_PER_COLL on.
 */
public class CentralProbeDetailsHandler
{
	private static final CentralProbeDetailsHandler INSTANCE = new CentralProbeDetailsHandler();

	private CentralProbeDetailsHandler()
	{
	}

	public static CentralProbeDetailsHandler getInstance()
	{
		return INSTANCE;
	}

	/** The probe whose id range holds the flow device id. */
	public long getProbeID(Long deviceID)
	{
		return deviceID.longValue() / NFAEEConstants.LONG_ID_GEN_PER_COLL;
	}
}
