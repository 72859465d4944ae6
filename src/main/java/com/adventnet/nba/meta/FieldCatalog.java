package com.adventnet.nba.meta;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The fields of the behaviour-analysis engine, by id and by name: the fields a flow record
 * carries (as the flow translatelets fill them), the stream and problem of an event, and the
 * sums, counts and distributions the aggregation and correlation events keep. Ids are given in
 * the order of FIELDS, from 1.
 */
public class FieldCatalog implements Catalog
{
	private static final String[] FIELDS = {
		// flow record
		"STREAM", "RIP", "RIPV6", "SIP", "DIP", "SIPV6", "DIPV6", "NXIP", "SNET", "DNET", "SNETV6", "DNETV6",
		"SMSK", "DMSK", "SMSKV6", "DMSKV6", "SPORT", "DPORT", "PROTOCOL", "TCPFLAGS", "TOS", "APP",
		"IINTF", "OINTF", "OCTETS", "PACKETS", "BYTEPERPACKET", "FIRSTON", "LASTON", "BOOTON", "SPAN",
		"LAND", "LANDV6", "SRCCAST", "DSTCAST", "SRCCASTV6", "DSTCASTV6", "SRCAUTH", "DSTAUTH",
		"SRCAUTHV6", "DSTAUTHV6", "FLOWAUTH", "FLOWAUTHV6", "SRCPREF", "DSTPREF", "SRCPREFV6", "DSTPREFV6",
		"FLOWPREF", "FLOWPREFV6", "SRCZONE", "DSTZONE", "SRCZONEV6", "DSTZONEV6", "FLOWZONE", "FLOWZONEV6",
		// address lookups (IP categories)
		"IP", "IPV6",
		// events
		"PROBLEM", "STARTON", "ENDON", "CNT_FLOWS", "SUM_OCTETS", "SUM_PACKETS", "MINMAX_BYTEPERPKT",
		"REQ_SUM_OCTETS", "REQ_SUM_PACKETS", "REQ_CNT_FLOWS", "TRESP_SUM_OCTETS", "TRESP_SUM_PACKETS",
		"TRESP_CNT_FLOWS", "ORESP_SUM_OCTETS", "ORESP_SUM_PACKETS", "ORESP_CNT_FLOWS",
		"LDIST_APP", "LDIST_ICMPPORT", "LDIST_TCPFLAGS", "LDIST_PROTO", "LDIST_TOS", "LDIST_RIP",
		"LDIST_SIP", "LDIST_DIP", "LDIST_SNET", "LDIST_DNET", "LDIST_SPORT", "LDIST_DPORT",
		"LDIST_IN_INTF", "LDIST_OUT_INTF", "LDIST_OIP", "LDIST_TIP", "LDIST_ONET", "LDIST_TNET",
		"LDIST_OPORT", "LDIST_TPORT", "LDIST_OGN_INTF", "LDIST_TGT_INTF", "LDIST_CONN",
		"LDIST_SEP", "LDIST_DEP"
	};

	private static final FieldCatalog INSTANCE = new FieldCatalog();

	private Map<String, Field> byName = null;
	private Map<Long, Field> byId = null;

	private FieldCatalog()
	{
		reinit();
	}

	public static FieldCatalog getInstance()
	{
		return INSTANCE;
	}

	public synchronized void reinit()
	{
		Map<String, Field> names = new HashMap<String, Field>();
		Map<Long, Field> ids = new TreeMap<Long, Field>();
		for (int i = 0; i < FIELDS.length; i++)
		{
			Field f = new Field(Long.valueOf(i + 1), FIELDS[i], DataTypeCatalog.getInstance().getId(typeOf(FIELDS[i])));
			names.put(f.getName(), f);
			ids.put(f.getId(), f);
		}
		byName = names;
		byId = ids;
	}

	/**
	 * The type of a field's values: what the flow translatelets put in a flow record, and the
	 * accumulators the aggregation and correlation transformlets keep in events (sums and counts,
	 * ranges, address lists, network lists, connections, other distributions by key).
	 */
	private static String typeOf(String name)
	{
		if (name.startsWith("SUM_") || name.startsWith("CNT_") || name.matches("(REQ|TRESP|ORESP)_(SUM|CNT)_.*"))
		{
			return "XLong";
		}
		if (name.startsWith("MINMAX_"))
		{
			return "MinMax";
		}
		if (name.matches("LDIST_(SIP|DIP|RIP|OIP|TIP)"))
		{
			return "IpList";
		}
		if (name.matches("LDIST_(SNET|DNET|ONET|TNET)"))
		{
			return "IpNetList";
		}
		if (name.equals("LDIST_CONN"))
		{
			return "ConnectionSet";
		}
		if (name.startsWith("LDIST_"))
		{
			return "TreeMap";
		}
		if (name.matches("FIRSTON|LASTON|BOOTON|STARTON|ENDON"))
		{
			return "Timestamp";
		}
		if (name.matches("(RIP|SIP|DIP|NXIP|SNET|DNET|IP)V6"))
		{
			return "Inet6Address";
		}
		if (name.matches("RIP|SIP|DIP|NXIP|SNET|DNET|IP"))
		{
			return "Inet4Address";
		}
		if (name.matches("PROTOCOL|TOS|.*ZONE.*"))
		{
			return "Short";
		}
		if (name.matches("TCPFLAGS|SMSK|DMSK|SMSKV6|DMSKV6|.*AUTH.*|.*PREF.*|.*CAST.*"))
		{
			return "Byte";
		}
		return "Long";
	}

	public boolean isInit()
	{
		return byId != null;
	}

	/** The id of the named field; null for a name the engine has no field of. */
	public Long getId(String name)
	{
		Field f = (name == null) ? null : byName.get(name);
		return (f == null) ? null : f.getId();
	}

	public Field get(Long id)
	{
		return (id == null) ? null : byId.get(id);
	}

	public Field get(String name)
	{
		return (name == null) ? null : byName.get(name);
	}

	public String getName(Long id)
	{
		Field f = get(id);
		return (f == null) ? null : f.getName();
	}
}
