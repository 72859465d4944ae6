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
import com.adventnet.netflow.flow.packets.ipfix.IPFIX_Flow;
import com.adventnet.netflow.nba.data.Flow;
import com.adventnet.netflow.nba.meta.IpCtgyCatalog;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.sql.Timestamp;

/**
 * IpFixTranslatelet converts IPFIX flow records into Flow objects.
 *<P>
 * @see com.adventnet.nba.engine.Translatelet
 * @see com.adventnet.nba.engine.Translator
 * @see com.adventnet.nba.data.Record
 * @see com.adventnet.netflow.nba.data.Flow
 */
public class IpFixTranslatelet         implements Translatelet {
    
    private  Format fmt = null;
    /**
     * One flag per field ordinal. A zero flag means the field is included, so a new translatelet
     * includes every field. Ordinals 55 and above are past the end of the array and are always
     * included through the fallback in is().
     */
    private  long[] flags = new long[55];
    
    /**
     * Constructs a translatelet from scratch
     */
    public IpFixTranslatelet(){
    }
    
    /**
     * Returns the output stream format  of the flow records reduced by this IpFixTranslatelet
     *
     * @return the output stream format of this IpFixTranslatelet
     */
    public Format getFormat(){
        return fmt;
    }
    
    /**
     * Sets the output stream format of the flow records reduced by this IpFixTranslatelet
     *
     * @param fmt the output stream format to be set for this IpFixTranslatelet
     */
    
    public void setFormat(Format fmt){
        this.fmt = fmt;
    }
    
    /**
     * Checks whether the provided data record is one that is reduced by this IpFixTranslatelet
     *(ie whether the data record is an IPFIX flow)
     *
     *@param rawdata the data record that is to be tested for compatibility
     *@return true if the data record provided is an IPFIX_Flow, false otherwise
     */
    
    public boolean isInput(Object rawdata){
        return (rawdata!=null && rawdata instanceof IPFIX_Flow);
    }
    
    /**
     * Test if a particular field of the record  is included  for processing.
     * Ordinals outside the flag array are always included.
     * @param i is the ordinal number of the field
     * @return boolean true if the field is to be included for processing
     */
    private boolean is(long i){
        try{
        // Any nonzero flag excludes the field. An index that is negative or past the array end
        // throws, and the catch below treats that as included.
        return  (flags[(int)i]==0);
        }
        catch(Exception ex){
            return true;
        }
    }
    
    /**
     * Does nothing.
     *@param flags array of field flags; ignored
     */
    
    private void set(long[] flags){
        
    }
    
    private Long ctgy = null;
    private Long stmid = null;
    
    /**
     * Returns the catalogued id of the "Flow" data category, looked up once and cached.
     *
     * @return the id of the flow data category
     * @see com.adventnet.nba.meta.DataCtgyCatalog
     */
    private Long getCtgy(){
        // The id is looked up once and cached. A null result is not cached, so the lookup is
        // repeated on the next call.
        if(ctgy != null) return ctgy;
        ctgy = DataCtgyCatalog.getInstance().getId("Flow");
        return ctgy;
    }
    
    /**
     * Returns the catalogued id of the output stream named by the format, looked up once and cached.
     *
     * @return the id of the output stream, or null if no format is set
     * @see com.adventnet.nba.meta.StreamCatalog
     */
    private Long getStream(){
        // Once a stream id is cached, a later setFormat does not change it. While no format is set
        // the result stays null and nothing is cached.
        if(stmid != null) return stmid;
        stmid = (getFormat() == null)?null:
            StreamCatalog.getInstance().getId(getFormat().getName());
        return stmid;
    }
    
    /**
     * Translates this IPFIX data record into a Flow object.
     * <P> Each field in the flow  is reduced from the data record after applying appropriate rules.
     * Records with no octets or with negative packet counts or addresses are dropped.
     *
     *@param rawdata the object to be reduced into Flow objects
     *@param session the NBA Session associated with this data record
     *@return an array holding the translated Flow, or null if the record is not translated
     *@see com.adventnet.nba.engine.Translator
     *@see com.adventnet.netflow.nba.data.Flow
     *@see com.adventnet.nba.util.NbaUtil
     *@see com.adventnet.netflow.nba.meta.IpCtgyCatalog
     */
    
