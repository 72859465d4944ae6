/*
 * Converts one SFlowSample into a Flow record of named fields. Each field is written only when
 * is() reports its numeric index as enabled. The four-argument-free translate(rawdata, session)
 * drops samples with no octets or negative packets. For the rest it stamps the category id and
 * stream id, which getCtgy and getStream fetch once and cache, then adds times, counters, ports,
 * interfaces and addresses. Category lookups on the source and destination addresses then drive
 * the auth, pref, cast, zone and land flags. The overload taking a Record refills a
 * caller-supplied Flow with a small subset of those fields. setFormat should run before the first
 * translate, since the stream id is cached once it resolves.
 */
package com.adventnet.netflow.nba.engine;

import com.adventnet.nba.data.FlowSequence;
import com.adventnet.nba.data.Record;
import com.adventnet.nba.data.RecordKey;
import com.adventnet.nba.engine.NbaSession;
import com.adventnet.nba.engine.Translatelet;
import com.adventnet.nba.engine.Translator;
import com.adventnet.nba.meta.DataCtgyCatalog;
import com.adventnet.nba.meta.Format;
import com.adventnet.nba.meta.StreamCatalog;
import com.adventnet.nba.util.NbaUtil;
import com.adventnet.netflow.nba.data.Flow;
import com.adventnet.netflow.nba.meta.IpCtgyCatalog;
import com.adventnet.netflow.sflow.SFlowSample;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.sql.Timestamp;

public class SFlowTranslatelet implements Translatelet
{
	/**
	 * Its name is what getStream resolves to a stream id; changing it after the id is cached has
	 * no effect on later flows.
	 */
	private Format fmt = null;
	/**
	 * Per-field enable table indexed by field number, where 0 means enabled; Java zero-fills new
	 * arrays, so every index starts enabled.
	 */
	private long[] flags = new long[55];
    /**
     * Lazily cached id of the "Flow" data category, shared by every flow this instance builds.
     */
    private Long ctgy = null;
    /**
     * Lazily cached stream id for the current format's name.
     */
    private Long stmid = null;

	public Format getFormat()
	{
		return fmt;
	}

	public void setFormat(Format fmt)
	{
		this.fmt = fmt;
	}
	
	public boolean isInput(Object rawdata)
	{
		return rawdata != null && rawdata instanceof SFlowSample;
	}

	// A field is enabled when its flag is 0; indices outside the table count as enabled.
	private boolean is(long index)
	{
        try{
           // The array has 55 entries, so indices 55 through 66 used below all throw
           // ArrayIndexOutOfBoundsException and land in the catch, which reports them enabled.
           return flags[(int)index] == 0;
        }catch(Exception ex){ return true;}
	}

	private void set(long[] op)
	{
	}

    private Long getCtgy()
    {
        // A null result from the catalog is not cached, so the lookup repeats on the next call
        // until it yields an id.
        if(ctgy != null)return ctgy;
        ctgy = (Long) DataCtgyCatalog.getInstance().getId("Flow");
        return ctgy;
    }

    private Long getStream()
    {
        if(stmid != null)return stmid;
        // With no format set, null is returned and nothing is cached, so a later call after
        // setFormat can still resolve the id.
        stmid = getFormat() == null ? null : (Long) StreamCatalog.getInstance().getId(getFormat().getName());
        return stmid;
    }

