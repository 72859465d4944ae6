/*
 * Builds, per switch, a map from VLAN ID to the interface indexes that belong to it by issuing
 * SNMP gets one ifIndex at a time. getVlanVsIndexMap does the work: it returns the map cached in
 * the SNMPDCContext under VLAN_INDEX when present, otherwise it sets up a target with setUpTarget,
 * reads each port's VLAN type and then either a single VLAN ID or four membership bitmaps decoded
 * by addMultivalnMap, passing every pair through addVlanIndex. It then collects VLAN names and
 * per-port duplex, stores them with the map in the context and returns the target to
 * NetUtilsSnmpTargetFactory. getVlans and getVlanVsPortMap return views of that result.
 */
package com.adventnet.netutils.spm;

import com.adventnet.netutils.fw.util.NetUtilsSnmpTargetFactory;
import com.adventnet.netutils.fw.util.SnmpPing;
import com.adventnet.netutils.spm.util.SPMUtil;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CiscoVLANRetreiver implements VLANRetreiver{
	Logger logger = Logger.getLogger(CiscoVLANRetreiver.class.getName());
	

	/**
	 * API that returns the VLAN Vs Port Map.
	 *
	 * @param snmpDC
	 * @return
	 * @throws Exception
	 */
	public Map getVlanVsPortMap(SNMPDCContext snmpDC) throws Exception {
		Map vlanVsPortMap = null;
		// Only version 3 contexts are served; for any other version the caller gets
		// UnsupportedOperationException.
		if (snmpDC.getSnmpVersion() == 3) {
			vlanVsPortMap = getVlanVsIndexMap (snmpDC);
		} else {
			throw new UnsupportedOperationException("Not implemented");
		}

		return vlanVsPortMap;
	}

	/**
	 * API that returns the VLANS.
	 *
	 * @param snmpDC
	 * @return
	 * @throws Exception
	 */
	public Collection getVlans(SNMPDCContext snmpDC) throws Exception {

		logger.log(Level.WARNING, "CiscoVLANRetreiver getVlans() Flow Trace"); //No I18n

		// The key set is a view of the map, holding the Integer keys created in addVlanIndex.
		Map vlanData = getVlanVsIndexMap(snmpDC);
		return vlanData.keySet();
	}

	/**
	 * API that returns the Vlan Vs Port Map.
	 * 
	 * @param snmpDC Contains SNMP parameter object for collect the VLAN details
	 * @return Vlan Vs Port Map.
	 * @throws Exception
	 */

	public Map getVlanVsIndexMap(SNMPDCContext snmpDC) throws Exception {

		// A non-null value means an earlier call on the same context already collected the data;
		// the whole SNMP block is then skipped and the cached map is returned unchanged.
		Map vlanData = (Map) snmpDC.getValue(SPMConstant.VLAN_INDEX);
		String host = snmpDC.getIpOrHost();

		if (vlanData == null) {

		int port = snmpDC.getPort();
		String community = snmpDC.getCommunity();
		int snmpRetries = snmpDC.getRetries();
		int snmpTimeout = snmpDC.getTimeOut();

		vlanData = new HashMap();

		SnmpTarget target = null;
		int snmpVersions = snmpDC.getSnmpVersion();
		//for v3
		Hashtable v3Credentials = snmpDC.getSnmpV3Credentials();
		target = setUpTarget(host, port, community, snmpRetries, snmpTimeout, snmpVersions, v3Credentials);

		logger.log(Level.INFO,
				" VLAN Vs Index  ::: Device Name :: {0} || Target  : {1} ",
				new Object[] { host, target });
		SPMUtil.writeSPMAccessLogger(host,
				"VlanId vs Index data collection Started",
				System.currentTimeMillis());
		try {
		// Only the indexes reported by the context's interface retriever are queried.
		Iterator indexIterator = snmpDC.getInterfaceRetreiver()
		.getInterfaceData(snmpDC, "ifIndex");
Map vlanNameMap = new HashMap();
while (indexIterator.hasNext()) {
			
		String index = (String) indexIterator.next();
		logger.log(Level.INFO, "index : {0}", index);
		// vlan type
		target.setObjectID(".1.3.6.1.4.1.9.9.68.1.2.2.1.1." + index);
		
		try
		{
			logger.log(Level.WARNING, " VLAN Vs Index  after target Host@@@@@@ : switch -> {0} ifindex ->{1}",
					new Object[] { target.getTargetHost(),
					index });
		}
		catch(Exception ex)
		{
			logger.log(Level.WARNING, " VLAN Vs Index  after target Host@@@@@@ : {0} exception--{1}",
					new Object[] { target.getTargetHost(),
					ex });
		}
		
		
		// snmpGet returns text; both the bare number and the labelled form, such as "1" and
		// "static(1)", are accepted below, and null or any other type leaves the port out of the
		// map.
		String vlanType = target.snmpGet();
		logger.log(Level.INFO, "vlantype : switch -> {0} ifindex ->{1} vlanType->{2}",
				new Object[] { target.getTargetHost(), index, vlanType });
				if (vlanType != null
						&& (vlanType.equals("1") || vlanType.equals("2") || vlanType.equals("static(1)") || 
								vlanType.equals("dynamic(2)"))) {
			target.setObjectID(".1.3.6.1.4.1.9.9.68.1.2.2.1.2." + index);
			String vlanID = target.snmpGet();
			logger.log(Level.INFO, "vlanID for type {0} : Vlan Id {1}",
					new Object[] { vlanType, vlanID });
			addVlanIndex(vlanData, vlanID, index);
		}
		else if (vlanType != null
						&& (vlanType.equals("3") || vlanType.equals("multiVlan(3)"))) {
			// Ports of type 3 carry several VLANs, read from four bitmap columns rather than one
			// ID.
			getMultiValnIDData(target, index, vlanData);
		}
		
		
	}
SPMUtil.writeSPMAccessLogger(host,
		"VlanId vs Index data collection Completed",
		System.currentTimeMillis());
logger.log(Level.WARNING, host+" Total Vlanid Count : {0}", vlanData
		.size());


/* VLAN ID VS VLAN NAME */
SPMUtil.writeSPMAccessLogger(host,"VlanId vs VlanName data collection Started",System.currentTimeMillis());

                               
// Keys are Integer, so "" + next turns each into its decimal string; vlanNameMap is keyed by
// String while vlanData stays keyed by Integer.
Iterator vlainIDItr = vlanData.keySet().iterator();
while(vlainIDItr.hasNext())
{
String vlanIDVale     ="" +  vlainIDItr.next();
collectVlanName(vlanNameMap,vlanIDVale,target);

}

SPMUtil.writeSPMAccessLogger(host, "VlanId vs VlanName data collection Completed", System.currentTimeMillis());
/* VLAN ID VS VLAN NAME END */
logger.log(Level.INFO, host+" VLAN Vs ifindex  vlanData : {0}", vlanData);

logger.log(Level.INFO, host+" VLAN Vs VLANANME  vlanNameMap : {0}", vlanNameMap);
// Names and the index map are stored only after both loops finish; if anything above throws,
// neither key is written and the next call polls again.
snmpDC.addKeyValue(SPMConstant.VLAN_NAME,vlanNameMap);

snmpDC.addKeyValue(SPMConstant.VLAN_INDEX, vlanData);

logger.log(Level.INFO, " VLAN Vs Index  after CISCO VLAN MEMBERSHIP MIB : {0}", vlanData);

SPMUtil.writeSPMAccessLogger(host,
		"VlanId vs Index  CISCO VLAN MEMBERSHIP MIB collection Started",
		System.currentTimeMillis());

SPMUtil.writeSPMAccessLogger(host,
		"VlanId vs Index  CISCO VLAN MEMBERSHIP MIB collection Completed",
		System.currentTimeMillis());
logger.log(Level.INFO, " VLAN Vs Index after CISCO VLAN VTP MIB : {0}",
		vlanData);

// Duplex collection reuses the same target before the finally block hands it back.
snmpDC.addKeyValue(SPMConstant.DUPLEX,collectDuplexFromSnmp(snmpDC, target));
		} finally {
// Runs on success and on exception, so the target is marked complete and returned to the factory
// before any exception propagates.
target.setAttemptComplete(true);
NetUtilsSnmpTargetFactory.getInstance().returnSnmpTarget(target);
		}

// The union of all ifIndex lists, e.g. {10=[1,2], 20=[2,3]} gives {1,2,3}, is stored only when at
// least one VLAN was found; with an empty map IFINDEX_LIST_VLAN is not set.
Collection values = vlanData.values();
if( values != null && values.size() > 0 ) {
	HashSet vlanIndexes = new HashSet();
	Iterator ifIterator = values.iterator();
	while( ifIterator.hasNext() ) {
		Collection ifList = (Collection) ifIterator.next();
		vlanIndexes.addAll(ifList);
	}

	logger.log(Level.INFO, " IFINDEXES in VLAN : {0}",vlanIndexes);
	snmpDC.addKeyValue(SPMConstant.IFINDEX_LIST_VLAN,vlanIndexes);
}
}

// Reached on both paths; on a cache hit it logs the map read from the context.
logger.log(Level.INFO, " CiscoVLANRetreiver $ getVlanVsIndexMap() in host-->{0} vlanData-->{1}", new Object[]{host,vlanData});

return vlanData;
}

	/*
	* Reads the multi-VLAN bitmaps of a port, including VLAN IDs above 1024
	*/
	private void getMultiValnIDData(SnmpTarget target, String index, Map vlanData)throws Exception
	{

		// Each of the four columns is read for this ifIndex and decoded with its own starting ID:
		// 1, 1024, 2048 and 3072. A null reply is passed on and ignored by addMultivalnMap.
		target.setObjectID(".1.3.6.1.4.1.9.9.68.1.2.2.1.4." + index);
		String vlanStr=target.snmpGet();
		logger.log(Level.INFO, "vlanStr for 1.3.6.1.4.1.9.9.68.1.2.2.1.4 : {0}",vlanStr);
		int startVlanid=1;
		addMultivalnMap(vlanStr,index,vlanData,startVlanid);

		target.setObjectID(".1.3.6.1.4.1.9.9.68.1.2.2.1.5." + index);
		vlanStr=target.snmpGet();
		logger.log(Level.INFO,"vlanStr for 1.3.6.1.4.1.9.9.68.1.2.2.1.5 : {0}",vlanStr);
		startVlanid=1024;
		addMultivalnMap(vlanStr,index,vlanData,startVlanid);

		target.setObjectID(".1.3.6.1.4.1.9.9.68.1.2.2.1.6." + index);
		vlanStr=target.snmpGet();
		logger.log(Level.INFO,"vlanStr for 1.3.6.1.4.1.9.9.68.1.2.2.1.6 : {0}",vlanStr);
		startVlanid=2048;
		addMultivalnMap(vlanStr,index,vlanData,startVlanid);

		target.setObjectID(".1.3.6.1.4.1.9.9.68.1.2.2.1.7." + index);
		vlanStr=target.snmpGet();
		logger.log(Level.INFO,"vlanStr for 1.3.6.1.4.1.9.9.68.1.2.2.1.7 : {0}",vlanStr);
		startVlanid=3072;
		addMultivalnMap(vlanStr,index,vlanData,startVlanid);

	}

	/**
	 * Decodes a space-separated string of hex bytes into VLAN IDs, most significant bit first,
	 * each token covering the next eight IDs from id. For id 1 and "80 01": 0x80 is "10000000", so
	 * its first bit gives VLAN 1; id becomes 9, 0x01 is "1" with len 7, so its bit gives 9+7=16.
	 */
	private void addMultivalnMap(String vlanStr,String index, Map vlanData, int id)
	{
		logger.log(Level.INFO, " vlanStr in VLAN : {0} : id : {1}",new Object[]{vlanStr,id});
		// Null, the literal text "null" or blank input adds nothing.
		if (vlanStr != null && !vlanStr.equalsIgnoreCase("null") && vlanStr.trim().length() != 0) {
			try{
			StringTokenizer st = new StringTokenizer(vlanStr, " ");
			String hexVal, binaryVal;
			int val;
			String vlanIDfromMultiVlan ="0";
			while (st.hasMoreTokens()) {
				hexVal = st.nextToken();
				// "00" bytes are skipped without parsing, but id still advances by eight below, so
				// later bytes keep their positions.
				if (!hexVal.equals("00"))
				{
					int k;
					int len=0;
					val = Integer.parseInt(Integer.valueOf(hexVal, 16)
							.toString());
					binaryVal = Integer.toBinaryString(val);

					// toBinaryString drops leading zeros, so len restores each bit's place within
					// the byte; e.g. 0x05 is "101", len is 5, and its set bits map to id+5 and
					// id+7.
					if(binaryVal.length()!=8)
					{
						len   = 8-binaryVal.length();
					}

					for (k = 0; k < binaryVal.length(); k++)
					{
						int vlanID=0;
						vlanID = id + k+len;
						vlanIDfromMultiVlan = String.valueOf(vlanID);

						if (binaryVal.charAt(k) == '1')
						{

							logger.log(Level.INFO,	"vlanID for type 3: {0}",
									vlanID);

							addVlanIndex(vlanData, vlanIDfromMultiVlan, index);
						}
					}
				}
				id = id + 8;
			}

		}catch(Exception e)
		{
			// A token that is not hex stops decoding of the rest of this string; IDs added before
			// it stay in the map.
			logger.log(Level.WARNING, "addMultivalnMap() Exception "+id,e);
		}
	}
	}
	/**
	 * Returns a target with attemptComplete false, which callers mark complete and hand back to
	 * NetUtilsSnmpTargetFactory. Version 3 builds it through SnmpPing with the v3 credentials;
	 * other versions take a target from the factory and set host, port, community, retries and
	 * timeout on it.
	 */
	private SnmpTarget setUpTarget(String host, int port, String community,
			int snmpRetries, int snmpTimeout, int snmpVersion,Hashtable v3Credentials){

		logger.log(Level.WARNING, " CiscoVLANRetreiver $ setUpTarget() in host-->{0} snmpVersion-->{1}",
				new Object[]{host,snmpVersion});
		
		SnmpTarget target = null;
		if(snmpVersion==3)
	{
				SnmpPing snmpPing = new SnmpPing();
		target = snmpPing.getSnmpV3Taraget(port, snmpRetries,snmpTimeout, v3Credentials);
		int ret = target.create_v3_tables();
		// When create_v3_tables returns -3, manage_v3_tables is called; the original return code
		// is still what checkSnmpResponse receives.
		if(ret == -3)
			{
			target.manage_v3_tables();
		} 

		snmpPing.checkSnmpResponse(ret, "From spm$ setUpTarget()",target.getErrorString());
	   
	}
	else
	{
					target = NetUtilsSnmpTargetFactory.getInstance().getSnmpTarget();
		// Context versions 1 and 2 map to target versions 0 and 1; any other value leaves the
		// version the factory target already has.
		if(snmpVersion==1){
			target.setSnmpVersion(0);
		}else if(snmpVersion==2){
					target.setSnmpVersion(1);
		}
		target.setTargetHost(host);
		target.setTargetPort(port);
		target.setCommunity(community);
		target.setRetries(snmpRetries);
		target.setTimeout(snmpTimeout);

		logger.log(Level.WARNING, "IN SIDE ELSE statemnts CiscoVLANRetreiver $ setUpTarget() in host-->{0} snmpVersion-->{1}",
				new Object[]{host,snmpVersion});

		logger.log(Level.WARNING, "IN SIDE ELSE statemnts CiscoVLANRetreiver $ setUpTarget() in target!!!!!!Host-->{0} ",new Object[]{target.getTargetHost()});
	

		}
		target.setAttemptComplete(false);
		return target;
	}

	/*
	 * vlan membership list
	 */
	private void updateVlanList(SNMPDCContext snmpDC) throws Exception {
	// Walks two columns with snmpGetAllVariableBindings and adds each row to the cached VLAN_INDEX
	// map: the VLAN ID is the last sub-identifier of the first column's OID and the ifIndex is the
	// second column's value, so an OID ending in .20 with value 5 adds 5 under VLAN 20.
	Map vlanData = (Map) snmpDC.getValue(SPMConstant.VLAN_INDEX);
	
	String host = snmpDC.getIpOrHost();

	int port = snmpDC.getPort();
	String community = snmpDC.getCommunity();
	int snmpRetries = snmpDC.getRetries();
	int snmpTimeout = snmpDC.getTimeOut();

	int snmpVersions = snmpDC.getSnmpVersion();
	//for v3
	Hashtable v3Credentials = snmpDC.getSnmpV3Credentials();

	SnmpTarget target = setUpTarget(host, port, community, snmpRetries, snmpTimeout, snmpVersions, v3Credentials);

	target.getMibOperations();
	target.setObjectIDList(new String[] {
			".1.3.6.1.4.1.9.9.46.1.3.1.1.2", ".1.3.6.1.4.1.9.9.46.1.3.1.1.18" });

	SnmpVarBind[][] snmpVarBind = target.snmpGetAllVariableBindings();
	if (snmpVarBind != null) {
		for (int i = 0; i < snmpVarBind.length; i++) {
			String oidStr = snmpVarBind[i][0].getObjectID().toString();
			String vlanID = oidStr.substring(
					oidStr.lastIndexOf(".") + 1, oidStr.length());
			logger.log(Level.INFO, " updateVlanList() : vlanID : {0}", vlanID);
			SnmpVar snmpVar = snmpVarBind[i][1].getVariable();
			String index = snmpVar.getVarObject().toString();
			logger.log(Level.INFO, " updateVlanList() : index : {0}", index);
			addVlanIndex(vlanData, vlanID, index);
		}
	}
target.setAttemptComplete(true);
NetUtilsSnmpTargetFactory.getInstance().returnSnmpTarget(target);
}



/**
 * Adds index under the Integer form of vlanStr, ignoring IDs 1002 to 1005 and 4094, indexes that
 * are null, empty or "0", and VLAN strings that are null, blank or "null". A pair is kept once:
 * adding ("10","5") twice leaves {10=[5]}. A non-numeric vlanStr makes new Integer throw
 * NumberFormatException.
 */
private void addVlanIndex(Map map, String vlanStr, String index) {
	if (vlanStr != null && (vlanStr.trim().equals("1002") 
			||vlanStr.trim().equals("1003") ||vlanStr.trim().equals("1004") ||vlanStr.trim().equals("1005")
			||vlanStr.trim().equals("4094"))) {
		logger.log(Level.INFO, " addVlanIndex() : return vlan id : {0}", vlanStr);
		return;
	}
	if (index != null && !index.equals("") && !index.trim().equals("0")) {
		if (vlanStr != null && !vlanStr.trim().equals("") &&  !vlanStr.toLowerCase().equals("null")) {
			Integer vlan = new Integer(vlanStr);
			List indexList = (List) map.get(vlan);
			if(indexList == null){
				indexList = new ArrayList();
				map.put(vlan, indexList);
			}
			if(!indexList.contains(index)){
				indexList.add(index);
			}
		}
	}
}

/**
 * Reads the name of one VLAN, with "1." placed before the ID in the OID; a null or "null" reply
 * leaves that ID out of vlanNameMap.
 */
private void collectVlanName(Map vlanNameMap,String vlanID,SnmpTarget target)
{
	target.setObjectID(".1.3.6.1.4.1.9.9.46.1.3.1.1.4."+"1."+vlanID);
	String vlanStaticName = target.snmpGet();
	logger.log(Level.INFO, " collectVlanName() : vlanID : {0} vlan Name : {1} ", new Object[]{vlanID,vlanStaticName});
	if(vlanStaticName != null && !vlanStaticName.trim().equalsIgnoreCase("null"))
	{
		vlanNameMap.put(vlanID,vlanStaticName);

	}

}

/**
 * Maps each ifIndex to "Full" when the reply contains "1", else "Half" when it contains "2", else
 * a single space. The first null or "null" reply stops the whole loop, so later interfaces are
 * absent rather than blank; exceptions are printed and the partial map is returned.
 */
private Map collectDuplexFromSnmp(SNMPDCContext snmpDC, SnmpTarget target)
{
	Map duplexMap = new HashMap();
	try
	{
	    Iterator iterateifIndex = snmpDC.getInterfaceRetreiver().getInterfaceData(snmpDC,"ifIndex");
	    while (iterateifIndex.hasNext()) 
		{
	        Object ifIndex = iterateifIndex.next();
	        target.setObjectID(".1.3.6.1.4.1.9.9.87.1.4.1.1.32.0." + ifIndex.toString());
	        String duplex = target.snmpGet();
			String duplexMode = " ";
			if (duplex == null || duplex.equalsIgnoreCase("null")) 
			{
				break;
			}
			if (duplex.contains("1"))
			{
				duplexMode = "Full";
			}
			else if (duplex.contains("2")) 
			{
				duplexMode = "Half";
			}
			duplexMap.put(ifIndex, duplexMode);
		}
		logger.log(Level.INFO, " CiscoPortMacRetreiver$ collectDuplexFromSnmp : duplexMap: {0}",duplexMap);
	    }
	catch(Exception e) 
	{
		e.printStackTrace();
	}
	return duplexMap;
}
}
