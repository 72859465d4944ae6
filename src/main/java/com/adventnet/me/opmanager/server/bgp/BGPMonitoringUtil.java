package com.adventnet.me.opmanager.server.bgp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.snmp.OPMSNMPUtils;
import com.adventnet.me.opmanager.server.util.GraphInfoDBUtil;
import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoDB;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.calvodex.opmanager.server.monitor.MonitorHandler;
import com.calvodex.opmanager.server.util.DBQueryUtil;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opmanager.server.cache.DeviceCacheHandler;
import com.me.opmanager.server.cache.PolledDataCache;
import com.me.opmanager.server.cache.PolledDataCacheHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BGPMonitoringUtil {

	private static BGPMonitoringUtil bgpUtil = null;
	
	//List of Peer OID's for each vendor - loaded from the BGP OID list xml
	private Map<String, Map<String, String>> oidPeerDetails = new HashMap<String, Map<String, String>>();
	
	//List of BGP Monitors for each vendor - loaded from the BGP OID list xml
	private Map<String, List<String>> pdListForVendors = new HashMap<String,List<String>>();
	
	//All devices which are associated with BGP Monitors
	private Map<String, Long> allBGPParentDevices = new HashMap<String, Long>();
	
	//Peer details for all devices cached for faster retrieval - key -parentdevice name, values - key- peer moid, value - peer details like state, as number, admin state etc
	private Map<String, Map<Long, Map<String, Object>>> allBGPPeers = 
			new  HashMap<String, Map<Long, Map<String, Object>>>();
	
	//Peer indexes for all devices cached for faster retrieval - key -parentdevice name, values - key - peerindex, value - peer moid
	private Map<String, Map<String, Long>> allBGPPeersIndex = new  HashMap<String, Map<String,Long>>();
	
	
	//Unmanaged peers of all devices - key- parent device name, value- list of unmanaged peer indexes
	private Map<String, ArrayList<String>> allBGPUnmanagedPeer = new HashMap<String, ArrayList<String>>();
	
	//Alarm Suppressed peers of all devices - key- parent device name, value- list of suppressed peer indexes
	private Map<String, ArrayList<String>> allBGPSuppressedPeer = new HashMap<String, ArrayList<String>>();
	

	/**
	 * Load order matters: the OID list is read before peers are loaded, and the flaps handler is
	 * created only after both caches are filled.
	 */
	private BGPMonitoringUtil()
	{
		loadBGPMonitorsOIDList();
		loadAllBGPPeers();//load all peers of all devices for which BGP monitors are associated
		BGPFlapsHandler.getInstance();//initialize the flaps handler
		OpManagerLogger.printLog(4, "BGPMonitoringUtil cache "
				+ "oidPeerDetails "+oidPeerDetails);
		OpManagerLogger.printLog(4, "BGPMonitoringUtil cache pdListForVendors "+pdListForVendors);
		OpManagerLogger.printLog(4, "BGPMonitoringUtil cache allBGPPeers "+allBGPPeers);
		OpManagerLogger.printLog(4, "BGPMonitoringUtil cache allBGPPeersIndex "+allBGPPeersIndex);
		OpManagerLogger.printLog(4, "BGPMonitoringUtil cache allBGPUnmanagedPeer "+allBGPUnmanagedPeer);
		OpManagerLogger.printLog(4, "BGPMonitoringUtil cache allBGPSuppressedPeer "+allBGPSuppressedPeer);

	}

	/**
	 * Lazily creates the single instance; synchronized so two first callers cannot both run the
	 * constructor and its database loads.
	 */
	public synchronized static BGPMonitoringUtil getInstance() {
		if (bgpUtil == null) {
			bgpUtil = new BGPMonitoringUtil();

		}
		return bgpUtil;


	}

	/**
	 * Loads all the OID's from xml and the available monitors
	 **/
	private void loadBGPMonitorsOIDList() 
	{
		try 
		{
			// Any parse failure is caught below and leaves oidPeerDetails empty or partly filled;
			// later lookups of "default" then return null and callers fail on it.
			Document doc = XmlUtil.getSafeDocumentBuilder().parse(BGPMonitoringConstants.BGP_OID_LIST);
			Element rootElem = doc.getDocumentElement();
			NodeList list = rootElem.getElementsByTagName("VendorParameterSet");
			// A null node list is treated as zero vendor sets, so the loop is skipped.
			int setSize = list != null ? list.getLength() : 0;
			Map<String, String> peerDetailsMap = null;

			for (int i = 0; i < setSize; i++) 
			{
				Element setEle = (Element) list.item(i);
				//Store the vendor name
				String vendorName = setEle.getAttribute("VENDORNAME").toLowerCase();

				NodeList bgpPeerDetailsList = setEle.getElementsByTagName("BGPPeerDetails");
				int peerDetailSize = bgpPeerDetailsList.getLength();

				for (int j = 0; j < peerDetailSize; j++) 
				{
					Element bgpPeerEle = (Element) bgpPeerDetailsList.item(j);
					NodeList oidDetailsList  = bgpPeerEle.getElementsByTagName("OID");
					NodeList vendorPDList = bgpPeerEle.getElementsByTagName("PDList");
					//Load the list of PD's that have to be associated for each Vendor.
					loadVendorPDList(vendorPDList,vendorName);
					//Store the OID for Peer IP as well as other fields
					int oidListSize = oidDetailsList.getLength();
					// A fresh map is made for each BGPPeerDetails element, so with several such
					// elements under one vendor only the last one's OIDs are kept for that vendor.
					// If a vendor has none, null is stored for it.
					peerDetailsMap = new HashMap<String,String>();
					//store all the values in hashmap
					for (int k = 0; k < oidListSize; k++) 
					{
						Element parseOIDEle = (Element) oidDetailsList.item(k);
						String oidName =  parseOIDEle.getAttribute("name");
						String oid = parseOIDEle.getAttribute("oid");
						// A repeated OID name within one element overwrites the earlier OID.
						peerDetailsMap.put(oidName, oid);
					}

				}
				//Store the vendor in OID map
				oidPeerDetails.put(vendorName, peerDetailsMap);

			}

		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Loads the PDList that has to be associated with respective vendor.
	 **/
	private void loadVendorPDList(NodeList vendorPDList, String vendorName)
	{
		List<String> pdList = new ArrayList<String>();
		int vendorListSize = vendorPDList.getLength();

		for (int i = 0; i < vendorListSize; i++) 
		{
			Element pdListEle = (Element) vendorPDList.item(i);

			NodeList vendorPD  = pdListEle.getElementsByTagName("PD");
			int vendorPDSize = vendorPD.getLength();

			for (int j = 0; j < vendorPDSize ; j++) 
			{
				Element pd = (Element) vendorPD.item(j);
				String pdName = pd.getAttribute("name");
				pdList.add(pdName);
			}
		}

		// The list replaces any earlier entry for the vendor, so only the last BGPPeerDetails
		// element's monitors are kept per vendor.
		pdListForVendors.put(vendorName, pdList);
	}
	
	/**
	 * Loads all the peers of devices and stores the info in memory
	 * 
	 */
	private void loadAllBGPPeers()
	{
		DataObject selDo = null;
		ResultSet rs = null;
    	PreparedStatement ps = null;
    	
		try{

			// Stays false when no device has BGP peers, which skips the second query entirely.
			boolean isBGPAvailable = Boolean.FALSE;
			//first get all the devices that has BGP peers
			String qry = "select distinct mo.moid,mo.name from ManagedObject mo inner join BGPPEERDETAILS bgp on mo.moid = bgp.parentmoid";
			ps = ConnectionPool.getInstance().getPreparedStatement(qry);
            rs = ps.executeQuery();
            while(rs.next()){
            	//Store this for faster lookup of which device is BGP Parent
            	allBGPParentDevices.put(rs.getString(2), rs.getLong(1));
            	isBGPAvailable = Boolean.TRUE;
            }
			
			if(isBGPAvailable){
				SelectQueryImpl sq = new SelectQueryImpl(new Table("BGPPEERDETAILS"));
				sq.addSelectColumn(new Column("BGPPEERDETAILS", "*"));
				sq.addSelectColumn(new Column("MANAGEDOBJECT", "*"));
				// Join type 2 is passed to the query API together with PEERMOID = MOID, so each
				// peer row is paired with its own ManagedObject row.
				sq.addJoin(new com.adventnet.ds.query.Join("BGPPEERDETAILS", "MANAGEDOBJECT", new String[]{"PEERMOID"}, new String[]{"MOID"},2));
				selDo = DataAccess.get(sq);
				Iterator<Row> itr = selDo.getRows("BGPPEERDETAILS");
	
				while(itr.hasNext())
				{
					Row peerRow = itr.next();
					Row moRow = selDo.getRow("MANAGEDOBJECT", peerRow);
					String peerMoName = moRow.getString("NAME");
	
					//create peer object and store in map
					Map<String, Object> peerMap = new HashMap<String, Object> ();
					long parentMoId = peerRow.getLong("PARENTMOID");
					// Parent name comes from the device cache, not the query; a moid missing from
					// that cache throws and aborts the rest of the load, leaving the caches partly
					// filled.
					String parentName = DeviceCacheHandler.getInstance().getDevice(Long.valueOf(parentMoId)).getName();
					long peerMoId = peerRow.getLong("PEERMOID");
					String peerIndex = peerRow.getString("PEERINDEX");
					// On reload the unmanaged and suppressed lists are appended to, not cleared;
					// an index already listed is not added again.
					boolean isAlarmSuppressed = peerRow.getBoolean("SUPPRESSALARM");
					
					peerMap.put("peerMoid", peerMoId);
					peerMap.put("parentMoid", parentMoId);
					peerMap.put("peerAddress", peerRow.getString("PEERADDRESS"));
					peerMap.put("peerState", peerRow.getInt("PEERSTATE"));
					peerMap.put("asNumber", peerRow.getInt("ASNUMBER"));
					peerMap.put("adminState", peerRow.getInt("PEERADMINSTATE"));
					peerMap.put("isAlarmSuppressed", isAlarmSuppressed);
					peerMap.put("peerIndex",peerIndex);
					peerMap.put("name",peerMoName);
					peerMap.put("status",moRow.getInt("STATUS"));
					peerMap.put("displayName",moRow.getString("DISPLAYNAME"));
					peerMap.put("state",moRow.getInt("STATE"));
					
					addPeerToCache(parentName, peerMoId, peerMap);
					addPeerIndexToCache(parentName, peerIndex, peerMoId);
					
					int moStatus = moRow.getInt("STATUS");					
					// Peers whose ManagedObject status equals UNMANAGED_CONST are listed as
					// unmanaged so rediscovery skips their indexes.
					if(moStatus == BGPMonitoringConstants.UNMANAGED_CONST){
						addPeerToUnmanagedCache(parentName, peerIndex);
					}
					
					if(isAlarmSuppressed){
						addPeerToAlarmSuppressionCache(parentName, peerIndex);
					}
					
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		finally{
    		OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
    	}
	}
	
	/**
	 * Check if the particular param is available as part of SNMP snmpGet, which indicates BGP is enabled or not.
	 * @params - ManagedObject managedObject
	 */

	public boolean checkForBGPEnabled(ManagedObject managedObject) {
		try{

			OpManagerUtil.getInstance();
			// Vendor names are lowercased to match the keys stored from the xml.
			String vendorName = OpManagerUtil.getVendorName(Long.valueOf(((OpManagerObject)managedObject).getVendorID())).toLowerCase();
			SnmpTarget target = OPMSNMPUtils.getSnmpTarget(managedObject);

			// The vendor's own peer OID is tried first; if the device answers nothing for it, the
			// "default" OID is tried before giving up.
			if(oidPeerDetails.get(vendorName) != null) {
				Map oidDetails = oidPeerDetails.get(vendorName);
				SnmpOID peerOID = new SnmpOID((String) oidDetails.get("PEERIP"));
				boolean vendorSpecificResult = retrieveDataFromOID(target, peerOID);
				
				if(vendorSpecificResult) {
					return true;
				}

				Map defaultOidDetails = oidPeerDetails.get("default");
				SnmpOID defaultPeerOID = new SnmpOID((String) defaultOidDetails.get("PEERIP"));
				return retrieveDataFromOID(target, defaultPeerOID);
			} else {
				Map oidDetails = oidPeerDetails.get("default");
				SnmpOID peerOID = new SnmpOID((String) oidDetails.get("PEERIP"));
				return retrieveDataFromOID(target, peerOID);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		return false;
	}

	/**
	 * Method - retrieveDataFromOID(SnmpTarget target, SnmpOID peerOID)
	 * @params SnmpTarget target, SnmpOID peerOID
	 * @returns boolean
	 */
	private boolean retrieveDataFromOID(SnmpTarget target, SnmpOID peerOID) {
		target.setSnmpOID(peerOID);
		// Any non-null answer counts as BGP present, even an empty array.
		SnmpVarBind varbinds[][] = target.snmpGetAllVariableBindings();
		if(varbinds != null) {
			return true;
		}

		return false;
	}

	/**
	 * Retrieves the vendor specific OID details from the xml for the vendor.
	 * @return Map<String, String>
	 * **/
	public Map<String, String> getVendorSpecificOIDDetails(SnmpTarget target, String vendorName) {
		//If the vendor is not in the list, consider as default
		if(oidPeerDetails.get(vendorName) == null) {
			//As we are adding Vendor Name to the oidDetails map, when it is associated with device, we will be making a new HashMap
			HashMap<String, String> vendorOid = new HashMap<String, String>(oidPeerDetails.get("default"));
			vendorOid.put("vendorName", "default");
			return vendorOid;
		}
		
		Map<String, String> oidDetails = oidPeerDetails.get(vendorName);
		SnmpOID peerOID = new SnmpOID(oidDetails.get("PEERIP"));
		
		boolean vendorSpecificResult = retrieveDataFromOID(target, peerOID);
		if(vendorSpecificResult){
			HashMap<String, String> vendorOid = new HashMap<String, String>(oidDetails);
			vendorOid.put("vendorName", vendorName);
			return vendorOid;
		}
		//Else we retrieve from default
		HashMap<String, String> vendorOid = new HashMap<String, String>(oidPeerDetails.get("default"));
		vendorOid.put("vendorName", "default");
		return vendorOid;	
	}

	/**
	 * Retrieves the BGP Details from OID's specific to vendor and associates the BGP Pd's for that vendor.
	 * **/
	public void discoverBGPDetails(ManagedObject managedObject, SnmpTarget target,
			Map<String, Map<String, Object>> peerDetails){
		discoverBGPDetails(managedObject, target, peerDetails, false);
	}
	
	/**
	 * Retrieves the BGP Details from OID's specific to vendor and associates the BGP Pd's for that vendor .
	 * On rediscovery, unmanaged peers are skipped and no monitors are associated.
	 * **/
	public void discoverBGPDetails(ManagedObject managedObject, SnmpTarget target,
			Map<String, Map<String, Object>> peerDetails, boolean isRediscover){
		SnmpVarBind varbinds[][] = null;
		SnmpOID peerOID = null;
		try {
			// Null when the device has no unmanaged peers; every check below guards for that.
			List<String> unManagedIndex = getBGPUnmanagedIndexFromCache(managedObject.getName());
			OpManagerUtil.getInstance();
			String vendorName = OpManagerUtil.getVendorName(Long.valueOf(((OpManagerObject)managedObject).getVendorID())).toLowerCase();
			//Get the vendor specific OID's List
			Map<String, String> oidDetails = getVendorSpecificOIDDetails(target,vendorName);
			// The marker is removed so the loop over OID names below does not query it as an OID.
			String discoveredVendor = oidDetails.remove("vendorName");
			
			//As we are already having peerIP stored in varbind[], removing from the oidDetails object
			String peerOIDFromXML = oidDetails.remove("PEERIP");
			OpManagerLogger.printLog(1, "BGPMonitoringUtil.discoverBGPDetails "
					+ "Discovered Peer IP using OID "+peerOIDFromXML);
			
			//Fill in the Peer IP in the HashMap Key for New BGP Peer adding.
			peerOID = new SnmpOID(peerOIDFromXML);
			target.setSnmpOID(peerOID);
			varbinds = target.snmpGetAllVariableBindings();
			// A null answer throws here, and the exception is only logged, so nothing is stored or
			// associated for the device.
			int varLength = varbinds.length;

			for (int i = 0; i < varLength; i++) 
			{
				Map<String, Object> eachPeer = new HashMap<String, Object>();

				String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(peerOID+".", "");//need to do this to get nested instances to work
				// Unmanaged peers are skipped only on rediscovery; on first discovery every peer
				// is kept.
				if(isRediscover && unManagedIndex != null && unManagedIndex.contains(instanceStr)){
					continue;
				}
				String peerIP = varbinds[i][0].getVariable().toString();
				eachPeer.put("PEERIP", peerIP);
				eachPeer.put("INSTANCE", instanceStr);
				eachPeer.put("vendorName", discoveredVendor);
				peerDetails.put(instanceStr, eachPeer);
			}

			//Retrieve Details for all other parameters for each peer
			for (String key : oidDetails.keySet()) {
				peerOID = new SnmpOID(oidDetails.get(key));
				target.setSnmpOID(peerOID);
				varbinds = target.snmpGetAllVariableBindings();
				storePeerDetails(key, peerOID, varbinds, peerDetails, unManagedIndex,isRediscover);
			}
			
			//Add back the peer IP OID to the OID details
			oidDetails.put("PEERIP", peerOIDFromXML);
			// Rediscovery only refreshes peerDetails; the vendor property and monitor association
			// are written only on first discovery.
			if(!isRediscover){
				addDiscoveredVendorToAdditionalProps(managedObject.getMoID(),discoveredVendor);
				//Get the respective list of PD's for the vendor and associate
				associateBGPMonitorsToParentDevice(managedObject, discoveredVendor, peerDetails);
			}

		}
		catch(Exception ex){
			OpManagerLogger.printErr(1, "BGPMonitoringUtil.discoverBGPDetails "
					+ "Exception occurred while discovering BGP Peers for Device "+managedObject.getName(), ex);
		}
	}

	/**
	 * Add the discovered BGP vendor name to additional props
	 * @param moId
	 * @param discoveredVendor
	 */
	private void addDiscoveredVendorToAdditionalProps(Long moId,
			String discoveredVendor)
	{
		Map<String, String> propUpdateMap =new HashMap<String, String>();
		propUpdateMap.put("discoveredBGPVendorName", discoveredVendor);
		APIUtil.getInstance().updateDeviceAdditionalParams(moId.longValue(), propUpdateMap, Boolean.valueOf(true));
	}
	
	/**
	 * Returns list of BGP PD's for particular vendor
	 * **/
	public List<String> getBGPPDListForVendor(String vendorName)
	{
		List<String> pdList = new ArrayList<String>();
		// An unknown or null vendor yields an empty list rather than null, so callers can iterate
		// safely.
		pdList.addAll(pdListForVendors.get(vendorName) != null?pdListForVendors.get(vendorName):new ArrayList());
		return pdList;
	}
	
	/**
	 * Associates the BGP Monitors to the parent device for each discovered peer.
	 * */
	private void associateBGPMonitorsToParentDevice(ManagedObject managedObject, 
			String vendorName,Map<String, Map<String, Object>> peerDetails){
		try{
			// Keeps the graph ids of the monitors that are still missing; monitors already on the
			// device are not associated again.
			List<Long> monitorList = new ArrayList();
			List<String> newList = getBGPPDListForVendor(vendorName);
			List<String> monitorToBeAdded = new ArrayList<String>();
			
			Map<String, Long> map = getPDDetails(managedObject.getName(),newList.toArray(new String[0]));
			//if all the PD's are already associated, then return
			if(map.size() == newList.size()){
				return;
			}
			for(String pdName:newList){
				if(map.get(pdName) == null){
					//if not added, add the monitor
					monitorToBeAdded.add(pdName);
				}
			}

			monitorList.addAll(GraphInfoDBUtil.getInstance().getGraphIds(monitorToBeAdded.toArray(new String[0])).values());
			MonitorHandler.getInstance().associateMonitors(monitorList.toArray(new Long[0]) ,new String[]{managedObject.getName()}, false);			
			addInstanceDataForAssociatedMonitors(managedObject, monitorToBeAdded.toArray(new String[0]), peerDetails);
		}
		catch(Exception ex){
			OpManagerLogger.printErr(1, "BGPMonitoringUtil.associateBGPMonitorsTOParentDevice "
					+ "Exception occurred while associating BGP Monitors for Device "+managedObject.getName(), ex);
		}
	}
	
	/**
	 * Associates the instances for every monitor that was associated.
	 * @params managedObject,pdNames,peerDetails
	 * */
	private void addInstanceDataForAssociatedMonitors(ManagedObject managedObject, String[] pdNames, Map<String, Map<String, Object>> peerDetails)
	{
		try{
			// Polls up to 10 times, one second apart, for the new monitors to appear as
			// PolledData. If they are still missing after about 10 seconds, no instance rows are
			// written and nothing is logged.
			for(int i=0;i<10;i++){
				
				Thread.sleep(1000);//wait for the associated monitors to be added
				
				Map<String, Long> pdMap = getPDDetails(managedObject.getName(),pdNames);
				//Till all PD's have been added select query is executed
				if(pdMap.size() == pdNames.length){
					DataObject insDataObject = DataAccess.constructDataObject();
					for(String pdName : pdNames){
						Long pollId = pdMap.get(pdName);
						for(Map.Entry<String, Map<String, Object>> entry : peerDetails.entrySet()){
							Map<String, Object> eachPeer = entry.getValue();
							Row newRow = new Row("InstanceData");
							newRow.set("POLLID", pollId);
							// Instances are stored with a leading dot, e.g. ".10.0.0.1", matching
							// the ".index" form used in getBGPPeerDetails.
							newRow.set("INSTANCE", "."+eachPeer.get("INSTANCE"));
							newRow.set("FULL_INSTANCE", "."+eachPeer.get("INSTANCE"));
							newRow.set("VALUE", eachPeer.get("PEERIP"));
							insDataObject.addRow(newRow);
						}
					}
					// A clone is passed to the update so the original data object can still be
					// sent unchanged to the central server below.
					DataAccess.update((DataObject)insDataObject.clone());
					// Server role 2 sends the new instance rows on through ITOMEEDataTransfer with
					// the arguments shown.
					if(NmsUtil.getServerRole() == 2)
					{
						ITOMEEDataTransfer.getInstance().sendData(insDataObject,568, 1,2);
					}
					break;
					
				}
			}
		}
		catch(Exception ex){
			OpManagerLogger.printErr(1, "BGPMonitoringUtil.associateBGPMonitorsTOParentDevice "
					+ "Exception occurred while associating BGP Monitors for Device "+managedObject.getName(), ex);
		}
	}
	
	/**
	 * Returns the poll ids of the given monitors of the device, keyed by monitor name.
	 * @params moName,pdNames
	 * */
	public Map<String, Long> getPDDetails(String moName, String[] pdNames){
		Map<String, Long> retMap = new HashMap<String, Long> (); 
		ResultSet rs = null;
    	PreparedStatement ps = null;
    	if(pdNames.length == 0){
    		return retMap;
    	}
    	
		try{
			// One placeholder per name, e.g. three names give "in (?,?,?)".
			String qry = "select name,id from PolledData where parentobj=? and name in (";
			for(int i= 0;i<pdNames.length;i++){
				if(i == 0){
					qry += "?";
				}
				else{
					qry += ",?";
				}
			}
			qry +=")";
			
			ps = ConnectionPool.getInstance().getPreparedStatement(qry);
			int j = 1;
			// The device name binds first, then the names in array order, matching the
			// placeholders.
			ps.setString(j++, moName);
			for(String pdName :pdNames){
				ps.setString(j++,pdName);
			}
            rs = ps.executeQuery();
            while(rs.next()){
            	retMap.put(rs.getString("name"), rs.getLong("id"));
            }
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try {
				OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Only monitors that exist are present, so callers compare the size with the names asked
		// for.
		return retMap;
	}
	
	/**
	 * Stores the values of the given OID for each peer in the peer details Map
	 * **/
	private void storePeerDetails(String key, SnmpOID peerOID,SnmpVarBind[][] varbinds, 
			Map<String, Map<String, Object>> peerDetails, List<String> unManagedIndex, boolean isRediscover) throws Exception{
		int varLength = varbinds.length;
		for (int i = 0; i < varLength; i++) 
		{
			String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(peerOID+".", "");//need to do this to get nested instances to work
			// The same rediscovery skip as the PEERIP walk, so both walks keep the same set of
			// peers.
			if(isRediscover && unManagedIndex != null && unManagedIndex.contains(instanceStr)){
				continue;
			}
			String value = varbinds[i][0].getVariable().toString();
			// Assumes every instance was seen in the PEERIP walk; an instance missing there gives
			// null and throws. Values must be whole numbers or new Integer throws.
			Map<String, Object> eachPeer = peerDetails.get(instanceStr);
			eachPeer.put(key, new Integer(value));

		}
	}
	
	/**
	 * Fills in the BGPPEerObject with earlier polled values
	 * @params BGPPeerObject peerObject, Map<String, Object> peerDetails,
	 * Map<String, Integer> severityMap
	 */
	public void fillBGPPeerObjectValues(BGPPeerObject peerObject,
			Map<String, Object> peerDetails, Map<String, Integer> severityMap,ManagedObject parentMo) {
		
		//Generate moid and persist
		long moId = MODBUtil.getInstance().addMODetails(peerObject);
		peerObject.setMoID(moId);
		peerObject.setPeerMoid(moId);
		peerObject.setParentKey(parentMo.getName());
		peerObject.setParentMoid(parentMo.getMoID());
		
		
		peerObject.setPeerIndex((String)peerDetails.get("INSTANCE"));
		peerObject.setPeerAddress((String)peerDetails.get("PEERIP"));
		peerObject.setTester("usertest");
		peerObject.setType("BGP PEER");
		// These casts need the values that storePeerDetails stored as Integer under the OID names
		// PEERSTATE, PEERADMINSTATE and REMOTEAS.
		peerObject.setPeerState((Integer)peerDetails.get("PEERSTATE"));
		peerObject.setAdminState((Integer)peerDetails.get("PEERADMINSTATE"));
		peerObject.setAsNumber((Integer)peerDetails.get("REMOTEAS"));
		peerObject.setIsAlarmSuppressed(Boolean.FALSE);
		
		//Try to update the initial status for the peer object if possible
		int peerState = (Integer)peerDetails.get("PEERSTATE");
		
		// Severity keys are strings, so the state is concatenated with "" (e.g. 6 becomes "6"). A
		// state missing from the map fails when it is unboxed to int.
		int moStatus = severityMap.get(peerState+"");
		peerObject.setStatus(moStatus);
		peerObject.setState(BGPMonitoringConstants.MOSTATUS_VS_MOSTATE.get(moStatus));
		
	}
	
	/**
	 * Adds to cache
	 * */
	public void addPeerToCache(String parentMoName,BGPPeerObject peerObj){
		Map<String, Object> peerMap = new HashMap<String,Object>();
		
		peerMap.put("peerMoid", peerObj.getPeerMoid());
		peerMap.put("parentMoid", peerObj.getParentMoid());
		peerMap.put("peerAddress", peerObj.getPeerAddress());
		peerMap.put("peerState", peerObj.getPeerState());
		peerMap.put("asNumber", peerObj.getAsNumber());
		peerMap.put("adminState", peerObj.getAdminState());
		peerMap.put("peerIndex", peerObj.getPeerIndex());
		peerMap.put("name", peerObj.getName());
		peerMap.put("status",peerObj.getStatus());
		peerMap.put("displayName",peerObj.getDisplayName());
		peerMap.put("state",peerObj.getState());

		addPeerToCache(parentMoName, peerObj.getPeerMoid(), peerMap);
		addPeerIndexToCache(parentMoName, peerObj.getPeerIndex(),peerObj.getPeerMoid());
	}

	
	/**
	 * Adds to cache
	 * */
	public void addPeerToCache(String parentMoName,Long peerMoid,Map<String, Object> peerMap){
		
		// Creates the per-device map on first use; a repeated peer moid replaces the earlier
		// details.
		if(allBGPPeers.get(parentMoName) == null){
			Map<Long, Map<String, Object>> moMap = new HashMap<Long, Map<String, Object>> ();
			moMap.put(peerMoid, peerMap);
			allBGPPeers.put(parentMoName, moMap);
		}
		else{
			Map<Long, Map<String, Object>> moMap = allBGPPeers.get(parentMoName);
			moMap.put(peerMoid, peerMap);
		}
		
		OpManagerLogger.printLog(4, "BGPMonitoringUtil.addPeerToCache Peer Details"+ allBGPPeers);
	}
	
	/**
	 * Adds to cache
	 * */
	private void addPeerIndexToCache(String parentMoName,String peerIndex,long peerMoid){
		
		if(allBGPPeersIndex.get(parentMoName) == null){
			Map<String, Long> peerMap = new HashMap<String, Long> ();
			peerMap.put(peerIndex, peerMoid);
			allBGPPeersIndex.put(parentMoName, peerMap);
		}
		else{
			Map<String, Long> peerMap = allBGPPeersIndex.get(parentMoName);
			peerMap.put(peerIndex, peerMoid);
		}
	}
	

	/**
	 * Adds to cache
	 * */
	public void addParentDeviceToCache(String parentMoName,Long parentMoid){
		allBGPParentDevices.put(parentMoName, parentMoid);
	}
	
	/**
	 * Checks if the input device is added as BGP parent device
	 * */
	public boolean isBGPDevice(String moName){
		// Role 1 reloads all peers from the database on every check before reading the cache.
		if(NmsUtil.getServerRole() == 1){
			loadAllBGPPeers();
		}
		return allBGPParentDevices.containsKey(moName);
	}
	
	/**
	 * Checks if the peer moid is cached as a BGP peer of the device
	 * */
	public boolean checkPeerExist(String deviceName, Long peerMoid)
	{
		try{
			if(allBGPPeers.get(deviceName) == null){
				return false;
			}
			else{
				Map<Long, Map<String, Object>> peerMap = allBGPPeers.get(deviceName);
				if(peerMap.get(peerMoid) == null){
					return false;
				}
			}
			
			return true;
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns all BGP Peers of parent device as a Map
	 * */
	public Map<Long, Map<String, Object>> getBGPPeerFromCache(String parentMoName)
	{
		// Returns a shallow copy: changing the returned map leaves the cache alone, but the peer
		// detail maps inside are shared.
		return allBGPPeers.get(parentMoName) != null ? new HashMap<Long, Map<String, Object>>(allBGPPeers.get(parentMoName)) : null;
	}
	
	/**
	 * Returns a particular BGP Peers of parent device based on moid
	 * */
	public Map<String, Object> getBGPPeerFromCache(String parentMoName, long peerMoid)
	{
		// Copies the single peer's map. It throws when the device is known but the moid is not,
		// and it returns null when the device is unknown.
		return allBGPPeers.get(parentMoName) != null ? 
				new HashMap<String, Object>(allBGPPeers.get(parentMoName).get(peerMoid)) : null;
	}
	
	/**
	 * Returns all BGP Indexes of parent device as a Map
	 * */
	public Map<String, Long> getBGPPeerIndexFromCache(String parentMoName)
	{
		return allBGPPeersIndex.get(parentMoName) != null ? new HashMap<String, Long>(allBGPPeersIndex.get(parentMoName)) : null;
	}
	
	/**
	 * Adds to peer to unmanaged cache
	 * */
	private void addPeerToUnmanagedCache(String parentMoName,String peerIndex)
	{
		if(allBGPUnmanagedPeer.get(parentMoName) == null){
			ArrayList<String> list = new ArrayList<String>();
			list.add(peerIndex);
			allBGPUnmanagedPeer.put(parentMoName, list);
		}
		else{
			List<String> list = allBGPUnmanagedPeer.get(parentMoName);
			if(!list.contains(peerIndex)){
				list.add(peerIndex);
			}
		}
		
		OpManagerLogger.printLog(4, "BGPMonitoringUtil.addPeerToUnmanagedCache "
				+ "parentMoName "+parentMoName+ " allBGPUnmanagedPeer "+ allBGPUnmanagedPeer);
	}
	
	/**
	 * Remove the peer from the unmanaged cache
	 * @param parentMoName
	 */
	private void removePeerIndexFromUnmanagedCache(String parentMoName,String peerIndex){
		
		if(allBGPUnmanagedPeer.get(parentMoName) != null){
			List<String> list = allBGPUnmanagedPeer.get(parentMoName);
			// Removes the index; each index is listed at most once.
			list.remove(peerIndex);
		}
	}
	
	/**
	 * Adds the peer to alarm suppression cache
	 * */
	private void addPeerToAlarmSuppressionCache(String parentMoName,String peerIndex)
	{
		if(allBGPSuppressedPeer.get(parentMoName) == null){
			ArrayList<String> list = new ArrayList<String>();
			list.add(peerIndex);
			allBGPSuppressedPeer.put(parentMoName, list);
		}
		else{
			List<String> list = allBGPSuppressedPeer.get(parentMoName);
			if(!list.contains(peerIndex)){
				list.add(peerIndex);
			}
		}

		OpManagerLogger.printLog(4, 
				"BGPMonitoringUtil.addPeerToAlarmSuppressionCache "
						+ "parentMoName "+parentMoName+ " allBGPSuppressedPeer "+ allBGPSuppressedPeer);
	}
	
	/**
	 * Remove the peer from the alarm suppression cache
	 * @param parentMoName
	 */
	private void removePeerIndexFromSuppressionCache(String parentMoName,String peerIndex){
		
		if(allBGPSuppressedPeer.get(parentMoName) != null){
			List<String> list = allBGPSuppressedPeer.get(parentMoName);
			list.remove(peerIndex);
		}
	}

	/**
	 * Returns list of unmanaged peer indexes
	 */
	public ArrayList<String> getBGPUnmanagedIndexFromCache(String parentMoName)
	{
		return allBGPUnmanagedPeer.get(parentMoName) != null ? 
				new ArrayList<String>(allBGPUnmanagedPeer.get(parentMoName)) : null;
	}
	
	/**
	 * Returns list of alarm suppressed peer indexes
	 */
	public ArrayList<String> getBGPSuppressedIndexFromCache(String parentMoName)
	{
		return allBGPSuppressedPeer.get(parentMoName) != null ? 
				new ArrayList<String>(allBGPSuppressedPeer.get(parentMoName)) : null;
	}


	/**
	 * After removing a device which has BGP Monitors, devices should be removed from the cache
	 * */
	public void removeBGPParentFromCache(String parentMoName)
	{
		allBGPParentDevices.remove(parentMoName);
		
		// Role 1 drops only the parent entry and keeps the peer caches, since it reloads from the
		// database in isBGPDevice.
		if(NmsUtil.getServerRole() != 1){
			allBGPPeers.remove(parentMoName);
			allBGPPeersIndex.remove(parentMoName);
			allBGPUnmanagedPeer.remove(parentMoName);
			allBGPSuppressedPeer.remove(parentMoName);
		}
	}

	/*
	 * Suppresses alarm for the BGP peer
	 * */
	public boolean suppressBGPPeers(String parentMoName,Long peerMoid,boolean isSuppress) {
		try{
			Map<String, Object> peerMap = getBGPPeerFromCache(parentMoName, peerMoid);
			if(peerMap != null){
				TopoAPI topoAPI = (TopoAPI)NmsUtil.getAPI("TopoAPI");
				// Must be found by name in the topology; a missing object gives null and the call
				// below throws.
				BGPPeerObject peerObject = (BGPPeerObject)topoAPI.getByName((String)peerMap.get("name"));
				
				if(isSuppress){
					peerMap.put("isAlarmSuppressed", Boolean.TRUE);
					peerObject.setIsAlarmSuppressed(Boolean.TRUE);
				}
				else{
					peerMap.put("isAlarmSuppressed", Boolean.FALSE);
					peerObject.setIsAlarmSuppressed(Boolean.FALSE);
				}
				topoAPI.updateObject(peerObject);
			}
			// Runs even when peerMap is null, which stores null for the peer and then throws on
			// the next line, returning false.
			addPeerToCache(parentMoName, peerMoid, peerMap);
			
			String index = (String)peerMap.get("peerIndex");

			Map auditOperations = OpManagerServerUtil.auditOperations;
			String peerDisplayName = (String)peerMap.get("peerAddress");

			if(isSuppress){
				addPeerToAlarmSuppressionCache(parentMoName, index);
				AuditUtil.getInstance().doAudit((Long) auditOperations.get("webclient.bgp.enable.suppression.success"), MessageFormat.format(NmsUtil.GetString("webclient.bgp.audit.enable.suppression.success"), peerDisplayName), 3, "" + MODBUtil.getInstance().getMoID(parentMoName));
			}
			else{
				removePeerIndexFromSuppressionCache(parentMoName, index);
				AuditUtil.getInstance().doAudit((Long) auditOperations.get("webclient.bgp.disable.suppression.success"), MessageFormat.format(NmsUtil.GetString("webclient.bgp.audit.disable.suppression.success"), peerDisplayName), 3, "" + MODBUtil.getInstance().getMoID(parentMoName));
			}

			return true;

		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return false;
	}
	
	/*
	 * Manages or unmanages the BGP peer.
	 * On manage - the status is recomputed from the current peer state.
	 * */
	public boolean doManageOrUnmanageBGPPeers(String parentMoName,Long peerMoid,boolean isManage) {
		try{
			Map<String, Object> peerMap = getBGPPeerFromCache(parentMoName, peerMoid);
			if(peerMap != null){
				// The API object is cast through Object to TopoDB so setManaged can be called on
				// it.
				TopoDB topoAPI = (TopoDB)(Object)NmsUtil.getAPI("TopoAPI");
				String peerMo = (String)peerMap.get("name");
				BGPPeerObject peerObject = (BGPPeerObject)topoAPI.getByName(peerMo);
				
				// The status is recomputed from the last stored peer state before the object is
				// marked managed again.
				if(isManage){
					//Get the severity map for BGP Peer
					Map<String, Integer> severityMap = MODBUtil.getInstance().getSeverityMap("BGPPeer");
					int peerState = peerObject.getPeerState();
					int moStatus = severityMap.get(peerState+"");
					peerObject.setStatus(moStatus);
					peerObject.setState(BGPMonitoringConstants.MOSTATUS_VS_MOSTATE.get(moStatus));
				}
				
				topoAPI.setManaged(peerObject, isManage);
				String index = (String)peerMap.get("peerIndex");

				Map auditOperations = OpManagerServerUtil.auditOperations;
				String peerDisplayName = (String)peerMap.get("peerAddress");

				if(isManage){
					removePeerIndexFromUnmanagedCache(parentMoName, index);
					AuditUtil.getInstance().doAudit((Long) auditOperations.get("webclient.bgp.enable.manage.success"), MessageFormat.format(NmsUtil.GetString("webclient.bgp.audit.enable.manage.success"), peerDisplayName), 3, "" + MODBUtil.getInstance().getMoID(parentMoName));
				}
				else{
					addPeerToUnmanagedCache(parentMoName, index);
					AuditUtil.getInstance().doAudit((Long) auditOperations.get("webclient.bgp.enable.unmanage.success"), MessageFormat.format(NmsUtil.GetString("webclient.bgp.audit.enable.unmanage.success"), peerDisplayName), 3, "" + MODBUtil.getInstance().getMoID(parentMoName));
				}
			}

			// Also returns true when the peer is not cached and nothing was done.
			return true;

		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Return Details of the BGP Peers
	 * @param deviceName
	 */
	public List getBGPPeerDetails(String deviceName) {
		try
		{
			Map<String, Map<String, Object>> peerMap = new HashMap<String, Map<String, Object>>();
		
			long moId = DeviceCacheHandler.getInstance().getDeviceMoID(deviceName);
			SelectQueryImpl sq = new SelectQueryImpl(new Table("BGPPEERDETAILS"));
			sq.addSelectColumn(new Column("BGPPEERDETAILS", "*"));
			sq.addSelectColumn(new Column("MANAGEDOBJECT", "*"));
			sq.addJoin(new Join("BGPPEERDETAILS", "MANAGEDOBJECT", new String[]{"PEERMOID"}, new String[]{"MOID"},2));
			sq.setCriteria(new Criteria(new Column("BGPPEERDETAILS", "PARENTMOID"), Long.valueOf(moId), 0));
	
			DataObject dataObject = DataAccess.get(sq);
			if(dataObject != null && !dataObject.isEmpty())
			{
				Iterator<Row> itr = dataObject.getRows("BGPPEERDETAILS");
	
				while(itr.hasNext())
				{
					Row peerRow = itr.next();
					Row moRow = dataObject.getRow("MANAGEDOBJECT", peerRow);
					//create peer object and store in map
					Map<String, Object> peerDetails = new HashMap<String,Object>();
					
					//As we are polling it as *.index, adding *
					peerDetails.put("peerIndex", "."+peerRow.getString("PEERINDEX"));
					peerDetails.put("peerAddress", peerRow.getString("PEERADDRESS"));
					peerDetails.put("peerState", peerRow.getInt("PEERSTATE"));
					peerDetails.put("peerStateStr", BGPMonitoringConstants.PEER_STATEMAP.get(peerRow.getInt("PEERSTATE")));
					peerDetails.put("peerAdminState", peerRow.getInt("PEERADMINSTATE"));
					peerDetails.put("peerAdminStateStr", BGPMonitoringConstants.PEER_ADMIN_STATEMAP.get(peerRow.getInt("PEERADMINSTATE")));
					peerDetails.put("peerAsNumber", peerRow.getInt("ASNUMBER"));
					peerDetails.put("isAlarmSuppressed",peerRow.getBoolean("SUPPRESSALARM"));
					peerDetails.put("moId",moRow.getLong("MOID"));
					peerDetails.put("moName",moRow.getString("NAME"));
					peerDetails.put("displayName",moRow.getString("DISPLAYNAME"));
					peerDetails.put("status",moRow.getInt("STATUS"));
					peerDetails.put("state",moRow.getInt("STATE"));
					// The same parent device "stat" poll id is used for every peer, so all peers
					// show the same last polled value and time.
					Long peerPollID = getPollID(deviceName);
					PolledDataCache pdc = PolledDataCacheHandler.getInstance().getPolledData(peerPollID);
					// Long.valueOf never returns null, so only the first two checks can give the
					// empty string.
					peerDetails.put("lastPolledValue",pdc == null || pdc.getLastCollectedValue() == null || Long.valueOf(pdc.getLastTimeValue()) == null ?"":pdc.getLastCollectedValue());
					peerDetails.put("lastPolledTimeStr",pdc == null || pdc.getLastCollectedValue() == null || Long.valueOf(pdc.getLastTimeValue()) == null ?"":ReportUtil.getInstance().formatDefaultTime(pdc.getLastTimeValue()));
					peerDetails.put("flapsCount",BGPPeerMonitorHandler.getInstance().getPeerTodaysFlap(moRow.getLong("MOID")));
					// Keyed by dotted index, so a duplicate index keeps only the last row.
					peerMap.put((String)peerDetails.get("peerIndex"), peerDetails);
					
				}
				OpManagerLogger.printLog(4, "BGPMonitoringUtil.getBGPPeerDetails "
						+ "deviceName "+deviceName + " peerMap "+ peerMap);
				
				return new ArrayList<Map<String, Object>>(peerMap.values());
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return new ArrayList<Map<String, Object>>();
	}

	/**
	 * Returns pollID of the particular device to be used for fetching flaps
	 * @param parentMoName
	 * @return
	 */
	public long getPollID(String parentMoName){
		
		//escape quotes as the name is embedded in the query
		String safeMoName = parentMoName != null ? parentMoName.replace("'", "''") : null;
		return DBQueryUtil.getDataAsLong("SELECT ID FROM PolleDdata WHERE parentobj='"+safeMoName+"' AND name='stat' AND PROTOCOL='SPOLL' ");
		
	}
	
	/**
	 * Returns true if it is suppressed
	 * */
	public boolean isBGPPeerInSuppression(String parentMoName, String peerMoName) {
		
		try{
			long peerMoId = MODBUtil.getInstance().getMoID(peerMoName);
			Map<String, Object> peerMap = getBGPPeerFromCache(parentMoName, peerMoId);
			// An unknown peer gives null here; the NullPointerException is caught and false is
			// returned.
			String peerIndex = (String)peerMap.get("peerIndex");
			
			ArrayList<String> list = getBGPSuppressedIndexFromCache(parentMoName);
			if(list == null || !list.contains(peerIndex)){
				return false;
			}
			else{
				//present in suppression cache, so suppressed
				return true;
			}

		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns discoverBGPVendor as a part of additional props
	 * @param parentMoid
	 * @return
	 */
	public String getBGPDdiscoveredVendor(Long parentMoid) {
		
		Map<String, String> addnProps = APIUtil.getInstance().getDeviceAdditionalParams(parentMoid, "discoveredBGPVendorName");
		return addnProps.get("discoveredBGPVendorName");
	}
	
	/**
	 * Returns if its a bgp pd for a bgp device
	 * @param parentMoName, pdName
	 */
	public boolean checkIsBGPPD(String parentMoName, String pdName)
	{
		try
		{
			Long parentMoid = MODBUtil.getInstance().getMoID(parentMoName);
			//get vendor name
			String discoveredVendor = getBGPDdiscoveredVendor(parentMoid);
			
			List<String> pdList = getBGPPDListForVendor(discoveredVendor);
			
			if(!pdList.contains(pdName))
			{
				//return for pd not present
				return false;
			}
			//return pdPresent
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}

	public boolean isBGPPD(PolledData pd) {
		try
		{
			// A PolledData counts as BGP only when its parent is a cached BGP device and its name
			// is among the monitors for that device's discovered vendor.
			if(!isBGPDevice(pd.getParentObj()) || !checkIsBGPPD(pd.getParentObj(), pd.getName()))
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return false;
	}
	
}