    @Override
    public Flow[] translate(Object rawdata,NbaSession session)
    {
	// A null or non-SFlowSample input yields null rather than an empty array.
	if(!isInput(rawdata))return null;
	SFlowSample sflow = (SFlowSample)rawdata;

	// Zero packets is allowed here; only zero or negative octets or negative packets drop the
	// sample and bump the shared dropped counter.
	if(sflow.getFlowVolume() <= 0 || sflow.getPackets() < 0){
	   Translator.flowsdropped++;
	   return null;
	}

	Timestamp fon = new Timestamp(sflow.getActualFlowStartTime());
	Timestamp lon = new Timestamp(sflow.getActualFlowEndTime());
	Flow flow = new Flow();
        flow.setCtgy(getCtgy());
        flow.setRecordKey(new RecordKey(getStream()));
        FlowSequence flowseq = new FlowSequence();
        flowseq.setFirstOn(fon.getTime());
        // The sequence number is taken from the Translator singleton at build time, so flows are
        // numbered in the order they are translated.
        flowseq.setSeqNo(Translator.getInstance().getOutputs(-1L));
        flow.setSeqNo(flowseq);
	if(is(1L))
	    flow.add("BOOTON", new Timestamp(sflow.getBootTime()));

	// Start and end are swapped when out of order, e.g. start 2000 ms and end 1000 ms give c > 0,
	// FIRSTON 1000, LASTON 2000, SPAN 1000, and one more time-swapped count.
	long c = fon.compareTo(lon);
	Timestamp firston = c <= 0 ? fon : lon;
	Timestamp laston = c <= 0 ? lon : fon;
	if(c > 0)Translator.timeswappedflows++;
	if(is(2L))
	    flow.add("FIRSTON", firston);
	if(is(3L))
	    flow.add("LASTON", laston);
	if(is(4L))
	    flow.add("SPAN", Long.valueOf(laston.getTime() - firston.getTime()));

	if(is(5L))
	    flow.add("OCTETS", sflow.getFlowVolume());
        if(is(6L))
	    flow.add("PACKETS", Long.valueOf(new Long(sflow.getPackets())));
        // The packet check avoids division by zero; integer division truncates, e.g. 1500 octets
        // over 4 packets gives 375.
        if(is(7L) && (sflow.getPackets() > 0))
	    flow.add("BYTEPERPACKET", Long.valueOf(new Long(sflow.getFlowVolume().longValue()/sflow.getPackets())));

	Long proto = sflow.getProto();
	if(is(8L))
	    flow.add("PROTOCOL", Short.valueOf(proto.shortValue()));
	if(is(11L))
	    flow.add("TCPFLAGS", Byte.valueOf(sflow.getTCPFlags().byteValue()));
	if(is(12L))
	    flow.add("TOS", Short.valueOf((short)sflow.getTOS()));
	if(is(13L))
	    flow.add("APP", Long.valueOf(sflow.getFlowAppID()));
	// Ports are narrowed to int before widening back into a Long, so any bits above 32 are
	// discarded.
	if(is(14L))
	    flow.add("SPORT", Long.valueOf((int)sflow.getSrcPort()));
	if(is(15L))
	    flow.add("DPORT", Long.valueOf((int)sflow.getDstPort()));

	if(is(16L))
	    flow.add("IINTF", Long.valueOf(sflow.getInIf()));
	if(is(17L))
	    flow.add("OINTF", Long.valueOf(sflow.getOutIf()));

	Inet4Address sip = NbaUtil.toInet4Address(sflow.getSrcAddrlong());
	if(is(20L))
	   flow.add("SIP", sip);
	Inet4Address dip = NbaUtil.toInet4Address(sflow.getDstAddrlong());
	if(is(21L))
	    flow.add("DIP", dip);

	boolean isSipv6 = sflow.isSrcIPV6();
	Inet6Address sipv6 = null;
	// The IPv6 source is only parsed when its field is enabled and the sample says it is IPv6; a
	// parse failure still adds SIPV6 with a null value.
	if(is(22L) && isSipv6){
	    try{
	    	sipv6 = (Inet6Address)Inet6Address.getByName(sflow.getSrcAddr().getInetAddrStr());
	    }catch(Exception ex){sipv6 = null;}
	    flow.add("SIPV6", sipv6);
	}
	boolean isDipv6 = sflow.isDstIPV6();
	Inet6Address dipv6 = null;
	// As with the source, the parsed value is kept in dipv6 for the LANDV6 check further down, so
	// disabling field 23 also suppresses LANDV6.
	if(is(23L) && isDipv6){
	    try{
	    	dipv6 = (Inet6Address)Inet6Address.getByName(sflow.getDstAddr().getInetAddrStr());
	    }catch(Exception ex){dipv6 = null;}
	    flow.add("DIPV6", dipv6);
	}
	Inet4Address nxip = NbaUtil.toInet4Address(sflow.getNHLong());
	if(is(24L))
	    flow.add("NXIP",nxip);
	Inet4Address rip = NbaUtil.toInet4Address(sflow.getRouterIPLong());
	if(is(25L))
	    flow.add("RIP",rip);
	if(is(27L))
	    flow.add("SMSK",Byte.valueOf((byte)sflow.getSrcMask()));
	if(is(28L))
	    flow.add("DMSK",Byte.valueOf((byte)sflow.getDstMask()));

	if(is(33L)){
	    // The network address is the IPv4 source masked by its prefix length, computed by the
	    // NbaUtil helper and converted back to an address.
	    flow.add("SNET", NbaUtil.toInet4Address(NbaUtil.getNetIp(sflow.getSrcAddrlong(),(byte)sflow.getSrcMask())));
	}
	if(is(34L)){
	    flow.add("DNET", NbaUtil.toInet4Address(NbaUtil.getNetIp(sflow.getDstAddrlong(),(byte)sflow.getDstMask())));
	}
	// IPv4 lookups pass 0L with the numeric address, while IPv6 lookups pass 3L with a BigInteger
	// form of the address string; any result may be null.
	Long[] sipctgys = IpCtgyCatalog.getInstance().lookup(0L, new Long(sflow.getSrcAddrlong()));
	Long[] dipctgys = IpCtgyCatalog.getInstance().lookup(0L, new Long(sflow.getDstAddrlong()));
	Long[] sipv6ctgys = null;
	if(isSipv6){
	    sipv6ctgys = IpCtgyCatalog.getInstance().lookup(3L, NbaUtil.getBigInt(sflow.getSrcAddr().getInetAddrStr()));
	}
	Long[] dipv6ctgys = null;
	if(isDipv6){
	    dipv6ctgys = IpCtgyCatalog.getInstance().lookup(3L, NbaUtil.getBigInt(sflow.getDstAddr().getInetAddrStr()));
	}
	// Slot 0: auth category (-2), slot 1: pref category (-1), slot 2: highest other category
	Long[] resSipCtgys = new Long[3];
	Long[] resDipCtgys = new Long[3];
        if(sipctgys != null)
        {
                // A reduction of the category list in which later -2 or -1 entries simply rewrite
                // the same value, and slot 2 keeps the largest remaining id, e.g. {3, -2, 7, -1}
                // becomes [-2, -1, 7].
                for(int i = 0; i < sipctgys.length; i++)
                {
                        if(sipctgys[i].longValue() == -2L)
                        {
                                resSipCtgys[0] = sipctgys[i];
                        }
                        else if (sipctgys[i].longValue() == -1L)
                        {
                                resSipCtgys[1] = sipctgys[i];
                        }
                        else if ((resSipCtgys[2] == null) || (resSipCtgys[2] < sipctgys[i]))
                        {
                                resSipCtgys[2] = sipctgys[i];
                        }
                }
        }
        if(dipctgys != null)
        {
                for(int i = 0; i < dipctgys.length; i++)
                {
                        if(dipctgys[i].longValue() == -2L)
                        {
                                resDipCtgys[0] = dipctgys[i];
                        }
                        else if (dipctgys[i].longValue() == -1L)
                        {
                                resDipCtgys[1] = dipctgys[i];
                        }
                        else if ((resDipCtgys[2] == null) || (resDipCtgys[2] < dipctgys[i]))
                        {
                                resDipCtgys[2] = dipctgys[i];
                        }
                }
        }

	// The same three-slot reduction is applied to the IPv6 category lists, which stay null for
	// non-IPv6 addresses and so leave all slots null.
	Long[] resSipv6Ctgys = new Long[3];
	Long[] resDipv6Ctgys = new Long[3];
        if(sipv6ctgys != null)
        {
                for(int i = 0; i < sipv6ctgys.length; i++)
                {
                        if(sipv6ctgys[i].longValue() == -2L)
                        {
                                resSipv6Ctgys[0] = sipv6ctgys[i];
                        }
                        else if (sipv6ctgys[i].longValue() == -1L)
                        {
                                resSipv6Ctgys[1] = sipv6ctgys[i];
                        }
                        else if ((resSipv6Ctgys[2] == null) || (resSipv6Ctgys[2] < sipv6ctgys[i]))
                        {
                                resSipv6Ctgys[2] = sipv6ctgys[i];
                        }
                }
        }
        if(dipv6ctgys != null)
        {
                for(int i = 0; i < dipv6ctgys.length; i++)
                {
                        if(dipv6ctgys[i].longValue() == -2L)
                        {
                                resDipv6Ctgys[0] = dipv6ctgys[i];
                        }
                        else if (dipv6ctgys[i].longValue() == -1L)
                        {
                                resDipv6Ctgys[1] = dipv6ctgys[i];
                        }
                        else if ((resDipv6Ctgys[2] == null) || (resDipv6Ctgys[2] < dipv6ctgys[i]))
                        {
                                resDipv6Ctgys[2] = dipv6ctgys[i];
                        }
                }
        }
	// FLOWAUTH becomes 1 when either side is authorised, but only sides whose own field is enabled
	// can set it, so with fields 43 and 44 both off it is always 0.
	byte flowauth = 0;
        if(is(43L))
        {
                if(((resSipCtgys[0] != null) && (resSipCtgys[0].longValue() == -2L)))
                {
                        flow.add("SRCAUTH", Byte.valueOf((byte)1));
                        flowauth = 1;
                }
                else
                {
                        flow.add("SRCAUTH", Byte.valueOf((byte)0));
                }
        }
        if(is(44L))
        {
                if(((resDipCtgys[0] != null) && (resDipCtgys[0].longValue() == -2L)))
                {
                        flow.add("DSTAUTH", Byte.valueOf((byte)1));
                        flowauth = 1;
                }
                else
                {
                        flow.add("DSTAUTH", Byte.valueOf((byte)0));
                }
        }
        if(is(45L))
        {
                flow.add("FLOWAUTH", Byte.valueOf((byte)flowauth));
        }

	// IPv6 counterpart of the auth flags, driven by slot 0 of the IPv6 reductions.
	byte flowauthv6 = 0;
        if(is(46L))
        {
                if(((resSipv6Ctgys[0] != null) && (resSipv6Ctgys[0].longValue() == -2L)))
                {
                        flow.add("SRCAUTHV6", Byte.valueOf((byte)1));
                        flowauthv6 = 1;
                }
                else
                {
                        flow.add("SRCAUTHV6", Byte.valueOf((byte)0));
                }
        }
        if(is(47L))
        {
                if(((resDipv6Ctgys[0] != null) && (resDipv6Ctgys[0].longValue() == -2L)))
                {
                        flow.add("DSTAUTHV6", Byte.valueOf((byte)1));
                        flowauthv6 = 1;
                }
                else
                {
                        flow.add("DSTAUTHV6", Byte.valueOf((byte)0));
                }
        }
        if(is(48L))
        {
                flow.add("FLOWAUTHV6", Byte.valueOf((byte)flowauthv6));
        }

	// FLOWPREF is 1 when either enabled side carries the -1 category kept in slot 1.
	byte flowpref = 0;
        if(is(49L))
        {
                if(((resSipCtgys[1] != null) && (resSipCtgys[1].longValue() == -1L)))
                {
                        flow.add("SRCPREF", Byte.valueOf((byte)1));
                        flowpref = 1;
                }
                else
                {
                        flow.add("SRCPREF", Byte.valueOf((byte)0));
                }
        }
        if(is(50L))
        {
                if(((resDipCtgys[1] != null) && (resDipCtgys[1].longValue() == -1L)))
                {
                        flow.add("DSTPREF", Byte.valueOf((byte)1));
                        flowpref = 1;
                }
                else
                {
                        flow.add("DSTPREF", Byte.valueOf((byte)0));
                }
        }
        if(is(51L))
        {
                flow.add("FLOWPREF", Byte.valueOf((byte)flowpref));
        }

	// IPv6 counterpart of the pref flags, driven by slot 1 of the IPv6 reductions.
	byte flowprefv6 = 0;
        if(is(52L))
        {
                if(((resSipv6Ctgys[1] != null) && (resSipv6Ctgys[1].longValue() == -1L)))
                {
                        flow.add("SRCPREFV6", Byte.valueOf((byte)1));
                        flowprefv6 = 1;
                }
                else
                {
                        flow.add("SRCPREFV6", Byte.valueOf((byte)0));
                }
        }
        if(is(53L))
        {
                if(((resDipv6Ctgys[1] != null) && (resDipv6Ctgys[1].longValue() == -1L)))
                {
                        flow.add("DSTPREFV6", Byte.valueOf((byte)1));
                        flowprefv6 = 1;
                }
                else
                {
                        flow.add("DSTPREFV6", Byte.valueOf((byte)0));
                }
        }
        if(is(54L))
        {
                flow.add("FLOWPREFV6", Byte.valueOf((byte)flowprefv6));
        }

	// Cast type: 1 unicast, 2 multicast, 3 broadcast, 4 network address
	if(is(55L)){
		byte smask = (byte)sflow.getSrcMask();
		boolean isbroadcast = false;
		// The all-ones 32-bit address is always broadcast; for masks of 31 or more the subnet
		// helper is skipped and the result is false.
		isbroadcast = sflow.getSrcAddrlong() == 4294967295l ? true :  (smask >= 31 ) ? false : NbaUtil.isBroadcast(sflow.getSrcAddrlong(),smask);
		boolean isnetwork = false;
		// Address 0 always counts as a network address, and the same mask cutoff of 31 applies.
		isnetwork = sflow.getSrcAddrlong() == 0 ? true :  (smask >= 31 ) ? false : NbaUtil.isNet(sflow.getSrcAddrlong(),smask);
		// Precedence is category 5 first, then broadcast, then network, else unicast, so an
		// address in category 5 reports 2 even if it is also a broadcast address.
		if((resSipCtgys[2] != null) && (resSipCtgys[2].longValue() == 5L)){
			flow.add("SRCCAST",Byte.valueOf((byte)2) );
		}else if(isbroadcast){
			flow.add("SRCCAST",Byte.valueOf((byte)3) );
		}else if(isnetwork){
			flow.add("SRCCAST",Byte.valueOf((byte)4) );
		}else{
			flow.add("SRCCAST",Byte.valueOf((byte)1) );
		}
	}
	if(is(56L)){
		byte dmask = (byte)sflow.getDstMask();
		boolean isbroadcast = false;
		isbroadcast = sflow.getDstAddrlong() == 4294967295l ? true :  (dmask >= 31 ) ? false : NbaUtil.isBroadcast(sflow.getDstAddrlong(),dmask);
		boolean isnetwork = false;
		isnetwork = sflow.getDstAddrlong() == 0 ? true :  (dmask >= 31 ) ? false : NbaUtil.isNet(sflow.getDstAddrlong(),dmask);
		if((resDipCtgys[2] != null) && (resDipCtgys[2].longValue() == 5L)){
			flow.add("DSTCAST",Byte.valueOf((byte)2) );
		}else if(isbroadcast){
			flow.add("DSTCAST",Byte.valueOf((byte)3) );
		}else if(isnetwork){
			flow.add("DSTCAST",Byte.valueOf((byte)4) );
		}else{
			flow.add("DSTCAST",Byte.valueOf((byte)1) );
		}
	}
	if(is(57L) && isSipv6){
		// For IPv6 the cutoff is 127 and the extremes are the NbaUtil MAXIPV6 and MINIPV6
		// constants; a null BigInteger only avoids the helpers when the mask is 127 or more.
		BigInteger sipV6 = NbaUtil.getBigInt(sflow.getSrcAddr().getInetAddrStr());
		byte smask = (byte)sflow.getSrcMask();
		boolean isbroadcast = false;
		isbroadcast = (sipV6 != null && sipV6.equals(NbaUtil.MAXIPV6)) ? true :  (sflow.getSrcMask() >= 127 ) ? false : NbaUtil.isBroadcast(sipV6,smask);
		boolean isnetwork = false;
		isnetwork = (sipV6 != null && sipV6.equals(NbaUtil.MINIPV6)) ? true :  (sflow.getSrcMask() >= 127 ) ? false : NbaUtil.isNet(sipV6,smask);
		if((resSipv6Ctgys[2] != null) && (resSipv6Ctgys[2].longValue() == 5L)){
			flow.add("SRCCASTV6",Byte.valueOf((byte)2) );
		}else if(isbroadcast){
			flow.add("SRCCASTV6",Byte.valueOf((byte)3) );
		}else if(isnetwork){
			flow.add("SRCCASTV6",Byte.valueOf((byte)4) );
		}else{
			flow.add("SRCCASTV6",Byte.valueOf((byte)1) );
		}
        }
        if(is(58L) && isDipv6){
		// Destination IPv6 cast type, computed with the same rules and precedence as the source.
		BigInteger dipV6 = NbaUtil.getBigInt(sflow.getDstAddr().getInetAddrStr());
		byte dmask = (byte)sflow.getDstMask();
		boolean isbroadcast = false;
		isbroadcast = (dipV6 != null && dipV6.equals(NbaUtil.MAXIPV6)) ? true :  (sflow.getDstMask() >= 127 ) ? false : NbaUtil.isBroadcast(dipV6,dmask);
		boolean isnetwork = false;
		isnetwork = (dipV6 != null && dipV6.equals(NbaUtil.MINIPV6)) ? true :  (sflow.getDstMask() >= 127 ) ? false : NbaUtil.isNet(dipV6,dmask);
		if((resDipv6Ctgys[2] != null) && (resDipv6Ctgys[2].longValue() == 5L)){
			flow.add("DSTCASTV6",Byte.valueOf((byte)2) );
		}else if(isbroadcast){
			flow.add("DSTCASTV6",Byte.valueOf((byte)3) );
		}else if(isnetwork){
			flow.add("DSTCASTV6",Byte.valueOf((byte)4) );
		}else{
			flow.add("DSTCASTV6",Byte.valueOf((byte)1) );
		}
        }

	// Two bytes, source zone then destination zone, read as a big-endian signed 16-bit value, e.g.
	// zones 3 and 7 give 0x0307 = 775; a missing or disabled side stays 0.
	byte []flowzone = new byte[2];
        if(is(59L))
        {
                if(resSipCtgys[2] != null)
                {
                        // byteValue keeps only the low 8 bits of the category id, so ids of 128 or
                        // more become negative bytes and can make FLOWZONE negative.
                        flow.add("SRCZONE", Byte.valueOf(resSipCtgys[2].byteValue()));
                        flowzone[0] = resSipCtgys[2].byteValue();
                }
        }
        if(is(60L))
        {
                if(resDipCtgys[2] != null)
                {
                        flow.add("DSTZONE", Byte.valueOf(resDipCtgys[2].byteValue()));
                        flowzone[1] = resDipCtgys[2].byteValue();
                }
        }
        if(is(61L))
        {
                // BigInteger reads the array as two's complement big-endian, and shortValue keeps
                // the low 16 bits, which is exactly the two bytes.
                BigInteger b = new BigInteger(flowzone);
                flow.add("FLOWZONE", Short.valueOf(b.shortValue()));
        }

	// IPv6 zone pair built the same way from slot 2 of the IPv6 reductions.
	byte []flowzonev6 = new byte[2];
        if(is(62L))
        {
                if(resSipv6Ctgys[2] != null)
                {
                        flow.add("SRCZONEV6", Byte.valueOf(resSipv6Ctgys[2].byteValue()));
                        flowzonev6[0] = resSipv6Ctgys[2].byteValue();
                }
        }
        if(is(63L))
        {
                if(resDipv6Ctgys[2] != null)
                {
                        flow.add("DSTZONEV6", Byte.valueOf(resDipv6Ctgys[2].byteValue()));
                        flowzonev6[1] = resDipv6Ctgys[2].byteValue();
                }
        }
        if(is(64L))
        {
                BigInteger b = new BigInteger(flowzonev6);
                flow.add("FLOWZONEV6", Short.valueOf(b.shortValue()));
        }

	if(is(65L))
        {
		// compAddrBigInt compares the source and destination addresses; LAND is 1 when it returns
		// true and 0 otherwise.
		if (sflow.getSrcAddr().compAddrBigInt(sflow.getDstAddr())) {
			flow.add("LAND",new Long(1));
		} else {
			flow.add("LAND",new Long(0));
		}
	}

	// LANDV6 is written only when both addresses are IPv6 and both were parsed above; otherwise
	// the field is absent rather than 0.
	if(is(66L) && isSipv6 && isDipv6)
        {
                if (sipv6 != null && dipv6 != null) {
			if (sipv6.equals(dipv6)) {
				flow.add("LANDV6",new Long(1));
			} else {
				flow.add("LANDV6",new Long(0));
			}
		}
	}

        // Each accepted sample yields exactly one flow.
        return new Flow[] { flow };
    }

