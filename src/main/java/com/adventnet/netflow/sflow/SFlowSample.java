package com.adventnet.netflow.sflow;

import com.adventnet.netflow.flow.packets.FlowAddress;
import com.adventnet.netflow.nba.meta.Application;
import com.adventnet.netflow.nba.meta.ApplicationCatalog;

import java.nio.ByteBuffer;

/**
 * One flow sample of an sFlow datagram: the raw header of the sampled packet (Ethernet, with
 * an optional 802.1Q tag, then IPv4 or IPv6, then TCP or UDP) with the sample's frame length,
 * sampling rate and interfaces, and the masks and next hop of its extended router data. A sample
 * stands for <code>samplingRate</code> packets of <code>frameLength</code> octets each. The agent
 * booted its uptime before the datagram came in; the sample counts as a flow of that instant.
 */
public class SFlowSample
{
	private final long agentIp, bootTime, sampleTime;
	private final long frameLength, samplingRate, inIf, outIf;
	private final long nextHop;
	private final int srcMask, dstMask;
	private byte[] src = null, dst = null;
	private long proto = 0, tcpFlags = 0;
	private int tos = 0, srcPort = 0, dstPort = 0;

	public SFlowSample(byte[] header, long frameLength, long samplingRate, long inIf, long outIf, int srcMask, int dstMask, long nextHop, long uptime, long receivedOn, long agentIp)
	{
		this.frameLength = frameLength;
		this.samplingRate = samplingRate;
		this.inIf = inIf;
		this.outIf = outIf;
		this.srcMask = srcMask;
		this.dstMask = dstMask;
		this.nextHop = nextHop;
		this.agentIp = agentIp;
		this.sampleTime = receivedOn;
		this.bootTime = receivedOn - uptime;
		parse(ByteBuffer.wrap(header));
	}

	private void parse(ByteBuffer b)
	{
		int o = 12;
		if (b.limit() < o + 2)
		{
			return;
		}
		int type = b.getShort(o) & 0xffff;
		if (type == 0x8100 && b.limit() >= o + 6)
		{
			o += 4;
			type = b.getShort(o) & 0xffff;
		}
		o += 2;
		int l4;
		if (type == 0x0800 && b.limit() >= o + 20)
		{
			tos = b.get(o + 1) & 0xff;
			proto = b.get(o + 9) & 0xff;
			src = new byte[4];
			dst = new byte[4];
			b.position(o + 12);
			b.get(src).get(dst);
			l4 = o + (b.get(o) & 0x0f) * 4;
		}
		else if (type == 0x86dd && b.limit() >= o + 40)
		{
			tos = ((b.getShort(o) & 0x0ff0) >> 4);
			proto = b.get(o + 6) & 0xff;
			src = new byte[16];
			dst = new byte[16];
			b.position(o + 8);
			b.get(src).get(dst);
			l4 = o + 40;
		}
		else
		{
			return;
		}
		if ((proto == 6 || proto == 17) && b.limit() >= l4 + 4)
		{
			srcPort = b.getShort(l4) & 0xffff;
			dstPort = b.getShort(l4 + 2) & 0xffff;
			if (proto == 6 && b.limit() >= l4 + 14)
			{
				tcpFlags = b.get(l4 + 13) & 0xff;
			}
		}
	}

	/** The octets the sample stands for: frame length times sampling rate. */
	public Long getFlowVolume()
	{
		return Long.valueOf(frameLength * samplingRate);
	}

	/** The packets the sample stands for: the sampling rate. */
	public long getPackets()
	{
		return samplingRate;
	}

	public long getBootTime()
	{
		return bootTime;
	}

	public long getActualFlowStartTime()
	{
		return sampleTime;
	}

	public long getActualFlowEndTime()
	{
		return sampleTime;
	}

	public long getRouterIPLong()
	{
		return agentIp;
	}

	public Long getProto()
	{
		return Long.valueOf(proto);
	}

	public Long getTCPFlags()
	{
		return Long.valueOf(tcpFlags);
	}

	public int getTOS()
	{
		return tos;
	}

	public int getSrcPort()
	{
		return srcPort;
	}

	public int getDstPort()
	{
		return dstPort;
	}

	public long getInIf()
	{
		return inIf;
	}

	public long getOutIf()
	{
		return outIf;
	}

	public long getNHLong()
	{
		return nextHop;
	}

	public int getSrcMask()
	{
		return srcMask;
	}

	public int getDstMask()
	{
		return dstMask;
	}

	public boolean isSrcIPV6()
	{
		return src != null && src.length == 16;
	}

	public boolean isDstIPV6()
	{
		return dst != null && dst.length == 16;
	}

	/** The IPv4 source as a long; 0 for an IPv6 or non-IP packet. */
	public long getSrcAddrlong()
	{
		return v4(src);
	}

	public long getDstAddrlong()
	{
		return v4(dst);
	}

	private static long v4(byte[] a)
	{
		return (a == null || a.length != 4) ? 0 : ByteBuffer.wrap(a).getInt() & 0xffffffffL;
	}

	public FlowAddress getSrcAddr()
	{
		return new FlowAddress(src);
	}

	public FlowAddress getDstAddr()
	{
		return new FlowAddress(dst);
	}

	/**
	 * The id of the application (ApplicationCatalog) of the packet: the first one of its protocol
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
