package com.adventnet.opmeenfa.service;

import com.adventnet.nms.util.NmsUtil;

/**
 * The flow module's place in the enterprise edition: whether this server is one of its probes,
 * whose flow settings are sent on to the central server.
 */
public class OPMEENFAUtil
{
	private static final OPMEENFAUtil INSTANCE = new OPMEENFAUtil();

	public static OPMEENFAUtil getInstance()
	{
		return INSTANCE;
	}

	/** Whether this server runs as a probe of the enterprise edition. */
	public boolean isOPMEEProbe()
	{
		return NmsUtil.isOPMProbe_OR_OPMPlusProbe;
	}
}
