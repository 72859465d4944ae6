/*
 * Keeps the topology objects and database records of wireless access points (APs) and their
 * controllers in step with what discovery and polling report. An AP is either a plain
 * ManagedObject or, once advance monitoring starts, an OpManagerObject. addOpmObjectForAP and
 * deleteOpmObjectForAP swap one for the other under the same MOID, so history keyed by MOID
 * carries over. APDetails rows and the SSID, client and rogue AP tables are written here. When the
 * server role is 2, these changes are also sent to the central server. Static caches and topoAPI
 * are set up by the private constructor, so getInstance must run before any method that uses them.
 */
package com.adventnet.me.opmanager.wireless.discovery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.itom.framework.credential.CredentialManager;
import com.adventnet.me.opmanager.server.DeleteDevices;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.devicetype.ApplyDeviceType;
import com.adventnet.me.opmanager.server.devicetype.DevicePackageHandler;
import com.adventnet.me.opmanager.server.discovery.DiscoveryUtil;
import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.me.opmanager.server.util.CustomFieldsDBUtil;
import com.adventnet.me.opmanager.server.util.DiscoverySettingsApi;
import com.adventnet.me.opmanager.server.util.LogicalGroupUtil;
import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.SuppressAlarmDBUtil;
import com.adventnet.me.opmanager.server.util.TopoDBUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.me.opmanager.wireless.api.WLCAPIUtil;
import com.adventnet.me.opmanager.wireless.poll.WLCStatsDataSaver;
import com.adventnet.me.opmanager.wireless.topoobject.WLCAPDetails;
import com.adventnet.me.opmanager.wireless.utils.WLCConstants;
import com.adventnet.me.opmanager.wireless.utils.WLCDBUtils;
import com.adventnet.me.opmanager.wireless.utils.WLCOIDCacheUtils;
import com.adventnet.me.opmanager.wireless.utils.WLCOIDProps;
import com.adventnet.me.opmanager.wireless.utils.WLCPropertyPollOIDs;
import com.adventnet.me.opmanager.wireless.utils.WLCSNMPUtils;
import com.adventnet.me.opmanager.wireless.utils.WLCThreadDispatcher;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.SnmpNode;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.calvodex.opmanager.hardwaremonitoring.util.HardwareSensorUtil;
import com.calvodex.opmanager.server.restapi.RESTAPIUtil;
import com.calvodex.opmanager.server.restapi.fw.RestAPIV2Util;
import com.calvodex.opmanager.server.util.DBQueryUtil;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opmanager.extranet.remote.communication.fw.NOCServerCommAPI;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;
import com.me.opmanager.server.discovery.intf.IntfBulkFileHandler;
import com.me.opmanager.server.license.LicenseFrameWorkAPI;
import com.me.opmanager.server.util.DBDumpUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.w3c.dom.Element;

/**
 * This class update the topo for AP and WLC
 */
@SuppressWarnings("unchecked")
public class WLCTopoUtil {

  /**
   * Assigned only by the private constructor, so it stays null until getInstance has run once;
   * every topology read, add and delete in this class goes through it.
   */
  private static TopoAPI topoAPI = null;
  /**
   * Prefix of the new-AP alarm entity. generateAlertForNewAP appends "_" and the AP name, so each
   * AP gets its own entity.
   */
  private static String addAPAlarmEntity = "AP_ADDED";
  /**
   * Prefix of the decommission alarm entity. generateAlertForAPDecommission appends "_" and the
   * device name, and localStaticCache finds open alarms by matching this prefix.
   */
  private static String apDecommissionAlarmEntity = "AP_DECOMMISSIONED"; //No I18N
  /**
   * Names of APs whose advance monitoring is being stopped. deleteOpmObjectForAP adds the name
   * before deleting the object and removes it in its finally block. In this file the list is only
   * touched inside a block synchronized on the list itself.
   */
  public static ArrayList<String> stopAdvanceMonitoringAPS = new ArrayList<>();

  private static WLCTopoUtil wirelessTopoUtil = null;
  /**
   * Guard map from AP name to the action in progress. It is per instance, which is enough because
   * callers reach this class through the singleton.
   */
  private ConcurrentHashMap<String, String> currentAdvMonAPs = new ConcurrentHashMap<>();
  /**
   * Error file name handed to DBDumpUtil.loadDataFromFile on both the local and the central rogue
   * AP load paths.
   */
  private static final String ERRFILENAME = "sqlerr_wireless.txt";  //No I18N

  /**
   * Filled by saveAPClientDetails after each client save. reInitializeAPClientNameList replaces it
   * with a new set. It is a plain HashSet with no locking.
   */
  public static Set<String> apClinetNameList; //Names of the APs whose client details were saved
  /**
   * Filled lazily by loadMACvsAP the first time getAPNameforMac finds it empty, and extended one
   * entry at a time by setAPNameforMac.
   */
  private Map<String, String> macVSApName = new HashMap<String, String>(); // Used to speedup getting AP Name for the mac address.
  /**
   * APs found missing in one handleRemovedAccessPoints pass. A second pass that still misses the
   * AP moves it to deletion; a pass that sees it again drops it from this set.
   */
  public static Set<String> removedAPsCache;
  /**
   * Names of APs that already have a decommission alarm, so generateAlertForAPDecommission raises
   * at most one alarm per name while the name is in this set.
   */
  public static HashSet<String> apDecommissionCache = new HashSet<>();
  /**
   * Stays true until localStaticCache reads the ALERT table without an exception, so a failed read
   * is retried on the next call.
   */
  public static boolean loadCache = true;

  /**
   * Runs once, through getInstance. It resets the static client-name and removed-AP sets and fills
   * the decommission cache from open alarms.
   */
  private WLCTopoUtil() {
    topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");  //No I18N
    apClinetNameList = new HashSet<String>();
    removedAPsCache = new HashSet<String>();
    // localStaticCache adds to the static set it returns, so this assignment keeps the same set
    // object.
    apDecommissionCache = localStaticCache();
  }

  /**
   * Synchronized, so two threads calling this at the same time still create a single instance and
   * run the constructor's cache loading once.
   */
  public static synchronized WLCTopoUtil getInstance() {
    if (wirelessTopoUtil == null) {
      wirelessTopoUtil = new WLCTopoUtil();
    }
    return wirelessTopoUtil;
  }

  /**
   * Assigning a new set, rather than clearing the old one, leaves intact any set a caller already
   * got from getAPClientNameList.
   */
  public static void reInitializeAPClientNameList() {
    //Clears the set of AP names whose client details were saved
    apClinetNameList = new HashSet<String>();
  }

  public static Set<String> getAPClientNameList() {
    return apClinetNameList;
  }

  /**
   * Allows only one start or stop per AP at a time: a second request for the same AP returns false
   * while the first is still running. The guard entry is removed in the finally block by the request
   * that added it, even when an exception is thrown, so the AP is never left locked. Any action other than "start" or
   * "stop" returns false.
   */
  public boolean updateAdvanceMonitoring(String device, String action) throws Exception {
    boolean guardAdded = false;
    try {
      // putIfAbsent is atomic, so only one request per AP gets past this check. For example, a
      // "stop" that arrives while a "start" runs sees "start" returned, logs the skip and returns
      // false, and the guard is not released.
      if (currentAdvMonAPs.putIfAbsent(device, action) != null) {
        OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.updateAdvanceMonitoring : Advance Monitoring is skipped for AP :: "
                + device + " as it is already in use :: " + currentAdvMonAPs, 1);
        return false;
      }
      guardAdded = true;
      OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.updateAdvanceMonitoring : Advance Monitoring triggered for AP :: "
              + device + " & action :: " + action, 1);

