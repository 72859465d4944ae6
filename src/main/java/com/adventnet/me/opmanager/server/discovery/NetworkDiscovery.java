/*
 * Runs network device discovery through one shared instance. A profile, address range, CIDR block
 * or address list becomes a list of IP strings. Each address is scheduled on a per-run thread
 * pool, either as an SNMP query or as a non-SNMP task, and each worker either adds a new managed
 * object or merges what it found into the existing one. The coordinating method sleeps in
 * one-second steps until the finished-address count reaches the total or a timeout passes, then
 * schedules monitor creation per added device, waits again, and persists monitors, availability
 * elements and reports. Worker tasks share per-run state in instance fields (result vectors,
 * profile flags, credentials, the pending list, counters), and resetValues clears that state once
 * the run ends.
 */
package com.adventnet.me.opmanager.server.discovery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.me.opmanager.adaptivethresholds.AdaptiveThresholdUtil;
import com.adventnet.me.opmanager.discovery.InventoryCollection;
import com.adventnet.me.opmanager.inventorymetricsdiscovery.DeviceMetricsCollection;
import com.adventnet.me.opmanager.inventorymetricsdiscovery.DeviceMetricsUtil;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.availability.AvailabilityHandler;
import com.adventnet.me.opmanager.server.bgp.BGPMonitoringConstants;
import com.adventnet.me.opmanager.server.bgp.BGPMonitoringUtil;
import com.adventnet.me.opmanager.server.bgp.BGPPeersDiscovery;
import com.adventnet.me.opmanager.server.category.CategoryHandler;
import com.adventnet.me.opmanager.server.hostresource.HRDetails;
import com.adventnet.me.opmanager.server.hostresource.HostResourceAPI;
import com.adventnet.me.opmanager.server.snmp.OPMSNMPUtils;
import com.adventnet.me.opmanager.server.statuspoll.DevicePoller;
import com.adventnet.me.opmanager.server.util.AvailabilityUtil;
import com.adventnet.me.opmanager.server.util.BulkOperationsUtil;
import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.me.opmanager.server.util.CustomFieldsDBUtil;
import com.adventnet.me.opmanager.server.util.DiscoverySettingsApi;
import com.adventnet.me.opmanager.server.util.LogicalGroupUtil;
import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.me.opmanager.server.util.OIDDataUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.TopoDBUtil;
import com.adventnet.me.opmanager.service.tpiservice.handler.ServiceNowTPIHandler;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.me.opmanager.wireless.api.WLCAPIUtil;
import com.adventnet.me.opmanager.wireless.meraki.restapi.MerakiConstants;
import com.adventnet.me.opmanager.wireless.topoobject.MerakiController;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.devicemgmt.NCMDiscoveryReportManager;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.netwatch.DiscoveryAPI;
import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.topodb.FoundFilter;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoDB;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.nms.util.NetWatchUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.OpManagerPing;
import com.adventnet.nms.util.Ping;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.calvodex.opmanager.agent.AgentConstants;
import com.calvodex.opmanager.hardwaremonitoring.util.HardwareSensorUtil;
import com.calvodex.opmanager.ipmi.IPMIUtil;
import com.calvodex.opmanager.server.coordinates.CoordinatesUtil;
import com.calvodex.opmanager.server.discovery.Ipv6CIDRCalculator;
import com.calvodex.opmanager.server.discovery.Ipv6Util;
import com.calvodex.opmanager.server.monitor.MonitorHandler;
import com.calvodex.opmanager.server.sdn.ACIUtil;
import com.calvodex.opmanager.server.vlan.discovery.VlanDiscoveryServer;
import com.calvodex.opmanager.virtual.util.VirtualizationUtil;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opmanager.server.cache.AssetDetailsCache;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.discovery.ScheduleDiscoveryUtil;
import com.me.opmanager.server.loadbalancer.discovery.F5LoadBalancerDiscovery;
import com.me.opmanager.server.loadbalancer.discovery.KempLoadBalancerDiscovery;
import com.me.opmanager.server.loadbalancer.util.F5TopoUtil;
import com.me.opmanager.server.loadbalancer.util.KempTopoUtil;
import com.me.opmanager.server.loadbalancer.util.LoadBalancerUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkDiscovery extends Discovery {

	/**
	 * Replaced by the size of the device list right after all tasks are scheduled; the first wait
	 * loop in startDevicesDiscovery compares it with noOfReqsReceived.
	 */
	int totalRequests = 10;
	/**
	 * Number of addresses whose handling has finished in this run, raised only through
	 * incrementReqsReceived and set back to 0 by resetValues.
	 */
	int noOfReqsReceived = 0;
	/**
	 * Guards the increment of noOfReqsReceived, which many scheduler threads perform at the same
	 * time.
	 */
	private final Object reqCountLock = new Object();
	/**
	 * Makes the check-then-add in isSysNameExist one atomic step, so two tasks carrying the same
	 * display name cannot both see it as new.
	 */
	private final Object displayNameLock = new Object();
	/**
	 * Holds NOT_YET_STARTED until the first run, IN_PROGRESS while a run is active and FINISHED
	 * once one has ended; getDiscoveryStatus returns it.
	 */
	private String discoveryStatus = "NOT_YET_STARTED";
	/**
	 * Starts from the scheduler's configured thread count for discovery, is scaled to the device
	 * count in startDevicesDiscovery, and is restored to the configured value by resetValues.
	 */
	private int threadCount = 10;
	/**
	 * The single instance, created lazily by getInstance.
	 */
	private static NetworkDiscovery netDiscovery = null;
	/**
	 * Objects newly added to the database in the current run; they drive monitor scheduling,
	 * availability elements, adaptive thresholds and the rule engine once the wait ends.
	 */
	private Vector discoveredDevicesVec = new Vector();
	/**
	 * Names of devices that already existed and went through the rediscovery branch; on a probe
	 * they are sent on once the run ends.
	 */
	private Vector reDiscoveredDeviceVec = new Vector();
	/**
	 * Newly added devices still waiting for monitor creation; each MonitorsHandler removes its
	 * device, and the second wait loop ends when this vector is empty.
	 */
	private Vector discoveredDevicesCloneVec = new Vector();
	/**
	 * Snapshot of the added devices taken after the first wait, later handed to
	 * AvailabilityHandler in one batch.
	 */
	private Vector discoveredDevicesListForAvailability = new Vector();
	/**
	 * Results of OIDDataUtil.addMonitorsInBulk collected from every MonitorsHandler, persisted
	 * together after the second wait.
	 */
	private Vector discoveredMonitorsVec = new Vector();
	/**
	 * Credential names chosen for the run; addNonSnmpTempList passes them to the non-SNMP tasks it
	 * schedules.
	 */
	private String[] selectedCredentialsList;
	/**
	 * Non-SNMP credentials loaded by setNonSnmpCredDO; when it is not empty, credential-to-device
	 * mappings are written for new and rediscovered devices.
	 */
	private DataObject nonSnmpCredDO;
	/**
	 * Chooses the ping implementation and skips the name lookup for non-SNMP devices; resetValues
	 * sets it back to false.
	 */
	private boolean isIPv6;
	private String networkAddress = "";
	/**
	 * Profile properties of the current run, set only by invokeNetworkDiscovery and cleared by
	 * resetValues; runs that enter through another method leave it null, and several worker reads
	 * check for that first.
	 */
	private Properties discProfileProps = null;
	/**
	 * Maps a device IP to its properties or its object, filled only when returnProp or returnObj
	 * is set, and returned by invokeNetworkDiscovery.
	 */
	private Map discoveredObjMap = null;
	/**
	 * Flags copied from the profile in invokeNetworkDiscovery and cleared by resetValues;
	 * checkRule is true when any of the ignore, rediscovery or add rules is on.
	 */
	private boolean checkRule, skipAdd, returnProp, returnObj,logReport,isCSV;
	/**
	 * Set when the first wait ends with addresses still pending; workers that finish after that no
	 * longer add new devices, and the finally block of startDevicesDiscovery clears it.
	 */
	private boolean isDiscoveryStopped;
	/**
	 * Set for one named discovery type in invokeNetworkDiscovery; it turns on the per-address
	 * device cache and the CSV-detail overrides in the non-SNMP handler.
	 */
	private boolean isServiceNow = false;
	/**
	 * Read from the POLL_USING_IPADDRESS system setting at the start of each run and copied onto
	 * every object built.
	 */
	private String pollUsingIPAddress = "";
	/**
	 * True for the OPM_AGENT discovery type: addresses are not pinged, credentials are not loaded,
	 * and per-device details come from Properties stored under the IP key in the profile.
	 */
	private boolean isAgentDiscovery = Boolean.FALSE;
	/**
	 * When true, the non-SNMP handler builds a device even when the ping fails; resetValues clears
	 * it.
	 */
	public boolean isACIDiscovery = Boolean.FALSE;
	/**
	 * Extra run options such as isAutoDiscovery, isVirtualDiscovery and per-IP virtualType,
	 * deviceType and vendor maps; null unless a caller passes them.
	 */
	private Map<String,Object> discoveryAddnlProps = null;

	/**
	 * Topology API used to look up, add and update managed objects by name.
	 */
	private TopoAPI topoAPI = ((TopoAPI)NmsUtil.getAPI("TopoAPI"));


	/**
	 * Addresses not yet handled in the current run; workers remove their own address, and whatever
	 * is left after the first wait is reported as failed.
	 */
	Vector devicesListClone;
	private int psIDForIPAddress;
	/**
	 * A new scheduler is created for every run; processSnmp and addNonSnmpTempList queue work on
	 * it, so they depend on a run having created it.
	 */
	Scheduler discoverySchedule;
	String networkMask = new StringBuilder("255.255.").append("255.0").toString();
	/**
	 * Set while a run is active so that startDiscovery returns the current status instead of
	 * starting a second run.
	 */
	public boolean isDiscoveryInProgress = false;
	/**
	 * When false, no MonitorsHandler tasks are scheduled and the pending-monitor vector starts
	 * empty, so the second wait ends at once.
	 */
	private boolean canProceedWithLEEPD;
	/**
	 * Display names already in use, loaded at the start of a run and grown by isSysNameExist as
	 * tasks claim names.
	 */
	private List displayNameList = new CopyOnWriteArrayList();

	public List activeDirectoryDevicesList=new ArrayList();
	/**
	 * Lower-cased names of added devices that were in the unapproved set; after the run they are
	 * reported and removed from that set.
	 */
	public List unApprovedDevicesList=Collections.synchronizedList(new ArrayList());
	/**
	 * Unapproved devices fetched at the start of each startDevicesDiscovery run and checked by the
	 * non-SNMP handler.
	 */
	List unApprovedDevices=new ArrayList();
	/**
	 * When true, added devices are not recorded in the discovery result; it is set for automatic
	 * or virtual runs and cleared by resetValues.
	 */
	private boolean skipToAddDiscoveryResult = Boolean.FALSE;

	/**
	 * Sends the SNMP system-details queries scheduled through SNMPRequestScheduler and holds a
	 * reference to this instance.
	 */
	SnmpAsyncPing asyncSnmp = new SnmpAsyncPing(this);

	/**
	 * Private so that getInstance is the only way to obtain an instance; it reads the configured
	 * discovery thread count and registers a prepared insert statement with the relational API.
	 */
	private NetworkDiscovery(){
		threadCount	= Scheduler.getNoOfThreadsSpecified("discovery");
		DiscoveryAPI.println("Total Thread Count.......... "+threadCount );

		String psForIPAddress=new String ("insert into IpAddress  values (?,?,?,?)");
		psIDForIPAddress=NmsUtil.relapi.getPreparedStatementID(psForIPAddress);
	}

	/**
	 * Synchronized so that concurrent first callers cannot create two instances.
	 */
	public static synchronized NetworkDiscovery getInstance(){
		if(netDiscovery == null){
			netDiscovery = new NetworkDiscovery();
		}
		return netDiscovery;
	}

	public String getDiscoveryStatus(){
		return discoveryStatus;
	}

	/**
	 * Runs a discovery for the given profile properties and returns the discovered objects.
	 * @param prp
	 */
	public synchronized Map invokeNetworkDiscovery(Properties prp){
		// A fresh concurrent map per run; worker tasks put into this same map object, which is the
		// one returned at the end.
		discoveredObjMap = new ConcurrentHashMap();
		discProfileProps = prp;
		// Credential names arrive comma-separated; a missing property yields a null array, and the
		// later credential lookups receive that null.
		String credentialNames = prp.getProperty("credentialNames");
		String[] credentialArr = credentialNames ==null?null:credentialNames.split(",");
		String discoveryType = prp.getProperty("discoveryType");
		String ipVersion = prp.getProperty("ipVersion");
		String profileID = prp.getProperty("profileId");
		// Treats any ipVersion containing "6" as IPv6; this local shadows the field, which
		// startDiscovery or the IPv6 methods set later.
		boolean isIPv6 = ipVersion !=null && ipVersion.contains("6")?true:false;
		String rangeDetails = prp.getProperty("rangeDetails");
		List devicesList = (List) prp.get("devicesList");
		String netmask = prp.getProperty("netmask");
		prp.getProperty("applicationNames");
		boolean ignoreRule        = Boolean.parseBoolean(prp.getProperty("ignoreRule","false"));
		boolean rediscoveryRule   = Boolean.parseBoolean(prp.getProperty("rediscoveryDeviceRule","false"));
		boolean addRule           = Boolean.parseBoolean(prp.getProperty("addRule","false"));
		logReport 				  = Boolean.parseBoolean(prp.getProperty("logReport","false"));
		// checkRule is true when any one of the three rules is on; workers call the rule checks
		// only when it is true.
		checkRule                 = (ignoreRule || rediscoveryRule || addRule);

		if (checkRule)
		{
			// The three rule flags are stored back as Boolean objects, replacing the strings,
			// because the non-SNMP handler casts get("rediscoveryDeviceRule") and
			// get("ignoreRule") to Boolean.
			discProfileProps.put("ignoreRule", ignoreRule);
			discProfileProps.put("rediscoveryDeviceRule", rediscoveryRule);
			discProfileProps.put("addRule", addRule);

		}
		skipAdd = Boolean.parseBoolean(prp.getProperty("skipAdd","false"));
		returnProp = Boolean.parseBoolean(prp.getProperty("returnProp","false"));
		returnObj = Boolean.parseBoolean(prp.getProperty("returnObj","false"));
		try{
			// Rule sets are reloaded for every run; when loading fails, the trace is printed and
			// DiscoveryUtil.ruleSets keeps its earlier value.
			DiscoveryUtil.ruleSets = LogicalGroupUtil.getInstance().getRuleSets();
		}catch(Exception e){
		    e.printStackTrace();
		}
		Map toRet = null;
		// The type is matched by lowercase substring for iprange, cidr and singledevice, then
		// exactly for OPM_AGENT; every other type, including CSV, takes the last branch.
		if(discoveryType.toLowerCase().contains("iprange")){
			if(isIPv6 == false) {
				// rangeDetails holds ranges joined by ':', each written as FromIP=a,ToIP=b; the
				// addresses of all ranges are collected into one list before a single discovery
				// run.
				String[] ipRangeInfo = rangeDetails.split(":");
				List deviceList=new ArrayList();
				for(String ipRangeItr : ipRangeInfo){
					String[] rangeArr = ipRangeItr.split(",");
					String fromIP = rangeArr[0].replaceAll("FromIP=", "");
					String toIP = rangeArr[1].replaceAll("ToIP=", "");
					DiscoveryAPI.println("****Going to discover devices FromIP: "+fromIP+" toIP is :: "+toIP);
					deviceList.addAll(getDevicesIPList(fromIP.trim(), toIP.trim()));
					if(NmsUtil.isNCM || NmsUtil.isNetFlow || NmsUtil.isNetFlowDE) {
						NCMDiscoveryReportManager.getInstance().addDevicesToDiscoveryReport(deviceList,profileID,String.valueOf(prp.getProperty("profileName")).contains("CMDB_DEVICES"));
					}
					DiscoveryAPI.println("****Discovery will process  FromIP: "+fromIP+" toIP is :: "+toIP);
				}
				// Every range goes into one startDiscovery call, so one scheduler and one timeout
				// cover all ranges.
				startDiscovery(null, null, deviceList, credentialArr, netmask, netmask,false,-1,isIPv6);
			}else {
				// For IPv6 only the first FromIP/ToIP pair is read; splitting on ':' as the IPv4
				// branch does would cut an IPv6 address apart.
				String[] rangeArr = rangeDetails.split(",");
				String fromIP = rangeArr[0].replaceAll("FromIP=", "");
				String toIP = rangeArr[1].replaceAll("ToIP=", "");
				DiscoveryAPI.println("****Going to discover devices IPV6 FromIP: "+fromIP+" toIP is :: "+toIP);
				startNetworkDiscoveryForIPv6(fromIP.trim(), toIP.trim(), netmask, true, credentialArr, -1,profileID);
			}
		}else if(discoveryType.toLowerCase().contains("cidr")){
			if(isIPv6 == false) {
				// For CIDR, rangeDetails carries only FromIP=address and netmask carries the
				// prefix length, for example "24", which is parsed as the mask bit count.
				String fromIP = rangeDetails.replaceAll("FromIP=", "");
				int maskBit = Integer.parseInt(netmask);
				DiscoveryAPI.println("****CIDR Discovery :: Going to discover devices from "+fromIP+" with maskBit as "+maskBit);
				startDiscovery(fromIP.trim(), null, null, credentialArr, netmask, netmask,false,maskBit,isIPv6);
			}else {
				String fromIP = rangeDetails.replaceAll("FromIP=", "");
				int maskBit = Integer.parseInt(netmask);
				// The IPv6 CIDR path passes no profile ID, so no discovery-report entries are
				// written for it.
				startNetworkDiscoveryForIPv6(fromIP.trim(), null, netmask, false, credentialArr, maskBit);
			}
		}else if(discoveryType.toLowerCase().contains("singledevice")){
			if(isIPv6 == false) {
				// Only the first entry and its FromIP part are used; any ToIP part is ignored for
				// single-device discovery.
				String[] ipRangeInfo = rangeDetails.split(":");
				List deviceList=new ArrayList();
				String ipRangeItr = ipRangeInfo[0];
				String[] rangeArr = ipRangeItr.split(",");
				String fromIP = rangeArr[0].replaceAll("FromIP=", "");
				deviceList.add(fromIP);
				DiscoveryAPI.println("****Single Device Discovery :: Going to discover device :: "+fromIP);
				if(NmsUtil.isNCM || NmsUtil.isNetFlow || NmsUtil.isNetFlowDE) {
					List deviceIP = new ArrayList();
					String ip = null;
					boolean errorOccured = false;
					// The name is resolved only to fill the report; if resolution fails the
					// original string is reported and a 4_FAILURE status is recorded for it.
					try {
						InetAddress address = InetAddress.getByName(fromIP);
						ip = address.getHostAddress();
					}
					catch (UnknownHostException e) {
						e.printStackTrace();
						ip = fromIP;
						errorOccured = true;
					}
					deviceIP.add(ip);
					NCMDiscoveryReportManager.getInstance().addDevicesToDiscoveryReport(deviceIP, profileID,String.valueOf(prp.getProperty("profileName")).contains("CMDB_DEVICES"));
					if(errorOccured) {
						NCMDiscoveryReportManager.getInstance().addRecordForStatusChange(fromIP, profileID, "4_FAILURE", true);
					}
				}
				// The list keeps the string as given, which may be a host name, not the resolved
				// address used for the report.
				startDiscovery(null, null, deviceList, credentialArr, netmask, netmask,false,-1,isIPv6);
			}else {
				String[] rangeArr = rangeDetails.split(",");
				String fromIP = rangeArr[0].replaceAll("FromIP=", "");
				DiscoveryAPI.println("****Going to discover devices single IPV6 FromIP: "+fromIP);
				// A single IPv6 device goes through range mode with the same address as start and
				// end.
				startNetworkDiscoveryForIPv6(fromIP.trim(), fromIP.trim(), netmask, true, credentialArr, -1,profileID);
				DiscoveryAPI.println("****Discovery will process  single IPV6 FromIP: "+fromIP);
			}
		}
		else if(discoveryType.equalsIgnoreCase("OPM_AGENT")) {
			// The agent list comes from devicesList in the profile, and the per-device details are
			// read later from the same profile keyed by IP.
			isAgentDiscovery = Boolean.TRUE;
			DiscoveryAPI.println("****CredentialLess Discovery :: Going to initiate Agent based discovery");
			startDiscovery(null, null, devicesList, credentialArr, netmask, netmask,false,-1,isIPv6);
		}else {
			// Every remaining type is handled as a CSV-style list discovery, so isCSV also lets
			// non-pingable devices through when the profile allows it.
			isCSV=true;
			if(discoveryType.equalsIgnoreCase("CSV"))
				DiscoveryAPI.println("****CSV Discovery :: Going to initiate CSV discovery");
			if(discoveryType.equalsIgnoreCase("ServiceNow")) {
				isServiceNow = true;
				DiscoveryAPI.println("****ServiceNow Discovery :: Going to initiate ServiceNow discovery");
			}
			if(NmsUtil.isNCM || NmsUtil.isNetFlow || NmsUtil.isNetFlowDE) {
				NCMDiscoveryReportManager.getInstance().addDevicesToDiscoveryReport(devicesList, profileID, String.valueOf(prp.getProperty("profileName")).contains("CMDB_DEVICES"));
			}
			startDiscovery(null,null,devicesList,credentialArr,netmask,netmask,false,-1,isIPv6);
		}
		// Entries exist only when returnProp or returnObj was set in the profile.
		return discoveredObjMap;
	}

	/**
	 * Same as the full overload with runRuleEngine false.
	 */
	public synchronized String startDiscovery(String fromIP,String toIP,List devicesList,String[] credentialArray,String netMask,String networkAddr,boolean isRange,int maskBit,boolean isIPv6Addr) {
		return startDiscovery(fromIP, toIP, devicesList, credentialArray, netMask, networkAddr, isRange, maskBit, isIPv6Addr, false);
	}

	/**
	 * Synchronized on the instance, and while a run is flagged in progress it returns the current
	 * status without starting another; the finally block marks the run FINISHED even when
	 * discovery throws.
	 */
	public synchronized String startDiscovery(String fromIP,String toIP,List devicesList,String[] credentialArray,String netMask,String networkAddr,boolean isRange,int maskBit,boolean isIPv6Addr, boolean runRuleEngine){
			if(isDiscoveryInProgress == false){
				isDiscoveryInProgress = true;
				discoveryStatus = "IN_PROGRESS";
				try {
					// networkAddr is stored in the field while isIPv6 is copied for the worker
					// tasks to read.
					isIPv6 = isIPv6Addr;
					networkAddress = networkAddr;
					if(devicesList != null){
						DiscoveryAPI.println(4,"Network Discovery :: Devices to discover :: "+devicesList);
						if(!isAgentDiscovery){
								// Name lookup by DNS is switched on for list discovery except for
								// agent runs, whose names come from the agent's properties.
								DiscoveryUtil.getInstance().dnsLookup = true;
						}
						// runRuleEngine goes into the isVirtualDiscovery parameter, so true
						// suppresses discovery-result entries and starts the rule engine on the
						// added devices once the run ends.
						startDevicesDiscovery(devicesList, credentialArray, netMask, runRuleEngine);
					}else{
						/**
						 * Used while discovering devices using IP range or CIDR
						 */
						if(isIPv6) {
							startNetworkDiscoveryForIPv6(fromIP, toIP, netMask, isRange, credentialArray, maskBit);
						}else {
							if(isRange){
								// isRange picks the from/to form; otherwise the CIDR form uses
								// fromIP with maskBit.
								startNetworkDiscovery(fromIP,toIP,credentialArray,netMask);
							}else{
								startNetworkDiscovery(fromIP,credentialArray,maskBit);
							}
						}
					}
				}
				finally {
					discoveryStatus = "FINISHED";
					isDiscoveryInProgress = false;
				}
				return discoveryStatus;
			}else{
				return discoveryStatus;
			}
	}

	/**
	 * This is used while discoverying devices using CIDR
	 *
	 * @param fromIP
	 * @param credentialArray
	 * @param maskBit
	 */
	private void startNetworkDiscovery(String fromIP,String[] credentialArray,int maskBit) {
		// The mask map is filled before getNetMask is asked for the mask of this prefix length;
		// that mask bounds the CIDR block and becomes the run's network mask.
		setNetMaskMap();
		String netMask = getNetMask(String.valueOf(maskBit));
		CIDRCalculator cidrCalciIP = new CIDRCalculator(fromIP,netMask);
		String startIP = cidrCalciIP.getStartingIP();
		String toIP = cidrCalciIP.getFinalIP();
		// checkIP returns the number of addresses from start to end, and getDevicesList enumerates
		// that many addresses from the start.
		int totalDevices = cidrCalciIP.checkIP(startIP, toIP);
		List devicesList = cidrCalciIP.getDevicesList(startIP,totalDevices);
		startDevicesDiscovery(devicesList, credentialArray, netMask);
	}

	/**
	 * Returns the list of IPs between two IP addresses
	 * @param fromIP
	 * @param toIP
	 */
	private List getDevicesIPList(String fromIP,String toIP) {
		// Used by invokeNetworkDiscovery for each IPv4 range; the same count-then-enumerate pair
		// as the range method below.
		CIDRCalculator cidrCalciIP = new CIDRCalculator();
		int totalDevices = cidrCalciIP.checkIP(fromIP, toIP);
		return cidrCalciIP.getDevicesList(fromIP,totalDevices);
	}

	/**
	 * This is used while discoverying devices using Ip range
	 *
	 *
	 * @param fromIP
	 * @param toIP
	 * @param credentialArray
	 */
	private void startNetworkDiscovery(String fromIP,String toIP,String[] credentialArray,String netMask) {
		// No mask is derived here; the netMask argument is passed through unchanged as the network
		// mask for the run.
		CIDRCalculator cidrCalciIP = new CIDRCalculator();
		int totalDevices = cidrCalciIP.checkIP(fromIP, toIP);
		List devicesList = cidrCalciIP.getDevicesList(fromIP,totalDevices);
		startDevicesDiscovery(devicesList, credentialArray, netMask);
	}

	/**
	 * This is used while discoverying devices using Ipv6 address.
	 * @param fromIP
	 * @param toIP
	 * @param netmask
	 * @param range
	 * @param credentialArray
	 * @param maskBit
	 */
	public synchronized void startNetworkDiscoveryForIPv6(String fromIP,String toIP,String netmask,boolean range,String[] credentialArray,int maskBit) {
		// Same as the full method with no profile ID, so no report entries are written.
		startNetworkDiscoveryForIPv6(fromIP,toIP,netmask,range,credentialArray,maskBit,null);
	}

	/**
	 * The calculator supplies the start value of the interface-ID bits as a long and the address
	 * count. Each value is turned into hex, then bytes by getByteArray, and copied into the low
	 * end of fromIP's 16-byte address. For example, with start value 0x1 the last byte becomes 01.
	 * An exception stops the loop, and discovery still runs on whatever was collected, possibly
	 * nothing.
	 */
	public synchronized void startNetworkDiscoveryForIPv6(String fromIP,String toIP,String netmask,boolean range,String[] credentialArray,int maskBit,String profileID) {
		List devicesList = new ArrayList();
		try {
			isIPv6 = true;
			Ipv6Util ipv6Util = new Ipv6Util();
			Ipv6CIDRCalculator ipv6CIDR = null;
			if(range) {
				ipv6CIDR = new Ipv6CIDRCalculator(fromIP, toIP);
			}else {
				ipv6CIDR = new Ipv6CIDRCalculator(fromIP, maskBit);
			}
			ipv6CIDR.initialize();
			long noOfAvailableDevices = ipv6CIDR.getDeviceCount();
			long startingIp = ipv6CIDR.getStartIp();
			ipv6CIDR.getInterfaceIDBitsCount();
			// The same byte array is reused for every address, so bytes above the copied span keep
			// fromIP's values or those left by an earlier, longer value.
			byte[] address = (InetAddress.getByName(fromIP)).getAddress();
			for(int devCnt = 0; devCnt < noOfAvailableDevices; devCnt++){
				// startingIp is advanced after its value is taken, so the first address generated
				// is the start value itself.
				long currentIp = startingIp++;
				String ipaddr = Long.toHexString(currentIp);
				byte[] intfIdAddr = getByteArray(ipaddr);
				System.arraycopy(intfIdAddr, 0, address, 16 - intfIdAddr.length, intfIdAddr.length);
				devicesList.add(ipv6Util.getIpv6AddressAsString(address));
			}
		}catch(Exception x) {
			x.printStackTrace();
		}
		// Report entries are written only when a profile ID was given and the edition flags in
		// NmsUtil allow discovery reports.
		if(profileID!=null){
			if(NmsUtil.isNCM || NmsUtil.isNetFlow || NmsUtil.isNetFlowDE) {
				NCMDiscoveryReportManager.getInstance().addDevicesToDiscoveryReport(devicesList, profileID);
			}
		}
		startDevicesDiscovery(devicesList, credentialArray, netmask);
	}

	/**
	 * Discovery will start from here.
	 */
	public synchronized void startDevicesDiscovery(List devicesList,String[] credentialArray,String netMask){
		startDevicesDiscovery(devicesList, credentialArray, netMask, false);
	}

	public synchronized void startDevicesDiscovery(List devicesList,String[] credentialArray,String netMask, boolean isVirtualDiscovery){
		startDevicesDiscovery(devicesList, credentialArray, netMask, isVirtualDiscovery, null);
	}

	/**
	 * Filters ignored addresses, sizes a scheduler to the device count and schedules one SNMP or
	 * non-SNMP task per address. It then waits for the tasks, reports leftovers as failed,
	 * schedules and waits for monitor creation, and persists monitors, thresholds, availability
	 * and reports. The finally block resets all per-run state, so a second run starts clean even
	 * after an exception.
	 */
	public synchronized void startDevicesDiscovery(List devicesList,String[] credentialArray,String netMask, boolean isVirtualDiscovery, Map<String,Object> discoveryAddnlProps){
		DiscoveryAPI.println("***************************************** Starting Network Discovery *********************************************************");
		// Prints the current call stack to standard error on every run, which shows which entry
		// point started it.
		Thread.dumpStack();
		// Entering directly, without startDiscovery, still marks the run as in progress.
		if(isDiscoveryInProgress == false){
			isDiscoveryInProgress = true;
			discoveryStatus = "IN_PROGRESS";
		}
		// Ignored addresses are removed from the caller's list itself, so they are neither
		// scheduled nor counted in the totals below.
		unApprovedDevices = ShallowDiscoveryUtil.getInstance().getAllUnapprovedDevices();
		List ignoreDeviceList = ShallowDiscoveryUtil.getInstance().getAllIgnoredDevices();
		Iterator itr = ignoreDeviceList.iterator();
		while(itr.hasNext()) {
			String ip =(String)itr.next();
			if(devicesList.contains(ip)) {
				devicesList.remove(ip);
			}
		}
		// Taken after the ignored addresses are removed; it sizes the thread pool, the timeouts
		// and the scheduling loop.
		int totalDevicesCount = devicesList.size();
		// The log runnable is started and told the device total; the Started entry is queued after
		// the option checks below.
		DiscoveryLogRunnable discNotify = new DiscoveryLogRunnable();
		discNotify.start();
		discNotify.totalDevices = totalDevicesCount;
		HashMap logObj = new HashMap();
		logObj.put("discoveryStatus", "Started");
		/*
		 * This is used for skipping the addition of discovery status to discovery result, if its an automatic discovery
		 * */
		if(discoveryAddnlProps != null) {
			String isAutoDiscovery = (String)discoveryAddnlProps.get("isAutoDiscovery");
			if((isAutoDiscovery != null)){
				if(isAutoDiscovery.equals("true")) {
					skipToAddDiscoveryResult = Boolean.TRUE;
				}
			}
		}
		// Virtual discovery, which includes startDiscovery's runRuleEngine, also keeps added
		// devices out of the discovery result.
		if(isVirtualDiscovery) {
			skipToAddDiscoveryResult = Boolean.TRUE;
		}
		this.discoveryAddnlProps = discoveryAddnlProps;
		// Existing display names are loaded so that isSysNameExist can reject duplicates when
		// unique sysName checking is on.
		displayNameList = DiscoveryUtil.getInstance().getAllExistingDisplayNameList();
		DiscoveryLogRunnable.logQueue.add(logObj);
		try {
			String dbType = PureServerUtils.getDatabaseName();
			// True for every database type except the one the code singles out; for that one it
			// follows NmsUtil.fileDumpSupported.
			canProceedWithLEEPD = !dbType.equalsIgnoreCase("MSSQL") ? true : ( dbType.equalsIgnoreCase("MSSQL") ? NmsUtil.fileDumpSupported : false );
			boolean isSNMP = false;
			this.networkMask = netMask;
			this.selectedCredentialsList = credentialArray;
			long startTime = System.currentTimeMillis();
			// Copy of the addresses still to be handled; workers remove their own entries.
			devicesListClone = new Vector(devicesList);
			// For runs above 254 addresses, 10 threads are added per whole 254. For example, 10
			// configured threads and 600 devices give 10 + 2*10 = 30. The count is then capped at
			// 30 and never exceeds the device count, so 5 devices get 5 threads.
			if(totalDevicesCount > 254) {
				threadCount = threadCount + (totalDevicesCount/254 * 10) ;
			}
			threadCount = threadCount > 30 ? 30 : threadCount;
			threadCount = totalDevicesCount < threadCount ? totalDevicesCount : threadCount;
			discoverySchedule = Scheduler.createScheduler("NetworkDiscovery_"+String.valueOf(System.currentTimeMillis()),threadCount);
			discoverySchedule.start();
			// The base timeout is the discovery timeout setting in seconds times 1000. Runs above
			// 254 addresses may take a longer estimate of (devices / threads) * 20000 ms; for
			// example 600 devices on 30 threads give 20 * 20000 = 400000 ms. The larger value is
			// used, then capped at the maximum timeout setting.
			int timeoutinms = new Integer(DiscoveryUtil.getInstance().discoveryTimeOut).intValue() * 1000;
			DataObject snmpCredentials = null;
			Map<String, String> settingMap = OpManagerServerUtil.getSystemSettings();
			this.pollUsingIPAddress = settingMap.get("POLL_USING_IPADDRESS");
			int SNMPTimeout = new Integer(DiscoveryUtil.getInstance().discoveryTimeOut_SNMP);
			int SNMPRetries = new Integer(DiscoveryUtil.getInstance().discoveryRetries_SNMP);
			int advance_timeout = -1;
			if(totalDevicesCount > 254){
				advance_timeout = (totalDevicesCount/threadCount) * 20000;
			}
			timeoutinms = (advance_timeout == -1) ? timeoutinms: (advance_timeout > timeoutinms ? advance_timeout : timeoutinms );
            int maxtimeoutinms = new Integer(DiscoveryUtil.getInstance().discoveryMaxTimeOut).intValue() * 1000;
            timeoutinms = (timeoutinms > maxtimeoutinms) ? maxtimeoutinms : timeoutinms;
			// Agent runs load no credentials and always take the non-SNMP path; otherwise any SNMP
			// credential in the selection sends every address through the SNMP query first.
			if(!isAgentDiscovery) {
			    snmpCredentials = DiscoveryUtil.getInstance().getSnmpCredentials(this.selectedCredentialsList);
			    setNonSnmpCredDO(selectedCredentialsList);
			    if(snmpCredentials !=null && !snmpCredentials.isEmpty())
			        isSNMP = Boolean.TRUE;
			}
			AvailabilityUtil availabilityUtil = AvailabilityUtil.getInstance();
			DiscoveryAPI.println("Total devices = "+totalDevicesCount+" : Thread Count = " + threadCount + " : SNMPTimeout for a device = "+SNMPTimeout + " total discovery timeout :: "+timeoutinms);
			for(int i = 0; i < totalDevicesCount; i++){
			    String hostIP = (String) devicesList.get(i);
			    hostIP = hostIP.trim();
			    if(hostIP == null || (hostIP.endsWith(".0") && !DiscoveryUtil.getInstance().addDeviceIPEnding0) || (hostIP.endsWith(".255") && !DiscoveryUtil.getInstance().addDeviceIPEnding255)){
			        incrementReqsReceived();
			        continue;
			    }

			    try{

					if(isServiceNow)
						ServiceNowTPIHandler.addDeviceInCache(hostIP);
					// An address that belongs to a high-availability pair with an existing primary
					// is not scheduled and is counted as received at once.
					DeviceCache primaryDevice = availabilityUtil.getHAPairedDevice(hostIP);
					if(primaryDevice != null){
						DiscoveryAPI.println(1, "NetworkDiscovery.startDevicesDiscovery: High Availability Pair exist for "+hostIP+", Paired Primary device : "+primaryDevice.getDisplayName());
		                incrementReqsReceived();
					}else{
						if(isSNMP) {
				            DiscoveryAPI.println(4,"Network Discovery - Going to fetch the Device system details for the host IP : "+hostIP);
				            // Counting for SNMP addresses happens later, in the response or
				            // non-SNMP task that handles the outcome.
				            discoverySchedule.scheduleTask(new SNMPRequestScheduler(hostIP,snmpCredentials,SNMPTimeout,SNMPRetries), System.currentTimeMillis());
				        }else{
				        	/**
					         * No SNMP credentials selected, so discover as a non-SNMP device
					         */
				            DiscoveryAPI.println(4,"Network Discovery - Dicovering the non-snmp device ip : "+hostIP);
				            discoverySchedule.scheduleTask(new NonSNMPDeviceDetailsHandler(hostIP, credentialArray), System.currentTimeMillis());
				        }
					}
		        }catch(Exception x){
		            // A scheduling failure counts the address as received so the wait loop does
		            // not stall on it.
		            x.printStackTrace();
		            incrementReqsReceived();
		        }
			}

			// Set after scheduling, which is harmless because the loop below compares it with a
			// counter that only grows.
			totalRequests = devicesList.size();
			long discoveryStartTime = System.currentTimeMillis();
			int bulkAddLimit = 250;
			int uploadedDevices = 0;
			// Polls once a second until every address is counted or the timeout computed above
			// passes.
			while((totalRequests > noOfReqsReceived) && (System.currentTimeMillis()-discoveryStartTime) < timeoutinms ){
				try{
					Thread.sleep(1000);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			// Addresses still pending after the wait get a 4_FAILURE status where reports are
			// enabled, and isDiscoveryStopped stops late workers from adding new devices.
			if(devicesListClone.size() > 0){
				if(!isAgentDiscovery && (NmsUtil.isNCM || NmsUtil.isNetFlow || NmsUtil.isNetFlowDE)){
					Iterator ips = devicesListClone.iterator();
					while(ips.hasNext()){
						NCMDiscoveryReportManager.getInstance().addRecordForStatusChange((String) ips.next(), discProfileProps.getProperty("profileId"), "4_FAILURE",true);
					}
				}
				this.isDiscoveryStopped = true;
				DiscoveryAPI.println("********************************* isDiscoveryStopped... "+this.isDiscoveryStopped);
				DiscoveryAPI.println("********************************* Error in discovering the devices... "+devicesListClone);
			}
			long devicesDiscoveryTime = System.currentTimeMillis() - startTime;
			DiscoveryAPI.println("Discovered Devices Size........ "+discoveredDevicesVec.size());
			// Both snapshots are taken under the vector's lock so they hold the same devices; the
			// monitor copy is empty when monitor creation is disabled.
			synchronized(discoveredDevicesVec){
				discoveredDevicesCloneVec = canProceedWithLEEPD ? (Vector) this.discoveredDevicesVec.clone() : new Vector();
				discoveredDevicesListForAvailability = (Vector) discoveredDevicesVec.clone();
			}
			if(canProceedWithLEEPD){
				// One monitor task per added device, queued on the same scheduler that ran
				// discovery.
				for(int j = 0; j < discoveredDevicesVec.size(); j++){
					discoverySchedule.scheduleTask(new MonitorsHandler((OpManagerObject) discoveredDevicesVec.elementAt(j)), System.currentTimeMillis());
				}
			}
			long monitorAdditionStartTime = System.currentTimeMillis();
			long monitors_timeout = DiscoveryUtil.getInstance().getMonitorsTimeout();
			DiscoveryAPI.println("Monitor addition timeout in Network Devices Discovery*********"+monitors_timeout);
			// Ends when every MonitorsHandler has removed its device or the monitors timeout
			// passes; a handler that fails leaves its device behind until the timeout.
			while(((!this.discoveredDevicesCloneVec.isEmpty()) || (discoveredDevicesCloneVec.size() > 0)) && ((System.currentTimeMillis() - monitorAdditionStartTime) < monitors_timeout)){
				try{
					Thread.sleep(1000);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			// Monitors are saved in one bulk call. When adaptive thresholds are on globally and
			// for the Response Time group, and the monitor count is within the model limit,
			// thresholds are tied per device; otherwise, when only the global switch is on, they
			// are tied per monitor.
			if((!discoveredMonitorsVec.isEmpty()) && (discoveredMonitorsVec.size() > 0)){
				DiscoveryUtil.getInstance().persistMonitorsInBulk(discoveredMonitorsVec);
				if(AdaptiveThresholdUtil.getInstance().isAdaptiveThresholdsEnabledGlobally() && AdaptiveThresholdUtil.getInstance().isAdaptiveThresholdsEnabledForPerfgroup("Response Time") && AdaptiveThresholdUtil.getInstance().isModelCountWithinLimit(discoveredMonitorsVec.size())) {
					AdaptiveThresholdUtil.getInstance().associateAdaptiveThresholdForStatPD(discoveredDevicesVec);
				}
				else if(AdaptiveThresholdUtil.getInstance().isAdaptiveThresholdsEnabledGlobally()) {
					AdaptiveThresholdUtil.getInstance().associateAdaptiveThresholdsToMonitors(discoveredMonitorsVec);
				}
			}
			// Devices whose monitor task never finished are only logged.
			if(this.discoveredDevicesCloneVec.size() > 0){
				DiscoveryAPI.println("*****************************************Error in adding Monitors for the devices... "+discoveredDevicesCloneVec);
			}
			// Availability elements are created in one batch for every device added in this run.
			AvailabilityHandler.getInstance().addAvailabilityElementInBatch(this.discoveredDevicesListForAvailability);
			// Added devices that had been waiting for approval are reported as added and then
			// removed from the unapproved set.
			List<String> deviceDisplayNameList=ShallowDiscoveryUtil.getInstance().getDevicesDisplayName("DiscoveryUnapprovedDevices",unApprovedDevicesList);
			ShallowDiscoveryUtil.getInstance().updateNetworkDiscoveryReports("ADD","Device Added Successfully",deviceDisplayNameList);
			ShallowDiscoveryUtil.getInstance().removeFromUnApprovedDevices(unApprovedDevicesList);
			DiscoveryAPI.println("Time taken to complete Network Devices Discovery*********"+devicesDiscoveryTime);
			DiscoveryAPI.println("Time taken to complete Monitors Addition*********"+(System.currentTimeMillis() - monitorAdditionStartTime));
			DiscoveryAPI.println("Time taken to complete Network Discovery*********"+(System.currentTimeMillis() - startTime));
			// Only a probe forwards the names of rediscovered devices; a failure here is printed
			// and the run continues.
			if(NmsUtil.isProbe || NmsUtil.isMSPProbe) {
			    try {
			    	DiscoveryAPI.println("Rediscovery RuleDevice List ::: "+this.reDiscoveredDeviceVec);
			    	if(this.reDiscoveredDeviceVec.size() > 0) {
			    		List reDiscoveredDeviceList = new ArrayList(this.reDiscoveredDeviceVec);
			    		com.me.opmanager.extranet.remote.communication.fw.DataObject dObj = new com.me.opmanager.extranet.remote.communication.fw.DataObject();
			    		dObj.setObjectData(reDiscoveredDeviceList);
			    		ITOMEEDataTransfer.getInstance().sendData(dObj, 584, 1);
			    	}

			    }catch(Exception ex) {
			    	ex.printStackTrace();
			    }
			}
			// For virtual discovery the rule engine runs over every device added in this run.
			if(isVirtualDiscovery){
				ScheduleDiscoveryUtil.getInstance().startRuleEngineThread(discoveredDevicesVec,null);
			}
			// The scheduler is stopped before completion is signalled, so no task queued for this
			// run starts after the completion count is reported.
			discoverySchedule.stopThis();
			isDiscoveryInProgress = false;
			discNotify.doComplete(discoveredDevicesVec.size());
			// Add-device and interface messages are processed only when none of the report edition
			// flags is set.
			if((!NmsUtil.isNCM) && (!NmsUtil.isNetFlow) && (!NmsUtil.isNetFlowDE))
			{
				DiscoveryAPI.println("Network Discovery*** calling handleAddDeviceMsgs() - discovereed devices count ***"+discoveredDevicesVec.size()+" , devicesList : "+this.discoveredDevicesListForAvailability);
				OpManagerUtil.getInstance().handleAddDeviceMsgs();
				OpManagerUtil.getInstance().handleInterfaceMsgs();
			}
			return;
		}
		finally
		{
			// Runs even on the early return and on exceptions, so the status, flags and every
			// per-run collection are reset together.
			discoveryStatus = "FINISHED";
			isDiscoveryInProgress = false;
			isDiscoveryStopped = false;
			resetValues();
		}
	}



	/**
	 * Puts the per-run state back to its starting point: result vectors, the received counter,
	 * credentials, rule and output flags, the thread count, lists held by OIDDataUtil and
	 * DiscoveryUtil, and the device cache. discoverySchedule, devicesListClone and networkMask are
	 * not touched here and keep the last run's values until the next run overwrites them.
	 */
	private void resetValues() {
		this.discoveredDevicesVec = new Vector();
		this.discoveredDevicesCloneVec = new Vector();
		this.reDiscoveredDeviceVec = new Vector();
		this.discoveredDevicesListForAvailability = new Vector();
		this.discoveredMonitorsVec = new Vector();
		this.noOfReqsReceived = 0;
		this.unApprovedDevicesList = Collections.synchronizedList(new ArrayList());
		this.selectedCredentialsList = null;
		OIDDataUtil.getInstance().wmiDevicesList = new ArrayList();
		OIDDataUtil.getInstance().cliDevicesList = new ArrayList();
		this.displayNameList = new CopyOnWriteArrayList();
		this.nonSnmpCredDO = null;
		DiscoveryUtil.getInstance().resetValues();
		isIPv6 = false;
		this.discProfileProps = null;
		checkRule = false;
		logReport = false;
		skipAdd = false;
		returnProp = false;
		returnObj = false;
		isCSV = false;
		threadCount = Scheduler.getNoOfThreadsSpecified("discovery");
		this.isAgentDiscovery = Boolean.FALSE;
		this.isACIDiscovery = Boolean.FALSE;
		this.discoveryAddnlProps = null;
		this.skipToAddDiscoveryResult = Boolean.FALSE;
		ServiceNowTPIHandler.clearDeviceCache();
	}

	/**
	 * Creates the monitors for one newly added device, then removes the device from the
	 * pending-monitor vector so the second wait can end; on an exception the device stays and is
	 * logged as failed after the timeout.
	 */
	class MonitorsHandler implements Runnable{
		ManagedObject mObj;
		public MonitorsHandler(ManagedObject mObj){
			this.mObj = mObj;
		}
		public void run() {
			try{
				discoveredMonitorsVec.addElement(OIDDataUtil.getInstance().addMonitorsInBulk(mObj));
				discoveredDevicesCloneVec.remove(mObj);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Scheduler task that sends the SNMP system-details query for one address with the run's SNMP
	 * credentials, timeout and retry count; exceptions are only printed.
	 */
	class SNMPRequestScheduler implements Runnable{
		String hostIP;
		DataObject snmpCredentials;
		int timeout;
		int retries;
		public SNMPRequestScheduler(String hostIP,DataObject snmpCredentials,int timeout,int retries){
			this.hostIP = hostIP;
			this.snmpCredentials = snmpCredentials;
			this.timeout = timeout;
			this.retries = retries;
		}
		public void run() {
			try{
				asyncSnmp.getRequiredSystemDetails(hostIP,snmpCredentials,timeout,retries);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles one address that is discovered without SNMP. It pings the address, resolves its
	 * names, then either builds and adds a new OpManagerObject or merges the findings into the
	 * existing object. The normal end and both early returns remove the scheduled address from
	 * devicesListClone and count it as received.
	 */
	class NonSNMPDeviceDetailsHandler implements Runnable {

		/**
		 * Starts as the scheduled address and may be replaced by the resolved address from the
		 * name lookup in run.
		 */
		String ipAddress = null;
		String[] selCredentials;
		Properties additionalProps = null;
		String deviceName;
		String displayName;

		public NonSNMPDeviceDetailsHandler(String ipAddr,String[] credArray) {
			this.ipAddress = ipAddr;
			this.selCredentials = credArray;
			additionalProps = new Properties();
		}

		public void run(){

			Properties customFieldProp=null;
			TopoObject oldMO = null;
			OpManagerObject opmObj = null;
			// IPv6 uses OpManagerPing and IPv4 uses Ping.ping; agent discovery skips the ping and
			// treats every agent device as reachable.
			boolean pingTest = false;
			boolean retainExternalObj= true;
			boolean addDevicetoMap = true;
			if(!isAgentDiscovery){
			    if(isIPv6){
			        try {
				        pingTest = OpManagerPing.ping(ipAddress);
			        }catch(Exception x) {
			            x.printStackTrace();
			        }
			    }else{
			        	pingTest = Ping.ping(ipAddress, 0);
			    }
			}else{
				pingTest = true;
			}

			// Keeps the address as scheduled, because ipAddress may be replaced below and
			// devicesListClone entries are removed by this original value.
			String hostName = ipAddress;

			boolean updateMO = false;
			Properties devPropsVIAAgent = new Properties();

			// Per-device agent details are Properties stored in the profile under the device IP;
			// an address without an entry gets empty properties.
			if(isAgentDiscovery && discProfileProps.containsKey(ipAddress)) {
				devPropsVIAAgent = (Properties)discProfileProps.get(ipAddress);
			}
			// IPv6 skips the lookup, so names default to the address; agent runs use the agent's
			// display and DNS names; other runs look the address up. Each property falls back to
			// the address when absent.
			Properties deviceProps = isIPv6 ? new Properties() : (isAgentDiscovery ? DiscoveryUtil.getInstance().getDeviceNameAndDisplayNameVIAAgent(devPropsVIAAgent.getProperty("DisplayName"),devPropsVIAAgent.getProperty("DnsName")) : DiscoveryUtil.getInstance().getDeviceNameAndDisplayName(null, ipAddress));
			this.deviceName = deviceProps.getProperty("DeviceName",ipAddress);
			this.displayName = deviceProps.getProperty("DisplayName",ipAddress);
			this.ipAddress = deviceProps.getProperty("ipAddress",ipAddress);
			List<String> exNodes = new ArrayList<String>();
			exNodes.add(ipAddress);
			exNodes.add(deviceName.toLowerCase());
			// Any external-object entry for the address or lower-cased name is deleted first; at
			// the end it is either retained (device not added) or its cache cleared (device
			// added).
			DiscoveryUtil.getInstance().deleteExternalObjectMO(exNodes,true);
			DiscoveryAPI.println("NetworkDiscovery :: ping Test for the device "+deviceName+" is "+pingTest);
			String discoveryType = (discProfileProps != null) ? discProfileProps.getProperty("discoveryType") : "";
			String domainName = NetWatchUtil.getDomainName("");
			// The object name is generated from the device name, qualified with the domain, and
			// lower-cased; that lower-case form is the key used for topology lookups.
			String opmObjName = DiscoveryUtil.getInstance().generateMOName(deviceName,new Properties());
			opmObjName = NetWatchUtil.getRealName(opmObjName,domainName);
			opmObjName = opmObjName.toLowerCase();
			// A device proceeds when the ping succeeds, when a CSV run lets non-pingable devices
			// through and the type is not ExistingDevices, when isACIDiscovery is set, or when the
			// address may be synced from NCM. Any other address goes to the rediscovery-rule
			// branch below.
			if(pingTest || (((isCSV && !pingTest) && (discProfileProps.containsKey("discoverNonPingableDevice") && Boolean.valueOf(discProfileProps.getProperty("discoverNonPingableDevice"))) && !"ExistingDevices".equalsIgnoreCase(discoveryType))) || (DiscoveryUtil.discoverExternalNode && (DiscoveryUtil.isExternalNode(deviceName) && pingTest)) || isACIDiscovery || DiscoveryUtil.isNcmOpmSyncAllowed(ipAddress)) {
				Node node = new Node(opmObjName,ipAddress,networkMask,domainName);
				node.setDnsName(deviceName.toLowerCase());
				ManagedObject mgObj = DBServer.filterList.getMOProperties((TopoObject)node);
				opmObj = new OpManagerObject();
				boolean csvHasSerialNUmber = false;
				try {
					opmObj.setProperties(mgObj.getProperties());
					opmObj.setName(opmObjName);
					// Every non-SNMP device starts in category Unknown; the type, agent details or
					// CSV details below may refine it.
					opmObj.setCategory("Unknown");
					opmObj.setDisplayName(displayName);
					opmObj.setUserProperty("speedyDiscovery","true");
					opmObj.setClassname("com.adventnet.me.opmanager.topodb.OpManagerObject");
					opmObj.setTester("usertest");
					opmObj.setUClass("com.adventnet.me.opmanager.statuspoll.OpManagerStatusPoller");
					opmObj.setEncoding(NmsUtil.getParameter("CHAR_ENCODING"));
					opmObj.setPollUsingIPAddress(pollUsingIPAddress);
					// The interval is chosen from the name, type and category as they stand now,
					// which is before any category refinement.
					int pollingInterval = DiscoveryUtil.getInstance().getPollingInterval(opmObj.getName(),opmObj.getType(),opmObj.getCategory());
					opmObj.setPollInterval(pollingInterval);
					if(isIPv6){
						opmObj.setIsIpv6(true);
				 	}
					if(NmsUtil.isNCM || NmsUtil.isNetFlow || NmsUtil.isOpUtils){
						opmObj.setManaged(false);
					}
					if(discProfileProps != null) {
			             if(discProfileProps.containsKey("resolvedCustomFields")){
				              // resolvedCustomFields maps each IP to its custom-field Properties;
				              // a SerialNumber from it is used at once and csvHasSerialNUmber
				              // keeps later lookups from replacing it.
				              customFieldProp = (Properties)((Properties) discProfileProps.get("resolvedCustomFields")).get(ipAddress);
				              if(customFieldProp.containsKey("SerialNumber")){
				            	  DiscoveryAPI.println("NetworkDiscovery::: NonSnmpDevice IPAddress :: "+ipAddress+ " :: SerialNumber from CSV:: "+customFieldProp.get("SerialNumber"));
				            	  opmObj.setSerialNumber((String)customFieldProp.get("SerialNumber"));
				            	  csvHasSerialNUmber=true;
				              }
			             }
			        }
					// With skipAdd nothing is written to the database, but the built object can
					// still go into the result map below.
					if (!skipAdd) {
						// Matches by DNS name, IP address or, with unique sysName checking,
						// display name; the result is kept in additionalProps for the rule checks.
						boolean deviceAlreadyExists = isExist(deviceName.toLowerCase(), ipAddress, displayName);
						additionalProps.put("deviceAlreadyExists", deviceAlreadyExists);
						if(isAgentDiscovery){
							opmObj.setAgentType("MON-AGENT");
							opmObj.setTester("usertest");
							opmObj.setUClass("com.adventnet.me.opmanager.statuspoll.OpManagerStatusPoller");
							opmObj.setUserProperty("agentKey", devPropsVIAAgent.getProperty("agentKey"));
							if(devPropsVIAAgent.containsKey("ramSize"))
							{
								opmObj.setRamSize(Integer.parseInt(devPropsVIAAgent.getProperty("ramSize")));
							}
							if(devPropsVIAAgent.containsKey("diskSize"))
							{
								opmObj.setHardDiskSize(Integer.parseInt(devPropsVIAAgent.getProperty("diskSize")));
							}
							if(devPropsVIAAgent.containsKey("MACAddress"))
							{
								opmObj.setMacAddress(devPropsVIAAgent.getProperty("MACAddress"));
							}
							if(devPropsVIAAgent.containsKey("serialNo"))
							{
								opmObj.setSerialNumber(devPropsVIAAgent.getProperty("serialNo"));
							}
							// An agent-supplied existing name marks the device as existing, even
							// when isExist found no match.
							if(!deviceAlreadyExists && devPropsVIAAgent.containsKey("existDevName")){
								deviceAlreadyExists = Boolean.TRUE;
							}
							// A new agent device gets its database row and moID here and is queued
							// in the WMI device list.
							if(!deviceAlreadyExists)
							{
								long moID = MODBUtil.getInstance().addMODetails(opmObj);
								opmObj.setMoID(moID);
								OIDDataUtil.getInstance().wmiDevicesList.add(Long.valueOf(moID));
								opmObj.setUserProperty("isAgentDevice","Yes");
							}
							String osType = devPropsVIAAgent.getProperty("OSTYPE");
							String isDomainController = devPropsVIAAgent.getProperty("isAD");
							String exchangeVersion = devPropsVIAAgent.getProperty("xchgServer","NONE");
							// The agent's OS type sets both type and OS. The DomainController
							// default category applies only when that category exists, and an
							// exchange version other than NONE or blank is parsed as an integer.
							if(osType != null){
								try{
									if(isDomainController != null && isDomainController.equals("YES") && CategoryHandler.getInstance().isCategoryPresent("DomainController")) {
										opmObj.setUserProperty("DefCategory","DomainController");
									}
									if(exchangeVersion != null && !"".equals(exchangeVersion.trim()) && !"NONE".equalsIgnoreCase(exchangeVersion))
									{
										opmObj.setExchangeVersion(Integer.valueOf(exchangeVersion));
									}
								}catch(Exception ee){
									ee.printStackTrace();
								}
								opmObj.setType(osType);
								opmObj.setOS(osType);
							}
						}else{
							// A new non-agent device gets its database row, an unreachable CSV
							// device is marked DeviceReachable no, non-SNMP credentials are
							// mapped, a default interface is added, and a virtual type is copied
							// from the per-IP map when present.
							if(!deviceAlreadyExists) {
								if(NmsUtil.isNCM || NmsUtil.isNetFlow || NmsUtil.isNetFlowDE) {
									opmObj.setUserProperty("profileId", discProfileProps.getProperty("profileId"));
								}
								long moID = MODBUtil.getInstance().addMODetails(opmObj);
								if(isCSV && !pingTest){
									opmObj.setUserProperty("DeviceReachable", "no");
								}
								opmObj.setMoID(moID);
								if(nonSnmpCredDO != null && !nonSnmpCredDO.isEmpty()){
									DiscoveryUtil.getInstance().addCredentialToMOMappings(ipAddress, nonSnmpCredDO,opmObj,moID);
								}
								DiscoveryUtil.getInstance().addDefaultInterface(opmObj.getName(), ipAddress,networkMask,domainName);
								if(discoveryAddnlProps != null && discoveryAddnlProps.get("isVirtualDiscovery") != null) {
									boolean isVirtualDiscovery = (Boolean)discoveryAddnlProps.get("isVirtualDiscovery");
									if(isVirtualDiscovery) {
										Map<String, String> vTypeMap = (Map<String, String>)discoveryAddnlProps.get("virtualType");
										String virtualType = vTypeMap.get(ipAddress);
										opmObj.setVirtualType(virtualType);
									}
								}
							}else if(NmsUtil.isNCM || NmsUtil.isNetFlow || NmsUtil.isNetFlowDE) {
								NCMDiscoveryReportManager.getInstance().addRecordForStatusChange(ipAddress, discProfileProps.getProperty("profileId"), "2_DEVICE_ALREADY_EXISTS", true);
							}
							//When Add-on auto-discovery is enabled for non-snmp devices and if the device type is unknown then auto-category and auto-device name are not getting set
							if(AutoDiscovery.isAutoScanOfLocalNtwrk && "Unknown".equalsIgnoreCase(opmObj.getType())) {
								// Category and device type come from the auto-scan properties for
								// this address; a missing entry leaves the object unchanged.
								Properties  prop = (Properties)AutoDiscovery.propertyList.get(ipAddress);
								if(prop != null) {
									opmObj.setCategory((String)prop.get("Category"));
									String deviceType = "Unknown".equalsIgnoreCase(opmObj.getType()) ?  (String)prop.get("DeviceType") : opmObj.getType();
									ScheduleDiscoveryUtil.getInstance().setDeviceNameAndType(displayName, deviceType, opmObj);
									// Auto-scanned devices that end up as Desktop, or with Unknown
									// category and type, are dropped. Such a device is counted
									// as received before returning.
									if(opmObj.getCategory().equalsIgnoreCase("Desktop") || opmObj.getCategory().equalsIgnoreCase("Unknown") && opmObj.getType().equalsIgnoreCase("Unknown")) {
										NetworkDiscovery.this.devicesListClone.remove(hostName);
										NetworkDiscovery.this.incrementReqsReceived();
										return;
									}
									// Marks the device as auto-discovered before any extra user
									// properties from the scan are copied onto it.
									opmObj.setUserProperty("DEVICE_AUTO_DISCOVERED","yes");
									if(prop.get("userProps") != null) {
										setUserProps(opmObj, (Properties) prop.get("userProps"));
									}
								}
							}
						}
						// A known type sets the category for that type, unless the default
						// category is DomainController; in that case the category's discovery
						// filter may also replace the object.
						if(!"Unknown".equalsIgnoreCase(opmObj.getType())) {
							String typeCate = OIDDataUtil.getInstance().getCategoryName(opmObj.getType());
							String defCategory = (String)opmObj.getProperties().get("DefCategory");
							if(defCategory != null && defCategory.equalsIgnoreCase("DomainController")){
								opmObj.setCategory(defCategory);
								FoundFilter discFilter = CategoryHandler.getInstance().getDiscFilter(defCategory);
								if(discFilter !=null)
									opmObj = (OpManagerObject) discFilter.filterObject(opmObj, topoAPI);
							}else
								opmObj.setCategory(typeCate);

							ScheduleDiscoveryUtil.getInstance().setVendor(opmObj);
						}
						// For virtual discovery, an Unknown type takes the type and vendor from
						// the per-IP maps (or only the vendor when the type is absent or Unknown
						// and the vendor is not -1), and an Unknown category becomes Server.
						if(discoveryAddnlProps != null && discoveryAddnlProps.get("isVirtualDiscovery") != null){
							boolean isVirtualDiscovery = (Boolean)discoveryAddnlProps.get("isVirtualDiscovery");
							if(isVirtualDiscovery){
								if(opmObj.getType() != null && "Unknown".equalsIgnoreCase(opmObj.getType())){
									Map<String, String> devTypeMap = (Map<String, String>)discoveryAddnlProps.get("deviceType");
									Map<String, Long> vendorMap = (Map<String, Long>)discoveryAddnlProps.get("vendor");
									if(devTypeMap != null && vendorMap != null){
										String deviceType = devTypeMap.get(ipAddress);
										Long vendorID = vendorMap.get(ipAddress);
										if(deviceType != null && !deviceType.equalsIgnoreCase("Unknown")){
											opmObj.setType(deviceType);
											opmObj.setVendorID(vendorID);
										}
										else if(vendorID != null && vendorID.longValue() != -1){
											opmObj.setVendorID(vendorID);
										}
									}
								}
								if(opmObj.getCategory() != null && "Unknown".equalsIgnoreCase(opmObj.getCategory())){
									opmObj.setCategory("Server");
								}
							}
						}
						// Devices that may be synced copy their details from NCM, are marked
						// DeviceSync_NCM, and are mapped to the NCM resource ID when one exists
						// for the address.
						if(DiscoveryUtil.isNcmOpmSyncAllowed(ipAddress)){
							DiscoveryUtil.getInstance().syncNCMDevDetailsInOPM(opmObj,ipAddress);
							opmObj.setUserProperty("DeviceSync_NCM", "True");
							HashMap<String, Long> rsIDvsIpAdr=RESTApiQueryUtil.getInstance().getIpMappedRsidFromIpArr(ipAddress.split(","));
							if(!rsIDvsIpAdr.isEmpty() && rsIDvsIpAdr.get(ipAddress)!=null) {
								new OPMDiscoveryNotifier().addOPMToNCMMapping(opmObj.getMoID(), (long) rsIDvsIpAdr.get(ipAddress));
							}
						}
						//ServiceNow - update device details (display name, category) from the CSV details
						if(isServiceNow && discProfileProps != null && discProfileProps.get("csvDetailsMap") != null){
							Map csvDetailsMap = (Map)discProfileProps.get("csvDetailsMap");
							if(csvDetailsMap != null && csvDetailsMap.get(ipAddress) != null){
								Map detailsMap = (Map) csvDetailsMap.get(ipAddress);
								String csvDisplayName = (String) detailsMap.get("displayName");
								// A blank display name in the CSV keeps the name already resolved.
								displayName = csvDisplayName.equals("") ? displayName : csvDisplayName;
								// The CSV device type is used only while the type is still
								// Unknown.
								String deviceType = "Unknown".equalsIgnoreCase(opmObj.getType()) ? (String) detailsMap.get("deviceType") : opmObj.getType();
								ScheduleDiscoveryUtil.getInstance().setDeviceNameAndType(csvDisplayName,deviceType, opmObj);
								// The CSV category is applied only to a device still in Unknown
								// and only when it is not blank.
								if(opmObj.getCategory() != null && Objects.equals(opmObj.getCategory(), "Unknown") && detailsMap.containsKey("category")){
									String category = (String) detailsMap.get("category");
									if(!category.trim().equalsIgnoreCase("")){
										opmObj.setCategory(category);
									}
								}
							}
						}

						boolean isRulepassed = true;
						// New devices are added only while the run has not timed out; a task that
						// finishes after the first wait ends adds nothing.
						if(!deviceAlreadyExists && !isDiscoveryStopped){
							DiscoveryAPI.println("IPAddress :: "+ipAddress);
							String result=null;
							// Agent devices skip the add rule; other devices are checked only when
							// a rule is on in the profile.
							if(!isAgentDiscovery && checkRule) {
								 isRulepassed = ScheduleDiscoveryUtil.getInstance().checkRule(opmObj,discProfileProps);
							}
							if(isRulepassed){
								opmObj.setDisplayName(displayName);
								// The returned text is checked below for the localized success
								// message, which decides whether the device counts as added.
								result = topoAPI.addObject(opmObj, false, false);
								DiscoveryAPI.println("Result :: "+result+"IPAddress :: "+ipAddress);
								// Matches either the lower-cased name or the IP against the
								// unapproved snapshot taken at the start of the run.
								if((unApprovedDevices.contains(deviceName.toLowerCase())) || (unApprovedDevices.contains(opmObj.getIpAddress()))){
									unApprovedDevicesList.add(deviceName.toLowerCase());
								}
								if (!skipToAddDiscoveryResult) {
									ScheduleDiscoveryUtil.getInstance().addToDiscoveryResult(opmObj.getMoID(), true);
								}
								if (logReport) {
									ScheduleDiscoveryUtil.getInstance().logReport(opmObj, "Device Added Successfully", "ADD",discProfileProps);
					            }
								// For agent devices the serial number is written only when the CSV
								// gave none and the field settings allow it, and RAM and disk
								// sizes are cached by device name.
								if(isAgentDiscovery){
									if(!csvHasSerialNUmber){
										HashMap fieldAliasNames=OpManagerServerUtil.fieldAlaisNames;
										boolean isItUpdateSerialNumber=CustomFieldsDBUtil.getInstance().isItUpdateSerialNumber(opmObj.getName(),"CustomFieldsForDevices",(String)fieldAliasNames.get("SerialNumber"));
										if(opmObj != null && devPropsVIAAgent.containsKey("serialNo") && isItUpdateSerialNumber){
											APIUtil.getInstance().updateSerialNumberusingAgent(devPropsVIAAgent.getProperty("serialNo"),opmObj.getName(),fieldAliasNames);
										}
									}
									Long[] ramAndHardDiskSize=new Long[]{Long.valueOf(opmObj.getRamSize()),Long.valueOf(opmObj.getHardDiskSize())};
									AssetDetailsCache.getInstance().put(opmObj.getName(), ramAndHardDiskSize);
								}
								else if((NmsUtil.isNCM || NmsUtil.isNetFlow || NmsUtil.isNetFlowDE) && result != null && result.contains("Already Exists")) {
									NCMDiscoveryReportManager.getInstance().addRecordForStatusChange(ipAddress, discProfileProps.getProperty("profileId"), "7_MULTIPLE_IP", true);
								}
							}
							else{
								// A device rejected by the rule is left out of the result map.
								addDevicetoMap = false;
							}
							DiscoveryAPI.println("Non-SNMP Device " + ipAddress + " added with Device Type " + opmObj.getType());
							// Only a successful add joins discoveredDevicesVec, which gives it
							// monitors, availability and thresholds later; the external-object
							// cache is then cleared instead of kept.
							if(result != null && result.trim().indexOf(NmsUtil.GetString("Successfully Added to Database")) != -1){
								retainExternalObj = false;
								discoveredDevicesVec.addElement(opmObj);
								logDiscoveryStatus(ipAddress, opmObj.getType(), false, true);
								if(AutoDiscovery.isAutoScanOfLocalNtwrk){
									AutoDiscovery discovery=new AutoDiscovery();
									discovery.addSmartDiscoveredDevices(opmObj);
								}
								ServiceNowTPIHandler.getInstance().addCISyncRecord(opmObj.getMoID());
								// associateToGroups maps an IP to a group name, and the device
								// goes into that group as a one-element MO set; on an MSP probe
								// the customer and probe IDs are parsed as longs and attached when
								// both are present.
								if(!AutoDiscovery.isAutoScanOfLocalNtwrk && discProfileProps != null && discProfileProps.containsKey("associateToGroups") && !deviceAlreadyExists){
									Properties ipAddressVsGroupName = (Properties) discProfileProps.get("associateToGroups");
									String groupName = (String) ipAddressVsGroupName.get(ipAddress);
									long moID = opmObj.getMoID();
									Properties groupProp = new Properties();
									Set<Long> moidList = new HashSet<Long>();
									moidList.add(moID);
									groupProp.put("groupElements", moidList);
									groupProp.put("displayName", groupName);
									if(NmsUtil.isMSPProbe){
										String customerID = (String) discProfileProps.get("customerID");
										String probeID = (String) discProfileProps.get("probeID");
										if(customerID != null && probeID != null){
											groupProp.put("customerID",Long.parseLong(customerID));
											groupProp.put("probeID",Long.parseLong(probeID));
										}
									}
									LogicalGroupUtil.getInstance().createCSVDiscoveryManualGroups(groupProp);
								}
							}
							// Custom-field values from the CSV are stored, and a CSV serial number
							// is also written to the hardware table with the current time and the
							// object's moID.
							if(customFieldProp !=null)
							{
								APIDBUtil.getInstance().addCustomFieldData(ipAddress, customFieldProp);
								if(customFieldProp.containsKey("SerialNumber")){
									String serialNumber = (String) customFieldProp.get("SerialNumber");
									HashMap hardwareInfoMap = new HashMap();
									hardwareInfoMap.put("HW_SERIALNUMBER", serialNumber);
									java.sql.Timestamp st = new java.sql.Timestamp(System.currentTimeMillis());
									hardwareInfoMap.put("LAST_UPDATED_TIME", st);
									hardwareInfoMap.put("MOID", opmObj.getMoID());
									HardwareSensorUtil.updateHardwareSerialNumber(hardwareInfoMap);
								}
							}
						}
						else
						{
							// The existing device is found through the agent's existing name or a
							// lookup by DNS name, IP and display name; without a match the
							// generated name is used for the topology lookup.
							String name = isAgentDiscovery && devPropsVIAAgent.containsKey("existDevName") ? devPropsVIAAgent.getProperty("existDevName") : DiscoveryUtil.getInstance().getNameOfTheDevice(deviceName.toLowerCase(),ipAddress,displayName);
							if(name != null){
								opmObj.setName(name);
								oldMO = (TopoObject)topoAPI.getByName(name);
							}
							else{
								oldMO = (TopoObject)topoAPI.getByName(opmObj.getName());
							}
							opmObj.setDisplayName(displayName);
							// Agent devices are always rediscovered; other devices go through the
							// rediscovery rule when a rule is on and are accepted otherwise, and
							// the decision also controls the result-map entry.
							boolean doRediscover = isAgentDiscovery ? Boolean.TRUE : (checkRule ? ScheduleDiscoveryUtil.getInstance().checkRule(opmObj,discProfileProps,oldMO,additionalProps) : true);
							addDevicetoMap = doRediscover;
							if(skipDeviceDiscovery((OpManagerObject) oldMO)){
								DiscoveryAPI.println("****Discovery skipped for "+((OpManagerObject) oldMO).getCategory()+" - "+oldMO.getName());
								NetworkDiscovery.this.devicesListClone.remove(hostName);
								// Skipped devices leave the pending list and are counted as received.
								NetworkDiscovery.this.incrementReqsReceived();
								return;
							}
							if(doRediscover){
								boolean isStorageDevice=false;
								boolean isIPMIDevice=false;
								String oldDnsName = "";
								// Devices with an IPMI virtual type or in the RAID, FCSwitch or
								// TapeLibrary categories skip the update block but are still
								// listed as rediscovered below.
								if(oldMO instanceof OpManagerObject) {
									oldDnsName = ((OpManagerObject) oldMO).getDnsName();
									String category = ((OpManagerObject) oldMO).getCategory();
									String oldVtype=((OpManagerObject) oldMO).getVirtualType();
									if (IPMIUtil.ipmiVirtualTypes.contains(oldVtype)) {
										DiscoveryAPI.println("****Device ("+oldMO.getName()+") already exists in IPMI category ("+category+"). So skip the rediscovery");
										isIPMIDevice=true;
									}
									if(category.equals("RAID") || category.equals("FCSwitch") ||  category.equals("TapeLibrary")){
										DiscoveryAPI.println("****Device ("+oldMO.getName()+") already exists in storage category ("+category+"). So skip the rediscovery");
										isStorageDevice = true;
									}
								}
								if(oldMO != null && !isStorageDevice && !isIPMIDevice){
									// Credential mappings and category recomputation happen only
									// for agent devices or when non-SNMP credentials were
									// selected; agent devices get no credential mapping.
									if(isAgentDiscovery || (nonSnmpCredDO != null && !nonSnmpCredDO.isEmpty())){
										if(!isAgentDiscovery){
											DiscoveryUtil.getInstance().addCredentialToMOMappings(ipAddress, nonSnmpCredDO,opmObj,oldMO.getMoID());
										}
										if(!"Unknown".equalsIgnoreCase(opmObj.getType())) {
											String category = CategoryFinder.getInstance().checkAndGetCategory(opmObj);
											opmObj.setCategory(category);

											String defCategory = (String) opmObj.getProperties().get("DefCategory");
											if (defCategory != null && defCategory.equalsIgnoreCase("DomainController")) {
												opmObj.setCategory(defCategory);
												FoundFilter discFilter = CategoryHandler.getInstance().getDiscFilter(defCategory);
												if(discFilter !=null)
													opmObj = (OpManagerObject) discFilter.filterObject(opmObj, topoAPI);
											}
										}
									}
									boolean isWMIPassedDevice = Boolean.FALSE;
									// The agent device takes the existing moID. Without an
									// agentDiscoverType the device is flagged
									// DISCOVER_AgentExistDevice true, or false and managed when it
									// was already a MON-AGENT device.
									if(isAgentDiscovery) {
										opmObj.setMoID(oldMO.getMoID());
										String agentDiscoverType = devPropsVIAAgent.getProperty("agentDiscoverType");
										if(agentDiscoverType == null){
											opmObj.setUserProperty("DISCOVER_AgentExistDevice", "true");
											if(((OpManagerObject) oldMO).getAgentType().equals("MON-AGENT")){
												opmObj.setUserProperty("DISCOVER_AgentExistDevice", "false");
												oldMO.setManaged(true);
											}
										}else{
											opmObj.setUserProperty("agentDiscoverType", agentDiscoverType);
										}
										// The agent's address list is stored as a user property;
										// getUpdatedObject takes it back off to decide whether to
										// move the device to a new IP.
										if(devPropsVIAAgent.containsKey("ipAddressList") && devPropsVIAAgent.getProperty("ipAddressList") != null && !(devPropsVIAAgent.getProperty("ipAddressList").equals("")))
										{
											opmObj.setUserProperty("ipAddressList",devPropsVIAAgent.getProperty("ipAddressList"));
										}
									}else{
										// Devices that pass WMI get metric collection; when the
										// old object has no serial number and the CSV gave one,
										// that serial number is used.
										isWMIPassedDevice = CredentialsUtil.getInstance().isWMIPassedDevice(opmObj);
										if(isWMIPassedDevice){
											if(((OpManagerObject)oldMO).getSerialNumber()==null && csvHasSerialNUmber){
												opmObj.setSerialNumber((String)customFieldProp.get("SerialNumber"));
												DeviceMetricsCollection.getInstance().collectMetricInfo(opmObj,csvHasSerialNUmber);
											}
											else{
												DeviceMetricsCollection.getInstance().collectMetricInfo(opmObj);
											}
										}
									}
									Properties oldProps = oldMO.getProperties();
									boolean toUpdate = false;
									// A device marked unreachable that now answers the ping is
									// flipped to DeviceReachable yes, which forces an update even
									// with no other change.
									if(pingTest && oldProps.containsKey("DeviceReachable") && ((String)oldProps.get("DeviceReachable")).equals("no")) {
										opmObj.setUserProperty("DeviceReachable", "yes");
										toUpdate = true;
									}
									Properties prop = new Properties();
									// Fills prop with the old and new DNS names when the name has
									// changed; the flag is used after the update below.
									boolean updateDns = APIUtil.getInstance().updateDeviceDnsName(opmObj, topoAPI, prop);
									// Polls are added before the merge while the old and new types
									// can still be compared.
									addpoll(oldMO,opmObj);
									updateMO = getUpdatedObject(oldMO,opmObj);
									// With nothing to change the device is only logged, through
									// the exists message.
									if(!updateMO && !toUpdate){
										logDiscoveryStatus(ipAddress, opmObj.getType(), false, null);
									}
									else{
										// A vendor ID of -1 means none is set yet, so it is looked
										// up before saving.
										if(opmObj.getVendorID()==-1L) {
											ScheduleDiscoveryUtil.getInstance().setVendor(opmObj);
										}
										try{
											// After a successful update the result is recorded as
											// an update, polled data are renamed to the new DNS
											// name, and updateDns is cleared so the block below
											// does not repeat it.
											topoAPI.updateObject(opmObj, false,false);
											ScheduleDiscoveryUtil.getInstance().addToDiscoveryResult(opmObj.getMoID(), false);
											logDiscoveryStatus(ipAddress, opmObj.getType(), false, false);
											if(updateDns) {
												DevicePoller.updatePolledData(opmObj.getName(), prop.getProperty("oldDnsName"), prop.getProperty("newDnsName"));
												updateDns = false;
											}
											if (logReport) {
												ScheduleDiscoveryUtil.getInstance().logReport(opmObj, "Device Updated Successfully", "UPDATE",discProfileProps);
											}
										}catch(Exception x){
											x.printStackTrace();
										}
									}
									// A DNS change that was not saved above is written here for a
									// reachable device: an Unknown type updates only the old
									// object's DNS name, and any other type writes the whole new
									// object.
									if(updateDns && pingTest){
										if(opmObj.getType().equalsIgnoreCase("Unknown")) {
											((OpManagerObject) oldMO).setDnsName(prop.getProperty("newDnsName"));
											topoAPI.updateObject(oldMO);
										}else {
											topoAPI.updateObject(opmObj);
										}
										DevicePoller.updatePolledData(opmObj.getName(), prop.getProperty("oldDnsName"), prop.getProperty("newDnsName"));
									}
									try{
										// Without a CSV serial number the serial is fetched by
										// agent or WMI, provided the field settings allow it and
										// the virtual type is not in the excluded list.
										if(!csvHasSerialNUmber)
										{
											HashMap fieldAliasNames=OpManagerServerUtil.fieldAlaisNames;
											ArrayList virtualType = VirtualizationUtil.getExcludedVTypetoFetchSerialNumber();
											boolean isItUpdateSerialNumber=CustomFieldsDBUtil.getInstance().isItUpdateSerialNumber(opmObj.getName(),"CustomFieldsForDevices",(String)fieldAliasNames.get("SerialNumber"));
											if(opmObj != null && (isWMIPassedDevice || (isAgentDiscovery && devPropsVIAAgent.containsKey("serialNo"))) && isItUpdateSerialNumber && !virtualType.contains(opmObj.getVirtualType())){
												if(isAgentDiscovery)
												{
													APIUtil.getInstance().updateSerialNumberusingAgent(devPropsVIAAgent.getProperty("serialNo"),opmObj.getName(),fieldAliasNames);
												}
												else{
													APIUtil.getInstance().updateSerialNumberusingWMI(opmObj,opmObj.getName(),fieldAliasNames);
												}
											}
										}
										// Custom fields are stored again, and a CSV serial number
										// is written to the hardware table under the old object's
										// moID.
										if(customFieldProp !=null)
										{
											APIDBUtil.getInstance().addCustomFieldData(ipAddress, customFieldProp);
											if(csvHasSerialNUmber){
												String serialNumber = (String) ((Properties) ((Properties) discProfileProps.get("resolvedCustomFields")).get(ipAddress)).get("SerialNumber");
												HashMap hardwareInfoMap = new HashMap();
												hardwareInfoMap.put("HW_SERIALNUMBER", serialNumber);
												java.sql.Timestamp st = new java.sql.Timestamp(System.currentTimeMillis());
												hardwareInfoMap.put("LAST_UPDATED_TIME", st);
												hardwareInfoMap.put("MOID", oldMO.getMoID());
												HardwareSensorUtil.updateHardwareSerialNumber(hardwareInfoMap);
											}
										}
									}catch(Exception ex){
										OpManagerLogger.printErr(4,"Exception occured while getting serialNumber for WMI/Agent protocol for the device "+ opmObj.getName(), ex);
									}

									// Devices whose host-resource type is cli get a MAC and serial
									// check, with the old moID copied in first when the new object
									// has none.
									if(oldMO != null && oldMO instanceof OpManagerObject){
										try {
											OpManagerObject tempOpmObj = (OpManagerObject) oldMO;
											HRDetails hrd = HostResourceAPI.getInstance().getCLIDetails(tempOpmObj.getName());
											if(hrd != null){
												String type=hrd.getType();
												Long vendorID=tempOpmObj.getVendorID();
												String hrType = HostResourceAPI.getInstance().getHRType(type,vendorID);
												OpManagerLogger.printLog(4,"NETWORK DISCOVERY :: Type for device (Serial Number check) "+tempOpmObj.getName()+" - Type :"+hrType);
												if("cli".equalsIgnoreCase(hrType)){
													if(opmObj.getMoID() == null || opmObj.getMoID() == -1) {
														opmObj.setMoID(oldMO.getMoID());
													}
													InventoryCollection.getInstance().checkandUpdateCLIMacAddressAndSerial(opmObj);
												}
											}
										}catch(Exception e){
											e.printStackTrace();
										}
									}
								}
							}
							// Every existing device that reaches this point is listed, whatever
							// the rule decided.
							reDiscoveredDeviceVec.addElement(opmObj.getName());
							DiscoveryAPI.println(4,"Discovery device :: NonSNMP added for RuleEngine in Central"+opmObj.getName());
						}
					}
					// An unchanged existing device is returned as its old object or properties,
					// keyed by the old IP; otherwise the new object is returned. returnProp wins
					// when both flags are set.
					if(addDevicetoMap){
						if(!updateMO && oldMO != null && !isAgentDiscovery){
							if(returnProp)
								discoveredObjMap.put(oldMO.getIpAddress(),oldMO.getProperties());
							else if(returnObj)
								discoveredObjMap.put(oldMO.getIpAddress(),oldMO);
						}
						else{
							if(returnProp)
								discoveredObjMap.put(opmObj.getIpAddress(), opmObj.getProperties());
							else if(returnObj)
								discoveredObjMap.put(opmObj.getIpAddress(), opmObj);
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
            else if(checkRule && ((Boolean)discProfileProps.get("rediscoveryDeviceRule")) && isExist(ipAddress,ipAddress,displayName)){
            	boolean ignoreRule = ((Boolean)discProfileProps.get("ignoreRule")); //ignore discovery rule takes precedence over rediscovery rule for a down device
            	boolean doProceed = true;
            	if(ignoreRule){
            		try{
            			// The existing object is looked up the same way as in the reachable
            			// branch, by matched name or else by generated name.
            			TopoObject oldMObj = null;
            			String name = DiscoveryUtil.getInstance().getNameOfTheDevice(deviceName.toLowerCase(),ipAddress,displayName);
            			if(name != null){
            				oldMObj = (TopoObject)topoAPI.getByName(name);
            			} else {
            				oldMObj = (TopoObject)topoAPI.getByName(opmObjName);
            			}
            			doProceed = ScheduleDiscoveryUtil.getInstance().checkIgnoreRule(oldMObj, discProfileProps);
            		}catch(Exception ex){
            			ex.printStackTrace();
            		}
            	}

            	// The down-device rediscovery rule runs when no ignore rule applies or when the
            	// ignore rule lets the device through.
            	if(doProceed){
            		ScheduleDiscoveryUtil.getInstance().checkRediscoveryRule4DownDevice(ipAddress, discProfileProps);
            	}
            }
			// Reached after both branches and after exceptions inside the add block, so the
			// address leaves the pending list and is counted once.
			NetworkDiscovery.this.devicesListClone.remove(hostName);
			NetworkDiscovery.this.incrementReqsReceived();
    		// The external-object entry is kept unless the device was just added successfully.
    		if(retainExternalObj){
				DiscoveryUtil.getInstance().retainExtObj(exNodes);
    		}else{
				DiscoveryUtil.getInstance().clearExtObjCache(exNodes);
			}
			DiscoveryAPI.println("Device is not responding for SNMP requests.......... "+ipAddress);
			if(!isAgentDiscovery && (NmsUtil.isNCM || NmsUtil.isNetFlow || NmsUtil.isNetFlowDE)) {
				NCMDiscoveryReportManager.getInstance().addRecordForStatusChange(ipAddress, discProfileProps.getProperty("profileId"), "4_FAILURE",true);
			}
			// The address is recorded for the discovery log on every path that reaches here.
			DiscoveryLogRunnable.discoveredDevIps.add(ipAddress);
		}
	}

	/**
	 * Adds the given user properties to the object (used by auto scan)
	 * @param mo
	 * @param userProps
	 */
	private void setUserProps(ManagedObject mo, Properties userProps) {
		// propertyNames also lists keys that come from the Properties defaults, so those are
		// copied as well.
		Enumeration en = userProps.propertyNames();
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();
			mo.setUserProperty(key, userProps.getProperty(key));
		}
	}

	/*
	 * Skips rediscovery of Meraki controllers and devices in the SDN category
	 */

	public boolean skipDeviceDiscovery(OpManagerObject oldMO){
		// A null object means no existing device, so discovery is not skipped; an exception is
		// printed and also lets discovery go on.
		try{
			if(oldMO == null){
				return false;
			}
			if(oldMO instanceof MerakiController) {
				return true;
			}
	        String devCategory = oldMO.getCategory();
	        if("SDN".equals(devCategory)) {
	        	return true;
	        }
		}catch(Exception e){
			e.printStackTrace();
		}
        return false;
	}

	/**
	 * Queues the response handler on the current run's scheduler, so a reply arriving after the
	 * scheduler was stopped or before one exists is not processed.
	 */
	@Override
	public void processSnmp(final String ipAddress, final SnmpPDU pdu,final Row credentialObj){
		DiscoveryAPI.println("Received SNMP Device Details for "+ipAddress);
		discoverySchedule.scheduleTask(new SNMPDiscoveryResponseHandler(ipAddress, pdu, credentialObj), System.currentTimeMillis());
	}

	/**
	 * Used when an address has to be handled as non-SNMP; the task gets the run's selected
	 * credential list.
	 */
	@Override
	public void addNonSnmpTempList(String hostIP) {
		discoverySchedule.scheduleTask(new NonSNMPDeviceDetailsHandler(hostIP, selectedCredentialsList), System.currentTimeMillis());
	}

	/**
	 * An SNMP device in a category NCM allows is announced to the other modules; a device in a
	 * category it does not allow is recorded as 6_UNKNOWN in the report editions, using its
	 * profileId user property. Non-SNMP devices in an allowed category are left alone.
	 */
	public void notifyToOtherModules(TopoObject newMO){
		OpManagerObject newOpMObj=((OpManagerObject)newMO);
		String newCat = newOpMObj.getCategory();
		DiscoveryAPI.println("Inside notify other modules");
		boolean isNCMCat=RESTApiQueryUtil.getInstance().isNcmAllowedCategory(newCat);
		if(newOpMObj.getIsSNMP() && isNCMCat){
			DiscoveryAPI.println("Notifying modules");
			OpManagerUtil.getInstance().notifyUpdateToOtherModule(newMO, DiscoveryUtil.addToNCM, DiscoveryUtil.addToIPAM);
		}
		//Report the status for devices whose category is not allowed in NCM.
		else if(!isNCMCat && (NmsUtil.isNCM || NmsUtil.isNetFlow || NmsUtil.isNetFlowDE)){
			String ipAddress = newOpMObj.getIpAddress();
			String profileId = newOpMObj.getUserProperty("profileId");
			NCMDiscoveryReportManager.getInstance().addRecordForStatusChange(ipAddress, profileId, "6_UNKNOWN");
		}
	}

	/**
	 * Turns one SNMP reply into a new or updated device. The finally block in run counts the
	 * address as received exactly once, including every early return, and a failure after the
	 * database row was created rolls that device back.
	 */
	class SNMPDiscoveryResponseHandler implements Runnable
	{
		SnmpPDU pdu;
		String ipAddress;
		String displayName = "";
		String deviceName = "";
		Row credentialObj = null;
		Properties additionalProps = null;
		public SNMPDiscoveryResponseHandler(String ipAddress,SnmpPDU pdu,Row credentialObj){
			this.pdu = pdu;
			this.ipAddress = ipAddress;
			this.credentialObj = credentialObj;
			additionalProps = new Properties();
		}

		public String getParentNetwork(String ipAddress, String netmaskOfIP) {
			String ipBits[] = ipAddress.split("\\.");
			String netbits[] = netmaskOfIP.split("\\.");

			int ipBits4[] = new int[4];
			for (int i = 0; i < 4; i++) {
				ipBits4[i] = Integer.parseInt(ipBits[i]) & Integer.parseInt(netbits[i]);
			}

			String parentNetwork4 = ipBits4[0] + "." + ipBits4[1] + "." + ipBits4[2] + "." + ipBits4[3];

			return parentNetwork4;
		}

		public void run(){
			Properties customFieldProp=null;
			try{
				boolean pingTest = false;
				boolean retainExternalObj= true;
				// The ping result is used later to decide whether a changed DNS name is written
				// back for an existing device.
				if(isIPv6){
			        try {
				        pingTest = OpManagerPing.ping(ipAddress);
			        }catch(Exception x) {
			            x.printStackTrace();
			        }
				}else{
					pingTest = Ping.ping(ipAddress, 0);
				}
				DiscoveryAPI.println("Starting to process SNMP Response for the Device "+ipAddress);
				boolean addDevicetoMap = true;
				boolean updateMO = false;
				String hostName = ipAddress;
				// Device and display names are resolved from the SNMP reply, falling back to the
				// address.
				Properties deviceNameProps = DiscoveryUtil.getInstance().getDeviceNameAndDisplayName(pdu,ipAddress);
				deviceName = deviceNameProps.getProperty("DeviceName",ipAddress);
				try {
					// An address already known as a WLC device is refreshed and its access points
					// are rediscovered. It is recorded, logged and run through the rule engine,
					// forwarded on a probe, and the task then returns without the normal
					// processing.
					String name = DiscoverySettingsApi.getHandle().getMONameFromIpAddress(ipAddress);
					if(name != null){
						boolean isWLCDevice = WLCAPIUtil.getInstance().isWLCDevice(ipAddress);
						DiscoveryAPI.println("NetworkDiscovery :: ipAddress : "+ipAddress+" isWLCDevice : "+isWLCDevice+" | deviceName : "+deviceName);
						if(isWLCDevice == true){
							TopoAPI api = (TopoAPI)NmsUtil.getAPI("TopoAPI");
							OpManagerObject obj = (OpManagerObject)api.getByName(name);
							if(obj != null) {
								((TopoDB)api).refreshObject(obj);
								WLCAPIUtil.getInstance().reDiscoverAPs(name);
								ScheduleDiscoveryUtil.getInstance().addToDiscoveryResult(obj.getMoID(), false);
	                            if (logReport) {
	                                ScheduleDiscoveryUtil.getInstance().logReport(obj, "Device Updated Successfully", "UPDATE", discProfileProps);
	                            }
	                            logDiscoveryStatus(ipAddress, obj.getType(), true, false);
								Vector devicesVec = new Vector();
								devicesVec.addElement(obj);
								ScheduleDiscoveryUtil.getInstance().startRuleEngineThread(devicesVec, null);
		                        if(NmsUtil.isProbe || NmsUtil.isMSPProbe) {
		                            try {
		                            	DiscoveryAPI.println("Rediscovery RuleDevice for WLC ::: "+obj.getName());
		                            	List reDiscoveredDeviceList = new ArrayList();
		                            	reDiscoveredDeviceList.add(obj.getName());
		                            	com.me.opmanager.extranet.remote.communication.fw.DataObject dObj = new com.me.opmanager.extranet.remote.communication.fw.DataObject();
		                            	dObj.setObjectData(reDiscoveredDeviceList);
		                            	ITOMEEDataTransfer.getInstance().sendData(dObj, 584, 1);

		                            }catch(Exception ex) {
		                            	ex.printStackTrace();
		                            }
		                        }
		                        return;
							}
						}
					}
				}catch (Exception e) {
				    e.printStackTrace();
				}
				displayName = deviceNameProps.getProperty("DisplayName",ipAddress);
				String domainName = (NetWatchUtil.getDomainName(""));
				// An IPv4 address may be replaced by the address resolved during the name lookup;
				// IPv6 keeps the scheduled address.
				ipAddress = isIPv6 ? ipAddress : deviceNameProps.getProperty("ipAddress", ipAddress);
				List<String> exNodes = new ArrayList<String>();
				exNodes.add(ipAddress);
				exNodes.add(deviceName.toLowerCase());
				DiscoveryUtil.getInstance().deleteExternalObjectMO(exNodes,true);
				Long credId = (Long)credentialObj.getOriginalValue("CREDENTIALID");
				// The reply's variables are read by position: system description, object ID,
				// system name and forwarding flag. A description longer than 500 characters is cut
				// to its first 498, so 600 characters become 498.
				String sysDescr = pdu.getVariable(0).toString();
				if(sysDescr.length() > 500){
					sysDescr = sysDescr.substring(0,498);
				}
				String sysOID = pdu.getVariable(1).toString();
				String sysName = pdu.getVariable(2).toString();
				String ipForwardFlag = pdu.getVariable(3).toString();
				String deviceType = DiscoveryUtil.getInstance().getDeviceType(ipAddress,sysOID,sysDescr,pdu.getVersion(),credentialObj);
				String opmObjName = DiscoveryUtil.getInstance().generateMOName(deviceName,new Properties());
				opmObjName = NetWatchUtil.getRealName(opmObjName,domainName);
				opmObjName = opmObjName.toLowerCase();
				// These properties become the object's whole property set through setProperties
				// below; status polling starts disabled.
				Properties deviceProps = new Properties();
				deviceProps.setProperty("name",opmObjName);
				deviceProps.setProperty("ipAddress",ipAddress);
				deviceProps.setProperty("sysDescr", sysDescr);
				deviceProps.setProperty("sysName", sysName);
				deviceProps.setProperty("sysOID",sysOID);
				deviceProps.setProperty("isSNMP","true");
				deviceProps.setProperty("isIpv6",isIPv6+"");
				deviceProps.setProperty("hostNetmask", networkMask);
				deviceProps.setProperty("netmask", networkMask);
				deviceProps.setProperty("type",deviceType);
				deviceProps.setProperty("dnsName",deviceName.toLowerCase());
				deviceProps.setProperty("statusPollEnabled", "false");
				deviceProps.setProperty("displayName",displayName);
				// A forwarding flag of "1" marks the device as a router, and the category choice
				// below also uses it.
				if(ipForwardFlag.equals("1")){
					deviceProps.setProperty("isRouter","true");
				}
				// The port is cast to Integer for version 3 credentials and to Long for the
				// others, so the row must hold that type.
				if(pdu.getVersion() == 3) {
					deviceProps.setProperty("snmpport", ((Integer)credentialObj.getOriginalValue("PORT")).toString());
				}else {
					deviceProps.setProperty("snmpport", ((Long)credentialObj.getOriginalValue("PORT")).toString());
				}
				deviceProps.setProperty("snmpTimeout", credentialObj.getOriginalValue("TIMEOUT").toString());
				deviceProps.setProperty("snmpRetries", credentialObj.getOriginalValue("RETRIES").toString());
				// Version 3 stores user and context names; version 0 becomes v1 and every other
				// version becomes v2, both with the community strings.
				if(pdu.getVersion() == 3){
					deviceProps.setProperty("version", "v3");
					deviceProps.setProperty("userName", (String)credentialObj.getOriginalValue("USERNAME"));
					deviceProps.setProperty("contextName", (String)credentialObj.getOriginalValue("CONTEXTNAME"));
				}else{
					if(pdu.getVersion() ==0)
						deviceProps.setProperty("version","v1");
					else
						deviceProps.setProperty("version","v2");
					deviceProps.setProperty("community",(String)credentialObj.getOriginalValue("READCOMMUNITY"));
					deviceProps.setProperty("writeCommunity",(String)credentialObj.getOriginalValue("WRITECOMMUNITY"));
				}
				OpManagerObject opmObj = new OpManagerObject();
				boolean isNewDevice = false;
				try{
					// A local snapshot of the unapproved devices that shadows the field for the
					// rest of run.
					List unApprovedDevices=ShallowDiscoveryUtil.getInstance().getAllUnapprovedDevices();
					opmObj.setName(opmObjName);
	                opmObj.setType(deviceType);
	                opmObj.setProperties(deviceProps);
	                // A forwarding device of Unknown type is placed in Router; any other device
	                // gets its category from CategoryFinder.
	                if(ipForwardFlag.equals("1") && deviceType.equalsIgnoreCase("Unknown")){
	                    opmObj.setCategory("Router");
	                }else{
	                    opmObj.setCategory(CategoryFinder.getInstance().checkAndGetCategory(opmObj));
	                }
					String category  = opmObj.getCategory();
					int pollingInterval = DiscoveryUtil.getInstance().getPollingInterval(opmObj.getName(),opmObj.getType(),opmObj.getCategory());
	                opmObj.setPollInterval(pollingInterval);
					opmObj.setUserProperty("speedyDiscovery","true");
					opmObj.setClassname("com.adventnet.me.opmanager.topodb.OpManagerObject");
					opmObj.setTester("usertest");
					opmObj.setUClass("com.adventnet.me.opmanager.statuspoll.OpManagerStatusPoller");
					opmObj.setEncoding(NmsUtil.getParameter("CHAR_ENCODING"));
					opmObj.setPollUsingIPAddress(pollUsingIPAddress);
					if(isIPv6){
						opmObj.setIsIpv6(true);
				 	}
					if(NmsUtil.isNCM || NmsUtil.isNetFlow || NmsUtil.isOpUtils){
						opmObj.setManaged(false);
					}
					if(!skipAdd) {
						boolean deviceAlreadyExists = isExist(deviceName.toLowerCase(),ipAddress,displayName);
						additionalProps.put("deviceAlreadyExists", deviceAlreadyExists);
						// A new device gets its database row, and isNewDevice allows rollback on
						// failure. Its SNMP credential mapping is replaced with this reply's
						// credential, version 3 tables are set up, and server-like categories also
						// get non-SNMP credentials and a default interface.
						if(!deviceAlreadyExists){
							if(NmsUtil.isNCM || NmsUtil.isNetFlow || NmsUtil.isNetFlowDE) {
								opmObj.setUserProperty("profileId", discProfileProps.getProperty("profileId"));
							}
							long moID = MODBUtil.getInstance().addMODetails(opmObj);
							opmObj.setMoID(moID);
							isNewDevice = true;
							DiscoveryUtil.getInstance().clearCredentialMap("SNMPCredentialMap",moID);
							DiscoveryUtil.getInstance().addToSNMPCredentialMap(moID,credId);
							if(pdu.getVersion() == 3) {
				                OPMSNMPUtils.manageV3Tables(ipAddress,moID);
				            }
							if((category.equals("Server") || category.equals("Desktop") || category.equals("DomainController") || category.equals("Unknown")) && nonSnmpCredDO != null && !nonSnmpCredDO.isEmpty()){
								DiscoveryUtil.getInstance().addCredentialToMOMappings(ipAddress, nonSnmpCredDO,opmObj,moID);
							}

							DiscoveryUtil.getInstance().addDefaultInterface(opmObj.getName(),ipAddress,networkMask,domainName);
						}else if(NmsUtil.isNCM || NmsUtil.isNetFlow || NmsUtil.isNetFlowDE) {
							NCMDiscoveryReportManager.getInstance().addRecordForStatusChange(ipAddress, discProfileProps.getProperty("profileId"), "2_DEVICE_ALREADY_EXISTS", true);
						}
						// A device that may be synced is unmanaged when NCM does not manage its
						// IP, and it is removed from the pending NCM list.
						if(DiscoveryUtil.isNcmOpmSyncAllowed(ipAddress)){
							if (!RESTApiQueryUtil.getInstance().isIpManagedInNCM(ipAddress)) //To set manage false if ip is not managed
							{
								opmObj.setManaged(false);
							}
							opmObj.setUserProperty("DeviceSync_NCM", "True");
							DiscoveryUtil.ncmDeviceList.remove(ipAddress);
						}
						FoundFilter discFilter =null;
						discFilter = CategoryHandler.getInstance().getDiscFilter(category);
						// Both the existing-device lookup and the object name follow the matched
						// name when one is found.
						String name = DiscoveryUtil.getInstance().getNameOfTheDevice(deviceName.toLowerCase(),ipAddress,displayName);
						TopoObject oldMO;
						if(name != null){
							opmObj.setName(name);
							oldMO = (TopoObject)topoAPI.getByName(name);
						} else {
							oldMO = (TopoObject)topoAPI.getByName(opmObj.getName());
						}
						opmObj.setDisplayName(displayName);
						try{
							// The MAC address is fetched over SNMP; the serial number comes from
							// the CSV or, without one there, from the device's custom fields.
							String macAddress = InventoryCollection.getInstance().fetchSNMPMacAddress(opmObj);
							if(macAddress != null){
								opmObj.setMacAddress(macAddress);
								deviceProps.setProperty("macAddress",macAddress);
							}
							boolean csvHasSerialNumber = false;
							if(discProfileProps != null) {
					             if(discProfileProps.containsKey("resolvedCustomFields")){
						              customFieldProp = (Properties)((Properties) discProfileProps.get("resolvedCustomFields")).get(ipAddress);
						              if(customFieldProp.containsKey("SerialNumber")){
						            	  csvHasSerialNumber = true;
						            	  DiscoveryAPI.println("NetworkDiscovery::: SnmpDevice IPAddress :: "+ipAddress+ " :: SerialNumber from CSV:: "+customFieldProp.get("SerialNumber"));
						            	  opmObj.setSerialNumber((String)customFieldProp.get("SerialNumber"));
						            	  deviceProps.setProperty("serialNumber",(String)customFieldProp.get("SerialNumber"));
						              }
					             }
					        }
							if(!csvHasSerialNumber) {
				            	  String serialNumber = DeviceMetricsUtil.fetchSerialNumberFromCustomFields(opmObj.getName());
				            	  if(serialNumber!= null) {
				            		  opmObj.setSerialNumber(serialNumber);
									  deviceProps.setProperty("serialNumber", serialNumber);
				            	  }

				            }
						}catch(Exception exc){
							exc.printStackTrace();
						}
						// Skipped devices leave the pending list here and are still counted by the
						// finally block.
						if(skipDeviceDiscovery((OpManagerObject) oldMO)){
							DiscoveryAPI.println("****Discovery skipped for "+((OpManagerObject) oldMO).getCategory()+" - "+oldMO.getName());
							NetworkDiscovery.this.devicesListClone.remove(hostName);
							return;
						}
						if (deviceAlreadyExists && "WirelessLANController".equals(oldMO.getUserProperty("addDeviceType"))) {
							DiscoveryAPI.println("****Discovery skipped for WirelessLANController - " + oldMO.getName());
							NetworkDiscovery.this.devicesListClone.remove(hostName);
							return;
						}
						try {
							// An existing device keeps its moID, and its SNMP credential mapping
							// is replaced only when this reply used a different credential.
							if (oldMO != null && (opmObj.getMoID() == null || opmObj.getMoID() == -1)) {
								opmObj.setMoID(oldMO.getMoID());
								if(credId != null && CredentialsUtil.getInstance().isItNewSnmpCredentialForDevice(opmObj.getMoID(),credId)) {
									DiscoveryAPI.println("NetworkDiscovery:: CredentialMapping of MoID and CredID for device: "+oldMO.getName() );
									DiscoveryUtil.getInstance().clearCredentialMap("SNMPCredentialMap",opmObj.getMoID());
									DiscoveryUtil.getInstance().addToSNMPCredentialMap(opmObj.getMoID(),credId);
									if(pdu.getVersion() == 3) {
						                OPMSNMPUtils.manageV3Tables(ipAddress,opmObj.getMoID());
						            }
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// With a discovery filter for the category, the rule is checked first; a
						// rejected device leaves the pending list and the task returns. Otherwise
						// the vendor is set and the filter may replace the object, and a null
						// result also ends the task.
						if(discFilter !=null){
							try {
								boolean skipObjAdd = false;
								if(checkRule && !ScheduleDiscoveryUtil.getInstance().checkRule(opmObj,discProfileProps,oldMO,additionalProps)) {
									skipObjAdd = true;
									NetworkDiscovery.this.devicesListClone.remove(hostName);
								} else{
									ScheduleDiscoveryUtil.getInstance().setVendor(opmObj);
									opmObj = (OpManagerObject) discFilter.filterObject(opmObj, topoAPI);
								}
								if((opmObj == null) || skipObjAdd){
									  return;
								}
							}catch(Exception e) {
								e.printStackTrace();
							}
						}
	                    // CSV details override the display name when not blank, and the device
	                    // type only when it is still Unknown.
	                    if(isCSV && discProfileProps.get("csvDetailsMap") != null && ((Map)discProfileProps.get("csvDetailsMap")).get(ipAddress) != null){
	                    	Map detailsMap = (Map)((Map)discProfileProps.get("csvDetailsMap")).get(ipAddress);
	                        String csvDeviceType = (String) detailsMap.get("deviceType");
	                        String csvDisplayName = (String) detailsMap.get("displayName");
	                        displayName = csvDisplayName.equals("") ? displayName : csvDisplayName;
	                        csvDeviceType = "Unknown".equalsIgnoreCase(opmObj.getType()) ? csvDeviceType : opmObj.getType();
	                        ScheduleDiscoveryUtil.getInstance().setDeviceNameAndType(displayName, csvDeviceType, opmObj);
	                    }
						// During an auto-scan an Unknown device takes its name and type from the
						// scan and is dropped if it ends up as Desktop; every auto-scanned device
						// is flagged and receives the scan's user properties.
						if(AutoDiscovery.isAutoScanOfLocalNtwrk && "Unknown".equalsIgnoreCase(opmObj.getType())) {
							ScheduleDiscoveryUtil.getInstance().setDeviceNameAndType(displayName, deviceType, opmObj);
							if(opmObj.getCategory().equalsIgnoreCase("Desktop")) {
								return;
							}
							opmObj.setUserProperty("DEVICE_AUTO_DISCOVERED","yes");
							Properties prop = (Properties) AutoDiscovery.propertyList.get(ipAddress);
							if(prop != null && prop.get("userProps") != null){
								setUserProps(opmObj, (Properties) prop.get("userProps"));
							}
						}else if(AutoDiscovery.isAutoScanOfLocalNtwrk){
							Properties prop = (Properties) AutoDiscovery.propertyList.get(ipAddress);
							opmObj.setUserProperty("DEVICE_AUTO_DISCOVERED","yes");
							if(prop != null && prop.get("userProps") != null){
								setUserProps(opmObj, (Properties) prop.get("userProps"));
							}
						}
						// New devices are added only while the run has not timed out; after a
						// timeout the reply is processed without any database add.
						if(!deviceAlreadyExists && !isDiscoveryStopped){
	                        String result=null;
	                        if(checkRule && !ScheduleDiscoveryUtil.getInstance().checkRule(opmObj,discProfileProps)) {
	                            addDevicetoMap = false;
	                        }
	                        else {
								result = topoAPI.addObject(opmObj, false,false);
								if((unApprovedDevices.contains(deviceName.toLowerCase())) || (unApprovedDevices.contains(opmObj.getIpAddress()))){
									unApprovedDevicesList.add(deviceName.toLowerCase());
								}
								if (!skipToAddDiscoveryResult) {
									ScheduleDiscoveryUtil.getInstance().addToDiscoveryResult(opmObj.getMoID(), true);
								}
								DiscoveryAPI.println("Result :: "+result+"IPAddress :: "+ipAddress);
								// A device the add call reports as already in the database is left
								// out of the result map.
								if(result.contains("Already Exists in the database")) {
									DiscoveryAPI.println("Already Exists in the database "+ipAddress+" So Skipping the device for interface query");
									addDevicetoMap = false;
								}
								if (logReport) {
	                                ScheduleDiscoveryUtil.getInstance().logReport(opmObj, "Device Added Successfully", "ADD", discProfileProps);
	                            }
								if((NmsUtil.isNCM || NmsUtil.isNetFlow || NmsUtil.isNetFlowDE) && result != null && result.contains("Already Exists")) {
									NCMDiscoveryReportManager.getInstance().addRecordForStatusChange(ipAddress, discProfileProps.getProperty("profileId"), "7_MULTIPLE_IP", true);
								}
							}
							// A successful add puts the device into discoveredDevicesVec for
							// monitors and availability, clears its external-object cache, and
							// queues the auto-scan and CI sync follow-ups.
							if(result != null && result.trim().indexOf(NmsUtil.GetString("Successfully Added to Database")) != -1){
								retainExternalObj = false;
								discoveredDevicesVec.addElement(opmObj);
								logDiscoveryStatus(ipAddress, opmObj.getType(), true, true);
								if(AutoDiscovery.isAutoScanOfLocalNtwrk){
									AutoDiscovery discovery=new AutoDiscovery();
									discovery.addSmartDiscoveredDevices(opmObj);
								}
								ServiceNowTPIHandler.getInstance().addCISyncRecord(opmObj.getMoID());
								// Inside this branch deviceAlreadyExists is false, so the group
								// always receives the new object's moID.
								if(discProfileProps != null && discProfileProps.containsKey("associateToGroups") && !deviceAlreadyExists){
									Properties ipAddressVsGroupName = (Properties) discProfileProps.get("associateToGroups");
							        String groupName = (String) ipAddressVsGroupName.get(ipAddress);
							        long moID = opmObj.getMoID();
							        if(deviceAlreadyExists){
							        	moID = oldMO.getMoID();
							        }
							        Properties groupProp = new Properties();
									Set<Long> moidList = new HashSet<Long>();
									moidList.add(moID);
							        groupProp.put("groupElements", moidList);
							        groupProp.put("displayName", groupName);
							        if(NmsUtil.isMSPProbe){
							        	String customerID = (String) discProfileProps.get("customerID");
							        	String probeID = (String) discProfileProps.get("probeID");
							        	if(customerID != null && probeID != null){
							        		groupProp.put("customerID",Long.parseLong(customerID));
							        		groupProp.put("probeID",Long.parseLong(probeID));
							        	}
							        }
							        LogicalGroupUtil.getInstance().createCSVDiscoveryManualGroups(groupProp);
								}
							}
						}
						else{
							/*
							 * This Part of Code will be executed when SNMP rediscover the existed devices.
							 */
							Properties prop = new Properties();
							// Fills prop with the old and new DNS names when the resolved name
							// differs from the stored one.
							boolean updateDns = APIUtil.getInstance().updateDeviceDnsName(opmObj, topoAPI, prop);
							boolean isStorageDevice=false;
							boolean isIPMIDevice=false;
							if(oldMO instanceof OpManagerObject) {
								String oldCategory=((OpManagerObject)oldMO).getCategory();
								String oldVtype=((OpManagerObject) oldMO).getVirtualType();
								if (IPMIUtil.ipmiVirtualTypes.contains(oldVtype)) {
									DiscoveryAPI.println("****Device ("+oldMO.getName()+") already exists in IPMI category ("+category+"). So Skipping Rediscovery");
									isIPMIDevice=true;
								}
								if(oldCategory.equals("RAID") || oldCategory.equals("FCSwitch") ||  oldCategory.equals("TapeLibrary")){
									DiscoveryAPI.println("****Device ("+oldMO.getName()+") already exists in storage category ("+category+"). So skip the rediscovery");
									isStorageDevice = true;
								}
							}
							// A missing old object, or one in a storage or IPMI category, ends the
							// task here; the finally block still counts it.
							if(oldMO == null || isStorageDevice || isIPMIDevice){
								return;
							}
							// When a rule is on, the rediscovery rule decides both the update and
							// the result-map entry.
							boolean doRediscover = checkRule ? ScheduleDiscoveryUtil.getInstance().checkRule(opmObj,discProfileProps,oldMO,additionalProps) : true;
							addDevicetoMap = doRediscover;
							if(doRediscover){
								Properties oldProps = oldMO.getProperties();
								boolean toUpdate = false;
								// An SNMP reply from a device marked unreachable flips it to
								// DeviceReachable yes and forces an update.
								if(opmObj.getIsSNMP() && oldProps.containsKey("DeviceReachable") && ((String)oldProps.get("DeviceReachable")).equals("no")) {
									opmObj.setUserProperty("DeviceReachable", "yes");
									toUpdate = true;
								}
								if((category.equals("Server") || category.equals("Desktop") || category.equals("DomainController") || category.equals("Unknown")) && nonSnmpCredDO != null && !nonSnmpCredDO.isEmpty()){
									DiscoveryUtil.getInstance().addCredentialToMOMappings(ipAddress, nonSnmpCredDO,opmObj,oldMO.getMoID());
								}
								// Polls are added while the old and new types can still be
								// compared, before getUpdatedObject merges the properties.
								addpoll(oldMO, opmObj);
								updateMO = getUpdatedObject(oldMO,opmObj);
								if(!updateMO && !toUpdate){
									logDiscoveryStatus(ipAddress, opmObj.getType(), false, null);
								}
								else{
									if(opmObj.getVendorID()==-1L) {
										ScheduleDiscoveryUtil.getInstance().setVendor(opmObj);
									}

									// A CSV serial number is applied only when the existing object
									// has none.
									if(((OpManagerObject)oldMO).getSerialNumber()==null && discProfileProps != null && discProfileProps.containsKey("resolvedCustomFields")){
										customFieldProp = (Properties)((Properties) discProfileProps.get("resolvedCustomFields")).get(ipAddress);
										if(customFieldProp.containsKey("SerialNumber"))
										{
											DiscoveryAPI.println("NetworkDiscovery::: SnmpDevice IPAddress :: "+ipAddress+ " :: SerialNumber from CSV:: "+customFieldProp.get("SerialNumber"));
											opmObj.setSerialNumber((String)customFieldProp.get("SerialNumber"));
											deviceProps.setProperty("serialNumber",(String)customFieldProp.get("SerialNumber"));
										}
									}
									// Metrics are collected, and the device's SNMP credential
									// mapping is replaced with the credential that answered this
									// time.
									DeviceMetricsCollection.getInstance().collectMetricInfo(opmObj);
									DiscoveryUtil.getInstance().clearCredentialMap("SNMPCredentialMap",oldMO.getMoID());
									DiscoveryUtil.getInstance().addToSNMPCredentialMap(oldMO.getMoID(),credId);
									try{
										String macAddress = InventoryCollection.getInstance().fetchSNMPMacAddress(opmObj);
										if(macAddress != null){
											opmObj.setMacAddress(macAddress);
											deviceProps.setProperty("macAddress",opmObj.getMacAddress());
										}
									}catch(Exception exc){
										exc.printStackTrace();
									}
									// With the same character encoding the merged object is saved;
									// otherwise the system description is refreshed and the object
									// is saved only when its old type was Unknown or its
									// reachability flipped.
									if(((OpManagerObject) oldMO).getEncoding().equals(NmsUtil.getParameter("CHAR_ENCODING"))){
										topoAPI.updateObject(opmObj, false,false);
										ScheduleDiscoveryUtil.getInstance().addToDiscoveryResult(opmObj.getMoID(), false);
                                        if(updateDns) {
                                            DevicePoller.updatePolledData(opmObj.getName(), prop.getProperty("oldDnsName"), prop.getProperty("newDnsName"));
                                            updateDns = false;
                                        }
										if (logReport) {
	                                        ScheduleDiscoveryUtil.getInstance().logReport(opmObj, "Device Updated Successfully", "UPDATE", discProfileProps);
	                                    }
										logDiscoveryStatus(ipAddress, opmObj.getType(), true, false);
									}
									else {
										if(opmObj.getIsSNMP()) {
											OpManagerServerUtil.updateSysDescr(opmObj);
										}
										if(oldMO.getType().equalsIgnoreCase("Unknown") || toUpdate){
											topoAPI.updateObject(opmObj, false,false);
											ScheduleDiscoveryUtil.getInstance().addToDiscoveryResult(opmObj.getMoID(), false);
                                            if(updateDns) {
                                                DevicePoller.updatePolledData(opmObj.getName(), prop.getProperty("oldDnsName"), prop.getProperty("newDnsName"));
                                                updateDns = false;
                                            }
                                        }
										if (logReport) {
	                                        ScheduleDiscoveryUtil.getInstance().logReport(opmObj, "Device Updated Successfully", "UPDATE",discProfileProps);
	                                    }
										logDiscoveryStatus(ipAddress, opmObj.getType(), true, false);
									}

                                    // Other modules are notified with the stored object as re-read
                                    // after the update.
                                    TopoObject newMO = (TopoObject) topoAPI.getByName(opmObj.getName());
                                    notifyToOtherModules(newMO);
                                }
                                // A DNS change not saved above is written here for a device that
                                // answered the ping: only the DNS name of an Unknown-type device,
                                // or the whole new object for any other type.
                                if(updateDns && pingTest) {
                                	if(opmObj.getType().equalsIgnoreCase("Unknown")) {
                                		((OpManagerObject) oldMO).setDnsName(prop.getProperty("newDnsName"));
                                		topoAPI.updateObject(oldMO);
                                	}else {
                                		topoAPI.updateObject(opmObj);
                                	}
                                    DevicePoller.updatePolledData(opmObj.getName(), prop.getProperty("oldDnsName"), prop.getProperty("newDnsName"));
                                }
								// GPS coordinates are fetched only when the isMiMOMaxBuild
								// parameter is "true".
								if("true".equals(NmsUtil.getParameter("isMiMOMaxBuild"))){
									OpManagerLogger.printLog(1, "NetworkDiscovery :: "+"Fetch GPS coordinate initiated for "+ opmObj.getName());
									CoordinatesUtil.getInstance().addDeviceInGMap(opmObj);
								}
							}
							reDiscoveredDeviceVec.addElement(opmObj.getName());
							DiscoveryAPI.println(4,"Discovery device :: SNMP added for RuleEngine in Central"+opmObj.getName());
						}
						// Every reply processed without skipAdd, whether new or existing, is
						// queued for automatic VLAN discovery.
						VlanDiscoveryServer.getInstance().addToAutoVlanDiscovery(opmObj);
					}
					if(retainExternalObj){
						DiscoveryUtil.getInstance().retainExtObj(exNodes);
					}else{
						DiscoveryUtil.getInstance().clearExtObjCache(exNodes);
					}
					NetworkDiscovery.this.devicesListClone.remove(hostName);
					DiscoveryAPI.println("Discovered the Device "+ipAddress+" Size is "+discoveredDevicesVec.size());
					DiscoveryAPI.println("SNMP Device " + opmObj.getName() + " added with Device type "+opmObj.getType());
				}catch(Exception ex){
					ex.printStackTrace();
					NmsLogMgr.TOPOERR.fail("Exception in NetworkDiscovery while adding object "+opmObj.getName(), ex);
					try{
						if(isNewDevice){
							topoAPI.deleteObject(opmObj,true,true);
							deleteDefaultInterface(opmObj.getName());
							MODBUtil.getInstance().deleteMODetails(opmObj.getMoID());
							DiscoveryUtil.getInstance().clearCredentialMap("SNMPCredentialMap",opmObj.getMoID());
						}
					}catch(Exception ex1){
						ex1.printStackTrace();
					}
				}
				// Runs after both success and rollback, storing CSV custom fields and the CSV
				// serial number under the object's moID.
				if(customFieldProp !=null)
				{
					APIDBUtil.getInstance().addCustomFieldData(ipAddress, customFieldProp);
					if(customFieldProp.containsKey("SerialNumber")){
						String serialNumber = (String) customFieldProp.get("SerialNumber");
						HashMap hardwareInfoMap = new HashMap();
				        hardwareInfoMap.put("HW_SERIALNUMBER", serialNumber);
				        java.sql.Timestamp st = new java.sql.Timestamp(System.currentTimeMillis());
				        hardwareInfoMap.put("LAST_UPDATED_TIME", st);
				        hardwareInfoMap.put("MOID", opmObj.getMoID());
				        HardwareSensorUtil.updateHardwareSerialNumber(hardwareInfoMap);
					}
				}
				// Both branches store the new object or its properties keyed by its IP, so an
				// update changes nothing here.
				if(addDevicetoMap){
					if(updateMO){
						if(returnProp)
							discoveredObjMap.put(opmObj.getIpAddress(), opmObj.getProperties());
						else if(returnObj)
							discoveredObjMap.put(opmObj.getIpAddress(), opmObj);
					}else{
						if(returnProp)
							discoveredObjMap.put(opmObj.getIpAddress(), opmObj.getProperties());
						else if(returnObj)
							discoveredObjMap.put(opmObj.getIpAddress(), opmObj);
					}
				}
			}catch(Exception x){
				x.printStackTrace();
			}finally{
				// Counts the address even after an exception or an early return, keeping the first
				// wait in startDevicesDiscovery from running to its timeout.
				NetworkDiscovery.this.incrementReqsReceived();
			}
			DiscoveryLogRunnable.discoveredDevIps.add(ipAddress);
		}
	}

	/**
	 * The label is SNMP only when isSnmp is true. isAdded true gives added; null, or false with an
	 * Unknown type, gives exists; false with a known type gives updated. For example, a new SNMP
	 * Router logs the address, the SNMP label, the added label and Router.
	 */
	private void logDiscoveryStatus(String ipAddress,String type,Boolean isSnmp,Boolean isAdded){
	    HashMap logObj = new HashMap();
	    String device = (isSnmp!=null && isSnmp)?NmsUtil.GetString("webclient.discovery.device.snmp"):NmsUtil.GetString("webclient.discovery.device.nonsnmp");
	    String messgae =(isAdded!=null && isAdded)?NmsUtil.GetString("webclient.discovery.device.added"):NmsUtil.GetString("webclient.discovery.device.updated");
	    if(isAdded == null || (!isAdded && "Unknown".equalsIgnoreCase(type))){
	    	messgae=NmsUtil.GetString("webclient.discovery.device.exists");
	    }
        logObj.put("title", ipAddress+" - "+device+" "+messgae+" "+type);
        DiscoveryLogRunnable.deviceDiscovered = true;
        DiscoveryLogRunnable.logQueue.add(logObj);
		DiscoveryLogRunnable.discoveredDevIps.add(ipAddress);
	}

	/**
	 * Removes the default interface row named IF- plus the device name; quotes are doubled first,
	 * so a name a'b is matched as IF-a''b.
	 */
	private void deleteDefaultInterface(String deviceName){
		try {
			// Escape quotes so the device name stays a plain SQL literal
			String safeName = deviceName == null ? null : deviceName.replace("'", "''");
			NmsUtil.relapi.execute("DELETE FROM IPADDRESS WHERE NAME='IF-"+safeName+"'");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Performance polls are added only when the type is unchanged, the device has no performance
	 * monitors and the PERFORMANCE_MONITORS rediscovery setting is true; failures are logged and
	 * ignored.
	 */
	private void addpoll(TopoObject oldMo, TopoObject newMo) {
		try {
			if (oldMo.getType() != null && newMo.getType() != null && oldMo.getType().equals(newMo.getType())) {
				boolean noMonitors = BulkOperationsUtil.getInstance().isNoPerfMon(oldMo.getName());
				if (noMonitors) {
					if (Boolean.valueOf(DiscoveryUtil.rediscProps.getProperty("PERFORMANCE_MONITORS"))) {
						try {
							OIDDataUtil.getInstance().addPoll(newMo);
						} catch (Exception exp) {
							exp.printStackTrace();
							NmsLogMgr.POLLERR.fail("Problem in adding Polled Data ", exp);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares the existing object with the newly found one. Each key removed from oldProps is
	 * left out of the old properties applied to newMO at the end, so only the removed fields take
	 * the new value. Returns true when anything changed, and also sets the vendor and starts
	 * load-balancer or BGP discovery whether or not anything changed.
	 */
	private boolean getUpdatedObject(TopoObject oldMO,TopoObject newMO){

		boolean update = false;
		Properties oldProps = oldMO.getProperties();
		String oldVirtualType = ((OpManagerObject) oldMO).getVirtualType();
		String newAgentType = ((OpManagerObject) newMO).getAgentType();
		// On an IP change the ipAddress key is dropped only when the IPADDRESS rediscovery setting
		// is true and either the agent dynamic-IP conditions all hold or the old device is not
		// polled by IP address. The network keys are dropped on every IP change.
		if(!oldMO.getIpAddress().equals(newMO.getIpAddress()))
		{
			oldProps.remove("parentNet");
			// The agent's address list is taken off the new object on every IP change, so it is
			// not saved with it.
			String ipAddressList = newMO.removeUserProperty("ipAddressList");
			if(Boolean.valueOf(DiscoveryUtil.rediscProps.getProperty("IPADDRESS")))
			if (newAgentType.equals("MON-AGENT") && AgentConstants.isDynamicIPUpdateAllowed && ipAddressList!= null && !Arrays.asList(ipAddressList.replace(" ", "").split(",")).contains(oldMO.getIpAddress()) && oldVirtualType != null && !oldVirtualType.equals("VMware-vCenter") || !Boolean.valueOf((((OpManagerObject) oldMO).getPollUsingIPAddress())))
			{
				oldProps.remove("ipAddress");
			}
			oldProps.remove("netmask");
			oldProps.remove("isDHCP");
			oldProps.remove("hostNetmask");
			try{
				Properties prop = new Properties();
				prop.setProperty("interfaceName",newMO.getName());
				// Services whose interfaceName is this device are pointed at the new IP address.
				Vector services = topoAPI.getObjectNamesWithProps(prop);
				if(services != null){
					Enumeration enu = services.elements();
					while(enu.hasMoreElements()){
						String serviceName = (String)enu.nextElement();
						InetService inetServ = (InetService)topoAPI.checkOutIfAvailable(serviceName);
						if(inetServ == null){
							continue;
						}
						inetServ.setTargetAddress(newMO.getIpAddress());
						topoAPI.updateObject(inetServ, true, true);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			update = true;
		}

		Boolean isEntityNameAsDisplayNameEnabled = Boolean.FALSE;
		// For the two virtual types checked here, the entity-name setting stops display names from
		// being overwritten.
		if(oldVirtualType !=null && (oldVirtualType.equals("VMware-Host") || oldVirtualType.equals("VMware-VM")))
		{
			isEntityNameAsDisplayNameEnabled = VirtualizationUtil.isEntityNameAsDisplayNameEnabled(((OpManagerObject) oldMO).getName());
		}

		// Whenever the new object is SNMP, or the old one was SNMP but has no credential mapping,
		// every SNMP key is replaced by the new value.
		if(oldMO.getIsSNMP() != newMO.getIsSNMP() || newMO.getIsSNMP()){
			String snmpCredential = null;
			try{
				snmpCredential = APIDBUtil.getInstance().getSnmpCredentialName(oldMO.getMoID(), "SNMPCredentialMap");
			}catch(Exception e){}
			if(((snmpCredential == null || snmpCredential.equals("")) && oldMO.getIsSNMP()) || newMO.getIsSNMP()){
				oldProps.remove("isSNMP");
				oldProps.remove("version");
				oldProps.remove("snmpport");
				oldProps.remove("community");
				oldProps.remove("writeCommunity");
				oldProps.remove("userName");
				oldProps.remove("contextName");
				oldProps.remove("sysName");
				oldProps.remove("sysDescr");
				oldProps.remove("sysOID");
				oldProps.remove("isRouter");
				update = true;
			}
		}
		// Any exchange version other than the default -1 replaces the old one.
		if(Integer.parseInt(newMO.getProperties().getProperty("exchangeVersion","-1")) != -1){
			oldProps.remove("exchangeVersion");
			update = true;
		}
		if((newMO.getProperties()).containsKey("DeviceReachable") && (newMO.getProperties()).getProperty("DeviceReachable").equals("yes") ) {
			oldProps.remove("DeviceReachable");
			update = true;
		}
		// With the DISPLAYNAME rediscovery setting on, a changed display name is applied unless
		// entity names are in use or the new name is an IP address.
		if(Boolean.valueOf(DiscoveryUtil.rediscProps.getProperty("DISPLAYNAME"))){
			if(!oldMO.getDisplayName().equals(newMO.getDisplayName()) && !isEntityNameAsDisplayNameEnabled){
				String dispName = newMO.getDisplayName();
				if(dispName != null){
					if(!DiscoveryUtil.getInstance().isIPAddress(dispName)){
						oldProps.remove("displayName");
						update = true;
					}
				}
			}
		}
		// Type changes are never applied to SDN children with a parent or to devices in the
		// wireless categories; for others, a changed type that is not unknown replaces vendor, OS,
		// type, category and poll interval when DEVICETYPE rediscovery is on.
		boolean isACIChild = ACIUtil.getInstance().isSDNDT(oldMO.getType()) && ACIUtil.getInstance().getParentACI(oldMO) != null;
		if(!isACIChild && !(MerakiConstants.MERAKI_DEVICE_CATEGORIES.contains(((OpManagerObject) oldMO).getCategory()))){
			if(Boolean.valueOf(DiscoveryUtil.rediscProps.getProperty("DEVICETYPE"))){
				if(!oldMO.getType().equals(newMO.getType()) && !(newMO.getType().trim()).equalsIgnoreCase("unknown")){
					oldProps.remove("vendorID");
					oldProps.remove("OS");
					oldProps.remove("type");
					oldProps.remove("category");
					oldProps.remove("pollInterval");
					update = true;
				}
			}
		}
		// RAM and disk sizes are replaced when the setting is on or the old value is 0, and the
		// new value is positive and different; for example, old 0 and new 8192 updates the device.
		boolean assetUpdate = false;
		int oldMORAM = ((OpManagerObject)oldMO).getRamSize();
		int newMORAM = ((OpManagerObject)newMO).getRamSize();
		if(Boolean.valueOf(DiscoveryUtil.rediscProps.getProperty("RAMSIZE")) || (oldMORAM == 0))
		{
			if(newMORAM > 0 && oldMORAM != newMORAM)
			{
				oldProps.remove("ramSize");
				update = true;
				assetUpdate = true;
			}
		}
		int oldMOHDD = ((OpManagerObject)oldMO).getHardDiskSize();
		int newMOHDD = ((OpManagerObject)newMO).getHardDiskSize();
		if(Boolean.valueOf(DiscoveryUtil.rediscProps.getProperty("HARDDISKSIZE")) || (oldMOHDD == 0))
		{
			if(newMOHDD > 0 && oldMOHDD != newMOHDD)
			{
				oldProps.remove("hardDiskSize");
				update = true;
				assetUpdate = true;
			}
		}
		// Only MON-AGENT devices refresh the asset cache, the MAC and serial number (when
		// HARDWAREDETAILS is on or the old value is missing), and the agent polling keys.
		if("MON-AGENT".equals(newAgentType))
		{
			if(assetUpdate)
			{
				Long[] ramAndHardDiskSize=new Long[]{Long.valueOf(newMORAM),Long.valueOf(newMOHDD)};
				AssetDetailsCache.getInstance().put(((OpManagerObject) newMO).getName(), ramAndHardDiskSize);
			}
			boolean hardwareUpdate = Boolean.valueOf(DiscoveryUtil.rediscProps.getProperty("HARDWAREDETAILS"));
			String oldMACAddress = ((OpManagerObject)oldMO).getMacAddress();
			if(hardwareUpdate || oldMACAddress == null)
			{
				String newMACAddress = ((OpManagerObject)newMO).getMacAddress();
				if(newMACAddress !=null && !newMACAddress.equals(oldMACAddress))
				{
					oldProps.remove("macaddress");
					update = true;
				}
			}
			String oldSerialNumber = ((OpManagerObject)oldMO).getSerialNumber();
			if(hardwareUpdate || oldSerialNumber == null)
			{
				String newSerialNumber = ((OpManagerObject)newMO).getSerialNumber();
				if(newSerialNumber !=null && !newSerialNumber.equals(oldSerialNumber))
				{
					oldProps.remove("serialNumber");
					update = true;
				}
			}
			// removeUserProperty takes agentDiscoverType off the object while it is compared; the
			// agent keys are replaced when it is absent or MAPPING_DEVICE.
			if(newMO.getUserProperty("agentDiscoverType") == null || (newMO.getUserProperty("agentDiscoverType") != null && newMO.removeUserProperty("agentDiscoverType").equals("MAPPING_DEVICE")))
			{
				oldProps.remove("agentType");
				oldProps.remove("tester");
				oldProps.remove("uClass");
				oldProps.remove("portNumber");
				update = true;
			}

		}

		// The category changes when the old one is Unknown or missing, or when the new one is
		// DomainController, and the two differ.
		String oldCategory = (oldMO.getProperties().getProperty("category") != null ? oldMO.getProperties().getProperty("category"): "");
		String newCategory = (newMO.getProperties().getProperty("category"));
		if(("Unknown".equalsIgnoreCase(oldCategory) || "DomainController".equals(newCategory)) && !(oldCategory.equals(newCategory))) {
			oldProps.remove("category");
			update = true;
		}

		// A changed object always takes its new name and DNS name from newMO.
		if(update){
			oldProps.remove("name");
			oldProps.remove("dnsName");
			newMO.setProperties(oldProps);
		}
		ScheduleDiscoveryUtil.getInstance().setVendor((OpManagerObject)newMO);
		// A LoadBalancer with the sysOID given here, in an edition that allows it, is rediscovered
		// as a known device, or is first brought in line with its device template's monitors and
		// then discovered.
		if("LoadBalancer".equals(((OpManagerObject)newMO).getCategory()) && ".1.3.6.1.4.1.12196.250.10".equals(((OpManagerObject)newMO).getSysOID()) && LoadBalancerUtil.isAllowedEdition()) {
			if(LoadBalancerUtil.getInstance().isKempLB(newMO.getMoID())){
				OpManagerLogger.LBOUT.log("NetworkDiscovery:: Going to initiate Rediscovery for Kemp LoadBalancer:: "+newMO.getName(), 1);
				KempTopoUtil.getInstance().rediscoverKempLB(newMO);
			}else{
				OpManagerLogger.LBOUT.log("NetworkDiscovery:: Device already in LoadBalancer category. But not in detailed monitoring. Going to initiate Kemp discovery for:: "+newMO.getName(), 1);
				List<Long> notAssociatedMonitors = new ArrayList<Long>();
				if(!LoadBalancerUtil.getInstance().isDTMonitorsAvailableInDevice(newMO.getName(), notAssociatedMonitors)){
					OpManagerLogger.LBOUT.log("NetworkDiscovery:: Monitors in device is differ from DT. Going to associate monitors to device :: "+newMO.getName()+" ::graphids :: "+notAssociatedMonitors, 1);
					MonitorHandler.getInstance().associateMonitors(notAssociatedMonitors.toArray(new Long[0]), new String[] {newMO.getName()}, false);
				}
				KempLoadBalancerDiscovery.getInstance().discoverKempLoadBalancer(newMO);
			}
		}

		// SNMP network devices with BGP enabled have their peers rediscovered if already a BGP
		// device, or discovered for the first time otherwise.
		if(((OpManagerObject)newMO).getIsSNMP() && BGPMonitoringConstants.NETWORK_DEVICE_CATEGORY.contains(((OpManagerObject)newMO).getCategory()) && BGPMonitoringUtil.getInstance().checkForBGPEnabled(newMO)) {
			if(BGPMonitoringUtil.getInstance().isBGPDevice(newMO.getName())){
				BGPPeersDiscovery.getInstance().rediscoverBGPPeers(newMO);
			}else{
				BGPPeersDiscovery.getInstance().discoverBGPPeers(newMO);
			}
		}
		else if("LoadBalancer".equals(((OpManagerObject)newMO).getCategory()) && "F5 Networks".equalsIgnoreCase(OpManagerUtil.getInstance().getVendorName(((OpManagerObject)newMO).getVendorID())) && LoadBalancerUtil.isAllowedEdition()) {
			if(LoadBalancerUtil.getInstance().isLBDevice(newMO.getName())){
				OpManagerLogger.LBOUT.log("NetworkDiscovery:: Going to initiate Rediscovery for F5 LoadBalancer:: "+newMO.getName(), 1);
				F5TopoUtil.getInstance().rediscoverF5LoadBalancer(newMO);
			}else{
				OpManagerLogger.LBOUT.log("NetworkDiscovery:: Device already in LoadBalancer category. But not in detailed monitoring. Going to initiate F5 discovery for:: "+newMO.getName(), 1);
				F5LoadBalancerDiscovery.getInstance().discoverF5LoadBalancer(newMO);
			}
		}
        return update;
	}

	public void discoverVlans(List moList){}

	/**
	 * Returns false at once when the name and address are both empty, unless unique sysName
	 * checking is on and a display name is given. With unique sysName on, a display name already
	 * claimed counts as existing, and claiming it happens in the same call. Otherwise the query
	 * matches DNS name, IP address or display name, and the first row found means the device
	 * exists.
	 */
	public boolean isExist(String devName,String ipAddress,String displayName){
		if( ( devName == null || "".equals(devName.trim()) ) && ( ipAddress == null || "".equals(ipAddress.trim()) )){
			if( !DiscoveryUtil.uniqueSysName ){
				return false;
			}else if( displayName == null || "".equals(displayName.trim()) ){
				return false;
			}
		}
		ArrayList psStmtValues = new ArrayList();
		ArrayList psStmtValTypes = new ArrayList();
		PreparedStatement ps = null ;
		StringBuilder sbr = new StringBuilder("select TopoObject.NAME from Node inner join TopoObject on Node.NAME = TopoObject.NAME");
		if(DiscoveryUtil.uniqueSysName){
			if(isSysNameExist(displayName)) {
				DiscoveryAPI.println("DisplayName/SysName : "+displayName+" already exists hence skipping to add the device :: "+ipAddress);
				return true;
			}
			sbr = new StringBuilder("Select ManagedObject.NAME from Node inner join TopoObject on Node.NAME = TopoObject.NAME inner join ManagedObject ON TopoObject.NAME = ManagedObject.NAME");
		}

		int count = 0;
		// The values are bound as parameters of a LIKE comparison with no added wildcards.
		if(devName != null && !"".equals(devName)){
			sbr.append(" where Node.DNSNAME like ?");
			count = 1;
			psStmtValues.add(devName.trim());
			psStmtValTypes.add(TopoDBUtil.STRING);
		}
		if(ipAddress != null && !"".equals(ipAddress)) {
			if(count == 1) {
				sbr.append(" OR IPADDRESS like ?");
			} else {
				sbr.append(" where IPADDRESS like ?");
				count = 1;
			}
			psStmtValues.add(ipAddress);
			psStmtValTypes.add(TopoDBUtil.STRING);
		}

		if(DiscoveryUtil.uniqueSysName) {

			if(displayName != null && !"".equals(displayName)){
				sbr.append(count == 1 ? " OR ManagedObject.DISPLAYNAME = ?" : " where ManagedObject.DISPLAYNAME = ?");
				psStmtValues.add(displayName);
				psStmtValTypes.add(TopoDBUtil.STRING);
			}
		}

		// Without unique element IP addresses, the query is limited to rows whose ISNODE is true.
		if(!DiscoveryUtil.uniqueElementIPAddress) {
			sbr.append(" AND ISNODE='true' ");
		}

		ResultSet rs = null ;
		try {
			TopoDBUtil.getInstance();
			rs = TopoDBUtil.getResultSet(ps, sbr.toString(),psStmtValues,psStmtValTypes);
			// Any returned row means a match; an exception is printed and the method returns
			// false.
			if(rs == null || !rs.next()){
				return false ;
			}else{
				return true ;
			}
		} catch (Exception ex){
			ex.printStackTrace();
		}

		finally {
			OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
		}
		return false;
	}



	/**
	 * Joins ManagedObject with TopoObject on NAME and reports true when any ManagedObject row
	 * matches the given name or IP address.
	 */
	public boolean isDeviceExist(String moName,String ipAddress) throws DataAccessException {
		SelectQueryImpl sq = new SelectQueryImpl(new Table("ManagedObject"));
        sq.addSelectColumn(new Column("ManagedObject","*"));
        sq.addSelectColumn(new Column("TopoObject","*"));
        sq.addJoin(new Join("ManagedObject","TopoObject",new String[] {"NAME"},new String[]{"NAME"},2));
        Criteria crit= new Criteria(new Column("ManagedObject","NAME"),moName,0).or(new Criteria(new Column("TopoObject","IPADDRESS"),ipAddress, 0));
        sq.setCriteria(crit);
        DataObject dObj =	DataAccess.get(sq);
        if( dObj != null && dObj.size("ManagedObject") > 0){
        	return true;
        }
        return false;
	}

	/**
	 * Atomic check-and-claim: a new name is added and false is returned, so a second task with the
	 * same name gets true. The list is reset each run and loaded with the names already in use.
	 */
	private boolean isSysNameExist(String displayName){
		synchronized(displayNameLock){
			if(displayNameList.contains(displayName)){
				return true;
			}
			displayNameList.add(displayName);
			return false;
		}
	}

	/**
	 * Every worker path that finishes an address ends here, and the first wait loop ends once the
	 * count reaches totalRequests.
	 */
	private void incrementReqsReceived(){
		synchronized(reqCountLock){
			noOfReqsReceived++;
		}
	}

	/**
	 * Loads the non-SNMP credentials; when any are found, the Linux prompt and common credential
	 * data are loaded too, and a failure leaves nonSnmpCredDO as it was.
	 */
	private void setNonSnmpCredDO(String[] credentialArray){
		try{
			nonSnmpCredDO = DiscoveryUtil.getInstance().getNonSnmpCredentials(credentialArray);
			if(nonSnmpCredDO != null && !nonSnmpCredDO.isEmpty() ){
				DiscoveryUtil.getInstance().setLinuxPromptDO();
				DiscoveryUtil.getInstance().setCommonCredentialDO();
			}
		}catch(Exception x){
			x.printStackTrace();
		}
	}

	/**
	 * Turns a hex string into bytes, padding an odd length with a leading zero; for example "1a2"
	 * becomes "01a2" and then the bytes 0x01 and 0xa2. A hex long gives at most 16 digits, so at
	 * most 8 bytes.
	 */
	private byte[] getByteArray(String ipaddr)
	{
		StringBuilder addr = new StringBuilder();
		if((ipaddr.length()%2) !=0)
			ipaddr = "0"+ipaddr;
		byte[] ipv6Addr = new byte[ipaddr.length()/2];
		for(int i=0, j=0; i < (ipaddr.length()-1); i+=2, j++)
		{
			ipv6Addr[j] = (byte) (Integer.parseInt((ipaddr.substring(i, i+2)), 16) & 0xff);
		}
		return ipv6Addr;
	}
}
