/*
 * Adds one discovered device to the inventory when run and records the outcome in the discovery
 * report. run builds the attribute map for RESTApiQueryUtil.addDevice and reads the isSuccess and
 * isDuplicateDevice flags it returns. For a new device it queues an OpManager sync and adds the IP
 * to the syslog server list. It also records the ID in a cache list, adds polling, stores the
 * sysoid mapping, schedules the end-of-life data update and reports success. Duplicates are
 * reported as already existing, other failures are only logged, and every exception ends in a log
 * entry instead of propagating.
 */
package com.adventnet.ncm.api.impl;

import com.adventnet.ncm.api.NCMMethodScheduler;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.cache.NCMCacheManager;
import com.adventnet.ncm.devicemgmt.NCMDiscoveryReportManager;
import com.adventnet.ncm.devicemgmt.eol.EOLUtil;
import com.adventnet.ncm.devicemgmt.eol.EolManager;
import com.adventnet.ncm.devicemgmt.syslog.service.SyslogServer;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.calvodex.opmanager.server.util.DeviceSynchHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

class NCMAddDiscoveredDevices implements Runnable  {

    private static Logger logger = Logger.getLogger(NCMAddDiscoveredDevices.class.getName());
    String ipAddress = null;
    String series = null;
    String model = null;
    String sysoid = null;
    String deviceTemplate = null;
    String userName = null;
    String moName = null;
    String profileId = null;

    /**
     * profileId is used only in discovery report records and moName only when adding polling.
     */
    public NCMAddDiscoveredDevices(String userName, String profileId, String ipAddress, String series, String model, String sysoid, String deviceTemplate, String moName) {
        this.ipAddress = ipAddress;
        this.series = series;
        this.model = model;
        this.sysoid = sysoid;
        this.deviceTemplate = deviceTemplate;
        this.userName = userName;
        this.moName = moName;
        this.profileId = profileId;
    }

    public void run() {
        try {
            logger.info("Adding resource to inventory:: " + ipAddress);
            HashMap map = new HashMap();
            map.put("UserName", userName); //Login User name
            map.put("DEVICE_BEHAVIOUR", deviceTemplate);
            map.put("SERIES", series);
            map.put("MODEL", model);
            // The three COLUMNNAME entries are always sent as empty strings.
            map.put("COLUMNNAME1", "");
            map.put("COLUMNNAME2", "");
            map.put("COLUMNNAME3", "");
            map.put("IPADDRESS", ipAddress);
            Map resultMap = RESTApiQueryUtil.getInstance().addDevice(map);
            // String.valueOf turns a missing flag into "null", which Boolean.valueOf reads as
            // false, so an absent flag counts as not set.
            boolean isDuplicate = Boolean.valueOf(String.valueOf(resultMap.get("isDuplicateDevice")));
            // Example: isSuccess "true" with isDuplicateDevice "false" takes this branch; a
            // duplicate takes the next branch whatever isSuccess says.
            if ((Boolean.valueOf(String.valueOf(resultMap.get("isSuccess")))) && !isDuplicate) {
                logger.info("Resource added successfully to inventory:: " + ipAddress);
                // If resourceId is missing from the result, unboxing throws and the outer catch
                // logs an error even though addDevice reported success.
                long resourceId = (Long) resultMap.get("resourceId");
                // Each follow-up step has its own try, so a failure in one is logged and the
                // others still run.
                try {
                    DeviceSynchHandler.getInstance().addDeviceInQueue(ipAddress, "NCM", resourceId);
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.log(Level.SEVERE, "Error while adding device in OpManager", e);
                }
                try {
                    SyslogServer.addIPAddressToList(ipAddress);
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.log(Level.SEVERE, "Error while adding ipAddress to SyslogServer Cache", e);
                }
                try {
                    ArrayList<Long> backupNotSuccessDevices = NCMCacheManager.getInstance().getListCache(0);
                    // The contains check keeps the ID from appearing twice in the list.
                    if (!backupNotSuccessDevices.contains(resourceId)) {
                        backupNotSuccessDevices.add(resourceId);
                    }
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Exception while adding resID to backupUnsuccessful devices cache ::: ", e);
                }
                // This call has no try of its own, so an exception here skips the sysoid mapping
                // and the success report and goes to the outer catch.
                RESTApiQueryUtil.getInstance().addPollToOPM(ipAddress, moName);

                try {
                    Row row = new Row("NCMDeviceSysoidMapping");
                    row.set("RESOURCEID", resourceId);
                    row.set("SYSOID", sysoid);
                    DataObject dobj = new WritableDataObject();
                    dobj.addRow(row);
                    // Persists a new NCMDeviceSysoidMapping row linking this resource to the
                    // discovered sysoid.
                    DataAccess.update(dobj);

                    if(NmsUtil.getServerRole() == 2 && NCMEEUtil.getInstance().isValidInstallation()){
                        try {
                            NCMEEDataCollector.getInstance().sendSysOIDDataToCentral(dobj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // Argument types and values must line up one to one; resourceId is boxed
                        // to Long to match the declared type.
                        final Class[] argumentTypes = {Long.class};
                        final Object[] arguments = {resourceId};
                        NCMMethodScheduler.builder(EolManager.class, "updateEolData").setArgumentTypes(argumentTypes).setArguments(arguments).setExecutor(EOLUtil.getScheduledExecutor()).schedule();
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, "Problem while updating eol data for rsId. Error = " + e);
                    }
                    logger.log(Level.INFO, "NCMDEVICESSYSOIDMAPPING table updated successfully");
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Exception while updating NCMDEVICESSYSOIDMAPPING table", e);
                }
                // All three product flags lead to the same success record; if none is set, no
                // report record is written.
                if (NmsUtil.isNCM) {
                    NCMDiscoveryReportManager.getInstance().addRecordForStatusChange(ipAddress, profileId, "1_SUCCESS");
                } else if (NmsUtil.isNetFlow) {
                    NCMDiscoveryReportManager.getInstance().addRecordForStatusChange(ipAddress, profileId, "1_SUCCESS");
                } else if (NmsUtil.isNetFlowDE) {
                    NCMDiscoveryReportManager.getInstance().addRecordForStatusChange(ipAddress, profileId, "1_SUCCESS");
                }
            } else if (isDuplicate) {
                if (NmsUtil.isNCM) {
                    NCMDiscoveryReportManager.getInstance().addRecordForStatusChange(ipAddress, profileId, "2_DEVICE_ALREADY_EXISTS");
                } else if (NmsUtil.isNetFlow) {
                    NCMDiscoveryReportManager.getInstance().addRecordForStatusChange(ipAddress, profileId, "2_DEVICE_ALREADY_EXISTS");
                } else if (NmsUtil.isNetFlowDE) {
                    NCMDiscoveryReportManager.getInstance().addRecordForStatusChange(ipAddress, profileId, "2_DEVICE_ALREADY_EXISTS");
                }
                logger.log(Level.SEVERE, "Error while adding device to Inventory:: Resource already ");
            } else {
                logger.log(Level.SEVERE, "Error while adding device to Inventory:: " + resultMap.get("statusMsg"));
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error while adding device to Inventory", e);
        }

    }
}
