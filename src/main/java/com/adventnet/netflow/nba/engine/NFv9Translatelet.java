/*
 * Turns one NetFlow v9 flow record into a Flow record of named fields. The full translate checks
 * the record, puts its start and end times in order, and tags the Flow with the cached flow
 * category id, the stream id and a sequence. It then copies counters, ports, interfaces and
 * addresses, and derives each endpoint's authorization, preference, cast type and zone from IP
 * category lookups. Each field is written only when is() passes for its flag index, and because
 * the flags array is never changed here, every flag check passes. The three-argument translate
 * fills a smaller set of fields into a reused Flow; both versions return null for rejected input.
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
import com.adventnet.netflow.flow.packets.V9_Flow;
import com.adventnet.netflow.nba.data.Flow;
import com.adventnet.netflow.nba.meta.IpCtgyCatalog;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.sql.Timestamp;

/**
 * This class represent a compiled translatelet for translating flows from NetFlow v9 format to the flow format for use in {@link com.adventnet.nba.engine.Translator} .
 *
 * @see com.adventnet.nba.engine.Translator
 */
public class NFv9Translatelet implements Translatelet {

    /**
     * The flow format being translated to
     */
    private Format fmt = null;

    /**
     * Per-field switches indexed by field id, where a zero entry means the field is translated.
     * Ids 55 and above fall outside the array, and is() treats them as enabled.
     */
    private long flags[] = new long[55];
    /**
     * Flow data-category id, looked up once in getCtgy() and then reused.
     */
    private Long ctgy = null;
    /**
     * Stream id for the current format's name, looked up once in getStream() and then reused.
     */
    private Long stmid = null;

    /**
     * Returns the flow format being translated to
     *
     * @return the flow format being translated to
     * @see com.adventnet.nba.meta.Format
     */
    public Format getFormat() {
        return fmt;
    }

    /**
     * Sets the flow format being translated to
     */
    public void setFormat(Format fmt) {
        this.fmt = fmt;
    }

    /**
     * Checks if the given input is translatable to flows.
     *
     * @see com.adventnet.netflow.flow.packets.V9_Flow
     */
    public boolean isInput(Object rawdata) {
        // The instanceof test is already false for null, so null input is rejected here as well.
        return rawdata != null && rawdata instanceof V9_Flow;
    }

    /**
     * Checks whether the field with the given index is to be translated
     *
     * @param index the index or field id of the field to be checked
     * @return true if the flag of the field is not set or the index lies beyond the flags
     */
    private boolean is(long index) {
        try {
            // An index outside the array throws ArrayIndexOutOfBoundsException, which is caught
            // below. This is why ids 55 to 66, and any negative id, always count as enabled.
            return flags[(int) index] == 0;
        } catch (Exception ex) {
            return true;
        }
    }

    /**
     * Sets the field flags; currently does nothing
     */
    private void set(long flagset[]) {
    }

    private Long getCtgy() {
        if (ctgy != null) {
            return ctgy;
        }
        // A null result is not cached, so the catalog lookup repeats on the next call until it
        // finds an id.
        ctgy = DataCtgyCatalog.getInstance().getId("Flow");
        return ctgy;
    }

    private Long getStream() {
        if (stmid != null) {
            return stmid;
        }
        // With no format set, null is stored and the lookup is tried again next time. Once an id
        // is cached, a later setFormat does not change it, so the format has to be in place before
        // the first translation.
        stmid = getFormat() == null ? null : StreamCatalog.getInstance().getId(getFormat().getName());
        return stmid;
    }

