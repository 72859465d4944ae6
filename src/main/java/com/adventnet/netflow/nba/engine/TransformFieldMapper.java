/*
 * Keeps a lazily built, two-way lookup between flow-analysis output fields and the input fields
 * each one is computed from, with ids taken from FieldCatalog. loadOutputFieldList maps each
 * output field's catalog id to one of the int constants 0 to 37 declared below. loadInputFieldList
 * fills a 38-slot array, indexed by those same constants, with the catalog ids of the inputs. The
 * query methods call load() on first use, and clear() drops both tables so the next query rebuilds
 * them from the catalog. A caller therefore goes from a catalog id to a constant with
 * getOutputFieldConstant, then from the constant to its inputs with getInputFieldList.
 */
package com.adventnet.netflow.nba.engine;

import com.adventnet.nba.meta.FieldCatalog;

import java.util.TreeMap;

/** <b>TransformFieldMapper</b> maintains input to output transformation map. More
 * than one input fields can be mapped to the same output field.
 */
public class TransformFieldMapper
{
	//output field constant
	public static final int STARTON = 0;
	public static final int ENDON = 1;
	public static final int LDIST_APP = 2;
	public static final int LDIST_ICMPPORT = 3;
	public static final int LDIST_TCPFLAGS = 4;
	public static final int LDIST_PROTO = 5;
	public static final int LDIST_TOS = 6;
	public static final int LDIST_RIP = 7;
	public static final int SUM_OCTETS = 8;
	public static final int SUM_PACKETS = 9;
	public static final int CNT_FLOWS = 10;
	public static final int LDIST_SIP = 11;
	public static final int LDIST_DIP = 12;
	public static final int LDIST_SNET = 13;
	public static final int LDIST_DNET = 14;
	public static final int LDIST_SPORT = 15;
	public static final int LDIST_DPORT = 16;
	public static final int LDIST_IN_INTF = 17;
	public static final int LDIST_OUT_INTF = 18;
	public static final int REQ_SUM_OCTETS = 19;
	public static final int REQ_SUM_PACKETS = 20;
	public static final int REQ_CNT_FLOWS = 21;
	public static final int TRESP_SUM_OCTETS = 22;
	public static final int TRESP_SUM_PACKETS = 23;
	public static final int TRESP_CNT_FLOWS = 24;
	public static final int ORESP_SUM_OCTETS = 25;
	public static final int ORESP_SUM_PACKETS = 26;
	public static final int ORESP_CNT_FLOWS = 27;
	public static final int LDIST_OIP = 28;
	public static final int LDIST_TIP = 29;
	public static final int LDIST_ONET = 30;
	public static final int LDIST_TNET = 31;
	public static final int LDIST_OPORT = 32;
	public static final int LDIST_TPORT = 33;
	public static final int LDIST_OGN_INTF = 34;
	public static final int LDIST_TGT_INTF = 35;
	public static final int LDIST_CONN = 36;
	/**
	 * MINMAX_BYTEPERPKT is the highest constant, so the input table in loadInputFieldList is sized
	 * 38 (37 + 1); a new constant above 37 needs that size raised, or its assignment there throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int MINMAX_BYTEPERPKT = 37;

	
	/**
	 * The single instance is built eagerly in the static block, but its tables stay empty until
	 * the first query or an explicit load().
	 */
	private static TransformFieldMapper trmfieldmapper=null;
	static
	{
		trmfieldmapper = new TransformFieldMapper();
	}

	/**
	 * Keys are output-field catalog ids and values are the constants; as a TreeMap it keeps the
	 * ids in ascending order, which is the order getOutputFieldList returns.
	 */
	private TreeMap ofidmap = null;
	/**
	 * Indexed by output-field constant; a null slot means no input fields are listed for that
	 * output.
	 */
	private Long[][] ifidlist = null;
	/**
	 * Set only at the end of load(), so if a load fails partway the next query tries again.
	 */
	private boolean isloaded = false;

	private TransformFieldMapper()
	{
	}