    @Override
    public Flow[] translate(Object rawdata, NbaSession session){
        if(!isInput(rawdata)) return null;
        IPFIX_Flow ipfixFlow = (IPFIX_Flow)rawdata;
        
        // A flow is dropped and counted only for zero or negative octets, or for negative packets
        // or IPv4 addresses. Zero packets pass this check.
        if(ipfixFlow.getDOctets() <= 0 || ipfixFlow.getDPkts() < 0 || ipfixFlow.getSrcAddrlong() < 0 ||
                ipfixFlow.getDstAddrlong() < 0){
            Translator.flowsdropped++;
            return null;
        }
        
        Timestamp fon = new Timestamp(ipfixFlow.getActualFlowStTime());
        Timestamp lon = new Timestamp(ipfixFlow.getActualFlowEdTime());
        
        Flow flow = new Flow();
        flow.setCtgy(getCtgy());
        flow.setRecordKey(new RecordKey(getStream()));
        
        FlowSequence flowseq = new FlowSequence();
        // The sequence uses the raw start time, before the start and end times are ordered below.
        flowseq.setFirstOn(fon.getTime());
        flowseq.setSeqNo(Translator.getInstance().getOutputs(-1L));
        flow.setSeqNo(flowseq);
        
        if(is(1L)) flow.add("BOOTON", new Timestamp(ipfixFlow.getBootTime()));
        

        // order the start and end times, counting flows whose times arrived swapped
        long c = fon.compareTo(lon);
        Timestamp firston = ( c <= 0)?fon:lon;
        Timestamp laston = ( c <= 0)?lon:fon;
        if(c > 0) Translator.timeswappedflows++;
        
        if(is(2L)) flow.add("FIRSTON", (firston));
        if(is(3L)) flow.add("LASTON", (laston));
        if(is(4L)) flow.add("SPAN", new Long(laston.getTime() - firston.getTime()));
        if(is(5L)) flow.add("OCTETS", new Long(ipfixFlow.getDOctets()));
        if(is(6L)) flow.add("PACKETS", new Long(ipfixFlow.getDPkts()));
        // The packet count is checked first to avoid a division by zero. Integer division
        // truncates, so 1500 octets over 4 packets gives 375.
        if(is(7L) && ipfixFlow.getDPkts() > 0) flow.add("BYTEPERPACKET", new Long(ipfixFlow.getDOctets()/ipfixFlow.getDPkts()));
        
        Long proto = ipfixFlow.getProto();
        if(is(8L)) flow.add("PROTOCOL", new Short(proto.shortValue()));
        
        // The flags byte is kept as its bits (CWR 0x80 and up wrap negative), as the v5 and v9 translatelets keep it.
        if(is(11L)) flow.add("TCPFLAGS", new Byte(ipfixFlow.getTCPFlags().byteValue()));
        if(is(12L)) flow.add("TOS", new Short(Long.toString(ipfixFlow.getTOS())));
        if(is(13L)) flow.add("APP", Long.valueOf(ipfixFlow.getFlowAppID()));
        // The port is narrowed to int before widening back to Long.
        if(is(14L)) flow.add("SPORT", new Long((int)ipfixFlow.getSrcPort()));
        if(is(15L)) flow.add("DPORT", new Long((int)ipfixFlow.getDstPort()));
        if(is(16L)) flow.add("IINTF", new Long(ipfixFlow.getInIf()));
        if(is(17L)) flow.add("OINTF", new Long(ipfixFlow.getOutIf()));
        
        Inet4Address sip = NbaUtil.toInet4Address(ipfixFlow.getSrcAddrlong());
        if(is(20L)) flow.add("SIP", sip);
        
        Inet4Address dip = NbaUtil.toInet4Address(ipfixFlow.getDstAddrlong());
        if(is(21L)) flow.add("DIP", dip);
        
        boolean isSipv6 = ipfixFlow.isSrcIPV6();
        Inet6Address sipv6 = null;
        // If the address text cannot be parsed, SIPV6 is still added, with a null value.
        if(is(22L) && isSipv6){
            try{
                sipv6 = (Inet6Address)Inet6Address.getByName(ipfixFlow.getIPV6SrcAddr());
            }catch(Exception ex){sipv6=null;}
            flow.add("SIPV6", sipv6);
        }
        
        boolean isDipv6 = ipfixFlow.isDstIPV6();
        Inet6Address dipv6 = null;
        // If the address text cannot be parsed, DIPV6 is still added, with a null value.
        if(is(23L) && isDipv6){
            try{
                dipv6 = (Inet6Address)Inet6Address.getByName(ipfixFlow.getIPV6DstAddr());
            }catch(Exception ex){dipv6=null;}
            flow.add("DIPV6", dipv6);
        }
        
        Inet4Address nxip = NbaUtil.toInet4Address(ipfixFlow.getNexthop());
        if(is(24L)) flow.add("NXIP", nxip);
        
        Inet4Address rip = NbaUtil.toInet4Address(ipfixFlow.getRouterIPLong());
        if(is(25L)) flow.add("RIP", rip);
        
        if(is(27L)) flow.add("SMSK", new Byte((byte)ipfixFlow.getSrcMask()));
        if(is(28L)) flow.add("DMSK", new Byte((byte)ipfixFlow.getDstMask()));
        if(is(33L)) flow.add("SNET", NbaUtil.toInet4Address(NbaUtil.getNetIp(ipfixFlow.getSrcAddrlong(),(byte)ipfixFlow.getSrcMask())));
        if(is(34L)) flow.add("DNET", NbaUtil.toInet4Address(NbaUtil.getNetIp(ipfixFlow.getDstAddrlong(),(byte)ipfixFlow.getDstMask())));
        
        Long[] sipctgys = IpCtgyCatalog.getInstance().lookup(0L, new Long(ipfixFlow.getSrcAddrlong()));
        Long[] dipctgys = IpCtgyCatalog.getInstance().lookup(0L, new Long(ipfixFlow.getDstAddrlong()));
        
        Long[] sipv6ctgys = null;
        if(isSipv6){
            sipv6ctgys = IpCtgyCatalog.getInstance().lookup(3L, NbaUtil.getBigInt(ipfixFlow.getIPV6SrcAddr()));
        }
        
        Long[] dipv6ctgys = null;
        if(isDipv6){
            dipv6ctgys = IpCtgyCatalog.getInstance().lookup(3L, NbaUtil.getBigInt(ipfixFlow.getIPV6DstAddr()));
        }
        
        // slot 0: authorized (-2), slot 1: preferred (-1), slot 2: highest remaining category (zone)
        Long[] resSipCtgys = new Long[3];
        Long[] resDipCtgys = new Long[3];
        if(sipctgys!=null){
            for (int i=0; i<sipctgys.length ; i++){
                if(sipctgys[i].longValue() == -2L) {
                    resSipCtgys[0] = sipctgys[i];
                }
                else if(sipctgys[i].longValue() == -1L) {
                    resSipCtgys[1] = sipctgys[i];
                }
                else if (resSipCtgys[2] == null || resSipCtgys[2] < sipctgys[i]){
                    resSipCtgys[2] = sipctgys[i];
                }
            }
        }
        if(dipctgys != null){
            for (int i=0; i<dipctgys.length ; i++){
                if(dipctgys[i].longValue() == -2L) {
                    resDipCtgys[0] = dipctgys[i];
                }
                else if(dipctgys[i].longValue() == -1L) {
                    resDipCtgys[1] = dipctgys[i];
                }
                else if (resDipCtgys[2] == null || resDipCtgys[2] < dipctgys[i] ){
                    resDipCtgys[2] = dipctgys[i];
                }
            }
        }
    
        Long[] resSipv6Ctgys = new Long[3];
        Long[] resDipv6Ctgys = new Long[3];
        if(sipv6ctgys!=null){
            for (int i=0; i<sipv6ctgys.length ; i++){
                if(sipv6ctgys[i].longValue() == -2L) {
                    resSipv6Ctgys[0] = sipv6ctgys[i];
                }
                else if(sipv6ctgys[i].longValue() == -1L) {
                    resSipv6Ctgys[1] = sipv6ctgys[i];
                }
                else if (resSipv6Ctgys[2] == null || resSipv6Ctgys[2] < sipv6ctgys[i]){
                    resSipv6Ctgys[2] = sipv6ctgys[i];
                }
            }
        }
        if(dipv6ctgys != null){
            for (int i=0; i<dipv6ctgys.length ; i++){
                if(dipv6ctgys[i].longValue() == -2L) {
                    resDipv6Ctgys[0] = dipv6ctgys[i];
                }
                else if(dipv6ctgys[i].longValue() == -1L) {
                    resDipv6Ctgys[1] = dipv6ctgys[i];
                }
                else if (resDipv6Ctgys[2] == null || resDipv6Ctgys[2] < dipv6ctgys[i] ){
                    resDipv6Ctgys[2] = dipv6ctgys[i];
                }
            }
        }
        
        // FLOWAUTH is 1 if either side is authorized. A side whose field is excluded cannot set
        // it.
        byte flowauth = 0;
        if(is(43L)){
            if(resSipCtgys[0]!=null && resSipCtgys[0].longValue() == -2L){
                flow.add("SRCAUTH", new Byte((byte)1));
                flowauth = 1;
            }
            else flow.add("SRCAUTH", new Byte((byte)0));
        }
        if(is(44L)){
            if(resDipCtgys[0]!=null && resDipCtgys[0].longValue() == -2L){
                flow.add("DSTAUTH", new Byte((byte)1));
                flowauth = 1;
            }
            else flow.add("DSTAUTH", new Byte((byte)0));
        }
        if(is(45L)) flow.add("FLOWAUTH", new Byte(flowauth));
        
        // FLOWAUTHV6 is 1 if either IPv6 side is authorized. A side whose field is excluded cannot
        // set it.
        byte flowauthv6 = 0;
        if(is(46L)){
            if(resSipv6Ctgys[0]!=null && (resSipv6Ctgys[0].longValue() == -2L)){
                flow.add("SRCAUTHV6", new Byte((byte)1));
                flowauthv6 = 1;
            }
            else flow.add("SRCAUTHV6",new Byte((byte)0));
        }
        
        if(is(47L)){
            if(resDipv6Ctgys[0]!= null && resDipv6Ctgys[0].longValue() == -2L){
                flow.add("DSTAUTHV6", new Byte((byte)1));
                flowauthv6 = 1;
            }
            else flow.add("DSTAUTHV6", new Byte((byte)0));
        }
        
        if(is(48L)) flow.add("FLOWAUTHV6", new Byte(flowauthv6));
        
        // FLOWPREF is 1 if either side is preferred. A side whose field is excluded cannot set it.
        byte flowpref = 0;
        if(is(49L)){
            if(resSipCtgys[1]!=null && resSipCtgys[1].longValue() == -1L){
                flow.add("SRCPREF", new Byte((byte)1));
                flowpref = 1;
            }
            else flow.add("SRCPREF", new Byte((byte)0));
        }
        if(is(50L)){
            if(resDipCtgys[1]!=null && resDipCtgys[1].longValue() == -1L){
                flow.add("DSTPREF", new Byte((byte)1));
                flowpref = 1;
            }
            else flow.add("DSTPREF", new Byte((byte)0));
        }
        if(is(51L)) flow.add("FLOWPREF", new Byte(flowpref));
        
        // FLOWPREFV6 is 1 if either IPv6 side is preferred. A side whose field is excluded cannot
        // set it.
        byte flowprefv6 = 0;
        if(is(52L)){
            if(resSipv6Ctgys[1]!=null && resSipv6Ctgys[1].longValue() == -1L){
                flow.add("SRCPREFV6", new Byte((byte)1));
                flowprefv6 = 1;
            }
            else flow.add("SRCPREFV6", new Byte((byte)0));
        }
        if(is(53L)){
            if(resDipv6Ctgys[1]!=null && resDipv6Ctgys[1].longValue() == -1L){
                flow.add("DSTPREFV6", new Byte((byte)1));
                flowprefv6 = 1;
            }
            else flow.add("DSTPREFV6", new Byte((byte)0));
        }
        if(is(54L)) flow.add("FLOWPREFV6", new Byte(flowprefv6));
        
        if(is(55L)){
            byte smask = (byte)ipfixFlow.getSrcMask();
            boolean isbroadcast = false;
            // The all-ones address counts as broadcast and the zero address as network, whatever
            // the mask. With a mask of 31 or more, no other address is either.
            isbroadcast = (ipfixFlow.getSrcAddrlong()==0xFFFFFFFFl)?true:
                (smask>=31)?false:NbaUtil.isBroadcast(ipfixFlow.getSrcAddrlong(), smask);
            boolean isnetwork = false;
            isnetwork = (ipfixFlow.getSrcAddrlong()==0x0l)?true:
                (smask>=31)?false:NbaUtil.isNet(ipfixFlow.getSrcAddrlong(), smask);
            // Cast codes are 2 for category 5, then 3 for broadcast, 4 for network, and 1
            // otherwise. Category 5 wins even for a broadcast address.
            if(resSipCtgys[2]!=null && resSipCtgys[2].longValue() == 5L){
                flow.add("SRCCAST", new Byte((byte)2));
            }
            else if(isbroadcast) flow.add("SRCCAST", new Byte((byte)3));
            else if(isnetwork) flow.add("SRCCAST", new Byte((byte)4));
            else flow.add("SRCCAST", new Byte((byte)1));
        }
        if(is(56L)){
            byte dmask = (byte)ipfixFlow.getDstMask();
            boolean isbroadcast = false;
            isbroadcast = (ipfixFlow.getDstAddrlong()==0xFFFFFFFFl)?true:
                (dmask>=31)?false:NbaUtil.isBroadcast(ipfixFlow.getDstAddrlong(), dmask);
            boolean isnetwork = false;
            isnetwork = (ipfixFlow.getDstAddrlong()==0x0l)?true:
                (dmask>=31)?false:NbaUtil.isNet(ipfixFlow.getDstAddrlong(), dmask);
            // The same precedence as SRCCAST applies: 2 for category 5, then 3 broadcast, 4
            // network, 1 otherwise.
            if(resDipCtgys[2] != null && resDipCtgys[2].longValue() == 5L){
                flow.add("DSTCAST", new Byte((byte)2));
            }
            else if(isbroadcast) flow.add("DSTCAST", new Byte((byte)3));
            else if(isnetwork) flow.add("DSTCAST", new Byte((byte)4));
            else flow.add("DSTCAST", new Byte((byte)1));
        }
        
        if(is(57L) && isSipv6){
            BigInteger sipV6 = NbaUtil.getBigInt(ipfixFlow.getIPV6SrcAddr());
            byte smask = (byte)ipfixFlow.getSrcMask();
            boolean isbroadcast = false;
            // This mirrors the IPv4 rule, with the limits MAXIPV6 and MINIPV6 and a mask cutoff of
            // 127.
            isbroadcast = (sipV6!=null && sipV6.equals(NbaUtil.MAXIPV6))?true:
                ((smask & 0xFF)>=127)?false:NbaUtil.isBroadcast(sipV6, smask);
            boolean isnetwork = false;
            isnetwork = (sipV6!=null && sipV6.equals(NbaUtil.MINIPV6))?true:
                ((smask & 0xFF)>=127)?false:NbaUtil.isNet(sipV6, smask);
            if(resSipv6Ctgys[2] != null && resSipv6Ctgys[2].longValue() == 5L){
                flow.add("SRCCASTV6", new Byte((byte)2));
            }
            else if(isbroadcast) flow.add("SRCCASTV6", new Byte((byte)3));
            else if(isnetwork) flow.add("SRCCASTV6", new Byte((byte)4));
            else flow.add("SRCCASTV6", new Byte((byte)1));
        }
        if(is(58L) && isDipv6){
            BigInteger dipV6 = NbaUtil.getBigInt(ipfixFlow.getIPV6DstAddr());
            byte dmask = (byte)ipfixFlow.getDstMask();
            boolean isbroadcast = false;
            // This mirrors the IPv4 rule, with the limits MAXIPV6 and MINIPV6 and a mask cutoff of
            // 127.
            isbroadcast = (dipV6!=null && dipV6.equals(NbaUtil.MAXIPV6))?true:
                ((dmask & 0xFF)>=127)?false:NbaUtil.isBroadcast(dipV6, dmask);
            boolean isnetwork = false;
            isnetwork = (dipV6!=null && dipV6.equals(NbaUtil.MINIPV6))?true:
                ((dmask & 0xFF)>=127)?false:NbaUtil.isNet(dipV6, dmask);
            if(resDipv6Ctgys[2] != null && resDipv6Ctgys[2].longValue() == 5L){
                flow.add("DSTCASTV6", new Byte((byte)2));
            }
            else if(isbroadcast) flow.add("DSTCASTV6", new Byte((byte)3));
            else if(isnetwork) flow.add("DSTCASTV6", new Byte((byte)4));
            else flow.add("DSTCASTV6", new Byte((byte)1));
        }
        // A byte stays 0 when that side has no zone or its field is excluded. FLOWZONE is still
        // added in that case.
        byte[] flowzone = new byte[2];
        if(is(59L) && resSipCtgys[2]!=null){
            flow.add("SRCZONE", new Byte(resSipCtgys[2].byteValue()));
            flowzone[0] = resSipCtgys[2].byteValue();
        }
        if(is(60L) && resDipCtgys[2]!=null){
            flow.add("DSTZONE", new Byte(resDipCtgys[2].byteValue()));
            flowzone[1] = resDipCtgys[2].byteValue();
        }
        if(is(61L)){
            // The two bytes are read as a big-endian two's-complement number, source zone high and
            // destination zone low. Zones 3 and 7 give 0x0307 = 775. A source zone of 128 or more
            // gives a negative value.
            BigInteger b = new BigInteger(flowzone);
            flow.add("FLOWZONE", new Short(b.shortValue()));
        }
        
        byte[] flowzonev6 = new byte[2];
        
        if(is(62L) && resSipv6Ctgys[2]!=null){
            flow.add("SRCZONEV6", new Byte(resSipv6Ctgys[2].byteValue()));
            flowzonev6[0] = (resSipv6Ctgys[2].byteValue());
        }
        if(is(63L) && resDipv6Ctgys[2]!=null){
            flow.add("DSTZONEV6", new Byte(resDipv6Ctgys[2].byteValue()));
            flowzonev6[1] = (resDipv6Ctgys[2].byteValue());
        }
        if(is(64L)) {
            // This packs the zones the same way as FLOWZONE: source zone in the high byte,
            // destination zone in the low byte.
            BigInteger b = new BigInteger(flowzonev6);
            flow.add("FLOWZONEV6", new Short(b.shortValue()));
        }
        if(is(65L)){
            // LAND is 1 when source and destination compare equal.
            if(ipfixFlow.getSrcAddr().compAddrBigInt(ipfixFlow.getDstAddr())){
                flow.add("LAND", new Long(1));
            }
            else flow.add("LAND", new Long(0));
        }
        // LANDV6 is added only when both IPv6 addresses parsed. Otherwise the field is absent
        // rather than 0.
        if(is(66L) && isSipv6 && isDipv6 && sipv6!=null && dipv6!=null){
            if(sipv6.equals(dipv6)) flow.add("LANDV6", new Long(1));
            else flow.add("LANDV6", new Long(0));
        }
        // A translated record always yields exactly one Flow.
        return new Flow[] { flow };
    }
    
    /**
     * Not supported by this translatelet; always returns null.
     * @return null
     */
    public Record translate(Object rawdata, NbaSession session, Record   flow){
        // This overload never fills the passed record.
        return null;
    }
}
