package com.adventnet.ncm.api.impl;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil;
import com.adventnet.ncm.devicemgmt.compliance.AdhocTestRuleInfo;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceChecker;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.text.MessageFormat;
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
 * REST handlers that run ad hoc compliance tests for rules, rule groups or policies against
 * selected devices and turn the results into maps for the response.
 */
public class ComplianceRESTApiModule extends DefaultApiHandler {

    private static final Logger LOGGER = Logger.getLogger(ComplianceRESTApiModule.class.getName());

    /**
     * Runs an ad hoc test for rules or rule groups. Returns a map with "Devices" (one entry per
     * tested resource), "NOT_TESTED_LIST" and a "CouldNotTest" label, or only "Error"=true when
     * neither COMPRULE_ID nor COMPRULEGROUP_ID is sent.
     */
    public Map ruleAdhocTestResult(ApiRequestParams params) throws Exception {

        HashMap details = new HashMap();
        
        //get the selected resources
        Logger.getLogger(ComplianceRESTApiModule.class.getName()).finest("processPreRendering in RuleAdhocTestResultVC called");
        List<Long> resourceIds = null;
        // With a device group, only the group's resources associated with the requesting user are
        // tested. Otherwise the ids come from the specific-device query built from the request.
        boolean dg_selected = DeviceChooserUtil.getInstance().isDeviceGroupSelected(params.request);
        dg_selected = DeviceChooserUtil.getInstance().isDeviceGroupSelected(params.request);
        if (dg_selected) {
            Logger.getLogger(ComplianceRESTApiModule.class.getName()).log(Level.FINEST, "Device Group Selected for Custom Template Upload");

            Long dg_id = DeviceChooserUtil.getInstance().getDeviceGroupId(params.request);
            resourceIds = DeviceChooserUtil.getInstance().getAssociatedResourceIdsForUser(dg_id, params.request, params.userId);
            Logger.getLogger(ComplianceRESTApiModule.class.getName()).log(Level.FINEST, "Resources present in the DeviceGroup({0}) : {1}", new Object[]{dg_id, resourceIds});
        } else {
            Logger.getLogger(ComplianceRESTApiModule.class.getName()).log(Level.FINEST, "Specific devices are selected for Custom Template Upload");
            SelectQuery deviceQuery = RESTApiQueryUtil.getInstance().getSelectQueryForSpecificDevices(params.request);
            // The criteria value of the specific-device query is expected to be the String array
            // of selected resource ids.
            String[] resourceIdStr = (String[]) (String[]) deviceQuery.getCriteria().getValue();
            resourceIds = NCMServerUtil.getAsList(resourceIdStr);
            Logger.getLogger(ComplianceRESTApiModule.class.getName()).log(Level.FINEST, "Selected devices are " + resourceIds);
        }

        // The checker takes primitive ids, so the list is copied in order into an array of the
        // same size.
        long[] resIds = new long[resourceIds.size()];
        int j = 0;
        for (Iterator<Long> it = resourceIds.iterator(); it.hasNext();) {
            Long res = it.next();
            resIds[j++] = res.longValue();
        }

        String configType = params.request.getParameter("CONFIG_TYPE");
        Logger.getLogger(ComplianceRESTApiModule.class.getName()).finest("Config Type to test : " + configType);
        HashMap resultMap = null;
        long[] ruleIds = null;
        String compRuleIds = params.request.getParameter("COMPRULE_ID");
        String compRGIds = params.request.getParameter("COMPRULEGROUP_ID");
        // COMPRULE_ID wins when both parameters are present. The last argument to
        // runRuleRGAdhocTest is true for rule ids and false for rule group ids, so the same id
        // array is read differently.
        if (compRuleIds != null) {
            ruleIds = RESTApiQueryUtil.getInstance().getAslongArray(compRuleIds);
            resultMap = ComplianceChecker.getInstance().runRuleRGAdhocTest(ruleIds, resIds, configType, true);
            //resultMap will contain the result like resultMap.get(Long(1328)) returns a map with keys VIO_CRITICAL_COUNT,VIO_MAJOR_COUNT,VIO_WARNING_COUNT,SUCCESS_LIST,FAILED_LIST
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("rule_adhoctest_result");
        } else if (compRGIds != null) {
            ruleIds = RESTApiQueryUtil.getInstance().getAslongArray(compRGIds);
            resultMap = ComplianceChecker.getInstance().runRuleRGAdhocTest(ruleIds, resIds, configType, false);
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("rulegroup_adhoctest_result");
        }

        // This is reached only when neither id parameter was given. Nothing is tested and no
        // statistic is counted.
        if (resultMap == null) {
            details.put("Error", true);
            return (details);
        }

        // resultMap mixes String keys (RULE_DATA_DO, RESID_LIST, NOT_TESTED_LIST) with Long
        // resource id keys that map to each device's own result map.
        DataObject ruleDataDO = (DataObject) resultMap.get("RULE_DATA_DO"); //Get the Rule information from the adhoc test 
        ArrayList resIdList = (ArrayList) resultMap.get("RESID_LIST"); //Get the list of device for which the test was run

        java.util.Iterator resItr = resIdList.iterator();
        Column ruleCol = new Column("NCMComplianceRule", "COMPRULE_ID");
        Column ruleGrpCol = new Column("NCMCompRuleGroup", "COMPRULEGROUP_ID");

        ArrayList resultList = new ArrayList();

        while (resItr.hasNext()) {
            HashMap tempMap = new HashMap();
            Long resId = (Long) resItr.next(); //Resource ID

            // RESID_LIST holds only resources that were tested, so each of them is expected to
            // have an entry here.
            HashMap resResultMap = (HashMap) resultMap.get(resId); //Get the compliance check result for this resource

            String resName = (String) resResultMap.get("RESOURCENAME"); //Get the resouce name
            ArrayList successList = (ArrayList) resResultMap.get("SUCCESS_LIST");//Get the list of rules that were compliant
            ArrayList failureList = (ArrayList) resResultMap.get("FAILED_LIST");//Get the list of rules that were not compliant
            // The total equals the number of failed rules, while the severity counts come from the
            // checker.
            int vioTotCount = failureList.size();
            int vioCriCount = ((Integer) resResultMap.get("VIO_CRITICAL_COUNT")).intValue();//Get the number of violation by severity
            int vioMajCount = ((Integer) resResultMap.get("VIO_MAJOR_COUNT")).intValue();
            int vioWarnCount = ((Integer) resResultMap.get("VIO_WARNING_COUNT")).intValue();

            tempMap.put("resName", resName);
            tempMap.put("Violations", NmsUtil.GetString("jsp.commonstr.Violations"));
            tempMap.put("vioCriCount", vioCriCount);
            tempMap.put("vioMajCount", vioMajCount);
            tempMap.put("vioWarnCount", vioWarnCount);
            // Client table ids are derived from the resource id. For example, resource 1328 gives
            // "1328__compliance" and "1328__violant".
            tempMap.put("compliantTable", resId + "__compliance");
            tempMap.put("violationTable", resId + "__violant");
            HashMap result = new HashMap();
            
            int failureSize = failureList.size();
            int successSize = successList.size();

            // The "Failure" and "Success" keys are added only when their lists are non-empty, so
            // "Status" can be an empty map.
            if (failureSize > 0) {
                tempMap.put("ViolatedRules", NmsUtil.GetString("jsp.commonstr.ViolatedRules"));
                ArrayList failList = new ArrayList();
                for (int i = 0; i < failureSize; i++) {
                    HashMap failMap = new HashMap();
               //Iterate over the failure resulst and add it to the display map
                    AdhocTestRuleInfo ruleInfo = (AdhocTestRuleInfo) failureList.get(i); //Test result of one rule

                    Long ruleId = ruleInfo.getRuleId();
                    Criteria ruleCri = new Criteria(ruleCol, ruleId, 0);
                    // RULE_DATA_DO is expected to hold a row for every rule in the results,
                    // because the row is used without a null check.
                    Row compRuleRow = ruleDataDO.getRow("NCMComplianceRule", ruleCri); //The rule information is obtained here
                    // The critical icon is the fallback. Any severity other than "Major" or
                    // "Warning" shows it.
                    String severityImgName = "critical_ico.gif";
                    String ruleName = (String) compRuleRow.get("COMPRULE_NAME");
                    String severity = (String) compRuleRow.get("VIOLATION_SEVERITY");
                    // The display text is looked up by key. For example, severity "Major" reads
                    // "jsp.commonstr.Major".
                    String severity_disp = NmsUtil.GetString("jsp.commonstr." + severity);
                    if (severity.equals("Major")) {
                        severityImgName = "major_ico.gif";
                    } else if (severity.equals("Warning")) {
                        severityImgName = "warning_ico.gif";
                    }
                    String descr = (String) compRuleRow.get("DESCRIPTION");

                    Long rgId = ruleInfo.getRuleGrpId();
                    String rgName = null;

                    // The group name is looked up only when the rule was tested as part of a
                    // group. Otherwise "rgName" is left out of the row map.
                    if (rgId != null) {
                        Criteria ruleGrpCri = new Criteria(ruleGrpCol, rgId, 0);
                        Row compRGRow = ruleDataDO.getRow("NCMCompRuleGroup", ruleGrpCri);
                        rgName = (String) compRGRow.get("COMPRULEGROUP_NAME");
                    }

                    failMap.put("severityImgName", severityImgName);
                    failMap.put("severity", severity_disp);
                    failMap.put("COMPRULE_ID", ruleId);
                    failMap.put("RESOURCEID", resId);
                    failMap.put("CONFIG_TYPE", configType);
                    // Rule names and descriptions are passed through NmsUtil.GetString, so stored
                    // resource keys are shown translated.
                    failMap.put("ruleName", NmsUtil.GetString(ruleName));
                    if (rgName != null) {
                        failMap.put("rgName", NmsUtil.GetString(rgName));
                    }
                    failMap.put("descr", NmsUtil.GetString(descr));
                    failList.add(failMap);
                }
                result.put("Failure",failList);
            }

            // This mirrors the failure branch for compliant rules and produces the same keys per
            // row.
            if (successSize > 0) {
                tempMap.put("CompliantRules", NmsUtil.GetString("jsp.commonstr.CompliantRules"));
                ArrayList succList = new ArrayList();
                for (int i = 0; i < successSize; i++) {
                    HashMap succMap = new HashMap();
               //Iterate over the success resulst and add it to the display map
                    AdhocTestRuleInfo ruleInfo = (AdhocTestRuleInfo) successList.get(i); //Test result of one rule

                    Long ruleId = ruleInfo.getRuleId();
                    Criteria ruleCri = new Criteria(ruleCol, ruleId, 0);
                    Row compRuleRow = ruleDataDO.getRow("NCMComplianceRule", ruleCri); //The rule information is obtained here
                    String severityImgName = "critical_ico.gif";
                    String ruleName = (String) compRuleRow.get("COMPRULE_NAME");
                    String severity = (String) compRuleRow.get("VIOLATION_SEVERITY");
                    if (severity.equals("Major")) {
                        severityImgName = "major_ico.gif";
                    } else if (severity.equals("Warning")) {
                        severityImgName = "warning_ico.gif";
                    }
                    String descr = (String) compRuleRow.get("DESCRIPTION");

                    Long rgId = ruleInfo.getRuleGrpId();
                    String rgName = null;

                    if (rgId != null) {
                        Criteria ruleGrpCri = new Criteria(ruleGrpCol, rgId, 0);
                        Row compRGRow = ruleDataDO.getRow("NCMCompRuleGroup", ruleGrpCri);
                        rgName = (String) compRGRow.get("COMPRULEGROUP_NAME");
                    }

                    succMap.put("severityImgName", severityImgName);
                    succMap.put("severity", NmsUtil.GetString("jsp.commonstr." + severity));
                    succMap.put("COMPRULE_ID", ruleId);
                    succMap.put("RESOURCEID", resId);
                    succMap.put("CONFIG_TYPE", configType);
                    succMap.put("ruleName", NmsUtil.GetString(ruleName));
                    if (rgName != null) {
                        succMap.put("rgName", NmsUtil.GetString(rgName));
                    }
                    succMap.put("descr", NmsUtil.GetString(descr));
                    succList.add(succMap);
                }
                result.put("Success",succList);
            }
            tempMap.put("Status", result);

            resultList.add(tempMap);
        }

        // Not Tested List
         details.put("CouldNotTest", NmsUtil.GetString("jsp.compliance.RuleAdhocTestResultView.CouldNotTest"));
         // The not-tested list is passed through exactly as the checker returned it.
         details.put("NOT_TESTED_LIST", resultMap.get("NOT_TESTED_LIST"));
        details.put("Devices", resultList);

        return (details);
    }

