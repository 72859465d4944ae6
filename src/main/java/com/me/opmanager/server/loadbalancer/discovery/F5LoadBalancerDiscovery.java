/*
 * Discovers an F5 load balancer's inventory over SNMP and stores it: device version, build and
 * serial number, pools and nodes as database rows, and virtual servers and pool members as
 * topology objects. discoverF5LoadBalancer wraps the device in a runnable and hands it to the Kemp
 * discovery's startDiscovery. run opens one SNMP target, records device details, then stores pools
 * and nodes before building virtual servers and pool members, because those read pool and node ids
 * from the LoadBalancerUtil caches the earlier steps fill. When the server role is 2, names carry
 * the probe id and results are also sent through ITOMEEDataTransfer.
 */
package com.me.opmanager.server.loadbalancer.discovery;

import com.adventnet.me.opmanager.server.snmp.OPMSNMPUtils;
import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.snmp.beans.SnmpTarget;
import com.me.opmanager.extranet.remote.communication.fw.DataObjectUtil;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opmanager.server.loadbalancer.F5LoadBalancerConstants;
import com.me.opmanager.server.loadbalancer.KempLoadBalancerConstants;
import com.me.opmanager.server.loadbalancer.topoobject.LBPMObject;
import com.me.opmanager.server.loadbalancer.topoobject.LBVSObject;
import com.me.opmanager.server.loadbalancer.util.F5TopoUtil;
import com.me.opmanager.server.loadbalancer.util.KempTopoUtil;
import com.me.opmanager.server.loadbalancer.util.LoadBalancerUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class F5LoadBalancerDiscovery {

	/**
	 * Single shared instance, created lazily by getInstance and never replaced afterwards.
	 */
	private static F5LoadBalancerDiscovery discovery = null;
	private TopoAPI topoAPI;
	private F5LoadBalancerDiscovery()
    {
		if(topoAPI == null) {
			// Looked up once when the singleton is built; addPoolMemberMO uses it to add pool
			// member objects to the topology.
			topoAPI		= (TopoAPI)NmsUtil.getAPI("TopoAPI");
		}
    }

    /**
     * Synchronized so that concurrent first callers cannot each construct an instance and
     * overwrite one another.
     */
    public static synchronized F5LoadBalancerDiscovery getInstance()
    {
        if (discovery == null)
        {
        	discovery = new F5LoadBalancerDiscovery();
        }

        return discovery;
    }
    
    /**
     * Non-static inner class so that run can call the outer instance's private add and construct
     * methods and reach its topoAPI.
     */
    class F5LoadBalancerRunnable implements Runnable
	{
		ManagedObject managedObject;
		F5LoadBalancerRunnable(ManagedObject managedObject){
			this.managedObject = managedObject;
		}
		
		@Override
		public void run()
		{			
			SnmpTarget target = null;
			try {
				// One target serves every SNMP query of this run and is released in the finally
				// block, even when a step throws.
				target = OPMSNMPUtils.getSnmpTarget(managedObject);
				//Add data into LB tables
				addLoadBalancerDetails(managedObject, target);

				//Discover VS details from loadbalancer
				boolean isFiveSuppprted = false; 
				// The same false flag goes to all four inventory calls. The pool-member inventory
				// is fetched before the virtual-server objects are built, but it is only used
				// after them.
				Map vsMap = F5TopoUtil.getInstance().discoverVSInventoryOids(managedObject, target, isFiveSuppprted);
				//Discover Pool details from loadbalancer
				Map poolMap = F5TopoUtil.getInstance().discoverPoolInventoryOids(managedObject, target, isFiveSuppprted);
				// Pools and nodes must be stored first: addPoolDetails and addNodeDetails fill the
				// caches that constructVSObject and constructPMObject use to resolve pool and node
				// ids.
				if(!poolMap.isEmpty()) {
					addPoolDetails(managedObject, poolMap);
				}
				//Discover Node details from loadbalancer
				Map nodeMap = F5TopoUtil.getInstance().discoverNodeInventoryOids(managedObject, target, isFiveSuppprted);
				if(!nodeMap.isEmpty()) {
					addNodeDetails(managedObject, nodeMap);
				}
				//Discover Pool Member details from loadbalancer
				Map pmMap = F5TopoUtil.getInstance().discoverPollMemberInventoryOids(managedObject, target, isFiveSuppprted);
				if(!vsMap.isEmpty()) {
					constructVSObject(managedObject, vsMap);
				}
				if(!pmMap.isEmpty()) {
					constructPMObject(managedObject, pmMap);
				}
				//add monitors
				if(!vsMap.isEmpty() || !pmMap.isEmpty()){
					// Monitors are added if either inventory map is non-empty, even when building
					// those objects failed inside their own try block.
					F5TopoUtil.getInstance().addLBMonitorsToDeviceAndDT(managedObject, false);
				}
			}
			catch (Exception e) {
				// An exception that escapes here, such as one from an inventory call, skips every
				// later step of this run; it is only printed.
				e.printStackTrace();			
			}finally {				
				if (target != null)
				{
					target.releaseResources();
				}
			}
		}
	}
    /**
     * Returns the same managed object at once. Discovery itself goes to startDiscovery, so its
     * results are not in place when this method returns.
     */
    public ManagedObject discoverF5LoadBalancer(ManagedObject managedObject){
    	
    	try {
    		F5LoadBalancerRunnable runnable = new F5LoadBalancerRunnable(managedObject);
			KempLoadBalancerDiscovery.getInstance().startDiscovery(runnable);
    	}
    	catch (Exception ex) {
			ex.printStackTrace();				
		}
    	return managedObject;
    	
    }
    private void addLoadBalancerDetails(ManagedObject managedObject,SnmpTarget target) {
    	try {
    		//Discover Version details
    		target.setSnmpOID(F5LoadBalancerConstants.LB_VERSION);
    		String version = target.snmpGet();
    		if(version == null) {
    			// A null version reply ends the method, so neither the version nor the serial
    			// number is stored and the device is not added to the LB cache.
    			return;
    		}
    		OpManagerLogger.LBOUT.log("F5LoadBalancerDiscovery.addLoadbalancerDetails:: LoadMaster mo name:: "+managedObject.getName()+" :: version:: "+version, 1);
    		target.setSnmpOID(F5LoadBalancerConstants.LB_BUILD);
    		//Discover Build details
    		String oidResponse = target.snmpGet();
    		// The two replies are joined; for example, version "12.1" and build "5" give "12.1
    		// Build 5". A null build reply becomes the text "null".
    		version  = version+" Build "+oidResponse;
			OpManagerLogger.LBOUT.log("F5LoadBalancerDiscovery.addLoadbalancerDetails:: LoadMaster mo name:: "+managedObject.getName()+" :: Build:: "+oidResponse, 1);
			//Discover Serial Number details
			target.setSnmpOID(F5LoadBalancerConstants.LB_SERIAL_NUMBER);
			oidResponse = target.snmpGet();
			OpManagerLogger.LBOUT.log("F5LoadBalancerDiscovery.addLoadbalancerDetails:: LoadMaster mo name:: "+managedObject.getName()+" :: Serial Number:: "+oidResponse, 1);
			// oidResponse now holds the serial number reply, which is stored together with the
			// combined version string.
			LoadBalancerUtil.getInstance().addLoadBalancerVersionAndSerialNumber(managedObject,version,oidResponse);
			// Caches the device's name against its MO id.
			LoadBalancerUtil.getInstance().addLBCache(managedObject.getName(),managedObject.getMoID());
    	}
    	catch (Exception e) {
    		OpManagerLogger.LBERR.log("F5LoadBalancerDiscovery.addLoadbalancerDetails:: Exception while fetching data for :: "+managedObject.getName()+":: Error message:: "+e.getMessage(), 1);
    		e.printStackTrace();
    	}
    }
    
    
     /**
      * poolMap is keyed by pool instance. After the insert, each value map gains a "poolId" entry
      * holding the id generated for its row.
      */
     private void addPoolDetails(ManagedObject lbMo,Map<String,Map> poolMap) {
    	try {
    		
    		
    		// All pools are collected into one DataObject so that a single DataAccess.add inserts
    		// the whole batch.
    		DataObject poolDo = new WritableDataObject();
    		for (Map.Entry<String, Map> entry : poolMap.entrySet()) {
        		Map poolDetails = entry.getValue();
        		Row poolRow = new Row("LBPoolDetails");
        		poolRow.set("LBMOID", lbMo.getMoID());
        		poolRow.set("POOLINSTANCE", poolDetails.get("instance"));
        		poolRow.set("POOLNAME", poolDetails.get("name"));
        		poolRow.set("LBMETHOD", poolDetails.get("lbMethod"));
        		poolRow.set("MINUPMEMBERS", poolDetails.get("minUpMembers"));
        		poolRow.set("MINUPMEMEBERSENABLE", poolDetails.get("minUpEnable"));
        		poolRow.set("AVAILSTATE", poolDetails.get("availState"));
        		poolRow.set("ENABLESTATE", poolDetails.get("enableState"));
        		poolRow.set("STATUSREASON", poolDetails.get("statusReason"));
        		poolDo.addRow(poolRow);
        	}
    		
    		// The DataObject returned by add is used because it holds the inserted rows with their
    		// generated POOLID values.
    		poolDo = DataAccess.add(poolDo);
    		Iterator<Row> itr = poolDo.getRows("LBPoolDetails");
    		while (itr.hasNext()) {
    			Row poolRow =itr.next();
    			// The row is matched back by POOLINSTANCE, so each map key must equal its
    			// "instance" value. Otherwise get returns null, the put throws, and the rows after
    			// it are not cached.
    			Map poolDetails = poolMap.get(poolRow.getString("POOLINSTANCE"));
    			poolDetails.put("poolId",poolRow.getLong("POOLID"));
    			// Caching each row by LB name is what later lets getPoolNameVsIdFromCache resolve
    			// pool names to ids.
    			LoadBalancerUtil.getInstance().setPoolRowToCache(lbMo.getName(), poolRow);
    		}
			if(NmsUtil.getServerRole() == 2) {
				// On role 2 the inserted pool rows, with their ids, are also sent through the data
				// transfer.
				ITOMEEDataTransfer.getInstance().sendData(poolDo, 567, 0, 2);
			}
    		
    	}
    	catch (Exception e) {
    		OpManagerLogger.LBERR.log("F5LoadBalancerDiscovery.addPoolDetails:: Exception while adding Pool details :: "+poolMap+":: Error message:: "+e.getMessage(), 1);
    		e.printStackTrace();		
    	}
    }
     
     /**
      * Mirrors addPoolDetails for nodes: one batched insert, then the NODEID of each row is
      * written back into nodeMap and the row is cached.
      */
     private void addNodeDetails(ManagedObject lbMo,Map<String,Map> nodeMap) {
     	try {

     		DataObject nodeDo = new WritableDataObject();
     		for (Map.Entry<String, Map> entry : nodeMap.entrySet()) {
         		Map nodeDetails = entry.getValue();
         		Row nodeRow = new Row("LBNodeDetails");
         		nodeRow.set("LBMOID", lbMo.getMoID());
         		nodeRow.set("NODEINSTANCE", nodeDetails.get("instance"));
         		nodeRow.set("NODENAME", nodeDetails.get("name"));
         		nodeRow.set("NODEIPADDRESS", nodeDetails.get("ipAddress"));
         		nodeRow.set("CONNECTIONLIMIT", nodeDetails.get("connectionLimit"));
         		nodeRow.set("AVAILSTATE", nodeDetails.get("availState"));
         		nodeRow.set("ENABLESTATE", nodeDetails.get("enableState"));
         		nodeRow.set("STATUSREASON", nodeDetails.get("statusReason"));
                nodeDo.addRow(nodeRow);
         	}
     		nodeDo = DataAccess.add(nodeDo);
     		Iterator<Row> itr = nodeDo.getRows("LBNodeDetails");
     		while (itr.hasNext()) {
     			Row nodeRow =itr.next();
     			// The lookup assumes each nodeMap key equals the row's NODEINSTANCE value, just as
     			// the pool lookup does.
     			Map nodeDetails = nodeMap.get(nodeRow.getString("NODEINSTANCE"));
     			nodeDetails.put("nodeId",nodeRow.getLong("NODEID"));
     			// constructPMObject later reads these cached rows by name and by id to get each
     			// member's node IP address.
     			LoadBalancerUtil.getInstance().setNodeRowToCache(lbMo.getName(), nodeRow);
     		}
			if(NmsUtil.getServerRole() == 2) {
				ITOMEEDataTransfer.getInstance().sendData(nodeDo, 567, 0, 2);
			}
     	}
     	catch (Exception e) {
     		OpManagerLogger.LBERR.log("F5LoadBalancerDiscovery.addNodeDetails:: Exception while adding Node details :: "+nodeMap+":: Error message:: "+e.getMessage(), 1);
     		e.printStackTrace();		
     	}
     }
     
     private void constructVSObject(ManagedObject lbMo,Map<String,Map> vsMap) {
      	try {
      		LBVSObject vsObject = null;
      		String moName = null;
      		String lbMoName = lbMo.getName();
      		long probeID = -1L;
      		List<LBVSObject> vsList= new ArrayList<LBVSObject>();
			// Maps an availability state, as a string key, to an MO status; it is used only for
			// enabled virtual servers.
			Map<String,Integer> severityMap = LoadBalancerUtil.getInstance().getSeverityMap("F5VirtualServer");
			@SuppressWarnings("unchecked")
			Map<String, Long> poolNameVsIdMap = LoadBalancerUtil.getInstance().getPoolNameVsIdFromCache(lbMo.getName());

			// On role 2 the LB name may already end in ".probeID". It is stripped so the suffix
			// appears only once, at the end: with LB "lb1.7", probe 7 and VS "web", the name
			// becomes "lb1_VS_web.7".
			if(NmsUtil.getServerRole() == 2) {
				probeID = Long.parseLong(NmsUtil.getProbeKey());
				if(lbMoName.endsWith("."+probeID)) {
					lbMoName = lbMoName.substring(0, lbMoName.length() - ("."+probeID).length());
				}
			}
      		for (Map.Entry<String, Map> entry : vsMap.entrySet()) {
          		Map vsDetails = entry.getValue();
          		vsObject = new LBVSObject();
          		 String vsName = (String)vsDetails.get("name");
         		 // Only the MO name uses the 40-character cut; the display name and vsName keep
         		 // the full name from vsDetails.
         		 int vsNameLength = (vsName.length()); 
         		 if (vsNameLength > 40) {
         		 	vsName = vsName.substring(0,40);  
         		  } 
          		if(NmsUtil.getServerRole() == 2) {
          			moName = lbMoName+"_VS_"+vsName+"."+probeID;
          		}
          		else {
          			moName = lbMoName+"_VS_"+vsName;
          		}
          		vsObject.setName(moName);
				// The MO id comes from addMODetails using the name just set, and it is stored both
				// as moID and as vsMoId.
				long moId = MODBUtil.getInstance().addMODetails(vsObject);
				vsObject.setDisplayName((String) vsDetails.get("name"));
				vsObject.setMoID(moId);
				vsObject.setType("F5 LB Virtual Server");
				vsObject.setTester("usertest");
				vsObject.setParentKey(lbMo.getName());
				vsObject.setVsMoId(moId);
				vsObject.setLbMoId(lbMo.getMoID());
				vsObject.setVsInstance((String) vsDetails.get("instance"));
				vsObject.setVsName((String) vsDetails.get("name"));
				vsObject.setVsIpAddress((String) vsDetails.get("ipAddress"));
				vsObject.setVsPort((Integer) vsDetails.get("port"));
				vsObject.setVsProtocol((String) vsDetails.get("protocol"));
				vsObject.setVsType((String) vsDetails.get("type"));
				String defaultPool = (String) vsDetails.get("defaultPool");
				// A blank default pool, or a pool name missing from the cache, leaves the default
				// pool unset.
				if(!"".equals(defaultPool)){
					Long poolId = poolNameVsIdMap.get(defaultPool);
					if(poolId != null){
						vsObject.setDefaultPool(poolId);
					}	
				}
				// Both states are unboxed, so a missing value throws and the catch below drops the
				// entire virtual-server batch.
				int enableState =  (Integer) vsDetails.get("enableState");
				int availState = (Integer) vsDetails.get("availState");
				vsObject.setEnableState(enableState);
				vsObject.setAvailState(availState);
				// For an enabled server, the status comes from severityMap using availState as a
				// string, and the state comes from that status; otherwise the status is fixed at 1
				// and the state at 2.
				if(enableState == 1) {
					int moStatus = severityMap.get(availState+"");
					vsObject.setStatus(moStatus);
        			vsObject.setState(KempLoadBalancerConstants.MOSTATUS_VS_MOSTATE.get(moStatus));
    			}
				else {
					vsObject.setStatus(1);
            		vsObject.setState(2);
				}
				vsObject.setStatusReason((String) vsDetails.get("statusReason"));
				vsObject.setEnabled(F5LoadBalancerConstants.VS_ENABLED);
				vsList.add(vsObject);
      			
          	}
      		OpManagerLogger.LBOUT.log("F5LoadBalancerDiscovery.constructVSObject:: VS Object List::"+vsList, 1);
      		// Passes the full LB name, including any probe suffix, rather than the stripped
      		// lbMoName.
      		F5TopoUtil.getInstance().addVSMO(lbMo.getName(), vsList);

      	}
      	catch (Exception e) {
      		OpManagerLogger.LBERR.log("F5LoadBalancerDiscovery.addVSDetails:: Exception while adding VS details :: "+vsMap+":: Error message:: "+e.getMessage(), 1);
      		e.printStackTrace();		
      	}
     }
     
     /**
      * Builds one pool-member object per entry whose pool name and node name both resolve through
      * the caches; an entry with either name unresolved is logged and skipped.
      */
     private void constructPMObject(ManagedObject lbMo,Map<String,Map> pmMap) {
     	try {
       		LBPMObject pmObject = null;
        	String moName = null;
        	String lbMoName = lbMo.getName();
        	long probeID = -1L;

      		List<LBPMObject> pmList= new ArrayList<LBPMObject>();
      		@SuppressWarnings("unchecked")
			Map<String, Long> poolNameVsIdMap = LoadBalancerUtil.getInstance().getPoolNameVsIdFromCache(lbMoName);
      		Map<String,Long> nodeNameVsIdMap = LoadBalancerUtil.getInstance().getNodeNameVsIdFromCache(lbMoName);
      		Map<Long,Map<String,Object>> allNodeMap = LoadBalancerUtil.getInstance().getNodeFromCache(lbMoName);
      		Map<String,Integer> severityMap = LoadBalancerUtil.getInstance().getSeverityMap("F5PoolMember");
			// Strips the probe suffix just as constructVSObject does, so it can be added back once
			// at the end of each member name.
			if(NmsUtil.getServerRole() == 2) {
				probeID = Long.parseLong(NmsUtil.getProbeKey());
				if(lbMoName.endsWith("."+probeID)) {
					lbMoName = lbMoName.substring(0, lbMoName.length() - ("."+probeID).length());
				}
			}
      		for (Map.Entry<String, Map> entry : pmMap.entrySet()) {
         		Map pmDetails = entry.getValue();
         		String instance = entry.getKey();
         		pmObject = new LBPMObject();
         		String poolName = (String)pmDetails.get("poolName");
         		Long poolId = poolNameVsIdMap.get(poolName);
         		if(poolId != null){
         			pmObject.setPoolId(poolId);
         			String nodeName = (String)pmDetails.get("nodeName");
             		Long nodeId = nodeNameVsIdMap.get(nodeName);
             		if(nodeId != null) {
             			Map nodeDetails = allNodeMap.get(nodeId);
             			// The node IP is read from the cached node details under "nodeIpAddress"
             			// and becomes part of the member's name.
             			String nodeIp = (String)nodeDetails.get("nodeIpAddress");
             			pmObject.setNodeId(nodeId);
             			
             			// Both names are cut to 25 characters. The lbMoName cut is kept for later
             			// entries, which does no harm because its result never changes.
             			if(poolName.length() > 25){
             				poolName = poolName.substring(0,25);
                  		 }
             			if(lbMoName.length() > 25){
             				lbMoName =lbMoName.substring(0,25);
                 		 }

             			if(NmsUtil.getServerRole() == 2) {
             				moName = lbMoName+"_PM_"+poolName+"_"+nodeIp+":"+pmDetails.get("port")+"."+probeID;
             			}
             			else {
             				moName = lbMoName+"_PM_"+poolName+"_"+nodeIp+":"+pmDetails.get("port");
             			}
             			pmObject.setName(moName);
     					long moId = MODBUtil.getInstance().addMODetails(pmObject);
     					pmObject.setMoID(moId);
     					if(poolName.length() > 200 ){
    						poolName = poolName.substring(0,200);
    					}
     					// The display name uses the shortened pool name, followed by the node IP
     					// and the port.
     					pmObject.setDisplayName(poolName+"_"+nodeIp+":"+pmDetails.get("port"));
     					pmObject.setType("F5 LB Pool Member");
     					pmObject.setTester("usertest");
     					pmObject.setParentKey(lbMo.getName());
     					pmObject.setPmMoId(moId);
     					pmObject.setPmInstance((String) pmDetails.get("instance"));
     					pmObject.setPmPort((Integer) pmDetails.get("port"));
     					pmObject.setWeight((Integer) pmDetails.get("weight"));
     					int enableState =  (Integer) pmDetails.get("enableState");
     					int availState = (Integer) pmDetails.get("availState");
     					pmObject.setEnableState(enableState);
     					pmObject.setAvailState(availState);
     					// Status and state follow the same rule as for virtual servers, but use
     					// the pool-member severity map.
     					if(enableState == 1){
     						int moStatus = severityMap.get(availState+"");
     						pmObject.setStatus(moStatus);
     						pmObject.setState(KempLoadBalancerConstants.MOSTATUS_VS_MOSTATE.get(moStatus));
     					}
     					else{
     						pmObject.setStatus(1);
     						pmObject.setState(2);

     					}
  					pmObject.setStatusReason((String) pmDetails.get("statusReason"));
     					pmObject.setEnabled(F5LoadBalancerConstants.PM_ENABLED);
     					pmList.add(pmObject);
     					
     				}
             		else {
             			// Logs the instance, then all three maps, so the name that failed to
             			// resolve can be found.
             			OpManagerLogger.LBOUT.log("F5LoadBalancerDiscovery.constructVSObject:: Node name not available in node Map.. PM instance:: "+instance+" ::Node Name::"+nodeName, 1);
             			OpManagerLogger.LBOUT.log("F5LoadBalancerDiscovery.constructVSObject:: Node name not available in node Map.. Pool Member Map::"+pmMap+" :: Node Name VS Id Map:: "+nodeNameVsIdMap+" ::: All Node Map:: "+allNodeMap, 1);
             		}
         		}
         		else {
         			OpManagerLogger.LBOUT.log("F5LoadBalancerDiscovery.constructVSObject:: Pool Name not available in Pool Map:: PM instance:: "+instance+":: Pool Name"+poolName, 1);	
         			OpManagerLogger.LBOUT.log("F5LoadBalancerDiscovery.constructVSObject:: Pool Name not available in Pool Map.. Pool Member Map::"+pmMap+" :: Pool NameVsPoolId Map:: "+poolNameVsIdMap, 1);
         		
         		}
         		
          	}
      		OpManagerLogger.LBOUT.log("F5LoadBalancerDiscovery.constructVSObject:: PoolMember Object List::"+pmList, 1);
      		// Members that were skipped simply do not appear in pmList; an empty list still
      		// reaches addPoolMemberMO.
      		addPoolMemberMO(lbMo.getName(), pmList);
      	}
      	catch (Exception e) {
      		OpManagerLogger.LBERR.log("F5LoadBalancerDiscovery.addVSDetails:: Exception while adding PoolMember details :: "+pmMap+":: Error message:: "+e.getMessage(), 1);
      		e.printStackTrace();		
      	}
     }
     
     /**
      * Adds each member to the topology and caches it in turn. If an exception occurs partway
      * through, earlier members stay added, while the transfer and the audit are skipped.
      */
     private void addPoolMemberMO(String lbMoName,List<LBPMObject> pmList) {
     	try {
     		for (LBPMObject lbpmObject : pmList) {
     			OpManagerLogger.LBOUT.log("F5LoadBalancerDiscovery.addPoolMemberMO:: Pool Member object props:: "+lbpmObject.getProperties(), 1);
     			topoAPI.addObject(lbpmObject);
     			LoadBalancerUtil.getInstance().setPMObjToCache(lbMoName, lbpmObject);
     		}
			if (NmsUtil.getServerRole() == 2) {
				// On role 2 the whole list is converted into one DataObject and sent together
				// after every member has been added.
				ITOMEEDataTransfer.getInstance()
						.sendData(DataObjectUtil.getDataObject(pmList), 566,
								1, null, null, null);
			}
     		// Records an audit entry for the added pool members, using the Kemp utility.
     		KempTopoUtil.getInstance().addAuditForAddObject(lbMoName,pmList);
     	}
     	catch (Exception e) {
     		OpManagerLogger.LBERR.log("F5LoadBalancerDiscovery.addPoolMemberMO:: Exception while adding Pool Member MO details :: "+pmList+":: Error message:: "+e.getMessage(), 1);
     		e.printStackTrace();		
     	}
     }
}
