package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.NCMAPIUtil;
import com.adventnet.ncm.api.NCMMethodScheduler;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.client.admin.proxy.HttpUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnDataUpdateException;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnEnterpriseManager;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnManager;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMReportsQueryUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.persistence.PersistenceInitializer;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ComplianceRESTApiModule extends DefaultApiHandler
{    private static final Logger LOGGER = Logger.getLogger(ComplianceRESTApiModule.class.getName());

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

   
}
