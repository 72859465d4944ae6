package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil;
import com.adventnet.ncm.util.NCMReportsQueryUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;

public class ComplianceRESTApiModule extends DefaultApiHandler
{

    private static final Logger LOGGER = Logger.getLogger( ComplianceRESTApiModule.class.getName());

    public Map firmVulVersionSeverityStatus(ApiRequestParams params) throws Exception{

            HashMap countMap = RESTApiQueryUtil.getInstance().getFirmVulVersionBasedSevCount(Long.valueOf(params.request.getParameter("DG_ID")),Long.valueOf(params.csUId), true);
            // The counts are read without null checks. A severity missing from countMap is sent as
            // null in both details and the widget data.
            Long criticalCount = (Long)countMap.get("Critical"), importantCount = (Long)countMap.get("Important");
            Long moderateCount = (Long)countMap.get("Moderate"), lowCount = (Long)countMap.get("Low");
             HashMap details = new HashMap();
             details.put("criticalCveCount", criticalCount);
             details.put("importantCveCount", importantCount);
             details.put("moderateCveCount", moderateCount);
             details.put("lowCveCount", lowCount);
             // Each widget entry is a list of label, count and colour. The colour order must match
             // the Color array built below.
             JSONArray widgetJson = new JSONArray( ), resultJSON = null;
             resultJSON = new JSONArray();
             resultJSON.put(NmsUtil.GetString("opu.common.CRITICAL"));
             resultJSON.put(criticalCount);
             resultJSON.put("#F34848");
             widgetJson.put(resultJSON);

             resultJSON = new JSONArray();
             resultJSON.put("Important");
             resultJSON.put(importantCount);
             resultJSON.put("#FAAD5A");
             widgetJson.put(resultJSON);

             resultJSON = new JSONArray();
             resultJSON.put("Moderate");
             resultJSON.put(moderateCount);
             resultJSON.put("#FFE89E");
             widgetJson.put(resultJSON);

             resultJSON = new JSONArray();
             resultJSON.put("Low");
             resultJSON.put(lowCount);
             resultJSON.put("#AC4CAB");
             widgetJson.put(resultJSON);

             details.put("Data", widgetJson);
             details.put("totalCount", countMap.get("totalCount"));
              details.put("Label", NmsUtil.GetString("ncm.firmvuln.firmversions.count"));
             details.put("DescriptionName", NmsUtil.GetString("ncm.firmvuln.firmversions.title"));
             JSONArray colorJson = new JSONArray();
            colorJson.put("#F34848");
            colorJson.put("#FAAD5A");
            colorJson.put("#FFE89E");
            colorJson.put("#AC4CAB");
            details.put("Color", colorJson);

            HashMap exploitCountMap = (HashMap)countMap.get("exploitCountMap");
            // Any severity with no exploits falls back to 0 through getOrDefault. This requires
            // exploitCountMap itself to be present in countMap.
            details.put("exploitCriticalCount", exploitCountMap.getOrDefault("Critical",0));
            details.put("exploitImportantCount", exploitCountMap.getOrDefault("Important",0));
            details.put("exploitModerateCount", exploitCountMap.getOrDefault("Moderate",0));
            details.put("exploitLowCount", exploitCountMap.getOrDefault("Low",0));
            return details;
    }

