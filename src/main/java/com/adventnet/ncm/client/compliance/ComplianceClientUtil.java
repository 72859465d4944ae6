/*
 * Builds the compliance summaries and report data that web pages and PDF reports show, one policy,
 * one device or one device group at a time. Each public method reads its inputs from an
 * HttpServletRequest, builds a SelectQuery over the resource, policy-map, rule-group and rule
 * tables, and runs it through Persistence. Summary methods count the fetched rows and write the
 * counts back as request attributes. Report methods return the joined DataObject for a PDF writer
 * to walk. Callers reach it through the lazily created singleton, and the report methods and
 * getComplianceStatus use the Persistence handle that the constructor captures.
 */
package com.adventnet.ncm.client.compliance;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil;
import com.adventnet.ncm.client.report.NCMReportPdfUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * This class will have the Compliance related methods to be used in UI
 */
public class ComplianceClientUtil {
    
    /**
     * Shared by all methods; counts and ids go out only at FINEST level, and failures go out at
     * SEVERE.
     */
    private static Logger logger = Logger.getLogger(ComplianceClientUtil.class.getName());
    
    /**
     * Created on the first call to getInstance and reused after that; nothing ever resets it.
     */
    private static ComplianceClientUtil compClientUtil = null;
    
    /**
     * Captured once in the constructor and used by both PDF data methods and by
     * getComplianceStatus, while the summary methods fetch their own Persistence on each call.
     */
    private Persistence persistence = null;
    
    /**
     * Private, so the only way to get an instance is getInstance. If the lookup throws, the error
     * is logged and the persistence field stays null.
     */
    private ComplianceClientUtil(){
        try{
            this.persistence = NCMLookupUtil.getInstance().getPersistence();
        }catch(Exception e){
            logger.log(Level.SEVERE, "Exception while initializing ComplianceClientUtil", e);
        }
    }
    
    /**
     * Builds the instance on first use with a plain null check, so the constructor's Persistence
     * lookup runs only on that first call.
     */
    public static ComplianceClientUtil getInstance(){
        if(compClientUtil == null){
            compClientUtil = new ComplianceClientUtil();
        }
        return compClientUtil;
    }
    
    /**
     *  *This method is used to get the Compliance summary for the specified policy for all the resource.
     *
     */
    