	public static TransformFieldMapper getInstance()
	{
		return trmfieldmapper;
	}

	public long size()
	{
		// Counts mapped output fields without triggering a load, so it returns 0 until the tables
		// are first built.
		return (ofidmap == null) ? 0 : ofidmap.size();
	}

	//if transformation is not possible, returns -1
	public long getOutputFieldConstant(Long ofid)
	{
		if (ofid == null)
		{
			return -1;
		}
		if (!isLoaded())
		{
			load();
		}
		// An id the catalog never gave to an output field finds nothing here and yields -1.
		Long ofconst = (Long) ofidmap.get(ofid);
		return ((ofconst != null) ? ofconst.longValue() : -1);

	}

	//if transformation is not possible, returns null
	public Long[] getInputFieldList(long ofidconst)
	{
		if (ofidconst < 0)
		{
			return null;
		}
		if (!isLoaded())
		{
			load();
		}

		// The bounds check runs before the int cast, so the cast only sees values below 38; e.g.
		// 15 (LDIST_SPORT) returns the ids of PROTOCOL and SPORT. STARTON, ENDON and CNT_FLOWS
		// hold null, so null is also returned for those valid constants.
		return (ifidlist.length <= ofidconst) ? null : ifidlist[(int) ofidconst];
	}

	public Long[] getOutputFieldList()
	{
		if (!isLoaded())
		{
			load();
		}
		// The key set is copied into a new Long array, so callers cannot change the map through
		// the result.
		Object[] keys = ofidmap.keySet().toArray();
		Long[] fidList = new Long[keys.length];
		System.arraycopy(keys, 0, fidList, 0, keys.length);
		return fidList;
	}

	public void clear()
	{
		ofidmap = null;
		ifidlist = null;
		isloaded = false;
	}

	public boolean isLoaded()
	{
		return isloaded;
	}

	public void load()
	{
		// The output map is built before the input table, and the flag is set only after both
		// succeed.
		loadOutputFieldList();
		loadInputFieldList();
		isloaded = true;
	}

