/*
 * Rediscovers the virtual services and real servers of one load balancer over SNMP and reconciles
 * them with the topology objects already held in cache and database. rediscoverKempLB hands the
 * device to a background runnable. That runnable reads the patch version, walks the VS
 * description, name and state tables, and matches each index against the cached index-to-moid map
 * to create, update or mark as not responding the matching VS objects. The returned VS index map
 * then drives the RS pass, which walks the RS tables and links each new RS to its VS moid. New and
 * changed objects go to topology, cache and InstanceData rows, new ones are audited in batches,
 * and under server role 2 the results are also passed to the data-transfer service.
 */
package com.me.opmanager.server.loadbalancer.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.rebrand.RebrandingUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.snmp.OPMSNMPUtils;
import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.SuppressAlarmDBUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.calvodex.opmanager.hardwaremonitoring.util.HardwareSensorUtil;
import com.me.opmanager.extranet.remote.communication.fw.DataObjectUtil;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opmanager.server.cache.DeviceCacheHandler;
import com.me.opmanager.server.loadbalancer.KempLoadBalancerConstants;
import com.me.opmanager.server.loadbalancer.topoobject.KempRSObject;
import com.me.opmanager.server.loadbalancer.topoobject.KempVSObject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Class which performs rediscover operation for Kemp load balancer.
 */

public class KempTopoUtil {
	
	/**
	 * Lazily created single instance, handed out only through getInstance.
	 */
	private static KempTopoUtil util=null;
	/**
	 * Topology handle looked up once in the constructor; every getByName, addObject and
	 * updateObject on VS and RS objects goes through it.
	 */
	private TopoAPI topoAPI = null;
	/**
	 * Severity that is exempt from the suppression rule: a state change whose new severity equals
	 * this value is applied even when the device is suppressed or the index is unmanaged.
	 */
	private int clearSeverity;
	/**
	 * Synchronized, so concurrent first calls still build only one instance and read the topology
	 * API and clear severity only once.
	 */
	public static synchronized KempTopoUtil getInstance(){
		if(util==null){
			util =new KempTopoUtil();
		}
		return util;
	}
	/**
	 * Both values are read once here, so a clear severity changed later is not seen by this
	 * singleton.
	 */
	private KempTopoUtil(){
		topoAPI=(TopoAPI)NmsUtil.getAPI("TopoAPI");
		clearSeverity = OpManagerUtil.getInstance().getClearSeverity();
	}
	
	/**
	 * Method will execute the rediscover logic for LB
	 * @param managedObject Managed object for load balncer
	 * @return the given managed object
	 */
	public ManagedObject rediscoverKempLB(ManagedObject managedObject){
		try{
			KempRediscoverRunnable runnable = new KempRediscoverRunnable(managedObject);
			LoadBalancerTopoUtil.getInstance().executeThread(runnable);
		}catch(Exception e){
			OpManagerLogger.LBERR.log("KempTopoUtil.rediscoverKempLB:: Exception while rediscovering LB:: Error message:: "+e.getMessage(),1);
			e.printStackTrace();
		}
		return managedObject;
	}
	
	/**
	 * Main rediscover Process
	 *
	 */
	class KempRediscoverRunnable implements Runnable{
		ManagedObject managedObject = null;
		KempRediscoverRunnable(ManagedObject managedObject){
			this.managedObject = managedObject;
		}
		@Override
		public void run() {
			SnmpTarget target=null;
			try {
				// The target built here is reused by every SNMP walk of this run and released in
				// the finally block on both success and failure.
				target = OPMSNMPUtils.getSnmpTarget(managedObject);
				addLoadbalancerDetails(managedObject, target);
				// Suppression is read once per run and handed to both passes, so the VS and RS
				// passes apply the same rule even if the suppression state changes while they run.
				boolean isAlarmSuppressed = SuppressAlarmDBUtil.isDeviceInSuppressionState(managedObject.getName(), "Devices");
				Map<Integer,Long> vsIndexMap  = rediscoverKempVS(managedObject, target,isAlarmSuppressed);
				// A null map means the VS pass hit an exception, and an empty map means no VS is
				// known; in both cases the RS pass is skipped.
				if(vsIndexMap != null && !vsIndexMap.isEmpty()){
					rediscoverKempRS(vsIndexMap,managedObject, target,isAlarmSuppressed);
				}
			} catch (Exception e) {
				OpManagerLogger.LBERR.log("KempRediscoverRunnable.run:: Exception while rediscovering LB:: Error message:: "+e.getMessage(),1);
				e.printStackTrace();
			}finally{
				// Target stays null when getSnmpTarget itself threw, so there is nothing to
				// release.
				if(target!=null){
					target.releaseResources();
				}
			}
		}
	}
	
	/**
	 * Method to get the Loadbalancer patch version information
	 * @param managedObject Managedobject
	 * @param target SnmpTarget
	 */
	private void addLoadbalancerDetails(ManagedObject managedObject, SnmpTarget target){
		try {
			target.setSnmpOID(KempLoadBalancerConstants.PATCHVERSION_OID);
			String oidResponse = target.snmpGet();
			TreeMap hwDetails= HardwareSensorUtil.getHardwareInformation(managedObject.getMoID());
			// With no stored hardware information the version is null, so the device answer is
			// always written.
			String version = hwDetails != null ? (String)hwDetails.get("HW_OSVERSION") : null;
			if(version == null || !(version.equals(oidResponse))){
				OpManagerLogger.LBOUT.log("KempTopoUtil.addLoadbalancerDetails:: LoadMaster mo name:: "+managedObject.getName()+" :: New Patch  version:: "+oidResponse,1);
				LoadBalancerUtil.getInstance().addOrUpdateLoadBalancerVersion(managedObject.getMoID(), oidResponse);
			}
		} catch (Exception e) {
			OpManagerLogger.LBERR.log("KempTopoUtil.addLoadbalancerDetails:: Exception while fetching data for :: "+managedObject.getName()+":: Error message:: "+e.getMessage(),1);
			e.printStackTrace();
		}
	}
	
