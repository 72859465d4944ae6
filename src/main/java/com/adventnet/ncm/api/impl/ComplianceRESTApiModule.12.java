package com.adventnet.ncm.api.impl;

import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.devicemgmt.compliance.BlockConfiguration;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceChecker;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds display maps for compliance-rule results from a REST request, either for a criteria list
 * evaluated as a whole or for config blocks evaluated one by one.
 */
public class ComplianceRESTApiModule extends DefaultApiHandler {

    private static final Logger LOGGER = Logger.getLogger(ComplianceRESTApiModule.class.getName());

    /**
     * Turns a checker result into a map for display. For "AdvancedBlockCriteria", individualResult
     * holds BlockConfiguration objects, one per config block. For any other type it holds one
     * Boolean per criteria row, in the same order as the "NCMCompRuleCriteria" rows of ruleData.
     */
    public Map compCheckResult(String criteriaType, DataObject ruleData, boolean compCheckResult, ArrayList individualResult) throws Exception {
        HashMap details = new HashMap();
        boolean isMatched = Boolean.TRUE;
        if(!compCheckResult){
            isMatched = Boolean.FALSE;
        }
        details.put("isMatched", isMatched);
        Row criteriaRow = null;
        String op = null;
        int condition = 80;
        String allowedCountStr = null;
        String conditionDisp = null;
        String pattern = null;
        String criteriaPattern = null;
        ArrayList ruleResultList = new ArrayList();
        // An equals call on criteriaType, so a null type throws a NullPointerException here.
        if (criteriaType.equals("AdvancedBlockCriteria")) {
            details.put("isBlockCriteria",Boolean.TRUE);
            boolean isNoConfigBlock = Boolean.FALSE;
            // An empty list means no config block was found. A null list does not take this branch
            // and fails at the size() call in the loop below.
            if((individualResult!=null) && (individualResult.size()==0) ){
                isNoConfigBlock = Boolean.TRUE;
                details.put("isNoConfigBlock",Boolean.TRUE);
            }else{
                int failureBlockCount = 0;
                ArrayList blockList = new ArrayList();

                for (int i = 0; i < individualResult.size(); i++) {
                    ArrayList blockRuleResultList = new ArrayList();
                    BlockConfiguration blockConfig = (BlockConfiguration) individualResult.get(i);
                    boolean blockResult = blockConfig.getStatus();
                    if (!blockResult) {
                        failureBlockCount++;
                    }

                    HashMap blockDetailsMap = new HashMap();
                    blockDetailsMap.put("blockResult", blockResult);

                    String blockContent = blockConfig.getBlockContent();
                    // The null branch yields a one-element array holding null, so the content is
                    // rendered as "null<br>".
                    String[] blockArr = blockContent != null ? blockContent.split("\n") : new String[] {blockContent};
                    StringBuilder strBuilder = new StringBuilder();

                    // Each line of the block gets "<br>" appended, including the last. For "a\nb"
                    // the result is "a<br>b<br>".
                    for (int bcc = 0; bcc < blockArr.length; bcc++) {
                        strBuilder.append(blockArr[bcc] + "<br>");
                    }
                    blockDetailsMap.put("blockContent", strBuilder.toString());

                    int criCount = 0;
                    Iterator criItr = blockConfig.getCriteriaList().iterator();

                    while (criItr.hasNext()) {
                        HashMap ruleResultMap = new HashMap();
                        criteriaRow = (Row) criItr.next();
                        // Rows flagged IS_BLOCK_CRITERIA are skipped, so "id" and criCount count
                        // only the non-block criteria.
                        if(!(Boolean.valueOf(String.valueOf(criteriaRow.get("IS_BLOCK_CRITERIA"))))) {
                            op = (String) criteriaRow.get("OPERATOR");
                            // The sequence number, not the position in the list, is the key used
                            // to fetch this criterion's status from the block.
                            int seqNo = (Integer) criteriaRow.get("SEQUENCE_NO");
                            // The first criterion carries "NA", as set in validateRule. It is
                            // shown with no operator.
                            if (op.equals("NA")) {
                                op = "";
                            }
                            condition = (Integer) criteriaRow.get("CONDITION");

                            if (condition == 80) {
                                conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldContain");
                            } else {
                                conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldNotContain");
                            }

                            // String.valueOf is used here because the column may hold a non-String
                            // value. A null value becomes "null", not "Any".
                            allowedCountStr = String.valueOf(criteriaRow.get("ALLOWED_COUNT"));
                            // "0" means no count was given. It is shown as "Any".
                            if (allowedCountStr.equals("0")) {
                                allowedCountStr = "Any";
                            }
                            if (condition == 80) {
                                conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldContain");
                            } else {
                                conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldNotContain");
                            }

                            pattern = (String) criteriaRow.get("PATTERN");

                            ruleResultMap.put("id",(criCount + 1));
                            ruleResultMap.put("operator", op);
                            ruleResultMap.put("condition", conditionDisp);
                            ruleResultMap.put("allowedCount", allowedCountStr);
                            ruleResultMap.put("pattern", pattern);

                            boolean criStatus = blockConfig.getCriteriaStatus(seqNo);
                            ruleResultMap.put("criteriaStatus", criStatus);

                            // Nests the criteria left to right. With operators AND and OR the
                            // result grows "1", then "( 1 AND 2 )", then "( ( 1 AND 2 ) OR 3 )".
                            if (criCount != 0) {
                                // criteriaPattern is declared outside the block loop, but the
                                // first criterion of each block resets it to "1".
                                criteriaPattern = "( " + criteriaPattern + " " + op + " " + (criCount + 1) + " )";
                            } else {
                                criteriaPattern = "1";
                            }
                            ruleResultMap.put("criteriaPattern", criteriaPattern);
                            criCount++;
                            blockRuleResultList.add(ruleResultMap);
                        }
                    }
                    blockDetailsMap.put("blockRuleResultList", blockRuleResultList);
                    blockList.add(blockDetailsMap);
                }
                details.put("failureBlockCount", failureBlockCount);
                details.put("blockList", blockList);

            }
            // Overwrites the Boolean.TRUE set above with the same value, and adds FALSE in the
            // other case.
            details.put("isNoConfigBlock",isNoConfigBlock);
        }else{
            details.put("isBlockCriteria",Boolean.FALSE);
            Iterator itr = ruleData.getRows("NCMCompRuleCriteria");
            int criCount = 0;
            while (itr.hasNext()) {
                criteriaRow = (Row) itr.next();
                HashMap ruleResultMap = new HashMap();
                op = (String) criteriaRow.get("OPERATOR");
                if (op.equals("NA")) {
                    op = "";
                }
                condition = (Integer) criteriaRow.get("CONDITION");

                allowedCountStr = (String) criteriaRow.get("ALLOWED_COUNT");
                if (allowedCountStr.equals("0")) {
                    allowedCountStr = "Any";
                }

                if (condition == 80) {
                    conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldContain");
                } else {
                    conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldNotContain");
                }

                pattern = (String) criteriaRow.get("PATTERN");
                ruleResultMap.put("id",(criCount + 1));
                ruleResultMap.put("operator", op);
                ruleResultMap.put("condition", conditionDisp);
                ruleResultMap.put("allowedCount", allowedCountStr);
                ruleResultMap.put("pattern", pattern);

                // The index relies on individualResult having one Boolean per criteria row, in row
                // order. A shorter list throws IndexOutOfBoundsException.
                boolean individualResultVal = (Boolean) individualResult.get(criCount);
                ruleResultMap.put("criteriaStatus", individualResultVal);

                if (criCount != 0) {
                    criteriaPattern = "( " + criteriaPattern + " " + op + " " + (criCount + 1) + " )";
                } else {
                    criteriaPattern = "1";
                }
                ruleResultMap.put("criteriaPattern", criteriaPattern);
                criCount++;
                ruleResultList.add(ruleResultMap);
            }
            details.put("ruleResultList", ruleResultList);
        }

        return details;


    }

