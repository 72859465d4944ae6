package com.adventnet.netutils.spm.util;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.discovery.NetworkDiscovery;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.IPResPersistQue;
import com.adventnet.netutils.fw.util.MacToIPDataRetriever;
import com.adventnet.netutils.spm.DataCollectionContext;
import com.adventnet.netutils.spm.SPMConstant;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.opmanager.itomee.fw.EEWSNotifier;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.table.TableModel;

/**
 * Provides utility methods for SPM.
 *
 */
public class SPMUtil {

    private static Logger logger = Logger.getLogger(SPMUtil.class.getName());
    private static Logger opuAPIlogger = Logger.getLogger("OpUtilsAPI");//NO OI18N
    private static ThreadLocal switchLocal = new ThreadLocal();
    public static List spmAlertList = new ArrayList();

    public static final String SPM_IMPORT_IN_PROGRESS = "SPM_IMPORT_IN_PROGRESS";//No I18N

    public static final String SPM_INPUT_FIELD = "SPM_INPUT_FIELD";//No I18N
    public static final String ROUTER_INPUT_FIELD = "ROUTER_INPUT_FIELD";//No I18N
    public static final String SPM_EXPORT_EXCLUDE_TRUNKPORT = "SPM_EXPORT_EXCLUDE_TRUNKPORT";//No I18N 
    public static final String SPM_SCAN_ALL_STARTED = "SPM_SCAN_ALL_STARTED"; //No I18N
    public static boolean SPM_SCAN_STARTED = false; //To check whether SPM scan started or not
    public static final String DEFAULT_GROUP = "Default Group";
    public static final Object DEFAULT_GROUP_ID = new Long(1);
    public static final String GROUP_NAME = "groupName";
    public static final String GROUP_NAME_ID = "groupNameID";
    public static final String ROUTER_RESOLVE_DNS="ROUTER_RESOLVE_DNS";
    public static final String SPM_IS_LICENSE_REACHED="SPM_IS_LICENSE_REACHED";
    public static Long spmAddedPort = new Long(0);
    private static int importSwitchRetriesCount = 0;
    private static Logger scanLogger = Logger.getLogger("SWITCH_Scan_Logger");//NO OI18N
    public static Properties ciscoSnmpV3Switches = null;
    public static HashMap pns_sessiionIDVsSwitchCount=new HashMap();
    public static HashMap pns_sessionArray = new HashMap();
    
    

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
        MacToIPDataRetriever ipRetriever = new MacToIPDataRetriever();
        int allowedQueSize = Integer.parseInt(com.adventnet.netutils.fw.util.CommonUtil.getStaticPropertyValue("IPRESQUE_SIZE"));
        logger.log(Level.WARNING, "spm : SPMUtil : getMACIPfromArp() : allowedQueSize-->{0} snmpVersion-->{1}", new Object[] {allowedQueSize,snmpVersion}); //No I18N          
        int queSize = IPResPersistQue.getInstance().getQueSize();
         logger.log(Level.WARNING, "Framework : RouterTask : doTask() : Que size  {0} ", queSize); //No I18N          
     
         scanLogger.log(Level.WARNING, "getMACIPfromArp () =====> queSize ==>{0} allowedQueSize==>{1}",new Object[]{queSize,allowedQueSize});
         while (queSize > allowedQueSize) {
            writePrivateLogger("SPM arp data collection  waiting......... for switch "+host+" Que Size : "+queSize); //NO I18N
            logger.log(Level.INFO, "Framework : RouterTask : doTask() : Que size is greater allowed size {0} ", allowedQueSize); //No I18N          
            Thread.sleep(500);
            queSize = IPResPersistQue.getInstance().getQueSize();
            logger.log(Level.INFO, " queSize INSIDE While: {0} for Host {1}", new Object[] {queSize, host});
            writePrivateLogger("SPM arp data collection  resuming........ for switch "+host+" Que Size : "+queSize);                        //NO I18N
        }
        try{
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
        if(!pns_sessionArray.isEmpty() && (!NetworkDiscovery.getInstance().isDiscoveryInProgress))
        {
            String pns_sessionid = (String) pns_sessionArray.get("pns_sessionID");
            if(pns_sessiionIDVsSwitchCount.get(pns_sessionid) != null)
            {
              int switchcount = (Integer)pns_sessiionIDVsSwitchCount.get(pns_sessionid);
            if(switchcount== 0)
            {
                EEWSNotifier.getInstance().removeCentralSessionID("opuSPM",pns_sessionid);
            }
        }
      }
    }


