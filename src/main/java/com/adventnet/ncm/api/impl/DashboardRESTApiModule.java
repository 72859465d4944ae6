/*
 * Dashboard REST handlers that turn database counts into chart-ready maps for the audit trend,
 * backup and EOL status, configuration conflict and compliance widgets. Each get method builds a
 * resource criteria from the request through RESTApiQueryUtil and sends the map from the matching
 * method through params.resp.sendMapResponse. The counting methods run select queries through
 * RelationalAPI, clamp negative counts to zero in most places, and build JSONArray entries of
 * label, count and color. A connection opened inside a method is closed in its finally block.
 * backupEolCount and conflictCountDetails instead use a connection supplied by the caller and
 * close only their DataSet.
 */
package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.client.report.ReportUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.PersistenceInitializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;

public class DashboardRESTApiModule extends DefaultApiHandler {

    private static final Logger LOGGER = Logger.getLogger(DashboardRESTApiModule.class.getName());

    /**
     * Fills a date-keyed map with per-day counts of enable mode audit records, split into Success
     * and Failure. dateMap comes from getDateList for the time criteria. Every day a query returns
     * must already be a key in dateMap, because its value map is fetched and written without a
     * null check. Errors after the date list is built are logged, and dateMap is returned with
     * whatever was filled before the error.
     */
    public Map EMLAuditMap(Criteria resCriteria, Criteria timeCriteria) throws Exception {
        Connection conn = null;
        LinkedHashMap dateMap = RESTApiQueryUtil.getInstance().getDateList(timeCriteria, true);
        try {
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            String usedDB = PersistenceInitializer.getConfigurationValue("DBName");
            String successQuery = null;
            String failureQuery = null;

            // The SQL text depends on the configured database. For mysql and postgres, the
            // criteria objects' string form is placed straight into the query. For oracle and
            // mssql, the criteria are rendered with the database SQL generator and the date is
            // selected as text. For any other DBName value, both query strings stay null.
            if (usedDB.equals("mysql") || usedDB.equals("postgres")) {
                String queryStr = "select date(NCMEnableModeAudit.EXECUTEDON) DATE, count(NCMEnableModeAudit.RESOURCEID) from NCMEnableModeAudit inner join NCMResource on NCMEnableModeAudit.RESOURCEID = NCMResource.RESOURCEID where " + timeCriteria + " and " + resCriteria;
                successQuery = (queryStr + " and NCMEnableModeAudit.OPERATIONSTATUS='" + "SUCCESS" + "' group by DATE");
                failureQuery = (queryStr + " and NCMEnableModeAudit.OPERATIONSTATUS='" + "FAILURE" + "' group by DATE");
            }
            else if (usedDB.equals("oracle")) {
                List tableList = new ArrayList();
                tableList.add(new Table("NCMVersion"));
                String criteria = RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().formWhereClause(resCriteria);
                QueryUtil.setTypeForCriteria(timeCriteria, tableList);
                criteria = criteria + " and " + RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().formWhereClause(timeCriteria);
                String queryStr = "select to_char(NCMEnableModeAudit.EXECUTEDON,'YYYY-MM-DD'), count(NCMEnableModeAudit.RESOURCEID) from NCMEnableModeAudit inner join NCMResource on NCMEnableModeAudit.RESOURCEID = NCMResource.RESOURCEID where" + criteria;
                successQuery = (queryStr + " and NCMEnableModeAudit.OPERATIONSTATUS='" + "SUCCESS" + "' group by DATE");
                failureQuery = (queryStr + " and NCMEnableModeAudit.OPERATIONSTATUS='" + "FAILURE" + "' group by DATE");
            } else if (usedDB.equals("mssql")) {
                List tableList = new ArrayList();
                tableList.add(new Table("NCMEnableModeAudit"));
                String criteria = RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().formWhereClause(resCriteria);
                QueryUtil.setTypeForCriteria(timeCriteria, tableList);
                criteria = criteria + " and " + RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().formWhereClause(timeCriteria);
                // CONVERT style 121 truncated to varchar(10) gives yyyy-mm-dd text, the pattern
                // the result loop parses.
                String queryStr = "select CONVERT (varchar(10),NCMEnableModeAudit.EXECUTEDON, 121), count(NCMEnableModeAudit.RESOURCEID) from NCMEnableModeAudit inner join NCMResource on NCMEnableModeAudit.RESOURCEID = NCMResource.RESOURCEID where " + criteria;
                successQuery = (queryStr + " and NCMEnableModeAudit.OPERATIONSTATUS='" + "SUCCESS" + "' group by CONVERT (varchar(10),NCMEnableModeAudit.EXECUTEDON, 121)");
                failureQuery = (queryStr + " and NCMEnableModeAudit.OPERATIONSTATUS='" + "FAILURE" + "' group by CONVERT (varchar(10),NCMEnableModeAudit.EXECUTEDON,121)");
            }
            ResultSet rs_auth_trend = null;
            PreparedStatement prst1 = null;
            try {
                prst1 = conn.prepareStatement(successQuery);
                rs_auth_trend = prst1.executeQuery();
                if (rs_auth_trend.next()) {
                    do {
                        String date = rs_auth_trend.getObject(1).toString();
                        // The yyyy-MM-dd day text is reformatted to the MMM dd, yyyy pattern so
                        // that it can be looked up in dateMap. The month name follows the default
                        // locale.
                        date = new SimpleDateFormat("MMM dd, yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
                        Integer count = new Integer(rs_auth_trend.getObject(2).toString());
                        HashMap changesMap = (HashMap) dateMap.get(date);
                        changesMap.put("Success", count);
                    } while (rs_auth_trend.next());
                }
            } finally {
                RESTApiQueryUtil.getInstance().closeResultSet(rs_auth_trend);
                RESTApiQueryUtil.getInstance().closePreparedStatement(prst1);
            }
            ResultSet rs_unauth_trend = null;
            PreparedStatement prst2 = null;
            // The failure query runs after the success statement and result set are closed, on the
            // same connection, and writes Failure into the same per-day maps.
            try {
                prst2 = conn.prepareStatement(failureQuery);
                rs_unauth_trend = prst2.executeQuery();
                if (rs_unauth_trend.next()) {
                    do {
                        String date = rs_unauth_trend.getObject(1).toString();
                        date = new SimpleDateFormat("MMM dd, yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
                        Integer count = new Integer(rs_unauth_trend.getObject(2).toString());
                        HashMap changesMap = (HashMap) dateMap.get(date);
                        changesMap.put("Failure", count);
                    } while (rs_unauth_trend.next());
                }
            } finally {
                RESTApiQueryUtil.getInstance().closeResultSet(rs_unauth_trend);
                RESTApiQueryUtil.getInstance().closePreparedStatement(prst2);
            }
            LOGGER.log(Level.FINEST, "EML AuditTrendGraph : Map = " + dateMap);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while executing EML Audit select queries ", e);
            return dateMap;
        } finally {
            NCMServerUtil.closeConnection(conn);
        }
        
        return dateMap;
    }

    /**
     * Builds backup and EOL counts for the resource ids in the map's keys, using the caller's
     * connection, which is left open; only the DataSet is closed. With an empty map, every count
     * stays 0 but all five keys are still put, each as a Long.
     */
    public Map backupEolCount(Connection conn,HashMap map) throws Exception {
        HashMap backupEolCount = new HashMap();
        DataSet tempds = null;
        try {
            RelationalAPI relapi = RelationalAPI.getInstance();
            Criteria cri1 = new Criteria(new Column("NCMResource", "RESOURCEID"), (map.keySet()).toArray(), 8);
            long backedup = 0;
            long notBackedup = 0;
            long resourceCount = map.keySet().size();
            long eolDeviceCount = 0;
            long dataNotAvailable = 0;
            long devicetobeeol = 0;

            if (resourceCount > 0) {
                // The EOL and no-data counts are clamped to zero when ReportUtil returns a
                // negative value. The to-be-EOL count is stored as returned.
                eolDeviceCount = ReportUtil.getInstance().getEOLDeviceCount( cri1) <0? 0 : ReportUtil.getInstance().getEOLDeviceCount( cri1);
                dataNotAvailable = ReportUtil.getInstance().getNOTEOLDeviceCount( cri1) <0? 0 :ReportUtil.getInstance().getNOTEOLDeviceCount( cri1);
                devicetobeeol = ReportUtil.getInstance().getTOBEEOLDeviceCount( cri1);
                SelectQuery sq = ReportUtil.getInstance().getBackupCountSQ( cri1);
                tempds = relapi.executeQuery(sq, conn);
                // Each row carries a BACKUP_STATUS and a COUNTCOLUMN. A SUCCESS row replaces
                // backedup, and every other status is added to notBackedup.
                while (tempds.next()) {
                    String status = tempds.getValue("BACKUP_STATUS").toString();
                    if (status.equals("SUCCESS")) {
                        backedup = ((Integer) tempds.getValue("COUNTCOLUMN")).intValue()<0? 0: (((Integer) tempds.getValue("COUNTCOLUMN")).intValue());
                    } else {
                        // The ternary tests the running sum, so a negative total resets
                        // notBackedup to 0. For example, starting at 0, rows with counts 3 and 4
                        // give 3 and then 7.
                        notBackedup = notBackedup + ((Integer) tempds.getValue("COUNTCOLUMN")).intValue()<0? 0l: notBackedup + (((Integer) tempds.getValue("COUNTCOLUMN")).intValue());
                    }
                }
            }
            backupEolCount.put("BackedUpCount", backedup);
            backupEolCount.put("NotBackedUpCount", notBackedup);
            backupEolCount.put("EOLDeviceCount", eolDeviceCount);
            backupEolCount.put("EOLDataNotAvailableCount", dataNotAvailable);
            backupEolCount.put("DevicesToBeEOLCount", devicetobeeol);
        } finally {
            NCMServerUtil.closeDataSet(tempds);
        }
        return backupEolCount;
    }

    public void getConfigConflictStatus(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, configConflictStatus(params));
    }

    /**
     * The criteria value is cast to Long[], so criteriaReportRes must build a criteria whose value
     * is a Long array. The connection is taken before the try and closed in finally once
     * conflictCountDetails returns.
     */
    public Map configConflictStatus(ApiRequestParams params) throws Exception {
    	RelationalAPI relapi = RelationalAPI.getInstance();
    	Connection conn =null;
    	Criteria resCriteria = RESTApiQueryUtil.getInstance().criteriaReportRes(params);
    	HashMap conflictMap = new HashMap();
    	conn = relapi.getConnection();
    	try {
                conflictMap.putAll(conflictCountDetails(conn, (Long[])resCriteria.getValue()));
            }
    	finally {
                    NCMServerUtil.closeConnection(conn);
                }
    	return conflictMap;
    }
    /**
     * Counts resources by configuration conflict state over the caller's connection. Each row has
     * a count in column 1 and a flag in column 2: null means not backed up, true means conflict,
     * false means unchanged. For example, rows (4, true) and (7, false) over 15 resources give
     * conflict 4, unchanged 7 and not backed up 0, because not backed up comes only from a
     * null-flag row.
     */
    public Map conflictCountDetails(Connection conn,Object[] toArray) throws Exception{
    	HashMap confCount = new HashMap();
    	DataSet tempds = null;
        try {
            RelationalAPI relapi = RelationalAPI.getInstance();
            Criteria resCriteria = new Criteria(new Column("NCMResource", "RESOURCEID"), toArray, 8);
            long unchanged = 0;
            long conflict = 0;
            long notbackedup = 0;
            long resourceCount = toArray.length;
            // With no resource ids, none of the Data, Color or count keys are set and an empty map
            // is returned.
            if (resourceCount > 0) {
                SelectQuery sq = ReportUtil.getInstance().getConfigurationConflictCountSQ( resCriteria);
                tempds = relapi.executeQuery(sq, conn);
                boolean isEmpty = true;
                while (tempds.next()) {
                    Object isConflict = tempds.getValue(2);
                    isEmpty = false;
                    if (isConflict == null) {
                        notbackedup = ((Integer) tempds.getValue(1)).intValue()<0? 0 :(((Integer) tempds.getValue(1)).intValue());
                    } else if ((Boolean) isConflict) {
                        conflict = ((Integer) tempds.getValue(1)).intValue()< 0? 0: ((Integer) tempds.getValue(1)).intValue();
                    } else if (!((Boolean) isConflict)) {
                        unchanged = ((Integer) tempds.getValue(1)).intValue() <0? 0: ((Integer) tempds.getValue(1)).intValue();
                    }
                }
                // A query that returns no rows at all means no resource has backup data, so every
                // resource is counted as not backed up.
                if (isEmpty) {
                    notbackedup = resourceCount;
                }
                // Data holds one [label, count, color] array per slice, in the order conflict,
                // unchanged, not backed up. Color lists the same colors in the same order, so the
                // two must change together.
                String[] keys = {"jsp.commonstr.DevicesWithStartup","jsp.commonstr.DevicesWithoutStartup"};
                JSONArray widgetJson = new JSONArray();
                JSONArray resultJSON = new JSONArray();
                resultJSON.put(NmsUtil.GetString(keys[0]));
                resultJSON.put(conflict);
                resultJSON.put("#FA5B5A");
                widgetJson.put(resultJSON);
                resultJSON = new JSONArray();
                resultJSON.put(NmsUtil.GetString(keys[1]));
                resultJSON.put(unchanged);
                resultJSON.put("#46BB7D");
                widgetJson.put(resultJSON);
                resultJSON = new JSONArray();
                resultJSON.put(NmsUtil.GetString("ncm.Util.GraphUtil.Not_Backed_Up"));
                resultJSON.put(notbackedup);
                resultJSON.put("#FAAD5A");
                widgetJson.put(resultJSON);
                confCount.put("Data", widgetJson);
                confCount.put("Percentage", "false");
                confCount.put("Label", "Number of Devices");
                JSONArray colorJson = new JSONArray();
                colorJson.put("#FA5B5A");
                colorJson.put("#46BB7D");
                colorJson.put("#FAAD5A");
                confCount.put("Color", colorJson);
                confCount.put("Conflict", conflict);
                confCount.put("Unchanged", unchanged);
                confCount.put("ConflictNA", notbackedup);
            }
            
            LOGGER.log(Level.FINEST, "ConfigurationConflictGraph : Unchanged={0} Conflict={1} NotBackedUp={2}", new Object[]{new Long(unchanged), new Long(conflict), new Long(notbackedup)});
        } catch (Exception e) {
            // Keys are put only after the loop, so an exception during the query or loop returns
            // an empty map.
            LOGGER.log(Level.SEVERE, "Exception while executing Config Conflict select queries ", e);
            return confCount;
        } finally {
            NCMServerUtil.closeDataSet(tempds);
        }
        return confCount;
    }
    public void getComplianceStatus(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
    		params.resp.sendMapResponse(params, complianceStatus(params));
    }

	/**
	 * Records a policy report view in user statistics, then counts compliance for the request's
	 * resources. The criteria value must be a Long[], and the user id comes from params.csUId.
	 */
	public Map complianceStatus(ApiRequestParams params) throws Exception {
		UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("ncm_policy_report_view"); // No I18N
        Criteria resCriteria = RESTApiQueryUtil.getInstance().criteriaReportRes(params);
        HashMap conflictMap = new HashMap();
        conflictMap.putAll(complianceCount((Long[])resCriteria.getValue(),params.csUId));
        return conflictMap;
    }
		
    /**
     * Sorts result rows one at a time into compliant, violation and data-not-available counts.
     * When getTagIdforUser returns a tag id, the query is joined to the resource policy map and
     * tag compliance policy tables and TAG_ID is selected. Rows without a TAG_ID then count as
     * data not available, whatever their status.
     */
    public Map complianceCount(Object[] toArray,long loginId) throws Exception{
    	HashMap ComplianeCount= new HashMap();
        int totalDeviceCount = 0, complianceCount = 0, violationCount = 0, dataNotAvailable = 0;
        SelectQuery sq = RESTApiQueryUtil.getInstance().getComplianceDataCount();
        Criteria cri1 = new Criteria(new Column("NCMResource", "RESOURCEID"), toArray, 8);
        Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(loginId);
        if (tagId != null) {
                sq.addSelectColumn(new Column("NCMResourcePolicyMap", "*"));
                sq.addSelectColumn(new Column("NCMTagCompliancePolicy", "TAG_ID"));
                sq.addJoin(new Join("NCMResourcesInfo", "NCMResourcePolicyMap", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1));
                sq.addJoin(new Join("NCMResourcePolicyMap","NCMTagCompliancePolicy",new String[]{"COMPPOLICY_ID"},new String[]{"COMPPOLICY_ID"},1));
            }
        sq.setCriteria(cri1);
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            // For example, with a tag id, the rows (no TAG_ID), (tag, Compliant), (tag, any other
            // status) and (tag, null status) give compliant 1, violation 1 and data not available
            // 2.
            while (ds.next()) {
                totalDeviceCount++;
                if (tagId != null && ds.getValue("TAG_ID") == null) {
                    dataNotAvailable++;
                } else {
                    if (ds.getValue("COMPLIANCE_STATUS") != null) {
                        if (ds.getAsString("COMPLIANCE_STATUS").equals("Compliant")) {
                            complianceCount++;
                        } else {
                            violationCount++;
                        }
                    } else {
                        dataNotAvailable++;
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is ", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        ComplianeCount.put("Compliant",complianceCount);
        ComplianeCount.put("Violation",violationCount);
        ComplianeCount.put("Comp_Data_Not_Available",dataNotAvailable);
        // Data holds [label, count, color] arrays in the order compliant, violation, data not
        // available, matching the order of the Color array.
        JSONArray widgetJson = new JSONArray();
        JSONArray resultJSON = new JSONArray();
        resultJSON.put(NmsUtil.GetString("jsp.commonstr.Compliant"));
        resultJSON.put(complianceCount);
        resultJSON.put("#46BB7D");
        widgetJson.put(resultJSON);
        resultJSON = new JSONArray();
        resultJSON.put(NmsUtil.GetString("jsp.commonstr.Violation"));
        resultJSON.put(violationCount);
        resultJSON.put("#FA5B5A");
        widgetJson.put(resultJSON);
        resultJSON = new JSONArray();
        resultJSON.put(NmsUtil.GetString("jsp.commonstr.Data_Not_Available"));
        resultJSON.put(dataNotAvailable);
        resultJSON.put("#FAAD5A");
        widgetJson.put(resultJSON);
        ComplianeCount.put("Data", widgetJson);
        ComplianeCount.put("Percentage", "false");
        ComplianeCount.put("Label", "Number of Devices");
        JSONArray colorJson = new JSONArray();
        colorJson.put("#46BB7D");
        colorJson.put("#FA5B5A");
        colorJson.put("#FAAD5A");
        ComplianeCount.put("Color", colorJson);
        return ComplianeCount;
    }
}
