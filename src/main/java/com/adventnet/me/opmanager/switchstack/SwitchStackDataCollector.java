/*
 * Polls one stack-capable device over SNMP for its member switches and stack ports, then
 * reconciles the results with the stored SwitchStackDetails and SwitchStackPortDetails rows, the
 * switch-instance managed objects, the caches and the alarms. run calls collectAndStoreData, which
 * walks the configured member table, picks the members that need per-instance GETs, walks the port
 * table and picks the changed ports, then hands everything to storeData. Every SNMP answer passes
 * through addCollectedData into oidResponseMap, keyed by OID or mapped name and then by instance,
 * and also fills collSwitchInstSet or collStackPortInstSet; storeData and the getValue helpers
 * read only from that map. The constructor creates these collections once and nothing clears them,
 * so each object serves a single run.
 */
package com.adventnet.me.opmanager.switchstack;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.SuppressAlarmDBUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.SnmpNode;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.ErrorMessages;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opmanager.extranet.utils.server.NmsWrapperUtil;
import com.me.opmanager.server.topo.DeviceTopoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class SwitchStackDataCollector implements Runnable 
{
	private static final Logger LOGGER = Logger.getLogger(SwitchStackDataCollector.class.getName());
	
	
	/**
	 * Keys shared by the collected-value map and the SwitchStackDetails columns. addSwitchDetails
	 * copies each non-null one into a new row and getUpdatedColumns compares each against the
	 * stored row, so a key added here must exist in both places.
	 */
	private static final String[] SWSTACK_ROW_COLS=new String[] {"SWITCHNUMBER","ROLE","SWPRIORITY","HWPRIORITY","STATE","MACADDRESS",
		"SWIMAGE","SERIALNUMBER","MODEL"};
	
	MibOperations mibops=null;
	/**
	 * Set once at the start of collectAndStoreData, so every row written in one run carries the
	 * same COLLECTIONTIME, and deleteSwitchDetails measures a row's age against it.
	 */
	private long collectionTime=0L;
	private OpManagerObject opmObj=null;
	/**
	 * When true, every walked member is fetched again, deleteSwitchDetails may delete rows past
	 * the retain time, and storeData waits for the device's managed object before inserting new
	 * rows.
	 */
	boolean isDiscovery=Boolean.FALSE;
	private String vendorName=null;
	/**
	 * Element 0 is used as the vendor name and element 1 as the stack type; joined with "|" they
	 * prefix the configuration keys, and joined with "_" they form the property prefix
	 * paramSetKey.
	 */
	private String[] sysOIDInfo = null;
	/**
	 * Maps an OID or a mapped name to a map of instance to value; addCollectedData writes it, and
	 * the getValue and getInstValueMap helpers read it.
	 */
	private Map<String, Map<String, String>> oidResponseMap = null;
	/**
	 * Member instances seen in the member walk; while it stays empty, collectAndStoreData stops
	 * before any port polling or storing.
	 */
	private Set<String> collSwitchInstSet = null;
	/**
	 * Port instances seen in the port walk; these are the ports compared against the port cache
	 * during a poll.
	 */
	private Set<String> collStackPortInstSet = null;
	/**
	 * Per lookup OID name, the map walked by getLookUpOIDDetails that collectInstanceOIDData uses
	 * to turn an instance into the index appended to a polled OID.
	 */
	private Map<String, Map<String, String>> lookupOidResponseMap = null;
	/**
	 * Alias names of the per-instance OIDs. For an instance that was not fetched this run,
	 * getUpdatedColumns ignores any column whose name is in this set, so values that were not
	 * collected are not taken as changes.
	 */
	private Set<String> skipColCheckSet = null;
	/**
	 * Instances whose rows deleteSwitchDetails deleted; storeData removes their managed objects
	 * only after the table update.
	 */
	private Set<String> swInstanceToDel = null;
	/**
	 * Set by storeData to whether exactly one switch-number entry was collected, and passed on to
	 * addOrUpdateSwitchStackMaster.
	 */
	private boolean isSingleInstance = false;
	
	/**
	 * The ManagedObject is cast to OpManagerObject, so any other kind of object throws
	 * ClassCastException here; sysOIDInfo needs at least two elements because indices 0 and 1 are
	 * read throughout.
	 */
	public SwitchStackDataCollector(ManagedObject mObj,boolean isDiscovery, String[] sysOIDInfo){
		this.isDiscovery=isDiscovery;
		opmObj=(OpManagerObject)mObj;
		this.sysOIDInfo = sysOIDInfo;
		vendorName = sysOIDInfo[0];
		mibops   = PureServerUtils.getSnmpTarget().getMibOperations();
		oidResponseMap = new ConcurrentHashMap<String, Map<String, String>>();
		lookupOidResponseMap = new ConcurrentHashMap<String, Map<String, String>>();
		collSwitchInstSet = new HashSet<String>();
		collStackPortInstSet = new HashSet<String>();
		skipColCheckSet = new HashSet<String>();
		swInstanceToDel = new HashSet<String>();
	}
	
	@Override
	public void run() {
		collectAndStoreData();
	}
	
	/**
	 * Returns without storing when the stack OID group is empty, when no member answered the walk,
	 * or during a poll with an empty member cache when the device change alert flag is off and a
	 * single member was seen; the finally block still runs in each case.
	 */
	private void collectAndStoreData() {
		SnmpTarget target = null;
		// Stamped before any SNMP traffic, so the age checks in deleteSwitchDetails and the logged
		// total time both start from the same point.
		collectionTime = System.currentTimeMillis();
		String[] oids = null;
		boolean isHPEVendor = "HPE".equalsIgnoreCase(vendorName) && "SWITCHSTACK".equals(sysOIDInfo[1]);
		String stackInfoKey = null;
		String stackDetKey = null;
		String stackPortKey = null;
		// For example, sysOIDInfo {"V","T"} gives stackInfoKey "V|T", stackDetKey
		// "V|T|SwitchStackMemberDetails" and stackPortKey "V|T|SwitchStackPortDetails"; each key
		// selects a group of OID definitions in SwitchStackUtil.
		stackInfoKey = sysOIDInfo[0] + "|" + sysOIDInfo[1];
		stackDetKey = stackInfoKey + "|" + "SwitchStackMemberDetails";
		stackPortKey = stackInfoKey + "|" + "SwitchStackPortDetails";
		try
		{
			// Member OID definitions by name, such as "SWITCHNUMBER" and "MACADDRESS", used below
			// to read the walked values that are compared with the cache.
			Map<String, SwitchStackPollOID> oidObjMap = SwitchStackUtil.getOIDObjMap(stackDetKey);
			try {
				String stackOIDKey = stackDetKey + "|" + "STACKOID";
				// The STACKOID group holds the table columns fetched in one walk. The loop below
				// pairs oids[j] with oidObjList.get(j) by position, so both must come in the same
				// order.
				List<SwitchStackPollOID> oidObjList = SwitchStackUtil.getInstance().getOIDListByGroup(stackOIDKey);
				oids = SwitchStackUtil.getInstance().getPollOIDList(stackOIDKey, oidObjList);
				if((oids != null) && (oids.length > 0))
				{
					// One target serves the member walk, the port walk and the per-instance GETs,
					// and the finally block releases it.
					target=getSnmpTarget(opmObj);
					target.setObjectIDList(oids);
					// The result is indexed by table row first and requested OID second, so
					// res[i][j] is row i of column oids[j].
					SnmpVarBind res[][] = target.snmpGetAllVariableBindings();
					if(res != null)
					{
						for(int i = 0, k = res.length; i < k; i++)
						{	
							for(int j =0; j < oids.length; j++)
							{
								// Tagging with "SwitchStackMemberDetails" makes addCollectedData
								// add each instance to collSwitchInstSet, and that set decides
								// whether the run continues.
								processVarBind(res[i][j], oids[j], "SwitchStackMemberDetails", oidObjList.get(j));
							}
						}
					}			
				}
				else
				{
					OpManagerLogger.printLog(1, "[SwitchStackDetails Collect Switch Info Data] :: Skip Switch Stack Poll - OIDs not available. Please check the respective OID details for "
							+stackOIDKey);
					// Returning here still runs the finally block; target is still null, so
					// nothing is released.
					return;
				}
			}catch(Exception ex)
			{
				OpManagerLogger.printErr(1, "[SwitchStackDetails Collect Switch Info Data] :: Error while handling Switch Info for "+opmObj.getMoID(),ex);
			}
			
			// The set stays empty when the walk threw, returned no rows, or every value was
			// dropped by parsing.
			if(collSwitchInstSet.size() == 0)
			{
				LOGGER.info("[SwitchStackDetails Collect Switch Info Data]:: SwitchStackDetails Data is not fetched. Either Switches are not available or Check SNMP Credentials is Responding or not. SNMP Port "+target.getTargetPort()); 
				return;
			}
			
			Set<String> instToPoll = null;
			try {
				int instCount =collSwitchInstSet.size();
				oids = new String[instCount];
				// A poll compares each walked member with the cache and fetches only the changed
				// ones; discovery, or the SWTCHSTACK_FULLDISCOVERY parameter set to "true",
				// fetches every walked member.
				if(!isDiscovery && !"true".equals(NmsUtil.getParameter("SWTCHSTACK_FULLDISCOVERY")))
				{
					//This is applicable only for Poll
					Map<String, SwitchStackInstInfo> swInsInfoCache= SwitchStackUtil.getInstance().getSwitchStackInfo(opmObj.getMoID());
					SwitchStackPollOID macAddrOID = oidObjMap.get("MACADDRESS");
					// This is the same fallback storeData writes for a missing MAC, so a member
					// whose MAC is absent both times still matches its cache entry.
					String defMacAddr = macAddrOID != null?macAddrOID.getDefValue():"00:00:00:00:00:00";
					if(swInsInfoCache != null && !swInsInfoCache.isEmpty())
					{
						instToPoll = new HashSet<String>();
						Iterator<String> it = collSwitchInstSet.iterator();
						while(it.hasNext())
						{
							String switchInst = it.next();
							SwitchStackInstInfo swInfo = swInsInfoCache.get(switchInst); 
							if(swInfo != null)
							{
								// The number is read from the SWITCHNUMBER column only when that
								// definition has an OID; otherwise the instance string itself is
								// compared as the switch number.
								SwitchStackPollOID tmpObj = ((tmpObj=oidObjMap.get("SWITCHNUMBER")) != null && tmpObj.getOID() != null)?tmpObj:null;
								String switchNum = tmpObj != null?getValue(switchInst,tmpObj, "SWITCHNUMBER"):switchInst;
								String macAddress=getValue(switchInst,oidObjMap.get("MACADDRESS"), "MACADDRESS");
								if(macAddress == null || macAddress.isEmpty()){
									macAddress = defMacAddr;
								}
								// For example, a member cached with number "1" that now walks as
								// "2" is added to instToPoll; a member whose MAC and number both
								// match is not fetched again.
								if(!swInfo.isMacAddrMatches(macAddress) || !swInfo.isSwitchNumberMatches(switchNum))
								{
									instToPoll.add(switchInst);
								}
							}else
							{
								// Members missing from the cache are always fetched.
								instToPoll.add(switchInst);
							}
						}
					}
					else
					{
						// With no cache, a single walked member is not stored at all unless the
						// device change alert flag is set; in every other case all walked members
						// are fetched.
						if(!DeviceTopoUtil.getInstance().triggerDeviceChangeAlert && collSwitchInstSet.size() == 1)
						{
							return; 
						}
						instToPoll = collSwitchInstSet;
					}
				}else
				{
					instToPoll = collSwitchInstSet;
				}
			}catch(Exception ex1)
			{
				OpManagerLogger.printErr(1, "[SwitchStackDetails Collect ENTITY Data] :: Error while handling Entity MIB data for "+opmObj.getMoID(),ex1);
			}
			
			List<SwitchStackPollOID> stackDetInstOIDList = SwitchStackUtil.getInstance().getOIDListByGroup(stackDetKey+"|"+"INSTANCEOID");
		    if(stackDetInstOIDList != null && !stackDetInstOIDList.isEmpty())
		    {
		    	// The last argument is true when no member, or only some members, need fetching.
		    	// For example, 3 walked members with 1 changed give 1 < 3, so the per-instance
		    	// column names go into skipColCheckSet and storeData ignores their stored values
		    	// for the 2 unfetched members. When instToPoll is collSwitchInstSet itself, the
		    	// sizes are equal and nothing is skipped.
		    	getInstanceOIDData(instToPoll, stackInfoKey, stackDetKey, oidObjMap, stackDetInstOIDList, target, instToPoll.size() == 0 || instToPoll.size() < collSwitchInstSet.size());
		    }
			
			//collectStackPort Data
		    oidObjMap = SwitchStackUtil.getInstance().getOIDObjMap(stackPortKey);
			try {
				String stackPortOIDKey = stackPortKey + "|" + "STACKOID";
				// From this point oidObjMap holds the port definitions, and the port steps read
				// the port group's STACKOID and INSTANCEOID lists.
				List<SwitchStackPollOID> portoidObjList = SwitchStackUtil.getInstance().getOIDListByGroup(stackPortOIDKey);
				// The loop below pairs oids[j] with portoidObjList.get(j) by position, so the OID
				// list built from the key alone must keep the group's order.
				oids = SwitchStackUtil.getInstance().getPollOIDList(stackPortOIDKey, null);
				if((oids != null) && (oids.length > 0))
				{
					target.setObjectIDList(oids);
					SnmpVarBind res[][] = target.snmpGetAllVariableBindings();
					if(res != null)
					{
						for(int i = 0; i < res.length; i++)
						{
							for(int j =0; j < oids.length; j++)
							{
								// Tagging with "SwitchStackPortDetails" fills
								// collStackPortInstSet, which drives the port comparison below.
								processVarBind(res[i][j], oids[j], "SwitchStackPortDetails", portoidObjList.get(j));
							}	
						}	
					}else{
						// The error text comes from the target's last error code.
						LOGGER.info(" [SwitchStackDetails Collect Switch Port Info Data]:: NO Response for Stack Port Response ::"+res+" device="+opmObj.getMoID()+ " Error="+ErrorMessages.getErrorString(target.getErrorCode()));
					}
				}
			}catch(Exception ex)
			{
				OpManagerLogger.printErr(1, "[SwitchStackDetails Collect Switch Port Info Data] :: Error while handling Switch StackPort Info for "+opmObj.getMoID(),ex);
			}
			
			List<SwitchStackPollOID> instOIDList = SwitchStackUtil.getInstance().getOIDListByGroup(stackPortKey+"|"+"INSTANCEOID");
			if(instOIDList != null && !instOIDList.isEmpty())
			{
				try
				{
					Set<String> newStkPortSet=null;
					// During a poll with no member to fetch, only the ports that are not cached,
					// or whose cached neighbour differs from the walked STACKPORT_NEXTSWITCH
					// value, are fetched; in every other case all walked ports are fetched. For
					// example, a port cached as "2" that now walks as "3" is fetched.
					if(!isDiscovery && !"true".equals(NmsUtil.getParameter("SWTCHSTACK_FULLDISCOVERY")) && instToPoll.size() <=0)
					{
						Map<String, String> stackPortInfoCache=SwitchStackUtil.getInstance().getSwitchStackPortInfo(opmObj.getMoID());
						newStkPortSet = new HashSet<String>();
						if(stackPortInfoCache == null || stackPortInfoCache.isEmpty())
						{
							newStkPortSet = collStackPortInstSet;
						}else
						{
							Map<String, String> nextSwitchIntValMap = oidResponseMap.get(oidObjMap.get("STACKPORT_NEXTSWITCH").getOID());
							Iterator<String> it = collStackPortInstSet.iterator();
							while(it.hasNext())
							{
								String portInstance = it.next();
								String prevValue = stackPortInfoCache.get(portInstance);
								if(prevValue != null)
								{
									String currValue = nextSwitchIntValMap != null?nextSwitchIntValMap.get(portInstance):null;
									// A port with a cached value but no walked neighbour counts as
									// changed, because equals against null is false.
									if(!prevValue.equals(currValue))
									{
										newStkPortSet.add(portInstance);
									}
								}else
								{
									newStkPortSet.add(portInstance);
								}
							}
						}
					}else
					{
						newStkPortSet = collStackPortInstSet;
					}
					if(newStkPortSet != null && newStkPortSet.size() > 0)
					{
						// Passing false here means ports never add names to skipColCheckSet.
						getInstanceOIDData(newStkPortSet, stackInfoKey, stackPortKey, oidObjMap, instOIDList, target, Boolean.FALSE);
					}
				}catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		    // storeData receives instToPoll so that getUpdatedColumns can tell fetched members
		    // from unfetched ones.
		    if(oidResponseMap.size()>0)
			{
				storeData(instToPoll);
				LOGGER.info("SwitchStackPoll:: Total Time to Poll and Process Data for device "+opmObj.getMoID()+"-"+opmObj.getName()+"::"+(System.currentTimeMillis() - collectionTime));
			}
			else
				LOGGER.info("SwitchStackPoll:: No data to process for "+opmObj.getMoID()+"-"+opmObj.getName());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// This finally block removes the device from SwitchStackPollHandler and releases the
			// target, whether the run stored data, returned early or threw.
			if(opmObj!=null)
				SwitchStackPollHandler.getInstance().removePoll(opmObj.getMoID(),opmObj.getName());
			if(target!=null)
				target.releaseResources();
		}
	}
	
	
	
	/**
	 * Reads oidResponseMap[oid][instance], giving null when either argument or the inner map is
	 * missing.
	 */
	private String getValue(String instance, String oid)
	{
		if(instance == null || oid == null)
		{
			return null;
		}
		Map<String, String> oidInstValueMap = this.oidResponseMap.get(oid);
		return (oidInstValueMap != null)?oidInstValueMap.get(instance):null;
	}
	
	/**
	 * Without a definition, the value is looked up under oidName, which is how values written
	 * through mapped names are read. With a definition, it is looked up under the definition's
	 * OID, or under its name when it has no OID. For example, a "SWITCHNUMBER" entry filled by the
	 * mapping "SWITCHNUMBER|2" is read from oidResponseMap["SWITCHNUMBER"].
	 */
	private String getValue(String instance, SwitchStackPollOID oidObj, String oidName)
	{
		if(oidObj == null)
		{
			Map<String, String> oidInstValueMap = getInstValueMap(null, oidName);
			return (oidInstValueMap != null)?oidInstValueMap.get(instance):null;
		}
		return (oidObj.getOID() != null)?getValue(instance, oidObj.getOID()):getValue(instance, oidObj.getName());
	}
	
	/**
	 * Works like the three-argument form, except that a missing definition falls back to refObj's
	 * map; storeData uses this to read SWPRIORITY and HWPRIORITY from the PRIORITY column when
	 * they have no definitions of their own.
	 */
	private String getValue(String instance, SwitchStackPollOID oidObj, SwitchStackPollOID refObj,  String oidName)
	{
		if(oidObj == null)
		{
			Map<String, String> oidInstValueMap = getInstValueMap(refObj, oidName);
			return (oidInstValueMap != null)?oidInstValueMap.get(instance):null;
		}
		return (oidObj.getOID() != null)?getValue(instance, oidObj.getOID()):getValue(instance, oidObj.getName());
	}
	
	/**
	 * With no definition, the key itself selects the map; otherwise the definition's OID does, or
	 * its name when it has no OID.
	 */
	private Map<String, String> getInstValueMap(SwitchStackPollOID oidObj, String key)
	{
		if(oidObj == null)
		{
			return key != null?this.oidResponseMap.get(key):null;
		}
		return (oidObj.getOID() != null)?oidResponseMap.get(oidObj.getOID()):oidResponseMap.get(oidObj.getName());
	}

	
	/**
	 * getRetValue turns the varbind into text, and a null value or the literal "null" is stored as
	 * "Unknown"; the instance is left null so that addCollectedData derives it from the response
	 * OID.
	 */
	private void processVarBind(SnmpVarBind res, String oid, String info, SwitchStackPollOID oidObj)
	{
		String resVal = oidObj.getRetValue(res);
		if(resVal==null || resVal.equals("null"))
			resVal="Unknown";
		addCollectedData(oid, res.getObjectID().toString(), resVal, null, info, oidObj);
	}
	
	/**
	 * Example of a derived instance: oid "1.2.3" with response OID "1.2.3.4.5" gives instance
	 * "4.5". The instance then passes through convertInstanceData and, for a definition with
	 * criteria, parseValue; a value that becomes null is dropped without marking the instance as
	 * collected. The info tag adds the instance to collSwitchInstSet or collStackPortInstSet;
	 * other tags, such as the definition names that collectInstanceOIDData passes, add it to
	 * neither.
	 */
	public void addCollectedData(String oid, String resOID, String value, String instance, String info, SwitchStackPollOID oidObj)
	{
		if(instance == null || "null".equals(instance))
		{
			instance = resOID.substring(resOID.indexOf(oid)+oid.length()+1);
		}
		// The inner map for oid is created before the value check, so an OID whose values were all
		// dropped still has an empty entry.
		Map<String, String> valueMap =this.oidResponseMap.get(oid);
		if(valueMap == null)
		{
			valueMap = new HashMap<String,String>();
			this.oidResponseMap.put(oid, valueMap);
		}
		instance = oidObj.convertInstanceData(instance);
		
		if(oidObj.getCriteria() != null)
		{
			if(oidObj.isInstanceField())
			{
				instance = oidObj.parseValue(instance);
			}
			if(oidObj.isValueField())
			{
				value = oidObj.parseValue(value);
			}
		}
		if(value == null)
		{
			return;
		}
		valueMap.put(instance, value);
		// Each mapping has the form "name|mode", and mappings are separated by ";". A mapping
		// copies this sample under another key: mode 1 stores instance to instance, 2 instance to
		// value, 3 value to instance and 4 value to value; any other mode leaves the new map
		// empty. For example, the mapping "SWITCHNUMBER|3" with instance "1001" and value "2"
		// stores oidResponseMap["SWITCHNUMBER"]["2"] = "1001".
		if(oidObj.getMappedOIDName() != null)
		{
			String[] mappedNameList = oidObj.getMappedOIDName().split(";");
			for(String oidName : mappedNameList)
			{
				String[] oidNameFormat  = oidName.split("\\|");
				Map<String, String> instValPairMap = this.oidResponseMap.get(oidNameFormat[0]);
				if(instValPairMap == null)
				{
					instValPairMap = new HashMap<String,String>();
					this.oidResponseMap.put(oidNameFormat[0], instValPairMap);
				}
				switch(oidNameFormat[1])
				{
					case "1":
					{
						instValPairMap.put(instance, instance);
					}
					break;
					case "2":
					{
						instValPairMap.put(instance, value);
					}
					break;
					case "3":
					{
						instValPairMap.put(value, instance);
					}
					break;
					case "4":
					{
						instValPairMap.put(value, value);
					}
					break;
				}
			}
		}
		if(info!=null)
		{
			if(info.equals("SwitchStackMemberDetails"))
			{
				collSwitchInstSet.add(instance);
			}
			else if(info.equals("SwitchStackPortDetails"))
			{
				collStackPortInstSet.add(instance);
			}
		}
	}
	
	/**
	 * Builds a new target from the node's address, port, community, timeout and retries. The
	 * version text is matched without regard to case; only "v3" also sets the principal and the
	 * context name, and any text other than "v2" or "v3" selects version value 0.
	 */
	private SnmpTarget getSnmpTarget(SnmpNode nd)
	{
		SnmpTarget target = new SnmpTarget();
		String host = nd.getIpAddress();
		int port = nd.getSnmpport();
		String community = nd.getCommunity();
		String version = nd.getVersion();
		target.setTargetHost(host);
		target.setTargetPort(port);
		target.setCommunity(community);
		target.setTimeout(nd.getSnmpTimeout());
		target.setRetries(nd.getSnmpRetries());
		if(version.equalsIgnoreCase("v2"))
		{
			target.setSnmpVersion(1);
		}
		else if(version.equalsIgnoreCase("v3"))
		{
			target.setSnmpVersion(3);
			target.setPrincipal(nd.getUserName());
			target.setContextName(nd.getContextName());
		}
		else
		{
			target.setSnmpVersion(0);
		}
		return target;
	}
	
	/**
	 * Builds one SwitchStackDetails row from collInfo, creates the switch instance's managed
	 * object, and adds the row only when that object exists; it then updates the member cache,
	 * records the master and queues a state alarm. storeData always puts SWITCHNUMBER and STATE,
	 * which this method dereferences. Returns true once the row is in dObj, even if a later step
	 * throws.
	 */
	private boolean addSwitchDetails(String tableName, Map<String, Object> collInfo, DataObject dObj, boolean initSwitchStack,
			List<Map<String, Object>> alarmEventList, String paramSetKey, boolean isSuppressAlarm)
	{
		boolean isAdded=Boolean.FALSE;
		try
		{
			Row newRow=new Row(tableName);
			newRow.set("MOID", opmObj.getMoID());
			for(int i=0, j= SWSTACK_ROW_COLS.length;i<j;i++)
			{	
				if(collInfo.get(SWSTACK_ROW_COLS[i])!=null)
					newRow.set(SWSTACK_ROW_COLS[i],collInfo.get(SWSTACK_ROW_COLS[i]));
			}
			newRow.set("COLLECTIONTIME",collectionTime);
			String instance = (String) collInfo.get("SWITCHINSTANCE");
			Integer switchNum = (Integer) collInfo.get("SWITCHNUMBER");
			Integer switchState = (Integer) collInfo.get("STATE");
			Integer switchRole = (Integer) collInfo.get("ROLE");
			String role =  SwitchStackUtil.getInstance().getStringValueForProperties(switchRole, paramSetKey+"_STRINGROLE");
			newRow.set("STRINGROLE", role);
			newRow.set("STRINGSTATE", SwitchStackUtil.getInstance().getStringValueForProperties(switchState, paramSetKey+"_STRINGSTATE"));
			// getAlertStatus returns the severity at index 0 and the message at index 1; the
			// severity becomes STATUS and decides below whether an alarm is queued.
			String[] currStatus = SwitchStackUtil.getInstance().getAlertStatus(switchState.toString(), null,vendorName, opmObj.getType(), "SwitchStackInfo", "SwitchState", switchNum, instance, sysOIDInfo[1], Boolean.FALSE);
			newRow.set("STATUS", Integer.parseInt(currStatus[0]));
			newRow.set("SWITCHINSTANCE", instance);
			newRow.set("PARENTKEY", opmObj.getName());
			
			String serialNumber = newRow.getString("SERIALNUMBER");
			String swMOName = SwitchStackUtil.getStackMOName(opmObj.getName(), instance);
			String swDispName = SwitchStackUtil.getStackMODispName(opmObj.getName(), instance, switchNum.toString(), serialNumber);
			// The managed object's state comes from the STRINGSTATE text just set on the row, and
			// the object takes the device's managed flag.
			ManagedObject swInstMObj = SwitchStackUtil.getInstance().addManagedObject(opmObj.getName(), swMOName, swDispName,"SWITCHSTACK", SwitchStackUtil.getStackElementState((String) newRow.get("STRINGSTATE")), opmObj.getManaged());
			if(swInstMObj == null)
			{
				LOGGER.info("SWITCHSTACK-ADDNEW:: SwitchInstance MO is null. Skipped add for "+swMOName);
				// Returning here leaves the row, the cache and the alarm list untouched.
				return Boolean.FALSE;
			}
			newRow.set("SWINSTANCEMOID" ,swInstMObj.getMoID());
			dObj.addRow(newRow);
			isAdded = Boolean.TRUE;
			SwitchStackInstInfo swInfo=SwitchStackUtil.getInstance().addUpdateSwitchStackCache(opmObj.getMoID(), instance, switchNum.toString(), (String) newRow.get("MACADDRESS"), (String) newRow.get("SERIALNUMBER"), opmObj.getName());
			if(swInfo != null){
				swInfo.setMOState(swInstMObj.getState());		
				swInfo.setMOStatus(swInstMObj.getStatus());
			}			
			// Compares the role's display text, not its numeric value.
			if("Master".equalsIgnoreCase(role))
			{
				SwitchStackUtil.getInstance().addOrUpdateSwitchStackMaster(opmObj.getMoID(),(String) collInfo.get("SWITCHINSTANCE"),(String) collInfo.get("SERIALNUMBER"), isSingleInstance);
			}
			// No alarm is queued during the first population of the device, when the status equals
			// the Clear severity, or when alarms are suppressed; state alarms use entity suffix 2.
			if(!initSwitchStack && SeverityInfo.getInstance().getValue("Clear") != Integer.parseInt(currStatus[0]) && !isSuppressAlarm)
			{
				HashMap<String, Object> alarmMap = new HashMap<String, Object>();
				alarmMap.put("ENTITY", opmObj.getMoID()+"_SWITCHSTACK_"+instance+"_"+2);
				alarmMap.put("ALARMCODE", "SWITCHSTACK_"+instance+"_"+currStatus[0]);
				alarmMap.put("EVENTTYPE", "SWITCHSTACK");
				alarmMap.put("MESSAGE", currStatus[1]);
				alarmMap.put("SEVERITY", Integer.parseInt(currStatus[0]));
				alarmEventList.add(alarmMap); 
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return isAdded;
	}
	
	/**
	 * Copies each column named in colToUpdateList whose collected value is non-null, refreshes the
	 * member cache only if something was copied, recomputes STRINGROLE and STRINGSTATE, sets
	 * STATUS when the severity changed, and always stamps COLLECTIONTIME before updateRow. Returns
	 * true if a column or the status changed, and false for a null row or collInfo or on any
	 * exception.
	 */
	private boolean updateSwitchDetails(DataObject dObj, Row row,  Map<String, Object> collInfo, int currSatus, int prevStatus, List<String> colToUpdateList, String paramSetKey,String swDispName)
	{
		boolean updateStatus=Boolean.FALSE;
		try
		{			
			if(row == null || collInfo == null)
				return updateStatus;
			
			Iterator<String> it = colToUpdateList.iterator();
			while(it.hasNext())
			{
				String colName = it.next();
				if(collInfo.get(colName)!=null) 
				{
					row.set(colName,collInfo.get(colName));
					updateStatus=Boolean.TRUE;
				}
			}		
			Long devMOID = (Long) row.get("MOID");
			SwitchStackInstInfo swInfo = null;
			if(updateStatus){
				swInfo=SwitchStackUtil.getInstance().addUpdateSwitchStackCache(devMOID, (String) row.get("SWITCHINSTANCE"), row.get("SWITCHNUMBER").toString(), (String) row.get("MACADDRESS"), (String) row.get("SERIALNUMBER"), opmObj.getName());
			}

			if(collInfo.get("ROLE")!=null)
				row.set("STRINGROLE", SwitchStackUtil.getInstance().getStringValueForProperties((Integer)collInfo.get("ROLE"),paramSetKey+"_STRINGROLE"));
			if(collInfo.get("STATE")!=null)
				row.set("STRINGSTATE", SwitchStackUtil.getInstance().getStringValueForProperties((Integer)collInfo.get("STATE"),paramSetKey+"_STRINGSTATE"));			
			if(currSatus != prevStatus) 
			{	
				row.set("STATUS", Integer.valueOf(currSatus));
				updateStatus=Boolean.TRUE;
			}
			
			row.set("COLLECTIONTIME",collectionTime);
			
			String swInstance = (String) row.get("SWITCHINSTANCE");
			String swMOName = SwitchStackUtil.getStackMOName(opmObj.getName(), swInstance);
			
			if(swInfo==null)
			{ //only if collbased update we have to update in swinst mo available state info, if mo changed , cache anyway updated above.
				swInfo = SwitchStackUtil.getInstance().getSwitchStackInstInfo(devMOID, swInstance);
			}
			String swDispNameCurr = null;
			// swDispName is the name storeData built from the stored number and serial. It is
			// compared with the name built from the row's current values, and only a different
			// name is passed on, so updateAvailState renames the managed object only then.
			swDispNameCurr = SwitchStackUtil.getStackMODispName(opmObj.getName(),swInstance, row.get("SWITCHNUMBER").toString(),(String) row.get("SERIALNUMBER"));
			if(swDispName.equals(swDispNameCurr))//if same name , don't update mo
				swDispNameCurr = null;
			SwitchStackUtil.getInstance().updateAvailState(swMOName, SwitchStackUtil.getStackElementState((String) row.get("STRINGSTATE")), collectionTime,swInfo,swDispNameCurr);
			dObj.updateRow(row);
		}
		catch(Exception ex)
		{
			updateStatus=Boolean.FALSE;
			ex.printStackTrace();
		}
		return updateStatus;
	}
	
	/**
	 * Lists the columns whose collected value is non-null and differs by equals from the stored
	 * one; for example, stored SWITCHNUMBER 1 and collected 2 give ["SWITCHNUMBER"]. For an
	 * instance not fetched this run, the columns named in skipColCheckSet are skipped.
	 */
	private List<String> getUpdatedColumns(Row r,Map<String,Object> collInfo, boolean isInstPolled){
		List<String> colToUpdate = new ArrayList<String>();
		String col = null;
		for(int i=0, j=SWSTACK_ROW_COLS.length; i<j; i++)
		{
			col=SWSTACK_ROW_COLS[i];
			if(!isInstPolled && skipColCheckSet.contains(col))continue;
			if(collInfo.get(col)!=null && !r.get(col).equals(collInfo.get(col)))
			{
				colToUpdate.add(col);
			}
		}
		return colToUpdate;
	}	
	/**
	 * For each row that instanceCriteria selects, built from the collected instances and this
	 * device's MOID, the row is deleted when stack cleanup is on or, during discovery, when its
	 * age exceeds the retain time; otherwise the row is marked unknown once. Returns true if any
	 * row was deleted or marked.
	 */
	private boolean deleteSwitchDetails(String[] instanceList, DataObject dObj,List<Map<String, Object>> alarmEventList, boolean isStackCleanup, String paramSetKey,boolean isSuppressAlarm)
	{
		boolean status=Boolean.FALSE;
		try
		{
			Criteria instanceCriteria = new Criteria(new Column("SwitchStackDetails", "SWITCHINSTANCE"), instanceList, 9).and(new Column("SwitchStackDetails","MOID"),opmObj.getMoID(), 0);
			AlertAPI alertApi = (AlertAPI) NmsWrapperUtil.getAPI("AlertAPI");
			String alertEntity = null;
			// Text used only in log messages, such as "dev--5::Switch 2-1001".
			String stackDevName = opmObj.getName()+"--"+opmObj.getMoID();
			Map<String,SwitchStackInstInfo> swInsInfoCache= SwitchStackUtil.getInstance().getSwitchStackInfo(opmObj.getMoID());
			for(Iterator<Row> iterator = dObj.getRows("SwitchStackDetails", instanceCriteria); iterator.hasNext();){
				Row row=iterator.next();
				String instance = (String) row.get("SWITCHINSTANCE");
				int switchNum = (Integer) row.get("SWITCHNUMBER");
				StringBuilder stackSwInfoSB =  new StringBuilder();
				stackSwInfoSB.append(stackDevName).append("::Switch ").append(switchNum).append("-").append(instance);
				String stackSwInfo = stackSwInfoSB.toString();
				SwitchStackInstInfo swInfo = swInsInfoCache.get(instance);
					long lastUpdateTime = row.getLong("COLLECTIONTIME");
					// Example: collectionTime 100000 and a stored COLLECTIONTIME of 40000 give an
					// age of 60000, which exceeds a retain time of 50000.
					boolean isRetainTimeExceeded = (collectionTime - lastUpdateTime) > SwitchStackUtil.getInstanceFailedRetainTime();
					
					if(isStackCleanup || (isRetainTimeExceeded && isDiscovery)) //delete this
					{	
						// Besides deleting the row, the instance is queued in swInstanceToDel, and
						// the alerts for entity suffixes 4, 2 and 1 are deleted with a
						// notification each; these are the suffixes that storeData uses for
						// number, state and role alarms.
						dObj.deleteRow(row);
						status=Boolean.TRUE;
						swInstanceToDel.add(instance);
						try
						{
							alertEntity = opmObj.getMoID()+"_SWITCHSTACK_"+instance+"_"+4;
							alertApi.deleteAlert(alertEntity);
							OpManagerServerUtil.sendNotification(alertEntity, 38,null,"rmiuser",null);
							
							alertEntity = opmObj.getMoID()+"_SWITCHSTACK_"+instance+"_"+2;
							alertApi.deleteAlert(alertEntity);
							OpManagerServerUtil.sendNotification(alertEntity, 38,null,"rmiuser",null);
							
							alertEntity = opmObj.getMoID()+"_SWITCHSTACK_"+instance+"_"+1;
							alertApi.deleteAlert(alertEntity);
							OpManagerServerUtil.sendNotification(alertEntity, 38,null,"rmiuser",null);
						
							LOGGER.info("SwitchStack Info Unavailable Instance-Alert-CleanUp:::: Alert cleanup due to Swich Instance info not available for ="+stackSwInfo);		
						}
						catch(Exception alertEx)
						{
							OpManagerLogger.printErr(1, "[SwitchStackDetails Clean Old Data Exception] :: Error while deleting the Instance Alerts for "+stackSwInfo,alertEx);
						}
					}else
					{	
						// A row already at state -100 is left alone, so the unknown transition and
						// its alarm happen only once; ROLE is also set to -100.
						int unknownState=-100;
						int prevState = (Integer) row.get("STATE");
						int prevStatus = (Integer) row.get("STATUS");
						int currSevStatus = prevStatus;
						if(prevState != unknownState){
							long moid=(Long) row.get("MOID");
							row.set("ROLE",Integer.valueOf(-100));
							row.set("STATE",unknownState);
							row.set("STRINGSTATE", SwitchStackUtil.getInstance().getStringValueForProperties(unknownState, paramSetKey+"_STRINGSTATE"));
							row.set("STRINGROLE", SwitchStackUtil.getInstance().getStringValueForProperties(unknownState,paramSetKey+"_STRINGROLE"));//same prop used for both state and role for unknown value
							String[] currStatus = SwitchStackUtil.getInstance().getAlertStatus(String.valueOf(unknownState), String.valueOf(prevState),vendorName, opmObj.getType(), "SwitchStackInfo", "SwitchState", switchNum, instance, sysOIDInfo[1], Boolean.FALSE);
							if(currStatus !=null){
								currSevStatus=Integer.parseInt(currStatus[0]);	
								// The alarm is also skipped when unknown-state alarms are
								// suppressed by configuration. The row is updated only when
								// getAlertStatus returned non-null, and its STATUS comes from
								// getSeverityStatus(-100) rather than from currStatus.
								if(!isSuppressAlarm && !SwitchStackUtil.swUnknownStateSuppressAlarm())
								{
									HashMap<String, Object> alarmMap = new HashMap<String, Object>();
									alarmMap.put("ENTITY", moid+"_SWITCHSTACK_"+instance+"_"+2);
									alarmMap.put("ALARMCODE", "SWITCHSTACK_"+instance+"_"+currStatus[0]);
									alarmMap.put("EVENTTYPE", "SWITCHSTACK");
									alarmMap.put("SEVERITY",currSevStatus);
									alarmMap.put("MESSAGE", currStatus[1]);
									alarmEventList.add(alarmMap);
								}
								row.set("STATUS",SwitchStackUtil.getInstance().getSeverityStatus(unknownState));								
								dObj.updateRow(row);
								status=Boolean.TRUE;
								LOGGER.info("SwitchStack Info Unavailable Update_Alert:: Switch Instance info not available. Check if specific swith instance is part of stack. Switch_Instance::"+stackSwInfo);
							}
							String stackSwMOName = SwitchStackUtil.getStackMOName(opmObj.getName(), instance);
							int currEleState = SwitchStackUtil.getStackElementState((String) row.get("STRINGSTATE"));
							// The managed object's availability is updated even when
							// getAlertStatus returned null.
							SwitchStackUtil.getInstance().updateAvailState(stackSwMOName, currEleState, collectionTime,swInfo,null);
						}
					}
			}
		}catch(Exception ex)
		{
			OpManagerLogger.printErr(1, "[SwitchStackDetails Exception] :: Error while deleting the Switch Details",ex);
			ex.printStackTrace();
		}
		return status;
	}

	private SwitchStackPollOID getPollObj(Map<String, SwitchStackPollOID> oidNameObjMap,String name)
	{
		return oidNameObjMap.get(name);
	}
	
	/**
	 * When the definition for oidName names a lookup column, the instance is translated through
	 * that column's collected values; otherwise, or when no value exists, the instance is returned
	 * unchanged. For example, with PRIORITY looking up "L" and oidResponseMap["L"]["1001"] = "3",
	 * the priorities for instance 1001 are read at "3".
	 */
	private String getLookupInstance(String  instance, String oidName, Map<String, SwitchStackPollOID> oidObjMap)
	{
		String resInstance = instance;
		try
		{
			SwitchStackPollOID oidObj = oidObjMap.get(oidName);
			if(oidObj != null && oidObj.getLookUpOID() != null)
			{
				resInstance = getValue(instance, oidObjMap.get(oidObj.getLookUpOID()), oidObj.getLookUpOID());
				if(resInstance == null)
				{
					resInstance = instance;
				}
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return resInstance;
	}
	
	/**
	 * Member rows come first. Each instance in the SWITCHNUMBER map gets one collInfo and is
	 * either added or compared and updated; then stale rows go to deleteSwitchDetails, alarms are
	 * raised in one batch, and the table is written. Port rows follow the same add, update and
	 * delete pattern. Any exception ends the method through the outer catch, so a failure in the
	 * member part also skips the port part.
	 */
	private void storeData(Set<String> instancePolled){
		try{
			OpManagerLogger.printLog(4, "SwitchStackDataCollector Inside Store Data oidResponseMap="+oidResponseMap+" collectionTime In Millis ="+collectionTime+" isDiscovery="+isDiscovery +" device="+opmObj.getMoID()+"-"+opmObj.getName()+" stackPortInfoAvail="+(collStackPortInstSet.size() > 0));
			String stackInfoKey = sysOIDInfo[0] + "|" + sysOIDInfo[1];
			String stackDetKey = stackInfoKey + "|" + "SwitchStackMemberDetails";
			String stackPortKey = stackInfoKey + "|" + "SwitchStackPortDetails";
			String paramSetKey = sysOIDInfo[0]+"_"+sysOIDInfo[1];
			
			DataObject stackDetailsDO = DataAccess.constructDataObject();
			String tableName ="SwitchStackDetails"; 
			String colName="SWITCHINSTANCE";
			boolean isUpdate=Boolean.FALSE;
			boolean isRecordAdded=Boolean.FALSE;
			boolean updateDO=Boolean.FALSE;
			boolean isColTimeAloneUpdated=Boolean.FALSE;
			boolean addSwitchStack = true;
			// The numeric role value that counts as master for this vendor and type; a role change
			// to this value takes the master branch below.
			int masterSwitch = SwitchStackUtil.getMasterRoleValue(vendorName+"|"+sysOIDInfo[1]);
			List<Map<String,Object>> alarmEventList  = new ArrayList<Map<String, Object>>();
			boolean isHPVendor =("HPE").equalsIgnoreCase(vendorName);
			DataObject dataObj = SwitchStackUtil.getInstance().getSwitchStackDetailsDO(opmObj.getMoID(), null);
			boolean initSwitchStack = dataObj.isEmpty(); //this is useful to make sure, actual alarm should not be generated during initial addition.
			
			SwitchStackPollOID oidObjTmp = null;
			SwitchStackPollOID swStateOIDObj = null;
			
			Map<String, SwitchStackPollOID> oidObjMap = SwitchStackUtil.getOIDObjMap(stackDetKey);
			oidObjTmp = oidObjMap.get("SWITCHNUMBER");
			swStateOIDObj = oidObjMap.get("SWITCHSTATE");
			// Its keys decide which members are stored. A missing map becomes empty, so then no
			// member row is added or updated and deleteSwitchDetails is skipped.
			Map<String, String> switchNumValueMap = getInstValueMap(oidObjTmp, "SWITCHNUMBER");
			if(switchNumValueMap == null)
			{
				switchNumValueMap = new HashMap<String,String>();
			}
			Map<Integer, String> switchNumInstMap = new HashMap<Integer,String>();
			Set<String> switchInstaneIDs = new HashSet<String>();
			String collValue = null;
			AlertAPI alertApi = (AlertAPI) NmsWrapperUtil.getAPI("AlertAPI");
			String UnknownStr = "Unknown";
			boolean isStackCleanup = SwitchStackUtil.getInstance().isStackCleanUp();
			OpManagerLogger.printLog(4, "SwitchStackPoll->StoreData:: Instances OID Filter Details for device ::"+opmObj.getName()+" instPolled="+instancePolled+" oidNameList="+skipColCheckSet);
			SwitchStackPollOID macOIDObj  = oidObjMap.get("MACADDRESS");
			String defMacAddr = (macOIDObj != null && macOIDObj.getDefValue() != null)?macOIDObj.getDefValue():"00:00:00:00:00:00";
			boolean isOIDAvailForMACAddr = (macOIDObj != null && macOIDObj.getOID() != null);
			// Suppression applies when the device is in a suppression state or when the utility
			// reports suppression; it gates every alarm queued below.
			boolean isSuppressAlarm = SuppressAlarmDBUtil.isDeviceInSuppressionState(opmObj.getName(),"Devices") || SwitchStackUtil.getInstance().isSuppressAlarm();
			boolean swRoleSuppressAlarm = SwitchStackUtil.stackRoleSuppressAlarm();
			boolean swUnknownStateSuppressAlarm = SwitchStackUtil.swUnknownStateSuppressAlarm();
			boolean swRoleMasterSuppAlarm = SwitchStackUtil.swRoleMasterSuppressAlarm();
			int clearSev = SeverityInfo.getInstance().getValue("Clear");
			String[] currStatus = null;
			isSingleInstance = (switchNumValueMap.size() == 1);
			for(Map.Entry<String, String> entry : switchNumValueMap.entrySet())  
			{
				String instance = entry.getKey();
				switchInstaneIDs.add(instance);
				int switchState =0;
				Map<String, Object> collInfo = new HashMap<String,Object>();
				collInfo.put("SWITCHINSTANCE", instance);
				int switchNum,role;
				// When isHPVendor is true, the instance is the switch number, and one SWITCHROLE
				// column carries either a role or a state; SWPRIORITY and HWPRIORITY both take
				// PRIORITY, and SWIMAGE is "Unknown". Because STATE is set here, the SWITCHSTATE
				// fallback below is skipped.
				if(isHPVendor)
				{
					collValue=instance;
					switchNum = collValue!=null?Integer.valueOf(collValue).intValue():0;
					collInfo.put("SWITCHNUMBER", switchNum);
				
					collValue=getValue(instance, oidObjMap.get("SWITCHROLE").getOID());
					int value = collValue!=null?Integer.valueOf(collValue).intValue():0;
					// values 3, 4 and 5 are roles, any other value is taken as the switch state
					role= (value == 3 || value == 4 || value == 5)?value:-1;
					// For example, a column value of 4 gives role 4 and state -1, and a value of 1
					// gives role -1 and state 1; a missing value gives role -1 and state 0.
					switchState = (value ==3||value==4||value==5)?-1:value;
					collInfo.put("ROLE", role);
					collInfo.put("STATE", switchState);
					
					collValue=getValue(instance, oidObjMap.get("PRIORITY").getOID());
					int priority=collValue!=null?Integer.valueOf(collValue).intValue():0;
					collInfo.put("SWPRIORITY", priority);
					collInfo.put("HWPRIORITY", priority);
					collInfo.put("SWIMAGE", UnknownStr);
				}else{
					collValue = getValue(instance, oidObjMap.get("SWITCHNUMBER"), "SWITCHNUMBER");
					switchNum = collValue!=null?Integer.valueOf(collValue).intValue():0;
					collInfo.put("SWITCHNUMBER", switchNum);
					collValue = getValue(instance, oidObjMap.get("SWITCHROLE"), "SWITCHROLE");
					role = collValue!=null?Integer.valueOf(collValue).intValue():0;
					collInfo.put("ROLE", role);
					// The lookup instance is used only for the two priority reads; every other
					// column is read at the member's own instance.
					String lookupInstance = getLookupInstance(instance, "PRIORITY", oidObjMap);
					collValue = getValue(lookupInstance, oidObjMap.get("SWPRIORITY"), oidObjMap.get("PRIORITY"),"SWPRIORITY");
					int swPriority=collValue!=null?Integer.valueOf(collValue).intValue():0;
					collInfo.put("SWPRIORITY", swPriority);
					
					collValue = getValue(lookupInstance, oidObjMap.get("HWPRIORITY"), oidObjMap.get("PRIORITY"),"HWPRIORITY");
					int hwPriority=collValue!=null?Integer.valueOf(collValue).intValue():0;
					collInfo.put("HWPRIORITY", hwPriority);
					
					String swImage=getValue(instance, oidObjMap.get("SOFTWAREIMAGE"), "SOFTWAREIMAGE");
					if(swImage == null || swImage.isEmpty()){
						swImage = UnknownStr;
					}
					collInfo.put("SWIMAGE", swImage);
					
				}
				String macAddress=getValue(instance, oidObjMap.get("MACADDRESS"), "MACADDRESS");
				if(macAddress == null || macAddress.isEmpty()){
					macAddress =defMacAddr;
				}
				// True only when a MAC OID is configured and the value differs from the default;
				// below, it lets a member with no state value take the configured default state.
				boolean isMacAvail = isOIDAvailForMACAddr && !defMacAddr.equals(macAddress);
				collInfo.put("MACADDRESS", macAddress);
				
				String hwModel = getValue(instance, oidObjMap.get("MODELNAME"), "MODELNAME");
				if(hwModel == null)
				{
					hwModel=UnknownStr;
				}
				collInfo.put("MODEL", hwModel);
				
				String serialNum = getValue(instance, oidObjMap.get("SERIALNUMBER"), "SERIALNUMBER");
				if(serialNum == null)
				{
					serialNum = UnknownStr;
				}
				collInfo.put("SERIALNUMBER", serialNum);
				
				// Maps switch number to instance; the port part uses it to find which member a
				// port belongs to, and a repeated number keeps the last instance.
				switchNumInstMap.put(switchNum, instance);
				// Example: with no SWITCHSTATE value, a SWITCHUPTIME of "12345" and a default of
				// "1" on the state definition give state 1; with no MAC, no uptime and no default,
				// the state stays 0.
				if(collInfo.get("STATE") == null)
				{
					collValue = getValue(instance, oidObjMap.get("SWITCHSTATE"), "SWITCHSTATE");
					if(collValue == null){
						String swUpTime = getValue(instance, oidObjMap.get("SWITCHUPTIME"), "SWITCHUPTIME");
						if((isMacAvail ||(swUpTime !=null && Long.parseLong(swUpTime) > 0)) && swStateOIDObj != null && swStateOIDObj.getDefValue() != null)
						{
							switchState = Integer.parseInt(swStateOIDObj.getDefValue());
						}
					}else
					{
						switchState = (collValue!=null?Integer.valueOf(collValue).intValue():0);
					}
					collInfo.put("STATE",switchState);
				}
				// dataObj already holds only this device's rows, so the instance alone finds the
				// stored row.
				Row r=dataObj.getRow(tableName, new Criteria(new Column(tableName, colName), instance, 0));
				if(r==null)
				{
					// addSwitchDetails comes before the ||, so it runs for every new instance even
					// after an earlier add succeeded.
					isRecordAdded = addSwitchDetails("SwitchStackDetails", collInfo, stackDetailsDO, initSwitchStack, alarmEventList, paramSetKey, isSuppressAlarm) || isRecordAdded;
				}
				else
				{
					//no need to check get for non polled. No need to consider skip check set here, as its not part of poll instance and so it will not be polled at all.
					List<String> updatedColList=getUpdatedColumns(r, collInfo,instancePolled.contains(instance));
					// When no column changed, only COLLECTIONTIME is refreshed.
					if(updatedColList.size() == 0)
					{
						r.set("COLLECTIONTIME",collectionTime);
						dataObj.updateRow(r);
						isUpdate=Boolean.TRUE;
						isColTimeAloneUpdated = isColTimeAloneUpdated && Boolean.TRUE;
					}
					else
					{
						String serialNumber = (String) r.get("SERIALNUMBER");
						int prevSwitchNum = (Integer)r.get("SWITCHNUMBER");
						int prevRole = (Integer)r.get("ROLE");
						int prevState = (Integer)r.get("STATE");
						int prevStatus = (Integer)r.get("STATUS");
						int currSevStatus = prevStatus;
						String alertEntity=null;
						StringBuilder swDispNameSB = new StringBuilder();
						// Display name built from the stored number and serial, for example
						// "Switch-1001-1-ABC"; updateSwitchDetails compares it with the name built
						// from the current values.
						swDispNameSB.append("Switch").append("-").append(instance).append("-").append(prevSwitchNum).append("-").append(serialNumber);
						// A number change clears all three alert entities of the instance, then
						// queues a number-change alarm on suffix 4 unless alarms are suppressed.
						if(prevSwitchNum != switchNum)
						{
							OpManagerLogger.printLog(1, "SwitchStackData:: Switch Number is updated for "+opmObj.getName()+" SwInstance="+opmObj.getMoID()+"-"+instance+"oldNewNum="+prevSwitchNum+"|"+switchNum);
							alertEntity = opmObj.getMoID()+"_SWITCHSTACK_"+instance+"_"+4;
							alertApi.deleteAlert(alertEntity);
							OpManagerServerUtil.sendNotification(alertEntity, 38,null,"rmiuser",null);
							alertEntity = opmObj.getMoID()+"_SWITCHSTACK_"+instance+"_"+2;
							alertApi.deleteAlert(alertEntity);
							OpManagerServerUtil.sendNotification(alertEntity, 38,null,"rmiuser",null);
							alertEntity = opmObj.getMoID()+"_SWITCHSTACK_"+instance+"_"+1;
							alertApi.deleteAlert(alertEntity);
							OpManagerServerUtil.sendNotification(alertEntity, 38,null,"rmiuser",null);
							currStatus = SwitchStackUtil.getInstance().getAlertStatus(String.valueOf(switchNum), String.valueOf(prevSwitchNum), vendorName, opmObj.getType(), "SwitchStackInfo", "SwitchNumber", switchNum, instance, sysOIDInfo[1], Boolean.FALSE);
							if(currStatus != null){
								if(!isSuppressAlarm)
								{
									HashMap<String, Object> alarmMap = new HashMap<String, Object>();
									alarmMap.put("ENTITY", opmObj.getMoID()+"_SWITCHSTACK_"+instance+"_"+4);
									alarmMap.put("ALARMCODE", "SWITCHSTACK_"+instance+"_"+currStatus[0]);
									alarmMap.put("EVENTTYPE", "SWITCHSTACK");
									alarmMap.put("SEVERITY", Integer.parseInt(currStatus[0]));
									alarmMap.put("MESSAGE", currStatus[1]);
									alarmEventList.add(alarmMap);
								}
							}
						}
						if(prevState!=switchState)
						{
							currStatus = SwitchStackUtil.getInstance().getAlertStatus(String.valueOf(switchState), String.valueOf(prevState), vendorName, opmObj.getType(), "SwitchStackInfo", "SwitchState", switchNum, instance, sysOIDInfo[1], Boolean.FALSE);
							if(currStatus != null){
								currSevStatus=Integer.parseInt(currStatus[0]);
								// The alarm is skipped when the previous state was the unknown
								// value -100 and unknown-state alarms are suppressed by
								// configuration; currSevStatus is updated even when the alarm is
								// skipped.
								if(!isSuppressAlarm  && !(prevState==-100 && swUnknownStateSuppressAlarm) )
								{
									HashMap<String, Object> alarmMap = new HashMap<String, Object>();
									alarmMap.put("ENTITY", opmObj.getMoID()+"_SWITCHSTACK_"+instance+"_"+2);
									alarmMap.put("ALARMCODE", "SWITCHSTACK_"+instance+"_"+currStatus[0]);
									alarmMap.put("EVENTTYPE", "SWITCHSTACK");
									alarmMap.put("SEVERITY",currSevStatus);
									alarmMap.put("MESSAGE", currStatus[1]);
									alarmEventList.add(alarmMap);
								}
							}
						}
						
						// Becoming master updates the master record and, unless the previous role
						// was -100 or alarms are suppressed, asks getAlertStatus with its last
						// flag true under the master suppression setting; any other role change
						// uses flag false and the general role suppression setting. Both kinds of
						// alarm are queued on suffix 1.
						if(prevRole != role)
						{
							if(role == masterSwitch)
							{
								SwitchStackUtil.getInstance().addOrUpdateSwitchStackMaster(opmObj.getMoID(),instance,serialNumber,isSingleInstance);
								OpManagerLogger.printLog(1, "SwitchStackData:: New Master is selected for "+opmObj.getName()+" SwInstance="+opmObj.getMoID()+"-"+instance+" PrevRole="+prevRole);
								if(prevRole !=-100 && !swRoleMasterSuppAlarm && !isSuppressAlarm){
									currStatus = SwitchStackUtil.getInstance().getAlertStatus(String.valueOf(role), String.valueOf(prevRole), vendorName, opmObj.getType(), "SwitchStackInfo", "SwitchRole", switchNum, instance, sysOIDInfo[1], Boolean.TRUE);
									if(currStatus != null){
										HashMap<String, Object> alarmMap = new HashMap<String, Object>();
										alarmMap.put("ENTITY", opmObj.getMoID()+"_SWITCHSTACK_"+instance+"_"+1);
										alarmMap.put("ALARMCODE", "SWITCHSTACK_"+instance+"_"+currStatus[0]);
										alarmMap.put("EVENTTYPE", "SWITCHSTACK");
										alarmMap.put("SEVERITY", Integer.parseInt(currStatus[0]));
										alarmMap.put("MESSAGE", currStatus[1]);
										alarmEventList.add(alarmMap);
									}
								}
							}else{
								if(prevRole !=-100 && !swRoleSuppressAlarm && !isSuppressAlarm){
									currStatus = SwitchStackUtil.getInstance().getAlertStatus(String.valueOf(role), String.valueOf(prevRole), vendorName, opmObj.getType(), "SwitchStackInfo", "SwitchRole", switchNum, instance, sysOIDInfo[1], Boolean.FALSE);
									if(currStatus != null){
										HashMap<String, Object> alarmMap = new HashMap<String, Object>();
										alarmMap.put("ENTITY", opmObj.getMoID()+"_SWITCHSTACK_"+instance+"_"+1);
										alarmMap.put("ALARMCODE", "SWITCHSTACK_"+instance+"_"+currStatus[0]);
										alarmMap.put("EVENTTYPE", "SWITCHSTACK");
										alarmMap.put("SEVERITY", Integer.parseInt(currStatus[0]));
										alarmMap.put("MESSAGE", currStatus[1]);
										alarmEventList.add(alarmMap);
									}
								}
							}
						}
						
						if(currSevStatus!= clearSev)
						{
							//should not override critical severity. Unlike above we are having ready state and hence to make sure critical alarm/severity does not get altered for alrmcat_STATUS
							if(currSevStatus !=prevStatus)
							{
								// Example: a previous status of 1 and a current one of 3 keep 1;
								// when the current status equals the previous one and the stored
								// STRINGSTATE is "Ready", the status becomes Clear. The stored
								// STRINGSTATE is read before updateSwitchDetails recomputes it.
								currSevStatus = Math.min(currSevStatus, prevStatus);
							}else if("Ready".equals((String) r.get("STRINGSTATE")))
							{
								currSevStatus=clearSev;
							}
						}
						updateDO = updateSwitchDetails(dataObj, r, collInfo,currSevStatus,prevStatus,updatedColList, paramSetKey, swDispNameSB.toString());
						
						if(updateDO)
						{
							isColTimeAloneUpdated=isColTimeAloneUpdated&& Boolean.FALSE;
						}
					}
				}
			}
			// This step runs only when at least one member was collected, so a run with no members
			// never deletes or marks rows.
			if(switchInstaneIDs.size() > 0)
			{
				String[] idsArray = new String[switchInstaneIDs.size()];
				switchInstaneIDs.toArray(idsArray);
				boolean isDeleted = deleteSwitchDetails(idsArray, dataObj,alarmEventList,isStackCleanup, paramSetKey,isSuppressAlarm);	
				if(isDeleted)
				{
					isUpdate=Boolean.TRUE;
					updateDO=Boolean.TRUE;
				}
			}

			// Alarms from adds, updates and deletes are raised together, after every member was
			// processed and before the table writes below.
			if(alarmEventList.size() > 0)
			{
				SwitchStackUtil.getInstance().generateAlarm(alarmEventList, opmObj, System.currentTimeMillis());
			}
			if(isRecordAdded)
			{
				// During discovery, wait until the device MO is available before adding the stack rows
				if(isDiscovery){
					addSwitchStack = false;
					APIDBUtil.getInstance().updateMETrackFeatureDetails("SWITCHSTACK");
					// The device's MOID is checked about once a second until getMOIDWaitTime
					// elapses; once a positive MOID appears, the thread sleeps another 2 seconds
					// before adding. If the time runs out, addSwitchStack stays false, and neither
					// new member rows nor new port rows are written this run.
					long time = System.currentTimeMillis();
					long moidWaitTime = SwitchStackUtil.getMOIDWaitTime();
					while((System.currentTimeMillis() - time) < moidWaitTime)
					{
						long devMOID=MODBUtil.getInstance().getMoID(opmObj.getName());
						if(devMOID != -1 && devMOID > 0){
							Thread.sleep(2000);
							addSwitchStack=true;
							break;
						}
						LOGGER.info("SwitchStackDataCollector:: Switch Stack Details thread is put to sleep for 1 second since it is not added in managedobject -  "+opmObj.getName());
						Thread.sleep(1000);
					}
				}
				if(addSwitchStack){
					// Only when NmsUtil.isProbe is set, a clone is taken before DataAccess.add and
					// is sent through ITOMEEDataTransfer afterwards.
					DataObject switchDetDOClone = NmsUtil.isProbe?(DataObject)stackDetailsDO.clone():null;
					DataAccess.add(stackDetailsDO);
					if(switchDetDOClone != null)
					{
						LOGGER.info("SwitchStackDataCollector:: Switch Stack Details New info Notified to CS for MO "+opmObj.getMoID()+"-"+opmObj.getName());
						ITOMEEDataTransfer.getInstance().sendData(switchDetDOClone, 372, 0, 2);
					}
				}
			}
			if(isUpdate || updateDO)
			{
				// Generated values are filled in before the update, and on a probe the clone for
				// sending is made only when updateDO is set.
				dataObj = DataAccess.fillGeneratedValues(dataObj);
				DataObject dataObjClone = (NmsUtil.isProbe && updateDO)?(DataObject)dataObj.clone():null;
				DataAccess.update(dataObj);
				if(NmsUtil.isProbe &&  dataObjClone != null && !isColTimeAloneUpdated)
				{
					LOGGER.info("SwitchStackDataCollector:: Switch Stack Details updated info Notified to CS for MO "+opmObj.getMoID()+"-"+opmObj.getName());
					ITOMEEDataTransfer.getInstance().sendData(dataObjClone, 372, 1, 2);
				}
				
				//delete SWInstModNames
				if(swInstanceToDel.size() > 0)
				{
					// The managed objects of deleted instances are removed only after the table
					// update has gone through.
					SwitchStackUtil.getInstance().deleteSWInstObjects(opmObj.getName(), opmObj.getMoID(), swInstanceToDel);
				}
			}
			
			//store stackPort Details
			oidObjMap = SwitchStackUtil.getInstance().getOIDObjMap(stackPortKey);
			// The keys of the STACKPORT_STATUS column decide which ports are stored.
			SwitchStackPollOID portOIDObj = oidObjMap.get("STACKPORT_STATUS");
			Map<String, String> portInsValueMap =getInstValueMap(portOIDObj, "STACKPORT_STATUS");
			DataObject stkPortdataObj = SwitchStackUtil.getInstance().getSwitchStackPortDetailsDO(opmObj.getMoID(), null);
			
			DataObject newstackPortDO = DataAccess.constructDataObject();
			tableName ="SwitchStackPortDetails"; 
			colName="PORTINSTANCE";
			isRecordAdded=Boolean.FALSE;
			isUpdate=Boolean.FALSE;
			updateDO = Boolean.FALSE;
			// A local set that shadows the field: it collects the member instances that own the
			// ports seen now, and is later passed to deleteStackPortDetails.
			Set<String> collSwitchInstSet = new HashSet<String>(); 
			Set<String> portInstanceSet = new HashSet<String>(); 
			SwitchStackUtil.getInstance().getSwitchStackPortInfo(opmObj.getMoID());
			SwitchStackPollOID swNumEvalObj = null; 
			// swNumEvalObj turns a port into its switch number; it is the definition named by the
			// status column's evalRefOID when that is set, and STACKPORT_SWINSTANCE otherwise.
			if(portOIDObj.getEvalRefOID() != null)
			{
				swNumEvalObj = oidObjMap.get(portOIDObj.getEvalRefOID());
			}else
			{
				swNumEvalObj = oidObjMap.get("STACKPORT_SWINSTANCE");
			}
			
			SwitchStackPollOID nextSwEvalObj = null;
			SwitchStackPollOID nextSwOIDObj =  oidObjMap.get("STACKPORT_NEXTSWITCH");
			if(nextSwOIDObj != null && nextSwOIDObj.getEvalRefOID() != null)
			{
				nextSwEvalObj = oidObjMap.get(nextSwOIDObj.getEvalRefOID());
			}
			
			// Without status values or a switch-number definition, no port row is added or
			// updated.
			if(portInsValueMap != null && swNumEvalObj != null )
			{
				String neighorswitchInstance,portStatus, portDescr,portinstance,portSwitchNum,srcSwitchInst=null;
				Row r = null;
				Map<String, SwitchStackInstInfo> swInstInfoMap= SwitchStackUtil.getInstance().getSwitchStackInfo(opmObj.getMoID());
				SwitchStackInstInfo stackPortSrcSwInfo = null;
				for(Map.Entry<String, String> entry : portInsValueMap.entrySet())  
				{	
					portinstance = entry.getKey();
					portStatus = entry.getValue();
					portInstanceSet.add(portinstance);
					neighorswitchInstance = getValue(portinstance, oidObjMap.get("STACKPORT_NEXTSWITCH"), "STACKPORT_NEXTSWITCH");
					if(nextSwEvalObj !=null)
					{
						neighorswitchInstance = nextSwEvalObj.parseValue(neighorswitchInstance);
					}
					// Fallback chain: when the switch-number definition has no OID, the port
					// instance itself is parsed, and when parsing yields null, the unparsed text
					// is used as the switch number.
					portDescr = getValue(portinstance, swNumEvalObj, "STACKPORT_SWINSTANCE");
					if(portDescr == null && swNumEvalObj.getOID() == null)
					{
						portDescr = portinstance;
					}
					portSwitchNum = portDescr!=null?swNumEvalObj.parseValue(portDescr):null;
					if(portSwitchNum == null)
					{
						portSwitchNum=portDescr;
					}
					srcSwitchInst = null;
					if(portSwitchNum != null)
					{
						// portSwitchNum must be numeric here. An unknown number is recorded as
						// mapping to its own text, so later ports of that switch find it.
						srcSwitchInst = switchNumInstMap.get(Integer.valueOf(portSwitchNum));
						if(srcSwitchInst == null)
						{
							srcSwitchInst = portSwitchNum;
							switchNumInstMap.put(Integer.valueOf(portSwitchNum), srcSwitchInst);
						}
					}
					if(neighorswitchInstance == null)
					{
						// VSS pairs switch 1 with switch 2; otherwise "-1" marks an unknown neighbour
						if("VSSSWINSTTONUM".equals(swNumEvalObj.getLookUpOID()) && portSwitchNum !=null){
							// Example: a port on switch 1 gets the instance mapped to number 2,
							// and a port on any other number gets the instance mapped to 1; the
							// result stays null when that number has no member.
							int currSwNum = Integer.parseInt(portSwitchNum);
							int nextSwitchNum=-1;
							if(currSwNum==1)
							{
								nextSwitchNum=2;
							}else
							{
								nextSwitchNum=1;
							}
							if(nextSwitchNum != -1)
							{
								neighorswitchInstance = switchNumInstMap.get(Integer.valueOf(nextSwitchNum));
							}
						}else
						{
							neighorswitchInstance = "-1";
						}
					}
					r = stkPortdataObj.getRow(tableName, new Criteria(new Column(tableName, colName), portinstance, 0));
					if(r==null)
					{
						// A new row needs its source member in the member cache, which
						// addSwitchDetails fills earlier in the same run; ports of unknown members
						// are skipped until a later run.
						if(portSwitchNum != null && srcSwitchInst != null)
						{
							stackPortSrcSwInfo = swInstInfoMap!=null?swInstInfoMap.get(srcSwitchInst):null;
							if(stackPortSrcSwInfo == null)
							{
								//no need to add since neighbour stack ports cant be added without switch instance.
								OpManagerLogger.printLog(4, " SwitchStack-DC:: Stack Port Add New Row skipped. Src Switch Instance not found or invalid. Device="+opmObj+" | swInst--portInst="+srcSwitchInst+"--"+portinstance);
								continue;
							}
							collSwitchInstSet.add(srcSwitchInst);
							r=new Row("SwitchStackPortDetails");
							r.set("MOID", opmObj.getMoID());
							r.set("SWITCHINSTANCE", srcSwitchInst);
							r.set("PORTINSTANCE", portinstance); 
							r.set("NEIGHBORSWITCHINSTANCE", neighorswitchInstance);
							r.set("PORTSTATUS", portStatus);
							r.set("COLLECTIONTIME",collectionTime);
							newstackPortDO.addRow(r);
							isRecordAdded=Boolean.TRUE;
							// Keeping the port cache in step lets the next poll in
							// collectAndStoreData fetch only the ports whose neighbour changed.
							SwitchStackUtil.getInstance().addUpdateSwitchStackPortCache(opmObj.getMoID(), portinstance, neighorswitchInstance);
						}
					}
					else
					{
						String prevneighSwitchInst = (String)r.get("NEIGHBORSWITCHINSTANCE");
						String currSwitchInst = (String)r.get("SWITCHINSTANCE");
						if(srcSwitchInst != null)
							collSwitchInstSet.add(srcSwitchInst);
						else
							collSwitchInstSet.add(currSwitchInst);
						// A null neighbour, which happens only when the pair lookup above finds no
						// member, leaves the stored neighbour as it is.
						if(neighorswitchInstance != null && !prevneighSwitchInst.equals(neighorswitchInstance))
						{
							r.set("NEIGHBORSWITCHINSTANCE", neighorswitchInstance);
							updateDO = Boolean.TRUE;
							SwitchStackUtil.getInstance().addUpdateSwitchStackPortCache(opmObj.getMoID(), portinstance, neighorswitchInstance);
						}
						if(srcSwitchInst != null && !srcSwitchInst.equals(currSwitchInst))
						{
							r.set("SWITCHINSTANCE", srcSwitchInst);
							updateDO = Boolean.TRUE;
						}
						int prevPortStatus = (Integer) r.get("PORTSTATUS");
						// PORTSTATUS is compared as a number, so portStatus must parse as an
						// integer; when it changed, it is stored as text.
						if(prevPortStatus != Integer.valueOf(portStatus))
						{
							r.set("PORTSTATUS", portStatus);
							updateDO = Boolean.TRUE;
						}
						r.set("COLLECTIONTIME",collectionTime);
						// Every existing row is marked for update, so its COLLECTIONTIME is
						// written even when nothing else changed.
						isUpdate=Boolean.TRUE;
						stkPortdataObj.updateRow(r);
					}
				}
			}
			// This step runs only when both sets have entries, so a run that saw no ports deletes
			// none.
			if(collSwitchInstSet.size() > 0 && portInstanceSet.size() > 0)
			{
				if(deleteStackPortDetails(collSwitchInstSet, portInstanceSet,stkPortdataObj))
				{
					isUpdate=Boolean.TRUE;
					updateDO = Boolean.TRUE;
				}
			}	
			// New ports are added only when the discovery wait did not hold back the member rows;
			// on a probe they are also sent when syncStackPortToCS() is true.
			if(isRecordAdded && addSwitchStack)
			{
				DataObject newstkPortCloneDO = ((NmsUtil.isProbe) && (SwitchStackUtil.syncStackPortToCS()))?((DataObject)newstackPortDO.clone()):null;
				DataAccess.add(newstackPortDO);
				if(newstkPortCloneDO != null)
				{
					LOGGER.info("SwitchStackDataCollector:: New Details of Stack Port info Notified to CS for MO "+opmObj.getMoID());
					ITOMEEDataTransfer.getInstance().sendData(newstkPortCloneDO, 372, 0, 3);
				}
			}
			if(isUpdate || updateDO)
			{
				stkPortdataObj = DataAccess.fillGeneratedValues(stkPortdataObj);
				DataObject stkPortCloneDO = ((NmsUtil.isProbe) && updateDO && (SwitchStackUtil.syncStackPortToCS()))?((DataObject)stkPortdataObj.clone()):null;
				DataAccess.update(stkPortdataObj);
				if(NmsUtil.isProbe && (stkPortCloneDO  != null))
				{
					LOGGER.info("SwitchStackDataCollector:: Updated Details of Stack Port info Notified to CS for MO "+opmObj.getMoID());
					ITOMEEDataTransfer.getInstance().sendData(stkPortCloneDO, 372, 1, 3);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Deletes every row that delCrit selects, built from PORTINSTANCE and the ports seen this run,
	 * and drops each deleted row's port cache entry; returns true when at least one row was
	 * deleted.
	 */
	private boolean deleteStackPortDetails(Set<String> swInstSet, Set<String> stackPortInstSet, DataObject dObj)
	{
		boolean delStatus=Boolean.FALSE;
		try
		{
			String col1="SWITCHINSTANCE";
			String col2="PORTINSTANCE";
			String tableName="SwitchStackPortDetails";
			String[] portInstArray = new String[stackPortInstSet.size()];
			stackPortInstSet.toArray(portInstArray);
			Criteria delCrit=new Criteria(new Column(tableName, col2), portInstArray, 9);
			for(Iterator<Row> iterator = dObj.getRows(tableName, delCrit); iterator.hasNext();)
			{
				Row row=iterator.next();
				String swInst = (String) row.get(col1);
				String portInst = (String) row.get(col2);
				dObj.deleteRow(row);
				SwitchStackUtil.deleteSwitchStackPortCache((Long)row.get("MOID"), portInst);
				delStatus=Boolean.TRUE;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return delStatus;
	}
	
	/**
	 * Walks one lookup OID with getBulkResultMap into lookupOidResponseMap under the definition's
	 * name, adding to any map already there; callers read the walked values from that map.
	 */
	private boolean getLookUpOIDDetails(SwitchStackPollOID oidObj, SnmpTarget snmpTarget)
	{
		boolean isUpdate = Boolean.FALSE;
		Map<String, String> instValMap = null;
		String[] oids;
		try
		{
			String oidName=oidObj.getName();
			instValMap = this.lookupOidResponseMap.get(oidName);
			if(instValMap == null)
			{
				instValMap = new ConcurrentHashMap<String,String>();
				this.lookupOidResponseMap.put(oidName, instValMap);
			}
			oids = new String[1];
			oids[0] = oidObj.getOID();
			LOGGER.info(" StackDataColl::getLookUpOIDDetails->Discovery started for OID::"+oidObj.getName()+" OID="+oidObj.getOID()+" Device="+snmpTarget.getTargetHost());			
			getBulkResultMap(instValMap, snmpTarget, oids, oidObj);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally{
			LOGGER.info(" StackDataColl::getLookUpOIDDetails->Discovery completed for OID::"+oidObj.toString()+" isUpdate="+isUpdate+" size="+(instValMap!=null?instValMap.size() :0));
		}
		return isUpdate;
	}
	
	private Map<String, String> getLookUpOIDInstMap(String oidKey)
	{
		return oidKey!=null?lookupOidResponseMap.get(oidKey):null;
	}
	
	private void collectInstanceOIDData(SwitchStackPollOID lookUpOidObj,SwitchStackPollOID pollOIDObj,SwitchStackPollOID refOIDObj, Set<String> instToPollSet, SnmpTarget target)
	{
		SnmpVar[] values= null;
		try
		{
			if(instToPollSet == null || instToPollSet.size() ==0)
			{
				return;
			}
			Map<String, String> refInstVsIDMap = (lookUpOidObj!=null)?getLookUpOIDInstMap(lookUpOidObj.getName()):null;
			String[] oidsToPoll = new String[instToPollSet.size()];
			Map<String, String> reqOIDVsInstMap = new HashMap<String,String>();
			int oidcnt=0;
			String reqoid = null;
			String appendVal = null;
			String instance = null;
			String oidSeparator = ".";
			String pollOID = pollOIDObj.getOID();
			for(String instID : instToPollSet)
			  {
				    appendVal = refInstVsIDMap!=null?refInstVsIDMap.get(instID):null;
					appendVal= appendVal == null?instID:appendVal;
					reqoid = pollOID+oidSeparator+appendVal;
					oidsToPoll[oidcnt++]=reqoid;
					reqOIDVsInstMap.put(reqoid, instID);
			  }
			OpManagerLogger.printLog(4, "StackDataColl::collectInstanceOIDData Poll OID reqOIDVsInstMap :"+reqOIDVsInstMap);
			target.setObjectIDList(oidsToPoll);
			values = target.snmpGetVariables();//each requested OID already carries its instance, so a plain GET is used
			if(values != null)
			{
				for(int i =0;i<values.length;i++)
				{
					String resval = values[i].toValue()!=null?values[i].toValue().toString():"--";
					instance = reqOIDVsInstMap.get(oidsToPoll[i]);
					addCollectedData(pollOID,oidsToPoll[i],resval,instance,pollOIDObj.getName(), pollOIDObj);
			    }
			}
			else
			{
				OpManagerLogger.printLog(1, "StackDataColl.collectInstanceOIDData::Unable to fetch data from "+opmObj.getName()+" OID="+pollOIDObj.getOIDKey()+" oid="+pollOIDObj.getOID());
			}
		}
		catch(Exception ex)
		{
			OpManagerLogger.printErr(1, "StackDataColl.collectInstanceOIDData::Error while getting instance oid  data for "+opmObj.getName()+" OID Key="+pollOIDObj.getOIDKey() ,ex);
		}
	}
	
	/**
	 * When skipCheck is set, the alias names go into skipColCheckSet before the empty check, so
	 * they are recorded even when nothing is fetched. Each distinct lookup table is walked once
	 * per call on a separate target with 10 repetitions and partial answers allowed, and the
	 * finally block releases that target; the shared target is left open for the caller.
	 */
	private void  getInstanceOIDData(Set<String> instToPollSet, String stackInfoKey, String infoDetKey, Map<String, SwitchStackPollOID> oidObjMap, List<SwitchStackPollOID> instOIDList, SnmpTarget target,boolean skipCheck)
	{
		SnmpTarget snmptargetTmp=null;
		try
		{
			OpManagerLogger.printLog(4, "SwitchStackPoll->instanceOIDData::stackInfoKey="+stackInfoKey+" infoDetKey ="+infoDetKey+" instToPollSet="+instToPollSet);
			if(skipCheck)
			{
				SwitchStackPollOID oidObjTmp;
				for(Iterator<SwitchStackPollOID> it = instOIDList.iterator();it.hasNext();)
				{
					oidObjTmp=it.next();
					skipColCheckSet.add(oidObjTmp.getAliasName());
				}
			}
			if(instToPollSet == null || instToPollSet.size() ==0)
			{
				return;
			}
		    if(instOIDList !=null && instOIDList.size() >0)
		    {
		    	Map<String, SwitchStackPollOID> otherOIDObjMap=SwitchStackUtil.getOIDObjMap(stackInfoKey+"|"+"OtherOIDInfo");
		    	SwitchStackPollOID instOIDObj,lookupOIDObj;
		    	Set<String> polledOIDSet = new HashSet<String>();
		    	for(Iterator<SwitchStackPollOID> it = instOIDList.iterator();it.hasNext();)
				{
		    		instOIDObj = it.next();
		    		lookupOIDObj = null;
		    		if(instOIDObj.getLookUpOID() != null)
	    			{
		    			lookupOIDObj=otherOIDObjMap != null?otherOIDObjMap.get(instOIDObj.getLookUpOID()):null;
	    				if(lookupOIDObj != null && !polledOIDSet.contains(lookupOIDObj.getName()))
	    				{
	    					if(snmptargetTmp == null)
	    					{
	    						snmptargetTmp = getSnmpTarget(opmObj);
	    						snmptargetTmp.setMaxRepetitions(10);
	    						snmptargetTmp.setAttemptPartial(true);
	    					}
	    					getLookUpOIDDetails(lookupOIDObj,snmptargetTmp);
	    					polledOIDSet.add(lookupOIDObj.getName());
	    				}
	    			}
					collectInstanceOIDData(lookupOIDObj , instOIDObj, null, instToPollSet, target);
				}
		    }		 
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally{
			try{
				if(snmptargetTmp != null)
				{
					snmptargetTmp.releaseResources();
				}
			}
			catch(Exception releaseEx)
			{
				releaseEx.printStackTrace();
			}
		}
	}
	
	/**
	 * Walks a table with repeated GETBULK requests of 50 repetitions each and puts instance-value
	 * pairs from the first requested column into resultMap. A response whose last row is still
	 * under the root is stored in full, and the walk continues from that row's OID; otherwise rows
	 * are stored up to the first one outside the root or carrying an error index, and the walk
	 * stops.
	 */
	public Map<String,String> getBulkResultMap(Map<String,String> resultMap, SnmpTarget snmpTarget, String[] oidList, SwitchStackPollOID oidObj) 
	{
		snmpTarget.setObjectIDList(oidList);
		snmpTarget.setMaxRepetitions(50);
		snmpTarget.setAttemptPartial(true);
		if(resultMap == null)
			resultMap = new ConcurrentHashMap<String,String>();
		
		String[] rootOIDs = oidList;
		int lastOidLength = oidList.length - 1;
		// A target configured with zero retries still gets one retry after error 22.
		int retryCount = snmpTarget.getRetries() == 0 ? 1 : snmpTarget.getRetries();
	    do {
	    	boolean isInSubTree = true;
	    	SnmpVarBind[][] varBinds = snmpTarget.snmpGetBulkVariableBindings();
	    	int maxLen = 0;
	    	// A bulk response is used only when the target reports error code 0. Error 22 is
	    	// retried, and any other error ends the walk.
	    	if(varBinds != null &&  snmpTarget.getErrorCode() ==  0)
	    	{
	    		// Example: 50 complete rows give a maxLen of 49, so rows 0 to 48 are stored, and
	    		// the next request starts from row 48's OID, which brings row 49 back in the next
	    		// answer.
	    		maxLen = getCollectedRowCount(varBinds, oidList.length);	
	    		if(maxLen ==0)
	    		{
	    			LOGGER.info(" SwitchStackDataPoll::getBulkResultMap-> Skip Data Fetch as max len is 0 for "+snmpTarget.getTargetHost() + " oid="+oidList[0]);
	    			break;
	    		}
	    		SnmpVarBind lastVarBind = varBinds[lastOidLength][maxLen-1];
	    		String lastOidToCheck = rootOIDs[lastOidLength];
	    		if(lastVarBind.getErrindex() == 0)
	    		{
		    		if(isInSubTree(rootOIDs[lastOidLength], varBinds[lastOidLength][maxLen-1].getObjectID().toString()))
		    		{
		    			for(int i=0; i<maxLen;i++)
		    			{
		    				addToResultMap(resultMap, varBinds[0][i],lastOidToCheck, oidObj);
		    			}
		    			// After the first continuation, the request holds only column 0's last OID
		    			// while lastOidLength still indexes the original list, so continuing
		    			// assumes a single root OID, which is what getLookUpOIDDetails passes.
		    			oidList = new String[1];
		    			oidList[0] = varBinds[0][maxLen-1].getObjectID().toString();
		    			snmpTarget.setObjectIDList(oidList);
		    		}
		    		else{
		    			for(int j=0; j<maxLen; j++)
		    			{
		    				if(!isInSubTree(rootOIDs[lastOidLength],varBinds[lastOidLength][j].getObjectID().toString()) || varBinds[lastOidLength][j].getErrindex() != 0)
			    			{
		    					isInSubTree = false;
			    				break;
			    			}
		    				addToResultMap(resultMap, varBinds[0][j],lastOidToCheck, oidObj);
			    		}			    			
		    		}
	    		}
	    		else {
	    			for(int j=0; j<maxLen; j++)
	    			{
	    				if(!isInSubTree (rootOIDs[lastOidLength],varBinds[lastOidLength][j].getObjectID().toString()) || varBinds[lastOidLength][j].getErrindex() != 0) 
		    			{
		    				isInSubTree = false;
		    				break;
		    			}
	    				addToResultMap(resultMap, varBinds[0][j], lastOidToCheck, oidObj);
		    		}
	    		}
	    	}
	    	else if(snmpTarget.getErrorCode() == 22)
	    	{
	    		if(retryCount == 0){
	    			return resultMap;
	    		}
	    		retryCount--;
	    		OpManagerLogger.printLog(4, "StackDataColl.getBulkResultMap:: Retry count : "+retryCount+snmpTarget.getTargetHost()+" for OID : "+oidList[0]);
	    	}
	    	else if(resultMap.isEmpty()){
				OpManagerLogger.printLog(4, "StackDataColl.getBulkResultMap:: Discovery failed for "+snmpTarget.getTargetHost()+" for OID : "+oidList[0]);
				return resultMap;
			}
	    	else {
	    		break;
	    	}
	    	if(!isInSubTree){
		    	break;
	        }
	    }while(true);
	    
	    OpManagerLogger.printLog(4, " StackDataColl::getBulkResultMap-> OID Result from device ="+snmpTarget.getTargetHost()+" retryCnt="+retryCount+" OID="+oidObj.getOID()+"-"+oidObj.getName()+" result="+(resultMap != null?resultMap.size() :0));
	    return resultMap;
	}

	/**
	 * The instance is the text after oid in the varbind's OID. evalInstIDToPoll may return a
	 * key-value pair to store instead: a pair with a null part stores nothing, and a null result
	 * stores the raw instance and value. Any failure skips only this varbind.
	 */
	private void addToResultMap(Map<String, String> instValMap, SnmpVarBind varbind, String oid, SwitchStackPollOID oidObj) {
		try
		{
			String instoid =varbind.getObjectID().toString();
			String instance = instoid.substring(instoid.indexOf(oid)+oid.length()+1);
			String value = varbind.getVariable().toString();
			String[] entKeyVal = oidObj.evalInstIDToPoll(instance, value);
			if(entKeyVal != null)
			{
				if(entKeyVal[0] != null && entKeyVal[1] != null){
					instValMap.put(entKeyVal[0], entKeyVal[1]);
				}
			}
			else
			{
				instValMap.put(instance, value);
			}
		}
		catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the row index just before the first row that has a null varbind in any requested
	 * column or that throws while being read; when there is no such row, it returns the last
	 * index. For example, 50 complete rows give 49, a null in row 3 gives 2, and a single complete
	 * row gives 0, which makes getBulkResultMap stop.
	 */
	private int getCollectedRowCount(SnmpVarBind[][] varBinds, int noOfVarBinds) {
		int maxLen = 0;
		for(int i=0; i<varBinds[0].length; i++){
			try{
				maxLen=i;
				boolean nullVarBindFound = false;
				for(int cnt=0; cnt <noOfVarBinds; cnt++)
				{
					if(varBinds[cnt][i] == null){
						nullVarBindFound = true;
						break;
					}
				}
				if(nullVarBindFound){
					maxLen = maxLen - 1;
					break;
				}
			}catch(Exception ex){
				maxLen = maxLen - 1;
				break;
			}
		}
		return maxLen;
	}

	private boolean isInSubTree(String rootoid, String oid) {
		// The root must be followed by a dot, so "1.2.3" does not match "1.2.30".
		return oid.startsWith(rootoid + ".");
	}
}
