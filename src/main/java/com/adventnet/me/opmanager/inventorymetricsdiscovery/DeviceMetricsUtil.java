/*
 * Static helpers for device-metrics collection: null/empty tests, parsing of column lists and OID
 * suffixes, and checks on metric names, units, OIDs and numbers. Other methods read the database.
 * Hardware-information rows become a DeviceMetrics, VMware host or VM rows become a small property
 * map, and device names are resolved from an IP address, a DNS name or both. Hardware-change
 * alerting compares two DeviceMetrics property sets metric by metric and raises one event per
 * changed metric, only when the global hardware properties turn it on. The methods share no state,
 * and the database methods catch their own exceptions and report failure as null or an empty map.
 */
package com.adventnet.me.opmanager.inventorymetricsdiscovery;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.calvodex.opmanager.hardwaremonitoring.util.HardwareSensorUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

public class DeviceMetricsUtil {

    /**
     * Returns the part of oidWithIndex after its first oid.length() characters, without checking
     * that oidWithIndex really starts with oid. For example, ".1.3.6.1.2.1.2.2.1.2.5" with oid
     * ".1.3.6.1.2.1.2.2.1.2" gives ".5". Null or empty input, or an oidWithIndex shorter than oid,
     * gives null.
     */
    public static String getIndexForOid(String oidWithIndex, String oid) {
        String index = null;
        if (!isNullOrEmpty(oidWithIndex) && !isNullOrEmpty(oid)) {
            if (oidWithIndex.length() < oid.length()) {
                return index;
            }
            index = oidWithIndex.substring(oid.length());
            // An empty suffix, which happens when both strings are equally long, is reported as
            // the scalar instance index ".0".
            if ((index == null) || "".equals(index)) {
                return ".0";
            }
        }
        return index;
    }

    /**
     * All four overloads treat null and empty alike, so callers test optional input in one call.
     * The String version counts only "" as empty, so a whitespace-only string passes.
     */
    public static boolean isNullOrEmpty(Map map) {
        return ((map == null) || (map.isEmpty()));
    }

    public static boolean isNullOrEmpty(String value) {
        return ((value == null) || ("".equals(value)));
    }

    public static boolean isNullOrEmpty(List list) {
        return ((list == null) || (list.isEmpty()));
    }

    public static boolean isNullOrEmpty(Properties prop) {
        return ((prop == null) || (prop.isEmpty()));
    }

    /**
     * Splits a comma-separated column list and trims each piece, so " Name, Size " gives [Name,
     * Size]. A null or empty list yields the single entry "*", meaning all columns.
     */
    public static ArrayList<String> getColumns(String columString) {
        ArrayList<String> columns = new ArrayList<>();
        if (isNullOrEmpty(columString)) {
            columns.add("*");
            return columns;
        }
        for (String column : columString.split(",")) {
            if(!isNullOrEmpty(column)){}
            columns.add(column.trim());
        }
        return columns;
    }

    /**
     * Looks the object up by name through TopoAPI. It returns null when the name is unknown or the
     * lookup throws, including a ClassCastException when the found object is not an
     * OpManagerObject.
     */
    public static OpManagerObject getOpManagerObject(String objName) {
        OpManagerObject obj = null;
        TopoAPI tApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        try {
            if (tApi != null) {
                obj = (OpManagerObject) tApi.getByName(objName);
                if (obj == null) {
                    return null;
                }
            }
        } catch (Exception ex) {
            return null;
        }
        return obj;
    }

