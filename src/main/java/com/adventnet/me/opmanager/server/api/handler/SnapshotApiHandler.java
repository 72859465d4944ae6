/*
 * Serves the snapshot (dashboard) HTTP API: it returns one snapshot's layout, lists the snapshots
 * the current product modules allow, and writes or clears per-association custom snapshot settings
 * in the CustomSnapAssociation table. For a listing, getSnapshotList builds the
 * module-to-snapshot-name table, asks getAllowedSnapShotForProduct for the names of visible
 * modules, queries Snapshot with those names, and tags each row with a module through
 * getSnapModuleNameForSnapShot. A row with no module is dropped. Every result is written as JSON
 * or as an error through params.resp, using code 5011 for a missing snapshot and 5002 for other
 * failures.
 */
package com.adventnet.me.opmanager.server.api.handler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.api.APIRequestParams;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.me.opmanager.server.widgets.SnapshotDetails;
import com.adventnet.me.opmanager.urlmonitor.UrlDataUtils;
import com.adventnet.ncm.api.APIUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class SnapshotApiHandler extends DefaultAPIHandler {

    /**
     * Returns the layout of one snapshot, picked by the snapshotName and widgetName request
     * parameters; when SnapshotDetails finds nothing it answers error 5011.
     */
    public void getSnapList(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String dashboardName = request.getParameter("snapshotName");
        String widgetName = request.getParameter("widgetName");
        SnapshotDetails dashDetails = SnapshotDetails.constructSnapshotDetails(dashboardName, widgetName); //No I18N
        if (dashDetails != null) {
            Map dashboardDetails = new HashMap();
            dashboardDetails.put("snapshotID", dashDetails.getSnapshotIDStr());
            // Name and description go through NmsUtil.GetString before being sent, while the
            // layout fields below are copied as they are.
            dashboardDetails.put("snapshotName", NmsUtil.GetString(dashDetails.snapshotName));
            dashboardDetails.put("snapshotDesc", NmsUtil.GetString(dashDetails.snapshotDescription));

            dashboardDetails.put("maxColumns", dashDetails.maxColumns); //No I18N
            dashboardDetails.put("yScale", dashDetails.yScale); //No I18N
            dashboardDetails.put("snapList", dashDetails.widgetList); //No I18N
            dashboardDetails.put("timeSelectionNeeded", dashDetails.timeSelectionNeeded);
            dashboardDetails.put("tabs", dashDetails.tabs); //No I18N

            // The map is turned into JSON by APIUtil, so the keys set above are the field names
            // the client sees.
            JSONObject jsonData = APIUtil.getInstance().mapToJSONObject(dashboardDetails);
            params.resp.sendResponse(params.response, jsonData.toString());
        } else {
            params.resp.sendResponse(response, params.resp.getErrorResponse(5011,  NmsUtil.GetString("snap.error.notexist.message")));
        }
    }

    /**
     * Each value is a comma-separated list of snapshot names that ends with a comma, so values can
     * be joined by plain string concatenation and still stay valid lists.
     */
    private Map<String,String> getModuleVsSnapshotMappings() {
        Map<String,String> moduleVsSnapshot = new HashMap<String, String>();
        moduleVsSnapshot.put("NFA", "NFADevice,NFADevice_NCM,NFAInterface,NFAIPGroup,NFAIntfGroup,NFAl4,NFAl7,NFAQOS,NFAWLC,NFASSID,NFAAccessPointGroup,NFASSIDGroup," +
                "NFGDevice,NFGInterface,NFAClient,NFAAP,NFAAttacks,NFAMeraki,NFAClientMac,NFAServices,NFAASView,NFACloudService,NFAUser,NFACloudInterface,");
        moduleVsSnapshot.put("NCM","NCMDevice,ConfigFile,ConfigDraft,ConfigChange,ConfigDGroup,ConfigPolicy,ConfigResCompliance,");
        moduleVsSnapshot.put("FWA","FWAFirewall,FWAInterface,FWAProxy,FWAService,FWARules,FWADynamic,FWAUsers,FWADeniedLogonDrill,");
        moduleVsSnapshot.put("IPAM","IPAMPort,IPAMSwitchGroup,IPAMSwitch,DiscoveredSubnetSummary,IPV6SubnetGroupSummary,IPAMV6SubnetIPSummary,IPAMV6Subnet,IPAMSubnet," +
                "IPAMSubnetGroupSummary,DiscoveredV6Subnet,DHCPSummary,IPAMDHCP,IPAMIP,IPAMPing,OPUBWHost,OPUBWInterface,");
        moduleVsSnapshot.put("DPI","DPILayer4,DPILayer7,DPISource,DPIDestination,DPILayer4UDP,DPISourceUDP,DPIDestinationUDP,");
        moduleVsSnapshot.put("IPSLA","IPSLAVoIP,IPSLAWAN,IPSLAVideo,");
        moduleVsSnapshot.put("Virtual","vCenters,VMWareVMs,HyperVVMs,VMWareHosts,HyperVHosts,XenHosts,XenVMs,OldVMWareHosts,oldHyperVHosts,oldVms,oldvCenter," +
                "oldvCenterandVM,XenPool,virtualDatastore,Nutanix-Cluster,Nutanix-Host,Nutanix-VM,VxRail,");
        moduleVsSnapshot.put("OPM","General,Desktop,Firewall,OPMInterface,OPMInterface_NFA,Router,SDN,OPMTenant,Server,Switch,OPMURL,OPMVLAN,NetAppFiler,IPMI,UCSDevice," +
                "UCSChassis,UCSFabric,LogicalGroup,LogicalIntfGroup,LogicalDeviceGroup,WLC_OPM,WirelessAccessPoint,OPMMerakiController,OPMMerakiMX,OPMMerakiMS,OPMMerakiMR," +
                "OPMMerakiMV,OPMMerakiMG,");
        moduleVsSnapshot.put("Storage","TAPELIBRARY,RAID,FCSWITCH,");
        return moduleVsSnapshot;
    }

    /**
     * Joins the name lists of every allowed module whose "is<Module>Visible" flag is set. For
     * example, if only NCM is visible, the result is "NCMDevice,...,ConfigResCompliance" with the
     * trailing comma removed.
     */
    private String getAllowedSnapShotForProduct(Map<String,String> moduleVsSnapshot) {
        String result = "";
        try{
            Map<String,String> allowedDefaultModules = UserUtil.getInstance().getAllowedModuleListForProducts();
            for(Map.Entry<String,String> map : allowedDefaultModules.entrySet()){
                String moduleName = map.getKey();
                // The visibility key is built from the module key, so a module added to the
                // allowed list needs a matching flag such as "isNCMVisible".
                if(UserUtil.getInstance().isModuleVisible("is"+moduleName+"Visible")){
                    result+=moduleVsSnapshot.getOrDefault(moduleName,"");
                    // OPM also brings in the Virtual and IPSLA lists, and NFA brings in IPSLA.
                    // When both are visible the IPSLA names appear twice, which only repeats them
                    // in the name filter.
                    if(moduleName.equalsIgnoreCase("OPM")){
                        result+= moduleVsSnapshot.get("Virtual")+moduleVsSnapshot.get("IPSLA");
                    } else if(moduleName.equalsIgnoreCase("NFA")){
                        result += moduleVsSnapshot.get("IPSLA");
                    }
                }
            }
            // Drops the final trailing comma. When no module is visible the result is empty,
            // lastIndexOf gives -1, substring throws, and the catch leaves result as "".
            result = result.substring(0, result.lastIndexOf(","));
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Maps a snapshot name to its module tag: IPAM names give "OpUtilsSnap", Storage names give
     * "OPMSnap", and others give the key plus "Snap". For example, "VxRail" gives "VirtualSnap"
     * and "TAPELIBRARY" gives "OPMSnap". A name found in no list gives "".
     */
    private String getSnapModuleNameForSnapShot(String snapshotName,Map<String,String> moduleVsSnapshot){
        String snapModuleName = "";
        try{
            for(Map.Entry<String,String> map : moduleVsSnapshot.entrySet()) {
                // split drops trailing empty strings, so the trailing comma of each list adds no
                // empty entry.
                List<String> list = Arrays.asList((map.getValue()).split(","));
                if(list.contains(snapshotName)){
                    String key = map.getKey();
                    // The loop does not stop at a match, so if a name were listed under two
                    // modules, the one iterated last in the HashMap would win.
                    snapModuleName = key.equalsIgnoreCase("IPAM") ? "OpUtilsSnap" :
                            key.equalsIgnoreCase("Storage") ? "OPMSnap" : key + "Snap";
                }
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
        return snapModuleName;
    }

    /**
     * Lists the Snapshot rows allowed for the enabled modules, sorted on SNAPSHOTID, as a JSON
     * object holding one "snapshotList" array.
     */
    public void getSnapshotList(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) {
        try {
            Map map = new HashMap();
            List snapList = new ArrayList();
            SelectQuery sq = new SelectQueryImpl(new Table("Snapshot"));
            Column col = new Column("Snapshot", "*");
            sq.addSelectColumn(col);
            sq.addSortColumn(new SortColumn(new Column("Snapshot", "SNAPSHOTID"), true));
            // The same map is used both to restrict the query and to tag each row, which keeps the
            // filter and the module tags consistent.
            Map<String,String> moduleVsSnapshot = getModuleVsSnapshotMappings();
            String snapshotNames = getAllowedSnapShotForProduct(moduleVsSnapshot);
            if(snapshotNames!=null) {
                String[] snapNames = snapshotNames.split(",");
                // Restricts SNAPSHOTNAME with the whole array of allowed names in one criteria.
                sq.setCriteria(new Criteria(new Column("Snapshot", "SNAPSHOTNAME"), snapNames, 8));
            }
            DataObject SnapshotDetailsDO = DataAccess.get(sq);
            Iterator it = SnapshotDetailsDO.getRows("Snapshot");
            while (it.hasNext()) {
                Row temptabRow = (Row) it.next();
                Map tempMap = new HashMap();
                // && binds tighter than ||. So ConfigDGroup is always skipped, and OPMURL is
                // skipped only in the MSP edition or when URL monitoring is restricted.
                if (("ConfigDGroup".equals(temptabRow.get("SNAPSHOTNAME").toString()))
                        || (NmsUtil.isMSPEdition || UrlDataUtils.isURLMonitoringRestricted()) &&
                        temptabRow.get("SNAPSHOTNAME").equals("OPMURL")) {
                    continue;
                }
                tempMap.put("snapID", temptabRow.get("SNAPSHOTID"));
                tempMap.put("snapName", temptabRow.get("SNAPSHOTNAME"));
                tempMap.put("snapDesc", temptabRow.get("DESCRIPTION"));
                // The module tag is worked out from the name just stored in tempMap.
                tempMap.put("snapModule",getSnapModuleNameForSnapShot((String)tempMap.get("snapName"),moduleVsSnapshot));
                // Rows whose name appears in no module list get an empty tag and are left out of
                // the response.
                if (tempMap.get("snapModule") != null && !"".equals(tempMap.get("snapModule"))) {
                    snapList.add(tempMap);
                }
            }
            map.put("snapshotList", snapList);
            JSONObject jsonData = APIUtil.getInstance().mapToJSONObject(map);
            params.resp.sendResponse(params.response, jsonData.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in the query or in building the JSON leads to error 5002 rather than a
            // partial list.
            params.resp.sendResponse(response, params.resp.getErrorResponse(5002,  NmsUtil.GetString("snap.error.message")));
        }
    }

    /**
     * Creates or updates CustomSnapAssociation rows, either for one association taken from request
     * parameters or for many taken from the JSON array in "snapshotConfig".
     */
    public void setCustomSnapConfig(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // assoID is parsed before the try block and is required even in multiple mode. A missing
        // or non-numeric value therefore throws to the caller instead of producing the 5002
        // response.
        long assoID = Long.parseLong(request.getParameter("assoID"));
        // When they are absent, ondemand defaults to false, enable to true and deviceID to -1.
        Boolean onDemand = (request.getParameter("ondemand")!=null) ? (Boolean.parseBoolean(request.getParameter("ondemand"))) : false;
        Boolean isEnable = (request.getParameter("enable")!=null) ? (Boolean.parseBoolean(request.getParameter("enable"))) : true;
        String assoName = request.getParameter("assoName");
        long deviceID = (request.getParameter("deviceID")!=null) ? (Long.parseLong(request.getParameter("deviceID"))) : -1;
        try {
            if(request.getParameter("isMultiple")!=null && request.getParameter("isMultiple").equals("true")){
                JSONArray jsonArray = new JSONArray(request.getParameter("snapshotConfig"));
                // Every assoID is collected first so that all existing rows can be fetched with
                // one query before any change is made.
                Long[] assoIDs = new Long[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    assoIDs[i] = jsonObj.getLong("assoID");
                }

                DataObject dObj = DataAccess.get("CustomSnapAssociation", new Criteria(new Column("CustomSnapAssociation", "ASSOCIATIONID"), assoIDs, 8));

                // Each array element must carry assoID, ondemand, enable and assoName; a missing
                // key makes the JSON getters throw, and the catch answers error 5002.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    assoID = jsonObj.getLong("assoID");
                    onDemand = jsonObj.getBoolean("ondemand");
                    isEnable = jsonObj.getBoolean("enable");
                    assoName = jsonObj.getString("assoName");

                    // Looks up the row for this association in the DataObject already fetched, not
                    // in the database.
                    Row row = dObj.getRow("CustomSnapAssociation", new Criteria(new Column("CustomSnapAssociation", "ASSOCIATIONID"), assoID, 0));
                    if (row == null) {
                        Row snapRow = new Row("CustomSnapAssociation");
                        snapRow.set("ASSOCIATIONID", assoID);
                        snapRow.set("ONDEMAND", onDemand);
                        snapRow.set("ENABLED", isEnable);
                        snapRow.set("NAME", assoName);
                        // Rows created in multiple mode always get DEVICEID -1, whatever deviceID
                        // the request carried.
                        snapRow.set("DEVICEID", -1L);
                        dObj.addRow(snapRow);
                    } else {
                        // An existing row only has ONDEMAND and ENABLED changed; its NAME and
                        // DEVICEID are kept.
                        row.set("ONDEMAND", onDemand);
                        row.set("ENABLED", isEnable);
                        dObj.updateRow(row);
                    }
                }
                if (dObj != null && !dObj.isEmpty()) {
                    // All inserts and updates collected above are written in a single
                    // DataAccess.update call.
                    DataAccess.update(dObj);
                }
            } else {
                // In single mode the row is inserted with DataAccess.add when no row exists, or
                // else updated in place.
                DataObject dObj = DataAccess.get("CustomSnapAssociation", new Criteria(new Column("CustomSnapAssociation", "ASSOCIATIONID"), assoID, 0));
                if (dObj.isEmpty()) {
                    DataObject dObjNew = DataAccess.constructDataObject();
                    Row snapRow = new Row("CustomSnapAssociation");
                    snapRow.set("ASSOCIATIONID", assoID);
                    snapRow.set("ONDEMAND", onDemand);
                    snapRow.set("ENABLED", isEnable);
                    snapRow.set("NAME", assoName);
                    snapRow.set("DEVICEID", deviceID);
                    dObjNew.addRow(snapRow);
                    DataAccess.add(dObjNew);
                } else {
                    // Takes the first CustomSnapAssociation row of the fetched object and changes
                    // only its two flags.
                    Row snapRow = dObj.getRow("CustomSnapAssociation");
                    snapRow.set("ONDEMAND", onDemand);
                    snapRow.set("ENABLED", isEnable);
                    dObj.updateRow(snapRow);
                    DataAccess.update(dObj);
                }
            }
            params.resp.sendResponse(response, params.resp.generateResponse(NmsUtil.GetString("webclient.configuration.updatedsuccessfully")));
        } catch (Exception e) {
            e.printStackTrace();
            params.resp.sendResponse(response,params.resp.getErrorResponse(5002,  NmsUtil.GetString("snap.error.message")));
        }
    }

    /**
     * Deletes custom snapshot settings, either for the snapshots named in the comma-separated
     * "snapshotID" parameter or for all rows when the parameter is absent.
     */
    public void resetCustomSnapConfig(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) {
        try {
            if(request.getParameter("snapshotID") != null) {
                String[] snapArr = request.getParameter("snapshotID").split(",");
                long[] snapshotIDs = new long[snapArr.length];
                for (int i = 0;i < snapArr.length; i++){
                    // A non-numeric ID throws NumberFormatException, which the DataAccessException
                    // handler below does not catch.
                    snapshotIDs[i] = Long.parseLong(snapArr[i]);
                }
                SelectQuery sq = new SelectQueryImpl(new Table("Snapshot"));
                sq.addSelectColumn(new Column("Snapshot","*"));
                sq.addSelectColumn(new Column("SnapshotAssociation","*"));
                sq.addSelectColumn(new Column("CustomSnapAssociation","*"));
                // Joining Snapshot to SnapshotAssociation finds the association IDs that belong to
                // the requested snapshots; CustomSnapAssociation is joined on ASSOCIATIONID.
                sq.addJoin(new Join("Snapshot", "SnapshotAssociation", new String[]{"SNAPSHOTID"}, new String[]{"SNAPSHOTID"}, 1));
                sq.addJoin(new Join("SnapshotAssociation", "CustomSnapAssociation", new String[]{"ASSOCIATIONID"}, new String[]{"ASSOCIATIONID"}, 1));
                sq.setCriteria(new Criteria(new Column("Snapshot", "SNAPSHOTID"), snapshotIDs, 8));
                DataObject snapshotDetailsDO = DataAccess.get(sq);
                // Every SnapshotAssociation row returned causes one delete on
                // CustomSnapAssociation for its ASSOCIATIONID, so the number of deletes grows with
                // the number of associations.
                Iterator it = snapshotDetailsDO.getRows("SnapshotAssociation");
                while (it.hasNext()) {
                    Row tempLevelRow = (Row) it.next();
                    DataAccess.delete("CustomSnapAssociation", new Criteria(new Column("CustomSnapAssociation", "ASSOCIATIONID"), tempLevelRow.get("ASSOCIATIONID"), 0));
                }
            } else {
                // A null criteria is passed here to clear the custom settings of all snapshots at
                // once.
                DataAccess.delete("CustomSnapAssociation", (Criteria) null);
            }
            params.resp.sendResponse(response,params.resp.generateResponse( NmsUtil.GetString("UpdatedSuccessFully")));
        } catch (DataAccessException e) {
            // Only DataAccessException is turned into error 5002; other exceptions leave the
            // method.
            params.resp.sendResponse(response, params.resp.getErrorResponse(5002,  NmsUtil.GetString("snap.error.message")));
            e.printStackTrace();
        }
    }
}