	//maps output field ids to their output field constants
	public void loadOutputFieldList()
	{
		this.ofidmap = new TreeMap();
		FieldCatalog fci = FieldCatalog.getInstance();
		// Keys come from fci.getId; if two names shared an id, the later put would overwrite the
		// earlier constant.
		ofidmap.put(fci.getId("STARTON"),new Long(STARTON));
		ofidmap.put(fci.getId("ENDON"),new Long(ENDON));
		ofidmap.put(fci.getId("LDIST_APP"),new Long(LDIST_APP));
		ofidmap.put(fci.getId("LDIST_ICMPPORT"),new Long(LDIST_ICMPPORT));
		ofidmap.put(fci.getId("LDIST_TCPFLAGS"),new Long(LDIST_TCPFLAGS));
        ofidmap.put(fci.getId("LDIST_PROTO"),new Long(LDIST_PROTO));
		ofidmap.put(fci.getId("LDIST_TOS"),new Long(LDIST_TOS));
		ofidmap.put(fci.getId("LDIST_RIP"),new Long(LDIST_RIP));
		ofidmap.put(fci.getId("LDIST_CONN"),new Long(LDIST_CONN));
		ofidmap.put(fci.getId("MINMAX_BYTEPERPKT"),new Long(MINMAX_BYTEPERPKT));
		ofidmap.put(fci.getId("SUM_OCTETS"),new Long(SUM_OCTETS));
		ofidmap.put(fci.getId("SUM_PACKETS"),new Long(SUM_PACKETS));
		ofidmap.put(fci.getId("CNT_FLOWS"),new Long(CNT_FLOWS));
		ofidmap.put(fci.getId("LDIST_SIP"),new Long(LDIST_SIP));
		ofidmap.put(fci.getId("LDIST_DIP"),new Long(LDIST_DIP));
		ofidmap.put(fci.getId("LDIST_SNET"),new Long(LDIST_SNET));
		ofidmap.put(fci.getId("LDIST_DNET"),new Long(LDIST_DNET));
		ofidmap.put(fci.getId("LDIST_SPORT"),new Long(LDIST_SPORT));
		ofidmap.put(fci.getId("LDIST_DPORT"),new Long(LDIST_DPORT));
		ofidmap.put(fci.getId("LDIST_IN_INTF"),new Long(LDIST_IN_INTF));
		ofidmap.put(fci.getId("LDIST_OUT_INTF"),new Long(LDIST_OUT_INTF));

		ofidmap.put(fci.getId("REQ_SUM_OCTETS"),new Long(REQ_SUM_OCTETS));
		ofidmap.put(fci.getId("REQ_SUM_PACKETS"),new Long(REQ_SUM_PACKETS));
		ofidmap.put(fci.getId("REQ_CNT_FLOWS"),new Long(REQ_CNT_FLOWS));

		ofidmap.put(fci.getId("TRESP_SUM_OCTETS"),new Long(TRESP_SUM_OCTETS));
		ofidmap.put(fci.getId("TRESP_SUM_PACKETS"),new Long(TRESP_SUM_PACKETS));
		ofidmap.put(fci.getId("TRESP_CNT_FLOWS"),new Long(TRESP_CNT_FLOWS));

		ofidmap.put(fci.getId("ORESP_SUM_OCTETS"),new Long(ORESP_SUM_OCTETS));
		ofidmap.put(fci.getId("ORESP_SUM_PACKETS"),new Long(ORESP_SUM_PACKETS));
		ofidmap.put(fci.getId("ORESP_CNT_FLOWS"),new Long(ORESP_CNT_FLOWS));

		ofidmap.put(fci.getId("LDIST_OIP"),new Long(LDIST_OIP));
		ofidmap.put(fci.getId("LDIST_TIP"),new Long(LDIST_TIP));
		ofidmap.put(fci.getId("LDIST_ONET"),new Long(LDIST_ONET));
		ofidmap.put(fci.getId("LDIST_TNET"),new Long(LDIST_TNET));
		ofidmap.put(fci.getId("LDIST_OPORT"),new Long(LDIST_OPORT));
		ofidmap.put(fci.getId("LDIST_TPORT"),new Long(LDIST_TPORT));
		ofidmap.put(fci.getId("LDIST_OGN_INTF"),new Long(LDIST_OGN_INTF));
		ofidmap.put(fci.getId("LDIST_TGT_INTF"),new Long(LDIST_TGT_INTF));
	}