    /**
     * Turns each NCMResource row into a map with RESOURCEID and RESOURCENAME. A DataObject without
     * such rows gives an empty list.
     */
    public List notTestedDOfun(DataObject notTestedDO) throws Exception {
        Iterator itr;
        Row row = null;
        Map map = null;

        List notTesteList = new ArrayList();
        itr = notTestedDO.getRows("NCMResource");
        while (itr.hasNext()) {
            row = (Row) itr.next();
            map = new HashMap();
            map.put("RESOURCEID", row.get("RESOURCEID"));
            map.put("RESOURCENAME", row.get("RESOURCENAME"));
            notTesteList.add(map);
        }
        return (notTesteList);
    }

    /**
     * Endpoint wrapper that sends the policy ad hoc result as the response map.
     */
    public void getPolicyAdhocResult(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, this.policyAdhocResult(params));
    }

    /**
     * Runs an ad hoc test of one or more compliance policies on the selected devices and merges
     * the rendered check result into the response.
     */
    public Map policyAdhocResult(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        List<Long> resourceIds = null;
        boolean dg_selected = DeviceChooserUtil.getInstance().isDeviceGroupSelected(params.request);
        dg_selected = DeviceChooserUtil.getInstance().isDeviceGroupSelected(params.request);
        if (dg_selected) {
            Logger.getLogger(ComplianceRESTApiModule.class.getName()).log(Level.FINEST, "Device Group Selected for Custom Template Upload");

            Long dg_id = DeviceChooserUtil.getInstance().getDeviceGroupId(params.request);
            resourceIds = DeviceChooserUtil.getInstance().getAssociatedResourceIdsForUser(dg_id, params.request, params.userId);
            Logger.getLogger(ComplianceRESTApiModule.class.getName()).log(Level.FINEST, "Resources present in the DeviceGroup({0}) : {1}", new Object[]{dg_id, resourceIds});
        } else {
            Logger.getLogger(ComplianceRESTApiModule.class.getName()).log(Level.FINEST, "Specific devices are selected for Custom Template Upload");
            SelectQuery deviceQuery = RESTApiQueryUtil.getInstance().getSelectQueryForSpecificDevices(params.request);
            String[] resourceIdStr = (String[]) deviceQuery.getCriteria().getValue();
            resourceIds = NCMServerUtil.getAsList(resourceIdStr);
            Logger.getLogger(ComplianceRESTApiModule.class.getName()).log(Level.FINEST, "Selected devices are " + resourceIds);
        }

        long[] resIds = new long[resourceIds.size()];
        int j = 0;
        for (Iterator<Long> it = resourceIds.iterator(); it.hasNext();) {
            Long res = it.next();
            resIds[j++] = res.longValue();
        }
        String configType = params.request.getParameter("CONFIG_TYPE");
        Logger.getLogger(ComplianceRESTApiModule.class.getName()).finest("Config Type to test : " + configType);

        HashMap resultMap = null;
        DataObject policyDO = null;
        // COMPPOLICY_ID is split into separate id strings. When it yields null, no test runs, yet
        // the render call and the statistic below still happen with a null policy DataObject and
        // result map.
        String[] compPolicyIds = RESTApiQueryUtil.getInstance().getAsStringArray(params.request.getParameter("COMPPOLICY_ID"));

        if (compPolicyIds != null) {
            int size = compPolicyIds.length;
            long newPolicyArr[] = new long[size];
            for (int i = 0; i < size; i++) {
                // Each id must be numeric. A non-numeric value throws NumberFormatException and
                // aborts the request.
                newPolicyArr[i] = (long) new Long(compPolicyIds[i]);
            }

            // The full policy data is loaded once, and the same DataObject is used both for the
            // test and for rendering.
            policyDO = ComplianceUtil.getInstance().getCompletePolicyData(newPolicyArr);
            Logger.getLogger(ComplianceRESTApiModule.class.getName()).finest("Policy Data DO for adhoc policy check : " + policyDO);
            
            resultMap = ComplianceChecker.getInstance().runPolicyAdhocTest(resIds, policyDO, configType);

            //For showing resources that were not tested
            details.put("CouldNotTest", MessageFormat.format(NmsUtil.GetString("jsp.compliance.RuleAdhocTestResultView.CouldNotTest"), configType));
            details.put("NOT_TESTED_LIST", resultMap.get("NOT_TESTED_LIST"));
        }
        // The rendered result is merged last, so any key it shares with the entries above replaces
        // them.
        details.putAll(RESTApiQueryUtil.getInstance().compCheckResultRender(null, null, null, null, configType, policyDO, resultMap));
        UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("policy_adhoctest_result");
        return details;
    }
    
    /**
     * Endpoint wrapper that sends the rule validation result as the response map.
     */
    public void exeValidateRule(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, this.validateCriteriaRule(params));
    }
}
