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
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ComplianceRESTApiModule extends DefaultApiHandler {
    private static final Logger LOGGER = Logger.getLogger(ComplianceRESTApiModule.class.getName());

    public void getResPolicyInfo(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        Long resPolicyId = Long.valueOf(params.request.getParameter("resPolicyId"));
        String snapshotName = null;
        Map resourceMap = getResourcesPolicyDetails(resPolicyId);
        if(params.request.getParameter("snapType") != null) {
            snapshotName = params.request.getParameter("snapType");
            resourceMap.put("snapDetails", SnapshotDetails.getSnapDetailsList(snapshotName));
        }
        params.resp.sendMapResponse(params, resourceMap);
    }

    public void getCmpRules(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, getRule(params));
    }

    public void getComplianceGroups(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, getRuleGroup(params));
    }

    public void getComplianceDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        String cmpId = params.request.getParameter("compolicyId");
        String resId = params.request.getParameter("resourceId");
        long compolicyId = -1;
        if(cmpId != null && !"".equals(cmpId)) {
            try {
                compolicyId = Long.valueOf(cmpId);
                if (ComplianceUtil.getInstance().isStandardPolicy(compolicyId)) {
                    UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("ncm_cis_policy");
                }
            } catch (Exception e) {
            }
        }
        long resourceId = -1;
        if(resId != null && !"".equals(resId)) {
            try {
                resourceId = Long.valueOf(resId);
            } catch (Exception e) {
            }
        }
        params.resp.sendMapResponse(params, getResourcesbasedonPolicyList(params, compolicyId, resourceId));
    }


    public Map getResourcesPolicyDetails(Long resourcePolicyId ) throws Exception {
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        Map<String,Object> resourceMap = new HashMap<String,Object>();
        Map<String,Object> tempresourceMap = new HashMap<String,Object>();
        try{
            conn = relapi.getConnection();
            SelectQuery sq= RESTApiQueryUtil.getInstance().getComplianceDevicesFilterQuery();

            Criteria cri1 = new Criteria(new Column("NCMResourcePolicyMap", "RESOURCE_POLICY_ID"), resourcePolicyId, 0);
            sq.setCriteria(cri1);
            sq.addSelectColumn(new Column("NCMResource", "*"));
            sq.addSelectColumn(new Column("NCMResourcePolicyMap", "CRITICAL_COUNT"));
            sq.addSelectColumn(new Column("NCMResourcePolicyMap", "MAJOR_COUNT"));
            sq.addSelectColumn(new Column("NCMResourcePolicyMap", "WARNING_COUNT"));
            sq.addSelectColumn(new Column("NCMResourcePolicyMap", "SUCCESS_COUNT"));
            sq.addSelectColumn(new Column("NCMResourcePolicyMap", "RESOURCE_POLICY_ID"));

            sq.addSelectColumn(new Column("NCMCompliancePolicy", "COMPPOLICY_NAME"));
            sq.addSelectColumn(new Column("NCMResourcePolicyMap", "COMPLIANCE_STATUS"));
            sq.addSelectColumn(new Column("NCMResourceCompStatus", "LAST_CHECKED_TIME"));
            ds=relapi.executeQuery(sq,conn);
            if(ds.next())
            {
                long resid=(Long)ds.getValue("RESOURCE_POLICY_ID");
                resourceMap.put("id", resid);
                resourceMap.put("ResourceName", ds.getValue("RESOURCENAME"));
                resourceMap.put("PolicyName", ds.getValue("COMPPOLICY_NAME"));
                resourceMap.put("ComplianceStatus", ds.getValue("COMPLIANCE_STATUS"));
                resourceMap.put("Critical", ds.getValue("CRITICAL_COUNT"));
                resourceMap.put("Major", ds.getValue("MAJOR_COUNT"));
                resourceMap.put("Warning", ds.getValue("WARNING_COUNT"));
                resourceMap.put("Success", ds.getValue("SUCCESS_COUNT"));
                resourceMap.put("LastCheckedAt", ds.getValue("LAST_CHECKED_TIME"));
            }
            try{
                    if(ComplianceUtil.getInstance().isCisPolicy((String)resourceMap.getOrDefault("PolicyName","")))
                        UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("ncm_cis_policy");

                }catch(Exception ex){
                //donothing
            }
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        }
        finally{
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return resourceMap;
    }

    public Map getResourcesbasedonPolicyList(ApiRequestParams params, Long compolicyId, Long resourceId) throws Exception {
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        Map<String,Object> resourceMap = new HashMap<String,Object>();
        resourceMap.put("page", jqParams.ctx.pageNumber);
        ArrayList resourceList = new ArrayList();
        HashMap map = new HashMap();
        try{
            conn = relapi.getConnection();
            SelectQuery sq= RESTApiQueryUtil.getInstance().getDevicesComplianceFilterQuery();

            Criteria cri = null;
            // restrict to the devices available to the user
            map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(Long.valueOf(params.userId),false);
            cri = new Criteria(new Column("NCMResource", "RESOURCEID"), map.keySet().toArray(), 8);
            if(resourceId > 0){
                cri = cri.and(new Criteria(new Column("NCMResource", "RESOURCEID"), resourceId, 0));
            }
            if(compolicyId > 0){
                Criteria cri1 = new Criteria(new Column("NCMResourcePolicyMap", "COMPPOLICY_ID"), compolicyId, 0).or(new Column("NCMResourcePolicyMap", "COMPPOLICY_ID"), null, 0);
                long[] resIds = ComplianceUtil.getInstance().getResourcesForPolicy(compolicyId, Long.valueOf(params.csUId));
                Criteria cri2 = new Criteria(new Column("NCMResource", "RESOURCEID"), resIds,8);
                if(cri != null)
                {
                    cri = cri.and(cri1).and(cri2);
                }
                else {
                    cri = cri1.and(cri2);
                }

            }
            else{
                if(cri != null)
                    cri= cri.and(new Criteria(new Column("NCMCompliancePolicy", "MARKED_FOR_DELETE"), false, 0));
                else{
                    cri = new Criteria(new Column("NCMCompliancePolicy", "MARKED_FOR_DELETE"), false, 0);
                }

            }

            try{
                String status = params.request.getParameter("status");
                if(status != null)
                {
                    Criteria criN = new Criteria(new Column("NCMResourcePolicyMap", "COMPLIANCE_STATUS"), null, 0);
                    if("Compliant".equalsIgnoreCase(status)){
                        criN = new Criteria(new Column("NCMResourcePolicyMap", "COMPLIANCE_STATUS"), true, 0);
                    }
                    else  if("Violation".equalsIgnoreCase(status)){
                        criN = new Criteria(new Column("NCMResourcePolicyMap", "COMPLIANCE_STATUS"), false, 0);
                    }
                    cri = cri.and(criN);
                }
            }
            catch(Exception ex)
            {
                LOGGER.log(Level.SEVERE, "Error while getting sort filter query,", ex);
            }

            sq.setCriteria(cri);
            if (resourceId<0) sq = RESTApiQueryUtil.getInstance().setManagedStateHolderJoin(sq,1,true);
            
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, new Column("NCMResource", "RESOURCEID"), conn, jqParams, resourceMap, new Column("NCMResourcePolicyMap", "COMPLIANCE_STATUS"), true);
            sq.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
            sq.addSelectColumn(new Column("NCMResourcePolicyMap", "CRITICAL_COUNT"));
            sq.addSelectColumn(new Column("NCMResourcePolicyMap", "MAJOR_COUNT"));
            sq.addSelectColumn(new Column("NCMResourcePolicyMap", "WARNING_COUNT"));
            sq.addSelectColumn(new Column("NCMResourcePolicyMap", "SUCCESS_COUNT"));
            sq.addSelectColumn(new Column("NCMResourcePolicyMap", "RESOURCE_POLICY_ID"));

            sq.addSelectColumn(new Column("NCMCompliancePolicy", "COMPPOLICY_NAME"));
            sq.addSelectColumn(new Column("NCMResourcePolicyMap", "COMPLIANCE_STATUS"));
            sq.addSelectColumn(new Column("NCMResourceCompStatus", "LAST_CHECKED_TIME"));
            sq.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
            ds=relapi.executeQuery(sq,conn);
            int temp  =0;
            while(ds.next())
            {
                ++temp;
                ArrayList tempresourceList = new ArrayList();
                HashMap tempresourceMap = new HashMap();
                Object resid=(Object)ds.getValue("RESOURCE_POLICY_ID");
                if(resid == null)
                resid = "index_"+temp;
                tempresourceMap.put("id", resid);
                tempresourceList.add(resid);
                tempresourceList.add(ds.getValue("RESOURCENAME"));
                tempresourceList.add(RESTApiQueryUtil.getInstance().getProperValue(ds.getAsString("COMPPOLICY_NAME")));
                tempresourceList.add(ds.getAsBoolean("COMPLIANCE_STATUS"));
                tempresourceList.add(ds.getAsLong("CRITICAL_COUNT"));
                tempresourceList.add(ds.getAsLong("MAJOR_COUNT"));
                tempresourceList.add(ds.getAsLong("WARNING_COUNT"));
                tempresourceList.add(ds.getAsLong("SUCCESS_COUNT"));
                tempresourceList.add(RESTApiQueryUtil.getInstance().getProperValue(ds.getAsString("LAST_CHECKED_TIME")));
                tempresourceList.add(ds.getAsBoolean("COMPLIANCE_STATUS"));                
                tempresourceList.add(ds.getValue("RESOURCEID"));
                NCMEEUtil.getInstance().addProbeNameToGridList(tempresourceList, ds.getValue("RESOURCEID").toString());
                tempresourceMap.put("cell", tempresourceList);
                resourceList.add(tempresourceMap);
                LOGGER.log(Level.SEVERE, "Exception is:"+resourceList);

            }
            resourceMap.put("rows", resourceList);
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        }
        finally{
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("device_compliance");
        }
        return resourceMap;
    }


    public Map getMyReviewPrerender(ApiRequestParams params, Long reviewId, Long deviceId) throws Exception {
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        Map<String,Object> resultMap = new HashMap<String,Object>();
        try{
            conn = relapi.getConnection();
            SelectQuery sq= RESTApiQueryUtil.getInstance().getReviewStatusSelecteQuery(reviewId, deviceId) ;
            ds=relapi.executeQuery(sq,conn);
            if(ds.next()) {
                long resID=(Long)ds.getValue("RESOURCEID");
                resultMap.put("RESOURCEID", resID);
                resultMap.put("RESOURCENAME", ds.getValue("RESOURCENAME"));
                resultMap.put("REVIEW_REQUESTED_TIME", ds.getValue("REVIEW_REQUESTED_TIME"));
                resultMap.put("LOGIN_NAME", ds.getValue("LOGIN_NAME"));
                resultMap.put("NAME", ds.getValue("NAME"));
                resultMap.put("STATUS", ds.getValue("STATUS"));
                resultMap.put("REVIEWED_TIME", ds.getValue("REVIEWED_TIME"));
                resultMap.put("REVIEW_COMMENTS", ds.getValue("REVIEW_COMMENTS"));
                long reviewerId = (Long)ds.getValue("REVIEWER_ID");
                resultMap.put("REVIEWER_ID", reviewerId);
                if(params.csUId == reviewerId  && ds.getValue("STATUS").equals("PENDING"))
                    resultMap.put("AuthorizedReviewer", true);
                else
                    resultMap.put("AuthorizedReviewer", false);
            }
            else{
                resultMap.put("Error", true);
                resultMap.put("ErrorMessage", NmsUtil.GetString("jsp.commonstr.ReviewerAlert4"));
            }
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        }
        finally{
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return resultMap;
    }

    public Map getMyReviewDetailsList(ApiRequestParams params, Long reviewId) throws Exception {
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        Map<String,Object> resultMap = new HashMap<String,Object>();
        resultMap.put("page", jqParams.ctx.pageNumber);
        ArrayList resultList = new ArrayList();
        HashMap devMap = new HashMap();
        boolean isAdminServer = NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId);
        if(!isAdminServer) devMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(Long.valueOf(params.csUId));

        try{
            conn = relapi.getConnection();
            SelectQuery sq =new SelectQueryImpl(new Table("NCMBulkPCIReviewStatus"));

            Join join2 = new Join("NCMBulkPCIReviewStatus", "NCMBulkPCIReview", new String[]{"REVIEW_ID"}, new String[]{"REVIEW_ID"}, 2);
            sq.addJoin(join2);
            Join join1 = new Join("NCMBulkPCIReview", "AaaLogin", new String[]{"REVIEWER_ID"}, new String[]{"LOGIN_ID"}, 2);
            sq.addJoin(join1);

            if(reviewId != null && reviewId > 0){
                Criteria cri2 = new Criteria(new Column("NCMBulkPCIReview", "REVIEW_ID"), reviewId, 0);
                sq.setCriteria(cri2);
            }

            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, new Column("NCMBulkPCIReviewStatus", "RESOURCEID"), conn, jqParams, resultMap, new Column("NCMBulkPCIReview", "REVIEW_REQUESTED_TIME"), false);

            sq.addSelectColumn(new Column("NCMBulkPCIReviewStatus", "RESOURCEID"));
            sq.addSelectColumn(new Column("NCMBulkPCIReviewStatus", "RESOURCENAME"));
            sq.addSelectColumn(new Column("NCMBulkPCIReviewStatus", "STATUS"));
            sq.addSelectColumn(new Column("NCMBulkPCIReviewStatus", "REVIEWED_TIME"));
            sq.addSelectColumn(new Column("NCMBulkPCIReviewStatus", "REVIEW_COMMENTS"));

            sq.addSelectColumn(new Column("NCMBulkPCIReview", "DESCRIPTION"));
            sq.addSelectColumn(new Column("NCMBulkPCIReview", "LOGIN_NAME"));
            sq.addSelectColumn(new Column("NCMBulkPCIReview", "REVIEW_ID"));
            sq.addSelectColumn(new Column("NCMBulkPCIReview", "REVIEW_REQUESTED_TIME"));
            sq.addSelectColumn(new Column("NCMBulkPCIReview", "REVIEWER_ID"));
            sq.addSelectColumn(new Column("AaaLogin", "NAME"));

            ds=relapi.executeQuery(sq,conn);
            while(ds.next())
            {
                ArrayList tResList = new ArrayList();
                HashMap tResultMap = new HashMap();
                long resID=(Long)ds.getValue("RESOURCEID");
                if(isAdminServer || devMap.containsKey(resID))
                {
                    tResultMap.put("id", resID);
                    tResList.add(resID);
                    tResList.add(ds.getValue("RESOURCENAME"));
                    tResList.add(ds.getValue("REVIEW_REQUESTED_TIME"));
                    tResList.add(ds.getValue("NAME"));
                    tResList.add(ds.getValue("STATUS"));
                    tResList.add(ds.getValue("REVIEWED_TIME"));
                    tResList.add(ds.getValue("REVIEW_COMMENTS"));

                    NCMEEUtil.getInstance().addProbeNameToGridList(tResList, String.valueOf(resID));

                    tResList.add("");
                    tResList.add("");
                    tResultMap.put("cell", tResList);
                    resultList.add(tResultMap);
                }
            }
            resultMap.put("rows", resultList);
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        }
        finally{
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return resultMap;
    }


    public Map getAllReviewsList(ApiRequestParams params, Long reviewerId,  String status) throws Exception {
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        Map<String,Object> resultMap = new HashMap<String,Object>();
        resultMap.put("page", jqParams.ctx.pageNumber);
        ArrayList resultList = new ArrayList();
        try{
            conn = relapi.getConnection();
            SelectQuery sq  = RESTApiQueryUtil.getInstance().getAllReviewSelecteQuery(reviewerId, status);
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMBulkPCIReview", jqParams, resultMap, new Column("NCMBulkPCIReview", "REVIEW_REQUESTED_TIME"), false);
            ds=relapi.executeQuery(sq,conn);
            while(ds.next())
            {
                ArrayList tResList = new ArrayList();
                HashMap tResultMap = new HashMap();
                long policyid=(Long)ds.getValue("REVIEW_ID");
                tResultMap.put("id", policyid);
                tResList.add(policyid);
                tResList.add(ds.getValue("REVIEW_REQUESTED_TIME"));
                tResList.add(ds.getValue("LOGIN_NAME"));
                tResList.add(ds.getValue("NAME"));
                tResList.add(ds.getValue("STATUS"));
                
                // Review description, shown as a configuration review
                tResList.add(ds.getAsString("DESCRIPTION").replaceAll("PCI review", "Configuration review"));

                tResList.add("");
                tResultMap.put("cell", tResList);
                resultList.add(tResultMap);
            }
            resultMap.put("rows", resultList);
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        }
        finally{
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return resultMap;
    }

}
