package com.adventnet.ncm.api.impl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.text.MessageFormat;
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

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////      COMPLIANT CONFIGURATION         /////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////



    //********************************** Display list of Devices/Groups to be associated or not with a policy***************************************************
    public void exeAssocCompDevPreRender(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, this.assocCompDevPreRender(params));
    }

    /**
     * Builds the data for the association screen: policy details, the user's managed devices and
     * device groups split into assigned and available for this policy, and the rule groups the
     * user may use.
     */
    public Map assocCompDevPreRender(ApiRequestParams params) throws Exception {
        Map details = new HashMap();
        String compPolicyIdStr = (String) params.request.getParameter("COMPPOLICY_ID");
        // An absent or unparsable COMPPOLICY_ID stays -1, so no policy details are added and every
        // device and group is listed as available.
        Long compPolicyId = -1L;
        if (compPolicyIdStr != null) {
            try {
                compPolicyId = new Long(compPolicyIdStr);
            } catch (Exception e) {

            }
        }
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMCompliancePolicy"));
        queryImpl.addSelectColumn(new Column("NCMCompliancePolicy", "*"));
        Criteria criteria = new Criteria(new Column("NCMCompliancePolicy", "COMPPOLICY_ID"), compPolicyId, QueryConstants.EQUAL);
        queryImpl.setCriteria(criteria);
        DataObject compPolicyDO = NCMLookupUtil.getInstance().getPersistence().get(queryImpl);
        Row compRow;
        LOGGER.finest("Compliance Policy Data DO : " + compPolicyDO);
        if (compPolicyDO != null && compPolicyDO.containsTable("NCMCompliancePolicy")) {
            compRow = compPolicyDO.getFirstRow("NCMCompliancePolicy");
            String policyName = (String) compRow.get("COMPPOLICY_NAME");
            String descr = (String) compRow.get("DESCRIPTION");
            String configType = (String) compRow.get("CONFIG_TYPE");
            String compCriteria = (String) compRow.get("COMPLIANCE_CRITERIA");

            // Any criteria value other than ANY_FAILURE is shown as the critical-only label.
            if (compCriteria.equals("ANY_FAILURE")) {
                compCriteria = NmsUtil.GetString("jsp.commonstr.AnyRule");
            } else {
                compCriteria = NmsUtil.GetString("jsp.commonstr.OnlyifCritical");
            }
            details.put("policyName", policyName);
            details.put("descr", descr);
            details.put("configType", configType);
            details.put("compCriteria", compCriteria);
        }
        Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(params.csUId);
        // When the user has no tag, the policy's own tag is used instead, so devices, groups and
        // rule groups are limited to that tag.
        if (tagId == null) {
            Map tagDetails = RESTApiQueryUtil.getInstance().getTagDetailsforObject(new Long(compPolicyId), "NCMTagCompliancePolicy", "TAG_ID", "COMPPOLICY_ID");
            tagId = (Long) (tagDetails.get("tagId"));
        }
        Criteria userDeviceCr = NCMUserMgmtUtil.getInstance().getDeviceCriteriaForUser(params.userId);
        userDeviceCr = RESTApiQueryUtil.getInstance().setManagedCriteriaTrue(userDeviceCr);
        queryImpl = (SelectQueryImpl) NCMUserMgmtUtil.getInstance().getResourceSelectQuery();
        queryImpl.setCriteria(userDeviceCr);
        if (tagId != null) {
            Criteria cri = RESTApiQueryUtil.getInstance().getCriteriaforTagsDevices(tagId.toString());
            queryImpl.setCriteria(queryImpl.getCriteria().and(cri));
        }
        // This sort column is never added to the query, so the device list keeps the database
        // order.
        SortColumn sortColumn = new SortColumn(new Column("NCMResource", "RESOURCENAME"), true);
        DataObject resourcesDO = NCMLookupUtil.getInstance().getPersistence().get(queryImpl);
        criteria = new Criteria(new Column("NCMPolicyResourceMap", "COMPPOLICY_ID"), compPolicyId, QueryConstants.EQUAL);
        DataObject policyResMapDO = NCMLookupUtil.getInstance().getPersistence().get("NCMPolicyResourceMap", criteria);
        List availableResMap = new ArrayList();
        List availableGrpMap = new ArrayList();
        List assignedResMap = new ArrayList();
        List assignedGrpMap = new ArrayList();
        Iterator itr = resourcesDO.getRows("NCMResource");
        Row resRow = null;
        Long resId = null;
        String resName = null;
        Row policyResRow = null;
        while (itr.hasNext()) {
            resRow = (Row) itr.next();
            resId = (Long) resRow.get("RESOURCEID");
            resName = (String) resRow.get("RESOURCENAME");
            policyResRow = new Row("NCMPolicyResourceMap");
            policyResRow.set("COMPPOLICY_ID", compPolicyId);
            policyResRow.set("RESOURCEID", resId);
            // findRow matches on the policy and resource IDs set above, telling whether this
            // device is already mapped to the policy.
            policyResRow = policyResMapDO.findRow(policyResRow);
            if (policyResRow != null) {
                //Device already being used by policy
                Map map = new HashMap();

                map.put("id", resId);
                map.put("Name", resName);
                assignedResMap.add(map);
            } else {
                Map map = new HashMap();
                map.put("id", resId);
                map.put("Name", resName);
                availableResMap.add(map);
            }
        }
        details.put("AVAILABLE_RESOURCE_LIST", availableResMap);
        details.put("SELECTED_RESOURCE_LIST", assignedResMap);

        queryImpl = new SelectQueryImpl(new Table("NCMDeviceGroup"));
        queryImpl.addSelectColumn(new Column("NCMDeviceGroup", "DEVICE_GROUP_ID")); //NO I18N
        queryImpl.addSelectColumn(new Column("NCMDeviceGroup", "DEVICE_GROUP_NAME")); //NO I18N
        queryImpl.addJoin(new Join("NCMDeviceGroup", "NCMTagDeviceGroup", new String[]{"DEVICE_GROUP_ID"}, new String[]{"DEVICE_GROUP_ID"}, Join.LEFT_JOIN));
        queryImpl.addSelectColumn(new Column("NCMTagDeviceGroup", "*"));
        Criteria dgGlobalCri = new Criteria(new Column("NCMDeviceGroup", "GLOBAL_GROUP"), true, QueryConstants.EQUAL); //Criteria for Global device group
        // Admin-server users see global groups plus untagged groups; others see only groups that
        // are both global and match their tag, or with no tag, global groups that have a tag.
        if (NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId)) {
            dgGlobalCri = dgGlobalCri.or(new Criteria(new Column("NCMTagDeviceGroup", "TAG_ID"), null, 1)); //NO I18N
        } else if (tagId != null) {
            dgGlobalCri = dgGlobalCri.and(RESTApiQueryUtil.getInstance().getCriteriaforTagsDeviceGroups(tagId));
        } else {
            dgGlobalCri = dgGlobalCri.and(new Criteria(new Column("NCMTagDeviceGroup", "TAG_ID"), null, 0)); //NO I18N
        }
        queryImpl.setCriteria(dgGlobalCri);
        // Further restricts the groups to those allowed for the MSP customer of the user.
        NCMEEUtil.getInstance().addCriteriaForMSPCustomer(queryImpl, "NCMDeviceGroup", "DEVICE_GROUP_ID", Long.valueOf(params.userId));
        sortColumn = new SortColumn(new Column("NCMDeviceGroup", "DEVICE_GROUP_NAME"), true); //NO I18N
        queryImpl.addSortColumn(sortColumn);
        DataObject dgDO = NCMLookupUtil.getInstance().getPersistence().get(queryImpl);
        criteria = new Criteria(new Column("NCMPolicyDGMap", "COMPPOLICY_ID"), compPolicyId, QueryConstants.EQUAL);
        DataObject policyDGMapDO = NCMLookupUtil.getInstance().getPersistence().get("NCMPolicyDGMap", criteria);
        itr = dgDO.getRows("NCMDeviceGroup");
        Row dgRow = null;
        Long dgId = null;
        String dgName = null;
        Row policyDGRow = null;
        while (itr.hasNext()) {
            dgRow = (Row) itr.next();
            dgId = (Long) dgRow.get("DEVICE_GROUP_ID");
            dgName = (String) dgRow.get("DEVICE_GROUP_NAME");
            policyDGRow = new Row("NCMPolicyDGMap");
            policyDGRow.set("COMPPOLICY_ID", compPolicyId);
            policyDGRow.set("DEVICE_GROUP_ID", dgId);
            policyDGRow = policyDGMapDO.findRow(policyDGRow);
            if (policyDGRow != null) {
                //Device group already being used by policy
                Map map = new HashMap();
                map.put("id", dgId);
                map.put("Name", dgName);
                assignedGrpMap.add(map);
            } else {
                Map map = new HashMap();
                map.put("id", dgId);
                map.put("Name", dgName);
                availableGrpMap.add(map);
            }
        }

        queryImpl = new SelectQueryImpl(new Table("NCMCompRuleGroup")); //Select query for the RuleGroup
        queryImpl.addSelectColumn(new Column("NCMCompRuleGroup", "COMPRULEGROUP_ID")); //Selecting Column Rule Group //NOI18N  
        queryImpl.addSelectColumn(new Column("NCMCompRuleGroup", "COMPRULEGROUP_NAME")); //Selecting Column Rule Group //NOI18N
        // Rule groups marked for deletion are never offered.
        queryImpl.setCriteria(new Criteria(new Column("NCMCompRuleGroup", "MARKED_FOR_DELETE"), false, QueryConstants.EQUAL)); // setting the Criteria Markedfordelete= false. //NOI18N
        if (tagId != null) {
            // With a tag, the inner join keeps only rule groups mapped to that tag.
            queryImpl.addJoin(new Join("NCMCompRuleGroup", "NCMTagCompRuleGroup", new String[]{"COMPRULEGROUP_ID"}, new String[]{"COMPRULEGROUP_ID"}, Join.INNER_JOIN)); //NO I18N
            criteria = new Criteria(new Column("NCMTagCompRuleGroup", "TAG_ID"), tagId, QueryConstants.EQUAL);
            queryImpl.setCriteria(queryImpl.getCriteria().and(criteria));
        }
        sortColumn = new SortColumn(new Column("NCMCompRuleGroup", "COMPRULEGROUP_NAME"), true); //NO I18N
        queryImpl.addSortColumn(sortColumn);
        DataObject rgDO = NCMLookupUtil.getInstance().getPersistence().get(queryImpl); //retrieving the queryimpl and storing in the dataobject
        itr = rgDO.getRows("NCMCompRuleGroup"); // NCMCompRuleGroup rows
        Map hashmap = null;
        List allRGs = new ArrayList();
        while (itr.hasNext()) {
            dgRow = (Row) itr.next(); // NCMCompRuleGroup rows
            dgId = (Long) dgRow.get("COMPRULEGROUP_ID");
            dgName = (String) dgRow.get("COMPRULEGROUP_NAME");
            hashmap = new HashMap();
            hashmap.put("rgID", dgId);// Key value pair in Map
            hashmap.put("rgName", dgName);// Key value pair in Map
            allRGs.add(hashmap);
        }
        details.put("AVAILABLE_RULEGROUP_LIST", allRGs);
        details.put("AVAILABLE_GROUP_LIST", availableGrpMap);
        details.put("SELECTED_GROUP_LIST", assignedGrpMap);
        details.put("isStandard", ComplianceUtil.getInstance().isStandardPolicy(compPolicyId));
        return details;
    }

    //********************************** Associating Devices/Groups with a policy***************************************************

    public void exeAssocCompDev(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, this.assocCompDev(params, null));
    }

    /**
     * Replaces the policy's device and device-group associations with those in the request,
     * limited to what the user may access, and optionally schedules a compliance check; always
     * returns statusMsg and isSuccess.
     */
    public Map assocCompDev(ApiRequestParams params, Long compPolicyId) throws Exception {
        Map details = new HashMap();
        LOGGER.finest("processEventInTxn in PolicyDeviceAssociationVC called");
        String msgKey = "ncm.policyDeviceAssociationSuccess";
        boolean isSuccessMsg = true;
        String policyName = "";
        try {
            // Demo users get an error status and no change is made.
            if (NCMClientUtil.isDemo(params.csUName)) {
            	details.put("statusMsg", NmsUtil.GetString("js.commonstr.SettingsModelAlert9"));
            	details.put("isSuccess", false);
            	return details;
            }
            if (compPolicyId == null) {
                // A missing or non-numeric COMPPOLICY_ID throws here and is reported through the
                // failure branch below.
                compPolicyId = new Long((String) params.request.getParameter("COMPPOLICY_ID"));
            }
            LOGGER.finest("Policy Id : " + compPolicyId);

            Criteria criteria = new Criteria(new Column("NCMCompliancePolicy", "COMPPOLICY_ID"), compPolicyId, QueryConstants.EQUAL);
            DataObject compPolicyDO = NCMLookupUtil.getInstance().getPersistence().get("NCMCompliancePolicy", criteria);
            policyName = (String) compPolicyDO.getFirstValue("NCMCompliancePolicy", "COMPPOLICY_NAME");

            //Associating Devices/Groups with Policy
            SelectQueryImpl queryImpl = RESTApiQueryUtil.getInstance().associateCompQuery();
            Criteria userDeviceCr = NCMUserMgmtUtil.getInstance().getDeviceCriteriaForUser(params.userId);
            // The existing mappings are limited to devices this user can see, so mappings to
            // devices outside the user's scope are neither loaded nor removed by this request.
            queryImpl.setCriteria(criteria.and(userDeviceCr));
            DataObject policyResMapDO = NCMLookupUtil.getInstance().getPersistence().get(queryImpl);
            LOGGER.finest("Existing Policy-Resource Mapping : " + policyResMapDO);
            List<Long> newResList = RESTApiQueryUtil.getInstance().getAsLongList(params.request.getParameter("ASSIGNED_RESOURCES"));

            HashMap userResourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(Long.valueOf(params.csUId));
            ArrayList keyList = new ArrayList(userResourceMap.keySet());
            if (newResList == null) {
            	newResList = new ArrayList<>();
            }
            // Drops requested resource IDs the logged-in user cannot access, so a request can
            // never map devices outside the user's scope; an empty or missing ASSIGNED_RESOURCES
            // therefore unmaps every accessible device.
            newResList.retainAll(keyList);
            //Removing existing policy-resource mapping if not assosiated to the policy
            Iterator policyResMapItr = policyResMapDO.getRows("NCMPolicyResourceMap");
            Row policyResourceMapRow = null;
            Long resId = null;
            while (policyResMapItr.hasNext()) {
                policyResourceMapRow = (Row) policyResMapItr.next();
                resId = (Long) policyResourceMapRow.get("RESOURCEID");
                if (newResList.contains(resId)) {
                    // The list is reduced to IDs still wanted but not yet mapped; only those
                    // remain to be inserted by the loop below. remove(Object) is chosen because
                    // resId is a Long, so the value is removed rather than an index.
                    newResList.remove(resId);
                } else {
                    // Removing through the DataObject iterator marks the mapping row for deletion,
                    // so the later update() deletes it from the policy.
                    policyResMapItr.remove();
                }
            }
            //Adding new associated resource to policy
            int len = newResList.size();
            for (int i = 0; i < len; i++) {
                policyResourceMapRow = new Row("NCMPolicyResourceMap");
                policyResourceMapRow.set("COMPPOLICY_ID", compPolicyId);
                policyResourceMapRow.set("RESOURCEID", newResList.get(i));
                policyResMapDO.addRow(policyResourceMapRow);
            }
            LOGGER.finest("Policy Resource Map DO to be updated : " + policyResMapDO);
            NCMLookupUtil.getInstance().getPersistence().update(policyResMapDO);

            //Associating Device Group to a policy
            criteria = new Criteria(new Column("NCMPolicyDGMap", "COMPPOLICY_ID"), compPolicyId, QueryConstants.EQUAL);
            DataObject policyDGMapDO = NCMLookupUtil.getInstance().getPersistence().get("NCMPolicyDGMap", criteria);
            LOGGER.finest("Existing Policy-DG Mapping : " + policyDGMapDO);
            HashMap prevAssociatedDGMap = new HashMap();
            for (Iterator itr = policyDGMapDO.getRows("NCMPolicyDGMap"); itr.hasNext();) {
                Row policyDGMapRow = (Row) itr.next();
                //Storing the existing policy and DG association
                prevAssociatedDGMap.put(policyDGMapRow.get("DEVICE_GROUP_ID").toString(), policyDGMapRow);
            }
            // assigning an array of DG to the policy
            String dgIds = (String) params.request.getParameter("ASSIGNED_DEVICEGROUP");
            // When ASSIGNED_DEVICEGROUP is absent nothing is kept, so every previously associated
            // device group is removed by the loop that follows.
            if (dgIds != null) {
                String[] dgIdList = RESTApiQueryUtil.getInstance().getAsStringArray(dgIds);
                LOGGER.finest("Newly assigned devicegroup list : " + dgIdList);
                HashMap dgMap = new HashMap();
                dgMap.put("LoginId", params.csUId);
                dgMap.put("SHOW_ONLY_PUBLIC_DEVICE_GROUP", true);
                HashMap userGroups = RESTApiQueryUtil.getInstance().getAllDeviceGroupsForUser(dgMap);
                ArrayList dgIDList = new ArrayList(((HashMap) userGroups.get("DG_INFO")).keySet());   // Device group ids available to the user //NOI18N
                for (String dgID : dgIdList) {
                    // Only device groups available to the user are associated; others are logged
                    // and skipped without failing the request.
                    if (dgIDList.contains(dgID)) {
                        if (prevAssociatedDGMap.containsKey(dgID)) {
                            // Entries left in this map after the loop are the groups no longer
                            // selected and get deleted below.
                            prevAssociatedDGMap.remove(dgID);
                        } else {
                            Row policyDGMapRow = new Row("NCMPolicyDGMap"); //NOI18N
                            policyDGMapRow.set("COMPPOLICY_ID", compPolicyId); //NOI18N
                            policyDGMapRow.set("DEVICE_GROUP_ID", Long.parseLong(dgID)); //NOI18N
                            policyDGMapDO.addRow(policyDGMapRow);
                        }
                    } else {
                        LOGGER.log(Level.SEVERE, "### User cannot associate this device group : " + dgID); //NOI18N

                    }
                }

            } else {
                LOGGER.finest("No DeviceGroup selected for association of the policyid=" + compPolicyId);
            }
            //Previously associated DGs that were not selected again are removed from the policy
            for (Iterator itr = prevAssociatedDGMap.keySet().iterator(); itr.hasNext();) {
                policyDGMapDO.deleteRow((Row) prevAssociatedDGMap.get(itr.next()));
            }
            NCMLookupUtil.getInstance().getPersistence().update(policyDGMapDO);
            String runCompCheckStatus = params.request.getParameter("RUNCOMPCHECK_STATUS");
            if (runCompCheckStatus != null && runCompCheckStatus.equalsIgnoreCase("true")) {
                long[] policyResIds = ComplianceUtil.getInstance().getResourcesForPolicy(compPolicyId, Long.valueOf(params.userId));
                if (policyResIds.length == 0) {
                    LOGGER.log(Level.FINEST, "Cannot run compliance check for policy : " + compPolicyId + ", no device associated with this policy for this user");
                } else {
                	try{
                		Long[] resIdArr = NCMClientUtil.getInstance().getAsLongArray(policyResIds);
                        DeviceMgmtUtils deviceMgmtUtils = DeviceMgmtUtils.getInstance();
                        // Only the IDs returned by the status check are marked in progress; the
                        // scheduled task itself is still given the full policyResIds.
                        resIdArr = deviceMgmtUtils.performStatusCheck(resIdArr);
                        deviceMgmtUtils.setInprogressStatusForOperation(resIdArr, params.csUName, "ComplianceCheck");
            			ComplianceCheckScheduleTask timerTask = new ComplianceCheckScheduleTask(policyResIds, params.csUName);
                        // The check runs asynchronously after a short delay, so this request
                        // returns before the compliance check finishes.
                        NCMClientUtil.getInstance().getScheduledExecutor().schedule(timerTask, 50, TimeUnit.MILLISECONDS);
                        msgKey = "ncm.policyDeviceAssociationRunSuccess";//NO I18N
        			} catch (NCMException ncme) {
        				String str = NCMClientUtil.getErrorKeyForConfigOperationFailure(ncme);
        				LOGGER.log(Level.FINEST, "Cannot run compliance check for policy : " + compPolicyId + " reason : " + str);
        			}                	
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while associating device & device group to policy", e);
            msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
            isSuccessMsg = false;
            // Any failure marks the surrounding transaction for rollback, so resource and group
            // mapping changes made earlier in this call are undone together.
            NCMClientUtil.markTransactionForRollback();
        }
       	// policyName stays empty if the failure happened before the policy was read, so the
       	// message is formatted with an empty name.
       	details.put("statusMsg", MessageFormat.format(NmsUtil.GetString(msgKey), policyName));
    	details.put("isSuccess", isSuccessMsg);
        return details;
    }

    //**********************************Compliance popup table for devices in a group***************************************************

    public void getCompliancePopupTable(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        String status = (String) params.request.getParameter("Status");
        String dgId = (String) params.request.getParameter("DG_ID");
        params.resp.sendMapResponse(params, RESTApiQueryUtil.getInstance().compliancePopupTable(params.userId, dgId, status));
    }

    //********** Central compliance view*********************** 

    public void getCentralComplianceList(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {

        String status = (String) params.request.getParameter("Status");

        String dgId = (String) params.request.getParameter("DG_ID");
        
        JQGridRequestParams jqParams=(JQGridRequestParams)params;
        
        params.resp.sendMapResponse(params,RESTApiQueryUtil.getInstance().centralComplianceList(Long.valueOf(params.userId), dgId, status,jqParams));
    }
    
    
    
    
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////      PCI COMPLIANCE         //////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////


    

    public void getPCIReviewDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, this.pciReviewDetails(params));
    }
    
}