      // A null action throws NullPointerException here. The catch below prints it, the finally
      // block releases the guard, and the method returns false.
      if (action.equals("start")) {
        return getInstance().addOpmObjectForAP(device);
      } else if (action.equals("stop")) {
        return getInstance().deleteOpmObjectForAP(device);
      }
    } catch (Exception e) {
      // Failures of the add or delete end up here. They are printed only, so the caller sees the
      // same false as for an unknown action.
      e.printStackTrace();
    } finally {
      if (guardAdded) {
        currentAdvMonAPs.remove(device);
      }
      OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.updateAdvanceMonitoring : Advance Monitoring ended for AP :: "
              + device + " & action :: " + action, 1);
    }
    return false;
  }

  /**
   * Stops advance monitoring. It replaces the AP's OpManagerObject with a plain ManagedObject
   * rebuilt from the APDetails row, using the old MOID. Hardware details are copied across, and
   * SSID discovery runs again for the new object. It returns true only when both the delete and
   * the recreate succeed.
   */
  public boolean deleteOpmObjectForAP(String deviceName) {

    ManagedObject apMOObject = null;
    boolean objDeleted = false;
    long moID = 0;

    try {
      // A name with no topology object gives null, so the getMoID call throws; the catch returns
      // false before anything is changed.
      apMOObject = topoAPI.getByName(deviceName);
      moID = apMOObject.getMoID();
    }
    catch (Exception e1) {
      e1.printStackTrace();
      return false;
    }

    WLCAPDetails apDetails = WLCDBUtils.getAPDetails(apMOObject.getName());
    if(apDetails == null){
      OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.deleteOpmObjectForAP : Advance Monitoring is failed APDetails not available "+deviceName, 1);
      return false;
    }

    // The flag is stored as text. Boolean.valueOf is true only for "true" in any case, so a null
    // or other value counts as not monitored.
    if (!Boolean.valueOf(apDetails.getOpmObjectAdded())) {
      OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.deleteOpmObjectForAP : Advance Monitoring is already disabled for " + apDetails.getIpAddress(), 1);
      return false;
    }

    //Properties to recreate the AP managed object
    Properties wirelessAPProps = new Properties();
    // This puts moID among the properties, which makes createAndSaveAPMO reuse the old MOID
    // instead of generating one. The APDetails entries put next replace any same key filled here.
    fillAPDetailsProperties(wirelessAPProps,(OpManagerObject) apMOObject);
    wirelessAPProps.putAll(apDetails.getProperties());

    String wlcMoName = apDetails.getReportServer();

    try{
      // Read before the delete, while the old poll still exists. The ID is used after the recreate
      // to drop the old SSID statistics.
      long ssidStatsPdID=getSSIDStatsPolledDataID(deviceName);
      // The name stays listed for the whole delete and recreate. The finally block removes it on
      // every exit, including the early return when the recreate fails.
      synchronized (stopAdvanceMonitoringAPS) {
        stopAdvanceMonitoringAPS.add(deviceName);
      }
      HashMap map = new HashMap();
      // Hardware information is read by MOID before the delete and written back after the
      // recreate. Since the new object has the same MOID, it keeps these details.
      map.putAll(HardwareSensorUtil.getHardwareInformation(moID));
      // The recreate below runs whatever this returns; a false here only changes the final return
      // value.
      objDeleted = topoAPI.deleteObjectAndSubElements(deviceName);
      String apMoName = wirelessAPProps.getProperty("NAME");  //No I18N
      String apMOInstance = wirelessAPProps.getProperty("MACINDECIMAL");  //No I18N
      //Create and save managed object
      if (createAndSaveAPMO(wlcMoName,wirelessAPProps) == null) {
        return false;
      }
      HardwareSensorUtil.populateHardwareComponentTable(apMOObject, "Added");
      HardwareSensorUtil.addOrUpdateHardwareInfo(map);

      //Ssid discovery
      runSSIDDiscovery(apMoName,apMOInstance);
      WLCStatsDataSaver.deleteData(ssidStatsPdID);
    }
    catch(Exception e){
      e.printStackTrace();
      return false;
    }
    finally{
      synchronized (stopAdvanceMonitoringAPS) {
        if(stopAdvanceMonitoringAPS.contains(deviceName)){
          stopAdvanceMonitoringAPS.remove(deviceName);
        }
      }
    }
    if(!objDeleted){
      return false;
    }

    return true;
  }

  /**
   * Copies from the AP's OpManagerObject the values createAndSaveAPMO needs to rebuild a plain
   * object: template, display name as APNAME, NAME and moID.
   */
  private void fillAPDetailsProperties(Properties wirelessAPProps,
                                       OpManagerObject apOPMObj) {

    try{
      // Logging failures are swallowed here so they cannot stop the property copy below.
      OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.fillAPDetailsProperties : apOPMObj :  "+WLCAPIUtil.getPropertiesWithoutCoummunity(apOPMObj.getProperties()),1);
    }
    catch(Exception e){

    }

    //Fill properties
    Properties apOPMProps = apOPMObj.getProperties();
    // Properties rejects null values, so an object without APTEMPLATE or a display name throws
    // NullPointerException. The exception reaches updateAdvanceMonitoring, which returns false.
    wirelessAPProps.put("APTEMPLATE",apOPMProps.getProperty("APTEMPLATE"));
    wirelessAPProps.put("APNAME",apOPMObj.getDisplayName());//No I18N
    wirelessAPProps.put("OBJECTTYPE","APObject");//No I18N
    wirelessAPProps.put("NAME",apOPMObj.getName()); //No I18N
    wirelessAPProps.put("moID",String.valueOf(apOPMObj.getMoID())); //No I18N
  }

  /**
   * Reads AP model, serial and similar values from the controller over SNMP, using the OID set
   * cached for the controller's type. Single-valued OIDs are fetched in one GET. Each multi-valued
   * OID is walked and stored as a comma-joined string. For a controller with REST API credentials
   * nothing is polled and apProps stays unchanged.
   */
  private void pollAndFillProperties(Properties apProps,
                                     String macInDecimal, ManagedObject wlcMO) {

    if (isRestAPIWLCandAP(wlcMO.getName())) {
      return;
    }
    WLCSNMPUtils wlcsnmpUtils = WLCSNMPUtils.getInstance();
    WLCPropertyPollOIDs apPropOIDs = WLCOIDCacheUtils.getInstance().getAPPropOIDs(wlcMO.getType());

    List<WLCOIDProps> oidProps = apPropOIDs.getSingleOidProps();

    //Do snmp get & get result
    if (!oidProps.isEmpty()) {
      SnmpTarget target = wlcsnmpUtils.getSnmpTarget((SnmpNode) wlcMO);
      String[] oids = new String[oidProps.size()];

      for (int i = 0; i < oidProps.size(); i++) {
        // Each OID is the configured base with the AP's MAC in decimal appended, so the GET asks
        // for this AP's row in the controller's table.
        oids[i] = oidProps.get(i).getOID() + macInDecimal;
      }
      target.setObjectIDList(oids);
      SnmpVarBind[] result = target.snmpGetVariableBindings();

      // Results are matched to oidProps by position, relying on the response having one varbind
      // per requested OID in request order.
      if (result != null) {
        for (int i = 0; i < oids.length; i++) {
          String value = wlcsnmpUtils.convertVarBind(result[i], oidProps.get(i));

          // Values that convert to null or to the text "NULL" are skipped, so the property stays
          // absent rather than holding a placeholder.
          if (value != null && (!value.equals("NULL"))) {
            apProps.put(oidProps.get(i).getPropertyName(), NmsUtil.removeUnwantedChars(value));  // No I18N
          }
        }
      }
      target.releaseResources();
    }

    oidProps = apPropOIDs.getMultipleOidProps();
    SnmpTarget target = null;
    for (int j = 0; j < oidProps.size(); j++) {
      // A fresh target is taken for each multi-valued OID and released once that OID's walk ends.
      target = wlcsnmpUtils.getSnmpTarget((SnmpNode) wlcMO);

      String oid = oidProps.get(j).getOID() + macInDecimal;
      target.setObjectID(oid);
      boolean isInSubTree = true;
      String comaSeparatedVal = "";
      // Walks the table column with GETBULK, four rows per request, and joins each value into a
      // comma-separated string. The loop ends once a returned OID falls outside the requested
      // subtree or a request fails.
      while (true) {
        isInSubTree = true;
        // With four repetitions per request, a column of 10 rows is read in three requests: 4, 4
        // and 2 rows plus the first row outside the subtree.
        target.setMaxRepetitions(4);

        SnmpVarBind[][] varBinds = target.snmpGetBulkVariableBindings();

        // When the request fails, or returns null, the else branch below clears isInSubTree, so
        // the values read so far are stored and the loop ends.
        if (varBinds != null && target.getErrorCode() == 0) {
          // Only the last row of the response is checked first. Walk order is increasing, so if
          // the last row is still inside the subtree, every earlier row is too.
          SnmpVarBind lastVarBind = (varBinds[varBinds.length - 1])[0];
          if (lastVarBind.getErrindex() == 0) {
            SnmpOID lastOID = (varBinds[varBinds.length - 1])[0].getObjectID();

            // Whole response inside the subtree: all rows are appended and the next request
            // continues from the last OID returned.
            if (SnmpTarget.isInSubTree(new SnmpOID(oid), lastOID)) {

              for (int i = 0; i < varBinds.length; i++) {
                comaSeparatedVal =
                        comaSeparatedVal + varBinds[i][0].getVariable().toString() + ",";
              }
              target.setObjectID(lastOID.toString());
            }
            else {
              // The response crosses the end of the subtree, so rows are appended up to the first
              // one outside, and the walk then stops.
              for (int i = 0; i < varBinds.length; i++) {
                if (SnmpTarget.isInSubTree(new SnmpOID(oid),
                        varBinds[i][0].getObjectID())) {

                  comaSeparatedVal =
                          comaSeparatedVal + varBinds[i][0].getVariable().toString() + ",";
                }
                else {
                  isInSubTree = false;
                  break;
                }
              }
            }
          }
          else {
            // When the last varbind reports an error index, the response is scanned row by row in
            // the same way, ending the walk at the first row outside the subtree.
            for (int i = 0; i < varBinds.length; i++) {
              if (SnmpTarget.isInSubTree(new SnmpOID(oid),
                      varBinds[i][0].getObjectID())) {

                comaSeparatedVal =
                        comaSeparatedVal + varBinds[i][0].getVariable().toString() + ",";
              }
              else {
                isInSubTree = false;
                break;
              }
            }
          }
        }
        else {
          OpManagerLogger.WIRELESS_OUT.log("WLCAPDiscoveryThread.pollAndFillProperties :  multiple oidtype property: Return 1." + comaSeparatedVal + " .Error : " + target.getErrorString(), 4);
          isInSubTree = false;
        }
        if (!isInSubTree) {

          // The regex ".$" removes the final trailing comma, so "a,b," is stored as "a,b". An
          // empty walk stores an empty string.
          apProps.put(oidProps.get(j).getPropertyName(), comaSeparatedVal.replaceFirst(
                  ".$", ""));//NO I18N
          target.releaseResources();
          break;
        }

      }
    }
  } 

  /**
   * A new single-thread executor is made per call. shutdown stops new tasks but lets the submitted
   * discovery finish, after which the thread ends; the caller does not wait for it.
   */
  private void runSSIDDiscovery(String apMoName, String apMOInstance) {
    ExecutorService executor = null;
    try {
      executor = Executors.newSingleThreadExecutor();

      Runnable worker;
      worker = new Runnable() {
        public void run() {

          WLCAPSSIDDiscovery ssidDiscovery = new WLCAPSSIDDiscovery(apMoName, apMOInstance);
          ssidDiscovery.pollAndStoreData();
        }
      };
      executor.execute(worker);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      if (executor != null) {
        executor.shutdown();
      }
    }
  }  

  /**
   * Starts advance monitoring of the AP by replacing its managed object with an OpManager object.
   */
  public boolean addOpmObjectForAP(String apDeviceName) {

    if (LicenseFrameWorkAPI.getInstance().isModuleCountReached(16)) {
    }
    // The current object is a plain ManagedObject. It is deleted and replaced by an
    // OpManagerObject with the same MOID, so the steps below run only after the replacement.
    ManagedObject apMoObj = null;
    try {
      apMoObj = topoAPI.getByName(apDeviceName);
    }catch (Exception e1) {
      e1.printStackTrace();
      return false;
    }
    if (apMoObj == null) {
      OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.java :: addOpmObjectForAP : apDeviceName :: "+apDeviceName, 1);
      return false;
    }
    WLCAPDetails apDetails = WLCDBUtils.getAPDetails(apMoObj.getName());

    // An address already present as an OpManagerObject is only logged; the method carries on.
    boolean isTopoObjPresent = DiscoverySettingsApi.getHandle().checkIP(apDetails.getIpAddress());
    if(isTopoObjPresent){
      OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.addOpmObjectForAP : "+apDetails.getIpAddress()+" is already added as OpmanagerObject",1);//No I18N
    }
    String defaultIpAddress="0.0.0.0";
    if(apDetails.getIpAddress().equals(defaultIpAddress)){
      OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.addOpmObjectForAP : Advance Monitoring failed because IPAddress is 0.0.0.0",1);//No I18N
      return false;
    }
    if (Boolean.valueOf(apDetails.getOpmObjectAdded())) {
      OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.addOpmObjectForAP : Advance Monitoring is already enabled for " + apDetails.getIpAddress(), 1);
      return false;
    }
    Properties wirelessAPProps = new Properties();
    // The managed object's properties are put after the APDetails ones, so on a shared key the
    // object's value is kept.
    wirelessAPProps.putAll(apDetails.getProperties());
    wirelessAPProps.putAll(apMoObj.getProperties());

    ManagedObject wlcMO = null;
    try {
      wlcMO = topoAPI.getByName(apDetails.getReportServer());
    } catch (Exception ex) {
      ex.printStackTrace();
      return false;
    }

    if (wlcMO == null) {
      OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.addOpmObjectForAP :: WLC MO not found : " + apDetails.getReportServer(), 1);
      return false;
    }
    Properties newAPProps = new Properties();
    // Fresh values polled from the controller. Only MODEL, SERIALNUMBER and SOFTWAREVERSION are
    // copied into the AP properties below, and only when present.
    pollAndFillProperties(newAPProps, apDetails.getMacInDecimal(), wlcMO);

    OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.addOpmObjectForAP.DEBUG >> APDetails Props :: " + apDetails.getProperties() + " >> AP Props :: " + NmsUtil.getLogMOProps(wirelessAPProps) + " >> polled AP Props :: " + newAPProps, 4);
    if (newAPProps.getProperty("MODEL") != null) {
      wirelessAPProps.setProperty("MODEL", newAPProps.getProperty("MODEL"));
    }
    if (newAPProps.getProperty("SERIALNUMBER") != null) {
      wirelessAPProps.setProperty("SERIALNUMBER", newAPProps.getProperty("SERIALNUMBER"));
    }
    if (newAPProps.getProperty("SOFTWAREVERSION") != null) {
      wirelessAPProps.setProperty("SOFTWAREVERSION", newAPProps.getProperty("SOFTWAREVERSION"));
    }
    OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.addOpmObjectForAP.DEBUG : MOID in AP ManagedObject " + wirelessAPProps.getProperty("moID") + ", for AP MO: " + apMoObj.getName(), 1);
    // Captured from the old object so createAndSaveAPOpmObject gives the replacement the same
    // MOID.
    Long moID = apMoObj.getMoID();
    String templateName = apMoObj.getUserProperty("APTEMPLATE");
    boolean opmObjAdded = false;
    try {
      // Read before the old object is deleted, because its poll still exists here. The ID is used
      // after the swap to delete old SSID statistics.
      long ssidStatsPdID=getSSIDStatsPolledDataID(apMoObj.getName());
      DiscoveryUtil.ruleSets = LogicalGroupUtil.getInstance().getRuleSets();
      opmObjAdded = deleteAndAddAPOpmObj(apMoObj, wirelessAPProps,moID,templateName);

      // The post-add steps run only when deleteAndAddAPOpmObj returns true, that is when the
      // object was replaced.
      if (opmObjAdded) {
        //Update APDetails table
        Properties apDetailsProps = new Properties();
        apDetailsProps.setProperty("ADVANCEMONITORING", "true"); //No I18N
        long time = System.currentTimeMillis();
        // If the APDetails row is missing, updateAPDetails throws. The catch below then returns
        // false even though the object was already replaced.
        updateAPDetails(apDetailsProps,apMoObj.getName());

        OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.addOpmObjectForAP :: AP Advance Monitoring : updateAPDetails : " + (System.currentTimeMillis() - time) + " with props :: " + NmsUtil.getLogMOProps(wirelessAPProps), 4);

        // Copies the controller's SNMP credential to the AP, applies the device template, records
        // the added time and starts client discovery, in that order.
        associateCredentialAndTemplate(apMoObj, apDetails,templateName);

        //Hardware info 
        updateHardwareDetails(apMoObj, wirelessAPProps);

        // Gives the new object a default interface on its own address with mask 255.255.255.0.
        DiscoveryUtil.getInstance().addDefaultInterface(apDeviceName, apDetails.getIpAddress(), "255.255.255.0");
        WLCStatsDataSaver.deleteData(ssidStatsPdID);
        String wlcMoName = wirelessAPProps.getProperty("REPORTSERVER");
        // For controllers reached by REST API, the AP gets the controller's REST credential and
        // its template is applied through the REST utility as well.
        if (isRestAPIWLCandAP(wlcMoName)) {
          addCredentialForAP(wlcMoName, moID);
          String template = wirelessAPProps.getProperty("APTEMPLATE");
          RestAPIV2Util.applyDeviceTemplate(apDeviceName, template);
        }

      } else {
        OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.addOpmObjectForAP :: AP Advance Monitoring failed for " + apDeviceName, 4);
      }

    } catch (Exception e1) {
      e1.printStackTrace();
      return false;
    }
    // Returns whether the OpManager object was added. An exception also yields false.
    return opmObjAdded;
  }

  private long getSSIDStatsPolledDataID(String agentName ){
    //Quotes are doubled as the name is part of the SQL text
    String escapedAgentName = agentName == null ? null : agentName.replace("'", "''");
    // The polled data is looked up by the AP name as agent and the fixed poll name
    // "WLCAPSSIDStats".
    return DBQueryUtil.getDataAsLong("SELECT ID FROM PolleDdata WHERE agent='"+escapedAgentName+"' and name='"+"WLCAPSSIDStats"+"'");
  }

  /**
   * Runs the post-add setup steps in a fixed order and logs the time each step takes. An exception
   * in any step skips all later steps, including client discovery, and is only printed.
   */
  private void associateCredentialAndTemplate(ManagedObject apMoObj, WLCAPDetails apDetails, String deviceTemplateName) {
    try {
      long time = System.currentTimeMillis();
      OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.associateCredentialAndTemplate :: AP Advance Monitoring : get AP OPM Object : " + (System.currentTimeMillis() - time), 4);

      time = System.currentTimeMillis();
      // The controller's MOID comes from the device cache, not from the database.
      // updateAPCredential needs it to look up the controller's credential.
      long wlcMOID = DeviceCacheHandler.getInstance().getDevice(apDetails.getReportServer()).getMoID();
      OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.associateCredentialAndTemplate ::AP Advance Monitoring : get WLC MO Object : " + (System.currentTimeMillis() - time), 4);

      time = System.currentTimeMillis();
      updateAPCredential(wlcMOID, apDetails.getReportServer(), apMoObj.getName());
      OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.associateCredentialAndTemplate ::AP Advance Monitoring : updateAPCredential : " + (System.currentTimeMillis() - time), 4);

      time = System.currentTimeMillis();
      applyDeviceTemplate(apMoObj.getName(), deviceTemplateName);
      OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.associateCredentialAndTemplate ::AP Advance Monitoring : applyDeviceTemplate : " + (System.currentTimeMillis() - time), 4);

      time = System.currentTimeMillis();
      MODBUtil.getInstance().updateAddedTimeForWLC(apMoObj);
      OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.associateCredentialAndTemplate ::AP Advance Monitoring : updateAddedTimeForWLC : " + (System.currentTimeMillis() - time), 4);

      //initiating client discovery for newly added AP
      WLCThreadDispatcher.getInstance().initateAPClientDiscovery(apMoObj.getName(), apDetails.getMacInDecimal());
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Resolves the template name to its ID, loads that template's package definition and applies it
   * to the AP. Any failure is printed and the AP keeps its current type settings.
   */
  private void applyDeviceTemplate(String apDeviceName, String deviceTemplateName) {
    try {
      ApplyDeviceType adt = new ApplyDeviceType();
      long typeid = DevicePackageHandler.getInstance().getDeviceTemplateID(deviceTemplateName);
      Element elem = DevicePackageHandler.getInstance().getDevicePackageContent(typeid);
      adt.applyDeviceType(apDeviceName, elem);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * For controllers in addedList, copies each controller's SNMP credential to its
   * advance-monitored APs. For controllers in removedList, deletes the SNMP credential mappings of
   * all their APs. Either list may be null, which skips that half.
   */
  public void updateCredentialForAPs(Vector addedList, Vector removedList) {
    try {
      if(addedList!=null){
        SelectQueryImpl sqi = new SelectQueryImpl(new Table("APDetails"));
        sqi.addSelectColumn(new Column("APDetails", "*"));
        sqi.addSelectColumn(new Column("ManagedObject", "*"));
        // APDetails.REPORTSERVER is joined to ManagedObject.NAME, so the joined ManagedObject row
        // is the controller's. Its MOID is the controller's MOID passed to updateAPCredential
        // below.
        sqi.addJoin(new Join("APDetails", "ManagedObject", new String[]{"REPORTSERVER"}, new String[]{"NAME"}, 2));
        Criteria crit = new Criteria(new Column("APDetails", "REPORTSERVER"), addedList.toArray(),8);
        crit = crit.and(new Criteria(new Column("APDetails", "ADVANCEMONITORING"), "true",0));
        sqi.setCriteria(crit);
        DataObject apDetailsDO = DataAccess.get(sqi);
        Iterator<Row> itr = apDetailsDO.getRows("APDetails");
        while (itr.hasNext()) {
          Properties wirelessMOProps=new Properties();
          Row row = itr.next();
          Row moRow = apDetailsDO.getRow("ManagedObject",row);
          updateAPCredential(Long.parseLong(moRow.get("MOID").toString()),row.get("REPORTSERVER").toString(), row.get("NAME").toString());
        }
      }
      if(removedList!=null){
        // getAPMoIDs returns the MOIDs of every AP reported by the removed controllers, whether
        // advance-monitored or not.
        DataAccess.delete(new Criteria(new Column("SNMPCredentialMap","MOID"),getAPMoIDs(removedList),8));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Gives the AP the SNMP credential used by its controller. Controllers with REST API access are
   * skipped, as their APs get a REST credential in addCredentialForAP instead.
   */
  private void updateAPCredential(Long wlcMoID, String reportServer, String apDeviceName) {

    try {

      if (RESTAPIUtil.getInstance().isRestAPIDevice(wlcMoID)) {
        return;
      }
      //Associate Credential to AP.
      Properties snmpCredential = new Properties();
      snmpCredential.setProperty("name",apDeviceName);
      //Get WLC SnmpCredential.
      String snmpCredentialName = CredentialsUtil.getInstance().getSnmpCredentialName(wlcMoID);
      snmpCredential.setProperty("snmpCredentialName",snmpCredentialName);
      snmpCredential.setProperty("reportServer",reportServer);
      APIUtil.getInstance().updateDevicePasswordForAccessPoint(snmpCredential);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Builds the OpManagerObject that replaces a plain AP object, with the given MOID. It takes the
   * name from the lower-case "name" key, while createAndSaveAPMO reads "NAME". SNMP settings are
   * copied from the controller.
   */
  private ManagedObject createAndSaveAPOpmObject(String wlcMoName, Properties wirelessAPProps,Long moID,String templateName) {

    try {
      OpManagerObject apDetails =  new OpManagerObject();

      String apMOName = wirelessAPProps.getProperty("name"); //No I18N
      apDetails.setName(wirelessAPProps.getProperty("name")); //No I18N

      wirelessAPProps.setProperty("type", "WirelessAccessPoint");  //No I18N

      Properties moProps = new Properties();
      moProps.setProperty("tester", "usertest"); //No I18N
      moProps.setProperty("uClass", "com.adventnet.me.opmanager.statuspoll.OpManagerStatusPoller");  //No I18N
      apDetails.setProperties(moProps);

      apDetails.setProperties(filterAPProps(wirelessAPProps));

      apDetails.setType(templateName);
      apDetails.setIsContainer(false);
      apDetails.setIsRouter(false);
      apDetails.setCategory("WirelessAccessPoint");
      apDetails.setSysOID(templateName);
      apDetails.setEncoding(NmsUtil.getParameter("CHAR_ENCODING"));  //No I18N
      apDetails.setClassname("OpManagerObject");  //No I18N
      apDetails.setDnsName(apDetails.getIpAddress());

      wirelessAPProps.setProperty("type", "WirelessAccessPoint");  //No I18N
      // MOID Should be old one
      apDetails.setMoID(moID);
      apDetails.setMacAddress(wirelessAPProps.getProperty("MACADDRESS"));

      OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.createAndSaveAPOpmObject.DEBUG : MOID setting in AP OpManager Object"+apDetails.getName()+" is, "+apDetails.getMoID()+", MOID in Property"+wirelessAPProps.getProperty("moID"),1);

      try{
        // Community, user, context and version come from the controller, since AP polling goes
        // through it. A lookup failure is printed and the object is still added, without these
        // settings.
        TopoObject wlcTopoObject=(TopoObject) topoAPI.getByName(wlcMoName);
        apDetails.setCommunity(wlcTopoObject.getCommunity());
        apDetails.setUserName(wlcTopoObject.getUserName());
        apDetails.setContextName(wlcTopoObject.getContextName());
        apDetails.setVersion(wlcTopoObject.getVersion());
        if (isRestAPIWLCandAP(wlcTopoObject.getName())) {
          apDetails.setIsSNMP(false);
        }
      }catch(Exception e){
        e.printStackTrace();
      }

      boolean objectAdded = false;
      try {
        objectAdded = topoAPI.addObject(apDetails);
      } catch (Exception e) {
        e.printStackTrace();
      }

      // On a failed add the APDetails row is deleted locally and, with the flag true, on the
      // central server too. null tells deleteAndAddAPOpmObj the replacement failed.
      if (!objectAdded) {
        deleteAPDetails(apMOName, true);
        OpManagerLogger.WIRELESS_OUT.fail("WLCTopoUtil.createAndSaveAPOpmObject :: wirlessMO not saved : " + apDetails.getName() + ", for WLC" + wlcMoName, new RuntimeException("APObject not saved"));
        return null;
      }

      OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.createAndSaveAPOpmObject.DEBUG : MOID after saving AP OpManager Object"+apDetails.getName()+" is, "+apDetails.getMoID()+", MOID in Property"+wirelessAPProps.getProperty("moID"),1);
      return apDetails;

    } catch (Exception e) {
      OpManagerLogger.WIRELESS_ERR.fail("WLCTopoUtil.createAndSaveAPMO :: Exception while saving wireless managedobject for  " + wlcMoName + ". wireless managed object :" + wirelessAPProps, e);
      e.printStackTrace();
      return null;

    }
  }

  /**
   * Writes hardware inventory for the AP from the given properties and the object's vendorID. HW_
   * keys with no value are written as null so they are cleared. The serial number is also copied
   * to the custom field, even when it is null.
   */
  public void updateHardwareDetails(ManagedObject apMoObj, Properties prop) {
    try {
      String deviceName = apMoObj.getName();
      //Add Hardware Inventory Details for AP
      HardwareSensorUtil.populateHardwareComponentTable(apMoObj, "Added");
      HashMap hardwareInfoMap = new HashMap();
      String vendorID = apMoObj.getProperties().getProperty("vendorID");
      if (vendorID != null) {
        // A vendorID that is not a number makes parseLong throw, and the catch skips the whole
        // hardware and custom field update.
        hardwareInfoMap.put("HW_MANUFACTURER", DevicePackageHandler.getInstance().getVendorName(Long.parseLong(vendorID)));
      }
      String model = prop.getProperty("MODEL");
      if (model != null) {
        hardwareInfoMap.put("HW_MODEL", model);
      }
      String serialNumber = prop.getProperty("SERIALNUMBER");
      if (serialNumber != null) {
        hardwareInfoMap.put("HW_SERIALNUMBER", serialNumber);
      }
      String softwareVersion = prop.getProperty("SOFTWAREVERSION");
      if (softwareVersion != null) {
        hardwareInfoMap.put("HW_OSVERSION", softwareVersion);
      }
      hardwareInfoMap.put("HW_UUID", null);
      hardwareInfoMap.put("HW_OS", null);
      hardwareInfoMap.put("HW_ARCHITECTURE", null);
      hardwareInfoMap.put("HW_SERVICETAG", null);
      Timestamp st = new Timestamp(System.currentTimeMillis());
      hardwareInfoMap.put("LAST_UPDATED_TIME", st);
      hardwareInfoMap.put("MOID", apMoObj.getMoID());
      HardwareSensorUtil.addOrUpdateHardwareInfo(hardwareInfoMap);

      //Updating Serial Number in Custom fields
      CustomFieldsDBUtil.getInstance().updateSerialNumberCustomField(deviceName, serialNumber);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Adds a newly found AP straight into advance monitoring. It generates a new MOID, writes an
   * APDetails row marked as monitored, then adds the object to the topology. Synchronized, so the
   * AP limit check and the count increment cannot interleave with createAndSaveAPMO.
   */
  public synchronized OpManagerObject createAndSaveAPOpmObject(String wlcMoName, Properties wirelessAPProps,String templateName){

    if (LicenseFrameWorkAPI.getInstance().isModuleCountReached(16)) {
    }

    if (WLCAPDiscovery.isAPMaxCountReached()) {
      OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.createAndSaveAPOpmObject : Maximum count reached for Access points", 1);
      return null;
    }

    try {
      OpManagerObject apOPMDetails =  new OpManagerObject();

      String apMOName = wirelessAPProps.getProperty("NAME");
      apOPMDetails.setName(wirelessAPProps.getProperty("NAME"));

      wirelessAPProps.setProperty("type", "WirelessAccessPoint");  //No I18N

      Properties moProps = new Properties();
      moProps.setProperty("tester", "usertest"); //No I18N
      moProps.setProperty("uClass", "com.adventnet.me.opmanager.statuspoll.OpManagerStatusPoller");  //No I18N
      apOPMDetails.setProperties(moProps);

      apOPMDetails.setProperties(filterAPProps(wirelessAPProps));

      apOPMDetails.setType(templateName);
      apOPMDetails.setIsContainer(false);
      apOPMDetails.setIsRouter(false);
      apOPMDetails.setCategory("WirelessAccessPoint");
      apOPMDetails.setSysOID(templateName);
      apOPMDetails.setEncoding(NmsUtil.getParameter("CHAR_ENCODING"));  //No I18N
      apOPMDetails.setClassname("OpManagerObject");  //No I18N
      String ipAddress=wirelessAPProps.getProperty("IPADDRESS");
      apOPMDetails.setIpAddress(ipAddress);
      apOPMDetails.setDnsName(apOPMDetails.getIpAddress());
      // An IPADDRESS property that is missing leaves getIpAddress null, so the check below throws
      // and the catch returns null.
      apOPMDetails.setDisplayName(wirelessAPProps.getProperty("APNAME"));

      boolean isTopoObjPresent = DiscoverySettingsApi.getHandle().checkIP(apOPMDetails.getIpAddress());
      if(isTopoObjPresent){
        OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.createAndSaveAPOpmObject : [AutoStartAdvanceMonitoring] "+apOPMDetails.getIpAddress()+" is already added as OpmanagerObject",1);//No I18N
      }
      String defaultIpAddress="0.0.0.0";
      if(apOPMDetails.getIpAddress().equals(defaultIpAddress)){
        OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.addOpmObjectForAP : Advance Monitoring failed because IPAddress is 0.0.0.0",1);//No I18N
        return null;
      }

      WritableDataObject wDO = new WritableDataObject();
      Row row = new Row("MANAGEDOBJECTID");
      wDO.addRow(row);
      // Inserting an empty MANAGEDOBJECTID row lets the database generate the MOID, which is then
      // read back from the same row.
      DataAccess.add(wDO);
      if (NmsUtil.getServerRole() == 2) {
        ITOMEEDataTransfer.getInstance().sendData(wDO, 373, 0, 2);
      }
      Long moID = (Long) row.get("MOID");
      OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.createAndSaveAPOpmObject : [AutoStartAdvanceMonitoring]  New MOID is generated for AP: "+wirelessAPProps.getProperty("NAME")+", New MOID: " + moID,1);
      apOPMDetails.setMoID(moID);

      try{
        TopoObject wlcTopoObject=(TopoObject) WLCTopoUtil.topoAPI.getByName(wlcMoName);
        apOPMDetails.setCommunity(wlcTopoObject.getCommunity());
        apOPMDetails.setUserName(wlcTopoObject.getUserName());
        apOPMDetails.setContextName(wlcTopoObject.getContextName());
        apOPMDetails.setVersion(wlcTopoObject.getVersion());
      } catch(Exception e){
        e.printStackTrace();
      }

      // The APDetails row is written before the topology add. On failure it is deleted locally
      // only, because it is sent to the central server only after the add succeeds.
      DataObject apDetailsDO=addAPDetails(wirelessAPProps,apOPMDetails, true);
      OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.createAndSaveAPOpmObject : [AutoStartAdvanceMonitoring] APDetails added in DB: "+apOPMDetails.getName()+", for WLC"+wlcMoName ,1);

      TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");  //No I18N

      boolean objectAdded = false;
      try {
        objectAdded = topoAPI.addObject(apOPMDetails);
      } catch (Exception e) {
        e.printStackTrace();
      }

      if (!objectAdded) {
        deleteAPDetails(apMOName, false);
        OpManagerLogger.WIRELESS_OUT.fail("WLCTopoUtil.createAndSaveAPOpmObject : [AutoStartAdvanceMonitoring] wirlessMO not saved : " + apOPMDetails.getName() + ", for WLC" + wlcMoName, new RuntimeException("APObject not saved"));
        return null;
      }
      // The AP count rises only after a successful add; handleAPDeletion and handleWLCDeletion
      // lower it again.
      WLCAPDiscovery.increamentAndGetAPCount();

      //sending bulk...
      if (NmsUtil.getServerRole() == 2) {
        ITOMEEDataTransfer.getInstance().sendData(apDetailsDO, 373, 0, 2);
      }

      // Read back from the database, so the setup steps work from the row that was just saved.
      WLCAPDetails apDetails = WLCDBUtils.getAPDetails(apOPMDetails.getName());

      //associate Credential to AP & Apply DeviceTemplate.
      associateCredentialAndTemplate(apOPMDetails, apDetails, templateName);

      //Hardware info
      updateHardwareDetails((ManagedObject) apOPMDetails, wirelessAPProps);
      
      //Add default interface        
      DiscoveryUtil.getInstance().addDefaultInterface(apOPMDetails.getName(), apOPMDetails.getIpAddress(), "255.255.255.0");
      
      OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil..createAndSaveAPOpmObject : [AutoStartAdvanceMonitoring] Completed for AP " + apOPMDetails.getName() + ", for WLC" + wlcMoName, 1);
      return apOPMDetails;

    } catch (Exception e) {
      OpManagerLogger.WIRELESS_ERR.fail("WLCTopoUtil.createAndSaveAPMO :: Exception while saving wireless managedobject for  " + wlcMoName + ". wireless managed object :" + wirelessAPProps, e);
      e.printStackTrace();
      return null;

    }
  }

  /**
   * Builds and saves a plain ManagedObject for an AP that is not advance-monitored. Its classname
   * is APDetails, and its APDetails row is marked as not monitored. The caller may pass moID to
   * reuse an MOID.
   */
  public synchronized ManagedObject createAndSaveAPMO(String wlcMoName, Properties wirelessAPProps){

    if (WLCAPDiscovery.isAPMaxCountReached()) {
      OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.createAndSaveAPOpmObject : Maximum count reached for Access points", 1);
      return null;
    }

    try {
      ManagedObject apDetails =  new ManagedObject();

      String apMOName = wirelessAPProps.getProperty("NAME");
      apDetails.setName(wirelessAPProps.getProperty("NAME"));
      apDetails.setDisplayName(wirelessAPProps.getProperty("APNAME"));

      String moIDStr = wirelessAPProps.getProperty("moID");

      Long moID = 0L;
      // Without moID a new MOID is generated, as for a new AP. With moID, as from
      // deleteOpmObjectForAP, that MOID is inserted again. For example, moID "1234" gives a
      // MANAGEDOBJECTID row and object both with MOID 1234.
      if(moIDStr == null) {
        WritableDataObject wDO = new WritableDataObject();
        Row row = new Row("MANAGEDOBJECTID");
        wDO.addRow(row);
        DataAccess.add(wDO);

        moID = (Long) row.get("MOID");

        OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.createAndSaveAPMO.DEBUG :: New MOID is generated for AP: "+wirelessAPProps.getProperty("NAME")+", New MOID: " + moID,1);
      } else {
        OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.createAndSaveAPMO.DEBUG :: Saving old MOID in MANAGEDOBJECTID table: "+wirelessAPProps.getProperty("NAME")+", old MOID: " + moIDStr,1);
        moID = Long.parseLong(moIDStr);

        DataObject wDO = new WritableDataObject();
        Row row = new Row("MANAGEDOBJECTID");
        row.set("MOID", moID);
        wDO.addRow(row);
        DataAccess.add(wDO);
      }

      apDetails.setMoID(moID);
      OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.createAndSaveAPMO.DEBUG :: MOID setted in ManagedObject instance: "+wirelessAPProps.getProperty("NAME")+", MOID: " + moID,1);

      apDetails.setClassname("APDetails");

      wirelessAPProps.setProperty("type", "WirelessAccessPoint");  //No I18N

      Properties moProps = new Properties();
      moProps.setProperty("tester", "usertest"); //No I18N
      moProps.setProperty("uClass", "com.adventnet.me.opmanager.statuspoll.OpManagerStatusPoller");  //No I18N
      apDetails.setProperties(moProps);

      apDetails.setProperties(filterAPProps(wirelessAPProps));

      // addAPDetails takes CONNECTIVITYSTATUS out of wirelessAPProps, so after this call the
      // caller's properties no longer hold it.
      DataObject apDetailsDO=addAPDetails(wirelessAPProps,apDetails, false);

      boolean objectAdded = false;
      try {
        objectAdded = topoAPI.addObject(apDetails);
      } catch (Exception e) {
        e.printStackTrace();
      }

      // On a failed add the APDetails row is deleted locally only; it has not yet been sent to the
      // central server.
      if (!objectAdded) {
        deleteAPDetails(apMOName, false);
        OpManagerLogger.WIRELESS_OUT.fail("WLCTopoUtil.createAndSaveAPMO :: wirlessMO not saved : " + apDetails.getName() + ", for WLC" + wlcMoName, new RuntimeException("APObject not saved"));
        return null;
      }
      WLCAPDiscovery.increamentAndGetAPCount();
      //sending bulk...
      if (NmsUtil.getServerRole() == 2) {
        ITOMEEDataTransfer.getInstance().sendData(apDetailsDO, 373, 0, 2);
      }

      OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.createAndSaveAPMO.DEBUG :: MOID after saving ManagedObject in DB using topoDB: "+apDetails.getName()+", MOID: "+ moID +", MOID in MO Object: " + apDetails.getMoID(), 1);
      return apDetails;

    } catch (Exception e) {
      OpManagerLogger.WIRELESS_ERR.fail("WLCTopoUtil.createAndSaveAPMO :: Exception while saving wireless managedobject for  " + wlcMoName + ". wireless managed object :" + wirelessAPProps, e);
      e.printStackTrace();
      return null;

    }
  }

  /**
   * Deletes the AP's plain object and creates its OpManagerObject with the same MOID. The
   * controller named in REPORTSERVER supplies the SNMP settings. Synchronized with the create
   * methods so the swap cannot interleave with them.
   */
  private synchronized boolean deleteAndAddAPOpmObj(ManagedObject apMoObj, Properties wirelessAPProps,Long moID,String templateName){

    try {
      if (LicenseFrameWorkAPI.getInstance().isModuleCountReached(16)) {
      }

      TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");  //No I18N

      String wlcMoName = wirelessAPProps.getProperty("REPORTSERVER");

      boolean objDeleted = topoAPI.deleteObject(apMoObj);
      OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.deleteAndAddAPOpmObj : Deleted AP :: " + NmsUtil.getLogMOProps(wirelessAPProps), 1);
      // A failed delete returns false, so the caller does not treat the object as replaced.
      if (!objDeleted) {
        return false;
      }

      if (createAndSaveAPOpmObject(wlcMoName, wirelessAPProps,moID,templateName) != null) {
        return true;
      }
      return false;

    } catch (Exception e) {
      OpManagerLogger.WIRELESS_ERR.fail("WLCTopoUtil.createAndUpdateAPOpmObj :: Exception while saving wireless managedobject. wireless managed object :" + wirelessAPProps, e);
      e.printStackTrace();
      return false;
    }

  }
  
  /**
   * Takes a map of AP name to new status, such as {ap1=Removed, ap2=Active}, and updates each
   * matching APDetails row with one query. Names without a row are ignored. Entries are removed
   * from the map as they are used, so the caller's map shrinks.
   */
  public void updateConnectivityStatus(Properties connectivityProps) throws DataAccessException { 
     try{
         if(connectivityProps.isEmpty()){
             return;
         }
         
         Set<Object> keys = connectivityProps.keySet();
         String[] apNames = new String[keys.size()];
         keys.toArray(apNames);

         SelectQueryImpl sqi = new SelectQueryImpl(new Table("APDetails")); //No I18N
         sqi.addSelectColumn(new Column("APDetails", "*")); //No I18N
         Criteria selCrit = new Criteria(new Column("APDetails", "NAME"), apNames, 8);
         sqi.setCriteria(selCrit);
         DataObject doj = DataAccess.get(sqi);
         Iterator<Row> itr = doj.getRows("APDetails");

         while (itr.hasNext()) {
             Row dRow = itr.next();
             String apName = ((String) dRow.get("NAME"));
             if (dRow != null) {
                 dRow.set("CONNECTIVITYSTATUS", connectivityProps.remove(apName));
                 doj.updateRow(dRow);
             }
         }

         // updateDataObject updates the rows locally and, when the server role is 2, also sends
         // them to the central server.
         this.updateDataObject(doj); 
     }catch(Exception e){
       e.printStackTrace();
     }
  }

  /**
   * Writes the given values into the AP's APDetails row. Keys are upper-cased and kept only if
   * includeProperty allows them, so {"ipAddress": x} updates IPADDRESS while a key like "MODEL" is
   * ignored. A missing row throws RuntimeException.
   */
  public void updateAPDetails(Properties wirelessMOProps,String name) throws DataAccessException {
    OpManagerLogger.WIRELESS_OUT.log("WirelessTopoUtil.updateAPDetails.DEBUG ::  for Update  " +wirelessMOProps+" | "+"name : "+name ,1);

    SelectQueryImpl sqi = new SelectQueryImpl(new Table("APDetails")); //No I18N
    sqi.addSelectColumn(new Column("APDetails", "*")); //No I18N
    Criteria selCrit = new Criteria(new Column("APDetails", "NAME"), name, 0);
    sqi.setCriteria(selCrit);
    DataObject doj = DataAccess.get(sqi);
    Row dRow = doj.getRow("APDetails");

    if(dRow != null){
      for( Object columnName:wirelessMOProps.keySet()){
        if (!includeProperty(columnName.toString().toUpperCase())) {
          continue;
        }
        dRow.set(columnName.toString().toUpperCase(),wirelessMOProps.get(columnName));
      }
      doj.updateRow(dRow);

      updateDataObject(doj);
    } else {
      OpManagerLogger.WIRELESS_ERR.log("WirelessTopoUtil.updateAPDetails :: No APDetails object found for  " +wirelessMOProps+" | "+"name : "+name ,1);
      throw new RuntimeException("No APDetails object found for " + name);
    }
  }

  /**
   * Deletes the AP's APDetails row locally. The delete goes to the central server only when asked
   * and the server role is 2; callers pass false when the row was never sent there.
   */
  public void deleteAPDetails(String apMoName, boolean deleteInCentral) {
    try {
      Criteria apDetailsCriteria = new Criteria(new Column("APDetails", "NAME"), apMoName, 0);
      DataAccess.delete(apDetailsCriteria);
      if(deleteInCentral && NmsUtil.getServerRole() == 2){
        ITOMEEDataTransfer.getInstance().sendDeleteCriteria(apDetailsCriteria, 373, 1);
      }
      OpManagerLogger.WIRELESS_OUT.log("WirelessTopoUtil.deleteAPDetails :: for AP MoName: " + apMoName, 1);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds the APDetails row from the properties, keeping only columns allowed by includeProperty.
   * The match is case-sensitive here, unlike updateAPDetails. The stored row is a clone; the
   * original is returned for the central server send.
   */
  private DataObject addAPDetails(Properties wirelessMOProps,ManagedObject apDetails, boolean advanceMonitored) throws DataAccessException {
    DataObject apDetailsDO = new WritableDataObject();
    Row row=new Row("APDetails");
    String connectivityStatus = (String) wirelessMOProps.remove("CONNECTIVITYSTATUS");

    for(Object columnName:wirelessMOProps.keySet()){
      String column = columnName.toString();
      if (!includeProperty(column)) {
        continue;
      }
      row.set(column,wirelessMOProps.get(columnName));
    }
    // MOID and NAME come from the managed object, so they replace any same-named property set
    // above.
    row.set("MOID", apDetails.getMoID());
    row.set("NAME", apDetails.getName());
    // A lower-case "ipAddress" property, if present, replaces the IPADDRESS value copied above.
    if (wirelessMOProps.getProperty("ipAddress") != null) {
      row.set("IPADDRESS", wirelessMOProps.getProperty("ipAddress"));
    }
    row.set("ADVANCEMONITORING", advanceMonitored+"");
    // Poll times start at 0, so the first client and SSID polls see the AP as never polled.
    row.set("LASTCLIENTPOLLTIME", 0L);
    row.set("LASTSSIDPOLLTIME", 0L);
    // A missing or empty status is stored as "Active".
    if(connectivityStatus == null || connectivityStatus.equals("")){
      row.set("CONNECTIVITYSTATUS", "Active"); //No I18N
    }else{
      row.set("CONNECTIVITYSTATUS", connectivityStatus);
    }
    
    apDetailsDO.addRow(row);
    DataAccess.add((DataObject)apDetailsDO.clone());
    return apDetailsDO;
  }

  /**
   * Fixed list of eight APDetails columns that may be copied from properties, matched exactly,
   * including case. Any other key is dropped.
   */
  private boolean includeProperty(String columnName) {
    if(columnName.equals("MACADDRESS")){//No I18N
      return true;
    }

    if(columnName.equals("IPADDRESS")){//No I18N
      return true;
    }

    if(columnName.equals("CHANNEL")){//No I18N
      return true;
    }

    if(columnName.equals("MACINDECIMAL")){//No I18N
      return true;
    }

    if(columnName.equals("ADVANCEMONITORING")){//No I18N
      return true;
    }

    if(columnName.equals("REPORTSERVER")){//No I18N
      return true;
    }

    if(columnName.equals("MOID")){//No I18N
      return true;
    }

    if(columnName.equals("NAME")){//No I18N
      return true;
    }
    return false;
  }

  /**
   Deletes the Rogue AP data of the WLC and saves the discovered data.
   Nothing is deleted or saved when no data was discovered.
   */
  public void deleteAndSaveRogueSSID(String wlcMOName, Map<String, WLCDiscoverdData> dataToSave){
    if(dataToSave.isEmpty()){
      OpManagerLogger.WIRELESS_OUT.log("WirelessTopoUtil.deleteAndSaveRogueSSID : No Rogue SSIDs discovered for " +wlcMOName+", no data to delete and save.",1);
      return;
    }
    // This delete is local only; the central server gets the new data as a file after the save
    // succeeds.
    Criteria criteria=new Criteria(new Column("WLCRogueAPDetails","PARENTKEY"),wlcMOName,0);
    try{
      DataAccess.delete(criteria);
      saveRogueAPDetails(wlcMOName, dataToSave);
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Writes the discovered rogue APs to a bulk file, one line per AP, with the nine fields in table
   * column order. It then loads the data by batch insert or by the file loader. On success it
   * writes an audit entry, sends the file to the central server when the role is 2, and deletes
   * the file.
   */
  private void saveRogueAPDetails(String wlcMOName, Map<String, WLCDiscoverdData> dataToSave) {

    FileWriter fstream = null;
    BufferedWriter out = null;
    String fileName = IntfBulkFileHandler.createFile("WLCRogueAPDetails");
    File dataFile = new File(fileName);
    try {
      // The file must resolve inside the server.home directory with no ".." in its path, or
      // nothing is written or loaded.
      if (dataFile.getCanonicalPath().contains("..") || !dataFile.getCanonicalPath().startsWith(new File(System.getProperty("server.home")).getCanonicalPath())) {  //No I18N
        OpManagerLogger.WIRELESS_ERR.log("WirelessTopoUtil.saveRogueAPDetails : Persist WLCRogueAPDetails in bulk operation failed, since filepath is invalid/outof scope", 1);  //No I18N
        return;
      }
      fstream = new FileWriter(dataFile);
      out = new BufferedWriter(fstream);
      for( String instanceKey : dataToSave.keySet()) {
        WLCDiscoverdData discoveredAPData = dataToSave.get(instanceKey);
        StringBuilder sb = new StringBuilder();
        sb.append(discoveredAPData.get("SSIDNAME") + DBDumpUtil.COLUMN_SEPERATOR);
        sb.append(discoveredAPData.get("MACADDRESS") + DBDumpUtil.COLUMN_SEPERATOR);
        sb.append(discoveredAPData.get("IPADDRESS") + DBDumpUtil.COLUMN_SEPERATOR);
        sb.append(discoveredAPData.get("CHANNEL") + DBDumpUtil.COLUMN_SEPERATOR);
        sb.append(discoveredAPData.get("CLIENTCOUNT") + DBDumpUtil.COLUMN_SEPERATOR);
        sb.append(discoveredAPData.get("DETECTEDTIME") + DBDumpUtil.COLUMN_SEPERATOR);        
        // The map key becomes INSTANCE and the controller name becomes PARENTKEY, second to last
        // on the line. loadDataFromFileInCentral reads the controller name from that position.
        sb.append(instanceKey + DBDumpUtil.COLUMN_SEPERATOR);
        sb.append(wlcMOName + DBDumpUtil.COLUMN_SEPERATOR);
        sb.append(discoveredAPData.get("APNAME") + DBDumpUtil.ROW_SEPERATOR);
        out.write(sb.toString());
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      try {
        if (out != null) {
          out.close();
        }
        if (fstream != null) {
          fstream.close();
        }        
      }
      catch (Exception exc) {
        exc.printStackTrace();
      }
    }
    boolean dumpStatus = false;
    // On the database named in this check, without a BCP file, rows are inserted through JDBC
    // batches instead of the file loader.
    if ((PureServerUtils.getDatabaseName().equalsIgnoreCase("MSSQL")) && (!isBCPPresent())) { //No I18N
      OpManagerLogger.WIRELESS_OUT.log("WirelessTopoUtil.saveRogueAPDetails : BCP not available, executing batch insert "+wlcMOName+", discovered data count: "+dataToSave.size(),1);
      dumpStatus = insertBulkRogueAPData(wlcMOName, dataToSave);
      OpManagerLogger.WIRELESS_OUT.log("WirelessTopoUtil.saveRogueAPDetails : Batch insert status for "+wlcMOName+", is "+dumpStatus,1);
    }
    else {
      OpManagerLogger.WIRELESS_OUT.log("WirelessTopoUtil.saveRogueAPDetails : going to save data by loadDataFromFile for WLC "+wlcMOName+", discovered data count: "+dataToSave.size(),1);
      dumpStatus = DBDumpUtil.getInstance().loadDataFromFile(fileName, "WLCRogueAPDetails", DBDumpUtil.COLUMN_SEPERATOR, null, null, ERRFILENAME, false);
    }
    // When loading fails, no audit is written, nothing is sent and the file stays on disk.
    if (dumpStatus) {
         
          Properties auditProps = new Properties();
          auditProps.put("TIME", System.currentTimeMillis() + "");
          auditProps.put("USERNAME", "System");
          auditProps.put("MOID", DeviceCacheHandler.getInstance().getDevice(wlcMOName).getMoID() + "");
          auditProps.put("LEVEL", 3);
          Map auditOperations = OpManagerServerUtil.auditOperations;
           
          String message = "webclient.discovery.wireless.roguessid.discovered";
            
          String operationID = auditOperations.get(message) + "";
           
          auditProps.put("OPERATIONID", operationID);
           
          Object[] args = {dataToSave.size() + ""};
          
          // The count of saved entries fills the message's first placeholder; for 12 rogue APs the
          // args are {"12"}.
          message = MessageFormat.format(NmsUtil.GetString(message), args);
          auditProps.put("DESCRIPTION", message);
            
          try {
            auditProps.put("CLIENTADDRESS", InetAddress.getLocalHost().getCanonicalHostName());
          }
          catch (Exception ex) {
            auditProps.put("CLIENTADDRESS", "localhost");
          }
            
          AuditUtil.getInstance().auditEntry(auditProps);      
        
      if (NmsUtil.getServerRole() == 2) {
        NOCServerCommAPI.getInstance().copyAndSendHPFile(fileName, "WLCRogueAPDetails", 1, 1);
        OpManagerLogger.WIRELESS_OUT.log("WirelessTopoUtil.saveRogueAPDetails: file sent to central for WLC: "+wlcMOName+", data count: "+dataToSave.size(),1);
      }
      DBDumpUtil.getInstance().deleteFile(fileName);
    }
  }
  
  /**
   * Inserts the rogue AP records with one prepared statement in the same column order as the bulk
   * file. It returns true only when every batch succeeds.
   */
  private boolean insertBulkRogueAPData(String wlcMOName, Map<String, WLCDiscoverdData> dataToSave)
  {
    boolean ret = false;
    String query = new String("INSERT INTO WLCRogueAPDetails (SSIDNAME, MACADDRESS, IPADDRESS, CHANNEL, CLIENTCOUNT, DETECTEDTIME, INSTANCE, PARENTKEY, APNAME) VALUES" +
          " " + "(?, ?, ?, ?, ?, ?, ?, ?, ?)"); //No I18N
    PreparedStatement stmt = null;
    try {      
      int rowCount = 0;
      boolean batchFailed = false;
      stmt = NmsUtil.relapi.getPreparedStatement(query);
      for(String instanceKey : dataToSave.keySet()) {
        rowCount++;
        WLCDiscoverdData discoveredAPData = dataToSave.get(instanceKey);     
        stmt.setString(1, discoveredAPData.get("SSIDNAME"));
        stmt.setString(2, discoveredAPData.get("MACADDRESS"));
        stmt.setString(3, discoveredAPData.get("IPADDRESS"));
        stmt.setString(4, discoveredAPData.get("CHANNEL"));
        stmt.setString(5, discoveredAPData.get("CLIENTCOUNT"));
        stmt.setString(6, discoveredAPData.get("DETECTEDTIME"));
        stmt.setString(7, instanceKey); 
        stmt.setString(8, wlcMOName);
        stmt.setString(9, discoveredAPData.get("APNAME"));
        stmt.addBatch();
        
        // The batch is flushed every 500 rows. A failed intermediate batch is printed and cleared,
        // later rows are still attempted, and ret then ends up false.
        if (rowCount % 500 == 0) {
          try
          {
            stmt.executeBatch();
          } catch (BatchUpdateException x) {
            x.printStackTrace();
            batchFailed = true;
          }
          stmt.clearBatch();
        }
      }

      // Sends the rows left after the last full batch. For 1,234 rows, batches run at 500 and
      // 1,000 and this call sends the last 234. A failure here throws into the catch, so the
      // result stays false.
      stmt.executeBatch();

      ret = !batchFailed;
    } catch (Exception x) {
      x.printStackTrace();
    }
    finally {
      OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(null, stmt);
    }
    return ret;
  }

  private boolean isBCPPresent() {

    try {
      // Any exception from the check counts as no BCP file, which sends callers to the batch
      // insert path.
      return NmsUtil.isBCPFilePresent();
    }
    catch (Exception e) {
      OpManagerLogger.WIRELESS_OUT.log("BCP file not present", 1);
    }
    return false;
  }

  /**
   Deletes the Rogue AP data of the controller named in the file and
   persists the data in the file to the table WLCRogueAPDetails.
   On successful data persistence the file is deleted from local disk.*/
  
  public boolean loadDataFromFileInCentral(String dataFileName) {
    FileReader fileReader = null;
    BufferedReader bufferReader = null;
    boolean isLoaded = false;
    PreparedStatement stmt = null;
    try {
      File dataFile = new File(dataFileName);
      // The same path rule as saveRogueAPDetails: a file outside server.home returns false without
      // touching the database.
      if (dataFile.getCanonicalPath().contains("..") || !dataFile.getCanonicalPath().startsWith(new File(System.getProperty("server.home")).getCanonicalPath())) {  //No I18N
          return isLoaded;
      }
      fileReader = new FileReader(dataFile);
      bufferReader = new BufferedReader(fileReader);
      // An empty file gives a null first line, so split throws and the catch leaves the result
      // false.
      String line = bufferReader.readLine();

      // split takes a regex, so the separator is escaped with a backslash to be matched as a
      // literal character.
      String separator = "\\" + DBDumpUtil.COLUMN_SEPERATOR;
      String[] columnData = line.split(separator);
      String wlcMOName=null;
      if(columnData.length==0)
      {
        OpManagerLogger.WIRELESS_OUT.log("WirelessTopoUtil.loadDataFromFileInCentral: Failed", 1);        
          return isLoaded;
      }
      // The second-to-last field is PARENTKEY in the layout written by saveRogueAPDetails. For a
      // nine-field line that is index 7, the controller name.
      wlcMOName=columnData[columnData.length-2];
      OpManagerLogger.WIRELESS_OUT.log("WirelessTopoUtil.loadDataFromFileInCentral: Going to delete Rogue SSID data for : " +wlcMOName+", for received file "+dataFileName, 1);
      Criteria criteria=new Criteria(new Column("WLCRogueAPDetails","PARENTKEY"),wlcMOName,0);
      // All existing rows of this controller are deleted first, so the file's contents replace
      // them instead of adding to them.
      DataAccess.delete(criteria);
      boolean bulkInsert = true;
      if (((PureServerUtils.getDatabaseName().equalsIgnoreCase("MSSQL")) && (!isBCPPresent()))) { //No I18N
        bulkInsert = false;
        OpManagerLogger.WIRELESS_OUT.log("WirelessTopoUtil.loadDataFromFileInCentral : BCP not available, going to execute batch insert "+wlcMOName,1);
      }

      if (!bulkInsert) {
        int rowCount = 0;
        boolean batchFailed = false;

        String query = new String("INSERT INTO WLCRogueAPDetails (SSIDNAME, MACADDRESS, IPADDRESS, CHANNEL, CLIENTCOUNT, DETECTEDTIME, INSTANCE, PARENTKEY, APNAME) VALUES" +
              " " + "(?, ?, ?, ?, ?, ?, ?, ?, ?)"); //No I18N
        stmt = NmsUtil.relapi.getPreparedStatement(query);
        // A do-while, because the first line was already read to find the controller name and must
        // be inserted too.
        do {
          rowCount++;
          // Each line must hold at least nine fields. The values are bound as strings at indexes 0
          // to 8, in the INSERT's column order.
          String[] columnValue = line.split(separator);
          stmt.setString(1, columnValue[0]);
          stmt.setString(2, columnValue[1]);
          stmt.setString(3, columnValue[2]);
          stmt.setString(4, columnValue[3]);
          stmt.setString(5, columnValue[4]);
          stmt.setString(6, columnValue[5]);
          stmt.setString(7, columnValue[6]);
          stmt.setString(8, columnValue[7]);
          stmt.setString(9, columnValue[8]);
          stmt.addBatch();
          if (rowCount % 500 == 0) {
            try {
              stmt.executeBatch();
            }
            catch (BatchUpdateException x) {
              x.printStackTrace();
              batchFailed = true;
            }
            stmt.clearBatch();
          }
        } while ((line = bufferReader.readLine()) != null);

        stmt.executeBatch();

        isLoaded = !batchFailed;
        // The file is deleted only when every batch succeeded, so a failed load leaves it on disk.
        if (isLoaded) {
          DBDumpUtil.getInstance().deleteFile(dataFileName);
        }
        OpManagerLogger.WIRELESS_OUT.log("WirelessTopoUtil.loadDataFromFileInCentral : Batch insert status for "+wlcMOName+", is "+isLoaded,1);
      } else {
        OpManagerLogger.WIRELESS_OUT.log("WirelessTopoUtil.loadDataFromFileInCentral : going to save data by loadDataFromFile for WLC "+wlcMOName,1);
        isLoaded = DBDumpUtil.getInstance().loadDataFromFile(dataFileName, "WLCRogueAPDetails", DBDumpUtil.COLUMN_SEPERATOR, null, null, ERRFILENAME, false);
        if (isLoaded) {
          DBDumpUtil.getInstance().deleteFile(dataFileName);
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      OpManagerLogger.WIRELESS_ERR.fail("WirelessTopoUtil.loadDataFromFileInCentral: Exception while Delete data in Central failed for the file  " + dataFileName, e);
    } finally {
      OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(null, stmt);
      if (fileReader != null) {
        try {
          fileReader.close();
        }
        catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (bufferReader != null) {
        try {
          bufferReader.close();
        }
        catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return isLoaded;
  }
  
  /**
   * Does anything only when the server role is 2. It sends a delete of these APs' client rows to
   * the central server, then the current client rows, then the APDetails rows as updates. The
   * delete goes first so the new client rows replace the old ones.
   */
  public void saveWLCAPClientDetails(Set<String> apList) {
    if(NmsUtil.getServerRole() == 2){
      try {
        OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.::saveWLCAPClientDetails : apList : " + apList, 1);
        Criteria criteria = new Criteria(new Column("WLCAPClientDetails","PARENTOBJ"), apList.toArray(),8);
        //deleting the client details of these APs in central
        ITOMEEDataTransfer.getInstance().sendDeleteCriteria(criteria, 373, 1);
        //sending the current client details to central
        SelectQueryImpl sqi = new SelectQueryImpl(new Table("WLCAPClientDetails"));
        sqi.addSelectColumn(new Column("WLCAPClientDetails", "*")); //No I18N
        sqi.setCriteria(new Criteria(new Column("WLCAPClientDetails","PARENTOBJ"), apList.toArray(),8));
        DataObject doj = DataAccess.get(sqi);
        ITOMEEDataTransfer.getInstance().sendData(doj, 373, 0, 1);
        
        sqi = new SelectQueryImpl(new Table("APDetails"));
        sqi.addSelectColumn(new Column("APDetails", "*")); //No I18N
        sqi.setCriteria(new Criteria(new Column("APDetails","NAME"), apList.toArray(),8));
        DataObject apDObj = DataAccess.get(sqi);
        //Mark the APDetails rows as dirty so the whole rows are sent as update
        Iterator<Row> itr = apDObj.getRows("APDetails");
        while(itr.hasNext()) {
          Row row = itr.next();
          row.markAsDirty(-99);
          apDObj.updateRow(row);
        }
        ITOMEEDataTransfer.getInstance().sendData(apDObj, 373, 1, 1);
        
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }


  public void deleteSSIDDetails(String apMoName) {

    try {
      String tableName="WLCAPSSIDDetails";
      // Uses deleteBasedOnCriteria, so the SSID rows are deleted on the central server as well
      // when the server role is 2.
      deleteBasedOnCriteria(new Criteria(new Column(tableName, "PARENTOBJ"), apMoName, 0));
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
   /**
    * Stores one WLCAPSSIDDetails row per discovered SSID, keyed by AP and instance, with every
    * discovered key used as a column name. It then stamps the AP's LASTSSIDPOLLTIME. If the AP has
    * no APDetails row, the stamp throws, but the SSID rows already added stay.
    */
   public void saveSSIDDetails(String apMoName, Map<String, WLCDiscoverdData> dataToSave) {
    try {
      String tableName="WLCAPSSIDDetails";
      DataObject ssidDetailsDO = new WritableDataObject();
      for( String instanceKey : dataToSave.keySet()) {      
        Row row = new Row(tableName);
        row.set("PARENTOBJ", apMoName);
        row.set("INSTANCE", instanceKey);
        WLCDiscoverdData discoveredSSIDData = dataToSave.get(instanceKey);
        for (String columnName : discoveredSSIDData.keySet()) {
          row.set(columnName, discoveredSSIDData.get(columnName));
        }
        ssidDetailsDO.addRow(row);
      }
      addDataObject(ssidDetailsDO);
      
      //Update the last SSID poll time of the AP
      SelectQueryImpl sqi = new SelectQueryImpl(new Table("APDetails"));
      sqi.addSelectColumn(new Column("APDetails", "*")); //No I18N
      sqi.setCriteria(new Criteria(new Column("APDetails","NAME"), apMoName, 0));
      DataObject doj = DataAccess.get(sqi);
      Row dRow = doj.getRow("APDetails");
      dRow.set("LASTSSIDPOLLTIME", System.currentTimeMillis());
      doj.updateRow(dRow);
      updateDataObject(doj);
      
    }
    catch (Exception e) {
      e.printStackTrace();
    }  
   }
   
  public void deleteAPClientDetails(String apMoName) {
    try {
      String clientDetailsTableName="WLCAPClientDetails";
      OpManagerLogger.WIRELESS_OUT.log("WirelessTopoUtil.deleteAPClientDetails :: for AP MoName: "+apMoName , 4);
      // Local delete only; client rows reach the central server through saveWLCAPClientDetails.
      DataAccess.delete(new Criteria(new Column(clientDetailsTableName, "PARENTOBJ"), apMoName, 0));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Stores one client row per instance, handling the byte counters separately from the other
   * columns. The AP's LASTCLIENTPOLLTIME is updated in its own try, so it still moves forward when
   * the insert fails. The AP name is then recorded in apClinetNameList.
   */
  public void saveAPClientDetails(String apMoName, Map<String, WLCDiscoverdData> dataToSave) {
    try{
      OpManagerLogger.WIRELESS_OUT.log("WirelessTopoUtil.saveAPClientDetails :: for AP MoName: "+apMoName+", data to save: " +dataToSave, 4);
      String clientDetailsTableName="WLCAPClientDetails";
      DataObject clientDetailsDO = new WritableDataObject();
      for( String instanceKey : dataToSave.keySet()) {
        Row row = new Row(clientDetailsTableName);
        row.set("PARENTOBJ", apMoName);
        row.set("INSTANCE", instanceKey);
        WLCDiscoverdData discoveredClientData = dataToSave.get(instanceKey);
        for(String columnName : discoveredClientData.keySet()) {
          if(!"TOTALBYTES".equals(columnName)&&!"RXBYTES".equals(columnName)&&!"TXBYTES".equals(columnName)){
            row.set(columnName, discoveredClientData.get(columnName));
          }
        }
        // With no RX or TX value, TOTALBYTES is kept as reported, or 0 when it is absent too, and
        // RX and TX are stored as 0.
        if(discoveredClientData.get("TXBYTES")==null && discoveredClientData.get("RXBYTES")==null){
          if(discoveredClientData.get("TOTALBYTES") == null){
            row.set("TOTALBYTES", Double.valueOf("0"));
          }else{
            row.set("TOTALBYTES", Double.valueOf(discoveredClientData.get("TOTALBYTES")));
          }
          row.set("RXBYTES", Double.valueOf("0"));
          row.set("TXBYTES", Double.valueOf("0"));
        }else{
          // When both counters are the text "null", no byte columns are set on the row.
          if("null".equalsIgnoreCase(discoveredClientData.get("TXBYTES")) && "null".equalsIgnoreCase(discoveredClientData.get("RXBYTES"))){
          }else{
            // A missing direction is stored as 0, as when both are absent.
            String rxBytes = discoveredClientData.get("RXBYTES") == null ? "0" : discoveredClientData.get("RXBYTES");
            String txBytes = discoveredClientData.get("TXBYTES") == null ? "0" : discoveredClientData.get("TXBYTES");
            // Hex values with a "0x" prefix are converted to decimal. For example, RX "0x1F4"
            // becomes 500, and with TX "300" the row stores 500.0, 300.0 and TOTALBYTES 800.0.
            if(rxBytes.startsWith("0x")){
              rxBytes = rxBytes.substring(2);
              rxBytes = Long.parseLong(rxBytes, 16)+"";
            }
            if(txBytes.startsWith("0x")){
              txBytes = txBytes.substring(2);
              txBytes = Long.parseLong(txBytes, 16)+"";
            }
            row.set("RXBYTES", Double.valueOf(rxBytes));
            row.set("TXBYTES", Double.valueOf(txBytes));
            row.set("TOTALBYTES", Double.valueOf(Double.valueOf(rxBytes)+Double.valueOf(txBytes)));
          }
        }
        
  
        clientDetailsDO.addRow(row);
      }
      DataAccess.add(clientDetailsDO);      
    }
    catch (Exception e) {
      e.printStackTrace();
    } 
    
    //Update the last client poll time of the AP
    try{
    SelectQueryImpl sqi = new SelectQueryImpl(new Table("APDetails"));
    sqi.addSelectColumn(new Column("APDetails", "*")); //No I18N
    sqi.setCriteria(new Criteria(new Column("APDetails","NAME"), apMoName, 0));
    DataObject doj = DataAccess.get(sqi);
    Row dRow = doj.getRow("APDetails");
    dRow.set("LASTCLIENTPOLLTIME", System.currentTimeMillis());
    doj.updateRow(dRow);
    DataAccess.update(doj);
    }catch(Exception e){
      e.printStackTrace();
    }
    apClinetNameList.add(apMoName);
  }
  
  /**
   * Adds a clone locally and sends the original to the central server when the server role is 2.
   * Failures are only printed, so callers cannot tell whether the add succeeded.
   */
  public void addDataObject(DataObject dObj){
    try{
      DataAccess.add((DataObject)dObj.clone());
      if(NmsUtil.getServerRole() == 2){
        ITOMEEDataTransfer.getInstance().sendData(dObj, 373, 0, 2);
      }
    }catch(Exception ex){
      ex.printStackTrace();
    }
  }
  
  /**
   * Same as addDataObject, for updates of existing rows.
   */
  private void updateDataObject(DataObject dObj){
    try{
      DataAccess.update((DataObject)dObj.clone());
      if(NmsUtil.getServerRole() == 2){
        ITOMEEDataTransfer.getInstance().sendData(dObj, 373, 1, 2);
      }
    }catch(Exception ex){
      ex.printStackTrace();
    }
  }


  
  /**
   * Returns the AP's REPORTSERVER, the controller it reports through, or null when the AP has no
   * row or the query fails.
   */
  public String getWLCMoName(String apMoName){
    try{
    SelectQueryImpl sqi = new SelectQueryImpl(new Table("APDetails"));
    sqi.addSelectColumn(new Column("APDetails", "*")); //No I18N
    sqi.setCriteria(new Criteria(new Column("APDetails","NAME"), apMoName, 0));
    DataObject doj = DataAccess.get(sqi);
    if(doj == null){
      return null;
    }
    Row dRow = doj.getRow("APDetails");
    if(dRow == null) {
      return null;
    }
    return (String)dRow.get("REPORTSERVER");
    }catch(Exception e){
      e.printStackTrace();
    }
  return null;
  }
  
  
  public void handleManageUpdate(ManagedObject newManagedObject) {
  }
  
  /**
   * Dispatches the deletion of an OpManagerObject to the AP or controller cleanup below; other
   * managed objects are ignored. The AP check is tried first.
   */
  public void handleMODeletion(ManagedObject mo) {
    if(mo instanceof OpManagerObject) {
      OpManagerObject opmObj = (OpManagerObject)mo;
      if (isAccessPointObj(opmObj)) {
        this.handleAPDeletion(mo);
      } else if (opmObj.getCategory().equals("WirelessLANController")) {
        this.handleWLCDeletion(mo);
      }
    }
  }
  
  /**
   * Removes the AP's APDetails row, here and on the central server, and lowers the AP count by
   * one. The decrement runs even if the delete throws.
   */
  private void handleAPDeletion(ManagedObject mo) {
    try {
      deleteBasedOnCriteria(new Criteria(new Column("APDetails", "NAME"), mo.getName(), 0));
    } catch(Exception e) {
      e.printStackTrace();
    }
    WLCAPDiscovery.apCount.addAndGet(-1);
    OpManagerLogger.WIRELESS_OUT.log("WirelessTopoUtil.handleMonitoredAPDeletion :: AP count after deleting : "+mo.getName()+" is : "+WLCAPDiscovery.apCount,1);
  }
  
  /**
   * Deletes the devices, then their APDetails rows, in one call each for the whole list.
   */
  private void handleAPDeletion(List<String> removedAPs) {
    try {
      String[] apNames = removedAPs.toArray(new String[0]);
      new DeleteDevices().delete(apNames);
      deleteBasedOnCriteria(new Criteria(new Column("APDetails", "NAME"), apNames, 8));
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  private void handleWLCDeletion(ManagedObject mo) {
    String moName = mo.getName();    
    int wlcAPCount = 0;
    try {
      // AP names are read from APDetails before any delete, since the row delete below would leave
      // nothing to find.
      String[] apNames = getAPNames(moName);
      new DeleteDevices().delete(apNames);
      // Counted before the APDetails rows of this controller are deleted below.
      wlcAPCount = getTotalAPCount(moName);
      deleteBasedOnCriteria(new Criteria(new Column("APDetails", "REPORTSERVER"), moName, 0));
      // Rogue AP data is keyed by controller name in PARENTKEY, so it is removed along with the
      // controller.
      deleteBasedOnCriteria(new Criteria(new Column("WLCRogueAPDetails", "PARENTKEY"), moName, 0));
    } catch(Exception e) {
      e.printStackTrace();
    }
    // The count read above covers the APs still in APDetails after the device delete.
    WLCAPDiscovery.apCount.addAndGet(wlcAPCount * (-1));
    OpManagerLogger.WIRELESS_OUT.log("WirelessTopoUtil.handleWLCDeletion :: AP count after deleting : "+moName+" is : "+WLCAPDiscovery.apCount,1);
  }
  
  /**
   * Deletes locally and, when the server role is 2, sends the same criteria so the central server
   * deletes the matching rows.
   */
  public void deleteBasedOnCriteria(Criteria criteria) {
    try{
    DataAccess.delete(criteria);
    if(NmsUtil.getServerRole() == 2){
      ITOMEEDataTransfer.getInstance().sendDeleteCriteria(criteria, 373, 1, null, null, null);
    }
  }catch(Exception e){
    e.printStackTrace();
  }
  }
  
  /**
   * Names of all APs reporting through the given controller. An empty array is returned when there
   * are none or the query fails.
   */
  private String[] getAPNames(String wlcName) {
    ArrayList<String> apList = new ArrayList<>();
    try {
      SelectQuery sq = new SelectQueryImpl(new Table("APDetails"));
      sq.addSelectColumn(new Column("APDetails", "*")); //No I18N
      Criteria crit = new Criteria(new Column("APDetails", "REPORTSERVER"), wlcName, 0);
      sq.setCriteria(crit);
      DataObject dObj = DataAccess.get(sq);
      Iterator itr = dObj.getRows("APDetails");
      while(itr.hasNext()) {
        Row row = (Row)itr.next();
        apList.add((String)row.get("NAME"));
      }
    } catch(Exception e) {
      e.printStackTrace();
    }    
    String[] arr = new String[apList.size()];
    arr = apList.toArray(arr);
    return arr;
  }

  /**
   * MOIDs of every AP reported by any of the given controllers, found by joining ManagedObject to
   * APDetails on NAME. An empty array is returned on failure.
   */
  private Long[] getAPMoIDs(Vector wlcList) {
    ArrayList<Long> apList = new ArrayList<>();
    try {
      SelectQuery sq = new SelectQueryImpl(new Table("ManagedObject"));
      sq.addSelectColumn(new Column("ManagedObject", "*")); //No I18N
      sq.addSelectColumn(new Column("APDetails", "NAME")); //No I18N
      sq.addSelectColumn(new Column("APDetails", "REPORTSERVER")); //No I18N
      sq.addJoin(new Join("ManagedObject", "APDetails", new String[] {"NAME"}, new String[] {"NAME"}, 2));
      Criteria crit = new Criteria(new Column("APDetails", "REPORTSERVER"), wlcList.toArray(),8);
      sq.setCriteria(crit);
      DataObject dObj = DataAccess.get(sq);
      Iterator itr = dObj.getRows("ManagedObject");
      while(itr.hasNext()) {
        Row row = (Row)itr.next();
        apList.add((Long)row.get("MOID"));
      }
    } catch(Exception e) {
      e.printStackTrace();
    }    
    Long[] arr = new Long[apList.size()];
    arr = apList.toArray(arr);
    return arr;
  }
  
  public int getTotalAPCount(String wlcName)
  {
    int count = 0;
    try {
      SelectQueryImpl sqi = new SelectQueryImpl(new Table("APDetails"));
      sqi.addSelectColumn(new Column("APDetails", "*")); //No I18N
      // A null or blank name drops the filter, so all APs of all controllers are counted.
      if (wlcName != null && !wlcName.trim().equals("")) {
        sqi.setCriteria(new Criteria(new Column("APDetails", "REPORTSERVER"), wlcName, 0));  //No I18N
      }
      DataObject doj = DataAccess.get(sqi);
      count = doj.size("APDetails");
      // A size of -1 is reported as 0 APs.
      return count == -1 ? 0 : count;
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return count;
  }

  /**
   * Returns the text between the first and the last hyphen, so "AP-ctrl1-5" gives "ctrl1" and
   * "a-b-c-d" gives "b-c". A name with fewer than two hyphens makes substring throw
   * StringIndexOutOfBoundsException.
   */
  public String getControllerName(String apName)
  {
    int firstIndex = apName.indexOf("-");
    int lastIndex = apName.lastIndexOf("-");
    apName = apName.substring(firstIndex+1, lastIndex);
    return apName;
  }

  /**
   * The category alone is not enough. The object must also have been added with the controller
   * device type, or have a WLCObject row.
   */
  public boolean isWLCObj(OpManagerObject wlcMo) {
    if(wlcMo.getCategory().equals("WirelessLANController")) {
      String addDeviceType = wlcMo.getUserProperty("addDeviceType");
      if(addDeviceType != null && addDeviceType.equals("WirelessLANController")) {
        return true;        
      } else {
        return isWLCExist(wlcMo.getName());
      }
    }
    return false;
  }

  
  
  /**
   *
   * Returns WLCAPDetails object if the category of AP Is wireless AccessPoint else returns null
   */
  public WLCAPDetails getAPDetailsIfAPMO(ManagedObject apMO){

    if(apMO instanceof OpManagerObject){
      if("WirelessAccessPoint".equals(((OpManagerObject)apMO).getCategory()) && apMO.getUserProperty("APTEMPLATE") != null){
        return WLCDBUtils.getAPDetails(apMO.getName());
      }
    }else{
      if("WirelessAccessPoint".equals(apMO.getType()) && apMO.getUserProperty("APTEMPLATE") != null){
        return WLCDBUtils.getAPDetails(apMO.getName());
      } else if(apMO.getUserProperty("APTEMPLATE") != null) {
        OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.getAPDetailsIfAPMO :: apMO.getUserProperty(APTEMPLATE) :: true", 1);
        return WLCDBUtils.getAPDetails(apMO.getName());
      }
    }


    return null;
  }

  /**
   * For an OpManagerObject the category must be WirelessAccessPoint, plus either an APTEMPLATE
   * property or an APDetails row. For a plain ManagedObject, an AP type qualifies in the same way,
   * and an APTEMPLATE property alone also does.
   */
  public boolean isAccessPointObj(ManagedObject apMO) {
    if (apMO == null) {
      return false;
    } 

    if(apMO instanceof OpManagerObject) {
      if("WirelessAccessPoint".equals(((OpManagerObject)apMO).getCategory())) {
        if(apMO.getUserProperty("APTEMPLATE") != null) {
          return true;
        }
        return isAPExist(apMO.getName());
      }
    } else {
      if("WirelessAccessPoint".equals(apMO.getType())) {
        if(apMO.getUserProperty("APTEMPLATE") != null) {
          return true;
        }
        return isAPExist(apMO.getName());
      } else if(apMO.getUserProperty("APTEMPLATE") != null) {
        OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.isAccessPointObj :: apMO.getUserProperty(APTEMPLATE) :: true", 1);
        return true;
      }
    }
    return false;
  }  

  /**
   * Cache-based check: the category must match and an APDetails row must exist, so each call runs
   * one query.
   */
  public boolean isAccessPointObj(DeviceCache device) {
    if (device == null) {
      return false;
    }
    if("WirelessAccessPoint".equals(device.getCategory())) {
      return isAPExist(device.getName());
    }
    return false;
  }  

  /**
   * Category only, with no database read, unlike the overload of isAccessPointObj above.
   */
  public boolean isAccessPointCategory(DeviceCache device) {
    if (device == null) {
      return false;
    }
    if("WirelessAccessPoint".equals(device.getCategory())) {
      return true;
    }
    return false;
  }
  
  /**
   * True when a WLCObject row has this name. A query failure is printed and reported as false.
   */
  public boolean isWLCExist(String moName) {
    try {
      SelectQueryImpl sqi = new SelectQueryImpl(new Table("WLCObject"));
      sqi.addSelectColumn(new Column("WLCObject", "*")); //No I18N
      sqi.setCriteria(new Criteria(new Column("WLCObject","NAME"), moName, 0));
      DataObject doj = DataAccess.get(sqi);
      Row dRow = doj.getRow("WLCObject");
      if(dRow == null){
        return false;
      }
      return true;
    } catch(Exception e){
      e.printStackTrace();
    }
    return false;
  }
  
  /**
   * True when an APDetails row has this name. A query failure is printed and reported as false.
   */
  public boolean isAPExist(String moName) {
    try {
      SelectQueryImpl sqi = new SelectQueryImpl(new Table("APDetails"));
      sqi.addSelectColumn(new Column("APDetails", "*")); //No I18N
      sqi.setCriteria(new Criteria(new Column("APDetails","NAME"), moName, 0));
      DataObject doj = DataAccess.get(sqi);
      Row dRow = doj.getRow("APDetails");
      if(dRow == null){
        return false;
      }
      return true;
    } catch(Exception e){
      e.printStackTrace();
    }
    return false;
  }
  
  /**
   * Finds an AP by its decimal MAC instance on a given controller, returning null when none
   * matches or the query fails.
   */
  public String getAPMoNameIfExist(String instance, String wlcName) {
    try {
      SelectQueryImpl sqi = new SelectQueryImpl(new Table("APDetails"));
      sqi.addSelectColumn(new Column("APDetails", "*")); //No I18N
      Criteria crit= new Criteria(new Column("APDetails", "MACINDECIMAL"), instance, 0);
      crit=crit.and(new Criteria(new Column("APDetails","REPORTSERVER"), wlcName, 0));
      sqi.setCriteria(crit);
      DataObject doj = DataAccess.get(sqi);
      Row dRow = doj.getRow("APDetails");
      if(dRow == null){
        return null;
      }
      return (String)doj.getRow("APDetails").get("NAME");
    } catch(Exception e){
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Same lookup without the controller filter. When several controllers report the same instance,
   * one row's NAME is returned.
   */
  public String getAPMoNameIfExist(String instance) {
    try {
      SelectQueryImpl sqi = new SelectQueryImpl(new Table("APDetails"));
      sqi.addSelectColumn(new Column("APDetails", "*")); //No I18N
      Criteria crit = new Criteria(new Column("APDetails", "MACINDECIMAL"), instance, 0);
      sqi.setCriteria(crit);
      DataObject doj = DataAccess.get(sqi);
      Row dRow = doj.getRow("APDetails");
      if(dRow == null){
        return null;
      }
      return (String)doj.getRow("APDetails").get("NAME");
    } catch(Exception e){
      e.printStackTrace();
    }
    return null;
  }
  /**
   * Only for advance-monitored APs: returns the managed object's TYPE and the reporting controller
   * as WLCMONAME. Otherwise it returns null.
   */
  public Properties getAPMoProperties(String apMoName) {
    try {
      SelectQueryImpl sqi = new SelectQueryImpl(new Table("APDetails"));
      sqi.addSelectColumn(new Column("APDetails", "*")); //No I18N
      sqi.addSelectColumn(new Column("ManagedObject", "*")); //No I18N
      sqi.addJoin(new Join("APDetails", "ManagedObject", new String[] {"NAME"}, new String[] {"NAME"}, 2));
      Criteria crit= new Criteria(new Column("APDetails","NAME"), apMoName, 0);
      crit = crit.and(new Criteria(new Column("APDetails","ADVANCEMONITORING"), true,0));
      sqi.setCriteria(crit);
      DataObject apDetailsDO = DataAccess.get(sqi);
      Iterator<Row> itr = apDetailsDO.getRows("APDetails");
      if (!itr.hasNext()) {
        return null;
      }
      Properties apProperties = new Properties();
      Row row = itr.next();
      Row moRow = apDetailsDO.getRow("ManagedObject", row);
      apProperties.put("TYPE", moRow.get("TYPE").toString());
      apProperties.put("WLCMONAME", row.get("REPORTSERVER").toString());
      return apProperties;
    } catch(Exception e){
      e.printStackTrace();
    }
    return null;
  }
  
  public boolean isAPIPExist(String ipAddress){
    try {
      SelectQueryImpl sqi = new SelectQueryImpl(new Table("APDetails"));
      sqi.addSelectColumn(new Column("APDetails", "*")); //No I18N
      Criteria ipCrit = new Criteria(new Column("APDetails","IPADDRESS"), ipAddress, 0);
      sqi.setCriteria(ipCrit);
      DataObject doj = DataAccess.get(sqi);
      Row dRow = doj.getRow("APDetails");
      if(dRow == null){
        return false;
      }
      return true;
    } catch(Exception e){
      e.printStackTrace();
    }
    return false;
  }
  
  /**
   * Points the AP's APDetails row at another controller. A missing row throws RuntimeException,
   * which this catch does not handle, so it reaches the caller.
   */
  public boolean updateReportServer(String apMOName, String wlcMoName){
    Properties apDetailsProps = new Properties();
    apDetailsProps.setProperty("REPORTSERVER", wlcMoName);
    try {
      updateAPDetails(apDetailsProps, apMOName);
      return true;
    } catch (DataAccessException e) {
      e.printStackTrace();
    }
    return false;
  }
  
  /**
   * Applies changed display name, IP address and hardware details to an AP, each step only when
   * its WLCConstants flag is on. Hardware is updated first. A new IP always goes into APDetails;
   * for an advance-monitored AP it also goes into the topology object's address and DNS name.
   */
  public void updateAPProperties(String moName, Properties apProperties) {
    if(!WLCConstants.UPDATE_AP_DISPLAYNAME && !WLCConstants.UPDATE_AP_IPADDRESS && !WLCConstants.UPDATE_HARDWARE_INFO) {
      return;
    }
    try {
      ManagedObject mObj = APIUtil.getInstance().getRealMO(moName);
            
      if (WLCConstants.UPDATE_HARDWARE_INFO) {
        OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.updateAPProperties : UPDATING HARDWARE INFO FOR " +moName, 1);
        updateHardwareDetails(mObj, apProperties);
      }
      String displayName = apProperties.getProperty("APNAME");
      String ipAddress = apProperties.getProperty("IPADDRESS");
      WLCAPDetails apDetails = WLCDBUtils.getAPDetails(moName);
      TopoAPI tApi=(TopoAPI)OpManagerServerUtil.getAPI("TopoAPI");
      if(WLCConstants.UPDATE_AP_DISPLAYNAME){
        if(mObj != null){
          if(displayName != null && !displayName.equals(mObj.getDisplayName())){
            String oldDisplayName = mObj.getDisplayName();
            mObj.setDisplayName(displayName);
            tApi.updateObject(mObj);
            OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.updateAPProperties : DISPLAY NAME HAS BEEN UPDATED FOR ACCESS POINT " + moName + " OLD DISPLAY NAME = " + oldDisplayName+" NEW DISPLAY NAME = "+displayName ,1);
          }
        }
      }
      if(WLCConstants.UPDATE_AP_IPADDRESS){
        if(apDetails != null){
          if(ipAddress != null && !ipAddress.equals(apDetails.getIpAddress())){
            String oldIPAddress = apDetails.getIpAddress();
            boolean advanceMonitoringEnabled = Boolean.valueOf(apDetails.getOpmObjectAdded());
            if (advanceMonitoringEnabled) {
              boolean isIpAddressExist = false;
              Properties p = new Properties();
              p.put("ipAddress", ipAddress);
              // Looks up OpManagerObjects that already have the new IP and logs when the first one
              // found is a different device.
              Vector topoObjs = topoAPI.getObjects("OpManagerObject", p);
              if(topoObjs != null && topoObjs.size()>0){
                ManagedObject mo = (ManagedObject) topoObjs.elementAt(0);
                if (!moName.equals(mo.getName())) {                
                  OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.updateAPProperties : IP ADDRESS "+ipAddress+" ALREADY EXIST FOR ACCESS POINT "+moName+" DEVICE MO NAME = " + mo.getName() + " DEVICE DISPLAY NAME = " + mo.getDisplayName(),1);
                }
              }
              if(!isIpAddressExist){
                Properties apDetailsProps = new Properties();
                apDetailsProps.setProperty("IPADDRESS", ipAddress);
                updateAPDetails(apDetailsProps, moName);
                OpManagerObject obj = (OpManagerObject)tApi.getByName(moName);
                if(obj != null){
                  obj.setIpAddress(ipAddress);
                  obj.setDnsName(ipAddress);
                  tApi.updateObject(obj);
                }
                OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.updateAPProperties : IP ADDRESS HAS BEEN UPDATED FOR ACCESS POINT " +moName+ " OLD IP ADDRESS = " +oldIPAddress+" NEW IP ADDRESS = " + ipAddress,1);
              }
            }
            else{
              Properties apDetailsProps = new Properties();
              apDetailsProps.setProperty("IPADDRESS", ipAddress);
              updateAPDetails(apDetailsProps, moName);
              OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.updateAPProperties : IP ADDRESS HAS BEEN UPDATED FOR ACCESS POINT " +moName+ " OLD IP ADDRESS = " +oldIPAddress+" NEW IP ADDRESS = " + ipAddress,1);
            }
          }
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Compares the controller's APs in APDetails with the MAC instances the controller reports now.
   * It updates each AP's connectivity status, raises decommission alarms, manages or unmanages
   * monitored APs, and deletes APs missing twice in a row. Nothing runs unless UNMANAGE_AP is on,
   * or decommission alerts are on and the controller is not an HA pair.
   */
  public void handleRemovedAccessPoints(String wlcMoName, List<String> instanceData) {
    OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.handleRemovedAccessPoints is invoked for "+wlcMoName+" >> instanceData :: "+instanceData,1);
    try {
      DeviceCache deviceCache = DeviceCacheHandler.getInstance().getDevice(wlcMoName);
      boolean isHAEnabled = (deviceCache != null && deviceCache.getIsHAPair());
      if (WLCConstants.UNMANAGE_AP || (WLCConstants.RAISE_AP_DECOMMISSION_ALERT && !isHAEnabled)) {
        String wlcDisplayName = deviceCache.getDisplayName();
        
        SelectQueryImpl sqi = new SelectQueryImpl(new Table("APDetails"));
        sqi.addSelectColumn(new Column("APDetails", "*")); //No I18N
        sqi.addSelectColumn(new Column("ManagedObject", "*")); //No I18N
        // The ManagedObject join supplies STATE, MANAGED and MOID, used below to decide on manage,
        // unmanage and audit.
        sqi.addJoin(new Join("APDetails", "ManagedObject", new String[] {"NAME"}, new String[] {"NAME"}, 2));
        Criteria crit = new Criteria(new Column("APDetails", "REPORTSERVER"), wlcMoName, 0);
        sqi.setCriteria(crit);
        DataObject doj = DataAccess.get(sqi);

        String localHostAddress = "";
        localHostAddress = InetAddress.getLocalHost().getCanonicalHostName();

        Map auditOperations = OpManagerServerUtil.auditOperations;
        // One audit property set is reused for every AP. The fields set per AP are overwritten on
        // each audit, and the shared ones stay as set here.
        Properties auditProps = new Properties();
        auditProps.put("CLIENTADDRESS", localHostAddress);
        auditProps.put("USERNAME", "System");
        Properties connectivityProps = new Properties();
        List<String> removedAPs = new ArrayList<>();
        Iterator<Row> itr = doj.getRows("APDetails");
        while (itr.hasNext()) {
          Row row = itr.next();
          Row moRow = doj.getRow("ManagedObject", row);
          String name = row.get("NAME").toString();
          String macInDec = row.get("MACINDECIMAL").toString();
          boolean isAPAvailable = instanceData.contains(macInDec);
          boolean advanceMonitoring = "true".equalsIgnoreCase(row.get("ADVANCEMONITORING").toString());
          int prevState = (int) moRow.get("STATE");
          String prevManaged = moRow.get("MANAGED").toString();
          String connectivityStatus = row.get("CONNECTIVITYSTATUS").toString();
          boolean removedAP = "Removed".equalsIgnoreCase(connectivityStatus);

          String newConnectivityStatus;
          // Status rules: a missing AP not yet marked Removed becomes Removed; a present AP marked
          // Removed becomes Active; any other status is kept. Only a real change is queued for
          // updateConnectivityStatus.
          if (!isAPAvailable && !removedAP) {
            newConnectivityStatus = "Removed";
          } else if (isAPAvailable && removedAP) {
            newConnectivityStatus = "Active";
          } else {
            newConnectivityStatus = connectivityStatus;
          }

          boolean hasChanged = !connectivityStatus.equals(newConnectivityStatus);
          if (hasChanged) {
            connectivityProps.setProperty(name, newConnectivityStatus);
            OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.handleRemovedAccessPoints is invoked for AP "+name+" >> macInDec :: "+macInDec+" >> prevManaged :: "+prevManaged+" | prevState : "+prevState+" | hasChanged : "+hasChanged + " newConnectivityStatus : "+newConnectivityStatus, 1);
          }

          // An AP that shows up again is dropped from the pending-removal cache, which resets its
          // two-miss count.
          if (isAPAvailable && removedAPsCache.contains(name)) {
            removedAPsCache.remove(name);
          }
        
                    
          if (advanceMonitoring) {                                    
            //generate alert for AP decommissioning.
            if (!isAPAvailable) {
              generateAlertForAPDecommission(name, wlcDisplayName, isHAEnabled);
              // Two-miss rule: the first miss caches the name, and the next miss, with the name
              // still cached, queues the AP for deletion. For example, missing in poll 1 caches
              // it, missing in poll 2 deletes it, but seen in between clears it.
              if (WLCConstants.DELETE_AP) {
                if (removedAPsCache.contains(name)) {
                  removedAPsCache.remove(name);
                  removedAPs.add(name);
                }
                else{
                  removedAPsCache.add(name);
                }
              }
            }
            if (WLCConstants.UNMANAGE_AP) {
              if (hasChanged) {
                int operationStatus = -1;
                String msg = "";
                boolean isAudit = false;
                // A previously unmanaged AP is managed again only when it is present and its
                // previous STATE is not 5. A managed AP is unmanaged when missing. Either happens
                // only on a status change, and a status of 6 selects the failure message.
                if ("false".equalsIgnoreCase(prevManaged) && prevState != 5 && isAPAvailable) {
                  OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.handleRemovedAccessPoints Gonna Manage AP "+name,1);
                  operationStatus = APIUtil.getInstance().setManaged("", name, "Device", true);
                  auditProps.put("OPERATIONID", auditOperations.get("webclient.audit.manage") + "");
                  msg = operationStatus == 6 ? NmsUtil.GetString("webclient.topo.actions.manage.failure") : NmsUtil.GetString("webclient.topo.actions.manage.success");
                  isAudit = true;
                }
                else if ("true".equalsIgnoreCase(prevManaged) && !isAPAvailable) {
                  OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.handleRemovedAccessPoints Gonna Unmanage AP "+name,1);
                  operationStatus = APIUtil.getInstance().setManaged("", name, "Device", false);
                  auditProps.put("OPERATIONID", auditOperations.get("webclient.audit.unmanage") + "");
                  msg = operationStatus == 6 ? NmsUtil.GetString("webclient.topo.actions.unmanage.failure") : NmsUtil.GetString("webclient.topo.actions.unmanage.success");
                  isAudit = true;
                }
                if (isAudit) {
                  long moid = (long) moRow.get("MOID");
                  auditProps.put("TIME", System.currentTimeMillis() + "");
                  auditProps.put("MOID", moid + "");
                  auditProps.put("DESCRIPTION", msg);
                  AuditUtil.getInstance().auditEntry(auditProps);
                }
              }
            }
          } else {
            // APs without advance monitoring get no alarm or manage change, only the same two-miss
            // deletion, and only when DELETE_NOT_MONITORED_AP is on.
            if (!isAPAvailable && (WLCConstants.DELETE_NOT_MONITORED_AP)) {
                if (removedAPsCache.contains(name)) {
                  removedAPsCache.remove(name);
                  removedAPs.add(name);
                }
                else{
                  removedAPsCache.add(name);
                }
            }
          }
        }
        
        // Deletion runs first, so deleted APs have no APDetails row left and
        // updateConnectivityStatus skips them.
        handleAPDeletion(removedAPs);
        updateConnectivityStatus(connectivityProps);
      }
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Moves an AP to the controller it is now connected to. It updates the AP's reporting controller
   * in APDetails, then in every poll of the AP, then audits the move with the old and new
   * controller display names. Nothing is changed or audited if the APDetails update fails.
   */
  public void doInventoryMovement(OpManagerObject apOpMObj, String reportServer, String connectedWLCMOName) {
    try {
      String apMOName = apOpMObj.getName();      
      String pairedWLCMOName = reportServer;
      boolean updated = updateReportServer(apMOName, connectedWLCMOName);
      if (updated) {
        updatePolledData(apMOName, connectedWLCMOName);                                    
        OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.doInventoryMovement during status polling: report server changed for AP MONAME "+apMOName + " to wlc moname  = "+connectedWLCMOName+", from " +pairedWLCMOName,1);
        Properties auditProps = new Properties();
        Map auditOperations = OpManagerServerUtil.auditOperations;
        auditProps.put("OPERATIONID",auditOperations.get("webclient.audit.hamonitoring.apInventoryMovement")+"");
        auditProps.put("TIME",System.currentTimeMillis()+"");
        auditProps.put("USERNAME", "System");
        auditProps.put("MOID", apOpMObj.getMoID()+"");
        auditProps.put("LEVEL",3);
       
        String wlcNameBeforeMovement = DeviceCacheHandler.getInstance().getDevice(pairedWLCMOName).getDisplayName();
        String wlcNameAfterMovement = DeviceCacheHandler.getInstance().getDevice(connectedWLCMOName).getDisplayName();
        Object[] args={wlcNameBeforeMovement,wlcNameAfterMovement};
        String description = NmsUtil.GetString("Availability");
        auditProps.put("DESCRIPTION", description + ": " + MessageFormat.format(NmsUtil.GetString("webclient.audit.hamonitoring.apInventoryMovement"),args));
        try {
          auditProps.put("CLIENTADDRESS",InetAddress.getLocalHost().getCanonicalHostName());
        } catch(Exception ex){
          auditProps.put("CLIENTADDRESS","localhost");
        }
        AuditUtil.getInstance().auditEntry(auditProps);
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Sets the reporting server of every poll whose agent is this AP, so later polls go to the new
   * controller. Polls that cannot be read are skipped.
   */
  private void updatePolledData(String apName, String connectedWlcMOName) {
    try {
      PollAPI pollAPI=(PollAPI)OpManagerServerUtil.getAPI("PollAPI");
      Vector pdKeys = pollAPI.getPollsForAgent(apName);
      for(int j=0; j<pdKeys.size(); j++) {
        String pdName = (String)pdKeys.elementAt(j);
        PolledData pd= pollAPI.getPolledData(pdName);
        if(pd != null){
          pd.setReportingServer(connectedWlcMOName);
          pollAPI.modifyPoll(pd, true);
        }
      }
    } catch(Exception exc) {
      exc.printStackTrace();
    }
  }
  
  /**
   * Unmanages the AP and writes an audit entry whose text is the success or failure message,
   * selected by status 6, prefixed with the Availability string.
   */
  public void unManageAP(OpManagerObject opmObject){
    try {
      int operationStatus = -1;
      String msg = "";
      operationStatus = APIUtil.getInstance().setManaged("",opmObject.getName(),"Device",false);
      msg = operationStatus == 6?NmsUtil.GetString("webclient.topo.actions.unmanage.failure"):NmsUtil.GetString("webclient.topo.actions.unmanage.success");
      OpManagerLogger.WIRELESS_OUT.log("WLCTopoUtil.unManageAP during status polling: for AP MONAME "+opmObject.getName()+", Status message: "+msg,1);
      Map auditOperations = OpManagerServerUtil.auditOperations;
      Properties auditProps = new Properties();
      auditProps.put("OPERATIONID",auditOperations.get("webclient.audit.unmanage")+"");
      auditProps.put("TIME",System.currentTimeMillis()+"");
      auditProps.put("USERNAME", "System");
      auditProps.put("MOID", opmObject.getMoID()+"");
      auditProps.put("LEVEL",3);
      msg=NmsUtil.GetString("Availability")+ ": " + msg;
      auditProps.put("DESCRIPTION", msg);
      
      try {
        auditProps.put("CLIENTADDRESS",InetAddress.getLocalHost().getCanonicalHostName());
      } catch(Exception ex){
        auditProps.put("CLIENTADDRESS","localhost");
      }
      AuditUtil.getInstance().auditEntry(auditProps);
    }catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Only an OpManagerObject can qualify. Its parent key is taken as the controller name, and the
   * AP counts as REST-managed when that controller has REST API credentials.
   */
  public boolean isRestAPIAccessPoint(ManagedObject apMO) {
    try {
      if (!(apMO instanceof OpManagerObject)) {
        return false;
      }
      String wlcMOName = apMO.getParentKey();
      return !CredentialManager.getInstance().getRESTAPICredentialDetailsForDevice(wlcMOName).isEmpty();
    } catch (Exception e) {
      e.printStackTrace();
    }
  return false;
  }
    
  /**
   * True when the named device has any REST API credential details. Lookup failures count as
   * false, which sends callers down the SNMP path.
   */
  public boolean isRestAPIWLCandAP(String moName) {
    try {
      return !CredentialManager.getInstance().getRESTAPICredentialDetailsForDevice(moName).isEmpty();
    } catch (Exception e) {
      e.printStackTrace();
    }
  return false;
  }

  /**
   * Gives the AP the REST API credential of its controller, by the controller's "credentialId". A
   * missing or non-numeric ID throws and is only printed.
   */
  public void addCredentialForAP(String wlcMoName, long moid) {
    try {
      Properties credentialDetails = RestAPIV2Util.getCredentialsForDevice(wlcMoName);
      long credentialID = Long.parseLong((String) credentialDetails.get("credentialId"));
      RESTAPIUtil.getInstance().addRestAPIForDevice(moid, credentialID);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns a copy, leaving the caller's properties unchanged, without the thirteen upper-case
   * keys that are held in APDetails, hardware data or object fields. Removal is case-sensitive, so
   * a lower-case "name" stays.
   */
  private Properties filterAPProps(Properties userProps) {
    Properties filteredProps=new Properties();
    filteredProps.putAll(userProps);
    filteredProps.remove("APNAME");
    filteredProps.remove("IPADDRESS");
    filteredProps.remove("MACADDRESS");
    filteredProps.remove("CHANNEL");
    filteredProps.remove("MODEL");
    filteredProps.remove("SERIALNUMBER");
    filteredProps.remove("HARDWAREVERSION");
    filteredProps.remove("SOFTWAREVERSION");
    filteredProps.remove("ADVANCEMONITORING");
    filteredProps.remove("MACINDECIMAL");
    filteredProps.remove("REPORTSERVER");
    filteredProps.remove("OBJECTTYPE");
    filteredProps.remove("NAME");
    return filteredProps;
  }

  private static HashSet<String> localStaticCache() {
    if (loadCache) {
      ResultSet sourceListResult = null;
      PreparedStatement ps = null;
      try {
        // In LIKE, "_" matches any one character and "%" any run, so the pattern matches the
        // decommission prefix followed by at least one more character. Cleared alarms are excluded
        // by severity.
        String query = "SELECT SOURCE FROM ALERT WHERE ENTITY like ? AND SEVERITY != ?";

        ArrayList psStmtValues = new ArrayList();
        ArrayList psStmtValTypes = new ArrayList();
        psStmtValues.add(apDecommissionAlarmEntity+"_%");
        psStmtValTypes.add(TopoDBUtil.STRING);
        psStmtValues.add(SeverityInfo.getInstance().getValue("Clear"));
        psStmtValTypes.add(TopoDBUtil.INT);
        sourceListResult = TopoDBUtil.getInstance().getResultSet(ps, query, psStmtValues, psStmtValTypes);
        
        while (sourceListResult.next()) {
          String source = sourceListResult.getObject(1) + "";
          apDecommissionCache.add(source);
        }
        // Set only after the whole result set is read, so an exception leaves the flag on and the
        // next call queries again.
        loadCache = false;
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(sourceListResult, ps);
      }
    }
    return apDecommissionCache;
  }

  /**
   * Raises one decommission alarm for a missing AP. It is skipped when such alerts are off, the
   * controller is an HA pair, the AP already has an alarm in the cache, the AP is not in the
   * device cache, or the device is suppressed. The name is cached only when an alarm was actually
   * raised.
   */
  public void generateAlertForAPDecommission(String name, String wlcDisplayName,boolean isHAEnabled) {
    if (!WLCConstants.RAISE_AP_DECOMMISSION_ALERT || isHAEnabled) {
      return;
    }
    if (localStaticCache().contains(name)) {
      return;
    }
    DeviceCache deviceCache = DeviceCacheHandler.getInstance().getDevice(name);
    if (deviceCache == null) {
      return;
    }
    try {
      boolean isAlarmSuppressed = SuppressAlarmDBUtil.isDeviceInSuppressionState(deviceCache.getName(), "Devices");
      if(!isAlarmSuppressed) {
        String entity = apDecommissionAlarmEntity+"_"+deviceCache.getName();
        String message = MessageFormat.format(NmsUtil.GetString("webclient.alarmmessage.wireless.apDecommission"),deviceCache.getDisplayName(),wlcDisplayName);
        int severity = OpManagerUtil.getInstance().getAttentionSeverity();
        OpManagerServerUtil.generateEvent(deviceCache.getName(), severity, entity, "WirelessLANController", message, apDecommissionAlarmEntity, deviceCache.getDisplayName(), apDecommissionAlarmEntity, String.valueOf(deviceCache.getMoID()));
        apDecommissionCache.add(name);
      }}
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  
  /**
   * Raises a new-AP alarm with the controller as source, so suppression is checked on the
   * controller, not the AP. An AP's MOID is passed along only when the AP is already an
   * OpManagerObject.
   */
  public void generateAlertForNewAP(ManagedObject wlcManagedObject, ManagedObject apOpmObject) {    
    if (!WLCConstants.RAISE_AP_DISCOVERY_ALERT) {
      return;
    } 
    boolean isAlarmSuppressed = SuppressAlarmDBUtil.isDeviceInSuppressionState(wlcManagedObject.getName(), "Devices");
    if(!isAlarmSuppressed) {
      String entity = addAPAlarmEntity+"_"+apOpmObject.getName();
      String message = MessageFormat.format(NmsUtil.GetString("webclient.discovery.wireless.accesspoint.added"),apOpmObject.getDisplayName());
      int severity = OpManagerUtil.getInstance().getAttentionSeverity();
      if(apOpmObject instanceof OpManagerObject) {
        OpManagerServerUtil.generateEvent(wlcManagedObject.getName(), severity, entity, "WirelessLANController", message, addAPAlarmEntity, wlcManagedObject.getDisplayName(), addAPAlarmEntity, String.valueOf(apOpmObject.getMoID()));        
      } else {
        OpManagerServerUtil.generateEvent(wlcManagedObject.getName(), severity, entity, "WirelessLANController", message, addAPAlarmEntity, wlcManagedObject.getDisplayName(), addAPAlarmEntity);
      }
    }
  }
  
  /**
   * Rebuilds the MAC-to-name map from all APDetails rows. A new map is assigned first, so a query
   * failure leaves it empty or partly filled. When two rows share a MAC, the last row read wins.
   */
  private void loadMACvsAP() {
    try {
      macVSApName = new HashMap<String, String>();
      SelectQueryImpl  sqi = new SelectQueryImpl(new Table("APDetails"));//No i18N
      sqi.addSelectColumn(new Column("APDetails", "*"));//No i18N
      DataObject apDO = DataAccess.get(sqi);

      Iterator itr = apDO.getRows("APDetails");//No i18N

      while (itr.hasNext()) {
        Row apRow = (Row) itr.next();
        if (apRow != null) {
          String macAddress = apRow.get("MACADDRESS").toString();//No i18N
          String apMOName =  apRow.get("NAME").toString();
          macVSApName.put(macAddress, apMOName);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Loads the map only while it is empty. Afterwards new APs appear only through setAPNameforMac,
   * and an unknown MAC returns null.
   */
  public String getAPNameforMac(String macAddress) {
    if(macVSApName == null || macVSApName.isEmpty()) {
      loadMACvsAP();
    }
    return macVSApName.get(macAddress);
  }
  
  public void setAPNameforMac(String macAddress, String apName) {
     if (macAddress != null && apName != null) {
     macVSApName.put(macAddress, apName);
     }
  }

  /**
   * Names of all controllers with a WLCObject row, or an empty list when the query fails.
   */
  public List getWLCMOs(){
    List<String> wlcMONames = new ArrayList<>();
    try {
      SelectQueryImpl sqi = new SelectQueryImpl(new Table("WLCObject"));
      sqi.addSelectColumn(new Column("WLCObject", "*")); //No I18N
      DataObject doj = DataAccess.get(sqi);
      Iterator itr = doj.getRows("WLCObject");
      while (itr.hasNext()) {
        Row wlcRow = (Row) itr.next();
        String wlcName = (String) wlcRow.get("NAME");
        wlcMONames.add(wlcName);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return wlcMONames;
  }

}
