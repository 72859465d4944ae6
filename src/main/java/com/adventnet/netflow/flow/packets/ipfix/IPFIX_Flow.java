package com.adventnet.netflow.flow.packets.ipfix;

import com.adventnet.netflow.flow.packets.TemplateFlow;

/**
 * One data record of an IPFIX message. Its start and end are the record's flowStart/End
 * Milliseconds (152/153) or Seconds (150/151) when it has them, else its flowStart/End
 * SysUpTime (22/21) after the exporter's start, systemInitTimeMilliseconds (160), which without
 * that field is taken as the message's export time.
 */
public class IPFIX_Flow extends TemplateFlow
{
	public static final int OCTET_TOTAL = 85, PACKET_TOTAL = 86, START_SECS = 150, END_SECS = 151, START_MS = 152, END_MS = 153, SYS_INIT_MS = 160;

	private final long exportTime;

	public IPFIX_Flow(int[] fieldIds, int[] fieldLengths, byte[] buf, int offset, long exportSecs, long routerIp)
	{
		super(fieldIds, fieldLengths, buf, offset, routerIp);
		this.exportTime = exportSecs * 1000;
	}

	public long getBootTime()
	{
		return has(SYS_INIT_MS) ? num(SYS_INIT_MS) : exportTime;
	}

	public Long getDOctets()
	{
		return has(IN_BYTES) ? super.getDOctets() : Long.valueOf(Math.max(num(OCTET_TOTAL), 0));
	}

	public Long getDPkts()
	{
		return has(IN_PKTS) ? super.getDPkts() : Long.valueOf(Math.max(num(PACKET_TOTAL), 0));
	}

	public long getActualFlowStTime()
	{
		return time(START_MS, START_SECS, FIRST_SWITCHED);
	}

	public long getActualFlowEdTime()
	{
		return time(END_MS, END_SECS, LAST_SWITCHED);
	}

	private long time(int ms, int secs, int uptime)
	{
		if (has(ms))
		{
			return num(ms);
		}
		if (has(secs))
		{
			return num(secs) * 1000;
		}
		return getBootTime() + Math.max(num(uptime), 0);
	}

	public long getNexthop()
	{
		return getNextHop();
	}
}
