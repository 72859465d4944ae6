package com.adventnet.netutils.spm.util;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.server.discovery.NetworkDiscovery;
import com.adventnet.me.opmanager.server.util.CredentialTest;
import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netflow.dbutils.NFInstallUtil;
import com.adventnet.netflow.dbutils.PortCheckerUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.spm.SPMAPIUtil;
import com.adventnet.netutils.distribution.OputilsDistributionUtil;
import com.adventnet.netutils.fw.ErrorUtil;
import com.adventnet.netutils.fw.GeneralSettings;
import com.adventnet.netutils.fw.NetUtilsUserHistory;
import com.adventnet.netutils.fw.OpUtilsLicenseManager;
import com.adventnet.netutils.fw.StandardErrorCodes;
import com.adventnet.netutils.fw.Syslog;
import com.adventnet.netutils.fw.alert.SPMAlert;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.nmap.utils.NmapUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.DataPersister;
import com.adventnet.netutils.fw.util.IPResPersistQue;
import com.adventnet.netutils.fw.util.IPResourceUtil;
import com.adventnet.netutils.fw.util.InputValidator;
import com.adventnet.netutils.fw.util.MacToIPDataRetriever;
import com.adventnet.netutils.fw.util.MailSendingQue;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.fw.util.NetUtilsSnmpTargetFactory;
import com.adventnet.netutils.fw.util.SnmpPing;
import com.adventnet.netutils.fw.util.SnmpUtil;
import com.adventnet.netutils.report.util.ReportUtil;
import com.adventnet.netutils.spm.DataCollectionContext;
import com.adventnet.netutils.spm.SNMPDCContext;
import com.adventnet.netutils.spm.SPMConstant;
import com.adventnet.netutils.spm.SPMCsvModifyAction;
import com.adventnet.netutils.spm.SPMDataFetchBean;
import com.adventnet.netutils.spm.SwitchPortData;
import com.adventnet.netutils.spm.SwitchPortMapperAction;
import com.adventnet.netutils.spm.SwitchPortMapperUseBean;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.ActionInfo;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.cache.CacheManager;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.tools.prevalent.Wield;
import com.calvodex.server.pns.PNSProvider;
import com.me.opmanager.extranet.utils.common.LicenseQueryUtil;
import com.me.opmanager.itomee.fw.EEWSNotifier;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import javax.servlet.http.HttpServletRequest;
import javax.swing.table.TableModel;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONObject;

/**
 * Provides utility methods for SPM.
 *
 * Utility methods for the Switch Port Mapper: searching port data, persisting
 * port and MAC data, and creating and sending port alerts.
 *
 * This class used to run the SPM Util
 *
 * Holds the helpers that parse Cisco MAC address table output into port-to-MAC maps,
 * normalise MAC formats, read CLI credentials from a properties file, and look up an
 * IP address from an IP resource record.
 */
public class SPMUtil {

    private static Logger logger = Logger.getLogger(SPMUtil.class.getName());
    /**
     * Separate named logger for the import path; startSPMCSVImportAction and addDataFetchBean
     * write one short line here per rejected switch, while the class logger keeps the detailed
     * trail.
     */
    private static Logger opuAPIlogger = Logger.getLogger("OpUtilsAPI");//NO OI18N
    /**
     * Holds one switch name per thread: setSwitchName and getSwitchName touch only the calling
     * thread's slot, so a name set on one worker thread is never seen by another, and a thread
     * that never set one reads null.
     */
    private static ThreadLocal switchLocal = new ThreadLocal();
    public static List spmAlertList = new ArrayList();

    /**
     * StaticProperty key; updateStatusForImporting writes it and isCSVImporting reads it through
     * isKeyValue, where any value that parses to a non-zero integer counts as on.
     */
    public static final String SPM_IMPORT_IN_PROGRESS = "SPM_IMPORT_IN_PROGRESS";//No I18N

    /**
     * StaticProperty key read by isInputFieldEnable; updateInputFieldOption stores "0" or "1"
     * under keys such as this one.
     */
    public static final String SPM_INPUT_FIELD = "SPM_INPUT_FIELD";//No I18N
    public static final String ROUTER_INPUT_FIELD = "ROUTER_INPUT_FIELD";//No I18N
    /**
     * StaticProperty key read by isTrunkPortExportdEnable; updateExcludeTrunkPortOption stores "1"
     * for the text "true" and "0" for anything else.
     */
    public static final String SPM_EXPORT_EXCLUDE_TRUNKPORT = "SPM_EXPORT_EXCLUDE_TRUNKPORT";//No I18N 
    public static final String SPM_SCAN_ALL_STARTED = "SPM_SCAN_ALL_STARTED"; //No I18N
    public static boolean SPM_SCAN_STARTED = false; //To check whether SPM scan started or not
    public static final String DEFAULT_GROUP = "Default Group";
    public static final Object DEFAULT_GROUP_ID = new Long(1);
    public static final String GROUP_NAME = "groupName";
    public static final String GROUP_NAME_ID = "groupNameID";
    public static final String ROUTER_RESOLVE_DNS="ROUTER_RESOLVE_DNS";
    public static final String SPM_IS_LICENSE_REACHED="SPM_IS_LICENSE_REACHED";
    /**
     * Refreshed from addedPortCount at the start of every CSV import run in
     * startSPMCSVImportAction.
     */
    public static Long spmAddedPort = new Long(0);
    /**
     * Retry count that validateSwitchAndRouterNew uses in place of the general SNMP retries when
     * the switch comes from an import; it is read through getRetriesCountForImportSwitch.
     */
    private static int importSwitchRetriesCount = 0;
    private static Logger scanLogger = Logger.getLogger("SWITCH_Scan_Logger");//NO OI18N
    /**
     * Per-switch context values loaded on first use by getCiscoSNMPV3SwitchContext from a
     * properties file under conf; while it is still null, isCiscoSnmpV3SwitchForContext returns
     * false for every switch.
     */
    public static Properties ciscoSnmpV3Switches = null;
    /**
     * Maps a push-notification session id to the number of switches a CSV import under that
     * session added; written in the finally block of startSPMCSVImportAction and read by
     * clearSPMDataAfterDiscoveryFinish to decide whether the session can be dropped.
     */
    public static HashMap pns_sessiionIDVsSwitchCount=new HashMap();
    /**
     * Expected to carry the current session id under the key "pns_sessionID"; while it is empty,
     * clearSPMDataAfterDiscoveryFinish does nothing.
     */
    public static HashMap pns_sessionArray = new HashMap();
    
    

   /**
    * Stores the name in the ThreadLocal, so it is visible only to getSwitchName calls made later
    * on this same thread.
    */
   public static void setSwitchName(String switchName)
    {
      switchLocal.set(switchName);
    }

    public static String getSwitchName()
    {
        return (String)switchLocal.get();
    }

    /* To get ip and Mac Address from arp table.*/
    public static void getMACIPfromArp(String host,String community, int port, int retries, int timeout, int snmpVersion,Hashtable snmpV3Credentials,Map vlanlist,boolean deviceFromSPM) throws Exception{
        // Applies back-pressure before fetching: while the IP resource persist queue holds more
        // entries than the IPRESQUE_SIZE static property allows, the thread sleeps and re-reads
        // the size, and only then starts the ARP-based MAC and IP fetch that feeds that same
        // queue. The resolve-DNS setting of the default admin user decides whether fetched
        // addresses get DNS names.
        MacToIPDataRetriever ipRetriever = new MacToIPDataRetriever();
        // parseInt runs before any work, so a missing or non-numeric IPRESQUE_SIZE property throws
        // straight to the caller and nothing is fetched.
        int allowedQueSize = Integer.parseInt(com.adventnet.netutils.fw.util.CommonUtil.getStaticPropertyValue("IPRESQUE_SIZE"));
        logger.log(Level.WARNING, "spm : SPMUtil : getMACIPfromArp() : allowedQueSize-->{0} snmpVersion-->{1}", new Object[] {allowedQueSize,snmpVersion}); //No I18N          
        int queSize = IPResPersistQue.getInstance().getQueSize();
         logger.log(Level.WARNING, "Framework : RouterTask : doTask() : Que size  {0} ", queSize); //No I18N          
     
         scanLogger.log(Level.WARNING, "getMACIPfromArp () =====> queSize ==>{0} allowedQueSize==>{1}",new Object[]{queSize,allowedQueSize});
         // Polls every 500 ms with no time limit. Example: with an allowed size of 1000 and a
         // queue of 1200, the thread waits until the persist side drains the queue to 1000 or
         // less, logging a wait and resume line each round.
         while (queSize > allowedQueSize) {
            writePrivateLogger("SPM arp data collection  waiting......... for switch "+host+" Que Size : "+queSize); //NO I18N
            logger.log(Level.INFO, "Framework : RouterTask : doTask() : Que size is greater allowed size {0} ", allowedQueSize); //No I18N          
            Thread.sleep(500);
            queSize = IPResPersistQue.getInstance().getQueSize();
            logger.log(Level.INFO, " queSize INSIDE While: {0} for Host {1}", new Object[] {queSize, host});
            writePrivateLogger("SPM arp data collection  resuming........ for switch "+host+" Que Size : "+queSize);                        //NO I18N
        }
        try{
            // For SNMPv3 no host or community is passed, because the target and credentials travel
            // in snmpV3Credentials; every other version passes host, community and version number
            // directly.
            if(snmpVersion == 3){
                ipRetriever.startFetchMacIPDataAndAddQue(port, retries, timeout,getResolveDNS(CommonUtil.getDefaultAdminUser()),snmpV3Credentials,vlanlist,deviceFromSPM);                
            }else{
                ipRetriever.startFetchMacIPDataAndAddQue(host,community, port, retries, timeout,getResolveDNS(CommonUtil.getDefaultAdminUser()),snmpVersion,vlanlist,deviceFromSPM);                
            }
        }
        catch(Exception e){
                logger.log(Level.INFO,"Exception while adding ip mac data ",e);                
        }       
    }
    
    
    public static void clearSPMDataAfterDiscoveryFinish(){
        // Drops the central push session registered for switch port mapping only when a session is
        // recorded, no network discovery is running, and the import under that session added zero
        // switches. Example: a count of 0 for the session removes it; a count of 3 keeps it.
        if(!pns_sessionArray.isEmpty() && (!NetworkDiscovery.getInstance().isDiscoveryInProgress))
        {
            String pns_sessionid = (String) pns_sessionArray.get("pns_sessionID");
            if(pns_sessiionIDVsSwitchCount.get(pns_sessionid) != null)
            {
              // A session with no count entry is skipped; the cast to Integer matches the int
              // count that startSPMCSVImportAction stores.
              int switchcount = (Integer)pns_sessiionIDVsSwitchCount.get(pns_sessionid);
            if(switchcount== 0)
            {
                EEWSNotifier.getInstance().removeCentralSessionID("opuSPM",pns_sessionid);
            }
        }
      }
    }


    public static DataObject getSPMConfigData(String sysOID) throws Exception {
        // Picks the collector configuration for a sysOID in three steps: the row whose SYSOID
        // equals it; else, for OIDs containing the enterprises arc, the longest stored SYSOID that
        // occurs inside the given sysOID; else the row keyed "default". SPMRetreiverConfig is
        // optional, so a collector row without retriever rows still comes back.
        ReadOnlyPersistence pers = (ReadOnlyPersistence)BeanUtil.lookup("CachedPersistence");//No I18N

        List tables = new ArrayList();
        tables.add("SPMCollectorConfig");
        tables.add("SPMRetreiverConfig");

        List optionals = new ArrayList();
        optionals.add("SPMRetreiverConfig");

        // All config rows are read once through the cached persistence; every later lookup below
        // filters this in-memory object rather than querying again.
        DataObject spmConfigData = pers.get(tables, optionals, (Criteria)null);

        Row pkRow = new Row("SPMCollectorConfig");
        if(sysOID != null){
            pkRow.set("SYSOID", sysOID);

            Row classRow = spmConfigData.getRow("SPMCollectorConfig", pkRow);

            if(classRow != null){
                return spmConfigData.getDataObject(tables, classRow);
            }

            // Only sysOIDs containing the enterprises arc try partial matching; any other value,
            // and a null sysOID, falls straight through to the "default" row.
            int index = sysOID.indexOf(".1.3.6.1.4.1.");

            if(index != -1){
                index = sysOID.indexOf(".", index);
                if(index != -1){
                    int maxMatchIndex = -1;
                    Row maxMatchRow = null;

                    String base = sysOID.substring(0, index);
                    // The criteria uses a wildcard pattern built from the text before the dot
                    // found from the match position onward; the loop below then keeps the
                    // candidate by length.
                    Criteria criteria = new Criteria(new Column("SPMCollectorConfig", "SYSOID"), base+"*", 2);
                    Iterator iterator = spmConfigData.getRows("SPMCollectorConfig", criteria);
                    while(iterator.hasNext()){
                        Row row = (Row)iterator.next();
                        String matchSysOID = (String)row.get("SYSOID");

                        // A candidate counts when its SYSOID occurs anywhere in the given sysOID,
                        // and the longest such candidate wins. Example: with stored
                        // ".1.3.6.1.4.1.555" and ".1.3.6.1.4.1.555.2" and a sysOID of
                        // ".1.3.6.1.4.1.555.2.7", both occur, lengths 16 and 18, so the second row
                        // is chosen.
                        if(sysOID.indexOf(matchSysOID) != -1){
                            int matchIndex = matchSysOID.length();
                            if(matchIndex > maxMatchIndex){
                                maxMatchIndex = matchIndex;
                                maxMatchRow = row;
                            }
                        }
                    }

                    if(maxMatchRow != null){
                        return spmConfigData.getDataObject(tables, maxMatchRow);
                    }
                }
            }
        }

        // Reuses the same key row, now pointing at "default", as the last resort for unmatched and
        // null sysOIDs.
        pkRow.set("SYSOID", "default");
        Row defaultRow = spmConfigData.getRow("SPMCollectorConfig", pkRow);

        return spmConfigData.getDataObject(tables, defaultRow);
    }

    /**   
     * Gets the DataObject from the ip address.
     * @param ipOrHost The given ip address.
     * @throws java.lang.Exception The exception is thrown while connecting to the host.
     * @return The DataObject is returned for the address being given.
     */
    public static DataObject getIPResources(String ipOrHost) throws Exception {
        // Resolves the name first and then probes for up to 5000 ms; a host that resolves but does
        // not answer is reported as UnknownHostException, the same as an unknown name.
        InetAddress inetAddress = InetAddress.getByName(ipOrHost);

        boolean reachable = inetAddress.isReachable(5000);

        if(!reachable){
            throw new UnknownHostException("No such host : "+ipOrHost);
        }

        // The DataObject is built in memory only; nothing here is saved.
        DataObject data = DataAccess.constructDataObject();

        // The new OpUtilsResources row supplies the RESOURCEID that the IPResources row copies,
        // tying the two rows together before either is written.
        Row resRow = new Row("OpUtilsResources");
        data.addRow(resRow);

        Row row = new Row("IPResources");
        // Columns are set by position: the resource id, the numeric host address, the host name
        // and the current time as a timestamp.
        row.set(1, resRow.get("RESOURCEID"));
        row.set(3, inetAddress.getHostAddress());
        row.set(7, inetAddress.getHostName());
        row.set(8, new Timestamp(System.currentTimeMillis()));

        data.addRow(row);

        return data;
    }

    /**
     * Gets the SelectQuery for the switch.
     * @param ipAlone The boolean value which specifies whether the retrieval of 
     * DataObject from the persistence takes place for IP or not.
     * @param includeSPM The boolean value which specifies whether the retrieval 
     * of DataObject from the persistence takes place for SPMInputs or not.
     * @throws Exception The Exception is thrown while building the query.
     * @return The SelectQuery of the switch is returned.
     */
    public static SelectQuery getSwitchQuery(boolean ipAlone, boolean includeSPM) throws Exception{
        // Builds a query over the resource tables with optional child tables, so a switch with no
        // port, VLAN or forwarding rows still returns its resource rows. includeSPM puts
        // SPMInputConfig and SPMSubnets first, as optionals, and ipAlone drops the SNMP, port,
        // VLAN and forwarding tables.
        List tables = new ArrayList();

        if(includeSPM){
            tables.add("SPMInputConfig");
            tables.add("SPMSubnets");
            tables.add("OpUtilsResources");
            tables.add("IPResources");
        }else{
            tables.add("IPResources");
            tables.add("OpUtilsResources");
        }

        if(!ipAlone) {
            tables.add("SNMPResources");
            tables.add("OpUtilsSNMPInterface");
            tables.add("SwitchPort");
            tables.add("SPMVlan");
            tables.add("FDBTable");
        }

        List optionals = new ArrayList();
        if(includeSPM){
        	optionals.add("SPMInputConfig");
            optionals.add("SPMSubnets");
        }
        if(!ipAlone) {
            optionals.add("SNMPResources");
            optionals.add("OpUtilsSNMPInterface");
            optionals.add("SwitchPort");
            optionals.add("SPMVlan");
            optionals.add("FDBTable");
        }

        // Example: ipAlone true and includeSPM false gives only IPResources and OpUtilsResources
        // with no optional tables, so the two-argument QueryConstructor.get is used.
        if(optionals.size()>0){
            return QueryConstructor.get(tables, optionals, (Criteria)null);
        }
        else{
            return QueryConstructor.get(tables, (Criteria)null);
        }
    }

    /**
     * Gets the object to the switch.
     * @param dcContext The object of DataCollectionContext with the required attributes.
     * @param configID The object for configuring ID.
     * @param ipAlone The boolean value which specifies whether the retrieval of 
     * DataObject from the persistence takes place for IP or not.
     * @throws Exception Exception is thrown while getting the persistence.
     * @return The DataObject for the switch is returned.
     */
    public static DataObject getSwitchDO(DataCollectionContext dcContext, Object configID, boolean ipAlone) throws Exception {
        // Loads one switch either by SPMInputConfig CONFIG_ID, which also pulls in the SPM tables,
        // or by IP address OR MAC address from the context. The result is read with the uncached
        // persistence, so it reflects the database at call time.
        boolean includeSPM = false;
        Object switchIP = dcContext.getValue(SPMConstant.IPADDRESS);
        Object macAddress = dcContext.getValue(SPMConstant.MACADDRESS);

        Criteria criteria = null;

        // The instanceof test also rejects null, so any non-Long configID, for example a String
        // id, falls back to the IP and MAC lookup.
        if(configID != null && configID instanceof Long){
            criteria = new Criteria(new Column("SPMInputConfig", "CONFIG_ID"), configID, 0);
            includeSPM = true;
        }else{
            Criteria ipcriteria = new Criteria(new Column("IPResources", "IPADDRESS"), switchIP, 0);
            if(macAddress != null){
                Criteria macCriteria = new Criteria(new Column("IPResources", "MACADDRESS"), macAddress, 0);
                criteria = macCriteria.or(ipcriteria);
            }
            else
                criteria = ipcriteria;
        }
        SelectQuery selectQuery = getSwitchQuery(ipAlone, includeSPM);
        selectQuery.setCriteria(criteria);
        Persistence pers = (Persistence)BeanUtil.lookup("PurePersistenceLite");//No I18N
        DataObject data = pers.get(selectQuery);

        // When the IP and MAC criteria match several resources, every resource whose MAC is null
        // or differs from the context MAC is removed from the result. Example: an IP match with
        // MAC A and a MAC match with MAC B, context MAC B, leaves only the B resource; with a null
        // context MAC, every matched resource is removed.
        if(data.size("IPResources") > 1){

            List toDelete = new ArrayList();
            Iterator iterator = data.getRows("IPResources");
            while(iterator.hasNext()){
               Row row = (Row)iterator.next();
               Object mac = row.get("MACADDRESS");
               if((mac == null)||(!mac.equals(macAddress))){
                   // The delete is done on the parent OpUtilsResources row of each mismatched
                   // IPResources row.
                   Row resRow = data.getRow("OpUtilsResources", row);
                   toDelete.add(resRow);
               }
            }

            iterator = toDelete.iterator();
            while(iterator.hasNext()){
               data.deleteRow((Row)iterator.next());
            }
            ((WritableDataObject)data).clearOperations();
        }
        return data;
    }

