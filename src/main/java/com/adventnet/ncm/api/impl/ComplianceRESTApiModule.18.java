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
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;

public class ComplianceRESTApiModule extends DefaultApiHandler {

    private static final Logger LOGGER = Logger.getLogger(ComplianceRESTApiModule.class.getName());

    /**
     * Method to get CVE based severity status
     *
     * @param params -- ApiRequestParams object
     *
     * @return returns Map containing severities and counts for firmware vulnerability
     */
    public Map firmVulCveSeverityStatus(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        Long loginId = params.csUId;
        HashMap countMap = (HashMap) RESTApiQueryUtil.getInstance().getFirmVulCveBasedSevCount(Boolean.valueOf(params.request.getParameter("EXPLOIT")), loginId);
        Long criticalCount = 0L;
        Long importantCount = 0L;
        Long moderateCount = 0L;
        Long lowCount = 0L;
        criticalCount = (Long) countMap.get("Critical");
        importantCount = (Long) countMap.get("Important");
        moderateCount = (Long) countMap.get("Moderate");
        lowCount = (Long) countMap.get("Low");
        details.put("criticalCveCount", criticalCount);
        details.put("importantCveCount", importantCount);
        details.put("moderateCveCount", moderateCount);
        details.put("lowCveCount", lowCount);
        JSONArray widgetJson = new JSONArray();
        JSONArray resultJSON = new JSONArray();

        resultJSON.put(NmsUtil.GetString("opu.common.CRITICAL"));
        resultJSON.put(criticalCount);
        widgetJson.put(resultJSON);
        resultJSON = new JSONArray();
        resultJSON.put("Important");
        resultJSON.put(importantCount);
        widgetJson.put(resultJSON);
        resultJSON = new JSONArray();
        resultJSON.put("Moderate");
        resultJSON.put(moderateCount);
        widgetJson.put(resultJSON);
        resultJSON = new JSONArray();
        resultJSON.put("Low");
        resultJSON.put(lowCount);
        widgetJson.put(resultJSON);
        details.put("Data", widgetJson);
        details.put("totalCount", countMap.get("totalCount"));
        details.put("Label", NmsUtil.GetString("ncm.firmvuln.totalVulnCount"));
        details.put("DescriptionName", NmsUtil.GetString("ncm.firmvuln.vuln"));
        JSONArray colorJson = new JSONArray();
        colorJson.put("#F34848");
        colorJson.put("#FAAD5A");
        colorJson.put("#FFE89E");
        colorJson.put("#AC4CAB");
        details.put("Color", colorJson);
        HashMap<String, Integer> exploitCountMap = new HashMap<String, Integer>();
        HashSet<Long> exploitableVuln = NCMFirmwareVulnerabilityUtil.getInstance().getExploitableVuln(loginId);
        HashMap<Long, String> sev_map = NCMFirmwareVulnerabilityUtil.getInstance().getSeverity(exploitableVuln);
        for (Long vulid : exploitableVuln) {
            String sev = sev_map.get(vulid);
            exploitCountMap.put(sev, exploitCountMap.getOrDefault(sev, 0) + 1);
        }
        details.put("exploitCriticalCount", exploitCountMap.getOrDefault("Critical", 0));
        details.put("exploitImportantCount", exploitCountMap.getOrDefault("Important", 0));
        details.put("exploitModerateCount", exploitCountMap.getOrDefault("Moderate", 0));
        details.put("exploitLowCount", exploitCountMap.getOrDefault("Low", 0));
        return details;
    }