    /**
     * Translates the NetFlow v9 Flow record to Uniflow format.
     *
     * @param rawdata NetFlow v9 Flow record.
     * @param ses  the session being used for the translation
     * @return the flow(s) translated from the given data.
     * @see com.adventnet.netflow.flow.packets.V9_Flow
     * @see com.adventnet.nba.data.Record
     * @see com.adventnet.netflow.nba.data.Flow
     */
    @Override
    public Flow[] translate(Object rawdata, NbaSession ses) {
        if (!isInput(rawdata)) {
            return null;
        }

        V9_Flow v9flow = (V9_Flow) rawdata;
        // The flow is dropped and counted when it has no bytes or a negative packet count or
        // address. A zero packet count still passes this check, which is why BYTEPERPACKET is
        // guarded further down.
        if (v9flow.getDOctets() <= 0 || v9flow.getDPkts() < 0 || v9flow.getSrcAddrlong() < 0 || v9flow.getDstAddrlong() < 0) {
            ++Translator.flowsdropped;

            return null;
        }

        // Raw start and end millisecond values as reported. They may be reversed; they are put in
        // order below, after BOOTON is written.
        Timestamp fon = new Timestamp(v9flow.getActualFlowStartTime());
        Timestamp lon = new Timestamp(v9flow.getActualFlowEndTime());

        Flow flow = new Flow();
        flow.setCtgy(getCtgy());
        RecordKey rkey = new RecordKey(getStream());
        flow.setRecordKey(rkey);
        FlowSequence fs = new FlowSequence();
        // The sequence's first-on time uses the raw start value, not the ordered firston, so for a
        // reversed flow it holds the later of the two times.
        fs.setFirstOn(fon.getTime());
        // Each translated flow gets its sequence number from the shared Translator instance.
        fs.setSeqNo(Translator.getInstance().getOutputs(-1));
        flow.setSeqNo(fs);

        if (is(1)) {
            flow.add("BOOTON", new Timestamp(v9flow.getBootTime()));
        }
        // compareTo is positive only when start is after end; for example start 5000 and end 2000
        // give firston 2000 and laston 5000, and the flow is counted in timeswappedflows.
        long comparison = fon.compareTo(lon);
        Timestamp firston = comparison <= 0 ? fon : lon;
        Timestamp laston = comparison <= 0 ? lon : fon;
        if (comparison > 0) {
            ++Translator.timeswappedflows;
        }

        if (is(2)) {
            flow.add("FIRSTON", firston);
        }
        if (is(3)) {
            flow.add("LASTON", laston);
        }
        if (is(4)) {
            // Because the times are ordered first, the span is never negative; for example 2000
            // and 5000 give 3000.
            flow.add("SPAN", Long.valueOf(laston.getTime() - firston.getTime()));
        }

        if (is(5)) {
            flow.add("OCTETS", v9flow.getDOctets());
        }
        if (is(6)) {
            flow.add("PACKETS", v9flow.getDPkts());
        }
        // The packet guard avoids division by zero. Integer division truncates, so 1500 octets
        // over 4 packets gives 375.
        if (is(7) && (v9flow.getDPkts() > 0)) {
            flow.add("BYTEPERPACKET", Long.valueOf(v9flow.getDOctets() / v9flow.getDPkts()));
        }

        Long proto = v9flow.getProto();
        if (is(8)) {
            flow.add("PROTOCOL", new Short(proto.shortValue()));
        }
        // Nothing for 9 - packet size
        if (is(11)) {
            flow.add("TCPFLAGS", new Byte(v9flow.getTCPFlags().byteValue()));
        }
        if (is(12)) {
            // TOS goes through int before the short narrowing, so only its low 16 bits are kept.
            flow.add("TOS", Short.valueOf((short) (int) v9flow.getTOS()));
        }
        if (is(13)) {
            flow.add("APP", Long.valueOf(v9flow.getFlowAppID()));
        }
        if (is(14)) {
            // Ports are narrowed to int and then widened back to Long for storage.
            flow.add("SPORT", Long.valueOf((int) v9flow.getSrcPort()));
        }
        if (is(15)) {
            flow.add("DPORT", Long.valueOf((int) v9flow.getDstPort()));
        }

        if (is(16)) {
            flow.add("IINTF", Long.valueOf(v9flow.getInIf()));
        }
        if (is(17)) {
            flow.add("OINTF", Long.valueOf(v9flow.getOutIf()));
        }

        // The IPv4 address is converted even when SIP is disabled, because its long form is reused
        // below for the category lookups and the cast checks.
        Inet4Address sip = NbaUtil.toInet4Address(v9flow.getSrcAddrlong());
        if (is(20)) {
            flow.add("SIP", sip);
        }
        Inet4Address dip = NbaUtil.toInet4Address(v9flow.getDstAddrlong());
        if (is(21)) {
            flow.add("DIP", dip);
        }

        boolean isSipv6 = v9flow.isSrcIPV6();
        Inet6Address sipv6 = null;
        // If the IPv6 text fails to parse, null is still added under SIPV6, and LANDV6 later skips
        // the comparison.
        if (is(22) && isSipv6) {

            try {
                sipv6 = (Inet6Address) Inet6Address.getByName(v9flow.getIPV6SrcAddr());
            } catch (Exception ex) {
                sipv6 = null;
            }
            flow.add("SIPV6", sipv6);
        }

        boolean isDipv6 = v9flow.isDstIPV6();
        Inet6Address dipv6 = null;
        // Same rule as the source address: a parse failure stores null under DIPV6.
        if (is(23) && isDipv6) {

            try {
                dipv6 = (Inet6Address) Inet6Address.getByName(v9flow.getIPV6DstAddr());
            } catch (Exception ex) {
                dipv6 = null;
            }
            flow.add("DIPV6", dipv6);
        }

        // FlowTypes - nothing
        // Cids - nothing

        Inet4Address nxip = NbaUtil.toInet4Address(v9flow.getNextHopLong());
        if (is(24)) flow.add("NXIP", nxip);

        Inet4Address rip = NbaUtil.toInet4Address(v9flow.getRouterIPLong());
        if (is(25)) flow.add("RIP", rip);

        // Direction - nothing

        if (is(27)) flow.add("SMSK", Byte.valueOf((byte) (int) v9flow.getSrcMask()));
        if (is(28)) flow.add("DMSK", Byte.valueOf((byte) (int) v9flow.getDstMask()));

        // Nothing for flags 29 to 32

        if(is(33)) flow.add("SNET", NbaUtil.toInet4Address(NbaUtil.getNetIp(v9flow.getSrcAddrlong(), (byte) (int) v9flow.getSrcMask())));
        if(is(34)) flow.add("DNET", NbaUtil.toInet4Address(NbaUtil.getNetIp(v9flow.getDstAddrlong(), (byte) (int) v9flow.getDstMask())));

        // IPv4 addresses are looked up with category type 0 and IPv6 addresses with type 3 as a
        // BigInteger. The IPv6 lookups run only when the record says the endpoint is IPv6.
        Long sipctgys[] = IpCtgyCatalog.getInstance().lookup(0L, new Long(v9flow.getSrcAddrlong()));
        Long dipctgys[] = IpCtgyCatalog.getInstance().lookup(0L, new Long(v9flow.getDstAddrlong()));
        Long sipv6ctgys[] = null;
        if (isSipv6) {

            sipv6ctgys = IpCtgyCatalog.getInstance().lookup(3L, NbaUtil.getBigInt(v9flow.getIPV6SrcAddr()));
        }
        Long dipv6ctgys[] = null;
        if (isDipv6) {

            dipv6ctgys = IpCtgyCatalog.getInstance().lookup(3L, NbaUtil.getBigInt(v9flow.getIPV6DstAddr()));
        }

        // sub ctgy ids
        Long resSipCtgys[] = new Long[3];
        Long resDipCtgys[] = new Long[3];
        // Sorts the lookup results into three slots: -2 goes to slot 0, -1 to slot 1, and any
        // other id competes for slot 2, where the largest id wins. For example {4, -1, 9, -2}
        // gives [-2, -1, 9]. A null lookup leaves all three slots null.
        if (sipctgys != null) {
            for (int i = 0; i < sipctgys.length; ++i) {
                if (sipctgys[i] == -2L) {
                    resSipCtgys[0] = sipctgys[i]; // auth
                } else if (sipctgys[i] == -1L) {
                    resSipCtgys[1] = sipctgys[i]; // pref
                } else if ((resSipCtgys[2] == null) || resSipCtgys[2] < sipctgys[i]) {
                    resSipCtgys[2] = sipctgys[i];
                } // the zone with the highest id is the highest priority
            }
        }
        if (dipctgys != null) {
            for (int i = 0; i < dipctgys.length; ++i) {
                if (dipctgys[i] == -2L) {
                    resDipCtgys[0] = dipctgys[i]; // auth
                } else if (dipctgys[i] == -1L) {
                    resDipCtgys[1] = dipctgys[i]; // pref
                } else if ((resDipCtgys[2] == null) || resDipCtgys[2] < dipctgys[i]) {
                    resDipCtgys[2] = dipctgys[i]; // zoneid
                }
            }
        }
        Long resSipv6Ctgys[] = new Long[3];
        Long resDipv6Ctgys[] = new Long[3];
        // The IPv6 results are sorted into slots by the same rules, so an endpoint that is not
        // IPv6 leaves all slots null.
        if (sipv6ctgys != null) {
            for (int i = 0; i < sipv6ctgys.length; ++i) {
                if (sipv6ctgys[i] == -2L) {
                    resSipv6Ctgys[0] = sipv6ctgys[i]; // auth
                } else if (sipv6ctgys[i] == -1L) {
                    resSipv6Ctgys[1] = sipv6ctgys[i]; // pref
                } else if ((resSipv6Ctgys[2] == null) || resSipv6Ctgys[2] < sipv6ctgys[i]) {
                    resSipv6Ctgys[2] = sipv6ctgys[i]; // zoneid
                }
            }
        }
        if (dipv6ctgys != null) {
            for (int i = 0; i < dipv6ctgys.length; ++i) {
                if (dipv6ctgys[i] == -2L) {
                    resDipv6Ctgys[0] = dipv6ctgys[i]; // auth
                } else if (dipv6ctgys[i] == -1L) {
                    resDipv6Ctgys[1] = dipv6ctgys[i]; // pref
                } else if ((resDipv6Ctgys[2] == null) || resDipv6Ctgys[2] < dipv6ctgys[i]) {
                    resDipv6Ctgys[2] = dipv6ctgys[i]; // zoneid
                }
            }
        }

        // Set to 1 if either endpoint is authorized. It stays 0 when SRCAUTH and DSTAUTH are both
        // disabled, even if an endpoint matched.
        byte flowauth = 0;
        if (is(43)) {
            // Slot 0 only ever holds -2, so this test is true exactly when the source lookup
            // returned -2.
            if ((resSipCtgys[0] != null) && (resSipCtgys[0] == -2L)) {
                flow.add("SRCAUTH", new Byte((byte) 1));
                flowauth = 1;
            } else {
                flow.add("SRCAUTH", new Byte((byte) 0));
            }
        }
        if (is(44)) {
            if ((resDipCtgys[0] != null) && (resDipCtgys[0] == -2L)) {
                flow.add("DSTAUTH", new Byte((byte) 1));
                flowauth = 1;
            } else {
                flow.add("DSTAUTH", new Byte((byte) 0));
            }
        }
        if (is(45)) {
            flow.add("FLOWAUTH", new Byte(flowauth));
        }

        // Same either-endpoint rule as flowauth, applied to the IPv6 slots.
        byte flowauthv6 = 0;
        if (is(46)) {
            if ((resSipv6Ctgys[0] != null) && (resSipv6Ctgys[0] == -2L)) {
                flow.add("SRCAUTHV6", new Byte((byte) 1));
                flowauthv6 = 1;
            } else {
                flow.add("SRCAUTHV6", new Byte((byte) 0));
            }
        }
        if (is(47)) {
            if ((resDipv6Ctgys[0] != null) && (resDipv6Ctgys[0] == -2L)) {
                flow.add("DSTAUTHV6", new Byte((byte) 1));
                flowauthv6 = 1;
            } else {
                flow.add("DSTAUTHV6", new Byte((byte) 0));
            }
        }
        if (is(48)) {
            flow.add("FLOWAUTHV6", new Byte(flowauthv6));
        }

        // Preference flag: 1 when either endpoint's lookup returned -1.
        byte flowpref = 0;
        if (is(49)) {
            if ((resSipCtgys[1] != null) && (resSipCtgys[1] == -1L)) {
                flow.add("SRCPREF", new Byte((byte) 1));
                flowpref = 1;
            } else {
                flow.add("SRCPREF", new Byte((byte) 0));
            }
        }
        if (is(50)) {
            if ((resDipCtgys[1] != null) && (resDipCtgys[1] == -1L)) {
                flow.add("DSTPREF", new Byte((byte) 1));
                flowpref = 1;
            } else {
                flow.add("DSTPREF", new Byte((byte) 0));
            }
        }
        if (is(51)) {
            flow.add("FLOWPREF", new Byte(flowpref));
        }

        // IPv6 preference flag, using the IPv6 slots with the same either-endpoint rule.
        byte flowprefv6 = 0;
        if (is(52)) {
            if ((resSipv6Ctgys[1] != null) && (resSipv6Ctgys[1] == -1L)) {
                flow.add("SRCPREFV6", new Byte((byte) 1));
                flowprefv6 = 1;
            } else {
                flow.add("SRCPREFV6", new Byte((byte) 0));
            }
        }
        if (is(53)) {
            if ((resDipv6Ctgys[1] != null) && (resDipv6Ctgys[1] == -1L)) {
                flow.add("DSTPREFV6", new Byte((byte) 1));
                flowprefv6 = 1;
            } else {
                flow.add("DSTPREFV6", new Byte((byte) 0));
            }
        }
        if (is(54)) {
            flow.add("FLOWPREFV6", new Byte(flowprefv6));
        }


        if (is(55)) {
            byte smask = (byte) (int) v9flow.getSrcMask();
            boolean isbroadcast = false;
            // An all-ones address always counts as broadcast. Masks of 31 or more skip the NbaUtil
            // test, so those subnets have no broadcast address; otherwise NbaUtil decides from the
            // address and the mask.
            isbroadcast = ((v9flow.getSrcAddrlong() == 4294967295L) ? true : ((smask >= 31) ? false : NbaUtil.isBroadcast(v9flow.getSrcAddrlong(), smask)));
            boolean isnetwork = false;
            // Address 0 always counts as a network address. Below mask 31, NbaUtil checks whether
            // the address is the subnet's network address.
            isnetwork = v9flow.getSrcAddrlong() == 0 ? true : ((smask >= 31) ? false : NbaUtil.isNet(v9flow.getSrcAddrlong(), smask));
            
            // Cast codes in priority order: 2 when the winning zone id is 5, then 3 for broadcast,
            // 4 for a network address, and 1 otherwise.
            if((resSipCtgys[2] != null) && (resSipCtgys[2] == 5L)) flow.add("SRCCAST", new Byte((byte)2));
            else if (isbroadcast) flow.add("SRCCAST", new Byte((byte)3));
            else if (isnetwork) flow.add("SRCCAST", new Byte((byte)4));
            else flow.add("SRCCAST", new Byte((byte)1));
        }

        if (is(56)) {
            byte dmask = (byte) (int) v9flow.getDstMask();
            boolean isbroadcast = false;
            isbroadcast = ((v9flow.getDstAddrlong() == 4294967295L) ? true : ((dmask >= 31) ? false : NbaUtil.isBroadcast(v9flow.getDstAddrlong(), dmask)));
            boolean isnetwork = false;
            isnetwork = v9flow.getDstAddrlong() == 0 ? true : ((dmask >= 31) ? false : NbaUtil.isNet(v9flow.getDstAddrlong(), dmask));

            if((resDipCtgys[2] != null) && (resDipCtgys[2] == 5L)) flow.add("DSTCAST", new Byte((byte)2));
            else if (isbroadcast) flow.add("DSTCAST", new Byte((byte)3));
            else if (isnetwork) flow.add("DSTCAST", new Byte((byte)4));
            else flow.add("DSTCAST", new Byte((byte)1));
        }

        if (is(57) && isSipv6) {
            BigInteger sipV6 = NbaUtil.getBigInt(v9flow.getIPV6SrcAddr());
            byte smask = (byte) (int) v9flow.getSrcMask();
            boolean isbroadcast = false;           
            // The IPv6 form follows the same rules, using MAXIPV6 and MINIPV6 as the extremes and
            // 127 as the mask cutoff.
            isbroadcast = ((sipV6 != null) && sipV6.equals(NbaUtil.MAXIPV6) ? true : (((int) v9flow.getSrcMask() >= 127) ? false : NbaUtil.isBroadcast(sipV6, smask)));
            boolean isnetwork = false;
            isnetwork = ((sipV6 != null) && sipV6.equals(NbaUtil.MINIPV6) ? true : (((int) v9flow.getSrcMask() >= 127) ? false : NbaUtil.isNet(sipV6, smask)));
            
            if((resSipv6Ctgys[2] != null) && (resSipv6Ctgys[2] == 5L)) flow.add("SRCCASTV6", new Byte((byte)2));
            else if (isbroadcast) flow.add("SRCCASTV6", new Byte((byte)3));
            else if (isnetwork) flow.add("SRCCASTV6", new Byte((byte)4));
            else flow.add("SRCCASTV6", new Byte((byte)1));
        }

        if (is(58) && isDipv6) {
            BigInteger dipV6 = NbaUtil.getBigInt(v9flow.getIPV6DstAddr());
            byte dmask = (byte) (int) v9flow.getDstMask();
            boolean isbroadcast = false;
            isbroadcast = ((dipV6 != null) && dipV6.equals(NbaUtil.MAXIPV6) ? true : (((int) v9flow.getDstMask() >= 127) ? false : NbaUtil.isBroadcast(dipV6, dmask))); 
            boolean isnetwork = false;
            isnetwork = ((dipV6 != null) && dipV6.equals(NbaUtil.MINIPV6) ? true : (((int) v9flow.getDstMask() >= 127) ? false : NbaUtil.isNet(dipV6, dmask)));

            if((resDipv6Ctgys[2] != null) && (resDipv6Ctgys[2] == 5L)) flow.add("DSTCASTV6", new Byte((byte)2));
            else if (isbroadcast) flow.add("DSTCASTV6", new Byte((byte)3));
            else if (isnetwork) flow.add("DSTCASTV6", new Byte((byte)4));
            else flow.add("DSTCASTV6", new Byte((byte)1));
        }

        // Byte 0 holds the source zone and byte 1 the destination zone; a missing zone leaves its
        // byte 0.
        byte flowzone[] = new byte[2];
        if (is(59)) {
            if (resSipCtgys[2] != null) {
                flow.add("SRCZONE", new Byte(resSipCtgys[2].byteValue()));
                // byteValue keeps only the low 8 bits of the zone id, so ids above 127 become
                // negative and ids above 255 wrap.
                flowzone[0] = resSipCtgys[2].byteValue();
            }
        }
        if (is(60)) {
            if (resDipCtgys[2] != null) {
                flow.add("DSTZONE", new Byte(resDipCtgys[2].byteValue()));
                flowzone[1] = resDipCtgys[2].byteValue();
            }
        }
        if (is(61)) {

            // source zone in the high byte, destination zone in the low byte
            BigInteger b = new BigInteger(flowzone);
            // BigInteger reads the two bytes as a big-endian two's-complement number: zones 2 and
            // 3 give 515, zones 0 and 3 give 3, and a source byte of 128 or more makes the result
            // negative.
            flow.add("FLOWZONE", new Short(b.shortValue()));
        }

        byte flowzonev6[] = new byte[2];
        if (is(62)) {
            if (resSipv6Ctgys[2] != null) {
                flow.add("SRCZONEV6", new Byte(resSipv6Ctgys[2].byteValue()));
                flowzonev6[0] = resSipv6Ctgys[2].byteValue();
            }
        }
        if (is(63)) {
            if (resDipv6Ctgys[2] != null) {
                flow.add("DSTZONEV6", new Byte(resDipv6Ctgys[2].byteValue()));
                flowzonev6[1] = resDipv6Ctgys[2].byteValue();
            }
        }
        if (is(64)) {

            // Same packing as FLOWZONE, built from the IPv6 zone slots.
            BigInteger b = new BigInteger(flowzonev6);
            flow.add("FLOWZONEV6", new Short(b.shortValue()));
        }

        if (is(65)) {
            // LAND is 1 when compAddrBigInt on the source and destination addresses returns true,
            // and 0 otherwise.
            if (v9flow.getSrcAddr().compAddrBigInt(v9flow.getDstAddr())) {
                flow.add("LAND", new Long(1L));
            } else {
                flow.add("LAND", new Long(0L));
            }
        }
        // LANDV6 is written only when both endpoints are IPv6 and both addresses parsed; otherwise
        // the field is absent.
        if (is(66) && isSipv6 && isDipv6 && (sipv6 != null) && (dipv6 != null)) {
            if(sipv6.equals(dipv6)) flow.add("LANDV6", new Long(1L));
            else flow.add("LANDV6", new Long(0L));
        }

        // Exactly one Flow comes from each v9 record.
        return new Flow[]{flow};
    }