    public void setPolicyCountSummaryInReq(HttpServletRequest request) throws Exception {
        // The four counters below always add up to totalDeviceCount, because each fetched resource
        // row falls into exactly one of the three branches of the loop.
        logger.finest("setPolicyCountSummaryInReq called");
        int totalDeviceCount = 0;
        int complianceCount = 0;
        int nonCompliantCount = 0;
        int dataNotAvailable = 0;
        // The login id only matters when the resource list has to be worked out here rather than
        // taken from the request attribute.
        Long loginId = NCMUserMgmtUtil.getInstance().getAnalyzedLoginID(request);
        // A missing or non-numeric COMPPOLICY_ID parameter makes this constructor throw
        // NumberFormatException before any query runs.
        Long policyId = new Long(request.getParameter("COMPPOLICY_ID"));
        logger.finest("PolicyId : "+policyId+" LoginId : "+loginId);
        SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesInfo"));
        sq.addSelectColumn(new Column("NCMResourcesInfo", "*"));
        sq.addSelectColumn(new Column("NCMResourcePolicyMap", "*"));
        // A LEFT join keeps resources that have no policy-map row, so they can still be counted as
        // "data not available" further down.
        Join join = new Join("NCMResourcesInfo", "NCMResourcePolicyMap",
          new String[] { "RESOURCEID" },
          new String[] { "RESOURCEID" }, Join.LEFT_JOIN);
        sq.addJoin(join);
        Column policyIdColumn = new Column("NCMResourcePolicyMap", "COMPPOLICY_ID");
        Criteria criteria = new Criteria(policyIdColumn, policyId, QueryConstants.EQUAL);
        // The OR with null lets through the rows where the left join found no map row. Without it
        // those resources would drop out of the total.
        criteria = criteria.or(new Criteria(policyIdColumn, null, QueryConstants.EQUAL));
        // A caller that has already worked out the resources for this policy can hand them over
        // through this attribute and skip the lookup.
        long[] resourceArr = (long[])(long[])request.getAttribute("RESOURCES_FOR_POLICY");
        if(resourceArr == null) {
            resourceArr = ComplianceUtil.getInstance().getResourcesForPolicy(policyId, loginId);
        }
        // Restricts the rows to the resources the policy and login resolve to, whichever way the
        // array was obtained.
        Criteria resCri = new Criteria(new Column("NCMResourcesInfo", "RESOURCEID"), resourceArr, QueryConstants.IN);
        criteria = criteria.and(resCri);
        sq.setCriteria(criteria);
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        DataObject dObj= persistence.get(sq);
        Iterator itr = dObj.getRows("NCMResourcesInfo");
        Row resInfoRow = null;
        Row resPolicyMapRow =null;
        boolean compStatus = true;
        while(itr.hasNext()){
            resInfoRow = (Row)itr.next();
            totalDeviceCount++;
            // Gets the policy-map row that the join attached to this resource row, or null when
            // the left join matched nothing.
            resPolicyMapRow = dObj.getRow("NCMResourcePolicyMap", resInfoRow);
            if(resPolicyMapRow != null){
                // COMPLIANCE_STATUS is read as a Boolean here, while getCompSummaryForMulDevices
                // reads a column of the same name from another table as a String.
                compStatus = ((Boolean) resPolicyMapRow.get("COMPLIANCE_STATUS") ).booleanValue();
                if(compStatus){
                    complianceCount++;
                }else{
                    nonCompliantCount++;
                }
            }else{
                // Worked example: resources A (map row true), B (map row false) and C (no map row)
                // give total 3, compliant 1, violation 1 and data-not-available 1.
                dataNotAvailable++;
            }
        }
        logger.finest("Total Device Count : "+totalDeviceCount+" Compliant : "+complianceCount+" Violation : "+nonCompliantCount);
        // Every count is stored as a String by concatenating it with an empty string, so readers
        // of these attributes must parse them back to numbers.
        request.setAttribute("TOTAL_DEVICE_COUNT", ""+totalDeviceCount);
        request.setAttribute("COMPLIANT_DEVICE_COUNT", ""+complianceCount);
        request.setAttribute("VIOLATION_DEVICE_COUNT", ""+nonCompliantCount);
        request.setAttribute("DATANOTAVA_DEVICE_COUNT", ""+dataNotAvailable);
    }

