package com.adventnet.nms.poll;

/**
 * The SNMP GET of a real-time poll: like a scheduled one, asked for by a listener waiting on
 * its value.
 */
public class RealTimeSnmpPoll extends SnmpPoll
{
	public RealTimeSnmpPoll(PolledData pd)
	{
		super(pd);
	}
}
