/*
 * Loads switch-stack configuration from an XML file in the configuration directory and from server
 * parameters into static maps, then answers lookups from pollers and report code: sysOID to vendor
 * and stack type, numeric codes to display names, OID lists per group, and threshold rules. It
 * also keeps per-device caches of stack members and stack ports, seeded from the
 * SwitchStackDetails and SwitchStackPortDetails tables, and creates, updates or deletes one child
 * topology object per member. The private constructor behind getInstance builds everything in a
 * fixed order: wait for the topology API, parse configuration, load master switches, and then,
 * unless isCentral is set, fill the caches and remove orphaned member objects. getAlertStatus
 * turns value changes into a severity and a message, and the query methods feed the stack detail
 * and topology views.
 */
package com.adventnet.me.opmanager.switchstack;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.availability.AvailabilityHandler;
import com.adventnet.me.opmanager.server.availability.TimeObject;
import com.adventnet.me.opmanager.server.util.CustomFieldsUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerTimeStamp;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.extranet.remote.communication.di.noc.NocTopoListener;
import com.me.opmanager.extranet.remote.communication.fw.DataObjectUtil;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opmanager.extranet.utils.server.NmsWrapperUtil;
import com.me.opmanager.server.topo.DeviceTopoUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Singleton: the constructor is private, so getInstance is the only way in. The constructor does
 * all configuration parsing and cache seeding, so the first getInstance call blocks until the
 * topology API is available and the database reads finish.
 */
public class SwitchStackUtil{
	/**
	 * Held volatile so the unlocked first check in getInstance never sees a half-built instance.
	 */
	private static volatile SwitchStackUtil utilInst = null;
	/**
	 * Static, but assigned only by the constructor's wait loop; every managed-object add, lookup
	 * and delete in this class goes through it.
	 */
	private static TopoAPI topoAPI = null;
	/**
	 * Lock that getPollOIDList holds while it builds an entry for pollOIDMapCache.
	 */
	private Object syncobj=null;

	/**
	 * Maps a sysOID from the XML, with any trailing "*" removed, to every {vendor, stack type,
	 * device type} triple declared for it; getSysOIDInfo returns only the first triple.
	 */
	private static Map<String, List<String[]>> stackSysOIDMap = new HashMap();
	/**
	 * Wildcard sysOID prefixes, with the "*" already stripped. getSysOIDInfo tries them with a
	 * substring match when no exact entry exists.
	 */
	private static Set<String> baseSysOIDSet = new HashSet();
	/**
	 * Remembers which wildcard prefix a sysOID matched, so the prefix scan runs only once per
	 * distinct sysOID.
	 */
	private static Map<String, String> sysOIDToBaseSysOIDMap = new ConcurrentHashMap();
	/**
	 * Device MOID to the switch instance that currently holds the master role. It is seeded at
	 * startup from rows whose STRINGROLE matches "Master" and replaced through
	 * addOrUpdateSwitchStackMaster.
	 */
	public static Map<Long, String> stackMasterMap = new ConcurrentHashMap();
	
	/**
	 * Device MOID to the master switch's serial number. putMasterSwitchSerialNumber never stores
	 * null, blank or "unknown" values, so an entry keeps the last usable serial.
	 */
	private static Map<Long,String> stackMasterSerialNumberMap = new ConcurrentHashMap();

	/**
	 * Two kinds of keys share this map. "vendor_type_set" maps each Param VALUE to its
	 * DISPLAYNAME, and "vendor_type_STRINGset" maps the same VALUE to its NAME. For vendor "V",
	 * type "T" and set "ROLE" the keys are "V_T_ROLE" and "V_T_STRINGROLE".
	 */
	private Map<String, Map<Integer, String>> paramValueNameMap = new HashMap();
	/**
	 * Threshold rules keyed "vendor|type|detail|values", kept in XML order. getAlertStatus walks
	 * each list in that order and stops at the first rule that fires.
	 */
	private Map<String, List<SwitchStackThreshold>> thresholdMap = new HashMap();
	/**
	 * Numeric master-role code per "vendor|type", taken from a ParameterSet's MASTER attribute. A
	 * later set with MASTER in the same type overwrites an earlier one.
	 */
	private static Map<String, Integer> stackMasterRoleMap = new HashMap();
	private static final Logger LOGGER = Logger.getLogger(SwitchStackUtil.class.getName());
	/**
	 * Milliseconds, 20,000 by default. MOID_WAIT_INTERVAL overrides it, and an unparsable value
	 * leaves the default in place.
	 */
	private static long moidWaitInterval = 20*1000;
	
	/**
	 * Names of member objects already queued for sending in the current sync batch.
	 * initSwitchStackCache adds to it, reSyncStackSwitchObject consumes entries, and
	 * clearSyncedMONames empties it after each send.
	 */
	private Set<String> syncedMONames = null;


	public static final int STR_TO_STR = 0;
	public static final int OCTET_TO_STR = 1;

	public static final int SWITHCSTACK_SWITCHROLE=1;
	public static final int SWITCHSTACK_SWITCHSTATE=2;
	public static final int SWITCHSTACK_PORTSTATUS=3;
	public static final int SWITCHSTACK_SWITCHNUM=4;
	/**
	 * Positions in the three-element array stored in stackSysOIDMap and returned by getSysOIDInfo.
	 */
	private static final int SYSOID_INDEX_VENDOR=0;
	private static final int SYSOID_INDEX_STACKTYPE=1;
	private static final int SYSOID_INDEX_DEVICETYPE=2;

	public static final String STACK_SWITCH_TAG="SwitchStackMemberDetails";
	public static final String STACK_SWITCHPORT_TAG="SwitchStackPortDetails";
	public static final String STACK_OTHERINFO_TAG="OtherOIDInfo";
	public static final String CONF_DELIM="|";
	public static final String STACK_OID="STACKOID";
	public static final String INSTANCE_OID="INSTANCEOID";
	public static final String OTHER_OID="OTHEROID";
	public static final String EVENT_TYPE="SWITCHSTACK";
	public static final String ENTMO_TYPE="SWITCHSTACK";
	public static final String FEATURE_SWITCHSTACK="SWITCHSTACK";

	private static Map<String, Map<String, String>>  oidDetailsMap = new HashMap();


	/**
	 * The configuration values below keep their defaults until loadSwitchStackParamInfo reads the
	 * server parameters, which it does only after the XML parses without an exception.
	 */
	private static boolean stackInfoCleanup = Boolean.FALSE;
	/**
	 * Numeric severity raised when a member is removed. The default 7 applies until the configured
	 * name is converted through SeverityInfo.
	 */
	private static int onRemoveSevStatus = 7;
	private static boolean stackSuppressAlarm = Boolean.FALSE;

	/**
	 * Retention for failed switch instances, in milliseconds: 30 days is 30 × 86,400,000 =
	 * 2,592,000,000.
	 */
	private static long swInstFailedRetainTime = 30L*24*60*60*1000;
	/**
	 * Default 3. A negative or unparsable STACKSWITCH_FAILURE_THRLD resets it to 3, while zero is
	 * accepted.
	 */
	private static int failureThreshold = 3;
	private static int eleDownSevStatus = 7;
	private static int onStandByRoleSevStatus = 5;
	private static boolean stackPortSyncToCS = Boolean.FALSE;
	/**
	 * Defaults to true and changes only when STACKROLE_SUPPRESS_ALARM is present and non-empty.
	 * The neighbouring boolean flags become true only when their parameter is exactly "true".
	 */
	private static boolean stackRoleSuppressAlarm = Boolean.TRUE;
	private static boolean unknownStateSuppressAlarm = Boolean.FALSE;
	private static boolean swRoleMasterSuppAlarm = Boolean.FALSE;
        /**
         * Minimum number of member rows before switch snapshots are offered. The loader accepts
         * only 1 or 2.
         */
        private static int stackSizeForSnap = 1;
	/**
	 * Set to true as the constructor's last step. removeInvalidSWInstObjects refuses to run before
	 * then unless the constructor itself calls it.
	 */
	private boolean isInitCache=Boolean.FALSE;

	/**
	 * "vendor|type|tag" to OID name to poll definition, where tag is one of the three *_TAG
	 * constants. A repeated OID name under the same key keeps only the last definition.
	 */
	protected static Map<String, Map<String, SwitchStackPollOID>> pollOIDObjMap = new HashMap();
	/**
	 * "vendor|type|tag|group" to poll definitions in XML order. The group defaults to STACK_OID
	 * when an OID element has no grpName. Duplicate names stay in these lists even though the name
	 * map keeps only one.
	 */
	protected static Map<String, List<SwitchStackPollOID>> grpToOIDObjListMap = new HashMap();
	/**
	 * Uses the same keys as grpToOIDObjListMap and holds the OID strings in list order.
	 * getPollOIDList builds each entry lazily and never rebuilds one once it is present.
	 */
	protected static Map<String, String[]> pollOIDMapCache = new ConcurrentHashMap();
	protected static Map<Long, Map<String, SwitchStackInstInfo>> switchStackCache = new ConcurrentHashMap(); //MOID, SWInstance, SwitchInfo
	/**
	 * Device MOID to port instance to neighbour switch instance. It is seeded from
	 * SwitchStackPortDetails and kept current by addUpdateSwitchStackPortCache.
	 */
	protected static Map<Long, Map<String, String>> switchStackPortCache = new ConcurrentHashMap();
	
	/**
	 * Every snapshot key this feature knows; getSwitchStackSnapshotList returns a per-device
	 * subset.
	 */
	public static final Set<String> STACK_SNAPSHOT_NAMES =  new HashSet<String>(Arrays.asList(
    			"webclient.opmstack.topology",
    			"webclient.opmstack.switchdetails",
    			"webclient.opmstack.switchsensor.info",
    			"webclient.opmstack.switchdetails.summary"));

	/**
	 * Runs in a fixed order: wait for the web modules, then poll every 200 ms until TopoAPI is
	 * registered (an interrupt is swallowed and polling goes on), then create the lock and the
	 * name set, parse configuration, and seed the master maps.
	 */
	private SwitchStackUtil(){
        NmsWrapperUtil.waitTillWebNMSModulesAreStarted();
		while((topoAPI = (TopoAPI)NmsUtil.getAPI("TopoAPI")) == null) {
			try{
				Thread.sleep(200);
			} catch (InterruptedException ie) {
			}
		}
		// The name set must exist before initSwitchStackCache adds to it. The lock must exist
		// before loadSwitchStackParamInfo, because its OID loading reaches getPollOIDList, which
		// synchronizes on syncobj and would fail on a null lock.
		syncedMONames = new HashSet();
		syncobj = new Object();
		// Configuration is loaded before the caches are seeded because addManagedObject, reached
		// from initSwitchStackCache, uses the element-down severity the loader sets.
		loadSwitchStackParamInfo();
		masterSwitchStackDetails();
		// On a server with isCentral set, the member and port caches are not seeded here, so
		// cache-based checks such as isSwitchStackDevice have nothing to find.
		if(!NmsUtil.isCentral) {
			initSwitchStackCache();
			initSwitchStackPortCache();
			// TRUE is passed because isInitCache is still false at this point and would otherwise
			// make the cleanup skip itself.
			removeInvalidSWInstObjects(Boolean.TRUE);
		}
		isInitCache=Boolean.TRUE;
	}

	/**
	 * Double-checked creation under the class lock; the field is volatile, so the check
	 * outside the lock sees either null or a fully constructed instance.
	 */
	public static SwitchStackUtil getInstance() {
		if(utilInst == null) {
			synchronized(SwitchStackUtil.class) {
				utilInst = utilInst == null ? (new SwitchStackUtil()):utilInst;
			}
		}
		return utilInst;
	}

