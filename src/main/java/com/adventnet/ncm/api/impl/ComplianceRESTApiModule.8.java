package com.adventnet.ncm.api.impl;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.NCMPushNotificationUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceChecker;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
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
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ComplianceRESTApiModule extends DefaultApiHandler {

    private static final Logger LOGGER = Logger.getLogger(ComplianceRESTApiModule.class.getName());

    /*
     * Returns the names of the given policies that are still mapped to devices or
     * device groups; otherwise deletes them (or marks them for delete when they have
     * runtime data) and returns null.
     */
    private String deletePolicies(Long[] policyIds) throws Exception {
        int len = policyIds.length;
        long[] policyIdArray = new long[len];
        for (int i = 0; i < len; i++) {
            policyIdArray[i] = new Long(policyIds[i]);
        }
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMCompliancePolicy"));
        queryImpl.addSelectColumn(new Column("NCMCompliancePolicy", "COMPPOLICY_ID"));
        queryImpl.addSelectColumn(new Column("NCMCompliancePolicy", "COMPPOLICY_NAME"));
        queryImpl.addSelectColumn(new Column("NCMPolicyResourceMap", "*"));
        queryImpl.addSelectColumn(new Column("NCMPolicyDGMap", "*"));
        queryImpl.addSelectColumn(new Column("NCMResourcePolicyMap", "RESOURCE_POLICY_ID"));
        queryImpl.addSelectColumn(new Column("NCMResourcePolicyMap", "COMPPOLICY_ID"));
        Join join = new Join("NCMCompliancePolicy", "NCMPolicyResourceMap", new String[] { "COMPPOLICY_ID" }, new String[] { "COMPPOLICY_ID" }, 1);
        queryImpl.addJoin(join);
        join = new Join("NCMCompliancePolicy", "NCMPolicyDGMap", new String[] { "COMPPOLICY_ID" }, new String[] { "COMPPOLICY_ID" }, 1);
        queryImpl.addJoin(join);
        join = new Join("NCMCompliancePolicy", "NCMResourcePolicyMap", new String[] { "COMPPOLICY_ID" }, new String[] { "COMPPOLICY_ID" }, 1);
        queryImpl.addJoin(join);
        Criteria cri = new Criteria(new Column("NCMCompliancePolicy", "COMPPOLICY_ID"), policyIdArray, 8).and(new Criteria(new Column("NCMCompliancePolicy", "IS_STANDARD"), Boolean.valueOf(false), 0));
        queryImpl.setCriteria(cri);
        DataObject dObj = persistence.get(queryImpl);
        LOGGER.log(Level.FINEST, "Policies mapped DO : " + dObj);
        boolean isPolicyUsed = (dObj.containsTable("NCMPolicyResourceMap")) || (dObj.containsTable("NCMPolicyDGMap"));
        LOGGER.log(Level.FINEST, "isPolicyUsed : " + isPolicyUsed);
        if (isPolicyUsed) {
            String usedPolicyNames = getCompPolicyNames(dObj);
            return usedPolicyNames;
        }
        Iterator resPolicyMapItr = dObj.getRows("NCMResourcePolicyMap");
        ArrayList runtimePolicyList = new ArrayList<Long>();
        Long policyId = null;
        while (resPolicyMapItr.hasNext()) {
            policyId = (Long) ((Row) resPolicyMapItr.next()).get("COMPPOLICY_ID");
            if (!runtimePolicyList.contains(policyId)) {
                runtimePolicyList.add(policyId);
            }
        }
        LOGGER.log(Level.FINEST, "Policies with runtime data : " + runtimePolicyList);
        int size = runtimePolicyList.size();
        long[] runtimePolicyArr = new long[size];
        for (int i = 0; i < size; i++) {
            runtimePolicyArr[i] = ((Long) runtimePolicyList.get(i)).longValue();
        }
        Column compPolicyIdCol = new Column("NCMCompliancePolicy", "COMPPOLICY_ID");
        cri = new Criteria(compPolicyIdCol, runtimePolicyArr, 9);
        dObj.deleteRows("NCMCompliancePolicy", cri);
        cri = new Criteria(compPolicyIdCol, runtimePolicyArr, 8);
        Iterator compPolicyItr = dObj.getRows("NCMCompliancePolicy", cri);
        Boolean mfdStatus = Boolean.valueOf(true);
        Row compPolicyRow = null;
        while (compPolicyItr.hasNext()) {
            compPolicyRow = (Row) compPolicyItr.next();
            compPolicyRow.set("MARKED_FOR_DELETE", mfdStatus);
            dObj.updateRow(compPolicyRow);
        }
        Criteria delCri = new Criteria(new Column("NCMPolicyToRuleGrpMap", "COMPPOLICY_ID"), runtimePolicyArr, 8);
        persistence.delete(delCri);
        LOGGER.log(Level.FINEST, "DO to be updated : " + dObj);
        persistence.update(dObj);
        (NCMPushNotificationUtil.getInstance()).crudAlertInstantlyNCMGrid("DELETE", "NCMCompliancePolicy", true);
        return null;
    }

    private String getCompPolicyNames(DataObject dObj) throws Exception {
        Iterator itr = dObj.getRows("NCMPolicyResourceMap");
        String compPolicyName = null;
        Row policyResMapRow = null;
        Row compPolicyRow = null;
        String usedPolicyNames = null;
        String policyName = null;
        while (itr.hasNext()) {
            policyResMapRow = (Row) itr.next();
            compPolicyRow = dObj.getRow("NCMCompliancePolicy", policyResMapRow);
            policyName = (String) compPolicyRow.get("COMPPOLICY_NAME");
            if (usedPolicyNames != null) {
                if (usedPolicyNames.indexOf(policyName) == -1) usedPolicyNames = usedPolicyNames + "," + policyName;
            } else {
                usedPolicyNames = policyName;
            }
        }
        itr = dObj.getRows("NCMPolicyDGMap");
        Row policyDGMapRow = null;
        while (itr.hasNext()) {
            policyDGMapRow = (Row) itr.next();
            compPolicyRow = dObj.getRow("NCMCompliancePolicy", policyDGMapRow);
            policyName = (String) compPolicyRow.get("COMPPOLICY_NAME");
            if (usedPolicyNames != null) {
                if (usedPolicyNames.indexOf(policyName) == -1) usedPolicyNames = usedPolicyNames + "," + policyName;
            } else {
                usedPolicyNames = policyName;
            }
        }
        return usedPolicyNames;
    }

    public void exeComplianceCheck(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, complianceCheck(params));
    }

    public Map complianceCheck(ApiRequestParams params) throws Exception {
        HashMap result = new HashMap();
        String msgKey = "ncm.runComplianceCheckSuccess";
        boolean isSuccessMsg = true;
        try {
            NCMLookupUtil.getInstance().getPersistence();
            ComplianceUtil complianceUtil = ComplianceUtil.getInstance();
            ComplianceChecker.getInstance();
            DeviceMgmtUtils deviceMgmtUtils = DeviceMgmtUtils.getInstance();
            Long loginId = Long.valueOf(params.userId);
            String loginName = params.csUName;
            String policyIds = params.request.getParameter("COMPPOLICY_IDS");
            String resourceId = params.request.getParameter("RESOURCEID");
            String deviceGroupId = params.request.getParameter("DEVICE_GROUP_ID");
            if (policyIds != null) {
                LOGGER.log(Level.FINEST, "Called from Policy Page, policyId : " + policyIds);
                Long[] complainceIds = RESTApiQueryUtil.getInstance().getAsLongArray(policyIds);
                msgKey = "ncm.noDeviceAvaForPolicyFailure";
                isSuccessMsg = false;
                for (int i = 0; i < complainceIds.length; i++) {
                    long[] resourceIds = complianceUtil.getResourcesForPolicy(complainceIds[i].longValue(), loginId.longValue());
                    if (resourceIds.length == 0) {
                        LOGGER.log(Level.INFO, "Cannot run compliance check for policy : " + complainceIds[i] + ", no device associated with this policy for this user");
                    } else {
                        msgKey = "ncm.runComplianceCheckSuccess";
                        isSuccessMsg = true;
                        Long[] resIdArr = NCMClientUtil.getInstance().getAsLongArray(resourceIds);
                        ArrayList policyList = (ArrayList) RESTApiQueryUtil.getInstance().getAsList(complainceIds);
                        resIdArr = deviceMgmtUtils.performStatusCheck(resIdArr);
                        deviceMgmtUtils.setInprogressStatusForOperation(resIdArr, loginName, "ComplianceCheck");
                        ComplianceCheckScheduleTask timerTask = new ComplianceCheckScheduleTask(resourceIds, policyList, loginName);
                        NCMClientUtil.getInstance().getScheduledExecutor().schedule(timerTask, 50L, TimeUnit.MILLISECONDS);
                    }
                }
            } else if (resourceId != null) {
                LOGGER.log(Level.FINEST, "Called from Device Page, resourceId : " + resourceId);
                long[] resourceIds = RESTApiQueryUtil.getInstance().getAslongArray(resourceId);
                Long[] resIdArr = RESTApiQueryUtil.getInstance().getAsLongArray(resourceId);
                resIdArr = deviceMgmtUtils.performStatusCheck(resIdArr);
                deviceMgmtUtils.setInprogressStatusForOperation(resIdArr, loginName, "ComplianceCheck");
                ComplianceCheckScheduleTask timerTask = new ComplianceCheckScheduleTask(resourceIds, loginName);
                NCMClientUtil.getInstance().getScheduledExecutor().schedule(timerTask, 50L, TimeUnit.MILLISECONDS);
            } else if (deviceGroupId != null) {
                LOGGER.log(Level.FINEST, "Called from Device Group Page, dgId : " + deviceGroupId);
                long[] resourceIds = complianceUtil.getResourcesForDeviceGroup(Long.valueOf(deviceGroupId).longValue(), loginId.longValue());
                if (resourceIds.length == 0) {
                    LOGGER.log(Level.INFO, "Device group is empty. Cannot run compliance check");
                    msgKey = "ncm.noDeviceInDGFailure";
                    isSuccessMsg = false;
                } else {
                    Long[] resIdArr = NCMClientUtil.getInstance().getAsLongArray(resourceIds);
                    resIdArr = deviceMgmtUtils.performStatusCheck(resIdArr);
                    deviceMgmtUtils.setInprogressStatusForOperation(resIdArr, loginName, "ComplianceCheck");
                    ComplianceCheckScheduleTask timerTask = new ComplianceCheckScheduleTask(resourceIds, loginName);
                    NCMClientUtil.getInstance().getScheduledExecutor().schedule(timerTask, 50L, TimeUnit.MILLISECONDS);
                }
            }
            LOGGER.log(Level.FINEST, "Compliance Check successfully done");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in PolicyCompCheckAction while running compliance check", e);
            String str = NCMClientUtil.getErrorKeyForConfigOperationFailure(e);
            msgKey = str != null ? str : NCMClientUtil.removeSuccessWithFailure(msgKey);
            isSuccessMsg = false;
        }
        result.put("statusMsg", NmsUtil.GetString(msgKey));
        result.put("isSuccess", Boolean.valueOf(isSuccessMsg));
        return result;
    }

    public void exeAssociatePolicies(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, associatePolicies(params));
    }

    public Map associatePolicies(ApiRequestParams params) throws Exception {
        HashMap result = new HashMap();
        LOGGER.log(Level.FINEST, "processEventInTxn in DDManagePolicyAssociation called");
        String msgKey = "ncm.devicePolicyAssociationSuccess";
        boolean isSuccessMsg = true;
        try {
            List<Long> newPolicyList = RESTApiQueryUtil.getInstance().getAsLongList(params.request.getParameter("ASSIGNED_POLICIES"));
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            List<Long> resourceIds = new ArrayList<Long>();
            if (params.request.getParameter("RESOURCEID") != null) {
                msgKey = "ncm.devicePolicyAssociationRunSuccess";
                String resId = params.request.getParameter("RESOURCEID");
                Long resourceId = new Long(resId);
                Criteria criteria = new Criteria(new Column("NCMPolicyResourceMap", "RESOURCEID"), resourceId, 0);
                DataObject policyResMapDO = persistence.get("NCMPolicyResourceMap", criteria);
                int size = newPolicyList.size();
                Column policyIdCol = new Column("NCMPolicyResourceMap", "COMPPOLICY_ID");
                Long policyId = null;
                Row policyResMapRow = null;
                for (int i = 0; i < size; i++) {
                    policyId = (Long) newPolicyList.get(i);
                    criteria = new Criteria(policyIdCol, policyId, 0);
                    policyResMapRow = policyResMapDO.getRow("NCMPolicyResourceMap", criteria);
                    if (policyResMapRow == null) {
                        policyResMapRow = new Row("NCMPolicyResourceMap");
                        policyResMapRow.set("COMPPOLICY_ID", policyId);
                        policyResMapRow.set("RESOURCEID", resourceId);
                        policyResMapDO.addRow(policyResMapRow);
                    }
                }
                resourceIds.add(resourceId);
                persistence.update(policyResMapDO);
            } else if (params.request.getParameter("DG_ID") != null) {
                msgKey = "ncm.dgPolicyAssociationRunSuccess";
                Long resourceId = new Long(params.request.getParameter("DG_ID"));
                Criteria criteria = new Criteria(new Column("NCMPolicyDGMap", "DEVICE_GROUP_ID"), resourceId, 0);
                DataObject policyResMapDO = persistence.get("NCMPolicyDGMap", criteria);
                int size = newPolicyList.size();
                Column policyIdCol = new Column("NCMPolicyDGMap", "COMPPOLICY_ID");
                Long policyId = null;
                Row policyResMapRow = null;
                for (int i = 0; i < size; i++) {
                    policyId = (Long) newPolicyList.get(i);
                    criteria = new Criteria(policyIdCol, policyId, 0);
                    policyResMapRow = policyResMapDO.getRow("NCMPolicyDGMap", criteria);
                    if (policyResMapRow == null) {
                        policyResMapRow = new Row("NCMPolicyDGMap");
                        policyResMapRow.set("COMPPOLICY_ID", policyId);
                        policyResMapRow.set("DEVICE_GROUP_ID", resourceId);
                        policyResMapDO.addRow(policyResMapRow);
                    }
                }
                resourceIds = RESTApiQueryUtil.getInstance().resourceIdforDG(Long.valueOf(resourceId.longValue()), Long.valueOf(params.userId));
                persistence.update(policyResMapDO);
            }
            String runCompCheckStatus = params.request.getParameter("RUNCOMPCHECK_STATUS");
            if ((runCompCheckStatus != null) && runCompCheckStatus.equalsIgnoreCase("true")) {
                String loginName = params.userName;
                try {
                    DeviceMgmtUtils deviceMgmtUtils = DeviceMgmtUtils.getInstance();
                    deviceMgmtUtils.performStatusCheck(resourceIds);
                    if ((resourceIds.size() == 1) && !NCMClientUtil.getInstance().isResourceBackedup((Long) resourceIds.get(0))) {
                        LOGGER.log(Level.FINEST, "Cannot run compliance check. Device not backed up");
                        msgKey = "ncm.devicePolicyAssociationRunFailure";
                        isSuccessMsg = false;
                    } else {
                        int index = 0;
                        long[] resIdArr = new long[resourceIds.size()];
                        Long[] resIdLongarr = new Long[resourceIds.size()];
                        for (Iterator iterator = resourceIds.iterator(); iterator.hasNext(); ) {
                            Long long1 = (Long) iterator.next();
                            resIdArr[index] = long1.longValue();
                            resIdLongarr[(index++)] = long1;
                        }
                        deviceMgmtUtils.setInprogressStatusForOperation(resIdLongarr, loginName, "ComplianceCheck");
                        ComplianceCheckScheduleTask timerTask = new ComplianceCheckScheduleTask(resIdArr, loginName);
                        NCMClientUtil.getInstance().getScheduledExecutor().schedule(timerTask, 50L, TimeUnit.MILLISECONDS);
                    }
                } catch (NCMException ncme) {
                    String str = NCMClientUtil.getErrorKeyForConfigOperationFailure(ncme);
                    LOGGER.log(Level.FINEST, "Cannot run compliance check for resource : " + resourceIds + " reason : " + str);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while managing policy association for resource", e);
            msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
            isSuccessMsg = false;
            NCMClientUtil.markTransactionForRollback();
        }
        result.put("statusMsg", NmsUtil.GetString(msgKey));
        result.put("isSuccess", Boolean.valueOf(isSuccessMsg));
        return result;
    }

    public void getRulePreRenders(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, rulePreRenders(params));
    }
}
