package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.util.LicenseUtil;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.NCMSelectQueryUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.db.NCMDataSetHandler;
import com.adventnet.ncm.db.NCMDataSource;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnEnterpriseManager;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMReportsQueryUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ComplianceRESTApiModule extends DefaultApiHandler {

    private static final Logger LOGGER = Logger.getLogger(ComplianceRESTApiModule.class.getName());

    /**
     * Returns one page of firmware vulnerabilities visible to the caller. The request must supply
     * SEVERITY, pageNo and viewsPerPage: SEVERITY is split before the try block, so a missing
     * value fails outside the handler here.
     */
    public void getFirmVulnDetails(ApiRequestParams params, final HttpServletRequest req, final HttpServletResponse res) throws java.lang.Exception {
        LinkedHashMap<Long, HashMap<String, Object>> vul_details = new LinkedHashMap<Long, HashMap<String, Object>>();
        Long loginId = params.csUId;
        HashMap result_map = new HashMap<>();
        HashMap eachRowMap = new HashMap();
        LinkedList rows_list = new LinkedList();
        NCMDataSetHandler ds = null;

        String[] selected_sev = params.request.getParameter("SEVERITY").split(",");        
        boolean isExploit = Boolean.valueOf(params.request.getParameter("EXPLOIT"));
        
        try {
            int page_no = Integer.parseInt(params.request.getParameter("pageNo"));
            int views_per_page = Integer.parseInt(params.request.getParameter("viewsPerPage"));
            String search_key = params.request.getParameter("searchkey");

            HashMap<Long, ArrayList<String>> urlDetails = new HashMap<Long, ArrayList<String>>();
            Criteria resourceIdCri = null;

            Column cveIdCol = new Column("NCMFVVULNERABILITYDETAILS", "CVEID");
            Column baseScoreCol = new Column("NCMFVVULNERABILITYDETAILS", "BASESCORE2");
            Column severityNameCol = new Column("NCMFVSeverityDetails", "SEVERITYNAME");
            Column vulIdCol = new Column("NCMFVVULNERABILITYDETAILS", "VULID");
            Column summaryCol = new Column("NCMFVVULNERABILITYDETAILS", "SUMMARY");
            // Distinct count of affected devices per grouped vulnerability. The alias
            // TOTAL_DEVICES is the name the row loop reads it back by.
            Column device_count_column = new Column("VULNERABLEDEVICES", "RESOURCEID").distinct().count();

            device_count_column.setColumnAlias("TOTAL_DEVICES");

            SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));

            sq.addSelectColumn(cveIdCol);
            sq.addSelectColumn(baseScoreCol);
            sq.addSelectColumn(severityNameCol);
            sq.addSelectColumn(vulIdCol);
            sq.addSelectColumn(summaryCol);
            sq.addSelectColumn(device_count_column);

            Join join1 = new Join("VULNERABLEDEVICES", "NCMFVVULNERABILITYDETAILS", new String[]{"VULID"}, new String[]{"VULID"}, 2);
            sq.addJoin(join1);

            Join join2 = new Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[]{"SEVERITYID"}, new String[]{"SEVERITYID"}, 2);
            sq.addJoin(join2);
            RESTApiQueryUtil.getInstance().addSqlVulType(sq);

            List list = new ArrayList();
            list.add(cveIdCol);
            list.add(baseScoreCol);
            list.add(severityNameCol);
            list.add(summaryCol);
            list.add(vulIdCol);
            list.add(new Column("NCMCVETypeDetails", "TYPENAME"));
            sq.setGroupByClause(new GroupByClause(list));

            Criteria sev_criteria = null;

            // A lone "all" (any case) disables the severity filter. Any other list, including one
            // that mixes "all" with real names, is matched as given against SEVERITYNAME.
            if (!(selected_sev.length == 1 && selected_sev[0].equalsIgnoreCase("all"))) {
                sev_criteria = new Criteria(new Column("NCMFVSeverityDetails", "SEVERITYNAME"), selected_sev, 8, false);                
            }
            
            Criteria exploit_cri = null;
            if (isExploit) {
                exploit_cri = new Criteria(new Column("VULNERABLEDEVICES", "VULID"), NCMFirmwareVulnerabilityUtil.getInstance().getExploitableVuln(loginId).toArray(), 8);
            }
            Map map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
            // Results are limited to devices the logged-in user can see: the keys of the user's
            // available-resource map.
            resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), map.keySet().toArray(), 8);
            RESTApiQueryUtil.getInstance();
            // Severity, resource and exploit criteria are combined by getCriteria. Severity and
            // exploit stay null when unused, so only the filters that apply take part.
            sq.setCriteria(RESTApiQueryUtil.getCriteria(sev_criteria, resourceIdCri, exploit_cri));

            Criteria cveCri = null;

            if (search_key != null && !search_key.equals("")) {
                cveCri = new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"), search_key, 12, false);                
                // The search text is matched against CVEID only and is ANDed onto the existing
                // criteria, so it only ever narrows the result.
                sq.setCriteria(sq.getCriteria().and(cveCri));
            }

            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "BASESCORE2", false));
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "CVEID", true));

            NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
            Criteria timeCri = null;
            if(params.request.getParameter("TIME_DURATION")!= null) {
                timeCri = NCMReportsQueryUtil.getFvTimeCriteria(req, "VULNERABLEDEVICES", "DISCOVERYTIME");
            }
            // The time window applies only when TIME_DURATION is sent. Otherwise timeCri is null
            // and the criteria stay as they were.
            sq.setCriteria(RESTApiQueryUtil.getCriteria(sq.getCriteria(), timeCri));
            
            // Paging details are computed from the query as it stands here, with every filter
            // applied but no VULID limit. The page's VULID list is added only afterwards, so
            // total_rec counts all matches while the main query returns just this page.
            HashMap paging_details = NCMFirmwareVulnerabilityUtil.getInstance().getPagingDetails(sq, page_no, views_per_page);
            LinkedHashSet<Long> supported_vul_list = (LinkedHashSet) paging_details.get("vulid_list");
            // This narrows the main query to the VULIDs chosen for the requested page. It has to
            // come after getPagingDetails, or total_rec would count only one page.
            sq.setCriteria(RESTApiQueryUtil.getCriteria(sq.getCriteria(), new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "VULID"), supported_vul_list.toArray(), 8)));

            try {
                ds = NCMDataSource.getInstance().executeQuery(sq);

                while (ds.next()) {
                    Long vulid = ds.getAsLong("VULID");
                    HashMap cve_map = new HashMap();
                    String vul_type = ds.getAsString("TYPENAME");

                    // GROUP BY includes TYPENAME, so one vulnerability comes back as one row per
                    // CVE type. The first row for a VULID fills every field, and later rows only
                    // add their type to the VULTYPE set.
                    if (vul_details.containsKey(vulid)) {
                        if (vul_type != null) {
                            cve_map = (HashMap) vul_details.get(vulid);
                            HashSet vul_type_list = (HashSet) cve_map.get("VULTYPE");
                            vul_type_list.add(vul_type);
                            cve_map.put("VULTYPE", vul_type_list);
                        }
                    } else {
                        cve_map.put("CVEID", ds.getAsString("CVEID"));
                        cve_map.put("BASESCORE", ds.getValue("BASESCORE2"));
                        cve_map.put("SEVERITY", ds.getAsString("SEVERITYNAME"));
                        cve_map.put("DEVICE_COUNT", ds.getValue("TOTAL_DEVICES"));
                        cve_map.put("SUMMARY", ds.getAsString("SUMMARY"));

                        HashSet vul_type_list = new HashSet();
                        if (vul_type != null) {
                            vul_type_list.add(vul_type);
                        }

                        cve_map.put("VULTYPE", vul_type_list);
                    }
                    // Re-putting an existing key keeps its first insertion position in the
                    // LinkedHashMap, so the output keeps the query's sort order of score
                    // descending, then CVE id.
                    vul_details.put(vulid, cve_map);
                }
                urlDetails = NCMFirmwareVulnerabilityUtil.getInstance().getReferenceLinks(vul_details.keySet().toArray());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ds.close();
            }

            // The exploitable set is fetched again here, independently of the EXPLOIT filter, so
            // every row reports its exploit flag even when no filter was requested.
            HashSet<Long> exploiatble_vulns = NCMFirmwareVulnerabilityUtil.getInstance().getExploitableVuln(loginId);

            for (Long vulid : vul_details.keySet()) {
                HashMap cve_map = (HashMap) vul_details.get(vulid);
                eachRowMap = new HashMap();

                eachRowMap.put("cveid", cve_map.get("CVEID"));
                eachRowMap.put("basescore", cve_map.get("BASESCORE"));
                eachRowMap.put("severity", cve_map.get("SEVERITY"));
                eachRowMap.put("exploit", exploiatble_vulns.contains(vulid));
                eachRowMap.put("devicecount", cve_map.get("DEVICE_COUNT"));
                eachRowMap.put("vulType", cve_map.get("VULTYPE"));

                ArrayList<String> urls = urlDetails.get(vulid);
                // Vulnerabilities with no reference links get an empty list instead of null, so
                // "url" is always a list.
                urls = urls != null ? urls:new ArrayList();
                eachRowMap.put("url", urls);
                // The flag is true only when a vulnerability has more than 8 reference links. For
                // example, 9 links gives true and 8 gives false.
                eachRowMap.put("truncateLinks", urls.size() > 8);

                eachRowMap.put("summary", cve_map.get("SUMMARY"));
                eachRowMap.put("vulid", vulid);

                rows_list.add(eachRowMap);
            }
            result_map.put("details", rows_list);
            result_map.put("total_rec", paging_details.get("total_rec"));
            // "records" is the number of rows on this page, while "total_rec" comes from the
            // paging details.
            result_map.put("records", rows_list.size());
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "######### Exception in getting getFirmVulnDetails ==> " + e);
            e.printStackTrace();
        }

        // The response is always sent. After an exception it carries whatever result_map held at
        // that point, possibly nothing.
        params.resp.sendMapResponse(params, result_map);
    }

    /**
     * Lists the devices the caller can see that are affected by one vulnerability, sorted by
     * resource id. The vulId parameter must be a numeric string.
     */
    public void getNCMFirmwareVulListAllSubGrid(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {

        Long vulId = new Long(params.request.getParameter("vulId"));
        Long loginId = params.csUId;

        HashMap details = new HashMap();

        RelationalAPI relapi = RelationalAPI.getInstance();

        Connection conn = null;
        DataSet ds = null;

        SelectQuery sq = new SelectQueryImpl(new Table("NCMFVVULNERABILITYDETAILS"));

        sq.addSelectColumn(new Column("VULNERABLEDEVICES", "RESOURCEID"));
        sq.addSelectColumn(new Column("VULNERABLEDEVICES", "Vulnerable_devices_ID"));
        sq.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
        sq.addSelectColumn(new Column("VULNERABLEDEVICES", "STATE"));
        sq.addSelectColumn(new Column("NCMResource", "SERIES"));
        sq.addSelectColumn(new Column("NCMResource", "MODEL"));
        sq.addSelectColumn(new Column("NCMResource", "OSVERSION"));
        sq.addSelectColumn(new Column("NCMVendor", "VENDORNAME"));


        Join join1 = new Join("NCMFVVULNERABILITYDETAILS", "VULNERABLEDEVICES", new String[]{"VULID"}, new String[]{"VULID"}, 2);
        sq.addJoin(join1);
        Join join2 = new Join("VULNERABLEDEVICES", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
        sq.addJoin(join2);
        Join join4 = new Join("NCMResource", "NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
        sq.addJoin(join4);
        Join join5 = new Join("NCMResourcesInfo", "NCMVendorDevice", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 2);
        sq.addJoin(join5);
        Join join6 = new Join("NCMVendorDevice", "NCMVendor", new String[]{"VENDORID"}, new String[]{"VENDORID"}, 2);
        sq.addJoin(join6);

        // The VULID match and the user's resource restriction are ANDed, so devices outside the
        // user's scope never appear even for a valid vulId.
        Criteria criteria = new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "VULID"), vulId, 0);
        Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
        Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
        sq.setCriteria(criteria.and(resourceIdCri));
        sq.addSortColumn(new SortColumn("NCMResource", "RESOURCEID", true));
        NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
        ArrayList toRetList = new ArrayList();
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);

            while (ds.next()) {
                HashMap map = new HashMap();

                String deviceId = ds.getAsString("RESOURCEID");

                map.put("vulid", ds.getAsString("Vulnerable_devices_ID"));
                map.put("HostName", ds.getAsString("RESOURCENAME"));
                map.put("Vendor", ds.getAsString("VENDORNAME"));
                map.put("Version", ds.getAsString("OSVERSION"));
                map.put("STATE", ds.getAsString("STATE"));
                map.put("Series", ds.getAsString("SERIES"));
                map.put("Model", ds.getAsString("MODEL"));
                map.put("resourceID", deviceId);

                // The probe name is added only on a valid enterprise installation when the server
                // role is 1. Otherwise the key is absent from each row.
                if (NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1) {
                    map.put("PROBENAME", NCMEEUtil.getInstance().getProbeForDevice(String.valueOf(deviceId)));
                }

                toRetList.add(map);
            }
            details.put("Result", toRetList);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "CANNOT GET getNCMFirmwareVulnerabilitySubGrid " + e);
            e.printStackTrace();
        } finally {
            // The dataset and connection are closed in this order whether or not the query failed.
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        params.resp.sendMapResponse(params, details);
    }
    
    /**
     * Reports the last firmware-vulnerability data sync status and the next scheduled run. It also
     * reports whether a sync may run, based on the AMS licence and a system property.
     */
    public void getFVLastUpdatedDetails(ApiRequestParams params, final HttpServletRequest req, final HttpServletResponse res) throws java.lang.Exception {
        HashMap details = new HashMap();
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        try {
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            DataSet ds = null;

            SelectQuery sq = NCMSelectQueryUtil.getFirmVulnSyncDetailsSQ();
            try {
                conn = relapi.getConnection();
                ds = relapi.executeQuery(sq, conn);

                // Only the first row of the sync-details query is used.
                if (ds.next()) {
                    String updateStatus = ds.getAsString("STATUS");
                    String statusMsg = "";

                    // statusMsg is set only while the status is INPROGRESS. On a valid enterprise
                    // installation with server role 1, a running probe data transfer takes
                    // priority for the message.
                    if (updateStatus.equals("INPROGRESS")) {
                        statusMsg = NmsUtil.GetString("ncm.firmvuln.db_update_inprogress");
                        if (NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1 && NCMFirmVulnEnterpriseManager.getInstance().isDumpDataTransferRunning()) {
                            statusMsg = NmsUtil.GetString("ncm.firmvuln.probe.data.transfer_inprogress");
                        }
                        details.put("statusMsg", statusMsg);
                    }
                    details.put("lastUpdateStatus", updateStatus);

                    Long lastUpdateTime = ds.getAsLong("LastUpdatedTime");                  

                    details.put("lastUpdateTime", RESTApiQueryUtil.getInstance().getDateFromEpoch(lastUpdateTime));
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "############CANNOT GET getFVLastUpdatedDetails " + e);
                e.printStackTrace();
            } finally {
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }

            sq = new SelectQueryImpl(new Table("Task_Input"));
            sq.addSelectColumn(new Column("Task_Input", "*"));
            sq.addSelectColumn(new Column("Schedule", "*"));

            sq.addJoin(new Join("Task_Input", "Schedule",
                                new String[]{"SCHEDULE_ID"}, new String[]{"SCHEDULE_ID"},
                                2));
            Criteria criteria = new Criteria(new Column("Schedule", "SCHEDULE_NAME"),
                                             "NCMFirmwareVulnerabilitydetails", 0);
            sq.setCriteria(criteria);

            DataObject dObj = persistence.get(sq);
            // The next-run time is reported only if a schedule named
            // NCMFirmwareVulnerabilitydetails exists. If there are several task rows, only the
            // first is used.
            if (dObj.containsTable("Task_Input")) {
                Row row = dObj.getFirstRow("Task_Input");
                Timestamp nextRunTime = (Timestamp) row.get("SCHEDULE_TIME");
                HashMap dateTimeDetails = RESTApiQueryUtil.getInstance().getDateFromEpochForUpdateDetailsFV(nextRunTime.getTime());

                details.put("nextUpdateTime_monthDay", dateTimeDetails.get("dateYr"));
                details.put("nextUpdateTime_time", dateTimeDetails.get("time"));
            }
            String skipFirmwareSync = SystemProperties.getInstance().get("ncm.creator.skipFirmwareSync");
            // An expired AMS licence takes precedence over the skip property. Either one sets
            // isSuccess false and replaces any statusMsg set above.
            if (LicenseUtil.getInstance().isModuleExpired("AMS")) {
                LOGGER.info("### Skipping Firmware sync with creator. License check failed ###");
                details.put("isSuccess", false);
                details.put("statusMsg", NmsUtil.GetString("ncm.fw.licenseCheck.fail"));
            } else if (skipFirmwareSync != null && skipFirmwareSync.equals("true")) {	
		LOGGER.info("### Skipping Firmware sync with creator. Firmware Sync is disabled ###");	
                details.put("isSuccess", false);	
                // Admin-server users and other users get different messages for the same disabled
                // state.
                if(NCMUserMgmtUtil.getInstance().isAdminServer(params.userId)){	
                    details.put("statusMsg", NmsUtil.GetString("ncm.fw.sync.disable"));	
		}else{	
                    details.put("statusMsg", NmsUtil.GetString("ncm.fw.sync.disable.unAuthorized"));	
		}
            } else{
                details.put("isSuccess", true);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error in getting NCMFIRMVULNDETAILS ==> " + e);
            e.printStackTrace();
        }
        
        // This is added outside the try block, so it is present even when the lookups above fail.
        // It defaults to "false" when the property is unset.
        details.put("stratusConnFailure",SystemProperties.getInstance().get("ncm.stratus.connectionFailure","false"));
        params.resp.sendMapResponse(params, details);
    }

    /**
     * Sets the daily firmware-vulnerability update time from newTime, given as "HH:mm". The next
     * run is today if that time is still ahead, otherwise tomorrow.
     */
    public void setFirmwareVulnerabilityPeriodicUpdateTime (ApiRequestParams params, final HttpServletRequest req, final HttpServletResponse res) throws java.lang.Exception{
        UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("fv_update_db_time");
        HashMap details = new HashMap();
        boolean isSuccess = true;
        String newTime = params.request.getParameter("newTime");
        String newFormedDateTime=null;
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            String currTimeDate = dateFormatter.format(new Date(System.currentTimeMillis()));
            String[] currTimeDateArr = currTimeDate.split(" ");
            String[] currTime=currTimeDateArr[1].split(":"); //hh:mm:ss
            int currHr = Integer.parseInt(currTime[0]);
            int currMin = Integer.parseInt(currTime[1]);
            // Both times are compared as minutes since midnight. For example, a current time of
            // 09:05 gives 545 and newTime "14:30" gives 870.
            int currTimeInMins = (currHr*60) + currMin;
            String[] uiTime=newTime.split(":"); //HH:mm
            int uiHr = Integer.parseInt(uiTime[0]);
            int uiMin = Integer.parseInt(uiTime[1]);
            int uiTimeInMins = (uiHr*60) + uiMin;
            // Only a strictly later time stays on today. An equal time, such as both at 14:30,
            // moves to tomorrow.
            if(currTimeInMins < uiTimeInMins)  {
                // Hour and minute are appended as plain ints without zero padding, so "07:05"
                // yields "7:5:00".
                newFormedDateTime = currTimeDateArr[0] + " "+uiHr+":"+uiMin+":00";
            }
            else {
                Date dt = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dt);
                // Calendar.add rolls over month and year ends, e.g. Dec 31 plus 1 day gives Jan 1
                // of the next year.
                calendar.add(Calendar.DATE, 1);
                dt = calendar.getTime();
                String [] currDateArr = dateFormatter.format(dt).split(" ");
                newFormedDateTime = currDateArr[0] + " "+uiHr+":"+uiMin+":00";
            }
            // The local schedule is updated before it is distributed, and a failure while
            // distributing is caught separately so it does not undo the local update.
            RESTApiQueryUtil.getInstance().updateFirmwareVulnerabilityScheduleTime(newFormedDateTime, uiTimeInMins);
            if(NmsUtil.getServerRole() == 1 && NCMEEUtil.getInstance().isValidInstallation()) {
                try {
                    NCMEEDataCollector.getInstance().distributeFirmwareVulnerabilityScheduleTime(newFormedDateTime, uiTimeInMins);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }                        
        }
        catch(ParseException e) {
            isSuccess = false;
            e.printStackTrace();
        }
        // The stored string is parsed back so the response shows it as "MMM dd, yyyy HH:mm:ss".
        Date date = dateFormatter.parse(newFormedDateTime);
        details.put("nextScheduleTime",new SimpleDateFormat("MMM dd, yyyy HH:mm:ss").format(date));
        details.put("isSuccess",isSuccess);
        try {
                // The audit entry is written after the response details are built, and a failure
                // there does not stop the response.
                ImportUsersUtil.userAudit(params.userName, "N/A", ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr())
                                  ,"", NmsUtil.GetString("ncm.firmvuln.schedule.updated"));
            }catch (Exception e) {
                e.printStackTrace();
            }
        params.resp.sendMapResponse(params, details);
    }
}