	/**
	 * Lighter overload that fills only protocol, TOS, app, ports, interfaces and IPv4 addresses.
	 * It uses the same drop rule but does not update the dropped counter and sets no category,
	 * key, sequence or times.
	 */
	public Record translate(Object rawdata,NbaSession session,Record flowRecord)
	{
		if(!isInput(rawdata))return null;
		SFlowSample sflow = (SFlowSample)rawdata;

		if(sflow.getFlowVolume() <= 0 || sflow.getPackets() < 0){
		   return null;
		}

		// Clearing a reused record stops fields from a previous sample leaking into this one; a
		// non-Flow record passed in would fail the cast.
		if(flowRecord == null){
			flowRecord = new Flow();
		}else{
			((Flow)flowRecord).clear();
		}
		Flow flow = (Flow)flowRecord;

		Long proto = sflow.getProto();
		if(is(8L))
			flow.add("PROTOCOL", Short.valueOf(proto.shortValue()));
		if(is(12L))
			flow.add("TOS", Short.valueOf((short)sflow.getTOS()));
		if(is(13L))
			flow.add("APP", Long.valueOf(sflow.getFlowAppID()));
		if(is(14L))
			flow.add("SPORT", Long.valueOf((int)sflow.getSrcPort()));
		if(is(15L))
			flow.add("DPORT", Long.valueOf((int)sflow.getDstPort()));

		if(is(16L))
			flow.add("IINTF", Long.valueOf(sflow.getInIf()));
		if(is(17L))
			flow.add("OINTF", Long.valueOf(sflow.getOutIf()));

		Inet4Address sip = NbaUtil.toInet4Address(sflow.getSrcAddrlong());
		if(is(20L))
		   flow.add("SIP", sip);
		Inet4Address dip = NbaUtil.toInet4Address(sflow.getDstAddrlong());
		if(is(21L))
		    flow.add("DIP", dip);
		// Returns the record that was passed in, or the new Flow when none was given.
		return flowRecord;
	}

}
