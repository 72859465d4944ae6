package com.adventnet.ncm.api.impl;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.NCMPushNotificationUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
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

public class ComplianceRESTApiModule extends DefaultApiHandler {
    private static final Logger LOGGER = Logger.getLogger(ComplianceRESTApiModule.class.getName());


    public void associateToPolicy(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        String msgKey = "ncm.addCompliancePolicyAssocaitedSuccess";
        boolean isSuccessMsg = true;
        String successString = "";
        Map result = new HashMap();
        try {
            String ruleGrpIdStr = params.request.getParameter("COMPRULEGROUP_IDS");
            List<Long> ruleGrpIds = null;
            if(ruleGrpIdStr != null && !ruleGrpIdStr.equalsIgnoreCase(""))
                ruleGrpIds = RESTApiQueryUtil.getInstance().getAsLongList(ruleGrpIdStr);
            String policyIds = params.request.getParameter("COMPPOLICY_IDS");
            List<Long> policyIdsList = null;
            if(policyIds != null && !policyIds.equalsIgnoreCase("")) {
                policyIdsList = RESTApiQueryUtil.getInstance().getAsLongList(policyIds);
            }
            Boolean createNew = Boolean.valueOf(params.request.getParameter("CREATE_NEW"));
            if(createNew) {
                HashMap tmap = new HashMap();
                tmap.put("UserName", params.csUName);
                Map paramMap = params.request.getParameterMap();
                Iterator iter = paramMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String[]> entry = (Map.Entry<String, String[]>)iter.next();
                    String key = entry.getKey();
                    String value = entry.getValue()[0];
                    tmap.put(key, value);
                }

                tmap.put("COMPRULEGROUP_ID", ruleGrpIds);
                String policyName=(String)tmap.get("COMPPOLICY_NAME");
                String descr=(String)tmap.get("COMPPOLICY_DESCR");
                String[] validateFields={policyName,descr};
                HashMap result1=RESTApiQueryUtil.getInstance().detectXSSVulnerability(validateFields,"XSS Attempted in addCompPolicy");
                if(result1.get("isSuccess").equals(false)){
                    params.resp.sendMapResponse(params, result1);
                    return;
                }
                Map resultMap = addCompPolicy(tmap);
                if(!(Boolean)resultMap.get("isSuccess") || policyIdsList==null ||policyIdsList.size()==0) {
                    params.resp.sendMapResponse(params, resultMap);
                    return;
                }
                successString = (String)resultMap.get("statusMsg") + ". ";
            }
            //Associating existing policies
            if(policyIdsList != null && policyIdsList.size()>0){
                for(int i=0; i<policyIdsList.size(); i++){
                    DataObject compPolicyDO = getPolicyData((new Long(policyIdsList.get(i)).longValue()));
                    LOGGER.finest("Existing Policy DO : "+compPolicyDO);
                    Row compPolicyRow = compPolicyDO.getFirstRow("NCMCompliancePolicy");
                    List newRGList = new ArrayList();
                    newRGList.addAll(ruleGrpIds);

                    Iterator policyRGMapItr = compPolicyDO.getRows("NCMPolicyToRuleGrpMap");
                    Row policyRGMapRow = null;
                    Long rgId=null;
                    while (policyRGMapItr.hasNext()) {
                        policyRGMapRow = (Row) policyRGMapItr.next();
                        rgId =(Long) policyRGMapRow.get("COMPRULEGROUP_ID");
                        if(newRGList.contains(rgId)) {
                            newRGList.remove(rgId);
                        }

                    }
                    Long nrGroup = null;
                    for(Iterator i_iterator= newRGList.iterator();i_iterator.hasNext();) {
                        nrGroup = (Long) i_iterator.next();
                        policyRGMapRow = new Row("NCMPolicyToRuleGrpMap");
                        policyRGMapRow.set("COMPPOLICY_ID",compPolicyRow.get("COMPPOLICY_ID"));
                        policyRGMapRow.set("COMPRULEGROUP_ID",nrGroup);
                        compPolicyDO.addRow(policyRGMapRow);
                    }
                    LOGGER.finest("Policy DO to be updated "+ compPolicyDO);
                    NCMLookupUtil.getInstance().getPersistence().update(compPolicyDO);
                }
            }
            boolean association = true;
            if(params.request.getParameter("forceUpdate") != null) {
                association = !Boolean.valueOf(params.request.getParameter("forceUpdate"));
            }
            if(!association){
                DataObject ruleGDO = getRuleGroupPolicyData((new Long(ruleGrpIds.get(0)).longValue()));
                Iterator ruleGrpRulMapItr = ruleGDO.getRows("NCMPolicyToRuleGrpMap");
                Row rulepolicyRuleGMapRow = null;
                while (ruleGrpRulMapItr.hasNext()) {
                    rulepolicyRuleGMapRow = (Row) ruleGrpRulMapItr.next();
                    Long policyId = (Long)rulepolicyRuleGMapRow.get("COMPPOLICY_ID");
                    if(policyIdsList != null && policyIdsList.contains(policyId)){
                        continue;
                    }
                    Row comppolicyRow = ruleGDO.getRow("NCMCompliancePolicy",new Criteria(new Column("NCMCompliancePolicy","COMPPOLICY_ID"),policyId,0));
                    comppolicyRow.set("LAST_MODIFIED_BY", params.csUName);
                    ruleGDO.updateRow(comppolicyRow);
                    ruleGrpRulMapItr.remove();

                }
                NCMLookupUtil.getInstance().getPersistence().update(ruleGDO);

            }
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while adding/editing compliance policy", e);
            msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
            isSuccessMsg = false;
            NCMClientUtil.markTransactionForRollback();
        }
        result.put("statusMsg", successString + NmsUtil.GetString(msgKey));
        result.put("isSuccess", isSuccessMsg);
        params.resp.sendMapResponse(params, result);
    }

    public Map addCompPolicy(HashMap map) throws Exception {
        HashMap result = new HashMap();
        String msgKey = "ncm.addCompliancePolicySuccess";
        boolean isSuccessMsg = true;
        String policyName = "";
        String loginName = (String)map.get("UserName");
        Long loginId = (Long)map.get("loginId");
        Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(loginId);
        try {
            if(NCMClientUtil.isDemo(loginName)) {
                result.put("statusMsg", NmsUtil.GetString("js.commonstr.SettingsModelAlert9"));
                result.put("isSuccess", false);
                return result;
            }
            String descr = (String)map.get("COMPPOLICY_DESCR");
            descr=descr.trim();
            String configType = (String) map.get("CONFIG_TYPE");
            String complianceCriteria =(String) map.get("COMP_CRITERIA");
            String policyId = (String)map.get("COMPPOLICY_ID");
            Long longPolicyId = null;
            if(policyId == null) {
                String newPolicyName = (String)map.get("COMPPOLICY_NAME");
                boolean uniqueFlag=RESTApiQueryUtil.getInstance().isUniqueColumn("NCMCompliancePolicy", "COMPPOLICY_NAME", newPolicyName != null ? newPolicyName.trim() : policyName);
                if(uniqueFlag)
                {
                    policyName = (String)map.get("COMPPOLICY_NAME");
                    policyName=policyName.trim();
                    HashMap XSSdetails=new HashMap();
                    XSSdetails=RESTApiQueryUtil.getInstance().detectXSSVulnerability(policyName,"XSS Attempted while adding policy");
                    if(XSSdetails.get("isSuccess").equals(false)){
                        return XSSdetails;
                    }
                    LOGGER.finest( "Adding new Policy " + policyName);
                    DataObject dObj = NCMLookupUtil.getInstance().getPersistence().constructDataObject();
                    Row compPolicyRow = new Row("NCMCompliancePolicy");
                    compPolicyRow.set("COMPPOLICY_NAME",policyName);
                    compPolicyRow.set("DESCRIPTION",descr);
                    compPolicyRow.set("CONFIG_TYPE",configType);
                    compPolicyRow.set("COMPLIANCE_CRITERIA",complianceCriteria);
                    compPolicyRow.set("CREATED_BY", loginName);
                    compPolicyRow.set("LAST_MODIFIED_BY", loginName);
                    dObj.addRow(compPolicyRow);

                    List<Long> ruleGrpIds=(List<Long>)map.get("COMPRULEGROUP_ID");
                    Row policyRuleGrpMapRow = null;
                    for(Long grpId:ruleGrpIds) {
                        policyRuleGrpMapRow = new Row("NCMPolicyToRuleGrpMap");
                        policyRuleGrpMapRow.set("COMPPOLICY_ID",compPolicyRow.get("COMPPOLICY_ID"));
                        policyRuleGrpMapRow.set("COMPRULEGROUP_ID",grpId);
                        dObj.addRow(policyRuleGrpMapRow);
                    }

                    NCMLookupUtil.getInstance().getPersistence().add(dObj);
                    policyId= Long.toString(((Long)(dObj.getFirstValue("NCMCompliancePolicy","COMPPOLICY_ID"))).longValue());
                    if(tagId == null){
                        String tagIdName=(String)map.get("TAG_ID");
                        if((tagIdName != null) && tagIdName.trim().length() > 0){
                            tagId = Long.valueOf(tagIdName);
                        }
                    }

                    if(tagId !=null ){
                        Map mergeMap = RESTApiQueryUtil.getInstance().addTagtoObject(tagId, new Long(policyId), "NCMTagCompliancePolicy", "COMPPOLICY_ID");
                        if(((Boolean)mergeMap.get("isSuccess"))){
                            dObj.merge((DataObject)mergeMap.get("DataObject"));
                        }
                    }
                    result.put("NEW_POLICY_ID", dObj.getFirstValue("NCMCompliancePolicy","COMPPOLICY_ID"));
                    NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("ADD", "NCMCompliancePolicy", true);
                }
                else{
                    msgKey = "webclient.ncm.compliane.validatePolicy.DulplicateNamealert";
                    isSuccessMsg=false;
                }
            } else {
                msgKey = "ncm.editCompliancePolicySuccess";
                longPolicyId = new Long(policyId);
                if(!ComplianceUtil.getInstance().isStandardPolicy(longPolicyId)){
                    if(tagId !=null ){
                        Map tagDetails = RESTApiQueryUtil.getInstance().getTagDetailsforObject(longPolicyId, "NCMTagCompliancePolicy", "TAG_ID", "COMPPOLICY_ID");
                        Long tagIdforPolicy = (Long) tagDetails.get("tagId");
                        if(!tagId.equals(tagIdforPolicy)){
                            result.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
                            result.put("isSuccess", Boolean.valueOf(false));
                            return result;
                        }
                    }
                    DataObject compPolicyDO = getPolicyData((new Long(policyId).longValue()));
                    Row compPolicyRow = compPolicyDO.getFirstRow("NCMCompliancePolicy");
                    policyName = (String) compPolicyRow.get("COMPPOLICY_NAME");
                    LOGGER.finest("Editing existing policy " + policyName);

                    compPolicyRow.set("DESCRIPTION",descr);
                    compPolicyRow.set("CONFIG_TYPE",configType);
                    compPolicyRow.set("COMPLIANCE_CRITERIA",complianceCriteria);
                    compPolicyRow.set("LAST_MODIFIED_BY", loginName);
                    compPolicyDO.updateRow(compPolicyRow);
                    List newRGList = (List) map.get("COMPRULEGROUP_ID");
                    Iterator policyRGMapItr = compPolicyDO.getRows("NCMPolicyToRuleGrpMap");
                    Row policyRGMapRow = null;
                    Long rgId=null;
                    while (policyRGMapItr.hasNext()) {
                        policyRGMapRow = (Row) policyRGMapItr.next();
                        rgId =(Long) policyRGMapRow.get("COMPRULEGROUP_ID");
                        if(newRGList.contains(rgId))
                            newRGList.remove(rgId);
                        else
                            policyRGMapItr.remove();

                    }
                    Long nrGroup = null;
                    for(Iterator i_iterator= newRGList.iterator();i_iterator.hasNext();) {
                        nrGroup = (Long) i_iterator.next();
                        policyRGMapRow = new Row("NCMPolicyToRuleGrpMap");
                        policyRGMapRow.set("COMPPOLICY_ID",compPolicyRow.get("COMPPOLICY_ID"));
                        policyRGMapRow.set("COMPRULEGROUP_ID",nrGroup);
                        compPolicyDO.addRow(policyRGMapRow);
                    }
                    NCMLookupUtil.getInstance().getPersistence().update(compPolicyDO);
                    if(tagId == null){
                        String tagIdName=(String)map.get("TAG_ID");
                        if((tagIdName != null) && tagIdName.trim().length() > 0){
                            tagId = Long.valueOf(tagIdName);
                        }
                    }

                    if(tagId !=null ){
                        RESTApiQueryUtil.getInstance().addTagtoObject(tagId, new Long(policyId), "NCMTagCompliancePolicy", "COMPPOLICY_ID");
                    }
                    try{
                        List array = new ArrayList();
                        Map obj = null;
                        Map gridRow= new HashMap();
                        gridRow.put("id", policyId);
                        Map columns = new HashMap();
                        columns.put("NCMCompliancePolicy__DESCRIPTION", descr);
                        columns.put("NCMCompliancePolicy__CONFIG_TYPE", configType);
                        columns.put("NCMCompliancePolicy__LAST_MODIFIED_BY", loginName);
                        gridRow.put("columns", columns);
                        array.add(gridRow);
                        obj = new HashMap();
                        obj.put("data", array);
                        NCMPushNotificationUtil.getInstance().alertInstantlyNCMGrid(obj,"NCMCompliancePolicy");
                    }catch(Exception e){
                        LOGGER.log(Level.SEVERE,"Error due to , ",e);
                    }
                } else{
                    LOGGER.log(Level.SEVERE, "@@@   The policyId "+longPolicyId+" is of a standard policy. Only device association/dissociation is allowed for standard policies");
                }
            }
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while adding/editing compliance policy", e);
            msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
            isSuccessMsg = false;
            NCMClientUtil.markTransactionForRollback();
        }
        result.put("statusMsg", MessageFormat.format(NmsUtil.GetString(msgKey), new Object[] {
                IAMEncoder.encodeHTML(policyName)
        }));
        result.put("isSuccess", isSuccessMsg);
        return result;
    }

    private DataObject getPolicyData(Long compPolicyId) throws Exception {
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMCompliancePolicy"));
        queryImpl.addSelectColumn(new Column("NCMCompliancePolicy","*"));
        queryImpl.addSelectColumn(new Column("NCMPolicyToRuleGrpMap","*"));
        Join join = new Join("NCMCompliancePolicy","NCMPolicyToRuleGrpMap", new String[] {
                "COMPPOLICY_ID"
        }, new String[] {
                "COMPPOLICY_ID"
        }, 1);
        queryImpl.addJoin(join);
        Criteria criteria = new Criteria(new Column("NCMCompliancePolicy","COMPPOLICY_ID"), compPolicyId, 0);
        queryImpl.setCriteria(criteria);
        return NCMLookupUtil.getInstance().getPersistence().get(queryImpl);
    }

    public void deleteCompPolicy(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map map1=new HashMap();
        HashMap result = new HashMap();
        String msgKey = "ncm.deletePolicySuccess";
        String msgData = null;
        boolean isSuccessMsg = true;
        String policyIdsStr = params.request.getParameter("COMP_POLICYIDS");
        if(policyIdsStr != null && !policyIdsStr.equalsIgnoreCase("")) {
            try{
                if(NCMClientUtil.isDemo(params.csUName)){
                    msgKey= "js.commonstr.SettingsModelAlert9";
                    isSuccessMsg = false;
                }else {
                    Long reqPolicyIds[] = RESTApiQueryUtil.getInstance().getAsLongArray(policyIdsStr);
                    //This check is to ensure that the default policies are not deleted.
                    Long[] policyIds = ComplianceUtil.getInstance().removeDefaultIds("NCMCompliancePolicy", "COMPPOLICY_ID", reqPolicyIds);
                    if(reqPolicyIds.length > 0 && policyIds.length == 0) {
                        result.put("statusMsg", NmsUtil.GetString("ncm.compliance.policy.delete.disabled"));
                        result.put("isSuccess", false);
                        params.resp.sendMapResponse(params, result);
                        return;
                    }
                    msgData = deletePolicies(policyIds);
                    if(msgData != null) {
                        msgKey = "ncm.deleteUsedPoliciesFailure";
                        isSuccessMsg = false;
                    } else if(reqPolicyIds.length != policyIds.length) {
                        msgKey = "ncm.compliance.policy.delete.partial";
                        LOGGER.log(Level.SEVERE, "######### Default compliance policies cannot be deleted, deleting only " + RESTApiQueryUtil.getInstance().getAsList(policyIds));
                    }
                }
            }
            catch(Exception e){
                LOGGER.log(Level.SEVERE, "Advanced filter is not well formatted", e);
                isSuccessMsg = false;
                msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
                NCMClientUtil.markTransactionForRollback();
            }
            if(msgData == null) {
                result.put("statusMsg", NmsUtil.GetString(msgKey));
            } else {
                result.put("statusMsg", MessageFormat.format(NmsUtil.GetString(msgKey), new Object[]{
                        msgData
                }));
            }

            result.put("isSuccess", isSuccessMsg);
            params.resp.sendMapResponse(params, result);
        }
    }
}
