/*
 * Stores and links the wireless access points returned by a REST poll of a controller. processData
 * first calls addAPDetails, which updates APs already known to the topology utility and writes an
 * APDetails row for each new AP that has an IP address. addAPDetails returns the names of all new
 * APs. processData then hands the decimal MAC of every polled AP to checkAndRemoveOldAPs, together
 * with the parent device. Only the new names from the first step then get the credential mapped to
 * their MOID and the device template applied, so that step has to run first.
 */
package com.calvodex.opmanager.server.restapi.fw.Listeners;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.wireless.discovery.WLCTopoUtil;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.calvodex.opmanager.server.restapi.RESTAPILogger;
import com.calvodex.opmanager.server.restapi.RESTAPIUtil;
import com.calvodex.opmanager.server.restapi.configs.TableConfig;
import com.calvodex.opmanager.server.restapi.fw.RestAPIV2Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class RestWLCAPListener implements RestAPIListeners {

    @Override
    public boolean processData(Properties responseRows,TableConfig config,Properties additionalProps) {
        try{
            // The true passed here is only the starting value; addAPDetails replaces it with the
            // result of each AP's topology lookup.
            List newlyAddedAPs = addAPDetails(responseRows,true);
            checkAndRemoveOldAPs(responseRows, additionalProps);
            Iterator itr = responseRows.keySet().iterator();
            while(itr.hasNext()){
                String key = (String) itr.next();
                Properties currentRow = (Properties) responseRows.get(key);
                String apName=(String)currentRow.get("name");
                if(newlyAddedAPs.contains(apName)) {
                    if(additionalProps.containsKey("credentialId")) {
                        long credentialID = Long.parseLong((String) additionalProps.get("credentialId"));
                        // When a credential is present, a new AP without MOID skips the template
                        // step as well. Without a credential, the template is still applied.
                        if (!currentRow.containsKey("MOID")) {
                            continue;
                        }
                        // A MOID that is not a Long throws ClassCastException. The catch below
                        // then stops all remaining rows.
                        long moid = (Long) currentRow.get("MOID");
                        RESTAPIUtil.getInstance().addRESTAPICredentialMap(moid, credentialID);
                    }
                    else{
                        RESTAPILogger.error("Unable to get Credential for WLC Device", null);
                    }
                    String deviceTemplate =config.getTemplateName();

                    // A null or blank template name applies no template.
                    if (deviceTemplate!=null && !config.getTemplateName().trim().equals("")) {
                        RestAPIV2Util.applyDeviceTemplate(apName, config.getTemplateName());
                    }

                }
            }
        }catch (Exception e) {
            // Rows already written by addAPDetails and removals already requested stay in effect
            // when a later step fails here.
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * Reads MACINDECIMAL from every row, adding it even when absent, and passes the list with the
     * parentObj name to handleRemovedAccessPoints. An empty response makes no call.
     */
    public static void checkAndRemoveOldAPs(Properties responseRows,Properties additionalProps) throws Exception {

        Iterator itr = responseRows.keySet().iterator();
        String parentDevice =  (String) additionalProps.get("parentObj");
        List<String> apMacList = new ArrayList<>();
        while(itr.hasNext()) {
            String key = (String) itr.next();
            Properties apProps = (Properties) responseRows.get(key);
            String macInDecimal = (String) apProps.get("MACINDECIMAL");
            apMacList.add(macInDecimal);
        }

        if(apMacList != null && !apMacList.isEmpty()) {
            WLCTopoUtil.getInstance().handleRemovedAccessPoints(parentDevice, apMacList);
        }
    }

    /**
     * Returns every AP name that isExist does not recognise, including APs left without a row
     * because they lack ipAddress. Rows are collected in one DataObject and written once at the
     * end.
     */
    public static List addAPDetails(Properties responseRows,boolean advanceMonitored) throws DataAccessException {
        DataObject apDetailsDO = new WritableDataObject();
        Iterator itr = responseRows.keySet().iterator();
        List newlyAddedAPs = new ArrayList<>();
        boolean newAPPresent = false;

        while(itr.hasNext()){
            String key = (String) itr.next();
            Properties apProps = (Properties) responseRows.get(key);
            String apName=(String)apProps.get("name");
            ManagedObject apObj = null;
            try{
                apObj = ((TopoAPI)NmsUtil.getAPI("TopoAPI")).getByName(apName);
                // advanceMonitored becomes true only when the topology object is an
                // OpManagerObject. If the lookup throws, the previous AP's value carries over.
                advanceMonitored = apObj instanceof OpManagerObject;
            }catch (Exception e) {
                e.printStackTrace();
            }
            if(WLCTopoUtil.getInstance().isAPExist(apName)) {
                //update ap packet.
                WLCTopoUtil.getInstance().updateAPDetails(apProps ,apName);
            }else{
                // The MAC-to-name mapping is registered for each new AP, even one that gets no
                // table row.
                WLCTopoUtil.getInstance().setAPNameforMac((String) apProps.get("MACADDRESS"), apName);
                newlyAddedAPs.add(apName);
                newAPPresent =true;
                Row row = new Row("APDetails");
                for (Object columnName : apProps.keySet()) {
                    String column = columnName.toString();
                    // Keys are upper-cased before the whitelist check. For example, "channel" is
                    // stored as CHANNEL, while a key such as "status" is dropped.
                    if(!includeProperty(column.toUpperCase())) {
                        continue;
                    }
                    Object val = apProps.get(columnName) == null ? "" : apProps.get(columnName);
                    row.set(column.toUpperCase(), val);
                }
                // Set after the copy, so these values override what the whitelisted keys copied.
                row.set("MOID",apProps.get("MOID"));
                row.set("NAME",apProps.get("name"));
                // A new AP without ipAddress gets no APDetails row and no hardware update, but it
                // still counts as new.
                if(apProps.get("ipAddress")!=null) {
                    row.set("IPADDRESS", apProps.get("ipAddress"));
                    // Stored as the string "true" or "false"; both poll times start at zero for
                    // new APs.
                    row.set("ADVANCEMONITORING",advanceMonitored+"");
                    row.set("LASTCLIENTPOLLTIME",0L);
                    row.set("LASTSSIDPOLLTIME",0L);
                    row.set("CONNECTIVITYSTATUS","Active");

                    apDetailsDO.addRow(row);
                    if(apObj!=null) {
                        WLCTopoUtil.getInstance().updateHardwareDetails(apObj, apProps);
                    }
                }
            }
        }
        if(newAPPresent){//add new ap's if only available.
            // A clone is persisted, and the original DataObject is what sendData receives.
            DataAccess.add((DataObject) apDetailsDO.clone());
            RestAPIV2Util.sendData(apDetailsDO,388,0,1);
        }

        return newlyAddedAPs;
    }
    /**
     * The comparisons are case-sensitive, so callers must pass the column name upper-cased.
     */
    private static boolean includeProperty(String columnName) {
        if(columnName.equals("MACADDRESS")) {
            return true;
        }else if(columnName.equals("IPADDRESS")) {
            return true;
        }else if(columnName.equals("CHANNEL")) {
            return true;
        }else if(columnName.equals("MACINDECIMAL")) {
            return true;
        }
        else if(columnName.equals("ADVANCEMONITORING")) {
            return true;
        }
        else if(columnName.equals("REPORTSERVER")) {
            return true;
        }
        else if(columnName.equals("MOID")) {
            return true;
        }
        else if(columnName.equals("NAME")) {
            return true;
        }

        return false;
    }
}