    /**
     *  *This method is used to get the Compliance report data for all the resources based on the policyId passed in request.
     *
     */
    public DataObject getDataForPolicyComplianceReportPdf(HttpServletRequest request) throws Exception {
        // The login id is resolved first because it is needed only if RESOURCES_FOR_POLICY was not
        // set on the request.
        Long loginId = NCMUserMgmtUtil.getInstance().getAnalyzedLoginID(request);
        Long compPolicyId = new Long(request.getParameter("COMPPOLICY_ID"));
        logger.finest("getDataForPolicyComplianceReportPdf : policyId "+compPolicyId+" loginId "+loginId);

        SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMResource"));
        Column resId = new Column("NCMResource", "RESOURCEID");
        queryImpl.addSelectColumn(resId);
        queryImpl.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
        queryImpl.addSelectColumn(new Column("NCMResourcePolicyMap", "*"));
        queryImpl.addSelectColumn(new Column("NCMResourceCompStatus", "*"));
        Column ruleGrpIdCol = new Column("NCMCompRuleGroup", "COMPRULEGROUP_ID");
        queryImpl.addSelectColumn(ruleGrpIdCol);
        queryImpl.addSelectColumn(new Column("NCMCompRuleGroup", "COMPRULEGROUP_NAME"));
        queryImpl.addSelectColumn(new Column("NCMComplianceRule", "COMPRULE_ID"));
        queryImpl.addSelectColumn(new Column("NCMComplianceRule", "COMPRULE_NAME"));
        queryImpl.addSelectColumn(new Column("NCMComplianceRule", "DESCRIPTION"));
        queryImpl.addSelectColumn(new Column("NCMComplianceRule", "REMEDIATION_DESCR"));
        Column vioSeverity = new Column("NCMComplianceRule", "VIOLATION_SEVERITY");
        queryImpl.addSelectColumn(vioSeverity);
        queryImpl.addSelectColumn(new Column("NCMResourceRGroupMap", "*"));
        queryImpl.addSelectColumn(new Column("NCMResourceRuleMap", "*"));

        // Every join is LEFT, so a resource with no policy map, rule group or rule still gives one
        // row, with nulls in the missing columns.
        Join join = new Join("NCMResource", "NCMResourcePolicyMap", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, Join.LEFT_JOIN);
        queryImpl.addJoin(join);
        join = new Join("NCMResource", "NCMResourceCompStatus", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, Join.LEFT_JOIN);
        queryImpl.addJoin(join);
        // Builds the chain resource, then policy map, then resource rule-group map, then rule
        // group and resource rule map, then rule definition. This yields one row per resource,
        // rule group and rule.
        join = new Join("NCMResourcePolicyMap", "NCMResourceRGroupMap", new String[] { "RESOURCE_POLICY_ID" }, new String[] { "RESOURCE_POLICY_ID" }, Join.LEFT_JOIN);
        queryImpl.addJoin(join);
        join = new Join("NCMResourceRGroupMap", "NCMCompRuleGroup", new String[] { "COMPRULEGROUP_ID" }, new String[] { "COMPRULEGROUP_ID" }, Join.LEFT_JOIN);
        queryImpl.addJoin(join);
        join = new Join("NCMResourceRGroupMap", "NCMResourceRuleMap", new String[] { "RESOURCE_RULEGROUP_ID" }, new String[] { "RESOURCE_RULEGROUP_ID" }, Join.LEFT_JOIN);
        queryImpl.addJoin(join);
        join = new Join("NCMResourceRuleMap", "NCMComplianceRule", new String[] { "COMPRULE_ID" }, new String[] { "COMPRULE_ID" }, Join.LEFT_JOIN);
        queryImpl.addJoin(join);

        Column resPolicyIdCol = new Column("NCMResourcePolicyMap", "COMPPOLICY_ID");
        Criteria criteria = new Criteria(resPolicyIdCol, compPolicyId, QueryConstants.EQUAL);
        // Same filter as setPolicyCountSummaryInReq: keep rows whose map matches this policy, or
        // resources with no map row at all.
        criteria = criteria.or(new Criteria(resPolicyIdCol, null, QueryConstants.EQUAL));
        long[] resourceArr = (long[])(long[])request.getAttribute("RESOURCES_FOR_POLICY");
        if(resourceArr == null) {
            resourceArr = ComplianceUtil.getInstance().getResourcesForPolicy(compPolicyId, loginId);
        }
        Criteria resCri = new Criteria(new Column("NCMResource", "RESOURCEID"), resourceArr, QueryConstants.IN);
        criteria = criteria.and(resCri);
        queryImpl.setCriteria(criteria);

        // Four ascending sort keys: policy compliance status first, then per-rule status, then
        // violation severity, then rule group id. The PDF therefore receives the rows already
        // grouped in that order.
        SortColumn sortColumn = new SortColumn(new Column("NCMResourcePolicyMap","COMPLIANCE_STATUS"), true);
        queryImpl.addSortColumn(sortColumn);
        sortColumn = new SortColumn(new Column("NCMResourceRuleMap", "STATUS"), true);
        queryImpl.addSortColumn(sortColumn);
        sortColumn = new SortColumn(vioSeverity, true);
        queryImpl.addSortColumn(sortColumn);
        sortColumn = new SortColumn(ruleGrpIdCol, true);
        queryImpl.addSortColumn(sortColumn);
        // Uses the field captured at construction rather than a fresh lookup as the summary
        // methods do.
        return persistence.get(queryImpl);
    }
    
