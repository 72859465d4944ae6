package com.adventnet.ncm.api.impl;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.NCMPushNotificationUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComplianceRESTApiModule extends DefaultApiHandler {

    private static final Logger LOGGER = Logger
            .getLogger(ComplianceRESTApiModule.class.getName());

    public Map addRule(HashMap map) throws Exception {
        HashMap result = new HashMap();
        HashMap XSSdetails = new HashMap();
        // Defaults describe a successful add; the edit path, a duplicate name and any exception
        // each replace them, and the final message is formatted with the rule name.
        String msgKey = "ncm.addComplianceRuleSuccess";
        boolean isSuccessMsg = true;
        String ruleName = "";

        String descr = (String) map.get("COMPRULE_DESCR");
        String remediationDescr = (String) map.get("REMEDIATION_DESCR");
        // Both fields are screened before anything else runs, so a rejected description or
        // remediation text returns the screening result unchanged and nothing is written.
        String validateFields [] = {descr, remediationDescr};

        Long loginId = (Long) map.get("loginId");
        // A non-null tag here scopes the user: new rules get this tag, and edits are refused for
        // rules carrying a different tag.
        Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(loginId);
        XSSdetails = RESTApiQueryUtil.getInstance().detectXSSVulnerability(validateFields, "XSS Attempted in addRule");
        if(XSSdetails.get("isSuccess").equals(false)){
            return XSSdetails;
        }

        try {
            String userName = (String) map.get("UserName");
            if (NCMClientUtil.isDemo(userName)) {
                result.put("statusMsg", NmsUtil.GetString("js.commonstr.SettingsModelAlert9"));
                result.put("isSuccess", false);
                return result;
            }
            // Trimmed only after the screening above, so the stored text may differ from the
            // screened text by surrounding whitespace. A missing description throws here and is
            // reported as a failure.
            descr = descr.trim();
            String criteriaType = (String) map.get("CRITERIA_TYPE");
            String violationSeverity = (String) map.get("VIOLATION_SEVERITY");
            String remediationTemplate = (String) map.get("REMEDIATION_TEMPLATE");


            // Throws if CRITERIA_TYPE is absent, which the catch below turns into a failure
            // message with a rollback.
            boolean isBlockConfig=criteriaType.equals("AdvancedBlockCriteria");
            String startBlockConfig=null;
            String endBlockConfig=null;
            // Block condition fields are always written as these fixed values, whatever the
            // request holds.
            String blockConditionVal = "NA";
            String blockCondition = "NONE";
            // Read via String.valueOf so both a Boolean and a "true"/"false" string work; any
            // other text gives false.
            boolean isSingleLineBlock = Boolean.valueOf(String.valueOf(map.getOrDefault("IS_SINGLE_LINE","false")));
            Long remediationTemplateInt = (long) 0L;
            // An empty or absent template means zero, which later reads as "no remediation
            // template" (the grid lookup only runs above zero).
            if(remediationTemplate != null && !"".equals(remediationTemplate))
            {
                remediationTemplateInt = Long.parseLong(remediationTemplate);
                ArrayList userTemplateList = RESTApiQueryUtil.getInstance()
                        .getAssociatedConfigletsForUser(NCMUserMgmtUtil.getInstance().getLoginName(loginId));
                // A configlet the user is not associated with is quietly replaced by zero instead
                // of failing the save; a null list skips the check.
                if(userTemplateList != null && !userTemplateList.contains(remediationTemplateInt)) {
                    LOGGER.log(Level.SEVERE, "### User is not allowed to access this configlet :" + remediationTemplateInt);
                    remediationTemplateInt = (long) 0L;
                }
            }
            // Block start and end lines are screened only for block rules; for other types both
            // stay null and clear any stored block values on edit.
            if (isBlockConfig) {
                startBlockConfig= (String) map.get("START_BLOCK_CONFIG");
                endBlockConfig=(String) map.get("END_BLOCK_CONFIG");

                String validateFields1[]= {startBlockConfig,endBlockConfig};
                XSSdetails = RESTApiQueryUtil.getInstance().detectXSSVulnerability(validateFields1, "XSS Attempted in addRule");
                if(XSSdetails.get("isSuccess").equals(false)){
                    return XSSdetails;
                }
            }



            String loginName = (String) map.get("UserName");
            String ruleId = (String) map.get("COMPRULE_ID");
            Long longRuleId = null;
            // A missing COMPRULE_ID means create; any value means edit and must parse as a long.
            if (ruleId == null) {
                // Adding new rule
                ruleName = (String) map.get("COMPRULE_NAME");
                ruleName = ruleName.trim();
                // Uniqueness is checked on the trimmed name, so names differing only by
                // surrounding spaces count as duplicates.
                boolean uniqueFlag = RESTApiQueryUtil.getInstance().isUniqueColumn("NCMComplianceRule", "COMPRULE_NAME", ruleName);
                if (uniqueFlag) {

                    LOGGER.finest("Adding new compliance rule " + ruleName);

                    XSSdetails = new HashMap();
                    XSSdetails = RESTApiQueryUtil.getInstance().detectXSSVulnerability(ruleName, "XSS Attempted while updating add rule");
                    if(XSSdetails.get("isSuccess").equals(false)){
                        return XSSdetails;
                    }

                    DataObject dObj = NCMLookupUtil.getInstance().getPersistence().constructDataObject();
                    Row compRuleRow = new Row("NCMComplianceRule");
                    compRuleRow.set("COMPRULE_NAME", ruleName);
                    compRuleRow.set("DESCRIPTION", descr);
                    compRuleRow.set("CRITERIA_TYPE", criteriaType);
                    compRuleRow.set("VIOLATION_SEVERITY", violationSeverity);
                    compRuleRow.set("REMEDIATION_DESCR", remediationDescr);
                    compRuleRow.set("REMEDIATION_TEMPLATE_ID", remediationTemplateInt);
                    compRuleRow.set("CREATED_BY", loginName);
                    compRuleRow.set("LAST_MODIFIED_BY", loginName);
                    compRuleRow.set("BLOCK_START", startBlockConfig);
                    compRuleRow.set("BLOCK_END", endBlockConfig);
                    compRuleRow.set("BLOCK_CONDITION", blockCondition);
                    compRuleRow.set("BLOCK_COND_VALUE", blockConditionVal);
                    compRuleRow.set("IS_SINGLE_LINE", isSingleLineBlock);

                    dObj.addRow(compRuleRow);
                    // Any type other than "Simple" goes through the advanced builder, which reads
                    // CRITERIA_LIST and throws if it is absent or not a JSON array.
                    if (criteriaType.equals("Simple")) {
                        Row compRuleCriteria = new Row("NCMCompRuleCriteria");
                        updateSimpleCriteria(compRuleCriteria, compRuleRow, map);
                        dObj.addRow(compRuleCriteria);
                    } else {
                        updateAdvancedCriteria(compRuleRow, dObj, map);
                    }
                    // The criteria builders report rejected patterns through "isSuccess" in the
                    // request map, not by throwing, so this check must come before the add.
                    if (map.get("isSuccess").equals(false)) {
                        result.put("isSuccess", false);
                        result.put("statusMsg", map.get("statusMsg"));
                        return result;
                    }
                    NCMLookupUtil.getInstance().getPersistence().add(dObj);
                    // The id is read back after the add because it is assigned on insert and the
                    // tag link needs it.
                    longRuleId = (Long) dObj.getFirstValue("NCMComplianceRule", "COMPRULE_ID");
                    // A TAG_ID from the request is used only when the user has no tag of their
                    // own; blank or absent means the rule stays untagged.
                    if(tagId == null) {
                        String tagIdName = (String)map.get("TAG_ID");
                        if(tagIdName != null && tagIdName.trim().length() > 0) {
                            tagId = Long.valueOf(tagIdName);
                        }
                    }
                    if(tagId != null) {
                        Map mergeMap = RESTApiQueryUtil.getInstance().addTagtoObject(tagId,longRuleId,"NCMTagCompRule","COMPRULE_ID");
                        if((Boolean)mergeMap.get("isSuccess")) {
                            // A failed tag link is not reported; the rule stays saved without a
                            // tag.
                            dObj.merge((DataObject) mergeMap.get("DataObject"));
                        }
                    }
                    //pushnotification for instant update in NCM grid view
                    NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("ADD","NCMComplianceRule");
                } else {
                    // A duplicate name sets a failure message and nothing else; the usage counter
                    // below still increments.
                    msgKey = "webclient.ncm.changemgmt.validateRuleSettings.DulplicateNamealert";
                    isSuccessMsg = false;
                }
            } else {

                msgKey = "ncm.editComplianceRuleSuccess";
                longRuleId = new Long(ruleId);
                // Load the stored rule before the checks so the name and original criteria type
                // come from the database, not the request; the name is never changed by an edit.
                DataObject compRuleDO = ComplianceUtil.getInstance().getCompRuleData(longRuleId);
                if(tagId != null) {
                    Map tagDetails = RESTApiQueryUtil.getInstance().getTagDetailsforObject(longRuleId, "NCMTagCompRule", "TAG_ID", "COMPRULE_ID");
                    Long tagIdforRule = (Long) tagDetails.get("tagId");
                    // A rule with no tag yields a null tagIdforRule, so a tagged user is refused
                    // on untagged rules too.
                    if(!tagId.equals(tagIdforRule)) {
                        result.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
                        result.put("isSuccess", false);
                        return result;
                    }
                }
                // Standard rules are refused for every user, tagged or not.
                if(ComplianceUtil.getInstance().isStandardRule(longRuleId)){
                    result.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
                    result.put("isSuccess", false);
                    return result;
                }

                Row compRuleRow = ((Row) compRuleDO.getFirstRow("NCMComplianceRule"));
                ruleName = (String) compRuleRow.get("COMPRULE_NAME");

                LOGGER.finest("Editing existing compliance rule : " + ruleName);

                String orgCriteriaType = (String) compRuleRow.get("CRITERIA_TYPE");
                LOGGER.finest("Original Criteria Type is : " + orgCriteriaType);
                compRuleRow.set("DESCRIPTION", descr);
                compRuleRow.set("CRITERIA_TYPE", criteriaType);
                compRuleRow.set("VIOLATION_SEVERITY", violationSeverity);
                compRuleRow.set("REMEDIATION_DESCR", remediationDescr);
                compRuleRow.set("REMEDIATION_TEMPLATE_ID", remediationTemplateInt);
                compRuleRow.set("LAST_MODIFIED_BY", loginName);
                compRuleRow.set("BLOCK_START", startBlockConfig);
                compRuleRow.set("BLOCK_END", endBlockConfig);
                compRuleRow.set("BLOCK_CONDITION", blockCondition);
                compRuleRow.set("BLOCK_COND_VALUE", blockConditionVal);
                compRuleRow.set("IS_SINGLE_LINE", isSingleLineBlock);
                compRuleDO.updateRow(compRuleRow);
                // Only a Simple rule staying Simple updates its single criteria row in place;
                // every other change deletes all criteria rows and rebuilds them.
                if (orgCriteriaType.equals(criteriaType) && criteriaType.equals("Simple")) {
                    LOGGER.finest("simple criteria changed");
                    Row compRuleCriteria = ((Row) compRuleDO.getFirstRow("NCMCompRuleCriteria"));
                    updateSimpleCriteria(compRuleCriteria, compRuleRow, map);
                    compRuleDO.updateRow(compRuleCriteria);
                } else {


                    // Patterns are screened before the delete below, because the delete is
                    // persisted immediately and a later rejection would leave the rule without
                    // criteria.
                    if(criteriaType.equals("Advanced") || criteriaType.equals("AdvancedBlockCriteria")){
                        String criteriaJSON = String.valueOf(map.get("CRITERIA_LIST"));
                        List criteriaList = getCriteriaList(criteriaJSON);
                        for (int i = 0; i < criteriaList.size(); i++) {
                            Map cri = (Map) criteriaList.get(i);
                            String pattern = null;
                            pattern = (String) cri.get("pattern");
                            XSSdetails = RESTApiQueryUtil.getInstance().detectXSSVulnerability(pattern,"XSS Attempted while updating Advanced criteria");
                            if(XSSdetails.get("isSuccess").equals(false)){
                                return XSSdetails;
                            }
                        }
                        // Reads CRITERIA_TYPE from the map again; the value is the same as
                        // criteriaType.
                        if (((String)map.get("CRITERIA_TYPE")).equals("AdvancedBlockCriteria")) {
                            String blockCriteriaJSON = String.valueOf(map.get("BLOCK_CRITERIA_LIST"));
                            List blockCriteriaList = getBlockCriteriaList(blockCriteriaJSON);
                            for (int i = 0; i < blockCriteriaList.size(); i++) {
                                Map cri = (Map) blockCriteriaList.get(i);
                                String pattern = null;
                                pattern = (String) cri.get("pattern");
                                XSSdetails = RESTApiQueryUtil.getInstance().detectXSSVulnerability(pattern,"XSS Attempted while updating Advanced criteria");
                                if(XSSdetails.get("isSuccess").equals(false)){
                                    return XSSdetails;
                                }
                            }
                        }
                    }
                    // remove the rule's existing criteria before writing the new ones
                    Criteria criteria = new Criteria(new Column("NCMCompRuleCriteria", "COMPRULE_ID"), longRuleId, 0);
                    // Delete rows first and persist right away so the rebuilt rows, numbered from
                    // 1 again, do not collide with the old sequence numbers.
                    compRuleDO.deleteRows("NCMCompRuleCriteria", criteria);
                    NCMLookupUtil.getInstance().getPersistence().update(compRuleDO);
                    // Advanced to Simple: one fresh criteria row is added with sequence number 1.
                    if (!criteriaType.equals("Advanced") && !criteriaType.equals("AdvancedBlockCriteria")) {
                        LOGGER.finest("advanced to simple criteria change");
                        Row compRuleCriteria = new Row("NCMCompRuleCriteria");
                        updateSimpleCriteria(compRuleCriteria, compRuleRow, map);
                        compRuleDO.addRow(compRuleCriteria);
                    } else {
                        updateAdvancedCriteria(compRuleRow, compRuleDO, map);
                    }
                }
                // Rebuilt criteria may still be rejected; the earlier delete has already been
                // persisted, and returning here skips the rollback in the catch.
                if (map.get("isSuccess").equals(false)) {
                    result.put("isSuccess", false);
                    result.put("statusMsg", map.get("statusMsg"));
                    return result;
                }
                LOGGER.finest("Compliance Rule DO to be updated : " + compRuleDO);
                NCMLookupUtil.getInstance().getPersistence().update(compRuleDO);
                // Only the edited columns are pushed, keyed by table__column, so the grid row
                // refreshes without a reload.
                List gridRows = new ArrayList();
                Map gridRow = new HashMap();
                gridRow.put("id", longRuleId);
                Map columns = new HashMap();
                columns.put("NCMComplianceRule__DESCRIPTION", descr);
                columns.put("NCMComplianceRule__VIOLATION_SEVERITY", violationSeverity);
                columns.put("NCMComplianceRule__REMEDIATION_DESCR", remediationDescr);
                columns.put("NCMComplianceRule__LAST_MODIFIED_BY", loginName);
                columns.put("NCMComplianceRule__CRITERIA_TYPE", criteriaType);

                // A zero template id means none, so the template name column is left out of the
                // push.
                if (remediationTemplateInt > 0) {
                    Criteria criteria = new Criteria(new Column(
                            "NCMTemplate", "TEMPLATE_ID"), remediationTemplateInt,
                            0);
                    Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
                    DataObject dObj = persistence.get("NCMTemplate", criteria);
                    String value = (String) dObj.getFirstValue("NCMTemplate", "TEMPLATE_NAME");
                    columns.put("NCMTemplate__TEMPLATE_NAME", value);
                }
                gridRow.put("columns",columns);
                gridRows.add(gridRow);
                Map obj = new HashMap();
                obj.put("data", gridRows);
                NCMPushNotificationUtil.getInstance().alertInstantlyNCMGrid(obj, "NCMComplianceRule");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while adding/editing compliance rule", e);
            // Turns the success key into its failure counterpart for the same operation.
            msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
            isSuccessMsg = false;
            // Rolls back any persistence writes made in this call, including the criteria delete.
            NCMClientUtil.markTransactionForRollback();
        }
        // Counted for every save attempt that gets past the first screening, successful or not.
        UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("rule_save");
        result.put("isSuccess", isSuccessMsg);
        // The rule name is HTML-encoded before it goes into the message; it is empty if the
        // failure came before the name was read.
        result.put("statusMsg", MessageFormat.format(NmsUtil.GetString(msgKey), IAMEncoder.encodeHTML(ruleName)));
        return result;
    }

    /**
     * Fills one Simple criteria row, always sequence number 1. Sets "isSuccess" in the request
     * map, which addRule reads after the call.
     */
    private void updateSimpleCriteria(Row compRuleCriteria, Row compRuleRow, HashMap map) throws Exception {
        // SIMPLE_CONDITION must be a numeric string; a missing or non-numeric value throws.
        Integer condition = Integer.parseInt((String) map.get("SIMPLE_CONDITION"));
        String pattern = (String) map.get("SIMPLE_PATTERN");
        map.put("isSuccess",true);
        HashMap XSSdetails = RESTApiQueryUtil.getInstance().detectXSSVulnerability(pattern, "XSS Attempted while updating simple criteria");
        if(XSSdetails.get("isSuccess").equals(false)){
            map.put("isSuccess",false);
            map.put("statusMsg",XSSdetails.get("statusMsg"));
            return;
        }
        String occrAllowed = (String) map.get("SIMPLE_ALLOWED_COUNT");
        // For conditions 20 and 40 the allowed count is forced to "0", whatever the request sent.
        if (condition.intValue() == 20 || condition.intValue() == 40) {
            occrAllowed = "0";
        }

        compRuleCriteria.set("COMPRULE_ID", compRuleRow.get("COMPRULE_ID"));
        compRuleCriteria.set("SEQUENCE_NO", new Integer(1));
        compRuleCriteria.set("CONDITION", condition);
        compRuleCriteria.set("ALLOWED_COUNT", occrAllowed);
        compRuleCriteria.set("PATTERN", pattern);
    }

    /**
     * Adds one row per criterion, then the block criteria, with sequence numbers running on across
     * both lists: three criteria and two block rows give 1–3 and 4–5.
     */
    private void updateAdvancedCriteria(Row compRuleRow, DataObject dObj, HashMap map) throws Exception {
        Row compRuleCriteria = null;
        Object ruleId = compRuleRow.get("COMPRULE_ID");
        String criteriaJSON = String.valueOf(map.get("CRITERIA_LIST"));
        List criteriaList = getCriteriaList(criteriaJSON);
        int i = 0, currentRowId = 0;
        map.put("isSuccess", true);
        for (i = 0; i < criteriaList.size(); i++) {
            Map cri = (Map) criteriaList.get(i);
            String allowedCount = "0";
            String operator = null;
            String condition = null;
            String pattern = null;
            // Incremented before the row is built, so numbering starts at 1.
            currentRowId++;
            condition = (String) cri.get("condition");
            operator = (String) cri.get("operator");
            pattern = (String) cri.get("pattern");
            // A rejected pattern returns at once; rows already added to dObj stay there, and the
            // caller must check "isSuccess" before saving.
            HashMap XSSdetails = RESTApiQueryUtil.getInstance().detectXSSVulnerability(pattern, "XSS Attempted while updating Advanced criteria");
            if(XSSdetails.get("isSuccess").equals(false)){
                map.put("isSuccess",XSSdetails.get("isSuccess"));
                map.put("statusMsg",XSSdetails.get("statusMsg"));
                return;
            }
            compRuleCriteria = new Row("NCMCompRuleCriteria");
            compRuleCriteria.set("COMPRULE_ID", ruleId);
            compRuleCriteria.set("SEQUENCE_NO", new Integer(currentRowId));

            // The first criterion has no preceding term to join, so any operator sent for it is
            // replaced by "NA".
            if (i == 0) {
                operator = "NA";
            }
            // Only condition 80 keeps the request's allowed count; every other condition stores
            // "0".
            if (condition.equals("80")) {
                allowedCount = (String) cri.get("allowedCount");
            }
            compRuleCriteria.set("OPERATOR", operator);
            compRuleCriteria.set("CONDITION", Integer.valueOf(Integer.parseInt(condition)));
            compRuleCriteria.set("PATTERN", pattern);
            compRuleCriteria.set("ALLOWED_COUNT", allowedCount);
            dObj.addRow(compRuleCriteria);
        }
        if (((String) map.get("CRITERIA_TYPE")).equals("AdvancedBlockCriteria")) {
            String blockCriteriaJSON = String.valueOf(map.get("BLOCK_CRITERIA_LIST"));
            List blockCriteriaList = getBlockCriteriaList(blockCriteriaJSON);
            for (i = 0; i < blockCriteriaList.size(); i++) {
                Map cri = (Map) blockCriteriaList.get(i);
                String condition = null;
                String pattern = null;
                String operator = null;
                // The counter also advances for the terminating entry, but that entry adds no row,
                // so no gap appears in the saved rows.
                currentRowId++;
                condition = (String) cri.get("condition");
                pattern = (String) cri.get("pattern");
                // String.valueOf turns a missing operator into the text "null" instead of
                // throwing.
                operator = String.valueOf(cri.get("operator"));
                HashMap XSSdetails = RESTApiQueryUtil.getInstance().detectXSSVulnerability(pattern, "XSS Attempted while updating Advanced criteria");
                if(XSSdetails.get("isSuccess").equals(false)){
                    map.put("isSuccess",XSSdetails.get("isSuccess"));
                    map.put("statusMsg",XSSdetails.get("statusMsg"));
                    return;
                }
                // condition "0" ends the block criteria
                if(condition.equals("0")){
                    break;
                }
                compRuleCriteria = new Row("NCMCompRuleCriteria");
                compRuleCriteria.set("COMPRULE_ID", ruleId);
                compRuleCriteria.set("SEQUENCE_NO", new Integer(currentRowId));
                compRuleCriteria.set("OPERATOR", operator);
                compRuleCriteria.set("CONDITION", Integer.valueOf(Integer.parseInt(condition)));
                compRuleCriteria.set("PATTERN", pattern);
                // Marks the row as a block criterion, which plain advanced rows do not set.
                compRuleCriteria.set("IS_BLOCK_CRITERIA", Boolean.TRUE);
                dObj.addRow(compRuleCriteria);
            }
        }
    }

    /**
     * Turns the JSON array into maps of strings. Every entry must have allowedCount, operator,
     * condition and pattern, or the JSON library throws; an empty array gives an empty list.
     */
    public List getCriteriaList(String criteriaJSON) throws Exception {
        List criteriaList = new ArrayList();
        JSONArray arr = new JSONArray(criteriaJSON);
        JSONObject obj = null;
        for (int i = 0; i < arr.length(); i++) {
            obj = (JSONObject) arr.get(i);
            String allowedCount = obj.get("allowedCount").toString();
            String operator = obj.get("operator").toString();
            String condition = obj.get("condition").toString();
            String pattern = obj.get("pattern").toString();
            Map cri = new HashMap();
            cri.put("allowedCount", allowedCount);
            cri.put("operator", operator);
            cri.put("condition", condition);
            cri.put("pattern", pattern);
            criteriaList.add(cri);
        }
        return criteriaList;
    }

    /**
     * Same as getCriteriaList but without allowedCount, which block entries do not carry.
     */
    public List getBlockCriteriaList(String criteriaJSON) throws Exception {
        List criteriaList = new ArrayList();
        JSONArray arr = new JSONArray(criteriaJSON);
        JSONObject obj = null;
        for (int i = 0; i < arr.length(); i++) {
            obj = (JSONObject) arr.get(i);
            String operator = obj.get("operator").toString();
            String condition = obj.get("condition").toString();
            String pattern = obj.get("pattern").toString();
            Map cri = new HashMap();
            cri.put("operator", operator);
            cri.put("condition", condition);
            cri.put("pattern", pattern);
            criteriaList.add(cri);
        }
        return criteriaList;
    }

    /**
     * Builds a flat map from the request: user name and login id first, then the first value of
     * each parameter, so a parameter with either name overrides them.
     */
    public void copyRule(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap tmap = new HashMap();
        tmap.put("UserName", params.csUName);
        tmap.put("loginId", params.csUId);
        Map paramMap = params.request.getParameterMap();
        Iterator iter = paramMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String[]> entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            // Only the first value of a repeated parameter is kept.
            String value = (String) ((String[]) entry.getValue())[0];
            tmap.put(key, value);
        }
        params.resp.sendMapResponse(params, copyRule(tmap));
    }
    
}
