/*
 * Turns raw SNMP and WMI values into derived inventory figures: MAC strings, RAM and disk sizes in
 * fixed units, sums over table instances, and the two OIDs to poll for hardware details. The
 * storage-size entry points walk the storage type and allocation-unit columns through the given
 * DeviceMetricsSnmpHandler and pair each matching row with a size value the caller already
 * fetched. Bad or unparsable input is logged or skipped, and a zero, an empty string or the base
 * OIDs come back, so callers get a value rather than an exception.
 */
package com.adventnet.me.opmanager.inventorymetricsdiscovery;

import com.adventnet.me.opmanager.switchstack.SwitchStackUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.topodb.SnmpNode;
import com.adventnet.snmp.snmp2.SnmpVar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunctionalExpressionHandler {

    /**
     * Lazily created shared instance; the class keeps no other state, so every method works only
     * on its arguments.
     */
    private static FunctionalExpressionHandler functionalExpressionHandler = null;

    public static FunctionalExpressionHandler getInstance() {
        if (functionalExpressionHandler == null) {
            functionalExpressionHandler = new FunctionalExpressionHandler();
        }
        return functionalExpressionHandler;
    }

    /**
     * Turns a space-separated byte string into colon form, e.g. "00 1A 2B 3C 4D 5E" becomes
     * "00:1A:2B:3C:4D:5E"; any input already containing a colon is returned unchanged, and null or
     * empty input gives "".
     */
    public String convertBytesToMacAddress(String bytes) {
        String macAddress = "";
        if (bytes != null && !"".equals(bytes)) {
            if (bytes.contains(":")) {//  No I18N
                return bytes;
            }
            macAddress = String.join(":", bytes.split(" "));//  No I18N
        }
        else {
            return macAddress;
        }
        return macAddress;
    }

    /**
     * Converts a size to MB with integer arithmetic, so fractions are dropped, e.g. 2097152 KBytes
     * gives 2048. An unknown unit logs an error and returns 0; a null unit makes the string switch
     * throw, which the catch turns into 0.
     */
    public int getRamSizeInMB(long ramSize, String unit) {
        int finalRamSize = 0;
        try {
            switch(unit) {
                case "Bytes"://  No I18N
                    finalRamSize = (int) (ramSize / (1024*1024));
                    break;
                case "KBytes"://  No I18N
                    finalRamSize = (int) (ramSize / (1024));
                    break;
                case "MBytes"://  No I18N
                    finalRamSize = (int) ramSize;
                    break;
                case "GBytes"://  No I18N
                    finalRamSize = (int) (ramSize * (1024));
                    break;
                case "TBytes"://  No I18N
                    finalRamSize = (int) (ramSize * (1024 * 1024));
                    break;
                default:
                    DeviceMetricsLogger.error(1, "FunctionalExpression :: getRamSizeInMB : Unit "+unit+" is not defined...", null);
                    break;
            }
        }
        catch (Exception ex) {
            DeviceMetricsLogger.error(1, "FunctionalExpression :: getRamSizeInMB : Exception occured while converting RAM size to MB...", ex);
        }
        return finalRamSize;
    }

    /**
     * Same scheme as getRamSizeInMB but targets GB, e.g. 512000 MBytes gives 500 after integer
     * division; unknown or null units yield 0.
     */
    public int getHDDSizeinGB(long hddSize, String unit) {
        int finalHddSize = 0;
        try {
            switch(unit) {
                case "Bytes"://  No I18N
                    finalHddSize = (int) (hddSize / (1024*1024*1024));
                    break;
                case "KBytes"://  No I18N
                    finalHddSize = (int) (hddSize / (1024*1024));
                    break;
                case "MBytes"://  No I18N
                    finalHddSize = (int) (hddSize / (1024));
                    break;
                case "GBytes"://  No I18N
                    finalHddSize = (int) hddSize;
                    break;
                case "TBytes"://  No I18N
                    finalHddSize = (int) (hddSize * (1024));
                    break;
                default:
                    DeviceMetricsLogger.error(1, "FunctionalExpression :: getHDDSizeinGB : Unit "+unit+" is not defined...", null);
                    break;
            }
        }
        catch (Exception ex) {
            DeviceMetricsLogger.error(1, "FunctionalExpression :: getHDDSizeinGB : Exception occured while converting HDD size to GB...", ex);
        }
        return finalHddSize;
    }

    /**
     * The caller must pass snmpMap keyed by full size OID plus row index, since getHrStorageSize
     * looks rows up as sizeOid + index.
     */
    public long getSizeForHrStorageRam(DeviceMetricsSnmpHandler snmpHandler, Map<String, SnmpVar> snmpMap) {
        String sizeOid = ".1.3.6.1.2.1.25.2.3.1.5";//  No I18N
        return getHrStorageSize(snmpHandler, snmpMap, sizeOid, "ram");//  No I18N
    }

    public long getSizeForHrStorageFixedDisk(DeviceMetricsSnmpHandler snmpHandler, Map<String, SnmpVar> snmpMap) {
        String sizeOid = ".1.3.6.1.2.1.25.2.3.1.5";//  No I18N
        return getHrStorageSize(snmpHandler, snmpMap, sizeOid, "hdd");//  No I18N
    }

    /**
     * Sums allocation units times size over every storage row whose type matches, giving bytes;
     * e.g. rows with units 4096 and size 262144 add 1073741824.
     */
    private long getHrStorageSize(DeviceMetricsSnmpHandler snmpHandler, Map<String, SnmpVar> snmpMap, String sizeOid, String type) {
        String HRSTORAGEALLOCATIONUNITS = ".1.3.6.1.2.1.25.2.3.1.4";//  No I18N
        String HRSTORAGETYPE = ".1.3.6.1.2.1.25.2.3.1.2";//  No I18N
        long size = 0;
        // Both columns are walked on each call, so the cost is two table walks on top of the
        // caller's size walk.
        Map<String, SnmpVar> allocationUnitsMap = snmpHandler.getMultipleSnmpValues(HRSTORAGEALLOCATIONUNITS);
        DeviceMetricsLogger.debug("FunctionalExpressionHandler :: getHrStorageSize : HR Storage Allocation unit values : "+allocationUnitsMap);
        Map<String, SnmpVar> typeMap = snmpHandler.getMultipleSnmpValues(HRSTORAGETYPE);
        DeviceMetricsLogger.debug("FunctionalExpressionHandler :: getHrStorageSize : HR Storage type : "+type+" matching with types : "+typeMap);
        // The type column drives the loop: rows present only in the size or unit maps are never
        // counted.
        for(String oid : typeMap.keySet()) {
            boolean canCalculate = false;
            String typeRes = typeMap.get(oid).toString();
            if("hdd".equals(type)) {//  No I18N
                // Type values are accepted in numeric-OID form or as symbolic names, since either
                // may come back depending on how the value is rendered.
                canCalculate = typeRes.endsWith(".25.2.1.4") || typeRes.indexOf("hrStorageFixedDisk") != -1 || typeRes.endsWith("hrStorageTypes.4");//  No I18N
            }
            else if("ram".equals(type)) {//  No I18N
                canCalculate = typeRes.endsWith(".25.2.1.2") || typeRes.indexOf("hrStorageRam") != -1 || typeRes.endsWith("hrStorageTypes.2");//  No I18N
            }
            if(canCalculate) {
                // The row index taken from the type OID is reused to find the matching unit and
                // size entries.
                String index = DeviceMetricsUtil.getIndexForOid(oid, HRSTORAGETYPE);
                if(!DeviceMetricsUtil.isNullOrEmpty(index)) {
                    SnmpVar allocationUnits = allocationUnitsMap.get(HRSTORAGEALLOCATIONUNITS + index);
                    SnmpVar sizeVar = snmpMap.get(sizeOid + index);
                    try {
                        // Size is parsed through Double so values with a decimal part still parse;
                        // the fraction is truncated.
                        Long used = (long) Double.parseDouble(sizeVar.toString());
                        if (used < 0) {//  negative value is a wrapped 32-bit counter
                            used = 4294967296L + used;
                        }
                        // A missing unit or size entry, or a non-numeric value, throws here and
                        // the row is skipped silently without affecting the running total.
                        size += (Long.parseLong(allocationUnits.toString()) * used);
                    }
                    catch (Exception e) {

                    }
                }
            }
        }
        return size;
    }

    /**
     * Totals every numeric value in the map; non-numeric entries are ignored, e.g. "10", "abc",
     * "5" sum to 15.
     */
    public long addAllInstances(Map<String, SnmpVar> snmpMap) {
        long sum = 0;
        for(String key : snmpMap.keySet()) {
            SnmpVar var = snmpMap.get(key);
            try {
                sum = sum + Long.parseLong(var.toString());
            }
            catch (Exception e) {

            }
        }
        return sum;
    }

    /**
     * Sums each column across all rows, e.g. rows {a:"1", b:"2"} and {a:"3"} give {a:4, b:2}.
     */
    public Map<String, Long> addAllRows(List<Map<String, Object>> wmiData) {
        Map<String,Long> map = new HashMap<>();
        for(Map<String, Object> wmiMap : wmiData) {
            for(String key : wmiMap.keySet()) {
                long value = 0;
                try {
                    // Values that are not numeric strings, including non-String objects whose cast
                    // fails, count as 0 but still create the key.
                    value = Long.parseLong((String) wmiMap.get(key));
                } catch (Exception e) {

                }
                if(map.containsKey(key)) {
                    map.put(key, map.get(key) + value);
                }
                else {
                    map.put(key, value);
                }
            }
        }
        return map;
    }

    /**
     * Gives one total per row, in row order, e.g. rows {a:"1", b:"2"} and {a:"3"} give [3, 3]; an
     * empty row contributes 0.
     */
    public List addAllColumns(List<Map<String, Object>> wmiData) {
        List<Long> list = new ArrayList<>();
        for(Map<String, Object> wmiMap : wmiData) {
            long sum = 0;
            for(String key : wmiMap.keySet()) {
                long value = 0;
                try {
                    value = Long.parseLong((String) wmiMap.get(key));
                } catch (Exception e) {

                }
                sum += value;
            }
            list.add(sum);
        }
        return list;
    }

    /**
     * Grand total of every parsable value in every row; an empty list returns 0.
     */
    public long addAllInstances(List<Map<String, Object>> wmiData) {
        long sum = 0;
        for(Map<String, Object> wmiMap : wmiData) {
            for(String key : wmiMap.keySet()) {
                long value = 0;
                try {
                    value = Long.parseLong((String) wmiMap.get(key));
                } catch (Exception e) {

                }
                sum += value;
            }
        }
        return sum;
    }

    /**
     * Returns two OIDs whose order the caller relies on: element 0 from the .10 base and element 1
     * from the .11 base, each extended by an instance index when one can be found. With no index,
     * or on any exception, the base OIDs come back unchanged.
     */
    public String[] getSerialNumberAndOSVersion(OpManagerObject obj, SnmpNode node, boolean isCiscoVendor){
        String [] hardwareInfoOID= {".1.3.6.1.2.1.47.1.1.1.1.10",".1.3.6.1.2.1.47.1.1.1.1.11"};
        try
        {
            // Stacked switches use the cached index of the stack master
            if(isCiscoVendor && SwitchStackUtil.stackMasterMap.containsKey(obj.getMoID()))
            {
                // The cached index is appended with a separating dot, unlike the walked index
                // appended further down.
                hardwareInfoOID[0] = hardwareInfoOID[0]+"."+SwitchStackUtil.stackMasterMap.get(Long.valueOf(obj.getMoID()));
                hardwareInfoOID[1] = hardwareInfoOID[1]+"."+SwitchStackUtil.stackMasterMap.get(Long.valueOf(obj.getMoID()));

                DeviceMetricsLogger.debug("FunctionalExpression :: getSerialNumberAndOSVersion : Device is present in switch stack cache - "+obj.getName());
            }
            else
            {
                // Cisco devices are first probed on this column, taking the first row whose value
                // is "1" in the map's iteration order.
                String oid = ".1.3.6.1.4.1.9.9.500.1.2.1.1.3";
                DeviceMetricsSnmpHandler snmpHandler = new DeviceMetricsSnmpHandler(node);
                boolean isInstance = false;
                String instance = null;

                if(isCiscoVendor)
                {
                	Map<String, SnmpVar> snmpMap = snmpHandler.getMultipleSnmpValues(oid);
                	if(!snmpHandler.errorOccurred(snmpMap))
                	{
                		for(String oidWithIndex : snmpMap.keySet())
                		{
                			String resVal = snmpMap.get(oidWithIndex).toString();
                			if(resVal!=null && !resVal.equalsIgnoreCase("NULL") )
                			{
                				if("1".equals(resVal.trim()))
                				{
                					//instance exists
                					instance =  DeviceMetricsUtil.getIndexForOid(oidWithIndex, oid);
                					isInstance = true;
                					break;
                				}
                			}
                		}
                	}
                }
                // Also reached for non-Cisco devices or when the first probe found nothing; here
                // the first row whose value is "3" supplies the index.
                if(!isInstance)
                {
                	oid = ".1.3.6.1.2.1.47.1.1.1.1.5";
                	Map<String, SnmpVar> snmpMap = snmpHandler.getMultipleSnmpValues(oid);
                	if(!snmpHandler.errorOccurred(snmpMap))
                	{
                		for(String oidWithIndex : snmpMap.keySet())
                		{
                			String resVal = snmpMap.get(oidWithIndex).toString();
                			if(resVal!=null && !resVal.equalsIgnoreCase("NULL") )
                			{
                				if("3".equals(resVal.trim()))
                				{
                					//instance exists
                					instance =  DeviceMetricsUtil.getIndexForOid(oidWithIndex, oid);
                					isInstance = true;
                					break;
                				}
                			}
                		}
                	}
                }
                // A blank index leaves the base OIDs as they are; the index is appended exactly as
                // getIndexForOid returned it.
                if(isInstance && instance!=null && !"".equalsIgnoreCase(instance.trim()))
                {
                    hardwareInfoOID[0] = hardwareInfoOID[0]+instance;
                    hardwareInfoOID[1] = hardwareInfoOID[1]+instance;
                }
            }
        }
        catch(Exception ex)
        {
            // The logged name comes from obj, so a null obj would make this handler throw too.
            DeviceMetricsLogger.error(1,"FunctionalExpressionHandler :: "+obj.getName()+" getSerialNumberAndOSVersion : Exception occurred",ex);
        }
        DeviceMetricsLogger.debug("FunctionalExpression :: getSerialNumberAndOSVersion : "+obj.getName()+" hardwareInfoOID[0] ---- "+hardwareInfoOID[0]+", hardwareInfoOID[1] ------ "+hardwareInfoOID[1]);
        return hardwareInfoOID;
    }
}