    public static DataObject getSPMConfigData(String sysOID) throws Exception {
        ReadOnlyPersistence pers = (ReadOnlyPersistence)BeanUtil.lookup("CachedPersistence");//No I18N

        List tables = new ArrayList();
        tables.add("SPMCollectorConfig");
        tables.add("SPMRetreiverConfig");

        List optionals = new ArrayList();
        optionals.add("SPMRetreiverConfig");

        DataObject spmConfigData = pers.get(tables, optionals, (Criteria)null);

        Row pkRow = new Row("SPMCollectorConfig");
        if(sysOID != null){
            pkRow.set("SYSOID", sysOID);

            Row classRow = spmConfigData.getRow("SPMCollectorConfig", pkRow);

            if(classRow != null){
                return spmConfigData.getDataObject(tables, classRow);
            }

            int index = sysOID.indexOf(".1.3.6.1.4.1.");

            if(index != -1){
                index = sysOID.indexOf(".", index);
                if(index != -1){
                    int maxMatchIndex = -1;
                    Row maxMatchRow = null;

                    String base = sysOID.substring(0, index);
                    Criteria criteria = new Criteria(new Column("SPMCollectorConfig", "COLLECTOR_CLASS"), base+"*", 2);
                    Iterator iterator = spmConfigData.getRows("SPMCollectorConfig", criteria);
                    while(iterator.hasNext()){
                        Row row = (Row)iterator.next();
                        String matchSysOID = (String)row.get("SYSOID");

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
        InetAddress inetAddress = InetAddress.getByName(ipOrHost);

        boolean reachable = inetAddress.isReachable(5000);

        if(!reachable){
            throw new UnknownHostException("No such host : "+ipOrHost);
        }

        DataObject data = DataAccess.constructDataObject();

        Row resRow = new Row("OpUtilsResources");
        data.addRow(resRow);

        Row row = new Row("IPResources");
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
        boolean includeSPM = false;
        Object switchIP = dcContext.getValue(SPMConstant.IPADDRESS);
        Object macAddress = dcContext.getValue(SPMConstant.MACADDRESS);

        Criteria criteria = null;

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

        if(data.size("IPResources") > 1){

            List toDelete = new ArrayList();
            Iterator iterator = data.getRows("IPResources");
            while(iterator.hasNext()){
               Row row = (Row)iterator.next();
               Object mac = row.get("MACADDRESS");
               if((mac == null)||(!mac.equals(macAddress))){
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
        Row ipResRow = data.getFirstRow("IPResources");

        Row row = data.getRow("SNMPResources");

        boolean exists = true;

        if(row == null){
            row = new Row("SNMPResources");
            row.set(1, ipResRow.get("RESOURCEID"));
            data.addRow(row);
            exists = false;
        }

        Object value = snmpData.get("sysDescr");
        if(value != null) {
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

            if(isSonicZeroVal) {
                int portnum = Integer.valueOf(""+swPort);
                swPort =""+(portnum+1);
            }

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
        Row transRow = dataObject.getRow("SPMSettings", row);

        return transRow;
    }

    public static int getNumburOfDays(String userName) throws Exception {
        Row spmSettingsRow = getSPMSettingsRow(userName);
        Integer numberOfDays = (Integer)spmSettingsRow.get("NO_OF_DAYS");

        logger.log(Level.INFO, "SPM Policy:  getNumburOfDays() : daysAllowedFromFailure {0}", numberOfDays);

        return numberOfDays ;
    }
    
    public static boolean getResolveDNS(String userName) throws Exception {
        Row spmSettingsRow = getSPMSettingsRow(userName);
        Boolean resolveDNS = (Boolean)spmSettingsRow.get("RESOLVE_DNS");

        logger.log(Level.INFO, "SPM Policy:  getResolveDNS() : resolveDNS {0}", resolveDNS);

        return resolveDNS ;
    }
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

    public static Object getResourceID(DataObject data) throws Exception {
        Row snmpRow = data.getFirstRow("SNMPResources");
        return snmpRow.get("RESOURCEID");
    }

    public static Object getConfigID(DataObject data, Object resourceID) throws Exception {
        Row snmpRow = data.getFirstRow("SPMInputConfig");
        if (snmpRow!=null)
            return snmpRow.get("CONFIG_ID");
        return null;
    }
}
