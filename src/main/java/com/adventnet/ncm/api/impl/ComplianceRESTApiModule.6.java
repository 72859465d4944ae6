package com.adventnet.ncm.api.impl;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.NCMPushNotificationUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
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

    public Map addRuleGroup(HashMap map, boolean assocaite) throws Exception {
        HashMap result = new HashMap();
        String msgKey = "ncm.addComplianceRuleGroupSuccess" ;
        boolean isSuccessMsg = true;
        String ruleGrpName = "";
        String loginName = (String) map.get("UserName");
        Long loginId = (Long) map.get("loginId");
        
        Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(loginId);

        try {
            if (NCMClientUtil.isDemo(loginName)) {
                result.put("statusMsg", NmsUtil.GetString("js.commonstr.SettingsModelAlert9"));
                result.put("isSuccess", false);
                return result;
            }
            String descr = (String) map.get("RULEGROUP_DESCR");
            String[] validateFields = new String[] {descr};
            HashMap details = RESTApiQueryUtil.getInstance().detectXSSVulnerability(validateFields, "XSS Attempted in addRuleGroup");
            if (details.get("isSuccess").equals(false)) return details;
            List<Long> ruleIds = (List<Long>) map.get("COMPRULE_ID");
            String ruleGroupId = (String) map.get("COMPRULEGROUP_ID");

            Long longRuleGroupId = null;

            if (ruleGroupId != null) {
                longRuleGroupId = new Long(ruleGroupId);
                msgKey = "ncm.editComplianceRuleGroupSuccess" ;
                if(tagId != null){
                
                Map tagDetails = RESTApiQueryUtil.getInstance().getTagDetailsforObject(longRuleGroupId, "NCMTagCompRuleGroup", "TAG_ID", "COMPRULEGROUP_ID");
                Long tagIdforRG =  (Long) tagDetails.get("tagId");
                if(!tagId.equals(tagIdforRG)){
                    result.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
                    result.put("isSuccess", false);
                    return result;
                }
                }
                if(ComplianceUtil.getInstance().isStandardRuleGroup(longRuleGroupId)){
                    result.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
                    result.put("isSuccess", false);
                    return result;
                }
                DataObject ruleGrpDO = getRuleGroupData(new Long(ruleGroupId));
                Row compRuleGrpRow = ruleGrpDO.getFirstRow("NCMCompRuleGroup");
                ruleGrpName = (String) compRuleGrpRow.get("COMPRULEGROUP_NAME");
                LOGGER.finest("Editing existing Rule Group : " + ruleGrpName);

                if(!assocaite)
                {
                    compRuleGrpRow.set("DESCRIPTION", descr);
                }
                
                compRuleGrpRow.set("LAST_MODIFIED_BY", loginName);
                ruleGrpDO.updateRow(compRuleGrpRow);
    
                Iterator ruleGrpRulMapItr = ruleGrpDO.getRows("NCMRuleGroupToRuleMap");
                Row ruleGrpRuleMapRow = null;
                while (ruleGrpRulMapItr.hasNext()) {
                    ruleGrpRuleMapRow = (Row) ruleGrpRulMapItr.next();
                    Long ruleId = (Long)ruleGrpRuleMapRow.get("COMPRULE_ID");
                    if (ruleIds.contains(ruleId)) {
                        ruleIds.remove(ruleId); //already existing one
                    } else {
                        if(!assocaite){
                        ruleGrpRulMapItr.remove(); //to be deleted
                        }
                    }
                }
                for(Long ruleId:ruleIds) {
                    ruleGrpRuleMapRow = new Row("NCMRuleGroupToRuleMap");
                    ruleGrpRuleMapRow.set("COMPRULEGROUP_ID", compRuleGrpRow.get("COMPRULEGROUP_ID"));
                    ruleGrpRuleMapRow.set("COMPRULE_ID",ruleId);
                    ruleGrpDO.addRow(ruleGrpRuleMapRow);
                }
                NCMLookupUtil.getInstance().getPersistence().update(ruleGrpDO);
                
                try {
                    List array = new ArrayList();
                    Map gridRow = new HashMap();
                    gridRow.put("id", ruleGroupId);
                    Map columns = new HashMap();
                    columns.put( "NCMRuleGroupToRuleMap__DESCRIPTION" , descr );
                    columns.put( "NCMRuleGroupToRuleMap__LAST_MODIFIED_BY" , loginName );
                    gridRow.put("columns", columns);
                    array.add(gridRow);
                    Map obj = new HashMap();
                    obj.put("data", array);
                    NCMPushNotificationUtil.getInstance().alertInstantlyNCMGrid(obj, "NCMRuleGroupToRuleMap");
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Error due to , ", e);
                }
                
            } else {
                ruleGrpName = (String) map.get("RULEGROUP_NAME");
                ruleGrpName = ruleGrpName.trim();
                descr = descr.trim();
                details = new HashMap();
                details = RESTApiQueryUtil.getInstance().detectXSSVulnerability(ruleGrpName, "XSS Attempted in addRuleGroup");
                if (details.get("isSuccess").equals(false)) return details;
                boolean uniqueFlag = RESTApiQueryUtil.getInstance().isUniqueColumn("NCMCompRuleGroup", "COMPRULEGROUP_NAME", ruleGrpName);
                if(uniqueFlag){
                    LOGGER.finest("Adding new Rule Group " + ruleGrpName);
                    DataObject dObj = NCMLookupUtil.getInstance().getPersistence().constructDataObject();
                    Row compRuleGrpRow = new Row("NCMCompRuleGroup");
                    compRuleGrpRow.set("COMPRULEGROUP_NAME", ruleGrpName);
                    compRuleGrpRow.set("DESCRIPTION", descr);
                    compRuleGrpRow.set("CREATED_BY", loginName);
                    compRuleGrpRow.set("LAST_MODIFIED_BY", loginName);
                    dObj.addRow(compRuleGrpRow);

                    Row ruleGrpRuleMapRow = null;
                    for(Long ruleId:ruleIds) {
                        ruleGrpRuleMapRow = new Row("NCMRuleGroupToRuleMap");
                        ruleGrpRuleMapRow.set("COMPRULEGROUP_ID", compRuleGrpRow.get("COMPRULEGROUP_ID"));
                        ruleGrpRuleMapRow.set("COMPRULE_ID",ruleId);
                        dObj.addRow(ruleGrpRuleMapRow);
                       
                    }
                    NCMLookupUtil.getInstance().getPersistence().add(dObj);
                    longRuleGroupId = (Long)dObj.getFirstValue("NCMCompRuleGroup", "COMPRULEGROUP_ID");
                    // For Tagging support
                    if (tagId == null) {
                        String tagIdName = (String) map.get("TAG_ID");
                        if (tagIdName != null && tagIdName.trim().length() > 0) {
                            tagId = Long.valueOf(tagIdName);
                        }
                    }
                    if (tagId != null) {
                        Map mergeMap = RESTApiQueryUtil.getInstance().addTagtoObject(tagId, longRuleGroupId, "NCMTagCompRuleGroup", "COMPRULEGROUP_ID");
                        if ((Boolean) mergeMap.get("isSuccess")) {
                            DataObject tagDO = (DataObject) mergeMap.get("DataObject");
                            dObj.merge(tagDO);
                        }
                    }
                    
                    NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("ADD","NCMRuleGroupToRuleMap");
                }else{
                    msgKey = "webclient.ncm.compliance.validateRG.DulplicateNamealert";
                    isSuccessMsg = false;
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while adding/editing compliance rule group", e);
            msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
            isSuccessMsg = false;
            NCMClientUtil.markTransactionForRollback();
        }
        UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("rulegroup_save");
        result.put("isSuccess", isSuccessMsg);
        result.put("statusMsg", MessageFormat.format(NmsUtil.GetString(msgKey), IAMEncoder.encodeHTML(ruleGrpName)));
        return result;
    }

    private DataObject getRuleData(Long compRuleId) throws Exception {
        SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMComplianceRule"));
        queryImpl.addSelectColumn(new Column("NCMComplianceRule", "*"));
        queryImpl.addSelectColumn(new Column("NCMRuleGroupToRuleMap", "*"));
        queryImpl.addSelectColumn(new Column("NCMCompRuleGroup", "*"));
        
        Join join = new Join("NCMComplianceRule", "NCMRuleGroupToRuleMap",
                new String[]{"COMPRULE_ID"}, new String[]{"COMPRULE_ID"}, 2);
        queryImpl.addJoin(join);
        join = new Join("NCMRuleGroupToRuleMap", "NCMCompRuleGroup",
                new String[]{"COMPRULEGROUP_ID"}, new String[]{"COMPRULEGROUP_ID"}, 2);
        queryImpl.addJoin(join);
        
        Criteria criteria = new Criteria(
                new Column("NCMComplianceRule", "COMPRULE_ID"), compRuleId, 0); 
        queryImpl.setCriteria(criteria);
        
        return NCMLookupUtil.getInstance().getPersistence().get(queryImpl);        
    }
    private DataObject getRuleGroupPolicyData(Long compRuleGrpId) throws Exception {
        SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMCompRuleGroup"));
        queryImpl.addSelectColumn(new Column("NCMCompRuleGroup", "*"));
        queryImpl.addSelectColumn(new Column("NCMPolicyToRuleGrpMap", "*"));
        queryImpl.addSelectColumn(new Column("NCMCompliancePolicy", "*"));
        
        Join join = new Join("NCMCompRuleGroup", "NCMPolicyToRuleGrpMap",
                new String[]{"COMPRULEGROUP_ID"}, new String[]{"COMPRULEGROUP_ID"}, 2);
        queryImpl.addJoin(join);
        join = new Join("NCMPolicyToRuleGrpMap", "NCMCompliancePolicy",
                new String[]{"COMPPOLICY_ID"}, new String[]{"COMPPOLICY_ID"}, 2);
        queryImpl.addJoin(join);
        
        Criteria criteria = new Criteria(
                new Column("NCMCompRuleGroup", "COMPRULEGROUP_ID"), compRuleGrpId, 0); 
        queryImpl.setCriteria(criteria);
        
        return NCMLookupUtil.getInstance().getPersistence().get(queryImpl);
    }

    private DataObject getRuleGroupData(Long compRuleGrpId) throws Exception {
        SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMCompRuleGroup"));
        queryImpl.addSelectColumn(new Column("NCMCompRuleGroup", "*"));
        queryImpl.addSelectColumn(new Column("NCMRuleGroupToRuleMap", "*"));
        
        Join join = new Join("NCMCompRuleGroup", "NCMRuleGroupToRuleMap",
                new String[]{"COMPRULEGROUP_ID"}, new String[]{"COMPRULEGROUP_ID"}, 2);
        queryImpl.addJoin(join);
        Criteria criteria = new Criteria(
                new Column("NCMCompRuleGroup", "COMPRULEGROUP_ID"), compRuleGrpId, 0); 
        queryImpl.setCriteria(criteria);
        
        return NCMLookupUtil.getInstance().getPersistence().get(queryImpl);        
    }

    public void deleteRuleGroup(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
    {
        params.resp.sendMapResponse(params, deleteRuleGroup(params));
    }
    
    public Map deleteRuleGroup(ApiRequestParams params) throws Exception
    {
        HashMap result = new HashMap();
        String policyIdsStr = params.request.getParameter("COMP_POLICYIDS");
        if(policyIdsStr == null || "".equals(policyIdsStr)){
            policyIdsStr = params.request.getParameter("COMP_RGIDS");
        }
        String msgKey = "ncm.deleteRuleGroupSuccess";
        boolean isSuccessMsg = true;
        String msg=null;
        if (policyIdsStr != null && !policyIdsStr.equalsIgnoreCase("")) {

            try {
                if (NCMClientUtil.isDemo(params.csUName)) {
                    result.put("statusMsg", NmsUtil.GetString("js.commonstr.SettingsModelAlert9"));
                    result.put("isSuccess", false);
                    return result;
                }
                Long[] reqRuleGrpIds = RESTApiQueryUtil.getInstance().getAsLongArray(policyIdsStr);
                Long[] ruleGrpIds = ComplianceUtil.getInstance().removeDefaultIds("NCMCompRuleGroup","COMPRULEGROUP_ID",reqRuleGrpIds);
                if (reqRuleGrpIds.length > 0 && ruleGrpIds.length == 0) {
                    result.put("statusMsg", NmsUtil.GetString("ncm.compliance.rulegroup.delete.disabled"));
                    result.put("isSuccess", false);
                    return result;
                }
                msg = deleteRuleGroups(ruleGrpIds);
                if(msg != null) {
                    msgKey = "ncm.deleteUsedRuleGroupsFailure";
                    isSuccessMsg = false;
                } else if (reqRuleGrpIds.length != ruleGrpIds.length) {
                    msgKey = "ncm.compliance.rulegroup.delete.partial";
                    LOGGER.log(Level.SEVERE,"######### Default compliance rule group cannot be deleted, deleting only " + RESTApiQueryUtil.getInstance().getAsList(ruleGrpIds));
                }
            } catch (Exception e) {
                isSuccessMsg = false;
                msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
                NCMClientUtil.markTransactionForRollback();
                LOGGER.log(Level.SEVERE,"Advanced filter is not well formatted",e);
            }
            if(msg == null){
                result.put("statusMsg", NmsUtil.GetString(msgKey));
            }
            else{
                result.put("statusMsg",MessageFormat.format(NmsUtil.GetString(msgKey),msg));
            }
            result.put("isSuccess", isSuccessMsg);
        }
        return result;
    }

    private String deleteRuleGroups(Long[] ruleGrpIdArray) throws Exception {
        SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMCompRuleGroup"));
        queryImpl.addSelectColumn(new Column("NCMCompRuleGroup", "COMPRULEGROUP_ID"));
        queryImpl.addSelectColumn(new Column("NCMCompRuleGroup", "COMPRULEGROUP_NAME"));
        queryImpl.addSelectColumn(new Column("NCMCompRuleGroup", "MARKED_FOR_DELETE"));
        queryImpl.addSelectColumn(new Column("NCMPolicyToRuleGrpMap", "*"));
        queryImpl.addSelectColumn(new Column("NCMResourceRGroupMap", "RESOURCE_RULEGROUP_ID"));
        queryImpl.addSelectColumn(new Column("NCMResourceRGroupMap", "COMPRULEGROUP_ID"));
        Join join = new Join( "NCMCompRuleGroup", "NCMPolicyToRuleGrpMap",
                new String[]{"COMPRULEGROUP_ID"}, new String[]{"COMPRULEGROUP_ID"}, 1 );
        queryImpl.addJoin( join );

        join = new Join("NCMCompRuleGroup", "NCMResourceRGroupMap",
                new String[]{"COMPRULEGROUP_ID"},new String[]{"COMPRULEGROUP_ID"}, 1);
        queryImpl.addJoin(join);

        Criteria cri = new Criteria(new Column("NCMCompRuleGroup", "COMPRULEGROUP_ID"), ruleGrpIdArray, 8)
        .and(new Criteria(new Column("NCMCompRuleGroup", "IS_STANDARD"), Boolean.valueOf(false), 0));          
        queryImpl.setCriteria(cri);

        DataObject dObj = NCMLookupUtil.getInstance().getPersistence().get(queryImpl);
        
        LOGGER.finest("Rule Group DO : " + dObj);
        String usedRuleGrpNames=null;
        if(!dObj.containsTable("NCMPolicyToRuleGrpMap")){
                Iterator resRGrpMapItr = dObj.getRows("NCMResourceRGroupMap");
                ArrayList<Long> runtimeRGList=new ArrayList();
                Long ruleGrpId = null;
                while(resRGrpMapItr.hasNext()) {
                        ruleGrpId = (Long)((Row) resRGrpMapItr.next()).get("COMPRULEGROUP_ID");
                        if(!runtimeRGList.contains(ruleGrpId)) {
                                runtimeRGList.add(ruleGrpId);
                        }
                }
                LOGGER.finest("Rule Groups with runtime data : " + runtimeRGList);
                int size = runtimeRGList.size();
                long[] runtimeRGArr = new long[size];
                for(int i=0; i< size;i++){
                        runtimeRGArr[i]=(long)runtimeRGList.get(i);
                }
                // Rule groups without runtime data are removed; those with it are only marked for delete
                Column compRuleGrpIdCol = new Column("NCMCompRuleGroup", "COMPRULEGROUP_ID");
                cri = new Criteria(compRuleGrpIdCol, runtimeRGArr, 9);
                dObj.deleteRows("NCMCompRuleGroup",cri);
                
                cri = new Criteria(compRuleGrpIdCol, runtimeRGArr, 8);
                Iterator compRuleGrpItr = dObj.getRows("NCMCompRuleGroup", cri);
                Boolean mfdStatus = Boolean.TRUE;
                Row compRuleGrpRow = null;
                while(compRuleGrpItr.hasNext()){
                        compRuleGrpRow = (Row)compRuleGrpItr.next();
                        compRuleGrpRow.set("MARKED_FOR_DELETE", mfdStatus);
                        dObj.updateRow(compRuleGrpRow); 
                }
                Criteria delCri = new Criteria(new Column("NCMRuleGroupToRuleMap", "COMPRULEGROUP_ID"), runtimeRGArr, 8);
                NCMLookupUtil.getInstance().getPersistence().delete(delCri);
                LOGGER.finest("DO to be updated : " + dObj);
                NCMLookupUtil.getInstance().getPersistence().update(dObj);
                NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("DELETE","NCMRuleGroupToRuleMap");
                return null;
        }

        usedRuleGrpNames = getCompRuleGroupNames(dObj);
        return usedRuleGrpNames;
    }
    
    private String getCompRuleGroupNames(DataObject dObj) throws Exception {
        Iterator itr = dObj.getRows("NCMPolicyToRuleGrpMap");
        String compRuleGrpName=null;
        Row policyRuleGrpMapRow=null,compRGRow=null;
        String usedRuleGrpNames=null, ruleGrpName=null;
        
        while (itr.hasNext()) {
            policyRuleGrpMapRow = (Row) itr.next();
            compRGRow = dObj.getRow("NCMCompRuleGroup",policyRuleGrpMapRow);
            ruleGrpName = (String) compRGRow.get("COMPRULEGROUP_NAME");
            if (usedRuleGrpNames != null && usedRuleGrpNames.indexOf(ruleGrpName) == -1) {
                usedRuleGrpNames = usedRuleGrpNames + "," + ruleGrpName;
            }else if(usedRuleGrpNames == null) {
                usedRuleGrpNames = ruleGrpName;
            }
        }

        return usedRuleGrpNames;
    }

    
    public void addCompPolicy(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
    {
            HashMap tmap = new HashMap();
            tmap.put("UserName",params.csUName);
            tmap.put("loginId",params.csUId);
            Map paramMap = params.request.getParameterMap();
            Iterator iter = paramMap.entrySet().iterator();
            while(iter.hasNext()) {

                Map.Entry<String, String[]> entry = (Map.Entry<String, String[]>) iter.next();
                String key = entry.getKey();
                String value = entry.getValue()[0];
                tmap.put(key, value);

            }
            String descr = params.request.getParameter("COMPPOLICY_DESCR");
            HashMap result = RESTApiQueryUtil.getInstance().detectXSSVulnerability(descr, "XSS Attempted while adding policy");
            if (result.get("isSuccess").equals(false))
            {
                params.resp.sendMapResponse(params, result);
                return;
            }
            String ruleGrpIdStr = params.request.getParameter("COMPRULEGROUP_ID");
            if (ruleGrpIdStr != null && !ruleGrpIdStr.equalsIgnoreCase("")){
                    try 
                    {
                        List ruleGrpIds = (List)RESTApiQueryUtil.getInstance().getAsLongList(ruleGrpIdStr);
                        tmap.put("COMPRULEGROUP_ID", ruleGrpIds);
                        Map resMap = addCompPolicy(tmap);
                        if(params.request.getParameter("ASSOCIATE") != null && "true".equalsIgnoreCase(params.request.getParameter("ASSOCIATE")))
                        {
                            Map assoMap = assocCompDev(params, (Long)resMap.get("NEW_POLICY_ID"));
                            if (!(Boolean) assoMap.get("isSuccess")) {
                                resMap.putAll(assoMap);
                            }
                            
                        }
                        UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("savePolicy");
                        params.resp.sendMapResponse(params, resMap);
                    }catch (Exception e) 
                    {
                        LOGGER.log(Level.SEVERE,"Advanced filter is not well formatted",e);
                    }
                
            }

    }

    }
