package com.adventnet.ncm.api.impl;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceChecker;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.versioning.utils.DraftUtils;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ComplianceRESTApiModule extends DefaultApiHandler {

    private static final Logger LOGGER = Logger.getLogger(ComplianceRESTApiModule.class.getName());

    /**
     * Backs the compliance "validate rule" REST call. With VALIDATECRITERIA=true it builds a rule
     * from request parameters and checks it against the CONTENT text; otherwise it loads the saved
     * rule COMPRULE_ID and checks it against a device config. Any exception is caught, so the map
     * always comes back with isSuccess set.
     */
    public Map validateCriteriaRule(ApiRequestParams params) throws Exception {
        DataObject ruleData=null;
        HashMap details = new HashMap();
        HashMap XSSdetails = new HashMap();
        // Starts true and turns false only in the catch block. The XSS early returns set their own
        // false isSuccess and skip the statistics counter.
        boolean isSuccess = Boolean.TRUE;
        try {
            Boolean validateCriteria = Boolean.valueOf(params.request.getParameter("VALIDATECRITERIA"));
            if (validateCriteria) {
                String criteriaType = params.request.getParameter("CRITERIATYPE");
                String startBlockConfig = params.request.getParameter("STARTBLOCKCONFIG");
                String endBlockConfig = params.request.getParameter("ENDBLOCKCONFIG");
                String[] validateFields1 = {startBlockConfig, endBlockConfig};
                 // Each user-supplied text is screened before it reaches the checker. The first
                 // rejection returns at once, so later fields are not checked.
                 XSSdetails = RESTApiQueryUtil.getInstance().detectXSSVulnerability(validateFields1, "XSS Attempted in Validating Rule");
                if (XSSdetails.get("isSuccess").equals(Boolean.FALSE)) {
                    details.put("isSuccess", Boolean.FALSE);
                    details.put("statusMsg", XSSdetails.get("statusMsg"));
                    return details;
                }
                boolean isSingleLineBlock = Boolean.valueOf(String.valueOf(params.request.getParameter("IS_SINGLE_LINE")));
                // Temporary rule kept in memory only, used to check the given criteria
                ruleData = NCMLookupUtil.getInstance().getPersistence().constructDataObject();
                Row compRuleRow = new Row("NCMComplianceRule");
                // The id 700 only ties the in-memory criteria rows to this rule row inside
                // ruleData. It must match the COMPRULE_ID set on every NCMCompRuleCriteria row
                // below, or getRows on compRuleRow would not find them.
                compRuleRow.set("COMPRULE_ID", new Long(700));
                compRuleRow.set("COMPRULE_NAME", "temp");
                compRuleRow.set("DESCRIPTION", "NA");
                compRuleRow.set("CRITERIA_TYPE", criteriaType);
                compRuleRow.set("VIOLATION_SEVERITY", "NA");
                compRuleRow.set("REMEDIATION_DESCR", "NA");
                compRuleRow.set("CREATED_BY", "NONE");
                compRuleRow.set("LAST_MODIFIED_BY", "NONE");
                compRuleRow.set("MARKED_FOR_DELETE", "0");
                compRuleRow.set("BLOCK_START", startBlockConfig);
                compRuleRow.set("BLOCK_END", endBlockConfig);
                compRuleRow.set("IS_SINGLE_LINE", Boolean.valueOf(isSingleLineBlock));
                ruleData.addRow(compRuleRow);
                String operator = null;
                String condition = null;
                String pattern = null;
                String criteriaJSON = params.request.getParameter("CRITERIA_LIST");
                List<Map> criteriaList = getCriteriaList(criteriaJSON);
                // SEQUENCE_NO runs without a break across the plain criteria and then the block
                // criteria. With 3 plain and 2 block criteria the rows get 1, 2, 3, 4, 5.
                int currentRowId = 0;
                for(int criteriaListIndex=0;criteriaListIndex< criteriaList.size();criteriaListIndex++) {
                    Map criteria = criteriaList.get(criteriaListIndex);
                    currentRowId++;
                    String allowedCount = "0";

                    condition = (String) criteria.get("condition");
                    operator = (String) criteria.get("operator");
                    pattern = (String) criteria.get("pattern");
                 XSSdetails = RESTApiQueryUtil.getInstance().detectXSSVulnerability(pattern, "XSS Attempted in Validating Rule");
                    if (XSSdetails.get("isSuccess").equals(Boolean.FALSE)) {
                        details.put("isSuccess", Boolean.FALSE);
                        details.put("statusMsg", XSSdetails.get("statusMsg"));
                        return details;

                    }
                    // The first criterion has nothing before it to join to, so whatever operator
                    // the client sent is replaced with "NA".
                    if (criteriaListIndex == 0) {
                        operator = "NA";
                    }
                    // An allowed count is read only for condition 80. Every other condition stores
                    // "0". A missing "condition" key throws here and ends in the catch block.
                    if (condition.equals("80")) {
                        allowedCount = (String) criteria.get("allowedCount");
                    }
                    Row compRuleCriteriaRow = new Row("NCMCompRuleCriteria");
                    compRuleCriteriaRow.set("COMPRULE_ID", new Long(700));
                    compRuleCriteriaRow.set("SEQUENCE_NO", new Integer(currentRowId));
                    compRuleCriteriaRow.set("OPERATOR", operator);
                    compRuleCriteriaRow.set("CONDITION", Integer.parseInt(condition));
                    compRuleCriteriaRow.set("PATTERN", pattern);
                    compRuleCriteriaRow.set("ALLOWED_COUNT", allowedCount);
                    ruleData.addRow(compRuleCriteriaRow);
                }
                if (criteriaType.equals("AdvancedBlockCriteria")) {
                    String blockCriteriaJSON = params.request.getParameter("BLOCK_CRITERIA_LIST");
                    List<Map> blockCriteriaList = getBlockCriteriaList(blockCriteriaJSON);
                    List blockCriteriaData = new ArrayList();
                    for (int blockCriteriaListIndex = 0; blockCriteriaListIndex < blockCriteriaList.size(); blockCriteriaListIndex++) {

                        Map criteria = blockCriteriaList.get(blockCriteriaListIndex);
                        currentRowId++;
                        String blockCondition = String.valueOf(criteria.get("condition"));
                        String blockConditionValue = String.valueOf(criteria.get("pattern"));
                      XSSdetails = RESTApiQueryUtil.getInstance().detectXSSVulnerability(blockConditionValue, "XSS Attempted in Validating Rule");
                        if (XSSdetails.get("isSuccess").equals(Boolean.FALSE)) {
                            details.put("isSuccess", Boolean.FALSE);
                            details.put("statusMsg", XSSdetails.get("statusMsg"));
                            return details;

                        }
                        String blockOperator = String.valueOf(criteria.get("operator"));

                        // A block pattern of "0" ends the block list. Entries after it are neither
                        // stored nor returned, but SEQUENCE_NO has already been advanced for it.
                        if (blockConditionValue.equals("0")) {
                            break;
                        }
                        Row compRuleCriteriaRow = new Row("NCMCompRuleCriteria");
                        compRuleCriteriaRow.set("COMPRULE_ID", new Long(700));
                        compRuleCriteriaRow.set("SEQUENCE_NO", new Integer(currentRowId));
                        compRuleCriteriaRow.set("OPERATOR", blockOperator);
                        compRuleCriteriaRow.set("CONDITION", Integer.parseInt(blockCondition));
                        compRuleCriteriaRow.set("PATTERN", blockConditionValue);
                        compRuleCriteriaRow.set("IS_BLOCK_CRITERIA", Boolean.TRUE);
                        ruleData.addRow(compRuleCriteriaRow);
                        Map cri = new HashMap();
                        // This display text is used only for the returned blockCriteriaList. Any
                        // condition other than 80 is shown as "Should not contain".
                        if (blockCondition.equals("80")) {
                            cri.put("condition", "Should contain");
                        } else {
                            cri.put("condition", "Should not contain");
                        }
                        cri.put("pattern", blockConditionValue);
                        cri.put("operator", blockOperator);
                        blockCriteriaData.add(cri);


                    }
                    details.put("blockCriteriaList", blockCriteriaData);
                }
                Row ruleRow = ruleData.getFirstRow("NCMComplianceRule");
                // The iterator is taken before CONTENT is read. The checker consumes it, so it
                // serves a single check only.
                Iterator criteriaRows = ruleData.getRows("NCMCompRuleCriteria", compRuleRow);
                String configContents = params.request.getParameter("CONTENT");
                XSSdetails = RESTApiQueryUtil.getInstance().detectXSSVulnerability(configContents, "XSS Attempted in Validating Rule");
                if (XSSdetails.get("isSuccess").equals(Boolean.FALSE)) {
                    details.put("isSuccess", Boolean.FALSE);
                    details.put("statusMsg", XSSdetails.get("statusMsg"));
                    return details;

                }
                ArrayList individualResult = new ArrayList();
                boolean compCheckResult;
                    // CONTENT is always checked as a running config here, with no startup content
                    // passed.
                    compCheckResult = ComplianceChecker.getInstance().validateAdvancedCriteria(ruleRow, criteriaRows, "Running", configContents, null, individualResult);

                details.put("RULE_RESULT", compCheckResult);
                details.put("INDIVIDUAL_RESULT", individualResult);
                details.put("isValidateCriteria", Boolean.TRUE);
                details.put("isSimpleCriteria", Boolean.FALSE);
                // The helper's entries are added last, so any key it returns replaces one set
                // above.
                details.putAll(compCheckResult(criteriaType, ruleData, compCheckResult, individualResult));
            } else {
                NCMLookupUtil.getInstance().getPersistence();
                // A missing or non-numeric COMPRULE_ID throws and is reported as a generic
                // validation error.
                Long ruleId = new Long(params.request.getParameter("COMPRULE_ID"));
                ruleData = ComplianceUtil.getInstance().getCompRuleData(ruleId);
                String resourceId = params.request.getParameter("RESOURCEID");
                // Without RESOURCEID no check runs. Only the rule's block and severity details
                // below are returned.
                if (resourceId != null) {
                    ComplianceChecker checkerInst = ComplianceChecker.getInstance();
                    Long resPolicyID = -1L;
                    String configType = null;
                    // When RESPOLICY_ID is given, the config type comes from that policy and
                    // CONFIG_TYPE is ignored. A lookup that finds no policy gives null, and
                    // configType.equals then throws into the catch block.
                    if (params.request.getParameter("RESPOLICY_ID") != null) {
                        resPolicyID = Long.valueOf(params.request.getParameter("RESPOLICY_ID"));
                        configType = getConfigTypeForResPolicy(resPolicyID);
                    } else {
                        configType = params.request.getParameter("CONFIG_TYPE");
                    }
                    byte[] contents;
                    String configContents = null;
                    if (!configType.equals("DRAFT")) {
                        String versionId = params.request.getParameter("VERSION_ID");
                        contents = null;
                        // Without VERSION_ID the resource's current stored config of that type is
                        // used. With it, that exact version is read.
                        if (versionId == null) {
                            DataObject configDO = checkerInst.getConfigContentsForResources(new long[]{new Long(resourceId)}, configType, false);
                            contents = checkerInst.getFileContentFromDO(configDO, configType);
                        } else {
                            contents = VersionUtils.getInstance().getFileContentsForVersionId(new Long(versionId));
                        }
                        // The bytes are decoded with the platform default charset.
                        configContents = new String(contents);
                    } else {
                        Long draftId = new Long(params.request.getParameter("DRAFT_ID"));
                        contents = DraftUtils.getInstance().getDraftContents(draftId);
                        configContents = new String(contents);
                    }

                    Row ruleRow = ruleData.getFirstRow("NCMComplianceRule");
                    String criteriaType = (String) ruleRow.get("CRITERIA_TYPE");
                    Iterator criteriaRows = ruleData.getRows("NCMCompRuleCriteria", ruleRow);
                    if (criteriaType.equals("Simple")) {
                        ArrayList failureLineNos = new ArrayList();
                        boolean compCheckResult = true;
                        // Running content goes in the running slot and Startup content in the
                        // startup slot. Any other non-draft type, such as DRAFT, runs no check and
                        // RULE_RESULT stays true.
                        if (configType != null && configType.equalsIgnoreCase("Running")) {
                            // A Simple rule checks only its first criteria row.
                            compCheckResult = checkerInst.validateSimpleCriteria((Row) criteriaRows.next(), configType, configContents, null, failureLineNos);
                        } else if (configType != null && configType.equalsIgnoreCase("Startup")) {
                            compCheckResult = checkerInst.validateSimpleCriteria((Row) criteriaRows.next(), configType, null, configContents, failureLineNos);
                        }
                        details.put("FAILURE_LINES", failureLineNos);
                        details.put("RULE_RESULT", compCheckResult);
                        details.put("isSimpleCriteria", Boolean.TRUE);
                        Row compCriteriaRow = ruleData.getFirstRow("NCMCompRuleCriteria");
                        int simpleCon = ((Integer) compCriteriaRow.get("CONDITION")).intValue();
                        String simplePatt = (String) compCriteriaRow.get("PATTERN");
                        String allowedCountStr = (String) compCriteriaRow.get("ALLOWED_COUNT");
                        int allowedCount = Integer.parseInt(allowedCountStr);
                        String conditionStr = null;
                        // The count wording is added only to the "contain" conditions 10 and 30.
                        // For example, count 3 gives the NumOfTimes text with 3, count 1 gives
                        // "Once", and count 0 gives just ".". A condition outside 10, 20, 30 and
                        // 40 leaves conditionStr null.
                        String countSuffix = allowedCount > 1 ? MessageFormat.format(NmsUtil.GetString("jsp.commonstr.NumOfTimes"), new Object[]{new Integer(allowedCount)}) : NmsUtil.GetString("jsp.commonstr.Once");
                        if (allowedCount == 0) {
                            countSuffix = ".";
                        }

                        boolean colorAll = false;
                        switch (simpleCon) {
                            case 10: {
                                conditionStr = NmsUtil.GetString("jsp.commonstr.ShouldContainAll") + countSuffix;
                                break;
                            }
                            case 20: {
                                conditionStr = NmsUtil.GetString("jsp.commonstr.ShouldNotContainAny");
                                break;
                            }
                            case 30: {
                                conditionStr = NmsUtil.GetString("jsp.commonstr.ShouldContainExact") + countSuffix;
                                break;
                            }
                            case 40: {
                                conditionStr = NmsUtil.GetString("jsp.commonstr.ShouldNotContainExact");
                                break;
                            }
                        }
                        details.put("conditionStr", conditionStr);
                        // A multi-line pattern is returned one line per entry. Empty lines are
                        // dropped because StringTokenizer skips empty tokens.
                        StringTokenizer strTok = new StringTokenizer(simplePatt, "\n");
                        ArrayList configLinesList = new ArrayList();
                        while (strTok.hasMoreTokens()) {
                            configLinesList.add(strTok.nextToken());
                        }
                        details.put("configLines",configLinesList);
                    } else if (criteriaType.equals("Advanced") || criteriaType.equals("AdvancedBlockCriteria")) {
                        ArrayList individualResult = new ArrayList();
                        boolean compCheckResult = true;
                        if (configType != null && configType.equalsIgnoreCase("Running")) {
                            compCheckResult = checkerInst.validateAdvancedCriteria(ruleRow, criteriaRows, configType, configContents, null, individualResult);
                        } else if (configType != null && configType.equalsIgnoreCase("Startup")) {
                            compCheckResult = checkerInst.validateAdvancedCriteria(ruleRow, criteriaRows, configType, null, configContents, individualResult);
                        }
                        details.put("INDIVIDUAL_RESULT", individualResult);
                        details.put("RULE_RESULT", compCheckResult);
                        details.put("isValidateCriteria", Boolean.FALSE);
                        details.put("isSimpleCriteria", Boolean.FALSE);
                        // Block criteria shown for a saved rule come from storage, not from the
                        // rows just checked.
                        List blockCriteriaList = ComplianceUtil.getInstance().getCompBlockCriList(ruleId);
                        details.put("blockCriteriaList", blockCriteriaList);
                        details.putAll(compCheckResult(criteriaType, ruleData, compCheckResult, individualResult));
                    }
                }
            }
            // This runs for both branches, so the temporary rule and the saved rule both need an
            // NCMComplianceRule row. The temporary rule never sets BLOCK_CONDITION, so
            // blockCondition.equals below throws and that path always ends in the catch block,
            // with the earlier results still in the map.
            Row compRow = ruleData.getFirstRow("NCMComplianceRule");
            String blockStart = (String) compRow.get("BLOCK_START");
            String blockEnd = (String) compRow.get("BLOCK_END");
            String blockCondition = (String) compRow.get("BLOCK_CONDITION");
            String blockConditionValue = (String) compRow.get("BLOCK_COND_VALUE");
            details.put("blockStart", getStringorNa(blockStart));
            // Unlike getStringorNa, an empty BLOCK_END is passed through as is. Only null becomes
            // NA.
            details.put("blockEnd", blockEnd == null ? NmsUtil.GetString("jsp.commonstr.NA") : blockEnd);
            details.put("blockCondition", getStringorNa(blockCondition));
            details.put("blockConditionValue", getStringorNa(blockConditionValue));

            String blockConditionStr = blockCondition.equals("CONTAINS") ? NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldContain") : NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldNotContain");
            details.put("blockConditionStr", getStringorNa(blockConditionStr));
            details.put("isSingleLineBlock", Boolean.valueOf(String.valueOf(compRow.get("IS_SINGLE_LINE"))));

            String remediationDesc = (String) compRow.get("REMEDIATION_DESCR");
            details.put("remediationDesc", getStringorNa(remediationDesc));
            String vioSever = (String) compRow.get("VIOLATION_SEVERITY");
            details.put("vioSever", getStringorNa(vioSever));


            // The severity text is used to build a resource key, such as "jsp.commonstr.High" for
            // a severity of High. It is not checked for null first.
            String vioSeverStr = NmsUtil.GetString("jsp.commonstr." + vioSever);
            details.put("vioSeverStr", vioSeverStr);
        } catch (Exception e) {
            isSuccess = Boolean.FALSE;
            details.put("statusMsg", "Error occured in validating rule");
            e.printStackTrace();
        }
        UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("compliance_validate_result");
        details.put("isSuccess", isSuccess);
        return details;
    }

    /**
     * Returns the CONFIG_TYPE of the compliance policy mapped to this resource-policy id. It
     * returns null when there is no match or when the query fails, and the failure is logged
     * rather than thrown.
     */
    public String getConfigTypeForResPolicy(Long resPolicyID) {
        String configType = null;
        try {
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            SelectQueryImpl selectQueryImpl = new SelectQueryImpl(new Table("NCMResourcePolicyMap"));
            selectQueryImpl.addSelectColumn(new Column("NCMResourcePolicyMap", "RESOURCE_POLICY_ID"));
            selectQueryImpl.addSelectColumn(new Column("NCMResourcePolicyMap", "COMPPOLICY_ID"));
            selectQueryImpl.addSelectColumn(new Column("NCMCompliancePolicy", "COMPPOLICY_ID"));
            selectQueryImpl.addSelectColumn(new Column("NCMCompliancePolicy", "CONFIG_TYPE"));
            // The join type 2 and criteria comparator 0 are library constants. The criteria
            // matches RESOURCE_POLICY_ID equal to resPolicyID.
            Join join1 = new Join("NCMResourcePolicyMap", "NCMCompliancePolicy", new String[]{"COMPPOLICY_ID"}, new String[]{
                    "COMPPOLICY_ID"}, 2);
            selectQueryImpl.addJoin(join1);
            Criteria criteria = new Criteria(new Column("NCMResourcePolicyMap", "RESOURCE_POLICY_ID"), resPolicyID, 0);
            selectQueryImpl.setCriteria(criteria);
            DataObject dObj = persistence.get(selectQueryImpl);
            if (dObj != null && !dObj.isEmpty()) {
                // If several rows match, only the first one's type is used.
                configType = (String) dObj.getFirstValue("NCMCompliancePolicy", "CONFIG_TYPE");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "#### Exception while fetching config type ####", e);
        }
        return configType;
    }

    /**
     * Null and the empty string both become the localized NA text. Any other value, even blank
     * spaces, is returned unchanged.
     */
    public String getStringorNa(String value) throws Exception {
        return (value == null || value.equals("")) ? NmsUtil.GetString("jsp.commonstr.NA") : value;

    }

}