	/**
	 * Walks VendorParameterSet (VENDORNAME), then ParameterSetType (NAME), and inside each type
	 * reads the ParameterSet value tables, SysOIDToDeviceType entries, ThresholdDetails rules and
	 * the three OID tag groups. getElementsByTagName returns all descendants, not only direct
	 * children. Any exception stops the walk, keeps whatever maps were filled so far, skips the
	 * server-parameter reads and makes the result false; the summary is logged either way.
	 */
	private boolean loadSwitchStackParamInfo() {
		boolean loadStatus= Boolean.FALSE;
		try {
			String fileName = FileConstants.CONF_DIR + File.separator + "opmanager_switchstackParamInfo.xml" ;
			DocumentBuilder builder=XmlUtil.getSafeDocumentBuilder();
			Document doc = builder.parse(fileName);

			Element rootElem = doc.getDocumentElement();
			NodeList list = rootElem.getElementsByTagName("VendorParameterSet");
			// A missing or empty root yields zero vendors and a true result with empty maps.
			int setSize = list != null ? list.getLength() : 0;
			int i, j, k, l;
			for(i=0; i<setSize; i++){
				Element setEle = (Element)list.item(i);
				String vendorName = setEle.getAttribute("VENDORNAME");

				NodeList paramSetTypeList = setEle.getElementsByTagName("ParameterSetType");
				int setTypeSize = paramSetTypeList.getLength();

				for(j=0; j<setTypeSize; j++){
					Element setTypeEle = (Element)paramSetTypeList.item(j);
					String setTypeName = setTypeEle.getAttribute("NAME");

					NodeList paramSetList = setTypeEle.getElementsByTagName("ParameterSet");
					int paramSetSize = paramSetList.getLength();
					for(k=0; k<paramSetSize; k++){
						Element paramSetEle = (Element)paramSetList.item(k);
						String setName = paramSetEle.getAttribute("NAME");
						String entryKey = vendorName + "_" + setTypeName + "_" + setName;
						String masterRole = paramSetEle.getAttribute("MASTER");
						
						// An empty MASTER leaves the map unchanged. A non-numeric MASTER prints a
						// trace, and loading continues with the next step.
						try{if(!"".equals(masterRole)){
							stackMasterRoleMap.put(vendorName+CONF_DELIM+setTypeName,Integer.valueOf(masterRole));
						}}
						catch(Exception e1){
							e1.printStackTrace();
						}
						
						// Maps are reused when the same key appears again, so Params from repeated
						// sets merge, and a repeated VALUE keeps the last name.
						Map<Integer, String> valueNameMap = paramValueNameMap.get(entryKey);
						String key = vendorName + "_" + setTypeName + "_STRING" + setName;
						Map<Integer, String> detailsMap = paramValueNameMap.get(key);

						if(valueNameMap == null){
							valueNameMap = new HashMap();
							paramValueNameMap.put(entryKey,valueNameMap);
						}
						if(detailsMap == null){
							detailsMap = new HashMap();
							paramValueNameMap.put(key,detailsMap);
						}

						NodeList paramList = paramSetEle.getElementsByTagName("Param");
						int paramSize = paramList.getLength();
						for(l=0; l<paramSize; l++){
							Element paramEle = (Element)paramList.item(l);

							// VALUE must parse as an integer. A NumberFormatException here aborts
							// the whole load through the outer catch, and later vendors are never
							// read.
							Integer val = Integer.valueOf(paramEle.getAttribute("VALUE"));
							String dispName = paramEle.getAttribute("DISPLAYNAME");
							String name = paramEle.getAttribute("NAME");

							valueNameMap.put(val,dispName);
							detailsMap.put(val,name);
						}

					}

					//SysOIDToDeviceType
					NodeList sysOIDList = setTypeEle.getElementsByTagName("SysOIDToDeviceType");
					int sysoidSize = sysOIDList.getLength();
					for(int m=0; m<sysoidSize; m++){
						Element sysoidSetEle = (Element)sysOIDList.item(m);

						NodeList oidTypeList = sysoidSetEle.getElementsByTagName("SysOIDToType");
						int oidSize = oidTypeList.getLength();
						for(int n=0; n<oidSize; n++){
							Element sysoidEle = (Element)oidTypeList.item(n);
							String sysOID = sysoidEle.getAttribute("SYSOID");
							String devType = sysoidEle.getAttribute("DEVICETYPE");
							String[] sysOIDInfo = new String[3];
							sysOIDInfo[SYSOID_INDEX_VENDOR] = vendorName;
							sysOIDInfo[SYSOID_INDEX_STACKTYPE] = setTypeName;
							sysOIDInfo[SYSOID_INDEX_DEVICETYPE] = devType;
							if(sysOID.endsWith("*")|| sysOID.endsWith("\\.")){
								sysOID = sysOID.replace("*","");
								baseSysOIDSet.add(sysOID);
							}

							// Several types may claim the same sysOID. Each adds a triple, but
							// lookups use only the first one added.
							List<String[]> sysOIDInfoList = stackSysOIDMap.get(sysOID);
							if(sysOIDInfoList == null){
								sysOIDInfoList = new ArrayList();
								stackSysOIDMap.put(sysOID,sysOIDInfoList);
							}
							sysOIDInfoList.add(sysOIDInfo);
						}
					}
					
                    // Threshold configuration
                    NodeList thresholdDetails = setTypeEle.getElementsByTagName("ThresholdDetails");
                    if (thresholdDetails != null) {
                        // Placeholder tokens a threshold's msgArgs may use; the set is handed to
                        // setMessageArgs with each rule.
                        Set<String> thresholdParams = new HashSet<String>(Arrays.asList("$prevVal",
                                "$currVal", "$SWNUM", "$SWINSTANCE", "$SWSTATE", "$SWROLE",
                                "$SWPREVROLE", "$SWCURRROLE"));
                        // String.matches needs the whole value to match, so the severity must be
                        // exactly one of these five names.
                        String severityCrit = "^(Attention|Critical|Trouble|Clear|Unknown)";
                        int thrldDetCount = thresholdDetails.getLength();
                        for(int thrldDetIdx=0; thrldDetIdx<thrldDetCount; thrldDetIdx++) {
							Element thrldDetEle = (Element)thresholdDetails.item(thrldDetIdx);
                            String thrldDetName = thrldDetEle.getAttribute("name");
                            // Key example: vendor "V", type "T", detail "SwitchStackInfo" and
                            // values "SwitchRole" give "V|T|SwitchStackInfo|SwitchRole".
                            // getAlertStatus builds the same shape from vendor, stackType,
                            // stackModule and context.
                            String thrldSetName = vendorName + CONF_DELIM + setTypeName
                                    + CONF_DELIM + thrldDetName;
                            NodeList thrldValList = thrldDetEle.getElementsByTagName("ThresholdValues");
                            int thrldValCount = thrldValList.getLength();
                            for (int thrldValIdx=0; thrldValIdx<thrldValCount; thrldValIdx++) {
                                Element thrldValNode = (Element)thrldValList.item(thrldValIdx);
                                String thrldValName = thrldValNode.getAttribute("name");
                                NodeList thrldList = thrldValNode.getElementsByTagName("Threshold");

                                String thrldSetKey = thrldSetName+CONF_DELIM+thrldValName;
                                List<SwitchStackThreshold> thrldObjList = thresholdMap
                                        .get(thrldSetKey);
                                if (thrldObjList == null) {
                                    thrldObjList = new ArrayList();
                                    thresholdMap.put(thrldSetKey, thrldObjList);
                                }

                                int thrldListSize = thrldList.getLength();
                                for (int thrldIdx = 0; thrldIdx < thrldListSize; thrldIdx++) {
                                    Element thrldEle = (Element)thrldList.item(thrldIdx);
									String value = thrldEle.getAttribute("value");
									String severity=thrldEle.getAttribute("serverity");
									String message=thrldEle.getAttribute("message");
                                    // A rule with no message, or whose severity (as read on the
                                    // line above) is not one of the five names, is dropped without
                                    // a log entry.
                                    if("".equals(severity) || !severity.matches(severityCrit) ||
											"".equals(message)) {
                                        continue;
                                    }
                                    // The rule's name is "detail|values", for example
                                    // "SwitchStackInfo|SwitchRole".
                                    SwitchStackThreshold thrldObj = new SwitchStackThreshold(thrldDetName+"|"+thrldValName,
											value, severity, message);
                                    // Each optional setter below runs only when its attribute is
                                    // non-empty, so absent attributes keep the threshold object's
                                    // own defaults.
                                    String msgArgs = thrldEle.getAttribute("msgArgs");
                                    if(!"".equals(msgArgs)) {
                                        thrldObj.setMessageArgs(msgArgs, thresholdParams);
                                    }
                                    String prevVal = thrldEle.getAttribute("prevVal");
                                    if(!"".equals(prevVal)) {
                                        thrldObj.setPrevValue(prevVal);
                                    }
                                    String thrldType = thrldEle.getAttribute("type");
                                    if(!"".equals(thrldType)) {
                                        thrldObj.setThresholdType(thrldType);
                                    }
                                    String active = thrldEle.getAttribute("active");
                                    if(!"".equals(active)) {
                                        thrldObj.setActive(active);
                                    }
                                    thrldObjList.add(thrldObj);
                                }
                            }
                        }
                    }					

					//Switch stack OID details
					NodeList switchStackMemberDetailsList = setTypeEle.getElementsByTagName(STACK_SWITCH_TAG);
					// All three tag groups share one loader. The tag becomes the last part of the
					// pollOIDObjMap key, so member, port and other OIDs for the same vendor and
					// type stay apart.
					loadSwitchStackOidsMap(switchStackMemberDetailsList,vendorName, STACK_SWITCH_TAG, setTypeName);

					NodeList switchStackPortDetailsList = setTypeEle.getElementsByTagName(STACK_SWITCHPORT_TAG);
					loadSwitchStackOidsMap(switchStackPortDetailsList,vendorName, STACK_SWITCHPORT_TAG, setTypeName);

					NodeList otherOIDInfoNodeList = setTypeEle.getElementsByTagName(STACK_OTHERINFO_TAG);
					loadSwitchStackOidsMap(otherOIDInfoNodeList,vendorName, STACK_OTHERINFO_TAG, setTypeName);


				}//End of Parameter Set Type
			}//End of Vendor Parameter Set
			loadStatus= Boolean.TRUE;
			//Add Other configuration params
			stackInfoCleanup=("true".equals(NmsUtil.getParameter("SWITCHSTACK_CLEANUP")));
			String onRemoveSeverity = NmsUtil.getParameter("SWITCHSTACK_REM_THRLD");
			// Validation is a substring test against the list, with the delimiter appended to the
			// value. "Critical" becomes "Critical|" and is found, while a null parameter becomes
			// "null|" and falls back to "Unknown".
			if(!"Attention|Critical|Trouble|Clear|Unknown|".contains(onRemoveSeverity+CONF_DELIM)){
				onRemoveSeverity = "Unknown";
			}
			// Stored as the numeric severity; getSeverityStatus returns this value.
			onRemoveSevStatus=SeverityInfo.getInstance().getValue(onRemoveSeverity);
			stackSuppressAlarm=("true".equals(NmsUtil.getParameter("SWITCHSTACK_SUPPRESS_ALARM")));		

			try{
				String moidWaitIntervalStr = NmsUtil.getParameter("MOID_WAIT_INTERVAL");
				if(moidWaitIntervalStr!=null && !"".equals(moidWaitIntervalStr)){
					moidWaitInterval = Long.parseLong(moidWaitIntervalStr);
				}
			}
			catch(Exception ex1){
				ex1.printStackTrace();
			}

			try{
				String inActiveDay = NmsUtil.getParameter("STACKSWITCH_INACTIVE_RETAIN_DAY");
				// A missing or empty parameter means 30 days. A non-numeric value prints a trace
				// and also falls back to 30 days.
				if(inActiveDay == null || inActiveDay.isEmpty()){
					inActiveDay = String.valueOf(30);
				}
				// The parameter value is in days, so an input of 30 gives
				// 2,592,000,000 ms.
				swInstFailedRetainTime = Long.parseLong(inActiveDay)*24*60*60*1000;
				// A negative day count also falls back to 30 days.
				if(swInstFailedRetainTime < 0){
					swInstFailedRetainTime = 30L*24*60*60*1000;
				}
			}catch(Exception ex1){
				swInstFailedRetainTime = 30L*24*60*60*1000;
				ex1.printStackTrace();
			}

			try {
				String failureThresholdStr = NmsUtil.getParameter("STACKSWITCH_FAILURE_THRLD");
				if (failureThresholdStr != null && !"".equals(failureThresholdStr)) {
					failureThreshold = Integer.parseInt(failureThresholdStr);
					if(failureThreshold < 0){
						failureThreshold = 3;
					}
				}
			}
			catch(Exception ex1){
				failureThreshold = 3;
				ex1.printStackTrace();
			}

			// Reads the same parameter as the removal severity but accepts only Attention,
			// Critical or Trouble. "Clear", "Unknown" or a missing value all give "Trouble" for
			// the element-down status.
			String eleDownSeverity = NmsUtil.getParameter("SWITCHSTACK_REM_THRLD");
			if(eleDownSeverity==null || eleDownSeverity.isEmpty() || !"Attention|Critical|Trouble|".contains(eleDownSeverity+CONF_DELIM)){
				eleDownSeverity = "Trouble";
			}
			eleDownSevStatus=SeverityInfo.getInstance().getValue(eleDownSeverity);			

			String onRoleToStandBy = NmsUtil.getParameter("SWITCHSTACK_STANDBYROLE_SEV");
			// Uses the same substring validation as above. Anything outside the five names becomes
			// "Clear", which getAlertStatus then uses for standby transitions.
			if(!"Attention|Critical|Trouble|Clear|Unknown|".contains(onRoleToStandBy+CONF_DELIM)){
				onRoleToStandBy = "Clear";
			}
			onStandByRoleSevStatus=SeverityInfo.getInstance().getValue(onRoleToStandBy);

			stackPortSyncToCS=("true".equals(NmsUtil.getParameter("STACKPORT_SYNCTO_CS")));

			String stackRoleSA = NmsUtil.getParameter("STACKROLE_SUPPRESS_ALARM");
			if(stackRoleSA!=null && !stackRoleSA.isEmpty()){
				stackRoleSuppressAlarm = ("true".equals(stackRoleSA));
			}
			
			unknownStateSuppressAlarm = "true".equals(NmsUtil.getParameter("STACK_UNKNOWNSTATE_SUPPRESS_ALARM"));
			swRoleMasterSuppAlarm = "true".equals(NmsUtil.getParameter("STACK_ROLE_MASTER_SUPPRESS_ALARM"));
                        
                        try{
                        // Only 1 or 2 are kept. Zero, negatives, values above 2 and unparsable
                        // text all give 1.
                        if(NmsUtil.getParameter("SW_STACK_SIZE_SNAP")!=null){
                            stackSizeForSnap = Integer.parseInt(NmsUtil.getParameter("SW_STACK_SIZE_SNAP"));
                            if(stackSizeForSnap<=0 || stackSizeForSnap>2 ){
                                 stackSizeForSnap = 1;
                               }     
                            }    
                        }
                        catch(Exception ex){
                    stackSizeForSnap = 1;
                    }

		} catch ( Exception ex)
		{
			// Parameter fields not yet read keep their defaults.
			loadStatus= Boolean.FALSE;
			ex.printStackTrace();
		}

		 LOGGER.info("SwitchStackUtil::Config Details - StackParam Info:: SysOIDMap=" + stackSysOIDMap + " Base SysOID=" + baseSysOIDSet + " SwitchStack ParamMap::" + paramValueNameMap +
			" Stack Cleanup =" + stackInfoCleanup + " onRemoveSevStatus=" +onRemoveSevStatus + " supress alarm=" + stackSuppressAlarm +" failureThreshold="+failureThreshold +
			" inactiveInterval="+swInstFailedRetainTime+ " stackPortSyncCS="+ stackPortSyncToCS + " onStandByRoleSevStatus=" + onStandByRoleSevStatus + " unknownStateSuppressAlarm="+ unknownStateSuppressAlarm + " stackRoleSuppressAlarm="+ stackRoleSuppressAlarm
                        +"swMasterRoleSA="+swRoleMasterSuppAlarm +" stackSizeForSnap="+stackSizeForSnap);
		LOGGER.info("SwitchStackUtil::Config Details - PollOIDObjMap::" + pollOIDObjMap);
		LOGGER.info("SwitchStackUtil::Config Details - OID Cache Map::" + pollOIDMapCache);
		LOGGER.info("SwitchStackUtil::Config Details - grpToOIDObjListMap::" + grpToOIDObjListMap);
		LOGGER.info("SwitchStackUtil::Config Details - SwitchStack MasterRole Map::" + stackMasterRoleMap);
		LOGGER.info("SwitchStackUtil::Config Details - ThresholdConfig Details::" + thresholdMap);

		return  loadStatus;
	}




