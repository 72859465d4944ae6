package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.util.LicenseUtil;
import com.adventnet.me.opmanager.server.widgets.SnapshotDetails;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.NCMAPIUtil;
import com.adventnet.ncm.api.NCMMethodScheduler;
import com.adventnet.ncm.api.NCMPushNotificationUtil;
import com.adventnet.ncm.api.NCMSelectQueryUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.api.search.NCMCveSearchUtil;
import com.adventnet.ncm.client.admin.proxy.HttpUtil;
import com.adventnet.ncm.client.compliance.PCIReviewUtil;
import com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil;
import com.adventnet.ncm.client.configtemplates.custom.CustomTemplateUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.db.NCMDataSetHandler;
import com.adventnet.ncm.db.NCMDataSource;
import com.adventnet.ncm.devicemgmt.compliance.AdhocTestRuleInfo;
import com.adventnet.ncm.devicemgmt.compliance.BlockConfiguration;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceChecker;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnCheckerUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnDataUpdateException;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnEnterpriseManager;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnException;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnImportDataUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnManager;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulConstants;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.model.NCMFVInfoModel;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.model.NCMFVInfoModelList;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMReportsQueryUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.ncm.versioning.utils.DraftUtils;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * REST handler behind the compliance screens. Each listing method builds a SelectQuery, runs it on
 * a connection it opens and closes itself, and returns a Map that the caller sends as the
 * response.
 *
 * REST API handler for compliance rules and rule groups.
 *
 * REST handlers that run ad hoc compliance tests for rules, rule groups or policies against
 * selected devices and turn the results into maps for the response.
 *
 * Builds display maps for compliance-rule results from a REST request, either for a criteria list
 * evaluated as a whole or for config blocks evaluated one by one.
 */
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

    
    public void getComplianceTabData(ApiRequestParams params,HttpServletRequest req, HttpServletResponse res  )
            throws Exception
    {
      RelationalAPI relapi = RelationalAPI.getInstance();
      Connection conn = null;
      DataSet ds = null;
      Map<String,Object> policyMap = new HashMap<String,Object>();     
      
      try
      {
           Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(params.userId);
           conn = relapi.getConnection();
           
           //Policies count
           try
           {
               SelectQuery sq = new SelectQueryImpl(new Table("NCMCompliancePolicy"));
               sq.addSelectColumn(new Column("NCMCompliancePolicy", "COMPPOLICY_NAME","COUNT").count());
               sq.setCriteria(new Criteria(new Column("NCMCompliancePolicy", "MARKED_FOR_DELETE"), Boolean.FALSE, QueryConstants.EQUAL));
               
               if(tagId !=null )                      
               {
                   sq.addJoin(new Join("NCMCompliancePolicy", "NCMTagCompliancePolicy", new String[] {"COMPPOLICY_ID"}, new String[] {"COMPPOLICY_ID"}, Join.INNER_JOIN));
                   sq.addSelectColumn(new Column("NCMTagCompliancePolicy", "COMPPOLICY_ID", "COUNT").count());
                   sq.setCriteria(sq.getCriteria().and(new Criteria(new Column("NCMTagCompliancePolicy", "TAG_ID"), tagId, QueryConstants.EQUAL)));
               }

               ds = relapi.executeQuery(sq, conn);
              
               if (ds.next())
               {
                   policyMap.put("policiesCount",ds.getValue(1));
               }
           }
           catch(Exception ex)
           {
               LOGGER.log(Level.SEVERE,"Exception policiesCount :",ex);
           }
           finally
           {
              NCMServerUtil.closeDataSet(ds);
           }
           
           
           //Rules count
           try
           {
               SelectQuery sq = new SelectQueryImpl(new Table("NCMComplianceRule"));
               sq.addSelectColumn(new Column("NCMComplianceRule", "COMPRULE_NAME","COUNT").count());
               sq.setCriteria(new Criteria(new Column("NCMComplianceRule", "MARKED_FOR_DELETE"), Boolean.FALSE, QueryConstants.EQUAL));
               
               if(tagId !=null )                      
               {
                   sq.addJoin(new Join("NCMComplianceRule", "NCMTagCompRule", new String[] {"COMPRULE_ID"}, new String[] {"COMPRULE_ID"}, Join.INNER_JOIN));
                   sq.addSelectColumn(new Column("NCMTagCompRule", "COMPRULE_ID", "COUNT").count());
                   sq.setCriteria(sq.getCriteria().and(new Criteria(new Column("NCMTagCompRule", "TAG_ID"), tagId, QueryConstants.EQUAL)));
               }

               ds = relapi.executeQuery(sq, conn);
              
               if (ds.next())
               {
                   policyMap.put("rulesCount",ds.getValue(1));
               }
           }
           catch(Exception ex)
           {
               LOGGER.log(Level.SEVERE,"Exception policiesCount :",ex);
           }
           finally
           {
              NCMServerUtil.closeDataSet(ds);
           }
           
            //Rulegroups count
           try
           {
               SelectQuery sq = new SelectQueryImpl(new Table("NCMCompRuleGroup"));
               sq.addSelectColumn(new Column("NCMCompRuleGroup", "COMPRULEGROUP_NAME","COUNT").count());
               sq.setCriteria(new Criteria(new Column("NCMCompRuleGroup", "MARKED_FOR_DELETE"), Boolean.FALSE, QueryConstants.EQUAL));
               
               if(tagId !=null )                      
               {
                   sq.addJoin(new Join("NCMCompRuleGroup", "NCMTagCompRuleGroup", new String[] {"COMPRULEGROUP_ID"}, new String[] {"COMPRULEGROUP_ID"}, Join.INNER_JOIN));
                   sq.addSelectColumn(new Column("NCMTagCompRuleGroup", "COMPRULEGROUP_ID", "COUNT").count());
                   sq.setCriteria(sq.getCriteria().and(new Criteria(new Column("NCMTagCompRuleGroup", "TAG_ID"), tagId, QueryConstants.EQUAL)));
               }

               ds = relapi.executeQuery(sq, conn);
              
               if (ds.next())
               {
                   policyMap.put("ruleGroupsCount",ds.getValue(1));
               }
           }
           catch(Exception ex)
           {
               LOGGER.log(Level.SEVERE,"Exception policiesCount :",ex);
           }
           finally
           {
              NCMServerUtil.closeDataSet(ds);
           }

      }
      catch (Exception exp)
      {
             LOGGER.log(Level.SEVERE,"Exception is:",exp);
      }
      finally
      {
            NCMServerUtil.closeConnection(conn);
      }
      params.resp.sendMapResponse(params,policyMap);
    }
    
  
     public Map getCompliancePolicyList(ApiRequestParams params) throws Exception
    {
      RelationalAPI relapi = RelationalAPI.getInstance();
      JQGridRequestParams jqParams =(JQGridRequestParams)params;
      Connection conn = null;
      DataSet ds = null;
      Map<String,Object> policyMap = new HashMap<String,Object>();
      policyMap.put("page",jqParams.ctx.pageNumber);
      ArrayList policyList = new ArrayList();
      
      try
      {     
           SelectQuery sq = new SelectQueryImpl(new Table("NCMCompliancePolicy"));
           sq.setCriteria(new Criteria(new Column("NCMCompliancePolicy", "MARKED_FOR_DELETE"), Boolean.FALSE, QueryConstants.EQUAL));
           sq.addJoin(new Join("NCMCompliancePolicy", "NCMTagCompliancePolicy", new String [] {"COMPPOLICY_ID"},new String[]{"COMPPOLICY_ID"}, Join.LEFT_JOIN));
           sq.addJoin(new Join("NCMTagCompliancePolicy", "NCMTag", new String [] {"TAG_ID"},new String[]{"TAGID"}, Join.LEFT_JOIN));
   
           
          /**Excluding policies already associated with the device or device group* */
            if (params.request.getParameter("ASSOCIATION") != null)
            {
  
                SelectQuery query = new SelectQueryImpl(new Table("NCMCompliancePolicy"));
                query.addSelectColumn(new Column("NCMCompliancePolicy", "COMPPOLICY_ID"));
                if (params.request.getParameter("RESOURCEID") != null)
                {

                    Join join = new Join("NCMCompliancePolicy", "NCMPolicyResourceMap",
                            new String[] { "COMPPOLICY_ID" }, new String[] { "COMPPOLICY_ID" }, Join.INNER_JOIN);
                    query.addJoin(join);

                    Long resourceID = new Long(params.request.getParameter("RESOURCEID"));
                    Column policyIdCol = new Column("NCMPolicyResourceMap", "RESOURCEID");
                    Criteria criteria = new Criteria(policyIdCol, resourceID, QueryConstants.EQUAL);
                    query.setCriteria(criteria);
                }
                else if (params.request.getParameter("DG_ID") != null)
                {
                    Join join = new Join("NCMCompliancePolicy", "NCMPolicyDGMap",
                            new String[] { "COMPPOLICY_ID" }, new String[] { "COMPPOLICY_ID" }, Join.INNER_JOIN);
                    query.addJoin(join);

                    Long dgID = new Long(params.request.getParameter("DG_ID"));
                    Column policyIdCol = new Column("NCMPolicyDGMap", "DEVICE_GROUP_ID");
                    Criteria criteria = new Criteria(policyIdCol, dgID, QueryConstants.EQUAL);
                    query.setCriteria(criteria);
                }
                Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
                DataObject dobj = persistence.get(query);
                if (dobj.containsTable("NCMCompliancePolicy"))
                {
                    Object[] policies = new Long[dobj.size("NCMCompliancePolicy")];
                    Row PolicyRow = null;
                    int index = 0;
                    for (Iterator itr = dobj.getRows("NCMCompliancePolicy"); itr.hasNext();)
                    {
                        PolicyRow = (Row) itr.next();
                        policies[index++] = PolicyRow.get("COMPPOLICY_ID");
                    }
                    sq.setCriteria(sq.getCriteria().and(new Column("NCMCompliancePolicy", "COMPPOLICY_ID"), policies, QueryConstants.NOT_IN));
                }
              
            }    
            Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(params.userId);
            if (tagId != null) {
                Criteria criteria = new Criteria(new Column("NCMTagCompliancePolicy", "TAG_ID"), tagId, QueryConstants.EQUAL);
                sq.setCriteria(sq.getCriteria().and(criteria));

           }
            conn = relapi.getConnection();
           
           
           RESTApiQueryUtil.getInstance().addPagingContextDetails(sq , new Column("NCMCompliancePolicy", "COMPPOLICY_ID"), conn, jqParams, policyMap, new Column("NCMCompliancePolicy", "COMPPOLICY_NAME"), true);
           sq.addSelectColumn(new Column("NCMCompliancePolicy", "*"));
           sq.addSelectColumn(new Column("NCMTag", "DISPLAYNAME"));
           ds = relapi.executeQuery(sq, conn);
           
           while (ds.next())
           {
               String tagDisplayName = "";
               ArrayList tpolicyList = new ArrayList();
               HashMap tpolicyMap = new HashMap();
               long policyid = (long) ds.getValue("COMPPOLICY_ID");
               tpolicyMap.put("id", policyid);
               tpolicyList.add(policyid);
               tpolicyList.add(ds.getValue("COMPPOLICY_NAME"));
               tpolicyList.add(ds.getValue("DESCRIPTION"));
               tpolicyList.add(ds.getValue("CONFIG_TYPE"));
               tpolicyList.add(ds.getValue("CREATED_BY"));
               tpolicyList.add(ds.getValue("LAST_MODIFIED_BY"));
               tpolicyList.add("");                                                              //NO I18N
               tpolicyList.add("");                                                              //NO I18N
               if(ds.getValue("DISPLAYNAME") != null)
               {
                  tagDisplayName = (String) ds.getValue("DISPLAYNAME");
               }
               tpolicyList.add(tagDisplayName);
               tpolicyList.add(ds.getAsBoolean("IS_STANDARD"));
               tpolicyMap.put("cell",tpolicyList);
               policyList.add(tpolicyMap);
           }
           policyMap.put("rows",policyList);
      }
      catch (Exception exp)
      {
             LOGGER.log(Level.SEVERE,"Exception is:",exp);
      }
      finally
      {
          NCMServerUtil.closeDataSet(ds);
          NCMServerUtil.closeConnection(conn);
      }
      
      return policyMap;
    }
      
    public void getComplianceList(ApiRequestParams params,HttpServletRequest req, HttpServletResponse res  ) throws Exception
    {
        params.resp.sendMapResponse(params,this.getCompliancePolicyList(params));
    }
    

    public void getAllReviews(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
    {
        Long revId =null;
        String reviewerId = params.request.getParameter("REVIEWER_ID");
        
        if(reviewerId != null){
            revId =new Long(reviewerId);
        }
        String status = params.request.getParameter("STATUS");

        boolean isAdminServer = NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId);
        Map map =isAdminServer ? this.getAllReviewsList(params, revId, status) : new HashMap();
        params.resp.sendMapResponse(params, map);
    }
    
    public void getMyReviews(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
    {
        Long revId =params.csUId;
        String status = params.request.getParameter("STATUS");

        params.resp.sendMapResponse(params,this.getAllReviewsList(params, revId,status));
    }
    
    public void getReviewDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
    {
       String reviewId = params.request.getParameter("REVIEW_ID");
       Long revId =new Long(reviewId);
       params.resp.sendMapResponse(params,this.getMyReviewDetailsList(params, revId));
    }

    public void reviewPCI(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
    {
       Map<String,Object> reviewMap = new HashMap<String,Object>(); 
       String reviewId = params.request.getParameter("REVIEW_ID");  
       Long revId =new Long(reviewId);
       String deviceId;
       Long devId;
       boolean finalReviewFlag = true;
       boolean flagReviewed;            //Flag to denote review status of each device
       
       String reviewComments = params.request.getParameter("REVIEW_COMMENTS");
       boolean isMultiplePCIReview = false;
       HashMap devMap =  NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.csUId);
       
       //Multiple Review is enabled if request parameter is set.
       if(params.request.getParameter("ISMULTIPLE") != null)
           isMultiplePCIReview = Boolean.valueOf(params.request.getParameter("ISMULTIPLE")).booleanValue();
       if(isMultiplePCIReview)
       {
           long[] ids = RESTApiQueryUtil.getInstance().getAslongArray(params.request.getParameter("RESOURCEID"));
           for(int i=0; i< ids.length; i++) {
               if(devMap.containsKey(ids[i]))
               {
               flagReviewed = this.reviewDevice(revId,params.csUId, ids[i], reviewComments);
               //If any device fails, set final flag to false and break the loop without processing
               //further devices.
                  if(!flagReviewed){
                    finalReviewFlag = false;
                    break;
                }
            }             
        }
       }
       else
       {
           deviceId = params.request.getParameter("RESOURCEID"); 
           devId = new Long(deviceId);
           if(!devMap.containsKey(devId))
           {
            reviewMap.put("isSuccess",false);
            reviewMap.put("statusMsg",NmsUtil.GetString("ncm.AuthorizationRestriction"));
            params.resp.sendMapResponse(params,reviewMap); 
            return;
           } 
           finalReviewFlag = this.reviewDevice(revId, params.csUId, devId, reviewComments);
       }       

        String msgStr ="";
        if (finalReviewFlag)
        {
           reviewMap.put("isSuccess" ,finalReviewFlag);
           msgStr = isMultiplePCIReview ? NmsUtil.GetString("jsp.commonstr.multiplePCIReviewSuccess") : NmsUtil.GetString("jsp.commonstr.ReviewerAlert5");
           reviewMap.put("statusMsg",msgStr);
        }
        else
        {
           reviewMap.put("isSuccess" ,finalReviewFlag);
           msgStr = isMultiplePCIReview ? NmsUtil.GetString("jsp.commonstr.multiplePCIReviewFailure") : NmsUtil.GetString("jsp.commonstr.PCIComplianceViewAlert");
           reviewMap.put("statusMsg",msgStr);
        }
       params.resp.sendMapResponse(params,reviewMap);
    }  

  public boolean reviewDevice(Long revId, Long userId, Long devId, String reviewComments) 
  {
      return reviewDevice(revId,userId,devId,reviewComments,false);
  }
   
  public boolean reviewDevice(Long revId, Long userId,Long devId, String reviewComments, boolean deviceDeleted) 
  {
      boolean flag = false;
      Map paramMap = new HashMap();
      
      paramMap.put("REVIEW_ID", revId);
      paramMap.put("RESOURCEID", devId);
      paramMap.put("REVIEW_COMMENTS", reviewComments);  
      paramMap.put("deviceDeleted", deviceDeleted);         //Flag to indicate whether the device was deleted
      paramMap.put("USER_ID", userId);                       //User Context

      try
      {
         PCIReviewUtil.getInstance().reviewPCI(paramMap);
         flag = true;
      }
      catch(Exception e)
      {
         LOGGER.log(Level.SEVERE,"Error while updating PCI review comments due to, ",e);
         LOGGER.finest("Error in PCI Review: "+e.getMessage());
         flag = false;
      }
      return flag;            
  }
    

public void getReviewPrerender(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
{
        String reviewId = params.request.getParameter("REVIEW_ID");
        Long revId =new Long(reviewId);
        String deviceId = params.request.getParameter("DEVICE_ID");
        Long devId = new Long(deviceId);
        params.resp.sendMapResponse(params,this.getMyReviewPrerender(params, revId, devId));
}

public void getPolicyDistribution(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res  ) throws Exception
    {
        long id = params.userId;
        long policyId = Long.valueOf(params.request.getParameter("policyId"));
        Map resultMap = this.getDistributionPolicy(id, policyId);
        params.resp.sendMapResponse(params,resultMap);
    }

    public void getRuleCompliances(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res  ) throws Exception
    {
        long resPolicyId = Long.valueOf(params.request.getParameter("resPolicyId"));
        String severity = params.request.getParameter("severity");
        boolean compliant = Boolean.valueOf(params.request.getParameter("compliant"));
        params.resp.sendMapResponse(params,this.getDevicePolicyCompDetails(params, resPolicyId,severity,compliant));
    }
    
   public Map getDistributionPolicy(Long userId, Long policyId) throws Exception
    {
        HashMap policySummary = new HashMap();
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        long[] resourceArr = ComplianceUtil.getInstance().getResourcesForPolicy(policyId, userId, true);
        int totalDeviceCount =0;
        int complianceCount = 0;
        int nonCompliantCount = 0;
        int dataNotAvailable = 0;
        SelectQuery sq = RESTApiQueryUtil.getInstance().getDistributionPolicyQuery(resourceArr, policyId);
        DataObject dObj = persistence.get(sq);
        Iterator itr = dObj.getRows("NCMResourcesInfo");
        Row resInfoRow = null;
        Row resPolicyMapRow = null;
        boolean compStatus = true;
        while(itr.hasNext()) {
            resInfoRow = (Row)itr.next();
            totalDeviceCount++;
            resPolicyMapRow =  dObj.getRow("NCMResourcePolicyMap",resInfoRow);
            if(resPolicyMapRow != null){
                compStatus = (boolean)resPolicyMapRow.get("COMPLIANCE_STATUS");           
                if(compStatus){
                    complianceCount++;
                }else{
                    nonCompliantCount++;
                }
            } else{
                dataNotAvailable++;
            }                        
        }
        policySummary.put("TOTAL_DEVICE_COUNT", totalDeviceCount);
        policySummary.put("COMPLIANT_DEVICE_COUNT", complianceCount);
        policySummary.put("VIOLATION_DEVICE_COUNT", nonCompliantCount);
        policySummary.put("DATANOTAVA_DEVICE_COUNT", dataNotAvailable);
        
         String exportCSV = "/NCMPolicyCompCSVReport.csv?COMPPOLICY_ID="+policyId+"&REPORT_TYPE=CSV&fileName=PolicyComplianceReport"; //No I18N
         String exportPDF = "/viewpdf/NCMCompPolicyReportView.pdf?COMPPOLICY_ID="+policyId+"&CUSTOMIZE_DATA_VIEWNAME=NCMCompPolicyReportView"; //No I18N
         policySummary.put("EXPORT_PDF_URL", exportPDF); //No I18N
         policySummary.put("EXPORT_CSV_URL", exportCSV); //No i18N
         
         JSONArray widgetJson = new JSONArray();
         JSONArray resultJSON = new JSONArray();
         resultJSON.put(NmsUtil.GetString("jsp.commonstr.Compliant")); //No I18N
         resultJSON.put(complianceCount);
         resultJSON.put("#46BB7D");
         widgetJson.put(resultJSON);

         resultJSON = new JSONArray();
         resultJSON.put(NmsUtil.GetString("jsp.commonstr.Violation")); //No I18N
         resultJSON.put(nonCompliantCount);
         resultJSON.put("#FA5B5A");
         widgetJson.put(resultJSON);

         resultJSON = new JSONArray();
         resultJSON.put(NmsUtil.GetString("jsp.commonstr.Data_Not_Available")); //No I18N
         resultJSON.put(dataNotAvailable);
         resultJSON.put("#FA7100");
         widgetJson.put(resultJSON);
         policySummary.put("Data",widgetJson);
         
         policySummary.put("Percentage","false");
         policySummary.put("Label","Number"+" "+"of"+" "+"Devices");
        
         JSONArray colorJson = new JSONArray();
         colorJson.put("#46BB7D");
         colorJson.put("#FA5B5A");
         colorJson.put("#FA7100");
        
         policySummary.put("Color",colorJson);
         
         return policySummary;
    }

    /**
     * Returns a jqGrid-shaped map: "page", whatever paging keys the query helper adds, and "rows".
     * Each row is a map with "id" (the rule id) and "cell" (a positional list). If anything in the
     * try block fails, the map is returned without "rows".
     */
    public Map getDevicePolicyCompDetails(ApiRequestParams params, Long resourcePolicyId, String severity, boolean compliant) throws Exception {
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("page", jqParams.ctx.pageNumber);
        ArrayList cmpRuleList = new ArrayList();

        NCMLookupUtil.getInstance().getPersistence();
        new ArrayList();
        new ArrayList();
        SelectQuery sq = RESTApiQueryUtil.getInstance().getDevicePolicyCompDetailQuery(resourcePolicyId);

        Criteria failureCri = new Criteria(new Column("NCMResourceRuleMap", "STATUS"), false, QueryConstants.EQUAL);
        Criteria successCri = new Criteria(new Column("NCMResourceRuleMap", "STATUS"), true, QueryConstants.EQUAL);
        // The status filter applies only when the "details" request parameter is absent. When it
        // is present, both passed and failed rules come back and the compliant flag is ignored.
        if (params.request.getParameter("details") == null) {
            if (compliant) {
                sq.setCriteria(sq.getCriteria().and(successCri));
            } else {
                sq.setCriteria(sq.getCriteria().and(failureCri));
            }
        }
        // A null severity, or "All" in any letter case, leaves severity unfiltered. Any other
        // value must equal VIOLATION_SEVERITY exactly.
        if (severity != null && !"All".equalsIgnoreCase(severity)) {
            Criteria criteria = new Criteria(new Column("NCMComplianceRule", "VIOLATION_SEVERITY"), severity, QueryConstants.EQUAL);
            sq.setCriteria(sq.getCriteria().and(criteria));
        }
        // Called after every criterion above is set, so the paging details are computed on the
        // final filter.
        RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMComplianceRule", jqParams, resultMap, new Column("NCMComplianceRule", "VIOLATION_SEVERITY"), true);
        RelationalAPI relapi = RelationalAPI.getInstance();

        Connection conn = null;
        DataSet ds = null;
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                // Cell order is id, name, details, description, severity, remediation, configlet
                // name, remediation template id, resource id, status. The grid reads cells by
                // position, so inserting or reordering entries shifts every later column.
                List compl = new ArrayList<List>();
                Map<String, Object> rowMap = new HashMap<>();
                Long ruleId = (Long) ds.getValue("COMPRULE_ID");

                rowMap.put("id", ruleId);
                compl.add(ruleId);

                String ruleName = (String) ds.getValue("COMPRULE_NAME");
                compl.add(ruleName);

                // An always-empty entry that only holds the "details" column position.
                String detailsStr = "";
                compl.add(detailsStr);

                String descr = (String) ds.getValue("DESCRIPTION");
                compl.add(descr);

                String severity1 = (String) ds.getValue("VIOLATION_SEVERITY");
                compl.add(severity1);

                String remediation = (String) ds.getValue("REMEDIATION_DESCR");
                compl.add(remediation);

                // A localized "not available" text is shown when the rule has no template name.
                String configletName = NmsUtil.GetString("jsp.commonstr.NA");
                if (ds.getValue("TEMPLATE_NAME") != null)
                {
                    configletName = String.valueOf(ds.getValue("TEMPLATE_NAME"));
                }
                compl.add(configletName);

                compl.add(ds.getValue("REMEDIATION_TEMPLATE_ID"));
                compl.add(ds.getValue("RESOURCEID"));
                compl.add(ds.getValue("STATUS"));
                rowMap.put("cell", compl);
                cmpRuleList.add(rowMap);
            }
            resultMap.put("rows", cmpRuleList);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
            // Recorded in finally, so the call is counted even when the query fails.
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("device_compliance_details");
        }
        return resultMap;
    }

    public void getAssocaitedPolicy(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, getAssocaitedPolicy(params));
    }

    /**
     * Lists the policies linked to the rule group in RULEGROUP_ID, plus all policies and all rule
     * groups for the user. Standard entries in the full lists are hidden unless the group itself
     * is standard.
     */
    public Map getAssocaitedPolicy(ApiRequestParams params) throws Exception {

        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;

        Map<String, Object> ruleGroupMap = new HashMap<>();
        ArrayList ruleGroupList = new ArrayList();
        boolean hideStandardPolicy = true;
        try {
            String ruleGrpId = params.request.getParameter("RULEGROUP_ID");
            conn = relapi.getConnection();

            SelectQuery sq = new SelectQueryImpl(new Table("NCMPolicyToRuleGrpMap"));
            // Without RULEGROUP_ID, only the full lists are filled and hideStandardPolicy stays
            // true, so standard entries are hidden.
            if (ruleGrpId != null) {
                // A non-numeric RULEGROUP_ID throws here. The exception is caught below, and the
                // map is returned without any keys.
                sq.setCriteria(new Criteria(new Column("NCMPolicyToRuleGrpMap", "COMPRULEGROUP_ID"), new Long(ruleGrpId), QueryConstants.EQUAL));

                sq.addSelectColumn(new Column("NCMPolicyToRuleGrpMap", "*"));
                ds = relapi.executeQuery(sq, conn);
                while (ds.next()) {
                    ruleGroupList.add(ds.getValue("COMPPOLICY_ID"));
                }
                ruleGroupMap.put("policies", ruleGroupList);
                boolean isStandardGroup = ComplianceUtil.getInstance().isStandardRuleGroup(Long.valueOf(ruleGrpId));
                ruleGroupMap.put("isStandard", isStandardGroup);
                // A standard group shows standard policies, so both note flags below become false.
                hideStandardPolicy = !isStandardGroup;
            }
            ruleGroupMap.put("allpolicies", policyList(Long.valueOf(params.csUId), hideStandardPolicy));
            ruleGroupMap.put("allruleGroups", ruleGroupList(Long.valueOf(params.csUId), hideStandardPolicy));

            ruleGroupMap.put("showStandardNoteMsg", hideStandardPolicy);
            // Unlike showStandardNoteMsg, this flag is true only when a specific non-standard
            // group was requested.
            ruleGroupMap.put("showStandardPolicyNoteMsg", hideStandardPolicy && ruleGrpId != null);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }

        return ruleGroupMap;
    }

    public void getAssocaitedRuleGroup(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, getAssocaitedRuleGroup(params));
    }

    /**
     * Same scheme as getAssocaitedPolicy, but for one rule (RULE_ID): the groups that contain it,
     * plus all groups and all rules. Standard entries are hidden unless the rule is standard.
     */
    public Map getAssocaitedRuleGroup(ApiRequestParams params) throws Exception {

        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;

        Map<String, Object> ruleGroupMap = new HashMap<>();
        ArrayList ruleGroupList = new ArrayList();

        boolean hideStandardPolicy = true;
        try {
            String ruleId = params.request.getParameter("RULE_ID");
            conn = relapi.getConnection();
            SelectQuery sq = new SelectQueryImpl(new Table("NCMRuleGroupToRuleMap"));

            if (ruleId != null) {
                sq.setCriteria(new Criteria(new Column("NCMRuleGroupToRuleMap", "COMPRULE_ID"), new Long(ruleId), QueryConstants.EQUAL));
                sq.addSelectColumn(new Column("NCMRuleGroupToRuleMap", "*"));
                ds = relapi.executeQuery(sq, conn);

                while (ds.next()) {
                    ruleGroupList.add(ds.getValue("COMPRULEGROUP_ID"));
                }
                ruleGroupMap.put("ruleGroups", ruleGroupList);

                boolean isStandardRule = ComplianceUtil.getInstance().isStandardRule(Long.valueOf(ruleId));
                ruleGroupMap.put("isStandard", isStandardRule);
                hideStandardPolicy = !isStandardRule;
            }
            ruleGroupMap.put("allGroups", ruleGroupList(Long.valueOf(params.csUId), hideStandardPolicy));
            // COMPRULEGROUP_ID is passed as the raw request string and may be null.
            ruleGroupMap.put("allRules", ruleList(params.request.getParameter("COMPRULEGROUP_ID"), Long.valueOf(params.csUId), hideStandardPolicy));
            ruleGroupMap.put("showStandardNoteMsg", hideStandardPolicy);

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }

        return ruleGroupMap;
    }

    /**
     * Paged grid of rule groups not marked for delete, with the tag display name of each group.
     */
    public Map getRuleGroup(ApiRequestParams params) throws Exception {
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        JQGridRequestParams jqParams = (JQGridRequestParams) params;

        Map<String, Object> ruleGroupMap = new HashMap<>();
        ruleGroupMap.put("page", jqParams.ctx.pageNumber);
        ArrayList ruleGroupList = new ArrayList();
        try {

            conn = relapi.getConnection();
            SelectQuery sq = new SelectQueryImpl(new Table("NCMCompRuleGroup"));
            // This replaces any criteria on the new query. Later filters are ANDed onto it, so it
            // must stay first.
            sq.setCriteria(new Criteria(new Column("NCMCompRuleGroup", "MARKED_FOR_DELETE"), false, QueryConstants.EQUAL));
            // parseBoolean yields false for a missing or non-"true" value, so standard groups are
            // shown by default.
            if (Boolean.parseBoolean(params.request.getParameter("hideStandard"))) {
                sq.setCriteria(sq.getCriteria().and(new Criteria(new Column("NCMCompRuleGroup", "IS_STANDARD"), false, QueryConstants.EQUAL)));
            }
            // Paging details are added before the tag joins and the tag criterion below.
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, new Column("NCMCompRuleGroup", "COMPRULEGROUP_ID"), conn, jqParams, ruleGroupMap, new Column("NCMCompRuleGroup", "COMPRULEGROUP_NAME"), true);

            sq.addSelectColumn(new Column("NCMCompRuleGroup", "*"));

            // Left joins keep untagged groups. Their DISPLAYNAME is null and becomes "" in the
            // row.
            sq.addJoin(new Join("NCMCompRuleGroup", "NCMTagCompRuleGroup", new String[]{"COMPRULEGROUP_ID"}, new String[]{"COMPRULEGROUP_ID"}, Join.LEFT_JOIN));
            sq.addJoin(new Join("NCMTagCompRuleGroup", "NCMTag", new String[]{"TAG_ID"}, new String[]{"TAGID"}, Join.LEFT_JOIN));
            sq.addSelectColumn(new Column("NCMTag", "DISPLAYNAME"));
            // With a tag for the user, only groups carrying that tag are listed. When the tag is
            // null, there is no restriction.
            Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(params.userId);
            if (tagId != null) {
                Criteria criteria = new Criteria(new Column("NCMTagCompRuleGroup", "TAG_ID"), tagId, QueryConstants.EQUAL);
                sq.setCriteria(sq.getCriteria().and(criteria));
            }
            ds = relapi.executeQuery(sq, conn);

            while (ds.next()) {
                String tagDisplayName = "";
                ArrayList tempRuleGroupList = new ArrayList();
                HashMap tempRuleGroupMap = new HashMap();
                // Unboxing into a primitive long throws if the id is null. The exception aborts
                // the whole listing, and the map is returned without "rows".
                long resid = (Long) ds.getValue("COMPRULEGROUP_ID");
                tempRuleGroupMap.put("id", resid);
                tempRuleGroupList.add(resid);
                tempRuleGroupList.add(ds.getValue("COMPRULEGROUP_NAME"));
                // toString() requires DESCRIPTION, CREATED_BY and LAST_MODIFIED_BY to be non-null.
                // A null value ends the loop through the catch block.
                tempRuleGroupList.add(NmsUtil.GetString(ds.getValue("DESCRIPTION").toString()));
                tempRuleGroupList.add(NmsUtil.GetString(ds.getValue("CREATED_BY").toString()));
                tempRuleGroupList.add(NmsUtil.GetString(ds.getValue("LAST_MODIFIED_BY").toString()));
                if (ds.getValue("DISPLAYNAME") != null) {
                    tagDisplayName = (String) ds.getValue("DISPLAYNAME");
                }
                tempRuleGroupList.add(tagDisplayName);
                tempRuleGroupMap.put("cell", tempRuleGroupList);
                ruleGroupList.add(tempRuleGroupMap);
            }
            ruleGroupMap.put("rows", ruleGroupList);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("rulegroups");
        }
        return ruleGroupMap;
    }

    /**
     * Paged grid of rules not marked for delete, with the remediation template name and tag
     * display name of each rule.
     */
    public Map getRule(ApiRequestParams params) throws Exception {
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        JQGridRequestParams jqParams = (JQGridRequestParams) params;

        Map<String, Object> ruleMap = new HashMap<>();
        ruleMap.put("page", jqParams.ctx.pageNumber);
        ArrayList ruleList = new ArrayList();
        try {

            conn = relapi.getConnection();
            SelectQuery sq = new SelectQueryImpl(new Table("NCMComplianceRule"));

            // Left join, so rules without a remediation template are still listed.
            Join join = new Join("NCMComplianceRule",
                    "NCMTemplate",
                    new String[]{"REMEDIATION_TEMPLATE_ID"},
                    new String[]{"TEMPLATE_ID"},
                    Join.LEFT_JOIN);
            sq.addJoin(join);

            // Same ordering rule as in getRuleGroup: this base criterion is set first, and the
            // others are ANDed onto it.
            sq.setCriteria(new Criteria(new Column("NCMComplianceRule", "MARKED_FOR_DELETE"), false, QueryConstants.EQUAL));
            if (Boolean.parseBoolean(params.request.getParameter("hideStandard"))) {
                sq.setCriteria(sq.getCriteria().and(new Criteria(new Column("NCMComplianceRule", "IS_STANDARD"), false, QueryConstants.EQUAL)));
            }
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, new Column("NCMComplianceRule", "COMPRULE_ID"), conn, jqParams, ruleMap, new Column("NCMComplianceRule", "COMPRULE_NAME"), true);
            sq.addSelectColumn(new Column("NCMComplianceRule", "*"));
            sq.addSelectColumn(new Column("NCMTemplate", "TEMPLATE_NAME"));
            sq.addJoin(new Join("NCMComplianceRule", "NCMTagCompRule", new String[]{"COMPRULE_ID"}, new String[]{"COMPRULE_ID"}, Join.LEFT_JOIN));
            sq.addJoin(new Join("NCMTagCompRule", "NCMTag", new String[]{"TAG_ID"}, new String[]{"TAGID"}, Join.LEFT_JOIN));
            sq.addSelectColumn(new Column("NCMTag", "DISPLAYNAME"));
            Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(params.userId);
            if (tagId != null) {
                Criteria criteria = new Criteria(new Column("NCMTagCompRule", "TAG_ID"), tagId, QueryConstants.EQUAL);
                sq.setCriteria(sq.getCriteria().and(criteria));
            }
            ds = relapi.executeQuery(sq, conn);

            while (ds.next()) {
                String tagDisplayName = "";
                ArrayList tempRuleList = new ArrayList();
                HashMap tempRuleMap = new HashMap();
                long resid = (Long) ds.getValue("COMPRULE_ID");
                tempRuleMap.put("id", resid);
                tempRuleList.add(resid);
                tempRuleList.add(ds.getValue("COMPRULE_NAME"));
                // DESCRIPTION, VIOLATION_SEVERITY and REMEDIATION_DESCR must be non-null.
                // Otherwise the listing ends through the catch block.
                tempRuleList.add(NmsUtil.GetString(ds.getValue("DESCRIPTION").toString()));
                tempRuleList.add(NmsUtil.GetString(ds.getValue("VIOLATION_SEVERITY").toString()));
                tempRuleList.add(NmsUtil.GetString(ds.getValue("REMEDIATION_DESCR").toString()));
                tempRuleList.add(ds.getValue("CREATED_BY"));
                tempRuleList.add(ds.getValue("LAST_MODIFIED_BY"));
                if (ds.getValue("DISPLAYNAME") != null) {
                    tagDisplayName = (String) ds.getValue("DISPLAYNAME");
                }
                tempRuleList.add(tagDisplayName);
                tempRuleList.add(ds.getValue("CRITERIA_TYPE"));
                tempRuleList.add(ds.getValue("REMEDIATION_TEMPLATE_ID"));
                // A template id of 0 means no template and shows a localized "not available" text.
                // A null id throws on unboxing.
                long tempId = (Long) ds.getValue("REMEDIATION_TEMPLATE_ID");
                if (tempId == 0) {
                    tempRuleList.add(NmsUtil.GetString("jsp.compliance.DeviceDetailsPolicyData.NA"));
                } else {
                    tempRuleList.add(ds.getValue("TEMPLATE_NAME"));
                }
                // The rule name is appended a second time as the last cell. The client reads it by
                // that position.
                tempRuleList.add(ds.getValue("COMPRULE_NAME"));
                tempRuleMap.put("cell", tempRuleList);
                ruleList.add(tempRuleMap);
            }
            ruleMap.put("rows", ruleList);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("rules");
        }
        return ruleMap;
    }

    /**
     * Flattens the request parameters into one map and passes it to addRule(Map). Only the first
     * value of each parameter is kept.
     */
    public void addRule(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.request.getParameterMap();
        HashMap tmap = new HashMap();
        // Put before the loop, so a request parameter named "loginId" overwrites this value.
        tmap.put("loginId", params.csUId);
        Map paramMap = params.request.getParameterMap();
        Iterator iter = paramMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String[]> entry = (Map.Entry<String, String[]>) iter.next();
            String key = entry.getKey();
            String value = entry.getValue()[0];
            tmap.put(key, value);
        }
        // Put after the loop, so a request parameter named "UserName" cannot overwrite the session
        // user name.
        tmap.put("UserName", params.csUName);
        params.resp.sendMapResponse(params, addRule(tmap));
    }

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
            Long remediationTemplateInt = 0L;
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
                    remediationTemplateInt = 0L;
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

                Row compRuleRow = compRuleDO.getFirstRow("NCMComplianceRule");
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
                    Row compRuleCriteria = compRuleDO.getFirstRow("NCMCompRuleCriteria");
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
            String key = entry.getKey();
            // Only the first value of a repeated parameter is kept.
            String value = entry.getValue()[0];
            tmap.put(key, value);
        }
        params.resp.sendMapResponse(params, copyRule(tmap));
    }
	
	public Map copyRule(HashMap map) throws Exception
	{
		HashMap result = new HashMap();
		String msgKey = "ncm.addComplianceRuleSuccess";
		String newRuleName ="";
		boolean isSuccessMsg = true;
		try
		{
			List cloneList = RESTApiQueryUtil.getInstance().getCloneList(String.valueOf(map.get("COMP_CLONE_RULES")));
			Long loginId = (Long) map.get("loginId");
			Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(loginId);
			for(int index = 0; index < cloneList.size(); index++)
			{
				Map cloneRule = (Map) cloneList.get(index);
				
				if(tagId != null) {
					Long cloneruleId = (Long) cloneRule.get("id");
					Map tagDetails = RESTApiQueryUtil.getInstance().getTagDetailsforObject(cloneruleId, "NCMTagCompRule", "TAG_ID", "COMPRULE_ID");
					Long tagIdforRule = (Long) tagDetails.get("tagId"); 
					if(!tagId.equals(tagIdforRule)) {
						cloneList.remove(index);
						index--;
						continue;
					}
				}
				
				
				DataObject compRuleDO = ComplianceUtil.getInstance().getCompRuleData(Long.valueOf(String.valueOf(cloneRule.get("id"))));
				Row compRow = compRuleDO.getRow("NCMComplianceRule");
				String ruleName = (String) compRow.get("COMPRULE_NAME");
				newRuleName = (String) cloneRule.get("newName");
				String descr = (String) compRow.get("DESCRIPTION");
				String criteriaType = (String) compRow.get("CRITERIA_TYPE");
				String violationSeverity = (String) compRow.get("VIOLATION_SEVERITY");
				String remediationDescr = (String) compRow.get("REMEDIATION_DESCR");
				Long remediationTemplate = (Long) compRow.get("REMEDIATION_TEMPLATE_ID");
				boolean isSingleLineBlock = Boolean.valueOf(String.valueOf(compRow.get("IS_SINGLE_LINE")));
				ArrayList userTemplateList = RESTApiQueryUtil.getInstance().getAssociatedConfigletsForUser(NCMUserMgmtUtil.getInstance().getLoginName(Long.valueOf(APIUtil.getInstance().getLoginId())));
				if((userTemplateList != null && !userTemplateList.contains(remediationTemplate)))
				{
					LOGGER.log(Level.SEVERE, "### User is not allowed to access this configlet :"+ remediationTemplate);
					remediationTemplate = 0L;
					
				}
				String loginName = (String) map.get("UserName");
				boolean isBlockConfig = criteriaType.equals("AdvancedBlockCriteria");
				String startBlockConfig = null;
				String endBlockConfig = null;
				String blockConditionVal = null;
				String blockCondition = "NONE";
				if(isBlockConfig) {
					startBlockConfig = (String) compRow.get("BLOCK_START");
					endBlockConfig = (String) compRow.get("BLOCK_END");
					blockCondition = (String) compRow.get("BLOCK_CONDITION");
					blockConditionVal = (String) compRow.get("BLOCK_COND_VALUE");
				}
				DataObject dObj = NCMLookupUtil.getInstance().getPersistence().constructDataObject();
				Row compRuleRow = new Row("NCMComplianceRule");
				compRuleRow.set("COMPRULE_NAME", newRuleName);
				compRuleRow.set("DESCRIPTION", descr);
				compRuleRow.set("CRITERIA_TYPE", criteriaType);
				compRuleRow.set("VIOLATION_SEVERITY", violationSeverity);
				compRuleRow.set("REMEDIATION_DESCR", remediationDescr);
				compRuleRow.set("REMEDIATION_TEMPLATE_ID", remediationTemplate);
				compRuleRow.set("CREATED_BY", loginName);
				compRuleRow.set("LAST_MODIFIED_BY", loginName);
				compRuleRow.set("BLOCK_START", startBlockConfig);
				compRuleRow.set("BLOCK_END", endBlockConfig);
				compRuleRow.set("BLOCK_CONDITION", blockCondition);
				compRuleRow.set("BLOCK_COND_VALUE", blockConditionVal);
				if(isSingleLineBlock){
					compRuleRow.set("IS_SINGLE_LINE", Boolean.valueOf(isSingleLineBlock));
				}
				dObj.addRow(compRuleRow);
				if (criteriaType.equals("Simple")){
					Row compCriRow = compRuleDO.getRow("NCMCompRuleCriteria");
					Row compRuleCriteria = new Row("NCMCompRuleCriteria");
					Integer condition = (Integer) compCriRow.get("CONDITION");
					String pattern = (String) compCriRow.get("PATTERN");
					String occrAllowed = (String) compCriRow.get("ALLOWED_COUNT");
					
					compRuleCriteria.set("COMPRULE_ID", compRuleRow.get("COMPRULE_ID"));
					compRuleCriteria.set("SEQUENCE_NO", new Integer(1));
					compRuleCriteria.set("CONDITION", condition);
					compRuleCriteria.set("ALLOWED_COUNT", occrAllowed);
					compRuleCriteria.set("PATTERN", pattern);
					dObj.addRow(compRuleCriteria);

				}
				else{
					Iterator rowItr = compRuleDO.getRows("NCMCompRuleCriteria");
					while(rowItr.hasNext()){
						Row compRuleCri = (Row)rowItr.next();
						String operator = (String)compRuleCri.get("OPERATOR");
						Integer condition = (Integer)compRuleCri.get("CONDITION");
						Integer seqNo = (Integer)compRuleCri.get("SEQUENCE_NO");
						String allowedCount = (String)compRuleCri.get("ALLOWED_COUNT");
						String pattern = (String)compRuleCri.get("PATTERN");
						Object ruleId = compRuleRow.get("COMPRULE_ID");
						boolean isBlockCriteria = Boolean.valueOf(String.valueOf(compRuleCri.get("IS_BLOCK_CRITERIA")));
						
						Row compRuleCriteria = new Row("NCMCompRuleCriteria");
						compRuleCriteria.set("COMPRULE_ID", ruleId);
						compRuleCriteria.set("SEQUENCE_NO", seqNo);
						compRuleCriteria.set("OPERATOR", operator);
						compRuleCriteria.set("CONDITION", condition);
						compRuleCriteria.set("PATTERN", pattern);
						compRuleCriteria.set("ALLOWED_COUNT", allowedCount);
						compRuleCriteria.set("IS_BLOCK_CRITERIA", Boolean.valueOf(isBlockCriteria));

						dObj.addRow(compRuleCriteria);
					}
				}
				LOGGER.finest("New Compliance Rule DO " + dObj);
				NCMLookupUtil.getInstance().getPersistence().add(dObj);
				Long ruleId = (Long)dObj.getFirstValue("NCMComplianceRule", "COMPRULE_ID");
				if(tagId != null) {
					Map mergeMap = RESTApiQueryUtil.getInstance().addTagtoObject(tagId,ruleId, "NCMTagCompRule", "COMPRULE_ID");
					if((Boolean) mergeMap.get("isSuccess")) {
						dObj.merge((DataObject) mergeMap.get("DataObject"));
					}
				}

				NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("ADD","NCMComplianceRule");
			}
		}
		catch(Exception e)
			{
				msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
				e.printStackTrace();
				isSuccessMsg = false;
				LOGGER.log(Level.SEVERE, "Exception while duplicating compliance rule", e);
		}
		result.put("isSuccess", isSuccessMsg);
		result.put("statusMsg", MessageFormat.format(NmsUtil.GetString(msgKey), newRuleName));
		return result;
	}
	
	public void deleteRule(ApiRequestParams params,HttpServletRequest req,HttpServletResponse res) throws Exception {	
		Long[] ruleIds = RESTApiQueryUtil.getInstance().getAsLongArray(params.request.getParameter("COMPRULE_ID"));
		params.resp.sendMapResponse(params,delRule(params.csUName, ruleIds));
	}

	public Map delRule(String userName,Long[] reqRulIds) throws Exception {
		HashMap result = new HashMap();
        String msgKey = "";
        boolean isSuccessMsg = true;
        String msg = null;
		try {
			if(NCMClientUtil.isDemo(userName)) { 
				result.put("statusMsg", NmsUtil.GetString("js.commonstr.SettingsModelAlert9"));
				result.put("isSuccess", false);
				return result;
			}
			Long[] ruleIds = ComplianceUtil.getInstance().removeDefaultIds("NCMComplianceRule", "COMPRULE_ID", reqRulIds);
			if((reqRulIds.length > 0) && (ruleIds.length == 0)){
				result.put("statusMsg", NmsUtil.GetString("ncm.compliance.rule.delete.disabled"));
				result.put("isSuccess", false);
				return result;
			}
			msgKey = "ncm.deleteCompRuleSuccess";
			msg = deleteRules(ruleIds);
			if (msg != null)
			{
				msgKey = "ncm.deleteUsedCompRulesFailure";
				isSuccessMsg = false;
			}
			else if(reqRulIds.length != ruleIds.length){
				msgKey = "ncm.compliance.rule.delete.partial";

				LOGGER.log(Level.SEVERE ,"######### Default compliance rule cannot be deleted, deleting only " + RESTApiQueryUtil.getInstance().getAsList(ruleIds));
			}
		} 
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception in PolicyMenuAction", e);
			isSuccessMsg = false;
			msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
			NCMClientUtil.markTransactionForRollback();
		}
		if(msg == null){
			result.put("statusMsg", NmsUtil.GetString(msgKey));
		}else{
			result.put("statusMsg", MessageFormat.format(NmsUtil.GetString(msgKey), msg));
		}
		result.put("isSuccess", isSuccessMsg);
		return result;
	}	

	private String deleteRules(Long[] ruleIdArray) throws Exception
	{
		SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMComplianceRule"));
		queryImpl.addSelectColumn(new Column("NCMComplianceRule", "COMPRULE_ID"));
		queryImpl.addSelectColumn(new Column("NCMComplianceRule", "COMPRULE_NAME"));
		queryImpl.addSelectColumn(new Column("NCMComplianceRule", "MARKED_FOR_DELETE"));
		queryImpl.addSelectColumn(new Column("NCMRuleGroupToRuleMap", "*"));
		queryImpl.addSelectColumn(new Column("NCMResourceRuleMap", "RESOURCE_RULE_ID"));
		queryImpl.addSelectColumn(new Column("NCMResourceRuleMap", "COMPRULE_ID"));
		Join join = new Join("NCMComplianceRule", "NCMRuleGroupToRuleMap", new String[] { "COMPRULE_ID" }, new String[] { "COMPRULE_ID" }, Join.LEFT_JOIN);
		queryImpl.addJoin(join);
		join = new Join("NCMComplianceRule", "NCMResourceRuleMap", new String[] { "COMPRULE_ID" }, new String[] { "COMPRULE_ID" }, Join.LEFT_JOIN);
		queryImpl.addJoin(join);
		Criteria cri = new Criteria(new Column("NCMComplianceRule", "COMPRULE_ID"), ruleIdArray, QueryConstants.IN).and(new Criteria(new Column(
				"NCMComplianceRule", "IS_STANDARD"), Boolean.valueOf(false), QueryConstants.EQUAL));
		queryImpl.setCriteria(cri);
		DataObject dObj = NCMLookupUtil.getInstance().getPersistence().get(queryImpl);

		LOGGER.finest("Rule DO : " + dObj);

		if (!dObj.containsTable("NCMRuleGroupToRuleMap")) {

			Iterator resRuleMapItr = dObj.getRows("NCMResourceRuleMap");

			ArrayList runtimeRulesList = new ArrayList();

			Long ruleId = null;

			while (resRuleMapItr.hasNext()) {
				ruleId = (Long)((Row)resRuleMapItr.next()).get("COMPRULE_ID");

				if (!runtimeRulesList.contains(ruleId)) {
					runtimeRulesList.add(ruleId);
				}

			}

			LOGGER.finest("Rules with runtime data : " + runtimeRulesList);

			int size = runtimeRulesList.size();

			long[] runtimeRulesArr = new long[size];

			for (int i = 0; i < size; i++) {
				runtimeRulesArr[i] = ((Long)runtimeRulesList.get(i)).longValue();
			}

			Column compRuleIdCol = new Column("NCMComplianceRule", "COMPRULE_ID");

			cri = new Criteria(compRuleIdCol, runtimeRulesArr, QueryConstants.NOT_IN);

			dObj.deleteRows("NCMComplianceRule", cri);

			cri = new Criteria(compRuleIdCol, runtimeRulesArr, QueryConstants.IN);

			Iterator compRuleItr = dObj.getRows("NCMComplianceRule", cri);

			Boolean mfdStatus = Boolean.TRUE;

			Row compRuleRow = null;

			while (compRuleItr.hasNext()) {
				compRuleRow = (Row)compRuleItr.next();
				compRuleRow.set("MARKED_FOR_DELETE", mfdStatus);
				dObj.updateRow(compRuleRow);
			}

			LOGGER.finest("DO to be updated : " + dObj);

			NCMLookupUtil.getInstance().getPersistence().update(dObj);
			NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("DELETE","NCMComplianceRule");
		}
		else {
			return getCompRuleNames(dObj);
		}
		return null;
	}

	private String getCompRuleNames(DataObject dObj)throws Exception
	{
		Iterator itr = dObj.getRows("NCMRuleGroupToRuleMap");
		String compRuleName = null;
		Row ruleGrpRuleMapRow = null, compRuleRow = null;
		String usedRuleNames = null;
		String ruleName = null;
		while(itr.hasNext()) {
			ruleGrpRuleMapRow = (Row) itr.next();
			compRuleRow = dObj.getRow("NCMComplianceRule", ruleGrpRuleMapRow);
			ruleName = (String)compRuleRow.get("COMPRULE_NAME");
			if(usedRuleNames != null) {
				if(usedRuleNames.indexOf(ruleName) == -1) {
					usedRuleNames = usedRuleNames + "," + ruleName;
				}
			}
			else {
				usedRuleNames = ruleName;
			}
		}		 
		return usedRuleNames;
	}
	
	public void associateRuleGroup(ApiRequestParams params,HttpServletRequest req,HttpServletResponse res)throws Exception
	{			
		Map result = new HashMap();
		String msgKey = "ncm.addComplianceRuleGroupAssocaitedSuccess";
		boolean isSuccessMsg = true;		
		HashMap tmap = new HashMap();
		tmap.put("UserName", params.csUName);
		try
		{	
			String ruleIdStr = params.request.getParameter("COMPRULE_ID");
			List<Long> ruleIds = null;
			if(ruleIdStr != null && !ruleIdStr.equalsIgnoreCase("")) {
				ruleIds = RESTApiQueryUtil.getInstance().getAsLongList(ruleIdStr);	
				tmap.put("COMPRULE_ID", ruleIds);
			}
			Boolean createNew = Boolean.valueOf(params.request.getParameter("CREATE_NEW"));
			String ruleGroupName = params.request.getParameter("RULEGROUP_NAME");
			String ruleGroupDesc = params.request.getParameter("RULEGROUP_DESCR");
			if(createNew)
			{	
				HashMap map = new HashMap();
				map.putAll(tmap);
				map.put("RULEGROUP_NAME",ruleGroupName);
				map.put("RULEGROUP_DESCR", ruleGroupDesc);
				Map  resultMap = addRuleGroup(map, false);
				if(!(Boolean)resultMap.get("isSuccess")){
					params.resp.sendMapResponse(params,resultMap);
					return;
				}
			}
			boolean association = true;
			if(params.request.getParameter("forceUpdate") != null)
				association = !(Boolean.valueOf(params.request.getParameter("forceUpdate")));
			String rulegrpIdStr = params.request.getParameter("COMPRULEGROUP_IDS");
			List<Long> ruleGroupIds = null;
			if(rulegrpIdStr != null && !rulegrpIdStr.equalsIgnoreCase("")) {
				ruleGroupIds = RESTApiQueryUtil.getInstance().getAsLongList(rulegrpIdStr);
				for(int i= 0;i<ruleGroupIds.size();i++)
				{
					HashMap map = new HashMap();
					map.putAll(tmap);
					List ruleList = new ArrayList();
					ruleList.addAll(ruleIds);
					map.put("COMPRULE_ID", ruleList);
					map.put("COMPRULEGROUP_ID", ruleGroupIds.get(i)+"");
					Map resultMap = addRuleGroup(map, true);
					if(!(Boolean)resultMap.get("isSuccess")){
						params.resp.sendMapResponse(params,resultMap);
						return;
					}	
				}
			}	
			if(!association){
				DataObject ruleDO = getRuleData(new Long(ruleIds.get(0)));
				Iterator ruleGrpRulMapItr = ruleDO.getRows("NCMRuleGroupToRuleMap");
				Row ruleGrpRuleMapRow = null, compRuleGrpRow;
				while(ruleGrpRulMapItr.hasNext()) {
					ruleGrpRuleMapRow = (Row) ruleGrpRulMapItr.next();
					Long ruleGId = (Long) ruleGrpRuleMapRow.get("COMPRULEGROUP_ID");
					if(ruleGroupIds == null || !ruleGroupIds.contains(ruleGId)){
						compRuleGrpRow = ruleDO.getRow("NCMCompRuleGroup", new Criteria(new Column("NCMCompRuleGroup", "COMPRULEGROUP_ID"), ruleGId, QueryConstants.EQUAL));
						compRuleGrpRow.set("LAST_MODIFIED_BY", params.csUName);
						ruleDO.updateRow(compRuleGrpRow);
						ruleGrpRulMapItr.remove();

					}
				}
				NCMLookupUtil.getInstance().getPersistence().update(ruleDO);
			}
		} catch(Exception e){
			LOGGER.log(Level.SEVERE, "Error while associating rules to existing rule groups",e);
			msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
			isSuccessMsg = false;
		}
		result.put("isSuccess", isSuccessMsg);
		result.put("statusMsg", NmsUtil.GetString(msgKey));
		params.resp.sendMapResponse(params,result);
	}
	
	public void addRuleGroup(ApiRequestParams params,HttpServletRequest req,HttpServletResponse res)throws Exception 
	{	
		HashMap tmap = new HashMap();
		Map paramMap = params.request.getParameterMap();
		Iterator iter = paramMap.entrySet().iterator();
		tmap.put("loginId", params.csUId);
		while(iter.hasNext())
		{			
			Map.Entry<String,String[]> entry = (Map.Entry)iter.next();
			String key = entry.getKey();
			String value = entry.getValue()[0];
			tmap.put(key, value);
			
		}
		tmap.put("UserName", params.csUName);
		String ruleIdStr = params.request.getParameter("COMPRULE_ID");
		if(ruleIdStr != null && !ruleIdStr.equalsIgnoreCase("")) {
			try
			{
				List<Long> ruleIds = RESTApiQueryUtil.getInstance().getAsLongList(ruleIdStr);	
				tmap.put("COMPRULE_ID", ruleIds);
				params.resp.sendMapResponse(params,addRuleGroup(tmap, false));
			} catch(Exception e){
				LOGGER.log(Level.SEVERE, "Advanced filter is not well formatted",e);
			}	
		}
	}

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
            return getCompPolicyNames(dObj);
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
                    policyId = newPolicyList.get(i);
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
                    policyId = newPolicyList.get(i);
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
                    if ((resourceIds.size() == 1) && !NCMClientUtil.getInstance().isResourceBackedup(resourceIds.get(0))) {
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
        String compPolicyIdStr = params.request.getParameter("COMPPOLICY_ID");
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
                compPolicyId = new Long(params.request.getParameter("COMPPOLICY_ID"));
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
            String dgIds = params.request.getParameter("ASSIGNED_DEVICEGROUP");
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
        String status = params.request.getParameter("Status");
        String dgId = params.request.getParameter("DG_ID");
        params.resp.sendMapResponse(params, RESTApiQueryUtil.getInstance().compliancePopupTable(params.userId, dgId, status));
    }

    //********** Central compliance view*********************** 

    public void getCentralComplianceList(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {

        String status = params.request.getParameter("Status");

        String dgId = params.request.getParameter("DG_ID");
        
        JQGridRequestParams jqParams=(JQGridRequestParams)params;
        
        params.resp.sendMapResponse(params,RESTApiQueryUtil.getInstance().centralComplianceList(Long.valueOf(params.userId), dgId, status,jqParams));
    }
    
    
    
    
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////      PCI COMPLIANCE         //////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////


    

    public void getPCIReviewDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, this.pciReviewDetails(params));
    }

    public Map pciReviewDetails(final ApiRequestParams apiparam) throws Exception
    {
        final ArrayList backeduplist = new ArrayList();
        
        final String rStatus=apiparam.request.getParameter("Status");
        
        final Map<String, Object> backedupmap = new HashMap<String, Object>();
        
        final JQGridRequestParams jqparam = (JQGridRequestParams)apiparam;
        
        backedupmap.put("page", jqparam.ctx.pageNumber);
        
        final HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(Long.valueOf(apiparam.userId));
        
        // Restricts the rows to resources the user may see; operator 8 is used with an array of
        // values, as for the operation types below.
        final Criteria cri = new Criteria(new Column("NCMResource", "RESOURCEID"), map.keySet().toArray(), 8);
        
        final SelectQuery sq = RESTApiQueryUtil.getInstance().getBackupDetailsQuery();
        
       sq.addSelectColumn(new Column("NCMPCIReviewStateHolder", "REVIEW_STATE"));
       
        // Join type 2 keeps the resource rows even when no review state exists for them, so
        // REVIEW_STATE can be null.
        sq.addJoin(new Join("NCMResource", "NCMPCIReviewStateHolder", new String[] { "RESOURCEID" },
        	       new String[] { "RESOURCEID" }, 2));

        Criteria cri2=null;
        
        // With no Status parameter, every review state is returned.
        if(rStatus!=null)
        {
        	 cri2 = new Criteria(new Column("NCMPCIReviewStateHolder", "REVIEW_STATE"), rStatus, 0);
        	
        }
        String[] tdata = {"Backup", "None"};
        final Criteria cri3 = new Criteria(new Column("NCMClientOperationStatus", "OPERATIONTYPE"), tdata, 8);
        
       Criteria cri4=cri;
        if(cri2!=null)
        {
        cri4=cri.and(cri2);
        }
       
        sq.setCriteria(cri4.and(cri3));
        
        final RelationalAPI relapi = RelationalAPI.getInstance();
        
        LOGGER.log(Level.SEVERE,"Select Query is:"+sq);
       
        Connection conn = null;
    	
    	DataSet ds = null;
        
        try
        {
        	conn = relapi.getConnection();
        	
           // Paging and sorting must be added before executeQuery, since they change the query
           // that runs.
           RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMResource", jqparam, backedupmap, new Column("NCMPCIReviewStateHolder", "REVIEW_STATE"), true);
            
            ds = relapi.executeQuery(sq, conn);
            
            while (ds.next())
            {
               final ArrayList tbackeduplist = new ArrayList();
                
             final HashMap tbackedupmap = new HashMap();
                
             tbackeduplist.add(ds.getValue("RESOURCEID"));
                
             tbackedupmap.put("id", ds.getValue("RESOURCEID"));
                
             // VALIDITY is read through its string form, so a null or non-"true" value counts as
             // an invalid credential.
             final Boolean cred = Boolean.valueOf(String.valueOf(ds.getValue("VALIDITY")));
                
             if (cred) {
                   tbackeduplist.add(Boolean.valueOf(true));
                    final Object prot = ds.getValue("ProtocolDisplayName");
                    if (prot != null) {
                       tbackeduplist.add(prot);
                    }
                    else {
                    	tbackeduplist.add(NmsUtil.GetString("jsp.commonstr.NA"));
                    }
                }
                else {                    
                tbackeduplist.add(Boolean.valueOf(false));
               tbackeduplist.add(NmsUtil.GetString("jsp.commonstr.NA"));                   
                }
                
             tbackeduplist.add(ds.getValue("RESOURCENAME"));
                
             // REVIEW_STATE is used as a message key for the localized label.
             tbackeduplist.add(NmsUtil.GetString((String)ds.getValue("REVIEW_STATE")));
                
             tbackeduplist.add(ds.getValue("NCMPERSONALITY_DISPLAYNAME"));
                
             tbackeduplist.add(ds.getValue("MODEL"));   
                
             tbackeduplist.add(ds.getValue("TIMESTAMP"));
                
           final Object status = ds.getValue("DISPLAYNAME");
                
              if (status != null) {
                   tbackeduplist.add(status);
                }
                else {
                    final String resStatus = String.valueOf(ds.getValue("STATUS"));
                    // With no operation status shown, a NOTREADY resource is reported as lacking
                    // credentials, and any other status as never backed up.
                    if (resStatus != null && !"null".equals(resStatus) && "NOTREADY".equals(resStatus)) {
                        tbackeduplist.add(NmsUtil.GetString("ncm.InventoryImageTr.No_Credential"));
                    }
                    else {
                        tbackeduplist.add(NmsUtil.GetString("ncm.InventoryImageTr.No_Backup_Performed"));
                    }
                }
                
           final  String  imgIcon = (String)ds.getValue("IMAGEICON");
                
             // IMAGEICON is expected to hold at least three '/'-separated parts, and only the
             // third is kept under the client image path; a null icon or one with fewer than two
             // slashes throws, and the catch below then returns the map without "rows".
             final String[] img = imgIcon.split("/");
                
            tbackeduplist.add("/apiclient/fluidicv2/img/ncm/" + img[2]);
               
             tbackeduplist.add(ds.getValue("OPERATIONSTATUS"));
                
                
             tbackeduplist.add(ds.getValue("STATUS"));
                
            tbackeduplist.add(ds.getValue("ADDRESS"));   
                
           
           // Probe name, when applied, is appended last, after ADDRESS, so cell positions before
           // it stay fixed.
           NCMEEUtil.getInstance().addProbeNameToGridList(tbackeduplist, ds.getValue("RESOURCEID").toString());
           
           tbackedupmap.put("cell", tbackeduplist);
                
             backeduplist.add(tbackedupmap);
            }
            
            backedupmap.put("rows", backeduplist);
        }
        catch (Exception e)
        {
        	LOGGER.log(Level.SEVERE,"Exception is:",e);
            // On failure the caller gets the page number without "rows".
            return backedupmap;
        }
        finally
        {
        	NCMServerUtil.closeDataSet(ds);
        	NCMServerUtil.closeConnection(conn);
        }
        return backedupmap;
    }
    
   /* 
    *  Sends the list of rules in a policy
    */

    public void exeRulesInPolicy(final ApiRequestParams apiParams, final HttpServletRequest req, final HttpServletResponse res) throws Exception
    {
        apiParams.resp.sendMapResponse(apiParams, rulesInPolicy(apiParams));
    }
    
   
    public HashMap rulesInPolicy(final ApiRequestParams apiParams) {
  	HashMap map = new HashMap();
  	
      // COMPPOLICY_ID is required; a missing or non-numeric value throws here, before any query.
      Long compPolicyId = Long.valueOf(apiParams.request.getParameter("COMPPOLICY_ID"));
  	ArrayList list = new ArrayList();
 
  	boolean addCompliant = true;
  	boolean addViolation = true;
  	boolean addNA = true;
  	
  	if(apiParams.request.getParameter("complianceType")!=null){
  		String option = apiParams.request.getParameter("complianceType");
  		Criteria statusCri =null;
  		if (option.equals("VIOLATED_RULES_ONLY")) {
			addCompliant = false;
			addNA = false;
		} else if (option.equals("COMPLIANT_RULES_ONLY")) {
			addViolation = false;
			addNA = false;			
		} else if (option.equals("DATA_NOT_AVAIL")) {
			addViolation = false;
			addCompliant = false;
		}
  	}
  	long []resIds = null;
  	String resIdCriteria = "";
  	int totalCount = 0;
  	try {
		// A failed lookup is ignored: resIds stays null, totalCount stays 0, and the not-available
		// count then goes negative whenever any status counts are present.
		resIds = ComplianceUtil.getInstance().getResourcesForPolicy(compPolicyId, Long.valueOf(apiParams.csUId), true);
		resIdCriteria = NCMAPIUtil.getInstance().getCommaSeparatedString(resIds);
		totalCount = resIds.length;
  	} catch (Exception e) {
  	}
  	
  	RelationalAPI relapi = RelationalAPI.getInstance();
  	Connection conn = null;
  	ResultSet rs = null;
  	PreparedStatement stmt = null;
  	String queryRuleDist = null;
  	Map ruleCompMap = new HashMap();
  	Map ruleViolationMap = new HashMap();
  	try {
  		// resIdCriteria is spliced into the SQL text, while only the policy id is bound. If the
  		// lookup above failed, it stays "" and the query becomes "in ( )"; the error is logged and
  		// both count maps stay empty.
  		queryRuleDist = "select COMPRULE_ID, STATUS, count(distinct RESOURCENAME) from "+
  									"NCMResource inner join NCMResourcePolicyMap " +
  									"on NCMResource.RESOURCEID = NCMResourcePolicyMap.RESOURCEID "+
  									"inner join NCMResourceRGroupMap on NCMResourcePolicyMap.RESOURCE_POLICY_ID=NCMResourceRGroupMap.RESOURCE_POLICY_ID "+
  									"inner join NCMResourceRuleMap on NCMResourceRGroupMap.RESOURCE_RULEGROUP_ID=NCMResourceRuleMap.RESOURCE_RULEGROUP_ID "+
  									"where NCMResource.RESOURCEID in ( "+resIdCriteria+" ) and "+ 
  									"NCMResourcePolicyMap.COMPPOLICY_ID = ? group by STATUS,COMPRULE_ID order by COMPRULE_ID";
			conn = relapi.getConnection();
			stmt = conn.prepareStatement(queryRuleDist);
			stmt.setLong(1, compPolicyId);
			rs = stmt.executeQuery();
			while(rs.next()){
				Long ruleId = rs.getLong(1);
				// STATUS true counts as compliant and false as violated; each (rule, status) group
				// gives the number of distinct device names in that state.
				Boolean status = rs.getBoolean(2);
				if(status){
					ruleCompMap.put(ruleId,rs.getLong(3));
				}else{
					ruleViolationMap.put(ruleId,rs.getLong(3));
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,
					"Exception while getting compliant and violation map",e);
		}finally{
			RESTApiQueryUtil.getInstance().closeResultSet(rs);
			RESTApiQueryUtil.getInstance().closePreparedStatement(stmt);
			NCMServerUtil.closeConnection(conn);
		}
      String query = "select COMPPOLICY_ID,NCMComplianceRule.COMPRULE_ID,NCMComplianceRule.COMPRULE_NAME,NCMTemplate.TEMPLATE_ID,NCMTemplate.TEMPLATE_NAME,NCMComplianceRule.DESCRIPTION,NCMComplianceRule.REMEDIATION_DESCR "+
      				"from NCMComplianceRule "+
                "join NCMRuleGroupToRuleMap on NCMRuleGroupToRuleMap.COMPRULE_ID=NCMComplianceRule.COMPRULE_ID "+
                "join NCMPolicyToRuleGrpMap on NCMPolicyToRuleGrpMap.COMPRULEGROUP_ID=NCMRuleGroupToRuleMap.COMPRULEGROUP_ID "+
                "left join NCMTemplate on NCMComplianceRule.REMEDIATION_TEMPLATE_ID=NCMTemplate.TEMPLATE_ID "+
                "where COMPPOLICY_ID = ? group by COMPPOLICY_ID,NCMComplianceRule.COMPRULE_ID,COMPRULE_NAME,"+
                "TEMPLATE_NAME,TEMPLATE_ID,NCMComplianceRule.REMEDIATION_DESCR,NCMComplianceRule.DESCRIPTION";
        try {
           // The first query's resources were already closed, so these variables can be reused for
           // the rule query.
           conn = relapi.getConnection();
           stmt = conn.prepareStatement(query);
           stmt.setLong(1, compPolicyId);
           rs = stmt.executeQuery();
        	while (rs.next()){
        		
				ArrayList innerRuleList = new ArrayList();
				HashMap innerRuleMap = new HashMap();
				
				Long policyId = rs.getLong(1);
				Long ruleId = rs.getLong(2);
				
				innerRuleMap.put("id", ruleId);
				innerRuleList.add(ruleId);
				innerRuleList.add(policyId);
				innerRuleList.add(rs.getString(3));
				innerRuleList.add(rs.getString(6));
				
				Object violCountO = ruleViolationMap.get(ruleId);
				Object compCountO = ruleCompMap.get(ruleId);
				int violCount=0,compCount = 0;
				// The count may come back as Long or Integer, depending on how it was stored; any
				// other type, or no entry, counts as 0.
				if(violCountO!=null && violCountO instanceof Long){
					violCount = ((Long)violCountO).intValue();
				}else if(violCountO!=null && violCountO instanceof Integer){
					violCount = (Integer)violCountO;
				}
				if(compCountO!=null && compCountO instanceof Long){
					compCount = ((Long)compCountO).intValue();
				}else if(compCountO!=null && compCountO instanceof Integer){
					compCount = (Integer)compCountO;
				}
				// Every option above leaves at least one flag set, so this all-zero branch is
				// never taken with the shown parsing; an unknown complianceType keeps all three
				// counts.
				if(!(addCompliant || addViolation || addNA)){
					innerRuleList.add(0);
					innerRuleList.add(0);
					innerRuleList.add(0);
				}else{
					
					innerRuleList.add(addViolation?violCount:0);
					innerRuleList.add(addCompliant?compCount:0);
					// Rules with no status row for a device count as data not available, so this
					// is the policy's device count minus the compliant and violated counts.
					// Example: 10 devices, 3 compliant and 2 violated give 5.
					innerRuleList.add(addNA?totalCount-(compCount+violCount):0);	
				}
				innerRuleList.add(Long.valueOf(rs.getLong(4)));
				innerRuleList.add(rs.getString(7));
				String tempName = rs.getString(5);
				// Rules with no remediation template come from the left join with a null name,
				// shown as NA.
				innerRuleList.add(naCheckValue(tempName));

				innerRuleMap.put("cell",innerRuleList);
				list.add(innerRuleMap);
        	                           
        	}
            
        	map.put("rows", list);
        }catch(Exception e){
        	LOGGER.log(Level.SEVERE,
					"Exception is:", e);
        	return map;
        }
        finally{
			RESTApiQueryUtil.getInstance().closeResultSet(rs);
			RESTApiQueryUtil.getInstance().closePreparedStatement(stmt);
  	    	NCMServerUtil.closeConnection(conn);
        	 // Usage is counted on every call, including failed ones.
        	 UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("rule_compliance");
  	    }
        return map;
    }

    public void exeDevAssocwithRules(final ApiRequestParams apiParams, final HttpServletRequest req, final HttpServletResponse res) throws Exception
    {
    	 UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("rule_compliance_details");
          apiParams.resp.sendMapResponse(apiParams, RESTApiQueryUtil.getInstance().devicesAssociatedwithRules(apiParams));
    }

    public String naCheckValue(String str) throws Exception {
      if(str==null){
    	  return NmsUtil.GetString("jsp.commonstr.NA");
      }
      return str;
    }

    public void getCompliancePolicyViolations(final ApiRequestParams apiParams, final HttpServletRequest req, final HttpServletResponse res) throws Exception
    {
      apiParams.resp.sendMapResponse(apiParams, compliancePolicyViolations(apiParams));
    }
    
       public Map compliancePolicyViolations(final ApiRequestParams apiParams) throws Exception {
    	   String usedDB = PersistenceInitializer.getConfigurationValue("DBName");
    	   String queryStr = "";
    	   RelationalAPI relapi = RelationalAPI.getInstance();
    	   Connection conn = null;
    	   List resIdLIst = new ArrayList();
    	   String resIdStr = apiParams.request.getParameter("ResourceId");
          
           HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(Long.valueOf(apiParams.userId));
           if(resIdStr != null){
               // A single ResourceId is kept only if it is among the resources available to the
               // user; otherwise the list stays empty and no policies match.
               for(Object availableResId : map.keySet()){
                   if(availableResId != null && String.valueOf(availableResId).equals(resIdStr)){
                       resIdLIst.add(resIdStr);
                       break;
                   }
               }
           }else{
               resIdLIst.addAll(Arrays.asList(map.keySet().toArray()));
           }
           String ridIn = "";
           String ridList = resIdLIst.toString();
           int end = ridList.indexOf("]");
           // The resource ids become a bare comma list by dropping the brackets from
           // List.toString(). Example: [12, 15] becomes "12, 15"; an empty list gives "".
           ridIn = ridList.substring(1,end);
           if(usedDB.equals("mssql")){
        	   // The CASE puts policies 1, 2 and 3 ahead of all others, ranked by the fixed values
        	   // 10002, 10001 and 10000, and orders the rest by summed critical count; only the
        	   // top 5 rows are returned.
        	   queryStr = "select top 5 NCMCompliancePolicy.COMPPOLICY_ID as COMP_ID,COMPPOLICY_NAME,sum(CRITICAL_COUNT) as CRITICAL_COUNT,sum(MAJOR_COUNT) as MAJOR_COUNT,sum(WARNING_COUNT) as WARNING_COUNT,sum(SUCCESS_COUNT) as SUCCESS_COUNT,DUMMY_COUNT = CASE NCMCompliancePolicy.COMPPOLICY_ID WHEN 1 then 10002 WHEN 2 then 10001 WHEN 3 then 10000 ELSE sum(CRITICAL_COUNT) END from NCMCompliancePolicy "+
        	   			"inner join NCMResourcePolicyMap on NCMCompliancePolicy.COMPPOLICY_ID=NCMResourcePolicyMap.COMPPOLICY_ID "+ 
        	   			"where NCMResourcePolicyMap.RESOURCEID ? and NCMCompliancePolicy.COMPPOLICY_ID in (select COMPPOLICY_ID from NCMPolicyDGMap union select COMPPOLICY_ID from NCMPolicyResourceMap) "+
        	   			" group by NCMCompliancePolicy.COMPPOLICY_ID,COMPPOLICY_NAME order by DUMMY_COUNT desc";
           }
           else if(usedDB.equals("postgres")){
        	   // On postgres the same dummy_col is computed but rows are ordered by policy name,
        	   // descending, and cut at 5 with limit.
        	   queryStr = "select NCMCompliancePolicy.COMPPOLICY_ID as COMP_ID,COMPPOLICY_NAME,"+
        	   		"sum(CRITICAL_COUNT) as CRITICAL_COUNT,sum(MAJOR_COUNT) as MAJOR_COUNT,"+
        	   		"sum(WARNING_COUNT) as WARNING_COUNT,sum(SUCCESS_COUNT) as SUCCESS_COUNT,"+
        	   		"case NCMCompliancePolicy.COMPPOLICY_ID  when 1 then  10002 when 2 then  10001 when 3 then  10000 else sum(CRITICAL_COUNT) end as dummy_col "+
        	   		"from NCMCompliancePolicy inner join NCMResourcePolicyMap on NCMCompliancePolicy.COMPPOLICY_ID=NCMResourcePolicyMap."+
        	   		"COMPPOLICY_ID where NCMResourcePolicyMap.RESOURCEID ? and NCMCompliancePolicy.COMPPOLICY_ID in (select COMPPOLICY_ID from NCMPolicyDGMap "+
        	   		"union select COMPPOLICY_ID from NCMPolicyResourceMap) group by NCMCompliancePolicy.COMPPOLICY_NAME,NCMCompliancePolicy.COMPPOLICY_ID order by NCMCompliancePolicy.COMPPOLICY_NAME desc limit 5";
           }
           JQGridRequestParams jqParams = (JQGridRequestParams) apiParams;
           Map<String, Object> policyMap = new HashMap<String, Object>();
           policyMap.put("page", jqParams.ctx.pageNumber);
           ArrayList policyList = new ArrayList();
           ResultSet compRS = null;
           PreparedStatement st = null;
           try {
               conn = relapi.getConnection();
               boolean isMssql = PureServerUtils.getDatabaseName().equalsIgnoreCase("MSSQL");
               // Outside MSSQL the ids are bound as a single bigint array; on MSSQL the array is
               // left null and setValues binds each id in turn, so the placeholder rewrite below
               // must match the branch chosen here.
               Array  criteria = !isMssql ? conn.createArrayOf("bigint", RESTApiQueryUtil.getInstance().getLongArray(resIdLIst)):null;
               // The single '?' after RESOURCEID in the query text is replaced here by an operator
               // and placeholders sized to resIdLIst, so the query is not valid SQL until this
               // step runs.
               queryStr = RESTApiQueryUtil.getInstance().getPreparedStmtForQuery(queryStr,resIdLIst.size(),isMssql);
               st = conn.prepareStatement(queryStr);
               if(!isMssql){
                   st.setArray(1, criteria);
               }else{
                  RESTApiQueryUtil.getInstance().setValues(st,resIdLIst);
               }
               compRS = st.executeQuery();
               while (compRS.next()) {
                   ArrayList tempPolicyList = new ArrayList();
                   HashMap tempPolicyMap = new HashMap();
                   tempPolicyMap.put("id", compRS.getString("COMP_ID"));
                   tempPolicyList.add(compRS.getString("COMP_ID"));
                   tempPolicyList.add(compRS.getString("COMPPOLICY_NAME"));
                   tempPolicyList.add(compRS.getString("CRITICAL_COUNT"));
                   tempPolicyList.add(compRS.getString("MAJOR_COUNT"));
                   tempPolicyList.add(compRS.getString("WARNING_COUNT"));
                   tempPolicyList.add(compRS.getString("SUCCESS_COUNT"));
                   tempPolicyMap.put("cell", tempPolicyList);
                   policyList.add(tempPolicyMap);
               }
               policyMap.put("rows", policyList);
           } catch (Exception e) {
               return policyMap;
           }finally{
               NCMServerUtil.closeResultSet(compRS);
               NCMServerUtil.closeStatement(st);
               NCMServerUtil.closeConnection(conn);
           }
           return policyMap;
       }
       
       public void startFirmwareVulDataSyncProcess(ApiRequestParams apiParams, HttpServletRequest req, HttpServletResponse res) throws Exception{
   		
   		UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("fv_start_sync_process");
   		
   		boolean isSucess = true;
   		String status ="";
   		HashMap map = new HashMap();
           try{
				// A sync already in progress is reported as a failure with an empty status,
				// through the catch below.
				if(NCMFirmVulnManager.getInstance().isSyncProgress() == true ){
   				throw new  NCMFirmVulnDataUpdateException(13);
   			}
            if(HttpUtil.testStratusServerConnectivity()) {
        	    NCMFirmVulnManager.getInstance().startSyncProcess(apiParams.userName,ImportUsersUtil.getRemoteHost(apiParams.request.getRemoteAddr()), true,false);
            }else{
            	isSucess=false;
            	status="CONNECTION_FAILURE";
            }
            if(!isSucess){
            	// On a connectivity failure, the flag is stored and the sync state is set to
            	// CONNECTION_FAILURE; no sync is started.
            	SystemProperties.getInstance().put("ncm.stratus.connectionFailure","true");
        		NCMFirmVulnManager.getInstance().updateSyncProgressState(status);
            }
            
			if(NCMEEUtil.getInstance().isValidInstallation()){ 	
				// The probe database sync is scheduled only when the server role is 1, and runs on
				// the firmware vulnerability executor.
				if( NmsUtil.getServerRole() == 1){
					NCMMethodScheduler.builder(NCMFirmVulnEnterpriseManager.class,"syncProbeDb")
					 .setExecutor(NCMFirmwareVulnerabilityUtil.getScheduledExecutor()).schedule();
				}	
			}
		}catch(Exception e){
			isSucess=false;
			status="FAILURE";
			e.printStackTrace();
		}
		map.put("isSuccess", isSucess);
    	map.put("status", status);
    	map.put("showMsg",true);
    	apiParams.resp.sendMapResponse(apiParams, map);	
   	}

	public void getFirmwareVulnerabilityGridSeverityCount(ApiRequestParams apiParams, HttpServletRequest req, HttpServletResponse res) throws Exception{	
		// Always true, so the device-group count is always updated.
		boolean updateDeviceGrp = true;
		Criteria timeCriteria = null;
		if (apiParams.request.getParameter("TIME_DURATION") != null)
	       {
			// The time filter is applied only when TIME_DURATION is given; otherwise null is
			// passed and no time limit is used.
			timeCriteria = NCMReportsQueryUtil.getFvTimeCriteria(req, "VULNERABLEDEVICES", "DISCOVERYTIME");
	       }
		apiParams.resp.sendMapResponse(apiParams, RESTApiQueryUtil.getInstance().getFirmVulnListAllDashCount(Long.valueOf(apiParams.csUId),updateDeviceGrp,timeCriteria));
    	}

    /**
     * Returns one page of firmware vulnerabilities visible to the caller. The request must supply
     * SEVERITY, pageNo and viewsPerPage: SEVERITY is split before the try block, so a missing
     * value fails outside the handler here.
     */
    public void getFirmVulnDetails(ApiRequestParams params, final HttpServletRequest req, final HttpServletResponse res) throws java.lang.Exception {
        LinkedHashMap<Long, HashMap<String, Object>> vul_details = new LinkedHashMap<Long, HashMap<String, Object>>();
        Long loginId = params.csUId;
        HashMap result_map = new HashMap<>();
        HashMap eachRowMap = new HashMap();
        LinkedList rows_list = new LinkedList();
        NCMDataSetHandler ds = null;

        String[] selected_sev = params.request.getParameter("SEVERITY").split(",");        
        boolean isExploit = Boolean.valueOf(params.request.getParameter("EXPLOIT"));
        
        try {
            int page_no = Integer.parseInt(params.request.getParameter("pageNo"));
            int views_per_page = Integer.parseInt(params.request.getParameter("viewsPerPage"));
            String search_key = params.request.getParameter("searchkey");

            HashMap<Long, ArrayList<String>> urlDetails = new HashMap<Long, ArrayList<String>>();
            Criteria resourceIdCri = null;

            Column cveIdCol = new Column("NCMFVVULNERABILITYDETAILS", "CVEID");
            Column baseScoreCol = new Column("NCMFVVULNERABILITYDETAILS", "BASESCORE2");
            Column severityNameCol = new Column("NCMFVSeverityDetails", "SEVERITYNAME");
            Column vulIdCol = new Column("NCMFVVULNERABILITYDETAILS", "VULID");
            Column summaryCol = new Column("NCMFVVULNERABILITYDETAILS", "SUMMARY");
            // Distinct count of affected devices per grouped vulnerability. The alias
            // TOTAL_DEVICES is the name the row loop reads it back by.
            Column device_count_column = new Column("VULNERABLEDEVICES", "RESOURCEID").distinct().count();

            device_count_column.setColumnAlias("TOTAL_DEVICES");

            SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));

            sq.addSelectColumn(cveIdCol);
            sq.addSelectColumn(baseScoreCol);
            sq.addSelectColumn(severityNameCol);
            sq.addSelectColumn(vulIdCol);
            sq.addSelectColumn(summaryCol);
            sq.addSelectColumn(device_count_column);

            Join join1 = new Join("VULNERABLEDEVICES", "NCMFVVULNERABILITYDETAILS", new String[]{"VULID"}, new String[]{"VULID"}, 2);
            sq.addJoin(join1);

            Join join2 = new Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[]{"SEVERITYID"}, new String[]{"SEVERITYID"}, 2);
            sq.addJoin(join2);
            RESTApiQueryUtil.getInstance().addSqlVulType(sq);

            List list = new ArrayList();
            list.add(cveIdCol);
            list.add(baseScoreCol);
            list.add(severityNameCol);
            list.add(summaryCol);
            list.add(vulIdCol);
            list.add(new Column("NCMCVETypeDetails", "TYPENAME"));
            sq.setGroupByClause(new GroupByClause(list));

            Criteria sev_criteria = null;

            // A lone "all" (any case) disables the severity filter. Any other list, including one
            // that mixes "all" with real names, is matched as given against SEVERITYNAME.
            if (!(selected_sev.length == 1 && selected_sev[0].equalsIgnoreCase("all"))) {
                sev_criteria = new Criteria(new Column("NCMFVSeverityDetails", "SEVERITYNAME"), selected_sev, 8, false);                
            }
            
            Criteria exploit_cri = null;
            if (isExploit) {
                exploit_cri = new Criteria(new Column("VULNERABLEDEVICES", "VULID"), NCMFirmwareVulnerabilityUtil.getInstance().getExploitableVuln(loginId).toArray(), 8);
            }
            Map map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
            // Results are limited to devices the logged-in user can see: the keys of the user's
            // available-resource map.
            resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), map.keySet().toArray(), 8);
            RESTApiQueryUtil.getInstance();
            // Severity, resource and exploit criteria are combined by getCriteria. Severity and
            // exploit stay null when unused, so only the filters that apply take part.
            sq.setCriteria(RESTApiQueryUtil.getCriteria(sev_criteria, resourceIdCri, exploit_cri));

            Criteria cveCri = null;

            if (search_key != null && !search_key.equals("")) {
                cveCri = new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"), search_key, 12, false);                
                // The search text is matched against CVEID only and is ANDed onto the existing
                // criteria, so it only ever narrows the result.
                sq.setCriteria(sq.getCriteria().and(cveCri));
            }

            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "BASESCORE2", false));
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "CVEID", true));

            NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
            Criteria timeCri = null;
            if(params.request.getParameter("TIME_DURATION")!= null) {
                timeCri = NCMReportsQueryUtil.getFvTimeCriteria(req, "VULNERABLEDEVICES", "DISCOVERYTIME");
            }
            // The time window applies only when TIME_DURATION is sent. Otherwise timeCri is null
            // and the criteria stay as they were.
            sq.setCriteria(RESTApiQueryUtil.getCriteria(sq.getCriteria(), timeCri));
            
            // Paging details are computed from the query as it stands here, with every filter
            // applied but no VULID limit. The page's VULID list is added only afterwards, so
            // total_rec counts all matches while the main query returns just this page.
            HashMap paging_details = NCMFirmwareVulnerabilityUtil.getInstance().getPagingDetails(sq, page_no, views_per_page);
            LinkedHashSet<Long> supported_vul_list = (LinkedHashSet) paging_details.get("vulid_list");
            // This narrows the main query to the VULIDs chosen for the requested page. It has to
            // come after getPagingDetails, or total_rec would count only one page.
            sq.setCriteria(RESTApiQueryUtil.getCriteria(sq.getCriteria(), new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "VULID"), supported_vul_list.toArray(), 8)));

            try {
                ds = NCMDataSource.getInstance().executeQuery(sq);

                while (ds.next()) {
                    Long vulid = ds.getAsLong("VULID");
                    HashMap cve_map = new HashMap();
                    String vul_type = ds.getAsString("TYPENAME");

                    // GROUP BY includes TYPENAME, so one vulnerability comes back as one row per
                    // CVE type. The first row for a VULID fills every field, and later rows only
                    // add their type to the VULTYPE set.
                    if (vul_details.containsKey(vulid)) {
                        if (vul_type != null) {
                            cve_map = (HashMap) vul_details.get(vulid);
                            HashSet vul_type_list = (HashSet) cve_map.get("VULTYPE");
                            vul_type_list.add(vul_type);
                            cve_map.put("VULTYPE", vul_type_list);
                        }
                    } else {
                        cve_map.put("CVEID", ds.getAsString("CVEID"));
                        cve_map.put("BASESCORE", ds.getValue("BASESCORE2"));
                        cve_map.put("SEVERITY", ds.getAsString("SEVERITYNAME"));
                        cve_map.put("DEVICE_COUNT", ds.getValue("TOTAL_DEVICES"));
                        cve_map.put("SUMMARY", ds.getAsString("SUMMARY"));

                        HashSet vul_type_list = new HashSet();
                        if (vul_type != null) {
                            vul_type_list.add(vul_type);
                        }

                        cve_map.put("VULTYPE", vul_type_list);
                    }
                    // Re-putting an existing key keeps its first insertion position in the
                    // LinkedHashMap, so the output keeps the query's sort order of score
                    // descending, then CVE id.
                    vul_details.put(vulid, cve_map);
                }
                urlDetails = NCMFirmwareVulnerabilityUtil.getInstance().getReferenceLinks(vul_details.keySet().toArray());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ds.close();
            }

            // The exploitable set is fetched again here, independently of the EXPLOIT filter, so
            // every row reports its exploit flag even when no filter was requested.
            HashSet<Long> exploiatble_vulns = NCMFirmwareVulnerabilityUtil.getInstance().getExploitableVuln(loginId);

            for (Long vulid : vul_details.keySet()) {
                HashMap cve_map = (HashMap) vul_details.get(vulid);
                eachRowMap = new HashMap();

                eachRowMap.put("cveid", cve_map.get("CVEID"));
                eachRowMap.put("basescore", cve_map.get("BASESCORE"));
                eachRowMap.put("severity", cve_map.get("SEVERITY"));
                eachRowMap.put("exploit", exploiatble_vulns.contains(vulid));
                eachRowMap.put("devicecount", cve_map.get("DEVICE_COUNT"));
                eachRowMap.put("vulType", cve_map.get("VULTYPE"));

                ArrayList<String> urls = urlDetails.get(vulid);
                // Vulnerabilities with no reference links get an empty list instead of null, so
                // "url" is always a list.
                urls = urls != null ? urls:new ArrayList();
                eachRowMap.put("url", urls);
                // The flag is true only when a vulnerability has more than 8 reference links. For
                // example, 9 links gives true and 8 gives false.
                eachRowMap.put("truncateLinks", urls.size() > 8);

                eachRowMap.put("summary", cve_map.get("SUMMARY"));
                eachRowMap.put("vulid", vulid);

                rows_list.add(eachRowMap);
            }
            result_map.put("details", rows_list);
            result_map.put("total_rec", paging_details.get("total_rec"));
            // "records" is the number of rows on this page, while "total_rec" comes from the
            // paging details.
            result_map.put("records", rows_list.size());
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "######### Exception in getting getFirmVulnDetails ==> " + e);
            e.printStackTrace();
        }

        // The response is always sent. After an exception it carries whatever result_map held at
        // that point, possibly nothing.
        params.resp.sendMapResponse(params, result_map);
    }

    /**
     * Lists the devices the caller can see that are affected by one vulnerability, sorted by
     * resource id. The vulId parameter must be a numeric string.
     */
    public void getNCMFirmwareVulListAllSubGrid(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {

        Long vulId = new Long(params.request.getParameter("vulId"));
        Long loginId = params.csUId;

        HashMap details = new HashMap();

        RelationalAPI relapi = RelationalAPI.getInstance();

        Connection conn = null;
        DataSet ds = null;

        SelectQuery sq = new SelectQueryImpl(new Table("NCMFVVULNERABILITYDETAILS"));

        sq.addSelectColumn(new Column("VULNERABLEDEVICES", "RESOURCEID"));
        sq.addSelectColumn(new Column("VULNERABLEDEVICES", "Vulnerable_devices_ID"));
        sq.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
        sq.addSelectColumn(new Column("VULNERABLEDEVICES", "STATE"));
        sq.addSelectColumn(new Column("NCMResource", "SERIES"));
        sq.addSelectColumn(new Column("NCMResource", "MODEL"));
        sq.addSelectColumn(new Column("NCMResource", "OSVERSION"));
        sq.addSelectColumn(new Column("NCMVendor", "VENDORNAME"));


        Join join1 = new Join("NCMFVVULNERABILITYDETAILS", "VULNERABLEDEVICES", new String[]{"VULID"}, new String[]{"VULID"}, 2);
        sq.addJoin(join1);
        Join join2 = new Join("VULNERABLEDEVICES", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
        sq.addJoin(join2);
        Join join4 = new Join("NCMResource", "NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
        sq.addJoin(join4);
        Join join5 = new Join("NCMResourcesInfo", "NCMVendorDevice", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 2);
        sq.addJoin(join5);
        Join join6 = new Join("NCMVendorDevice", "NCMVendor", new String[]{"VENDORID"}, new String[]{"VENDORID"}, 2);
        sq.addJoin(join6);

        // The VULID match and the user's resource restriction are ANDed, so devices outside the
        // user's scope never appear even for a valid vulId.
        Criteria criteria = new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "VULID"), vulId, 0);
        Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
        Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
        sq.setCriteria(criteria.and(resourceIdCri));
        sq.addSortColumn(new SortColumn("NCMResource", "RESOURCEID", true));
        NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
        ArrayList toRetList = new ArrayList();
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);

            while (ds.next()) {
                HashMap map = new HashMap();

                String deviceId = ds.getAsString("RESOURCEID");

                map.put("vulid", ds.getAsString("Vulnerable_devices_ID"));
                map.put("HostName", ds.getAsString("RESOURCENAME"));
                map.put("Vendor", ds.getAsString("VENDORNAME"));
                map.put("Version", ds.getAsString("OSVERSION"));
                map.put("STATE", ds.getAsString("STATE"));
                map.put("Series", ds.getAsString("SERIES"));
                map.put("Model", ds.getAsString("MODEL"));
                map.put("resourceID", deviceId);

                // The probe name is added only on a valid enterprise installation when the server
                // role is 1. Otherwise the key is absent from each row.
                if (NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1) {
                    map.put("PROBENAME", NCMEEUtil.getInstance().getProbeForDevice(String.valueOf(deviceId)));
                }

                toRetList.add(map);
            }
            details.put("Result", toRetList);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "CANNOT GET getNCMFirmwareVulnerabilitySubGrid " + e);
            e.printStackTrace();
        } finally {
            // The dataset and connection are closed in this order whether or not the query failed.
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        params.resp.sendMapResponse(params, details);
    }
    
    /**
     * Reports the last firmware-vulnerability data sync status and the next scheduled run. It also
     * reports whether a sync may run, based on the AMS licence and a system property.
     */
    public void getFVLastUpdatedDetails(ApiRequestParams params, final HttpServletRequest req, final HttpServletResponse res) throws java.lang.Exception {
        HashMap details = new HashMap();
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        try {
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            DataSet ds = null;

            SelectQuery sq = NCMSelectQueryUtil.getFirmVulnSyncDetailsSQ();
            try {
                conn = relapi.getConnection();
                ds = relapi.executeQuery(sq, conn);

                // Only the first row of the sync-details query is used.
                if (ds.next()) {
                    String updateStatus = ds.getAsString("STATUS");
                    String statusMsg = "";

                    // statusMsg is set only while the status is INPROGRESS. On a valid enterprise
                    // installation with server role 1, a running probe data transfer takes
                    // priority for the message.
                    if (updateStatus.equals("INPROGRESS")) {
                        statusMsg = NmsUtil.GetString("ncm.firmvuln.db_update_inprogress");
                        if (NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1 && NCMFirmVulnEnterpriseManager.getInstance().isDumpDataTransferRunning()) {
                            statusMsg = NmsUtil.GetString("ncm.firmvuln.probe.data.transfer_inprogress");
                        }
                        details.put("statusMsg", statusMsg);
                    }
                    details.put("lastUpdateStatus", updateStatus);

                    Long lastUpdateTime = ds.getAsLong("LastUpdatedTime");                  

                    details.put("lastUpdateTime", RESTApiQueryUtil.getInstance().getDateFromEpoch(lastUpdateTime));
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "############CANNOT GET getFVLastUpdatedDetails " + e);
                e.printStackTrace();
            } finally {
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }

            sq = new SelectQueryImpl(new Table("Task_Input"));
            sq.addSelectColumn(new Column("Task_Input", "*"));
            sq.addSelectColumn(new Column("Schedule", "*"));

            sq.addJoin(new Join("Task_Input", "Schedule",
                                new String[]{"SCHEDULE_ID"}, new String[]{"SCHEDULE_ID"},
                                2));
            Criteria criteria = new Criteria(new Column("Schedule", "SCHEDULE_NAME"),
                                             "NCMFirmwareVulnerabilitydetails", 0);
            sq.setCriteria(criteria);

            DataObject dObj = persistence.get(sq);
            // The next-run time is reported only if a schedule named
            // NCMFirmwareVulnerabilitydetails exists. If there are several task rows, only the
            // first is used.
            if (dObj.containsTable("Task_Input")) {
                Row row = dObj.getFirstRow("Task_Input");
                Timestamp nextRunTime = (Timestamp) row.get("SCHEDULE_TIME");
                HashMap dateTimeDetails = RESTApiQueryUtil.getInstance().getDateFromEpochForUpdateDetailsFV(nextRunTime.getTime());

                details.put("nextUpdateTime_monthDay", dateTimeDetails.get("dateYr"));
                details.put("nextUpdateTime_time", dateTimeDetails.get("time"));
            }
            String skipFirmwareSync = SystemProperties.getInstance().get("ncm.creator.skipFirmwareSync");
            // An expired AMS licence takes precedence over the skip property. Either one sets
            // isSuccess false and replaces any statusMsg set above.
            if (LicenseUtil.getInstance().isModuleExpired("AMS")) {
                LOGGER.info("### Skipping Firmware sync with creator. License check failed ###");
                details.put("isSuccess", false);
                details.put("statusMsg", NmsUtil.GetString("ncm.fw.licenseCheck.fail"));
            } else if (skipFirmwareSync != null && skipFirmwareSync.equals("true")) {	
		LOGGER.info("### Skipping Firmware sync with creator. Firmware Sync is disabled ###");	
                details.put("isSuccess", false);	
                // Admin-server users and other users get different messages for the same disabled
                // state.
                if(NCMUserMgmtUtil.getInstance().isAdminServer(params.userId)){	
                    details.put("statusMsg", NmsUtil.GetString("ncm.fw.sync.disable"));	
		}else{	
                    details.put("statusMsg", NmsUtil.GetString("ncm.fw.sync.disable.unAuthorized"));	
		}
            } else{
                details.put("isSuccess", true);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error in getting NCMFIRMVULNDETAILS ==> " + e);
            e.printStackTrace();
        }
        
        // This is added outside the try block, so it is present even when the lookups above fail.
        // It defaults to "false" when the property is unset.
        details.put("stratusConnFailure",SystemProperties.getInstance().get("ncm.stratus.connectionFailure","false"));
        params.resp.sendMapResponse(params, details);
    }

    /**
     * Sets the daily firmware-vulnerability update time from newTime, given as "HH:mm". The next
     * run is today if that time is still ahead, otherwise tomorrow.
     */
    public void setFirmwareVulnerabilityPeriodicUpdateTime (ApiRequestParams params, final HttpServletRequest req, final HttpServletResponse res) throws java.lang.Exception{
        UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("fv_update_db_time");
        HashMap details = new HashMap();
        boolean isSuccess = true;
        String newTime = params.request.getParameter("newTime");
        String newFormedDateTime=null;
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            String currTimeDate = dateFormatter.format(new Date(System.currentTimeMillis()));
            String[] currTimeDateArr = currTimeDate.split(" ");
            String[] currTime=currTimeDateArr[1].split(":"); //hh:mm:ss
            int currHr = Integer.parseInt(currTime[0]);
            int currMin = Integer.parseInt(currTime[1]);
            // Both times are compared as minutes since midnight. For example, a current time of
            // 09:05 gives 545 and newTime "14:30" gives 870.
            int currTimeInMins = (currHr*60) + currMin;
            String[] uiTime=newTime.split(":"); //HH:mm
            int uiHr = Integer.parseInt(uiTime[0]);
            int uiMin = Integer.parseInt(uiTime[1]);
            int uiTimeInMins = (uiHr*60) + uiMin;
            // Only a strictly later time stays on today. An equal time, such as both at 14:30,
            // moves to tomorrow.
            if(currTimeInMins < uiTimeInMins)  {
                // Hour and minute are appended as plain ints without zero padding, so "07:05"
                // yields "7:5:00".
                newFormedDateTime = currTimeDateArr[0] + " "+uiHr+":"+uiMin+":00";
            }
            else {
                Date dt = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dt);
                // Calendar.add rolls over month and year ends, e.g. Dec 31 plus 1 day gives Jan 1
                // of the next year.
                calendar.add(Calendar.DATE, 1);
                dt = calendar.getTime();
                String [] currDateArr = dateFormatter.format(dt).split(" ");
                newFormedDateTime = currDateArr[0] + " "+uiHr+":"+uiMin+":00";
            }
            // The local schedule is updated before it is distributed, and a failure while
            // distributing is caught separately so it does not undo the local update.
            RESTApiQueryUtil.getInstance().updateFirmwareVulnerabilityScheduleTime(newFormedDateTime, uiTimeInMins);
            if(NmsUtil.getServerRole() == 1 && NCMEEUtil.getInstance().isValidInstallation()) {
                try {
                    NCMEEDataCollector.getInstance().distributeFirmwareVulnerabilityScheduleTime(newFormedDateTime, uiTimeInMins);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }                        
        }
        catch(ParseException e) {
            isSuccess = false;
            e.printStackTrace();
        }
        // The stored string is parsed back so the response shows it as "MMM dd, yyyy HH:mm:ss".
        Date date = dateFormatter.parse(newFormedDateTime);
        details.put("nextScheduleTime",new SimpleDateFormat("MMM dd, yyyy HH:mm:ss").format(date));
        details.put("isSuccess",isSuccess);
        try {
                // The audit entry is written after the response details are built, and a failure
                // there does not stop the response.
                ImportUsersUtil.userAudit(params.userName, "N/A", ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr())
                                  ,"", NmsUtil.GetString("ncm.firmvuln.schedule.updated"));
            }catch (Exception e) {
                e.printStackTrace();
            }
        params.resp.sendMapResponse(params, details);
    }

	public void saveFirmwareVulnerabilityCveStateValues(ApiRequestParams params, HttpServletRequest req,HttpServletResponse res) throws Exception
	{
		java.sql.Timestamp currTimeStamp=new java.sql.Timestamp(new Date().getTime());
		HashMap details = new HashMap();
		boolean isSuccess = true;
		String stateDet=params.request.getParameter("STATEDETAILS");
		JSONArray arr=new JSONArray(stateDet);
		HashMap<Long,String> vulStateMap = new HashMap<Long,String>();
		for(int i=0;i<arr.length();i++)
		{
			JSONObject obj=arr.getJSONObject(i);
			// Each STATEDETAILS entry must carry "vulid" and "state"; a missing key or a
			// non-numeric vulid throws here, before the try block, so the caller gets the
			// exception rather than an isSuccess=false response.
			Long vulnerableDeviceId=Long.valueOf(String.valueOf(obj.get("vulid")));
			String stateVal=String.valueOf(obj.get("state"));
			// A repeated vulid keeps only the last state given for it.
			vulStateMap.put(vulnerableDeviceId, stateVal);
		}
		try
		{
			Persistence persistence=NCMLookupUtil.getInstance().getPersistence();
			Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
			// Operator 8 matches any value in the array, so only rows whose ID was posted and
			// whose RESOURCEID is among the resources this user may access get updated; posted IDs
			// outside that set are silently ignored.
			Criteria cri=new Criteria(new Column("VULNERABLEDEVICES", "Vulnerable_devices_ID"), vulStateMap.keySet().toArray(), 8);
			cri=cri.and(new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), 8));
			DataObject dObj=persistence.get("VULNERABLEDEVICES",cri);
			NCMFVInfoModelList vulnInfoList = new NCMFVInfoModelList();
			HashMap<Long, ArrayList<Long>> resolvedResVulnMap = new HashMap<>();
			for(Iterator iterator=dObj.getRows("VULNERABLEDEVICES"); iterator.hasNext();)
			{
				Row row=(Row)iterator.next();
				Long vulnerableDevicesId = (Long)row.get("Vulnerable_devices_ID");
				row.set("STATE", vulStateMap.get(vulnerableDevicesId));
				Long rsid = (Long) row.get("RESOURCEID");
				Long vulid = (Long) row.get("VULID");
				NCMFVInfoModel model = new NCMFVInfoModel(rsid, "Vulnerable_devices_ID", String.valueOf(vulnerableDevicesId));
				String state = vulStateMap.get(vulnerableDevicesId);
				// Only states the utility treats as closing are collected per resource, so their
				// tickets are closed in one batch after the loop rather than once per row.
				if(state != null && NCMFirmwareVulnerabilityUtil.getInstance().isToBeClosedState(state)){
					if(resolvedResVulnMap.containsKey(rsid)){
						ArrayList<Long> vulnList = resolvedResVulnMap.get(rsid);
						vulnList.add(vulid);
						resolvedResVulnMap.put(rsid, vulnList);
					}
					else{
						ArrayList<Long> vulnList = new ArrayList<>();
						vulnList.add(vulid);
						resolvedResVulnMap.put(rsid, vulnList);
					}
				}
				model.setState(state);
				model.setVulid(vulid);
				vulnInfoList.add(model);
				dObj.updateRow(row);
			}
			if(resolvedResVulnMap != null && !resolvedResVulnMap.isEmpty()){
				NCMFirmwareVulnerabilityUtil.getInstance().closeFVTicketsManually(resolvedResVulnMap, true);
			}
			// The clone is taken before persistence.update so the central-server sync below gets
			// its own copy of the rows holding the new STATE values, separate from dObj as the
			// update leaves it.
			DataObject clonedObject=(DataObject)dObj.clone();
			persistence.update(dObj);
			
			Long[] affectedRsids = vulnInfoList.getRsidArr();
			Long[] vulids = vulnInfoList.getVulnArr();
			SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesVulnerabilities"));
			sq.addSelectColumn(new Column("NCMResourcesVulnerabilities", "VULN_INFO_ID"));
			sq.addSelectColumn(new Column("NCMResourcesVulnerabilities", "DEVICE_INFO_ID"));
			sq.addSelectColumn(new Column("NCMResourcesVulnerabilities", "VULID"));
			Criteria vulidsCri = new Criteria(new Column("NCMResourcesVulnerabilities", "VULID"), vulids, 8);
			sq.setCriteria(vulidsCri);
			DataObject resourcesVulnDobj = persistence.get(sq);
			DataObject cveHistoryAddDobj = new WritableDataObject();
			HashMap<Long, Long> maxVersionDetails = NCMFirmVulnCheckerUtil.getLatestVersionId(null);
			
			Criteria rsIdStatusCri = new Criteria(new Column("NCMFVResourceStatus","RESOURCEID"), affectedRsids, 8);
			Criteria vulidStatusCri = new Criteria(new Column("NCMFVResourceStatus","VULID"), vulnInfoList.getVulnArr(), 8);
			DataObject statusDobj = persistence.get("NCMFVResourceStatus", rsIdStatusCri.and(vulidStatusCri));

			for(NCMFVInfoModel resourceInfo : vulnInfoList.getList()){
				// This assumes a status row exists for every resource and vulnerability pair
				// updated above; if one is missing, currStatusRow is null and the get below
				// throws, which sends the whole request to the outer catch after VULNERABLEDEVICES
				// has already been written.
				Row currStatusRow = statusDobj.getRow("NCMFVResourceStatus", 
						NCMFirmVulnCheckerUtil.getVulnCri("NCMFVResourceStatus", resourceInfo.getVulid()).and(NCMFirmVulnCheckerUtil.getRsidCri("NCMFVResourceStatus",resourceInfo.getRsid())));
				Long deviceInfoId = (Long)currStatusRow.get("DEVICE_INFO_ID");
				Row resourceRow = resourcesVulnDobj.getRow("NCMResourcesVulnerabilities", NCMFirmVulnCheckerUtil.getVulnCri("NCMResourcesVulnerabilities", resourceInfo.getVulid()).and(NCMFirmVulnCheckerUtil.getDeviceInfoCri("NCMResourcesVulnerabilities", deviceInfoId)));
				Object vulnInfoId = null;
				// With no vulnerability link for this device version, a new one is added against
				// the resource's latest version id, and the history row refers to whatever
				// VULN_INFO_ID the new row holds before it is persisted.
				if(resourceRow == null){
					Row ncmResRow = new Row("NCMResourcesVulnerabilities");
					ncmResRow.set("DEVICE_INFO_ID", maxVersionDetails.get(resourceInfo.getRsid()));
					ncmResRow.set("VULID", resourceInfo.getVulid());
					cveHistoryAddDobj.addRow(ncmResRow);
					vulnInfoId = ncmResRow.get("VULN_INFO_ID");
				}
				else{
					vulnInfoId = resourceRow.get("VULN_INFO_ID");
				}
				// Every state change adds a history row with the same timestamp for the whole
				// request and a placeholder comment.
				Row cveHistoryRow = new Row("NCMCVEHistory");
				cveHistoryRow.set("VULN_INFO_ID",vulnInfoId);
				cveHistoryRow.set("UPDATEDTIME", currTimeStamp);
				cveHistoryRow.set("COMMENT", "[NA]");
				cveHistoryRow.set("STATE", resourceInfo.getState());
				cveHistoryAddDobj.addRow(cveHistoryRow);

				Row statusRow = statusDobj.getRow("NCMFVResourceStatus",
						NCMFirmVulnCheckerUtil.getRsidCri("NCMFVResourceStatus", resourceInfo.getRsid()).and(NCMFirmVulnCheckerUtil.getVulnCri("NCMFVResourceStatus", resourceInfo.getVulid())));
				statusRow.set("STATE", resourceInfo.getState());
				statusDobj.updateRow(statusRow);
			}
			// History rows are added before the status rows are updated, and a failure in either
			// lands in the outer catch with isSuccess=false even though the earlier updates stay
			// committed.
			persistence.add(cveHistoryAddDobj);
			DataObject	clonedStatusObject=(DataObject)statusDobj.clone();
			persistence.update(statusDobj);
			// The sync to the central server is skipped unless the server role is 2 and the
			// installation is valid, and a failure there is only printed, so the local update
			// still counts as successful.
			try {
					if (NmsUtil.getServerRole()==2 && NCMEEUtil.getInstance().isValidInstallation()) {
						NCMEEDataCollector.getInstance().sendFirmwareVulnerableDeviceUpdateToCentral(clonedObject);
						NCMEEDataCollector.getInstance().sendFirmwareVulnerableDeviceUpdateToCentral(cveHistoryAddDobj, clonedStatusObject, true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			// This runs after every successful save, whether or not any state given was a closing
			// one.
			NCMFirmwareVulnerabilityUtil.getInstance().clearFVResolvedNAStateAlarms();
		}
		catch(Exception e1)
		{   
			isSuccess=false;
			e1.printStackTrace();
			LOGGER.log(Level.SEVERE, "Error in updating Firmware vuln state values ==>  "+e1);
		}
		details.put("isSuccess", isSuccess);
		params.resp.sendMapResponse(params, details);

	}
	/**
	 * Removing the two session keys before deactivating the search thread means a later poll on
	 * this session no longer finds the old search data; with no session, nothing is stopped and
	 * the reply still reports success.
	 */
	public void stopCveSearchTool(ApiRequestParams params, HttpServletRequest req,HttpServletResponse res) throws Exception
	{
		HashMap details = new HashMap();
		boolean isSuccess = true;
		String msg=NmsUtil.GetString("ncm.firmwarevulnerability.SearchStop");
		try
		{
			HttpSession session=req.getSession();

			if(session!=null)
			{
				session.removeAttribute("VULNERABILITY_DATA_SEARCH");
				session.removeAttribute("VULNERABILITY_DATA_SEARCH_WEBCONEXT");
				NCMCveSearchUtil.getInstance().deactivateThread();
			}
			else
			{
				LOGGER.log(Level.SEVERE, "session is null");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			isSuccess = false;
			msg=NmsUtil.GetString("ncm.firmwarevulnerability.SearchCannotStop");
		}
		details.put("isSuccess", isSuccess);
		details.put("msg",msg);
		params.resp.sendMapResponse(params, details);
	}
	/**
	 * isProcessCompleted becomes true only when starting the search throws, so the client can stop
	 * polling; otherwise it stays false.
	 */
	public void getCveGridDetailsForSearchTool(ApiRequestParams params, HttpServletRequest req,HttpServletResponse res) throws Exception
	{
		HashMap details = new HashMap();
		boolean isProcessCompleted=false;

		try
		{
			String searchStr= params.request.getParameter("searchStr");
			NCMCveSearchUtil.getInstance().startSearch(req.getSession(),searchStr);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			isProcessCompleted=true;
		}
		details.put("isProcessCompleted", isProcessCompleted);
		params.resp.sendMapResponse(params, details);
	}
	
	/**
	 * One output row is built per CVE: the left joins to reference links, and the vulnerability
	 * type that addSqlVulType puts in, repeat a CVE across result rows, so those rows are merged
	 * into its URL list and VULTYPE set.
	 */
	public void getSnapshotFirmwareVulnerabilityDetails(ApiRequestParams params, HttpServletRequest req,HttpServletResponse res) throws Exception{
		LinkedHashMap <String,HashMap> cveDetails = new LinkedHashMap<>();
		JQGridRequestParams jqParams = (JQGridRequestParams)params;
		HashMap details = new HashMap();
		// A missing or non-numeric resourceId throws here, before any response is sent.
		Long resourceId=new Long(params.request.getParameter("resourceId"));
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;
		SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
		sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"));
		sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "BASESCORE2"));
		sq.addSelectColumn(new Column("NCMFVSeverityDetails", "SEVERITYNAME"));
		sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "VULID"));
		sq.addSelectColumn(new Column("NCMFVREFERENCELINKS", "URL"));
		sq.addSelectColumn(new Column("VULNERABLEDEVICES", "RESOURCEID"));
		Join join1	= new Join("VULNERABLEDEVICES","NCMFVVULNERABILITYDETAILS",new String[]{"VULID"},new String[]{"VULID"},Join.INNER_JOIN);
		sq.addJoin(join1);
		Join join2 = new Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[]{"SEVERITYID"}, new String[]{"SEVERITYID"}, Join.INNER_JOIN);
		sq.addJoin(join2);
		Join join3 = new Join("NCMFVVULNERABILITYDETAILS", "NCMFVCVETOREFLINKS", new String[]{"VULID"}, new String[]{"VULID"}, Join.LEFT_JOIN);
		sq.addJoin(join3);
		Join join4 = new Join("NCMFVCVETOREFLINKS", "NCMFVREFERENCELINKS", new String[]{"URLID"}, new String[]{"URLID"}, Join.LEFT_JOIN);
		sq.addJoin(join4);
		// The equality on resourceId is combined with the user's accessible-resource list, so a
		// resource the user cannot access yields no rows instead of an error.
		Criteria cri		= new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"),resourceId, 0);
		Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
		cri = cri.and(new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), 8));
		sq.setCriteria(cri);
		ArrayList rowsList = new ArrayList();
		RESTApiQueryUtil.getInstance().addSqlVulType(sq);
		if(jqParams.ctx.getSortColumn()!=null){
			sq.addSortColumn(jqParams.ctx.getSortColumn());	
		}else{
			sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS","BASESCORE2",false));
		}
		NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
		RESTApiQueryUtil.getInstance().addPagingForFirmwareVulTable(sq, jqParams, details , new Column("NCMFVVULNERABILITYDETAILS","BASESCORE2"), false);
		try
		{	
			conn=relapi.getConnection();
			ds=relapi.executeQuery(sq, conn);
			while(ds.next())
			{
				String cveId = ds.getAsString("CVEID");
				String url = ds.getAsString("URL");
				String vulType = ds.getAsString("TYPENAME");
				
				// The first row seen for a CVE fixes its RESOURCEID, severity and base score;
				// later rows only add URLs and types.
				if(cveDetails.containsKey(cveId)){
					HashMap detMap = cveDetails.get(cveId);
					if(url!=null){
						ArrayList prevUrl = (ArrayList)detMap.get("URL");
						prevUrl.add(url);
						detMap.put("URL", prevUrl);
					}
					if(vulType!=null){
						HashSet vulTypeList = (HashSet)detMap.get("VULTYPE");
						vulTypeList.add(vulType);
						detMap.put("VULTYPE", vulTypeList);	
					}
					cveDetails.put(cveId, detMap);
					continue;
				}
				HashMap detMap = new HashMap();
				detMap.put("RESOURCEID", ds.getValue("RESOURCEID"));
				detMap.put("SEVERITY", ds.getAsString("SEVERITYNAME"));
				detMap.put("BASESCORE", ds.getValue("BASESCORE2"));
				ArrayList urlList = new ArrayList();
				if(url!=null){
					urlList.add(url);
				}
				detMap.put("URL",urlList);
				HashSet vulTypeList = new HashSet();
				if(vulType!=null){
					vulTypeList.add(vulType);
				}
				detMap.put("VULTYPE",vulTypeList);
				detMap.put("VULID",ds.getValue("VULID"));
				cveDetails.put(cveId, detMap);

			}
		}
		catch(Exception e)
		{
			// A query failure is only printed, and the response still goes out with whatever rows
			// were read up to that point.
			e.printStackTrace();
		}
		finally
		{
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		for(String cve:cveDetails.keySet()){
			HashMap detMap = cveDetails.get(cve);
			HashMap currRowMap = new HashMap();
			ArrayList currRowList = new ArrayList();
			currRowList.add(detMap.get("RESOURCEID"));
			currRowList.add(cve);
			// The CVE id is added twice, filling two grid columns.
			currRowList.add(cve);
			currRowList.add(detMap.get("VULTYPE"));
			currRowList.add(detMap.get("BASESCORE"));
			currRowList.add(detMap.get("SEVERITY"));

			currRowMap.put("cell", currRowList);
			rowsList.add(currRowMap);
		}

		details.put("rows", rowsList);
		// An empty grid gets a status note for the resource, explaining why it has no
		// vulnerabilities to show.
		if(rowsList.isEmpty())
		{
			details.put("vulnNote", NCMFirmwareVulnerabilityUtil.getVulnStatusNote(resourceId));
		}
		details.put("page", jqParams.ctx.pageNumber);
		params.resp.sendMapResponse(params, details);
	}
	
	public void getFirmwareVulnerabilityDashBoardTable(ApiRequestParams params, HttpServletRequest req,HttpServletResponse res) throws Exception
	{
		HashMap finalRowsMap = new HashMap();
		HashMap eachRowMap = new HashMap();
		LinkedList ListOfHashMaps = new LinkedList();
		List currRowList = new ArrayList();
		JQGridRequestParams jqParams = (JQGridRequestParams)params;
		finalRowsMap.put("page",jqParams.ctx.pageNumber);
		Long loginId = params.userId;
		boolean isDashboard=false;
		String severity = params.request.getParameter("SEVERITY");
		// Only "high", matched without regard to case, limits the table to the Critical and
		// Important severities; any other value or no value lists every severity.
		if(severity!=null && severity.equalsIgnoreCase("high")){
			isDashboard=true;
		}
		try
		{

			Column cveCol = new Column("NCMFVVULNERABILITYDETAILS", "CVEID");
			Column baseScoreCol = new Column("NCMFVVULNERABILITYDETAILS", "BASESCORE2");
			Column severityNameCol = new Column("NCMFVSeverityDetails", "SEVERITYID");
			Column vulIdCol = new Column("NCMFVVULNERABILITYDETAILS","VULID");
			SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
			sq.addSelectColumn(vulIdCol);
			sq.addSelectColumn(cveCol);
			sq.addSelectColumn(baseScoreCol);
			sq.addSelectColumn(severityNameCol);
			Join join1=new Join("VULNERABLEDEVICES","NCMFVVULNERABILITYDETAILS",new String[]{"VULID"}, new String[]{"VULID"},Join.INNER_JOIN);
			sq.addJoin(join1);
			Join join2 = new Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[]{"SEVERITYID"}, new String[]{"SEVERITYID"}, Join.INNER_JOIN);
			sq.addJoin(join2);
			Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);    
			Criteria resourceIdCri=new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
			sq.setCriteria(resourceIdCri);
			if(isDashboard){
				String[] highSevArr= {"Critical","Important"};
				Criteria highSevCri = new Criteria(new Column("NCMFVSeverityDetails", "SEVERITYNAME"), highSevArr, 8,false);
				sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(), highSevCri, null));
			}
			RESTApiQueryUtil.getInstance().addPagingContextDetails(sq,"NCMFVVULNERABILITYDETAILS",jqParams,finalRowsMap,new Column("NCMFVVULNERABILITYDETAILS", "BASESCORE2"),false); 
			List list = new ArrayList();
			list.add(vulIdCol);
			list.add(cveCol);
			list.add(baseScoreCol);
			list.add(severityNameCol);
			// Grouping on the vulnerability columns turns the VULNERABLEDEVICES rows into one line
			// per CVE, with COUNT giving the number of device entries affected by it.
			sq.setGroupByClause(new GroupByClause(list));
			Column countColumn = new Column("VULNERABLEDEVICES", "VULID").count();
			countColumn.setColumnAlias("COUNT");
			sq.addSelectColumn(countColumn);
			Connection conn = null;
			DataSet ds = null;
			RelationalAPI relapi = RelationalAPI.getInstance();


			if(jqParams.ctx.getSortColumn()!=null){
				sq.addSortColumn(jqParams.ctx.getSortColumn());	
			}else{
				sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS","BASESCORE2",false));
			}
			// CVEID is added after the main sort as a tie-breaker, so CVEs sharing a base score
			// come out in a stable order between pages.
			sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS","CVEID",true));
			HashSet<Long> exploitableVuln = NCMFirmwareVulnerabilityUtil.getInstance().getExploitableVuln(loginId);
			NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
			try
			{		
				conn=relapi.getConnection();
				ds=relapi.executeQuery(sq, conn);
				while(ds.next())
				{
					eachRowMap = new HashMap();
					currRowList = new ArrayList();
					Long vulId=(Long) ds.getValue("VULID");
					currRowList.add(vulId);
					currRowList.add(ds.getValue("CVEID"));
					currRowList.add(ds.getValue("BASESCORE2"));
					currRowList.add(ds.getValue("SEVERITYID"));
					// The fifth cell is a boolean flag that is true when the vulnerability is in
					// the user's exploitable set, which is fetched once before the query runs.
					currRowList.add(exploitableVuln.contains(vulId));
					currRowList.add((Integer)ds.getValue("COUNT"));
					eachRowMap.put("cell",currRowList);
					ListOfHashMaps.add(eachRowMap);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				NCMServerUtil.closeDataSet(ds);
				NCMServerUtil.closeConnection(conn);
			}
			finalRowsMap.put("rows",ListOfHashMaps);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception in getFirmwareVulnerabilityDashBoardTable==> "+e);
		 	e.printStackTrace(); 
		}
		// The response always goes out; after a failure it may hold only "page", with no "rows"
		// key.
		params.resp.sendMapResponse(params,finalRowsMap);
	}

    public void getFirmVulnGrid(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap finalRowsMap = new HashMap();
        HashMap eachRowMap = new HashMap();
        LinkedList ListOfHashMaps = new LinkedList();
        List currRowList = new ArrayList();
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        finalRowsMap.put("page", jqParams.ctx.pageNumber);
        Long loginId = params.userId;
        String severity = params.request.getParameter("SEVERITY");
        LinkedHashMap<String, HashMap> cveDetails = new LinkedHashMap();

        try {
            Column CVEID = new Column("NCMFVVULNERABILITYDETAILS", "CVEID");
            Column BASESCORE = new Column("NCMFVVULNERABILITYDETAILS", "BASESCORE2");
            Column SEVERITYNAME = new Column("NCMFVSeverityDetails", "SEVERITYID");
            Column VULID = new Column("NCMFVVULNERABILITYDETAILS", "VULID");

            SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
            sq.addSelectColumn(VULID);
            sq.addSelectColumn(CVEID);
            sq.addSelectColumn(BASESCORE);
            sq.addSelectColumn(SEVERITYNAME);
            Join join1 = new Join("VULNERABLEDEVICES", "NCMFVVULNERABILITYDETAILS", new String[]{"VULID"}, new String[]{"VULID"}, 2);
            sq.addJoin(join1);
            Join join2 = new Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[]{"SEVERITYID"}, new String[]{"SEVERITYID"}, 2);
            sq.addJoin(join2);

            Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(Long.valueOf(params.csUId));
            // Restricts results to devices the user may see. Criteria type 8 takes the resource
            // ids as an array; if the map is empty, the array is empty too.
            Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), 8);

            //add severity filter
            Criteria filterCri1 = RESTApiQueryUtil.getInstance().getCriFirmVulnDet(params.request, severity, Long.valueOf(params.csUId), false);
            sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(), resourceIdCri, filterCri1));
            //add paging

            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMFVVULNERABILITYDETAILS", jqParams, finalRowsMap, new Column("NCMFVVULNERABILITYDETAILS", "BASESCORE2"), false);

            RESTApiQueryUtil.getInstance().addSqlVulType(sq);

            List list = new ArrayList();
            list.add(VULID);
            list.add(CVEID);
            list.add(BASESCORE);
            list.add(SEVERITYNAME);
            list.add(new Column("NCMCVETypeDetails", "TYPENAME"));
            /*GroupBy*/
            sq.setGroupByClause(new GroupByClause(list));
            // This counts VULNERABLEDEVICES rows per group, which is the number of affected device
            // entries for that CVE and type.
            Column count = (new Column("VULNERABLEDEVICES", "VULID")).count();
            count.setColumnAlias("COUNT");
            sq.addSelectColumn(count);

            Connection conn = null;
            DataSet ds = null;
            RelationalAPI relapi = RelationalAPI.getInstance();
            // Sort column
            if (jqParams.ctx.getSortColumn() != null) {
                sq.addSortColumn(jqParams.ctx.getSortColumn());
            } else {
                sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "BASESCORE2", false));
            }
            // CVEID is the tie-breaker after the primary sort. It keeps rows with equal scores in
            // a fixed order, and it keeps rows of the same CVE next to each other for the merge
            // below.
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "CVEID", true));

            NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
            // The time filter is applied only when TIME_DURATION is present. It matches on the
            // discovery time of each vulnerable-device row.
            if (params.request.getParameter("TIME_DURATION") != null) {
                Criteria timeCriteria = NCMReportsQueryUtil.getFvTimeCriteria(req, "VULNERABLEDEVICES", "DISCOVERYTIME");
                sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(), timeCriteria));
            }

            /*Removing the entry BEGIN & FINISH*/
            sq.setRange(null);
            // Paging is resolved here as a list of VULIDs for the requested page, with the range
            // cleared just above. A SQL range would count grouped rows, one per CVE and type pair,
            // so a CVE with several types would take more than one slot on a page.
            HashMap paging_details = NCMFirmwareVulnerabilityUtil.getInstance().getPagingDetails(sq, jqParams.ctx.pageNumber, jqParams.ctx.pageSize);
            // The set keeps insertion order, but the rows below are ordered by the query's sort
            // columns, not by this set.
            LinkedHashSet<Long> supported_vul_list = (LinkedHashSet) paging_details.get("vulid_list");

            // Restricts the grouped query to the VULIDs chosen for this page. If getPagingDetails
            // returns an empty set, the IN list is empty and the grid gets no rows for the page.
            sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(), new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "VULID"), supported_vul_list.toArray(), 8)));
            try {
                conn = relapi.getConnection();
                ds = relapi.executeQuery(sq, conn);
                while (ds.next()) {
                    String cveId = ds.getAsString("CVEID");
                    String vulType = ds.getAsString("TYPENAME");
                    // For a CVE seen before, only the type is added. Severity, score, VULID and
                    // COUNT keep the values from the first row, so the COUNT of any later type row
                    // is dropped.
                    if (cveDetails.containsKey(cveId)) {
                        HashMap detMap = cveDetails.get(cveId);
                        if (vulType != null) {
                            HashSet vulTypeList = (HashSet) detMap.get("VULTYPE");
                            vulTypeList.add(vulType);
                            detMap.put("VULTYPE", vulTypeList);
                        }
                        cveDetails.put(cveId, detMap);
                    } else {
                        HashMap detMap = new HashMap();
                        detMap.put("SEVERITY", ds.getValue("SEVERITYID"));
                        detMap.put("BASESCORE", ds.getValue("BASESCORE2"));
                        HashSet vulTypeList = new HashSet();
                        if (vulType != null) {
                            vulTypeList.add(vulType);
                        }
                        detMap.put("VULTYPE", vulTypeList);
                        detMap.put("VULID", ds.getValue("VULID"));
                        detMap.put("COUNT", (Integer) ds.getValue("COUNT"));
                        cveDetails.put(cveId, detMap);
                    }
                }
                HashSet<Long> exploitableVuln = NCMFirmwareVulnerabilityUtil.getInstance().getExploitableVuln(loginId);
                // cveDetails is a LinkedHashMap, so grid rows follow the order in which each CVE
                // first appeared in the result set.
                for (String cve : cveDetails.keySet()) {
                    HashMap details = cveDetails.get(cve);
                    eachRowMap = new HashMap();
                    currRowList = new ArrayList();
                    Object vulId = details.get("VULID");
                    currRowList.add(vulId);
                    currRowList.add(cve);
                    currRowList.add(details.get("BASESCORE"));
                    currRowList.add(details.get("SEVERITY"));
                    currRowList.add(details.get("VULTYPE"));
                    // The exploitable flag is checked by VULID against the set for the logged-in
                    // user id. The query filters above use csUId instead.
                    currRowList.add(exploitableVuln.contains(vulId));
                    currRowList.add(details.get("COUNT"));
                    eachRowMap.put("cell", currRowList);
                    ListOfHashMaps.add(eachRowMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }
            finalRowsMap.put("rows", ListOfHashMaps);
            // "records" is the total from getPagingDetails, not the size of this page, so the grid
            // can compute its page count.
            finalRowsMap.put("records", paging_details.get("total_rec"));

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in getFirmVulnGrid==> " + e);
            e.printStackTrace();
        }
        // This is reached even after an exception, so the client always receives at least the
        // "page" entry.
        params.resp.sendMapResponse(params, finalRowsMap);
    }

    public void getCveDetailsForFirmwareVulnerability(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap details = new HashMap();
        String cveId = params.request.getParameter("CVEID");
        // -1 is passed as the resource id, and it is not bound to any single device.
        details = RESTApiQueryUtil.getInstance().getCveDetailsForId(new Long("-1"), cveId, true);
        params.resp.sendMapResponse(params, details);
    }

    public void getCveAffectedDeviceDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        Long loginId = params.csUId;
        HashMap details = new HashMap();
        String cveId = params.request.getParameter("CVEID");
        ArrayList list = new ArrayList();
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        details.put("page", jqParams.ctx.pageNumber);

        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
        sq.addSelectColumn(new Column("VULNERABLEDEVICES", "Vulnerable_devices_ID"));
        sq.addSelectColumn(new Column("VULNERABLEDEVICES", "STATE"));
        sq.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
        sq.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
        sq.addSelectColumn(new Column("NCMResource", "SERIES"));
        sq.addSelectColumn(new Column("NCMResource", "MODEL"));
        sq.addSelectColumn(new Column("NCMResource", "OSVERSION"));
        sq.addSelectColumn(new Column("NCMVendor", "VENDORNAME"));
        Join join1 = new Join("VULNERABLEDEVICES", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
        sq.addJoin(join1);
        Join join2 = new Join("VULNERABLEDEVICES", "NCMFVVULNERABILITYDETAILS", new String[]{"VULID"}, new String[]{"VULID"}, 2);
        sq.addJoin(join2);
        Join join4 = new Join("NCMResource", "NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
        sq.addJoin(join4);
        Join join5 = new Join("NCMResourcesInfo", "NCMVendorDevice", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 2);
        sq.addJoin(join5);
        Join join6 = new Join("NCMVendorDevice", "NCMVendor", new String[]{"VENDORID"}, new String[]{"VENDORID"}, 2);
        sq.addJoin(join6);
        // Criteria type 0 with the CVE string. saveCommentValCveDetails passes an extra false
        // argument for the same column.
        Criteria criteria = new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"), cveId, 0);
        Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
        Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
        sq.setCriteria(criteria.and(resourceIdCri));
        NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
        // Sorts by VULID, and the last argument differs from the grid query. Paging here relies on
        // the range set by this call, since no range is cleared afterwards.
        RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "VULNERABLEDEVICES", jqParams, details, new Column("VULNERABLEDEVICES", "VULID"), true);

        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                HashMap map = new HashMap();
                ArrayList currRowList = new ArrayList();
                currRowList.add(ds.getValue("Vulnerable_devices_ID"));
                currRowList.add(ds.getValue("RESOURCEID"));
                currRowList.add(ds.getValue("RESOURCENAME"));
                currRowList.add(ds.getValue("VENDORNAME"));
                currRowList.add(ds.getValue("OSVERSION"));
                currRowList.add(ds.getValue("SERIES"));
                currRowList.add(ds.getValue("MODEL"));
                // STATE is added twice, so the grid reads it from two cell positions. The cell
                // order must match the client's column model.
                currRowList.add(ds.getValue("STATE"));
                currRowList.add(ds.getValue("STATE"));
                map.put("cell", currRowList);
                list.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        details.put("rows", list);
        params.resp.sendMapResponse(params, details);
    }

    public void saveCommentValCveDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap details = new HashMap();
        boolean isSuccess = true;
        String comment = params.request.getParameter("comment");
        String cveId = params.request.getParameter("cveId");
        Long vulId = null;
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("NCMFVVULNERABILITYDETAILS"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "VULID"));
            sq.addSelectColumn(new Column("FIRMWAREVULNERABILITYCVECOMMENTVALUES", "*"));
            // Join type 1 here, where the grid queries use 2. This lets the CVE row load even when
            // no comment row exists yet, and in that case a new comment row is added.
            sq.addJoin(new Join("NCMFVVULNERABILITYDETAILS", "FIRMWAREVULNERABILITYCVECOMMENTVALUES", new String[]{"VULID"}, new String[]{"VULID"}, 1));
            Criteria criteria = new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"), cveId, 0, false);
            sq.setCriteria(criteria);
            DataObject dObj = persistence.get(sq);
            if (dObj.containsTable("NCMFVVULNERABILITYDETAILS")) {
                Row row = dObj.getRow("NCMFVVULNERABILITYDETAILS");
                // If the CVE is not found, vulId stays null and the comment row is still written
                // with a null VULID.
                vulId = (Long) row.get("VULID");
            }
            Row row = null;
            boolean isAdd = false;
            if (dObj.containsTable("FIRMWAREVULNERABILITYCVECOMMENTVALUES")) {
                row = dObj.getRow("FIRMWAREVULNERABILITYCVECOMMENTVALUES");
            }
            if (row == null) {
                isAdd = true;
                row = new Row("FIRMWAREVULNERABILITYCVECOMMENTVALUES");
            }
            row.set("VULID", vulId);
            row.set("COMMENT", comment);
            if (!isAdd) {
                dObj.updateRow(row);
            } else {
                dObj.addRow(row);
            }
            // The clone is taken after the row change and before persisting. For an update, the
            // central server is sent this copy; for an add it gets dObj itself, which
            // persistence.update has then written.
            DataObject clonedObject = (DataObject) dObj.clone();
            if (isAdd) {
                clonedObject = dObj;
            }
            persistence.update(dObj);
            try {
                // The change is forwarded to central only when the server role is 2 and the
                // installation is valid. A failure there is printed but does not mark the save as
                // failed.
                if (NmsUtil.getServerRole() == 2 && NCMEEUtil.getInstance().isValidInstallation()) {
                    NCMEEDataCollector.getInstance().sendFirmwareVulnerableDeviceUpdateToCentral(clonedObject, null, isAdd);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        }
        details.put("isSuccess", Boolean.valueOf(isSuccess));
        params.resp.sendMapResponse(params, details);
    }

    public void getCveDetailsForFirmwareVulnerabilityCveSearchTool(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap details = new HashMap();
        String cveId = params.request.getParameter("CVE_ID");
        String rsId = params.request.getParameter("resourceId");
        // With a resourceId the details are device specific. Long.valueOf throws on a non-numeric
        // value, and that exception is not caught here.
        if (rsId != null) {
            details = RESTApiQueryUtil.getInstance().getCveDetailsForId(Long.valueOf(rsId), cveId, true);
        } else {
            details = RESTApiQueryUtil.getInstance().getCveDetailsForIdWithoutDeviceSpecific(cveId);
        }
        params.resp.sendMapResponse(params, details);
    }

    public void importVulData(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap details = new HashMap();
        String checkSumEnc = params.request.getParameter("checkSum");
        boolean isSuccess = false;
        String msg = NmsUtil.GetString("ncm.firmvuln.invalidFileImported");
        InputStream is = null;
        Long dataImportDetailId = -1L;
        try {
            // Imports are refused while a sync is running. Error code 13 leads to a message
            // response with no audit entry.
            if (!NCMFirmVulnManager.getInstance().isSyncProgress()) {
                is = RESTApiQueryUtil.getInstance().getFileInputStream(params);
                if (is == null) {
                    throw new NCMFirmVulnDataUpdateException(11);
                }
                HashMap fileDetMap = RESTApiQueryUtil.getInstance().writeToDumpFile(is);
                // writeToDumpFile reports success through a map entry that may be a Boolean or a
                // String. Turning it into a String and then a Boolean treats a missing entry as
                // false.
                if (Boolean.valueOf(String.valueOf(fileDetMap.getOrDefault("isSuccess", "false")))) {
                    String fileLoc = NCMFirmwareVulConstants.SQLDATAFOLDERPATH + File.separator + "FVDATA.dat";
                    File processFile = new File(fileLoc);
                    // The client sends the checksum encrypted. It is decrypted and compared
                    // against the dumped data file before any database update starts.
                    if (RESTApiQueryUtil.getInstance().isCheckSumMatch(processFile, NCMClientUtil.decrypt(checkSumEnc))) {
                        NCMFirmVulnImportDataUtil.getInstance().updateVulnDataToDB(params.csUName, ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr()));
                        // At this point the import has only been started, which is why the message
                        // says it is in progress.
                        msg = NmsUtil.GetString("ncm.firmvuln.DataImportingInprogress");
                        isSuccess = true;
                    } else {
                        msg = NmsUtil.GetString("ncm.firmvuln.vuln.import.checksum.errorMsg");
                        throw new NCMFirmVulnDataUpdateException(10);
                    }
                } else {
                    throw new NCMFirmVulnDataUpdateException(11);
                }
            } else {
                throw new NCMFirmVulnDataUpdateException(13);
            }
        } catch (NCMFirmVulnDataUpdateException nf) {
            LOGGER.log(Level.SEVERE, "######EXCEPTION WHILE IMPORTING VUL DATA " + nf);
            nf.printStackTrace();
            // The data folder is cleaned on every import error, including the sync-in-progress
            // case, before the response is built.
            NCMFirmwareVulnerabilityUtil.cleanupDataFolder();
            if (nf.getErrorCode() == 13) {
                // This message is a literal string, not a resource lookup, and it is not audited.
                msg = "Sync is in progress, cannot import vulnerability data";
            } else {
                String auditMsg = msg;
                // A checksum mismatch (code 10) is audited with its own message. Other codes are
                // audited with the current msg text.
                if (nf.getErrorCode() == 10) {
                    auditMsg = NmsUtil.GetString("ncm.firmvuln.vuln.import.checksum.erroraudit");
                }
                try {
                    ImportUsersUtil.userAudit(params.userName, "N/A", ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr()), "", auditMsg);
                } catch (Exception au) {
                    au.printStackTrace();
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "######EXCEPTION WHILE IMPORTING VUL DATA " + e);
            e.printStackTrace();
            try {
                ImportUsersUtil.userAudit(params.userName, "N/A", ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr()), "", msg);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            // The upload stream is closed here whatever the outcome. If close throws, the
            // exception leaves the method and no response is sent.
            if (is != null) {
                is.close();
            }
        }
        details.put("isSuccess", Boolean.valueOf(isSuccess));
        details.put("msg", msg);
        params.resp.sendMapResponse(params, details);
    }

    public void getFirmVulCveSeverityStatus(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The response map comes from firmVulCveSeverityStatus in the parent handler, called with
        // these request params.
        params.resp.sendMapResponse(params, firmVulCveSeverityStatus(params));
    }

    /**
     * Method to get CVE based severity status
     *
     * @param params -- ApiRequestParams object
     *
     * @return returns Map containing severities and counts for firmware vulnerability
     */
    public Map firmVulCveSeverityStatus(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        Long loginId = params.csUId;
        HashMap countMap = (HashMap) RESTApiQueryUtil.getInstance().getFirmVulCveBasedSevCount(Boolean.valueOf(params.request.getParameter("EXPLOIT")), loginId);
        Long criticalCount = 0L;
        Long importantCount = 0L;
        Long moderateCount = 0L;
        Long lowCount = 0L;
        criticalCount = (Long) countMap.get("Critical");
        importantCount = (Long) countMap.get("Important");
        moderateCount = (Long) countMap.get("Moderate");
        lowCount = (Long) countMap.get("Low");
        details.put("criticalCveCount", criticalCount);
        details.put("importantCveCount", importantCount);
        details.put("moderateCveCount", moderateCount);
        details.put("lowCveCount", lowCount);
        JSONArray widgetJson = new JSONArray();
        JSONArray resultJSON = new JSONArray();

        resultJSON.put(NmsUtil.GetString("opu.common.CRITICAL"));
        resultJSON.put(criticalCount);
        widgetJson.put(resultJSON);
        resultJSON = new JSONArray();
        resultJSON.put("Important");
        resultJSON.put(importantCount);
        widgetJson.put(resultJSON);
        resultJSON = new JSONArray();
        resultJSON.put("Moderate");
        resultJSON.put(moderateCount);
        widgetJson.put(resultJSON);
        resultJSON = new JSONArray();
        resultJSON.put("Low");
        resultJSON.put(lowCount);
        widgetJson.put(resultJSON);
        details.put("Data", widgetJson);
        details.put("totalCount", countMap.get("totalCount"));
        details.put("Label", NmsUtil.GetString("ncm.firmvuln.totalVulnCount"));
        details.put("DescriptionName", NmsUtil.GetString("ncm.firmvuln.vuln"));
        JSONArray colorJson = new JSONArray();
        colorJson.put("#F34848");
        colorJson.put("#FAAD5A");
        colorJson.put("#FFE89E");
        colorJson.put("#AC4CAB");
        details.put("Color", colorJson);
        HashMap<String, Integer> exploitCountMap = new HashMap<String, Integer>();
        HashSet<Long> exploitableVuln = NCMFirmwareVulnerabilityUtil.getInstance().getExploitableVuln(loginId);
        HashMap<Long, String> sev_map = NCMFirmwareVulnerabilityUtil.getInstance().getSeverity(exploitableVuln);
        for (Long vulid : exploitableVuln) {
            String sev = sev_map.get(vulid);
            exploitCountMap.put(sev, exploitCountMap.getOrDefault(sev, 0) + 1);
        }
        details.put("exploitCriticalCount", exploitCountMap.getOrDefault("Critical", 0));
        details.put("exploitImportantCount", exploitCountMap.getOrDefault("Important", 0));
        details.put("exploitModerateCount", exploitCountMap.getOrDefault("Moderate", 0));
        details.put("exploitLowCount", exploitCountMap.getOrDefault("Low", 0));
        return details;
    }

    public void getFirmVulDeviceSeverityStatus(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, firmVulDeviceSeverityStatus(params));
    }

    /**
     * Method to get device based severity status
     *
     * @param params -- ApiRequestParams object
     *
     * @return returns Map containing severities and vulnerable device counts for firmware vulnerability
     */
    public Map firmVulDeviceSeverityStatus(ApiRequestParams params) throws Exception {
        HashMap countMap = (HashMap) RESTApiQueryUtil.getInstance().getFirmVulDeviceBasedSevCount(Long.valueOf(params.request.getParameter("DG_ID")), Long.valueOf(params.csUId), true);
        HashMap details = new HashMap();
        Long criticalCount = (Long) countMap.get("Critical");
        Long importantCount = (Long) countMap.get("Important");
        Long moderateCount = (Long) countMap.get("Moderate");
        Long lowCount = (Long) countMap.get("Low");
        details.put("criticalCveCount", criticalCount);
        details.put("importantCveCount", importantCount);
        details.put("moderateCveCount", moderateCount);
        details.put("lowCveCount", lowCount);
        JSONArray widgetJson = new JSONArray();
        JSONArray resultJSON = new JSONArray();

        resultJSON.put(NmsUtil.GetString("opu.common.CRITICAL"));
        resultJSON.put(criticalCount);
        widgetJson.put(resultJSON);
        resultJSON = new JSONArray();
        resultJSON.put("Important");
        resultJSON.put(importantCount);
        widgetJson.put(resultJSON);
        resultJSON = new JSONArray();
        resultJSON.put("Moderate");
        resultJSON.put(moderateCount);
        widgetJson.put(resultJSON);
        resultJSON = new JSONArray();
        resultJSON.put("Low");
        resultJSON.put(lowCount);
        widgetJson.put(resultJSON);
        details.put("Data", widgetJson);
        details.put("totalCount", countMap.get("totalCount"));
        details.put("Label", NmsUtil.GetString("ncm.firmvuln.vulndevice.count"));
        details.put("DescriptionName", NmsUtil.GetString("pdf.Devices"));
        JSONArray colorJson = new JSONArray();
        colorJson.put("#F34848");
        colorJson.put("#FAAD5A");
        colorJson.put("#FFE89E");
        colorJson.put("#AC4CAB");
        details.put("Color", colorJson);
        HashMap exploitCountMap = (HashMap) countMap.get("exploitCountMap");
        details.put("exploitCriticalCount", exploitCountMap.getOrDefault("Critical", 0));
        details.put("exploitImportantCount", exploitCountMap.getOrDefault("Important", 0));
        details.put("exploitModerateCount", exploitCountMap.getOrDefault("Moderate", 0));
        details.put("exploitLowCount", exploitCountMap.getOrDefault("Low", 0));
        return details;
    }

    /**
     * Method to send Data for Firmware Device Vulnerability Table
     *
     * @param params -- ApiRequestParams object
     */
    public void getFirmVulDeviceReportTable(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap details = new HashMap();
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        ArrayList toRet = new ArrayList();
        HashMap<Long, String> resourceIdToNameMap = new HashMap<Long, String>();
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        Long dg_id = Long.valueOf(params.request.getParameter("DG_ID"));
        boolean isCentral = NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1;
        Column resourceIdCol = new Column("VULNERABLEDEVICES", "RESOURCEID");
        Column sevNameCol = new Column("NCMFVSeverityDetails", "SEVERITYNAME");
        Column resourceNameCol = new Column("NCMResource", "RESOURCENAME");
        SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
        sq.addSelectColumn(resourceIdCol);
        sq.addSelectColumn(sevNameCol);
        sq.addSelectColumn(resourceNameCol);
        Column countColumn = new Column("NCMFVVULNERABILITYDETAILS", "SEVERITYID").count();
        countColumn.setColumnAlias("count");
        sq.addSelectColumn(countColumn);
        Join join1 = new Join("VULNERABLEDEVICES", "NCMFVVULNERABILITYDETAILS", new String[]{"VULID"}, new String[]{"VULID"}, Join.INNER_JOIN);
        sq.addJoin(join1);
        Join join2 = new Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[]{"SEVERITYID"}, new String[]{"SEVERITYID"}, Join.INNER_JOIN);
        sq.addJoin(join2);
        Join join3 = new Join("VULNERABLEDEVICES", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.INNER_JOIN);
        sq.addJoin(join3);
        List list = new ArrayList();
        list.add(resourceIdCol);
        list.add(sevNameCol);
        list.add(resourceNameCol);
        sq.setGroupByClause(new GroupByClause(list));
        long queryId = DeviceChooserUtil.getInstance().getDeviceGroupSelectQueryID(dg_id);
        List resIdList = DeviceChooserUtil.getInstance().getAssociatedResourceIdsUsingSQForUser(queryId, Long.valueOf(params.csUId));
        Criteria dgCriteria = new Criteria(new Column("NCMResource", "RESOURCEID"), resIdList.toArray(new Long[resIdList.size()]), Criteria.IN);
        sq.setCriteria(dgCriteria);
        boolean isExploit = Boolean.valueOf(params.request.getParameter("EXPLOIT"));
        if (isExploit) {
            // Restrict to vulnerabilities that have an exploit-db reference link
            ArrayList<Long> vulIdList = new ArrayList();
            SelectQuery subQuery = new SelectQueryImpl(new Table("NCMFVCVETOREFLINKS"));
            subQuery.addSelectColumn(new Column("NCMFVCVETOREFLINKS", "*"));
            Join subJoin1 = new Join("NCMFVCVETOREFLINKS", "NCMFVREFERENCELINKS", new String[]{"URLID"}, new String[]{"URLID"}, Join.LEFT_JOIN);
            subQuery.addJoin(subJoin1);
            Join subJoin2 = new Join("NCMFVCVETOREFLINKS", "VULNERABLEDEVICES", new String[]{"VULID"}, new String[]{"VULID"}, Join.LEFT_JOIN);
            subQuery.addJoin(subJoin2);
            Criteria exploitCri = new Criteria(new Column("NCMFVREFERENCELINKS", "URL"), "*exploit-db*", Criteria.LIKE);
            subQuery.setCriteria(exploitCri);
            DataObject dataObject = persistence.get(subQuery);
            Row row;
            if (dataObject.containsTable("NCMFVCVETOREFLINKS")) {
                Iterator iterator = dataObject.getRows("NCMFVCVETOREFLINKS");
                while (iterator.hasNext()) {
                    row = (Row) iterator.next();
                    vulIdList.add((Long) row.get("VULID"));
                }
            }
            Criteria oldCri = sq.getCriteria();
            sq.setCriteria(oldCri.and(new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "VULID"), vulIdList.toArray(), Criteria.IN)));
        }
        HashMap<Long, HashMap> map = new HashMap<Long, HashMap>();
        NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                Long resourceId = ds.getAsLong("RESOURCEID");
                HashMap sevMap = null;
                if (map.get(resourceId) == null) {
                    sevMap = new HashMap();
                } else {
                    sevMap = map.get(resourceId);
                }
                sevMap.put(ds.getAsString("SEVERITYNAME"), ds.getAsLong("count"));
                map.put(resourceId, sevMap);
                if (!resourceIdToNameMap.containsKey(resourceId)) {
                    resourceIdToNameMap.put(resourceId, ds.getAsString("RESOURCENAME"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.log(Level.SEVERE, "Exception getFirmVulDeviceSevTable is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        for (Long resId : map.keySet()) {
            Long criticalCount = 0L;
            Long importantCount = 0L;
            Long moderateCount = 0L;
            Long lowCount = 0L;
            HashMap currMap = new HashMap();
            ArrayList rowList = new ArrayList();
            rowList.add(resId);
            rowList.add(resourceIdToNameMap.get(resId));
            HashMap sevMap = map.get(resId);
            if (sevMap.containsKey("Critical")) {
                criticalCount = (Long) sevMap.get("Critical");
            }
            if (sevMap.containsKey("Important")) {
                importantCount = (Long) sevMap.get("Important");
            }
            if (sevMap.containsKey("Moderate")) {
                moderateCount = (Long) sevMap.get("Moderate");
            }
            if (sevMap.containsKey("Low")) {
                lowCount = (Long) sevMap.get("Low");
            }
            rowList.add(criticalCount);
            rowList.add(importantCount);
            rowList.add(moderateCount);
            rowList.add(lowCount);
            if (isCentral) {
                rowList.add(NCMEEUtil.getInstance().getProbeForDevice(String.valueOf(resId)));
            }
            currMap.put("cell", rowList);
            toRet.add(currMap);
        }
        details.put("rows", toRet);
        params.resp.sendMapResponse(params, details);
    }

    /**
     * Method to send Device CVE sub level table
     *
     * @param params -- ApiRequestParams object
     */
    public void getFirmVulDeviceCveSubTable(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap details = new HashMap();
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        details.put("page", jqParams.ctx.pageNumber);
        LinkedHashMap<String, HashMap> cveDetails = new LinkedHashMap();
        boolean isExploit = Boolean.valueOf(params.request.getParameter("EXPLOIT"));
        Long resourceId = Long.valueOf(params.request.getParameter("resourceId"));
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        ArrayList toRet = new ArrayList();
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        SelectQuery sq = new SelectQueryImpl(new Table("NCMFVVULNERABILITYDETAILS"));
        sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"));
        sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "BASESCORE2"));
        sq.addSelectColumn(new Column("NCMFVSeverityDetails", "SEVERITYNAME"));
        sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "PUBLISHED_DATE"));
        sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "LAST_UPDATED_DATE"));
        sq.addSelectColumn(new Column("NCMFVREFERENCELINKS", "URL"));
        sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "VULID"));
        Join join1 = new Join("NCMFVVULNERABILITYDETAILS", "VULNERABLEDEVICES", new String[]{"VULID"}, new String[]{"VULID"}, Join.INNER_JOIN);
        sq.addJoin(join1);
        Join join2 = new Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[]{"SEVERITYID"}, new String[]{"SEVERITYID"}, Join.INNER_JOIN);
        sq.addJoin(join2);
        Join join3 = new Join("NCMFVVULNERABILITYDETAILS", "NCMFVCVETOREFLINKS", new String[]{"VULID"}, new String[]{"VULID"}, Join.LEFT_JOIN);
        sq.addJoin(join3);
        Join join4 = new Join("NCMFVCVETOREFLINKS", "NCMFVREFERENCELINKS", new String[]{"URLID"}, new String[]{"URLID"}, Join.LEFT_JOIN);
        sq.addJoin(join4);
        Criteria resourceCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceId, Criteria.EQUAL);
        sq.setCriteria(resourceCri);
        if (isExploit) {
            // Restrict to vulnerabilities that have an exploit-db reference link
            ArrayList<Long> vulIdList = new ArrayList();
            SelectQuery subQuery = new SelectQueryImpl(new Table("NCMFVCVETOREFLINKS"));
            subQuery.addSelectColumn(new Column("NCMFVCVETOREFLINKS", "*"));
            Join subJoin1 = new Join("NCMFVCVETOREFLINKS", "NCMFVREFERENCELINKS", new String[]{"URLID"}, new String[]{"URLID"}, Join.LEFT_JOIN);
            subQuery.addJoin(subJoin1);
            Join subJoin2 = new Join("NCMFVCVETOREFLINKS", "VULNERABLEDEVICES", new String[]{"VULID"}, new String[]{"VULID"}, Join.LEFT_JOIN);
            subQuery.addJoin(subJoin2);
            Criteria exploitCri = new Criteria(new Column("NCMFVREFERENCELINKS", "URL"), "*exploit-db*", Criteria.LIKE);
            subQuery.setCriteria(exploitCri.and(resourceCri));
            DataObject dataObject = persistence.get(subQuery);
            Row row;
            if (dataObject.containsTable("NCMFVCVETOREFLINKS")) {
                Iterator iterator = dataObject.getRows("NCMFVCVETOREFLINKS");
                while (iterator.hasNext()) {
                    row = (Row) iterator.next();
                    vulIdList.add((Long) row.get("VULID"));
                }
            }
            Criteria oldCri = sq.getCriteria();
            sq.setCriteria(oldCri.and(new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "VULID"), vulIdList.toArray(), Criteria.IN)));
        }
        HashMap<Long, String> summaryMap = RESTApiQueryUtil.getInstance().getFirmVulSummaryDetails(resourceCri);
        try {
            if (jqParams.ctx.getSortColumn() != null) {
                sq.addSortColumn(jqParams.ctx.getSortColumn());
            } else {
                sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "BASESCORE2", false));
            }
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "CVEID", true));
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                String cveId = ds.getAsString("CVEID");
                String url = ds.getAsString("URL");
                if (cveDetails.containsKey(cveId)) {
                    if (url != null) {
                        HashMap detMap = cveDetails.get(cveId);
                        ArrayList prevUrl = (ArrayList) detMap.get("URL");
                        prevUrl.add(url);
                        detMap.put("URL", prevUrl);
                        cveDetails.put(cveId, detMap);
                    }
                } else {
                    HashMap detMap = new HashMap();
                    detMap.put("SEVERITY", ds.getAsString("SEVERITYNAME"));
                    detMap.put("BASESCORE", ds.getValue("BASESCORE2"));
                    detMap.put("PUBLISHED_DATE", RESTApiQueryUtil.getInstance().getDateFromEpoch(ds.getAsLong("PUBLISHED_DATE")));
                    detMap.put("LAST_UPDATED_DATE", RESTApiQueryUtil.getInstance().getDateFromEpoch(ds.getAsLong("LAST_UPDATED_DATE")));
                    ArrayList urlList = new ArrayList();
                    if (url != null) {
                        urlList.add(url);
                    }
                    detMap.put("URL", urlList);
                    detMap.put("VULID", ds.getValue("VULID"));
                    cveDetails.put(cveId, detMap);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception getFirmVulDeviceCveTable is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        if (!cveDetails.isEmpty()) {
            for (String cve : cveDetails.keySet()) {
                HashMap currMap = new HashMap();
                HashMap detMap = cveDetails.get(cve);
                ArrayList rowList = new ArrayList();
                rowList.add(cve);
                rowList.add(detMap.get("BASESCORE"));
                rowList.add(detMap.get("SEVERITY"));
                rowList.add(detMap.get("PUBLISHED_DATE"));
                rowList.add(detMap.get("LAST_UPDATED_DATE"));
                rowList.add(detMap.get("URL"));
                rowList.add(summaryMap.get(detMap.get("VULID")));
                currMap.put("cell", rowList);
                toRet.add(currMap);
            }
        }
        details.put("rows", toRet);
        params.resp.sendMapResponse(params, details);
    }

    public void getFirmVulVersionSeverityStatus(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, firmVulVersionSeverityStatus(params));
    }

    public Map firmVulVersionSeverityStatus(ApiRequestParams params) throws Exception{

            HashMap countMap = RESTApiQueryUtil.getInstance().getFirmVulVersionBasedSevCount(Long.valueOf(params.request.getParameter("DG_ID")),Long.valueOf(params.csUId), true);
            // The counts are read without null checks. A severity missing from countMap is sent as
            // null in both details and the widget data.
            Long criticalCount = (Long)countMap.get("Critical"), importantCount = (Long)countMap.get("Important");
            Long moderateCount = (Long)countMap.get("Moderate"), lowCount = (Long)countMap.get("Low");
             HashMap details = new HashMap();
             details.put("criticalCveCount", criticalCount);
             details.put("importantCveCount", importantCount);
             details.put("moderateCveCount", moderateCount);
             details.put("lowCveCount", lowCount);
             // Each widget entry is a list of label, count and colour. The colour order must match
             // the Color array built below.
             JSONArray widgetJson = new JSONArray( ), resultJSON = null;
             resultJSON = new JSONArray();
             resultJSON.put(NmsUtil.GetString("opu.common.CRITICAL"));
             resultJSON.put(criticalCount);
             resultJSON.put("#F34848");
             widgetJson.put(resultJSON);

             resultJSON = new JSONArray();
             resultJSON.put("Important");
             resultJSON.put(importantCount);
             resultJSON.put("#FAAD5A");
             widgetJson.put(resultJSON);

             resultJSON = new JSONArray();
             resultJSON.put("Moderate");
             resultJSON.put(moderateCount);
             resultJSON.put("#FFE89E");
             widgetJson.put(resultJSON);

             resultJSON = new JSONArray();
             resultJSON.put("Low");
             resultJSON.put(lowCount);
             resultJSON.put("#AC4CAB");
             widgetJson.put(resultJSON);

             details.put("Data", widgetJson);
             details.put("totalCount", countMap.get("totalCount"));
              details.put("Label", NmsUtil.GetString("ncm.firmvuln.firmversions.count"));
             details.put("DescriptionName", NmsUtil.GetString("ncm.firmvuln.firmversions.title"));
             JSONArray colorJson = new JSONArray();
            colorJson.put("#F34848");
            colorJson.put("#FAAD5A");
            colorJson.put("#FFE89E");
            colorJson.put("#AC4CAB");
            details.put("Color", colorJson);

            HashMap exploitCountMap = (HashMap)countMap.get("exploitCountMap");
            // Any severity with no exploits falls back to 0 through getOrDefault. This requires
            // exploitCountMap itself to be present in countMap.
            details.put("exploitCriticalCount", exploitCountMap.getOrDefault("Critical",0));
            details.put("exploitImportantCount", exploitCountMap.getOrDefault("Important",0));
            details.put("exploitModerateCount", exploitCountMap.getOrDefault("Moderate",0));
            details.put("exploitLowCount", exploitCountMap.getOrDefault("Low",0));
            return details;
    }

    public void getFirmVulVersionDashTable(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{

        HashMap details = new HashMap();
        JQGridRequestParams jqParams = (JQGridRequestParams)params;
        details.put("page", jqParams.ctx.pageNumber);
        boolean isHighSev = false;
        String severity = params.request.getParameter("SEVERITY");
        ArrayList toRet = new ArrayList();
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        Column vendorCol = new Column("NCMVendor", "VENDORNAME");
        Column versionCol = new Column("NCMResource", "OSVERSION");
        Column resourceIdCol = new Column("VULNERABLEDEVICES", "RESOURCEID");
        Column vendorIdCol = new Column("NCMVendor", "VENDORID");
        Column vulid = new Column("VULNERABLEDEVICES","VULID");
        SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
        sq.addSelectColumn(vendorCol);
        sq.addSelectColumn(versionCol);
        sq.addSelectColumn(resourceIdCol);
        sq.addSelectColumn(vendorIdCol);
        sq.addSelectColumn(vulid);

        try{
            // The device group filter is only added when DG_ID is present. Any failure while
            // resolving the group is printed and skipped, and the query then goes on without the
            // group filter.
            if(params.request.getParameter("DG_ID")!=null){
                Long dg_id = Long.valueOf(params.request.getParameter("DG_ID"));
                long queryId = DeviceChooserUtil.getInstance().getDeviceGroupSelectQueryID(dg_id);
                List resIdList = DeviceChooserUtil.getInstance().getAssociatedResourceIdsUsingSQForUser(Long.valueOf(queryId), Long.valueOf(params.csUId));
                // Operator 8 is used throughout this class with an array of values, as an "in
                // list" match on resource IDs.
                Criteria dgCriteria = new Criteria(new Column("NCMResource","RESOURCEID"),(Long[])resIdList.toArray(new Long[resIdList.size()]),8);
                sq.setCriteria(dgCriteria);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(Long.valueOf(params.csUId));
        // Rows are limited to resources the user can access. If the user has no resources, the
        // array is empty.
        Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
        // Combines this check with the device group criteria, if any. Search, severity, time and
        // state filters are joined in later.
        sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(),resourceIdCri, null));

        Criteria searchCriteria = jqParams.ctx.getSearchCriteria();

        Join join1 = new Join("VULNERABLEDEVICES", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"},2);
        sq.addJoin(join1);
        Join join2 = new Join("NCMResource","NCMResourcesInfo",new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"},2);
        sq.addJoin(join2);
        Join join3 = new Join("NCMResourcesInfo","NCMVendorDevice",new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"},2);
        sq.addJoin(join3);
        Join join4 = new Join("NCMVendorDevice","NCMVendor",new String[]{"VENDORID"}, new String[]{"VENDORID"},2);
        sq.addJoin(join4);
        Join join6 = new Join("VULNERABLEDEVICES","NCMFVVULNERABILITYDETAILS",new String[]{"VULID"},new String[]{"VULID"},2);
        sq.addJoin(join6);
        Join join7 = new Join("NCMFVVULNERABILITYDETAILS","NCMFVSeverityDetails",new String[]{"SEVERITYID"},new String[]{"SEVERITYID"},2);
        sq.addJoin(join7);
        // With no SEVERITY parameter, the query joins the per-device severity holder. isHighSev
        // then tells getCriFirmVulnDet to filter on that table rather than on a single severity.
        if(severity == null)
        {
            Join join5 = new Join("NCMResource","NCMFirmVulDeviceSeverityHolder",new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"},2);
            sq.addJoin(join5);
            isHighSev = true;
        }

        // The search and severity criteria are merged with the criteria built so far. They are not
        // a replacement, so the access and group limits still apply.
        sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(searchCriteria,RESTApiQueryUtil.getInstance().getCriFirmVulnDet(params.request, severity,Long.valueOf(params.csUId), isHighSev),sq.getCriteria()));
        if(jqParams.ctx.getSortColumn() != null){
            sq.addSortColumn(jqParams.ctx.getSortColumn());
        }else{
            sq.addSortColumn((new SortColumn("NCMVendor","VENDORNAME",true)));
        }
        // Adding the criteria for time duration
       if(params.request.getParameter("TIME_DURATION") != null){
           Criteria timeCriteria = NCMReportsQueryUtil.getFvTimeCriteria(req,"VULNERABLEDEVICES","DISCOVERYTIME");
           sq.setCriteria(RESTApiQueryUtil.getCriteria(sq.getCriteria(),timeCriteria));
       }

       // Applied last, after all criteria are set, so the state filter operates on the final
       // criteria of the query.
       NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);

       // Both maps are LinkedHashMaps, so table rows keep the order in which keys first appear.
       // That follows the sort column added above.
       LinkedHashMap<String,HashSet> vulnDetails = new LinkedHashMap<>();
       LinkedHashMap<String,HashSet> devicesDet = new LinkedHashMap<>();

        try{
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq,conn);
            while(ds.next()){
                String vendorNameStr = ds.getAsString("VENDORNAME");
                String osVersionStr = ds.getAsString("OSVERSION");
                // Rows are grouped by vendor and OS version joined with "__". The loop below
                // splits the key back on that same separator, so both places must change together.
                String key = vendorNameStr+"__"+osVersionStr;

                // Each group keeps sets, so a VULID or RESOURCEID that repeats across joined rows
                // is counted once. The counts become distinct vulnerabilities and distinct devices
                // per vendor and version.
                HashSet vulnList = new HashSet();
                if(vulnDetails.containsKey(key))
                    vulnList = vulnDetails.get(key);
                vulnList.add(ds.getAsLong("VULID"));
                vulnDetails.put(key, vulnList);

                HashSet deviceList = new HashSet();
                if(devicesDet.containsKey(key))
                    deviceList = devicesDet.get(key);
                deviceList.add(ds.getAsLong("RESOURCEID"));
                devicesDet.put(key,deviceList);


            }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception getFirmVulVersionDashTable is:", e);
            e.printStackTrace();
        }finally{
        NCMServerUtil.closeDataSet(ds);
        NCMServerUtil.closeConnection(conn);
    }

    // Every key in devicesDet is also in vulnDetails, because the loop above fills both maps for
    // each row. The vulnDetails lookup below therefore never returns null.
    if(!devicesDet.isEmpty()){
        for(String key : devicesDet.keySet()){
            HashMap currMap = new HashMap();
            // The limit of -1 keeps trailing empty strings, so a key whose OS version is empty
            // still splits into two parts and val[1] exists. A vendor name that itself contains
            // "__" would split at the wrong place.
            String val[] = key.split("__", -1);
            ArrayList rowList = new ArrayList();
            rowList.add(val[0]);
            rowList.add(val[1]);
            rowList.add((int)(vulnDetails.get(key).size()));
            rowList.add((int)(devicesDet.get(key).size()));
            currMap.put("cell",rowList);
            toRet.add(currMap);
        }
    }
    List finalModList = new ArrayList();

    try{
        int totalRec = toRet.size();
        jqParams.ctx.processPagingContext(totalRec);
        details.put("records",String.valueOf(totalRec));
        details.put("total",jqParams.ctx.totalPages);
        Range range = jqParams.ctx.getRange();
        int startInd=range.getStartIndex();
        int totalObjects=range.getNumberOfObjects();
        int lastInd=startInd-1+totalObjects;
        int listSize = toRet.size();
        // Converts the one-based paging range to a subList window, and clamps the end to the list
        // size so the last page can be short. Example: start 21 with 20 objects gives subList(20,
        // 40), or subList(20, 33) when only 33 rows exist. If the start lies past the end, subList
        // throws, the empty catch swallows it, and "rows" goes out as an empty list.
        finalModList = toRet.subList(startInd-1,lastInd>listSize?listSize:lastInd);
    }catch(Exception e){}

    details.put("rows",finalModList);

    params.resp.sendMapResponse(params, details);

    }

    public void getFirmVulHighVulDeviceDashTable(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{

        HashMap finalRowsMap = new HashMap();
        HashMap eachRowMap = new HashMap();
        LinkedList ListOfHashMaps = new LinkedList();
        List currRowList = new ArrayList();

        JQGridRequestParams jqParams = (JQGridRequestParams)params;
        finalRowsMap.put("page", jqParams.ctx.pageNumber);
        Long loginId = (Long)params.csUId;

        try{

            Column resourceNameCol =new Column("NCMResource","RESOURCENAME");
            Column vendorNameCol = new Column("NCMVendor","VENDORNAME");
            Column osVerCol = new Column("NCMResource","OSVERSION");
            Column rIdCol = new Column("NCMResource","RESOURCEID");

             SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
             sq.addSelectColumn(resourceNameCol);
             sq.addSelectColumn(vendorNameCol);
             sq.addSelectColumn(osVerCol);
             sq.addSelectColumn(rIdCol);


            Join join1 = new Join("VULNERABLEDEVICES", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"},2);
            sq.addJoin(join1);

            Join join2 = new Join("VULNERABLEDEVICES","NCMResourcesInfo",new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"},2);
            sq.addJoin(join2);

            // Joins to vendor tables use type 1, while others use 2. A device without a vendor
            // mapping is then handled differently from one missing the required tables.
            Join join3 = new Join("NCMResourcesInfo","NCMVendorDevice",new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"},1);
            sq.addJoin(join3);

            Join join4 = new Join("NCMVendorDevice","NCMVendor",new String[]{"VENDORID"}, new String[]{"VENDORID"},1);
            sq.addJoin(join4);

            Join join6 = new Join("NCMResource","NCMFirmVulDeviceSeverityHolder",new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"},2);
            sq.addJoin(join6);

             Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
             Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), 8);

            // Paging is pushed into the query here, sorted by resource name. finalRowsMap receives
            // the paging fields, unlike the in-memory paging in getFirmVulVersionDashTable.
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMResource", jqParams, finalRowsMap, new Column("NCMResource", "RESOURCENAME"), true);
            List list = new ArrayList();
            list.add(resourceNameCol);
            list.add(vendorNameCol);
            list.add(osVerCol);
            list.add(rIdCol);
            // Groups by device, so COUNT is the number of vulnerability rows per device. It is not
            // a distinct count.
            sq.setGroupByClause(new GroupByClause(list));
            Column countColumn = new Column("VULNERABLEDEVICES", "VULID").count();
            countColumn.setColumnAlias("COUNT");
            sq.addSelectColumn(countColumn);


            Connection conn = null;
            DataSet ds = null;
            RelationalAPI relapi = RelationalAPI.getInstance();
            String[] highSevArr = {"Critical", "Important"};
            // Only devices whose held severity is Critical or Important are listed.
            Criteria highSevCri = new Criteria(new Column("NCMFirmVulDeviceSeverityHolder", "SEVERITY"), highSevArr, 8, false);
            sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(),highSevCri,resourceIdCri));

            NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
            try
            {
                conn = relapi.getConnection();
                ds = relapi.executeQuery(sq, conn);
                while(ds.next())
                {
                    eachRowMap=new HashMap();
                    currRowList=new ArrayList();
                    currRowList.add(ds.getValue("RESOURCEID"));
                    currRowList.add(ds.getValue("RESOURCENAME"));
                    currRowList.add(ds.getValue("VENDORNAME"));
                    currRowList.add(ds.getValue("OSVERSION"));
                    // The cast assumes the database returns COUNT as an Integer. Another numeric
                    // type would throw, and the error would be caught and printed.
                    currRowList.add((Integer)ds.getValue("COUNT"));
                    eachRowMap.put("cell",currRowList);
                    ListOfHashMaps.add(eachRowMap);

                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                 NCMServerUtil.closeDataSet(ds);
                 NCMServerUtil.closeConnection(conn);
            }
            finalRowsMap.put("rows", ListOfHashMaps);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception in getFirmwareVulnerabilityDashBoardTable==> "+e);
            e.printStackTrace();
        }

        params.resp.sendMapResponse(params, finalRowsMap);
    }

    public void getFirmVulDashDataCount(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{

        HashMap details = new HashMap();
        Long loginId = (Long)params.csUId;

        Connection conn = null;
        DataSet ds = null;
        RelationalAPI relapi = RelationalAPI.getInstance();
        SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
        sq.addSelectColumn(new Column("VULNERABLEDEVICES","RESOURCEID"));
        sq.addSelectColumn(new Column("VULNERABLEDEVICES","VULID"));

        Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
        Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
        sq.setCriteria(resourceIdCri);

        // Sets give the number of distinct vulnerabilities and distinct affected devices across
        // all visible rows.
        HashSet<Long> vulIdList = new HashSet<>();
        HashSet<Long> resourceIdList = new HashSet<>();

        NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
        try{
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq,conn);
            while(ds.next()){
                vulIdList.add(ds.getAsLong("VULID"));
                resourceIdList.add(ds.getAsLong("RESOURCEID"));
            }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception in getFirmVulDashDataCount==> "+e);
            e.printStackTrace();
        }finally{
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        details.put("vulerabilityCount",vulIdList.size());
        details.put("deviceCount",resourceIdList.size());
        details.put("exploitCount",NCMFirmwareVulnerabilityUtil.getInstance().getExploitableVuln(loginId).size());

        params.resp.sendMapResponse(params, details);
    }

    public void getFirmVulDiscoverDashWidgetCount(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{

        HashMap details = new HashMap();
        Long loginId = (Long)params.csUId;
        Long totalCount = 0l;
        SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
        // Counts distinct VULIDs, so a vulnerability found on several devices is counted once.
        Column countCol = (new Column("VULNERABLEDEVICES","VULID")).distinct().count();
        countCol.setColumnAlias("count");
        sq.addSelectColumn(countCol);
        Criteria timeCri = NCMReportsQueryUtil.getFvTimeCriteria(req,"VULNERABLEDEVICES","DISCOVERYTIME");
        // When the request carries no time range, the count defaults to the last 7 days. Operators
        // 4 and 6 bound DISCOVERYTIME from the start and end of that window. getTimeDuration is
        // expected to return "start,end" in epoch milliseconds, which are passed to Timestamp.
        if(timeCri == null){
            HashMap map = new HashMap();
            map.put("IS_PREDEFINED", true);
            map.put("PREDEFINED_TIME", "last_7_days");
            String timeDuration = RESTApiQueryUtil.getInstance().getTimeDuration(map);
            String[] values = timeDuration.split(",");
            Long startTime = Long.parseLong(values[0]);
            Long endTime = Long.parseLong(values[1]);
            timeCri = new Criteria(new Column("VULNERABLEDEVICES","DISCOVERYTIME"), new Timestamp(startTime), 4);
            timeCri = timeCri.and(new Criteria(new Column("VULNERABLEDEVICES","DISCOVERYTIME"), new Timestamp(endTime), 6));
        }

        Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
        Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
        sq.setCriteria(RESTApiQueryUtil.getCriteria(sq.getCriteria(),resourceIdCri,timeCri));
        NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try{
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq,conn);
            // An aggregate query returns one row. If the query fails, the count stays 0.
            if(ds.next()){
               totalCount =  ds.getAsLong("count");
            }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE,"#### NCM FV Exception getFirmVulDiscoverDashWidgetCount details==>"+e);
            e.printStackTrace();
        }finally{
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        details.put("VulCount",totalCount);
        params.resp.sendMapResponse(params,details);
}
    public void requestFirmVulDataUpdate(ApiRequestParams params,HttpServletRequest req,HttpServletResponse res) throws Exception {
            // Delegates to the inherited requestVulDataUpdate and sends its map as the response.
            params.resp.sendMapResponse(params,requestVulDataUpdate(params));
    }

	private HashMap requestVulDataUpdate(ApiRequestParams params)throws Exception
	{
		HashMap result = new HashMap();
		boolean isSuccess = true;
		String msg = NmsUtil.GetString("ncm.firmvuln.VulnDataRequested");
		// Without primary mail server settings the request is refused before any device data is
		// gathered.
		if(!NmsUtil.hasPrimaryMailServerSettings()){
			result.put("isSuccess",false);
			result.put("msg",NmsUtil.GetString("jsp.ncm.reports.eol.request.mailserver"));
			return result;
		}
		try {
			HashSet<HashMap> devicesInfo = NCMFirmwareVulnerabilityUtil
					.getInstance().getAllDevicesInfo();
			// No eligible devices means there is nothing to send, so the request fails with its
			// own message.
			if (devicesInfo.isEmpty()) {
				result.put("isSuccess",false);
				result.put("msg",NmsUtil.GetString("ncm.fv.request.data.no.valid.device.msg"));
				return result;
			}
	
			// The argument types must match the parameters of shareDeviceInfoToNCM, which the
			// scheduler looks up by name.
			Class argumentTypes[] = new Class[] { HashSet.class };
			Object arguments[] = new Object[] { devicesInfo };
			// The upload runs later on the firmware-vulnerability executor. isSuccess only means
			// the task was scheduled.
			NCMMethodScheduler
					.builder(NCMFirmwareVulnerabilityUtil.class,
							"shareDeviceInfoToNCM")
					.setArgumentTypes(argumentTypes)
					.setArguments(arguments)
					.setExecutor(
							NCMFirmwareVulnerabilityUtil
									.getScheduledExecutor()).schedule();

		} catch (Exception e) {
			isSuccess = false;
			msg = NmsUtil.GetString("jsp.ncm.reports.eol.request.failure");
			e.printStackTrace();
		}
		result.put("isSuccess",isSuccess);
		result.put("msg",msg);
		return result;
	}
	
	/**
	 * Builds an HTML request text. Vendor, product and version lines are left out when they are
	 * null or empty.
	 */
	private String getVulDataReqMsg(String vendor, String product, String version) {
		StringBuilder sb = new StringBuilder();
		sb.append("Hi Team,<br>");
		sb.append("Please update the Vulnerability Data for <br>");
		if (vendor != null && vendor.length() > 0) {
			sb.append("vendor - " + vendor + " <br>");
		}
		if (product != null && product.length() > 0) {
			sb.append("product - " + product + " <br>");
		}
		if (version != null && version.length() > 0) {
			sb.append("version - " + version + " <br>");
		}
		sb.append("Thank you.<br>");
		return sb.toString();
	}

	public void getFirmVulnExposedDevicesList(ApiRequestParams params,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		HashMap details = new HashMap();
		Long loginId = params.csUId;
		LinkedList ListOfHashMaps = new LinkedList();
		String severity = params.request.getParameter("SEVERITY");
		JQGridRequestParams jqParams = (JQGridRequestParams) params;
		try {
			// Central mode needs both a valid installation and server role 1. It decides whether
			// probe names are added to the rows.
			boolean isCentral = NCMEEUtil.getInstance().isValidInstallation()
					&& NmsUtil.getServerRole() == 1;
			Column rIdCol = new Column("NCMResource", "RESOURCEID");
			Column resourceNameCol = new Column("NCMResource", "RESOURCENAME");
			Column seriesCol = new Column("NCMResource", "SERIES");
			Column modelCol = new Column("NCMResource", "MODEL");
			Column vendorNameCol = new Column("NCMVendor", "VENDORNAME");
			Column osVerCol = new Column("NCMResource", "OSVERSION");

			SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
			sq.addSelectColumn(rIdCol);
			sq.addSelectColumn(resourceNameCol);
			sq.addSelectColumn(vendorNameCol);
			sq.addSelectColumn(seriesCol);
			sq.addSelectColumn(modelCol);
			sq.addSelectColumn(osVerCol);

			Join join1 = new Join("VULNERABLEDEVICES", "NCMResource",
					new String[] { "RESOURCEID" },
					new String[] { "RESOURCEID" }, 2);
			sq.addJoin(join1);

			Join join2 = new Join("VULNERABLEDEVICES", "NCMResourcesInfo",
					new String[] { "RESOURCEID" },
					new String[] { "RESOURCEID" }, 2);
			sq.addJoin(join2);

			Join join3 = new Join("NCMResourcesInfo", "NCMVendorDevice",
					new String[] { "DEVICETEMPLATEID" },
					new String[] { "DEVICETEMPLATEID" }, 1);
			sq.addJoin(join3);

			Join join4 = new Join("NCMVendorDevice", "NCMVendor",
					new String[] { "VENDORID" }, new String[] { "VENDORID" },
					1);
			sq.addJoin(join4);

			Join join6 = new Join("VULNERABLEDEVICES",
					"NCMFVVULNERABILITYDETAILS", new String[] { "VULID" },
					new String[] { "VULID" }, 1);
			sq.addJoin(join6);
			Join join7 = new Join("NCMFVVULNERABILITYDETAILS",
					"NCMFVSeverityDetails", new String[] { "SEVERITYID" },
					new String[] { "SEVERITYID" }, 2);
			sq.addJoin(join7);

			Map resourceMap = NCMUserMgmtUtil.getInstance()
					.getAvailableResourcesInfoForUser(loginId);
			// Only resources available to this user are returned. If the user has none, the IN
			// list is empty.
			Criteria resourceIdCri = new Criteria(new Column(
					"VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet()
					.toArray(), 8);
			sq.setCriteria(resourceIdCri);
			List list = new ArrayList();
			list.add(rIdCol);
			list.add(resourceNameCol);
			list.add(vendorNameCol);
			list.add(seriesCol);
			list.add(modelCol);
			list.add(osVerCol);
			// Every selected non-aggregate column is grouped, so COUNT is the number of
			// vulnerability rows per device.
			sq.setGroupByClause(new GroupByClause(list));
			Column countColumn = new Column("VULNERABLEDEVICES", "VULID")
					.count();
			countColumn.setColumnAlias("COUNT");
			sq.addSelectColumn(countColumn);
			
			NCMDataSetHandler ds = null;

			Criteria timeCriteria = null;
			if (params.request.getParameter("TIME_DURATION") != null) {
				timeCriteria = NCMReportsQueryUtil.getFvTimeCriteria(req,
						"VULNERABLEDEVICES", "DISCOVERYTIME");
			}
			// The time criterion is only built when TIME_DURATION is sent; otherwise null is
			// passed along with the other criteria.
			sq.setCriteria(RESTApiQueryUtil.getCriteria(
					sq.getCriteria(),
					RESTApiQueryUtil.getInstance().getCriFirmVulnDet(
							params.request, severity, params.csUId, false),
					timeCriteria));
			NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(
					sq);
			// Paging and the total count go into details, using RESOURCENAME as the paging column.
			RESTApiQueryUtil.getInstance().addPagingContextDetails(sq,
					"NCMResource", jqParams, details,
					new Column("NCMResource", "RESOURCENAME"), true);
			try {
				ds = NCMDataSource.getInstance().executeQuery(sq);
				while (ds.next()) {
					HashMap eachRowMap = new HashMap();
					ArrayList currRowList = new ArrayList();
					Long rsId = ds.getAsLong("RESOURCEID");
					currRowList.add(rsId);
					currRowList.add(ds.getValue("RESOURCENAME"));
					currRowList.add(ds.getValue("VENDORNAME"));
					currRowList.add(ds.getValue("OSVERSION"));
					currRowList.add(ds.getValue("SERIES"));
					currRowList.add(ds.getValue("MODEL"));
					// COUNT is read as Integer. The cell order here (ID, name, vendor, OS version,
					// series, model, count) must match the grid's columns.
					currRowList.add((Integer) ds.getValue("COUNT"));
					// The probe name is added as an extra last cell only on a central
					// installation, so the row width depends on the server role.
					if (isCentral) {
						currRowList.add(NCMEEUtil.getInstance()
								.getProbeForDevice(String.valueOf(rsId)));
					}
					eachRowMap.put("cell", currRowList);
					ListOfHashMaps.add(eachRowMap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ds.close();
			}
			details.put("rows", ListOfHashMaps);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,
					"Exception in getFirmwareVulnerabilityDashBoardTable==> "
							+ e);
			e.printStackTrace();
		}
		// A response is always sent. After an error, details may hold no rows key or only the
		// paging fields.
		params.resp.sendMapResponse(params, details);
		return;

	}

	public void getFirmVulExposedDeviceVul(ApiRequestParams params,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		HashMap details = new HashMap();
		LinkedList ListOfHashMaps = new LinkedList();
		JQGridRequestParams jqParams = (JQGridRequestParams) params;
		// A missing or non-numeric rsId throws NumberFormatException here, outside the try. In
		// that case no response map is sent.
		Long rsId = Long.valueOf(params.request.getParameter("rsId"));
		String severity = params.request.getParameter("SEVERITY");
		Long loginId = params.csUId;
		try {
			SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
			sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"));
			sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "BASESCORE2"));
			sq.addSelectColumn(new Column("NCMFVSeverityDetails", "SEVERITYID"));
			sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "VULID"));
			Join join1 = new Join("VULNERABLEDEVICES",
					"NCMFVVULNERABILITYDETAILS", new String[] { "VULID" },
					new String[] { "VULID" }, 2);
			sq.addJoin(join1);
			Join join2 = new Join("NCMFVVULNERABILITYDETAILS",
					"NCMFVSeverityDetails", new String[] { "SEVERITYID" },
					new String[] { "SEVERITYID" }, 2);
			sq.addJoin(join2);
			RESTApiQueryUtil.getInstance().addSqlVulType(sq);	
			Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES",
					"RESOURCEID"), rsId, 0);
			NCMDataSetHandler ds = null;
			// The client's sort column comes first when given; otherwise rows sort by BASESCORE2
			// descending. CVEID ascending is added afterwards as a tie-break.
			if(jqParams.ctx.getSortColumn()!=null){
				sq.addSortColumn(jqParams.ctx.getSortColumn());
			}
			else {
				sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS",
				"BASESCORE2", false));
			}
			Map resourceMap = NCMUserMgmtUtil.getInstance()
			.getAvailableResourcesInfoForUser(loginId);
			Criteria rsIdCri = new Criteria(new Column(
					"VULNERABLEDEVICES", "RESOURCEID"),
			resourceMap.keySet().toArray(), 8);
			sq.setCriteria(rsIdCri);
			// The user's resource list, the severity and vulnerability filters, and the
			// single-device criterion are combined into one criteria.
			sq.setCriteria(RESTApiQueryUtil.getCriteria(
					sq.getCriteria(),
					RESTApiQueryUtil.getInstance().getCriFirmVulnDet(
							params.request, severity, params.csUId, false),
					resourceIdCri));
			sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS",
			"CVEID", true));
			NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
			LinkedHashMap<String, Object> cveDet = new LinkedHashMap<String, Object>();			
			HashSet<Long> exploitableVuln = NCMFirmwareVulnerabilityUtil.getInstance().getExploitableVuln(loginId);
			try {
				ds = NCMDataSource.getInstance().executeQuery(sq);
				while (ds.next()) {
					String cve = ds.getAsString("CVEID"), vulType = ds.getAsString("TYPENAME");
					HashMap cveDetMap = new HashMap();
					HashSet vulTypeList = new HashSet();
					// A CVE can come back once per vulnerability type because of the type join.
					// Repeated rows are merged into the first map, and that map keeps the first
					// row's score, severity and exploit flag.
					if(cveDet.containsKey(cve)){
						cveDetMap = (HashMap) cveDet.get(cve);
						Object object = cveDetMap.get("VULTYPE");
						// VULTYPE is only stored once a non-null type has been seen, so it may
						// still be absent here.
						vulTypeList = (HashSet)( object== null?new HashSet():object);
					}else{
						cveDetMap.put("CVEID",ds.getValue("CVEID"));
						cveDetMap.put("BASESCORE",ds.getValue("BASESCORE2"));
						cveDetMap.put("SEVERITY",ds.getValue("SEVERITYID"));						
						cveDetMap.put("EXPLOIT",
								exploitableVuln.contains(ds.getAsLong("VULID")));
					}
					if(vulType != null){ //vulnerability type may be null
						vulTypeList.add(vulType);
						cveDetMap.put("VULTYPE",vulTypeList);
					}
					// Putting an existing key back into a LinkedHashMap keeps its original
					// position, so rows stay in first-seen sort order.
					cveDet.put(cve, cveDetMap);
				}
				for (String cve : cveDet.keySet()) {
					HashMap eachRowMap = (HashMap) cveDet.get(cve);
					ListOfHashMaps.add(eachRowMap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ds.close();
			}
			details.put("rows", ListOfHashMaps);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,
					"Exception in getFirmwareVulnerabilityDashBoardTable==> "
							+ e);
			e.printStackTrace();
		}
		params.resp.sendMapResponse(params, details);
		return;

	}

	public void getFirmVulVersionSubTable(ApiRequestParams params,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		HashMap details = new HashMap();
		LinkedList ListOfHashMaps = new LinkedList();
		JQGridRequestParams jqParams = (JQGridRequestParams) params;
		String osVersion = params.request.getParameter("osVer");
		String vendor = params.request.getParameter("vendor");
		String severity = params.request.getParameter("SEVERITY");
		try {
			// This base query already holds device, vendor and vulnerability columns. The criteria
			// below narrow it to one OS version and vendor.
			SelectQuery sq = RESTApiQueryUtil.getInstance().getVulnDetailsSq(false);
			RESTApiQueryUtil.getInstance().addSqlVulType(sq);
			Criteria osVerCri = new Criteria(new Column("NCMResource",
					"OSVERSION"), osVersion, 0);
			Criteria vendorCri = new Criteria(new Column("NCMVendor",
					"VENDORNAME"), vendor, 0);
			sq.setCriteria(RESTApiQueryUtil.getCriteria(sq.getCriteria(),
					osVerCri, vendorCri));
			Map resourceMap = NCMUserMgmtUtil.getInstance()
					.getAvailableResourcesInfoForUser(params.csUId);
			Criteria rsIdCri = new Criteria(new Column("NCMResource",
					"RESOURCEID"), resourceMap.keySet().toArray(), 8);
			// Each step wraps the accumulated criteria, so the version, vendor, user-resource and
			// severity filters all apply.
			sq.setCriteria(RESTApiQueryUtil.getCriteria(sq.getCriteria(),
					rsIdCri, null));
			Criteria vuldtlCri1 = RESTApiQueryUtil.getInstance().getCriFirmVulnDet(
					params.request, severity, params.csUId, false);
			sq.setCriteria(RESTApiQueryUtil.getCriteria(sq.getCriteria(),
					vuldtlCri1, null));
			
			Connection conn = null;
			DataSet ds = null;
			RelationalAPI relapi = RelationalAPI.getInstance();
			if(jqParams.ctx.getSortColumn()!=null){
				sq.addSortColumn(jqParams.ctx.getSortColumn());
			}
			else {
				sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS",
				"BASESCORE2", false));
			}
			sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS",
			"CVEID", true));
			NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
			LinkedHashMap<String, Object> cveDet = new LinkedHashMap<String, Object>();	
			HashMap resHostMap = new HashMap();
			LinkedHashSet<String> orderedCveResid = new LinkedHashSet<String>();
			
			boolean isCentral = NCMEEUtil.getInstance().isValidInstallation()
			&& NmsUtil.getServerRole() == 1;
			
			// Exploitability here is looked up with params.userId, while the other handlers use
			// csUId. A userId that is not numeric throws before the query runs.
			HashSet<Long> exploitableVuln = NCMFirmwareVulnerabilityUtil.getInstance().getExploitableVuln(Long.valueOf(params.userId));
			try {
				conn = relapi.getConnection();
				ds = relapi.executeQuery(sq, conn);
				while (ds.next()) {
					String cve = ds.getAsString("CVEID"), vulType = ds.getAsString("TYPENAME");
					HashMap cveDetMap = new HashMap();
					HashSet vulTypeList = new HashSet();
					Long rsId = ds.getAsLong("RESOURCEID");
					// Rows are keyed by CVE and device together, so one CVE found on two devices
					// gives two rows. For example, CVE "C" on resource 42 becomes the key "C__42".
					String cveRsidKey = cve+"__"+String.valueOf(rsId);
					// This set keeps the order in which each key was first seen, which is the sort
					// order of the query. Rows are emitted in that order, so the client's sort
					// column and the CVEID tie-break are preserved.
					orderedCveResid.add(cveRsidKey);
					// The vulnerability-type join can return one row per type for the same key.
					// Later rows only add their type, and the scores, severity and device fields
					// come from the first row.
					if(cveDet.containsKey(cveRsidKey)){
						cveDetMap = (HashMap) cveDet.get(cveRsidKey);
						Object object = cveDetMap.get("VULTYPE");
						vulTypeList = (HashSet)( object== null?new HashSet():object);
					}else{
						cveDetMap.put("CVEID",cve);
						cveDetMap.put("BASESCORE",ds.getValue("BASESCORE2"));
						cveDetMap.put("SEVERITY",ds.getValue("SEVERITYID"));	
						cveDetMap.put("EXPLOIT",
								exploitableVuln.contains(ds.getAsLong("VULID")));
						cveDetMap.put("resourceID", rsId);		
						cveDetMap.put("SERIES", ds.getValue("SERIES"));
						cveDetMap.put("MODEL", ds.getValue("MODEL"));	
						cveDetMap.put("IPADDRESS", ds.getValue("ADDRESS"));
					}
					if(vulType != null){ 
						vulTypeList.add(vulType);
						cveDetMap.put("VULTYPE",vulTypeList);
					}
					resHostMap.put(rsId, ds.getAsString("RESOURCENAME"));
					cveDet.put(cveRsidKey, cveDetMap);
				}
				for (String cveRsidKey : orderedCveResid) {
					HashMap eachRowMap = (HashMap) cveDet.get(cveRsidKey);
					String rsid = String.valueOf(eachRowMap.get("resourceID"));
					// The stored map is copied before HOSTNAME and PROBENAME are added, so the
					// entries in cveDet stay as they were. The copy is shallow, so the VULTYPE set
					// is shared with the stored map.
					HashMap clonedMap = (HashMap) eachRowMap.clone();
					// The host name is the last RESOURCENAME seen for this resource ID.
					clonedMap.put("HOSTNAME", resHostMap.get(Long.valueOf(rsid)));
			        if (isCentral) {
						clonedMap.put("PROBENAME", NCMEEUtil.getInstance()
								.getProbeForDevice(rsid));	
					}
					ListOfHashMaps.add(clonedMap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The data set is closed before its connection.
				NCMServerUtil.closeDataSet(ds);
				NCMServerUtil.closeConnection(conn);
			}
			details.put("rows", ListOfHashMaps);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,
					"Exception in getFirmVulVersionSubTable==> "
							+ e);
			e.printStackTrace();
		}
		params.resp.sendMapResponse(params, details);
		return;
	}

	// for device dashboard
	public void getFirmVulnExposedDeviceDashCount(ApiRequestParams params,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		// The device-group flag is always true for the dashboard counts.
		boolean updateDeviceGrp = true;
		Criteria timeCriteria = null;
		if (params.request.getParameter("TIME_DURATION") != null) {
			timeCriteria = NCMReportsQueryUtil.getFvTimeCriteria(req,
					"VULNERABLEDEVICES", "DISCOVERYTIME");
		}
		// The time window is only applied when TIME_DURATION is present; otherwise null is passed.
		params.resp.sendMapResponse(params, RESTApiQueryUtil.getInstance()
				.getFirmVulnExposedDeviceDashCount(params.csUId,
						updateDeviceGrp, timeCriteria));
		return;
	}

	// for device dashboard
	public void getFirmVulnVersionDistDashCount(ApiRequestParams params,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		boolean updateDeviceGrp = true;
		Criteria timeCriteria = null;
		if (params.request.getParameter("TIME_DURATION") != null) {
			timeCriteria = NCMReportsQueryUtil.getFvTimeCriteria(req,
					"VULNERABLEDEVICES", "DISCOVERYTIME");
		}
		params.resp.sendMapResponse(params, RESTApiQueryUtil.getInstance()
				.getFirmVulnVersionDistDashCount(params.csUId,
						updateDeviceGrp, timeCriteria));
		return;
	}
	
	/**
	 * Imports firmware vulnerability state values from an uploaded CSV file
	 * (ip, cve, state per line), applies them to the stored resource and
	 * vulnerability records, writes history entries, records a user audit
	 * and sends the result back to the caller.
	 */
	public void updateFVVulnStates(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
	{
		HashMap response =  new HashMap();
		boolean isSuccess = true;
		boolean isDataAdded = false;
		boolean isPartialUpdate = false;
		String statusMsg = NmsUtil.GetString("ncm.fv.stateimport.audit.success");		
		Timestamp currTimeStamp = new Timestamp(new Date().getTime());

		try{

			InputStream is = null;                                             
			NCMFVInfoModelList dataList = new NCMFVInfoModelList();                

			try{
				HashMap<String,String> dataMap = new HashMap<String,String>();
				ArrayList<String> ipAddressList = new ArrayList<String>();
				HashSet<String> cveList = new HashSet<String>();

				is = RESTApiQueryUtil.getInstance().getFileInputStream(params);
				if(is != null){
					BufferedReader br = new BufferedReader( new InputStreamReader(is));
					String line = br.readLine();

					// Reading stops at the first empty line or end of stream, so rows after a
					// blank line are never read.
					while( line != null && line.length() > 0 ){
						String[] rowArr = line.split(",");  
						// The next line is read before any skip below, so the continue never loops
						// on the same row.
						line = br.readLine();

						// Each row must have exactly three comma-separated fields; a row with a
						// comma inside a field or an extra column is dropped without being logged.
						if(rowArr.length != 3 || NCMFirmVulnCheckerUtil.isEmpty(rowArr[0]) || NCMFirmVulnCheckerUtil.isEmpty(rowArr[1])
								|| NCMFirmVulnCheckerUtil.isEmpty(rowArr[2])){
							continue;
						}

						String ipAddress = rowArr[0].trim();

						String cveid = rowArr[1].trim();

						String state = rowArr[2].trim();

						ipAddressList.add(ipAddress);
						cveList.add(cveid);
						// Key combines ip and cve, so a later row for the same pair replaces the
						// earlier state; the key is split back on "__" further down.
						String key = ipAddress + "__" + cveid;
						dataMap.put(key, state); 
						
					}

				}
				HashMap<String, Long> ipRsidMap = RESTApiQueryUtil.getInstance().getIpMappedRsidFromIpArr(RESTApiQueryUtil.getInstance().getAsStringArray(ipAddressList));
				// Addresses that did not map as IPs are retried as host names; a value matching
				// both keeps its IP mapping because putAll only receives the leftovers.
				ipAddressList.removeAll(ipRsidMap.keySet());
				ipRsidMap.putAll(RESTApiQueryUtil.getRsidFromHostName(RESTApiQueryUtil.getInstance().getAsStringArray(ipAddressList)));


				Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(Long.valueOf(params.csUId));  
				
				HashMap<String, Long> cveVulidMap = NCMFirmwareVulnerabilityUtil.getVulidsFromCve(cveList);

				HashMap<Long, ArrayList<Long>> resolvedResVulnMap =  new HashMap<Long, ArrayList<Long>>();  
				for (String key : dataMap.keySet()) {

					String state = dataMap.get(key);

					String[] keyArr = key.split("__");
					Long rsid = ipRsidMap.get(keyArr[0]);
					// The user's resource check runs before the not-found check, so an unknown ip
					// (null rsid) is reported as not available for the user.
					if(!resourceMap.containsKey(rsid)) {
						isPartialUpdate = true;
						LOGGER.severe("######## FVD State Update through file failure (ip not available for user) " + IAMEncoder.encodeHTML(key) + "|" + IAMEncoder.encodeHTML(dataMap.get(key)));
						continue;
					}
					if(!ipRsidMap.containsKey(keyArr[0])) {
						isPartialUpdate = true;
						LOGGER.severe("######## FVD State Update through file failure (ip not found) for " + IAMEncoder.encodeHTML(key) + "|" + IAMEncoder.encodeHTML(dataMap.get(key)));
						continue;
					}
					if(!cveVulidMap.containsKey(keyArr[1])) {
						isPartialUpdate = true;
						LOGGER.severe("######## FVD State Update through file failure (cve not found) for " + IAMEncoder.encodeHTML(key) + "|" + IAMEncoder.encodeHTML(dataMap.get(key)));
						continue;
					}
					
					NCMFVInfoModel dataModel = new NCMFVInfoModel(rsid, null, null);                
					// The raw file value is normalised here; null means the state text is not
					// recognised and the row is skipped.
					state = NCMFirmwareVulnerabilityUtil.getUpdatedStateVal(state);
					if(state == null){
						isPartialUpdate = true;
						LOGGER.severe("######## FVD State Update through file failure for " + IAMEncoder.encodeHTML(key) + "|" + IAMEncoder.encodeHTML(dataMap.get(key)));
						continue;
					}
					else if(state != null && NCMFirmwareVulnerabilityUtil.getInstance().isToBeClosedState(state)){ 
						if(resolvedResVulnMap.containsKey(rsid)){  
							ArrayList<Long> vulnList = resolvedResVulnMap.get(rsid); 
							vulnList.add(cveVulidMap.get(keyArr[1])); 
							resolvedResVulnMap.put(rsid, vulnList);
						}
						else {
							ArrayList<Long> vulnList = new ArrayList<Long>();
							vulnList.add(cveVulidMap.get(keyArr[1])); 
							resolvedResVulnMap.put(rsid, vulnList); 
						}
					}
					dataModel.setState(state);
					dataModel.setVulid(cveVulidMap.get(keyArr[1])); 
					dataList.add(dataModel);
				}
				
				if(resolvedResVulnMap != null && !resolvedResVulnMap.isEmpty()){
					// Tickets are closed before any state is written to the database, so a later
					// failure can leave tickets closed without the matching state change.
					NCMFirmwareVulnerabilityUtil.getInstance().closeFVTicketsManually(resolvedResVulnMap, true);
				}
			}
			catch(Exception e){
				e.printStackTrace();
				throw e;
			}
			finally{
				if(is != null){
					is.close();
				}
			}
			

			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();

			// The list is enriched before persisting; the column name and value used for history
			// rows come from this step.
			dataList = NCMFirmwareVulnerabilityUtil.getVulnInfoUpdatedDataList(dataList);

			// An empty list here ends in the generic exception handler, so its message becomes the
			// status message.
			if(dataList.getList().isEmpty()){
				throw new NCMException("No valid data found in input file");
			}

			try{
				// One bulk fetch per table with IN criteria on rsids and vulids; rows are then
				// matched per pair in memory, so the fetched set may hold extra combinations that
				// are simply not touched.
				Criteria rsidStatusCri = new Criteria(new Column("NCMFVResourceStatus", "RESOURCEID"), dataList.getRsidArr(), 8);
				Criteria vulidStatusCri = new Criteria(new Column("NCMFVResourceStatus", "VULID"), dataList.getVulnArr(), 8);
				DataObject statusDobj = persistence.get("NCMFVResourceStatus", rsidStatusCri.and(vulidStatusCri));

				Criteria rsidCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), dataList.getRsidArr(), 8);
				Criteria vulidCri = new Criteria(new Column("VULNERABLEDEVICES", "VULID"), dataList.getVulnArr(), 8); 
				DataObject vulnDobj = persistence.get("VULNERABLEDEVICES", rsidCri.and(vulidCri));

				DataObject cveHistoryAddDobj = new WritableDataObject();

				for(NCMFVInfoModel dataModel : dataList.getList()){
					Criteria ridCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), dataModel.getRsid(), 0);
					Criteria vulnCri = new Criteria(new Column("VULNERABLEDEVICES", "VULID"), dataModel.getVulid(), 0);    
					Row vulnRow = vulnDobj.getRow("VULNERABLEDEVICES", ridCri.and(vulnCri));     

					boolean isAddRow = false;
					// A pair with no VULNERABLEDEVICES row is skipped, so no status or history row
					// is written for it.
					if(vulnRow == null){
						HashSet<Long> vulidList = new HashSet<Long>();
						vulidList.add(dataModel.getVulid());    
						continue;   
					}

					String previousState = String.valueOf(vulnRow.get("STATE")); 

					// Unchanged states produce no write and no history entry; isDataAdded stays
					// false when every row matches.
					if(previousState.equals(dataModel.getState())){
						continue;
					}
					isDataAdded = true;
					vulnRow.set("STATE", dataModel.getState());
					if(isAddRow){
						vulnDobj.addRow(vulnRow);
					}
					else{
						vulnDobj.updateRow(vulnRow);
					}
					Object vulnInfoId = dataModel.getColumnValue();
					// When the vulnerability info row does not exist yet, a
					// NCMResourcesVulnerabilities row is added in the same data object, and its
					// VULN_INFO_ID is taken from that new row for the history row.
					if(dataModel.getColumnName().equalsIgnoreCase("DEVICE_INFO_ID")){
						Row resVulnRow = new Row("NCMResourcesVulnerabilities");
						resVulnRow.set("DEVICE_INFO_ID", dataModel.getColumnValue());
						resVulnRow.set("VULID", dataModel.getVulid());
						cveHistoryAddDobj.addRow(resVulnRow);
						vulnInfoId = resVulnRow.get("VULN_INFO_ID");
					}

					Row newRow = new Row("NCMCVEHistory");
					newRow.set("VULN_INFO_ID",vulnInfoId);
					newRow.set("STATE", dataModel.getState());
					newRow.set("COMMENT", "[NA]");
					newRow.set("UPDATEDTIME", currTimeStamp);
					cveHistoryAddDobj.addRow(newRow);

					Criteria ridStatusCri = new Criteria(new Column("NCMFVResourceStatus", "RESOURCEID"), dataModel.getRsid(), 0);
					Criteria vulnStatusCri = new Criteria(new Column("NCMFVResourceStatus", "VULID"), dataModel.getVulid(), 0);    
					Row statusRow = statusDobj.getRow("NCMFVResourceStatus", ridStatusCri.and(vulnStatusCri));     

					boolean isAddStatusRow = false;
					if(statusRow == null){
						isAddStatusRow = true;
						statusRow = new Row("NCMFVResourceStatus");
						statusRow.set("RESOURCEID",  dataModel.getRsid());
						statusRow.set("VULID", dataModel.getVulid());
					}
					statusRow.set("STATE", dataModel.getState());
					if(isAddStatusRow){
						statusDobj.addRow(statusRow);
					}
					else{
						statusDobj.updateRow(statusRow);
					}
				}

				DataObject clonedStatusObject = null;
				DataObject clonedVulnDobj = null;
				if(isDataAdded)
				{
					persistence.add(cveHistoryAddDobj);
					// Clones are taken before update so the copies sent on to central keep the
					// rows as they were prepared here.
					clonedStatusObject = (DataObject)statusDobj.clone();
					persistence.update(statusDobj);
					clonedVulnDobj = (DataObject)vulnDobj.clone();
					persistence.update(vulnDobj);
					NCMFirmwareVulnerabilityUtil.getInstance().clearFVResolvedNAStateAlarms();
				}

				try{
					// Only with server role 2 on a valid installation is the change forwarded;
					// failures here are printed and do not change the result.
					if(NmsUtil.getServerRole() == 2 && NCMEEUtil.getInstance().isValidInstallation() && isDataAdded){

						NCMEEDataCollector.getInstance().sendFirmwareVulnerableDeviceUpdateToCentral(cveHistoryAddDobj, clonedStatusObject, true);
						NCMEEDataCollector.getInstance().sendFirmwareVulnerableDeviceUpdateToCentral(clonedVulnDobj);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			catch(Exception e){
				e.printStackTrace();
				throw e;
			}


		} catch (NCMFirmVulnException e) {
			e.printStackTrace();
			isSuccess = false;
			// Error codes 1 and 2 get a fixed failure message; other codes keep the default
			// message while isSuccess is false.
			if(e.getErrorCode() == 1 || e.getErrorCode() == 2 )
			{
				statusMsg = NmsUtil.GetString("ncm.fv.stateimport.failure.msg");
			}
			LOGGER.log(Level.SEVERE,"##### Exception occurred while updating firmare vulnerability state values through file "+e.getMessage());
		}
		catch(Exception e){
			e.printStackTrace();
			isSuccess = false;
			statusMsg = e.getMessage();
		}

		// A run where nothing changed is reported as a failure, overriding any earlier message,
		// including exception messages.
		if(!isDataAdded)
		{
			isSuccess = false;
			statusMsg = NmsUtil.GetString("ncm.customTemplate.FileContainsMoreVariable");
		}



		try{
			// The audit is written whether or not the import succeeded; a failure in auditing does
			// not affect the response.
			String msg = isSuccess?(isPartialUpdate?(NmsUtil.GetString("ncm.fv.stateimport.audit.partial.success")):NmsUtil.GetString("ncm.fv.stateimport.audit.success")):NmsUtil.GetString("ncm.fv.stateimport.audit.failure");               
			String remoteIpAddress = ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr());
			ImportUsersUtil.userAudit(params.csUName, "N/A", remoteIpAddress, "", msg);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		// Partial success is reported only when at least one row was written and others were
		// skipped.
		if(isSuccess && isPartialUpdate){
			statusMsg = NmsUtil.GetString("ncm.fv.stateimport.audit.partial.success");
		}
		response.put("isSuccess", isSuccess);
		response.put("statusMsg", statusMsg);
		params.resp.sendMapResponse(params, response);
	}
}
