package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.compliance.PCIReviewUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;

public class ComplianceRESTApiModule extends DefaultApiHandler
{
    private static final Logger LOGGER = Logger.getLogger(ComplianceRESTApiModule.class.getName());
    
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

}