	/**
	 * Each OID element with a non-empty name becomes one poll definition, registered twice: by
	 * name under "vendor|type|tag", and appended to the group list "vendor|type|tag|group". For
	 * vendor "V", type "T", tag SwitchStackPortDetails and no grpName, the group key is
	 * "V|T|SwitchStackPortDetails|STACKOID". Empty attributes keep the definition's own defaults.
	 */
	private void loadSwitchStackOidsMap(NodeList nodeList, String vendorName, String info, String setTypeName){
		String pdKey = vendorName + CONF_DELIM + setTypeName + CONF_DELIM + info;
		Map<String, SwitchStackPollOID> oidObjMap = pollOIDObjMap.get(pdKey);
		if(oidObjMap == null)
		{
			oidObjMap = new ConcurrentHashMap();
			pollOIDObjMap.put(pdKey,oidObjMap);
		}


		for(int j=0; j<nodeList.getLength(); j++){
			Element memberDetailsEle = (Element)nodeList.item(j);
			NodeList oidDetailsList = memberDetailsEle.getElementsByTagName("OID");

			for(int k=0; k<oidDetailsList.getLength(); k++){
				Element parseOIDEle = (Element)oidDetailsList.item(k);
				String oidName = parseOIDEle.getAttribute("name");
				if( !"".equals(oidName) ){
					String oid = parseOIDEle.getAttribute("oid");
					String isByteToHexOID = parseOIDEle.getAttribute("isByteToHexOID");
					SwitchStackPollOID oidObj = new SwitchStackPollOID(oidName, oid);
					oidObj.setOIDKey(pdKey);
					// Only a case-insensitive "true" marks the OID for byte-to-hex handling.
					if(isByteToHexOID!=null && isByteToHexOID.equalsIgnoreCase("true"))
					{
						oidObj.setHexOID(Boolean.TRUE);
					}
					String param = parseOIDEle.getAttribute("oidValue");
					if(!"".equals(param)){
						oidObj.setCriteria(param);
					}
					param = parseOIDEle.getAttribute("oidVar") ;
					if(!"".equals(param)){
						oidObj.setMatchField(param);
					}
					param = parseOIDEle.getAttribute("lookupOID");
					if(!"".equals(param)){
						oidObj.setLookUpOID(param);
					}

					param = parseOIDEle.getAttribute("subOID");
					if(!"".equals(param)){
						oidObj.setMappedOIDName(param);
					}

					param = parseOIDEle.getAttribute("refOID");
					if(!"".equals(param)){
						oidObj.setEvalRefOID(param);
					}


					param = parseOIDEle.getAttribute("aliasName");
					if(!"".equals(param)){
						oidObj.setAliasName(param);
					}

					param = parseOIDEle.getAttribute("defValue");
					if(!"".equals(param)){
						oidObj.setDefValue(param);
					}
					String instanceToType = parseOIDEle.getAttribute("instanceToType");
					if(!"".equals(instanceToType)){
						oidObj.setInstanceToType(instanceToType);
					}
					String valType = parseOIDEle.getAttribute("valType");
					if(!"".equals(valType)){
						oidObj.setType(valType);
					}

					// The group is recorded on the definition only when grpName is given. Without
					// it, the default STACK_OID still decides the list key.
					String grpName=STACK_OID;
					param = parseOIDEle.getAttribute("grpName");
					if(param!=null && !"".equals(param)){
						grpName = param;
						oidObj.setGroupName(grpName);
					}

					String pollOIDKey=pdKey+CONF_DELIM+grpName;
					List<SwitchStackPollOID> grpOIDList = grpToOIDObjListMap.get(pollOIDKey);
					if(grpOIDList==null){
						grpOIDList = new ArrayList();
						grpToOIDObjListMap.put(pollOIDKey,grpOIDList);
					}
					grpOIDList.add(oidObj);

					oidObjMap.put(oidName,oidObj);
				}
			}
			//update Oid List Cache
			getPollOIDList(pdKey+CONF_DELIM+STACK_OID, null);
			getPollOIDList(pdKey+CONF_DELIM+INSTANCE_OID, null);
		}// End of Child Node Set
	}

	/**
	 * Returns "Others" only when no table exists for entryKey; a known table without this value
	 * gives null.
	 */
	public String getStringValueForProperties(Integer key, String entryKey){
		Map<Integer, String> valMap = paramValueNameMap.get(entryKey);
		if(valMap == null){
			return "Others";
		}
		return valMap.get(key);
	}

	/**
	 * Looks up the exact sysOID first, then the memo of earlier wildcard matches, then scans the
	 * prefixes; the first prefix found inside the sysOID that has data wins and is remembered.
	 * Prefixes match anywhere in the string, and HashSet order decides between several matching
	 * prefixes. The result is {vendor, stack type, device type} or null; a null sysOID throws from
	 * the ConcurrentHashMap lookup.
	 */
	public String[] getSysOIDInfo(String sysOID){
		List<String[]> sysOIDInfoList = stackSysOIDMap.get(sysOID);
		if(sysOIDInfoList == null || sysOIDInfoList.size() == 0){
			// Check for Base OID in cache again
			String baseSysOID = sysOIDToBaseSysOIDMap.get(sysOID);
			if(baseSysOID != null ){
				sysOIDInfoList = (List)stackSysOIDMap.get(baseSysOID);
			}

			if(sysOIDInfoList == null || sysOIDInfoList.size() == 0){
				// Still data is not found then search in baseOID schema
				for(String nextSysOID : baseSysOIDSet){
					if(sysOID.contains(nextSysOID)){
						sysOIDInfoList = (List)stackSysOIDMap.get(nextSysOID);
						if(sysOIDInfoList != null && sysOIDInfoList.size() > 0){
							sysOIDToBaseSysOIDMap.put(sysOID,nextSysOID); // Cache base oid
							break;
						}
					}
				}
			}
		}
		return sysOIDInfoList != null && sysOIDInfoList.size() > 0 ? sysOIDInfoList.get(0):null;
	}

	/**
	 * With a MOID, returns that device's rows, narrowed to the listed switch instances when
	 * instList is non-empty; a null or empty list means all of the device's rows. With a null MOID
	 * it returns every row in the table, sorted by MOID.
	 */
	public DataObject getSwitchStackDetailsDO(Long moID, Object[] instList) throws DataAccessException{
		SelectQuery sq = new SelectQueryImpl(new Table("SwitchStackDetails"));
		sq.addSelectColumn(new Column("SwitchStackDetails", "*"));
		if(moID!=null){
			Criteria crit = null;
			if(instList!=null && instList.length!=0){
				crit = new Criteria(new Column("SwitchStackDetails", "MOID"), moID, Criteria.EQUAL);
				crit = crit.and(new Criteria(new Column("SwitchStackDetails", "SWITCHINSTANCE"), instList, Criteria.IN));
			}
			else{
				crit = new Criteria(new Column("SwitchStackDetails", "MOID"), moID, Criteria.EQUAL);
			}
			sq.setCriteria(crit);
		}
		if(moID==null){//only for Collector process
			sq.addSortColumn(new SortColumn(new Column("SwitchStackDetails", "MOID"), Boolean.TRUE));
		}
		return DataAccess.get(sq);
	}

	/**
	 * Filters the same way as getSwitchStackDetailsDO, with PORTINSTANCE as the instance column.
	 * initSwitchStackPortCache calls it with two nulls to read every port row.
	 */
	public DataObject getSwitchStackPortDetailsDO(Long moID, Object[] instList) throws DataAccessException{
		SelectQuery sq = new SelectQueryImpl(new Table("SwitchStackPortDetails"));
		sq.addSelectColumn(new Column("SwitchStackPortDetails", "*"));
		if(moID!=null){
			Criteria crit = null;
			if(instList!=null && instList.length!=0){
				crit = new Criteria(new Column("SwitchStackPortDetails", "MOID"), moID, Criteria.EQUAL);
				crit = crit.and(new Criteria(new Column("SwitchStackPortDetails", "PORTINSTANCE"), instList, Criteria.IN));
			}
			else{
				crit = new Criteria(new Column("SwitchStackPortDetails", "MOID"), moID, Criteria.EQUAL);
			}
			sq.setCriteria(crit);
		}
		if(moID==null){//only for Collector process
			sq.addSortColumn(new SortColumn(new Column("SwitchStackPortDetails", "MOID"), Boolean.TRUE));
		}
		return DataAccess.get(sq);
	}


	/**
	 * Returns null when prevValue is non-null and equals currValue; otherwise returns {numeric
	 * severity as text, message}. The default is Clear with a null message, which callers receive
	 * when no rule below applies. The value -100 is handled first for every vendor, two vendors
	 * then have hard-coded state and role codes, and every other vendor is checked against
	 * thresholdMap. currValue must parse as an integer wherever a display name is looked up.
	 */
	public String[] getAlertStatus(String currValue, String prevValue, String vendor, String moType, String stackModule, String context, int switchNum, String switchInst, String stackType, boolean isMasterRoleCheck) {

		OpManagerLogger.printLog(4, "SwitchStackUtil.getAlertStatus::currVal=" + currValue + " prevValue=" + prevValue + " stackModule=" + stackModule + " context=" + context + " switchNum=" + switchNum + " switchInst=" + switchInst + " stackType=" + stackType +" isMasterRoleCheck="+isMasterRoleCheck);

		if(prevValue != null && currValue.equals(prevValue)){
			return null;
		}

		String stat = String.valueOf(SeverityInfo.getInstance().getValue("Clear"));
		String[] currStatus = new String[2];
		currStatus[0] = stat;
		//Handling commmon cases across all the vendors
		if("-100".equals(currValue)){
			currStatus[0] = String.valueOf(SeverityInfo.getInstance().getValue("Attention"));
			String statName = getDisplayName(vendor, stackType, "STATE", Integer.valueOf(currValue));
			if(statName == null){
				statName = "UnKnown";
			}
			currStatus[1] = MessageFormat.format(NmsUtil.GetString("opm.switchStack.alertmsg.ProblematicSwitch"), "Switch-" + switchNum + "-" + switchInst, NmsUtil.GetString(statName));
			return currStatus;
		}

		// First hard-coded vendor. For SwitchState, 4 is active and 3 is a newly added member
		// (both Clear), 11 is a removed member (Attention), and any other code is Attention naming
		// the state.
		if("Cisco".equals(vendor)){

			if("SwitchStackInfo".equals(stackModule)){

				if("SwitchState".equals(context)){
					if("4".equals(currValue)){
						currStatus[0] = String.valueOf(SeverityInfo.getInstance().getValue("Clear"));
						currStatus[1] = MessageFormat.format(NmsUtil.GetString("opm.switchStack.alertmsg.activeSwitch"), "Switch-" + switchNum + "-" + switchInst);
					}
					else if("3".equals(currValue)){
						currStatus[0] = String.valueOf(SeverityInfo.getInstance().getValue("Clear"));
						currStatus[1] = MessageFormat.format(NmsUtil.GetString("opm.switchStack.alertmsg.MemberAdded"), "Switch-" + switchNum + "-" + switchInst);
					}
					else if("11".equals(currValue)){
						currStatus[0] = String.valueOf(SeverityInfo.getInstance().getValue("Attention"));
						currStatus[1] = MessageFormat.format(NmsUtil.GetString("opm.switchStack.alertmsg.MemberRemoved"), "Switch-" + switchNum + "-" + switchInst);
					}
					else{
						currStatus[0] = String.valueOf(SeverityInfo.getInstance().getValue("Attention"));
						String statName = getDisplayName("Cisco", stackType, "STATE", Integer.valueOf(currValue));
						if(statName == null){
							statName = "opm.switchStack.State.Others";
						}

						currStatus[1] = MessageFormat.format(NmsUtil.GetString("opm.switchStack.alertmsg.ProblematicSwitch"), "Switch-" + switchNum + "-" + switchInst, NmsUtil.GetString(statName));
					}
				}
				else if("SwitchRole".equals(context)){

					// Role codes depend on the stack type. For "SWITCHSTACKVSS", master is 2,
					// non-member 1 and standby 3; other types below use master 1, non-member 3 and
					// standby 4.
					if("SWITCHSTACKVSS".equals(stackType)){

						// The master alert fires only when the caller asks for it and the role
						// moves into master. With isMasterRoleCheck true, prev "1" and curr "2",
						// the result is Attention with the new-master message; with prev already
						// "2", the equality check at the top has already returned null.
						if( isMasterRoleCheck && !"2".equals(prevValue) && "2".equals(currValue))  {           //2==Master
							currStatus[0] = String.valueOf(SeverityInfo.getInstance().getValue("Attention"));
							currStatus[1] = MessageFormat.format(NmsUtil.GetString("opm.switchStack.alertmsg.newMasterInit"), "Switch-" + switchNum + "-" + switchInst);
						}
						else if("1".equals(currValue)){       //1==Non Member
							currStatus[0] = String.valueOf(SeverityInfo.getInstance().getValue("Attention"));
							currStatus[1] = MessageFormat.format(NmsUtil.GetString("opm.switchStack.alertmsg.notMember"), "Switch-" + switchNum + "-" + switchInst);
						}
						else if("3".equals(currValue)){  //standby
							// Standby uses the configured SWITCHSTACK_STANDBYROLE_SEV severity,
							// Clear by default.
							currStatus[0] = String.valueOf(onStandByRoleSevStatus);
							currStatus[1] = MessageFormat.format(NmsUtil.GetString("opm.switchStack.alertmsg.StandBy"), "Switch-" + switchNum + "-" + switchInst, NmsUtil.GetString("opm.switchStack.Role.StandBy"));
						}
						else if(prevValue != null && currValue != null){
							// Any other role change with a known previous value is Clear and names
							// both roles. On a first poll with no previous value, the result keeps
							// the null message.
							currStatus[0] = String.valueOf(SeverityInfo.getInstance().getValue("Clear"));
							String prevRole = getDisplayName("Cisco", stackType, "ROLE", Integer.valueOf(prevValue));
							String currRole = getDisplayName("Cisco", stackType, "ROLE", Integer.valueOf(currValue));
							currStatus[1] = MessageFormat.format(NmsUtil.GetString("opm.switchStack.alertmsg.NormalRole"), "Switch-" + switchNum + "-" + switchInst, NmsUtil.GetString(prevRole), NmsUtil.GetString(currRole));
						}

					}
					else{

						// Same rules as the VSS branch, with the non-VSS codes. For example, prev
						// "2" to curr "1" with isMasterRoleCheck gives Attention, while prev "1"
						// to curr "2" gives a Clear role-change message.
						if( isMasterRoleCheck && !"1".equals(prevValue) && "1".equals(currValue))  {           //1==Master
							currStatus[0] = String.valueOf(SeverityInfo.getInstance().getValue("Attention"));
							currStatus[1] = MessageFormat.format(NmsUtil.GetString("opm.switchStack.alertmsg.newMasterInit"), "Switch-" + switchNum + "-" + switchInst);
						}
						else if("3".equals(currValue)){       //3==Non Member
							currStatus[0] = String.valueOf(SeverityInfo.getInstance().getValue("Attention"));
							currStatus[1] = MessageFormat.format(NmsUtil.GetString("opm.switchStack.alertmsg.notMember"), "Switch-" + switchNum + "-" + switchInst);
						}
						else if("4".equals(currValue)){  //standby
							currStatus[0] = String.valueOf(onStandByRoleSevStatus);
							currStatus[1] = MessageFormat.format(NmsUtil.GetString("opm.switchStack.alertmsg.StandBy"), "Switch-" + switchNum + "-" + switchInst, NmsUtil.GetString("opm.switchStack.Role.StandBy"));
						}
						else if(prevValue != null && currValue != null){
							currStatus[0] = String.valueOf(SeverityInfo.getInstance().getValue("Clear"));
							String prevRole = getDisplayName("Cisco", stackType, "ROLE", Integer.valueOf(prevValue));
							String currRole = getDisplayName("Cisco", stackType, "ROLE", Integer.valueOf(currValue));
							currStatus[1] = MessageFormat.format(NmsUtil.GetString("opm.switchStack.alertmsg.NormalRole"), "Switch-" + switchNum + "-" + switchInst, NmsUtil.GetString(prevRole), NmsUtil.GetString(currRole));
						}
					}					
				}
				else if("SwitchNumber".equals(context)){
					// A null prevValue, as on the first poll, raises no rename alert.
					if(prevValue != null && !prevValue.equals(currValue)){
						currStatus[0] = String.valueOf(SeverityInfo.getInstance().getValue("Attention"));
						currStatus[1] = MessageFormat.format(NmsUtil.GetString("opm.switchStack.alertmsg.SwitchNameUpdated"), "Switch-" + prevValue, "Switch-" + currValue);
					}
				}
			}
		}
		else if ("HPE".equals(vendor))
		{			
			// Second hard-coded vendor. SwitchState -1 is active (Clear); every other code,
			// including the listed 0, 1, 7 and 10, is Attention naming the state.
			if("SwitchStackInfo".equals(stackModule))
			{
				if("SwitchState".equals(context))
				{
					if("-1".equals(currValue))
					{
						currStatus[0] = String.valueOf(SeverityInfo.getInstance().getValue("Clear"));
						currStatus[1] = MessageFormat.format(NmsUtil.GetString("opm.switchStack.alertmsg.activeSwitch"), "Switch-" + switchNum + "-" + switchInst);
					}
					else if (("0".equals(currValue) || "1".equals(currValue) || "7".equals(currValue) || "10".equals(currValue)))
					{
						currStatus[0] = String.valueOf(SeverityInfo.getInstance().getValue("Attention"));
						String statName = getDisplayName(vendor, stackType, "STATE", Integer.valueOf(currValue));
						if(statName == null)
						{
							statName = "opm.switchStack.State.Others";
						}
						currStatus[1] = MessageFormat.format(NmsUtil.GetString("opm.switchStack.alertmsg.ProblematicSwitch"), "Switch-" + switchNum + "-" + switchInst, NmsUtil.GetString(statName));
					}
					else
					{
						currStatus[0] = String.valueOf(SeverityInfo.getInstance().getValue("Attention"));
						String statName = getDisplayName(vendor, stackType, "STATE", Integer.valueOf(currValue));
						if(statName == null)
						{
							statName = "opm.switchStack.State.Others";
						}
						currStatus[1] = MessageFormat.format(NmsUtil.GetString("opm.switchStack.alertmsg.ProblematicSwitch"), "Switch-" + switchNum + "-" + switchInst, NmsUtil.GetString(statName));
					}
				}
				else if("SwitchRole".equals(context))
				{
					// A role of -1 produces no message. Master is code 3 and, unlike the first
					// vendor, is reported as Clear; standby is 4.
					if(!"-1".equals(currValue))
					{
						if(isMasterRoleCheck && !"3".equals(prevValue) && "3".equals(currValue))           //3==Master
						{
							currStatus[0] = String.valueOf(SeverityInfo.getInstance().getValue("Clear"));
							currStatus[1] = MessageFormat.format(NmsUtil.GetString("opm.switchStack.alertmsg.newMasterInit"), "Switch-" + switchNum + "-" + switchInst);
						}
						else if("4".equals(currValue))
						{  //standby
							currStatus[0] = String.valueOf(onStandByRoleSevStatus);
							currStatus[1] = MessageFormat.format(NmsUtil.GetString("opm.switchStack.alertmsg.StandBy"), "Switch-" + switchNum + "-" + switchInst, NmsUtil.GetString("opm.switchStack.Role.StandBy"));
						}
						else if(prevValue != null && currValue != null)
						{
							currStatus[0] = String.valueOf(SeverityInfo.getInstance().getValue("Clear"));
							String prevRole = getDisplayName(vendor, stackType, "ROLE", Integer.valueOf(prevValue));
							String currRole = getDisplayName(vendor, stackType, "ROLE", Integer.valueOf(currValue));
							currStatus[1] = MessageFormat.format(NmsUtil.GetString("opm.switchStack.alertmsg.NormalRole"), "Switch-" + switchNum + "-" + switchInst, NmsUtil.GetString(prevRole), NmsUtil.GetString(currRole));
						}
					}
				}
				else if("SwitchNumber".equals(context))
				{
					if(prevValue != null && !prevValue.equals(currValue)){
						currStatus[0] = String.valueOf(SeverityInfo.getInstance().getValue("Attention"));
						currStatus[1] = MessageFormat.format(NmsUtil.GetString("opm.switchStack.alertmsg.SwitchNameUpdated"), "Switch-" + prevValue, "Switch-" + currValue);
					}
				}
			}
		}		

		else{

			// Other vendors use XML thresholds keyed "vendor|stackType|stackModule|context".
			// Inactive rules are skipped, and master-type rules run only when isMasterRoleCheck is
			// true. The first rule whose checkThreshold returns non-null supplies the whole
			// result.
			String thresholdKey = vendor+CONF_DELIM+stackType+CONF_DELIM+stackModule+CONF_DELIM+context;
			List<SwitchStackThreshold> thrldObjList = thresholdMap.get(thresholdKey);

			if(thrldObjList != null){
				for(SwitchStackThreshold thrldObj:thrldObjList)
				{
					if(thrldObj.isActive() && (!thrldObj.isMasterThresholdType() || isMasterRoleCheck))
					{
						// Role and state names are both derived from currValue because
						// checkThreshold receives both, and the rule decides which one its message
						// uses. A previous role is looked up only when there is a previous value.
						String currRole = getDisplayName(vendor, stackType, "ROLE", Integer.valueOf(currValue));
						currRole = NmsUtil.GetString(currRole);
						String prevRole = null;
						if(prevValue != null)
						{
							prevRole = getDisplayName(vendor, stackType, "ROLE", Integer.valueOf(prevValue));
							prevRole = NmsUtil.GetString(prevRole);
						}

						String statName = getDisplayName(vendor, stackType, "STATE", Integer.valueOf(currValue));
						if(statName == null){
							statName = "opm.switchStack.State.Others";
						}
						statName = NmsUtil.GetString(statName);
						String[] thrldRes = thrldObj.checkThreshold(currValue,prevValue,String.valueOf(switchNum),switchInst, statName,currRole, prevRole);
						if(thrldRes != null){
							currStatus = thrldRes;
							OpManagerLogger.printLog(4, "SwitchStackUtil.getAlertStatus:: Threshold Violated for ::" + thrldObj + " Severity=" + currStatus[0] + " AlertMessage=" + currStatus[1]);
							break;
						}
					}
				}			
			}
		}
		return currStatus;
	}