    /**
     * *This method is used to get the Compliance summary for all policies for a device
    */
    
    public void setDeviceCompCountSummaryInReq(HttpServletRequest request)throws Exception{
        // A missing or non-numeric RESOURCEID makes the new Long call below throw
        // NumberFormatException.
        String resourceId = request.getParameter("RESOURCEID");
        logger.finest("setDeviceCompCountSummaryInReq, resourceId : "+resourceId);
        int criticalCount  = 0;
        int majorCount     = 0;
        int warnCount      = 0;
        int compliantCount = 0;
        SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcePolicyMap"));
        Column col = new Column("NCMResourcePolicyMap", "*");
        sq.addSelectColumn(col);
        // Selects every policy-map row of the one device, one row per policy associated with it.
        Criteria criteria = new Criteria(new Column("NCMResourcePolicyMap", "RESOURCEID"), new Long(resourceId), QueryConstants.EQUAL);
        sq.setCriteria(criteria);
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        DataObject dObj= persistence.get(sq);
        Iterator itr = dObj.getRows("NCMResourcePolicyMap");
        Row resPolicyRow = null;
        // Sums the per-policy counters across all the device's policies. For example, two policies
        // with CRITICAL_COUNT 2 and 3 give a criticalCount of 5.
        while(itr.hasNext()){
            resPolicyRow = (Row)itr.next();
            criticalCount += ((Integer)resPolicyRow.get("CRITICAL_COUNT")).intValue();
            majorCount    += ((Integer)resPolicyRow.get("MAJOR_COUNT")).intValue();
            warnCount     += ((Integer)resPolicyRow.get("WARNING_COUNT")).intValue();
            compliantCount += ((Integer)resPolicyRow.get("SUCCESS_COUNT")).intValue();
        }
        logger.finest("Critical : "+criticalCount+" Major : "+majorCount+" Warning : "+warnCount+" Compliant : "+compliantCount);
        // Unlike the other summary methods, these counts are stored as autoboxed Integers, not
        // Strings.
        request.setAttribute("CRITICAL_VIO_COUNT", criticalCount);
        request.setAttribute("MAJOR_VIO_COUNT", majorCount);
        request.setAttribute("WARN_VIO_COUNT", warnCount);
        request.setAttribute("COMPLIANT_COUNT", compliantCount);
    }
    
