package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.widgets.SnapshotDetails;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.client.configtemplates.custom.CustomTemplateUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ComplianceRESTApiModule extends DefaultApiHandler {
    private static final Logger LOGGER = Logger.getLogger(ComplianceRESTApiModule.class.getName());

    public Map rulePreRenders(ApiRequestParams params) throws Exception{
        HashMap details= new HashMap();
        long remediation_templateID=0;
        String advOccurence="0";
        String criteriaType="Simple";
        boolean isBlockConfig=false;

        String compRuleId = params.request.getParameter("COMPRULE_ID");
        LOGGER.finest("processPreRendering in AddCompRuleViewController called, ruleId : "+compRuleId);

        DataObject ruleDataDO = null;
        DataObject customTemplateDO = null;
        Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(params.csUId);
        if (tagId == null && compRuleId != null && !compRuleId.equalsIgnoreCase("new")) {
            Map tagDetails = RESTApiQueryUtil.getInstance().getTagDetailsforObject(new Long(compRuleId), "NCMTagCompRule", "TAG_ID", "COMPRULE_ID");
            tagId = (Long) tagDetails.get("tagId");
        }
        if (tagId != null) {
            SelectQuery sq = new SelectQueryImpl(new Table("NCMTemplate"));
            sq.addSelectColumn(new Column("NCMTemplate", "*"));
            sq.addJoin(new Join("NCMTemplate", "NCMTagConfiglet", new String[]{"TEMPLATE_ID"}, new String[]{"CONFIGLET_ID"}, 1));
            sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteriaforTagsConfiglets(tagId,params.csUId,params.csUName));
            customTemplateDO = NCMLookupUtil.getInstance().getPersistence().get(sq);
        }
        else {
            Criteria cri = CustomTemplateUtil.getInstance().getAllowedTemplateCriteria(params.csUName,Long.valueOf(params.csUId));
            Criteria advCriteria = CustomTemplateUtil.getInstance().getOnlyCLIConfiglets(false);
            if (cri != null) {
                cri = cri.and(advCriteria);
            } else {
                cri = advCriteria;
            }
            customTemplateDO = CustomTemplateUtil.getInstance().getAllCustomTemplates(cri);
        }


        LinkedHashMap customTemplateMap = new LinkedHashMap();
        Row ctRow = null;
        if (customTemplateDO != null && customTemplateDO.containsTable("NCMTemplate")) {
            customTemplateMap.put("0", NmsUtil.GetString("webclient.compliance.configlet.none"));
            customTemplateDO.getRows("NCMTemplate");
            Iterator itr = customTemplateDO.getRows("NCMTemplate");
            while(itr.hasNext()){
                ctRow = (Row) itr.next();
                customTemplateMap.put(ctRow.get("TEMPLATE_ID").toString(), ctRow.get("TEMPLATE_NAME"));
            }
        }
        details.put("Configlets",customTemplateMap);


        if(compRuleId != null && !compRuleId.equalsIgnoreCase("new")){
            ruleDataDO = ComplianceUtil.getInstance().getCompRuleData(new Long(compRuleId));
            LOGGER.finest("Compliance Rule Data DO : "+ruleDataDO);
        }

        if (ruleDataDO != null) {
            Row compRow = ruleDataDO.getFirstRow("NCMComplianceRule");

            details.put("RuleName",(String) compRow.get("COMPRULE_NAME"));
            details.put("Description",(String) compRow.get("DESCRIPTION"));
            details.put("RemediationDesc",(String) compRow.get("REMEDIATION_DESCR"));
            details.put("ViolationSeverity", (String) compRow.get("VIOLATION_SEVERITY"));
            details.put("isStandard", compRow.get("IS_STANDARD"));

            try {
                remediation_templateID = ((Long)compRow.get("REMEDIATION_TEMPLATE_ID")).longValue();
                details.put("RemediationTemplateID",Long.valueOf(remediation_templateID));
            }
            catch (NullPointerException npe) {
                remediation_templateID=0;
            }

            if(remediation_templateID >=0){
                details.put("RemediationTemplateName", (String) customTemplateMap.get(Long.toString(remediation_templateID)));
            }

            criteriaType= (String) compRow.get("CRITERIA_TYPE");
            details.put("CriteriaType", criteriaType);

            isBlockConfig = criteriaType.equals("AdvancedBlockCriteria");
            if (isBlockConfig) {
                details.put("BlockStart",(String) compRow.get("BLOCK_START"));
                details.put("BlockEnd",(String) compRow.get("BLOCK_END"));
                details.put("BlockCondition",(String) compRow.get("BLOCK_CONDITION"));
                details.put("BlockConditionValue",(String) compRow.get("BLOCK_COND_VALUE"));
                details.put("IS_SINGLE_LINE_BLOCK",Boolean.valueOf(String.valueOf(compRow.get("IS_SINGLE_LINE"))));
            }

            if(criteriaType.equals("Simple")){
                Row compCriteriaRow = ruleDataDO.getFirstRow("NCMCompRuleCriteria");
                details.put("SimpleCondition",((Integer)compCriteriaRow.get("CONDITION")).intValue());
                details.put("Simplepattern", (String) compCriteriaRow.get("PATTERN"));
                details.put("SimpleOccurence", (String) compCriteriaRow.get("ALLOWED_COUNT"));
            }


            if(criteriaType.equals("Advanced") || criteriaType.equals("AdvancedBlockCriteria")){
                Iterator itr = ruleDataDO.getRows("NCMCompRuleCriteria");
                Row criteriaRow = null;
                String op=null;
                int condition=80;
                String conditionDisp=null;
                String pattern=null;

                List conditionList = new ArrayList();
                List blockConditionList = new ArrayList();
                while(itr.hasNext()){
                    criteriaRow = (Row) itr.next();
                    Map map = new HashMap();
                    op = (String) criteriaRow.get("OPERATOR");
                    advOccurence = (String) criteriaRow.get("ALLOWED_COUNT");
                    if(op.equals("NA")) {
                        op = "or";
                    }
                    map.put("Operator",op);
                    map.put("AllowedCount", advOccurence);

                    condition = ((Integer)criteriaRow.get("CONDITION")).intValue();
                    conditionDisp = condition+"";
                    map.put("Condition",conditionDisp);
                    pattern = (String) criteriaRow.get("PATTERN");
                    boolean isBlockCriteria = Boolean.valueOf(String.valueOf(criteriaRow.get("IS_BLOCK_CRITERIA"))).booleanValue();
                    map.put("Pattern",pattern);

                    if (isBlockCriteria) {
                        blockConditionList.add(map);
                    } else {
                        conditionList.add(map);
                    }
                }
                details.put("criteriaList",conditionList);
                details.put("blockCriteriaList",blockConditionList);
            }
        }
        UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("rule_addedit");
        return details;
    }

    public void getRuleGroupPreRenders (ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, ruleGroupPreRenders(params));
    }

    public Map ruleGroupPreRenders (ApiRequestParams params) throws Exception {
        HashMap details= new HashMap();

        String compRuleGrpId = params.request.getParameter("COMPRULEGROUP_ID");
        LOGGER.finest("processPreRendering in AddCompRuleGrpViewController called, rulegrpid : "+compRuleGrpId);


        if(compRuleGrpId != null){

            DataObject compRuleGrpDO = getRuleGroupData(new Long(compRuleGrpId));
            LOGGER.finest("Compliance Rule Group Data DO : "+compRuleGrpDO);
            Iterator itr = compRuleGrpDO.getRows("NCMRuleGroupToRuleMap");
            Row ruleGrpToRule = null;
            List rules = new ArrayList();

            while(itr.hasNext()){
                ruleGrpToRule = (Row) itr.next();
                rules.add(ruleGrpToRule.get("COMPRULE_ID"));
            }
            details.put("Rules",rules);

            Row ruleGrp = compRuleGrpDO.getFirstRow("NCMCompRuleGroup");
            details.put("CompRuleGroupId",ruleGrp.get("COMPRULEGROUP_ID"));
            details.put("CompRuleGroupName",(String) ruleGrp.get("COMPRULEGROUP_NAME"));
            details.put("CompRuleGroupDesc",(String) ruleGrp.get("DESCRIPTION"));
            details.put("isStandard", ruleGrp.get("IS_STANDARD"));


        }
        UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("rulegroup_addedit");
        details.put("AllRules",ruleList(params.request.getParameter("COMPRULEGROUP_ID"), new Long(params.csUId)));
        return details;
    }



   public void getPolicyPreRenders (ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        String snapshotName = null;
        Map policyDetails = new HashMap();
        policyDetails = policyPreRenders(params);

        if(params.request.getParameter("snapType") != null){
            snapshotName = params.request.getParameter("snapType");
            policyDetails.put("snapDetails", SnapshotDetails.getSnapDetailsList(snapshotName));
        }
        policyDetails.put("associationDetails", assocCompDevPreRender(params));
        UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("policy_addedit");
        params.resp.sendMapResponse(params, policyDetails);
    }

    public Map policyPreRenders(ApiRequestParams params) throws Exception{
        HashMap details= new HashMap();

        String compPolicyId = params.request.getParameter("COMPPOLICY_ID");
        LOGGER.finest("processPreRendering in AddCompPolicyViewController called, policyId : "+compPolicyId);

        if(compPolicyId != null){
            DataObject compPolicyDO = getPolicyData(new Long(compPolicyId));
            LOGGER.finest("Compliance Policy Data DO : "+compPolicyDO);
            Iterator itr = compPolicyDO.getRows("NCMPolicyToRuleGrpMap");
            Row policytoRuleGrp = null;
            List rulesGroups = new ArrayList();

            while(itr.hasNext()){
                policytoRuleGrp = (Row) itr.next();
                rulesGroups.add(policytoRuleGrp.get("COMPRULEGROUP_ID"));
            }
            details.put("RuleGroups",rulesGroups);

            Row policyRow = compPolicyDO.getFirstRow("NCMCompliancePolicy");
            details.put("PolicyId",policyRow.get("COMPPOLICY_ID"));
            details.put("PolicyName",(String) policyRow.get("COMPPOLICY_NAME"));
            details.put("PolicyDesc",(String) policyRow.get("DESCRIPTION"));
            details.put("ConfigType", (String) policyRow.get("CONFIG_TYPE"));
            details.put("ViolationCriteria",(String) policyRow.get("COMPLIANCE_CRITERIA"));
            details.put("isStandard", policyRow.get("IS_STANDARD"));

        }
        return details;
    }

    public List policyList(Long userId) throws Exception {
        return policyList(userId, false);
    }

    public List policyList(Long userId, boolean hideStandard) throws Exception {
        List detailsList = new ArrayList();

        SelectQuery sq = new SelectQueryImpl(new Table("NCMCompliancePolicy"));
        sq.setCriteria(new Criteria(new Column("NCMCompliancePolicy", "MARKED_FOR_DELETE"), Boolean.FALSE, 0));
        sq.addSelectColumn(new Column("NCMCompliancePolicy", "*"));


        Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(userId);
        if (tagId != null) {
            sq.addJoin(new Join("NCMCompliancePolicy", "NCMTagCompliancePolicy",  new String[]{"COMPPOLICY_ID"}, new String[]{"COMPPOLICY_ID"},  1));
            sq.setCriteria(sq.getCriteria().and(new Criteria(new Column("NCMTagCompliancePolicy", "TAG_ID"), tagId, 0)));
        }

        if (hideStandard) {
            sq.setCriteria(RESTApiQueryUtil.getCriteria(sq.getCriteria(), new Criteria(new Column("NCMCompliancePolicy", "IS_STANDARD"), Boolean.valueOf(false), 0)));
        }


        RelationalAPI relapi = RelationalAPI.getInstance();
        LOGGER.log(Level.SEVERE, "Select Query is:" + sq);
        Connection conn = null;
        DataSet ds = null;
        try
        {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                Map details = new HashMap();
                details.put("PolicyId",ds.getValue("COMPPOLICY_ID"));
                details.put("PolicyName",(String) ds.getValue("COMPPOLICY_NAME"));
                details.put("PolicyDesc",(String) ds.getValue("DESCRIPTION"));
                details.put("ConfigType", (String) ds.getValue("CONFIG_TYPE"));
                details.put("ViolationCriteria",(String) ds.getValue("COMPLIANCE_CRITERIA"));

                detailsList.add(details);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
            return detailsList;
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return detailsList;
    }

    public List ruleList(String compRuleGrpId, Long userId) throws Exception {
        return ruleList(compRuleGrpId, userId, false);
    }

    public List ruleList(String compRuleGrpId, Long userId, boolean hideStandard) throws Exception {
       List detailsList = new ArrayList();

       SelectQuery sq = new SelectQueryImpl(new Table("NCMComplianceRule"));
       sq.setCriteria(new Criteria(new Column("NCMComplianceRule", "MARKED_FOR_DELETE"), Boolean.FALSE, 0));
       sq.addSelectColumn(new Column("NCMComplianceRule", "*"));

       Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(userId);
       if (tagId == null && compRuleGrpId != null && !compRuleGrpId.equalsIgnoreCase("new")) {
           Map tagDetails = RESTApiQueryUtil.getInstance().getTagDetailsforObject(new Long(compRuleGrpId), "NCMTagCompRuleGroup", "TAG_ID", "COMPRULEGROUP_ID");
           tagId = (Long) tagDetails.get("tagId");
       }
       if (tagId != null) {
           sq.addJoin(new Join("NCMComplianceRule", "NCMTagCompRule", new String[]{"COMPRULE_ID"}, new String[]{"COMPRULE_ID"}, 1));
           Criteria criteria = new Criteria(new Column("NCMTagCompRule", "TAG_ID"), tagId, 0);
           sq.setCriteria(sq.getCriteria().and(criteria));
       }

       if (hideStandard) {
           sq.setCriteria(RESTApiQueryUtil.getCriteria(sq.getCriteria(), new Criteria(new Column("NCMComplianceRule", "IS_STANDARD"), Boolean.valueOf(false), 0)));
       }


       RelationalAPI relapi = RelationalAPI.getInstance();
       LOGGER.log(Level.SEVERE, "Select Query is:" + sq);
        Connection conn = null;
        DataSet ds = null;
        try
        {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                Map details = new HashMap();
                details.put("COMPRULE_ID", ds.getValue("COMPRULE_ID"));
                details.put("COMPRULE_NAME", ds.getValue("COMPRULE_NAME"));
                details.put("DESCRIPTION", ds.getValue("DESCRIPTION"));
                details.put("REMEDIATION_DESCR", ds.getValue("REMEDIATION_DESCR"));
                details.put("REMEDIATION_TEMPLATE_ID", ds.getValue("REMEDIATION_TEMPLATE_ID"));

                detailsList.add(details);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
            return detailsList;
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return detailsList;
    }

    public List ruleGroupList(Long userId) throws Exception {
        return ruleGroupList(userId, false);
    }

    public List ruleGroupList(Long userId, boolean hideStandard) throws Exception {
       List detailsList = new ArrayList();


        SelectQuery sq = new SelectQueryImpl(new Table("NCMCompRuleGroup"));
        sq.setCriteria(new Criteria(new Column("NCMCompRuleGroup", "MARKED_FOR_DELETE"), Boolean.FALSE, 0));
        sq.addSelectColumn(new Column("NCMCompRuleGroup", "*"));

        Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(userId);
        if (tagId != null) {
            sq.addJoin(new Join("NCMCompRuleGroup", "NCMTagCompRuleGroup",  new String[]{"COMPRULEGROUP_ID"}, new String[]{"COMPRULEGROUP_ID"},  1));
            sq.setCriteria(sq.getCriteria().and(new Criteria(new Column("NCMTagCompRuleGroup", "TAG_ID"), tagId, 0)));
        }

        if (hideStandard) {
            sq.setCriteria(RESTApiQueryUtil.getCriteria(sq.getCriteria(), new Criteria(new Column("NCMCompRuleGroup", "IS_STANDARD"), Boolean.valueOf(false), 0)));
        }

        RelationalAPI relapi = RelationalAPI.getInstance();
        LOGGER.log(Level.SEVERE, "Select Query is:" + sq);
        Connection conn = null;
        DataSet ds = null;
        try
        {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                Map details = new HashMap();
                details.put("COMPRULEGROUP_ID", ds.getValue("COMPRULEGROUP_ID"));
                details.put("COMPRULEGROUP_NAME", ds.getValue("COMPRULEGROUP_NAME"));
                details.put("DESCRIPTION", ds.getValue("DESCRIPTION"));

                detailsList.add(details);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
            return detailsList;
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return detailsList;
    }


    public void getAdhocTestPreRenders (ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, adhocTestPreRenders(params));
    }

    public Map adhocTestPreRenders (ApiRequestParams params) throws Exception {
        HashMap details= new HashMap();
        details.put("LoginId", params.userId);
        details.put("CSLoginId", params.csUId);
        details.put("IsDeviceGroupSelected",false);
        RESTApiQueryUtil.getInstance().fillDeviceGroupChooserInfo(details);
        details.put("policies", policyList(new Long(params.csUId)));
        details.put("ruleGroups", ruleGroupList(new Long(params.csUId)));
        details.put("rules",ruleList(params.request.getParameter("COMPRULEGROUP_ID"), new Long(params.csUId)));
        return details;
    }

    public void getRuleAdhocTestResult(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, ruleAdhocTestResult(params));
    }

}