    /**
     * The custom-field column that holds serial numbers is found through the alias map under
     * "SerialNumber", then read from this device's row in customfieldsfordevices. No row, an empty
     * value or any exception all give null.
     */
    public static String fetchSerialNumberFromCustomFields(String name){
        try{
            HashMap fieldAliasNames = OpManagerServerUtil.fieldAlaisNames;
            String aliasName = (String)fieldAliasNames.get("SerialNumber");
            SelectQueryImpl sqi = new SelectQueryImpl(new Table("customfieldsfordevices"));
            sqi.addSelectColumn(new Column("customfieldsfordevices", "*"));
            sqi.setCriteria(new Criteria(new Column("customfieldsfordevices", "DEVICENAME"), name, 0));
            DataObject dobj = DataAccess.get(sqi);
            if(dobj.isEmpty()){
                return null;
            }
            String serialNumber = (String)dobj.getRow("customfieldsfordevices").get(aliasName);
            if((serialNumber == null) || ("".equals(serialNumber))){
                return null;
            }
            return serialNumber;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Runs one parameterised query and hands the open ResultSet to the DeviceMetrics constructor.
     * It returns null if the query or the constructor throws.
     */
    public static DeviceMetrics getDeviceMetricsInfo(String deviceName) {
        DeviceMetrics deviceMetrics = null;
        // The subquery links each hardware row to the OpManager object through the MOID of the
        // managed object that has the same name.
        String query = "SELECT MOID, oo.NAME, HW_MANUFACTURER, HW_MODEL, HW_ARCHITECTURE, HW_SERVICETAG, HW_SERIALNUMBER, HW_OS, HW_OSVERSION, HW_UUID, RAMSIZE, HARDDISKSIZE, MACADDRESS FROM HARDWAREINFORMATION HW INNER JOIN OPMANAGEROBJECT OO ON HW.MOID = (SELECT MOID FROM MANAGEDOBJECT WHERE NAME = OO.NAME) WHERE OO.NAME = ?";
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            NmsUtil.relapi.getConnectionPool();
            conn = ConnectionPool.getInstance().getRestAPIConnection();
            ps = conn.prepareStatement(query);
            ps.setString(1, deviceName);
            rs = ps.executeQuery();
            deviceMetrics = new DeviceMetrics(rs);
        } catch (Exception ex) {
            DeviceMetricsLogger.error(1, "DeviceMetricsUtil :: getDeviceMetricsInfo : Exception occurred while getting metrics info for device " + deviceName, ex);
        } finally {
            // The result set is closed right after construction, so DeviceMetrics must read
            // everything it needs inside its constructor.
            OpManagerDBUtil.getInstance().closeResultSetAndStmt(rs, ps);
            conn = null;
            ps = null;
        }
        return deviceMetrics;
    }
    /**
     * Collects VMware details for the managed object named deviceName by joining its
     * entity-mapping rows to vCenter, host and VM property views. The result holds at most the
     * keys Model, RAM and OperatingSystem. On an exception the map is returned with whatever was
     * collected up to that point.
     */
    public static Map<String,String> getVMWareProps(String deviceName){
    	Map<String,String> vmMap = new HashMap<String,String>();
    	Connection conn=null;
    	DataSet ds = null;
    	RelationalAPI rApi = null;
    	SelectQuery query = null;
    	try{
    		query = new SelectQueryImpl(new Table("VwENTITYMOMAPPING"));
    		query.addSelectColumn(new Column("VwENTITYMOMAPPING","*"));
    		query.addSelectColumn(new Column("ManagedObject","NAME"));
    		query.addSelectColumn(new Column("ManagedObject","MOID"));
    		query.addSelectColumn(new Column("VwVCENTERPROPS","VCENTER_ID"));
    		Column hostId = new Column("VwHOSTPROPS","VHOST_ID");
    		// Both VwHOSTPROPS and VwVMProps have a VHOST_ID column, so the aliases keep the two
    		// values apart in the result.
    		hostId.setColumnAlias("HOSTID");
    		query.addSelectColumn(hostId);
    		query.addSelectColumn(new Column("VwVMProps","VM_ID"));
    		Column vmHostId = new Column("VwVMProps","VHOST_ID");
    		vmHostId.setColumnAlias("VM_HOST_ID");
    		query.addSelectColumn(vmHostId);
    		query.addSelectColumn(new Column("VwHOSTPROPS","HARDWARE_MODEL"));
    		query.addSelectColumn(new Column("VwHOSTPROPS","MEM_CAPACITY_MB"));
    		query.addSelectColumn(new Column("VwVMProps","OS_NAME"));
    		query.addSelectColumn(new Column("VwVMProps","MEMORY_MB"));
    		query.addJoin(new Join("VwENTITYMOMAPPING","ManagedObject",new String[]{"MOID"},new String[]{"MOID"},2));
    		query.addJoin(new Join("VwENTITYMOMAPPING","VwVCENTERPROPS",new String[]{"VCENTER_ID"},new String[]{"VCENTER_ID"},2));
    		query.addJoin(new Join("VwENTITYMOMAPPING","VwHOSTPROPS",new String[]{"ENTITY_ID"},new String[]{"VHOST_ID"},1));
    		query.addJoin(new Join("VwENTITYMOMAPPING","VwVMProps",new String[]{"ENTITY_ID"},new String[]{"VM_ID"},1));
    		query.setCriteria(new Criteria(new Column("ManagedObject", "NAME"), deviceName, 0));
    		rApi = RelationalAPI.getInstance();
    		conn = rApi.getConnection();
    		ds = rApi.executeQuery(query,conn);
    		// ENTITY_TYPE decides which columns a row supplies. HostSystem gives Model and RAM
    		// from HARDWARE_MODEL and MEM_CAPACITY_MB. VirtualMachine gives OperatingSystem and
    		// RAM from OS_NAME and MEMORY_MB. Other types are ignored. When several rows match, a
    		// later RAM value overwrites an earlier one, and missing values are stored as "".
    		while(ds.next()){
    			String entityType = ds.getAsString("ENTITY_TYPE");
    			switch(entityType){
    			case "HostSystem":
    				vmMap.put("Model", getValueOrEmpty(ds.getAsString("HARDWARE_MODEL")));
    				vmMap.put("RAM", getValueOrEmpty(ds.getAsString("MEM_CAPACITY_MB")));
    				break;
    			case "VirtualMachine":
    				vmMap.put("OperatingSystem", getValueOrEmpty(ds.getAsString("OS_NAME")));
    				vmMap.put("RAM", getValueOrEmpty(ds.getAsString("MEMORY_MB")));
    				break;
    			}
    		}
    	}catch(Exception ex){
    		DeviceMetricsLogger.error(1, "DeviceMetricsUtil :: getVMWareProps :: Excection occurred while getting Vmware data.",ex);
    	}finally{
    		// Errors while closing are swallowed so that the collected map is still returned.
    		try{
    			if(ds!=null){
    				ds.close();
    			}
    			if(conn!=null){
    				conn.close();
    			}
    		}
    		catch(Exception ex){}
    		conn=null;
    		ds = null;
    		rApi = null;
    		query = null;
    	}
    	return vmMap;
    }
    /**
     * Exact, case-sensitive match against DeviceMetricsConstants.metricNames; null or empty is
     * never valid.
     */
    public static boolean isValidMetricName(String metricName) {
        if (isNullOrEmpty(metricName)) {
            return false;
        }
        for (String validMetricName : DeviceMetricsConstants.metricNames) {
            if (metricName.equals(validMetricName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Normalises null to "" so that map values and string output never hold null.
     */
    public static String getValueOrEmpty(String string) {
        return isNullOrEmpty(string) ? "" : string;
    }


    /**
     * Only these five case-sensitive byte-unit spellings are accepted; "kbytes" or "KB" return
     * false.
     */
    public static boolean isValidUnit(String unit) {
        if (!isNullOrEmpty(unit)) {
            switch (unit) {
                case "Bytes":
                    return true;
                case "KBytes":
                    return true;
                case "MBytes":
                    return true;
                case "GBytes":
                    return true;
                case "TBytes":
                    return true;
            }
        }
        return false;
    }
    public static boolean isValidOid(String oid){
        // The class accepts digits, word characters and . + / - ( ) *. A null oid throws.
        String regex = "[0-9\\.\\+\\/\\-\\(\\)\\*\\w]+";
        // Pattern.matches must match the whole string, so a single disallowed character fails it.
        // ".1.3.6.1.2.1.1.3.0" passes, but "1.3 6" fails because of the space.
        return Pattern.matches(regex, oid);
    }

    /**
     * Accepts anything Double.parseDouble accepts, such as " 12.5 ", "1e3" or "NaN". A null value
     * fails through the caught exception.
     */
    public static boolean isConvertableToDouble(String value){
        try{
            Double.parseDouble(value);
            return true;
        }
        catch(Exception e){
            return false;
        }
    }

    /**
     * True only when the server parameter is exactly "true"; "TRUE" or a missing parameter gives
     * false.
     */
    public static boolean isFlagSet(String key) {
        return ((NmsUtil.getParameter(key) != null) && ("true".equals(NmsUtil.getParameter(key))));
    }

    /**
     * Reads the global hardware properties on every call. A SQLException is logged and the feature
     * is treated as off.
     */
    public static boolean alertOnHwInfoChangeEnabled() {
        Properties hardwareProp = null;
        try {
            hardwareProp = HardwareSensorUtil.getGlobalHardwareProps();
        } catch (SQLException e) {
            DeviceMetricsLogger.error(1, "DeviceMetricsUtil :: alertOnHwInfoChangeEnabled : Exception while getting Hardware global props...", e);
        }
        return hardwareProp != null && "true".equals(((String) hardwareProp.get("ALERT_ON_HARDWARE_CHANGE")));
    }
    
    /**
     * Same lookup and failure handling as alertOnHwInfoChangeEnabled, but for the HW_INFO_POLLING
     * key.
     */
    public static boolean hwInfoPollingEnabled(){
        Properties hardwareProp = null;
        try {
            hardwareProp = HardwareSensorUtil.getGlobalHardwareProps();
        } catch (SQLException e) {
            DeviceMetricsLogger.error(1, "DeviceMetricsUtil :: hwInfoPollingEnabled : Exception while getting Hardware global props...", e);
        }
        
        return hardwareProp != null && "true".equals(((String) hardwareProp.get("HW_INFO_POLLING")));
    }


    // entity: MOID + "_HwInfo_" + METRIC_NAME, alarmCode: "HWINFO_CHANGE_" + METRIC_NAME + "_" + MOID
    public static void generateEventForHardwareChange(OpManagerObject opmObj, DeviceMetrics deviceMetrics, DeviceMetrics prevDeviceMetrics) {
        // Without both snapshots and the device object there is nothing to compare, so no event is
        // raised.
        if (deviceMetrics == null || prevDeviceMetrics == null || opmObj == null) {
            return;
        }
        try {
            if (alertOnHwInfoChangeEnabled()) {
                DeviceMetricsLogger.debug("DeviceMetricsUtil :: generateHardwareInfoChangeEvents : Generating alert for changed hardware information.");
                Properties currProps = deviceMetrics.getProperties();
                Properties prevProps = prevDeviceMetrics.getProperties();

                long moid = opmObj.getMoID();
                String deviceName = opmObj.getName();
                String category = opmObj.getCategory();
                String deviceDisplayName = opmObj.getDisplayName();

                String entityTemp = moid + "_HwInfo_";
                String event_type = "Hardware";
                String alarmCodeTemp = "HWINFO_CHANGE_";
                String alarmCode, entity;
                int severity = 3;

                // A metric counts as changed only when both values are non-empty and differ, so a
                // metric that appears or disappears raises nothing. For MOID 42 and metric
                // MACAddress, the entity is "42_HwInfo_MACAddress" and the alarm code is
                // "HWINFO_CHANGE_MACAddress_42". Each metric of each device therefore keeps its
                // own alarm.
                for (String metricName : DeviceMetricsConstants.metricNames) {
                    String currMetricValue = currProps.getProperty(metricName);
                    String prevMetricValue = prevProps.getProperty(metricName);
                    // The previous MAC value goes through convertBytesToMacAddress, and both sides
                    // are lower-cased, so the comparison uses one form and ignores letter case.
                    if ("MACAddress".equals(metricName)) {
                        prevMetricValue = FunctionalExpressionHandler.getInstance().convertBytesToMacAddress(prevMetricValue);
                        prevMetricValue = prevMetricValue.toLowerCase();
                        currMetricValue = currMetricValue.toLowerCase();
                    }
                    if (!isNullOrEmpty(currMetricValue) && !isNullOrEmpty(prevMetricValue) && !currMetricValue.equals(prevMetricValue)) {
                        DeviceMetricsLogger.critical("DeviceMetricsUtil :: generateHardwareInfoChangeEvents : Generating alert for " + deviceName + " with metric " + metricName + " :: PrevValue: " + prevMetricValue + " :: CurrValue : " + currMetricValue);
                        // The localised message template receives the metric name as its only
                        // argument.
                        String statusMessage = MessageFormat.format(NmsUtil.GetString("webclient.deviceMetrics.alert.changedHwInfo"), metricName);
                        alarmCode = alarmCodeTemp + metricName + "_" + moid;
                        entity = entityTemp + metricName;
                        OpManagerServerUtil.generateEvent(deviceName, severity, entity, category, statusMessage, alarmCode, deviceDisplayName, event_type);
                    }
                }
            }
        } catch (Exception ex) {
            DeviceMetricsLogger.error(1, "DeviceMetricsUtil :: generateHardwareInfoChangeEvents : Exception occurred while raising alert for Hardware Info change.", ex);
        }
    }
    /**
     * Returns the name from the first row whose TopoObject IP address matches. It returns null
     * when there is no row or on an error. Because ManagedObject is left-joined, a matching row
     * without a managed object yields null too.
     */
    public static String getMONameFromIP(String ip){
        ResultSet rs = null;
        PreparedStatement ps = null;
        try{
            NmsUtil.relapi.getConnectionPool();
            String sqlQuery = "Select m.NAME from OpManagerObject o left join Node n on n.NAME = o.NAME left join ManagedObject m on o.NAME = m.NAME left join TopoObject t on t.NAME = o.NAME where t.IPADDRESS = ?"; 
             
            ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(sqlQuery);
            ps.setString(1, ip);
            rs = ps.executeQuery();
            if (!rs.next()) {
                return null;
            }
            return rs.getString(1);
        }
        catch(Exception exce){
            DeviceMetricsLogger.error(1, "DeviceMetricsUtil :: getMONameFromIP : Exception occurred while getting the device name", exce);
        }
        finally{
            OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
        }
        return null;
    }
    /**
     * Same lookup as getMONameFromIP, but matched on the Node's DNS name.
     */
    public static String getMONameFromDNS(String dns){
        ResultSet rs = null;
        PreparedStatement ps = null;
        try{
            NmsUtil.relapi.getConnectionPool();
            String sqlQuery = "Select m.NAME from OpManagerObject o left join Node n on n.NAME = o.NAME left join ManagedObject m on o.NAME = m.NAME left join TopoObject t on t.NAME = o.NAME where n.DNSNAME = ?"; 
            ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(sqlQuery);
            ps.setString(1, dns);
            rs = ps.executeQuery();
            if (!rs.next()) {
                return null;
            }
            return rs.getString(1);
        }
        catch(Exception exce){
            DeviceMetricsLogger.error(1, "DeviceMetricsUtil :: getMONameFromDNS : Exception occurred while getting the device name", exce);
        }
        finally{
            OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
        }
        return null;
    }
    /**
     * Both conditions must hold on the same row.
     */
    public static String getMONameFromIPAndDNS(String ip, String dns){
        ResultSet rs = null;
        PreparedStatement ps = null;
        try{
            NmsUtil.relapi.getConnectionPool();
            String sqlQuery = "Select m.NAME from OpManagerObject o left join Node n on n.NAME = o.NAME left join ManagedObject m on o.NAME = m.NAME left join TopoObject t on t.NAME = o.NAME where n.DNSNAME = ? AND t.IPADDRESS = ?"; 
            ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(sqlQuery);
            // The placeholders appear as DNSNAME and then IPADDRESS in the SQL, so dns must be
            // bound first and ip second.
            ps.setString(1, dns);
            ps.setString(2, ip);
            rs = ps.executeQuery();
            if (!rs.next()) {
                return null;
            }
            return rs.getString(1);
        }
        catch(Exception exce){
            DeviceMetricsLogger.error(1, "DeviceMetricsUtil :: getMONameFromIPAndDNS : Exception occurred while getting the device name", exce);
        }
        finally{
            OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
        }
        return null;
    }
}