    /**
     * *This method is used to get the Compliance summary for all the devices of a DG
    */
    public void setDGCompCountSummaryInReq(HttpServletRequest request)throws Exception{
        // DEVICE_GROUP_ID wins when it is present and non-empty; otherwise DG_ID is used.
        // getDataForDGComplianceReportPdf checks these two parameters in the opposite order.
        String dgId = ( request.getParameter("DEVICE_GROUP_ID") != null && !"".equals(request.getParameter("DEVICE_GROUP_ID")) ) ? request.getParameter("DEVICE_GROUP_ID") : request.getParameter("DG_ID");  
        
        // The -1 starting value is always replaced by one of the two branches below.
        Long loginID = -1L;
        // With no apiKey parameter, the login comes from the session user. With one, the login is
        // the USERID property of the user the key belongs to.
        if(request.getParameter("apiKey") == null){
          loginID = NCMUserMgmtUtil.getInstance().getCreatedLoginID(request);
        } else {
          Properties userDetailsForKey = APIUtil.getInstance().getUserDetailsForKey(request.getParameter("apiKey"));
          loginID = Long.valueOf(userDetailsForKey.getProperty("USERID"));
        }
        logger.finest("setDGCompCountSummaryInReq, dgId : "+dgId+" loginId "+loginID);
        // Resources already worked out for the group can be passed in through this attribute;
        // otherwise they are resolved from the group id and login.
        long resArray[] = (long[])(long[])request.getAttribute("RESOURCES_FOR_DG");
        if(resArray == null){
            resArray = ComplianceUtil.getInstance().getResourcesForDeviceGroup(new Long(dgId), loginID);
        }
        // Delegates the counting, so the device-group summary writes the same four request
        // attributes as a direct multi-device call.
        getCompSummaryForMulDevices(request, resArray);
    }
    /**
     * *This method is used to get the Compliance summary for the specified devices
    */
    public void getCompSummaryForMulDevices(HttpServletRequest request, long resArray[])throws Exception{
        // As in setPolicyCountSummaryInReq, the three status counters together always equal
        // totalDeviceCount.
        int totalDeviceCount   = 0;
        int complianceCount    = 0;
        int violationCount     = 0;
        int dataNotAvailable   = 0;
        SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesInfo"));
        sq.addSelectColumn(new Column("NCMResourcesInfo", "*"));
        sq.addSelectColumn(new Column("NCMResourceCompStatus", "*"));
        // A LEFT join to the overall compliance status table, so devices never checked still
        // appear and fall into dataNotAvailable.
        Join join = new Join("NCMResourcesInfo", "NCMResourceCompStatus",
          new String[] { "RESOURCEID" },
          new String[] { "RESOURCEID" }, Join.LEFT_JOIN);
        sq.addJoin(join);
        // Only the devices in resArray are counted; ids with no NCMResourcesInfo row produce no
        // rows and are not counted at all.
        Criteria criteria = new Criteria(new Column("NCMResourcesInfo", "RESOURCEID"), resArray, QueryConstants.IN);
        sq.setCriteria(criteria);
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        DataObject dObj= persistence.get(sq);
        Iterator itr = dObj.getRows("NCMResourcesInfo");
        Row resInfoRow = null;
        Row resCompStatusRow =null;
        String compStatus = null;
        while(itr.hasNext()){
            resInfoRow = (Row)itr.next();
            totalDeviceCount++;
            resCompStatusRow = dObj.getRow("NCMResourceCompStatus", resInfoRow);
            if(resCompStatusRow != null){
                compStatus = (String) resCompStatusRow.get("COMPLIANCE_STATUS");
                // Only the exact string "Compliant" counts as compliant; any other stored status
                // is counted as a violation.
                if(compStatus.equals("Compliant")){
                    complianceCount++;
                }else{
                    violationCount++;
                }
            }else{
                dataNotAvailable++;
            }
        }
        logger.finest("Total Device Count : "+totalDeviceCount+" Compliant : "+complianceCount+" Violation : "+violationCount);
        // Uses the same attribute names as setPolicyCountSummaryInReq, so the request carries the
        // same keys whether the summary is per policy or per device set.
        request.setAttribute("TOTAL_DEVICE_COUNT", ""+totalDeviceCount);
        request.setAttribute("COMPLIANT_DEVICE_COUNT", ""+complianceCount);
        request.setAttribute("VIOLATION_DEVICE_COUNT", ""+violationCount);
        request.setAttribute("DATANOTAVA_DEVICE_COUNT", ""+dataNotAvailable);
    }
    /**
     * This method is used to get the Compliance report data for all the policies for a device.
    */
    public DataObject getDataForDeviceComplianceReportPdf(HttpServletRequest request)throws Exception{
        // Parses RESOURCEID from the request and hands it to the Long overload; a bad or missing
        // value throws NumberFormatException here.
        Long resourceId = new Long(request.getParameter("RESOURCEID"));
        return getDataForDeviceComplianceReportPdf(resourceId);
    }

