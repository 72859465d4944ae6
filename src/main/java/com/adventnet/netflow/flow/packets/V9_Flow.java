package com.adventnet.netflow.flow.packets;

/**
 * One data record of a NetFlow v9 export packet. The packet header gives the exporter's uptime
 * (sysUptime, ms) and the export time (unix_secs); the exporter booted at the export time less
 * its uptime, and the record's FIRST_SWITCHED and LAST_SWITCHED are uptimes after that boot.
 */
public class V9_Flow extends TemplateFlow
{
	private final long bootTime;

	public V9_Flow(int[] fieldIds, int[] fieldLengths, byte[] buf, int offset, long sysUptime, long unixSecs, long routerIp)
	{
		super(fieldIds, fieldLengths, buf, offset, routerIp);
		this.bootTime = unixSecs * 1000 - sysUptime;
	}

	public long getBootTime()
	{
		return bootTime;
	}

	public long getActualFlowStartTime()
	{
		return bootTime + Math.max(num(FIRST_SWITCHED), 0);
	}

	public long getActualFlowEndTime()
	{
		return bootTime + Math.max(num(LAST_SWITCHED), 0);
	}

	public long getNextHopLong()
	{
		return getNextHop();
	}
}