    /**
     * Lighter translation that refills a caller-supplied Flow with protocol, TOS, application,
     * ports, interfaces and IPv4 addresses only. It sets no category, key, sequence or times. A
     * non-null record has to be a Flow, or the cast below throws ClassCastException.
     */
    public Record translate(Object rawdata, NbaSession ses, Record record) {
        if (!isInput(rawdata)) {
            return null;
        }

        V9_Flow v9flow = (V9_Flow) rawdata;
        // Only the octet count is checked here; negative packet counts or addresses are not
        // rejected, unlike the full translate.
        if (v9flow.getDOctets() <= 0) {
            ++Translator.flowsdropped;

            return null;
        }

        // Clearing a reused record keeps fields from the previous flow out of this one, and
        // disabled fields stay absent.
        if (record == null) {
            record = new Flow();
        } else {
            ((Flow) record).clear();
        }

        Flow flow = (Flow) record;
        Long proto = v9flow.getProto();
        if (is(8)) flow.add("PROTOCOL", Short.valueOf(proto.shortValue()));
        if (is(12)) flow.add("TOS", Short.valueOf((short) (int) v9flow.getTOS()));
        if (is(13)) flow.add("APP", Long.valueOf(v9flow.getFlowAppID()));
        if (is(14)) flow.add("SPORT", Long.valueOf((int) v9flow.getSrcPort()));
        if (is(15)) flow.add("DPORT", Long.valueOf((int) v9flow.getDstPort()));
        if (is(16)) flow.add("IINTF", Long.valueOf(v9flow.getInIf()));
        if (is(17)) flow.add("OINTF", Long.valueOf(v9flow.getOutIf()));

        Inet4Address sip = NbaUtil.toInet4Address(v9flow.getSrcAddrlong());
        if (is(20)) flow.add("SIP", sip);

        Inet4Address dip = NbaUtil.toInet4Address(v9flow.getDstAddrlong());
        if (is(21)) {
            flow.add("DIP", dip);
        }

        // The same object is returned, either the caller's record or the newly created Flow.
        return record;
    }
}
