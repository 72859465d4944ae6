/*
 * Collects inventory metrics such as RAM, disk size, serial number, software version and MAC
 * address from one device over WMI or SNMP, and stores them. Each collector asks
 * DeviceMetricsXMLParser for the metric's definitions by metric name, protocol, vendor and device
 * type. Each definition either gives a fixed value or describes a query whose raw result is
 * reduced by a named functional expression and then converted to units for RAM and HDD.
 * storeMetricInfo writes the collected values to the hardware information records, keeps that map
 * in a static cache keyed by MOID, and pushes changed RAM, disk, serial and MAC values onto the
 * topology object and the asset cache. Each collector creates its protocol handler per call and
 * releases it in a finally block.
 */
package com.adventnet.me.opmanager.inventorymetricsdiscovery;

import com.adventnet.me.opmanager.server.hostresource.HRDetails;
import com.adventnet.me.opmanager.server.hostresource.HostResourceAPI;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.topodb.SnmpNode;
import com.adventnet.nms.util.SnmpPing;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.calvodex.opmanager.hardwaremonitoring.util.HardwareSensorUtil;
import com.me.opmanager.server.cache.AssetDetailsCache;
import com.me.opmanager.server.topo.CoreTopoUtil;
import com.me.opmanager.server.topo.DeviceTopoUtil;
import com.me.opmanager.server.topo.UpdateTopoTable;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeviceMetricsHandler {

    /**
     * Holds the last hardware info map saved by storeMetricInfo for each device MOID. This class
     * only puts into it, so an entry is replaced on the next save for the same MOID.
     */
    public static Map<Long, Map> moidVsHWProps = new HashMap<>();

    /**
     * Returns the WMI value for one metric, or "" when no definition yields one or any exception
     * is thrown. Definitions are tried in the order the parser returns them.
     */
    protected String collectDataForWMI(String deviceName, String deviceType, String vendorName, String metricName, boolean isDiscovery) {
        String metricValue = "";
        String protocol = "WMI";

        HRDetails hrd = HostResourceAPI.getInstance().getHRDetails(deviceName);
        // The discovery flag and the HRDetails looked up by device name configure the handler that
        // runs every WMI query for this call.
        DeviceMetricsWMIHandler wmiHandler = new DeviceMetricsWMIHandler(hrd, isDiscovery);
        try {
            List<Map> metricInfoList = DeviceMetricsXMLParser.getMetricInfo(metricName, protocol, vendorName, deviceType);
            if (!DeviceMetricsUtil.isNullOrEmpty(metricInfoList)) {
                for (Map metricInfo : metricInfoList) {
                    // A definition with a "value" key is a constant, so no WMI query is made for
                    // it.
                    if (metricInfo.containsKey("value")) {
                        metricValue = (String) metricInfo.get("value");
                    } else {
                        String className = (String) metricInfo.get("class");
                        String criteria = (String) metricInfo.get("criteria");
                        String columnString = (String) metricInfo.get("columns");
                        String functionalExpType = (String) metricInfo.get("functionalExpression");
                        String units = (String) metricInfo.get("units");

                        // The columns string is comma separated, as in
                        // "Destination,InterfaceIndex" below, and becomes the list of properties
                        // to fetch.
                        ArrayList<String> columns = DeviceMetricsUtil.getColumns(columnString);
                        List wmiData = wmiHandler.getWmiValues(className, columns, criteria);
                        DeviceMetricsLogger.debug("DeviceMetricsHandler :: collectDataForWMI : WMI collected data for deviceName " + deviceName + " and metricsName " + metricName + " is :: Class: " + className + " :: Columns : " + columns + " :: Criteria : " + criteria + " ::: " + wmiData);
                        // MAC address is chosen by interface. The route table entry whose
                        // Destination is the device's own IP gives an InterfaceIndex, and the
                        // wmiData row with the same InterfaceIndex supplies the "macaddress"
                        // value. For example, if the route for the device IP has InterfaceIndex
                        // "12", only the row whose InterfaceIndex is "12" is used. If several rows
                        // match, the last one wins.
                        if ("MACAddress".equals(metricName)) {
                            // macaddress is mapped with index
                            OpManagerObject opmObj = DeviceMetricsUtil.getOpManagerObject(deviceName);
                            List ipData = wmiHandler.getWmiValues("Win32_IP4RouteTable", DeviceMetricsUtil.getColumns("Destination,InterfaceIndex"), "Destination='" + opmObj.getIpAddress() + "'");
                            if (!DeviceMetricsUtil.isNullOrEmpty(ipData)) {
                                Map<String, Object> ipMap = (Map<String, Object>) ipData.get(0);
                                String interfaceIndex = (String) ipMap.get("InterfaceIndex");
                                // With no route entry or no adapter rows, metricValue keeps its
                                // previous value.
                                if(!DeviceMetricsUtil.isNullOrEmpty(wmiData)){
                                    for (Object map : wmiData) {
                                        Map<String, Object> wmiMap = (Map<String, Object>) map;
                                        if(interfaceIndex.equals((String) wmiMap.get("InterfaceIndex"))){
                                            metricValue = (String) wmiMap.get("macaddress");
                                        }
                                    }
                                }
                            }
                        } else {
                            // Other metrics are first reduced to a single string and then, only
                            // for RAM and HDD, converted to units.
                            metricValue = applyFunctionalExpressionForWMI(wmiData, functionalExpType);
                            metricValue = convertUnits(metricValue, metricName, units);
                        }
                        DeviceMetricsLogger.debug("DeviceMetricsHandler :: collectDataForWMI : WMI converted data for deviceName " + deviceName + " and metricsName " + metricName + " is :: " + metricValue);
                    }
                    // As in the SNMP path, without the flag only the first definition is tried.
                    // With it, definitions are tried until a non-empty value appears.
                    if(!DeviceMetricsUtil.isNullOrEmpty(metricValue) || 
                            !DeviceMetricsUtil.isFlagSet("POLL_ALL_OIDS_FOR_DEVICE_METRICS")){
                        break;
                    }
                }
            }
        } catch (Exception e) {
            DeviceMetricsLogger.error(1, "DeviceMetricsHandler :: collectDataForWMI : Exception occured while collecting data for " + deviceName + " and metric " + metricName + " with WMI", e);
        } finally {
            // Runs even after an exception, so WMI properties never carry over to the next call on
            // a new handler.
            wmiHandler.clearWmiProperties();
        }

        return metricValue;
    }

    /**
     * Returns the SNMP value for one metric, or "" when nothing is found or an exception is
     * thrown. opmobj doubles as the SnmpNode that the SNMP handler queries.
     */
    protected String collectDataForSNMP(String deviceName,String deviceType, String vendorName, String metricName, OpManagerObject opmobj) {
        String metricValue = "";
        String protocol = "SNMP";
        SnmpNode nd = opmobj;

        DeviceMetricsSnmpHandler snmpHandler = new DeviceMetricsSnmpHandler(nd);
        String ipAddress = opmobj.getIpAddress();
        try {
            List<Map> metricInfoList = DeviceMetricsXMLParser.getMetricInfo(metricName, protocol, vendorName, deviceType);
            if (!DeviceMetricsUtil.isNullOrEmpty(metricInfoList)) {
                for (Map metricInfo : metricInfoList) {
                    if (metricInfo.containsKey("value")) {
                        metricValue = (String) metricInfo.get("value");
                    } else {
                        String oid = (String) metricInfo.get("oid");
                        String functionalExpType = (String) metricInfo.get("functionalExpression");
                        String units = (String) metricInfo.get("units");
                        // The oid field may be an expression, and the result maps each polled key
                        // to its SnmpVar.
                        Map<String, SnmpVar> snmpMap = snmpHandler.getExpressionValues(oid);
                        DeviceMetricsLogger.debug("DeviceMetricsHandler :: collectDataForSNMP : SNMP collected data for deviceName " + deviceName + " and metricsName " + metricName + " is :: " + snmpMap);
                        // When the handler reports an error in the response, this definition gives
                        // no value, and the loop below moves on or stops.
                        if (!snmpHandler.errorOccurred(snmpMap)) {
                            metricValue = applyFunctionalExpressionForSNMP(snmpMap, functionalExpType, snmpHandler, ipAddress);
                            metricValue = convertUnits(metricValue, metricName, units);
                        }
                        DeviceMetricsLogger.debug("DeviceMetricsHandler :: collectDataForSNMP : SNMP converted data for deviceName " + deviceName + " and metricsName " + metricName + " is :: " + metricValue);
                    }
                    
                    // For these two metrics, whatever the definitions produced is discarded. So
                    // they can only get a value from the vendor-specific fallback after the loop.
                    if("SerialNumber".equals(metricName) || "SoftwareVersion".equals(metricName)){
                        DeviceMetricsLogger.critical("DeviceMetricsHandler :: collectDataForSNMP : Setting to null to avoid incorrect serial number issue");
                        metricValue = null;
                    }
                    
                    // A non-empty value always stops the loop. An empty one stops it too unless
                    // the poll-all flag is set.
                    if (!DeviceMetricsUtil.isNullOrEmpty(metricValue)){                       
                        break;
                    }
                    
                    if (!DeviceMetricsUtil.isFlagSet("POLL_ALL_OIDS_FOR_DEVICE_METRICS")) {
                        break;
                    }
                    
                }
            }
            // For a serial number or software version, the fallback asks
            // FunctionalExpressionHandler for a pair of OIDs: index 1 is used for SerialNumber and
            // index 0 for SoftwareVersion. The Cisco/net-snmp test is case-insensitive, so "CISCO"
            // also counts.
            if (DeviceMetricsUtil.isNullOrEmpty(metricValue) && ("SerialNumber".equals(metricName) || "SoftwareVersion".equals(metricName))) {
                boolean isCiscoVendor = vendorName.equalsIgnoreCase("Cisco") || vendorName.equalsIgnoreCase("net-snmp");
                String hardwareInfoOID[] = FunctionalExpressionHandler.getInstance().getSerialNumberAndOSVersion(opmobj, nd, isCiscoVendor);
                String serial_OsVersion = null;
                if ("SerialNumber".equals(metricName)) {
                    serial_OsVersion = hardwareInfoOID[1];
                } else {
                    serial_OsVersion = hardwareInfoOID[0];
                }
                Map<String, SnmpVar> snmpMap = snmpHandler.getSnmpValues(serial_OsVersion);
                if (!snmpHandler.errorOccurred(snmpMap)) {
                    // The response is keyed by the same OID string that was requested.
                    metricValue = snmpMap.get(serial_OsVersion).toString();
                }
            }



        } catch (Exception ex) {
            DeviceMetricsLogger.error(1,"DeviceMetricsHandler :: collectDataForSNMP : Exception occured while collecting data for " + deviceName + " and metric " + metricName + " with SNMP", ex);
        } finally {
            // Always runs, including after an exception or an early break, so the SNMP session
            // resources from this call are released.
            snmpHandler.releaseResources();
        }
        return metricValue;
    }

    /**
     * Only RAM and HDD are converted; every other metric is returned unchanged. The value is
     * parsed as a double and truncated to a long, so "1023.9" becomes 1023. A null or unparsable
     * value becomes 0 before conversion. The converter's int result is returned as a string, so an
     * unparsable RAM value still yields a number rather than "".
     */
    private String convertUnits(String metricValue, String metricName, String units) {
        if ("RAM".equals(metricName)) {
           long ramSize = 0l;
           int ramSizeFinal = 0;
           try{
                ramSize = (long) Double.parseDouble(metricValue);
           }catch(Exception e){}
           ramSizeFinal = FunctionalExpressionHandler.getInstance().getRamSizeInMB(ramSize, units);
           metricValue = ramSizeFinal+"";
        } else if("HDD".equals(metricName)) {
            long hddSize = 0l;
            int hddSizeFinal = 0;
            try{
                hddSize = (long) Double.parseDouble(metricValue);
            }catch(Exception e){}
            hddSizeFinal = FunctionalExpressionHandler.getInstance().getHDDSizeinGB(hddSize, units);
            metricValue = hddSizeFinal+"";
        }
        return metricValue;
    }

    /**
     * Reduces a list of WMI rows to one string. "AddAllInstances" sums across rows through
     * FunctionalExpressionHandler. Any other type, including null, falls through to the first-row
     * rule below.
     */
    private String applyFunctionalExpressionForWMI(List data, String type) {
        String convertedValue = "";
        List<Map<String, Object>> wmiData = null;
        boolean funcExpApplied = false;
        try {
            wmiData = (List<Map<String, Object>>) data;
        } catch (Exception ex) {
            DeviceMetricsLogger.error(1, "FunctionalExpressionHandler :: applyFunctionalExpressionForWMI : Exception occured while converting Object to List", ex);
        }

        if (type != null) {
            switch (type) {
                case "AddAllInstances":
                    long value = FunctionalExpressionHandler.getInstance().addAllInstances(wmiData);
                    convertedValue = String.valueOf(value);
                    funcExpApplied = true;
                    break;
                default:
                    funcExpApplied = false;
                    break;
            }
        }
        // The fallback takes the value of the first entry in the first row's map. With a single
        // queried column, that is the column's value. With no rows it returns "".
        if (!funcExpApplied && wmiData != null && !wmiData.isEmpty()) {
            Map<String, Object> wmiMap = wmiData.get(0);
            Iterator<Map.Entry<String, Object>> iterator = wmiMap.entrySet().iterator();
            convertedValue = iterator.next().getValue().toString();
        }
        return convertedValue;
    }

    /**
     * Reduces an SNMP result to one string. "SnmpMACAddress" ignores snmpMap and instead asks
     * SnmpPing for the physical address of ipAddress through the handler's target, then formats
     * the bytes as a MAC address. The two HrStorage types compute a size from the map and may
     * query further through the handler.
     */
    private String applyFunctionalExpressionForSNMP(Map<String, SnmpVar> snmpMap, String type, DeviceMetricsSnmpHandler snmpHandler, String ipAddress) {
        String convertedValue = "";
        boolean funcExpApplied = false;

        if (type != null) {
            switch (type) {
                case "SnmpMACAddress":
                    SnmpPing snmpPing = new SnmpPing();
                    SnmpTarget target = snmpHandler.getSnmpTarget();
                    convertedValue = snmpPing.getPhyAddress(target, ipAddress);
                    convertedValue = FunctionalExpressionHandler.getInstance().convertBytesToMacAddress(convertedValue);
                    funcExpApplied = true;
                    break;
                case "HrStorageRamSize":
                    long ramSize = FunctionalExpressionHandler.getInstance().getSizeForHrStorageRam(snmpHandler, snmpMap);
                    convertedValue = String.valueOf(ramSize);
                    funcExpApplied = true;
                    break;
                case "HrStorageFixedDisk":
                    long hddSize = FunctionalExpressionHandler.getInstance().getSizeForHrStorageFixedDisk(snmpHandler, snmpMap);
                    convertedValue = String.valueOf(hddSize);
                    funcExpApplied = true;
                    break;
                default:
                    funcExpApplied = false;
                    break;
            }
        }
        // For an unknown or null type, the first non-null value whose string form is non-empty is
        // returned, in the map's key iteration order. If every value is null or empty, the result
        // is "".
        if (!funcExpApplied) {
            for (Object key : snmpMap.keySet()) {
                if (snmpMap.get(key) != null && !"".equals(snmpMap.get(key).toString())) {
                    convertedValue = snmpMap.get(key).toString();
                    break;
                }
            }
        }
        return convertedValue;
    }


    /**
     * Stores the collected metrics in two independent phases, each with its own try, so a failure
     * saving hardware info does not stop the topology update. An empty device name or an unknown
     * device ends the call before either phase.
     */
    public void storeMetricInfo(String deviceName, DeviceMetrics deviceMetrics) {

        HashMap hardwareInfoMap = new HashMap();
        // One timestamp is taken up front and saved as LAST_UPDATED_TIME for this store.
        Timestamp st = new Timestamp(System.currentTimeMillis());

        if (DeviceMetricsUtil.isNullOrEmpty(deviceName)) {
            DeviceMetricsLogger.error(1,"DeviceMetricHandler :: storeMetricInfo : Device Name passed is null", null);
            return;
        }
        OpManagerObject opmObj = DeviceMetricsUtil.getOpManagerObject(deviceName);
        if (opmObj == null) {
            DeviceMetricsLogger.error(1,"DeviceMetricHandler :: storeMetricInfo : Cannot get OPM Object for device : " + deviceName, null);
            return;
        }
        long moid = opmObj.getMoID();
        OpManagerUtil.getVendorName(Long.valueOf(opmObj.getVendorID()));
        try {
            // Only non-empty fields are put into the map, so an empty metric adds no key for that
            // column.
            if (!DeviceMetricsUtil.isNullOrEmpty(deviceMetrics.getOsVersion())) {
                hardwareInfoMap.put("HW_OSVERSION", deviceMetrics.getOsVersion());
            }
            if (!DeviceMetricsUtil.isNullOrEmpty(deviceMetrics.getSerialNumber())) {
                hardwareInfoMap.put("HW_SERIALNUMBER", deviceMetrics.getSerialNumber());
            }
            if (!DeviceMetricsUtil.isNullOrEmpty(deviceMetrics.getOsName())) {
                hardwareInfoMap.put("HW_OS", deviceMetrics.getOsName());
            }
            if (!DeviceMetricsUtil.isNullOrEmpty(deviceMetrics.getManufacturer())) {
                hardwareInfoMap.put("HW_MANUFACTURER", deviceMetrics.getManufacturer());
            }
            if (!DeviceMetricsUtil.isNullOrEmpty(deviceMetrics.getModel())) {
                hardwareInfoMap.put("HW_MODEL", deviceMetrics.getModel());
            }
            if (!DeviceMetricsUtil.isNullOrEmpty(deviceMetrics.getServiceTag())) {
                hardwareInfoMap.put("HW_SERVICETAG", deviceMetrics.getServiceTag());
            }
            hardwareInfoMap.put("LAST_UPDATED_TIME", st);
            hardwareInfoMap.put("MOID", moid);
            HardwareSensorUtil.addOrUpdateHardwareInfo(hardwareInfoMap);
            // The cache is updated only after addOrUpdateHardwareInfo returns. If that call
            // throws, the previous cached map for this MOID stays.
            moidVsHWProps.put(moid, hardwareInfoMap);
            DeviceMetricsLogger.critical("DeviceMetricHandler :: storeMetricInfo : Device metrics data stored in HardwareInformation successfully for device: " + deviceName);
        } catch (Exception e) {
            DeviceMetricsLogger.error(1,"DeviceMetricHandler :: storeMetricInfo : Exception occured while storing data in HardwareInformation for device: " + deviceName, e);
        }
        try {
            UpdateTopoTable updateObj = new UpdateTopoTable();
            // Old values come from the object fetched before checkout, and each field below is
            // written only if it differs from these. A null serial or MAC becomes "" so the equals
            // checks cannot fail on null.
            int oldRamSize = opmObj.getRamSize();
            int oldHardDiskSize = opmObj.getHardDiskSize();
            String oldSerialNumber = !DeviceMetricsUtil.isNullOrEmpty(opmObj.getSerialNumber()) ? opmObj.getSerialNumber() : "";
            String oldMacAddress = !DeviceMetricsUtil.isNullOrEmpty(opmObj.getMacAddress()) ? opmObj.getMacAddress() : "";
            // The checked-out object is the one that is modified and passed to updateObject. The
            // earlier opmObj is only read.
            OpManagerObject opmNewObj = (OpManagerObject) DeviceTopoUtil.getInstance().checkOutDeviceObject(deviceName);
            if (opmNewObj == null) {
                DeviceMetricsLogger.error(1,"DeviceMetricHandler :: storeMetricInfo : Cannot checkout OPM Object for device : " + deviceName, null);
                return;
            }
            try {
                // A missing or non-numeric size throws inside this inner try and is ignored,
                // leaving RAM unchanged. Zero and negative sizes are also skipped. For example,
                // with old 4096 and new "8192", both the object and the update property get 8192;
                // a new "4096" changes nothing.
                int ramSize = Integer.parseInt(deviceMetrics.getRamSize());
                if (oldRamSize != ramSize && ramSize > 0) {
                    opmNewObj.setRamSize(ramSize);
                    // Each property name carries a type suffix after "#@DT@#" that matches the
                    // Java type of the value given.
                    updateObj.setProperty("OpManagerObject.RAMSIZE#@DT@#int", ramSize);
                }
            } catch (Exception e) {
            }
            try {
                // HDD follows the same rule as RAM: it is set only when parsable, positive and
                // different from the old size.
                int hddSize = Integer.parseInt(deviceMetrics.getHddSize());
                if (oldHardDiskSize != hddSize && hddSize > 0) {
                    opmNewObj.setHardDiskSize(hddSize);
                    updateObj.setProperty("OpManagerObject.HARDDISKSIZE#@DT@#int", hddSize);
                }
            } catch (Exception e) {
            }
            String serialNumber = deviceMetrics.getSerialNumber();
            // The serial number and MAC are written only when non-empty and different from the old
            // value, so an empty collection never clears a stored one.
            if (!DeviceMetricsUtil.isNullOrEmpty(serialNumber) && !oldSerialNumber.equals(serialNumber)) {
                opmNewObj.setSerialNumber(serialNumber);
                updateObj.setProperty("OpManagerObject.SERIALNUMBER#@DT@#String", serialNumber);
            }
            String macAddress = deviceMetrics.getMacAddress();
            if (!DeviceMetricsUtil.isNullOrEmpty(macAddress) && !oldMacAddress.equals(macAddress)) {
                opmNewObj.setMacAddress(macAddress);
                updateObj.setProperty("OpManagerObject.MACADDRESS#@DT@#String", macAddress);
            }

            // Called even when no field changed, in which case updateObj carries no properties.
            CoreTopoUtil.getInstance().updateObject(opmNewObj, updateObj, deviceName);
            // The asset cache always gets the object's current RAM and disk sizes as longs, keyed
            // by its name, whether or not they changed here.
            Long ramAndHardDiskSize[] = {(long) opmNewObj.getRamSize(), (long) opmNewObj.getHardDiskSize()};
            AssetDetailsCache.getInstance().put(opmNewObj.getName(), ramAndHardDiskSize);
            DeviceMetricsLogger.critical("DeviceMetricHandler :: storeMetricInfo : Device metrics data stored in OpManagerObject successfully for device: " + deviceName);
        } catch (Exception e) {
            DeviceMetricsLogger.error(1, "DeviceMetricHandler :: storeMetricInfo : Exception occured while storing data in OpManagerObject for device: " + deviceName, e);
        }
    }
}
