package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.nms.util.NmsUtil;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * REST handler behind the compliance screens. Each listing method builds a SelectQuery, runs it on
 * a connection it opens and closes itself, and returns a Map that the caller sends as the
 * response.
 */
public class ComplianceRESTApiModule extends DefaultApiHandler {

    private static final Logger LOGGER = Logger.getLogger(ComplianceRESTApiModule.class.getName());

    /**
     * Returns a jqGrid-shaped map: "page", whatever paging keys the query helper adds, and "rows".
     * Each row is a map with "id" (the rule id) and "cell" (a positional list). If anything in the
     * try block fails, the map is returned without "rows".
     */
    public Map getDevicePolicyCompDetails(ApiRequestParams params, Long resourcePolicyId, String severity, boolean compliant) throws Exception {
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("page", jqParams.ctx.pageNumber);
        ArrayList cmpRuleList = new ArrayList();

        NCMLookupUtil.getInstance().getPersistence();
        new ArrayList();
        new ArrayList();
        SelectQuery sq = RESTApiQueryUtil.getInstance().getDevicePolicyCompDetailQuery(resourcePolicyId);

        Criteria failureCri = new Criteria(new Column("NCMResourceRuleMap", "STATUS"), false, QueryConstants.EQUAL);
        Criteria successCri = new Criteria(new Column("NCMResourceRuleMap", "STATUS"), true, QueryConstants.EQUAL);
        // The status filter applies only when the "details" request parameter is absent. When it
        // is present, both passed and failed rules come back and the compliant flag is ignored.
        if (params.request.getParameter("details") == null) {
            if (compliant) {
                sq.setCriteria(sq.getCriteria().and(successCri));
            } else {
                sq.setCriteria(sq.getCriteria().and(failureCri));
            }
        }
        // A null severity, or "All" in any letter case, leaves severity unfiltered. Any other
        // value must equal VIOLATION_SEVERITY exactly.
        if (severity != null && !"All".equalsIgnoreCase(severity)) {
            Criteria criteria = new Criteria(new Column("NCMComplianceRule", "VIOLATION_SEVERITY"), severity, QueryConstants.EQUAL);
            sq.setCriteria(sq.getCriteria().and(criteria));
        }
        // Called after every criterion above is set, so the paging details are computed on the
        // final filter.
        RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMComplianceRule", jqParams, resultMap, new Column("NCMComplianceRule", "VIOLATION_SEVERITY"), true);
        RelationalAPI relapi = RelationalAPI.getInstance();

        Connection conn = null;
        DataSet ds = null;
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                // Cell order is id, name, details, description, severity, remediation, configlet
                // name, remediation template id, resource id, status. The grid reads cells by
                // position, so inserting or reordering entries shifts every later column.
                List compl = new ArrayList<List>();
                Map<String, Object> rowMap = new HashMap<>();
                Long ruleId = (Long) ds.getValue("COMPRULE_ID");

                rowMap.put("id", ruleId);
                compl.add(ruleId);

                String ruleName = (String) ds.getValue("COMPRULE_NAME");
                compl.add(ruleName);

                // An always-empty entry that only holds the "details" column position.
                String detailsStr = "";
                compl.add(detailsStr);

                String descr = (String) ds.getValue("DESCRIPTION");
                compl.add(descr);

                String severity1 = (String) ds.getValue("VIOLATION_SEVERITY");
                compl.add(severity1);

                String remediation = (String) ds.getValue("REMEDIATION_DESCR");
                compl.add(remediation);

                // A localized "not available" text is shown when the rule has no template name.
                String configletName = NmsUtil.GetString("jsp.commonstr.NA");
                if (ds.getValue("TEMPLATE_NAME") != null)
                {
                    configletName = String.valueOf(ds.getValue("TEMPLATE_NAME"));
                }
                compl.add(configletName);

                compl.add(ds.getValue("REMEDIATION_TEMPLATE_ID"));
                compl.add(ds.getValue("RESOURCEID"));
                compl.add(ds.getValue("STATUS"));
                rowMap.put("cell", compl);
                cmpRuleList.add(rowMap);
            }
            resultMap.put("rows", cmpRuleList);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
            // Recorded in finally, so the call is counted even when the query fails.
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("device_compliance_details");
        }
        return resultMap;
    }

    public void getAssocaitedPolicy(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, getAssocaitedPolicy(params));
    }

    /**
     * Lists the policies linked to the rule group in RULEGROUP_ID, plus all policies and all rule
     * groups for the user. Standard entries in the full lists are hidden unless the group itself
     * is standard.
     */
    public Map getAssocaitedPolicy(ApiRequestParams params) throws Exception {

        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;

        Map<String, Object> ruleGroupMap = new HashMap<>();
        ArrayList ruleGroupList = new ArrayList();
        boolean hideStandardPolicy = true;
        try {
            String ruleGrpId = params.request.getParameter("RULEGROUP_ID");
            conn = relapi.getConnection();

            SelectQuery sq = new SelectQueryImpl(new Table("NCMPolicyToRuleGrpMap"));
            // Without RULEGROUP_ID, only the full lists are filled and hideStandardPolicy stays
            // true, so standard entries are hidden.
            if (ruleGrpId != null) {
                // A non-numeric RULEGROUP_ID throws here. The exception is caught below, and the
                // map is returned without any keys.
                sq.setCriteria(new Criteria(new Column("NCMPolicyToRuleGrpMap", "COMPRULEGROUP_ID"), new Long(ruleGrpId), QueryConstants.EQUAL));

                sq.addSelectColumn(new Column("NCMPolicyToRuleGrpMap", "*"));
                ds = relapi.executeQuery(sq, conn);
                while (ds.next()) {
                    ruleGroupList.add(ds.getValue("COMPPOLICY_ID"));
                }
                ruleGroupMap.put("policies", ruleGroupList);
                boolean isStandardGroup = ComplianceUtil.getInstance().isStandardRuleGroup(Long.valueOf(ruleGrpId));
                ruleGroupMap.put("isStandard", isStandardGroup);
                // A standard group shows standard policies, so both note flags below become false.
                hideStandardPolicy = !isStandardGroup;
            }
            ruleGroupMap.put("allpolicies", policyList(Long.valueOf(params.csUId), hideStandardPolicy));
            ruleGroupMap.put("allruleGroups", ruleGroupList(Long.valueOf(params.csUId), hideStandardPolicy));

            ruleGroupMap.put("showStandardNoteMsg", hideStandardPolicy);
            // Unlike showStandardNoteMsg, this flag is true only when a specific non-standard
            // group was requested.
            ruleGroupMap.put("showStandardPolicyNoteMsg", hideStandardPolicy && ruleGrpId != null);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }

        return ruleGroupMap;
    }

    public void getAssocaitedRuleGroup(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, getAssocaitedRuleGroup(params));
    }

    /**
     * Same scheme as getAssocaitedPolicy, but for one rule (RULE_ID): the groups that contain it,
     * plus all groups and all rules. Standard entries are hidden unless the rule is standard.
     */
    public Map getAssocaitedRuleGroup(ApiRequestParams params) throws Exception {

        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;

        Map<String, Object> ruleGroupMap = new HashMap<>();
        ArrayList ruleGroupList = new ArrayList();

        boolean hideStandardPolicy = true;
        try {
            String ruleId = params.request.getParameter("RULE_ID");
            conn = relapi.getConnection();
            SelectQuery sq = new SelectQueryImpl(new Table("NCMRuleGroupToRuleMap"));

            if (ruleId != null) {
                sq.setCriteria(new Criteria(new Column("NCMRuleGroupToRuleMap", "COMPRULE_ID"), new Long(ruleId), QueryConstants.EQUAL));
                sq.addSelectColumn(new Column("NCMRuleGroupToRuleMap", "*"));
                ds = relapi.executeQuery(sq, conn);

                while (ds.next()) {
                    ruleGroupList.add(ds.getValue("COMPRULEGROUP_ID"));
                }
                ruleGroupMap.put("ruleGroups", ruleGroupList);

                boolean isStandardRule = ComplianceUtil.getInstance().isStandardRule(Long.valueOf(ruleId));
                ruleGroupMap.put("isStandard", isStandardRule);
                hideStandardPolicy = !isStandardRule;
            }
            ruleGroupMap.put("allGroups", ruleGroupList(Long.valueOf(params.csUId), hideStandardPolicy));
            // COMPRULEGROUP_ID is passed as the raw request string and may be null.
            ruleGroupMap.put("allRules", ruleList(params.request.getParameter("COMPRULEGROUP_ID"), Long.valueOf(params.csUId), hideStandardPolicy));
            ruleGroupMap.put("showStandardNoteMsg", hideStandardPolicy);

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }

        return ruleGroupMap;
    }

    /**
     * Paged grid of rule groups not marked for delete, with the tag display name of each group.
     */
    public Map getRuleGroup(ApiRequestParams params) throws Exception {
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        JQGridRequestParams jqParams = (JQGridRequestParams) params;

        Map<String, Object> ruleGroupMap = new HashMap<>();
        ruleGroupMap.put("page", jqParams.ctx.pageNumber);
        ArrayList ruleGroupList = new ArrayList();
        try {

            conn = relapi.getConnection();
            SelectQuery sq = new SelectQueryImpl(new Table("NCMCompRuleGroup"));
            // This replaces any criteria on the new query. Later filters are ANDed onto it, so it
            // must stay first.
            sq.setCriteria(new Criteria(new Column("NCMCompRuleGroup", "MARKED_FOR_DELETE"), false, QueryConstants.EQUAL));
            // parseBoolean yields false for a missing or non-"true" value, so standard groups are
            // shown by default.
            if (Boolean.parseBoolean(params.request.getParameter("hideStandard"))) {
                sq.setCriteria(sq.getCriteria().and(new Criteria(new Column("NCMCompRuleGroup", "IS_STANDARD"), false, QueryConstants.EQUAL)));
            }
            // Paging details are added before the tag joins and the tag criterion below.
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, new Column("NCMCompRuleGroup", "COMPRULEGROUP_ID"), conn, jqParams, ruleGroupMap, new Column("NCMCompRuleGroup", "COMPRULEGROUP_NAME"), true);

            sq.addSelectColumn(new Column("NCMCompRuleGroup", "*"));

            // Left joins keep untagged groups. Their DISPLAYNAME is null and becomes "" in the
            // row.
            sq.addJoin(new Join("NCMCompRuleGroup", "NCMTagCompRuleGroup", new String[]{"COMPRULEGROUP_ID"}, new String[]{"COMPRULEGROUP_ID"}, Join.LEFT_JOIN));
            sq.addJoin(new Join("NCMTagCompRuleGroup", "NCMTag", new String[]{"TAG_ID"}, new String[]{"TAGID"}, Join.LEFT_JOIN));
            sq.addSelectColumn(new Column("NCMTag", "DISPLAYNAME"));
            // With a tag for the user, only groups carrying that tag are listed. When the tag is
            // null, there is no restriction.
            Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(params.userId);
            if (tagId != null) {
                Criteria criteria = new Criteria(new Column("NCMTagCompRuleGroup", "TAG_ID"), tagId, QueryConstants.EQUAL);
                sq.setCriteria(sq.getCriteria().and(criteria));
            }
            ds = relapi.executeQuery(sq, conn);

            while (ds.next()) {
                String tagDisplayName = "";
                ArrayList tempRuleGroupList = new ArrayList();
                HashMap tempRuleGroupMap = new HashMap();
                // Unboxing into a primitive long throws if the id is null. The exception aborts
                // the whole listing, and the map is returned without "rows".
                long resid = (Long) ds.getValue("COMPRULEGROUP_ID");
                tempRuleGroupMap.put("id", resid);
                tempRuleGroupList.add(resid);
                tempRuleGroupList.add(ds.getValue("COMPRULEGROUP_NAME"));
                // toString() requires DESCRIPTION, CREATED_BY and LAST_MODIFIED_BY to be non-null.
                // A null value ends the loop through the catch block.
                tempRuleGroupList.add(NmsUtil.GetString(ds.getValue("DESCRIPTION").toString()));
                tempRuleGroupList.add(NmsUtil.GetString(ds.getValue("CREATED_BY").toString()));
                tempRuleGroupList.add(NmsUtil.GetString(ds.getValue("LAST_MODIFIED_BY").toString()));
                if (ds.getValue("DISPLAYNAME") != null) {
                    tagDisplayName = (String) ds.getValue("DISPLAYNAME");
                }
                tempRuleGroupList.add(tagDisplayName);
                tempRuleGroupMap.put("cell", tempRuleGroupList);
                ruleGroupList.add(tempRuleGroupMap);
            }
            ruleGroupMap.put("rows", ruleGroupList);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("rulegroups");
        }
        return ruleGroupMap;
    }

    /**
     * Paged grid of rules not marked for delete, with the remediation template name and tag
     * display name of each rule.
     */
    public Map getRule(ApiRequestParams params) throws Exception {
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        JQGridRequestParams jqParams = (JQGridRequestParams) params;

        Map<String, Object> ruleMap = new HashMap<>();
        ruleMap.put("page", jqParams.ctx.pageNumber);
        ArrayList ruleList = new ArrayList();
        try {

            conn = relapi.getConnection();
            SelectQuery sq = new SelectQueryImpl(new Table("NCMComplianceRule"));

            // Left join, so rules without a remediation template are still listed.
            Join join = new Join("NCMComplianceRule",
                    "NCMTemplate",
                    new String[]{"REMEDIATION_TEMPLATE_ID"},
                    new String[]{"TEMPLATE_ID"},
                    Join.LEFT_JOIN);
            sq.addJoin(join);

            // Same ordering rule as in getRuleGroup: this base criterion is set first, and the
            // others are ANDed onto it.
            sq.setCriteria(new Criteria(new Column("NCMComplianceRule", "MARKED_FOR_DELETE"), false, QueryConstants.EQUAL));
            if (Boolean.parseBoolean(params.request.getParameter("hideStandard"))) {
                sq.setCriteria(sq.getCriteria().and(new Criteria(new Column("NCMComplianceRule", "IS_STANDARD"), false, QueryConstants.EQUAL)));
            }
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, new Column("NCMComplianceRule", "COMPRULE_ID"), conn, jqParams, ruleMap, new Column("NCMComplianceRule", "COMPRULE_NAME"), true);
            sq.addSelectColumn(new Column("NCMComplianceRule", "*"));
            sq.addSelectColumn(new Column("NCMTemplate", "TEMPLATE_NAME"));
            sq.addJoin(new Join("NCMComplianceRule", "NCMTagCompRule", new String[]{"COMPRULE_ID"}, new String[]{"COMPRULE_ID"}, Join.LEFT_JOIN));
            sq.addJoin(new Join("NCMTagCompRule", "NCMTag", new String[]{"TAG_ID"}, new String[]{"TAGID"}, Join.LEFT_JOIN));
            sq.addSelectColumn(new Column("NCMTag", "DISPLAYNAME"));
            Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(params.userId);
            if (tagId != null) {
                Criteria criteria = new Criteria(new Column("NCMTagCompRule", "TAG_ID"), tagId, QueryConstants.EQUAL);
                sq.setCriteria(sq.getCriteria().and(criteria));
            }
            ds = relapi.executeQuery(sq, conn);

            while (ds.next()) {
                String tagDisplayName = "";
                ArrayList tempRuleList = new ArrayList();
                HashMap tempRuleMap = new HashMap();
                long resid = (Long) ds.getValue("COMPRULE_ID");
                tempRuleMap.put("id", resid);
                tempRuleList.add(resid);
                tempRuleList.add(ds.getValue("COMPRULE_NAME"));
                // DESCRIPTION, VIOLATION_SEVERITY and REMEDIATION_DESCR must be non-null.
                // Otherwise the listing ends through the catch block.
                tempRuleList.add(NmsUtil.GetString(ds.getValue("DESCRIPTION").toString()));
                tempRuleList.add(NmsUtil.GetString(ds.getValue("VIOLATION_SEVERITY").toString()));
                tempRuleList.add(NmsUtil.GetString(ds.getValue("REMEDIATION_DESCR").toString()));
                tempRuleList.add(ds.getValue("CREATED_BY"));
                tempRuleList.add(ds.getValue("LAST_MODIFIED_BY"));
                if (ds.getValue("DISPLAYNAME") != null) {
                    tagDisplayName = (String) ds.getValue("DISPLAYNAME");
                }
                tempRuleList.add(tagDisplayName);
                tempRuleList.add(ds.getValue("CRITERIA_TYPE"));
                tempRuleList.add(ds.getValue("REMEDIATION_TEMPLATE_ID"));
                // A template id of 0 means no template and shows a localized "not available" text.
                // A null id throws on unboxing.
                long tempId = (Long) ds.getValue("REMEDIATION_TEMPLATE_ID");
                if (tempId == 0) {
                    tempRuleList.add(NmsUtil.GetString("jsp.compliance.DeviceDetailsPolicyData.NA"));
                } else {
                    tempRuleList.add(ds.getValue("TEMPLATE_NAME"));
                }
                // The rule name is appended a second time as the last cell. The client reads it by
                // that position.
                tempRuleList.add(ds.getValue("COMPRULE_NAME"));
                tempRuleMap.put("cell", tempRuleList);
                ruleList.add(tempRuleMap);
            }
            ruleMap.put("rows", ruleList);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("rules");
        }
        return ruleMap;
    }

    /**
     * Flattens the request parameters into one map and passes it to addRule(Map). Only the first
     * value of each parameter is kept.
     */
    public void addRule(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.request.getParameterMap();
        HashMap tmap = new HashMap();
        // Put before the loop, so a request parameter named "loginId" overwrites this value.
        tmap.put("loginId", params.csUId);
        Map paramMap = params.request.getParameterMap();
        Iterator iter = paramMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String[]> entry = (Map.Entry<String, String[]>) iter.next();
            String key = entry.getKey();
            String value = entry.getValue()[0];
            tmap.put(key, value);
        }
        // Put after the loop, so a request parameter named "UserName" cannot overwrite the session
        // user name.
        tmap.put("UserName", params.csUName);
        params.resp.sendMapResponse(params, addRule(tmap));
    }

}