    public DataObject getDataForDeviceComplianceReportPdf(Long resourceId) throws Exception {
        logger.finest("getDataForDeviceComplianceReportPdf : ResourceId "+resourceId);
        // Starts from the device's policy-map rows, so only policies associated with this device
        // appear in the result, one group of rows per policy.
        SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMResourcePolicyMap"));
        queryImpl.addSelectColumn(new Column("NCMResourcePolicyMap", "*"));
        queryImpl.addSelectColumn(new Column("NCMCompliancePolicy", "*"));
        Column ruleGrpIdCol = new Column("NCMCompRuleGroup", "COMPRULEGROUP_ID");
        queryImpl.addSelectColumn(ruleGrpIdCol);
        queryImpl.addSelectColumn(new Column("NCMCompRuleGroup", "COMPRULEGROUP_NAME"));
        queryImpl.addSelectColumn(new Column("NCMComplianceRule", "COMPRULE_ID"));
        queryImpl.addSelectColumn(new Column("NCMComplianceRule", "COMPRULE_NAME"));
        queryImpl.addSelectColumn(new Column("NCMComplianceRule", "REMEDIATION_DESCR"));
        queryImpl.addSelectColumn(new Column("NCMComplianceRule", "DESCRIPTION"));
        Column vioSeverity = new Column("NCMComplianceRule", "VIOLATION_SEVERITY");
        queryImpl.addSelectColumn(vioSeverity);
        queryImpl.addSelectColumn(new Column("NCMResourceRGroupMap", "*"));
        queryImpl.addSelectColumn(new Column("NCMResourceRuleMap", "*"));
        
        // Brings in the policy definition columns so that each policy block in the report can show
        // its policy details.
        Join join = new Join("NCMResourcePolicyMap", "NCMCompliancePolicy",
          new String[] { "COMPPOLICY_ID" },
          new String[] { "COMPPOLICY_ID" }, 2);
        queryImpl.addJoin(join);
        // The rest of the chain matches the per-policy report: resource rule-group map, then rule
        // group and resource rule map, then rule definition, all LEFT joins.
        join = new Join("NCMResourcePolicyMap", "NCMResourceRGroupMap",
          new String[] { "RESOURCE_POLICY_ID" },
          new String[] { "RESOURCE_POLICY_ID" }, Join.LEFT_JOIN);
        queryImpl.addJoin(join);
        join = new Join("NCMResourceRGroupMap", "NCMCompRuleGroup",
          new String[] { "COMPRULEGROUP_ID" },
          new String[] { "COMPRULEGROUP_ID" }, Join.LEFT_JOIN);
        queryImpl.addJoin(join);
        join = new Join("NCMResourceRGroupMap", "NCMResourceRuleMap",
          new String[] { "RESOURCE_RULEGROUP_ID" },
          new String[] { "RESOURCE_RULEGROUP_ID" }, Join.LEFT_JOIN);
        queryImpl.addJoin(join);
        join = new Join("NCMResourceRuleMap", "NCMComplianceRule",
          new String[] { "COMPRULE_ID" },
          new String[] { "COMPRULE_ID" }, Join.LEFT_JOIN);
        queryImpl.addJoin(join);
        
        Criteria criteria = new Criteria(new Column("NCMResourcePolicyMap", "RESOURCEID"), resourceId, QueryConstants.EQUAL);
        queryImpl.setCriteria(criteria);
        
        // Same four ascending sort keys as the per-policy report, applied within this single
        // device.
        SortColumn sortColumn = new SortColumn(new Column("NCMResourcePolicyMap","COMPLIANCE_STATUS"), true);
        queryImpl.addSortColumn(sortColumn);
        sortColumn = new SortColumn(new Column("NCMResourceRuleMap", "STATUS"), true);
        queryImpl.addSortColumn(sortColumn);
        sortColumn = new SortColumn(vioSeverity, true);
        queryImpl.addSortColumn(sortColumn);
        sortColumn = new SortColumn(ruleGrpIdCol, true);
        queryImpl.addSortColumn(sortColumn);
        
        return persistence.get(queryImpl);
    }
    /**
     * This method is used to get the device list for the specified deviceGroup based on its select query.
    */
    public List getDeviceListForDGReport(Long loginID,Long dg_id)throws Exception{
        DeviceChooserUtil deviceChooserUtil = DeviceChooserUtil.getInstance();
        // First resolves the stored select query that defines the group's members, then evaluates
        // that query for the given login to get resource ids.
        long queryId=deviceChooserUtil.getDeviceGroupSelectQueryID(dg_id);
        return deviceChooserUtil.getAssociatedResourceIdsUsingSQForUser(Long.valueOf(queryId),loginID);
    }
    /**
     * *This method is used to get the Compliance report data for all the devices of a DG
    */
    public DataObject getDataForDGComplianceReportPdf(HttpServletRequest request)throws Exception{
        Criteria criteria = null;
        // The scheduled-check view name, matched without regard to case, takes the group or device
        // path below; every other request gets its resource criteria from NCMReportPdfUtil.
        if(request.getParameter("CUSTOMIZE_DATA_VIEWNAME") != null && request.getParameter("CUSTOMIZE_DATA_VIEWNAME").equalsIgnoreCase("NCMCompCheckSchReportView")){
            // Here DG_ID is preferred and DEVICE_GROUP_ID is the fallback. The value stays null
            // only when DG_ID is null or empty and DEVICE_GROUP_ID is absent.
            String dgIdStr = ( request.getParameter("DG_ID") != null && !"".equals(request.getParameter("DG_ID")) ) ? request.getParameter("DG_ID") : request.getParameter("DEVICE_GROUP_ID");
            if(dgIdStr != null){
                List resourceIdList = null;
                Long dg_Id = Long.valueOf(dgIdStr);
                // Tries the session's login first and falls back to the user behind the apiKey
                // parameter only when the session gives null.
                Long loginID = NCMUserMgmtUtil.getInstance().getCreatedLoginID(request);
                if(loginID == null){
                  Properties userDetailsForKey = APIUtil.getInstance().getUserDetailsForKey(request.getParameter("apiKey"));
                  loginID = Long.valueOf(userDetailsForKey.getProperty("USERID"));
                }
                resourceIdList = getDeviceListForDGReport(loginID,dg_Id);
                // The list is converted to an Object array for the IN criteria; its members are
                // resolved afresh from the group's select query.
                criteria = new Criteria(new Column("NCMResource", "RESOURCEID"), resourceIdList.toArray(), QueryConstants.IN);
            }else{
                long resArray[] = (long[])(long[])request.getAttribute("RESOURCES_FOR_DG");
                // With no precomputed group resources, the report falls back to the single device
                // named by DEVICE_ID. A parse failure there is logged and rethrown, so no report
                // is built.
                if(resArray == null || resArray.length == 0 ){
                    try {
                        Long resId = new Long(request.getParameter("DEVICE_ID")); 
                        resArray=new long[]{resId};
                        } catch(Exception e) {
                            logger.log(Level.SEVERE, "Unable to get the device id for the compliance report", e);
                            throw e;
                        
                         }      
                }
                
                criteria = new Criteria(new Column("NCMResource", "RESOURCEID"), resArray, QueryConstants.IN);

            }
        }else{
            criteria = new NCMReportPdfUtil().getResourceCriteriaFromRequest(request);
        } 


        SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMResource"));
        Column resId = new Column("NCMResource", "RESOURCEID");
        queryImpl.addSelectColumn(resId);
        queryImpl.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
        queryImpl.addSelectColumn(new Column("NCMResourceCompStatus", "*"));
        queryImpl.addSelectColumn(new Column("NCMResourcePolicyMap", "*"));
        queryImpl.addSelectColumn(new Column("NCMCompliancePolicy", "*"));
        Column ruleGrpIdCol = new Column("NCMCompRuleGroup", "COMPRULEGROUP_ID");
        queryImpl.addSelectColumn(ruleGrpIdCol);
        queryImpl.addSelectColumn(new Column("NCMCompRuleGroup", "COMPRULEGROUP_NAME"));
        queryImpl.addSelectColumn(new Column("NCMComplianceRule", "COMPRULE_ID"));
        queryImpl.addSelectColumn(new Column("NCMComplianceRule", "COMPRULE_NAME"));
        queryImpl.addSelectColumn(new Column("NCMComplianceRule", "DESCRIPTION"));
        queryImpl.addSelectColumn(new Column("NCMComplianceRule", "REMEDIATION_DESCR"));
        Column vioSeverity = new Column("NCMComplianceRule", "VIOLATION_SEVERITY");
        queryImpl.addSelectColumn(vioSeverity);
        queryImpl.addSelectColumn(new Column("NCMResourceRGroupMap", "*"));
        queryImpl.addSelectColumn(new Column("NCMResourceRuleMap", "*"));

        Join join = new Join("NCMResource", "NCMResourceCompStatus",
                new String[] { "RESOURCEID" },
                new String[] { "RESOURCEID" }, Join.LEFT_JOIN);
        queryImpl.addJoin(join);
        // The policy map is joined from the compliance-status row on RESOURCEID, so its rows come
        // through only for devices that have a compliance-status row.
        join = new Join("NCMResourceCompStatus", "NCMResourcePolicyMap",
                new String[] { "RESOURCEID" },
                new String[] { "RESOURCEID" }, Join.LEFT_JOIN);
        queryImpl.addJoin(join);
        join = new Join("NCMResourcePolicyMap", "NCMCompliancePolicy",
                new String[] { "COMPPOLICY_ID" },
                new String[] { "COMPPOLICY_ID" }, Join.LEFT_JOIN);
        queryImpl.addJoin(join);
        join = new Join("NCMResourcePolicyMap", "NCMResourceRGroupMap",
                new String[] { "RESOURCE_POLICY_ID" },
                new String[] { "RESOURCE_POLICY_ID" }, Join.LEFT_JOIN);
        queryImpl.addJoin(join);
        join = new Join("NCMResourceRGroupMap", "NCMCompRuleGroup",
                new String[] { "COMPRULEGROUP_ID" },
                new String[] { "COMPRULEGROUP_ID" }, Join.LEFT_JOIN);
        queryImpl.addJoin(join);
        join = new Join("NCMResourceRGroupMap", "NCMResourceRuleMap",
                new String[] { "RESOURCE_RULEGROUP_ID" },
                new String[] { "RESOURCE_RULEGROUP_ID" }, Join.LEFT_JOIN);
        queryImpl.addJoin(join);
        join = new Join("NCMResourceRuleMap", "NCMComplianceRule",
                new String[] { "COMPRULE_ID" },
                new String[] { "COMPRULE_ID" }, Join.LEFT_JOIN);
        queryImpl.addJoin(join);

        queryImpl.setCriteria(criteria);

        // Sorting by resource id first keeps each device's rows together, then orders them within
        // the device by the same four keys as the single-device report.
        SortColumn sortColumn = new SortColumn(resId, true);
        queryImpl.addSortColumn(sortColumn);
        sortColumn = new SortColumn(new Column("NCMResourcePolicyMap","COMPLIANCE_STATUS"), true);
        queryImpl.addSortColumn(sortColumn);
        sortColumn = new SortColumn(new Column("NCMResourceRuleMap", "STATUS"), true);
        queryImpl.addSortColumn(sortColumn);
        sortColumn = new SortColumn(vioSeverity, true);
        queryImpl.addSortColumn(sortColumn);
        sortColumn = new SortColumn(ruleGrpIdCol, true);
        queryImpl.addSortColumn(sortColumn);

        // The criteria chosen by the three branches above are the only filter, so which devices
        // appear depends wholly on which path the request took.
        return persistence.get(queryImpl);
    }
    
    /**
     * *This method is used to get the compliance status of the device for all the compliance policies associated with it
    */
     public String getComplianceStatus(Long resId){      
        // The method returns null only if the query succeeds but produces no status value through
        // the path below. It returns "Data Not Available" when persistence throws
        // DataAccessException.
        String status=null;
        try{
        SelectQuery sq= new SelectQueryImpl(new Table("NCMResourceCompStatus"));
        sq.addSelectColumn(new Column("NCMResourceCompStatus","*"));
        Criteria cri=new Criteria(new Column("NCMResourceCompStatus","RESOURCEID"),resId,QueryConstants.EQUAL);
        sq.setCriteria(cri);
        DataObject DO= persistence.get(sq);
        // Only the first status row for the device is read, and its value is returned in its
        // toString form.
        Row resRow = DO.getFirstRow("NCMResourceCompStatus");
        status = resRow.get("COMPLIANCE_STATUS").toString();
        }
        catch(DataAccessException ex){
        status = "Data Not Available";
        ex.printStackTrace();
        }
        return status;
        
    }
    
}
