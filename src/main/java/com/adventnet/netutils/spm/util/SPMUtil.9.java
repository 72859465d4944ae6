package com.adventnet.netutils.spm.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.nmap.utils.NmapUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.IPResPersistQue;
import com.adventnet.netutils.fw.util.IPResourceUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.persistence.Row;
import com.adventnet.tools.prevalent.Wield;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.table.TableModel;

/**
 * This class used to run the SPM Util
 */
public class SPMUtil {

    private static Logger logger = Logger.getLogger(SPMUtil.class.getName());

    /** list for group names */
    public static ArrayList groupNameList = new ArrayList();

    public static boolean flag = true;

    /**
     * this returns the group name list with all option.
     *
     * @return group ID:groupName list
     * @throws Exception
     */
    public static List getGroupNameListWithAll() throws Exception {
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
            Map hostListMap = new HashMap();
            String subnetSql = "select \"SPMInputConfig\".\"GROUP_ID\"  , count(*) from \"SPMInputConfig\" group by \"SPMInputConfig\".\"TASK_ID\";";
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
        try {
            int[] addrParts = NetUtilities.getAddrArray(ipAddress);
            if (addrParts == null) {
                return null;
            } else {
                int j;
                boolean flag = false;
                for (j = 0; j < 4; ++j) {
                    if ((addrParts[j] >= 0) && (addrParts[j] <= 255)) {
                        flag = true;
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
}
