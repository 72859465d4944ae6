/*
 * Runs inventory collection again and again on a one-thread scheduler. The first run starts 120
 * minutes after the instance is created, and each run schedules the next one from its finally
 * block. A run lists managed devices in state 1 whose category has a definition and works out
 * whether each has SNMP or WMI access. For each eligible device it calls collectMetricInfo and
 * writes an audit entry with the outcome. The next delay is HW_INFO_POLLING_INTERVAL in hours, or
 * 12 hours when that value can't be read.
 */
package com.me.opmanager.server.cache;

import com.adventnet.me.opmanager.inventorymetricsdiscovery.DeviceMetricsCollection;
import com.adventnet.me.opmanager.inventorymetricsdiscovery.DeviceMetricsLogger;
import com.adventnet.me.opmanager.inventorymetricsdiscovery.DeviceMetricsUtil;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.TopoDBUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.hardwaremonitoring.util.HardwareSensorUtil;

import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AssetDetailsFetcher {

    /**
     * Created lazily by getInstance, and creating it starts the schedule.
     */
    private static AssetDetailsFetcher assetDetailsFetcher = null;
    private ScheduledExecutorService scheduler = null;
    private TopoAPI tApi = null;
    /**
     * Devices in these categories are skipped even when they have credentials.
     */
    private final List<String> blacklistCategories = Arrays.asList(new String[]{"IPMI"});
    /**
     * Minutes before the first run.
     */
    private final int initialDelay = 120/*minutes*/;

    public static AssetDetailsFetcher getInstance() {
        if (assetDetailsFetcher == null) {
            assetDetailsFetcher = new AssetDetailsFetcher();
        }
        return assetDetailsFetcher;
    }

    private AssetDetailsFetcher() {
        // An exception here is only printed, so the schedule may never start.
        try {
            if (tApi == null) {
                tApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
            }
            OpManagerLogger.printLog(4, "AssetDetailsFetcher Scheduler started time :::::::::::"+System.currentTimeMillis());
            scheduleAssetFetcher();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private void scheduleAssetFetcher(){
        scheduleAssetFetcher(initialDelay);
    }
    
    private void scheduleAssetFetcher(int minutes){
        DeviceMetricsLogger.debug("AssetDetailsFetcher :: Scheduling inventory collection after "+minutes+" minutes.");
        // Made once and reused. One-shot tasks are chained instead of a fixed rate, so a slow run
        // delays the next one and never overlaps it.
        if (scheduler == null) {
            scheduler = Executors.newScheduledThreadPool(1);
        }
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                initiateInventoryCollection();
            }
        }, minutes, TimeUnit.MINUTES);
    }
    
    private void initiateInventoryCollection(){
        DeviceMetricsLogger.critical("AssetDetailsFetcher :: Starting the schedulled, Inventory Collection: "+System.currentTimeMillis());
        // WMI is 'true' when a WMI credential is mapped, or when HRDetails has an agent for the
        // device and its vendor matches the vendor name looked up in the query. SNMP is 'true'
        // only when an SNMP credential is mapped.
        String deviceCredentialQuery = "Select ManagedObject.NAME,category,CASE WHEN SnmpcredentialMap.MOID IS NULL THEN 'false' ELSE 'true' END as SNMP,"
                + "CASE WHEN WMICredentialMap.MOID IS NULL THEN CASE WHEN HRDetails.AGENTNAME IS NOT NULL AND OpManagerObject.VENDORID="
                + "(Select VENDORID from VendorDetails where NAME='Microsoft' ) THEN 'true' ELSE 'false' END ELSE 'true' END as WMI"
                + " from ManagedObject inner join OpManagerObject on ManagedObject.NAME = OpManagerObject.NAME left join SnmpcredentialMap"
                + " on ManagedObject.MOID=SnmpcredentialMap.MOID left join WMICredentialMap on ManagedObject.MOID=WMICredentialMap.MOID"
                + " left join HRDetails on HRDetails.AGENTNAME=ManagedObject.NAME where CATEGORY in (select CATEGORYNAME from categorydefinition "
                + "left join parentcategory on categorydefinition.categoryid=parentcategory.categoryid) and STATE=1 and MANAGED='true'";
        ResultSet rs = null;
        PreparedStatement ps = null;
        try{
            // When polling is disabled no device is processed, but the finally block still
            // reschedules, so the check repeats every interval.
            if(DeviceMetricsUtil.hwInfoPollingEnabled()){
                rs = TopoDBUtil.getInstance().getResultSet(ps, deviceCredentialQuery, new ArrayList<>(), new ArrayList<>());
                while(rs.next()){
                    String deviceName = rs.getString(1);
                    String category = rs.getString(2);
                    // Columns 3 and 4 are the 'true'/'false' strings from the CASE expressions,
                    // read as booleans.
                    boolean isSnmp = rs.getBoolean(3);
                    boolean isWmi = rs.getBoolean(4);
                    // Any exception for one device, such as a failed lookup, ends the loop for all
                    // remaining devices, although rescheduling still happens.
                    OpManagerObject opmObj = (OpManagerObject) tApi.getByName(deviceName);
                    Properties auditProps = new Properties();
                    auditProps.put("TIME", System.currentTimeMillis()+"");
                    auditProps.put("MOID", opmObj.getMoID()+"");
                    auditProps.put("LEVEL", 3);
                    auditProps.put("OPERATIONID", OpManagerServerUtil.auditOperations.get("webclient.audit.assetdetails.update")+"");
                    auditProps.put("USERNAME", "System");
                    auditProps.put("CLIENTADDRESS", InetAddress.getLocalHost().getCanonicalHostName());
                    // The audit entry is written only for devices that were actually collected.
                    if((isSnmp || isWmi) && !blacklistCategories.contains(category)){
                        DeviceMetricsLogger.critical("AssetDetailsFetcher :: Starting inventory collection schedulled for device : "+opmObj.toString());
                        boolean success = DeviceMetricsCollection.getInstance().collectMetricInfo(opmObj, false, false); 
                        if (success) {
                            auditProps.put("DESCRIPTION", MessageFormat.format(NmsUtil.GetString("webclient.deviceMetrics.discovery.success"), deviceName));
                        } else {
                            auditProps.put("DESCRIPTION", MessageFormat.format(NmsUtil.GetString("webclient.deviceMetrics.discovery.failure"), deviceName));
                        }
                        AuditUtil.getInstance().auditEntry(auditProps);
                    }
                }
            }
        } catch(Exception ex){
            DeviceMetricsLogger.error(1, "AssetDetailsFetcher :: Exception while doing inventory collection", ex);
        } finally {
            OpManagerDBUtil.getInstance().closeResultSetAndStmt(rs, ps);
            // For example, an interval of "6" gives 360 minutes. A missing or non-numeric value
            // keeps 720.
            int minutes = 12 * 60; // 12 hours unless the hardware props give an interval
            try{
                Properties hwProps = HardwareSensorUtil.getGlobalHardwareProps();
                String hwInfoPollingInterval = hwProps.getProperty("HW_INFO_POLLING_INTERVAL");
                minutes = Integer.parseInt(hwInfoPollingInterval) * 60;
            } catch(Exception ex){
                DeviceMetricsLogger.error(1, "AssetDetailsFetcher :: Exception while fetching hardware props.", ex);
            }
            // Runs on every path, including after an exception, which keeps the chain of runs
            // going.
            scheduleAssetFetcher(minutes);
        }
    }
}