	/**
	 * Method to get Virtual service details fro LB using oids and rediscover existing VS
	 * @param managedObject Managed object
	 * @param target SnmpTarget
	 * @return {@link Map}
	 */
	private Map<Integer,Long> rediscoverKempVS(ManagedObject managedObject, SnmpTarget target, boolean isAlarmSuppressed){
		try {
			Map<Long,Map<String,Object>> oldVsMap = LoadBalancerUtil.getInstance().getKempVSFromCache(managedObject.getName());
			// An empty map gives size 0, so on a first rediscovery the exceed event is raised as
			// soon as more than 100 VS rows are walked.
			if(oldVsMap==null){
				oldVsMap = new HashMap<Long,Map<String,Object>>();
			}
			Map<Integer, Map<String, Object>> allVSMap = new HashMap<Integer,Map<String,Object>>();
			Map<Integer, Map<String, Object>> allSubVSMap = new HashMap<Integer,Map<String,Object>>();
			Map<String,Integer> vsIPVsInstance = new HashMap<String, Integer>();
			// isRediscover true makes the walk skip indexes in the deleted cache and log detail
			// lines at severity 4 instead of 1.
			discoverVSInventoryOids(managedObject, target, allVSMap, allSubVSMap, vsIPVsInstance,true,oldVsMap.size());
			return checkAndUpdateVS(managedObject, oldVsMap, allVSMap, allSubVSMap, vsIPVsInstance,isAlarmSuppressed);
		} catch (Exception e) {
			OpManagerLogger.LBERR.log("KempTopoUtil.rediscoverKempVS:: Exception while fetching VS data for :: "+managedObject.getName()+":: Error message:: "+e.getMessage(),1);
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * method to compare existing Vs with newly discovered VS and to rediscover the existing Virtual service 
	 * @param managedObject : ManagedObject
	 * @param oldVsMap : Existing VS moid and details
	 * @param allVSMap : newly discovered vs instance and its details
	 * @param allSubVSMap  : newly disvocered sub vs instance and its details.
	 * @param vsIPVsInstance : index and ip port instance
	 * @return {@link Map} vs index with its moid
	 */
	private Map<Integer,Long> checkAndUpdateVS(ManagedObject  managedObject,Map<Long,Map<String,Object>> oldVsMap,Map<Integer,Map<String,Object>> allVSMap,Map<Integer, Map<String, Object>> allSubVSMap
			,Map<String,Integer> vsIPVsInstance, boolean isAlarmSuppressed){
		try {
			// Cached map from VS index to moid; an index missing here is treated as a new VS, and
			// new VS moids are put into this map.
			Map<Integer,Long> indexMap = LoadBalancerUtil.getInstance().getKempVsIndexFromCache(managedObject.getName());
			if(indexMap==null){
				indexMap = new HashMap<Integer,Long>();
			}
			// Indexes in this list get the same hold-back of non-clear state changes as a
			// suppressed device.
			List<Integer> unmanagedIndex = LoadBalancerUtil.getInstance().getKempUnmanagedVsIndexFromCache(managedObject.getName());
			if(unmanagedIndex == null){
				unmanagedIndex = new ArrayList<Integer>();
			}
			List<KempVSObject> newVsList = new ArrayList<KempVSObject>();
			List<KempVSObject> updatedVs = new ArrayList<KempVSObject>();
			Map<String,Integer> severityMap = LoadBalancerUtil.getInstance().getSeverityMap("KempVirtualService");
			String lbMoName = managedObject.getName();
			// Under server role 2 the probe key is parsed and a trailing "." plus that key is cut
			// from the load balancer name, so child names carry it only at the end. For example, a
			// name "lb1.7" with probe key 7 becomes "lb1", and a new VS at index 3 is named
			// "lb1_VS_3.7"; under other roles it is "lb1_VS_3".
			long probeID = -1;
			if(NmsUtil.getServerRole() == 2){
				probeID = Long.parseLong(NmsUtil.getProbeKey());
				if(lbMoName.endsWith("."+probeID)){
					lbMoName = lbMoName.substring(0, lbMoName.length() - ("."+probeID).length());
				}
			}
			for(Map.Entry<Integer, Map<String, Object>> entry : allVSMap.entrySet()){
				Integer vsIndex = entry.getKey();
				Map<String, Object> vsDetails = entry.getValue();
				// No moid for this index means the device reports a VS that was never created, so
				// a new object is built.
				Long moId = indexMap.get(vsIndex);
				if(moId == null){
					OpManagerLogger.LBOUT.log("KempTopoUtil.checkAndUpdateVS:: New VS found:: index::  "+vsIndex+" :: Details:: "+vsDetails,1);
					KempVSObject vsObject = new KempVSObject();
					String moName;
					if(NmsUtil.getServerRole() == 2){
						moName = lbMoName+"_VS_"+vsIndex+"."+probeID;
					}else{
						moName = lbMoName+"_VS_"+vsIndex;
					}
					vsObject.setName(moName);
					// A missing or empty VS name falls back to an ipAddress:port display name.
					if(vsDetails.get("vsName") == null || "".equals(vsDetails.get("vsName"))){
						vsObject.setDisplayName(vsDetails.get("ipAddress")+":"+vsDetails.get("port"));
					}else{
						vsObject.setDisplayName((String)vsDetails.get("vsName"));
					}
					// fillVsObjectValues allocates the moid through MODBUtil, so the moid is
					// already known when it is stored in indexMap next.
					fillVsObjectValues(vsObject, vsDetails, severityMap, managedObject);
					// Recording the new master moid now lets sub VS in the second loop resolve it
					// as their parent in this same run.
					indexMap.put(vsIndex, vsObject.getMoID());
					newVsList.add(vsObject);
				}else{
					// Removing the entry marks this VS as seen; oldVs is used without a null
					// check, so every moid in indexMap is expected to have an entry in the old VS
					// cache.
					Map<String,Object> oldVs = oldVsMap.remove(moId);
					String moName = (String)oldVs.get("name");
					boolean updated = false;
					OpManagerLogger.LBOUT.log("KempTopoUtil.compareVs:: collected vs details:: "+vsDetails, 4);
					String displayName = null;
					// A name change counts only when the new name is non-empty; an empty name from
					// the device keeps the current display name.
					if(!"".equals(vsDetails.get("vsName")) && !(vsDetails.get("vsName").equals(oldVs.get("vsName")))){
						updated = true;
						displayName = (String)vsDetails.get("vsName");
						OpManagerLogger.LBOUT.log("KempTopoUtil.compareVs:: vs name not equal... new vs name:: "+vsDetails.get("vsName")+" :: old vs name:: "+oldVs.get("vsName"),1);
					}
					// compareVs runs only when the name did not change, so its field checks and
					// its clean-up of not-responding entries happen only in that case.
					if(!updated){
						updated = compareVs(vsDetails,oldVs);
					}
					if(updated){
						OpManagerLogger.LBOUT.log("KempTopoUtil.compareVs:: values changed for mo :"+moName+" :: displayname::: "+displayName, 4);
						// The live topology object is fetched by its stored name and changed in
						// place, not rebuilt.
						KempVSObject vsObject = (KempVSObject)topoAPI.getByName(moName);
						if(displayName != null){
							vsObject.setDisplayName(displayName);
						}
						// The severity map is keyed by the state as text, so state 1 is looked up
						// under "1"; the unboxing into int requires a key for every state the
						// device reports.
						int vsState = (Integer)vsDetails.get("vsState");
						int moStatus = severityMap.get(vsState+"");
						boolean updateState = false;
						// A state difference is checked again here because other changes (name,
						// address, schedule) also lead into this block without any state change.
						if(!( (vsDetails.get("vsState")).equals((oldVs.get("vsState"))) ) ){	
							// While the device is suppressed or the index unmanaged, a change to a
							// non-clear severity is not applied and no event is raised. The object
							// keeps its old state, so the next rediscovery sees the same
							// difference and tries again; a change to the clear severity always
							// passes.
							if( (isAlarmSuppressed || unmanagedIndex.contains(vsIndex)) && (moStatus != clearSeverity) ){
								//If devices are in maintenance mode or in suppressed state we don't allows update of Vs/RS status. 
							}else{
								updateState = true;
								String oldStateStr = KempLoadBalancerConstants.VS_STATEMAP.get((Integer)oldVs.get("vsState"));
								String newStateStr = KempLoadBalancerConstants.VS_STATEMAP.get(vsState);
								Properties evtPrp = new Properties();
								evtPrp.put("EVENTTYPE", "KEMP_VS_STATE");
								evtPrp.put("displayName",managedObject.getDisplayName());
								String alarmMsg = MessageFormat.format(NmsUtil.GetString("webclient.kemp.vs.status.changed"), vsObject.getDisplayName(),oldStateStr,newStateStr);
								// Alarm code and entity both carry the VS moid, so every VS has
								// its own alarm that later state events for it update.
								evtPrp.put("ALARMCODE", "KEMP_VS_STATE_"+vsObject.getMoID());
								OpManagerServerUtil.generateEvent(managedObject.getName(), moStatus, "KEMP_VS_"+vsObject.getMoID(),
										((OpManagerObject)managedObject).getCategory(), alarmMsg,evtPrp);
								OpManagerLogger.LBOUT.log("KempTopoUtil.checkAndUpdateVS::Virtual Service ("+vsObject.getDisplayName()+") state has been changed from "+oldStateStr+" to "+newStateStr,1);
							}							
						}
						// updateVsObject writes state fields only when updateState is true and
						// resets the parent moid to -1, which marks a master VS for updateVsMO.
						updateVsObject(vsObject, vsDetails, severityMap, updateState);
						updatedVs.add(vsObject);
					}
					OpManagerLogger.LBOUT.log("KempTopoUtil.compareVs:: old vs values:: "+oldVs, 4);
				}				
			}
			// Same reconciliation for sub VS, with the extra step of resolving the parent master
			// VS moid.
			for(Map.Entry<Integer, Map<String, Object>> entry : allSubVSMap.entrySet()){
				Integer vsIndex = entry.getKey();
				Map<String, Object> vsDetails = entry.getValue();
				Long moId = indexMap.get(vsIndex);
				if(moId == null){
					OpManagerLogger.LBOUT.log("KempTopoUtil.checkAndUpdateVS:: New Sub VS found:: index::  "+vsIndex+" :: Details:: "+vsDetails,1);
					KempVSObject vsObject = new KempVSObject();
					String moName;
					if(NmsUtil.getServerRole() == 2){
						moName = lbMoName+"_SUBVS_"+vsIndex+"."+probeID;
					}else{
						moName = lbMoName+"_SUBVS_"+vsIndex;
					}
					vsObject.setName(moName);
					if(vsDetails.get("vsName") == null || "".equals(vsDetails.get("vsName"))){
						vsObject.setDisplayName(vsDetails.get("ipAddress")+":"+vsDetails.get("port"));
					}else{
						vsObject.setDisplayName((String)vsDetails.get("vsName"));
					}
					fillVsObjectValues(vsObject, vsDetails, severityMap, managedObject);
					// The parent is found in two steps: parent ip:port text to master instance
					// through vsIPVsInstance, then instance to moid through indexMap. The unboxing
					// into int and long requires the parent master to be present in this same walk
					// and in the index map.
					String parentIPwithPort = (String)vsDetails.get("parentIPWithPort");
					int parentInstance = vsIPVsInstance.get(parentIPwithPort);
					long parentVsId = indexMap.get(parentInstance);
					vsObject.setParentVsMoId(parentVsId);
					// getVsMoId returns the moid set in fillVsObjectValues, so this matches what
					// the master loop stores.
					indexMap.put(vsIndex, vsObject.getVsMoId());
					newVsList.add(vsObject);
				}else{
					Map<String,Object> oldVs = oldVsMap.remove(moId);
					String moName = (String)oldVs.get("name");
					boolean updated = false;
					OpManagerLogger.LBOUT.log("KempTopoUtil.compareVs:: collected Sub vs details: "+vsDetails, 4);
					String displayName = null;
					if(!"".equals(vsDetails.get("vsName")) && !(vsDetails.get("vsName").equals(oldVs.get("vsName")))){
						updated = true;
						displayName = (String)vsDetails.get("vsName");
						OpManagerLogger.LBOUT.log("KempTopoUtil.compareVs:: vs name not equal... new sub vs name:: "+vsDetails.get("vsName")+" :: old sub vs name:: "+oldVs.get("vsName"),1);
					}
					if(!updated){
						updated = compareVs(vsDetails,oldVs);
					}
					// An unchanged sub VS is skipped entirely, so its parent mapping is not
					// rewritten either.
					if(!updated){
						continue;
					}
					OpManagerLogger.LBOUT.log("KempTopoUtil.compareVs:: values changed for mo :"+moName+" :: displayname::: "+displayName, 4);
					KempVSObject vsObject = (KempVSObject)topoAPI.getByName(moName);
					if(displayName != null){
						vsObject.setDisplayName(displayName);
					}
					int vsState = (Integer)vsDetails.get("vsState");
					int moStatus = severityMap.get(vsState+"");
					boolean updateState = false;
					if(!( (vsDetails.get("vsState")).equals((oldVs.get("vsState"))) ) ){	
						if( (isAlarmSuppressed || unmanagedIndex.contains(vsIndex)) && (moStatus != clearSeverity) ){
							//If devices are in maintenance mode or in suppressed state we don't allows update of Vs/RS status. 
						}else{
							updateState = true;
							String oldStateStr = KempLoadBalancerConstants.VS_STATEMAP.get((Integer)oldVs.get("vsState"));
							String newStateStr = KempLoadBalancerConstants.VS_STATEMAP.get(vsState);	
							Properties evtPrp = new Properties();
							evtPrp.put("EVENTTYPE", "KEMP_VS_STATE");
							evtPrp.put("displayName",managedObject.getDisplayName());
							String alarmMsg = MessageFormat.format(NmsUtil.GetString("webclient.kemp.vs.status.changed"), vsObject.getDisplayName(),oldStateStr,newStateStr);
							evtPrp.put("ALARMCODE", "KEMP_VS_STATE_"+vsObject.getMoID());
							OpManagerServerUtil.generateEvent(managedObject.getName(), moStatus, "KEMP_VS_"+vsObject.getMoID(),
									((OpManagerObject)managedObject).getCategory(), alarmMsg,evtPrp);			
							OpManagerLogger.LBOUT.log("KempLoadBalancerPoller.vsStatusPoll::Virtual Service ("+vsObject.getDisplayName()+") state has been changed from "+oldStateStr+" to "+newStateStr,1);
						}
					}
					// updateVsObject sets the parent to -1, so the real parent is set again
					// afterwards; that makes updateVsMO rewrite the sub VS mapping row.
					updateVsObject(vsObject, vsDetails, severityMap, updateState);
					String parentIPwithPort = (String)vsDetails.get("parentIPWithPort");
					int parentInstance = vsIPVsInstance.get(parentIPwithPort);
					long parentVsId = indexMap.get(parentInstance);
					vsObject.setParentVsMoId(parentVsId);
					updatedVs.add(vsObject);
				}				
			}
			// Leftovers in oldVsMap are the VS the device did not report. Any VS newly marked not
			// responding is appended to updatedVs, so this call has to come before updateVsMO.
			checkNotRespondingStateForVS(oldVsMap, updatedVs);
			if(!newVsList.isEmpty()){
				addVsMO(managedObject.getName(), newVsList);
			}
			if(!updatedVs.isEmpty()){
				updateVsMO(managedObject.getName(), updatedVs);
			}
			// Includes the moids of VS created in this run, so their real servers can be linked in
			// the RS pass.
			return indexMap;
		} catch (Exception e) {
			OpManagerLogger.LBERR.log("KempTopoUtil.checkAndUpdateVS:: Exception while checking VS data with old Vs:: Error message:: "+e.getMessage(),1);
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Method to update old vs details of VS not responding
	 * @param oldVsMap : Old vs map
	 * @param updatedVs : Updated vs list
	 * @throws Exception
	 */
	
	public void checkNotRespondingStateForVS(Map<Long,Map<String,Object>> oldVsMap,List<KempVSObject> updatedVs) throws Exception{
		for(Map.Entry<Long, Map<String, Object>> entry : oldVsMap.entrySet()){
			long moId = entry.getKey();
			Map<String,Object> oldVs = entry.getValue();
			String moName = (String)oldVs.get("name");					
			// The cast and unboxing require every cached VS entry to carry responseState as a
			// Boolean.
			boolean previousResponseState = (Boolean)oldVs.get("responseState");
			OpManagerLogger.LBOUT.log("KempTopoUtil.compareVs:: Didn't get response for vs index:"+oldVs.get("vsIndex")+" :: vs displayname::: "+oldVs.get("displayName"), 1);
			if(previousResponseState){
				Map<String,String> propUpdateMap = new HashMap<String, String>();
				propUpdateMap.put("downTime", System.currentTimeMillis()+"");
				propUpdateMap.put("NoOfPollMiss", "1");
				APIUtil.getInstance().updateDeviceAdditionalParams(moId, propUpdateMap);
				KempVSObject vsObject = (KempVSObject)topoAPI.getByName(moName);
				vsObject.setResponseState(false);
				updatedVs.add(vsObject);
			}else{
				// Only the NoOfPollMiss property is fetched, so the single DeviceAdditionalParams
				// row read next is that counter.
				DataObject dataObject = APIUtil.getInstance().getDeviceAdditionalParamsDo(moId,"NoOfPollMiss");
				if(!dataObject.isEmpty()){
					Row row = dataObject.getRow("DeviceAdditionalParams");
					int misPoll = Integer.parseInt(row.getString("PROPVALUE"));
					row.set("PROPVALUE", (++misPoll)+"");
					dataObject.updateRow(row);
					DataAccess.update(dataObject);
				}
			}
		}
	}
	
	/**
	 * Method to fill vs objects values
	 * @param vsObject KempVSObject
	 * @param vsDetails Vs details map
	 * @param severityMap severity map for vs
	 * @param lbMo LB managed object
	 */
	public void fillVsObjectValues(KempVSObject vsObject,Map<String,Object> vsDetails,Map<String,Integer> severityMap,ManagedObject lbMo){
		long moId = MODBUtil.getInstance().addMODetails(vsObject);
		vsObject.setMoID(moId);
		vsObject.setVsMoId(moId);
		vsObject.setParentKey(lbMo.getName());
		vsObject.setLbMoId(lbMo.getMoID());
		vsObject.setVsIndex((Integer)vsDetails.get("instance"));
		vsObject.setVsName((String)vsDetails.get("vsName"));
		vsObject.setTester("usertest");
		vsObject.setType("Virtual Service");
		vsObject.setVsIpAddress((String)vsDetails.get("ipAddress"));
		vsObject.setVsPort((Integer)vsDetails.get("port"));
		vsObject.setVsProtocol((String)vsDetails.get("protocol"));
		int vsState = (Integer)vsDetails.get("vsState");
		// Unboxing into int requires severityMap to hold the device state as text.
		int moStatus = severityMap.get(vsState+"");
		vsObject.setStatus(moStatus);
		vsObject.setState(KempLoadBalancerConstants.MOSTATUS_VS_MOSTATE.get(moStatus));
		vsObject.setVsState(vsState);
		vsObject.setSchedule((String)vsDetails.get("schedulingMethod"));
		vsObject.setEnabled(KempLoadBalancerConstants.KEMPVS_ENABLED);
		// A freshly discovered VS has just answered, so it starts as responding.
		vsObject.setResponseState(true);
	}
	/**
	 * Method to fill RS object values
	 * @param rsObject KempRSObject
	 * @param rsDetails Rs details
	 * @param severityMap severity map for RS
	 * @param lbMo LB managed object
	 */
	public void fillRsObjectValues(KempRSObject rsObject,Map<String, Object> rsDetails,Map<String,Integer> severityMap,ManagedObject lbMo){
		rsObject.setDisplayName((String)rsDetails.get("ipWithPort"));
		rsObject.setParentKey(lbMo.getName());
		rsObject.setType("Real Server");
		rsObject.setClassname("KempRSObject");
		rsObject.setTester("usertest");
		Long moId = MODBUtil.getInstance().addMODetails(rsObject);
		rsObject.setMoID(moId);
		rsObject.setRsMoId(moId);
		rsObject.setEnabled(KempLoadBalancerConstants.KEMPRS_ENABLED);
		rsObject.setRsIndex((Integer)rsDetails.get("instance"));
		rsObject.setRsPort((Integer)rsDetails.get("port"));
		rsObject.setRsIpAddress((String)rsDetails.get("ipAddress"));
		int state = (Integer)rsDetails.get("rsState");
		// Same two-step mapping as for a VS: device state text to severity, then severity to MO
		// state, using the RS severity map passed in.
		int moStatus = severityMap.get(state+"");
		rsObject.setStatus(moStatus);
		rsObject.setState((KempLoadBalancerConstants.MOSTATUS_VS_MOSTATE.get(moStatus)));
		rsObject.setRsState(state);
		rsObject.setWeight((Integer)rsDetails.get("weight"));
	}
	/**
	 * Method to update existing VS object details
	 * @param vsObject Kemp Vs object
	 * @param vsDetails Vs details map
	 * @param severityMap severity map for vs
	 * @param updateState boolean to update the state information
	 */
	private void updateVsObject(KempVSObject vsObject,Map<String, Object> vsDetails,Map<String,Integer> severityMap,boolean updateState){
		vsObject.setVsName((String)vsDetails.get("vsName"));
		vsObject.setVsIpAddress((String)vsDetails.get("ipAddress"));
		vsObject.setVsPort((Integer)vsDetails.get("port"));
		vsObject.setVsProtocol((String)vsDetails.get("protocol"));
		if(updateState){
			int vsState = (Integer)vsDetails.get("vsState");
			int moStatus = severityMap.get(vsState+"");
			vsObject.setStatus(moStatus);
			vsObject.setState((KempLoadBalancerConstants.MOSTATUS_VS_MOSTATE.get(moStatus)));
			vsObject.setVsState(vsState);
		}
		vsObject.setSchedule((String)vsDetails.get("schedulingMethod"));
		// The VS answered this walk, so it is marked responding again whatever its previous
		// response state was.
		vsObject.setResponseState(true);
		// -1 marks a master VS for updateVsMO; the sub VS path sets the real parent after this
		// call.
		vsObject.setParentVsMoId(-1L);
	}
	/**
	 * Method to compare existing VS details with newly discovered VS details
	 * @param vsDetails newly discovered Vs details
	 * @param oldVs existing Vs details
	 * @return boolean true, if variables are changed,else false
	 */
	private boolean compareVs(Map<String,Object> vsDetails,Map<String,Object> oldVs){
		if(!(vsDetails.get("vsState")).equals((oldVs.get("vsState")))) {
			OpManagerLogger.LBOUT.log("KempTopoUtil.compareVs:: vsstate not equal..new state::  "+(vsDetails.get("vsState"))+" ::old State "+(oldVs.get("vsState")),1);
			return true;
		}
		if(!(vsDetails.get("ipAddress")).equals((oldVs.get("vsIpAddress")))){
			OpManagerLogger.LBOUT.log("KempTopoUtil.compareVs:: vs ipAddress not equal..new ipAddress::  "+(vsDetails.get("ipAddress"))+" ::old ipAddress "+oldVs.get("vsIpAddress"),1);
			return true;
		}
		if(!(vsDetails.get("port")).equals((oldVs.get("vsPort")))){
			OpManagerLogger.LBOUT.log("KempTopoUtil.compareVs:: vs Port not equal..new Port::  "+(vsDetails.get("port"))+" ::old Port "+oldVs.get("vsPort"),1);
			return true;
		}
		
		if(!(vsDetails.get("protocol")).equals((oldVs.get("vsProtocol")))){
			OpManagerLogger.LBOUT.log("KempTopoUtil.compareVs:: vs protocol not equal..new protocol::  "+(vsDetails.get("protocol"))+" ::old protocol "+oldVs.get("vsProtocol"),1);
			return true;
		}
		if(!(vsDetails.get("schedulingMethod")).equals((oldVs.get("schedule")))){
			OpManagerLogger.LBOUT.log("KempTopoUtil.compareVs:: vs schedulingMethod not equal..new schedulingMethod::  "+(vsDetails.get("schedulingMethod"))+" ::old schedulingMethod "+oldVs.get("schedule"),1);
			return true;
		}
		// A VS that was marked not responding and has now answered counts as changed. Its downTime
		// and NoOfPollMiss rows are removed first so a later miss starts counting from 1 again.
		if(!(Boolean)oldVs.get("responseState")){
			removeNotReponseStateEntries((Long)oldVs.get("vsMoId"));
			OpManagerLogger.LBOUT.log("KempTopoUtil.compareVs:: old vs responseState is false. now we got response for:: "+(vsDetails.get("ipAddress"))+":"+vsDetails.get("port"),1);
			return true;
		}
		return false;
		
	}
	
	/**
	 * This Method will be used to remove old entry Device additional params
	 * @param moId: moid for RS/Vs 
	 */
	public void removeNotReponseStateEntries(Long moId){
		try {
			DataObject dataObject = APIUtil.getInstance().getDeviceAdditionalParamsDo(moId, null);
			if(!dataObject.isEmpty()){
				Row downTimeRow = dataObject.getRow("DeviceAdditionalParams",new Criteria(new Column("DeviceAdditionalParams", "PROPNAME"), "downTime", 0));
				Row pollMissRow = dataObject.getRow("DeviceAdditionalParams",new Criteria(new Column("DeviceAdditionalParams", "PROPNAME"), "NoOfPollMiss", 0));
				dataObject.deleteRow(downTimeRow);
				dataObject.deleteRow(pollMissRow);
				DataAccess.update(dataObject);
			}
		} catch (Exception e) {
			OpManagerLogger.LBERR.log("KempTopoUtil.removeNotReponseStateEntries: Exception :: "+e.getMessage(),1);
			e.printStackTrace();
		}
	}
	/**
	 * Method to add new vs object
	 * @param lbMoName LB mo name
	 * @param vsObjectList Added vs object list
	 */
	private void addVsMO(String lbMoName,List<KempVSObject> vsObjectList){
		try {
			DataObject dataObject = DataAccess.constructDataObject();
			Map<String,Long> pdMap = LoadBalancerUtil.getInstance().getPDDetails(lbMoName, KempLoadBalancerConstants.VS_PDLIST.toArray(new String[0]));
			DataObject selDo = LoadBalancerUtil.getInstance().getInstanceDataDO(new ArrayList<Long>(pdMap.values()));
			for(KempVSObject vsObj : vsObjectList){
				// A parent moid other than -1 marks a sub VS, which needs a row linking it to its
				// master.
				if(vsObj.getParentVsMoId() != -1){
					Row mapRow = new Row("KempSubVSMapping");
					mapRow.set("VSMOID", vsObj.getVsMoId());
					mapRow.set("PARENTVSMOID", vsObj.getParentVsMoId());
					dataObject.addRow(mapRow);
				}
				for (String pdName : KempLoadBalancerConstants.VS_PDLIST) {
					Long pdId = pdMap.get(pdName);
					if(pdId != null)
					{
						// Instance values are "." plus the index, so VS index 5 matches the row
						// with INSTANCE ".5" for that poll id.
						Row row = selDo.getRow("InstanceData", new Criteria(new Column("InstanceData", "POLLID"), pdId,0).and(new Criteria(new Column("InstanceData", "INSTANCE"), "."+vsObj.getVsIndex(),0)));
						if(row != null){
							row.set("VALUE", vsObj.getVsName());
							selDo.updateRow(row);
						}else{
							Row newRow = new Row("InstanceData");
							newRow.set("POLLID", pdId);
							newRow.set("INSTANCE", "."+vsObj.getVsIndex());
							newRow.set("FULL_INSTANCE", "."+vsObj.getVsIndex());
							newRow.set("VALUE", vsObj.getVsName());
							selDo.addRow(newRow);
						}
					}
					
				}
				topoAPI.addObject(vsObj);
				LoadBalancerUtil.getInstance().addKempVsToCache(lbMoName, vsObj);
			}
			// A clone is committed, and the original selDo is what is sent on under server role 2.
			DataAccess.update((DataObject)selDo.clone());
			if( NmsUtil.getServerRole() == 2){
				ITOMEEDataTransfer.getInstance().sendData(selDo, 568, 1, 2);
				ITOMEEDataTransfer.getInstance().sendData(DataObjectUtil.getDataObject(vsObjectList),566, 1, null, null, null);
			}
			// The mapping rows are inserted only when at least one new object is a sub VS.
			if(!dataObject.isEmpty()){
				DataAccess.add((DataObject)dataObject.clone());
				if( NmsUtil.getServerRole() == 2){
					ITOMEEDataTransfer.getInstance().sendData(dataObject,567, 0, 2);
				}
			}
			addAuditForAddObject(lbMoName, vsObjectList);
		} catch (Exception e) {
			OpManagerLogger.LBERR.log("KempTopoUtil.addVsMO:: Exception while while add VS MO:: Error message:: "+e.getMessage(),1);
			e.printStackTrace();
		}
	}
	/**
	 * Method to update vs MO details
	 * @param lbMoName Lb MO name
	 * @param vsObjectList VS list which has the changes
	 */
	private void updateVsMO(String lbMoName,List<KempVSObject> vsObjectList){
		List<Long> idList = new ArrayList<Long>();
		Map<Long,Long> vsSubMap = new HashMap<Long, Long>();
		try {
			Map<String,Long> pdMap = LoadBalancerUtil.getInstance().getPDDetails(lbMoName, KempLoadBalancerConstants.VS_PDLIST.toArray(new String[0]));
			DataObject selDo = LoadBalancerUtil.getInstance().getInstanceDataDO(new ArrayList<Long>(pdMap.values()));
			
			for(KempVSObject vsObj : vsObjectList){
				// Masters carry -1 after updateVsObject, so only sub VS whose parent was set again
				// are collected here.
				if(vsObj.getParentVsMoId() != -1){
					idList.add(vsObj.getVsMoId());
					vsSubMap.put(vsObj.getVsMoId(), vsObj.getParentVsMoId());
				}
				for (String pdName : KempLoadBalancerConstants.VS_PDLIST) {
					Long pdID =  pdMap.get(pdName);
					if(pdID != null)
					{
						Row row = selDo.getRow("InstanceData", new Criteria(new Column("InstanceData", "POLLID"), pdID,0).and(new Criteria(new Column("InstanceData", "INSTANCE"), "."+vsObj.getVsIndex(),0)));
						if(row != null){
							row.set("VALUE", vsObj.getVsName());
							selDo.updateRow(row);
						}else{
							Row newRow = new Row("InstanceData");
							newRow.set("POLLID", pdID);
							newRow.set("INSTANCE","."+vsObj.getVsIndex());
							newRow.set("FULL_INSTANCE", "."+vsObj.getVsIndex());
							newRow.set("VALUE", vsObj.getVsName());
							selDo.addRow(newRow);
						}
					}
					
				}
				topoAPI.updateObject(vsObj);
				LoadBalancerUtil.getInstance().addKempVsToCache(lbMoName, vsObj);
			}
			DataAccess.update((DataObject)selDo.clone());
			SelectQuery squery = new SelectQueryImpl(new Table("KempSubVSMapping"));
			squery.addSelectColumn(new Column("KempSubVSMapping","*" ));
			// Selects every mapping row whose VSMOID is among the changed sub VS moids.
			Criteria crit = new Criteria(new Column("KempSubVSMapping","VSMOID" ),idList.toArray(),8);
			squery.setCriteria(crit);		
			DataObject dobj = DataAccess.get(squery);
			boolean isupdated = false;
			if(!dobj.isEmpty()){
				Iterator<Row> itr = dobj.getRows("KempSubVSMapping");
				while(itr.hasNext()){
					Row row =  itr.next();
					Long vsmoid = row.getLong("VSMOID");
					// The new parent comes from the pairs collected in the loop above, keyed by
					// the row's own VSMOID.
					if(vsmoid != null){
						row.set("PARENTVSMOID", vsSubMap.get(vsmoid));
						dobj.updateRow(row);
						isupdated = true;
					}
				}
			}
			if( NmsUtil.getServerRole() == 2){
				ITOMEEDataTransfer.getInstance().sendData(selDo, 568, 1, 2);
			}
			// The mapping rows are committed and sent on only when at least one of them was
			// rewritten.
			if(isupdated){
				DataAccess.update((DataObject)dobj.clone());
				if( NmsUtil.getServerRole() == 2){
					ITOMEEDataTransfer.getInstance().sendData(dobj,567, 1, 2);
				}
			}
		} catch (Exception e) {
			OpManagerLogger.LBERR.log("KempTopoUtil.updateVsMO:: Exception while while update VS MO:: Error message:: "+e.getMessage(),1);
			e.printStackTrace();
		}
	}
	
	/**
	 * Method to discover VS details using oids.
	 * @param managedObject
	 * @param target
	 * @param allVSMap : index and vs details for Master VS
	 * @param allSubVSMap : index and vs details for Slave VS
	 * @param vsIPVsInstance : Vs ip:port and index
	 */
	public void discoverVSInventoryOids(ManagedObject managedObject, SnmpTarget target,Map<Integer, Map<String, Object>> allVSMap,Map<Integer, Map<String, Object>> allSubVSMap,Map<String,Integer> vsIPVsInstance){
		discoverVSInventoryOids(managedObject, target, allVSMap, allSubVSMap, vsIPVsInstance,false,0);
	}
	
	/**
	 * Method to discover VS details using oids.
	 * @param managedObject
	 * @param target
	 * @param allVSMap : index and vs details for Master VS
	 * @param allSubVSMap : index and vs details for Slave VS
	 * @param vsIPVsInstance : Vs ip:port and index
	 * @param isRediscover : to determine method called from rediscover OR device adding
	 * @param oldVsSize : old vs details size.
	 */
	public void discoverVSInventoryOids(ManagedObject managedObject, SnmpTarget target,Map<Integer, Map<String, Object>> allVSMap,Map<Integer, Map<String, Object>> allSubVSMap,Map<String,Integer> vsIPVsInstance, boolean isRediscover,int oldVsSize){
		try {
			int logSeverity = 4;
			List<Integer> deletedIndex = LoadBalancerUtil.getInstance().getKempVsIndexFromDeletedCache(managedObject.getName());
			if(!isRediscover){
				logSeverity = 1;
			}
			target.setSnmpOID(KempLoadBalancerConstants.VS_DESCRIPTION);
			// A null result means the device returned no VS rows, so nothing is added and the
			// callers see empty maps.
			SnmpVarBind varbinds[][] = target.snmpGetAllVariableBindings();
			if(varbinds == null){
				OpManagerLogger.LBERR.log("KempTopoUtil.discoverVSInventoryOids:: There is no virtual service in Load balancer:: LB name: "+managedObject.getName(),1);
				return;
			}
			int varLength = varbinds.length;
			
			boolean raiseEvent = false;
			// During rediscovery the event fires only when the count crosses from at most 100 to
			// more than 100: an old size of 90 with 120 rows raises it, while 120 to 130 does not.
			// The count includes rows later skipped as deleted.
			if(isRediscover && oldVsSize <= 100 && varLength > 100){
				raiseEvent = true;
			}else if(!isRediscover && varLength > 100){
				raiseEvent = true;
			}
			if(raiseEvent){
				Properties evtPrp = new Properties();
				evtPrp.put("ALARMCODE", "KEMP_VS_EXCEED_"+managedObject.getMoID());
				evtPrp.put("EVENTTYPE", "KEMP_VS_EXCEED");
				evtPrp.put("displayName",managedObject.getDisplayName());
				String msg = MessageFormat.format(NmsUtil.GetString("webclient.kemp.vs.exceed"), RebrandingUtil.getInstance().getProductName());
				OpManagerServerUtil.generateEvent(managedObject.getName(), 3,"KEMP_VS_EXCEED_"+managedObject.getMoID(),
						((OpManagerObject)managedObject).getCategory(), msg,evtPrp);
			}
			
			for(int i=0;i<varLength;i++)
			{
				// The instance is the OID text with the table prefix and the following dot
				// removed, so the row for instance 12 gives "12".
				String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(KempLoadBalancerConstants.VS_DESCRIPTION+".", "");
				int instance =new Integer(instanceStr);
				// Indexes the user deleted are left out during rediscovery, so checkAndUpdateVS
				// never recreates them.
				if(isRediscover && deletedIndex != null && deletedIndex.contains(instance)){
					OpManagerLogger.LBOUT.log("KempTopoUtil.discoverVSInventoryOids:: VS is in deleted state. So skip the VS index:: "+instanceStr,logSeverity);
					continue;
				}
				String description = varbinds[i][0].getVariable().toString();
				OpManagerLogger.LBOUT.log("KempTopoUtil.discoverVSInventoryOids:: Kemp VS index:: "+instanceStr+" :: description:: "+description,logSeverity);
				// Fields are split on single spaces. A description containing "slave" is read as a
				// sub VS: protocol at field 0, parent ip:port at field 2, schedule at field 3. Any
				// other description is a master: protocol at 0, ip:port at 1, schedule at 2. For
				// example, "tcp host:80 rr" gives protocol "tcp", address "host", port 80 and
				// schedule "rr".
				String[] temp = description.split(" ");
				if(description.contains("slave"))
				{
					Map<String, Object> subVsMap = new HashMap<String, Object>();
					String[] ipport = temp[2].split(":");
					subVsMap.put("protocol",temp[0]);
					subVsMap.put("parentIPWithPort",temp[2]);
					subVsMap.put("ipAddress",ipport[0]);
					subVsMap.put("port",new Integer(ipport[1]));
					subVsMap.put("schedulingMethod",temp[3]);
					subVsMap.put("instance",instance);
					allSubVSMap.put(instance, subVsMap);
				}
				else
				{
					Map<String, Object> vsMap = new HashMap<String, Object>();
					String[] ipport = temp[1].split(":");
					vsMap.put("ipAddress",ipport[0]);
					vsMap.put("port",new Integer(ipport[1]));
					vsMap.put("ipWithPort",temp[1]);
					vsMap.put("protocol",temp[0]);
					vsMap.put("schedulingMethod",temp[2]);
					vsMap.put("instance",instance);
					allVSMap.put(instance, vsMap);
					// Only masters are registered by their ip:port text, so a sub VS can find its
					// parent only when its parent field has exactly the same text.
					vsIPVsInstance.put(temp[1], instance);
				}
			}
			
			target.setSnmpOID(KempLoadBalancerConstants.VS_NAME);
			varbinds = target.snmpGetAllVariableBindings();
			varLength = varbinds.length;
			for(int i=0;i<varLength;i++)
			{
				String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(KempLoadBalancerConstants.VS_NAME+".", "");
				int instance =new Integer(instanceStr);
				if(isRediscover && deletedIndex != null && deletedIndex.contains(instance)){
					OpManagerLogger.LBOUT.log("KempTopoUtil.discoverVSInventoryOids:: VS is in deleted state. So skip the VS index:: "+instanceStr,logSeverity);
					continue;
				}
				String value = varbinds[i][0].getVariable().toString();
				OpManagerLogger.LBOUT.log("KempTopoUtil.discoverVSInventoryOids:: VS index:: "+instanceStr+" :: name:: "+value,logSeverity);
				// A name can belong to a master or a sub VS, so both maps are tried in that order.
				Map vsMap = allVSMap.get(new Integer(instanceStr));	
				if(vsMap == null){
					vsMap=allSubVSMap.get(new Integer(instanceStr));
				}
				if(vsMap == null){
					OpManagerLogger.LBOUT.log("KempTopoUtil.discoverVSInventoryOids:: VS Map is null. so skip the VS for:: "+instanceStr+" :: name:: "+value,logSeverity);
					continue;
				}
				vsMap.put("vsName",value);
				
			}
			
			
			target.setSnmpOID(KempLoadBalancerConstants.VS_STATE);
			varbinds = target.snmpGetAllVariableBindings();
			varLength = varbinds.length;
			for(int i=0;i<varLength;i++)
			{
				String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(KempLoadBalancerConstants.VS_STATE+".", "");
				int instance =new Integer(instanceStr);
				if(isRediscover && deletedIndex != null && deletedIndex.contains(instance)){
					OpManagerLogger.LBOUT.log("KempTopoUtil.discoverVSInventoryOids:: VS is in deleted state. So skip the VS index:: "+instanceStr,logSeverity);
					continue;
				}
				String value = varbinds[i][0].getVariable().toString();
				OpManagerLogger.LBOUT.log("KempTopoUtil.discoverVSInventoryOids:: Kemp VS index:: "+instanceStr+" :: state:: "+value,logSeverity);
				Map vsMap = allVSMap.get(new Integer(instanceStr));	
				if(vsMap == null){
					vsMap=allSubVSMap.get(new Integer(instanceStr));
				}
				if(vsMap == null){
					OpManagerLogger.LBOUT.log("KempTopoUtil.discoverVSInventoryOids:: VS Map is null. so skip the VS for:: "+instanceStr+" :: state:: "+value,logSeverity);
					continue;
				}
				// A state value that is not numeric throws here, which ends the walk through the
				// outer handler.
				int vsState = new Integer(value);
				vsMap.put("vsState",vsState);
			}
		}catch (Exception e) {
			OpManagerLogger.LBERR.log("KempTopoUtil.discoverVSInventoryOids: Exception :: "+e.getMessage(),1);
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Method to get Real server details using oids. 
	 * @param managedObject
	 * @param target 
	 * @param allRSMap : Rs instance and details
	 */
	public void discoverRsInventoryOids(ManagedObject managedObject, SnmpTarget target,Map<Integer, Map<String, Object>> allRSMap){
		discoverRsInventoryOids(managedObject, target, allRSMap, false, 0);
	}
	
	/**
	 * Method to get Real server details using oids. 
	 * @param managedObject
	 * @param target
	 * @param allRSMap : Rs instance and details
	 * @param isRediscover : to determine method called from rediscover OR device adding
	 * @param oldRsSize : old rs details size
	 */
	public void discoverRsInventoryOids(ManagedObject managedObject, SnmpTarget target,Map<Integer, Map<String, Object>> allRSMap,boolean isRediscover,int oldRsSize){
		try {
			List<Integer> deletedRS = LoadBalancerUtil.getInstance().getKempRsIndexFromDeletedCache(managedObject.getName());
			int logSeverity = 4;
			if(!isRediscover){
				logSeverity = 1;
			}
			target.setSnmpOID(KempLoadBalancerConstants.RS_DESCRIPTION);
			SnmpVarBind varbinds[][] = target.snmpGetAllVariableBindings();
			if(varbinds == null){
				OpManagerLogger.LBERR.log("KempTopoUtil.discoverRsInventoryOids:: No Real server found for : "+managedObject.getName(),1);
				return;
			}
			int varLength = varbinds.length;
			
			boolean raiseEvent = false;
			// Same crossing rule as for VS: during rediscovery the event fires only when the old
			// size was at most 100 and more than 100 rows are walked now.
			if(isRediscover && oldRsSize<=100 && varLength > 100){
				raiseEvent = true;
			}else if(!isRediscover && varLength > 100){
				raiseEvent = true;
			}
			if(raiseEvent){
				Properties evtPrp = new Properties();
				evtPrp.put("ALARMCODE", "KEMP_RS_EXCEED_"+managedObject.getMoID());
				evtPrp.put("EVENTTYPE", "KEMP_RS_EXCEED");
				evtPrp.put("displayName",managedObject.getDisplayName());
				String msg = MessageFormat.format(NmsUtil.GetString("webclient.kemp.rs.exceed"), RebrandingUtil.getInstance().getProductName());
				OpManagerServerUtil.generateEvent(managedObject.getName(), 3,"KEMP_RS_EXCEED_"+managedObject.getMoID(),((OpManagerObject)managedObject).getCategory(), 
						msg,evtPrp);
			}
			
			for(int i = 0;i<varLength;i++)
			{
				String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(KempLoadBalancerConstants.RS_DESCRIPTION+".", "");
				int instance = new Integer(instanceStr);
				if(isRediscover && deletedRS != null && deletedRS.contains(instance)){
					OpManagerLogger.LBOUT.log("KempTopoUtil.discoverRsInventoryOids: RS is in deleted state.So skip the  RS index:: "+instanceStr,logSeverity);
					continue;
				}
				String description = varbinds[i][0].getVariable().toString();
				OpManagerLogger.LBOUT.log("KempTopoUtil.discoverRsInventoryOids:: Kemp RS index:: "+instanceStr+" :: Description:: "+description,logSeverity);
				String[] temp = description.split(" ");
				Map<String,Object> rsMap = new HashMap<String,Object>();
				String[] ipport = temp[0].split(":");
				rsMap.put("ipAddress",ipport[0]);
				rsMap.put("port",new Integer(ipport[1]));
				rsMap.put("ipWithPort",temp[0]);
				rsMap.put("weight",new Integer(temp[2]));
				rsMap.put("instance",instance);
				allRSMap.put(instance, rsMap);
			}
			
			target.setSnmpOID(KempLoadBalancerConstants.RS_STATE);
			varbinds = target.snmpGetAllVariableBindings();
			varLength = varbinds.length;
			for(int i = 0;i<varLength;i++)
			{
				String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(KempLoadBalancerConstants.RS_STATE+".", "");
				int instance = new Integer(instanceStr);
				String value = varbinds[i][0].getVariable().toString();
				OpManagerLogger.LBOUT.log("KempTopoUtil.discoverRsInventoryOids:: Kemp RS index:: "+instanceStr+" :: state:: "+value,logSeverity);
				// Here the deleted check comes after the value is read and logged, which changes
				// only what appears in the log.
				if(isRediscover && deletedRS != null && deletedRS.contains(instance)){
					OpManagerLogger.LBOUT.log("KempTopoUtil.discoverRsInventoryOids:: RS map is in deleted state. So skip the RS index:: "+instanceStr+" :: state:: "+value,logSeverity);
					continue;
				}
				Map rsMap = allRSMap.get(instance);
				if(rsMap == null){
					OpManagerLogger.LBOUT.log("KempTopoUtil.discoverRsInventoryOids:: RS map is null. So skip the RS index:: "+instanceStr+" :: state:: "+value,logSeverity);
					continue;
				}
				int rsState = new Integer(value);
				rsMap.put("rsState",rsState);
			}
			
			target.setSnmpOID(KempLoadBalancerConstants.RS_VS_INDEX);
			varbinds = target.snmpGetAllVariableBindings();
			varLength = varbinds.length;
			for(int i = 0;i<varLength;i++){
				String instanceStr = varbinds[i][0].getObjectID().toString().replaceFirst(KempLoadBalancerConstants.RS_VS_INDEX+".", "");
				int instance = new Integer(instanceStr);
				if(isRediscover && deletedRS != null && deletedRS.contains(instance)){
					OpManagerLogger.LBOUT.log("KempTopoUtil.discoverRsInventoryOids: RS is in deleted state.So skip the  RS index:: "+instanceStr,logSeverity);
					continue;
				}
				String value = varbinds[i][0].getVariable().toString();
				OpManagerLogger.LBOUT.log("KempTopoUtil.discoverRsInventoryOids: Kemp RS index:: "+instanceStr+" :: VS index:: "+value,logSeverity);
				Map rsMap = allRSMap.get(instance);
				if(rsMap == null){
					OpManagerLogger.LBOUT.log("KempTopoUtil.discoverRsInventoryOids:: RS map is null. So skip the RS index:: "+instanceStr+" :: VS index:: "+value,logSeverity);
					continue;
				}
				int rsVsIndex = new Integer(value);
				// rsVsIndex is the VS instance this RS belongs to; checkAndUpdateRS resolves it to
				// a VS moid through the VS index map.
				rsMap.put("rsVsIndex",rsVsIndex);
			}
		} catch (Exception e) {
			OpManagerLogger.LBERR.log("KempTopoUtil.discoverRsInventoryOids: Exception :: "+e.getMessage(),1);
			e.printStackTrace();
		}
		
	}
	/**
	 * Method to get Real server details for LB using oids and rediscover existing RS
	 * @param vsIndexMap : {@link Map}
	 * @param managedObject : LB managed object
	 * @param target : SnmpTarget
	 * @param isAlarmSuppressed : If alarm is suppressed for the device
	 */
	private void rediscoverKempRS(Map<Integer,Long> vsIndexMap, ManagedObject managedObject, SnmpTarget target, boolean isAlarmSuppressed){
		try{
			Map<Integer,Map<String,Object>> allRSMap = new HashMap<Integer, Map<String,Object>>();
			Map<Long,Map<String,Object>> oldRSMap = LoadBalancerUtil.getInstance().getKempRsFromCache(managedObject.getName());
			if(oldRSMap==null){
				oldRSMap=new HashMap<Long,Map<String,Object>>();
			}
			discoverRsInventoryOids(managedObject, target, allRSMap,true,oldRSMap.size());
			checkAndUpdateRS(managedObject, vsIndexMap, allRSMap,isAlarmSuppressed);
		} catch (Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Method for checking rs availability and parent information. If any new RS add it to db
	 * @param lbMo : LB managed object
	 * @param vsIndexMap : for finding VS information
	 * @param allRSMap : newly discoverd rs details from snmp
	 * @param isAlarmSuppressed : boolean for determing whether alarm is suppressed or not
	 */
	private void checkAndUpdateRS(ManagedObject lbMo,Map<Integer,Long> vsIndexMap, Map<Integer,Map<String,Object>> allRSMap,boolean isAlarmSuppressed){
		try{
			List<KempRSObject>  newlyAddedRSList = new ArrayList<KempRSObject>();
			List<KempRSObject> modifiedRSList = new ArrayList<KempRSObject>();
			Map<Long,Map<String,Object>> oldRSMap = LoadBalancerUtil.getInstance().getKempRsFromCache(lbMo.getName());
			Map<Integer,Long> rsIndexMap = LoadBalancerUtil.getInstance().getKempRsIndexFromCache(lbMo.getName());
			if(rsIndexMap == null){
				rsIndexMap = new HashMap<Integer,Long>();
			}
			
			List<Integer> unmanagedRs = LoadBalancerUtil.getInstance().getKempUnmanagedRsIndex(lbMo.getName());
			if(unmanagedRs==null){
				unmanagedRs = new ArrayList<Integer>();
			}
			
			Map<String,Integer> severityMap = LoadBalancerUtil.getInstance().getSeverityMap("KempRealServer");
			
			String lbMoName = lbMo.getName();
			// Same probe-suffix handling as for VS names, so a new RS at index 4 under load
			// balancer "lb1.7" with probe key 7 is named "lb1_RS_4.7".
			long probeID = -1;
			if(NmsUtil.getServerRole() == 2){
				probeID = Long.parseLong(NmsUtil.getProbeKey());
				if(lbMoName.endsWith("."+probeID)){
					lbMoName = lbMoName.substring(0, lbMoName.length() - ("."+probeID).length());
				}
			}
			
			for(Map.Entry<Integer,Map<String,Object>> entry : allRSMap.entrySet()){
				int rsIndex = entry.getKey();
				Map<String,Object> rsDetails = entry.getValue();
				Long moId = rsIndexMap.get(rsIndex);
				if(moId == null){
					OpManagerLogger.LBOUT.log("KempTopoUtil.checkAndUpdateRS:: New RS found: RS details:: "+rsDetails,1);
					KempRSObject rsObject  = new KempRSObject();
					String moName;
					if(NmsUtil.getServerRole() == 2){
						moName = lbMoName+"_RS_"+rsIndex+"."+probeID;
					}else{
						moName = lbMoName+"_RS_"+rsIndex;
					}
					rsObject.setName(moName);
					try {
						// Each new RS is handled in its own try block, so a bad entry is logged
						// and the remaining RS are still processed.
						fillRsObjectValues(rsObject, rsDetails, severityMap, lbMo);
						Integer vsIndex = (Integer) rsDetails.get("rsVsIndex");
						if(vsIndex!=null){
							// An RS whose VS is not in the map from the VS pass is left out of
							// this run; it has no index-map entry, so the next rediscovery treats
							// it as new again.
							if(vsIndexMap.get(vsIndex)==null){
								OpManagerLogger.LBOUT.log("KempTopoUtil.checkAndUpdateRS:: There is no VS details for Rs:: "+rsDetails+" :: vs index:: "+vsIndex,1);
								continue;
							}
							rsObject.setVsMoId(vsIndexMap.get(vsIndex));
							newlyAddedRSList.add(rsObject);
						}else{
							OpManagerLogger.LBOUT.log("KempTopoUtil.checkAndUpdateRS:: There is no rsVsIndex in  RS details:: "+rsDetails+" :: vs index:: "+vsIndex,1);
						}
					} catch (Exception e) {
						OpManagerLogger.LBERR.log("KempTopoUtil.checkAndUpdateRS: Exception while setting new RS details for: "+rsDetails+" :: Exception is:: "+e.getMessage(),1);
						e.printStackTrace();
					}
				}else{
					// Like the VS path, this uses the old entry without a null check, so every
					// moid in the RS index map is expected to have an entry in the old RS cache.
					Map<String,Object> oldRs = oldRSMap.remove(moId);
					String  moName = (String)oldRs.get("name");
					boolean updated = compareRS(oldRs, rsDetails);
					if(updated){
						KempRSObject rsObject = (KempRSObject)topoAPI.getByName(moName);
						rsObject.setRsIpAddress((String)rsDetails.get("ipAddress"));
						rsObject.setRsPort((Integer)rsDetails.get("port"));
						// The display name is rebuilt from the walked address and port, so it
						// follows address changes.
						rsObject.setDisplayName(rsDetails.get("ipAddress")+":"+rsDetails.get("port"));
						rsObject.setWeight((Integer)rsDetails.get("weight"));
						int state = (Integer)rsDetails.get("rsState");
						int moStatus = severityMap.get(state+"");
						rsObject.setResponseState(true);
						// Address, port, weight and response state are applied even while
						// suppressed; only the state change is held back, under the same rule as
						// for VS, and it is retried on the next rediscovery.
						if(!(oldRs.get("rsState")).equals((rsDetails.get("rsState")))){
							String oldStateStr = KempLoadBalancerConstants.RS_STATEMAP.get((Integer)oldRs.get("rsState"));
							String newStateStr = KempLoadBalancerConstants.RS_STATEMAP.get(state);
							if( (isAlarmSuppressed || unmanagedRs.contains(rsIndex)) && (moStatus != clearSeverity) ){
								// If the device is in maintenance/suppressed status  don't update the state for device. 
							}else{
								rsObject.setStatus(moStatus);
								rsObject.setState((KempLoadBalancerConstants.MOSTATUS_VS_MOSTATE.get(moStatus)));
								rsObject.setRsState(state);
								Properties evtPrp = new Properties();
								evtPrp.put("EVENTTYPE", "KEMP_RS_STATE");
								evtPrp.put("displayName",lbMo.getDisplayName());
								String alarmMsg = MessageFormat.format(NmsUtil.GetString("webclient.kemp.rs.status.changed"), rsObject.getDisplayName(),oldStateStr,newStateStr);
								evtPrp.put("ALARMCODE", "KEMP_RS_STATE_"+rsObject.getMoID());
								OpManagerServerUtil.generateEvent(lbMo.getName(), moStatus, "KEMP_RS_"+rsObject.getMoID(),((OpManagerObject)lbMo).getCategory(), 
										alarmMsg, evtPrp);
								OpManagerLogger.LBOUT.log("KempTopoUtil.checkAndUpdateRS::Real Server ("+rsObject.getDisplayName()+") state has been changed from "+oldStateStr+" to "+newStateStr,1);
							}
						}
						
						modifiedRSList.add(rsObject);
					}
				}
			}
			// Not-responding RS are appended to modifiedRSList, so this call has to come before
			// updateRsMO.
			checkNotRespondingStateForRs(oldRSMap, modifiedRSList);
			if(!newlyAddedRSList.isEmpty()){
				addRsMO(lbMo.getName(), newlyAddedRSList);
			}
			if(!modifiedRSList.isEmpty()){
				updateRsMO(lbMo.getName(), modifiedRSList);
			}
		} catch (Exception e) {
			OpManagerLogger.LBERR.log("KempTopoUtil.checkAndUpdateRS: Exception while rediscovering RS: "+e.getMessage(),1);
			e.printStackTrace();
		}
	}
	
	/**
	 * Method to check the notRespondingState for Rs.
	 * @param oldRSMap : Old RS Map
	 * @param modifiedRSList : New modified RS list
	 * @throws Exception
	 */
	public void checkNotRespondingStateForRs(Map<Long,Map<String,Object>> oldRSMap,List<KempRSObject> modifiedRSList) throws Exception{
		if(oldRSMap == null || oldRSMap.isEmpty()){
			return;
		}
		for(Map.Entry<Long,Map<String,Object>> entry : oldRSMap.entrySet()){
			long moId = entry.getKey();
			Map<String,Object> oldRs = entry.getValue();
			String  moName = (String)oldRs.get("name");
			boolean previousResponseState = (Boolean)oldRs.get("responseState");
			OpManagerLogger.LBOUT.log("KempTopoUtil.checkNotRespondingStateForRs:: Didn't get response for rs index:"+oldRs.get("rsIndex")+" :: RS displayname::: "+oldRs.get("displayName"),1);
			if(previousResponseState){
				Map<String,String> propUpdateMap = new HashMap<>();
				propUpdateMap.put("downTime", System.currentTimeMillis()+"");
				propUpdateMap.put("NoOfPollMiss", "1");
				APIUtil.getInstance().updateDeviceAdditionalParams(moId, propUpdateMap);
				KempRSObject rsObject = (KempRSObject)topoAPI.getByName(moName);
				rsObject.setResponseState(false);
				modifiedRSList.add(rsObject);
			}else{
				DataObject dataObject = APIUtil.getInstance().getDeviceAdditionalParamsDo(moId, "NoOfPollMiss");
				if(!dataObject.isEmpty()){
					Row row = dataObject.getRow("DeviceAdditionalParams");
					int misPoll = Integer.parseInt(row.getString("PROPVALUE"));
					row.set("PROPVALUE", (++misPoll)+"");
					dataObject.updateRow(row);
					DataAccess.update(dataObject);
				}
			}
		}
	}
	
	/**
	 * Method for comparing old RS with new RS
	 * @param oldRs : Old RS map
	 * @param newRS : New RS map
	 * @return {@link Boolean} : Determine values are changed or not
	 */
	private boolean compareRS(Map<String,Object> oldRs,Map<String,Object> newRS){
		if(!(oldRs.get("rsState")).equals((newRS.get("rsState")))){
			OpManagerLogger.LBOUT.log("KempTopoUtil.compareRS: RS State changed for  index :"+newRS.get("instance")+" ::old state "+oldRs.get("rsState")+" :: new state:: "+(newRS.get("rsState")),1);
			return true;
		}
		if(!(oldRs.get("weight")).equals((newRS.get("weight")))){
			OpManagerLogger.LBOUT.log("KempTopoUtil.compareRS: RS weight changed for Index:: "+newRS.get("instance")+" ::old weight "+oldRs.get("weight")+" :: new weight:: "+newRS.get("weight"),1);
			return true;
		}
		if(!(oldRs.get("rsIpAddress")).equals((newRS.get("ipAddress")))){
			OpManagerLogger.LBOUT.log("KempTopoUtil.compareRS: RS ipAddress changed for Index::"+newRS.get("instance")+" ::old ip "+oldRs.get("rsIpAddress")+" :: new ip:: "+(newRS.get("ipAddress")),1);
			return true;
		}
		if(!(oldRs.get("rsPort")).equals((newRS.get("port")))){
			OpManagerLogger.LBOUT.log("KempTopoUtil.compareRS: RS port changed for Index :: "+newRS.get("instance")+"::old port "+oldRs.get("rsPort")+" :: new port:: "+(newRS.get("port")),1);
			return true;
		}
		//below check will make sure that whenever RS comes up from response state server will update this.
		if(!(Boolean)oldRs.get("responseState")){
			removeNotReponseStateEntries((Long)oldRs.get("rsMoId"));
			OpManagerLogger.LBOUT.log("KempTopoUtil.compareRS: Didn't get response for previous poll. now we got response. going to update response state for Index ::"+newRS.get("instance")+" display name: "+(oldRs.get("rsIpAddress"))+":"+oldRs.get("rsPort"),1);
			return true;
		}
		return false;
	}
	
	/**
	 * Method to add new RS details to MO
	 * @param lbMoName LB MO name
	 * @param addList newly added RS list
	 */
	private void addRsMO(String lbMoName,List<KempRSObject> addList){
		try {
			Map<String,Long> pdMap = LoadBalancerUtil.getInstance().getPDDetails(lbMoName, KempLoadBalancerConstants.RS_PDLIST.toArray(new String[0]));
			DataObject selDo = LoadBalancerUtil.getInstance().getInstanceDataDO(new ArrayList<Long>(pdMap.values()));
			for(KempRSObject rsOBj : addList){
				for (String pdName : KempLoadBalancerConstants.RS_PDLIST) {
					Long pdId = pdMap.get(pdName);
					if(pdId != null)
					{
						Row row = selDo.getRow("InstanceData", new Criteria(new Column("InstanceData", "POLLID"), pdId,0).and(new Criteria(new Column("InstanceData", "INSTANCE"), "."+rsOBj.getRsIndex(),0)));
						if(row != null){
							row.set("VALUE", rsOBj.getRsIpAddress());
							selDo.updateRow(row);
						}else{
							Row newRow = new Row("InstanceData");
							newRow.set("POLLID", pdId);
							newRow.set("INSTANCE", "."+rsOBj.getRsIndex());
							newRow.set("FULL_INSTANCE", "."+rsOBj.getRsIndex());
							newRow.set("VALUE", rsOBj.getRsIpAddress());
							selDo.addRow(newRow);
						}
					}
				}
				topoAPI.addObject(rsOBj);
				LoadBalancerUtil.getInstance().addRSToCache(lbMoName, rsOBj);
			}
			DataAccess.update((DataObject)selDo.clone());
			if( NmsUtil.getServerRole() == 2){
				ITOMEEDataTransfer.getInstance().sendData(DataObjectUtil.getDataObject(addList),566, 1, null, null, null);
				ITOMEEDataTransfer.getInstance().sendData(selDo, 568, 1, 2);
			}
			addAuditForAddObject(lbMoName, addList);
		}catch (Exception e) {
			OpManagerLogger.LBERR.log("KempTopoUtil.addRsMO: Exception while adding mo during rediscovery: "+e.getMessage(),1);
			e.printStackTrace();
		}
	}
	
	/**
	 * Only updates topology and cache for each changed RS; InstanceData values are not refreshed
	 * here, so they keep the address recorded when the RS was added. A failure is logged and stops
	 * the remaining updates.
	 */
	public void updateRsMO(String lbMoName,List<KempRSObject> updateList){
		try {
			for(KempRSObject rsOBj : updateList){
				topoAPI.updateObject(rsOBj);
				LoadBalancerUtil.getInstance().addRSToCache(lbMoName, rsOBj);
			}
		}catch (Exception e) {
			OpManagerLogger.LBERR.log("KempTopoUtil.addRsMO: Exception while adding mo during rediscovery: "+e.getMessage(),1);
			e.printStackTrace();
		}
	}
	
	/**
	 * Joins the added object names with ", " and starts a new audit message after every 50 names,
	 * then writes one audit entry per message against the load balancer's moid. Only the last
	 * character is cut from each chunk, so two objects a and b give "a, b,". A missing audit
	 * operation id throws during unboxing, and the handler then only logs, with no entry written.
	 */
	public void addAuditForAddObject(String lbMoName,List list){
		try {
			Map auditOperations = OpManagerServerUtil.auditOperations;
			long operationId = (Long) auditOperations.get("webclient.audit.addnetwork");
			String msg = "";
			List<String> msgList = new ArrayList<String>();
			int i = 0;
			for(Object mo : list){
				msg = msg + ((ManagedObject)mo).getName()+", "; 
				i++;
				// After the 50th, 100th, and each further 50th name the chunk is closed, so 120
				// names give chunks of 50, 50 and 20.
				if(i%50==0){
					msg = msg.substring(0,msg.length()-1);
					msgList.add(msg);
					msg = "";
				}
			}
			if(!"".equals(msg)){
				msg = msg.substring(0,msg.length()-1);
				msgList.add(msg);
			}
			for(String m : msgList){
				m = MessageFormat.format(NmsUtil.GetString("opm.kemp.child.added"), m);
				// The load balancer moid is looked up by name for each chunk, and its text form is
				// passed to doAudit as the last argument.
				AuditUtil.getInstance().doAudit(Long.valueOf(operationId), m, 3, "" + topoAPI.getByName(lbMoName).getMoID());
			}
		}catch(Exception e){
			OpManagerLogger.LBERR.log("KempTopoUtil.addAuditForAddObject: Exception while adding audit entry: "+e.getMessage(),1);
			e.printStackTrace();
		}
	}
}