    /**
     * Gets the index value from the table model.
     * @param tableModel The table which consists of the table elements such as tbale locator name, and corresponding value of it.
     * @param oidColumn The oid column for given OID's
     * @return The index value of the OID column is returned.
     */
    public static int getIndex(TableModel tableModel, String oidColumn){
        // Exact, case-sensitive match on the column name; the first matching column wins and -1
        // means the OID column is absent.
        int colCount = tableModel.getColumnCount();

        for (int i=0; i < colCount; i++){
            if (tableModel.getColumnName(i).equals(oidColumn)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Gets the array of index value from the table model.
     * @param tableModel The table which consists of the table elements such as tbale locator name, and corresponding value of it.
     * @param oidColumns The array of oid column for given OID's.
     * @return The array of index of the corresponding OID column is returned.
     */
    public static int[] getIndexArray(TableModel tableModel, String[] oidColumns){
        // For each OID the last matching column wins; an OID with no matching column keeps the
        // array default 0, so callers then read column 0 for it rather than getting -1 as getIndex
        // gives.
        int length = oidColumns.length;
        int[] indexArray = new int[length];
        int colCount = tableModel.getColumnCount();

        for(int j=0; j < length; j++){
            String oid = oidColumns[j];
            for (int i=0; i < colCount; i++){
                if (tableModel.getColumnName(i).equals(oid)){
                    indexArray[j] = i;
                }
            }
        }
        return indexArray;
    }

    /**
     * Gets the system-related data from given switch.
     * @param data The object to DataObject.
     * @param snmpData The map of SNMP data.
     * @param community The community of the switch.
     * @throws Exception The exception is thrown if there is an exception while getting the persistence.
     */
    public static void fillSnmpSysData(DataObject data, Map snmpData, String community)
        throws Exception{
        // Creates or updates the SNMPResources row tied to the first IPResources row from the
        // system-group values in snmpData. Positions 2, 4, 5 and 6 hold description, name,
        // location and boot time. Blank name, location, contact or uptime values are ignored, so
        // values stored by an earlier scan survive.
        Row ipResRow = data.getFirstRow("IPResources");

        Row row = data.getRow("SNMPResources");

        // Tracks whether the row came from data: a new row is added once, while a found row needs
        // updateRow so the change is recorded for persistence.
        boolean exists = true;

        if(row == null){
            row = new Row("SNMPResources");
            row.set(1, ipResRow.get("RESOURCEID"));
            data.addRow(row);
            exists = false;
        }

        Object value = snmpData.get("sysDescr");
        if(value != null) {
            // Text values pass through removeHtmlCode before storing, since they come straight
            // from the device.
            row.set(2, CommonUtil.removeHtmlCode(value + ""));
        }

        value = snmpData.get("sysObjectID");
        if(value != null) {
            row.set("SYSOID", CommonUtil.removeHtmlCode(value + ""));
        }

        value = snmpData.get("sysName");
        if(value != null && !(((String)value).trim()).equals("")) {
            row.set(4, CommonUtil.removeHtmlCode(value + ""));
        }

        value = snmpData.get("sysLocation");
        if(value != null && !(((String)value).trim()).equals("")) {
            String sysLoc = value.toString();
            // Values over 100 characters are cut to their first 99: a 150-character location is
            // stored as 99 characters.
            if(sysLoc.length() > 100) {
                sysLoc = sysLoc.substring(0, 99);
                value = sysLoc;
            }
            row.set(5, CommonUtil.removeHtmlCode(value + ""));
        }

        value = snmpData.get("sysContact");
        if(value != null && !(((String)value).trim()).equals("")) {
            String sysContact = value.toString();
            if(sysContact.length() > 100) {
                sysContact = sysContact.substring(0, 99);
                value = sysContact;
            }
            row.set("SYSCONTACT", CommonUtil.removeHtmlCode(value + ""));
        }

        // sysUpTime is in hundredths of a second, so multiplying by 10 gives milliseconds and
        // subtracting from now gives the boot time. Example: 360000 ticks is 3,600,000 ms, so the
        // stored time is one hour before now.
        value = snmpData.get("sysUpTime");
        if(value != null && !(((String)value).trim()).equals("")){
            Long sysUpTime = new Long(value.toString());
            long sysUp = System.currentTimeMillis() - (sysUpTime * 10);
            row.set(6, new Timestamp(sysUp));
        }

        if(exists){
            data.updateRow(row);
        }
    }

    /**
     * Gets the index and port number for the snmp data.
     * @param snmpData The map of snmp data.
     * @throws Exception Exception occurs while getting the values.
     * @return The Map of corresponding index and port numbers.
     */
    public static Map[] getIndexPortMaps(Map snmpData)throws Exception {
        // Reads dot1dBasePortTable into two maps, ifIndex to bridge port and bridge port to
        // ifIndex, returned in that order; values stay as the table model's strings.
        TableModel tableModel = (TableModel)snmpData.get("dot1dBasePortTable");
        String[] oids = {"dot1dBasePort", "dot1dBasePortIfIndex"};
        int[] indexArray = getIndexArray(tableModel, oids);
        Map indexVsPort = null;

        int rowCount = tableModel.getRowCount();
        Map portIndexMap = new HashMap();
        Map indexPortMap = new HashMap();
        boolean isSonicZeroVal = false;

        for (int i=0; i < rowCount; i++){

            Object swPort = tableModel.getValueAt(i, indexArray[0]);
            Object ifIndex = tableModel.getValueAt(i, indexArray[1]);

            // Port numbering that starts at 0 is shifted to start at 1
            if(i==0 && swPort.equals("0")) {
                isSonicZeroVal =true ;
            }

            // The shift is decided from the first row alone and then applied to every row: ports
            // 0, 1, 2 are stored as 1, 2, 3. In that mode a non-numeric port value makes
            // Integer.valueOf throw.
            if(isSonicZeroVal) {
                int portnum = Integer.valueOf(""+swPort);
                swPort =""+(portnum+1);
            }

            // Rows with a null or empty port or ifIndex are skipped, so neither map holds blank
            // keys.
            if(swPort != null && !swPort.equals("")) {
                if(ifIndex != null && !ifIndex.equals("")) {
                    indexPortMap.put(ifIndex, swPort);
                    portIndexMap.put(swPort, ifIndex);
                }
            }
        }
        return new Map[]{indexPortMap, portIndexMap};
    }

    /**	
     * Returns a specific row from the SPMSettings table for specific user.
     * @param userName The name of the user.
     * @return The row of the SPMSettings table is returned.
     * @throws Exception The exception is thrown if there is an exception while getting the persistence.
     */
    private static Row getSPMSettingsRow(String userName) throws Exception {

        // Reads the SPMSettings row of the given user, matching Settings rows with a null
        // USER_NAME as well so a shared row can serve users without their own. getRow takes the
        // first Settings row returned, and the settings row is then found under it; a missing
        // settings row gives null.
        ReadOnlyPersistence pers = (ReadOnlyPersistence)BeanUtil.lookup("PureCachedPersistence");//No I18N

        ArrayList parentList= new ArrayList();
        parentList.add("Settings");
        parentList.add("SPMSettings");

        ArrayList list= new ArrayList();
        list.add("SPMSettings");

        Criteria c1 = new Criteria(new Column("Settings", "USER_NAME"),userName, 0);
        Criteria c2 = new Criteria(new Column("Settings", "USER_NAME"),null, 0);
        Criteria c3 = c1.or(c2);

        SelectQuery sq = QueryConstructor.get(parentList, list, c3);
        DataObject dataObject = pers.get(sq);

        logger.log(Level.INFO, "SPM Policy:  getNumburOfDays() : daysAllowedFromFailure  DataObject {0}", dataObject);

        Row row = dataObject.getRow("Settings");
        return dataObject.getRow("SPMSettings", row);
    }

    /**
     * The day threshold used by the port availability logic: a down port counts as available once
     * down for at least this many whole days. A null NO_OF_DAYS fails on unboxing.
     */
    public static int getNumburOfDays(String userName) throws Exception {
        Row spmSettingsRow = getSPMSettingsRow(userName);
        Integer numberOfDays = (Integer)spmSettingsRow.get("NO_OF_DAYS");

        logger.log(Level.INFO, "SPM Policy:  getNumburOfDays() : daysAllowedFromFailure {0}", numberOfDays);

        return numberOfDays ;
    }
    
    /**
     * Read by the ARP fetch and router helpers to decide whether found addresses get DNS names; a
     * null RESOLVE_DNS fails on unboxing.
     */
    public static boolean getResolveDNS(String userName) throws Exception {
        Row spmSettingsRow = getSPMSettingsRow(userName);
        Boolean resolveDNS = (Boolean)spmSettingsRow.get("RESOLVE_DNS");

        logger.log(Level.INFO, "SPM Policy:  getResolveDNS() : resolveDNS {0}", resolveDNS);

        return resolveDNS ;
    }
    /**
     * Copies IFINDEX_ENABLED as a Boolean and TRUNK_PORT_NEEDED as a String into the map under
     * isIfIndexInteface and isTrunkPortNeeded, taken from the first SPMSettings row; on any
     * failure the map keeps its earlier contents and only a warning is logged.
     */
    public static void updateSwitchConfigInMap(Map spmBackUpMap) {
        Boolean ifIndexStatus  = false;
        try {
            SelectQuery query = new SelectQueryImpl(new Table("SPMSettings"));
            query.addSelectColumn(new Column(null,"*"));

            DataObject ifIndexDO = DataAccess.get(query);
            Row indexRow = ifIndexDO.getRow("SPMSettings");
            ifIndexStatus = (Boolean)indexRow.get("IFINDEX_ENABLED");
           String trunkPortStatus = ((Integer) indexRow.get("TRUNK_PORT_NEEDED")).toString();
            spmBackUpMap.put("isIfIndexInteface", ifIndexStatus);
            spmBackUpMap.put("isTrunkPortNeeded",trunkPortStatus );
        }catch(Exception e) {
        logger.log(Level.WARNING, "SPM Util  Policy:  updateSwitchConfigInMap() : ifindex status DataObject {0}", ifIndexStatus);

        }
      }

    /**
     * Needs an SNMPResources row in data, such as the one fillSnmpSysData adds; the port and
     * interface rows are keyed by this id.
     */
    public static Object getResourceID(DataObject data) throws Exception {
        Row snmpRow = data.getFirstRow("SNMPResources");
        return snmpRow.get("RESOURCEID");
    }

    /**
     * Returns CONFIG_ID of the first SPMInputConfig row in data, or null when data holds none.
     */
    public static Object getConfigID(DataObject data, Object resourceID) throws Exception {
        Row snmpRow = data.getFirstRow("SPMInputConfig");
        if (snmpRow!=null)
            return snmpRow.get("CONFIG_ID");
        return null;
    }

    /**
     * fillSwitchInterfacePortData() :fill interface and Port Data into database using SNMP data
     */

    public static void fillSwitchInterfacePortData(DataObject data, Map snmpData, Map ifPortMap, Long sysUptime, DataCollectionContext dc) throws Exception {
        // Walks every ifTable row and, for interfaces that map to a bridge port (every interface
        // when ifIndex mode is on, plus down interfaces in the VLAN ifIndex list), fills or
        // updates one OpUtilsSNMPInterface row and one SwitchPort row keyed by resource id and
        // ifIndex. Availability is derived per port: up means used; down with a last-change time
        // means available after the configured days, else transient. State changes add SPMAlerts
        // rows through checkAndSetPortAlert. All changes stay in data for the caller to persist.
        int transAlertMsg =0;
        // Collects the ifIndex values that have no bridge port while ifIndex mode is off; it is
        // stored on the context at the end for deleteOnlyIfIndexEnabledData.
        Vector ifIndexEnabledVector = new Vector();
        TableModel tableModel = (TableModel) snmpData.get("ifTable");
        logger.log(Level.INFO, "SPM $ fillSwitchInterfacePortData () tableModel-->{0} ", tableModel);
        Object resourceID = getResourceID(data);
        Collection ifInVlanList = (Collection) dc.getValue(SPMConstant.IFINDEX_LIST_VLAN);
        boolean ifIndexStatus = dc.getIfIndexInterface();
        // Positions in this list index indexArray below: 0 ifIndex, 1 description, 2 type, 3
        // speed, 4 physical address, 5 operational status, 6 last change, 7 admin status, 8 MTU.
        String[] oids = new String[] { "ifIndex", "ifDescr", "ifType", "ifSpeed", "ifPhysAddress", "OperationalStatus", "ifLastChange",
                "ifAdminStatus", "ifMtu" };
        int indexArray[] = SPMUtil.getIndexArray(tableModel, oids);
        String sysOID = (String) dc.getValue(SPMConstant.SYSOID);
        Map portIndexMap = (Map) dc.getValue(SPMConstant.PORT_INDEX);
        new SwitchPortMapperUseBean();
        int rowCount = tableModel.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            Object ifIndex = tableModel.getValueAt(i, indexArray[0]);
            // An empty ifIndex means the walk returned a hole: the row is skipped, and the
            // switch's stored SNMP_SCAN_TYPE is changed to 3 (unless already 3) by SWITCHNAME,
            // which needs an SPMInputConfig row in data.
            if(ifIndex !=null && ifIndex.equals("") ){
                logger.log(Level.WARNING, "fillSwitchInterfacePortData Losing this interface Problem ifinex is missing Switch -->{0}  row ->{1} "
                        , new Object [] {dc.getIpOrHost(), i});
                        Row snmpRow=data.getFirstRow("SPMInputConfig");
                        Integer snmpType=Integer.valueOf(snmpRow.get("SNMP_SCAN_TYPE")+"");
                        if(snmpType != 3){
                            String snmpI = "" + (data.getFirstRow("SPMInputConfig").get("SWITCHNAME"));
                            updateSwitchSnmpScanType(snmpI, 3);
                        }
            continue;
            }
            // A port whose stored SwitchPort STATUS is 0 is left exactly as stored and its
            // interface row is not refreshed either.
            Criteria cri = new Criteria(new Column("SwitchPort", "IFINDEX"), ifIndex, 0);
            Criteria cri1 = new Criteria(new Column("SwitchPort", "STATUS"), new Integer(0), 0);
            Row excludeStatusRow = data.getRow("SwitchPort", cri.and(cri1));
            if (excludeStatusRow != null) {
                continue;
            }
            Object port = ifPortMap.get(ifIndex);
            Object tblValue = tableModel.getValueAt(i, indexArray[5]);
            Object adminStatValue = tableModel.getValueAt(i, indexArray[7]);
            Object iftypeVal = tableModel.getValueAt(i, indexArray[2]);
            Object ifMtu = tableModel.getValueAt(i, indexArray[8]);

            // A present but empty operational status, admin status, type or MTU marks the row as
            // incomplete and it is skipped with the same scan-type change as above; a null cell,
            // as when the column itself is absent, does not count as incomplete.
            if ((tblValue != null && tblValue.equals("")) || (adminStatValue != null && adminStatValue.equals(""))
                    || (iftypeVal != null && iftypeVal.equals(""))||( ifMtu !=null && ifMtu.equals("")))  {
                logger.log(Level.WARNING, "fillSwitchInterfacePortData Losing this interface Problem/ Error in ifTable data for Switch -->{0}  ifindex ->{1} "
                        , new Object [] {dc.getIpOrHost(), ifIndex});
                        Row snmpRow=data.getFirstRow("SPMInputConfig");
                        Integer snmpType=Integer.valueOf(snmpRow.get("SNMP_SCAN_TYPE")+"");
                        if(snmpType != 3){
                            String snmpI = "" + (data.getFirstRow("SPMInputConfig").get("SWITCHNAME"));
                            updateSwitchSnmpScanType(snmpI, 3);
                        }
            continue;
            }
            Integer operationalStatus = null;
            int opIntValue = -1;
            if (tblValue != null) {
                operationalStatus = new Integer((String) tblValue);
                opIntValue = operationalStatus.intValue();
            }
            if (opIntValue == 6) {
                // skip interfaces whose operational status is notPresent
                continue;
            }
            // opIntValue is overwritten with the admin status, so the VLAN-list condition below
            // tests admin status 2, not operational status.
            Integer adminStatus = null;
            if (adminStatValue != null) {
                adminStatus = new Integer((String) adminStatValue);
                opIntValue = adminStatus.intValue();
            }
            // With ifIndex mode off, an interface missing from ifPortMap is remembered so its old
            // interface row can be deleted after the scan.
            if (!ifIndexStatus && port == null) {
                ifIndexEnabledVector.add(ifIndex);
            }
            // With ifIndex mode on, an unmapped interface uses its own ifIndex as port number
            // unless that number is already a key of portIndexMap, where a real bridge port owns
            // it; both maps get the new pair. Example: ifIndex "10101" with no port and no port
            // 10101 becomes port "10101".
            if (ifIndexStatus && port == null) {
                boolean isPortExist = portIndexMap.containsKey(ifIndex);
                if (!isPortExist) {
                    port = ifIndex;
                    ifPortMap.put(ifIndex, ifIndex);
                    portIndexMap.put(ifIndex, ifIndex);
                }
            }
            // Rows are written when ifIndex mode is on, when the interface has a port, or when its
            // admin status is 2 and its ifIndex is in the VLAN list; other interfaces are left
            // untouched.
            if ((ifIndexStatus && ifIndex != null)
                    || (port != null)
                    || ((opIntValue == 2) && (ifInVlanList != null) && ifInVlanList
                    .contains(ifIndex))) {
               Object value = null;
                Integer ifIndexInt = new Integer((String) ifIndex);
                Row ifRow = new Row("OpUtilsSNMPInterface");
                ifRow.set("RESOURCEID", resourceID);
                ifRow.set("IFINDEX", ifIndexInt);
                // findRow returns the row already in data for this switch and ifIndex, so a rescan
                // updates that row instead of adding a duplicate key.
                Row oldRow = data.findRow(ifRow);
                if (oldRow != null) {
                    ifRow = oldRow;
                }
                String descr = (String) tableModel.getValueAt(i, indexArray[1]);
                if (descr != null) {
                    ifRow.set("IFDESCR", descr);
                }
                value = tableModel.getValueAt(i, indexArray[2]);
                if(value != null){
                    ifRow.set("IFTYPE", new Integer((String) value));
                }
                // An empty speed is stored as 0 with the baud rate of 0; a null cell leaves the
                // stored speed unchanged.
                value = tableModel.getValueAt(i, indexArray[3]);
                if(value != null){
                    if(value.toString().trim().length() > 0){
                        ifRow.set("IFSPEED", new Long((String) value));
                        ifRow.set("BAUDRATE",SwitchPortMapperUseBean.getBaudRate(new Long((String) value).longValue()));
                    }
                    else{
                        ifRow.set("IFSPEED", new Long(0));
                        ifRow.set("BAUDRATE",SwitchPortMapperUseBean.getBaudRate(new Long(0).longValue()));
                    }
                }
                value = tableModel.getValueAt(i, indexArray[4]);
                // The physical address is normalised by formatMAC before storing, matching the MAC
                // form used elsewhere.
                value = CommonUtil.formatMAC((String) value);
                ifRow.set("PHYSADDR", value);
                value = tableModel.getValueAt(i, indexArray[8]);
                if(value != null && value.toString().trim().length() > 0){
                    ifRow.set("IFMTU", new Integer(value.toString()));
                }
                // The SwitchPort row uses the same key as the interface row, so each port has
                // exactly one interface row.
                Row portRow = new Row("SwitchPort");
                portRow.set("RESOURCEID", resourceID);
                portRow.set("IFINDEX", ifIndexInt);
                oldRow = data.findRow(portRow);
                if (oldRow != null) {
                    portRow = oldRow;
                }
                // ifIndexStatus = true => no need of port
                if (port != null) {
                    Integer portInt = new Integer((String) port);
                    portRow.set("PORTNO", portInt);
                }
               Object previousOperationalStatus = null;
                Object previousPortAvailability = null;
                Object previousPortSatusCT = null;
                // The previous values must be read now: when the port exists, portRow is the same
                // object as oldRow, so the sets below overwrite them.
                if(oldRow != null) {
                    previousOperationalStatus = oldRow.get("OPERATIONALSTATUS");
                    previousPortAvailability = oldRow.get("AVAILABILITY");
                    previousPortSatusCT = oldRow.get("PORT_STATUS_CHANGED_TIME");
                }
                if (operationalStatus != null) {
                    logger.log(Level.INFO, "SPMUtil class operationalStatus operationalStatus-->{0} sysOID-->{1} portNo --> {2} "
                            , new Object[]{operationalStatus, sysOID, (String) port});
                    // When a sysOID is known, operational status 7 is stored as 2, so the
                    // availability logic treats it as a down port; the raw value is still what the
                    // VLAN delete below tests.
                    if (sysOID != null && (operationalStatus.equals(7))) {
                        portRow.set("OPERATIONALSTATUS", new Integer(2));
                    } else {
                        portRow.set("OPERATIONALSTATUS", operationalStatus);
                    }
                    // Delete the device details from Vlan table which was linked with
                    // the port, as the port was down
                    if (operationalStatus.equals(2)) {
                        data.deleteRows("SPMVlan", new Criteria(new Column("SPMVlan", "IFINDEX"), ifIndexInt,
                                        0));
                    }
                }
                String condition = null;
                // Admin status is compared before overwriting: a change from 1 to 2 raises a
                // Portdisabled alert. A new port has no stored admin status, so oldRow is never
                // null when that alert is raised.
                if (adminStatValue != null) {
                    Integer previousAdminStatus =(Integer) portRow.get("ADMINSTATUS");
                    logger.log(Level.INFO, "mail send for only admin status changed previousAdminStatus-->{0} " + "adminStatValue-->{1} "
                            , new Object[]{previousAdminStatus, adminStatValue});
                    portRow.set("ADMINSTATUS", adminStatus);
                    if(previousAdminStatus != null && previousAdminStatus.intValue() == 1 && adminStatus.intValue()==2)
                    {
                        condition = "Portdisabled";
                        checkAndSetPortAlert(oldRow, condition, data, (String) dc.getValue(SPMConstant.IPADDRESS));
                    }
                }
                // A new port starts with oldStatus -1, so none of the availability transitions
                // below can raise an alert for it.
                Integer oldStatus =-1;
                if(oldRow != null)
                {
                    oldStatus =(Integer) oldRow.get("AVAILABILITY");
                }
                value = tableModel.getValueAt(i, indexArray[6]);
                // An up port is used; an alert is raised only when the stored availability was 2
                // or 3.
                if(((Integer)portRow.get("OPERATIONALSTATUS"))== 1) {
                    portRow.set("AVAILABILITY",SPMConstant.SP_USED);
                    // For port status-"Used"
                    if(oldStatus.intValue() == 2 || 
                            oldStatus.intValue() == 3)
                    {
                        condition = "Used";
                        checkAndSetPortAlert(oldRow, condition, data, (String) dc.getValue(SPMConstant.IPADDRESS));
                    }
                }
                if (value != null && !((String)value).isEmpty()) {
                    Long lastChangeTime = new Long((String) value);
                    long lastChange = ((long) lastChangeTime) * 10; // coverting hundreds of a second to millis
                    // ifLastChange counts ticks since boot, so the sum is a wall-clock time; this
                    // needs sysUptime to be the boot time in epoch milliseconds. Example: boot at
                    // T and ifLastChange 6000 gives T plus 60 seconds.
                    lastChange = sysUptime + lastChange;
                    long curMillis = System.currentTimeMillis();
                    // A future result means the 32-bit tick counter wrapped. The time is then
                    // rebuilt as now minus (2^32-1 plus the original sysUpTime ticks) times 10,
                    // plus ifLastChange times 10. Example: original uptime 1000 ticks and
                    // ifLastChange 4294967000 give now minus 12,950 ms.
                    if(lastChange > curMillis){
                        // System Up time is rolled over....But the interfce has not modified since the rollover happened.
                        String sysUp =""+ dc.getValue(SPMConstant.SYSUPTIME_ORIGINAL);
                        lastChange = System.currentTimeMillis()-((4294967295l +Long.parseLong(sysUp))*10L)
                                +(10L * lastChangeTime);
                        logger.log(Level.WARNING, "fillSwitchInterfacePortData() future date has been seen an interface. So going back 497days rolled over days.");
                    }
                    // To calculate number of Transient days, in 'SP_DOWN-port' 
                    int numbOfDownDays =0;
                    if(((Integer)portRow.get("OPERATIONALSTATUS"))== 2) 
                    {
                        // Whole days since the computed change time: a port down for 36 hours
                        // counts as 1 day.
                        long msDown = System.currentTimeMillis() - lastChange;
                        numbOfDownDays = (int) (msDown / (24 * 3600 * 1000L));   
                    
                         /* 1. If no. of days < configured days  => Transient  
                          * 2. If no. of days => configured days => Availabe. 
                          */
                        if(numbOfDownDays >=getNumburOfDays(CommonUtil.getDefaultAdminUser()))  {
                            portRow.set("AVAILABILITY",SPMConstant.SP_AVAILABLE);
                            // For port status-"Available"
                            if(oldStatus.intValue() == 3)
                            {
                                // Becoming available raises an alert only when the stored
                                // availability was 3; other previous values change the row
                                // silently.
                                condition = "Available";
                                checkAndSetPortAlert(oldRow, condition, data, (String) dc.getValue(SPMConstant.IPADDRESS));
                            }
                        }
                        else  { // Port status "Transient"
                            portRow.set("AVAILABILITY",SPMConstant.SP_TRANSIENT); 
                            transAlertMsg = transAlertMsg+1;
                        }
                    }
                    Timestamp ts = new Timestamp(lastChange);
                    portRow.set("LAST_CHANGE_TIME", ts);
                }
                else if(((Integer)portRow.get("OPERATIONALSTATUS"))== 2) {
                    portRow.set("AVAILABILITY",SPMConstant.SP_TRANSIENT);
                }
                // For a down port the flag is false only when it was up in the previous scan and
                // old MAC data is not remembered; in every other down case it is true.
                if(((Integer)portRow.get("OPERATIONALSTATUS"))== 2) 
                {
                    if( previousOperationalStatus != null && 
                            ((Integer)previousOperationalStatus).intValue() == 1 
                            && ! isRememberOldMacData())
                    {
                        portRow.set("INITIAL_ALERT_GENERATED", false);
                    }
                    else
                        {
                        portRow.set("INITIAL_ALERT_GENERATED", true);
                    }
                }
                // Runs after LAST_CHANGE_TIME is set so the status-change time can be copied from
                // it.
                updatePortStatusChangedTime(previousOperationalStatus,portRow,sysUptime,previousPortSatusCT);
                // re-evaluate the availability of an existing port
                if(oldRow!= null) {
                    // Only existing ports have a previous availability to compare, so new ports
                    // skip this second check.
                    checkPortStatus(portRow,sysUptime,previousPortAvailability,previousPortSatusCT);
                }
                // The interface row decides add versus update for both rows together: a new
                // interface adds both, a known one updates both.
                oldRow = data.findRow(ifRow);
                if (oldRow == null) {
                    data.addRow(ifRow);
                    data.addRow(portRow);
                } else {
                    data.updateRow(ifRow);
                    data.updateRow(portRow);
                }
            }
        }
        
        // In ifIndex mode the maps may have gained ifIndex-as-port pairs above, so they go back on
        // the context for the later steps of the scan.
        if (ifIndexStatus) {
            dc.addKeyValue(SPMConstant.INDEX_PORT, ifPortMap);
            dc.addKeyValue(SPMConstant.PORT_INDEX, portIndexMap);
        }
        // Set on every call, possibly empty, so deleteOnlyIfIndexEnabledData always sees this
        // scan's list.
        dc.setIfIndexEnabledData(ifIndexEnabledVector);
    }
    //to update the port status changed time
    private static void updatePortStatusChangedTime(Object oldoperationalstatus,Row currentRow,Long sysUptime,Object lastportchangedtime) {
        // Sets PORT_STATUS_CHANGED_TIME from LAST_CHANGE_TIME when the port is new, when its
        // operational status differs from the previous scan, or when the stored change time lies
        // after the boot time; otherwise the stored time stays. Errors, such as a null stored
        // time, are logged and leave the column as it was.
        try {
            if(oldoperationalstatus != null) {
                Object currectoperationalstatus = currentRow.get("OPERATIONALSTATUS");
                if(((Integer)oldoperationalstatus).intValue() != ((Integer)currectoperationalstatus).intValue()) {
                    currentRow.set("PORT_STATUS_CHANGED_TIME", currentRow.get("LAST_CHANGE_TIME"));
                }
                else {
                    //if sysup time is less than port status changed time then update the portstatuschangetime with lastchangetime
                    long lastChange  = Timestamp.valueOf(lastportchangedtime.toString()).getTime(); 
                    if(sysUptime < lastChange ) {   
                        currentRow.set("PORT_STATUS_CHANGED_TIME",currentRow.get("LAST_CHANGE_TIME"));
                    }
                }
            }
            else {
                currentRow.set("PORT_STATUS_CHANGED_TIME", currentRow.get("LAST_CHANGE_TIME"));
            }
        }
        catch(Exception ex) {
            logger.log(Level.WARNING, "SPMUtil$ updatePortStatusChangedTime exception : ", ex);
        }
    }
    // to set the port availability if port operational status is down and availability changed from available to transient
    private static void checkPortStatus(Row currentRow,Long sysUptime, Object previousPortAvailability ,Object lastportchangedtime) {
        // Re-checks a port that is down, was available in the previous scan and has just been
        // computed transient: when its stored status-change time is before boot, the days since
        // that stored time decide, and reaching the configured day count restores available.
        // Example: threshold 7, stored change 10 days ago and before boot, gives available again.
        try {
            Object currentPortAvailability = currentRow.get("AVAILABILITY");
            Object portOperationalStatus = currentRow.get("OPERATIONALSTATUS");
            if(((Integer)portOperationalStatus).intValue() == SPMConstant.SP_DOWN.intValue() && ((Integer)previousPortAvailability).intValue() == SPMConstant.SP_AVAILABLE.intValue() && ((Integer)currentPortAvailability).intValue()==SPMConstant.SP_TRANSIENT.intValue() ) {
                long lastChange  = Timestamp.valueOf(lastportchangedtime.toString()).getTime();
                if(sysUptime > lastChange) {  //sysUptime > port last change time  => interface never changed after rolllovertime
                    long msDown = System.currentTimeMillis() - lastChange;
                    int dayDown = (int) (msDown / ( 24*3600*1000) );
                    if(dayDown >= getNumburOfDays(CommonUtil.getDefaultAdminUser())){
                        currentRow.set("AVAILABILITY",SPMConstant.SP_AVAILABLE);  
                    }
                }
            }
        }
        catch(Exception ex) {
            logger.log(Level.WARNING, "SPMUtil$ checkPortStatus exception : ", ex);
        }
    }

    public static void fillSwitchInterfaceifXTableData(DataObject data, Map ifXtableData, Map ifnameVsIfIndex)
            throws Exception {
        // Second pass over ifXTable after the ifTable pass: adds ifName and ifAlias to matching
        // SwitchPort rows, records each ifName against its ifIndex in the caller's map, and
        // replaces the interface speed from ifHighSpeed when that value is positive.
        TableModel tableModel = (TableModel) ifXtableData.get("ifXTable");
        logger.log(Level.INFO, "SPM $ fillSwitchInterfaceifXTableData() tableModel-->{0} ", tableModel);
        String[] oids = new String[] {"ifIndex", "ifName", "ifAlias", "ifHSpeed"};
        int indexArray[] = SPMUtil.getIndexArray(tableModel, oids);
        int rowCount = tableModel.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            Object ifIndex = tableModel.getValueAt(i, indexArray[0]);
            // Rows without an ifIndex are skipped; the Integer conversions below need a numeric
            // value.
            if (IPAMAPIUtil.isNull("" + ifIndex)) {
                logger.log(Level.WARNING, "SPM $ fillSwitchInterfaceifXTableData () "
                        + "ifIndex value is null :  ifIndex -> {0} ", ifIndex);
                continue;
            }
            Criteria cri = new Criteria(new Column("SwitchPort", "IFINDEX"),
                    new Integer("" + ifIndex), 0);
            // Ports are matched on IFINDEX alone, so data is expected to hold the rows of a single
            // switch; interfaces without a SwitchPort row get no name.
            Row portRow = data.getRow("SwitchPort", cri);
            if (portRow != null) {
                String ifName = (String) tableModel.getValueAt(i, indexArray[1]);
                if (ifName != null && !ifName.equals("")) {
                    portRow.set("IFNAME", ifName);
                    ifnameVsIfIndex.put(ifName, ifIndex);
                }
                String ifAlias = (String) tableModel.getValueAt(i, indexArray[2]);
                if (ifAlias != null && !ifAlias.equals("")) {
                    portRow.set("IFALIASNAME", ifAlias);
                }
                data.updateRow(portRow);
            }
            Criteria criIfXtable = new Criteria(new Column("OpUtilsSNMPInterface",
                    "IFINDEX"), new Integer("" + ifIndex), 0);
            Row snmpInterfaceRow = data.getRow("OpUtilsSNMPInterface", criIfXtable);
            if (snmpInterfaceRow != null) {
                String ifHighSpeed = (String) tableModel.getValueAt(i, indexArray[3]);
                logger.log(Level.INFO, "SPM $ fillSwitchInterfaceifXTableData () ifHighSpeed {0} "
                        , ifHighSpeed);
                // ifHighSpeed is in millions of bits per second, so it is multiplied by 1,000,000
                // and overrides the ifSpeed value. Example: 10000 becomes 10,000,000,000 with the
                // matching baud rate; 0 or empty keeps the ifTable speed.
                if (ifHighSpeed != null && !ifHighSpeed.equals("") && !ifHighSpeed.equals("0")
                        && new Long(ifHighSpeed) > 0) {
                    long ifHSpeedValue = (new Long(ifHighSpeed)) * 1000000;
                    snmpInterfaceRow.set("IFSPEED", ifHSpeedValue);
                    snmpInterfaceRow.set("BAUDRATE", SwitchPortMapperUseBean.getBaudRate(ifHSpeedValue));
                    data.updateRow(snmpInterfaceRow);
                }
            }
        }
    }

    /**
     * Deletes from the database this switch's OpUtilsSNMPInterface rows whose ifIndex was
     * collected during the ifTable pass (interfaces without a port while ifIndex mode was off),
     * then clears the list so a second call deletes nothing. It holds the class lock, so
     * concurrent scans run these deletes one at a time; failures are logged.
     */
    public static synchronized void deleteOnlyIfIndexEnabledData(DataCollectionContext dc, DataObject data) {
        try {
            Vector ifIndexEnableData = dc.getIfIndexEnabledData();
            logger.logp(Level.INFO, "SPMDataFetchBean", "deleteOnlyIfIndexEnabledData", "ifIndexEnableData",
                    ifIndexEnableData);
            Object resourceID = getResourceID(data);
            Object[] arrayIndex = ifIndexEnableData.toArray();
            // Operator 8 is the IN test over the collected ifIndex values, combined with the
            // switch's resource id so other switches' rows are not touched.
            Criteria deleteCriteria = new Criteria(new Column("OpUtilsSNMPInterface", "IFINDEX"),
                    arrayIndex, 8);
            Criteria resourceIdCriteria = new Criteria(new Column("OpUtilsSNMPInterface", "RESOURCEID"),
                    resourceID, 0);
            deleteCriteria = deleteCriteria.and(resourceIdCriteria);
            DataAccess.delete("OpUtilsSNMPInterface", deleteCriteria);
            ifIndexEnableData.clear();
        } catch (Exception e) {
            logger.logp(Level.WARNING, "SPMDataFetchBean", "deleteOnlyIfIndexEnabledData", "exception occur", e);
        }
    }

    /*
     ** Returns ifIndex value based on if index is to be considered for mapping
     * port for Alcatel switch if index is to be considered for mapping as ports are not there
     */
    public static Object getIfIndexValue(SNMPDCContext snmpDC, Object port, Map portIndexMap) {
        // For switches flagged by isAlcatelSwitch ports are addressed by ifIndex directly, so the
        // port value is returned as is; otherwise the port is translated through portIndexMap,
        // giving null for an unknown port.
        String sysOID = (String) snmpDC.getValue(SPMConstant.SYSOID);
        Object ifIndex = port;
        if (!isAlcatelSwitch(sysOID, snmpDC)) {
            ifIndex = portIndexMap.get(port);
        }
        return ifIndex;
    }
    /*
     * Returns true if the OID is of Alcatel Switch
     */

    public static boolean isAlcatelSwitch(String sysOID, SNMPDCContext snmpDC) {
        // Caches the decision on the context: the first call tests the sysOID against two
        // enterprise prefixes and stores true or false, and later calls return the stored value
        // even if a different sysOID is passed.
        Boolean isSpecialCase = snmpDC.getIsSpecialCaseSwitch();
        if (isSpecialCase == null) {
            logger.log(Level.WARNING, " isAlcatelSwitch method.. sysOID -->{0}", sysOID);
            if (sysOID != null && (sysOID.startsWith(".1.3.6.1.4.1.6486")
                    || sysOID.startsWith(".1.3.6.1.4.1.171"))) {
                logger.log(Level.WARNING, " isAlcatelSwitch sysOID {0} is alcatel switch......", sysOID);
                snmpDC.setIsSpecialCaseSwitch(true);
                return true;
            }
            snmpDC.setIsSpecialCaseSwitch(false);
            return false;
        } else {
            return isSpecialCase;
        }
    }
    // maps each bridge port to the MAC addresses learned on it
    public static Map getPortMacMap(DataObject data, Map snmpData, Map indexportMap, SNMPDCContext snmpDC) throws Exception {
        // Builds bridge port to set of MACs from dot1dTpFdbTable; the inner map is used as a set
        // with empty-string values, and MACs go through formatMAC. The context learns whether any
        // port entry was created.
        Map portMacMap = new HashMap();
        TableModel fdbTableModel = (TableModel) snmpData.get("dot1dTpFdbTable");
        String[] oids = new String[] {"dot1dTpFdbAddress", "dot1dTpFdbPort", "dot1dTpFdbStatus"};
        int[] indexArray = SPMUtil.getIndexArray(fdbTableModel, oids);
        int rowCount = fdbTableModel.getRowCount();
        boolean isMacAvailable = false;
        for (int i = 0; i < rowCount; i++) {
            String status = (String) fdbTableModel.getValueAt(i, indexArray[2]);
            // Rows with status 0, 1, 2, 3 or 5 are used; status 4 and any other value are skipped.
            if (status.equals("3")
                    || status.equals("5")
                    || status.equals("1")
                    || status.equals("2")
                    || status.equals("0")) {
                Object swPort = fdbTableModel.getValueAt(i, indexArray[1]);
                Object ifIndex = swPort;
                if (ifIndex == null || (swPort == null)) {
                    continue;
                }
                String mac = (String) fdbTableModel.getValueAt(i, indexArray[0]);
                mac = CommonUtil.formatMAC(mac);
                // The lookup uses the raw port object while the put uses its string form; with
                // string cells these are the same key, so MACs of one port land in one set.
                Map macList = (Map) portMacMap.get(swPort);
                if (macList == null) {
                    // Set true as soon as any accepted row creates a port entry, even when its MAC
                    // is empty.
                    isMacAvailable = true;
                    macList = new HashMap();
                    portMacMap.put("" + swPort, macList);
                }
                if (mac != null && mac.trim().length() > 0) {
                    macList.put(mac, "");
                }
            } // if
        } // for
        
        snmpDC.setMacAvailableInBridgeMib(isMacAvailable);
        return portMacMap;
    }
    
    /**
     * Copies the map's values into a new list in the map's iteration order; a null or empty map
     * gives an empty list. The value objects themselves are shared, not copied.
     */
    public static List cloneValues(Map map) {
        List values = new ArrayList();
        if (map != null && map.size() > 0) {
            Iterator iterator = map.values().iterator();
            while (iterator.hasNext()) {
                values.add(iterator.next());
            }
        }
        return values;
    }

    /**
     * Set true by getGroupNameListWithAll and false by getGroupNameList; the flag variable inside
     * searchSPMData is a separate local.
     */
    public static boolean flag = true;
    public static List searchSPMData(List dataList, String search, int[] viewIdx){
        search          = search.trim();
        List searchData = new ArrayList();
        String npStr = new String();
        // Caches, per Number class, the search text converted with that class's String
        // constructor, so each class parses once per call; a failed parse caches an empty string,
        // so later cells of that class skip the attempt and never match.
        Map numberMap = new HashMap();
        Iterator iter = dataList.iterator();
        int size = viewIdx.length;
        while(iter.hasNext()){
            SwitchPortData checkData = (SwitchPortData)iter.next();
            for(int i=0; i<size; i++){
                int colIdx      = viewIdx[i];
                Object checkObj = checkData.getValueAt(colIdx);
                if(checkObj instanceof Collection){
                    if(((Collection)checkObj).contains(search)){
                        searchData.add(checkData);
                        break;
                    }else{
                        Collection elementData = (Collection)checkObj;
                        boolean flag = false;
                        Iterator<Object> elemntItr = elementData.iterator();
                        while(elemntItr.hasNext()){
                            Object dataObj = elemntItr.next();
                            if(dataObj instanceof String){
                                String data = (String)dataObj;
                                if(data != null && data.toLowerCase().indexOf(search.toLowerCase()) != -1){
                                    searchData.add(checkData);
                                    flag = true;
                                    break;
                                }
                            }
                        }
                        if(flag){
                            break;
                        }
                    }
                }else if(checkObj instanceof Number){
                    // Example: search "42" matches an Integer 42, a Long 42 and a Double 42.0,
                    // since each class parses the text itself; search "4.2" fails for Integer and
                    // never matches Integer cells.
                    Class numberClass   = checkObj.getClass();
                    String className     = numberClass.getName();
                    Object searchNum     = numberMap.get(className);
                    if(searchNum == null){
                        try{
                            Constructor valueArgCons = numberClass.getConstructor(new Class[]{String.class});
                            searchNum   = valueArgCons.newInstance(new Object[]{search});
                            if(searchNum != null){
                                numberMap.put(className, searchNum);
                            }
                        }catch(Exception e){
                            numberMap.put(className, npStr);
                        }
                    }
                    if(searchNum != null && (searchNum instanceof Number) && searchNum.equals(checkObj)){
                        searchData.add(checkData);
                        break;
                    }
                }else if(checkObj instanceof String){
                    String check = (String)checkObj;
                    int tokCnt = 0;
                    StringTokenizer stk = new StringTokenizer(search,".");
                    // countTokens is 0 only for text made of dots or empty text; empty text then
                    // matches every String cell, since indexOf of "" is 0.
                    if((tokCnt = stk.countTokens()) != 0){
                        //checking for the string is an IP Address
                        if(tokCnt == 4){
                            if(check!=null && check.toLowerCase().equals(search.toLowerCase())){
                                searchData.add(checkData);
                                break;
                            }
                        }else{
                            if(check!=null && check.toLowerCase().indexOf(search.toLowerCase()) != -1){
                                searchData.add(checkData);
                                break;
                            }
                        }
                    }else{
                        if(check!=null && check.toLowerCase().indexOf(search.toLowerCase()) != -1){
                            searchData.add(checkData);
                            break;
                        }
                    }
                }
            }
        }
        return searchData;
    }


    public static void addUpPortMacInDB(DataObject scannedSwitch)throws Exception{
        // Queues the MACs seen on ports whose SwitchPort column 4 equals 1 to IPResPersistQue, in
        // batches. SPMVlan rows first map their id (column 1) to an ifIndex (column 3); FDBTable
        // rows, MAC in column 2 and VLAN id in column 1, are then grouped by that ifIndex.
        HashMap idVsIfIndex = new HashMap();
        HashMap ifIndexVsMacList  = new HashMap();
        Iterator iter  = scannedSwitch.getRows("SPMVlan");
        Row row= null;
        while(iter.hasNext()){
            row = (Row)iter.next();
            Object ifIndex = row.get(3);
            Object id  = row.get(1);
            idVsIfIndex.put(id,ifIndex);
        }
        iter  = scannedSwitch.getRows("FDBTable");
        while(iter.hasNext()){
            row = (Row)iter.next();
            Object mac = row.get(2);
            Object id  = row.get(1);
            Object ifIndex = idVsIfIndex.get(id);
            ArrayList list = (ArrayList)ifIndexVsMacList.get(ifIndex);
            if(list == null){
                list = new ArrayList();
                ifIndexVsMacList.put(ifIndex,list);
            }
            list.add(mac);
        }
        HashSet macData = new HashSet();
        iter = scannedSwitch.getRows("SwitchPort");
        while(iter.hasNext()){
            row = (Row) iter.next();
            Integer status = (Integer)row.get(4);
            int statusValue = status.intValue();
            if(statusValue == 1){
                Object ifIndex = row.get(2);
                ArrayList list = (ArrayList)ifIndexVsMacList.get(ifIndex);
                if(list != null){
                    int size = list.size();
                    for(int i=0;i<size;i++){
                        macData.add(list.get(i));
                        // After 1450 distinct MACs the set is handed to the queue and a new set
                        // started. Example: 3000 distinct MACs go out as 1450, 1450 and 100; a MAC
                        // seen on two ports counts once within a batch.
                        if(macData.size() == 1450) {
                            IPResPersistQue.getInstance().addMacData(macData);
                           //Start a new batch
                            macData = new HashSet();
                        }
                    }
                }
            }
        }
        if(macData.size() > 0){
            IPResPersistQue.getInstance().addMacData(macData);
        }
    }

    private static void updateFDBTableTruckPortStatus(DataObject data, Row switchPortRow, Boolean isTrunkPort) {
        // Marks every FDBTable row reached through this port's SPMVlan rows (same IFINDEX and
        // RESOURCEID) with the trunk flag, in the in-memory object only; errors are logged.
        try {
            Criteria idxCrt = new Criteria(new Column("SPMVlan", "IFINDEX"), switchPortRow.get("IFINDEX"), 0);
            idxCrt = idxCrt.and(new Criteria(new Column("SPMVlan", "RESOURCEID"), switchPortRow.get("RESOURCEID"), 0));
            Iterator spmVlanItr = data.getRows("SPMVlan", idxCrt);
            while (spmVlanItr.hasNext()) {
                Row sVlanRow = (Row) spmVlanItr.next();
                Criteria cri = new Criteria(new Column("FDBTable", "VLAN_ID"), sVlanRow.get("ID"), 0);
                Iterator itr = data.getRows("FDBTable", cri);
                while (itr.hasNext()) {
                    Row fdbTableTrunckRow = (Row) itr.next();
                    if (fdbTableTrunckRow != null) {
                        fdbTableTrunckRow.set("ISTRUNKPORT", isTrunkPort);
                        data.updateRow(fdbTableTrunckRow);
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception Occured in updateFDBTableTruckPortStatus() :: {0}", ex);
        }
    }
    /**
     * Formats a list of ActionInfo entries for log output. Example: an update with criteria c and
     * no cause prints <UPDATE CRITERIA= "c" >value</2> , where the closing tag carries the numeric
     * operation; a null list prints an empty string.
     */
    static class PrintActionInfo {
        List aInfoList = null;

        PrintActionInfo(List aInfoList) {
            this.aInfoList = aInfoList;
        }

        public String toString() {
            StringBuffer buff = new StringBuffer();
            if(aInfoList != null) {
                Iterator iterator = aInfoList.iterator();
                while(iterator.hasNext()) {
                    ActionInfo info = (ActionInfo)iterator.next();
                    int operation = info.getOperation();
                    String operationStr = null;
                    switch(operation) {
                        case 1:
                            operationStr = "INSERT";
                            break;

                        case 2:
                            operationStr = "UPDATE";
                            break;

                        case 3:
                            operationStr = "DELETE";
                            break;

                        case 4:
                            operationStr = "ON_DELETE_CASCADE";
                            break;

                        default:
                            operationStr = "Unknown Operation";
                    }
                    buff.append("<").append(operationStr);
                    Criteria condition = info.getCondition();
                    if(condition != null) {
                        buff.append(" CRITERIA= \"").append(condition).append("\" ");
                    }
                    int cause = info.getCause();
                    if(cause != -1) {
                        buff.append(" CAUSE= \"").append(cause).append("\" ");
                    }
                    buff.append(">");
                    if(info.getValue() != null) {
                        buff.append(info.getValue());
                    }
                    buff.append("</").append(operation).append(">");
                    buff.append(" , ");
                }
            }
            return buff.toString();
        }
    }

    public static void setMultiMacFalse(DataObject data) throws Exception{
        // Resets column 8 of every SwitchPort row in data to NON_MULTIMAC_PORT and clears the
        // trunk flag on each port's forwarding rows; it needs an OpUtilsResources row in data.
        Row resRow = data.getRow("OpUtilsResources", (Row)null);
        Object resourceId = resRow.get(1);
        Iterator iterator = data.getRows("SwitchPort");
        while(iterator.hasNext()){
            Row row = (Row)iterator.next();
            row.set(8,SPMConstant.NON_MULTIMAC_PORT);
            data.updateRow(row);
            updateFDBTableTruckPortStatus(data, row, false);
        }        
    }

    //SELECT SwitchPort.IFINDEX
    // FROM SwitchPort INNER JOIN SPMVlan ON (SwitchPort.IFINDEX = SPMVlan.IFINDEX AND SwitchPort.RESOURCEID = SPMVlan.RESOURCEID)
    // INNER JOIN FDBTABLE ON (SPMVlan.ID = FDBTABLE.VLAN_ID)
    // WHERE SwitchPort.RESOURCEID=<<resId>>
    // GROUP BY SwitchPort.RESOURCEID, SwitchPort.IFINDEX
    // HAVING COUNT(DISTINCT FDBTABLE.MACADDRESS) compared against <<stackPortCount>>
    public static void setMultiMacPortStatus(SNMPDCContext context,DataObject data)throws Exception{
        // Runs the grouped query above against the database, not the in-memory data, so it counts
        // forwarding rows already persisted. Each returned ifIndex gets MULTIMACPORT set in data
        // and its forwarding rows marked as trunk. A missing stacked count defaults to 2.
        Row resRow = data.getRow("OpUtilsResources", (Row)null);
        Object resourceId = resRow.get(1);
        String stackCount = context.getStackedPortCount();
        if(stackCount == null || stackCount.length() == 0){
            stackCount = String.valueOf(2);
        }
        String resId = resourceId.toString();
        SelectQuery selquery = new SelectQueryImpl(new Table("SwitchPort"));
        selquery.addSelectColumn(new Column("SwitchPort","IFINDEX"));
        Criteria joinCriteria = new Criteria(new Column("SwitchPort","IFINDEX"),new Column("SPMVlan","IFINDEX"),0);
        joinCriteria = joinCriteria.and(new Criteria(new Column("SwitchPort","RESOURCEID"),new Column("SPMVlan","RESOURCEID"),0));
        selquery.addJoin(new Join("SwitchPort","SPMVlan", joinCriteria,2));
        selquery.addJoin(new Join("SPMVlan","FDBTable",new String[]{"ID"},new String[]{"VLAN_ID"},2));
        Criteria whereCriteria = new Criteria(new Column("SwitchPort", "RESOURCEID"),resId,0);
        selquery.setCriteria(whereCriteria);
        List groupList  = new ArrayList();
        groupList.add(new Column("SwitchPort","RESOURCEID"));
        groupList.add(new Column("SwitchPort","IFINDEX"));
        // Operator 5 keeps ports whose distinct MAC count is greater than the stacked count.
        // Example: with 2, a port with 3 distinct MACs is marked and one with 2 is not.
        Criteria havingCri = new Criteria(new Column("FDBTable", "MACADDRESS").distinct().count(),stackCount,5);
        selquery.setGroupByClause(new GroupByClause(groupList, havingCri));
        String query = RelationalAPI.getInstance().getSelectSQL(selquery);
        logger.logp(Level.INFO, "SPMUtil", "setMultiMacPortStatus", " setMultiPortstatus query {0}" ,query);
        TableModel tableModel = SQLQueryAPI.getAsTableModel(query,null);
        int rowCount = tableModel.getRowCount();
        for(int i=0;i<rowCount;i++){
            Object ifIndex = tableModel.getValueAt(i,0);
            Row spRow = new Row("SwitchPort");
            spRow.set(1,resourceId);
            spRow.set(2,ifIndex);
            // The SwitchPort row is found in data by its key columns, resource id and ifIndex, so
            // every port returned by the query must also be loaded in data.
            spRow = data.getRow("SwitchPort", spRow);
            spRow.set("MULTIMACPORT",SPMConstant.MULTIMAC_PORT);
            data.updateRow(spRow);
            updateFDBTableTruckPortStatus(data, spRow, true);
        }
    }

    public static void checkAndSetPortAlert(Row oldRow,String condition,DataObject data, String ipAddress) {
        // Adds, without saving, one SPMAlerts row for the switch config in data, carrying the
        // condition text, severity and i18n key and arguments. Severity is 5 for Portdisabled, 11
        // for Available and 1 otherwise, the codes checkAndSendNewAlerts later selects by.
        // Failures, for example a null oldRow, are logged and no row is added.
        try {
            logger.log(Level.INFO, "checkAndSetPortAlert condition -->{0} | data--{1}", new Object[]{condition, data});
            Long id = (Long) data.getFirstValue("SPMInputConfig", "CONFIG_ID");
            Integer ifIndex = (Integer) oldRow.get("IFINDEX");
            String switchName = (String) data.getFirstValue("SPMInputConfig", "SWITCHNAME");
            String description = "Port status changed to - " + condition + "\n Switch Name - " + switchName + "\n For IfIndex - " + ifIndex;
            String description_i18nKey = "opu.alert.PORT_STATUS_CHANGED";
            String description_i18nArgs = "@@@" + switchName + "@@@" + ifIndex;
            String condition1 = "Port status changed to " + condition;
            String spmAlertDescI18nKey = "opu.alert.SPM_PORT_STATUS_CHANGED";
            String spmAlertDescI18nArgs = "";
            String severity = "opu.alert.PORT_STATE_CHANGED";
            String alertSeverity = "1";
            if (condition.equals("Portdisabled")) {
                description = "Port administratively disabled";
                description_i18nKey = "opu.alert.PORT_ADMIN_DISABLED";
                description_i18nArgs = "";
                condition1 = "Port disabled";
                spmAlertDescI18nKey = description_i18nKey;
                severity = description_i18nKey;
                alertSeverity = "5";
            } else if (condition.equals("Available")) {
                alertSeverity = "11";
                spmAlertDescI18nArgs = "opu.views.AVAILABLE";
            } else if (condition.equals("Used")) {
                spmAlertDescI18nArgs = "opu.views.USED";
            }
            description_i18nArgs = spmAlertDescI18nArgs + description_i18nArgs;
            Row spmAlertsRow = new Row("SPMAlerts");
            spmAlertsRow.set("SWITCHCONFIGID", id);
            spmAlertsRow.set("IFINDEX", ifIndex);
            spmAlertsRow.set("CONDITION", condition1);
            spmAlertsRow.set("SEVERITY", alertSeverity);
            spmAlertsRow.set("DESCRIPTION_I18NKEY", spmAlertDescI18nKey);
            spmAlertsRow.set("DESCRIPTION_I18NARGS", spmAlertDescI18nArgs);
            Timestamp lastUpdate = new Timestamp(System.currentTimeMillis());
            spmAlertsRow.set("LASTUPDATETIME", lastUpdate);
            data.addRow(spmAlertsRow);
        } catch (Exception exp) {
            logger.log(Level.INFO, "checkAndSetPortAlert : Exception while setting alerts");
            exp.printStackTrace();
        }
    }
	
	// Checks whether new alerts have to be sent, and sends mail for each selected alert type
    public static synchronized void checkAndSendNewAlerts(DataObject spmInputDO,String ipOrHost) {
        // Sends notifications only for alerts added since the last run. The last notified id lives
        // in StaticProperty under "spm_" plus SWITCH_ID and starts at 0; when the newest alert id
        // of the config is larger, each selected alert type goes to getMailConfigValues with its
        // severity code. The stored id is then set to the newest id, also when nothing newer
        // exists. It shares the class lock with getMaxId and updateMaxIdInSPMAlert.
        try {
            logger.log(Level.INFO, "checkAndSendNewAlerts ipOrHost -->{0} ", new Object[]{ipOrHost});
            logger.log(Level.WARNING, "checkAndSendNewAlerts : check if new alerts are there" );
            SelectQuery query = new SelectQueryImpl(new Table("EMailAlertConfig"));
            query.addSelectColumn(new Column(null, "*"));
            Criteria cri = new Criteria(new Column("EMailAlertConfig", "TOOL_ID"), "SWITCH_PORT_MAPPER", 0);
            DataObject dataObj = DataAccess.get(query);
            // The mail configuration row is picked from the whole EMailAlertConfig table in memory
            // by TOOL_ID; its TO_ADDRESS is the recipient for every mail below.
            Row emailRow = dataObj.getRow("EMailAlertConfig", cri);
            Integer mailAlertEnabled = (Integer)emailRow.get("STATUS");
            String toAddress = (String)emailRow.get("TO_ADDRESS");
            logger.log(Level.INFO, "checkAndSendNewAlerts : mailAlertEnable - {0}", new Object[]{mailAlertEnabled});
            Object id =  spmInputDO.getFirstValue("SPMInputConfig", "CONFIG_ID");
            Long resId = (Long)spmInputDO.getFirstValue("SPMInputConfig", "SWITCH_ID");
            Object taskId =  spmInputDO.getFirstValue("SPMInputConfig", "TASK_ID");
            logger.log(Level.INFO, "checkAndSendNewAlerts : resourceID - {0} for host {1} ", new Object[]{resId, ipOrHost} );
            // Without a switch resource id there is no stored id to compare against, so nothing is
            // sent or updated.
            if(resId == null) {
                return;
            }
            Long oldMaxId = getMaxIdForResource(resId);
            logger.log(Level.INFO, "checkAndSendNewAlerts : oldMaxId - {0} for host {1} ", new Object[]{oldMaxId, ipOrHost} );
            Long newMaxId = getMaxId((Long)id);
            logger.log(Level.INFO, "checkAndSendNewAlerts : newMaxId - {0} for host {1} ", new Object[]{newMaxId, ipOrHost} );
            if(newMaxId != null) {
                int compareResult = newMaxId.compareTo(oldMaxId);
                logger.log(Level.INFO, "checkAndSendNewAlerts : compareResult - {0} for host {1} ", new Object[]{compareResult, ipOrHost} );
                if(compareResult > 0) {
                    GeneralSettings settings = (GeneralSettings)NetUtilsUserHistory.getInstance().getHistoryObject(CommonUtil.getDefaultAdminUser(), "GENERAL_SETTINGS");
                    String senderAddr =  settings.getSmtpFromAddress();
                    String headerMsg = null;
                    String subject = "";
                    String severity = "2";
                    String selectedAlerts = SPMAlert.getInstance().getOnlySelectedAlerts();
                    // With alerting on but no type selected the method returns before updating the
                    // stored id, so those alerts are considered again on the next call.
                    if(selectedAlerts.length() == 0){
                        logger.log(Level.WARNING, " sendSyslogAlerts() Syslog Alerts not enabled for SPM");
                        return;
                    }
                    // Keys map to severities: statusChanged 1, macChanged 2, MAC_DETECTED 3,
                    // MAC_DELETED 4, PORT_DISABLED 5, MULTIMAC_DETECTED 6, VIRTUALIP_DETECTED 7,
                    // SWITCH_DOWN 8, LOW_PORT_UTL 9, and by substring HIGH_PORT_UTL 10 and
                    // STATUS_CHANGED_TO_AVAIL 11. An unknown key keeps the previous key's severity
                    // and heading with an empty subject.
                    String[] keys = selectedAlerts.split(",");
                    for(String key : keys){
                        subject = ""; 
                        String productname = I18nUtil.getOSLocaleMsg(ReportUtil.getProductName("SPM"));
                        if( key != null && key.equals("statusChanged") ) {
                            severity = "1";
                            subject = I18nUtil.getOSLocaleMsg("opu.mail.SPM_SUB_PORT_STATUS_CHANGED", productname, ipOrHost);
                            headerMsg =  I18nUtil.getOSLocaleMsg("opu.mail.SPM_HEADING_PORT_STATUS_HAS_CHANGED");
                        } else if(key.equals("macChanged")) {
                            severity = "2";
                            subject = I18nUtil.getOSLocaleMsg("opu.mail.SPM_SUB_DEVICE_CONNECTED_IN_PORT_CHANGED", productname, ipOrHost);
                            headerMsg =  I18nUtil.getOSLocaleMsg("opu.mail.SPM_HEADING_DEVICE_CONNECTED_IS_PORT_CHANGED");
                        } else if (key.equals("MAC_DETECTED")) {
                            severity = "3";
                            subject = I18nUtil.getOSLocaleMsg("opu.mail.SPM_SUB_NEW_DEVICE_IS_ADDED", productname, ipOrHost);
                            headerMsg = I18nUtil.getOSLocaleMsg("opu.mail.SPM_HEADING_NEW_DEVICE_IS_ADDED");
                        } else if (key.equals("MAC_DELETED")) {
                            severity = "4";
                            subject = I18nUtil.getOSLocaleMsg("opu.mail.SPM_SUB_DEVICE_IS_REMOVED", productname, ipOrHost);
                            headerMsg =  I18nUtil.getOSLocaleMsg("opu.mail.SPM_HEADING_DEVICE_IS_REMOVED");
                        } else if (key.equals("PORT_DISABLED")) {
                            severity = "5";
                            subject =  I18nUtil.getOSLocaleMsg("opu.mail.SPM_SUB_PORT_ADMINISTRATIVELY_DISABLED", productname, ipOrHost);
                            headerMsg = I18nUtil.getOSLocaleMsg("opu.mail.SPM_HEADING_PORT_ADMINISTRATIVELY_DISABLED");
                        } else if (key.equals("MULTIMAC_DETECTED")) {
                            severity = "6";
                            subject =  I18nUtil.getOSLocaleMsg("opu.mail.SPM_SUB_MULTIPLE_DEVICES_ARE_DETECTED", productname, ipOrHost);
                            headerMsg = I18nUtil.getOSLocaleMsg("opu.mail.SPM_HEADING_MULTIPLE_DEVICES_ARE_DETECTED");
                        } else if(key.equals("VIRTUALIP_DETECTED")) {
                            severity = "7";
                            subject = I18nUtil.getOSLocaleMsg("opu.mail.SPM_SUB_VIRTUAL_IP_ADDRESSES_ARE_DETECTED", productname, ipOrHost);
                            headerMsg = I18nUtil.getOSLocaleMsg("opu.mail.SPM_HEADING_VIRTUAL_IP_ADDRESSES_ARE_DETECTED");
                        } else if (key.equals("SWITCH_DOWN")) {
                            severity = "8";
                            subject =  I18nUtil.getOSLocaleMsg("opu.mail.SPM_SUB_SWITCH_NOT_RESPONDING_TO_SNMP", productname, ipOrHost);
                            headerMsg =  I18nUtil.getOSLocaleMsg("opu.mail.SPM_HEADING_SWITCH_NOT_RESPONDING_TO_SNMP");
                        } else if (key.equals("LOW_PORT_UTL")) {
                            severity = "9";
                            headerMsg = I18nUtil.getOSLocaleMsg("opu.mail.SPM_HEADING_PORT_UTILIZATION_IS_LOW");
                            subject =  I18nUtil.getOSLocaleMsg("opu.mail.SPM_SUB_PORT_UTILIZATION_IS_LOW", productname, ipOrHost);
                        }else if (key.contains("HIGH_PORT_UTL")) {
                            severity = "10";
                            headerMsg = I18nUtil.getOSLocaleMsg("opu.mail.SPM_HEADING_PORT_UTILIZATION_IS_HIGH");
                            subject = I18nUtil.getOSLocaleMsg("opu.mail.SPM_SUB_PORT_UTILIZATION_IS_HIGH", productname, ipOrHost);
                        } else if (key.contains("STATUS_CHANGED_TO_AVAIL")) {
                            severity = "11";     
                            subject = I18nUtil.getOSLocaleMsg("opu.mail.SPM_SUB_PORT_STATUS_HAS_CHANGED_TO_AVAILABLE", productname);
                            headerMsg = I18nUtil.getOSLocaleMsg("opu.mail.SPM_HEADING_PORT_STATUS_HAS_CHANGED_TO_AVAILABLE");
                        }
                        getMailConfigValues(ipOrHost, senderAddr, toAddress, headerMsg, subject, key, severity, id, oldMaxId, taskId, resId);
                    }
                }
                // Runs only when an alert exists for the config; with no alerts at all the stored
                // id stays as it was.
                updateNewMaxId(resId, newMaxId);
            }
        } catch(Exception exp) {
            logger.log(Level.WARNING, "checkAndSendNewAlerts : Exception while sending new alerts{0}", exp);
            exp.printStackTrace();
        }
    }

    private static void getMailConfigValues(String ipOrHost, String senderAddr, String toAddress, String headerMsg, String subject, String key, String severity, Object id, Long oldMaxId, Object taskId, Object swRid)
    {
        try
        {
            // Fetches the alerts of one severity for the switch config newer than oldMaxId, with
            // columns chosen by severity, and when rows exist sends an HTML mail if EMAIL_ENABLED
            // is selected for the key and syslog lines if SYSLOG_ENABLED is selected. All failures
            // are logged, so one alert type failing does not stop the caller's loop over the
            // others.
            SPMUtil.logger.log(Level.WARNING, "getMailConfigValues : sending new alerts key-->{0} severity -->{1} ipOrHost-->{2} id-->{3} oldMaxId-->{4} taskId-->{5} swRid-->{6}", new Object[] { key, severity, ipOrHost, id, oldMaxId, taskId, swRid });

            final Integer alertSeveriry = new Integer(severity);
            SelectQuery selquery = new SelectQueryImpl(new Table("SPMAlerts"));
            selquery.addSelectColumn(new Column("SwitchPort", "PORTNO", "opu.views.PORT_NO"));
            selquery.addSelectColumn(new Column("SwitchPort", "IFNAME", "opu.views.IFNAME"));
            selquery.addSelectColumn(new Column("SwitchPort", "IFALIASNAME", "opu.common.IF_ALIAS"));
            selquery.addSelectColumn(new Column("OpUtilsSNMPInterface", "IFDESCR", "opu.views.IF_DESCR"));
            selquery.addSelectColumn(new Column("SwitchPort", "LOCATION", "opu.views.PHYSICAL_LOCATION"));
            selquery.addSelectColumn(new Column("IPResources", "IPADDRESS", "opu.views.IP_ADDRESS"));
            selquery.addSelectColumn(new Column("IPResources", "MACADDRESS", "opu.views.MAC_ADDRESS"));
            selquery.addSelectColumn(new Column("IPResources", "DNSNAME", "opu.views.DNS_NAME"));
            selquery.addSelectColumn(new Column("SPMAlerts", "IFINDEX", "opu.views.IFINDEX"));
            selquery.addSelectColumn(new Column("OpUtilsSNMPInterface", "IFTYPE", "opu.views.IF_TYPE"));
            selquery.addJoin(new Join("SPMAlerts", "SPMInputConfig", new String[] { "SWITCHCONFIGID" }, new String[] { "CONFIG_ID" }, 1));
            Criteria criexp = new Criteria(new Column("SwitchPort", "RESOURCEID"), new Column("SPMInputConfig", "SWITCH_ID"), 0);
            criexp = criexp.and(new Criteria(new Column("SPMAlerts", "IFINDEX"), new Column("SwitchPort", "IFINDEX"), 0));
            selquery.addJoin(new Join("SPMInputConfig", "SwitchPort", criexp, 1));
            criexp = new Criteria(new Column("SwitchPort", "RESOURCEID"), new Column("OpUtilsSNMPInterface", "RESOURCEID"), 0);
            criexp = criexp.and(new Criteria(new Column("SwitchPort", "IFINDEX"), new Column("OpUtilsSNMPInterface", "IFINDEX"), 0));
            selquery.addJoin(new Join("SwitchPort", "OpUtilsSNMPInterface", criexp, 1));
            criexp = new Criteria(new Column("OpUtilsSNMPInterface", "RESOURCEID"), new Column("SPMVlan", "RESOURCEID"), 0);
            criexp = criexp.and(new Criteria(new Column("OpUtilsSNMPInterface", "IFINDEX"), new Column("SPMVlan", "IFINDEX"), 0));
            selquery.addJoin(new Join("OpUtilsSNMPInterface", "SPMVlan", criexp, 1));
            selquery.addJoin(new Join("SPMVlan", "FDBTable", new String[] { "ID" }, new String[] { "VLAN_ID" }, 1));
            selquery.addJoin(new Join("FDBTable", "IPResources", new String[] { "MACADDRESS" }, new String[] { "MACADDRESS" }, 1));
            Criteria cri1 = new Criteria(new Column("SPMAlerts", "SWITCHCONFIGID"), id, 0);
            cri1 = cri1.and(new Criteria(new Column("SPMAlerts", "SEVERITY"), severity, 0));
            // Operator 5 keeps alert ids greater than oldMaxId, so only alerts added after the
            // last notification are reported.
            cri1 = cri1.and(new Criteria(new Column("SPMAlerts", "ALERTID"), oldMaxId, 5));
            selquery.setCriteria(cri1);
            // This first query stays in use only for severities that no branch below replaces,
            // that is 3, 5 and any unlisted value; it joins SwitchPort to the alert through
            // SPMInputConfig.SWITCH_ID.
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(selquery);
            // Choose the columns and joins of the alert query by severity
            if (alertSeveriry != 1 && alertSeveriry != 11)
            {
                if (alertSeveriry == 6)
                {
                    // Multiple-MAC alerts also need the condition text and i18n columns, which
                    // construtctMessageForMail and the syslog text read.
                    selquery = new SelectQueryImpl(new Table("SPMAlerts"));
                    selquery.addSelectColumn(new Column("SwitchPort", "PORTNO", "opu.views.PORT_NO"));
                    selquery.addSelectColumn(new Column("SwitchPort", "IFNAME", "opu.views.IFNAME"));
                    selquery.addSelectColumn(new Column("SwitchPort", "IFALIASNAME", "opu.common.IF_ALIAS"));
                    selquery.addSelectColumn(new Column("OpUtilsSNMPInterface", "IFDESCR", "opu.views.IF_DESCR"));
                    selquery.addSelectColumn(new Column("SPMAlerts", "CONDITION", "opu.views.DESCRIPTION"));
                    selquery.addSelectColumn(new Column("SwitchPort", "LOCATION", "opu.views.PHYSICAL_LOCATION"));
                    selquery.addSelectColumn(new Column("IPResources", "IPADDRESS", "opu.views.IP_ADDRESS"));
                    selquery.addSelectColumn(new Column("IPResources", "MACADDRESS", "opu.views.MAC_ADDRESS"));
                    selquery.addSelectColumn(new Column("IPResources", "DNSNAME", "opu.views.DNS_NAME"));
                    selquery.addSelectColumn(new Column("SPMAlerts", "IFINDEX", "opu.views.IFINDEX"));
                    selquery.addSelectColumn(new Column("SPMAlerts", "DESCRIPTION_I18NKEY"));
                    selquery.addSelectColumn(new Column("SPMAlerts", "DESCRIPTION_I18NARGS"));
                    selquery.addSelectColumn(new Column("OpUtilsSNMPInterface", "IFTYPE", "opu.views.IF_TYPE"));
                    selquery.addJoin(new Join("SPMAlerts", "SPMInputConfig", new String[] { "SWITCHCONFIGID" }, new String[] { "CONFIG_ID" }, 1));
                    criexp = new Criteria(new Column("SwitchPort", "RESOURCEID"), new Column("SPMInputConfig", "SWITCH_ID"), 0);
                    criexp = criexp.and(new Criteria(new Column("SPMAlerts", "IFINDEX"), new Column("SwitchPort", "IFINDEX"), 0));
                    selquery.addJoin(new Join("SPMInputConfig", "SwitchPort", criexp, 1));
                    criexp = new Criteria(new Column("SwitchPort", "RESOURCEID"), new Column("OpUtilsSNMPInterface", "RESOURCEID"), 0);
                    criexp = criexp.and(new Criteria(new Column("SwitchPort", "IFINDEX"), new Column("OpUtilsSNMPInterface", "IFINDEX"), 0));
                    selquery.addJoin(new Join("SwitchPort", "OpUtilsSNMPInterface", criexp, 1));
                    criexp = new Criteria(new Column("OpUtilsSNMPInterface", "RESOURCEID"), new Column("SPMVlan", "RESOURCEID"), 0);
                    criexp = criexp.and(new Criteria(new Column("OpUtilsSNMPInterface", "IFINDEX"), new Column("SPMVlan", "IFINDEX"), 0));
                    selquery.addJoin(new Join("OpUtilsSNMPInterface", "SPMVlan", criexp, 1));
                    selquery.addJoin(new Join("SPMVlan", "FDBTable", new String[] { "ID" }, new String[] { "VLAN_ID" }, 1));
                    selquery.addJoin(new Join("FDBTable", "IPResources", new String[] { "MACADDRESS" }, new String[] { "MACADDRESS" }, 1));
                    cri1 = new Criteria(new Column("SPMAlerts", "SWITCHCONFIGID"), id, 0);
                    cri1 = cri1.and(new Criteria(new Column("SPMAlerts", "SEVERITY"), severity, 0));
                    cri1 = cri1.and(new Criteria(new Column("SPMAlerts", "ALERTID"), oldMaxId, 5));
                    selquery.setCriteria(cri1);
                    actualSQL = RelationalAPI.getInstance().getSelectSQL(selquery);
                }
                else if (alertSeveriry == 8)
                {
                    // Switch-down alerts carry no port, so only the alert's own text columns are
                    // read and no joins are added.
                    selquery = new SelectQueryImpl(new Table("SPMAlerts"));
                    selquery.addSelectColumn(new Column("SPMAlerts", "CONDITION", "opu.views.DESCRIPTION"));
                    selquery.addSelectColumn(new Column("SPMAlerts", "DESCRIPTION_I18NKEY"));
                    selquery.addSelectColumn(new Column("SPMAlerts", "DESCRIPTION_I18NARGS"));
                    cri1 = new Criteria(new Column("SPMAlerts", "SWITCHCONFIGID"), id, 0);
                    cri1 = cri1.and(new Criteria(new Column("SPMAlerts", "SEVERITY"), severity, 0));
                    cri1 = cri1.and(new Criteria(new Column("SPMAlerts", "ALERTID"), oldMaxId, 5));
                    selquery.setCriteria(cri1);
                    actualSQL = RelationalAPI.getInstance().getSelectSQL(selquery);
                }
                else if (alertSeveriry != 9 && alertSeveriry != 10)
                {
                    if (alertSeveriry == 11)
                    {
                        selquery = new SelectQueryImpl(new Table("SPMAlerts"));
                        selquery.addSelectColumn(new Column("SwitchPort", "PORTNO", "opu.views.PORT_NO"));
                        selquery.addSelectColumn(new Column("SwitchPort", "IFNAME", "opu.views.IFNAME"));
                        selquery.addSelectColumn(new Column("SwitchPort", "IFALIASNAME", "opu.common.IF_ALIAS"));
                        selquery.addSelectColumn(new Column("OpUtilsSNMPInterface", "IFDESCR", "opu.views.IF_DESCR"));
                        selquery.addSelectColumn(new Column("SwitchPort", "LOCATION", "opu.views.PHYSICAL_LOCATION"));
                        selquery.addSelectColumn(new Column("SPMAlerts", "IFINDEX", "opu.views.IFINDEX"));
                        selquery.addSelectColumn(new Column("OpUtilsSNMPInterface", "IFTYPE", "opu.views.IF_TYPE"));
                        selquery.addJoin(new Join("SPMAlerts", "SPMInputConfig", new String[] { "SWITCHCONFIGID" }, new String[] { "CONFIG_ID" }, 1));
                        criexp = new Criteria(new Column("SwitchPort", "RESOURCEID"), swRid, 0);
                        criexp = criexp.and(new Criteria(new Column("SPMAlerts", "IFINDEX"), new Column("SwitchPort", "IFINDEX"), 0));
                        selquery.addJoin(new Join("SPMInputConfig", "SwitchPort", criexp, 1));
                        criexp = new Criteria(new Column("SwitchPort", "RESOURCEID"), new Column("OpUtilsSNMPInterface", "RESOURCEID"), 0);
                        criexp = criexp.and(new Criteria(new Column("SwitchPort", "IFINDEX"), new Column("OpUtilsSNMPInterface", "IFINDEX"), 0));
                        selquery.addJoin(new Join("SwitchPort", "OpUtilsSNMPInterface", criexp, 1));
                        cri1 = new Criteria(new Column("SPMAlerts", "SWITCHCONFIGID"), id, 0);
                        cri1 = cri1.and(new Criteria(new Column("SPMAlerts", "SEVERITY"), severity, 0));
                        cri1 = cri1.and(new Criteria(new Column("SPMAlerts", "ALERTID"), oldMaxId, 5));
                        selquery.setCriteria(cri1);
                        actualSQL = RelationalAPI.getInstance().getSelectSQL(selquery);
                    }
                    else if (alertSeveriry == 2 || alertSeveriry == 4 || alertSeveriry == 7)
                    {
                        // Changed, removed and virtual-IP alerts add the condition column and also
                        // limit SwitchPort to the given switch resource id.
                        selquery = new SelectQueryImpl(new Table("SPMAlerts"));
                        selquery.addSelectColumn(new Column("SwitchPort", "PORTNO", "opu.views.PORT_NO"));
                        selquery.addSelectColumn(new Column("SwitchPort", "IFNAME", "opu.views.IFNAME"));
                        selquery.addSelectColumn(new Column("SwitchPort", "IFALIASNAME", "opu.common.IF_ALIAS"));
                        selquery.addSelectColumn(new Column("OpUtilsSNMPInterface", "IFDESCR", "opu.views.IF_DESCR"));
                        selquery.addSelectColumn(new Column("SPMAlerts", "CONDITION", "opu.views.DESCRIPTION"));
                        selquery.addSelectColumn(new Column("SwitchPort", "LOCATION", "opu.views.PHYSICAL_LOCATION"));
                        selquery.addSelectColumn(new Column("IPResources", "IPADDRESS", "opu.views.IP_ADDRESS"));
                        selquery.addSelectColumn(new Column("IPResources", "MACADDRESS", "opu.views.MAC_ADDRESS"));
                        selquery.addSelectColumn(new Column("IPResources", "DNSNAME", "opu.views.DNS_NAME"));
                        selquery.addSelectColumn(new Column("SPMAlerts", "IFINDEX", "opu.views.IFINDEX"));
                        selquery.addSelectColumn(new Column("SPMAlerts", "DESCRIPTION_I18NKEY"));
                        selquery.addSelectColumn(new Column("SPMAlerts", "DESCRIPTION_I18NARGS"));
                        selquery.addSelectColumn(new Column("OpUtilsSNMPInterface", "IFTYPE", "opu.views.IF_TYPE"));
                        selquery.addJoin(new Join("SPMAlerts", "SPMInputConfig", new String[] { "SWITCHCONFIGID" }, new String[] { "CONFIG_ID" }, 1));
                        criexp = new Criteria(new Column("SwitchPort", "RESOURCEID"), new Column("SPMInputConfig", "SWITCH_ID"), 0);
                        criexp = criexp.and(new Criteria(new Column("SPMAlerts", "IFINDEX"), new Column("SwitchPort", "IFINDEX"), 0));
                        criexp = criexp.and(new Criteria(new Column("SwitchPort", "RESOURCEID"), swRid, 0));
                        selquery.addJoin(new Join("SPMInputConfig", "SwitchPort", criexp, 1));
                        criexp = new Criteria(new Column("SwitchPort", "RESOURCEID"), new Column("OpUtilsSNMPInterface", "RESOURCEID"), 0);
                        criexp = criexp.and(new Criteria(new Column("SwitchPort", "IFINDEX"), new Column("OpUtilsSNMPInterface", "IFINDEX"), 0));
                        selquery.addJoin(new Join("SwitchPort", "OpUtilsSNMPInterface", criexp, 1));
                        criexp = new Criteria(new Column("OpUtilsSNMPInterface", "RESOURCEID"), new Column("SPMVlan", "RESOURCEID"), 0);
                        criexp = criexp.and(new Criteria(new Column("OpUtilsSNMPInterface", "IFINDEX"), new Column("SPMVlan", "IFINDEX"), 0));
                        selquery.addJoin(new Join("OpUtilsSNMPInterface", "SPMVlan", criexp, 1));
                        selquery.addJoin(new Join("SPMVlan", "FDBTable", new String[] { "ID" }, new String[] { "VLAN_ID" }, 1));
                        selquery.addJoin(new Join("FDBTable", "IPResources", new String[] { "MACADDRESS" }, new String[] { "MACADDRESS" }, 1));
                        cri1 = new Criteria(new Column("SPMAlerts", "SWITCHCONFIGID"), id, 0);
                        cri1 = cri1.and(new Criteria(new Column("SPMAlerts", "SEVERITY"), severity, 0));
                        cri1 = cri1.and(new Criteria(new Column("SPMAlerts", "ALERTID"), oldMaxId, 5));
                        selquery.setCriteria(cri1);
                        actualSQL = RelationalAPI.getInstance().getSelectSQL(selquery);
                    }
                }
                else
                {
                    // Port-utilisation alerts read the switch totals from SPMSummary through an
                    // inner join on the config id, giving total, used and usage columns.
                    selquery = new SelectQueryImpl(new Table("SPMAlerts"));
                    selquery.addSelectColumn(new Column("SPMSummary", "TOTAL", "opu.views.TOTAL"));
                    selquery.addSelectColumn(new Column("SPMSummary", "USED", "opu.views.USED"));
                    selquery.addSelectColumn(new Column("SPMSummary", "PORTUSAGE", "opu.views.PORT_USAGE"));
                    selquery.addJoin(new Join("SPMAlerts", "SPMSummary", new String[] { "SWITCHCONFIGID" }, new String[] { "CONFIG_ID" }, 2));
                    cri1 = new Criteria(new Column("SPMAlerts", "SWITCHCONFIGID"), id, 0);
                    cri1 = cri1.and(new Criteria(new Column("SPMAlerts", "SEVERITY"), severity, 0));
                    cri1 = cri1.and(new Criteria(new Column("SPMAlerts", "ALERTID"), oldMaxId, 5));
                    selquery.setCriteria(cri1);
                    actualSQL = RelationalAPI.getInstance().getSelectSQL(selquery);
                }
            }
            else
            {
                // Status-change alerts use the same columns as the first query but limit
                // SwitchPort to the given switch resource id.
                selquery = new SelectQueryImpl(new Table("SPMAlerts"));
                selquery.addSelectColumn(new Column("SwitchPort", "PORTNO", "opu.views.PORT_NO"));
                selquery.addSelectColumn(new Column("SwitchPort", "IFNAME", "opu.views.IFNAME"));
                selquery.addSelectColumn(new Column("SwitchPort", "IFALIASNAME", "opu.common.IF_ALIAS"));
                selquery.addSelectColumn(new Column("OpUtilsSNMPInterface", "IFDESCR", "opu.views.IF_DESCR"));
                selquery.addSelectColumn(new Column("SwitchPort", "LOCATION", "opu.views.PHYSICAL_LOCATION"));
                selquery.addSelectColumn(new Column("IPResources", "IPADDRESS", "opu.views.IP_ADDRESS"));
                selquery.addSelectColumn(new Column("IPResources", "MACADDRESS", "opu.views.MAC_ADDRESS"));
                selquery.addSelectColumn(new Column("IPResources", "DNSNAME", "opu.views.DNS_NAME"));
                selquery.addSelectColumn(new Column("SPMAlerts", "IFINDEX", "opu.views.IFINDEX"));
                selquery.addSelectColumn(new Column("OpUtilsSNMPInterface", "IFTYPE", "opu.views.IF_TYPE"));
                selquery.addJoin(new Join("SPMAlerts", "SPMInputConfig", new String[] { "SWITCHCONFIGID" }, new String[] { "CONFIG_ID" }, 1));
                criexp = new Criteria(new Column("SwitchPort", "RESOURCEID"), new Column("SPMInputConfig", "SWITCH_ID"), 0);
                criexp = criexp.and(new Criteria(new Column("SPMAlerts", "IFINDEX"), new Column("SwitchPort", "IFINDEX"), 0));
                criexp = criexp.and(new Criteria(new Column("SwitchPort", "RESOURCEID"), swRid, 0));
                selquery.addJoin(new Join("SPMInputConfig", "SwitchPort", criexp, 1));
                criexp = new Criteria(new Column("SwitchPort", "RESOURCEID"), new Column("OpUtilsSNMPInterface", "RESOURCEID"), 0);
                criexp = criexp.and(new Criteria(new Column("SwitchPort", "IFINDEX"), new Column("OpUtilsSNMPInterface", "IFINDEX"), 0));
                selquery.addJoin(new Join("SwitchPort", "OpUtilsSNMPInterface", criexp, 1));
                criexp = new Criteria(new Column("OpUtilsSNMPInterface", "RESOURCEID"), new Column("SPMVlan", "RESOURCEID"), 0);
                criexp = criexp.and(new Criteria(new Column("OpUtilsSNMPInterface", "IFINDEX"), new Column("SPMVlan", "IFINDEX"), 0));
                selquery.addJoin(new Join("OpUtilsSNMPInterface", "SPMVlan", criexp, 1));
                selquery.addJoin(new Join("SPMVlan", "FDBTable", new String[] { "ID" }, new String[] { "VLAN_ID" }, 1));
                selquery.addJoin(new Join("FDBTable", "IPResources", new String[] { "MACADDRESS" }, new String[] { "MACADDRESS" }, 1));
                cri1 = new Criteria(new Column("SPMAlerts", "SWITCHCONFIGID"), id, 0);
                cri1 = cri1.and(new Criteria(new Column("SPMAlerts", "SEVERITY"), severity, 0));
                cri1 = cri1.and(new Criteria(new Column("SPMAlerts", "ALERTID"), oldMaxId, 5));
                selquery.setCriteria(cri1);
                actualSQL = RelationalAPI.getInstance().getSelectSQL(selquery);
            }
            // The SQL text is run directly into a table model, which drives both the emptiness
            // check and the syslog lines.
            TableModel tm = SQLQueryAPI.getAsTableModel(actualSQL, null);
            SPMUtil.logger.log(Level.WARNING, "getMailConfigValues : severity -->{0} actualSQL -->{1} tm -->{2}", new Object[] { severity, actualSQL, CommonUtil.getTableModelAsString(tm) });
            if (tm != null && tm.getRowCount() > 0)
            {
                SPMUtil.logger.log(Level.WARNING, "getMailConfigValues : rowCount -->{0} ", Integer.valueOf(tm.getRowCount()));
                String message = "";
                if (SPMAlert.getInstance().isSelectedFor(key, "EMAIL_ENABLED"))
                {
                    String sysName = "";
                    // The switch's sysName, if stored, is shown in the mail header.
                    final Criteria snmpCrit = new Criteria(new Column("SNMPResources", "RESOURCEID"), (Long)swRid, 0);
                    final DataObject snmpObj = DataAccess.get("SNMPResources", snmpCrit);
                    if (snmpObj != null && !snmpObj.isEmpty())
                    {
                        final Row tableRow = snmpObj.getRow("SNMPResources");
                        if (tableRow != null)
                        {
                            sysName = (String)tableRow.get("SYSNAME");
                        }
                    }
                    // Severities 8 to 10 render the table model directly; the others go through
                    // construtctMessageForMail, which re-reads the query as a DataObject to reach
                    // port, interface and device rows.
                    if (alertSeveriry >= 8 && alertSeveriry <= 10)
                    {
                        message = getMessageForMail(tm, severity, ipOrHost, headerMsg, id, taskId, sysName);
                    }
                    else
                    {
                        message = construtctMessageForMail(selquery, severity, ipOrHost, headerMsg, id, taskId, sysName);
                    }
                    SPMUtil.logger.log(Level.WARNING, "getMailConfigValues : for host {0} ", new Object[] { ipOrHost });
                    MailSendingQue.getInstance().addToSendMail(message, subject, senderAddr, senderAddr, toAddress);
                }
                if (SPMAlert.getInstance().isSelectedFor(key, "SYSLOG_ENABLED"))
                {
                    try
                    {
                        // A syslog failure is logged here so it does not undo the mail already
                        // queued.
                        sendSyslogMessage(tm, ipOrHost, alertSeveriry);
                    }
                    catch (Exception e)
                    {
                        SPMUtil.logger.log(Level.WARNING, "getMailConfigValues syslog exception: Exception has occured {0}", e);
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                SPMUtil.logger.log(Level.INFO, "getMailConfigValues is Not configured  :  for host {0} : Table Model is null  for Status : {1}", new Object[] { ipOrHost, key });
            }
        }
        catch (Exception e2)
        {
            SPMUtil.logger.log(Level.WARNING, "getMailConfigValues() Exception  ", e2);
        }
    }

	/**
	 * This method send syslog message to the destination.
	 * 
	 * @param tm TableModel
	 * @param ipOrHost ip or dns
	 * @param severity severity
	 * 
	 * @throws Exception
	 */
	public static void sendSyslogMessage(TableModel tm,String ipOrHost,int severity)throws Exception{
		// Sends one syslog line per table-model row; the column positions read below match the
		// select order of the query built for each severity in getMailConfigValues. Severity 8
		// sends a fixed switch-down text per row, and severities 9 and 10 compare usage with the
		// low threshold.
		switch(severity){
			case 1: //State
			case 11: //Available
			case 3: //MAC
			case 5: //Disabled
			{
				//In this cases the table model contains the following columns
				// 0 - Port number.
				// 1 - IfType.
				// 2 - Speed.
				// 3 - State (Used/Available/Disabled)
				// 4 - Last Change.
				// 5 - IP Address.
				// 6 - MAC Address.
				// 7 - DNS Name
				// 8 - IF Index
				// 9 - (VLAN Id)
				for(int i=0;i<tm.getRowCount();i++){
					String portNo = tm.getValueAt(i,0)+"";
					String ipAddress = tm.getValueAt(i,5)+"";
					String macAddress = tm.getValueAt(i,6)+"";
					String dns = tm.getValueAt(i,7)+"";
					String ifindex = tm.getValueAt(i,8)+"";
					String msg = "OpUtils-SPM-";
					msg += getSyslogMessage(severity,ipOrHost,portNo,ifindex,macAddress,ipAddress,dns,null);
					Syslog.send(msg);
				}
			}
			break;
			case 2: //Modified
			case 4: //Deleted
			case 6: //Multiple MAC
			case 7: //Virtual IP
			{
				//In this cases the table model contains the following columns
				// 0 - Port number.
				// 1 - IfType.
				// 2 - Speed.
				// 3 - State (Used/Available/Disabled)
				// 4 - Condition
				// 5 - Last Change.
				// 6 - IP Address.
				// 7 - MAC Address.
				// 8 - DNS Name
				// 9 - IF Index
				// 10 - (VLAN Id)
				for(int i=0;i<tm.getRowCount();i++){
					String portNo = tm.getValueAt(i,0)+"";
					String condition = tm.getValueAt(i,4)+"";
					String ipAddress = tm.getValueAt(i,6)+"";
					String macAddress = tm.getValueAt(i,7)+"";
					String dns = tm.getValueAt(i,8)+"";
					String ifindex = tm.getValueAt(i,9)+"";
					String msg = "OpUtils-SPM-";
					msg += getSyslogMessage(severity,ipOrHost,portNo,ifindex,macAddress,ipAddress,dns,condition); 
					Syslog.send(msg);
				}
			}
			break;
			case 8: //Switch down
			{
				//In this case the model contains only one entry
				for(int i=0;i<tm.getRowCount();i++){
					String msg = "OpUtils-SPM-SWITCH-DOWN: ";
					msg += "The switch "+ipOrHost+" is not responding to SNMP queries";
					Syslog.send(msg);
				}
			}
			break;
			case 9: //High port usage
			case 10://Low port use.
			{
				//In this case the model contains only one entry
				for(int i=0;i<tm.getRowCount();i++){
					String total = tm.getValueAt(i,0)+"";
					String used = tm.getValueAt(i,1)+"";
					String portUsage = tm.getValueAt(i,2)+"";
					// Usage is rounded to at most two decimals before comparing. Example: total
					// 48, used 12 and usage 25.0 with a low threshold of 30 print "12 ports among
					// 48 ... Port Usage is 25% against configured 30%" under the low-utilisation
					// label.
					Double d = new Double(portUsage);
					DecimalFormat dec = new DecimalFormat("###.##");
					portUsage = dec.format(d);

					String msg = used+" ports among "+total+" in use for "+ipOrHost+". Port Usage is "+portUsage+"% against configured ";
					double portUse = Double.parseDouble(portUsage);
					String lowPortUtil = CommonUtil.getStaticPropertyValue("LOW_PORT_UTILIZATION_SL");
					double lowPortUse = Double.parseDouble(lowPortUtil);
					if(portUse < lowPortUse){
						msg = "OpUtils-SPM-LOW-PORT-UTL: "+msg+lowPortUtil+"% ";
					}
					else{
						msg = "OpUtils-SPM-HIGH-PORT-UTL: "+msg+highPortUtil+"% ";
					}		
					Syslog.send(msg);
				}
			}
		}
	}
	//Returns the syslog message for the given severity.
	private static String getSyslogMessage(int severity,String ipOrHost,String portNo,String ifindex,String macAddress,String ipAddress,String dns,String condition)throws Exception{
		// Builds the severity-specific text; null, empty or "null" values print as "--".
		// Severities 8 to 10 are formatted by the caller, so for them, and for any unknown value,
		// an empty string is returned.
		String msg="";
		macAddress = getProperValue(macAddress);
		ipAddress = getProperValue(ipAddress);
		dns = getProperValue(dns);
		condition = getProperValue(condition);
		switch(severity){
			case 1: //State
			{
				//The switch 10.0.0.3 with port 1 has changed its state to used, having mac ip address dns name.
				msg = "STATE-CHANGED: ";
				msg += "The switch "+ipOrHost+" with port "+portNo+", ifindex "+ifindex+" has changed its state to used, having mac '"+macAddress+"', ip '"+ipAddress+"', dns '"+dns+"'";
			}
			break;
			case 11: //State Available
			{
				//The switch 10.0.0.3 with port 1 has changed its state to Available, having mac ip address dns name.
				msg = "STATE-CHANGED: ";
				msg += "The switch "+ipOrHost+" with port "+portNo+", ifindex "+ifindex+" has changed its state to Available, having mac '"+macAddress+"', ip '"+ipAddress+"', dns '"+dns+"'";
			}
			break;
			case 2: //Modified
			{
				//The switch 10.0.0.3 with port 1 has its properties modified
				msg = "MAC-CHANGED: ";
				msg += "The switch "+ipOrHost+" with port "+portNo+", ifindex "+ifindex+" has its "+condition;
			}
			break;
			case 3: //MAC
			{
				//The switch 10.0.0.3 with port 1 has a new MAC xx:yy:zz:aa:bb:cc added
				msg = "MAC-DETECTED: ";
				msg += "The switch "+ipOrHost+" with port "+portNo+", ifindex "+ifindex+" has a new MAC '"+macAddress+"' added";
			}
			break;
			case 4: //Deleted
			{
				//The switch 10.0.0.3 with port 1 has its MAC xx:yy:zz:aa:bb:cc removed
				msg = "MAC-DELETED: ";
				msg += "The switch "+ipOrHost+" with port "+portNo+", ifindex "+ifindex+" has its MAC ["+macAddress+"] removed";
			}
			break;
			case 5: //Disabled
			{
				//The switch 10.0.0.3 with port 1 has been disabled
				msg = "PORT-DISABLED: ";
				msg += "The switch "+ipOrHost+" with port "+portNo+", ifindex "+ifindex+" has been disabled";
			}
			break;
			case 6: //Multiple MAC
			{
				//This switch 10.0.0.3 with port 1 has multiple devices [xx:yy:zz:aa:bb:cc zz:yy:xx:bb:aa:cc] detected for a device connected
				msg = "MULTIMAC-DETECTED: ";
				// The devices are taken from between the first "[" and the first "]". Example:
				// "Multiple devices [A B] found" yields "A B"; a condition without brackets makes
				// substring throw, which ends the caller's loop for that alert set.
				condition = condition.substring(condition.indexOf("[")+1,condition.indexOf("]"));
				msg += "Multiple devices ["+condition+"] detected for a device "+"["+macAddress+"]"+" connected in the switch "+ipOrHost+" with port "+portNo+", ifindex "+ifindex;
			}
			break;
			case 7: //Virtual IP
			{
				//This switch 10.0.0.3 with port 1 has multiple IPs detected for a device
				msg = "VIRTUALIP-DETECTED: ";
				condition = condition.substring(condition.indexOf("[")+1,condition.indexOf("]"));
				msg += "Virtual IP Address ["+condition+"] detected for a device "+"["+macAddress+"]"+" connected in the switch "+ipOrHost+" with port "+portNo+", ifindex "+ifindex;			
			}
		}
		return msg;
	}
	private static String getProperValue(String value)throws Exception{
		// Normalises missing values for display: null, empty and the text "null" in any case all
		// become "--".
		if(value==null || value.equals("") || value.equalsIgnoreCase("null")){
			value = "--";
		}
		return value;
	}
	/**
	 * Scheme, port and host for links in alert mails, resolved once on first use by
	 * getSwitchHiberLink and then reused for the life of the class.
	 */
	private static String portScheme = null;
	private static String opPort = null;
	public static String opsInstalledHost = null;
	private static String highPortUtil = "";

	private static String getSwitchHiberLink(Object id,Object taskId,String ipOrHost,String subject,String sysName)throws Exception{
		// Builds the HTML header shared by alert mails: a link to the switch snapshot page on this
		// server, the escaped sysName when present, the generation time formatted in the OS
		// locale, the source product and the description text.
		StringBuilder sb = new StringBuilder();

		Date date = new Date();
		String DATE_FORMAT = "EEE, d MMM yyyy HH:mm:ss Z";

		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT,I18nUtil.getOSLocale());
		// The host and port are looked up only while unset, so the first mail pays the cost and
		// later mails reuse the static values.
		if(opsInstalledHost == null)
		{
			SPMCommonUtil.getIPofOpUtilsMachine();
		}
		if(portScheme == null || opPort == null)
		{
			getHttpPortFromServerSettings();
		}
		String hiberlink ="<a target=_blank href="+portScheme.toLowerCase()+"://"+opsInstalledHost+":"+opPort+"/apiclient/ember/index.jsp#/Inventory/Snapshot/IPAMSwitch/"+ipOrHost+">"+ipOrHost+"</a>";
		sb.append("<style>.txtbold { font-family: Verdana, Arial, Helvetica, sans-serif; font-size: 11px;font-weight: bold;text-transform: none;color: #000000;text-decoration: none; }");
		sb.append(".txt { font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 11px;text-decoration: none;font-weight: normal;}");
		sb.append("</style>");
		sb.append("<table cellpadding=\"1\" cellspacing=\"1\"  width=\"100%\" style=\"font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 12px;color: #000000;background-color: #FFFFFF; border: 0px solid #7FB6DF;\">");
		sb.append("<tr><td nowrap width=30% class=txtbold>"+I18nUtil.getOSLocaleMsg("opu.views.SWITCH_NAME")+"</td><td>:</td><td>"+hiberlink+"</td></tr>");
		if(SPMAPIUtil.isNotNull(sysName))
		{
			sb.append("<tr><td nowrap width=30% class=txtbold>"+I18nUtil.getOSLocaleMsg("opu.views.SYS_NAME")+"</td><td>:</td><td>"+escapeHtml(sysName)+"</td></tr>");
		}
		String tableContent = "<tr><td nowrap width=30% class=txtbold>"+I18nUtil.getOSLocaleMsg("opu.spm.GENERATED_ON")+"</td><td>:</td><td>"+sdf.format(date) + "</td></tr>";
		tableContent += "<tr><td width=30% class=txtbold>"+I18nUtil.getOSLocaleMsg("opu.views.SOURCE")+"</td><td>:</td><td>CalvoDex "+I18nUtil.getOSLocaleMsg(ReportUtil.getProductName())+"</td></tr>";
		sb.append(tableContent);
		sb.append("<tr><td nowrap width=30% class=txtbold>"+I18nUtil.getOSLocaleMsg("opu.views.DESCRIPTION")+"</td><td>:</td><td nowrap>"+subject+"</td></tr>");
		sb.append("</table>");
		return sb.toString();
	}
	private static String construtctMessageForMail(SelectQuery selquery,String severity,String ipOrHost,String subject,Object id,Object taskId,String sysName)throws Exception{
		// Adds key columns to the severity query so DataAccess can return it as a DataObject with
		// alert, port, interface, VLAN, forwarding and IP rows, then renders one HTML row per
		// alert: port link, names, localized description, location, and the IPs, MACs and DNS
		// names of devices seen on that port. Exceptions are logged and the HTML built so far is
		// returned.
		StringBuilder sb = new StringBuilder();
		DataObject dataObj = null;
		try{
			selquery.addSelectColumn(new Column("SwitchPort","RESOURCEID"));
			selquery.addSelectColumn(new Column("SwitchPort","IFINDEX"));
			selquery.addSelectColumn(new Column("SPMAlerts","ALERTID"));

			selquery.addSelectColumn(new Column("OpUtilsSNMPInterface","RESOURCEID"));
			selquery.addSelectColumn(new Column("OpUtilsSNMPInterface","IFINDEX"));

			selquery.addSelectColumn(new Column("IPResources","RESOURCEID"));
			selquery.addSelectColumn(new Column("IPResources","IP_INDEX"));

			selquery.addSelectColumn(new Column("FDBTable","MACADDRESS"));
			selquery.addSelectColumn(new Column("FDBTable","VLAN_ID"));
			selquery.addSelectColumn(new Column("SPMVlan","ID"));
			selquery.addSelectColumn(new Column("SPMVlan","IFINDEX"));

			dataObj = DataAccess.get(selquery);
			Iterator itr = dataObj.getRows("SPMAlerts");
			Iterator itrspmvlan = null;
			Iterator itrmac = null;
			Row spmAlertR = null;
			Row switchport = null;
			Row opusnmpInt = null;
			int totalAlerts = dataObj.size("SPMAlerts");
			if(totalAlerts > 0)
			{
				// The header must be built first: getSwitchHiberLink fills portScheme,
				// opsInstalledHost and opPort, which the URL below needs.
				String header = getSwitchHiberLink(id,taskId,ipOrHost,subject,sysName);
				sb.append(header);
				sb.append("<br><span class=txtbold>"+I18nUtil.getOSLocaleMsg("opu.views.TOTAL")+"&nbsp;:&nbsp;"+totalAlerts+"</span><table style=\"font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 13px;color: #000000;border: 1px solid #7FB6DF;\" width=\"100%\" border=\"0\" cellpadding=\"1\" cellspacing=\"1\">");
				sb.append("<tr style=\"font-size: 14px;color: #000000;background-color:#74c9f9;font-family: Verdana, Arial, Helvetica, sans-serif;\">");
				sb.append("<td nowrap class=txtbold align=center><b>"+I18nUtil.getOSLocaleMsg("opu.views.PORT_NO")+"&nbsp;</b></td>"); //PORT NO
				sb.append("<td nowrap class=txtbold align=center><b>"+I18nUtil.getOSLocaleMsg("opu.views.IFNAME")+"&nbsp;</b></td>"); //IF NAME
				sb.append("<td nowrap class=txtbold align=center><b>"+I18nUtil.getOSLocaleMsg("opu.common.IF_ALIAS")+"&nbsp;</b></td>"); //IF ALIAS
				sb.append("<td nowrap class=txtbold align=center><b>"+I18nUtil.getOSLocaleMsg("opu.views.IF_DESCR")+"&nbsp;</b></td>"); //IF DESCR
				sb.append("<td nowrap class=txtbold align=center><b>"+I18nUtil.getOSLocaleMsg("opu.views.DESCRIPTION")+"&nbsp;</b></td>"); //DESCRIPTION
				sb.append("<td nowrap class=txtbold align=center><b>"+I18nUtil.getOSLocaleMsg("opu.views.PHYSICAL_LOCATION")+"&nbsp;</b></td>"); //LOCATION
				sb.append("<td nowrap class=txtbold align=center><b>"+I18nUtil.getOSLocaleMsg("opu.views.IP_ADDRESS")+"&nbsp;</b></td>"); //IP ADDRESS
				sb.append("<td nowrap class=txtbold align=center><b>"+I18nUtil.getOSLocaleMsg("opu.views.MAC_ADDRESS")+"&nbsp;</b></td>"); //MAC ADDRESS
				sb.append("<td nowrap class=txtbold align=center><b>"+I18nUtil.getOSLocaleMsg("opu.views.DNS_NAME")+"&nbsp;</b></td>"); //DNS NAME
				sb.append("<td nowrap class=txtbold align=center><b>"+I18nUtil.getOSLocaleMsg("opu.views.IFINDEX")+"&nbsp;</b></td>"); //IF INDEX
				sb.append("<td nowrap class=txtbold align=center><b>"+I18nUtil.getOSLocaleMsg("opu.views.IF_TYPE")+"&nbsp;</b></td>"); //IF TYPE
				sb.append("</tr>");
				String url = portScheme.toLowerCase()+"://"+opsInstalledHost+":"+opPort;
				Object value = null;
				String contentTr = null;
				int r=0;
				while(itr.hasNext()){
					spmAlertR = (Row)itr.next();
					System.out.println("jjjsss Alerts "+spmAlertR);
					contentTr = "<tr style=\"background-color: #FFFFFF;\">";
					// Alternate rows are striped: even positions get a light grey background and a
					// fixed height.
					if((r%2) == 0){
						contentTr = "<tr style=\"background-color: #F8F8F8;height:25px;\">";
					}
					r=r+1;
					sb.append(contentTr);
					// Port and interface rows are found by IFINDEX alone, since the query already
					// limits them to the alert's switch.
					switchport = dataObj.getRow("SwitchPort",new Criteria(new Column("SwitchPort","IFINDEX"),spmAlertR.get("IFINDEX"),0));
					opusnmpInt = dataObj.getRow("OpUtilsSNMPInterface",new Criteria(new Column("OpUtilsSNMPInterface","IFINDEX"),spmAlertR.get("IFINDEX"),0));
					String portNum = switchport.get("PORTNO")+"";
					String ifIndex = switchport.get("IFINDEX")+"";
					// A port without a port number is labelled with its ifIndex instead.
					if(portNum.equalsIgnoreCase("null") || portNum.equals("")){
						portNum =ifIndex;
					}
					sb.append("<td class=txt align=left><a target=_blank href="+url+"/apiclient/ember/index.jsp#/Inventory/Snapshot/IPAMPort/"+ipOrHost+"%20"+ifIndex+">"+portNum+"</a></td>"); //PORT NO
					sb.append("<td class=txt align=left>"+(switchport.get("IFNAME") == null ? "--":escapeHtml(switchport.get("IFNAME")))+"</td>");  //IF NAME
					sb.append("<td class=txt align=left>"+(switchport.get("IFALIASNAME") == null ? "--":escapeHtml(switchport.get("IFALIASNAME")))+"</td>");  //IF ALIAS
					sb.append("<td class=txt align=left>"+(opusnmpInt.get("IFDESCR") == null ? "--":escapeHtml(opusnmpInt.get("IFDESCR")))+"</td>");  //IF DESCR
					Object valueI18key = spmAlertR.get("DESCRIPTION_I18NKEY");
					value = "--";
					// The description is localized from the stored key and "@@@"-separated
					// arguments, each argument itself localized first. Example: arguments
					// "opu.views.USED@@@sw1@@@5" become three localized values passed to the
					// message format.
					if(valueI18key != null && !valueI18key.equals("null")){
						String valueI18Args = I18nUtil.getProperI18Args(spmAlertR.get("DESCRIPTION_I18NARGS")+"");
						String[] argsArr = valueI18Args.split("@@@");
						int totalArgs = argsArr.length;
						for(int i=0;i<totalArgs;i++){
							argsArr[i] = I18nUtil.getOSLocaleMsg(argsArr[i]);
						}
						value= I18nUtil.getOSLocaleMsg(valueI18key.toString(),(Object[])argsArr);
					}
					sb.append("<td class=txt align=left>"+value+"</td>");  //DESCRIPTION
					sb.append("<td class=txt align=left>"+(switchport.get("LOCATION") == null ? "--":escapeHtml(switchport.get("LOCATION")))+"</td>");  //LOCATION
					//Getting ip and mac information for port
					itrspmvlan = dataObj.getRows("SPMVlan",new Criteria(new Column("SPMVlan","IFINDEX"),spmAlertR.get("IFINDEX"),0));
					List vlanLis = new ArrayList();
					Row spmvlanR = null;
					while(itrspmvlan.hasNext()){
						spmvlanR = (Row)itrspmvlan.next();
						vlanLis.add(spmvlanR.get("ID"));
					}
					//Getting MAC Address based on vlan and ifindex
					itrmac = dataObj.getRows("FDBTable",new Criteria(new Column("FDBTable","VLAN_ID"),vlanLis.toArray(),8));
					List<String> macLis = new ArrayList<String>();
					Row macR = null;
					while(itrmac.hasNext()){
						macR = (Row)itrmac.next();
						if(!macLis.contains(macR.get("MACADDRESS")+"")){
							macLis.add(macR.get("MACADDRESS")+"");
						}
					}
					String mac;
					String[] macArray = macLis.toArray(new String[0]);
					Criteria macCri = new Criteria(new Column("IPResources","MACADDRESS"),macArray,8);
					itrmac = dataObj.getRows("IPResources",macCri);
					macLis = new ArrayList<String>();
					String ips ="";
					String dns = "";
					mac = "";
					// Each MAC is listed once; IPs, MACs and DNS names are escaped and joined with
					// line breaks so the three cells line up row by row.
					while(itrmac.hasNext()){
						macR = (Row)itrmac.next();
						if(macR.get("MACADDRESS") != null && !macLis.contains(macR.get("MACADDRESS")+"")){
							macLis.add(macR.get("MACADDRESS")+"");
							ips = ips+(macR.get("IPADDRESS") == null ? "":escapeHtml(macR.get("IPADDRESS")))+"<br>";
							mac = mac+(macR.get("MACADDRESS") == null ? "":escapeHtml(macR.get("MACADDRESS")))+"<br>";
							dns = dns+(macR.get("DNSNAME") == null ? "":escapeHtml(macR.get("DNSNAME")))+"<br>";
						}
					}
					// Only non-empty cells are wrapped in a link to the port snapshot page.
					if(!ips.equals(""))
					{
						ips = "<a target=_blank href="+url+"/apiclient/ember/index.jsp#/Inventory/Snapshot/IPAMPort/"+ipOrHost+"%20"+ifIndex+">"+ips+"</a>";
					}
					sb.append("<td class=txt align=left>"+ips+"</td>");  //IP ADDRESS
					if(!mac.equals(""))
					{
						mac = "<a target=_blank href="+url+"/apiclient/ember/index.jsp#/Inventory/Snapshot/IPAMPort/"+ipOrHost+"%20"+ifIndex+">"+mac+"</a>";
					}

					sb.append("<td class=txt align=left>"+mac+"</td>");  //MAC Adress
					if(!dns.equals(""))
					{
						dns = "<a target=_blank href="+url+"/apiclient/ember/index.jsp#/Inventory/Snapshot/IPAMPort/"+ipOrHost+"%20"+ifIndex+">"+dns+"</a>";
					}
					sb.append("<td class=txt align=left>"+dns+"</td>");  //DNS NAME
					sb.append("<td class=txt align=left>"+(switchport.get("IFINDEX") == null ? "--":(switchport.get("IFINDEX")))+"</td>");  //IF INDEX
					sb.append("<td class=txt align=left>"+(opusnmpInt.get("IFTYPE") == null ? "--":(opusnmpInt.get("IFTYPE")))+"</td>");  //IF TYPE
					sb.append("</tr>");
				}
				sb.append("</table>");
			}
		}catch(Exception ex){
			ex.printStackTrace();
			logger.log(Level.WARNING, " Exception in send mail {0}",ex);
		}
		return sb.toString();
	}

	private static Object getValueWithHLink(String columnName,Object value,String url)throws Exception{
		// Returns the value unchanged; getRemovedDnsDetails calls it for every cell.
		return value;
	}

	private static String escapeHtml(Object value){
		// Replaces the five HTML-special characters with entities; null becomes the text "null"
		// through String.valueOf. Example: <a&"b'> becomes &lt;a&amp;&quot;b&#39;&gt;.
		String s = String.valueOf(value);
		StringBuilder out = new StringBuilder(s.length());
		for(char c : s.toCharArray()){
			switch(c){
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '&': out.append("&amp;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	private static void getRemovedDnsDetails(TableModel tmMac,StringBuilder sb,String url)throws Exception{
		// Replaces the first "MMM" marker in sb with one table cell per model cell, row by row,
		// printing null cells as "--". Without a marker indexOf gives -1 and the delete throws.
		int tmRow = tmMac.getRowCount();
		int tmCol = tmMac.getColumnCount();
		int index = sb.indexOf("MMM");
		String td = "<td class=txt align=left>";
		Object value;
		String tdData = "";
		for(int tmR=0;tmR<tmRow;tmR++){
			for(int tmC=0;tmC<tmCol;tmC++){
				value = tmMac.getValueAt(tmR,tmC);
				if(value==null){
					value = "--";
				}
				tdData += td+getValueWithHLink(tmMac.getColumnName(tmC),value,url)+"</td>";
			}
		}
		sb.delete(index,index+3);
		sb.insert(index,tdData);
	}

    private static String[] formDecription(String value, String link, String severity) throws Exception {
        // Turns a bracketed value list into links: "[" and "]" are swapped for "#" and "@", the
        // text is split into groups, each comma item becomes link + ">" + item + "</a>", and the
        // markers are swapped back. Example: "X [a, b] to [c]" becomes "X  [ L>a</a> , L>b</a> ]
        // to [ L>c</a> ]". The second element holds the last bracketed item when severity is "4",
        // else null.
        String[] retValue = new String[2];
        value = value.replace("[", "#");
        value = value.replace("]", "@");
        String[] split = value.split("#");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < split.length; i++) {
            String splitedVal = split[i];
            if (i == 0) {
                sb.append(splitedVal + " # ");
            } else {
                String[] splitByCom = splitedVal.split(",");
                for (String com1 : splitByCom) {
                    if (com1.contains("@")) {//no i18n
                        if (com1.contains("to")) {//no i18n
                            // An item ending a group followed by " to " drops those five
                            // characters and re-emits the closing marker and the next group's
                            // opener itself.
                            com1 = com1.substring(0, com1.length() - 5);
                            com1 = link + ">" + com1.trim() + "</a> @ to # ";//no i18n
                        } else {
                            com1 = com1.substring(0, com1.length() - 1);
                            if(severity.equals("4")){
                                retValue[1] = com1.trim();
                            }
                                com1 = link + ">" + com1.trim() + "</a> @";//no i18n
                        }
                    } else {
                        com1 = link + ">" + com1.trim() + "</a> , ";//no i18n
                    }
                    sb.append(com1);
                }
            }
        }
        value = sb.toString().replace("#", "[");
        value = value.replace("@", "]");
        // The "#" inside the link URL was also turned into "[" above, so it is restored after the
        // swap back.
        value = value.replaceAll("index.jsp\\[", "index.jsp\\#");//no i18n
        retValue[0] = value;
        return retValue;
    }
    
    private static String getMessageForMail(TableModel tm,String severity,String ipOrHost,String headerMsg,Object id,Object taskId,String sysName) throws Exception{
        // Renders the table model for severities 8 to 10 after the shared header. For 9 and 10
        // each column becomes a label and value row, usage gets two decimals and a percent sign, a
        // TOTAL column opens the port details table, and a final row shows the configured limit.
        // Returns null when the model is empty.
        StringBuilder sb = new StringBuilder();
         if(tm != null && tm.getRowCount() >0){
                String header = getSwitchHiberLink(id,taskId,ipOrHost,headerMsg,sysName);
                sb.append(header);
                int row = tm.getRowCount();
                int col = tm.getColumnCount();
                for(int r=0;r<row;r++){
                    for(int c=0;c<col;c++){
                        String value = "" +tm.getValueAt(r, c);
                        String columnName = ((String) tm.getColumnName(c)); 
                        if (!severity.equals("8")) {
                            String contentTr = "<tr style=\"background-color: #FFFFFF;\">";//no i18n
                            // Striping here follows the column index, since each column is printed
                            // as its own row.
                            if( c % 2 == 0){
                                contentTr = "<tr style=\"background-color: #F8F8F8;\">";//no i18n
                            }                             
                            if(columnName.equals("opu.views.PORT_USAGE")){
                                Double d = new Double(value);
                                DecimalFormat dec = new DecimalFormat("###.##");
                                value = dec.format(d) + " %";//no i18n
                            }
                            if(columnName.equals("opu.views.TOTAL")){
                                sb.append("<br><table style=\"font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 13px;color: #000000;border: 1px solid #7FB6DF;\" width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");//no i18n   
                                sb.append("<tr><td style=\"height:5px;color: #000000;background-color:#74c9f9;\"></td></tr>");//no i18n
                                sb.append("<tr style=\"font-size: 14px;color: #000000;background-color:#74c9f9;font-family: Verdana, Arial, Helvetica, sans-serif;\">");//no i18n
                                sb.append("<td align=\"left\">"+I18nUtil.getOSLocaleMsg("opu.views.PORT_DETAILS")+"</td>"+"</tr>");//no i18n  
                                sb.append("<tr><td style=\"height:5px;color: #000000;background-color:#74c9f9;\"></td></tr>");//no i18n
                                sb.append("</table>");//no i18n  
                                sb.append("<table style=\"font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 13px;color: #000000; border: 1px solid #7FB6DF;\" width=\"100%\" border=\"0\" cellpadding=\"3\" cellspacing=\"3\" >");//no i18n   
                                sb.append(contentTr);                                                   
                            }else{ 
                                sb.append(contentTr);                               
                            }
                            sb.append("<td width=\"50%\" align=\"left\">"+I18nUtil.getOSLocaleMsg(columnName)+"</td>"+"<td width=\"50%\" align=\"left\">"+value+""+"</td>"+"</tr>");//no i18n
                        } else {
                            // For severity 8 each cell is mapped to a solution text; a found text
                            // is spliced in before the first "</table>" of the header by deleting
                            // those eight characters and inserting a row that ends with its own
                            // "</table>".
                            value = getErrorMsgForEmailAlert(value, ipOrHost);
                            if (value != null && !value.equalsIgnoreCase("null")) {
                                String s = "<tr><td nowrap width=30% class=txtbold>" + I18nUtil.getOSLocaleMsg("opu.common.SOLUTION") + "</td><td>:</td><td nowrap>" + value + "</td></tr></table>";//no i18n
                                int index = sb.indexOf("</table>");//no i18n
                                if (index > -1) {
                                    sb.delete(index, index + 8);
                                    sb.insert(index, s);
                                }

                            }
                        }
                    }
                }
                if (severity.equals("9")) {//no i18n
                    String lowPortUtil = CommonUtil.getStaticPropertyValue("LOW_PORT_UTILIZATION_SL");//no i18n
                    sb.append("<tr><td width=\"50%\" align=\"left\">" + I18nUtil.getOSLocaleMsg("opu.maiL.ALLOWED_USED_PERCENTAGE_LIMIT") + "</td>" + "<td width=\"50%\" align=\"left\">" + lowPortUtil + " %" + "</td>" + "</tr>");//no i18n

                } else if(severity.equals("10")){
                     sb.append("<tr><td width=\"50%\" align=\"left\">" + I18nUtil.getOSLocaleMsg("opu.maiL.ALLOWED_USED_PERCENTAGE_LIMIT") + "</td>" + "<td width=\"50%\" align=\"left\">" + highPortUtil + " %" + "</td>" + "</tr>");//no i18n
                }
                sb.append("</table>");//no i18n
            }
         if(sb.length()>0){
             return sb.toString();
         }
         return null;
    }
    public static Long getMaxIdForResource(Long resId) throws Exception {
        // Returns the last notified alert id of the switch resource, stored as text in
        // StaticProperty under "spm_" plus the id; the first call creates the entry with "0" and
        // saves it. The whole StaticProperty table is read and filtered in memory; a non-numeric
        // stored value makes the Long conversion throw.
        logger.log(Level.INFO, "getMaxIdForResource : resId - {0}  ", new Object[]{resId});  // No I18N
        Persistence persistence = (Persistence) BeanUtil.lookup("Persistence");
        SelectQuery selectquery = new SelectQueryImpl(new Table("StaticProperty"));
        selectquery.addSelectColumn(new Column(null, "*")); // No I18N
        Criteria criteria = new Criteria(new Column("StaticProperty", "KEY"), "spm_" + resId, 0);
        DataObject dataObject = DataAccess.get(selectquery);
        Row row = dataObject.getRow("StaticProperty", criteria);
        String maxId = "0";
        if (row == null) {
            row = new Row("StaticProperty");
            row.set("KEY", "spm_" + resId);
            row.set("VALUE", maxId);
            dataObject.addRow(row);
            persistence.update(dataObject);
        } else {
            maxId = (String) row.get("VALUE");
        }
        logger.log(Level.INFO, "getMaxIdForResource : maxId - {0} for host {1} ", new Object[]{maxId, resId});  // No I18N
        return new Long(maxId);
    }

    private static void updateNewMaxId(Long resId, Long newMaxId) throws Exception {
        // Writes only an existing entry; when no entry exists for the resource nothing is stored.
        logger.log(Level.INFO, "getMaxIdForResource : resId - {0} newMaxId : {1}  ", new Object[]{resId, newMaxId});  // No I18N
        Persistence persistence = (Persistence) BeanUtil.lookup("Persistence");
        SelectQuery query = new SelectQueryImpl(new Table("StaticProperty"));
        query.addSelectColumn(new Column(null, "*")); // No I18N
        DataObject propDO = persistence.get(query);
        Criteria criteria = new Criteria(new Column("StaticProperty", "KEY"), "spm_" + resId, 0);
        Row row = propDO.getRow("StaticProperty", criteria);
        if (row != null) {
            row.set("VALUE", newMaxId);
            propDO.updateRow(row);
            persistence.update(propDO);
        }
        logger.log(Level.INFO, "getMaxIdForResource : End ");  // No I18N
    }

    private static synchronized Long getMaxId(Long id) throws Exception {
        // Takes MAX(ALERTID) for the config with SQL; with no alerts the single row holds null, so
        // null comes back and callers skip notification.
        SelectQuery selquery = new SelectQueryImpl(new Table("SPMAlerts"));
        selquery.addSelectColumn(new Column("SPMAlerts", "ALERTID").maximum());
        selquery.setCriteria(new Criteria(new Column("SPMAlerts", "SWITCHCONFIGID"), id, 0));
        String query = RelationalAPI.getInstance().getSelectSQL(selquery);
        TableModel tm = SQLQueryAPI.getAsTableModel(query, null);
        if (tm != null && tm.getRowCount() != -1) {
            return (Long) tm.getValueAt(0, 0);
        }
        return null;
    }

    public static synchronized void updateMaxIdInSPMAlert(Long configId, Long switchId) {
        // Moves the stored notified id to the current newest alert id without sending anything, so
        // alerts already present are not mailed later; errors are logged.
        try {
            Long maxId = getMaxId(configId);
            if (maxId != null) {
                Long oldMaxId = getMaxIdForResource(switchId);
                if (oldMaxId != null && !oldMaxId.equals(maxId)) {
                    updateNewMaxId(switchId, maxId);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, " Exception in updateMaxIdInSPMAlert {0}", ex);  // No I18N
        }
    }
    
    public static int getcsvimportDevices(int status) {
        // Counts CSVSPMInputConfig rows with the given STATUS; any failure yields 0.
        try {
            ReadOnlyPersistence pers = (ReadOnlyPersistence) BeanUtil.lookup("PureCachedPersistence");
            SelectQuery query = new SelectQueryImpl(new Table("CSVSPMInputConfig"));  // No I18n
            query.addSelectColumn(new Column(null, "*"));  // No I18n
            Criteria cri = new Criteria(new Column("CSVSPMInputConfig", "STATUS"), new Integer(status), 0); // No I18n 
            query.setCriteria(cri);
            String sqlQuery = RelationalAPI.getInstance().getSelectSQL(query);
            logger.log(Level.INFO, " getValitityExpiredDevices() : sqlQuery : {0}", sqlQuery);  // No I18N
            DataObject rogueMaxRowDO = DataAccess.get(query);
            if (rogueMaxRowDO != null && rogueMaxRowDO.size("CSVSPMInputConfig") > -1) { // No I18n
                int count = rogueMaxRowDO.size("CSVSPMInputConfig");
                logger.log(Level.INFO, " getValitityExpiredDevices() : rogueMaxRowDO : count {0}", count);  // No I18N
                return count;
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, " extendTempValidSystems() : Exception : ", e);  // No I18N
        }
        return 0;
    }

    public static String validateSwitchAndRouter(Hashtable snmpV3Credentials) {
        // Validates an SNMPv3 switch with the general SNMP port, timeout and retries. When the
        // SNMP ping fails, the aliveness check supplies the message and a live host gets code
        // 2001; when ping works but the device is not found to be a switch, code 1003. Null means
        // valid, and an exception leaves whatever message was set so far.
        String errorMessage = null;
        GeneralSettings settings = (GeneralSettings) DataPersister.getInstance().getHistoryObject(CommonUtil.getDefaultAdminUser(), "GENERAL_SETTINGS");
        try {
            int port = settings.getSNMPPort();
            int timeOut = settings.getSNMPTimeout();
            int snmpRetries = settings.getSNMPRetries();
            String switchName = (String) snmpV3Credentials.get("switchIP");

            logger.logp(Level.INFO, "SPMDataFetchBean", "validateSwitchAndRouter() snmp V3 ", "settings port--> {0} , timeOut--> {1} , snmpRetries--> {2} ", new Object[]{port + "", timeOut + "", snmpRetries + ""});  // No I18N

            SnmpPing snmpPing = new SnmpPing();
            if (!snmpPing.snmpping(port, snmpRetries, timeOut, snmpV3Credentials)) {
                errorMessage = InputValidator.checkAliveness(switchName);
                if (errorMessage == null) {
                    logger.logp(Level.FINE, "SPMDataFetchBean", "validateSwitchAndRouter", "Ping check succeeded for ip {0}", new Object[]{switchName});  // No I18N
                    errorMessage = StandardErrorCodes.getErrorStr(2001, switchName);
                }
            } else if (!SnmpUtil.getIsSwitch(port, snmpRetries, timeOut, snmpV3Credentials)) {
                errorMessage = StandardErrorCodes.getErrorStr(1003, switchName);
                logger.logp(Level.FINE, "SPMDataFetchBean", "validateSwitchAndRouter", "Error while validating given ip {0}, error - {1}", new Object[]{switchName, errorMessage});  // No I18N
            }
            logger.log(Level.WARNING, "SPMUtil$ validateSwitchAndRouter() Error msg SNMP V3 -->{0}", errorMessage);  // No I18N
        } catch (Exception ex) {
            logger.log(Level.WARNING, "SPMUtil$ validateSwitchAndRouter() Exception occured while checking SNMP V3 ", ex);  // No I18N
        }
        return errorMessage;


    }

    public static String validateSwitchAndRouterNew(Hashtable snmpV3Credentials) {
        // Same checks as the v3 validateSwitchAndRouter but returns i18n keys instead of formatted
        // messages, leaving localisation to the caller.
        String errorKey = null;
        GeneralSettings settings = (GeneralSettings) DataPersister.getInstance().getHistoryObject(CommonUtil.getDefaultAdminUser(), "GENERAL_SETTINGS");
        try {
            int port = settings.getSNMPPort();
            int timeOut = settings.getSNMPTimeout();
            int snmpRetries = settings.getSNMPRetries();
            String switchName = (String) snmpV3Credentials.get("switchIP");

            logger.logp(Level.INFO, "SPMDataFetchBean", "validateSwitchAndRouter() snmp V3 ", "settings port--> {0} , timeOut--> {1} , snmpRetries--> {2} ", new Object[]{port + "", timeOut + "", snmpRetries + ""});  // No I18N

            SnmpPing snmpPing = new SnmpPing();
            if (!snmpPing.snmpping(port, snmpRetries, timeOut, snmpV3Credentials)) {
                errorKey = InputValidator.checkAlivenessNew(switchName);
                if (errorKey == null) {
                    logger.logp(Level.FINE, "SPMDataFetchBean", "validateSwitchAndRouter", "Ping check succeeded for ip {0}", new Object[]{switchName});  // No I18N
                    errorKey = "opu.ql.NO_RESPONSE_SNMP";
                }
            } else if (!SnmpUtil.getIsSwitch(port, snmpRetries, timeOut, snmpV3Credentials)) {
                errorKey = "opu.errorcode.NOT_A_SWITCH";
                logger.logp(Level.FINE, "SPMDataFetchBean", "validateSwitchAndRouter", "Error while validating given ip {0}, error - {1}", new Object[]{switchName, errorKey});  // No I18N
            }
            logger.log(Level.WARNING, "SPMUtil$ validateSwitchAndRouter() Error msg SNMP V3 -->{0}", errorKey);  // No I18N
        } catch (Exception ex) {
            logger.log(Level.WARNING, "SPMUtil$ validateSwitchAndRouter() Exception occured while checking SNMP V3 ", ex);  // No I18N
        }
        return errorKey;
    }

    /**
     * Maps "snmpV1" to 1 and "snmpV2" to 2 with exact case; null or any other text gives 0, passed
     * as is to the ping and switch checks. A null community falls back to the default one. Null
     * means valid. It holds the class lock, so validations run one at a time.
     */
    public static synchronized String validateSwitchAndRouter(String switchName, String switchCommunity, String snmpVersion) {

        GeneralSettings settings = (GeneralSettings) DataPersister.getInstance().getHistoryObject(CommonUtil.getDefaultAdminUser(), "GENERAL_SETTINGS");
        String errorMessage = null;
        try {
            int snmpv = 0;
            if (snmpVersion != null) {
                if (snmpVersion.equals("snmpV1")) {   // NO I18N
                    snmpv = 1;
                } else if (snmpVersion.equals("snmpV2")) {  // NO I18N
                    snmpv = 2;
                }
            }
            if (switchCommunity == null) {
                switchCommunity = settings.getDefaultSNMPCommunity();
            }
            int port = settings.getSNMPPort();
            int timeOut = settings.getSNMPTimeout();
            int snmpRetries = settings.getSNMPRetries();

            logger.logp(Level.INFO, "SPMDataFetchBean", "validateSwitchAndRouter", "settings port {0} , timeOut {1} , snmpRetries {2} snmpVersion -->{3}", new Object[]{port + "", timeOut + "", snmpRetries + "", snmpVersion});  // No I18N

            SnmpPing snmpPing = new SnmpPing();
            if (!snmpPing.snmpping(switchName, switchCommunity, port, snmpRetries, timeOut, snmpv)) {
                logger.logp(Level.INFO, "SPMDataFetchBean", "validateSwitchAndRouter", "SNMP Ping check failed for ip {0}", new Object[]{switchName});  // No I18N
                errorMessage = InputValidator.checkAliveness(switchName);
                if (errorMessage == null) {
                    logger.logp(Level.FINE, "SPMDataFetchBean", "validateSwitchAndRouter", "Ping check succeeded for ip {0}", new Object[]{switchName});  // No I18N
                    errorMessage = StandardErrorCodes.getErrorString(2001, switchName);
                }
            } else if (!SnmpUtil.getIsSwitch(switchName, switchCommunity, port, timeOut, snmpRetries, snmpv)) {
                errorMessage = StandardErrorCodes.getErrorString(1003, switchName);
                logger.logp(Level.FINE, "SPMDataFetchBean", "validateSwitchAndRouter", "Error while validating given ip {0}, error - {1}", new Object[]{switchName, errorMessage});  // No I18N
            }
            if (errorMessage == null) {
                return errorMessage;
            }
            logger.logp(Level.FINE, "SPMDataFetchBean", "validateSwitchAndRouter", "Error while validating given ip {0}, error - {1}", new Object[]{switchName, errorMessage});  // No I18N
            return errorMessage;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception ", e);  // No I18N
            return errorMessage;
        }

    }

    public static synchronized String validateSwitchAndRouterNew(String switchName, String switchCommunity, String snmpVersion) {
        // Same as the four-argument form with isImportedbySPM false, so the general retry count
        // applies.
        return validateSwitchAndRouterNew(switchName, switchCommunity, snmpVersion, false);
    }

    public static synchronized String validateSwitchAndRouterNew(String switchName, String switchCommunity, String snmpVersion, boolean isImportedbySPM) {

        GeneralSettings settings = (GeneralSettings) DataPersister.getInstance().getHistoryObject(CommonUtil.getDefaultAdminUser(), "GENERAL_SETTINGS");
        String errorMessage = null;
        try {
            int snmpv = 0;
            if (snmpVersion != null) {
                if (snmpVersion.equalsIgnoreCase("snmpV1")) {  // NO I18N
                    snmpv = 1;
                } else if (snmpVersion.equalsIgnoreCase("snmpV2")) {  // NO I18N
                    snmpv = 2;
                }
            }
            if (switchCommunity == null) {
                switchCommunity = settings.getDefaultSNMPCommunity();
            }
            int port = settings.getSNMPPort();
            int timeOut = settings.getSNMPTimeout();
            int snmpRetries = settings.getSNMPRetries();
            if (isImportedbySPM) {
                snmpRetries = getRetriesCountForImportSwitch();
            }

            logger.logp(Level.INFO, "SPMDataFetchBean", "validateSwitchAndRouter", "settings port {0} , timeOut {1} , snmpRetries {2} snmpVersion -->{3}", new Object[]{port + "", timeOut + "", snmpRetries + "", snmpVersion});  // No I18N

            SnmpPing snmpPing = new SnmpPing();
            if (!snmpPing.snmpping(switchName, switchCommunity, port, snmpRetries, timeOut, snmpv)) {
                logger.logp(Level.INFO, "SPMDataFetchBean", "validateSwitchAndRouter", "SNMP Ping check failed for ip {0}", new Object[]{switchName});  // No I18N
                errorMessage = InputValidator.checkAlivenessNew(switchName);
                if (errorMessage == null) {
                    logger.logp(Level.FINE, "SPMDataFetchBean", "validateSwitchAndRouter", "Ping check succeeded for ip {0}", new Object[]{switchName});  // No I18N
                    errorMessage = ErrorUtil.getRemarksENMsg("opu.ql.NO_RESPONSE_SNMP", switchName);
                }
            } else if (!SnmpUtil.getIsSwitch(switchName, switchCommunity, port, timeOut, snmpRetries, snmpv)) {
                errorMessage = ErrorUtil.getRemarksENMsg("opu.errorcode.NOT_A_SWITCH", switchName);
                logger.logp(Level.FINE, "SPMDataFetchBean", "validateSwitchAndRouter", "Error while validating given ip {0}, error - {1}", new Object[]{switchName, errorMessage});  // No I18N
            }
            if (errorMessage == null) {
                return errorMessage;
            }
            logger.logp(Level.FINE, "SPMDataFetchBean", "validateSwitchAndRouter", "Error while validating given ip {0}, error - {1}", new Object[]{switchName, errorMessage});  // No I18N
            return errorMessage;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception ", e);  // No I18N
            return errorMessage;
        }

    }


    public static String getNoOfPorts(String switchName, String switchCommunity, String snmpVersion) throws Exception {
        // Reads dot1dBaseNumPorts with one SNMP GET using the general port, timeout and retries.
        // "snmpV2" in any case sets target version 1 and every other value sets 0; a null
        // community uses the default. The pooled target is handed back after the get.
        GeneralSettings settings = (GeneralSettings) DataPersister.getInstance().getHistoryObject(CommonUtil.getDefaultAdminUser(), "GENERAL_SETTINGS");

        if (switchCommunity == null) {
            switchCommunity = settings.getDefaultSNMPCommunity();
        }
        int port = settings.getSNMPPort();
        int timeOut = settings.getSNMPTimeout();
        int snmpRetries = settings.getSNMPRetries();

        SnmpTarget target = NetUtilsSnmpTargetFactory.getInstance().getSnmpTarget();

        if (snmpVersion != null && snmpVersion.equalsIgnoreCase("snmpV2")) {
            target.setSnmpVersion(1);
        } else {
            target.setSnmpVersion(0);
        }
        target.setTargetHost(switchName);
        target.setRetries(snmpRetries);
        target.setTimeout(timeOut);
        target.setTargetPort(port);
        target.setCommunity(switchCommunity);
        target.setObjectID(".1.3.6.1.2.1.17.1.2.0"); // dot1dBaseNumPorts
        String noOfports = target.snmpGet();
        NetUtilsSnmpTargetFactory.getInstance().returnSnmpTarget(target);
        
        return noOfports;
    }

	/**
	 * Used to ping the switch/router
	 */
	public static String validateSpecicOIDImplementsORNOt(String switchName, String switchCommunity) {
		// Returns a message in both branches: when the SNMP ping fails, the aliveness result or
		// code 2001; when it succeeds, the OID-not-implemented message. Null comes back only when
		// an exception occurs before a message is set.
		GeneralSettings settings = (GeneralSettings) DataPersister.getInstance().getHistoryObject(
				CommonUtil.getDefaultAdminUser(), "GENERAL_SETTINGS");
		String errorMessage = null;
		int counter = 0;
		try {
			
			if (switchCommunity == null) {
				switchCommunity = settings.getDefaultSNMPCommunity();
			}
			int port = settings.getSNMPPort();
			int timeOut = settings.getSNMPTimeout();
			int snmpRetries = settings.getSNMPRetries();

			logger.logp(Level.INFO, "SPMDataFetchBean", "validateSwitchAndRouter",
					"settings port {0} , timeOut {1} , snmpRetries {2} ", new Object[] { port + "", timeOut + "",
							snmpRetries + "" });

			SnmpPing snmpPing = new SnmpPing();
			if (!snmpPing.snmpping(switchName, switchCommunity, port, snmpRetries, timeOut)) 
			{
				logger.logp(Level.INFO, "SPMDataFetchBean", "validateSwitchAndRouter",
						"SNMP Ping check failed for ip {0}", new Object[] { switchName });
				errorMessage = InputValidator.checkAliveness(switchName);
				
				if (errorMessage == null) 
				{
					logger.logp(Level.FINE, "SPMDataFetchBean", "validateSwitchAndRouter",
							"Ping check succeeded for ip {0}", new Object[] { switchName });
					errorMessage = StandardErrorCodes.getErrorString(2001, switchName);
				}
			}else
			{
				errorMessage = ErrorUtil.getRemarksMsg("opu.errorcode.OID_NOT_IMPLEMENTED", switchName);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception ", e);
		}
		return errorMessage;
	}
	
	public static void updateStatusForImporting(String value)
	{
		updateStatus("SPM_IMPORT_IN_PROGRESS", value);
	}
	public static void updateScanAllStatus(String value)
	{
		updateStatus("SPM_SCAN_ALL_STARTED", value);
		
	}
	public static synchronized void updateStatus(String key,String value)
	{
		try
		{
			CommonUtil.updateStaticPropertyValue(key, value);
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING, "updateStatusForImporting() Exception  ",e);
		}
	}
	private static DataObject getCorrespondingRow(Long configID)
	{
		DataObject dataObject = null;
		try
		{
			SelectQuery selectquery = new SelectQueryImpl(new Table("CSVSPMSubnets"));
			selectquery.addSelectColumn(new Column(null,"*"));
			Criteria configCriteria = new Criteria(new Column("CSVSPMSubnets","SUB_SWITCHID"),configID,0);
			selectquery.setCriteria(configCriteria);
			dataObject = DataAccess.get(selectquery);
			logger.log(Level.INFO, "getCorrespondingRow()  configID-->{0} dataObject-->{1}",new Object[]{configID,dataObject});
		}
		catch(Exception e)
		{
			logger.log(Level.WARNING, "Exception in getCorrespondingRow() ",e);
		}
		return dataObject;
	}
	public static Object getConfigID(String switchIP) throws Exception{
		// Finds the CONFIG_ID of a switch by its IPResources address, or by SWITCHNAME compared
		// without regard to case (the false flag). On a probe server, role 2, the probe key suffix
		// is removed from the given name first. Returns the first match or null.
		Object configID=null;
		SelectQuery selectquery = new SelectQueryImpl(new Table("SPMInputConfig"));
		Join rIP_Config = new Join("SPMInputConfig", "IPResources",new String[] {"SWITCH_ID"}, new String[] {"RESOURCEID"}, 1);
		selectquery.addJoin(rIP_Config);

		selectquery.addSelectColumn(new Column("SPMInputConfig", "CONFIG_ID"));
		selectquery.addSelectColumn(new Column("SPMInputConfig", "SWITCHNAME"));
		selectquery.addSelectColumn(new Column("SPMInputConfig", "SWITCH_ID"));

		selectquery.addSelectColumn(new Column("IPResources", "RESOURCEID"));
		selectquery.addSelectColumn(new Column("IPResources", "IPADDRESS"));
		
		if(NmsUtil.getServerRole() == 2  && switchIP.contains(NmsUtil.getProbeKey())){
			switchIP=switchIP.replaceAll("."+NmsUtil.getProbeKey(), "");
		}

		Criteria switchCriteria = new Criteria(new Column("IPResources", "IPADDRESS"), switchIP,0);
		Criteria hostNameCriteria = new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), switchIP,0,false);
		switchCriteria = switchCriteria.or(hostNameCriteria);
		selectquery.setCriteria(switchCriteria);

		DataObject dataobject = DataAccess.get(selectquery);
		if (dataobject.size("SPMInputConfig") > 0) {
			Row row = dataobject.getFirstRow("SPMInputConfig");
			configID = row.get("CONFIG_ID");
		}
		return configID;
	}
	public static Long[] getConfigIDArr(String[] switchIpArr) throws Exception{
		// Returns the distinct SWITCH_ID values, not CONFIG_ID, of configs whose IP or SWITCHNAME
		// is in the array, in row order. The inner join leaves out configs without an IPResources
		// row, and operator 8 is the IN test.
		SelectQuery selectquery = new SelectQueryImpl(new Table("SPMInputConfig"));
		Join rIP_Config = new Join("SPMInputConfig", "IPResources",new String[] {"SWITCH_ID"}, new String[] {"RESOURCEID"}, 2);
		selectquery.addJoin(rIP_Config);

		selectquery.addSelectColumn(new Column("SPMInputConfig", "CONFIG_ID"));
		selectquery.addSelectColumn(new Column("SPMInputConfig", "SWITCHNAME"));
		selectquery.addSelectColumn(new Column("SPMInputConfig", "SWITCH_ID"));

		selectquery.addSelectColumn(new Column("IPResources", "RESOURCEID"));
		selectquery.addSelectColumn(new Column("IPResources", "IPADDRESS"));
		
		Criteria switchCriteria = new Criteria(new Column("IPResources", "IPADDRESS"), switchIpArr,8);
		Criteria hostNameCriteria = new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), switchIpArr,8);
		switchCriteria = switchCriteria.or(hostNameCriteria);
		selectquery.setCriteria(switchCriteria);

		DataObject dataobject = DataAccess.get(selectquery);
		List<Long> configIdArr = new ArrayList<Long>();
		if (dataobject.size("SPMInputConfig") > 0) {
			Iterator itr = dataobject.getRows("SPMInputConfig");
			while(itr.hasNext()){
				Row row = (Row)itr.next();
				Long configID = (Long) row.get("SWITCH_ID");
				if(!configIdArr.contains(configID)){
					configIdArr.add(configID);
				}
			}
			
		}
		return configIdArr.toArray(new Long[configIdArr.size()]);
	}
	public static void checkAndAddDataCollection(String switchName,Row row,Hashtable snmpV3Credentials, HashMap errorHashMap, String username,String pns_sessionid) throws Exception{

		// Prepares one imported switch for scanning. An existing switch, found by IP or name, has
		// its SPMSubnets rows deleted so the staged subnets replace them. A new switch has its
		// tree group resolved to a parent node; on failure the error is recorded under the switch
		// name and the switch skipped, otherwise the backup map is marked for adding with the
		// session and parent id.
		Map spmBackupcsvDetails = SPMCsvExport.getSPMBackupDetails();
		String switchIp = NetUtilities.getIP(switchName);
		// When the name does not resolve, the name itself stands in for the IP in the existence
		// check.
		switchIp = switchIp == null?switchName:switchIp; // if switchIP is null then switchName is givenBy the user either ip or hostname.
		boolean isExist = isExist(switchIp,switchName);
		Row switchRow = null;
		if(isExist){
			SelectQuery query = new SelectQueryImpl(new Table("SPMInputConfig"));
			query.addSelectColumn(new Column(null,"*"));
			Criteria c1 = new Criteria(new Column("SPMInputConfig","CONFIG_ID"),getConfigID(switchName),0);
			query.setCriteria(c1);
			DataObject spmInputDO = DataAccess.get(query);
			switchRow = spmInputDO.getRow("SPMInputConfig");

			Criteria cri = new Criteria(new Column("SPMSubnets","SUB_SWITCHID"), switchRow.get("CONFIG_ID"),0);
			DataAccess.delete("SPMSubnets", cri);
		}
		else{
			String treeHierar = (String) row.get("TREE_GROUP");
			Map treeNode = SPMTreeUtil.getParentNodeID(treeHierar,username);
			if (treeNode.get("error") != null)
			{
				errorHashMap.put(switchName, treeNode.get("error"));
				return;
			}
			spmBackupcsvDetails.put("pns_session", pns_sessionid);
			spmBackupcsvDetails.put("SPMPrarentName", treeNode.get("GID"));
			spmBackupcsvDetails.put("addSwitchFlag", true);
			
		}
		dataCollectionforDevice(row,spmBackupcsvDetails,snmpV3Credentials);

	}
	public static void dataCollectionforDevice(Row row,Map spmBackupcsvDetails,Hashtable snmpV3Credentials) throws Exception
	{
		// Builds a fresh SPMInputConfig row with status 1 from the staged row, plus SPMSubnets
		// rows copied from CSVSPMSubnets when column 9, the sweep flag, is 1, then scans the
		// switch synchronously through scanSwitch. Exceptions are logged and swallowed, so the
		// import moves on to the next switch.
		try
		{
			Row spmInput =  new Row("SPMInputConfig");
			spmInput.set("SWITCHNAME", row.get("SWITCHNAME"));
			spmInput.set("CREDENTIALID", row.get("CREDENTIALID"));
			spmInput.set("STATUS", new Integer(1));
			spmInput.set("TASK_ID", row.get("TASK_ID"));
			spmInput.set("OWNER", row.get("OWNER"));
			spmInput.set("SNMPSWEEPENABLED", row.get("SNMPSWEEPENABLED"));
			spmInput.set("SNMP_VERSION", row.get("SNMP_VERSION"));

			DataObject data = DataAccess.constructDataObject();
			data.addRow(spmInput);

			//Add SPM Subnets
			Integer isSnmpSweep = (Integer) row.get(9);
			if(isSnmpSweep != null && isSnmpSweep.equals(new Integer(1))){
				DataObject csvSubnetObject = getCorrespondingRow((Long)row.get("CONFIG_ID"));
				logger.log(Level.INFO, "dataCollectionforDevice() csvSubnetObject --> {0} ",new Object[]{csvSubnetObject});
				Iterator itr =  csvSubnetObject.getRows("CSVSPMSubnets");
				while(itr.hasNext()){
					Row csvSubnetRow = (Row)itr.next();
					Row spmSubnetRow = new Row("SPMSubnets");
					// The subnet rows take the CONFIG_ID that the unsaved input row holds, which
					// links them to it when the scan persists the object.
					spmSubnetRow.set("SUB_SWITCHID", spmInput.get("CONFIG_ID"));
					spmSubnetRow.set("SUBNETADDRESS", csvSubnetRow.get("SUBNETADDRESS"));
					spmSubnetRow.set("SUBNETMASK", csvSubnetRow.get("SUBNETMASK"));
					data.addRow(spmSubnetRow);
					logger.log(Level.WARNING, "dataCollectionforDevice() after add to the data object spmSubnetRow-->{0} ",new Object[]{spmSubnetRow});
				}

			}

			if(((Integer)row.get("SNMP_VERSION")).intValue() == 3){
				new SwitchPortMapperAction();
				
				spmInput.set("SNMP_VERSION",new Integer(3));
			}
			
			ArrayList listenerList = new ArrayList();
			SPMDataFetchBean spmBean = new SPMDataFetchBean();
			SPMCommonUtil.getIPofOpUtilsMachine();

			spmBean.scanSwitch(data, listenerList, false,spmBackupcsvDetails);

		}
		catch(Exception e)
		{
			logger.log(Level.WARNING,"Exception while scanning the switch "+row.toString(),e);
		}

	}
	
	
	public static void startSPMCSVImportAction(HashMap errorHashMap, String username, String pns_sessionid)
	{	
		// Imports every staged CSVSPMInputConfig row: addDataFetchBean validates and scans it,
		// then the staged row is deleted whatever the outcome, with failures recorded under the
		// switch name. When the SPM license is exceeded the loop stops, all remaining staged
		// switches are reported with the license message and the staging table is emptied. The
		// finally block always pushes a JSON summary to every connected session and records the
		// success count for the session.
		int successedSwitchCount=0;
		try 
		{
			logger.log(java.util.logging.Level.INFO, "SPMUtil :: startSPMCSVImportAction() method invoked"); //No I18N
			SelectQuery selectquery = new SelectQueryImpl(new Table("CSVSPMInputConfig")); //No I18N
			selectquery.addSelectColumn(new Column(null, "*")); //No I18N

			boolean isLicenseExceeded = false;
			spmAddedPort = addedPortCount();
			
			DataObject dataObject = DataAccess.get(selectquery);
			logger.log(java.util.logging.Level.INFO, "SPMUtil :: startSPMCSVImportAction() :: No of devices in CSVSPMINPUTCONFIG.TABLE is : {0}", dataObject.size("CSVSPMInputConfig"));	 //No I18N
			Iterator iterator = dataObject.getRows("CSVSPMInputConfig");

			// Total is taken once from the staged row count unless the caller already set it, so a
			// repeated call keeps the first total.
			if(dataObject!=null && dataObject.size("CSVSPMInputConfig")>0 && !(errorHashMap.containsKey("Total") && errorHashMap.get("Total")!=null)) //No I18N
			{
				errorHashMap.put("Total", dataObject.size("CSVSPMInputConfig")); //No I18N
			}

			while (iterator.hasNext()) {

				Row row = (Row) iterator.next();
				try 
				{
					if(!OpUtilsLicenseManager.isSPMLicenceExceeded())
					{
						boolean importResp=addDataFetchBean(row, errorHashMap, username,pns_sessionid);
						if(importResp){
							successedSwitchCount++;
						}
						// If addDataFetchBean throws, this delete is skipped and the row stays
						// staged for a later run.
						DataAccess.delete(row);
					}
					
					else
					{ 	
						isLicenseExceeded = true;    		 
						String errorMessage = I18nUtil.getMsg("opu.spm.LINCESE_LIMIT_EXCEED",OpUtilsLicenseManager.getNoOfPortsAllowedToAdd(),LicenseQueryUtil.getTotalSpmPortCount(),I18nUtil.getMsg("opu.url.sales_email"));
						opuAPIlogger.log(java.util.logging.Level.WARNING, "SPM IMPORT DEVICE : PRE_VALIDATION :: LICENSE EXCEEDED :: {0}",errorMessage);
						logger.log(java.util.logging.Level.WARNING, "SPM IMPORT DEVICE : PRE_VALIDATION :: LICENSE EXCEEDED :: {0}",errorMessage);
						break;
					}

				} 
				catch (Exception ex)
				{
					logger.log(Level.WARNING, "SwitchPortMapperTask SPMSch-Int-Thread", ex);
				}
			}

			if(isLicenseExceeded){ // If License count is exceeded, add the remaining devices to errorHashMap and delete all the device entries in CSVSPMINPUTCONFIG.TABLE

				selectquery = new SelectQueryImpl(new Table("CSVSPMInputConfig")); //No I18N
				selectquery.addSelectColumn(new Column(null, "*")); //No I18N
				dataObject = DataAccess.get(selectquery);
				iterator = dataObject.getRows("CSVSPMInputConfig");
				String errorMessage = I18nUtil.getMsg("opu.spm.LINCESE_LIMIT_EXCEED",OpUtilsLicenseManager.getNoOfPortsAllowedToAdd(),LicenseQueryUtil.getTotalSpmPortCount(),I18nUtil.getMsg("opu.url.sales_email"));; //No I18N
				while (iterator.hasNext()) 
				{
					Row row = (Row) iterator.next();
					try 
					{
						errorHashMap.put(row.get("SWITCHNAME"), errorMessage);
					}
					catch(Exception ex){
						logger.log(Level.WARNING, "SPMUtil :: Exception occurred while adding entries in errorHashMap", ex);
					}	

				}	
				DataAccess.delete("CSVSPMInputConfig", (Criteria)null);		 //No I18N
				logger.log(java.util.logging.Level.WARNING, "SPMUtil :: startSPMCSVImportAction() :: SPM DEVICE Import is stopped due to insufficient license || ERROR MESSAGE :: {0}",errorMessage);
			}
		} 
		catch (Exception e) 
		{
			logger.log(Level.WARNING, "Exception occurred in startSPMCSVImportAction() while executing SPM CSV import csv from CSVSPMINPUTCONFIG.TABLE");
		}
		finally {
			logger.log(java.util.logging.Level.WARNING, "ADD SWITCH :: IMPORT CSV ::  errorHashMap :: {0}", errorHashMap);
			try {
				JSONObject notifObj = new JSONObject();
				JSONObject errorJson = new JSONObject();
				Object total, errorCount;

				// When Total was never set, for example with nothing staged or an early failure,
				// the number of collected errors is used instead.
				if (!(errorHashMap.containsKey("Total")
						&& errorHashMap.get("Total") != null)) { // if the Total value has not been assigned yet
					errorHashMap.put("Total", errorHashMap.size());
				}
				// Total is removed before counting so errorCount covers only switch entries.
				// Example: 10 staged switches with 3 failures give Total 10 and errorCount 3.
				total = errorHashMap.remove("Total");
				errorCount = errorHashMap.size();
				errorJson.put("failedswitches", errorHashMap);
				errorJson.put("Total", total);
				errorJson.put("errorCount", errorCount);
				
				pns_sessiionIDVsSwitchCount.put(pns_sessionid,
						successedSwitchCount);
				logger.log(
						java.util.logging.Level.WARNING,
						"SPMUtil :: startSPMCSVImportAction() :: errorJson with count :: {0}",errorJson.toString());
				
				notifObj.put("spmImportErrorHashMap", errorJson.toString());            
				PNSProvider.sendToAllConnectedSessions(notifObj.toString());
				
			} catch (Exception e) {
				logger.log(Level.WARNING, "SPMUtil :: startSPMCSVImportAction() :: Exception while sending the import result notification", e);
			}
		}
	}

    // Validates the imported device against its SNMP credentials (v3, else v2 with v1 fallback) before adding it.
    private static boolean addDataFetchBean(Row spmRow, HashMap errorRemarks, String pns_username, String pns_sessionid) throws Exception {
        // Column 2 holds the switch name and CREDENTIALLIST a comma-separated list tested in
        // order; the first credential that passes the SNMP test is used. A v3 credential sets
        // version 3 and checks for a switch; a v1/v2 credential sets version 2 and, if the check
        // fails, retries as version 1. Success records the credential id in spmDeviceMap and
        // starts checkAndAddDataCollection; any failure stores a remark under the switch name and
        // returns false.
        String remarksStr = null;
        String switchName = (String) spmRow.get(2);
        String deviceCredential = (String) spmRow.get("CREDENTIALLIST");
        String[] deviceCredentialArr = deviceCredential.split(",");
        String validCred = null;
        deviceCredentialArr = SPMAPIUtil.trimArray(deviceCredentialArr);
        boolean isOPMCredentialPassed = false;
        for (String credName : deviceCredentialArr) {
            CredentialTest ct = new CredentialTest();
            String result = ct.checkSnmpWithRetries(switchName, credName).getProperty("result");
            if (result != null && result.equalsIgnoreCase("true")) {
                isOPMCredentialPassed = true;
                validCred = credName;
                logger.log(Level.WARNING, "SPM IMPORT DEVICE : PRE_VALIDATION :: OPMANAGER CREDENTIAL TEST PASSED : The device {0} is passed for the SNMP Credential ({1})", new Object[]{switchName, validCred});
                break;
            }
        }
        if (!isOPMCredentialPassed) {
            remarksStr = I18nUtil.getMsg("opu.ql.NO_RESPONSE_SNMP");
            logger.log(Level.WARNING, "SPM IMPORT DEVICE : PRE_VALIDATION :: OPMANAGER CREDENTIAL TEST FAILED for the device : {0} || Error Message :: {1}", new Object[]{switchName, I18nUtil.getENMsg("opu.ql.NO_RESPONSE_SNMP")});
            opuAPIlogger.log(Level.WARNING, "ADD SWITCH :: IMPORT CSV :: FAILED :: Device {0} not added :: NO RESPONSE TO SNMP QUERIES :: {1}", new Object[]{switchName, deviceCredential});
            errorRemarks.put(switchName, remarksStr);
            return false;
        }
        HashMap snmpCredential = new HashMap();
        DataObject credInfoDO = CredentialsUtil.getInstance().getSnmpCredentialDO(validCred);
        String community = null;
        Long credentialID = null;
        Hashtable defaults = null;
        if (!credInfoDO.isEmpty()) {
            Row snmpv3Row;
            if ((snmpv3Row = credInfoDO.getRow("SNMPV3CREDENTIALDETAILS")) != null) {
                credentialID = (Long)snmpv3Row.get("CREDENTIALID");
                snmpCredential.put("snmpVersion", "v3");
                spmRow.set("CREDENTIALID", credentialID.longValue());
                spmRow.set("SNMP_VERSION", new Integer(3));
                snmpCredential.put("username", (String) snmpv3Row.get("USERNAME"));
                snmpCredential.put("coname", (String) snmpv3Row.get("CONTEXTNAME"));
                snmpCredential.put("authID", (String) snmpv3Row.get("AUTHPROTOCOL"));
                snmpCredential.put("authPassID", (String) snmpv3Row.get("AUTHPASSWORD"));
                snmpCredential.put("privID", (String) snmpv3Row.get("PRIVPROTOCOL"));
                snmpCredential.put("privPassID", (String) snmpv3Row.get("PRIVPASSWORD"));
                SPMCsvModifyAction spmcsv = new SPMCsvModifyAction();
                defaults = spmcsv.getSnmpV3Settings(snmpCredential, switchName);
                if (!SnmpUtil.getIsSwitch(Integer.parseInt("" + snmpv3Row.get("PORT")), 3, 5, defaults)) {
                    logger.log(Level.WARNING, "SPM IMPORT DEVICE : PRE_VALIDATION :: SNMP V3 :: NOT A SWITCH :: While trying to add v3 device ({0}) with credential ({1})", new Object[]{switchName, deviceCredential});
                    remarksStr = I18nUtil.getMsg("opu.errorcode.NOT_A_SWITCH");
                } else {
                    logger.log(Level.WARNING, "SPM IMPORT DEVICE : PRE_VALIDATION :: SNMP V3 :: getIsSwitch test passed :: The device ({0}) is a valid v3 switch", switchName);
                }
            } else if ((snmpv3Row = credInfoDO.getRow("SnmpCredentialDetails")) != null) {
                credentialID = (Long)snmpv3Row.get("CREDENTIALID");
                spmRow.set("CREDENTIALID", credentialID.longValue());
                snmpCredential.put("snmpVersion", "v1");
                snmpCredential.put("readCommunity", (String) snmpv3Row.get("READCOMMUNITY"));
                community = (String) snmpv3Row.get("READCOMMUNITY");
                snmpCredential.put("writeCommunity", (String) snmpv3Row.get("WRITECOMMUNITY"));
                spmRow.set("SNMP_VERSION", new Integer(2));
                if (!SnmpUtil.getIsSwitch(switchName, community, Integer.parseInt("" + snmpv3Row.get("PORT")), 5, 3, 2)) {
                    logger.log(Level.WARNING, "SPM IMPORT DEVICE : PRE_VALIDATION :: SNMP V2 :: NOT A SWITCH :: While trying to add v2 device ({0}) with credential ({1}), going to try with SNMP V1", new Object[]{switchName, deviceCredential});
                    spmRow.set("SNMP_VERSION", new Integer(1));
                    if (!SnmpUtil.getIsSwitch(switchName, community, Integer.parseInt("" + snmpv3Row.get("PORT")), 5, 3, 1)) {
                        logger.log(Level.WARNING, "SPM IMPORT DEVICE : PRE_VALIDATION :: SNMP V1 :: NOT A SWITCH :: While trying to add v1 device ({0}) with credential ({1})", new Object[]{switchName, deviceCredential});
                        remarksStr = I18nUtil.getMsg("opu.errorcode.NOT_A_SWITCH");
                        opuAPIlogger.log(Level.WARNING, "ADD SWITCH :: IMPORT CSV :: FAILED :: Device {0} not added :: NOT A SWITCH :: {1}", new Object[]{switchName, deviceCredential});
                        errorRemarks.put(switchName, remarksStr);
                        return false;
                    } else {
                        logger.log(Level.WARNING, "SPM IMPORT DEVICE : PRE_VALIDATION :: V1 CREDENTIAL TEST PASSED :: getIsSwitch test passed :: The device ({0}) is a valid V2 switch", switchName);
                    }
                } else {
                    logger.log(Level.WARNING, "SPM IMPORT DEVICE : PRE_VALIDATION :: SNMP V2 CREDENTIAL TEST PASSED :: getIsSwitch test passed :: The device ({0}) is a valid V2 switch", switchName);
                }
            }
            // A non-empty remark here comes from the v3 not-a-switch path and is reformatted with
            // the switch name before being stored.
            if (SPMAPIUtil.isNotNull(remarksStr)) {
                remarksStr = ErrorUtil.getRemarksMsg(remarksStr, switchName);
                logger.log(Level.WARNING, "SPM IMPORT DEVICE : PRE_VALIDATION TEST FAILED :: errorMessage :: {0}", remarksStr);
                opuAPIlogger.log(Level.WARNING, "ADD SWITCH :: IMPORT CSV :: FAILED :: Device {0} not added :: {1}", new Object[]{switchName, remarksStr});
                errorRemarks.put(switchName, remarksStr);
                return false;
            } else {
                SPMAPIUtil.spmDeviceMap.put(switchName, credentialID);
                checkAndAddDataCollection(switchName, spmRow, defaults, errorRemarks, pns_username, pns_sessionid);
                return true;
            }
        } else {
            logger.log(Level.WARNING, "SPM IMPORT DEVICE : PRE_VALIDATION :: CREDENTIAL {0} NOT EXISTS IN DB for the device {1}", new Object[]{deviceCredential, switchName});
            remarksStr = MessageFormat.format(NmsUtil.GetString("webclient.api.adddevice.crednotexist"), deviceCredential);
            opuAPIlogger.log(Level.WARNING, "ADD SWITCH :: IMPORT CSV :: FAILED :: Device {0} not added :: CREDENTIALS NOT AVAILABLE :: {1}", new Object[]{switchName, deviceCredential});
            errorRemarks.put(switchName, remarksStr);
            return false;
        }
    }
    public static boolean isExist(String switchIp, String hostNameOrIP) throws Exception {
        // True when a config exists with the given IP, or with SWITCHNAME equal to hostNameOrIP
        // ignoring case; any failure counts as not existing.
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("SPMInputConfig"));
            Join jo = new Join("SPMInputConfig", "IPResources", new String[] { "SWITCH_ID" }, new String[] { "RESOURCEID" }, 1);
            sq.addJoin(jo);
            sq.addSelectColumn(new Column("SPMInputConfig", "CONFIG_ID"));
            sq.addSelectColumn(new Column("SPMInputConfig", "SWITCH_ID"));
            sq.addSelectColumn(new Column("IPResources", "RESOURCEID"));
            sq.addSelectColumn(new Column("IPResources", "IPADDRESS"));
            Criteria ipCriteria = new Criteria(new Column("IPResources", "IPADDRESS"), switchIp, 0);
            Criteria hostCriteria = new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), hostNameOrIP, 0, false);
            ipCriteria = ipCriteria.or(hostCriteria);
            sq.setCriteria(ipCriteria);
            DataObject dataObject = DataAccess.get(sq);
            if (dataObject.size("SPMInputConfig") > 0) {
                return true;
            }
            logger.log(Level.INFO, "isExist......... switchIP :: {0} is not exist in db ", new Object[]{switchIp});
            return false;
        } catch (Exception exp) {
            exp.printStackTrace();
            return false;
        }
    }
    public static String getSwitchName(String switchIp, String hostNameOrIP) {
        // Returns the stored SWITCHNAME of the first config matched by IP or by name ignoring
        // case, so callers get the spelling kept in the database; null when none matches, when it
        // is empty, or on error.
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("SPMInputConfig"));
            Join jo = new Join("SPMInputConfig", "IPResources", new String[] { "SWITCH_ID" }, new String[] { "RESOURCEID" }, 1);
            sq.addJoin(jo);
            sq.addSelectColumn(new Column("SPMInputConfig", "CONFIG_ID"));
            sq.addSelectColumn(new Column("SPMInputConfig", "SWITCH_ID"));
            sq.addSelectColumn(new Column("SPMInputConfig", "SWITCHNAME"));
            sq.addSelectColumn(new Column("IPResources", "RESOURCEID"));
            sq.addSelectColumn(new Column("IPResources", "IP_INDEX"));
            sq.addSelectColumn(new Column("IPResources", "IPADDRESS"));
            Criteria ipCriteria = new Criteria(new Column("IPResources", "IPADDRESS"), switchIp, 0);
            Criteria hostCriteria = new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), hostNameOrIP, 0, false);
            ipCriteria = ipCriteria.or(hostCriteria);
            sq.setCriteria(ipCriteria);
            DataObject do1 = DataAccess.get(sq);
            String switchName = null;
            if (do1.size("SPMInputConfig") > 0) {
                switchName = (String)do1.getFirstValue("SPMInputConfig", "SWITCHNAME");
                if (SPMAPIUtil.isNotNull(switchName)) {
                    return switchName;
                }
            }
            logger.log(Level.INFO, "getSwitchName......... Given SwitchIP :: {0} || Given ipOrHost :: {1} || switchName in SPM :: {2}", new Object[]{switchIp, hostNameOrIP, "" + switchName});
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return null;
    }
    public static String getConfigIDWithSwitchName(String switchName) {
        // Matches SWITCHNAME exactly with case; returns CONFIG_ID as text, or null when no row
        // matches and the failed row access is caught.
        String confId = null;
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("SPMInputConfig"));
            sq.addSelectColumn(new Column("SPMInputConfig", "CONFIG_ID"));
            sq.addSelectColumn(new Column("SPMInputConfig", "SWITCHNAME"));
            sq.addSelectColumn(new Column("SPMInputConfig", "SWITCH_ID"));
            Criteria ipCriteria = new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), switchName, 0);
            sq.setCriteria(ipCriteria);
            DataObject do1 = DataAccess.get(sq);
            Row row = do1.getRow("SPMInputConfig");
            confId = "" + row.get("CONFIG_ID");
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return confId;
    }
    public static Map getCSVOptionMap() {
        // Maps localized option labels to filter codes: "0" for all switches, "1" for those yet to
        // scan and "2" for failed ones.
        Map csvOptMap = new HashMap();
        csvOptMap.put(I18nUtil.getMsg("opu.common.ALL"), "0");
        csvOptMap.put(I18nUtil.getMsg("opu.common.YET_TO_SCAN"), "1");
        csvOptMap.put(I18nUtil.getMsg("opu.spm.FAILED_SWITCHES"), "2");
        return csvOptMap;
    }
    public static boolean isSwitchScanning() {
        // True when any config has STATUS "1"; if building the query fails, the empty SQL fails in
        // isAvailable and false comes back.
        String swtichStausQuery = "";
        try {
            SelectQuery selquery = new SelectQueryImpl(new Table("SPMInputConfig"));
            selquery.addSelectColumn(new Column(null, "*").count());
            selquery.setCriteria(new Criteria(new Column("SPMInputConfig", "STATUS"), "1", 0));
            swtichStausQuery = RelationalAPI.getInstance().getSelectSQL(selquery);
        } catch (QueryConstructionException ex) {
            logger.log(Level.INFO, "isSwitchScanning......... QueryConstructionException {0}", ex);
        }
        return isAvailable(swtichStausQuery);
    }
    public static boolean isSwitchAvailable() {
        String swtichStausQuery = "";
        try {
            SelectQuery selquery = new SelectQueryImpl(new Table("SPMInputConfig"));
            selquery.addSelectColumn(new Column(null, "*").count());
            swtichStausQuery = RelationalAPI.getInstance().getSelectSQL(selquery);
        } catch (QueryConstructionException ex) {
            logger.log(Level.INFO, "isSwitchAvailable......... QueryConstructionException {0}", ex);
        }
        return isAvailable(swtichStausQuery);
    }
    public static int addedSwitchCount() {
        String swtichStausQuery = "";
        try {
            SelectQuery selquery = new SelectQueryImpl(new Table("SPMInputConfig"));
            selquery.addSelectColumn(new Column(null, "*").count());
            swtichStausQuery = RelationalAPI.getInstance().getSelectSQL(selquery);
        } catch (QueryConstructionException ex) {
            logger.log(Level.INFO, "addedSwitchCount......... QueryConstructionException {0}", ex);
        }
        return getCountValue(swtichStausQuery);
    }
    public static int getQueryCount(String tableName) {
        // Counts all rows of the named table; a bad name leaves empty SQL, and getCountValue then
        // returns 0.
        String selqueryString = "";
        try {
            SelectQuery selquery = new SelectQueryImpl(new Table(tableName));
            selquery.addSelectColumn(new Column(null, "*").count());
            selqueryString = RelationalAPI.getInstance().getSelectSQL(selquery);
        } catch (Exception ex) {
        }
        return getCountValue(selqueryString);
    }
    public static synchronized int getCountValue(String swtichStausQuery) {
        // Reads the first cell of a single-count query as an integer; a null model or any failure
        // gives 0. It holds the class lock.
        try {
            TableModel tModel = SQLQueryAPI.getAsTableModel(swtichStausQuery, null);
            if (tModel == null || tModel.getRowCount() == -1) {
                logger.log(Level.INFO, " No of switches added in SPM :: 0 ");
                return 0;
            } else {
                int count = Integer.parseInt("" + tModel.getValueAt(0, 0));
                logger.log(Level.INFO, " No of switches added in SPM :: {0} ", new Object[]{count});
                if (count == 0) {
                    return 0;
                } else {
                    return count;
                }
            }
        } catch (Exception e) {
            logger.log(Level.INFO, " isSwitchScanning()  Exception ", e);
            return 0;
        }
    }
    public static long getSumValue(String swtichStausQuery) {
        // On a collector server the result is the cumulative count from NetFlowUtil plus the
        // licensed SPM port count, clamped at 0, without running the query. Otherwise the first
        // cell is read as a Number, with a null sum giving 0.
        try {
            if (NFAEEUtil.getInstance().isCollectorServer()) {
                long noOfPortsAdded = LicenseQueryUtil.getTotalSpmPortCount();
                noOfPortsAdded = new Long(NetFlowUtil.spmCumulativeCount + LicenseQueryUtil.getTotalSpmPortCount() + "");
                noOfPortsAdded = noOfPortsAdded <= 0 ? 0 : noOfPortsAdded;
                return noOfPortsAdded;
            }
            TableModel tModel = SQLQueryAPI.getAsTableModel(swtichStausQuery, null);
            if (tModel == null || tModel.getRowCount() <= 0) {
                return 0;
            } else {
                Number longValue = (Number) tModel.getValueAt(0, 0);
                if (longValue == null) {
                    return 0;
                }
                long count = longValue.longValue();
                return count;
            }
        } catch (Exception e) {
            logger.log(Level.INFO, " isSwitchScanning()  Exception ", e);
            return 0;
        }
    }
    public static boolean isRouterAvailable() {
        String swtichStausQuery = "";
        try {
            SelectQuery selquery = new SelectQueryImpl(new Table("RouterDetails"));
            selquery.addSelectColumn(new Column(null, "*").count());
            swtichStausQuery = RelationalAPI.getInstance().getSelectSQL(selquery);
        } catch (QueryConstructionException ex) {
            logger.log(Level.INFO, "isRouterAvailable......... QueryConstructionException {0}", ex);
        }
        return isAvailable(swtichStausQuery);
    }
    private static synchronized boolean isAvailable(String swtichStausQuery) {
        // True only when the first cell parses to a non-zero count; a null model or a failure
        // means false.
        long count;
        try {
            TableModel tModel = SQLQueryAPI.getAsTableModel(swtichStausQuery, null);
            if (tModel == null || tModel.getRowCount() == -1) {
                return false;
            } else {
                count = Integer.parseInt("" + tModel.getValueAt(0, 0));
                if (count == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            logger.log(Level.INFO, " isSwitchScanning()  Exception ", e);
            return false;
        }
    }
    public static boolean isKeyValue(String key) {
        // A flag is on when its StaticProperty value parses to a non-zero integer: "1" or "-1"
        // give true, while "0", empty, missing or "yes" give false.
        try {
            String scanState = CommonUtil.getStaticPropertyValue(key);
            if (scanState == null || scanState.length() <= 0) {
                logger.log(Level.INFO, " isKeyValue() : Table Model : null ");
                return false;
            } else {
                logger.log(Level.INFO, " isKeyValue() : Table Model : {0} ", new Object[]{scanState});
                int count = Integer.parseInt(scanState);
                if (count == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            logger.log(Level.INFO, " isKeyValue()  Exception ", e);
            return false;
        }
    }
    public static boolean isCSVImporting() {
        return isKeyValue("SPM_IMPORT_IN_PROGRESS");
    }
    public static boolean isInputFieldEnable() {
        return isKeyValue("SPM_INPUT_FIELD");
    }
    public static boolean isRouterInputFieldEnable() {
        return isKeyValue("ROUTER_INPUT_FIELD");
    }
    public static boolean isTrunkPortExportdEnable() {
        return isKeyValue("SPM_EXPORT_EXCLUDE_TRUNKPORT");
    }
    public static boolean isScanStarted() {
        return isKeyValue("SPM_SCAN_ALL_STARTED");
    }
    public static boolean isBackUpSpmHistory() {
        return isKeyValue("SPM_BACKUP_HISTORY");
    }
    public static boolean isBackUpSpmMasterHistory() {
        return isKeyValue("SPM_BACKUP_MASTER_HISTORY");
    }
    public static boolean isResolveDnsForRouter() {
        // Uses the default admin user's resolve-DNS setting; a failed read is logged and reported
        // as false.
        try {
            return getResolveDNS(CommonUtil.getDefaultAdminUser());
        } catch (Exception ex) {
            logger.log(Level.WARNING, " isResolveDnsForRouter()  Exception ", ex);
        }
        return false;
    }
    public static void updateExcludeTrunkPortOption(String key, String actionFrom) {
        // Stores "1" for the text "true" and "0" for anything else; a null actionFrom fails in
        // equals and is only logged.
        try {
            if (actionFrom.equals("true")) {
                actionFrom = "1";
            } else {
                actionFrom = "0";
            }
            CommonUtil.updateStaticPropertyValue(key, actionFrom);
        } catch (Exception e) {
            logger.log(Level.INFO, " updateExcludeTrunkPortOption()  Exception ", e);
        }
    }
    public static void updateInputFieldOption(String actionFrom, String key) {
        // The literal "enbleInputField" stores "0" and any other text stores "1"; isKeyValue later
        // reads "1" as on.
        try {
            if (actionFrom.equals("enbleInputField")) {
                actionFrom = "0";
            } else {
                actionFrom = "1";
            }
            CommonUtil.updateStaticPropertyValue(key, actionFrom);
        } catch (Exception e) {
            e.printStackTrace();
            logger.log(Level.INFO, " updateInputFieldOption()  Exception ", e);
        }
    }
    public static void updateInputFieldOption(String actionFrom, String key, String value) {
        // Stores the given value directly under the key.
        try {
            CommonUtil.updateStaticPropertyValue(key, value);
        } catch (Exception e) {
            e.printStackTrace();
            logger.log(Level.INFO, " updateInputFieldOption()  Exception ", e);
        }
    }
    private static DataObject createSPMSaticPropertyRow(DataObject dO, String key) throws Exception {
        // Adds the row with value "1" to the given object only; saving it is left to the caller.
        Row row = new Row("StaticProperty");
        row.set("KEY", key);
        row.set("VALUE", "1");
        dO.addRow(row);
        return dO;
    }
    /**
     * Replaced, not copied, by the list the latest group-list call built, so holders of an earlier
     * reference do not see later lists.
     */
    public static ArrayList groupNameList = new ArrayList();

    /**
     * this returns the group name list with all option.
     *
     * @return group ID:groupName list
     * @throws Exception
     */
    public static List getGroupNameListWithAll() throws Exception {
        // Sets flag true and publishes a fresh group list; entries are "TASK_ID:TASK_NAME" strings
        // sorted by name.
        flag = true;
        List groupList = new ArrayList();
        groupList = getGroupName(groupList);
        groupNameList = (ArrayList) groupList;
        return groupList;
    }

    /**
     * this returns the group name list.
     *
     * @return group ID:groupName list
     * @throws Exception
     */
    public static List getGroupNameList() throws Exception {
        // Sets flag false and clears the previous shared list before replacing it, so code still
        // holding the old list sees it emptied.
        flag = false;
        List groupList = new ArrayList();
        groupList = getGroupName(groupList);
        groupNameList.clear();
        groupNameList = (ArrayList) groupList;
        return groupList;
    }

    /**
     * This method for getGroupName
     * @return list
     */
    private static synchronized List getGroupName(List groupList) throws Exception {
        // Appends one "TASK_ID:TASK_NAME" entry per switch-port-mapper group, sorted by name
        // ascending, for example "1:Default Group". It holds the class lock while reading.
        SelectQuery selquery = new SelectQueryImpl(new Table("GroupTaskName"));
        selquery.addSelectColumn(new Column("GroupTaskName", "TASK_ID"));
        selquery.addSelectColumn(new Column("GroupTaskName", "TASK_NAME"));
        selquery.setCriteria(new Criteria(new Column("GroupTaskName", "TOOL_ID"), "SWITCH_PORT_MAPPER", 0));
        selquery.addSortColumn(new SortColumn(new Column("GroupTaskName", "TASK_NAME"), true));
        String subnetSql = RelationalAPI.getInstance().getSelectSQL(selquery);
        TableModel tm = SQLQueryAPI.getAsTableModel(subnetSql, null);
        int rc = tm.getRowCount();
        for (int i = 0; i < rc; i++) {
            groupList.add(tm.getValueAt(i, 0).toString() + ":" + tm.getValueAt(i, 1));
        }
        return groupList;
    }

    /**
     * This method is used to return the group name for the given config ID.
     *
     * @param switchConfiID ConfigID value
     * @return groupname, or "Default Group" if none is found
     */
    public static String getGroupName(String switchConfiID) {
        try {
            // Joins the config to its group by TASK_ID, inner join, and returns column 3 as the
            // name; "Default Group" when nothing matches or on error.
            SelectQuery query = new SelectQueryImpl(new Table("SPMInputConfig"));
            query.addSelectColumn(new Column(null, "*"));
            Criteria statusCriteria = new Criteria(new Column("SPMInputConfig", "CONFIG_ID"), switchConfiID, 0);
            Criteria toolCriteria = new Criteria(new Column("GroupTaskName", "TOOL_ID"), "SWITCH_PORT_MAPPER", 0);
            statusCriteria = statusCriteria.and(toolCriteria);
            query.setCriteria(statusCriteria);
            query.addJoin(new Join("SPMInputConfig", "GroupTaskName", new String[] {"TASK_ID"}, new String[] {"TASK_ID"}, 2));
            DataObject dataObject = DataAccess.get(query);
            if ((dataObject != null) && (dataObject.size("GroupTaskName") > 0)) {
                Row getFirstRow = dataObject.getFirstRow("GroupTaskName");
                return (String) getFirstRow.get(3);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "getGroupName() Exception  ", e);
        }
        return "Default Group";
    }

    /**
     * This method used to make the database transaction for getGroupID
     *
     * @param groupName GroupName
     * @return groupID
     * @throws Exception
     */
    public static Object getSPMGroupID(String groupName) throws Exception {
        // Returns column 1, the group id, of the first group with that exact name for the
        // switch-port-mapper tool, or null.
        SelectQuery query = new SelectQueryImpl(new Table("GroupTaskName"));
        query.addSelectColumn(new Column(null, "*"));
        Criteria statusCriteria = new Criteria(new Column("GroupTaskName", "TASK_NAME"), groupName, 0);
        Criteria toolCriteria = new Criteria(new Column("GroupTaskName", "TOOL_ID"), "SWITCH_PORT_MAPPER", 0);
        statusCriteria = statusCriteria.and(toolCriteria);
        query.setCriteria(statusCriteria);
        DataObject dataObject = DataAccess.get(query);
        if ((dataObject != null) && (dataObject.size("GroupTaskName") > 0)) {
            Row getFirstRow = dataObject.getFirstRow("GroupTaskName");
            return getFirstRow.get(1);
        }
        return null;
    }

    /**
     * This method used to make the database transaction for getGroupName
     *
     * @param groupNameID GroupID
     * @return GroupName
     * @throws Exception
     */
    public static String getSPMGroupName(Long groupNameID) throws Exception {
        // Id 0 stands for all groups and returns the localized "All" label without a query; other
        // ids return column 3 of the group, or null.
        if ((groupNameID != null) && groupNameID.equals(new Long(0))) {
            return I18nUtil.getMsg("opu.common.ALL");
        } else {
            SelectQuery query = new SelectQueryImpl(new Table("GroupTaskName"));
            query.addSelectColumn(new Column(null, "*"));
            Criteria statusCriteria = new Criteria(new Column("GroupTaskName", "TASK_ID"), groupNameID, 0);
            Criteria toolCriteria = new Criteria(new Column("GroupTaskName", "TOOL_ID"), "SWITCH_PORT_MAPPER", 0);
            statusCriteria = statusCriteria.and(toolCriteria);
            query.setCriteria(statusCriteria);
            DataObject dataObject = DataAccess.get(query);
            if ((dataObject != null) && (dataObject.size("GroupTaskName") > 0)) {
                Row getFirstRow = dataObject.getFirstRow("GroupTaskName");
                return (String) getFirstRow.get(3);
            } else {
                return null;
            }
        }
    }

    /**
     * This method is used to return the value of group vs switch count
     *
     * @return groupId vs total count
     */
    public static Map getGroupVsSwitchCount() {
        try {
            // Counts configs per TASK_ID with a raw SQL string using quoted identifiers; keys are
            // TASK_ID text. Null comes back on any failure.
            Map hostListMap = new HashMap();
            String subnetSql = "select \"SPMInputConfig\".\"TASK_ID\"  , count(*) from \"SPMInputConfig\" group by \"SPMInputConfig\".\"TASK_ID\";";
            TableModel tm = SQLQueryAPI.getAsTableModel(subnetSql, null);
            int rc = tm.getRowCount();
            for (int i = 0; i < rc; i++) {
                hostListMap.put(tm.getValueAt(i, 0).toString(), tm.getValueAt(i, 1));
            }
            return hostListMap;
        } catch (Exception e) {
            logger.log(Level.WARNING, " getGroupVsSwitchCount()  Exception ", e);
        }
        return null;
    }

    /**
     * This method is used to return the values in the history log of spm switch port wise
     *
     * @param groupName Group Name
     * @param switchName Switch Name
     * @param fileName Local File Name
     *
     * @return value from history
     */
    public static Vector getHistoryDataFromFile(String groupName , String switchName , String fileName){

        // Returns the file's lines in order; groupName and switchName are only logged.
        // DataInputStream.readLine maps each byte to one char, so non-ASCII text comes back byte
        // by byte. On a read error the lines read so far are returned.
        Vector resultVector = new Vector();

        String filePath = fileName;
        logger.log(Level.WARNING, "SPMUtil getHistoryDataFromFile fileName-->{0} switchName-->{1} groupName-->{2}", new Object[]{fileName, switchName, groupName});

        String line = "";

        FileInputStream fis = null;
        DataInputStream din = null;

        try{
            fis = new FileInputStream(filePath);
            din = new DataInputStream(fis);
            while((line = din.readLine()) != null){
                resultVector.addElement(line);
            }
        }
        catch(Exception exp){
            System.out.println("Exception occured" + exp);
        }
        finally{
            try{
                fis.close();
                din.close();
            }catch(Exception e){
                logger.log(Level.WARNING, "SPMUtil getHistoryDataFromFile Exception -->{0}", e);
            }
        }

        return resultVector;
    }

    /**
     * This method is used to return the values from the file content
     *
     * @param filePath fileName
     * @return string value
     */
    public static Vector getHistoryDataFromFile(String filePath){

        // Same reading as the three-argument form, without the log line.
        Vector resultVector = new Vector();

        String line = "";

        FileInputStream fis = null;
        DataInputStream din = null;

        try{
            fis = new FileInputStream(filePath);
            din = new DataInputStream(fis);
            while((line = din.readLine()) != null){
                resultVector.addElement(line);
            }
        }
        catch(Exception exp){
            System.out.println("Exception occured" + exp);
        }
        finally{
            try{
                fis.close();
                din.close();
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        return resultVector;
    }

    /**
     * This method is used to return the switch ID for the given config ID.
     *
     * @param switchID config ID of the switch
     * @return switch ID as a string
     */
    public static String getSwitchResourceID(String switchID) {
        // Looks up SWITCH_ID by CONFIG_ID over a raw connection that the finally block closes. The
        // result is built as text, so a missing row or a failure returns the string "null".
        Connection conn = null;
        DataSet dataSet = null;
        Object configID = null;
        try {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            SelectQuery selectquery = new SelectQueryImpl(new Table("SPMInputConfig"));
            selectquery.addSelectColumn(new Column("SPMInputConfig", "SWITCH_ID"));
            Criteria hostNameCriteria = new Criteria(new Column("SPMInputConfig", "CONFIG_ID"), switchID, 0);
            selectquery.setCriteria(hostNameCriteria);
            conn = relAPI.getConnection();
            dataSet = relAPI.executeQuery(selectquery, conn);
            if (dataSet.next()) {
                configID = dataSet.getString("SWITCH_ID");
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            try {
                if (dataSet != null && !(dataSet.isClosed())) {
                    dataSet.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "" + configID;
    }

    /**
     * This method is used to return the group ID for the given switch name.
     *
     * @param ipOrHost IP Address or Host Name
     * @return groupID
     */
    public static String getGroupID(String ipOrHost) throws Exception {
        // Looks up TASK_ID by exact SWITCHNAME; as above, a missing row returns the string "null".
        Connection conn = null;
        DataSet dataSet = null;
        Object configID = null;
        try {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            SelectQuery selectquery = new SelectQueryImpl(new Table("SPMInputConfig"));
            selectquery.addSelectColumn(new Column("SPMInputConfig", "TASK_ID"));

            Criteria hostNameCriteria = new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), ipOrHost, 0);
            selectquery.setCriteria(hostNameCriteria);
            conn = relAPI.getConnection();
            dataSet = relAPI.executeQuery(selectquery, conn);
            if (dataSet.next()) {
                configID = dataSet.getString("TASK_ID");
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally {
            try {
                if (dataSet != null && !(dataSet.isClosed())) {
                    dataSet.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "" + configID;
    }

    /**
     * This method is used to update the DataBase
     *
     * @param userName name of the user
     */
    public static void updateDefaultOwnerName(String userName) {
        // Hands everything the user owned in routers, groups, configs and staged configs to the
        // default admin, one table at a time.
        updateDefaultOwnerName(userName, "RouterDetails", "OWNER");
        updateDefaultOwnerName(userName, "GroupTaskName", "OWNER");
        updateDefaultOwnerName(userName, "SPMInputConfig", "OWNER");
        updateDefaultOwnerName(userName, "CSVSPMInputConfig", "OWNER");
    }

    /**
     * This method is used to update the DataBase
     *
     * @param userName name of the user
     * @param tableName name of the table
     * @param columnName name of the user column
     */
    public static void updateDefaultOwnerName(String userName, String tableName, String columnName) {
        // Runs an UPDATE that sets the owner column to the default admin where it equals userName;
        // failures are printed and the remaining tables are still processed by the caller.
        try {
            UpdateQuery updateQuery = new UpdateQueryImpl(tableName);
            updateQuery.setUpdateColumn(columnName, CommonUtil.getDefaultAdminUser());
            Criteria statusCriteria = new Criteria(new Column(tableName, columnName), userName, 0);
            updateQuery.setCriteria(statusCriteria);
            DataAccess.update(updateQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Logger spmonelinerlogger = Logger.getLogger("spmonelinerlogger");

    /**
     * This method for writePrivateLogger
     *
     * @param msg message
     */
    public static void writePrivateLogger(String msg) {
        // One-line progress log for scan activity, for example the queue wait messages in
        // getMACIPfromArp.
        try {
            spmonelinerlogger.log(Level.WARNING, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Logger spmaccesslogger = Logger.getLogger("spmaccesslogger");

    /**
     * This method for writeSPMAccessLogger
     *
     * @param switchName switch name
     * @param msg message
     * @param systemTime system time
     */
    public static void writeSPMAccessLogger(String switchName, String msg, long systemTime) {
        // Logs switch, message and time separated by four spaces, with the time formatted as
        // day-month-year and milliseconds in the default locale.
        try {
            spmaccesslogger.log(Level.WARNING, "{0}    {1}    {2}", new Object[]{switchName, msg, (new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss:SSS")).format(new Date(systemTime))});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method for setDummuyValueForSwitch
     */
    public static void setDummuyValueForSwitch() {
        // Builds two resource rows for two fixed IP and MAC pairs and hands them to the persist
        // queue at high priority.
        try {
            DataObject data = DataAccess.constructDataObject();
            addNewResourceRow(data, "192.168.118.42", "00:11:0A:CC:8A:80");
            addNewResourceRow(data, "192.168.118.41", "00:11:0A:CC:8A:81");
            IPResPersistQue.getInstance().executeInQueHighPriority(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method for add a new resource row
     *
     * @param data
     * @param ip
     * @param mac
     * @return DataObject
     * @throws Exception
     */
    public static DataObject addNewResourceRow(DataObject data, String ip, String mac) throws Exception {
        // Builds a linked OpUtilsResources and IPResources pair with address, numeric forms, time
        // and DNS name. The first DNS lookup falls back to getDNSName when it gives nothing,
        // "null" or the IP itself, and a name that is itself an IP is not stored. Errors are
        // printed and data is returned, possibly without the rows.
        try {
            Row resRow = new Row("OpUtilsResources");
            Row ipRow = new Row("IPResources");
            ipRow.set("RESOURCEID", resRow.get("RESOURCEID"));
            ipRow.set("IPADDRESS", ip);
            ipRow.set("MACADDRESS", mac);
            IPResourceUtil.fillAddrInLong(ipRow);
            java.sql.Timestamp timeStamp = new java.sql.Timestamp(System.currentTimeMillis());
            ipRow.set(8, timeStamp);
            String dnsName = NmapUtil.getDNSNameForDevice(ip, 5);
            if ((dnsName == null) || (dnsName.trim().equals("")) || (dnsName.trim().equals("null")) || (dnsName.trim().equals(ip))) {
                dnsName = NetUtilities.getDNSName(ip);
            }
            if ((dnsName != null) && (!CommonUtil.validateIP(dnsName))) {
                ipRow.set(7, dnsName);
                logger.log(Level.INFO, "{0} >>>>>>> dns name of switch  {1}", new Object[]{ip, dnsName});
            }
            data.addRow(resRow);
            data.addRow(ipRow);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * This method returns the number of rows in the AaaUser table
     *
     * @return user count, or -1 on error
     */
    public static int noOfPortAddedCreated() {
        // Counts AaaUser rows; -1 signals a failed query.
        try {
            SelectQuery selectquery = new SelectQueryImpl(new Table("AaaUser"));
            selectquery.addSelectColumn(new Column(null, "*"));
            DataObject dataObject = DataAccess.get(selectquery);
            int userInDB = dataObject.size("AaaUser");
            return userInDB;
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return -1;
    }

    /**
     * This method returns the number of ports from the SwitchPortMapper module properties
     *
     * @return port number, or empty string on error
     */
    public static String getNoOfPorts() {
        // Reads NumberOfPorts from the module properties; an empty string comes back when the
        // properties are absent or on error, and null when the property itself is missing.
        try {
            String noOfPort = "";
            Wield w = Wield.getInstance();
            Properties prop = w.getModuleProperties("SwitchPortMapper");
            if (prop != null) {
                noOfPort = prop.getProperty("NumberOfPorts");
            }
            return noOfPort;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * This method always returns true.
     * @return true
     */
    public static boolean getLicenseFlag() {
        boolean licenseFlag = true;
        return licenseFlag;
    }

    /**
     * This method is used to fetch the added port count
     * @return sum of used ports
     */
    public static long addedPortCount() {
        // Sums USED because getLicenseFlag returns true; the TOTAL branch is taken only if that
        // flag is false.
        String swtichStausQuery = "";
        try {
            SelectQuery selquery = new SelectQueryImpl(new Table("SPMSummary"));
            if (getLicenseFlag()) {
                selquery.addSelectColumn(new Column("SPMSummary", "USED").summation());
            } else {
                selquery.addSelectColumn(new Column("SPMSummary", "TOTAL").summation());
            }
            swtichStausQuery = RelationalAPI.getInstance().getSelectSQL(selquery);
        } catch (QueryConstructionException ex) {
            logger.log(Level.INFO, "addedPortCount......... QueryConstructionException {0}", ex);
        }
        return getSumValue(swtichStausQuery);
    }

    /**
     * This method is used to fetch the scanned switch count
     * @return no of scanned switch count
     */
    public static int getScannedSwitchCount() {
        // Operator 1 is the not-equal test, so this counts configs whose STATUS is anything but 5.
        try {
            SelectQuery selquery = new SelectQueryImpl(new Table("SPMInputConfig"));
            selquery.setCriteria(new Criteria(new Column("SPMInputConfig", "STATUS"), new Integer(5), 1));
            selquery.addSelectColumn(new Column(null, "*").count());
            String subnetCountQuery = RelationalAPI.getInstance().getSelectSQL(selquery);
            return getCountValue(subnetCountQuery);
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception occurred in getScannedSubnetCount() in SPMUtil.java :: {0}", ex);
            return 0;
        }
    }

    /**
     * This method is used to fetch the trap count
     * 
     * @return trap count
     */
    public static int getTraps() {
        // Counts TrapData rows; 0 when the query cannot be built or run.
        String trapRecieverQuery = "";
        try {
            SelectQuery selquery = new SelectQueryImpl(new Table("TrapData"));
            selquery.addSelectColumn(new Column(null, "*").count());
            trapRecieverQuery = RelationalAPI.getInstance().getSelectSQL(selquery);
        } catch (QueryConstructionException ex) {
            logger.log(Level.INFO, "getTraps......... QueryConstructionException {0}", ex);
        }
        return getCountValue(trapRecieverQuery);
    }

    /**
     * This method is used to fetch the DeviceCount In NetworkMontor
     *
     * @return DeviceCount
     */
    public static int getDeviceCountInNetworkMontor() {
        // Counts NetworkMonitor rows; 0 when the query cannot be built or run.
        String deviceCountQuery = "";
        try {
            SelectQuery selquery = new SelectQueryImpl(new Table("NetworkMonitor"));
            selquery.addSelectColumn(new Column(null, "*").count());
            deviceCountQuery = RelationalAPI.getInstance().getSelectSQL(selquery);
        } catch (QueryConstructionException ex) {
            logger.log(Level.INFO, "getDeviceCountInNetworkMontor......... QueryConstructionException {0}", ex);
        }
        return getCountValue(deviceCountQuery);
    }

    /**
     * This method is used to fetch the stacked port count
     * @return stacked port count
     */
    public static java.lang.String getStackedPortCount() {
        // Returns SPMSettings column 5 as text for the default admin or shared settings; "2" when
        // no settings row exists or on error.
        String userName = CommonUtil.getDefaultAdminUser();
        try {
            ReadOnlyPersistence pers = (ReadOnlyPersistence) (com.adventnet.mfw.bean.BeanUtil.lookup("PureCachedPersistence"));
            ArrayList parentList = new ArrayList();
            parentList.add("Settings");
            parentList.add("SPMSettings");
            ArrayList list = new ArrayList();
            list.add("SPMSettings");
            Criteria c1 = new Criteria(new Column("Settings", "USER_NAME"), userName, 0);
            Criteria c2 = new Criteria(new Column("Settings", "USER_NAME"), null, 0);
            Criteria c3 = c1.or(c2);
            SelectQuery sq = QueryConstructor.get(parentList, list, c3);
            DataObject dataObject = pers.get(sq);
            Row row = dataObject.getRow("Settings");
            Row transRow = dataObject.getRow("SPMSettings", row);
            if (transRow != null) {
                return "" + transRow.get(5);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.log(Level.WARNING, " Exception ", e);
        }
        return String.valueOf(2);
    }

    /**
     * This method used to validate the subnetMask and returns it if it is valid.
     * @param subnetMask
     * @return valid subnetmask else null.
     */
    public static String checkSubnetMask(String subnetMask) {
        try {
            int[] addrParts = NetUtilities.getAddrArray(subnetMask);
            if (addrParts != null) {
                boolean flag = true;
                for (int j = 0; j < 3; ++j) {
                    if (addrParts[j] != 255) {
                        flag = false;
                        break;
                    }
                }
                if (addrParts[3] > 255) {
                    flag = false;
                }
                if (flag) {
                    return subnetMask;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "SPMUtil$checkSubnetMask() Exception while the valid subnetmask.", e);
        }
        return null;
    }

    /**
     * This method used to validate the IPaddress and returns it if it is valid.
     * 
     * @param ipAddress
     * @return valid IPAddress else return null
     */
    public static String checkValidIPAddress(String ipAddress) {
        // Returns the address only when each of its first four parts lies in 0 to 255; a parse
        // failure or fewer parts gives null.
        try {
            int[] addrParts = NetUtilities.getAddrArray(ipAddress);
            if (addrParts == null) {
                return null;
            } else {
                int j;
                boolean flag = true;
                for (j = 0; j < 4; ++j) {
                    if (!((addrParts[j] >= 0) && (addrParts[j] <= 255))) {
                        flag = false;
                    }
                }
                if ((!flag) || (j - 1) != 3) {
                    return null;
                } else {
                    return ipAddress;
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "SPMUtil{}$checkValidIPAddress() Exception while the valid ip.", e);
        }
        return null;
    }

    public static boolean getSPMSwitchPortCountDO(String switchID) {
        // Reads the config with its SwitchPort rows that have a LOCATION (operator 1 against
        // null), inner-joined on the switch resource id; true only when the result is null or
        // reports -1 for SwitchPort. Failures give false.
        boolean status = false;
        try {
            Criteria c1 = new Criteria(new Column("SwitchPort", "LOCATION"), (Object) null, 1);
            Criteria c2 = new Criteria(new Column("SPMInputConfig", "CONFIG_ID"), (Object) switchID, 0);
            SelectQuery sq = new SelectQueryImpl(new Table("SPMInputConfig"));
            c2 = c2.and(c1);
            sq.setCriteria(c2);
            sq.addSelectColumn(new Column(null, "*"));
            Join join = new Join("SPMInputConfig", "SwitchPort", new String[]{"SWITCH_ID"}, new String[]{"RESOURCEID"}, 2);
            sq.addJoin(join);
            DataObject dataObject = DataAccess.get(sq);
            logger.log(Level.WARNING, "getSPMSwitchPortCountDO dataObject {0}", dataObject);
            if (dataObject == null || dataObject.size("SwitchPort") == -1) {
                status = true;
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "getSPMSwitchPortCountDO Exception while the valid ip.", e);
        }
        return status;
    }

    /**
     * Sums TOTAL and USED from SPMSummary, or from IPAMSummary when toolId is "IPAM"; null sums
     * count as 0. Returns total and used in that order, both 0 on failure.
     */
    public static long[] getPortIpLicenseProp(String toolId) {
        long total = 0;
        long used = 0;
        try {
            String checkLicense = "";
            String tableName = "SPMSummary";
            if (toolId.equals("IPAM")) {
                tableName = "IPAMSummary";
            }
            SelectQuery selquery = new SelectQueryImpl(new Table(tableName));
            selquery.addSelectColumn(new Column(tableName, "TOTAL").summation());
            selquery.addSelectColumn(new Column(tableName, "USED").summation());
            RelationalAPI relapi = RelationalAPI.getInstance();
            checkLicense = relapi.getSelectSQL(selquery);
            TableModel tm = SQLQueryAPI.getAsTableModel(checkLicense, null);
            if ((tm != null) && (tm.getRowCount() > 0)) {
                if (tm.getColumnCount() == 2) {
                    Number tot = (Number) tm.getValueAt(0, 0);
                    Number us = (Number) tm.getValueAt(0, 1);
                    total = tot == null ? 0 : tot.longValue();
                    used = us == null ? 0 : us.longValue();
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "SPMUtil$ getPortIpLicenseProp() Exception-->{0}", ex);
        }
        long[] licenseProp = new long[2];
        licenseProp[0] = total;
        licenseProp[1] = used;
        return licenseProp;
    }

    public String getSwitchScanInfo() throws DataAccessException {
        // Returns the number of configs with STATUS 1 followed by their names, for example
        // "2,sw1,sw2"; an empty string when none.
        String scanInfo = "";
        Criteria scanCr = new Criteria(new Column("SPMInputConfig", "STATUS"), 1, 0);
        DataObject swtichObj = DataAccess.get("SPMInputConfig", scanCr);
        if (swtichObj != null && !swtichObj.isEmpty()) {
            scanInfo = swtichObj.size("SPMInputConfig") + "";
            Iterator iter = swtichObj.getRows("SPMInputConfig");
            while (iter.hasNext()) {
                Row switchRow = (Row) iter.next();
                scanInfo = scanInfo + "," + switchRow.get("SWITCHNAME");
            }
        }
        logger.log(Level.INFO, "Switch scan info : {0} ", scanInfo);
        return scanInfo;
    }

    public String getGroupName(Long groupID) {
        // Returns column 3 of the group with that id, or an empty string when none exists or on
        // error.
        String grpName = "";
        try {
            Criteria cr = new Criteria(new Column("GroupTaskName", "TASK_ID"), groupID, 0);
            Row gr = DataAccess.get("GroupTaskName", cr).getRow("GroupTaskName");
            if (gr != null) {
                grpName = (String) gr.get(3);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "getGroupName() exception : ", e);
        }
        logger.log(Level.INFO, "getGroupName() returns : ", grpName);
        return grpName;
    }

    public static HashMap getFlagsForSummary() {
        // Replaces each flag while iterating the key set; putting an existing key does not change
        // the map's structure, so the iteration is not disturbed.
        HashMap<String, Boolean> flagMap = new HashMap<String, Boolean>();
        flagMap.put("IPAM", false);
        flagMap.put("SPM", false);
        flagMap.put("TRAP", false);
        flagMap.put("NM", false);
        try {
            Iterator itr = flagMap.keySet().iterator();
            while (itr.hasNext()) {
                String key = (String) itr.next();
                flagMap.put(key, getTableCount(key));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "SPMUtil$ getFlagsForSummary() exception : ", ex);
        }
        return flagMap;
    }

    private static boolean getTableCount(String toolName) {
        // Reads at most one sorted row of the tool's table to tell whether it holds any data; an
        // unknown tool name gives false without a query.
        try {
            String tableName = "";
            SelectQuery query = null;
            Column column = null;
            if (toolName.equals("IPAM")) {
                query = new SelectQueryImpl(new Table("SubNetwork"));
                column = new Column("SubNetwork", "NETID");
                tableName = "SubNetwork";
            } else if (toolName.equals("SPM")) {
                query = new SelectQueryImpl(new Table("SPMInputConfig"));
                column = new Column("SPMInputConfig", "CONFIG_ID");
                tableName = "SPMInputConfig";
            } else if (toolName.equals("TRAP")) {
                query = new SelectQueryImpl(new Table("TrapData"));
                column = new Column("TrapData", "ID");
                tableName = "TrapData";
            } else if (toolName.equals("NM")) {
                query = new SelectQueryImpl(new Table("NetworkMonitor"));
                column = new Column("NetworkMonitor", "IPADDRESS");
                tableName = "NetworkMonitor";
            }
            if (query == null) {
                return false;
            }
            query.addSelectColumn(column);
            query.addSortColumn(new SortColumn(column, true));
            // a single row is enough to tell whether the table has data
            Range range = new Range(0, 1);
            query.setRange(range);
            DataObject data = DataAccess.get(query);
            if (data.size(tableName) > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "SPMUtil$ getTableCount() exception : ", ex);
        }
        return false;
    }

    public static boolean isRememberOldMacData() {
        // Old MAC data is remembered unless the setting is exactly "2" or "0": a missing value,
        // "1" or any other text means true, and so does a failed read.
        try {
            String remembermacaddr = getRememberMacAddrSettingOption();
            if (remembermacaddr == null || (!remembermacaddr.equals("2") && !remembermacaddr.equals("0"))) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "SPMUtil$ isRememberOldMacData() exception : ", ex);
        }
        return true;
    }

    public static void setSPMRememberMacAddrSetting(HttpServletRequest request) {
        // A missing request parameter counts as "0". The cache and StaticProperty are written only
        // when nothing was cached yet or the value changed, keeping both stores in step.
        try {
            String remembermacaddress = request.getParameter("RememberMacAddress");
            if (remembermacaddress == null) {
                remembermacaddress = "0";
            }
            String previousSetting = (String) CacheManager.getCacheRepository().getFromCache("SPM_REMEMBER_MAC_ADDRESS");
            if ((previousSetting == null) || ((previousSetting != null) && (remembermacaddress != null) && (!remembermacaddress.equals(previousSetting)))) {
                CacheManager.getCacheRepository().addToCache("SPM_REMEMBER_MAC_ADDRESS", remembermacaddress);
                CommonUtil.updateStaticPropertyValue("SPM_REMEMBER_MAC_ADDRESS", remembermacaddress);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "SPMUtil$ setSPMRememberMacAddrSetting() exception : ", ex);
        }
    }

    public static String getRememberMacAddrSettingOption() {
        // Reads the cache first and falls back to StaticProperty, then caches whatever was read,
        // including null.
        String remembermacaddress = null;
        try {
            remembermacaddress = (String) CacheManager.getCacheRepository().getFromCache("SPM_REMEMBER_MAC_ADDRESS");
            if (remembermacaddress == null) {
                remembermacaddress = CommonUtil.getStaticPropertyValue("SPM_REMEMBER_MAC_ADDRESS");
                CacheManager.getCacheRepository().addToCache("SPM_REMEMBER_MAC_ADDRESS", remembermacaddress);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "SPMUtil$ getRememberMacAddrSettingOption() exception : ", ex);
        }
        return remembermacaddress;
    }

    public String addSPMSubnet(String configId, String subnetAddr, String subnetMask) {
        // Adds a subnet for the config unless one with the same address already exists; the mask
        // is not part of the duplicate check. Returns the localized added or already-added
        // message.
        String status = I18nUtil.getMsg("opu.ipam.SUBNET_ADDED_SUCCESSFULLY");
        try {
            logger.log(Level.INFO, "addSPMSubnet configId ->: {0}  , subnetAddr ->: {1}  , subnetMask ->: {2} ", new Object[]{configId, subnetAddr, subnetMask});
            Criteria scanCr = new Criteria(new Column("SPMSubnets", "SUB_SWITCHID"), configId, 0).and(new Column("SPMSubnets", "SUBNETADDRESS"), subnetAddr, 0);
            DataObject subnetObj = DataAccess.get("SPMSubnets", scanCr);
            logger.log(Level.INFO, "addSPMSubnet scanCr ->: {0}  subnetObj ->: {1}  ", new Object[]{scanCr, subnetObj});
            if (subnetObj == null || subnetObj.isEmpty()) {
                Row row = new Row("SPMSubnets");
                row.set("SUB_SWITCHID", configId);
                row.set("SUBNETADDRESS", subnetAddr);
                row.set("SUBNETMASK", subnetMask);
                subnetObj.addRow(row);
                logger.log(Level.INFO, "addSPMSubnet new subnet row ->: {0} ", new Object[]{row});
                DataAccess.add(subnetObj);
            } else {
                status = I18nUtil.getMsg("opu.ipam.SUBNET_ALREADY_ADDED");
            }
            logger.log(Level.INFO, "addSPMSubnet status --->: {0} ", status);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in addSPMSubnet {0} ", ex);
        }
        return status;
    }

    public Hashtable getPublishedColumns(String toolName) {
        // Splits the tool's published columns by IsVisible into selected and available maps of id
        // to display name, both kept in ViewOrder order.
        Hashtable ht = new Hashtable();
        try {
            logger.log(Level.INFO, "getPublishedColumns toolName ->: {0}   ", new Object[]{toolName});
            SelectQuery query = new SelectQueryImpl(new Table("OPPublishColumns"));
            query.addSelectColumn(new Column("OPPublishColumns", "*"));
            SortColumn sortColumn = new SortColumn(new Column("OPPublishColumns", "ViewOrder"), true);
            query.addSortColumn(sortColumn);
            Criteria toolCr = new Criteria(new Column("OPPublishColumns", "TOOL_ID"), toolName, 0);
            query.setCriteria(toolCr);
            DataObject oppublishColObj = DataAccess.get(query);
            Map available = new LinkedHashMap();
            Map selected = new LinkedHashMap();
            if (oppublishColObj != null) {
                Iterator itr = oppublishColObj.getRows("OPPublishColumns");
                while (itr.hasNext()) {
                    Row row = (Row) itr.next();
                    if ((Boolean) row.get("IsVisible")) {
                        selected.put(row.get("OPPublishColumns_ID"), row.get("DisplayName"));
                    } else {
                        available.put(row.get("OPPublishColumns_ID"), row.get("DisplayName"));
                    }
                }
                ht.put("SelectedColumns", selected);
                ht.put("AvailableColumns", available);
            } else {
                logger.log(Level.WARNING, " getPublishedColumns toolCr ->: {0}  oppublishColObj ->: {1}  ", new Object[]{toolCr, oppublishColObj});
            }
            logger.log(Level.INFO, "getPublishedColumns ht ->: {0}  ", new Object[]{ht});
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in getPublishedColumns {0} ", ex);
        }
        return ht;
    }

    public String getPubColOptions(Map ht) {
        // Emits one option tag per map entry in iteration order, using the stored display name as
        // a message key for the label.
        StringBuffer options = new StringBuffer();
        try {
            Set set = ht.keySet();
            Iterator itr = set.iterator();
            while (itr.hasNext()) {
                Object id = itr.next();
                options.append("<option value=" + id + ">" + I18nUtil.getMsg(ht.get(id) + "") + "</option>");
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in getPubColOptions {0} ", ex);
        }
        return options.toString();
    }

    public void updatePublishedColumns(String toolName, String ids) {
        // Listed ids become visible with ViewOrder equal to their position plus one, all others
        // hidden with no order, then the cache is rebuilt. Example: "7,3" gives column 7 order 1
        // and column 3 order 2; ids are not trimmed, so " 3" would not match.
        try {
            List list = Arrays.asList(ids.split(","));
            Criteria toolCr = new Criteria(new Column("OPPublishColumns", "TOOL_ID"), toolName, 0);
            DataObject oppublishColObj = DataAccess.get("OPPublishColumns", toolCr);
            logger.log(Level.WARNING, "updatePublishedColumns toolCr ->: {0}  oppublishColObj ->: {1}  ", new Object[]{toolCr, oppublishColObj});
            if (oppublishColObj != null) {
                Iterator itr = oppublishColObj.getRows("OPPublishColumns");
                while (itr.hasNext()) {
                    Row row = (Row) itr.next();
                    String id = row.get("OPPublishColumns_ID") + "";
                    if (list.contains(id)) {
                        row.set("IsVisible", true);
                        row.set("ViewOrder", list.indexOf(id) + 1);
                    } else {
                        row.set("IsVisible", false);
                        row.set("ViewOrder", null);
                    }
                    oppublishColObj.updateRow(row);
                }
            }
            logger.log(Level.INFO, "updatePublishedColumns after updated oppublishColObj ->: {0}  ", new Object[]{oppublishColObj});
            DataAccess.update(oppublishColObj);
            setInCacheOfSelectedColsToPublsh();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in updatePublishedColumns {0} ", ex);
        }
    }

    public void addCustomColumnInPublishedCol(String colsForView, String columnname) {
        // Adds a published column only for the two known views, pointing at the matching custom
        // field table; ColumnName is "table.column" and ColumnAlias quotes both parts.
        try {
            logger.log(Level.WARNING, "addCustomColumnInPublishedCol colsForView ->: {0}  columnname ->: {1}  ", new Object[]{colsForView, columnname});
            Row newRow = new Row("OPPublishColumns");
            if (colsForView != null && (colsForView.equals("IPAddressAvailabilityView") || colsForView.equals("SPMSwitchResultView"))) {
                String tableName = "IPAMIPLevelCustomField";
                if (colsForView.equals("IPAddressAvailabilityView")) {
                    newRow.set("TOOL_ID", "IP_ADDRESS_MANAGER");
                } else {
                    tableName = "SPMPortLevelCustomField";
                    newRow.set("TOOL_ID", "SWITCH_PORT_MAPPER");
                }
                newRow.set("ColumnName", tableName + "." + columnname);
                newRow.set("ColumnAlias", "\"" + tableName + "\".\"" + columnname + "\"");
                newRow.set("DisplayName", columnname);
                DataObject oppublishColObj = new WritableDataObject();
                oppublishColObj.addRow(newRow);
                DataAccess.add(oppublishColObj);
                logger.log(Level.WARNING, "addCustomColumnInPublishedCol new added in publish table  newRow ->: {0}  oppublishColObj ->: {1}  ", new Object[]{newRow, oppublishColObj});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, "addCustomColumnInPublishedCol Exception {0}", ex);
        }
    }

    public Object getSelectedColsToPublsh(String toolName) {
        // Returns the cached visible column rows under toolName plus "_PublishedCols", rebuilding
        // the cache once on a miss; only the switch-port-mapper and address-manager keys are ever
        // filled.
        Object selectedCol = null;
        try {
            selectedCol = CacheManager.getCacheRepository().getFromCache(toolName + "_PublishedCols");
            if (selectedCol == null) {
                setInCacheOfSelectedColsToPublsh();
                selectedCol = CacheManager.getCacheRepository().getFromCache(toolName + "_PublishedCols");
            }
            logger.log(Level.INFO, "getSelectedColsToPublsh :: Tool Name --> {0}  selected columns is null -->{1}  ", new Object[]{toolName, selectedCol == null});
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in getSelectedColsToPublsh {0} ", ex);
        }
        return selectedCol;
    }

    public void setInCacheOfSelectedColsToPublsh() {
        // Caches the visible published columns in ViewOrder order, split into the
        // switch-port-mapper list and a second list holding every other tool's rows.
        try {
            SelectQuery query = new SelectQueryImpl(new Table("OPPublishColumns"));
            query.addSelectColumn(new Column("OPPublishColumns", "*"));
            SortColumn sortColumn = new SortColumn(new Column("OPPublishColumns", "ViewOrder"), true);
            query.addSortColumn(sortColumn);
            Criteria orderCr = new Criteria(new Column("OPPublishColumns", "IsVisible"), true, 0);
            query.setCriteria(orderCr);
            DataObject oppublishColObj = DataAccess.get(query);
            List spmCol = new ArrayList();
            List ipamCol = new ArrayList();
            Iterator itr1 = oppublishColObj.getRows("OPPublishColumns");
            Row row;
            while (itr1.hasNext()) {
                row = (Row) itr1.next();
                if ("SWITCH_PORT_MAPPER".equals(row.get("TOOL_ID"))) {
                    spmCol.add(row);
                } else {
                    ipamCol.add(row);
                }
            }
            CacheManager.getCacheRepository().addToCache("SWITCH_PORT_MAPPER_PublishedCols", spmCol);
            CacheManager.getCacheRepository().addToCache("IP_ADDRESS_MANAGER_PublishedCols", ipamCol);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in setInCacheOfSelectedColsToPublsh {0} ", ex);
        }
    }

    private static int getRetriesCountForImportSwitch() {
        return importSwitchRetriesCount;
    }

    public static String getDefaultGroupNameAdminI18NStr(String groupName) {
        // Returns the admin-locale label for the default task and group names in either spelling;
        // any other name, or null, comes back unchanged.
        if (groupName != null) {
            if (groupName.equals("Default Task") || groupName.equals("Default_Task")) {
                return I18nUtil.getAdminMsg("opu.common.DEFAULT_TASK");
            } else if (groupName.equals("Default Group") || groupName.equals("Default_Group")) {
                return I18nUtil.getAdminMsg("opu.common.DEFAULT_GROUP");
            }
        }
        return groupName;
    }

    private static String getErrorMsgForEmailAlert(String errorCode, String source) {
        // Maps stored error text to a localized solution, testing codes in order so the first
        // match wins. Example: "Error 1003 on host" gives the not-a-switch text. Text mentioning
        // additions, existing entries, write permission or licensing is returned as is; anything
        // else gives null, and the caller then adds no solution row.
        if (errorCode == null) {
            return errorCode;
        } else if (errorCode.contains("1001")) {
            return ErrorUtil.getErrorMsgForEmailOSLocale("opu.common.UnknownHost", source);
        } else if (errorCode.contains("1002")) {
            return ErrorUtil.getErrorMsgForEmailOSLocale("opu.errorcode.UNREACHABLE_HOST", source);
        } else if (errorCode.contains("1003")) {
            return ErrorUtil.getErrorMsgForEmailOSLocale("opu.errorcode.NOT_A_SWITCH", source);
        } else if (errorCode.contains("2001") || errorCode.toLowerCase().contains("no response to snmp queries - ")) {
            return ErrorUtil.getErrorMsgForEmailOSLocale("opu.ql.NO_RESPONSE_SNMP", source);
        } else if (errorCode.contains("4005")) {
            return ErrorUtil.getErrorMsgForEmailOSLocale("opu.errorcode.NOT_A_CISCO_DEVICE", source);
        } else if (errorCode.contains("5003")) {
            return ErrorUtil.getErrorMsgForEmailOSLocale("opu.errorcode.UNABLE_TO_BIND_TO_PORT", source);
        } else if (errorCode.toLowerCase().contains("added") || errorCode.toLowerCase().contains("exist") || errorCode.toLowerCase().contains("write permission")
                || errorCode.contains("License") || errorCode.contains("sales@vendor.example")) {
            return errorCode;
        } else if (errorCode.contains("opu.alert.SPM_SWITCH_DOWN_NO_RESPONSE_TO_SNMP")) {
            return ErrorUtil.getErrorMsgForEmailOSLocale("opu.alert.SPM_SWITCH_DOWN_NO_RESPONSE_TO_SNMP", source);
        }
        return null;
    }



    public String getSwitchDeviceType(String sqlquery,String selgroupid){
        // Fills a fixed five-slot HTML template with device types and counts from the query. At
        // most the first five rows are read into a Hashtable, so slot order follows the table's
        // iteration rather than the query order, and repeated types collapse. With two or fewer
        // types the second row keeps the first row's style, and unused slots are blanked.
        Hashtable ht = new Hashtable();
        String row1="<tr class=evenRow><td width=10 align=right height=20></td><td width=85 nowrap class=txt>DeviceTypeTD1</td><td width=5 class=txt>&nbsp;Collen1&nbsp;</td><td width=50  class=txt>  DeviceTypeCount1  </td><td width=10 align=right height=20></td><td width=85 nowrap class=txt>DeviceTypeTD2</td><td width=5 class=txt>&nbsp;Collen2&nbsp;</td><td width=50 height=25 class=txt>DeviceTypeCount2</td></tr>"
                +"<tr class=oddrow><td width=10 align=right height=20></td><td width=85 nowrap class=txt>DeviceTypeTD3</td><td width=5 class=txt>&nbsp;Collen3&nbsp;</td><td width=50  class=txt>DeviceTypeCount3</td><td width=10 align=right height=20></td><td width=85 nowrap class=txt>DeviceTypeTD4</td><td width=5 class=txt>&nbsp;Collen4&nbsp;</td><td width=50 height=25 class=txt>DeviceTypeCount4</td></tr>"
                +"<tr class=evenRow><td width=10 align=right height=20></td><td width=85 nowrap= class=txt>DeviceTypeTD5</td><td width=5 class=txt>&nbsp;Collen5&nbsp;</td><td width=80pk nowrap  class=txt>DeviceTypeCount5</td><td align=right height=25 colspan=3></td></tr>";
        try
        {
            TableModel tm = SQLQueryAPI.getAsTableModel(sqlquery ,null);

            logger.log(Level.INFO," getSwitchDeviceType sqlquery  {0}",sqlquery);
            int rc = tm.getRowCount();
            for(int i=0;i<rc;i++)
            {
                Object count = tm.getValueAt(i,0);
                Object deviceType = tm.getValueAt(i,1);
                ht.put(deviceType,count);
                if(i==4)
                {
                   break;
                }


            }
            Iterator itr = ht.keySet().iterator();
            int i = 1;
            while(itr.hasNext()){
                Object  devicetype = itr.next();
                Object count  = ht.get(devicetype);
                row1 = row1.replace("DeviceTypeTD"+i, devicetype+"");
                String url = "<a href=/MainLayout.do?selectedToolID=SWITCH_PORT_MAPPER&selectedTab=SPM_GROUP&actionFrom=switchPortView&SwitchOIDData.TYPE="+devicetype+"&SwitchGID="+selgroupid+" class=linktxt>";
                url = url+count+"</a>";
                row1 = row1.replace("DeviceTypeCount"+i, url);
                row1 = row1.replace("Collen"+i,":");
                i++;
            }
            if(ht.size()<=2){
                row1= row1.replaceAll("oddrow","evenRow");
            }
            // blank out the placeholders of unused cells
            for(int j = i;j<=5;j++){
                row1 = row1.replace("DeviceTypeTD"+j,"&nbsp;");
                row1 = row1.replace("DeviceTypeCount"+j,"&nbsp;");
                row1 = row1.replace("Collen"+j,"&nbsp;");
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            logger.log(Level.WARNING,"Exception in getSwitchDeviceType  {0}",ex);
        }
        return row1;
    }


     public static String getCiscoSNMPV3SwitchContext(String switchName)
      {
                if(SPMUtil.ciscoSnmpV3Switches == null){
                    logger.log(Level.WARNING,"getCiscoSNMPV3SwitchContext > ciscoSnmpV3Switches is null  {0}", switchName);
                    SPMUtil.ciscoSnmpV3Switches = new Properties();
                    String propFile = CommonUtil.getRootDir()+File.separator+"conf"+File.separator+"CiscoSwitches.properties";
                    logger.log(Level.WARNING,"getCiscoSNMPV3SwitchContext ->  property file >> {0}", propFile);
                    File ciscoProp = new File(propFile);
                    if(ciscoProp.isFile()){
                           logger.log(Level.WARNING,"getCiscoSNMPV3SwitchContext ->  property file available into conf dir " );
                           SPMUtil.ciscoSnmpV3Switches = CommonUtil.getPropertiesObject(ciscoProp);
                    }

                    logger.log(Level.WARNING,"getCiscoSNMPV3SwitchContext ->  all cisco snmp v3 switches  {0}", SPMUtil.ciscoSnmpV3Switches);
                }
                return (String) SPMUtil.ciscoSnmpV3Switches.get(switchName);

      }

    /**
     * This method is to delete switch managed by deleting the switch in OpManager
     * @param switches list of switch names
     */
    public static void deleteSwitchFromOpUtils(List<String> switches){
           // On a probe server, role 2, the probe id is removed from each name before deleting.
           // Each single delete handles its own errors, so one failure does not stop the rest.
           try {
                String switchDevice;
                for (Iterator<String> itr = switches.iterator(); itr.hasNext();) {
                    switchDevice = itr.next();
                    if(NmsUtil.getServerRole() == 2){
                        switchDevice = IPAMAPIUtil.removeProbeIdFrmSubnet(switchDevice);
                    }
                    SPMUtil.deleteSwitchFromOpUtils(switchDevice);
                }
            }catch (Exception e) {
                logger.log(Level.WARNING, "SPMUtil.deleteSwitchFromOpUtils() :: Exception occurred - {0}", e);
            }
    }


  public static boolean deleteSwitchFromOpUtils(String switchName)
   {
           boolean txStarted = false;
           try
             {
                String switchIp = NetUtilities.getIP(switchName);
                switchName = getSwitchName(switchIp, switchName);
                logger.log(Level.WARNING, "Delete Switch called from OpManager:RestAPIDiscoveryHandler :: switchName Final ::: {0}", switchName);
                if (switchName != null) {
                         Criteria criteria = new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), switchName, 0);
                         DataObject dataObj = DataAccess.get("SPMInputConfig", criteria);
                         if (dataObj != null && dataObj.size("SPMInputConfig") > 0) {
                             DataAccess.getTransactionManager().begin();
                             txStarted = true;
                             Object resourceId = dataObj.getFirstRow("SPMInputConfig").get("SWITCH_ID");
                             DataAccess.delete("SPMInputConfig", criteria);
                             if (resourceId != null && NumberUtils.isDigits("" + resourceId)) {
                                 criteria = new Criteria(new Column("OpUtilsSNMPInterface", "RESOURCEID"), resourceId, 0);
                                 DataAccess.delete("OpUtilsSNMPInterface", criteria);
                                 criteria = new Criteria(new Column("SPMVlan", "RESOURCEID"), resourceId, 0);
                                 DataAccess.delete("SPMVlan", criteria);
                                 criteria = new Criteria(new Column("StaticProperty", "KEY"), "spm_"+resourceId, 0);
                                 DataAccess.delete("StaticProperty", criteria);
                             }
                             DataAccess.getTransactionManager().commit();
                             txStarted = false;
                           // Central data is removed only after the local commit, followed by a
                           // license cache refresh so the freed ports count again.
                           if (NmsUtil.getServerRole() == 2) {
				   new OputilsDistributionUtil().deleteSPMDataInCentral(new Criteria(new Column("OpUtilsResources","RESOURCEID"),resourceId,0));
                            }
                             OpUtilsLicenseManager.updateSPMLicenseCache();                            
                         }
                
                }
                return true;
            }
            catch (Exception ex)
            {
                logger.log(Level.WARNING,"Exception while deleting device in SPM... This Delete call is from OpManager.RestAPIDiscoveryHandler.java" );
                if (txStarted) {
                    try {
                        DataAccess.getTransactionManager().rollback();
                    } catch (Exception rbEx) {
                        logger.log(Level.WARNING, "Exception while rolling back the switch delete transaction", rbEx);
                    }
                }
                ex.printStackTrace();
                return false;
            }
       }
  
  public static void getHttpPortFromServerSettings() {
        // Reads the web server ports from the server XML; HTTP wins when both are present, and
        // nothing is set when neither is found, leaving the static fields as they were.
        String httpsPort, httpPort;
        PortCheckerUtil.getInstance().parseXml(NFInstallUtil.getServerXML());
        HashMap portDet = PortCheckerUtil.getInstance().getWebServerPort();
        if (portDet != null && !portDet.isEmpty()) {
            if (portDet.containsKey("HTTP_PORT")) {
                httpPort = (String) portDet.get("HTTP_PORT");
                opPort = httpPort;
                portScheme = "HTTP";
            } else if (portDet.containsKey("HTTPS_PORT")) {
                httpsPort = (String) portDet.get("HTTPS_PORT");
                opPort = httpsPort;
                portScheme= "HTTPS";
            }
        }
    }
  
   public static Hashtable getSNMPCredentialDetails(DataObject snmpCredDO){
       // Turns a stored credential into the map used for SNMP calls. A v3 row includes auth values
       // only when AUTHPROTOCOL is set, and privacy values only when PRIVPROTOCOL is non-blank; a
       // community row is labelled "v2". A Hashtable rejects null values, so a null port, timeout
       // or retries makes put throw and null is returned.
       Row snmpRow;
       try{
      if(snmpCredDO.isEmpty()){
          return null;
      }
       Hashtable opuCredMap = new Hashtable();
       if((snmpRow = snmpCredDO.getRow("SNMPV3CREDENTIALDETAILS"))!=null){
            opuCredMap.put("snmpVersion","v3");
            opuCredMap.put("username",""+(snmpRow.get("USERNAME")));
            opuCredMap.put("coname", snmpRow.get("CONTEXTNAME")==null ? "" : snmpRow.get("CONTEXTNAME"));
              if (snmpRow.get("AUTHPROTOCOL") != null) {
                opuCredMap.put("authProtocol", (String) snmpRow.get("AUTHPROTOCOL"));
                opuCredMap.put("authPassword", (String) snmpRow.get("AUTHPASSWORD"));
                String privProtocal = (String) snmpRow.get("PRIVPROTOCOL");
                if (privProtocal != null && !(privProtocal.trim().equals(""))) {
                    opuCredMap.put("privProtocol", (String) snmpRow.get("PRIVPROTOCOL"));
                    opuCredMap.put("privPassword", (String) snmpRow.get("PRIVPASSWORD"));
                }
            }
            opuCredMap.put("port", snmpRow.get("PORT"));
            opuCredMap.put("timeout", snmpRow.get("TIMEOUT"));
            opuCredMap.put("retries", snmpRow.get("RETRIES"));
            opuCredMap.put("securityLevel", (Integer) snmpRow.get("SECURITYLEVEL"));
      }else if((snmpRow = snmpCredDO.getRow("SnmpCredentialDetails"))!=null){
                opuCredMap.put("snmpVersion","v2");
                String community = (String) snmpRow.get("READCOMMUNITY");
                opuCredMap.put("community", community);
                opuCredMap.put("port", snmpRow.get("PORT"));
                opuCredMap.put("timeout", snmpRow.get("TIMEOUT"));
                opuCredMap.put("retries", snmpRow.get("RETRIES"));
      }
           return opuCredMap;
       }catch(Exception ex){
           ex.printStackTrace();
           logger.log(Level.WARNING,"getSNMPCredentialDetails()Exception   {0}",ex);
           return null;
       }
   }
   
   
    /**
     * This method is to update Switch snmp scan type
     * @param sname  string
     * @param scanType  int
     */
   public static void updateSwitchSnmpScanType(String sname, int scanType) {
        // Sets SNMP_SCAN_TYPE for every config with that exact SWITCHNAME; failures are logged
        // only.
        try {
                logger.log(Level.WARNING, " updateSwitchSnmpScanType() Switch scan type change for Switch Name {0} & switch scan type {1}", new Object[]{sname, scanType});
                Criteria criteria;
                UpdateQuery updateQuery = new UpdateQueryImpl("SPMInputConfig");
                updateQuery.setUpdateColumn("SNMP_SCAN_TYPE", (java.lang.Object) scanType);
                criteria = new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), (java.lang.Object) sname, 0);
                updateQuery.setCriteria(criteria);
                DataAccess.update(updateQuery);
                logger.log(Level.WARNING, " updateSwitchSnmpScanType() Switch scan type change Successfully for switch {0}", new Object[]{sname});
        } catch (Exception e) {
                logger.log(Level.WARNING, "updateSwitchSnmpScanType() Exception ", e);
        }
   }


     /**
     * This method returns whether the switch is a cisco device using snmpv3
     * @param sname  string
     * @param sysOID  string
     * @param snmpv   int
     * @return
     */

      public static boolean isCiscoSnmpV3SwitchForContext(String sname,String sysOID,int snmpv){
        // True only for a sysOID under either of two enterprise prefixes, SNMP version 3,
        // properties already loaded, and no property entry for the switch name.
        try {
            if (((sysOID != null) && (sysOID.startsWith(".1.3.6.1.4.1.9") || sysOID.startsWith(".1.3.6.1.4.1.197"))) && snmpv == 3 && SPMUtil.ciscoSnmpV3Switches != null) {
                if (!SPMUtil.ciscoSnmpV3Switches.containsKey(sname)) {
                    return true;
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "isCiscoSnmpV3SwitchForContext() Exception ", e);
        }

        return false;
    }



   /**
    * Returns the ifIndex values of the switch's ports whose distinct MAC count passes both HAVING
    * tests, queried from the database. A non-numeric resource id or stacked count ends in the
    * catch and yields an empty list.
    */
   public ArrayList getMultiMacAddressIndex(String resourceId){
        ArrayList ifindex = new ArrayList();
          try{

            SelectQuery selquery = new SelectQueryImpl(new Table("SwitchPort"));
            selquery.addSelectColumn(new Column("SwitchPort","IFINDEX"));
            Criteria joinCriteria = new Criteria(new Column("SwitchPort","IFINDEX"), new Column("SPMVlan","IFINDEX"), 0);
            joinCriteria = joinCriteria.and(new Criteria(new Column("SwitchPort","RESOURCEID"), new Column("SPMVlan","RESOURCEID"), 0));
            selquery.addJoin(new Join("SwitchPort", "SPMVlan", joinCriteria, 2));
            selquery.addJoin(new Join("SPMVlan", "FDBTable", new String[]{"ID"}, new String[]{"VLAN_ID"}, 2));
            selquery.setCriteria(new Criteria(new Column("SwitchPort","RESOURCEID"),Long.valueOf(resourceId),0));
            List groupList = new ArrayList();
            groupList.add(new Column("SwitchPort","RESOURCEID"));
            groupList.add(new Column("SwitchPort","IFINDEX"));
            // ports whose distinct MAC count lies between 1 and the stacked port limit
            Criteria havingCri = new Criteria(new Column("FDBTable","MACADDRESS").distinct().count(),1,5);
            havingCri = havingCri.and(new Criteria(new Column("FDBTable","MACADDRESS").distinct().count(), Integer.parseInt(getStackedPortCount()), 6));
            selquery.setGroupByClause(new GroupByClause(groupList, havingCri));
            String query = RelationalAPI.getInstance().getSelectSQL(selquery);
            logger.logp(Level.INFO,"SPMUtil","getMultiMacAddressIndex"," getMultiMacAddressIndex query {0}", query);
            TableModel tm = SQLQueryAPI.getAsTableModel(query ,null);
            int rc = tm.getRowCount();
            for(int i=0;i<rc;i++){
                Object index = tm.getValueAt(i,0);
                ifindex.add(index);
            }
        }catch(Exception ex){
            ex.printStackTrace();
            logger.logp(Level.WARNING,"SPMUtil","getMultiMacAddressIndex"," Exception {0}",ex);
        }
        return ifindex;
    }

    /**
     * Finds the SNMP credential mapped to the managed object whose topology node has this IP;
     * returns the first credential id as text, or null.
     */
    public String getCredentialIdForDevice(String ipaddress){
        String credentialId = null;
        try{
        SelectQuery selquery = new SelectQueryImpl(new Table("ManagedObject"));
        selquery.addSelectColumn(new Column("ManagedObject", "NAME", "ManagedObject.NAME"));
        selquery.addSelectColumn(new Column("ManagedObject", "MOID", "ManagedObject.MOID"));
        selquery.addSelectColumn(new Column("ManagedObject", "OWNERNAME", "ManagedObject.OWNERNAME"));
        selquery.addJoin(new Join("ManagedObject", "TopoObject", new String[]{"NAME"}, new String[]{"NAME"}, 2));
        selquery.addSelectColumn(new Column("TopoObject", "NAME", "TopoObject.NAME"));
        selquery.addSelectColumn(new Column("TopoObject", "OWNERNAME", "TopoObject.OWNERNAME"));
        selquery.addJoin(new Join("ManagedObject", "SNMPCredentialMap", new String[]{"MOID"}, new String[]{"MOID"}, 2));
        selquery.addSelectColumn(new Column("SNMPCredentialMap", "CREDENTIALID", "SNMPCredentialMap.CREDENTIALID"));
        selquery.addSelectColumn(new Column("SNMPCredentialMap", "MOID", "SNMPCredentialMap.MOID"));
        selquery.setCriteria(new Criteria(new Column("TopoObject", "IPADDRESS"), ipaddress, 0).and(new Column("TopoObject", "ISNODE"), true, 0));
        DataObject dob = DataAccess.get(selquery);
        if(dob.getFirstValue("SNMPCredentialMap", "CREDENTIALID")!=null){
            credentialId = ""+dob.getFirstRow("SNMPCredentialMap").get("CREDENTIALID");
        }
        }catch(Exception ex){
            ex.printStackTrace();
            logger.logp(Level.WARNING,"SPMUtil","getCredentialIdForDevice"," Exception {0}",ex);
        }

        return credentialId;
    }


     /**
      * Returns the read community of a community-based credential, or null when the credential has
      * no such row.
      */
     public static String getSNMPReadCommunity(Long credentialId){
        String readcommunity = null;
        try{
            DataObject snmpCredDO    = CredentialsUtil.getInstance().getSNMPCredentialDO(credentialId);
            if(snmpCredDO!=null && snmpCredDO.size("SnmpCredentialDetails")>0){
                Row r = snmpCredDO.getFirstRow("SnmpCredentialDetails");
                readcommunity = (String) r.get("READCOMMUNITY");
            }
            else{
                logger.logp(Level.WARNING,"SPMUtil","getSNMPReadCommunity"," IMPORTANT ::: Error :: read community is null for credential id ",credentialId);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            logger.logp(Level.WARNING,"SPMUtil","getSNMPReadCommunity"," Exception {0}",ex);
        }
        return readcommunity;
    }


    /**
     * Reads every config inner-joined with its IPResources row; null on failure.
     */
    private DataObject getAllSwitchDO(){
       
        try{
                SelectQuery selectquery = new SelectQueryImpl(new Table("SPMInputConfig"));
                selectquery.addJoin(new Join("SPMInputConfig","IPResources",new String[]{"SWITCH_ID"},new String[]{"RESOURCEID"}, 2));
                selectquery.addSelectColumn(new Column("SPMInputConfig", "CONFIG_ID"));
                selectquery.addSelectColumn(new Column("SPMInputConfig", "SWITCHNAME"));
                selectquery.addSelectColumn(new Column("SPMInputConfig", "SWITCH_ID"));
                selectquery.addSelectColumn(new Column("SPMInputConfig", "SNMP_VERSION"));
                selectquery.addSelectColumn(new Column("IPResources", "RESOURCEID"));
                selectquery.addSelectColumn(new Column("IPResources", "IPADDRESS"));
                selectquery.addSelectColumn(new Column("IPResources", "IP_INDEX"));
                return DataAccess.get(selectquery);
        }catch(Exception ex){
            logger.log(Level.WARNING,"Exception Occured in getAllSwitchDO() :  Exception  : {0}",new Object[]{ex});
        }
        return null;
    }

     /**
      * Uses the count cached in CommonUtil, filling it from StaticProperty on first use and
      * falling back to "16". Parsing normalises the stored text, so "08" is cached as "8".
      */
     public static String getPortGroupCount(){
         String pgcount = CommonUtil.spmPortGroupCount;
    try
    {
        if (pgcount == null || pgcount.equals("")) {
            String pgValue = CommonUtil.getStaticPropertyValue("SPM_PORT_GROUP_COUNT");
            if (pgValue != null && !pgValue.equals("")) {
                CommonUtil.spmPortGroupCount = Integer.parseInt(pgValue) + "";
            }
            pgcount = CommonUtil.spmPortGroupCount;
        }

        if (pgcount == null || pgcount.equals("")) {
            CommonUtil.spmPortGroupCount = "16";
        }
    }
    catch (Exception e)
    {
        e.printStackTrace();
        logger.log(Level.WARNING," Exception ", e);
    }
    return CommonUtil.spmPortGroupCount;
    }

    /**
     * Returns the stored tree display option, or null on error.
     */
    public static String displayNameOnSPMTree(){
        try
        {
           return CommonUtil.getStaticPropertyValue("SPM_TREE_DISPLAY_OPTION");
        }
        catch (Exception e)
        {
            e.printStackTrace();
           logger.log(Level.WARNING," Exception in displayNameOnSPMTree ", e);
        }
        return null;
    }

     /**
      * Matches IPResources rows by IP address OR MAC address, using whichever is given; with
      * neither, the criteria stays null.
      */
     public DataObject getIPResourceRows(String macaddr, String ipaddr){
         try{
            Criteria cr = null;
             Criteria cr1;
	    if (IPAMAPIUtil.isNotNull(ipaddr))
              cr = new Criteria(new Column("IPResources","IPADDRESS"),ipaddr,0);
		if (IPAMAPIUtil.isNotNull(macaddr)) {
                    cr1 = new Criteria(new Column("IPResources", "MACADDRESS"), macaddr, 0);
                    cr = cr != null ? cr.or(cr1) : cr1;
  		}
	    return DataAccess.get("IPResources", cr);
          } catch(Exception ex){
	    ex.printStackTrace();
            logger.log(Level.WARNING,"Exception Occured in getIPResourceRows() :  Exception  : {0}",new Object[]{ex});
        }
         return null;
     }

        /**
         * Parses command-line MAC address table output into port to set of MACs, mapping each
         * interface name to a bridge port through ifName to ifIndex to port. Header words and dash
         * runs are stripped and the text is tokenized: a dotted MAC token and a DYNAMIC or STATIC
         * token open a record, and the next token is taken as the interface. Example: "10
         * 0011.2233.4455 DYNAMIC Gi1/0/1" adds 00:11:22:33:44:55 to the port of Gi1/0/1.
         */
        public Map getPortMacAddressFromCisco(String mACData,SNMPDCContext snmpDC)throws Exception
    {
    Map portvsMac = new HashMap();
                try {
            if(mACData==null) return portvsMac;
            String macAddr = null;
            String type = null;
            Map ifnamevsIfIndex = (Map) snmpDC.getValue("IfNameVsIfIndex");
            Map indexVsPortMap = (Map) snmpDC.getValue(SPMConstant.INDEX_PORT);

            Map ifNameVsPort = new HashMap();
            Iterator ifnameItr = ifnamevsIfIndex.keySet().iterator();
            while (ifnameItr.hasNext()) {
                String ifname = (String) ifnameItr.next();
                Object ifIndex = ifnamevsIfIndex.get(ifname);

                Object portNum = indexVsPortMap.get(ifIndex);
                ifNameVsPort.put(ifname, portNum);
            }

            String ifname = null;
            boolean isCiscoNexusSwitch = false;
            int isendofline = 1;
            // Output with Secure and NTFY headings is treated as the isCiscoNexusSwitch layout:
            // short interface prefixes are expanded so tokens equal the stored ifName values
            // exactly.
            if (mACData.contains("MAC Address") && mACData.contains("Type") && mACData.contains("Secure") && mACData.contains("NTFY")) {
                isCiscoNexusSwitch = true;
                mACData = mACData.replaceAll("Po", "port-channel");
                mACData = mACData.replaceAll("Eth", "Ethernet");
                mACData = mACData.replaceAll("Gi", "GigabitEthernet");
                mACData = mACData.replaceAll("Fa", "FastEthernet");
            }
            mACData = mACData.replaceAll("-----------", "");
            mACData = mACData.replaceAll("----", "");
            mACData = mACData.replaceAll("--------", "");
            mACData = mACData.replaceAll("-----", "");
            mACData = mACData.replaceAll("Mac Address Table", "");
            mACData = mACData.replaceAll("Vlan", "");
            mACData = mACData.replaceAll("Mac Address", "");
            mACData = mACData.replaceAll("Type", "");
            mACData = mACData.replaceAll("Total Mac Addresses for this criterion", " ");
            mACData = mACData.replaceAll("-------------------------------------------", "");
            mACData = mACData.trim();
            StringTokenizer token = new StringTokenizer(mACData);
            String macformat = "^([0-9A-Fa-f]{4}\\.){2}[0-9A-Fa-f]{4}$";
            boolean isMac = false;
            while (token.hasMoreElements()) {
                String stoken = token.nextToken();
                if (stoken != null) {
                    if (macAddr != null && type != null) {
                        // Nexus output has extra columns before the interface name
                        if (isCiscoNexusSwitch && isendofline != 4) {
                            isendofline++;
                            continue;
                        }
                        ifname = stoken;

                        logger.log(Level.WARNING, " getPortMacAddressFromCisco macaddr " + macAddr + " type " + type + "  ifname " + ifname);
                        String mac = getMACFormatCisco(macAddr);

                        Object swPort = ifNameVsPort.get(ifname);
                        if (swPort != null) {
                            Map macList = (Map) portvsMac.get("" + swPort);
                            if (macList == null) {
                                macList = new HashMap();
                                portvsMac.put("" + swPort, macList);
                            }
                            if (mac != null && mac.trim().length() > 0) {
                                macList.put(mac.toUpperCase(), "");
                            }
                        }
                        // The record is reset after each interface token, and that same token is
                        // then tested as a MAC or type, which leaves an ordinary interface name
                        // ignored.
                        macAddr = null;
                        type = null;
                        ifname = null;
                        isendofline = 1;
                    }
                    Pattern.compile(macformat);
                    if (Pattern.matches(macformat, stoken)) {
                        macAddr = stoken;
                    }
                    if (stoken.equalsIgnoreCase("DYNAMIC") || stoken.equalsIgnoreCase("STATIC")) {
                        type = stoken;
                    }
                }
            }

       logger.log(Level.WARNING, " getPortMacAddressFromCisco portvsMac " + portvsMac);
                } catch (Exception ex) {
                    ex.printStackTrace();
                   logger.log(Level.WARNING, " Exception in getPortMacAddressFromCisco  "+ex);
            }
     return portvsMac;
    }

    /**
     * Removes the dots and adds a colon after every second character except the twelfth:
     * "0011.2233.4455" becomes "00:11:22:33:44:55".
     */
    String getMACFormatCisco(String macaddr)
    {
        String mac = macaddr.replaceAll("\\.", "");
        int len = mac.length() + 1;
        String macNew = "";
        for (int i = 1; i < (len ); i++) {
            macNew = macNew+""+mac.charAt(i - 1);
            if (i % 2 == 0 && i!=12) {
                macNew = macNew+":";
            }
        }
        return macNew;


    }


    /**
     * Returns the switch's own entry from the CLI properties file under conf, else the "All"
     * entry; null when the file is missing, neither entry exists, or reading fails.
     */
    public String getCLICredentialFromProp(String switchip) {
        try {
            String propFile = CommonUtil.getRootDir() + File.separator + "conf" + File.separator + "CiscoCLI.properties";
            File ciscoProp = new File(propFile);
            logger.log(Level.WARNING, "isGetMACAddressFromCLI ->  property file >> {0}", ciscoProp.getCanonicalPath());
            if (!ciscoProp.isFile()) {
                return null;
            } else {
                logger.log(Level.WARNING, "isGetMACAddressFromCLI ->  property file available into conf dir ");
                Properties allSwitches = CommonUtil.getPropertiesObject(ciscoProp);
                if (allSwitches.containsKey(switchip)) {
                    return (String) (allSwitches.get(switchip));
                } else {
                    return (String) (allSwitches.get("All"));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING,"Exception getCLICredentialFromProp "+ex);
        }
        return null;
    }


    /**
     * Returns the address of the first IPResources row that has an IP address (operator 1 against
     * null) and matches the resource id OR the DNS name ignoring case. With neither given, the
     * first row that has any address is returned; null when nothing matches.
     */
    public static String getIPAddressFromIPResource(Long resourceID, String dns) throws Exception {
        String ipAdd = null;
        Criteria criteria = new Criteria(new Column("IPResources", "IPADDRESS"), null, 1);
        Criteria cr = null;
        if (resourceID != null) {
            cr = new Criteria(new Column("IPResources", "RESOURCEID"), resourceID, 0);
        }
        if (IPAMAPIUtil.isNotNull(dns)) {
            Criteria cr1 = new Criteria(new Column("IPResources", "DNSNAME"), dns, 0, false);
            cr = cr == null ? cr1 : cr.or(cr1);
        }
        if (cr != null) {
            criteria = criteria.and(cr);
        }
        DataObject dobj = DataAccess.get("IPResources", criteria);
        if (dobj != null && !dobj.isEmpty()) {
            Row ipResRow = dobj.getFirstRow("IPResources");
            ipAdd = (String) ipResRow.get("IPADDRESS");
        }
        return ipAdd;
    }
}
