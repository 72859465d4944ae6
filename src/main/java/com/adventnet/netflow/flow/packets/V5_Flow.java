package com.adventnet.netflow.flow.packets;

import com.adventnet.netflow.nba.meta.Application;
import com.adventnet.netflow.nba.meta.ApplicationCatalog;

import java.nio.ByteBuffer;

/**
 * One flow record of a NetFlow v5 export packet, read from the packet as the exporter sent it:
 * a 24-byte header (version, count, sysUptime, unix_secs, unix_nsecs, flow_sequence, engine
 * type/id, sampling) and 48-byte records (srcaddr, dstaddr, nexthop, input, output, dPkts,
 * dOctets, First, Last, srcport, dstport, pad, tcp_flags, prot, tos, src_as, dst_as, src_mask,
 * dst_mask, pad). Times are milliseconds: the exporter's boot time is the export time less
 * its uptime, and a flow's start and end are its First and Last uptimes after the boot.
 */
public class V5_Flow
{
	public static final int HEADER_LEN = 24;
	public static final int RECORD_LEN = 48;

	private final long routerIp;
	private final long bootTime;
	private final long srcAddr, dstAddr, nextHop;
	private final long inIf, outIf;
	private final long dPkts, dOctets;
	private final long first, last;
	private final int srcPort, dstPort;
	private final long tcpFlags, proto;
	private final int tos;
	private final int srcMask, dstMask;

	/**
	 * Record <code>index</code> (from 0) of the v5 export packet that the exporter at
	 * <code>routerIp</code> (IPv4 address as a long) sent.
	 */
	public V5_Flow(byte[] packet, int index, long routerIp)
	{
		ByteBuffer b = ByteBuffer.wrap(packet);
		int version = b.getShort(0) & 0xffff;
		int count = b.getShort(2) & 0xffff;
		if (version != 5 || index < 0 || index >= count || packet.length < HEADER_LEN + (index + 1) * RECORD_LEN)
		{
			throw new IllegalArgumentException("no NetFlow v5 record " + index + " in the packet");
		}
		long uptime = b.getInt(4) & 0xffffffffL;
		long secs = b.getInt(8) & 0xffffffffL;
		long nsecs = b.getInt(12) & 0xffffffffL;
		this.routerIp = routerIp;
		this.bootTime = secs * 1000 + nsecs / 1000000 - uptime;
		int o = HEADER_LEN + index * RECORD_LEN;
		srcAddr = b.getInt(o) & 0xffffffffL;
		dstAddr = b.getInt(o + 4) & 0xffffffffL;
		nextHop = b.getInt(o + 8) & 0xffffffffL;
		inIf = b.getShort(o + 12) & 0xffff;
		outIf = b.getShort(o + 14) & 0xffff;
		dPkts = b.getInt(o + 16) & 0xffffffffL;
		dOctets = b.getInt(o + 20) & 0xffffffffL;
		first = b.getInt(o + 24) & 0xffffffffL;
		last = b.getInt(o + 28) & 0xffffffffL;
		srcPort = b.getShort(o + 32) & 0xffff;
		dstPort = b.getShort(o + 34) & 0xffff;
		tcpFlags = b.get(o + 37) & 0xff;
		proto = b.get(o + 38) & 0xff;
		tos = b.get(o + 39) & 0xff;
		srcMask = b.get(o + 44) & 0xff;
		dstMask = b.get(o + 45) & 0xff;
	}

	public long getRouterIPLong()
	{
		return routerIp;
	}

	public long getBootTime()
	{
		return bootTime;
	}

	public long getActualFlowStartTime()
	{
		return bootTime + first;
	}

	public long getActualFlowEndTime()
	{
		return bootTime + last;
	}

	public long getSrcAddrlong()
	{
		return srcAddr;
	}

	public long getDstAddrlong()
	{
		return dstAddr;
	}

	public long getNextHopLong()
	{
		return nextHop;
	}

	public long getInIf()
	{
		return inIf;
	}

	public long getOutIf()
	{
		return outIf;
	}

	public Long getDPkts()
	{
		return Long.valueOf(dPkts);
	}

	public Long getDOctets()
	{
		return Long.valueOf(dOctets);
	}

	public int getSrcPort()
	{
		return srcPort;
	}

	public int getDstPort()
	{
		return dstPort;
	}

	public Long getTCPFlags()
	{
		return Long.valueOf(tcpFlags);
	}

	public Long getProto()
	{
		return Long.valueOf(proto);
	}

	public int getTOS()
	{
		return tos;
	}

	public int getSrcMask()
	{
		return srcMask;
	}

	public int getDstMask()
	{
		return dstMask;
	}

	/**
	 * The id of the application (ApplicationCatalog) of the flow: the first one of its protocol
	 * whose port range holds the destination port, else the source port; -1 when none does.
	 */
	public long getFlowAppID()
	{
		Application[] apps = ApplicationCatalog.getInstance().getList();
		for (int pass = 0; apps != null && pass < 2; pass++)
		{
			int port = (pass == 0) ? dstPort : srcPort;
			for (int i = 0; i < apps.length; i++)
			{
				Application a = apps[i];
				if (a == null || a.getProtocolId() == null || a.getProtocolId().longValue() != proto || a.getStartPort() == null || a.getEndPort() == null)
				{
					continue;
				}
				if (port >= a.getStartPort().longValue() && port <= a.getEndPort().longValue())
				{
					return a.getId().longValue();
				}
			}
		}
		return -1;
	}
}