	//lists the input field ids for each output field constant
	public void loadInputFieldList()
	{
		// 38 slots, one per constant from 0 (STARTON) to 37 (MINMAX_BYTEPERPKT).
		ifidlist = new Long[38][];
		FieldCatalog fci = FieldCatalog.getInstance();
		ifidlist[STARTON] = null;
		ifidlist[ENDON] = null;
		ifidlist[LDIST_APP] = new Long[]{fci.getId("APP")};
		ifidlist[LDIST_ICMPPORT] = new Long[]{fci.getId("PROTOCOL"), fci.getId("DPORT")};
		ifidlist[LDIST_TCPFLAGS] = new Long[]{fci.getId("TCPFLAGS")};
        ifidlist[LDIST_PROTO] = new Long[]{fci.getId("PROTOCOL")};
        ifidlist[LDIST_TOS] = new Long[]{fci.getId("TOS")};
		ifidlist[LDIST_RIP] = new Long[]{fci.getId("RIP"), fci.getId("RIPV6") };
		// A connection output lists the v4 and v6 addresses together with ports and protocol as
		// its inputs.
		ifidlist[LDIST_CONN] =new Long[]{fci.getId("SIP"), fci.getId("DIP"), fci.getId("SIPV6"), fci.getId("DIPV6"), fci.getId("SPORT"), fci.getId("DPORT"), fci.getId("PROTOCOL")};
		ifidlist[MINMAX_BYTEPERPKT] = new Long[]{fci.getId("OCTETS"), fci.getId("PACKETS")};
		ifidlist[SUM_OCTETS] = new Long[]{fci.getId("OCTETS")};
		ifidlist[SUM_PACKETS] = new Long[]{fci.getId("PACKETS")};
		ifidlist[CNT_FLOWS] = null;
		ifidlist[LDIST_SIP] = new Long[]{fci.getId("SIP"), fci.getId("SIPV6")};
		ifidlist[LDIST_DIP] = new Long[]{fci.getId("DIP"), fci.getId("DIPV6")};
		ifidlist[LDIST_SNET] = new Long[]{fci.getId("SNET"), fci.getId("SMSK"), fci.getId("SNETV6"), fci.getId("SMSKV6")};
		ifidlist[LDIST_DNET] = new Long[]{fci.getId("DNET"), fci.getId("DMSK"), fci.getId("DNETV6"), fci.getId("DMSKV6")};
		ifidlist[LDIST_SPORT] = new Long[]{fci.getId("PROTOCOL"), fci.getId("SPORT")};
		ifidlist[LDIST_DPORT] = new Long[]{fci.getId("PROTOCOL"), fci.getId("DPORT")};
		ifidlist[LDIST_IN_INTF] = new Long[]{fci.getId("IINTF")};
		ifidlist[LDIST_OUT_INTF] = new Long[]{fci.getId("OINTF")};

		// The request and the two response groups take their inputs from the SUM_OCTETS,
		// SUM_PACKETS and CNT_FLOWS output fields, not from raw flow fields.
		ifidlist[REQ_SUM_OCTETS] = new Long[]{fci.getId("SUM_OCTETS")};
		ifidlist[REQ_SUM_PACKETS] = new Long[]{fci.getId("SUM_PACKETS")};
		ifidlist[REQ_CNT_FLOWS] = new Long[]{fci.getId("CNT_FLOWS")};

		ifidlist[TRESP_SUM_OCTETS] = new Long[]{fci.getId("SUM_OCTETS")};
		ifidlist[TRESP_SUM_PACKETS] = new Long[]{fci.getId("SUM_PACKETS")};
		ifidlist[TRESP_CNT_FLOWS] = new Long[]{fci.getId("CNT_FLOWS")};

		ifidlist[ORESP_SUM_OCTETS] = new Long[]{fci.getId("SUM_OCTETS")};
		ifidlist[ORESP_SUM_PACKETS] = new Long[]{fci.getId("SUM_PACKETS")};
		ifidlist[ORESP_CNT_FLOWS] = new Long[]{fci.getId("CNT_FLOWS")};

		// Each O/T pair lists the same two output fields in swapped order (OIP takes LDIST_SIP
		// then LDIST_DIP, TIP the reverse), so the position within the array is what tells them
		// apart.
		ifidlist[LDIST_OIP] = new Long[]{fci.getId("LDIST_SIP"), fci.getId("LDIST_DIP")};
		ifidlist[LDIST_TIP] = new Long[]{fci.getId("LDIST_DIP"), fci.getId("LDIST_SIP")};
		ifidlist[LDIST_ONET] = new Long[]{fci.getId("LDIST_SNET"), fci.getId("LDIST_DNET")};
		ifidlist[LDIST_TNET] = new Long[]{fci.getId("LDIST_DNET"), fci.getId("LDIST_SNET")};
		ifidlist[LDIST_OPORT] = new Long[]{fci.getId("LDIST_SPORT"), fci.getId("LDIST_DPORT")};
		ifidlist[LDIST_TPORT] = new Long[]{fci.getId("LDIST_DPORT"), fci.getId("LDIST_SPORT")};
		ifidlist[LDIST_OGN_INTF] = new Long[]{fci.getId("LDIST_IN_INTF"), fci.getId("LDIST_OUT_INTF")};
		ifidlist[LDIST_TGT_INTF] = new Long[]{fci.getId("LDIST_OUT_INTF"), fci.getId("LDIST_IN_INTF")};

	}

}