    public void getFirmVulDeviceSeverityStatus(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, firmVulDeviceSeverityStatus(params));
    }

    /**
     * Method to get device based severity status
     *
     * @param params -- ApiRequestParams object
     *
     * @return returns Map containing severities and vulnerable device counts for firmware vulnerability
     */
    public Map firmVulDeviceSeverityStatus(ApiRequestParams params) throws Exception {
        HashMap countMap = (HashMap) RESTApiQueryUtil.getInstance().getFirmVulDeviceBasedSevCount(Long.valueOf(params.request.getParameter("DG_ID")), Long.valueOf(params.csUId), true);
        HashMap details = new HashMap();
        Long criticalCount = (Long) countMap.get("Critical");
        Long importantCount = (Long) countMap.get("Important");
        Long moderateCount = (Long) countMap.get("Moderate");
        Long lowCount = (Long) countMap.get("Low");
        details.put("criticalCveCount", criticalCount);
        details.put("importantCveCount", importantCount);
        details.put("moderateCveCount", moderateCount);
        details.put("lowCveCount", lowCount);
        JSONArray widgetJson = new JSONArray();
        JSONArray resultJSON = new JSONArray();

        resultJSON.put(NmsUtil.GetString("opu.common.CRITICAL"));
        resultJSON.put(criticalCount);
        widgetJson.put(resultJSON);
        resultJSON = new JSONArray();
        resultJSON.put("Important");
        resultJSON.put(importantCount);
        widgetJson.put(resultJSON);
        resultJSON = new JSONArray();
        resultJSON.put("Moderate");
        resultJSON.put(moderateCount);
        widgetJson.put(resultJSON);
        resultJSON = new JSONArray();
        resultJSON.put("Low");
        resultJSON.put(lowCount);
        widgetJson.put(resultJSON);
        details.put("Data", widgetJson);
        details.put("totalCount", countMap.get("totalCount"));
        details.put("Label", NmsUtil.GetString("ncm.firmvuln.vulndevice.count"));
        details.put("DescriptionName", NmsUtil.GetString("pdf.Devices"));
        JSONArray colorJson = new JSONArray();
        colorJson.put("#F34848");
        colorJson.put("#FAAD5A");
        colorJson.put("#FFE89E");
        colorJson.put("#AC4CAB");
        details.put("Color", colorJson);
        HashMap exploitCountMap = (HashMap) countMap.get("exploitCountMap");
        details.put("exploitCriticalCount", exploitCountMap.getOrDefault("Critical", 0));
        details.put("exploitImportantCount", exploitCountMap.getOrDefault("Important", 0));
        details.put("exploitModerateCount", exploitCountMap.getOrDefault("Moderate", 0));
        details.put("exploitLowCount", exploitCountMap.getOrDefault("Low", 0));
        return details;
    }

    /**
     * Method to send Data for Firmware Device Vulnerability Table
     *
     * @param params -- ApiRequestParams object
     */
    public void getFirmVulDeviceReportTable(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap details = new HashMap();
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        ArrayList toRet = new ArrayList();
        HashMap<Long, String> resourceIdToNameMap = new HashMap<Long, String>();
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        Long dg_id = Long.valueOf(params.request.getParameter("DG_ID"));
        boolean isCentral = NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1;
        Column resourceIdCol = new Column("VULNERABLEDEVICES", "RESOURCEID");
        Column sevNameCol = new Column("NCMFVSeverityDetails", "SEVERITYNAME");
        Column resourceNameCol = new Column("NCMResource", "RESOURCENAME");
        SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
        sq.addSelectColumn(resourceIdCol);
        sq.addSelectColumn(sevNameCol);
        sq.addSelectColumn(resourceNameCol);
        Column countColumn = new Column("NCMFVVULNERABILITYDETAILS", "SEVERITYID").count();
        countColumn.setColumnAlias("count");
        sq.addSelectColumn(countColumn);
        Join join1 = new Join("VULNERABLEDEVICES", "NCMFVVULNERABILITYDETAILS", new String[]{"VULID"}, new String[]{"VULID"}, Join.INNER_JOIN);
        sq.addJoin(join1);
        Join join2 = new Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[]{"SEVERITYID"}, new String[]{"SEVERITYID"}, Join.INNER_JOIN);
        sq.addJoin(join2);
        Join join3 = new Join("VULNERABLEDEVICES", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.INNER_JOIN);
        sq.addJoin(join3);
        List list = new ArrayList();
        list.add(resourceIdCol);
        list.add(sevNameCol);
        list.add(resourceNameCol);
        sq.setGroupByClause(new GroupByClause(list));
        long queryId = DeviceChooserUtil.getInstance().getDeviceGroupSelectQueryID(dg_id);
        List resIdList = DeviceChooserUtil.getInstance().getAssociatedResourceIdsUsingSQForUser(queryId, Long.valueOf(params.csUId));
        Criteria dgCriteria = new Criteria(new Column("NCMResource", "RESOURCEID"), resIdList.toArray(new Long[resIdList.size()]), Criteria.IN);
        sq.setCriteria(dgCriteria);
        boolean isExploit = Boolean.valueOf(params.request.getParameter("EXPLOIT"));
        if (isExploit) {
            // Restrict to vulnerabilities that have an exploit-db reference link
            ArrayList<Long> vulIdList = new ArrayList();
            SelectQuery subQuery = new SelectQueryImpl(new Table("NCMFVCVETOREFLINKS"));
            subQuery.addSelectColumn(new Column("NCMFVCVETOREFLINKS", "*"));
            Join subJoin1 = new Join("NCMFVCVETOREFLINKS", "NCMFVREFERENCELINKS", new String[]{"URLID"}, new String[]{"URLID"}, Join.LEFT_JOIN);
            subQuery.addJoin(subJoin1);
            Join subJoin2 = new Join("NCMFVCVETOREFLINKS", "VULNERABLEDEVICES", new String[]{"VULID"}, new String[]{"VULID"}, Join.LEFT_JOIN);
            subQuery.addJoin(subJoin2);
            Criteria exploitCri = new Criteria(new Column("NCMFVREFERENCELINKS", "URL"), "*exploit-db*", Criteria.LIKE);
            subQuery.setCriteria(exploitCri);
            DataObject dataObject = persistence.get(subQuery);
            Row row;
            if (dataObject.containsTable("NCMFVCVETOREFLINKS")) {
                Iterator iterator = dataObject.getRows("NCMFVCVETOREFLINKS");
                while (iterator.hasNext()) {
                    row = (Row) iterator.next();
                    vulIdList.add((Long) row.get("VULID"));
                }
            }
            Criteria oldCri = sq.getCriteria();
            sq.setCriteria(oldCri.and(new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "VULID"), vulIdList.toArray(), Criteria.IN)));
        }
        HashMap<Long, HashMap> map = new HashMap<Long, HashMap>();
        NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                Long resourceId = ds.getAsLong("RESOURCEID");
                HashMap sevMap = null;
                if (map.get(resourceId) == null) {
                    sevMap = new HashMap();
                } else {
                    sevMap = map.get(resourceId);
                }
                sevMap.put(ds.getAsString("SEVERITYNAME"), ds.getAsLong("count"));
                map.put(resourceId, sevMap);
                if (!resourceIdToNameMap.containsKey(resourceId)) {
                    resourceIdToNameMap.put(resourceId, ds.getAsString("RESOURCENAME"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.log(Level.SEVERE, "Exception getFirmVulDeviceSevTable is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        for (Long resId : map.keySet()) {
            Long criticalCount = 0L;
            Long importantCount = 0L;
            Long moderateCount = 0L;
            Long lowCount = 0L;
            HashMap currMap = new HashMap();
            ArrayList rowList = new ArrayList();
            rowList.add(resId);
            rowList.add(resourceIdToNameMap.get(resId));
            HashMap sevMap = map.get(resId);
            if (sevMap.containsKey("Critical")) {
                criticalCount = (Long) sevMap.get("Critical");
            }
            if (sevMap.containsKey("Important")) {
                importantCount = (Long) sevMap.get("Important");
            }
            if (sevMap.containsKey("Moderate")) {
                moderateCount = (Long) sevMap.get("Moderate");
            }
            if (sevMap.containsKey("Low")) {
                lowCount = (Long) sevMap.get("Low");
            }
            rowList.add(criticalCount);
            rowList.add(importantCount);
            rowList.add(moderateCount);
            rowList.add(lowCount);
            if (isCentral) {
                rowList.add(NCMEEUtil.getInstance().getProbeForDevice(String.valueOf(resId)));
            }
            currMap.put("cell", rowList);
            toRet.add(currMap);
        }
        details.put("rows", toRet);
        params.resp.sendMapResponse(params, details);
    }

    /**
     * Method to send Device CVE sub level table
     *
     * @param params -- ApiRequestParams object
     */
    public void getFirmVulDeviceCveSubTable(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap details = new HashMap();
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        details.put("page", jqParams.ctx.pageNumber);
        LinkedHashMap<String, HashMap> cveDetails = new LinkedHashMap();
        boolean isExploit = Boolean.valueOf(params.request.getParameter("EXPLOIT"));
        Long resourceId = Long.valueOf(params.request.getParameter("resourceId"));
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        ArrayList toRet = new ArrayList();
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        SelectQuery sq = new SelectQueryImpl(new Table("NCMFVVULNERABILITYDETAILS"));
        sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"));
        sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "BASESCORE2"));
        sq.addSelectColumn(new Column("NCMFVSeverityDetails", "SEVERITYNAME"));
        sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "PUBLISHED_DATE"));
        sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "LAST_UPDATED_DATE"));
        sq.addSelectColumn(new Column("NCMFVREFERENCELINKS", "URL"));
        sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "VULID"));
        Join join1 = new Join("NCMFVVULNERABILITYDETAILS", "VULNERABLEDEVICES", new String[]{"VULID"}, new String[]{"VULID"}, Join.INNER_JOIN);
        sq.addJoin(join1);
        Join join2 = new Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[]{"SEVERITYID"}, new String[]{"SEVERITYID"}, Join.INNER_JOIN);
        sq.addJoin(join2);
        Join join3 = new Join("NCMFVVULNERABILITYDETAILS", "NCMFVCVETOREFLINKS", new String[]{"VULID"}, new String[]{"VULID"}, Join.LEFT_JOIN);
        sq.addJoin(join3);
        Join join4 = new Join("NCMFVCVETOREFLINKS", "NCMFVREFERENCELINKS", new String[]{"URLID"}, new String[]{"URLID"}, Join.LEFT_JOIN);
        sq.addJoin(join4);
        Criteria resourceCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceId, Criteria.EQUAL);
        sq.setCriteria(resourceCri);
        if (isExploit) {
            // Restrict to vulnerabilities that have an exploit-db reference link
            ArrayList<Long> vulIdList = new ArrayList();
            SelectQuery subQuery = new SelectQueryImpl(new Table("NCMFVCVETOREFLINKS"));
            subQuery.addSelectColumn(new Column("NCMFVCVETOREFLINKS", "*"));
            Join subJoin1 = new Join("NCMFVCVETOREFLINKS", "NCMFVREFERENCELINKS", new String[]{"URLID"}, new String[]{"URLID"}, Join.LEFT_JOIN);
            subQuery.addJoin(subJoin1);
            Join subJoin2 = new Join("NCMFVCVETOREFLINKS", "VULNERABLEDEVICES", new String[]{"VULID"}, new String[]{"VULID"}, Join.LEFT_JOIN);
            subQuery.addJoin(subJoin2);
            Criteria exploitCri = new Criteria(new Column("NCMFVREFERENCELINKS", "URL"), "*exploit-db*", Criteria.LIKE);
            subQuery.setCriteria(exploitCri.and(resourceCri));
            DataObject dataObject = persistence.get(subQuery);
            Row row;
            if (dataObject.containsTable("NCMFVCVETOREFLINKS")) {
                Iterator iterator = dataObject.getRows("NCMFVCVETOREFLINKS");
                while (iterator.hasNext()) {
                    row = (Row) iterator.next();
                    vulIdList.add((Long) row.get("VULID"));
                }
            }
            Criteria oldCri = sq.getCriteria();
            sq.setCriteria(oldCri.and(new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "VULID"), vulIdList.toArray(), Criteria.IN)));
        }
        HashMap<Long, String> summaryMap = RESTApiQueryUtil.getInstance().getFirmVulSummaryDetails(resourceCri);
        try {
            if (jqParams.ctx.getSortColumn() != null) {
                sq.addSortColumn(jqParams.ctx.getSortColumn());
            } else {
                sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "BASESCORE2", false));
            }
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "CVEID", true));
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                String cveId = ds.getAsString("CVEID");
                String url = ds.getAsString("URL");
                if (cveDetails.containsKey(cveId)) {
                    if (url != null) {
                        HashMap detMap = cveDetails.get(cveId);
                        ArrayList prevUrl = (ArrayList) detMap.get("URL");
                        prevUrl.add(url);
                        detMap.put("URL", prevUrl);
                        cveDetails.put(cveId, detMap);
                    }
                } else {
                    HashMap detMap = new HashMap();
                    detMap.put("SEVERITY", ds.getAsString("SEVERITYNAME"));
                    detMap.put("BASESCORE", ds.getValue("BASESCORE2"));
                    detMap.put("PUBLISHED_DATE", RESTApiQueryUtil.getInstance().getDateFromEpoch(ds.getAsLong("PUBLISHED_DATE")));
                    detMap.put("LAST_UPDATED_DATE", RESTApiQueryUtil.getInstance().getDateFromEpoch(ds.getAsLong("LAST_UPDATED_DATE")));
                    ArrayList urlList = new ArrayList();
                    if (url != null) {
                        urlList.add(url);
                    }
                    detMap.put("URL", urlList);
                    detMap.put("VULID", ds.getValue("VULID"));
                    cveDetails.put(cveId, detMap);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception getFirmVulDeviceCveTable is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        if (!cveDetails.isEmpty()) {
            for (String cve : cveDetails.keySet()) {
                HashMap currMap = new HashMap();
                HashMap detMap = cveDetails.get(cve);
                ArrayList rowList = new ArrayList();
                rowList.add(cve);
                rowList.add(detMap.get("BASESCORE"));
                rowList.add(detMap.get("SEVERITY"));
                rowList.add(detMap.get("PUBLISHED_DATE"));
                rowList.add(detMap.get("LAST_UPDATED_DATE"));
                rowList.add(detMap.get("URL"));
                rowList.add(summaryMap.get(detMap.get("VULID")));
                currMap.put("cell", rowList);
                toRet.add(currMap);
            }
        }
        details.put("rows", toRet);
        params.resp.sendMapResponse(params, details);
    }

    public void getFirmVulVersionSeverityStatus(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, firmVulVersionSeverityStatus(params));
    }
}
