package com.adventnet.netflow.flow.packets;

import com.adventnet.netflow.nba.meta.Application;
import com.adventnet.netflow.nba.meta.ApplicationCatalog;

import java.net.InetAddress;
import java.util.HashMap;

/**
 * One data record of a template-based flow export (NetFlow v9, IPFIX): the values of the
 * record's fields by information element id, read with the template (field ids and lengths)
 * the exporter announced. Numbers are unsigned, big-endian, of the length the template gives.
 */
public abstract class TemplateFlow
{
	public static final int IN_BYTES = 1, IN_PKTS = 2, PROTOCOL = 4, SRC_TOS = 5, TCP_FLAGS = 6, L4_SRC_PORT = 7,
		IPV4_SRC_ADDR = 8, SRC_MASK = 9, INPUT_SNMP = 10, L4_DST_PORT = 11, IPV4_DST_ADDR = 12, DST_MASK = 13,
		OUTPUT_SNMP = 14, IPV4_NEXT_HOP = 15, LAST_SWITCHED = 21, FIRST_SWITCHED = 22, IPV6_SRC_ADDR = 27,
		IPV6_DST_ADDR = 28, IPV6_SRC_MASK = 29, IPV6_DST_MASK = 30;

	private final HashMap<Integer, byte[]> values = new HashMap<Integer, byte[]>();
	private final long routerIp;

	/**
	 * The record at <code>offset</code> of <code>buf</code>, laid out by the template's field ids
	 * and lengths, from the exporter at <code>routerIp</code> (IPv4 address as a long).
	 */
	protected TemplateFlow(int[] fieldIds, int[] fieldLengths, byte[] buf, int offset, long routerIp)
	{
		this.routerIp = routerIp;
		int o = offset;
		for (int i = 0; i < fieldIds.length; i++)
		{
			if (o + fieldLengths[i] > buf.length)
			{
				throw new IllegalArgumentException("flow record shorter than its template");
			}
			byte[] v = new byte[fieldLengths[i]];
			System.arraycopy(buf, o, v, 0, v.length);
			values.put(Integer.valueOf(fieldIds[i]), v);
			o += fieldLengths[i];
		}
	}

	/** The length of a record of the template. */
	public static int getRecordLength(int[] fieldLengths)
	{
		int n = 0;
		for (int i = 0; i < fieldLengths.length; i++)
		{
			n += fieldLengths[i];
		}
		return n;
	}

	protected boolean has(int id)
	{
		return values.containsKey(Integer.valueOf(id));
	}

	/** The unsigned number of the field; -1 when the record has none. */
	protected long num(int id)
	{
		byte[] v = values.get(Integer.valueOf(id));
		if (v == null)
		{
			return -1;
		}
		long n = 0;
		for (int i = 0; i < v.length && i < 8; i++)
		{
			n = (n << 8) | (v[i] & 0xff);
		}
		return n;
	}

	protected byte[] raw(int id)
	{
		return values.get(Integer.valueOf(id));
	}

	public long getRouterIPLong()
	{
		return routerIp;
	}

	public Long getDOctets()
	{
		return Long.valueOf(Math.max(num(IN_BYTES), 0));
	}

	public Long getDPkts()
	{
		return Long.valueOf(Math.max(num(IN_PKTS), 0));
	}

	public Long getProto()
	{
		return Long.valueOf(Math.max(num(PROTOCOL), 0));
	}

	public int getTOS()
	{
		return (int) Math.max(num(SRC_TOS), 0);
	}

	public Long getTCPFlags()
	{
		return Long.valueOf(Math.max(num(TCP_FLAGS), 0));
	}

	public int getSrcPort()
	{
		return (int) Math.max(num(L4_SRC_PORT), 0);
	}

	public int getDstPort()
	{
		return (int) Math.max(num(L4_DST_PORT), 0);
	}

	public long getInIf()
	{
		return Math.max(num(INPUT_SNMP), 0);
	}

	public long getOutIf()
	{
		return Math.max(num(OUTPUT_SNMP), 0);
	}

	/** The IPv4 source address as a long; 0 for an IPv6 flow. */
	public long getSrcAddrlong()
	{
		return Math.max(num(IPV4_SRC_ADDR), 0);
	}

	public long getDstAddrlong()
	{
		return Math.max(num(IPV4_DST_ADDR), 0);
	}

	protected long getNextHop()
	{
		return Math.max(num(IPV4_NEXT_HOP), 0);
	}

	public boolean isSrcIPV6()
	{
		return !has(IPV4_SRC_ADDR) && has(IPV6_SRC_ADDR);
	}

	public boolean isDstIPV6()
	{
		return !has(IPV4_DST_ADDR) && has(IPV6_DST_ADDR);
	}

	public String getIPV6SrcAddr()
	{
		return v6(IPV6_SRC_ADDR);
	}

	public String getIPV6DstAddr()
	{
		return v6(IPV6_DST_ADDR);
	}

	private String v6(int id)
	{
		byte[] v = raw(id);
		try
		{
			return (v == null || v.length != 16) ? null : InetAddress.getByAddress(v).getHostAddress();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** The source mask length (of the IPv6 source for an IPv6 flow). */
	public int getSrcMask()
	{
		return (int) Math.max(isSrcIPV6() ? num(IPV6_SRC_MASK) : num(SRC_MASK), 0);
	}

	public int getDstMask()
	{
		return (int) Math.max(isDstIPV6() ? num(IPV6_DST_MASK) : num(DST_MASK), 0);
	}

	public FlowAddress getSrcAddr()
	{
		return new FlowAddress(isSrcIPV6() ? raw(IPV6_SRC_ADDR) : raw(IPV4_SRC_ADDR));
	}

	public FlowAddress getDstAddr()
	{
		return new FlowAddress(isDstIPV6() ? raw(IPV6_DST_ADDR) : raw(IPV4_DST_ADDR));
	}

	/**
	 * The id of the application (ApplicationCatalog) of the flow: the first one of its protocol
	 * whose port range holds the destination port, else the source port; -1 when none does.
	 */
	public long getFlowAppID()
	{
		long proto = getProto().longValue();
		Application[] apps = ApplicationCatalog.getInstance().getList();
		for (int pass = 0; apps != null && pass < 2; pass++)
		{
			int port = (pass == 0) ? getDstPort() : getSrcPort();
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
