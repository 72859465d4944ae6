package com.adventnet.netutils.api.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.netutils.api.admin.AdminAPIConstants;
import com.adventnet.netutils.api.admin.AdminRequestHandler;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.scheduler.WESchedulerBean;
import com.adventnet.netutils.fw.util.GeneralUtil;
import com.adventnet.netutils.fw.util.IntegerCatageryStausUtil;
import com.adventnet.netutils.scheduledreport.ScheduledReportUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.lowagie.text.Font;
import com.lowagie.text.pdf.BaseFont;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReportsAPIUtil {

    private static Logger logger = Logger.getLogger("OpUtilsAPI");

    public Map dnsStatusMap = null;
    public Map ipReservedStatusMap = null;
    private Color white = new Color(255, 255, 255);

    private Color repborder = new Color(8694996);
    private Color replabelbg = new Color(15856113);

    private Color ifHdrColor = new Color(12313597);
    private Color ifBorderColor = new Color(9815257);

    private BaseFont font = NCMClientUtil.getInstance().getBaseFont();
    private Font filterFont = new Font(font, 9, Font.BOLD, new Color(1840744));
    private Font grayFont = new Font(font, 9, Font.NORMAL, Color.GRAY);

    private Font greySmallTitleFont = new Font(font, 9, Font.BOLD, new Color(9675441));

    private Font ifHeaderFont = new Font(font, 10, Font.BOLD, new Color(1840744));
    private Font ifFont = new Font(font, 9, Font.NORMAL, new Color(15530));
    public Font cellFont = getFont(11, Font.NORMAL, new Color(0,0,0));
    String serverHome=GeneralUtil.SERVER_HOME;

    //status : 1 - predefined reports, 2 - custom reports
    public LinkedHashMap getAllReportsList() {
        LinkedHashMap reportListMap = new LinkedHashMap();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("CustomQuery"));
            selectQuery.addSelectColumn(new Column(null, "*"));
            DataObject dataObject = DataAccess.get(selectQuery);
            if (dataObject != null && dataObject.size("CustomQuery") > 0) {
                Criteria criteria = new Criteria(new Column("CustomQuery", "STATUS"), new Integer(1), QueryConstants.EQUAL);                

                Iterator itr = dataObject.getRows("CustomQuery", criteria);
                JSONArray jsonArray = new JSONArray();
                while (itr.hasNext()) {
                    Row row = (Row) itr.next();
                    String reportId = row.get("REPORT_ID") + "";
                    String  reportName= (String)row.get("REPORT_NAME");
                    JSONObject jsonObject = new JSONObject();                
                    jsonObject.put(ReportsAPIConstants.DB_TO_API_MAPPING.get("REPORT_ID"), reportId);
                    jsonObject.put(ReportsAPIConstants.DB_TO_API_MAPPING.get("REPORT_NAME"), I18nUtil.getMsg(""+reportName));
                    
                    jsonArray.put(jsonObject);
                }
               reportListMap.put("predefinedReport", jsonArray);
               
                jsonArray = new JSONArray();
                criteria = new Criteria(new Column("CustomQuery", "STATUS"), new Integer(2), QueryConstants.EQUAL);
                itr = dataObject.getRows("CustomQuery", criteria);
                while (itr.hasNext()) {  
                    Row row = (Row) itr.next();
                    String reportId = row.get("REPORT_ID") + "";
                    String reportName= (String)row.get("REPORT_NAME");
                    String toolId   =  (String)row.get("TOOL_ID");
                    
                    JSONObject jsonObject = new JSONObject();                
                    jsonObject.put(ReportsAPIConstants.DB_TO_API_MAPPING.get("REPORT_ID"), reportId);
                    jsonObject.put(ReportsAPIConstants.DB_TO_API_MAPPING.get("REPORT_NAME"), I18nUtil.getMsg(""+reportName));
                    jsonObject.put(ReportsAPIConstants.DB_TO_API_MAPPING.get("TOOL_ID"), toolId);

                   jsonArray.put(jsonObject);   
                }
                reportListMap.put("customReport", jsonArray);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getAllReportsList() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return reportListMap;
    }

    public LinkedHashMap getScheduledReportList() {
        LinkedHashMap reportListMap = new LinkedHashMap();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("ScheduledReportSettings"));
            selectQuery.addSelectColumn(new Column(null, "*"));
            DataObject dataObject = DataAccess.get(selectQuery);
            if (dataObject != null && dataObject.size("ScheduledReportSettings") > 0) {
                Iterator itr = dataObject.getRows("ScheduledReportSettings");
                JSONArray jsonArray = new JSONArray();
                while (itr.hasNext()) {
                    Row row = (Row) itr.next();
                    String reportId = row.get("SC_REPORT_ID") + "";
                    String reportName = row.get("REPORTNAME")+"";
                    String toolId = row.get("TOOL_ID")+"";
                    String createdTime = row.get("CREATED_TIME")+"";
                    
                    JSONObject jsonObject = new JSONObject();                
                        
                    String schedulerName = toolId.equals("SWITCH_PORT_MAPPER") ? "SPM_SCHREP_"+reportId : "IPAM_SCHREP_"+reportId;

                    jsonObject.put(ReportsAPIConstants.DB_TO_API_MAPPING.get("REPORT_ID"), reportId);
                    jsonObject.put(ReportsAPIConstants.DB_TO_API_MAPPING.get("TOOL_ID"), toolId);
                    jsonObject.put(ReportsAPIConstants.DB_TO_API_MAPPING.get("REPORT_NAME"),I18nUtil.getMsg(reportName));
                    jsonObject.put(ReportsAPIConstants.DB_TO_API_MAPPING.get("CREATED_TIME"), IPAMAPIUtil.getCorrectDate(createdTime));
                    
                    String nextScanTime = new AdminRequestHandler().getNextScanTime(schedulerName, null);
                    jsonObject.put(AdminAPIConstants.DB_TO_API_MAPPING.get("SCHEDULE_TIME"), nextScanTime); 
                    
                    jsonObject.put(ReportsAPIConstants.DB_TO_API_MAPPING.get("REPORTFORMAT"), ScheduledReportUtil.getReportTypeI18N((Integer)row.get("REPORTFORMAT")));
                    
                    Vector scheduleDetails = new WESchedulerBean().getToolDetails(schedulerName);
                    
                    if (scheduleDetails != null && scheduleDetails.size()>0) {                                        
                        String status = (scheduleDetails.get(1) + "").trim();
                        jsonObject.put("Status", status);
                        
                        if(IPAMAPIUtil.isNull(nextScanTime) || nextScanTime.equalsIgnoreCase(I18nUtil.getMsg("opu.common.DISABLED"))){
                            jsonObject.put("Status", "Disabled");
                        }
                        jsonObject.put("schedulerName", schedulerName);
                        jsonArray.put(jsonObject);
                    } 
                }
                reportListMap.put("scheduledReport", jsonArray); 

            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getScheduledReportList() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return reportListMap;
    }

    public LinkedHashMap getSchedulerReportParams() {
        LinkedHashMap reportListMap = new LinkedHashMap();
        try {
        if (ReportsAPIConstants.ipamReportsArr == null || ReportsAPIConstants.spmReportsArr == null) {
            try {
                ReportsAPIConstants.ipamReportsArr = new JSONArray();
                ReportsAPIConstants.spmReportsArr = new JSONArray();
                SelectQuery selectQuery = new SelectQueryImpl(new Table("CustomQuery"));
                {
                    selectQuery.addSelectColumn(new Column("CustomQuery", "REPORT_ID"));
                    selectQuery.addSelectColumn(new Column("CustomQuery", "TOOL_ID")); // spm or ipam
                    selectQuery.addSelectColumn(new Column("CustomQuery", "REPORT_NAME"));
                    selectQuery.addSelectColumn(new Column("CustomQuery", "STATUS"));
                    Criteria statusCri = new Criteria(new Column("CustomQuery", "STATUS"), new Integer(1), QueryConstants.EQUAL);
                    selectQuery.setCriteria(statusCri);
                }
                DataObject data = DataAccess.get(selectQuery);
                
                Iterator itr = data.getRows("CustomQuery");
                while (itr.hasNext()) {
                    Row row = (Row) itr.next();
                    String reportName = (String) row.get("REPORT_NAME");
                    String toolId = (String) row.get("TOOL_ID");
                    String reportid = row.get("REPORT_ID")+"";
                    
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("key", reportid);
                    jsonObj.put("displayValue", I18nUtil.getMsg(reportName.trim()));
                    
                    if(toolId != null && toolId.equalsIgnoreCase("SWITCH_PORT_MAPPER")) {
                        ReportsAPIConstants.spmReportsArr.put(jsonObj);
                    }
                    else {
                        ReportsAPIConstants.ipamReportsArr.put(jsonObj);
                    }
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception occurred in getSchedulerReportParams() in ReportsAPIUtil.java "
                             + "|| Exception :: "+" -->{0}", ex);
            }
        }
        ReportsAPIConstants reportsAPIConstants =new ReportsAPIConstants();
        reportListMap.put("IPAMReportsList", ReportsAPIConstants.ipamReportsArr);    
        reportListMap.put("SPMReportList", ReportsAPIConstants.spmReportsArr);   
        reportListMap.put("reportFormatList", reportsAPIConstants.getSchedulerReportFormatList());    
        
        reportListMap.put("periodList", reportsAPIConstants.getSchedulerReportTimeList());    
        reportListMap.put("hourList", reportsAPIConstants.getSchedulerReportHoursList());    

        reportListMap.put("dayList", reportsAPIConstants.getSchedulerReportDaysList());    
        reportListMap.put("dateList", reportsAPIConstants.getSchedulerReportDateList());    
        reportListMap.put("monthList", reportsAPIConstants.getSchedulerReportMonthsList());
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getSchedulerReportParams() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }

        return reportListMap;
    }

    public LinkedHashMap getScheduledReportDetails(String reportId) {
        LinkedHashMap reportListMap = new LinkedHashMap();
        try {
            LinkedHashMap reportList = new LinkedHashMap();
            
            SelectQuery selectQuery = new SelectQueryImpl(new Table("ScheduledReportSettings"));
            selectQuery.setCriteria(new Criteria(new Column("ScheduledReportSettings", "SC_REPORT_ID"), reportId,QueryConstants.EQUAL));
            
            selectQuery.addJoin(new Join("ScheduledReportSettings", "ScheduledReportRelation", new String[]{"SC_REPORT_ID"}, new String[]{"SC_REPORT_ID"}, 2));
            selectQuery.addJoin(new Join("ScheduledReportRelation", "CustomQuery", new String[]{"REPORT_ID"}, new String[]{"REPORT_ID"}, 2));
            
            selectQuery.addSelectColumn(new Column(null, "*"));
            DataObject dataObject = DataAccess.get(selectQuery);
            
            if (dataObject != null && dataObject.size("ScheduledReportSettings") > 0) {
                Row row = dataObject.getFirstRow("ScheduledReportSettings");
                reportId = IPAMAPIUtil.getNullCheck(row.get("SC_REPORT_ID")+"");
                String toolId = IPAMAPIUtil.getNullCheck(row.get("TOOL_ID")+"");
                
                                    
                    reportList.put("reportId", reportId);
                    reportList.put("toolid", toolId);
                    reportList.put("reportname", IPAMAPIUtil.getNullCheck(row.get("REPORTNAME")+""));
                    reportList.put("reportformat", IPAMAPIUtil.getNullCheck(row.get("REPORTFORMAT")+""));
                    reportList.put("createdtime", IPAMAPIUtil.getNullCheck(row.get("CREATED_TIME")+""));
                    reportList.put("deliveryformat", IPAMAPIUtil.getNullCheck(row.get("DELIVERYFORMAT")+""));
                    reportList.put("attachmentsize", IPAMAPIUtil.getNullCheck(row.get("ATTACHMENT_SIZE")+""));
                    reportList.put("sizeflag",  IPAMAPIUtil.getNullCheck(row.get("SIZE_FLAG")+""));
                    reportList.put("emailaddress",  IPAMAPIUtil.getNullCheck(row.get("EMAIL_ADDRESS")+""));
                    reportList.put("subject",  IPAMAPIUtil.getNullCheck(row.get("SUBJECT")+""));
                    reportList.put("content",  IPAMAPIUtil.getNullCheck(row.get("CONTENT")+""));
                
                    String schedulerName = toolId.equals("SWITCH_PORT_MAPPER") ? "SPM_SCHREP_"+reportId : "IPAM_SCHREP_"+reportId;
                    reportList.put("schedulerName", schedulerName);
                    Iterator itr =  dataObject.getRows("CustomQuery");
                    JSONArray jsonArray = new JSONArray();
                    while (itr.hasNext()) {
                        row = (Row) itr.next();
                        reportId = row.get("REPORT_ID")+"";
                        String reportName = (String)row.get("REPORT_NAME");
                        JSONObject jsonObject = new JSONObject();                        
                        jsonObject.put(ReportsAPIConstants.DB_TO_API_MAPPING.get("REPORT_ID"), reportId);
                        jsonObject.put(ReportsAPIConstants.DB_TO_API_MAPPING.get("REPORT_NAME"),I18nUtil.getMsg(reportName));                    
                        jsonArray.put(jsonObject);                    
                    }
                    
                    reportListMap.put("reportsdetails", reportList);
                    reportListMap.put("selectedreports", jsonArray);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getScheduledReportDetails() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return reportListMap;
    }

    public LinkedHashMap getCustomQuery(String reportId) {
        LinkedHashMap reportListMap = new LinkedHashMap();
        try {
           SelectQuery selectQuery = new SelectQueryImpl(new Table("CustomQuery"));
            selectQuery.addSelectColumn(new Column(null, "*"));
            Criteria crt = new Criteria(new Column("CustomQuery", "STATUS"), new Integer(2), QueryConstants.EQUAL);
            crt=crt.and(new Criteria(new Column("CustomQuery", "REPORT_ID"), reportId, QueryConstants.EQUAL));
            selectQuery.setCriteria(crt);
            DataObject dataObject = DataAccess.get(selectQuery);
            LinkedHashMap reportList = new LinkedHashMap(); 
            
            if (dataObject != null && dataObject.size("CustomQuery") > 0) {
                
                 Iterator itr = dataObject.getRows("CustomQuery");
                 JSONArray jsonArray = new JSONArray();
                 while (itr.hasNext()) {
                    Row row = (Row) itr.next();
                    reportId = row.get("REPORT_ID")+"";                    
                     String reportName = (String)row.get("REPORT_NAME");
                     String queryDetails =(String)row.get("QUERY_DETAILS");
                   
                     JSONObject jsonObject = new JSONObject();   
                     jsonObject.put(ReportsAPIConstants.DB_TO_API_MAPPING.get("REPORT_ID"), reportId);
                     jsonObject.put(ReportsAPIConstants.DB_TO_API_MAPPING.get("REPORT_NAME"), reportName);
                     jsonObject.put(ReportsAPIConstants.DB_TO_API_MAPPING.get("QUERY_DETAILS"), queryDetails);
                        
                     jsonArray.put(jsonObject);                    
                 }
                 reportList.put("custom-query-details", jsonArray);
             }
            reportListMap.put("customquery", reportList);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getCustomQuery() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return reportListMap;
    }

    public LinkedHashMap getCustomQueryResult(ArrayList dataList) {
        LinkedHashMap reportListMap = new LinkedHashMap();
        try {
            
            JSONArray headerArray = null;
            if(dataList.size() > 1){
            ArrayList headerList = (ArrayList)dataList.get(0);
            headerArray = new JSONArray(headerList);
            reportListMap.put("Header", headerArray);
            
            JSONArray dataArray = new JSONArray();  
            
            for (int i = 1; i < dataList.size(); i++) {
                ArrayList resultData = (ArrayList)dataList.get(i);
                
                LinkedHashMap resultMap = new LinkedHashMap();              
                for (int j = 0; j < resultData.size(); j++) {                                  
                    resultMap.put(headerArray.get(j), IPAMAPIUtil.getNullCheck(""+resultData.get(j)));
                }
                dataArray.put(resultMap);
            }
            reportListMap.put("query-result", dataArray);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getCustomQuery() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return reportListMap;
    }
    
        
    public static boolean isNotNull(String str) {
        return str != null && !str.trim().equalsIgnoreCase("null") && !str.trim().equals("") ? true : false;
    }

    public static String getZeroIfNull(String val){
        String value = IPAMAPIUtil.getNullCheck("" + val);
        if(value != null && !value.isEmpty()){
            return value;
        }
        return "0";
    }
    
    public static String addPercentSymbol(String val){
        String value = IPAMAPIUtil.getNullCheck("" + val);
        if(value != null && !value.isEmpty()){
            return value+"%";
        }
        return "0%";
    }
    public static String getI18NKeyFromIntegerCategorySet(String value,String columnName){
        if(IPAMAPIUtil.isNull(value) || IPAMAPIUtil.isNull(columnName)){
            return "";
        }
       Map dnsStatusMap=null;
         Integer status=0;
         try{
             status=Integer.parseInt(value);
         }catch(NumberFormatException e){
             return "";
         }
           if(status != null){
            dnsStatusMap = IntegerCatageryStausUtil.getInstance().getCatagerySetMap(columnName);
            HashMap subMap = null;
            if(dnsStatusMap == null){
               return "";
            }
             subMap = (HashMap)dnsStatusMap.get(status);
            if(subMap == null){
                logger.log(Level.WARNING,"Exception in ReportsAPIUtil getI18NKeyFromIntegerCategorySet():: If type is not available for the status --> {0} ", status);
                return "";
            }
              return IPAMAPIUtil.getNullCheckAndI18N(""+subMap.get("DESCRIPTION_I18NKEY"));
            }
        return "";
     }
    /* <P>
     * This method will create the Select Query for the switches-by-usage report.
     * @param HttpServletRequest request - to get the switch name and sub filter values for formulating selectQuery.
     * @return SelectQuery - the report select query with the filter criteria applied
     * </P>*/
    public SelectQuery getSwitchesByUsageSelectQuery(HttpServletRequest request){
        String subFilter    =   request.getParameter("subfilter");
        String switchName   =   request.getParameter("switchName");

        SelectQuery selectQuery = null;
        Criteria    criteria    = null;
        
        try{
            selectQuery = ReportsAPIGetQuery.getSwitchesByUsage();
          
          if(isNotNull(switchName) && !switchName.equalsIgnoreCase("all")){
              Criteria availCrteria = new Criteria(new Column("SPMInputConfig", "SWITCHNAME" ), switchName, QueryConstants.EQUAL);
              if(criteria!=null){
                  criteria= criteria.and(availCrteria);
              }else{
                criteria=availCrteria;
                }
          }

          if(isNotNull(subFilter) && subFilter.equalsIgnoreCase("byScheduler")  && !subFilter.equalsIgnoreCase("All") ){
                String[] filterValues = IPAMAPIUtil.getParamValues(request, subFilter);
                if(filterValues!=null && filterValues.length > 0 && !filterValues[0].equals("") && !filterValues[0].equalsIgnoreCase("All")){
                    Criteria c1 = new Criteria(new Column("GroupTaskName", "TASK_NAME"), filterValues, QueryConstants.IN);
                    criteria= c1;
                 }
            }else if(isNotNull(subFilter) && subFilter.equalsIgnoreCase("byVendor")  && !subFilter.equalsIgnoreCase("All") ){
                  String[] filterValues = IPAMAPIUtil.getParamValues(request, subFilter);
                  if(filterValues!=null && filterValues.length > 0 && !filterValues[0].equals("") && !filterValues[0].equalsIgnoreCase("All")){
                      Criteria c2 = new Criteria(new Column("SwitchOIDData", "TYPE"), filterValues, QueryConstants.IN);
                      criteria= c2;
                   }

                }
           if(criteria!=null){
                Criteria baseCriteria = selectQuery.getCriteria();
                if(baseCriteria != null){
                    criteria = baseCriteria.and(criteria);
                }
                selectQuery.setCriteria(criteria);
           }
                        
        }catch(Exception ex){
            logger.log(Level.WARNING, "Exception occured in getSwitchesByUsageSelectQuery() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return selectQuery;
    }
    

}