    /**
     * Runs a rule built from request parameters against the CONTENT parameter, without saving it.
     * Returns display keys for the result. Any exception is logged, and the map built so far is
     * returned.
     */
    public Map validateRule(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        DataObject ruleDataDO = null;
        try {
            // Always true, so the validation block always runs and ruleDataDO is set before it is
            // read below.
            Boolean validateCriteria = true;
            Boolean ruleResultObj = null;
            ArrayList individualResultList = null;
            if (validateCriteria) {
                String criteriaType = params.request.getParameter("CRITERIA_TYPE");
                String startBlockConfig = params.request.getParameter("START_BLOCK_CONFIG");
                String endBlockConfig = params.request.getParameter("END_BLOCK_CONFIG");
                String blockCondition = params.request.getParameter("BLOCK_CONDITION");
                String blockConditionValue = params.request.getParameter("BLOCK_CONDITION_VALUE");
                blockCondition = blockCondition == null ? "NONE" : blockCondition;
                String singleRowFlag = params.request.getParameter("SINGLECOUNTFLAG");

                ComplianceChecker checkerInst = ComplianceChecker.getInstance();
                ArrayList operatorList = new ArrayList();
                ArrayList conditionList = new ArrayList();
                ArrayList patternList = new ArrayList();
                ArrayList occrList = new ArrayList();
                int conditionint = 0;
                int i = 0;

                // String.valueOf turns a missing CRITERIA_LIST parameter into the text "null"
                // before it is parsed.
                String criteriaJSON = String.valueOf(params.request.getParameter("CRITERIA_LIST"));

                List criteriaList = getCriteriaList(criteriaJSON);

                for (i = 0; i < criteriaList.size(); i++) {

                    Map cri = (Map) criteriaList.get(i);

                    String allowedCount = "0";
                    String operator = null;
                    String condition = null;
                    String pattern = null;
                    int currentRowId = i + 1;

                    condition = (String) cri.get("condition");

                    operator = (String) cri.get("operator");
                    pattern = (String) cri.get("pattern");
                    // The first criterion has no predecessor to combine with, so its operator is
                    // forced to "NA" whatever the client sent.
                    if (i == 0) {
                        operator = "NA";
                    }
                    if (condition != null) {
                        conditionint = Integer.parseInt(condition);
                    }
                    // A missing "condition" passes the null check above but throws a
                    // NullPointerException here. That exception is caught by the outer handler.
                    if (condition.equals("80")) {
                        // Only condition 80 takes a count from the request. For other conditions
                        // the count stays at "0", which is shown as "Any".
                        allowedCount = (String) cri.get("allowedCount");
                    }

                    operatorList.add(operator);
                    conditionList.add(conditionint);
                    patternList.add(pattern);
                    occrList.add(allowedCount);
                }
                //create data object
                Persistence persistence = NCMLookupUtil.getInstance().getPersistence();

                DataObject ruleData = persistence.constructDataObject();
                Row r = new Row("NCMComplianceRule");
                // Fixed id 700 links the in-memory rule row to its criteria rows. The data object
                // is never persisted here.
                r.set("COMPRULE_ID", new Long(700));
                r.set("COMPRULE_NAME", "temp");
                r.set("DESCRIPTION", "NA");
                r.set("CRITERIA_TYPE", criteriaType);
                r.set("VIOLATION_SEVERITY", "NA");
                r.set("REMEDIATION_DESCR", "NA");
                r.set("CREATED_BY", "NONE");
                r.set("LAST_MODIFIED_BY", "NONE");
                r.set("MARKED_FOR_DELETE", "0");
                r.set("BLOCK_START", startBlockConfig);
                r.set("BLOCK_END", endBlockConfig);
                r.set("BLOCK_CONDITION", blockCondition);
                r.set("BLOCK_COND_VALUE", blockConditionValue);
                ruleData.addRow(r);
                // After the loop, i equals the number of criteria. The loop below runs for k from
                // 1 to limit - 1, so limit is count + 1 for all rows. For 3 criteria, limit is 4
                // and k takes 1, 2, 3.
                int limit = i;
                // With exactly one criterion, the single-row flag is forced on. That sets limit to
                // 2, giving the same one row.
                if(i ==1){
                    singleRowFlag="1";
                }else{
                    limit += 1;
                }
                // With SINGLECOUNTFLAG "1", only the first criterion is added, whatever the list
                // length.
                if((singleRowFlag !=null) && singleRowFlag.equals("1")){
                    limit =2;
                }
                for (int k = 1; k < limit; k++) {
                    Row r1 = new Row("NCMCompRuleCriteria");
                    r1.set("COMPRULE_ID", new Long(700));
                    // Sequence numbers start at 1. These are the keys that getCriteriaStatus is
                    // later called with.
                    r1.set("SEQUENCE_NO", k);
                    r1.set("OPERATOR", operatorList.get(k - 1));
                    r1.set("CONDITION", conditionList.get(k - 1));
                    r1.set("PATTERN", patternList.get(k - 1));
                    r1.set("ALLOWED_COUNT", occrList.get(k - 1));
                    ruleData.addRow(r1);
                }

                Row ruleRow = ruleData.getFirstRow("NCMComplianceRule");
                criteriaType = (String) ruleRow.get("CRITERIA_TYPE");
                Iterator criteriaRows = ruleData.getRows("NCMCompRuleCriteria", ruleRow);
                String configContents = params.request.getParameter("CONTENT");

                ArrayList individualResult = new ArrayList();

                ruleDataDO = ruleData;

                // The checker fills individualResult: BlockConfiguration entries for block
                // criteria, Booleans per criterion otherwise.
                boolean isSuccess = checkerInst.validateAdvancedCriteria(ruleRow, criteriaRows, "Running",
                        configContents, null, individualResult);

                individualResultList = individualResult;
                ruleResultObj = isSuccess;
            }


            Row compRow = ruleDataDO.getFirstRow("NCMComplianceRule");
            String blockStart = (String) compRow.get("BLOCK_START");
            String blockEnd = (String) compRow.get("BLOCK_END");
            String blockCondition = (String) compRow.get("BLOCK_CONDITION");
            String blockConditionValue = (String) compRow.get("BLOCK_COND_VALUE");
            // The block condition value is escaped before it is joined into a display string.
            blockConditionValue = RESTApiQueryUtil.getEscapedString(blockConditionValue);

            String blockConditionStr = NmsUtil.GetString("jsp.commonstr.None");
            String criteriaType = "Simple";

            // Always empty, so the severity image stays "critical_ico.gif".
            String vioSever = "";

            String severityImgName = "critical_ico.gif";
            if (!blockCondition.equals("NONE")) {
                blockConditionStr = NmsUtil.GetString("jsp.compliance.RuleSummaryView.Block") +
                        (blockCondition.equals("CONTAINS") ?
                                NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldContain") :
                                NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldNotContain ")) + blockConditionValue;
            }
            criteriaType = (String) compRow.get("CRITERIA_TYPE");
            boolean isBlockCriteria = criteriaType.equals("AdvancedBlockCriteria");

            if (vioSever.equals("Major")) {
                severityImgName = "major_ico.gif";
            } else if (vioSever.equals("Warning")) {
                severityImgName = "warning_ico.gif";
            }
            String displayCriType = NmsUtil.GetString("jsp.commonstr.SimpleCriteria");
            displayCriType = criteriaType.equals("Advanced") ?
                    NmsUtil.GetString("jsp.commonstr.AdvancedCriteria") : displayCriType;
            displayCriType = criteriaType.equals("AdvancedBlockCriteria") ?
                    NmsUtil.GetString("jsp.commonstr.AdvancedCustomCriteria") : displayCriType;


            String criResultDisplay = NmsUtil.GetString("jsp.compliance.RuleSummaryView.Compliant");
            String resultColor = "#509902";
            String resultImg = "compliant_ico.gif";

            // A missing result counts as a violation.
            boolean ruleResult = ruleResultObj != null ? ruleResultObj.booleanValue() : false;

            if (!ruleResult) {
                criResultDisplay = NmsUtil.GetString("jsp.commonstr.Violations");
                resultColor = "#ce0b0b";
                resultImg = "violation_ico.gif";

            }

            boolean showResult = (ruleResultObj != null) ? true : false;
            String noConfigBlockMsg = NmsUtil.GetString("jsp.compliance.RuleSummaryView.NoConfiguration");
            // When validateCriteria is set, the match and mismatch texts and images replace the
            // compliant and violation ones chosen above.
            if (validateCriteria) {
                criResultDisplay = NmsUtil.GetString("jsp.compliance.RuleSummaryView.RuleCriteriaMatches");
                resultImg = "success.gif";

                if (!ruleResult) {
                    criResultDisplay = NmsUtil.GetString("jsp.compliance.RuleSummaryView.RuleCriteriaDoes");
                    resultImg = "failed.gif";
                }
                // An empty block list overrides the result with the no-configuration message.
                if ((criteriaType.equals("AdvancedBlockCriteria")) && (individualResultList != null) && (individualResultList.size() == 0)) {
                    criResultDisplay = noConfigBlockMsg;
                    resultColor = "#ce0b0b";
                    resultImg = "failed.gif";
                }
                details.put("Result", resultImg);
                details.put("criResultDisplay", criResultDisplay);
            }

            details.put("showResult", showResult);
            if (showResult && (criteriaType.equals("AdvancedBlockCriteria"))) {
                displayCriType = displayCriType + NmsUtil.GetString("jsp.compliance.RuleSummaryView.CheckItemizedResults");
            }
            // After validation the list is never null, so showResult becomes true here even if no
            // result object was set.
            if (individualResultList != null) {
                showResult = true;
            }
            details.put("displayCriType", displayCriType);

            // Each helper removes its input keys from details, so only its display keys remain.
            if (isBlockCriteria && showResult) {
                details.put("individualResultList",individualResultList);
                blockCriteriaValidate(details);
            }
            // The no-result block branch adds the raw block boundaries. It still uses
            // advBlockValidate, which lists the criteria without per-criterion results.
            if (criteriaType.equals("Advanced") || (isBlockCriteria && !showResult)) {
                if (isBlockCriteria && !showResult) {

                    details.put("ConfigBlockStart", blockStart);
                    details.put("ConfigBlockEnd", blockEnd);
                    details.put("AdditionalBlockCriteria", blockConditionStr);
                }
                details.put("ruleDataDO",ruleDataDO);
                details.put("individualResultList",individualResultList);

                advBlockValidate(details);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is", e);
        }
        return details;

    }


    /**
     * Adds per-block display keys to details. The per-block keys ("Block", "BlockContent",
     * "Result", "criCount") are overwritten on each pass, so only the last block's values remain.
     */
    public void blockCriteriaValidate(HashMap details) throws Exception {

        String criteriaPattern = "";
        Row criteriaRow = null;
        String op = null;
        int condition = 80;
        String allowedCountStr = null;
        String conditionDisp = null;
        String pattern = null;

        int criCount = 0;
        details.remove("ruleDataDO");
        ArrayList individualResultList = (ArrayList)details.get("individualResultList");
        details.remove("individualResultList");
        // A null list skips this branch and throws a NullPointerException at size() below.
        if ((individualResultList!=null) && (individualResultList.size() == 0)) {
            criteriaPattern = "";
            details.put("noConfigBlockMsg" , NmsUtil.GetString("jsp.compliance.RuleSummaryView.NoConfiguration"));
        } else {
            int failureBlockCount = 0;
            for (int i = 0; i < individualResultList.size(); i++) {
                BlockConfiguration blockConfig = (BlockConfiguration) individualResultList.get(i);
                boolean blockResult = blockConfig.getStatus();
                String blockResultStr = blockResult ? NmsUtil.GetString("jsp.compliance.RuleSummaryView.Compliant") : NmsUtil.GetString("jsp.commonstr.Violations");
                String blockResultImg = blockResult ? "compliant_ico.gif" : "violation_ico.gif";
                if (!blockResult) {
                    failureBlockCount++;
                }
                details.put("Block", (i + 1));
                details.put("blockResultStr", blockResultStr);
                String blockContent = blockConfig.getBlockContent();
                String[] blockArr = blockContent!=null?blockContent.split("\n"):new String[]{blockContent};
                details.put("BlockContent", blockConfig.getBlockContent());
                details.put("BlockCheckResult", NmsUtil.GetString("jsp.compliance.RuleSummaryView.BlockCheckResult"));
                ArrayList resultList = new ArrayList();
                criCount = 0;
                Iterator criItr = blockConfig.getCriteriaList().iterator();
                while (criItr.hasNext()) {
                    HashMap resultDataMap = new HashMap();
                    criteriaRow = (Row) criItr.next();
                    op = (String) criteriaRow.get("OPERATOR");
                    // The sequence number, not the iteration index, selects this criterion's
                    // status within the block.
                    int seqNo = (Integer) criteriaRow.get("SEQUENCE_NO");
                    if (op.equals("NA")) {
                        op = "";
                    }
                    condition = (Integer) criteriaRow.get("CONDITION");

                    if (condition == 80) {
                        conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldContain");
                    } else {
                        conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldNotContain");
                    }

                    allowedCountStr = (String) criteriaRow.get("ALLOWED_COUNT");
                    if (allowedCountStr.equals("0")) {
                        allowedCountStr = "Any";
                    }
                    if (condition == 80) {
                        conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldContain");
                    } else {
                        conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldNotContain");
                    }

                    pattern = (String) criteriaRow.get("PATTERN");

                    resultDataMap.put("op", op);
                    resultDataMap.put("Condition", conditionDisp);
                    resultDataMap.put("NumberOfTimes", allowedCountStr);
                    resultDataMap.put("Pattern", pattern);

                    boolean criStatus = blockConfig.getCriteriaStatus(seqNo);
                    String criResultStr = criStatus ? NmsUtil.GetString("jsp.compliance.RuleSummaryView.Matches") : NmsUtil.GetString("jsp.compliance.RuleSummaryView.DoesNotMatch");
                    String criResultImg = criStatus ? "success.gif" : "failed.gif";

                    resultDataMap.put("criResultImg", criResultImg);
                    resultDataMap.put("Result", criResultStr);


                    // Built the same way as in compCheckResult, but this value is never put into
                    // details.
                    if (criCount != 0) {
                        criteriaPattern = "( " + criteriaPattern + " " + op + " " + (criCount + 1) + " )";
                    } else {
                        criteriaPattern = "1";
                    }
                    criCount++;

                    resultList.add(resultDataMap);
                }
                details.put("criCount", criCount);
                details.put("Result", resultList);
            }
            details.put("failureblockcounter", failureBlockCount);
            // "OutOf" together with "failureblockcounter" gives a summary such as 2 of 5 blocks
            // failing. "Has" is used when exactly one block fails, "Have" otherwise.
            details.put("OutOf", individualResultList.size());
            details.put("RuleSummaryView.Has_or_have", failureBlockCount == 1 ? NmsUtil.GetString("jsp.compliance.RuleSummaryView.Has") : NmsUtil.GetString("jsp.compliance.RuleSummaryView.Have"));
        }
    }

    /**
     * Lists the criteria rows of the rule in details under "Result". It adds per-criterion results
     * and the combined pattern only when showResult is true.
     */
    public void advBlockValidate(HashMap details) throws Exception {
        int criCount = 0;
        String criteriaPattern = "";
        Row criteriaRow = null;
        ArrayList resultList = new ArrayList();
        ArrayList individualResultList  = (ArrayList)details.get("individualResultList");
        details.remove("individualResultList");
        DataObject ruleDataDO = (DataObject)details.get("ruleDataDO");
        details.remove("ruleDataDO");
        Iterator itr = ruleDataDO.getRows("NCMCompRuleCriteria");
        String op = null;
        int condition = 80;
        String allowedCountStr = null;
        String conditionDisp = null;
        String pattern = null;
        // Unboxing throws a NullPointerException if "showResult" is absent. validateRule always
        // puts it in first.
        boolean showResult = (Boolean)details.get("showResult");
        details.remove("showResult");
        while (itr.hasNext()) {
            HashMap resultDataMap = new HashMap();
            criteriaRow = (Row) itr.next();
            op = (String) criteriaRow.get("OPERATOR");
            if (op.equals("NA")) {
                op = "";
            }
            condition = (Integer) criteriaRow.get("CONDITION");

            allowedCountStr = (String) criteriaRow.get("ALLOWED_COUNT");
            if (allowedCountStr.equals("0")) {
                allowedCountStr = "Any";
            }

            if (condition == 80) {
                conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldContain");
            } else {
                conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldNotContain");
            }

            pattern = (String) criteriaRow.get("PATTERN");
            if (showResult) {
                // Overwritten on each pass, and then again after the loop by the total count.
                details.put("criCount", (criCount + 1));
            }
            resultDataMap.put("op", op);
            resultDataMap.put("Condition", conditionDisp);
            resultDataMap.put("NumberOfTimes", allowedCountStr);
            resultDataMap.put("Pattern", pattern);

            if (showResult) {
                // Requires individualResultList to hold one Boolean per criteria row, in row
                // order.
                boolean individualResult = (Boolean) individualResultList.get(criCount);

                String resultDisplayStr = individualResult ? NmsUtil.GetString("jsp.compliance.RuleSummaryView.Matches") : NmsUtil.GetString("jsp.compliance.RuleSummaryView.DoesNotMatch");
                String indResultImg = individualResult ? "success.gif" : "failed.gif";
                resultDataMap.put("indResultImg", indResultImg);
                resultDataMap.put("Result", resultDisplayStr);
            }

            if (criCount != 0) {
                criteriaPattern = "( " + criteriaPattern + " " + op + " " + (criCount + 1) + " )";
            } else {
                criteriaPattern = "1";
            }
            criCount++;

            resultList.add(resultDataMap);
        }
        details.put("Result", resultList);
        details.put("criCount", criCount);
        if (showResult) {
            // For three criteria joined by AND, the value is "( ( 1 AND 2 ) AND 3 )".
            details.put("RuleCriteria", criteriaPattern);
        }
    }


}