	/**
	 * Builds "vendor_type_param", for example ("V", "T", "STATE") gives "V_T_STATE". The NAME
	 * tables are reached with paramName "STRING" plus the set name, such as "STRINGROLE".
	 */
	public Map<Integer, String> getValueNameMap(String vendor, String type,String paramName){
		String key = vendor + "_" + type + "_" + paramName;
		return paramValueNameMap.get(key);
	}

	/**
	 * Returns "Unknown" when no table exists or the lookup throws, and null when the table exists
	 * but lacks the value. Callers pass the result through NmsUtil.GetString.
	 */
	public String getDisplayName(String vendorName, String type, String paramName,Integer val){
		try{
			Map<Integer, String> valueMap = getValueNameMap(vendorName,type,paramName);
			return valueMap != null ? valueMap.get(val):"Unknown";
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return "Unknown";
	}

	/**
	 * opmProps must carry "sysOID" and "moName", as getMOProperties supplies. Returns one map per
	 * member, ordered by switch number, with translated role, state and severity. An unknown
	 * sysOID gives an empty list, and a failure while reading rows logs a trace and returns the
	 * rows gathered so far.
	 */
	public List getStackDetailsData (Map<String, Object> opmProps){
		List dataList = new ArrayList();
		String sysOID = (String)opmProps.get("sysOID");
		SwitchStackUtil stackUtil = SwitchStackUtil.getInstance();
		String[] sysOIDInfo = stackUtil.getSysOIDInfo(sysOID);
		if(sysOIDInfo != null && sysOIDInfo.length != 0){
			String vendorName = sysOIDInfo[0];

			TimeObject timeObj = getStartEndTime();
			StringBuilder qry = new StringBuilder();
			qry.append("select sd.SWITCHINSTANCE, sd.SWITCHNUMBER, sd.MACADDRESS, sd.SWPRIORITY, sd.SERIALNUMBER,"); //1,2,3,4,5
			qry.append(" sd.MODEL, sd.ROLE, sd.STATUS, sd.STATE "); //6,7,8,9
			qry.append(" from SwitchStackDetails sd inner join ManagedObject mo on sd.MOID=mo.MOID");
			qry.append(" inner join OpManagerObject oo on oo.NAME=mo.NAME inner join VendorDetails vd on vd.VENDORID=oo.VENDORID" );
			qry.append(" where mo.NAME=? order by sd.SWITCHNUMBER" );


			OpManagerLogger.printLog(4, "Switch Stack Member Details Query:: Details=" + sysOID + CONF_DELIM + vendorName + CONF_DELIM + sysOIDInfo[1] + " Query=" + qry.toString() );
			ResultSet rs = null;
			PreparedStatement ps = null;

			// The role and state tables are chosen by the vendor and stack type resolved from the
			// sysOID, for example "V_T_ROLE" and "V_T_STATE".
			Map<Integer, String> roleValMap = paramValueNameMap.get(vendorName + "_" + sysOIDInfo[1] + "_ROLE");
			Map<Integer, String> stateValMap = paramValueNameMap.get(vendorName + "_" + sysOIDInfo[1] + "_STATE");

			try
			{
				NmsUtil.relapi.getConnectionPool();
				ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(qry.toString());
				ps.setString(1, (String)opmProps.get("moName"));
				rs = APIDBUtil.getInstance().getResultSet(ps);

				while(rs.next()){
					// Columns are read in select order, and the index advances by one per value.
					int i = 1;
					String switchInst = rs.getString(i++);
					int switchNum = rs.getInt(i++);
					String macAddr = rs.getString(i++);
					int priority = rs.getInt(i++);
					String serialNum = rs.getString(i++);
					String  model= rs.getString(i++);
					int role = rs.getInt(i++);
					int sevStatus = rs.getInt(i++);
					int switchOprState = rs.getInt(i);

					Map dataMap = new HashMap();
					// A state code with no entry in the table shows as the generic "Others" state.
					String stateName = stateValMap.get(Integer.valueOf(switchOprState));
					if(stateName == null){
						stateName = "opm.switchStack.State.Others";
					}
					dataMap.put("displayName","Switch-" + switchNum);
					dataMap.put("role", NmsUtil.GetString(roleValMap.get(Integer.valueOf(role))));
					dataMap.put("state", NmsUtil.GetString(stateName));
					dataMap.put("macaddress", macAddr);
					dataMap.put("priorityNum",priority);					
					dataMap.put("model",model);										
					dataMap.put("serialnumber",serialNum);
					dataMap.put("statusNum",sevStatus);
					dataMap.put("statusStr",NmsUtil.GetString(SeverityInfo.getInstance().getName(sevStatus)));					
					dataList.add(dataMap);
				}

			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
			}
		}
		return dataList;
	}

	/**
	 * Also fills otherProp: PROBLEMATICSWITCHCOUNT, MISSINGSWITCHCOUNT and, when a master row
	 * exists, the master's NAME. The counts are preset to "0" so a failed query still leaves
	 * readable values. Returns a map from switch instance to display properties.
	 */
	private Map<String, Map<String,Object>> getSwitchProps(Long moID, Map<String, String> otherProp, TimeObject timeObj, String vendorName, String stackType){
		Map<String, Map<String,Object>> detMap = new HashMap();
		otherProp.put("PROBLEMATICSWITCHCOUNT", "0");
		otherProp.put("MISSINGSWITCHCOUNT", "0");		
		try{
			if(timeObj==null){
				timeObj = getStartEndTime();
			}
			StringBuilder qry = new StringBuilder();
			qry.append("select SWITCHNUMBER, SWITCHINSTANCE, MACADDRESS, ROLE, STATE, STATUS from SwitchStackDetails where MOID=?");
			ResultSet rs = null;
			PreparedStatement ps = null;
			Map<Integer, String> roleValMap = paramValueNameMap.get(vendorName+"_"+stackType+"_ROLE");
			Map<Integer, String> stateValMap = paramValueNameMap.get(vendorName+"_"+stackType + "_STATE");

			try{
				NmsUtil.relapi.getConnectionPool();
				ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(qry.toString());
				ps.setLong(1, moID);
				rs = APIDBUtil.getInstance().getResultSet(ps);
				int probSwitch = 0;
				int missingSWCount = 0;
				while(rs.next()){
					int i = 1;
					int switchNum = rs.getInt(i++);
					String switchInst = rs.getString(i++);
					String macAddr = rs.getString(i++);
					int role = rs.getInt(i++);
					int switchOprState = rs.getInt(i++);
					int sevStatus = rs.getInt(i);
					Map<String, Object> prop = new HashMap();
					prop.put("SWITCHNUMBER", switchNum);
					prop.put("NAME","Switch-" + switchNum);
					String roleName = roleValMap.get(Integer.valueOf(role));
					prop.put("ROLE", NmsUtil.GetString(roleName != null ? roleName : "opm.switchStack.Role.Unknown"));
					// If several rows map to the master role, the last one read sets NAME.
					if("opm.switchStack.Role.Master".equalsIgnoreCase(roleName)){
						otherProp.put("NAME", "Switch-" + switchNum);
					}

					String stateName = stateValMap.get(Integer.valueOf(switchOprState));
					if(stateName == null){
						stateName = "opm.switchStack.State.Others";
					}
					prop.put("STATE", NmsUtil.GetString(stateName));
					// Any state other than Ready counts as problematic, and -100 additionally
					// counts as missing, so a missing switch is in both counts. With three members
					// in states Ready, -100 and some other code, problematic is 2 and missing is
					// 1.
					if(!(stateName.equalsIgnoreCase("opm.switchStack.State.Ready")))
					{
						probSwitch++;
					}
					if(switchOprState==-100){
						missingSWCount++;
					}
					prop.put("STATUS", SeverityInfo.getInstance().getName(sevStatus));
					prop.put("MACADDRESS", macAddr);
					Map clrMap = new HashMap();
					// Each member's colour is the background for its severity, wrapped in a map
					// that the topology view reads.
					String color = EventMgr.emgr.getFaultSeverityColor(sevStatus);
					clrMap.put("background", color);

					prop.put("COLOR", clrMap);
					detMap.put(switchInst, prop);					
				}
				otherProp.put("PROBLEMATICSWITCHCOUNT", String.valueOf(probSwitch));
				otherProp.put("MISSINGSWITCHCOUNT", String.valueOf(missingSWCount));
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return detMap;
	}

	/**
	 * Combines getSwitchProps with port rows to build "Devices", "linkDetails", "stackDetails" and
	 * "isDualLinkMap". The port query skips members in state -100, so links of missing switches
	 * never appear.
	 */
	public Map getStackTopologyMap(Map<String, Object> opmProps){
		Map dataList = new HashMap();
		String sysOID = (String)opmProps.get("sysOID");
		SwitchStackUtil stackUtil = SwitchStackUtil.getInstance();
		String[] sysOIDInfo = stackUtil.getSysOIDInfo(sysOID);
		if(sysOIDInfo != null && sysOIDInfo.length != 0){
			String vendorName = sysOIDInfo[0];
			String stackType = sysOIDInfo[1];
			TimeObject timeObj = getStartEndTime();

			Map<String, String> otherProp = new HashMap();
			Map<String, Map<String,Object>> switchPropsMap = getSwitchProps((Long)opmProps.get("moID"), otherProp, timeObj,vendorName,stackType);
			if(switchPropsMap == null){
				return dataList;
			}
			StringBuilder qry = new StringBuilder();
			qry.append("select spd.SWITCHINSTANCE, NEIGHBORSWITCHINSTANCE, PORTSTATUS");
			qry.append(" from SwitchStackPortDetails spd inner join SwitchStackDetails sd on spd.MOID=sd.MOID and spd.SWITCHINSTANCE=sd.SWITCHINSTANCE where spd.MOID=?" );
			qry.append(" and sd.STATE != -100 order by sd.SWITCHNUMBER");	
                        
			OpManagerLogger.printLog(4, "Switch Stack Port Details Query:: stack key=" + sysOID + CONF_DELIM + vendorName + CONF_DELIM + stackType +"::: Query=" + qry.toString());
			ResultSet rs = null;
			PreparedStatement ps = null;

			try
			{
				NmsUtil.relapi.getConnectionPool();
				ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(qry.toString());
				ps.setLong(1, (Long)opmProps.get("moID"));
				rs = APIDBUtil.getInstance().getResultSet(ps);

				List deviceList = new ArrayList();
				List linkDetails = new ArrayList();
				boolean isFullRedundant = Boolean.TRUE;
				// VSS stacks start as dual-link. Any other stack becomes dual-link once a source
				// switch appears on more than one port row.
				boolean isDualLink = "SWITCHSTACKVSS".equals(stackType);
				Map<String, String> tempSwitchInst = new HashMap<String, String>();
				String mastersw = "";
				while(rs.next()){
					int i = 1;
					String srcSwitchInst = rs.getString(i++);
					String dstSwitchInst = rs.getString(i++);
					int portStatus = rs.getInt(i);
					// Redundancy stays true only while every port row read has status 1. It is
					// updated before the skip below, so rows whose switches have no properties
					// still count.
					isFullRedundant = isFullRedundant && portStatus == 1;

					Map<String, Object> srcswitchProp = switchPropsMap.get(srcSwitchInst);
					Map<String, Object> dstswitchProp = switchPropsMap.get(dstSwitchInst);

					if(srcswitchProp==null || srcswitchProp.size()==0||dstswitchProp==null || dstswitchProp.size()==0){
						continue;
					}

					Map linkDet = new HashMap();
					linkDet.put("source", (String)srcswitchProp.get("NAME"));
					linkDet.put("dest", (String)dstswitchProp.get("NAME"));
					linkDet.put("linkStatus",(portStatus == 1 ? 1:0));
					linkDetails.add(linkDet);
					
					Map devDet = new HashMap();
					// A switch seen again as a source means it has more than one stack link
					if(tempSwitchInst.get(srcSwitchInst) == null)
					{
						devDet.put("label", (String)srcswitchProp.get("NAME"));
						devDet.put("objName", (String)srcswitchProp.get("NAME"));
						devDet.put("color", (Map)srcswitchProp.get("COLOR"));
						devDet.put("macaddress", (String)srcswitchProp.get("MACADDRESS"));
						devDet.put("role", (String)srcswitchProp.get("ROLE"));
						devDet.put("state", (String)srcswitchProp.get("STATE"));
						deviceList.add(devDet);
						tempSwitchInst.put(srcSwitchInst, srcSwitchInst);		
					}
					else
					{
						isDualLink=Boolean.TRUE;
					}
				} //End of srcswitch prop loop.	
				// Devices and links are published only when there are at least two, so a
				// single-member view gets neither key.
				if(deviceList.size()>=2){
					dataList.put("Devices", deviceList);
				}
				if(linkDetails.size()>=2){
					dataList.put("linkDetails", linkDetails);
				}
				
				String missingSWCnt = otherProp.get("MISSINGSWITCHCOUNT");
				String problematicSWCnt = otherProp.get("PROBLEMATICSWITCHCOUNT");
				List stkDetList = new ArrayList();				
				Map stkDetProp = new HashMap();
				stkDetProp.put("key", NmsUtil.GetString("webclient.common.widgets.bandwith"));
				
				// Full redundancy needs every port up and either no problematic switch or only
				// missing ones. With problematic "1", missing "1" and every port at status 1 the
				// stack reads full; with problematic "2" and missing "1" it reads half.
				stkDetProp.put("value",(isFullRedundant && ("0".equals(problematicSWCnt) || missingSWCnt.equals(problematicSWCnt)))? NmsUtil.GetString("opm.switchStack.Bandwidth.FullRedundancy"): NmsUtil.GetString("opm.switchStack.Bandwidth.HalfRedundancy"));
				stkDetList.add(stkDetProp);
				
				stkDetProp = new HashMap();
				stkDetProp.put("key", NmsUtil.GetString("opm.switchStack.Master_Switch"));
				stkDetProp.put("value", otherProp.get("NAME"));
				stkDetList.add(stkDetProp);
				
				stkDetProp = new HashMap();
				stkDetProp.put("key", NmsUtil.GetString("opm.stackSwitch.Problematic_Switch"));
				stkDetProp.put("value", problematicSWCnt);
				stkDetList.add(stkDetProp);
				dataList.put("stackDetails", stkDetList);
				
				dataList.put("isDualLinkMap",String.valueOf(isDualLink));				
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
			}
		}
		return dataList;
	}

	/**
	 * Each alarm map must hold SEVERITY (an Integer), ENTITY, MESSAGE and ALARMCODE. The first
	 * alarm that throws ends the loop, so later alarms in the list are not sent.
	 */
	public void generateAlarm(List<Map<String, Object>> alarmList, OpManagerObject moObj, long currTime){
		try{
			Iterator<Map<String, Object>> it = alarmList.iterator();
			while(it.hasNext()){
				Map<String, Object> alarmMap = it.next();
				OpManagerServerUtil.generateEvent(moObj.getName(), ((Integer)alarmMap.get("SEVERITY")).intValue(), (String)alarmMap.get("ENTITY"), moObj.getCategory(), (String)alarmMap.get("MESSAGE"), (String)alarmMap.get("ALARMCODE"), moObj.getDisplayName(), SwitchStackUtil.EVENT_TYPE, currTime);
			}			
		}
		catch(Exception ex){
			OpManagerLogger.printErr(1, "[SwitchStackMonitoring Exception] :: Error while generating the alarm for the MOID : " + moObj.getMoID(), ex );
		}
	}

	/**
	 * Answers from the in-memory member cache only, so a device counts as a stack only after
	 * initSwitchStackCache or addUpdateSwitchStackCache has added entries for it.
	 */
	public boolean isSwitchStackDevice(long moID){
		try{
			Map<String, SwitchStackInstInfo> swStackMap = getSwitchStackInfo(moID);
			return (swStackMap!=null && swStackMap.size() > 0 );		
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * True when any HardwareComponent row exists for the MOID; a lookup failure gives false.
	 */
	public boolean isStackHWInfoAvailable(Long moID)
	{
		try{
			DataObject dObj 			= 	DataAccess.get("HardwareComponent", new Criteria(new Column("HardwareComponent", "MOID"), moID, Criteria.EQUAL, false));
			return !dObj.isEmpty();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return false;
	}	

	/**
	 * Keyed by device name, so when a device has several member rows, the last one read supplies
	 * switchInstance and stringRole. The inner joins drop members whose device has no
	 * HardwareComponent row.
	 */
	public Properties getSwitchStackDevices(){
		Properties switchStackMap = new Properties();
		try{
			SelectQuery selQ = new SelectQueryImpl(new Table("SwitchStackDetails"));
			selQ.addSelectColumn(new Column("SwitchStackDetails", "*"));
			selQ.addSelectColumn(new Column("HardwareComponent", "*"));
			selQ.addSelectColumn(new Column("ManagedObject", "*"));
			selQ.addJoin(new Join("SwitchStackDetails", "HardwareComponent", new String[]	{ "MOID" }, new String[]	{ "MOID" }, Join.INNER_JOIN));
			selQ.addJoin(new Join("SwitchStackDetails", "ManagedObject", new String[]	{ "MOID" }, new String[]	{ "MOID" }, Join.INNER_JOIN));
			DataObject dObj = DataAccess.get(selQ);
			Iterator<Row> stackRows = dObj.getRows("SwitchStackDetails");
			while(stackRows.hasNext()){
				Row stackRow = stackRows.next();
				Row moRow = dObj.getRow("ManagedObject",stackRow);				

				Properties prop = new Properties();
				prop.setProperty("switchInstance",(String)stackRow.get("SWITCHINSTANCE"));
				prop.setProperty("stringRole",(String)stackRow.get("STRINGROLE"));

				switchStackMap.put((String)moRow.get("NAME"), prop);
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}
		return switchStackMap;
	}

	/**
	 * Loads the master switches at startup. Serials are stored with isDataCol false, so no custom
	 * field is written during this load.
	 */
	private  void masterSwitchStackDetails(){
		try{
			SelectQuery selQ = new SelectQueryImpl(new Table("SwitchStackDetails"));
			selQ.addSelectColumn(new Column("SwitchStackDetails", "MOID"));
			selQ.addSelectColumn(new Column("SwitchStackDetails", "SWITCHINSTANCE"));
			selQ.addSelectColumn(new Column("SwitchStackDetails", "SERIALNUMBER"));
			selQ.setCriteria(new Criteria(new Column("SwitchStackDetails", "STRINGROLE"), "Master", Criteria.EQUAL, Boolean.FALSE));
			DataObject dataObj = DataAccess.get(selQ);
			Iterator itr = dataObj.getRows("SwitchStackDetails");
			while(itr.hasNext()){
				Row stackRow = (Row)itr.next();				
				if(stackRow != null){
					stackMasterMap.put((Long)stackRow.get("MOID"), (String)stackRow.get("SWITCHINSTANCE"));
					putMasterSwitchSerialNumber((Long)stackRow.get("MOID"), (String)stackRow.get("SERIALNUMBER"),false);
				}
			}
                        LOGGER.info("SwitchStackUtil masterSwitchStackDetails ::" + stackMasterMap );
			LOGGER.info("SwitchStackUtil masterSwitchStackDetails for SerialNumber ::" + stackMasterSerialNumberMap );

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Replaces the map entry first. When isSingleInstance is true, the old serial is read before
	 * putMasterSwitchSerialNumber replaces it, so DeviceTopoUtil compares the previous master's
	 * serial with the new one. An unusable new serial leaves the old one stored.
	 */
	public void addOrUpdateSwitchStackMaster(long moID, String switchInst,String serialNumber, boolean isSingleInstance){
		try{
			stackMasterMap.put(moID, switchInst);
			if(isSingleInstance){
				HashMap hwProps = new HashMap();
				hwProps.put("oldSerialNumber", getMasterSwitchSerialNumber(moID) );
				hwProps.put("newSerialNumber", serialNumber );
				hwProps.put("moid", moID);
				DeviceTopoUtil.getInstance().checkDeviceChange(hwProps, "SwitchStack");
			}
			putMasterSwitchSerialNumber(moID, serialNumber,true);
			LOGGER.info("SwitchStackUtil Master Role for MOID :: " + moID + " -- Switch Instance :: " + switchInst);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	} 

	public String getMasterSwitchInstance(long moid){
		return stackMasterMap.get(moid);
	}
	
	public String getMasterSwitchSerialNumber(long moid){
		return stackMasterSerialNumberMap.get(moid);	
	}
	
	/**
	 * A null, blank or "unknown" serial (in any case) leaves the stored serial unchanged. A usable
	 * serial is stored and, for data-collection calls, the custom field is refreshed.
	 */
	private void putMasterSwitchSerialNumber(long moid,String serialNumber,boolean isDataCol){
		if(serialNumber!=null && !"unknown".equalsIgnoreCase(serialNumber) && !serialNumber.trim().isEmpty() ){
			stackMasterSerialNumberMap.put(moid, serialNumber);
			if(isDataCol)
			CustomFieldsUtil.getInstance().addCustomFieldForSwitchStack(moid);
		}else{
			OpManagerLogger.printLog(4,"SwitchStackUtil:: Master switch serial number update skipped for moid "+moid+" dc="+isDataCol);
		}
	}
	
	/**
	 * Applies the same filter as the three-argument form, and always refreshes the custom field
	 * when a serial is stored.
	 */
	private void putMasterSwitchSerialNumber(long moid,String serialNumber){
		if(serialNumber!=null && !"unknown".equalsIgnoreCase(serialNumber) && !serialNumber.trim().isEmpty() ){
			stackMasterSerialNumberMap.put(moid, serialNumber);
			CustomFieldsUtil.getInstance().addCustomFieldForSwitchStack(moid);
		}else{
			OpManagerLogger.printLog(4,"SwitchStackUtil:: Master switch serial number update skipped for moid "+moid);
		}
	}
	

	/**
	 * True when at least one member row exists for the trimmed device name; a null name or a query
	 * failure gives false.
	 */
	public boolean switchStackDataAvailable(String deviceName){
		if(deviceName == null){
			return false;
		}
		ResultSet rs = null;
		PreparedStatement ps = null;
		int records = 0;
		StringBuilder qry = new StringBuilder();
		try{
			qry.append("select count(sd.MOID) from SwitchStackDetails sd inner Join ManagedObject mo on mo.MOID=sd.MOID WHERE mo.NAME=?");
			NmsUtil.relapi.getConnectionPool();
			ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(qry.toString());
			ps.setString(1, deviceName.trim());
			rs = APIDBUtil.getInstance().getResultSet(ps);
			if(rs.next()){
				records = rs.getInt(1);
			}

		}catch(Exception ex){
			OpManagerLogger.printErr(1, "switchStackDataAvailable Exception ::" + deviceName, ex);
		}finally{
			OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
		}

		return records > 0;
	}

	/**
	 * Returns null for a null name, no match or an error. Otherwise returns "moID", "moName" and
	 * "sysOID", the keys that getStackDetailsData and getStackTopologyMap read.
	 */
	public Map<String, Object> getMOProperties(String deviceName){
		if(deviceName == null){
			return null;
		}

		ResultSet rs = null;
		PreparedStatement ps = null;
		StringBuilder qry = new StringBuilder();
		Map<String, Object> moProps = null;
		try{
			qry.append("select mo.MOID, mo.NAME,sn.SYSOID from ManagedObject mo inner join OpManagerObject oo on oo.NAME=mo.NAME inner join SNMPNode sn on sn.NAME=oo.NAME where mo.NAME=?");
			NmsUtil.relapi.getConnectionPool();
			ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(qry.toString());
			ps.setString(1, deviceName.trim());
			rs = APIDBUtil.getInstance().getResultSet(ps);
			if(rs.next()){
				moProps = new HashMap();
				int i = 1;
                long moID = rs.getLong(i++);
				String moName = rs.getString(i++);
				String sysOID = rs.getString(i);
				moProps.put("moID",moID);
				moProps.put("moName",moName);
				moProps.put("sysOID",sysOID);
			}

		}catch(Exception ex){
			OpManagerLogger.printErr(1, "SwtichStack-getMOProperties Exception ::" + deviceName, ex);
			return moProps;
		}finally{
			OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
		}

		return moProps;
	}
	/**
	 * Covers the last day: start is now minus 86,400,000 ms, and end is now.
	 */
	TimeObject getStartEndTime(){
		TimeObject timeObj = new TimeObject();
		long currTime = System.currentTimeMillis();
		long startTime = currTime - 24*60*60*1000L;

		Timestamp currTS = new OpManagerTimeStamp(currTime);
		Timestamp startTS = new OpManagerTimeStamp(startTime);
		timeObj.endTime = currTS;
		timeObj.startTime = startTS;
		return timeObj;
	}

	public boolean isStackCleanUp(){
		return stackInfoCleanup;
	}

	/**
	 * The state argument is not consulted; every call returns the configured removal severity.
	 */
	public int getSeverityStatus(int state){
		return onRemoveSevStatus;
	}

	public boolean isSuppressAlarm(){
		return stackSuppressAlarm;
	}

	/**
	 * The key is "vendor|type|tag", as built in loadSwitchStackOidsMap; returns null when the key
	 * or the name is unknown.
	 */
	public static SwitchStackPollOID getPollOIDObj(String key, String oidName)
	{
		try{
			Map<String, SwitchStackPollOID> oidMap = pollOIDObjMap.get(key);
			return oidMap!=null ? oidMap.get(oidName):null;
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	public static Map<String, SwitchStackPollOID> getOIDObjMap(String key)
	{
		try{
			return pollOIDObjMap.get(key);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Expects "vendor|type|tag|group"; returns null for a null or unknown key.
	 */
	public List<SwitchStackPollOID> getOIDListByGroup(String oidsKey)
	{
		try{
			return oidsKey!=null ? grpToOIDObjListMap.get(oidsKey):null;
		}catch(Exception ex){
			OpManagerLogger.printErr(1, "SwtichStack-getOIDObjList Exception while fetching oids for ::" + oidsKey,ex);
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns the cached OID array for grpKey when present, without locking. On a miss it builds
	 * the array under syncobj, using oidObjList when the caller passes a non-empty one and the
	 * group list otherwise, and caches the result under grpKey. A definition with a null OID
	 * leaves a null slot at its position. When no definitions exist it returns null and caches
	 * nothing, so the next call tries again.
	 */
	public String[] getPollOIDList(String grpKey, List<SwitchStackPollOID> oidObjList){
		
		String[] oids = pollOIDMapCache.get(grpKey);
		if(oids!=null && oids.length >0){
			return oids;
		}

		synchronized(syncobj){
		if(oidObjList==null || oidObjList.size()==0){
			oidObjList = getOIDListByGroup(grpKey);
		}

		if(oidObjList == null || oidObjList.size()==0){
			return null;
		}

		try{
			oids = new String[oidObjList.size()];
			for(int i=0,j=oidObjList.size(); i<j;i++){
				if((oidObjList.get(i)).getOID()!=null){
					oids[i] = (oidObjList.get(i)).getOID();
				}
			}

			pollOIDMapCache.put(grpKey,oids);
		}catch(Exception ex){
			ex.printStackTrace();
		}

		return oids;
		}
	}

	/**
	 * Port instance to neighbour switch instance for the device, or null when none of its ports is
	 * cached.
	 */
	public Map<String, String> getSwitchStackPortInfo(Long moid){
		try{			
			return moid != null ? switchStackPortCache.get(moid) : null;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the live cache map for the device, not a copy; null for a null or uncached MOID.
	 */
	public Map<String, SwitchStackInstInfo> getSwitchStackInfo(Long moid){
		try{
			return moid != null ? switchStackCache.get(moid) : null;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	public SwitchStackInstInfo getSwitchStackInstInfo(Long moid, String swInstance){
		try{
			Map<String, SwitchStackInstInfo> swInstMap = switchStackCache.get(moid);
			return swInstMap!=null ? swInstMap.get(swInstance) : null;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Null port or switch instances are ignored. The device's map is created on first use, and the
	 * log line is written only when the neighbour actually changes.
	 */
	public void addUpdateSwitchStackPortCache(Long moid, String portInst, String swInst){
		if(portInst == null || swInst == null){
			return;
		}

		Map<String, String> portSwInstMap = switchStackPortCache.get(moid);
		if(portSwInstMap == null){
			portSwInstMap = new ConcurrentHashMap();
			switchStackPortCache.put(moid,portSwInstMap);
		}
		String prevVal = portSwInstMap.get(portInst);
		if(prevVal==null || !prevVal.equals(swInst)){
			portSwInstMap.put(portInst,swInst);
			LOGGER.info("SwitchStack-StackPort:: Switch Stack Port Cache updated for " + moid + " portIns=" + portInst + " nextSwInstance=" + swInst + " addUpdate=" + (prevVal != null ? "Update" : "add"));
		}
	}


	/**
	 * Creates the device map and the member entry on first sight. For an existing entry, when
	 * matchFound reports a difference, the same object is stored again and the change is logged.
	 * Returns the cached entry, or null if anything throws.
	 */
	public SwitchStackInstInfo addUpdateSwitchStackCache(Long moid, String swInstance, String switchNum, String macAddr, String serialNum, String parentKey){
		try{
			Map<String, SwitchStackInstInfo> swInfoMap = switchStackCache.get(moid);
			if(swInfoMap == null){
				swInfoMap = new ConcurrentHashMap();
				switchStackCache.put(moid,swInfoMap);
			}
			SwitchStackInstInfo swInfo = swInfoMap.get(swInstance);
			if(swInfo == null){
				swInfo = new SwitchStackInstInfo(switchNum,macAddr,serialNum);
				swInfoMap.put(swInstance,swInfo);
				LOGGER.info("SwitchStack-StackInfo:: Switch Info Cache added for " + moid + " swInstance=" + swInstance + " Cache::" + swInfo.toString());
			}else if(!swInfo.matchFound(switchNum,macAddr,serialNum)){
				swInfoMap.put(swInstance,swInfo);
				LOGGER.info("SwitchStack-StackInfo:: Switch Info Cache updated for " + moid + " swInstance=" + swInstance + " Cache::" + swInfo.toString());
			}
			return swInfo;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * One query finds the devices that have member rows, and another maps every SWITCHSTACK object
	 * name to its MOID; each device is then seeded by the four-argument overload. Member objects
	 * are gathered for sending only on a probe with SWITCH_STACK_MO_SYNC set to "true".
	 */
	private void initSwitchStackCache(){
		try{
		Map<Long, Properties> parentKeyProps = getParentKeyProps();
		LOGGER.info("SwitchStack-InitCache:: StackSwitch Device Props::" + parentKeyProps);
		if(parentKeyProps == null || parentKeyProps.size() == 0 ){
			return;
		}
		Map<String,Long> swInstanceMONames = getSwitchInstanceMONames(null);
		Object[] moidlist=parentKeyProps.keySet().toArray();
		boolean syncMOs=NmsUtil.isProbe && "true".equals(NmsUtil.getParameter("SWITCH_STACK_MO_SYNC"));
                for(Object moid:moidlist){
			initSwitchStackCache((Long)moid,parentKeyProps.get((Long)moid),swInstanceMONames,syncMOs);
		}
		if(syncMOs)
		{
			clearSyncedMONames();
		}
		LOGGER.info( " SwitchStackUtil: SwitchStack Cache Initialized. Size=" + switchStackCache.size());
		return;
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * For each member row, refreshes the cache, then makes sure a member object named by
	 * getStackMOName exists and that the row's SWINSTANCEMOID and PARENTKEY are filled. All row
	 * changes are written in one DataAccess.update at the end, and on a probe the created or
	 * gathered objects and the row update are sent on.
	 */
	private void initSwitchStackCache(Long parentMOID, Properties parentKeyProp, Map<String,Long> swInstanceMONames,boolean syncMOs){
		try{
		if(parentMOID==null || parentKeyProp==null)
			return;

		DataObject dObj = getSwitchStackDetailsDO(parentMOID, null);
		if(!dObj.isEmpty()){
			Iterator it = dObj.getRows("SwitchStackDetails");
			Set<String> migratedSWMOName = new HashSet();
			boolean isDOUpdate = Boolean.FALSE;
			String parentKey=parentKeyProp.getProperty("name");
			// The member objects take the device's managed flag; a missing value counts as "true".
			boolean managedState=Boolean.valueOf(parentKeyProp.getProperty("managed", "true"));
			// Only a probe collects objects to send. Elsewhere the list stays null and the add
			// calls below are skipped.
			List<ManagedObject> swInstObjList= NmsUtil.isProbe?new ArrayList<ManagedObject>():null;
			Map<Long,String> synctoCSMOs=new HashMap<Long, String>();
			while(it.hasNext()){
				Row dRow = (Row)it.next();

				if(dRow != null){
					Integer switchNum = (Integer)dRow.get("SWITCHNUMBER");
					String macAddr = (String)dRow.get("MACADDRESS");
					String serialNum = (String)dRow.get("SERIALNUMBER");
					String switchInst = (String)dRow.get("SWITCHINSTANCE");
					Long moid = (Long)dRow.get("MOID");
					boolean isRowUpdated = Boolean.FALSE;
					SwitchStackInstInfo swInfo = addUpdateSwitchStackCache(moid,switchInst, switchNum.toString(), macAddr, serialNum, parentKey);

					String swMOName=getStackMOName(parentKey, switchInst);
					ManagedObject swObj=null;

					if(syncMOs && swInstObjList!=null && !syncedMONames.contains(swMOName))
					{
						swObj=topoAPI.getByName(swMOName);
						if(swObj!=null)
						{
							swInstObjList.add(swObj);
							synctoCSMOs.put(swObj.getMoID(),swObj.getName());
							syncedMONames.add(swObj.getName());
						}
					}
					// No object with this name exists and none was created for it earlier in this
					// pass. Create one from the row's state, copy its state and status into the
					// cached info, and fill empty link columns from the new object.
					if(swInstanceMONames.get(swMOName)==null && !migratedSWMOName.contains(swMOName)){
						try{
							String swDispName = getStackMODispName(parentKey,switchInst,switchNum.toString(),serialNum);
							ManagedObject mobj = addManagedObject(parentKey, swMOName, swDispName,  ENTMO_TYPE, getStackElementState((String)dRow.get("STRINGSTATE")),managedState);
							if(mobj!=null && swInfo!=null){
								swInfo.setMOState(mobj.getState());
								swInfo.setMOStatus(mobj.getStatus());
								migratedSWMOName.add(swMOName);
								if(dRow.get("SWINSTANCEMOID") == null){
									dRow.set("SWINSTANCEMOID", mobj.getMoID());
									isRowUpdated = Boolean.TRUE;
								}
								if(dRow.get("PARENTKEY") == null){
									dRow.set("PARENTKEY", parentKey);
									isRowUpdated = Boolean.TRUE;
								}
								if(swInstObjList!=null && !syncedMONames.contains(mobj.getName()))
								{
									swInstObjList.add(mobj);
									synctoCSMOs.put(mobj.getMoID(),mobj.getName());
									syncedMONames.add(mobj.getName());
								}
								if(isRowUpdated){
									dObj.updateRow(dRow);
									isDOUpdate = Boolean.TRUE;
								}
								LOGGER.info( " SwitchStackUtil-InitCache: SwitchStack Instance MO Enry added for " + swMOName );
							}
							// The row was handled completely inside this branch, so the shared
							// PARENTKEY step below is skipped. If the add returned null, the row
							// stays as it was.
							continue;
						}catch(Exception ex1){
							OpManagerLogger.printErr(1, " Error while adding entry in Managed Object for Switch Instance " + swMOName, ex1);
							continue;
						}
					}else if(dRow.get("SWINSTANCEMOID") == null){
						// The object exists but the row does not point to it yet, so the row is
						// linked using the MOID from the name map.
						Long swInstMOID = swInstanceMONames.get(swMOName);
						if(swInstMOID != null){
							dRow.set("SWINSTANCEMOID", swInstMOID);
							isRowUpdated = Boolean.TRUE;
							if(swInstObjList!=null && !syncedMONames.contains(swMOName))
							{
								swObj=topoAPI.getByName(swMOName);
								if(swObj!=null)
								{
									swInstObjList.add(swObj);
									synctoCSMOs.put(swObj.getMoID(),swObj.getName());
									syncedMONames.add(swObj.getName());
								}
							}
						}
					}
					if(dRow.get("PARENTKEY") == null){
						dRow.set("PARENTKEY", parentKey);
						isRowUpdated = Boolean.TRUE;
					}
					if(isRowUpdated){
						dObj.updateRow(dRow);
						isDOUpdate = Boolean.TRUE;
					}
				}
			}
			if(NmsUtil.isProbe && swInstObjList!=null && swInstObjList.size() > 0)
			{
				OpManagerLogger.printLog(3, "SwitchStackUtil-InitCache:: MOs to Sync to CS details. Total instances(s)"+synctoCSMOs.size()+" device="+parentMOID+"-"+parentKey+" | instancemo(s)="+synctoCSMOs);
				// The gathered member objects go out in one batch, and the name set is then
				// cleared so later resync requests send again.
				ITOMEEDataTransfer.getInstance().sendData(DataObjectUtil.getDataObject(swInstObjList), 389, 2, null, null, null);
				clearSyncedMONames();
			}
			if(isDOUpdate){
				try {
					// Generated column values are filled before the copy is taken, and the copy is
					// taken before DataAccess.update, so what is forwarded on a probe matches what
					// was written.
					dObj = DataAccess.fillGeneratedValues(dObj);
					DataObject dataObjClone=NmsUtil.isProbe?(DataObject)dObj.clone():null;
					DataAccess.update(dObj);
					if(NmsUtil.isProbe && dataObjClone!=null){
						LOGGER.info("SwitchStackUtil-InitCache:: Switch Instance MOID is update Notified to CS for device ="+parentMOID+"-"+parentKey);
						ITOMEEDataTransfer.getInstance().sendData(dataObjClone, 372, 1, 2);
					}
				} catch (Exception ex2) {
					OpManagerLogger.printErr(1, " Error while sending DO Update to CS for device ="+parentMOID+"-"+parentKey, ex2);
				}
			}	
		}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Reads every port row across all devices and loads each port-to-neighbour pair through
	 * addUpdateSwitchStackPortCache, which skips rows with a null port or neighbour.
	 */
	private void initSwitchStackPortCache(){
		try{
		DataObject dObj = getSwitchStackPortDetailsDO(null,null);
		if(!dObj.isEmpty()){
			Iterator it = dObj.getRows("SwitchStackPortDetails");
			while(it.hasNext()){
				Row dRow = (Row)it.next();
				if(dRow != null){
					String nextSwitch = (String)dRow.get("NEIGHBORSWITCHINSTANCE");
					String portInst =(String)dRow.get("PORTINSTANCE");
					Long moid = (Long)dRow.get("MOID");
					addUpdateSwitchStackPortCache(moid, portInst, nextSwitch);
				}
			}
		}
		LOGGER.info( " SwitchStackUtil: SwitchStackPort Cache Initialized. Size=" + switchStackPortCache.size());

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Drops both the member cache and the port cache for one device; a null MOID does nothing.
	 */
	public static void deleteSwitchStackCache(Long moid){
		try{
			if(moid == null)
			{
				return;
			}

			if(switchStackCache.containsKey(moid)){
				if(switchStackCache.remove(moid)!=null){
					LOGGER.info( " SwitchStackUtil.CacheCleanup-SwitchStackDetails:: SwitchStack Details Cache Removed for " + moid);
				}
			}

			if(switchStackPortCache.containsKey(moid) ){
				if(switchStackPortCache.remove(moid)!=null)
				{
					LOGGER.info( " SwitchStackUtil.CacheCleanup-SwitchStackPortDetails:: SwitchStack Port Cache Removed for " + moid);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Removes only one member's entry; port entries that point to that member stay in the port
	 * cache.
	 */
	public static void deleteSwitchStackCache(Long moid, String swInstance){
		if(moid == null || swInstance == null){
			return;
		}

		try{
			Map<String, SwitchStackInstInfo> stackCacheMap = switchStackCache.get(moid);
			if(stackCacheMap!=null )
			{
				if(stackCacheMap.remove(swInstance)!=null)
				{
					LOGGER.info( "SwitchStackUtil.CacheCleanup-SwitchStackInstance:: Switch Instance Removed::" + moid + "-" + swInstance + " Cache Exist=" + (stackCacheMap.get(swInstance) != null));
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Removes one port from the device's port map; null arguments do nothing.
	 */
	public static void deleteSwitchStackPortCache(Long moid, String portInstance){
		if(moid != null && portInstance != null)
		{
			try{
				Map<String, String> stackPortCacheMap = switchStackPortCache.get(moid);
				if(stackPortCacheMap!=null){
					if(stackPortCacheMap.remove(portInstance)!=null){
						LOGGER.info( " SwitchStackUtil.CacheCleanup-SwitchStackPortInstance:: Stack Port Cache deleted for moid " + moid + "-" + portInstance + " Cache Exist=" + (stackPortCacheMap.get(portInstance) != null));
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}

	public static void deleteSwitchStackPortCache(Long moid){
		switchStackPortCache.remove(moid);
	}


	/**
	 * The key is "vendor|type", for example "V|T"; returns null when the XML gave that type no
	 * MASTER attribute.
	 */
	public static Integer getMasterRoleValue(String roleKey){
		return roleKey != null ? stackMasterRoleMap.get(roleKey) : null;
	}

	/**
	 * The entity is split on "_": part 0 is the MOID and part 2 the switch instance, so "101_A_7"
	 * resets member "7" of device 101. The member's STATUS is set to the Clear severity, and the
	 * same update query is forwarded. An entity with fewer than three parts throws inside the try
	 * and is only logged.
	 */
	public static void handleClearOrDeleteAlarm(String entity){
		try{
			String[] entityAttList = entity.split("_");
			String moid = entityAttList[0];
			String swInstance = entityAttList[2];
			UpdateQuery updateQry = new UpdateQueryImpl("SwitchStackDetails");
			Criteria crit = new Criteria(new Column("SwitchStackDetails", "MOID"), moid, Criteria.EQUAL);
			crit = crit.and(new Criteria(new Column("SwitchStackDetails", "SWITCHINSTANCE"), swInstance, Criteria.EQUAL));
			updateQry.setCriteria(crit);
			updateQry.setUpdateColumn("STATUS",SeverityInfo.getInstance().getValue("Clear"));
			int qryStatus = DataAccess.update(updateQry);
			OpManagerLogger.printLog(4,"SwitchStack::handleClearOrDeleteAlarm:: Updated status for " + entity + " status=" + qryStatus);
			ITOMEEDataTransfer.getInstance().sendUpdateQuery(updateQry, 372, 2, null, null, null);			
		}catch(Exception ex){
			ex.printStackTrace();
			OpManagerLogger.printErr(1,"SwitchStack::handleClearOrDeleteAlarm:: Error while reset the status for entity:" + entity, ex);
		}
	}

	/**
	 * Milliseconds from MOID_WAIT_INTERVAL, 20,000 by default.
	 */
	public static long getMOIDWaitTime(){
		return moidWaitInterval;
	}

	/**
	 * Counts distinct (port, neighbour) pairs whose neighbour is neither '-1' nor 'None'. At least
	 * two such links are needed before a topology is shown.
	 */
	public boolean switchStackTopoAvailable(String deviceName){
		if(deviceName == null){
			return false;
		}
		ResultSet rs = null;
		PreparedStatement ps = null;
		int records = 0;
		StringBuilder qry = new StringBuilder();
		try{
			qry.append("select count(PORTINSTANCE) from (select PORTINSTANCE, NEIGHBORSWITCHINSTANCE from SwitchStackPortDetails spd inner Join ManagedObject mo on mo.MOID=spd.MOID WHERE mo.NAME=? and ");
			qry.append("spd.NEIGHBORSWITCHINSTANCE NOT IN ('-1', 'None') group by PORTINSTANCE, NEIGHBORSWITCHINSTANCE) as StackTopoTbl");
			NmsUtil.relapi.getConnectionPool();
			ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(qry.toString());
			ps.setString(1, deviceName.trim());
			rs = APIDBUtil.getInstance().getResultSet(ps);
			if(rs.next()){
				records = rs.getInt(1);
			}

		}catch(Exception ex){
			OpManagerLogger.printErr(1, "switchStackTopoAvailable Exception ::" + deviceName, ex);
		}finally{
			OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
		}

		return records >= 2;
	}

	/**
	 * Details and summary are offered when the member count reaches getStackSizeForSnap, and
	 * topology also needs switchStackTopoAvailable. With the size set to 2 and one member row, the
	 * set stays empty. Errors are logged, and the set built so far is returned.
	 */
	public Set<String> getSwitchStackSnapshotList(String deviceName){
		Set<String> snapshotSet = new HashSet();
		try{
			if(deviceName != null){
                                int stackSize = getStackSwitchSize(deviceName);
                                if(stackSize >= getStackSizeForSnap()){
                                    snapshotSet.add("webclient.opmstack.switchdetails");
                                    snapshotSet.add("webclient.opmstack.switchdetails.summary");
                                    if(switchStackTopoAvailable(deviceName))
                                    {
                                            snapshotSet.add("webclient.opmstack.topology");
                                    }
                                    else
                                    {
                                            OpManagerLogger.printLog(4,  "SwitchStack-SnapShot::Switch Stack Topology Info not available for device : " + deviceName);
                                    }
                                }
                                else{
                                        OpManagerLogger.printLog(4,  "SwitchStack-SnapShot::Switch Stack is not applicable/available for device: " + deviceName + "| stackSize="+stackSize+" | reqStackSize="+getStackSizeForSnap());
                                }
			}
		}catch(Exception ex){
			OpManagerLogger.printErr(1,  "SwitchStack-SnapShot- Error while fetching snapshot details for device:"+deviceName, ex);
		}
		 OpManagerLogger.printLog(4,  "SwitchStack-SnapShot::Snpshot List for Device " + deviceName + " List="+ snapshotSet);
		return snapshotSet;
	}






	/**
	 * Milliseconds derived from STACKSWITCH_INACTIVE_RETAIN_DAY, 30 days by default.
	 */
	public static long getInstanceFailedRetainTime(){
		return swInstFailedRetainTime;
	}

	/**
	 * "Ready" gives 1, and anything else, null included, gives 2. addManagedObject and
	 * updateAvailState treat any state other than 1 as down and assign the element-down severity.
	 */
	public static int getStackElementState(String stateStr){
		return "Ready".equals(stateStr) ? 1:2;
	}

	/**
	 * An existing object with the same name is deleted first, so the call replaces rather than
	 * duplicates. With server role 2, the object also gets the probe and site IDs. Returns null if
	 * the topology add fails or throws; the availability element is registered only after a
	 * successful add.
	 */
	public ManagedObject addManagedObject(String parentKey, String moName, String dispName, String moType, int state, boolean managedState){
		try{
			OpManagerLogger.printLog(1,"SwitchStack-ADD-MO:: Inside Add Switch Instance MO" + parentKey +" moName=" + moName + " dispName=" + dispName + " moType=" + moType + " state=" + state +" managedState="+managedState);
			Boolean syncPostOpr = Boolean.FALSE;

			if(deleteSwitchStackManagedObject(moName)) {
				OpManagerLogger.printLog(3, "SwitchStack-ADD-MO:: Entry already exists is removed for SW Instance " + moName);
			}

			ManagedObject moObj = new ManagedObject();
			if(NmsUtil.getServerRole()==2)
			{
				long probeID =  NmsUtil.getBatch_StartID();
				moObj.setProbeID(probeID);
				moObj.setSiteID(DBServer.topodb.getSiteID());
			}
			
			moObj.setName(moName);
			moObj.setDisplayName(dispName);
			moObj.setType(moType);
			// This true is replaced three lines down by managedState, which is the value that
			// remains.
			moObj.setManaged(true);
			moObj.setStatusPollEnabled(true);
			moObj.setParentKey(parentKey);
			moObj.setManaged(managedState);
			moObj.setState(state);

			if(state==2)
			{
				moObj.setStatus(getElementDownStatus());
			}

			if(!topoAPI.addObject(moObj)){
				return null;
			}
			AvailabilityHandler.getInstance().addAvailabilityElement(moObj);

			OpManagerLogger.printLog(1,"SwitchStack-ADD-MO: Entry Added "+ parentKey + " name=" + moName + " dispName=" + dispName );
			return moObj;
		}
		catch(Exception exp){
			OpManagerLogger.printErr(1, "SwitchStack-Add-MO: Error Occurred while adding Switch Stack entity object for  : "+ moName, exp);
		}
		return null;
	}


	/**
	 * True only when an object with that name existed and was deleted without throwing; a missing
	 * name is logged as an error and gives false.
	 */
	public boolean deleteSwitchStackManagedObject(String moName){
		try{
			ManagedObject mObj = topoAPI.getByName(moName);

			if(mObj != null){
				topoAPI.deleteObject(mObj, false, false);
				return Boolean.TRUE;
			}else{
				OpManagerLogger.printErr(1, "SwitchStack-DEL-MO: mObj is null while deleting Switch stack entity object for  : "+ moName, null);
			}
		}
		catch(Exception exp){
			OpManagerLogger.printErr(1, "SwitchStack-DEL-MO: Error Occurred while deleting Switch stack entity object for  : "+ moName, exp);
		}
		return Boolean.FALSE;
	}

	/**
	 * The name here is the parent device's. Every SWITCHSTACK object whose PARENTKEY equals it
	 * gets MANAGED set to "true" or "false", and with server role 2 the same update is forwarded.
	 */
	public static void updateManagedState(String moName, boolean managedState){
		try{
			UpdateQuery updateQryImpl = new UpdateQueryImpl("ManagedObject");
			updateQryImpl.setUpdateColumn("MANAGED", String.valueOf(managedState));
			Criteria crit = new Criteria(new Column("ManagedObject", "PARENTKEY"), moName, Criteria.EQUAL);
			crit = crit.and(new Criteria(new Column("ManagedObject", "TYPE"), SwitchStackUtil.ENTMO_TYPE, Criteria.EQUAL));
			updateQryImpl.setCriteria(crit);
			DataAccess.update(updateQryImpl);
			if(NmsUtil.getServerRole() == 2){
				ITOMEEDataTransfer.getInstance().sendUpdateQuery(updateQryImpl, 372, 1, null, null, null);
			}
		}catch(Exception ex){
			OpManagerLogger.printErr(1, "Error while Manage/UnManage Switch Stack MO for" + moName, ex);		
		}
	}

	/**
	 * Returns true when the display name, the state or both were changed and saved. The early
	 * return skips the topology lookup when there is no rename and the cached state already equals
	 * the new one. A state change needs a non-null swInfo and is applied only when the object's
	 * own state differs too; state 1 sets Clear severity and any other state the element-down
	 * severity, and the availability history is closed and reopened at currTime. The object is
	 * saved once, after all changes.
	 */
	public boolean updateAvailState(String name, int state, long currTime, SwitchStackInstInfo swInfo,String newDispName){
		boolean isUpdated = Boolean.FALSE;
		try{
			if(newDispName==null && (swInfo!=null && swInfo.getMOState()== state)){
				return isUpdated;
			}
			ManagedObject swInstObj = topoAPI.getByName(name);
			if(swInstObj ==  null){
				return isUpdated;
			}
			if(newDispName!=null){
				swInstObj.setDisplayName(newDispName);
				isUpdated = Boolean.TRUE;
			}
			if(swInfo!=null && swInfo.getMOState()!= state){
				int prevState=swInstObj.getState();
				if(prevState!=state)
				{
					swInstObj.setState(state);
					if(state!=1)
					{
						swInstObj.setStatus(getElementDownStatus());
					}
                    else{
                        swInstObj.setStatus(OpManagerUtil.getInstance().getClearSeverity());
                    }
					if(swInfo!=null){
						swInfo.setMOState(swInstObj.getState());
						swInfo.setMOStatus(swInstObj.getStatus());
					}
					isUpdated = Boolean.TRUE;
					AvailabilityHandler.getInstance().endPreviousAvailState(prevState, swInstObj.getMoID(), currTime);
					AvailabilityHandler.getInstance().startCurrentAvailState(state, swInstObj.getMoID(), currTime);
				}
			}

			if(isUpdated)
			{
				topoAPI.updateObject(swInstObj, true, false);
			}
		}catch(Exception ex){
			OpManagerLogger.printErr(1, "SwitchStack-Update-MO: Error Occurred while updating Switch stack entity object for  : "+ name, ex);
		}
		return isUpdated;
	}

	/**
	 * Applies one state to every member object of the device, closing and opening availability
	 * intervals against the row's SWINSTANCEMOID. Members whose object is missing or already in
	 * that state are skipped. The method always returns false.
	 */
	public boolean updateAvailState(ManagedObject opmObj, int state){
		try{
			long currTime = System.currentTimeMillis();
			DataObject dObj=getSwitchStackDetailsDO(opmObj.getMoID(), null);
			if(!dObj.isEmpty()){
				Iterator it = dObj.getRows("SwitchStackDetails");
                OpManagerUtil.getInstance().getTroubleSeverity();
				while(it.hasNext()){
					Row dRow = (Row)it.next();
					if(dRow==null)
						continue;

					Long elementId = (Long)dRow.get("SWINSTANCEMOID");
					String switchInst=(String)dRow.get("SWITCHINSTANCE");
					String swMOName = getStackMOName(opmObj.getName(), switchInst);
					ManagedObject moObj=topoAPI.getByName(swMOName);
					if(moObj==null){
						continue;
					}
					int prevState=moObj.getState();
					if(prevState!=state){
						AvailabilityHandler.getInstance().endPreviousAvailState(prevState, elementId.longValue(), currTime);
						AvailabilityHandler.getInstance().startCurrentAvailState(state, elementId.longValue(), currTime);
						if(state != 1){
							moObj.setStatus(getElementDownStatus());
						}else{
							moObj.setStatus(OpManagerUtil.getInstance().getClearSeverity());
						}
						moObj.setState(state);
						topoAPI.updateObject(moObj, true, false);
					}
				}
			}
		}
		catch(Exception ex){
			OpManagerLogger.printErr(1, "SwitchStack-Update-MO: Error Occurred while updating Switch stack entity object for  : "+ opmObj.getName(), ex);
		}
		return Boolean.FALSE;
	}

	public static int getElementDownStatus(){
		return eleDownSevStatus;
	}

	/**
	 * Member object name: device "sw1" with instance "1001" gives "STK-sw1-1001";
	 * removeInvalidSWInstObjects finds these objects by the "STK-" part.
	 */
	public static String getStackMOName(String deviceName, String swInstance){	
		return "STK-" + deviceName + "-" + swInstance;	
	}

	/**
	 * Only the switch number is used, so member 2 displays as "Switch-2" whatever its device,
	 * instance or serial.
	 */
	public static String getStackMODispName(String deviceName, String swInstance, String swNumber, String serialNum){	
		return "Switch-" + swNumber;
	}

	/**
	 * One entry per device MOID that has member rows, holding the device name, its MANAGED value
	 * as text and its state. The group by folds the repeated rows that a multi-member device
	 * produces.
	 */
	private static Map<Long, Properties> getParentKeyProps(){
		Map<Long,Properties> moidPropMap = new HashMap();
		String qry="select ManagedObject.MOID, OpManagerObject.NAME, ManagedObject.MANAGED, ManagedObject.STATE "
				+ "from OpManagerObject, ManagedObject, SwitchStackDetails "
				+ "where OpManagerObject.NAME = ManagedObject.NAME and ManagedObject.MOID=SwitchStackDetails.MOID group by ManagedObject.MOID, OpManagerObject.NAME, ManagedObject.MANAGED, ManagedObject.STATE order by ManagedObject.MOID";
		ResultSet rs = null;
		PreparedStatement ps = null;
		try{
			NmsUtil.relapi.getConnectionPool();
			ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(qry);
			rs = ps.executeQuery();

			while(rs.next()){
				int i = 1 ;
                Long moid = rs.getLong(i++);
				String name = rs.getString(i++);
				String managed=rs.getString(i++);
				int state=rs.getInt(i);
				Properties prop = new Properties();
				prop.setProperty("name",name);
				prop.setProperty("managed", managed);
				prop.setProperty("state", String.valueOf(state));

				moidPropMap.put(moid,prop);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
		}
		return moidPropMap;
	}

	/**
	 * Maps object name to MOID for every SWITCHSTACK object, or only those under parentKey when
	 * one is given; the second placeholder is bound only in that case.
	 */
	private static Map<String,Long> getSwitchInstanceMONames(String parentKey){
		Map<String,Long> moidPropMap = new HashMap();
		String whereCls=(parentKey!=null && !parentKey.isEmpty())?" AND PARENTKEY=? ":"";
		String qry="select MOID,NAME from ManagedObject where TYPE=?"+whereCls+" order by MOID";
		ResultSet rs = null;
		PreparedStatement ps = null;
		try{
			NmsUtil.relapi.getConnectionPool();
			ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(qry);
			ps.setString(1, SwitchStackUtil.ENTMO_TYPE);
			if(!"".equals(whereCls))
			{
				ps.setString(2,parentKey);
			}
			rs = APIDBUtil.getInstance().getResultSet(ps);

			while(rs.next()){
				moidPropMap.put(rs.getString(2),rs.getLong(1));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
		}
		return moidPropMap;
	}

	/**
	 * Member objects of one device that a SwitchStackDetails row links through SWINSTANCEMOID;
	 * returns null for a null key or a failed query.
	 */
	private DataObject getManagedObjectDO(String parentKey){
		if(parentKey == null){
			return null;
		}
		try{
			SelectQuery selectQuery = new SelectQueryImpl(new Table("ManagedObject"));
			selectQuery.addSelectColumn(new Column("ManagedObject", "*"));
			Criteria crit = new Criteria(new Column("ManagedObject", "TYPE"), SwitchStackUtil.ENTMO_TYPE, Criteria.EQUAL);
			crit = crit.and(new Criteria(new Column("ManagedObject", "PARENTKEY"), parentKey, Criteria.EQUAL));
			selectQuery.setCriteria(crit);
			selectQuery.addJoin(new Join("ManagedObject", "SwitchStackDetails", new String[]	{ "MOID"}, new String[] { "SWINSTANCEMOID" }, Join.INNER_JOIN));

			return DataAccess.get(selectQuery);
		}catch(Exception ex){
			OpManagerLogger.printErr(1, "Error in fetching MObj for " + parentKey, ex);
		}
		return null;
	}

    /**
     * The left joins keep MOIDs that have no availability or device-detail rows; a data-access
     * failure returns null.
     */
    private DataObject getDODetails(Long[] moids){
        DataObject managedDO = null;
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("MANAGEDOBJECTID"));
            sq.addSelectColumn(new Column("MANAGEDOBJECTID","*"));
            sq.addSelectColumn(new Column("AvailabilityElementID","*"));
            sq.addSelectColumn(new Column("OPMDEVICEDETAILS","*"));
            sq.addJoin(new Join("MANAGEDOBJECTID", "AvailabilityElementID", new String[]{"MOID"}, new String[]{"MOID"}, Join.LEFT_JOIN));
            sq.addJoin(new Join("MANAGEDOBJECTID", "OPMDEVICEDETAILS", new String[]{"MOID"}, new String[]{"MOID"}, Join.LEFT_JOIN));
            sq.setCriteria(new Criteria(new Column("MANAGEDOBJECTID","MOID"),moids,Criteria.IN));
            managedDO = DataAccess.get(sq);
        } catch (DataAccessException e) {
            e.printStackTrace();
        }
        return managedDO;
    }

	public static boolean syncStackPortToCS(){
		return stackPortSyncToCS;
	}

	public static boolean stackRoleSuppressAlarm(){
		return stackRoleSuppressAlarm;
	}

	public static boolean swUnknownStateSuppressAlarm(){
		return unknownStateSuppressAlarm;
	}

	public static boolean swRoleMasterSuppressAlarm(){
		return swRoleMasterSuppAlarm;
	}
        
        public static int getStackSizeForSnap(){
            return stackSizeForSnap;
        }
	
	public boolean isInitCache(){
		return isInitCache;
	}
        
        /**
         * Number of member rows for the trimmed device name; 0 for a null name or a failed query.
         */
        public int getStackSwitchSize(String deviceName){
            if(deviceName == null){
			return 0;
		}
		ResultSet rs = null;
		PreparedStatement ps = null;
		int records = 0;
		StringBuilder qry = new StringBuilder();
		try{
			qry.append("select count(sd.MOID) from SwitchStackDetails sd inner Join ManagedObject mo on mo.MOID=sd.MOID WHERE mo.NAME=?");
			NmsUtil.relapi.getConnectionPool();
			ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(qry.toString());
			ps.setString(1, deviceName.trim());
			rs = APIDBUtil.getInstance().getResultSet(ps);
			if(rs.next()){
				records = rs.getInt(1);
			}

		}catch(Exception ex){
			OpManagerLogger.printErr(1, "switchStackDataAvailable Exception ::" + deviceName, ex);
		}finally{
			OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
		}
                OpManagerLogger.printLog(4,"SwitchStack:: Stack Size for device "+deviceName+ "| size="+records);
                return records;
        }

	/**
	 * A cache entry is removed only when its member object was actually deleted, so the cache and
	 * the topology stay paired.
	 */
	public void deleteSWInstObjects(String deviceName, Long devMOID, Set<String> swInstances){
		try{
			OpManagerLogger.printLog(1, "SwitchStack:: Delete Switch Instances(s) Objects for " + devMOID + "-" + deviceName + "| instances(s)=" + swInstances);
			for(String swInstanceVal : swInstances){
				String swInstMoName = getStackMOName(deviceName, swInstanceVal);
				if(deleteSwitchStackManagedObject(swInstMoName)){
					SwitchStackUtil.deleteSwitchStackCache(devMOID,swInstanceVal);
				}
			}
		}catch(Exception ex){
			OpManagerLogger.printErr(1, "SwitchStack:: Exception while deleting Switch Inst Objects for ::" + devMOID + "-" + deviceName + " instances(s)=" +  swInstances, ex);
		}
	}

	/**
	 * Objects of other types are ignored. For operation ID 389, the ID this class uses when
	 * sending member objects, a new name is added and an existing one is replaced only when its
	 * MOID differs; the same MOID changes nothing. Any other operation ID deletes the object by
	 * name.
	 */
	private void syncSwitchStackObject(ManagedObject mObj,String probeName,int oprTypeID){
		try{
			if(mObj==null || !SwitchStackUtil.ENTMO_TYPE.equals(mObj.getType())){
				return;
			}

			if(oprTypeID==389){
				try{
					String moName=mObj.getName();
					ManagedObject oldObj=topoAPI.getByName(mObj.getName());
					long newMoID = mObj.getMoID();

					if(oldObj!=null)
					{
						long oldMoID = oldObj.getMoID();
						if(oldMoID!=newMoID){
							topoAPI.deleteObject(oldObj, false, false);
							NocTopoListener.getInstance().addObject(mObj, probeName);
							OpManagerLogger.printLog(1, "SwitchStack-Sync:: MO is re-added with new MOID::" + moName + " | newMoID=" + newMoID+"| oldMoID="+oldMoID);
						}
					}
					else {
						NocTopoListener.getInstance().addObject(mObj, probeName);
						OpManagerLogger.printLog(1, "SwitchStack-Sync:: MO is added::" + moName + " | newMoID=" + newMoID);
					}
				}catch(Exception ex){
					OpManagerLogger.printErr(1, "SwitchStack-Sync:: Error in MO Sync for "+mObj.getName()+" newOID="+mObj.getMoID(),ex);
					ex.printStackTrace();
				}
			}else{
				deleteSwitchStackManagedObject(mObj.getName());
			}
		}catch(Exception ex){
			OpManagerLogger.printErr(1, "SwitchStack-Sync:: Error while handling MO sync.",ex);
		}
	}

	/**
	 * The single object, when given, is handled before the list, and list entries that are not
	 * ManagedObject instances are skipped.
	 */
	public void syncSwitchStackObjects(List incomingList,ManagedObject incomingMObj,String probeName,int oprTypeID){
		try{
			if(incomingMObj!=null){
				syncSwitchStackObject(incomingMObj, probeName, oprTypeID);
			}

			if(incomingList==null || incomingList.size()==0){
				return;
			}

			for(Object obj:incomingList){
				if(obj instanceof ManagedObject){
					ManagedObject mObj=(ManagedObject)obj;
					syncSwitchStackObject(mObj, probeName, oprTypeID);
				}
			}
		}catch(Exception ex){
			OpManagerLogger.printErr(1, "SwitchStack:: Error while MO sync to cs", ex);
		}
	}

	/**
	 * Acts only on a probe. A name still in syncedMONames was already queued in the current batch,
	 * so it is removed from the set and not sent again; any other name is fetched and sent on its
	 * own.
	 */
	public void reSyncStackSwitchObject(String moName){
		try{
			if(!NmsUtil.isProbe){
				return;
			}

			boolean isMOAlreadySynced=(moName!=null)?syncedMONames.remove(moName):Boolean.FALSE;
			if(!isMOAlreadySynced)
			{
				ManagedObject mObj=topoAPI.getByName(moName);
				if(mObj!=null){
					OpManagerLogger.printLog(1,"SwitchStack:: ReSync Switch Instance Obj to CS. Name="+moName);
					ITOMEEDataTransfer.getInstance().sendData(DataObjectUtil.getDataObject(mObj), 389, 2, null, null, null);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public void clearSyncedMONames(){
		try{
			syncedMONames.clear();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}


	/**
	 * Deletes SWITCHSTACK objects with "STK-" in the name whose MOID no SwitchStackDetails row
	 * references through SWINSTANCEMOID. Outside the constructor it runs only after initialisation
	 * has finished. Only topology objects are removed; the in-memory caches are not touched here.
	 */
	public void removeInvalidSWInstObjects(boolean initCacheCall){
		if(!initCacheCall && !isInitCache){
			OpManagerLogger.printLog(1, "SwitchStack:: Remove Invalid Objects skipped as Init is not yet completed. Init Status="+isInitCache);
			return;
		}
		ResultSet rs = null;
		PreparedStatement ps = null;
		try{
			String qry="select MOID,NAME,TYPE,PARENTKEY from ManagedObject where TYPE='SWITCHSTACK' and NAME LIKE '%STK-%' AND MOID NOT IN (Select SWINSTANCEMOID from SwitchStackDetails where SWINSTANCEMOID IS NOT NULL)";
			NmsUtil.relapi.getConnectionPool();
			ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(qry);
			rs=ps.executeQuery();
			List<String> deletedMOs=new ArrayList<String>();
			while(rs.next())
			{
				String name=rs.getString(2);
				boolean status=deleteSwitchStackManagedObject(name);
				if(status)
				{
					deletedMOs.add(name);
				}
			}
			OpManagerLogger.printLog(3, "SwitchStack::Remove Invalid SW Instance(s) Objects. Total Removed="+deletedMOs.size()+" | List="+deletedMOs);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
		}
	}

}