    public void getFirmVulVersionDashTable(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{

        HashMap details = new HashMap();
        JQGridRequestParams jqParams = (JQGridRequestParams)params;
        details.put("page", jqParams.ctx.pageNumber);
        boolean isHighSev = false;
        String severity = params.request.getParameter("SEVERITY");
        ArrayList toRet = new ArrayList();
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        Column vendorCol = new Column("NCMVendor", "VENDORNAME");
        Column versionCol = new Column("NCMResource", "OSVERSION");
        Column resourceIdCol = new Column("VULNERABLEDEVICES", "RESOURCEID");
        Column vendorIdCol = new Column("NCMVendor", "VENDORID");
        Column vulid = new Column("VULNERABLEDEVICES","VULID");
        SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
        sq.addSelectColumn(vendorCol);
        sq.addSelectColumn(versionCol);
        sq.addSelectColumn(resourceIdCol);
        sq.addSelectColumn(vendorIdCol);
        sq.addSelectColumn(vulid);

        try{
            // The device group filter is only added when DG_ID is present. Any failure while
            // resolving the group is printed and skipped, and the query then goes on without the
            // group filter.
            if(params.request.getParameter("DG_ID")!=null){
                Long dg_id = Long.valueOf(params.request.getParameter("DG_ID"));
                long queryId = DeviceChooserUtil.getInstance().getDeviceGroupSelectQueryID(dg_id);
                List resIdList = DeviceChooserUtil.getInstance().getAssociatedResourceIdsUsingSQForUser(Long.valueOf(queryId), Long.valueOf(params.csUId));
                // Operator 8 is used throughout this class with an array of values, as an "in
                // list" match on resource IDs.
                Criteria dgCriteria = new Criteria(new Column("NCMResource","RESOURCEID"),(Long[])resIdList.toArray(new Long[resIdList.size()]),8);
                sq.setCriteria(dgCriteria);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(Long.valueOf(params.csUId));
        // Rows are limited to resources the user can access. If the user has no resources, the
        // array is empty.
        Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
        // Combines this check with the device group criteria, if any. Search, severity, time and
        // state filters are joined in later.
        sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(),resourceIdCri, null));

        Criteria searchCriteria = jqParams.ctx.getSearchCriteria();

        Join join1 = new Join("VULNERABLEDEVICES", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"},2);
        sq.addJoin(join1);
        Join join2 = new Join("NCMResource","NCMResourcesInfo",new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"},2);
        sq.addJoin(join2);
        Join join3 = new Join("NCMResourcesInfo","NCMVendorDevice",new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"},2);
        sq.addJoin(join3);
        Join join4 = new Join("NCMVendorDevice","NCMVendor",new String[]{"VENDORID"}, new String[]{"VENDORID"},2);
        sq.addJoin(join4);
        Join join6 = new Join("VULNERABLEDEVICES","NCMFVVULNERABILITYDETAILS",new String[]{"VULID"},new String[]{"VULID"},2);
        sq.addJoin(join6);
        Join join7 = new Join("NCMFVVULNERABILITYDETAILS","NCMFVSeverityDetails",new String[]{"SEVERITYID"},new String[]{"SEVERITYID"},2);
        sq.addJoin(join7);
        // With no SEVERITY parameter, the query joins the per-device severity holder. isHighSev
        // then tells getCriFirmVulnDet to filter on that table rather than on a single severity.
        if(severity == null)
        {
            Join join5 = new Join("NCMResource","NCMFirmVulDeviceSeverityHolder",new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"},2);
            sq.addJoin(join5);
            isHighSev = true;
        }

        // The search and severity criteria are merged with the criteria built so far. They are not
        // a replacement, so the access and group limits still apply.
        sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(searchCriteria,RESTApiQueryUtil.getInstance().getCriFirmVulnDet(params.request, severity,Long.valueOf(params.csUId), isHighSev),sq.getCriteria()));
        if(jqParams.ctx.getSortColumn() != null){
            sq.addSortColumn(jqParams.ctx.getSortColumn());
        }else{
            sq.addSortColumn((new SortColumn("NCMVendor","VENDORNAME",true)));
        }
        // Adding the criteria for time duration
       if(params.request.getParameter("TIME_DURATION") != null){
           Criteria timeCriteria = NCMReportsQueryUtil.getFvTimeCriteria(req,"VULNERABLEDEVICES","DISCOVERYTIME");
           sq.setCriteria(RESTApiQueryUtil.getCriteria(sq.getCriteria(),timeCriteria));
       }

       // Applied last, after all criteria are set, so the state filter operates on the final
       // criteria of the query.
       NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);

       // Both maps are LinkedHashMaps, so table rows keep the order in which keys first appear.
       // That follows the sort column added above.
       LinkedHashMap<String,HashSet> vulnDetails = new LinkedHashMap<>();
       LinkedHashMap<String,HashSet> devicesDet = new LinkedHashMap<>();

        try{
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq,conn);
            while(ds.next()){
                String vendorNameStr = (String) ds.getAsString("VENDORNAME");
                String osVersionStr = (String) ds.getAsString("OSVERSION");
                // Rows are grouped by vendor and OS version joined with "__". The loop below
                // splits the key back on that same separator, so both places must change together.
                String key = vendorNameStr+"__"+osVersionStr;

                // Each group keeps sets, so a VULID or RESOURCEID that repeats across joined rows
                // is counted once. The counts become distinct vulnerabilities and distinct devices
                // per vendor and version.
                HashSet vulnList = new HashSet();
                if(vulnDetails.containsKey(key))
                    vulnList = vulnDetails.get(key);
                vulnList.add(ds.getAsLong("VULID"));
                vulnDetails.put(key, vulnList);

                HashSet deviceList = new HashSet();
                if(devicesDet.containsKey(key))
                    deviceList = devicesDet.get(key);
                deviceList.add(ds.getAsLong("RESOURCEID"));
                devicesDet.put(key,deviceList);


            }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception getFirmVulVersionDashTable is:", e);
            e.printStackTrace();
        }finally{
        NCMServerUtil.closeDataSet(ds);
        NCMServerUtil.closeConnection(conn);
    }

    // Every key in devicesDet is also in vulnDetails, because the loop above fills both maps for
    // each row. The vulnDetails lookup below therefore never returns null.
    if(!devicesDet.isEmpty()){
        for(String key : devicesDet.keySet()){
            HashMap currMap = new HashMap();
            // The limit of -1 keeps trailing empty strings, so a key whose OS version is empty
            // still splits into two parts and val[1] exists. A vendor name that itself contains
            // "__" would split at the wrong place.
            String val[] = key.split("__", -1);
            ArrayList rowList = new ArrayList();
            rowList.add(val[0]);
            rowList.add(val[1]);
            rowList.add((int)(vulnDetails.get(key).size()));
            rowList.add((int)(devicesDet.get(key).size()));
            currMap.put("cell",rowList);
            toRet.add(currMap);
        }
    }
    List finalModList = new ArrayList();

    try{
        int totalRec = toRet.size();
        jqParams.ctx.processPagingContext(totalRec);
        details.put("records",String.valueOf(totalRec));
        details.put("total",jqParams.ctx.totalPages);
        Range range = jqParams.ctx.getRange();
        int startInd=range.getStartIndex();
        int totalObjects=range.getNumberOfObjects();
        int lastInd=startInd-1+totalObjects;
        int listSize = toRet.size();
        // Converts the one-based paging range to a subList window, and clamps the end to the list
        // size so the last page can be short. Example: start 21 with 20 objects gives subList(20,
        // 40), or subList(20, 33) when only 33 rows exist. If the start lies past the end, subList
        // throws, the empty catch swallows it, and "rows" goes out as an empty list.
        finalModList = toRet.subList(startInd-1,lastInd>listSize?listSize:lastInd);
    }catch(Exception e){}

    details.put("rows",finalModList);

    params.resp.sendMapResponse(params, details);

    }

    public void getFirmVulHighVulDeviceDashTable(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{

        HashMap finalRowsMap = new HashMap();
        HashMap eachRowMap = new HashMap();
        LinkedList ListOfHashMaps = new LinkedList();
        List currRowList = new ArrayList();

        JQGridRequestParams jqParams = (JQGridRequestParams)params;
        finalRowsMap.put("page", jqParams.ctx.pageNumber);
        Long loginId = (Long)params.csUId;

        try{

            Column resourceNameCol =new Column("NCMResource","RESOURCENAME");
            Column vendorNameCol = new Column("NCMVendor","VENDORNAME");
            Column osVerCol = new Column("NCMResource","OSVERSION");
            Column rIdCol = new Column("NCMResource","RESOURCEID");

             SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
             sq.addSelectColumn(resourceNameCol);
             sq.addSelectColumn(vendorNameCol);
             sq.addSelectColumn(osVerCol);
             sq.addSelectColumn(rIdCol);


            Join join1 = new Join("VULNERABLEDEVICES", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"},2);
            sq.addJoin(join1);

            Join join2 = new Join("VULNERABLEDEVICES","NCMResourcesInfo",new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"},2);
            sq.addJoin(join2);

            // Joins to vendor tables use type 1, while others use 2. A device without a vendor
            // mapping is then handled differently from one missing the required tables.
            Join join3 = new Join("NCMResourcesInfo","NCMVendorDevice",new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"},1);
            sq.addJoin(join3);

            Join join4 = new Join("NCMVendorDevice","NCMVendor",new String[]{"VENDORID"}, new String[]{"VENDORID"},1);
            sq.addJoin(join4);

            Join join6 = new Join("NCMResource","NCMFirmVulDeviceSeverityHolder",new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"},2);
            sq.addJoin(join6);

             Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
             Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), 8);

            // Paging is pushed into the query here, sorted by resource name. finalRowsMap receives
            // the paging fields, unlike the in-memory paging in getFirmVulVersionDashTable.
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMResource", jqParams, finalRowsMap, new Column("NCMResource", "RESOURCENAME"), true);
            List list = new ArrayList();
            list.add(resourceNameCol);
            list.add(vendorNameCol);
            list.add(osVerCol);
            list.add(rIdCol);
            // Groups by device, so COUNT is the number of vulnerability rows per device. It is not
            // a distinct count.
            sq.setGroupByClause(new GroupByClause(list));
            Column countColumn = new Column("VULNERABLEDEVICES", "VULID").count();
            countColumn.setColumnAlias("COUNT");
            sq.addSelectColumn(countColumn);


            Connection conn = null;
            DataSet ds = null;
            RelationalAPI relapi = RelationalAPI.getInstance();
            String[] highSevArr = {"Critical", "Important"};
            // Only devices whose held severity is Critical or Important are listed.
            Criteria highSevCri = new Criteria(new Column("NCMFirmVulDeviceSeverityHolder", "SEVERITY"), (Object) highSevArr, 8, false);
            sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(),highSevCri,resourceIdCri));

            NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
            try
            {
                conn = relapi.getConnection();
                ds = relapi.executeQuery(sq, conn);
                while(ds.next())
                {
                    eachRowMap=new HashMap();
                    currRowList=new ArrayList();
                    currRowList.add(ds.getValue("RESOURCEID"));
                    currRowList.add(ds.getValue("RESOURCENAME"));
                    currRowList.add(ds.getValue("VENDORNAME"));
                    currRowList.add(ds.getValue("OSVERSION"));
                    // The cast assumes the database returns COUNT as an Integer. Another numeric
                    // type would throw, and the error would be caught and printed.
                    currRowList.add((Integer)ds.getValue("COUNT"));
                    eachRowMap.put("cell",currRowList);
                    ListOfHashMaps.add(eachRowMap);

                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                 NCMServerUtil.closeDataSet(ds);
                 NCMServerUtil.closeConnection(conn);
            }
            finalRowsMap.put("rows", ListOfHashMaps);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception in getFirmwareVulnerabilityDashBoardTable==> "+e);
            e.printStackTrace();
        }

        params.resp.sendMapResponse(params, finalRowsMap);
    }

    public void getFirmVulDashDataCount(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{

        HashMap details = new HashMap();
        Long loginId = (Long)params.csUId;

        Connection conn = null;
        DataSet ds = null;
        RelationalAPI relapi = RelationalAPI.getInstance();
        SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
        sq.addSelectColumn(new Column("VULNERABLEDEVICES","RESOURCEID"));
        sq.addSelectColumn(new Column("VULNERABLEDEVICES","VULID"));

        Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
        Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
        sq.setCriteria(resourceIdCri);

        // Sets give the number of distinct vulnerabilities and distinct affected devices across
        // all visible rows.
        HashSet<Long> vulIdList = new HashSet<>();
        HashSet<Long> resourceIdList = new HashSet<>();

        NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
        try{
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq,conn);
            while(ds.next()){
                vulIdList.add(ds.getAsLong("VULID"));
                resourceIdList.add(ds.getAsLong("RESOURCEID"));
            }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception in getFirmVulDashDataCount==> "+e);
            e.printStackTrace();
        }finally{
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        details.put("vulerabilityCount",vulIdList.size());
        details.put("deviceCount",resourceIdList.size());
        details.put("exploitCount",NCMFirmwareVulnerabilityUtil.getInstance().getExploitableVuln(loginId).size());

        params.resp.sendMapResponse(params, details);
    }

    public void getFirmVulDiscoverDashWidgetCount(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{

        HashMap details = new HashMap();
        Long loginId = (Long)params.csUId;
        Long totalCount = 0l;
        SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
        // Counts distinct VULIDs, so a vulnerability found on several devices is counted once.
        Column countCol = (new Column("VULNERABLEDEVICES","VULID")).distinct().count();
        countCol.setColumnAlias("count");
        sq.addSelectColumn(countCol);
        Criteria timeCri = NCMReportsQueryUtil.getFvTimeCriteria(req,"VULNERABLEDEVICES","DISCOVERYTIME");
        // When the request carries no time range, the count defaults to the last 7 days. Operators
        // 4 and 6 bound DISCOVERYTIME from the start and end of that window. getTimeDuration is
        // expected to return "start,end" in epoch milliseconds, which are passed to Timestamp.
        if(timeCri == null){
            HashMap map = new HashMap();
            map.put("IS_PREDEFINED", true);
            map.put("PREDEFINED_TIME", "last_7_days");
            String timeDuration = RESTApiQueryUtil.getInstance().getTimeDuration(map);
            String[] values = timeDuration.split(",");
            Long startTime = Long.parseLong(values[0]);
            Long endTime = Long.parseLong(values[1]);
            timeCri = new Criteria(new Column("VULNERABLEDEVICES","DISCOVERYTIME"), new Timestamp(startTime), 4);
            timeCri = timeCri.and(new Criteria(new Column("VULNERABLEDEVICES","DISCOVERYTIME"), new Timestamp(endTime), 6));
        }

        Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
        Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
        sq.setCriteria(RESTApiQueryUtil.getCriteria(sq.getCriteria(),resourceIdCri,timeCri));
        NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try{
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq,conn);
            // An aggregate query returns one row. If the query fails, the count stays 0.
            if(ds.next()){
               totalCount =  (Long)ds.getAsLong("count");
            }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE,"#### NCM FV Exception getFirmVulDiscoverDashWidgetCount details==>"+e);
            e.printStackTrace();
        }finally{
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        details.put("VulCount",(Long)totalCount);
        params.resp.sendMapResponse(params,details);
}
    public void requestFirmVulDataUpdate(ApiRequestParams params,HttpServletRequest req,HttpServletResponse res) throws Exception {
            // Delegates to the inherited requestVulDataUpdate and sends its map as the response.
            params.resp.sendMapResponse(params,requestVulDataUpdate(params));
    }

}
