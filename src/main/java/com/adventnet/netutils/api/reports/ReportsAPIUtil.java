package com.adventnet.netutils.api.reports;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.me.itom.framework.usermgmnt.CurrentUserDetails;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.util.PDFUtil;
import com.adventnet.me.opmanager.server.util.PdfEventHelper;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.ncm.api.NCMClientPropsUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.netutils.api.admin.AdminAPIConstants;
import com.adventnet.netutils.api.admin.AdminAPIUtil;
import com.adventnet.netutils.api.admin.AdminRequestHandler;
import com.adventnet.netutils.api.admin.ColorConstants;
import com.adventnet.netutils.api.ipam.IPAMAPIConstants;
import com.adventnet.netutils.api.ipam.IPAMAPIGetQuery;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.rogue.RogueAPIUtil;
import com.adventnet.netutils.api.spm.SPMAPIConstants;
import com.adventnet.netutils.api.spm.SPMAPIUtil;
import com.adventnet.netutils.api.tools.ToolsAPIUtil;
import com.adventnet.netutils.fw.InternalAction;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.scheduler.WESchedulerBean;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.GeneralUtil;
import com.adventnet.netutils.fw.util.IntegerCatageryStausUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil;
import com.adventnet.netutils.fw.util.SchedulerUtil;
import com.adventnet.netutils.networkmgmt.IPAMUtil;
import com.adventnet.netutils.scheduledreport.ScheduledReportUtil;
import com.adventnet.netutils.spm.DaysHoursMinutesSecs;
import com.adventnet.netutils.spm.SPMTreeAction;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.swing.table.TableModel;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail-view builders for the DHCP scope, DHCP IP address, discovered subnet and
 * discovered IPv6 reports, which write each report as CSV or PDF output.
 *
 * Reports API Implementation,
 * <ul><li> It convert the data from report list grid to PDF format</li>
 * <li> It convert the data from report list grid to CSV format</li></ul>
 */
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
                    criteria= criteria!=null ? criteria.and(c1) : c1;
                 }
            }else if(isNotNull(subFilter) && subFilter.equalsIgnoreCase("byVendor")  && !subFilter.equalsIgnoreCase("All") ){
                  String[] filterValues = IPAMAPIUtil.getParamValues(request, subFilter);
                  if(filterValues!=null && filterValues.length > 0 && !filterValues[0].equals("") && !filterValues[0].equalsIgnoreCase("All")){
                      Criteria c2 = new Criteria(new Column("SwitchOIDData", "TYPE"), filterValues, QueryConstants.IN);
                      criteria= criteria!=null ? criteria.and(c2) : c2;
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
    


  public LinkedHashMap getSwitchesByUsage(HttpServletRequest request) {
    Connection con = null;
    DataSet ds = null;
    LinkedHashMap switchbyUsage = new LinkedHashMap();

    String startIndex = request.getParameter("page");
    String numOfObjects = request.getParameter("rows");
    String sortByColumn = request.getParameter("sortByColumn");
    String sortByType = request.getParameter("sortByType");
    try {

      //generating selectQuery
      SelectQuery selectQuery = getSwitchesByUsageSelectQuery(request);

      if (isNotNull(startIndex) && isNotNull(numOfObjects)
        && (NumberUtils.isDigits(startIndex))
        && (NumberUtils.isDigits(numOfObjects))) {
        startIndex = new Integer(startIndex).intValue() - 1 + "";
        if (new Integer(startIndex).intValue() > 0) {
          startIndex = new Integer(startIndex).intValue()
            * (new Integer(numOfObjects).intValue()) + 1 + "";
        }
        else {
          startIndex = new Integer(0).toString();
        }
        Range range = new Range(new Integer(startIndex), new Integer(
          numOfObjects));
        selectQuery.setRange(range);
      }

      List sortColumnList = null;
      if (isNotNull(sortByColumn) && isNotNull(sortByType)) {
        selectQuery.removeSortColumn(new SortColumn(new Column(
          "SPMSummary", "AVAILABLE", "SPMSUMMARY.AVAILABLE"),false));
        Column column = null;
        if (sortByColumn.equalsIgnoreCase("port-usage")) {
          column = new Column("SPMSummary",
            "PORTUSAGE");
        } else {
          column = SPMAPIConstants.SEARCH_KEY.get(sortByColumn);
        }
        SortColumn sortColumn = new SortColumn(column,
          sortByType.equalsIgnoreCase("asc"));
        sortColumnList = new ArrayList();
        sortColumnList.add(sortColumn);
      }
      if (sortColumnList != null && sortColumnList.size() > 0) {
        selectQuery.addSortColumns(sortColumnList);
      }

      OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
      opuscopeuser.addSPMSwitchJoin(selectQuery);

      con = RelationalAPI.getInstance().getConnection();
      ds = RelationalAPI.getInstance().executeQuery(selectQuery,
        con);

      while (ds.next()) {
        LinkedHashMap spmSwitchReport = new LinkedHashMap();
        spmSwitchReport.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "SWITCHNAME"), IPAMAPIUtil.getNullCheck("" + ds.getValue(
          "SPMINPUTCONFIG.SWITCHNAME")));
        spmSwitchReport.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "SWITCH_ID"), IPAMAPIUtil.getNullCheck("" + ds.getValue(
          "SPMINPUTCONFIG.SWITCH_ID")));
        spmSwitchReport.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "IPADDRESS"), IPAMAPIUtil.getNullCheck("" + ds.getValue(
          "IPRESOURCES.IPADDRESS")));
        spmSwitchReport.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "DNSNAME"), IPAMAPIUtil.getNullCheck("" + ds.getValue(
          "IPRESOURCES.DNSNAME")));
        spmSwitchReport.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "TASK_NAME"), IPAMAPIUtil.getNullCheck("" + ds.getValue(
          "GROUPTASKNAME.TASK_NAME")));
        spmSwitchReport.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "USED"), getZeroIfNull("" + ds.getValue(
          "SPMSUMMARY.USED")));
        spmSwitchReport.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "AVAILABLE"), getZeroIfNull("" + ds.getValue(
          "SPMSUMMARY.AVAILABLE")));
        spmSwitchReport.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "TRANSIENT"), getZeroIfNull("" + ds.getValue(
          "SPMSUMMARY.TRANSIENT")));
        spmSwitchReport.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "TOTAL"), getZeroIfNull("" + ds.getValue(
          "SPMSUMMARY.TOTAL")));
        spmSwitchReport.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "PORTUSAGE"), addPercentSymbol("" + ds.getValue(
          "SPMSUMMARY.PORTUSAGE")));
       spmSwitchReport.put(SPMAPIConstants.DB_TO_API_MAPPING.get("SYSDESCR"),IPAMAPIUtil.getNullCheck("" + ds.getValue("SNMPRESOURCES.SYSDESCR")));

       if(NmsUtil.getServerRole() == 1)
       {
          spmSwitchReport.put("ProbeId",ds.getValue("SPMINPUTCONFIG.PROBEID"));
          if(NmsUtil.isMSPCentral)
          {
            spmSwitchReport.put("customerID",ds.getValue("CustomerToRegionalServerMap.customerID"));
          }
       }
        switchbyUsage.put(ds.getValue("SPMINPUTCONFIG.SWITCH_ID"),
          spmSwitchReport);
      }
      //to get total records
      if (isNotNull(numOfObjects)
        && (NumberUtils.isDigits(numOfObjects))) {
        LinkedHashMap totalRecords = IPAMAPIUtil.getTotalRecords(
          selectQuery, numOfObjects, request);
        if (totalRecords != null && !totalRecords.isEmpty()) {
          for (Iterator itr = totalRecords.entrySet().iterator(); itr.hasNext();) {
            Map.Entry me = (Map.Entry) itr.next();
            switchbyUsage.put(me.getKey(), me.getValue());
          }
        }
      }

    } catch (Exception ex) {
      logger.log(Level.WARNING, "Exception occured in getSwitchesByUsage() in ReportsAPIUtil.java ==>{0} ", ex);
      ex.printStackTrace();
    }
    finally {
      if (ds != null) {
        try {
        ds.close();
        } catch (SQLException ex) {
         logger.log(Level.WARNING, "Exception occured in getSwitchesByUsage() in ReportsAPIUtil.java ==>{0} ", ex);
         ex.printStackTrace();
        }
      }
      if (con != null) {
          try {
              con.close();
            } catch (SQLException ex) {
              logger.log(Level.WARNING, "Exception occured in getSwitchesByUsage() in ReportsAPIUtil.java ==>{0} ", ex);
              ex.printStackTrace();
            }
      }
    }

    return switchbyUsage;
  }

    public SelectQuery getSwitchPortByStatusSelectQuery(HttpServletRequest request){
        String switchName = request.getParameter("switchName");
        String taskName = request.getParameter("taskName");
        String subFilter = request.getParameter("subfilter");
        String vendorName = request.getParameter("vendorName");
        String severity = request.getParameter("severity");
        String ifSpeed = request.getParameter("ifSpeed");
        String ifType = request.getParameter("ifType");
        SelectQuery selectQuery = null;
        Criteria criteria = null;
        try{
            selectQuery = ReportsAPIGetQuery.getSwitchPortByStatus();

            if(isNotNull(severity)){
                Integer[] filterValues = ColorConstants.getSeverityAsIntegerArray(
                  ColorConstants.PORT_MAPPING, severity);
                if(filterValues != null && filterValues.length > 0){
                    criteria = new Criteria(new Column("SwitchPort", "AVAILABILITY"),
                        filterValues, 8);
                }
            }
            if(isNotNull(switchName) && !switchName.equalsIgnoreCase("all")){
                Criteria availCrteria = new Criteria(
                        new Column("SPMInputConfig", "SWITCHNAME"),
                        switchName, 0);
                if(criteria != null){
                    criteria = criteria.and(availCrteria);
                }else{
                    criteria = availCrteria;
                }
            }

            if(isNotNull(taskName) && !taskName.equalsIgnoreCase("all")){
                Criteria availCrteria = new Criteria(
                        new Column("GroupTaskName", "TASK_NAME"),
                        taskName, 0);
                if(criteria != null){
                    criteria = criteria.and(availCrteria);
                }else{
                    criteria = availCrteria;
                }
            }
            
            if(isNotNull(ifSpeed) && !ifSpeed.equalsIgnoreCase("all")){
                Criteria cr1 = new Criteria(
                           new Column("SwitchPort", "STATUS"),
                           new Integer(1), 0);
                 
                Criteria cr2 = new Criteria(
                        new Column("OpUtilsSNMPInterface", "BAUDRATE"),
                        ifSpeed, 0);

              Criteria availCrteria = cr1.and(cr2);
                if(criteria != null){
                    criteria = criteria.and(availCrteria);
                }else{
                    criteria = availCrteria;
                }
            }
            
            if(isNotNull(ifType) && !ifType.equalsIgnoreCase("all")){
                Criteria cr1 = new Criteria(
                           new Column("SwitchPort", "STATUS"),
                           new Integer(1), 0);
                 
                Criteria cr2 = new Criteria(
                        new Column("OpUtilsSNMPInterface", "IFTYPE"),
                        ifType, 0);
              Criteria availCrteria = cr1.and(cr2);
                if(criteria != null){
                    criteria = criteria.and(availCrteria);
                }else{
                    criteria = availCrteria;
                }
            }

            if(isNotNull(subFilter))
            {

              if(subFilter.equalsIgnoreCase("byVendor")&& isNotNull(vendorName) && (!vendorName.equalsIgnoreCase("All")))
              {
                  Criteria vendorCriteria = new Criteria(
                          new Column("SwitchOIDData", "TYPE"),
                          vendorName, 0, false);
                  if(criteria != null){
                      criteria = criteria.and(vendorCriteria);
                  }else{
                      criteria = vendorCriteria;
                  }

              }
            }
             if(criteria != null){
                    Criteria baseCriteria = selectQuery.getCriteria();
                    if (baseCriteria != null) {
                        criteria = baseCriteria.and(criteria);
                    }
                    selectQuery.setCriteria(criteria);
                }
        }catch(Exception ex){
            logger.log(Level.WARNING, "Exception occured in getSwitchPortByStatusSelectQuery() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return selectQuery;
    }

  public LinkedHashMap getSwitchPortByStatus(HttpServletRequest request) {
    Connection con = null;
    DataSet ds = null;
    String startIndex = request.getParameter("page");
    String numOfObjects = request.getParameter("rows");
    String sortByColumn = request.getParameter("sortByColumn");
    String sortByType = request.getParameter("sortByType");
    LinkedHashMap portsUsageReport = new LinkedHashMap();
    try {
      //generating selectQuery
      SelectQuery selectQuery = getSwitchPortByStatusSelectQuery(request);

      if (isNotNull(startIndex) && isNotNull(numOfObjects)
        && (NumberUtils.isDigits(startIndex))
        && (NumberUtils.isDigits(numOfObjects))) {
        startIndex = new Integer(startIndex).intValue() - 1 + "";
        if (new Integer(startIndex).intValue() > 0) {
          startIndex = new Integer(startIndex).intValue()
            * (new Integer(numOfObjects).intValue()) + 1 + "";
        }
        else {
          startIndex = new Integer(0).toString();
        }
        Range range = new Range(new Integer(startIndex), new Integer(
          numOfObjects));
        selectQuery.setRange(range);
      }

      List sortColumnList = null;
      if (isNotNull(sortByColumn) && isNotNull(sortByType)) {
        selectQuery.removeSortColumn(new SortColumn(new Column(
          "IPResources", "ADDRINLONG"), true));
        Column column = null;
        if (sortByColumn.equalsIgnoreCase("connected-port-ifindex")) {
          column = new Column("OpUtilsSNMPInterface",
            "IFINDEX", "OPUTILSSNMPINTERFACE.IFINDEX");
        } else if (sortByColumn.equalsIgnoreCase("connected-port-iftype")) {
          column = new Column("OpUtilsSNMPInterface",
            "IFTYPE", "OPUTILSSNMPINTERFACE.IFTYPE");
        } else if (sortByColumn.equalsIgnoreCase("availability")) {
          column = new Column("SwitchPort",
            "AVAILABILITY", "SWITCHPORT.AVAILABILITY");
        } 
        else {
          column = SPMAPIConstants.SEARCH_KEY.get(sortByColumn);
        }
        SortColumn sortColumn = new SortColumn(column,
          sortByType.equalsIgnoreCase("asc"));
        sortColumnList = new ArrayList();
        sortColumnList.add(sortColumn);
      }
      if (sortColumnList != null && sortColumnList.size() > 0) {
        selectQuery.addSortColumns(sortColumnList);
      }

      OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
      opuscopeuser.addSPMSwitchJoin(selectQuery);

      con = RelationalAPI.getInstance().getConnection();
      ds = RelationalAPI.getInstance().executeQuery(selectQuery,
        con);

      while (ds.next()) {
        LinkedHashMap portsUsage = new LinkedHashMap();
        portsUsage.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "TASK_NAME"), IPAMAPIUtil.getNullCheck("" + ds.getValue(
          "GROUPTASKNAME.TASK_NAME")));
        portsUsage.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "SWITCHNAME"), IPAMAPIUtil.getNullCheck("" + ds.getValue(
          "SPMINPUTCONFIG.SWITCHNAME")));
        portsUsage.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "PORTNO"), IPAMAPIUtil.getNullCheck("" + ds.getValue(
          "SWITCHPORT.PORTNO")));
        portsUsage.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "IFNAME"), IPAMAPIUtil.getNullCheck("" + ds.getValue(
          "SWITCHPORT.IFNAME")));
        portsUsage.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "IFALIASNAME"), IPAMAPIUtil.getNullCheck("" + ds.getValue(
          "SWITCHPORT.IFALIASNAME")));
        portsUsage.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "AVAILABILITY"), getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck("" + ds.getValue(
          "SwitchPort.AVAILABILITY")), "SwitchPort_AVAILABILITY"));
        portsUsage.put("connected-port-ifspeed",
          IPAMAPIUtil.getNullCheck("" + ds.getValue(
          "OPUTILSSNMPINTERFACE.BAUDRATE")));
        portsUsage.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "IFINDEX"), IPAMAPIUtil.getNullCheck("" + ds.getValue(
          "OPUTILSSNMPINTERFACE.IFINDEX")));
        portsUsage.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "IFDESCR"), IPAMAPIUtil.getNullCheck("" + ds.getValue(
          "OPUTILSSNMPINTERFACE.IFDESCR")));
        portsUsage.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "IFTYPE"), getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck("" + ds.getValue(
          "OPUTILSSNMPINTERFACE.IFTYPE")),"IFTYPE"));
        portsUsage.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "LOCATION"), IPAMAPIUtil.getNullCheck("" + ds.getValue(
          "SWITCHPORT.LOCATION")));
        portsUsage.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "PHYSADDR"), IPAMAPIUtil.getNullCheck("" + ds.getValue(
          "OPUTILSSNMPINTERFACE.PHYSADDR")));
        portsUsageReport.put(ds.getValue("SPMINPUTCONFIG.SWITCHNAME") + "-" + ds.getValue(
          "OPUTILSSNMPINTERFACE.IFINDEX"), portsUsage);
      }
       //to get total records
      if (isNotNull(numOfObjects)
        && (NumberUtils.isDigits(numOfObjects))) {
        LinkedHashMap totalRecords = IPAMAPIUtil.getTotalRecords(
          selectQuery, numOfObjects, request);
        if (totalRecords != null && !totalRecords.isEmpty()) {
          for (Iterator itr = totalRecords.entrySet().iterator(); itr.hasNext();) {
            Map.Entry me = (Map.Entry) itr.next();
            portsUsageReport.put(me.getKey(), me.getValue());
          }
        }
      }
    } catch (Exception ex) {
      logger.log(Level.WARNING, "Exception occured in getSwitchPortByStatus() in ReportsAPIUtil.java ==>{0} ", ex);
      ex.printStackTrace();
    }
    finally {
      if (ds != null) {
        try {
        ds.close();
        } catch (SQLException ex) {
          logger.log(Level.WARNING, "Exception occured in getSwitchPortByStatus() in ReportsAPIUtil.java ==>{0} ", ex);
          ex.printStackTrace();
        }
      }
      if (con != null) {
          try {
              con.close();
            } catch (SQLException ex) {
              logger.log(Level.WARNING, "Exception occured in getSwitchPortByStatus() in ReportsAPIUtil.java ==>{0} ", ex);
              ex.printStackTrace();
            }
      }
    }

    return portsUsageReport;
}

    public LinkedHashMap getSwitchesByTaskName(HttpServletRequest request) {
        Connection connection = null;
        DataSet dataset = null;
        String startIndex = request.getParameter("page");
        String numOfObjects = request.getParameter("rows");
        String sortByColumn = request.getParameter("sortByColumn");
        String sortByType = request.getParameter("sortByType");
        LinkedHashMap swichByTaskName = new LinkedHashMap();
        try {
            SelectQuery selectQuery = ReportsAPIGetQuery.getSwitchesByTaskName();
            if (isNotNull(startIndex) && isNotNull(numOfObjects) && NumberUtils.isDigits(startIndex) && NumberUtils.isDigits(numOfObjects)) {
                startIndex = new Integer(startIndex) - 1 + "";
                if ((new Integer(startIndex)) > 0) {
                    startIndex = ((new Integer(startIndex) * new Integer(numOfObjects)) + 1) + "";
                } else {
                    startIndex = new Integer("0").toString();
                }
                Range range = new Range(new Integer(startIndex), new Integer(numOfObjects));
                selectQuery.setRange(range);
            }

            List sortColumnList = null;
            if (isNotNull(sortByColumn) && isNotNull(sortByType)) {
                selectQuery.removeSortColumn(new SortColumn(new Column("GroupTaskName", "TASK_NAME", "GROUPTASKNAME.TASK_NAME"), false));
                Column column = null;
                if (sortByColumn.equalsIgnoreCase("port-usage")) {
                    column = new Column("SPMSummary", "PORTUSAGE").average();
                    column.setColumnAlias("SPMSUMMARY.PORTUSAGE");
                } else if (sortByColumn.equalsIgnoreCase("switch-count")) {
                    column = new Column("SPMInputConfig", "SWITCHNAME").count();
                    column.setColumnAlias("SPMINPUTCONFIG.SWITCHCOUNT");
                } else if (sortByColumn.equalsIgnoreCase("used-count")) {
                    column = new Column("SPMSummary", "USED").summation();
                    column.setColumnAlias("SPMSUMMARY.USED");
                } else if (sortByColumn.equalsIgnoreCase("available-count")) {
                    column = new Column("SPMSummary", "AVAILABLE").summation();
                    column.setColumnAlias("SPMSUMMARY.AVAILABLE");
                } else if (sortByColumn.equalsIgnoreCase("transient-count")) {
                    column = new Column("SPMSummary", "TRANSIENT").summation();
                    column.setColumnAlias("SPMSUMMARY.TRANSIENT");
                } else if (sortByColumn.equalsIgnoreCase("total-count")) {
                    column = new Column("SPMSummary", "TOTAL").summation();
                    column.setColumnAlias("SPMSUMMARY.TOTAL");
                } else {
                    column = SPMAPIConstants.SEARCH_KEY.get(sortByColumn);
                }

                SortColumn sortColumn = new SortColumn(column, sortByType.equalsIgnoreCase("asc"));
                sortColumnList = new ArrayList();
                sortColumnList.add(sortColumn);
            }
            if (sortColumnList != null && sortColumnList.size() > 0) {
                selectQuery.addSortColumns(sortColumnList);
            }
            OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
            opuscopeuser.addSPMSwitchJoin(selectQuery);
            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            long totalCount = 0;
            while (dataset.next()) {
                totalCount++;
                LinkedHashMap switchTask = new LinkedHashMap();
                switchTask.put(SPMAPIConstants.DB_TO_API_MAPPING.get("TASK_NAME"), IPAMAPIUtil.getNullCheck(dataset.getValue("GROUPTASKNAME.TASK_NAME") + ""));
                switchTask.put("task-id", IPAMAPIUtil.getNullCheck(dataset.getValue("GROUPTASKNAME.TASK_ID") + ""));
                switchTask.put("switch-count", IPAMAPIUtil.getNullCheck(dataset.getValue("SPMINPUTCONFIG.SWITCHCOUNT") + ""));
                switchTask.put(SPMAPIConstants.DB_TO_API_MAPPING.get("USED"), IPAMAPIUtil.getNullCheck(dataset.getValue("SPMSUMMARY.USED") + ""));
                switchTask.put(SPMAPIConstants.DB_TO_API_MAPPING.get("AVAILABLE"), IPAMAPIUtil.getNullCheck(dataset.getValue("SPMSUMMARY.AVAILABLE") + ""));
                switchTask.put(SPMAPIConstants.DB_TO_API_MAPPING.get("TRANSIENT"), IPAMAPIUtil.getNullCheck(dataset.getValue("SPMSUMMARY.TRANSIENT") + ""));
                switchTask.put(SPMAPIConstants.DB_TO_API_MAPPING.get("TOTAL"), IPAMAPIUtil.getNullCheck(dataset.getValue("SPMSUMMARY.TOTAL") + ""));
                String portUsage = "";
                DecimalFormat dcf = new DecimalFormat("#####0.00");
                Object obj = dataset.getValue("SPMSUMMARY.PORTUSAGE");
                if (obj != null && (obj instanceof Float)) {
                    portUsage = dcf.format(obj) + " %";
                }
                switchTask.put(SPMAPIConstants.DB_TO_API_MAPPING.get("PORTUSAGE"), portUsage);

                swichByTaskName.put(dataset.getValue("GROUPTASKNAME.TASK_ID"), switchTask);
            }
            if (isNotNull(numOfObjects) && NumberUtils.isDigits(numOfObjects)) {
                LinkedHashMap totalRecords = IPAMAPIUtil.getTotalRecords(selectQuery, numOfObjects, request);
                if (totalRecords != null && !totalRecords.isEmpty()) {
                    totalRecords.put("records", String.valueOf(totalCount));
                    totalRecords.put("total", String.valueOf(totalCount));
                    Iterator itr = totalRecords.entrySet().iterator();
                    while (itr.hasNext()) {
                        Map.Entry me = (Map.Entry) itr.next();
                        swichByTaskName.put(me.getKey(), me.getValue());
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getSwitchesByTaskName() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, "Exception occured in getSwitchesByTaskName() in ReportsAPIUtil.java ==>{0} ", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, "Exception occured in getSwitchesByTaskName() in ReportsAPIUtil.java ==>{0} ", ex);
                    ex.printStackTrace();
                }
            }
        }
        return swichByTaskName;
    }

    public JSONArray getScannedTaskList(HttpServletRequest request) {
        Connection connection = null;
        DataSet dataset = null;
        JSONArray jsonArray = new JSONArray();
        try {
            SelectQuery selectQuery = ReportsAPIGetQuery.getSwitchesByTaskName();
            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            while (dataset.next()) {
                jsonArray.put(IPAMAPIUtil.getNullCheck(dataset.getValue("GROUPTASKNAME.TASK_NAME") + ""));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getScannedTaskList() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, "Exception occured in getScannedTaskList() in ReportsAPIUtil.java ==>{0} ", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, "Exception occured in getScannedTaskList() in ReportsAPIUtil.java ==>{0} ", ex);
                    ex.printStackTrace();
                }
            }
        }
        return jsonArray;
    }

    public static String getUtilization(double count, double total) {
        String usage = "0.00 %";
        if (!(count <= 0) && !(total <= 0)) {
            Double percentage = (count / total) * 100.00f;

            DecimalFormat dcf = new DecimalFormat("#####0.00");
            usage = dcf.format(percentage) + " %";
        }
        return usage;

    }

    public LinkedHashMap getSwitchesByVendor(HttpServletRequest request) {
        Connection connection = null;
        DataSet dataset = null;
        String startIndex = request.getParameter("page");
        String numOfObjects = request.getParameter("rows");
        String sortByColumn = request.getParameter("sortByColumn");
        String sortByType = request.getParameter("sortByType");
        LinkedHashMap switchesByVendor = new LinkedHashMap();
        try {
            SelectQuery selectQuery = ReportsAPIGetQuery.getSwitchesByVendor();
            String sqlString = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            if (isNotNull(startIndex) && isNotNull(numOfObjects) && NumberUtils.isDigits(startIndex) && NumberUtils.isDigits(numOfObjects)) {
                startIndex = new Integer(startIndex) - 1 + "";
                if ((new Integer(startIndex)) > 0) {
                    startIndex = ((new Integer(startIndex) * new Integer(numOfObjects)) + 1) + "";
                } else {
                    startIndex = new Integer("0").toString();
                }
                Range range = new Range(new Integer(startIndex), new Integer(numOfObjects));
                selectQuery.setRange(range);
            }

            List sortColumnList = null;
            if (isNotNull(sortByColumn) && isNotNull(sortByType)) {
                selectQuery.removeSortColumn(new SortColumn(new Column("SwitchOIDData", "TYPE", "SWITCHOIDDATA.TYPE"), true));
                Column column = null;
                if (sortByColumn.equalsIgnoreCase("switch-used")) {
                    column = new Column("SwitchOIDData", "TYPE", "vendorTypeColumn").count();
                    column.setColumnAlias("switchCountColumn");
                } else if (sortByColumn.equalsIgnoreCase("switch-count")) {
                    column = new Column("SPMInputConfig", "SWITCHNAME").count();
                    column.setColumnAlias("SPMINPUTCONFIG.SWITCHCOUNT");
                } else if (sortByColumn.equalsIgnoreCase("vendor-name")) {
                    column = new Column("SwitchOIDData", "TYPE", "vendorTypeColumn");
                } else {
                    column = SPMAPIConstants.SEARCH_KEY.get(sortByColumn);
                }
                SortColumn sortColumn = new SortColumn(column, sortByType.equalsIgnoreCase("asc"));
                sortColumnList = new ArrayList();
                sortColumnList.add(sortColumn);
            }
            if (sortColumnList != null && sortColumnList.size() > 0) {
                selectQuery.addSortColumns(sortColumnList);
            }
            OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
            opuscopeuser.addSPMSwitchJoin(selectQuery);
            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            Long totalSwitchCount = 0L;
            // Total over all vendors, taken from the unpaged query, as the base for each vendor's share
            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlString, null);
            int rowCount = tableModel.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                Long switchCount = new Long(tableModel.getValueAt(i, 1).toString());
                if (switchCount == null) {
                    continue;
                }
                totalSwitchCount = totalSwitchCount + switchCount;
            }
            long totalCount = 0;
            while (dataset.next()) {
                totalCount++;
                LinkedHashMap switches = new LinkedHashMap();
                switches.put("vendor-name", IPAMAPIUtil.getNullCheck(dataset.getValue("vendorTypeColumn") + ""));
                switches.put("switch-count", IPAMAPIUtil.getNullCheck(dataset.getValue("switchCountColumn") + ""));
                switches.put("switch-used", getUtilization((Integer) dataset.getValue("switchCountColumn"), totalSwitchCount));
                switchesByVendor.put(dataset.getValue("vendorTypeColumn"), switches);
            }
            if (isNotNull(numOfObjects) && NumberUtils.isDigits(numOfObjects)) {
                LinkedHashMap totalRecords = IPAMAPIUtil.getTotalRecords(selectQuery, numOfObjects, request);
                if (totalRecords != null && !totalRecords.isEmpty()) {
                    totalRecords.put("records", String.valueOf(totalCount));
                    totalRecords.put("total", String.valueOf(totalCount));
                    Iterator itr = totalRecords.entrySet().iterator();
                    while (itr.hasNext()) {
                        Map.Entry me = (Map.Entry) itr.next();
                        switchesByVendor.put(me.getKey(), me.getValue());
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getSwitchesByVendor() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, "Exception occured in getSwitchesByVendor() in ReportsAPIUtil.java ==>{0} ", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, "Exception occured in getSwitchesByVendor() in ReportsAPIUtil.java ==>{0} ", ex);
                    ex.printStackTrace();
                }
            }
        }
        return switchesByVendor;
    }

    public JSONArray getSwitchesByVendor() {
        Connection con = null;
        DataSet ds = null;
        JSONArray switchesArray = new JSONArray();
        try {
            SelectQuery selQL = ReportsAPIGetQuery.getSwitchesByVendor();
            String sqlString = RelationalAPI.getInstance().getSelectSQL(selQL);
            con = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(selQL, con);
            Long totalSwitchCount = 0L;

            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlString, null);
            int rowCount = tableModel.getRowCount();
            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                Long switchCount = new Long(tableModel.getValueAt(rowIndex, 1).toString());
                if (switchCount != null) {
                    totalSwitchCount = totalSwitchCount + switchCount;
                }
            }

            while (ds.next()) {
                JSONObject inner = new JSONObject();
                inner.put("vendor-name", IPAMAPIUtil.getNullCheck("" + ds.getValue("vendorTypeColumn")));
                inner.put("switch-count", IPAMAPIUtil.getNullCheck("" + ds.getValue("switchCountColumn")));
                inner.put("switch-used", getUtilization((Integer) ds.getValue("switchCountColumn"), totalSwitchCount));
                switchesArray.put(inner);
            }
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception occured in getSwitchesByVendor() in ReportsAPIUtil.java ==>{0} ", exp);
            exp.printStackTrace();
        } finally {
            if (ds != null) {
                try {
                    ds.close();
                } catch (SQLException e) {
                    logger.log(Level.WARNING, "Exception occured in getSwitchesByVendor() in ReportsAPIUtil.java ==>{0} ", e);
                    e.printStackTrace();
                }
            }
            if (con != null) {
                try {
                    con.close();
                } catch (SQLException e) {
                    logger.log(Level.WARNING, "Exception occured in getSwitchesByVendor() in ReportsAPIUtil.java ==>{0} ", e);
                    e.printStackTrace();
                }
            }
        }
        return switchesArray;
    }

    public LinkedHashMap getSwitchesByIfSpeed(HttpServletRequest request) {
        String ifSpeed = request.getParameter("ifSpeed");
        Connection con = null;
        DataSet ds = null;
        String paginationStart = request.getParameter("page");
        String paginationLimit = request.getParameter("rows");
        String sortTag = request.getParameter("sortByColumn");
        String sortType = request.getParameter("sortByType");
        LinkedHashMap switchesByIfSpeed = new LinkedHashMap();
        try {
            SelectQuery selQL = ReportsAPIGetQuery.getSwitchesByIfSpeed(ifSpeed);
            Long portsUsedInSpecificSwitch = 0L;
            TableModel tableModel = null;
            if (isNotNull(paginationStart) && isNotNull(paginationLimit) && NumberUtils.isDigits(paginationStart) && NumberUtils.isDigits(paginationLimit)) {
                paginationStart = new Integer(paginationStart) - 1 + "";
                if (new Integer(paginationStart) > 0) {
                    paginationStart = new Integer(paginationStart) * (new Integer(paginationLimit)) + 1 + "";
                } else {
                    paginationStart = new Integer("0") + "";
                }
                Range range = new Range(new Integer(paginationStart), new Integer(paginationLimit));
                selQL.setRange(range);
            }
            List sortedColumn = null;
            if (isNotNull(sortTag) && isNotNull(sortType)) {
                logger.log(Level.INFO, "Query occured in getSwitchesByIfSpeed() in ReportsAPIUtil.java ==>Reached");
                selQL.removeSortColumn(new SortColumn(new Column("OpUtilsSNMPInterface", "BAUDRATE"), true));
                Column column = null;
                if (sortTag.equalsIgnoreCase("connected-port-baudrate")) {
                    column = new Column("OpUtilsSNMPInterface", "IFSPEED", "OPUTILSSNMPINTERFACE.IFSPEED");
                } else if (sortTag.equalsIgnoreCase("ifIndexCount") || sortTag.equalsIgnoreCase("port-used")) {
                    column = new Column("OpUtilsSNMPInterface", "IFINDEX").count();
                    column.setColumnAlias("ifIndexCount");
                }
                SortColumn sortColumn = new SortColumn(column, sortType.equalsIgnoreCase("asc") ? true : false);
                sortedColumn = new ArrayList();
                sortedColumn.add(sortColumn);
            } else {
                logger.log(Level.INFO, "Query occured in getSwitchesByIfSpeed() in ReportsAPIUtil.java ==>Reached");
                selQL.removeSortColumn(new SortColumn(new Column("OpUtilsSNMPInterface", "BAUDRATE"), true));
                selQL.addSortColumn(new SortColumn(new Column("OpUtilsSNMPInterface", "IFSPEED", "OPUTILSSNMPINTERFACE.IFSPEED"), true));
            }
            if (sortedColumn != null && sortedColumn.size() > 0) {
                selQL.addSortColumns(sortedColumn);
            }
            
            OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
                opuscopeuser.addSPMSwitchJoin(selQL);
            String sqlString = RelationalAPI.getInstance().getSelectSQL(selQL);

            if (isNotNull(ifSpeed)) {
                SelectQuery switchViewSelQuery = ReportsAPIGetQuery.getSwitchesByIfSpeed(null);
                opuscopeuser.addSPMSwitchJoin(switchViewSelQuery);
                String switchViewSqlStr = RelationalAPI.getInstance().getSelectSQL(switchViewSelQuery);
                tableModel = SQLQueryAPI.getAsTableModel(switchViewSqlStr, null);
                int rowCount = tableModel.getRowCount();
                portsUsedInSpecificSwitch = 0L;
                for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                    Long specificSwitchPorts = new Long(tableModel.getValueAt(rowIndex, 1).toString());
                    if (specificSwitchPorts != null) {
                        portsUsedInSpecificSwitch = portsUsedInSpecificSwitch + specificSwitchPorts;
                    }
                }
            } else {
                tableModel = SQLQueryAPI.getAsTableModel(sqlString, null);
                int rowCount = tableModel.getRowCount();
                portsUsedInSpecificSwitch = 0L;
                for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                    Long specificSwitchPorts = new Long(tableModel.getValueAt(rowIndex, 1).toString());
                    if (specificSwitchPorts != null) {
                        portsUsedInSpecificSwitch = portsUsedInSpecificSwitch + specificSwitchPorts;
                    }
                }
            }
            con = RelationalAPI.getInstance().getConnection();
            String actualSql = RelationalAPI.getInstance().getSelectSQL(selQL);
            logger.log(Level.INFO, "Query occured in getSwitchesByIfSpeed() in ReportsAPIUtil.java ==>{0} ", actualSql);
            ds = RelationalAPI.getInstance().executeQuery(selQL, con);
            long count = 0;
            while (ds.next()) {
                ++count;
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                linkedHashMap.put("connected-port-baudrate", IPAMAPIUtil.getNullCheck("" + ds.getValue("OPUTILSSNMPINTERFACE.BAUDRATE")));
                linkedHashMap.put("ifIndexCount", IPAMAPIUtil.getNullCheck("" + ds.getValue("ifIndexCount")));
                linkedHashMap.put("port-used", getUtilization((Integer) ds.getValue("ifIndexCount"), portsUsedInSpecificSwitch));
                if (isNotNull(ifSpeed)) {
                    linkedHashMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("SWITCHNAME"), IPAMAPIUtil.getNullCheck("" + ds.getValue("SPMINPUTCONFIG.SWITCHNAME")));
                    switchesByIfSpeed.put(ds.getValue("SPMINPUTCONFIG.SWITCHNAME") + "-" + ds.getValue("OPUTILSSNMPINTERFACE.BAUDRATE"), linkedHashMap);
                } else {
                    switchesByIfSpeed.put(ds.getValue("OPUTILSSNMPINTERFACE.BAUDRATE"), linkedHashMap);
                }
            }
            if (isNotNull(paginationLimit) && NumberUtils.isDigits(paginationLimit)) {
                LinkedHashMap paginationDetailsMap = IPAMAPIUtil.getTotalRecords(selQL, paginationLimit, request);
                if (paginationDetailsMap != null && !paginationDetailsMap.isEmpty()) {
                    paginationDetailsMap.put("records", String.valueOf(count));
                    paginationDetailsMap.put("total", String.valueOf(count));
                    Iterator itr = paginationDetailsMap.entrySet().iterator();
                    while (itr.hasNext()) {
                        Map.Entry me = (Map.Entry) itr.next();
                        switchesByIfSpeed.put(me.getKey(), me.getValue());
                    }
                }
            }

        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception occured in getSwitchesByIfSpeed() in ReportsAPIUtil.java ==>{0} ", exp);
            exp.printStackTrace();
        } finally {
            if (ds != null) {
                try {
                    ds.close();
                } catch (SQLException e) {
                    logger.log(Level.WARNING, "Exception occured in getSwitchesByIfSpeed() in ReportsAPIUtil.java ==>{0} ", e);
                    e.printStackTrace();
                }
            }
            if (con != null) {
                try {
                    con.close();
                } catch (SQLException e) {
                    logger.log(Level.WARNING, "Exception occured in getSwitchesByIfSpeed() in ReportsAPIUtil.java ==>{0} ", e);
                    e.printStackTrace();
                }
            }
        }
        return switchesByIfSpeed;
    }

    public JSONArray getSwitchesByIfSpeed(String ifSpeed) {
        Connection con = null;
        DataSet ds = null;
        JSONArray ifSpeedArray = new JSONArray();
        try {
            SelectQuery selQL = ReportsAPIGetQuery.getSwitchesByIfSpeed(ifSpeed);
            String sqlString = RelationalAPI.getInstance().getSelectSQL(selQL);
            con = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(selQL, con);
            Long portsUsedInSpecificSwitch = 0L;
            TableModel tableModel = null;
            if (isNotNull(ifSpeed)) {
                SelectQuery switchViewSelQuery = ReportsAPIGetQuery.getSwitchesByIfSpeed(null);
                String switchViewSqlStr = RelationalAPI.getInstance().getSelectSQL(switchViewSelQuery);
                tableModel = SQLQueryAPI.getAsTableModel(switchViewSqlStr, null);
                int rowCount = tableModel.getRowCount();
                portsUsedInSpecificSwitch = 0L;
                for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                    Long specificSwitchPorts = new Long(tableModel.getValueAt(rowIndex, 1).toString());
                    if (specificSwitchPorts != null) {
                        portsUsedInSpecificSwitch = portsUsedInSpecificSwitch + specificSwitchPorts;
                    }
                }
            } else {
                tableModel = SQLQueryAPI.getAsTableModel(sqlString, null);
                int rowCount = tableModel.getRowCount();
                portsUsedInSpecificSwitch = 0L;
                for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                    Long specificSwitchPorts = new Long(tableModel.getValueAt(rowIndex, 1).toString());
                    if (specificSwitchPorts != null) {
                        portsUsedInSpecificSwitch = portsUsedInSpecificSwitch + specificSwitchPorts;
                    }
                }
            }
            while (ds.next()) {
                JSONObject inner = new JSONObject();
                if (isNotNull(ifSpeed)) {
                    inner.put(SPMAPIConstants.DB_TO_API_MAPPING.get("SWITCHNAME"), IPAMAPIUtil.getNullCheck("" + ds.getValue("SPMINPUTCONFIG.SWITCHNAME")));
                }
                inner.put("connected-port-baudrate", IPAMAPIUtil.getNullCheck("" + ds.getValue("OPUTILSSNMPINTERFACE.BAUDRATE")));
                inner.put("ifIndexCount", IPAMAPIUtil.getNullCheck("" + ds.getValue("ifIndexCount")));
                inner.put("port-used", getUtilization((Integer) ds.getValue("ifIndexCount"), portsUsedInSpecificSwitch));
                ifSpeedArray.put(inner);
            }
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception occured in getSwitchesByIfSpeed() in ReportsAPIUtil.java ==>{0} ", exp);
            exp.printStackTrace();
        } finally {
            if (ds != null) {
                try {
                    ds.close();
                } catch (SQLException e) {
                    logger.log(Level.WARNING, "Exception occured in getSwitchesByIfSpeed() in ReportsAPIUtil.java ==>{0} ", e);
                    e.printStackTrace();
                }
            }
            if (con != null) {
                try {
                    con.close();
                } catch (SQLException e) {
                    logger.log(Level.WARNING, "Exception occured in getSwitchesByIfSpeed() in ReportsAPIUtil.java ==>{0} ", e);
                    e.printStackTrace();
                }
            }
        }
        return ifSpeedArray;
    }

    public LinkedHashMap getSwitchesByIfType(HttpServletRequest request) {

        String ifType = request.getParameter("ifType");

        String startIndex = request.getParameter("page");
        String numOfObjects = request.getParameter("rows");
        String sortByColumn = request.getParameter("sortByColumn");
        String sortByType = request.getParameter("sortByType");

        Connection connection = null;

        DataSet dataset = null;

        LinkedHashMap switchByifType = new LinkedHashMap();

        try {

            SelectQuery selectQuery = ReportsAPIGetQuery.getSwitchesByIfType(ifType);

            if (isNotNull(startIndex) && isNotNull(numOfObjects) && NumberUtils.isDigits(startIndex) && NumberUtils.isDigits(numOfObjects)) {

                startIndex = new Integer(startIndex).intValue() - 1 + "";

                if (new Integer(startIndex).intValue() > 0) {
                    startIndex = new Integer(startIndex).intValue() * new Integer(numOfObjects).intValue() + 1 + "";
                } else {
                    startIndex = new Integer("0").toString();
                }

                Range range = new Range(new Integer(startIndex),new Integer(numOfObjects));

                selectQuery.setRange(range);
            }

            List sortColumnList = null;
            
            if (isNotNull(sortByColumn) && isNotNull(sortByType)) {
                
                selectQuery.removeSortColumn(new SortColumn(new Column("OpUtilsSNMPInterface", "IFTYPE"), true));

                Column column = null;
                if (sortByColumn.equalsIgnoreCase("connected-port-iftype")) {
                    column = new Column("OpUtilsSNMPInterface", "IFTYPE", "OPUTILSSNMPINTERFACE.IFTYPE");
                } else if (sortByColumn.equalsIgnoreCase("ifIndexCount") || sortByColumn.equalsIgnoreCase("port-used")) {
                    column = new Column("OpUtilsSNMPInterface", "IFINDEX").count();
                    column.setColumnAlias("ifIndexCount");
                } else {
                    column = SPMAPIConstants.SEARCH_KEY.get(sortByColumn);
                }

                if (column != null) {
                    SortColumn sortColumn = new SortColumn(column, sortByType.equalsIgnoreCase("asc"));

                    sortColumnList = new ArrayList();
                    sortColumnList.add(sortColumn);
                }
            }

            if (sortColumnList != null && sortColumnList.size() > 0) {
                selectQuery.addSortColumns(sortColumnList);
            }

            OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
            opuscopeuser.addSPMSwitchJoin(selectQuery);

            String sqlString = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            
            Long totalPortCount = 0l;
            TableModel tableModel = null;
            
            
            if (isNotNull(ifType)) {
                
                
                SelectQuery switchViewSelQuery = ReportsAPIGetQuery.getSwitchesByIfType(null);         
                 
                opuscopeuser.addSPMSwitchJoin(switchViewSelQuery);
                
                String switchViewSqlStr = RelationalAPI.getInstance().getSelectSQL(switchViewSelQuery);
                
                tableModel = SQLQueryAPI.getAsTableModel(switchViewSqlStr, null);
                
                int rowCount = tableModel.getRowCount();
                totalPortCount  = 0l;
                
                for (int i = 0; i < rowCount; i++) {
                    Long portCount = new Long(tableModel.getValueAt(i, 1).toString());
                    if (portCount !=null){                        
                        totalPortCount  += portCount;
                    }                        
                }                
            }else{
                tableModel = SQLQueryAPI.getAsTableModel(sqlString, null);

                int rowCount = tableModel.getRowCount();
                totalPortCount  = 0l;

                for (int i = 0; i < rowCount; i++) {
                    Long portCount = new Long(tableModel.getValueAt(i, 1).toString());
                    if (portCount !=null){                        
                        totalPortCount  += portCount;
                    }                        
                }
            }
            
            long totalCount = 0;         

            while (dataset.next()) {
                totalCount += 1;

                LinkedHashMap switches = new LinkedHashMap();

                switches.put("connected-port-iftype-integer", IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFTYPE")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFTYPE"), getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFTYPE")),"IFTYPE"));
                switches.put("ifIndexCount", IPAMAPIUtil.getNullCheck("" + dataset.getValue("ifIypeCount")));
                                
                switches.put("port-used", getUtilization((Integer) dataset.getValue("ifIypeCount"), totalPortCount));
                
                if(IPAMAPIUtil.isNotNull(ifType)){
                    switches.put( SPMAPIConstants.DB_TO_API_MAPPING.get("SWITCHNAME"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("SPMINPUTCONFIG.SWITCHNAME")));
                    switchByifType.put(dataset.getValue("SPMINPUTCONFIG.SWITCHNAME") +"-"+ dataset.getValue("OPUTILSSNMPINTERFACE.IFTYPE"), switches);    
                }else{
                    switchByifType.put(dataset.getValue("OPUTILSSNMPINTERFACE.IFTYPE"), switches);    
                }
                
            }

            if (isNotNull(numOfObjects) && NumberUtils.isDigits(numOfObjects)) {
                LinkedHashMap totalRecords = IPAMAPIUtil.getTotalRecords(selectQuery, numOfObjects, request);

                if (totalRecords != null && !totalRecords.isEmpty()) {
                    totalRecords.put("records", String.valueOf(totalCount));
                    totalRecords.put("total", String.valueOf(totalCount));

                    Iterator itr = totalRecords.entrySet().iterator();
                    while (itr.hasNext()) {
                        Map.Entry me = (Map.Entry) itr.next();
                        switchByifType.put(me.getKey(), me.getValue());
                    }
                }

            }


        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getSwitchesByIfType() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, "Exception occured in getSwitchesByIfType() in ReportsAPIUtil.java ==>{0} ", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, "Exception occured in getSwitchesByIfType() in ReportsAPIUtil.java ==>{0} ", ex);
                    ex.printStackTrace();
                }
            }
        }

        return switchByifType;
    }
    
    
    public JSONArray getSwitchesByIfType(String ifType) {

        Connection connection = null;

        DataSet dataset = null;

        JSONArray jsonArray = new JSONArray();

        try {

            SelectQuery selectQuery = ReportsAPIGetQuery.getSwitchesByIfType(ifType);

            String sqlString = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            
            Long totalPortCount = 0l;
            TableModel tableModel = null;
            
            
            if (isNotNull(ifType)) {
                
                
                SelectQuery switchViewSelQuery = ReportsAPIGetQuery.getSwitchesByIfType(null);                
                
                String switchViewSqlStr = RelationalAPI.getInstance().getSelectSQL(switchViewSelQuery);
                
                tableModel = SQLQueryAPI.getAsTableModel(switchViewSqlStr, null);
                
                int rowCount = tableModel.getRowCount();
                totalPortCount  = 0l;
                
                for (int i = 0; i < rowCount; i++) {
                    Long portCount = new Long(tableModel.getValueAt(i, 1).toString());
                    if (portCount !=null){                        
                        totalPortCount  += portCount;
                    }                        
                }                
            }else{
                tableModel = SQLQueryAPI.getAsTableModel(sqlString, null);

                int rowCount = tableModel.getRowCount();
                totalPortCount  = 0l;

                for (int i = 0; i < rowCount; i++) {
                    Long portCount = new Long(tableModel.getValueAt(i, 1).toString());
                    if (portCount !=null){                        
                        totalPortCount  += portCount;
                    }                        
                }
            }

            while (dataset.next()) {

               JSONObject jsonObject = new JSONObject();

               if(IPAMAPIUtil.isNotNull(ifType)){
                    jsonObject.put( SPMAPIConstants.DB_TO_API_MAPPING.get("SWITCHNAME"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("SPMINPUTCONFIG.SWITCHNAME")));                    
                }
               
                jsonObject.put("connected-port-iftype-integer", IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFTYPE")));
                jsonObject.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFTYPE"), getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFTYPE")),"IFTYPE"));
                jsonObject.put("ifIndexCount", IPAMAPIUtil.getNullCheck("" + dataset.getValue("ifIypeCount")));
                                
                jsonObject.put("port-used", getUtilization((Integer) dataset.getValue("ifIypeCount"), totalPortCount));
                
                jsonArray.put(jsonObject);
                              
            }


        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getSwitchesByIfType() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, "Exception occured in getSwitchesByIfType() in ReportsAPIUtil.java ==>{0} ", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, "Exception occured in getSwitchesByIfType() in ReportsAPIUtil.java ==>{0} ", ex);
                    ex.printStackTrace();
                }
            }
        }

        return jsonArray;
    }

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public LinkedHashMap getSwitchesWithVirtualIp(HttpServletRequest request) {

		Connection con = null;
		DataSet ds = null;
		String page = request.getParameter("page");
		String rows = request.getParameter("rows");
		String sortByColumn = request.getParameter("sortByColumn");
		String sortByType = request.getParameter("sortByType");
		LinkedHashMap switchInfo = new LinkedHashMap();
		try {
			SelectQuery sq = ReportsAPIGetQuery.getSwitchesWithVirtualIp();
			if (isNotNull(page)
					&& isNotNull(rows)
					&& org.apache.commons.lang3.math.NumberUtils.isDigits(page)
					&& org.apache.commons.lang3.math.NumberUtils.isDigits(rows)) {
				String recordPerPage = page;
				String startPage = new Integer(recordPerPage).intValue() - 1 + "";
				if (new Integer(startPage).intValue() > 0) {
					startPage = new Integer(startPage).intValue()
							* new Integer(rows).intValue() + 1
							+ "";
				} else {
					startPage = new Integer("0").toString();
				}
				Range range = new Range(new Integer(startPage),
						new Integer(rows));

				sq.setRange(range);
			}

			List sortcolumnlist = null;
			if (isNotNull(sortByColumn)
					&& isNotNull(sortByType)) {
				sq.removeSortColumn(new SortColumn(new Column(
						"IPResources", "ADDRINLONG", "IPRESOURCES.ADDRINLONG"), false));
				Column col = null;
				if (sortByColumn.equalsIgnoreCase("ip-address")) {
					col = new Column("IPResources", "ADDRINLONG");
				}
				else if (sortByColumn.equalsIgnoreCase("device-type")) {
					col = new Column("OIDData", "BASE_TYPE","OIDDATA.BASE_TYPE");
				}
				else {
					col = SPMAPIConstants.SEARCH_KEY.get(sortByColumn);
				}
				SortColumn sortCol = new SortColumn(col, (sortByType
						.equalsIgnoreCase("asc")) ? true : false);
				sortcolumnlist = new ArrayList();
				sortcolumnlist.add(sortCol);
			}
			if (sortcolumnlist != null && sortcolumnlist.size() > 0) {
				sq.addSortColumns(sortcolumnlist);
			}
			OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
			opuscopeuser.addSPMSwitchJoin(sq);
			con = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery(sq, con);
			while (ds.next()) {
				LinkedHashMap switchInfoMap = new LinkedHashMap();
				switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("SWITCHNAME"),
						IPAMAPIUtil.getNullCheck(ds.getValue("SPMINPUTCONFIG.SWITCHNAME")+""));
				switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("PORTNO"),
						IPAMAPIUtil.getNullCheck(ds.getValue("SWITCHPORT.PORTNO")+""));
				switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFNAME"),
						IPAMAPIUtil.getNullCheck(ds.getValue("SWITCHPORT.IFNAME")+""));			
				switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFALIASNAME"),
						IPAMAPIUtil.getNullCheck(ds.getValue("SWITCHPORT.IFALIASNAME")+""));				
                switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("LOCATION"),
                		IPAMAPIUtil.getNullCheck(ds.getValue("SWITCHPORT.LOCATION")+""));                
				switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IPADDRESS"),
						IPAMAPIUtil.getNullCheck(ds.getValue("IPRESOURCES.IPADDRESS")+""));
				switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("MACADDRESS"),
				IPAMAPIUtil.getNullCheck(ds.getValue("IPRESOURCES.MACADDRESS")+""));
				switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("DNSNAME"),
						IPAMAPIUtil.getNullCheck(ds.getValue("IPRESOURCES.DNSNAME")+""));
				switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFINDEX"),
								IPAMAPIUtil.getNullCheck(ds.getValue("OPUTILSSNMPINTERFACE.IFINDEX")+""));
				switchInfoMap.put("connected-port-speed",
						IPAMAPIUtil.getNullCheck(ds.getValue("OPUTILSSNMPINTERFACE.BAUDRATE")+""));
				switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFDESCR"),
						IPAMAPIUtil.getNullCheck(ds.getValue("OPUTILSSNMPINTERFACE.IFDESCR")+""));
	            switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFTYPE"),
	            		ReportsAPIUtil.getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck(ds.getValue("OPUTILSSNMPINTERFACE.IFTYPE")+""),"IFTYPE"));
	            switchInfoMap.put("device-type", IPAMAPIUtil.getNullCheck(ds.getValue("OIDDATA.BASE_TYPE")+""));
				
				switchInfo.put(ds.getValue("SPMINPUTCONFIG.SWITCHNAME")+"-"+ds.getValue("IPRESOURCES.IPADDRESS"), switchInfoMap);
			}
			if (isNotNull(rows)
					&& org.apache.commons.lang3.math.NumberUtils.isDigits(rows)) {
				LinkedHashMap countMap = IPAMAPIUtil.getTotalRecords(sq, rows, request);
				if(countMap != null && !countMap.isEmpty()){
					Iterator itr = countMap.entrySet().iterator();
	                while (itr.hasNext()) {
	                    Map.Entry me = (Map.Entry) itr.next();
	                    switchInfo.put(me.getKey(), me.getValue());
	                }
				}
				
			}

		} catch (Exception ex) {
			logger.log(Level.WARNING,
					"Exception occured in getSwitchesWithVirtualIp() in ReportsAPIUtil.java ==>{0} ",
					ex);
			ex.printStackTrace();
		} finally {
			try {
				if (ds != null) {
					ds.close();
					ds = null;
				}
			} catch (SQLException ex) {
				logger.log(Level.WARNING,
						"Exception occured in getSwitchesWithVirtualIp() in ReportsAPIUtil.java ==>{0} ",
						ex);
				ex.printStackTrace();
			}
			try {
				if (con != null) {
					con.close();
					con = null;
				}
			} catch (SQLException ex) {
				logger.log(Level.WARNING,
						"Exception occured in getSwitchesWithVirtualIp() in ReportsAPIUtil.java ==>{0} ",
						ex);
				ex.printStackTrace();
			}
		}
		return switchInfo;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public LinkedHashMap getStackedPortDetails(HttpServletRequest request) {

		Connection con = null;
		DataSet ds = null;
		String page = request.getParameter("page");
		String rows = request.getParameter("rows");
		String sortByColumn = request.getParameter("sortByColumn");
		String sortByType = request.getParameter("sortByType");
		LinkedHashMap switchInfo = new LinkedHashMap();
		try {
			SelectQuery sq = ReportsAPIGetQuery.getStackedPortDetails();
			if (isNotNull(page)
					&& isNotNull(rows)
					&& org.apache.commons.lang3.math.NumberUtils.isDigits(page)
					&& org.apache.commons.lang3.math.NumberUtils.isDigits(rows)) {
				String recordPerPage = page;
				String startPage = new Integer(recordPerPage).intValue() - 1 + "";
				if (new Integer(startPage).intValue() > 0) {
					startPage = new Integer(startPage).intValue()
							* new Integer(rows).intValue() + 1
							+ "";
				} else {
					startPage = new Integer("0").toString();
				}
				Range range = new Range(new Integer(startPage),
						new Integer(rows));

				sq.setRange(range);
			}

			List sortcolumnlist = null;
			if (isNotNull(sortByColumn)
					&& isNotNull(sortByType)) {
				sq.removeSortColumn(new SortColumn(new Column(
						"SwitchPort", "IFALIASNAME", "SWITCHPORT.IFALIASNAME"), false));
				Column col = null;
				if (sortByColumn.equalsIgnoreCase("connected-port-speed")) {
					col = new Column("OpUtilsSNMPInterface", "BAUDRATE","OPUTILSSNMPINTERFACE.BAUDRATE");
				} else if (sortByColumn.equalsIgnoreCase("connected-port-iftype")) {
					col = new Column("OpUtilsSNMPInterface", "IFTYPE","OPUTILSSNMPINTERFACE.IFTYPE");
				} else {
					col = SPMAPIConstants.SEARCH_KEY.get(sortByColumn);
				}
				SortColumn sortCol = new SortColumn(col, (sortByType
						.equalsIgnoreCase("asc")) ? true : false);
				sortcolumnlist = new ArrayList();
				sortcolumnlist.add(sortCol);
			}
			if (sortcolumnlist != null && sortcolumnlist.size() > 0) {
				sq.addSortColumns(sortcolumnlist);
			}
			OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
			opuscopeuser.addSPMSwitchJoin(sq);
			RelationalAPI.getInstance().getSelectSQL(sq);			
			con = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery(sq, con);
			while (ds.next()) {
				LinkedHashMap switchInfoMap = new LinkedHashMap();
				switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("SWITCHNAME"),
						IPAMAPIUtil.getNullCheck(ds.getValue("SPMINPUTCONFIG.SWITCHNAME")+""));
				switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("PORTNO"),
						IPAMAPIUtil.getNullCheck(ds.getValue("SWITCHPORT.PORTNO")+""));
				switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFNAME"),
						IPAMAPIUtil.getNullCheck(ds.getValue("SWITCHPORT.IFNAME")+""));			
				switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFALIASNAME"),
						IPAMAPIUtil.getNullCheck(ds.getValue("SWITCHPORT.IFALIASNAME")+""));				
                switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("LOCATION"),
                		IPAMAPIUtil.getNullCheck(ds.getValue("SWITCHPORT.LOCATION")+""));                
                switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("LAST_CHANGE_TIME"),
                		IPAMAPIUtil.getCorrectDate(IPAMAPIUtil.getNullCheck(ds.getValue("SWITCHPORT.LAST_CHANGE_TIME")+"")));
				switchInfoMap.put("connected-port-speed",
						IPAMAPIUtil.getNullCheck(ds.getValue("OPUTILSSNMPINTERFACE.BAUDRATE")+""));
				switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFDESCR"),
						IPAMAPIUtil.getNullCheck(ds.getValue("OPUTILSSNMPINTERFACE.IFDESCR")+""));
				switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFINDEX"),
						IPAMAPIUtil.getNullCheck(ds.getValue("OPUTILSSNMPINTERFACE.IFINDEX")+""));
				switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("OPERATIONALSTATUS"),
						ReportsAPIUtil.getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck(ds.getValue("SWITCHPORT.OPERATIONALSTATUS")+""),"SwitchPort_OPERATIONALSTATUS"));
				switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("AVAILABILITY"),
						ReportsAPIUtil.getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck(ds.getValue("SWITCHPORT.AVAILABILITY")+""),"SwitchPort_AVAILABILITY"));
	            switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFTYPE"),
	            		ReportsAPIUtil.getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck(ds.getValue("OPUTILSSNMPINTERFACE.IFTYPE")+""),"IFTYPE"));
	            switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("ADMINSTATUS"),
	            		ReportsAPIUtil.getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck(ds.getValue("SWITCHPORT.ADMINSTATUS")+""),"SwitchPort_OPERATIONALSTATUS"));				
				switchInfo.put(ds.getValue("SPMINPUTCONFIG.SWITCHNAME")+"-"+ds.getValue("OPUTILSSNMPINTERFACE.IFINDEX"), switchInfoMap);
			}
			if (isNotNull(rows)
					&& org.apache.commons.lang3.math.NumberUtils.isDigits(rows)) {
				LinkedHashMap countMap = IPAMAPIUtil.getTotalRecords(sq, rows, request);
				if(countMap != null && !countMap.isEmpty()){
					Iterator itr = countMap.entrySet().iterator();
	                while (itr.hasNext()) {
	                    Map.Entry me = (Map.Entry) itr.next();
	                    switchInfo.put(me.getKey(), me.getValue());
	                }
				}
				
			}

		} catch (Exception ex) {
			logger.log(Level.WARNING,
					"Exception occured in getStackedPortDetails() in ReportsAPIUtil.java ==>{0} ",
					ex);
			ex.printStackTrace();
		} finally {
			try {
				if (ds != null) {
					ds.close();
					ds = null;
				}
			} catch (SQLException ex) {
				logger.log(Level.WARNING,
						"Exception occured in getStackedPortDetails() in ReportsAPIUtil.java ==>{0} ",
						ex);
				ex.printStackTrace();
			}
			try {
				if (con != null) {
					con.close();
					con = null;
				}
			} catch (SQLException ex) {
				logger.log(Level.WARNING,
						"Exception occured in getStackedPortDetails() in ReportsAPIUtil.java ==>{0} ",
						ex);
				ex.printStackTrace();
			}
		}
		return switchInfo;
	}
	
	
	public SelectQuery getAdministrativelyDisabledPortsSelectQuery(HttpServletRequest request){
		String switchName = request.getParameter("switchName");
		SelectQuery sq = null;
		Criteria cri = null;
		try {
			sq = ReportsAPIGetQuery.getAdministrativelyDisabledPorts();
			if(isNotNull(switchName) && !switchName.equals("all")){
				cri = new Criteria(new Column("SPMInputConfig","SWITCHNAME"),switchName,0);
			}
			if(cri!=null){
				Criteria existingcri = sq.getCriteria();
				if (existingcri != null) {
					cri = existingcri.and(cri);
				}
				sq.setCriteria(cri);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING,
					"Exception occured in getAdministrativelyDisabledPortsSelectQuery() in ReportsAPIUtil.java ==>{0} ",
					ex);
			ex.printStackTrace();
		}
		return sq;
	}

    public LinkedHashMap getAdministrativelyDisabledPorts(final HttpServletRequest request) {
        Connection connection = null;
        DataSet dataset = null;
        final String startIndex = request.getParameter("page");
        final String numOfObjects = request.getParameter("rows");
        final String sortByColumn = request.getParameter("sortByColumn");
        final String sortByType = request.getParameter("sortByType");
        final LinkedHashMap administrativelyDisabledPorts = new LinkedHashMap();
        try {
            final SelectQuery selectQuery = this.getAdministrativelyDisabledPortsSelectQuery(request);
            if (isNotNull(startIndex) && isNotNull(numOfObjects) && NumberUtils.isDigits(startIndex) && NumberUtils.isDigits(numOfObjects)) {
                // Turns the page number into the start row of the range
                String tStartIndex = new Integer(startIndex) - 1 + "";
                if (new Integer(tStartIndex) > 0) {
                    tStartIndex = new Integer(tStartIndex) * new Integer(numOfObjects) + 1 + "";
                }
                else {
                    tStartIndex = new Integer(0).toString();
                }
                final Range range = new Range(new Integer(tStartIndex), new Integer(numOfObjects));
                selectQuery.setRange(range);
            }
            List sortColumnList = null;
            if (isNotNull(sortByColumn) && isNotNull(sortByType)) {
                selectQuery.removeSortColumn(new SortColumn(new Column("SwitchPort", "IFALIASNAME", "SWITCHPORT.IFALIASNAME"), false));
                Column column = null;
                if (sortByColumn.equalsIgnoreCase("connected-port-speed")) {
                    column = new Column("OpUtilsSNMPInterface", "BAUDRATE", "OPUTILSSNMPINTERFACE.BAUDRATE");
                }
                else if (sortByColumn.equalsIgnoreCase("connected-port-iftype")) {
                    column = new Column("OpUtilsSNMPInterface", "IFTYPE", "OPUTILSSNMPINTERFACE.IFTYPE");
                }
                else {
                    column = SPMAPIConstants.SEARCH_KEY.get(sortByColumn);
                }
                final SortColumn sortColumn = new SortColumn(column, sortByType.equalsIgnoreCase("asc") ? true : false);
                sortColumnList = new ArrayList();
                sortColumnList.add(sortColumn);
            }
            if (sortColumnList != null && sortColumnList.size() > 0) {
                selectQuery.addSortColumns((List)sortColumnList);
            }
            final OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
            opuscopeuser.addSPMSwitchJoin(selectQuery);
            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            while (dataset.next()) {
                final LinkedHashMap switches = new LinkedHashMap();
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("SWITCHNAME"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("SPMINPUTCONFIG.SWITCHNAME")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("PORTNO"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.PORTNO")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFNAME"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.IFNAME")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFALIASNAME"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.IFALIASNAME")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("LOCATION"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.LOCATION")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("ADMINSTATUS"), getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.ADMINSTATUS")), "SwitchPort_OPERATIONALSTATUS"));
                switches.put("connected-port-speed", IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.BAUDRATE")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFDESCR"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFDESCR")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFINDEX"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFINDEX")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("DUPLEX"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.DUPLEX")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFMTU"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFMTU")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("PHYSADDR"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.PHYSADDR")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFTYPE"), getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFTYPE")), "IFTYPE"));
                administrativelyDisabledPorts.put(dataset.getValue("SPMINPUTCONFIG.SWITCHNAME") + "-" + dataset.getValue("SWITCHPORT.PORTNO"), switches);
            }
            if (isNotNull(numOfObjects) && NumberUtils.isDigits(numOfObjects)) {
                final LinkedHashMap totalRecords = IPAMAPIUtil.getTotalRecords(selectQuery, numOfObjects, request);
                if (totalRecords != null && !totalRecords.isEmpty()) {
                    final Iterator itr = totalRecords.entrySet().iterator();
                    while (itr.hasNext()) {
                        final Map.Entry me = (Map.Entry)itr.next();
                        administrativelyDisabledPorts.put(me.getKey(), me.getValue());
                    }
                }
            }
        }
        catch (Exception ex) {
            ReportsAPIUtil.logger.log(Level.WARNING, "Exception occured in getAdministrativelyDisabledPorts() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        finally {
            if (dataset != null) {
                try {
                    dataset.close();
                }
                catch (SQLException ex2) {
                    ReportsAPIUtil.logger.log(Level.WARNING, "Exception occured in getAdministrativelyDisabledPorts() in ReportsAPIUtil.java ==>{0} ", ex2);
                    ex2.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                }
                catch (SQLException ex3) {
                    ReportsAPIUtil.logger.log(Level.WARNING, "Exception occured in getAdministrativelyDisabledPorts() in ReportsAPIUtil.java ==>{0} ", ex3);
                    ex3.printStackTrace();
                }
            }
        }
        return administrativelyDisabledPorts;
    }
    
    public SelectQuery getPortsByOperationalStatusSelectQuery(final HttpServletRequest request) {
        final String switchName = request.getParameter("switchName");
        final String oprStatus = request.getParameter("oprStatus");
        final String timePeriod = request.getParameter("timePeriod");
        final String fromDate = request.getParameter("fromDate");
        final String toDate = request.getParameter("toDate");
        Criteria criteria = null;
        Criteria resCriteria = null;
        SelectQuery selectQuery = null;
        try {
            selectQuery = ReportsAPIGetQuery.getPortsByOperationalStatus();
            if (isNotNull(switchName) && !switchName.equals("all")) {
                resCriteria = new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), switchName, 0);
            }
            if (isNotNull(oprStatus) && oprStatus.equals("Up")) {
                criteria = new Criteria(new Column("SwitchPort", "OPERATIONALSTATUS"), 1, 0);
            }
            else if (isNotNull(oprStatus) && oprStatus.equals("Down")) {
                criteria = new Criteria(new Column("SwitchPort", "OPERATIONALSTATUS"), 2, 0);
            }
            else {
                final Criteria cr1 = new Criteria(new Column("SwitchPort", "OPERATIONALSTATUS"), 1, 0);
                final Criteria cr2 = new Criteria(new Column("SwitchPort", "OPERATIONALSTATUS"), 2, 0);
                criteria = cr1.or(cr2);
            }
            if (resCriteria != null) {
                criteria = resCriteria.and(criteria);
            }
            final Criteria timeCriteria = this.getTimePeriodCriteria(timePeriod, fromDate, toDate);
            if (timePeriod != null && timeCriteria != null) {
                criteria = criteria.and(timeCriteria);
            }
            if (criteria != null) {
                final Criteria baseCriteria = selectQuery.getCriteria();
                if (baseCriteria != null) {
                    criteria = baseCriteria.and(criteria);
                }
                selectQuery.setCriteria(criteria);
            }
        }
        catch (Exception ex) {
            ReportsAPIUtil.logger.log(Level.WARNING, "Exception occured in getPortsByOperationalStatusSelectQuery() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return selectQuery;
    }
    
    public LinkedHashMap getPortsByOperationalStatus(final HttpServletRequest request) {
        Connection connection = null;
        DataSet dataset = null;
        final String startIndex = request.getParameter("page");
        final String numOfObjects = request.getParameter("rows");
        final String sortByColumn = request.getParameter("sortByColumn");
        final String sortByType = request.getParameter("sortByType");
        final LinkedHashMap portsByOperationalStatus = new LinkedHashMap();
        try {
            final SelectQuery selectQuery = this.getPortsByOperationalStatusSelectQuery(request);
            if (isNotNull(startIndex) && isNotNull(numOfObjects) && NumberUtils.isDigits(startIndex) && NumberUtils.isDigits(numOfObjects)) {
                // Turns the page number into the start row of the range
                String tStartIndex = new Integer(startIndex) - 1 + "";
                if (new Integer(tStartIndex) > 0) {
                    tStartIndex = new Integer(tStartIndex) * new Integer(numOfObjects) + 1 + "";
                }
                else {
                    tStartIndex = new Integer(0).toString();
                }
                final Range range = new Range(new Integer(tStartIndex), new Integer(numOfObjects));
                selectQuery.setRange(range);
            }
            List sortColumnList = null;
            if (isNotNull(sortByColumn) && isNotNull(sortByType)) {
                selectQuery.removeSortColumn(new SortColumn(new Column("SPMInputConfig", "SWITCHNAME", "SPMINPUTCONFIG.SWITCHNAME"), false));
                Column column = null;
                if (sortByColumn.equalsIgnoreCase("connected-port-speed")) {
                    column = new Column("OpUtilsSNMPInterface", "BAUDRATE", "OPUTILSSNMPINTERFACE.BAUDRATE");
                }
                else if (sortByColumn.equalsIgnoreCase("status-change-time") || sortByColumn.equalsIgnoreCase("total-up-or-down-time")) {
                    column = new Column("SwitchPort", "LAST_CHANGE_TIME", "SWITCHPORT.LAST_CHANGE_TIME");
                }
                else if (sortByColumn.equalsIgnoreCase("connected-port-iftype")) {
                    column = new Column("OpUtilsSNMPInterface", "IFTYPE", "OPUTILSSNMPINTERFACE.IFTYPE");
                }
                else {
                    column = SPMAPIConstants.SEARCH_KEY.get(sortByColumn);
                }
                final SortColumn sortColumn = new SortColumn(column, sortByType.equalsIgnoreCase("asc") ? true : false);
                sortColumnList = new ArrayList();
                sortColumnList.add(sortColumn);
            }
            if (sortColumnList != null && sortColumnList.size() > 0) {
                selectQuery.addSortColumns((List)sortColumnList);
            }
            final OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
            opuscopeuser.addSPMSwitchJoin(selectQuery);
            RelationalAPI.getInstance().getSelectSQL(selectQuery);
            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            while (dataset.next()) {
                final LinkedHashMap switches = new LinkedHashMap();
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("SWITCHNAME"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("SPMINPUTCONFIG.SWITCHNAME")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("PORTNO"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.PORTNO")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFNAME"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.IFNAME")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFALIASNAME"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.IFALIASNAME")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("LOCATION"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.LOCATION")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("OPERATIONALSTATUS"), getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.OPERATIONALSTATUS")), "SwitchPort_OPERATIONALSTATUS"));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("LAST_CHANGE_TIME"), IPAMAPIUtil.getCorrectDate(IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.LAST_CHANGE_TIME"))));
                switches.put("status-change-time_long", SchedulerUtil.getInstance().convertDateToLong(IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.LAST_CHANGE_TIME")), "yyyy-MM-dd HH:mm:ss.SSS"));
                switches.put("connected-port-speed", IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.BAUDRATE")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFDESCR"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFDESCR")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFINDEX"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFINDEX")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("DUPLEX"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.DUPLEX")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFMTU"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFMTU")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("PHYSADDR"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.PHYSADDR")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFTYPE"), getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFTYPE")), "IFTYPE"));
                final Object portDownTime = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.LAST_CHANGE_TIME"));
                String downTime = "";
                if (isNotNull(portDownTime.toString())) {
                    final DaysHoursMinutesSecs days = new DaysHoursMinutesSecs(portDownTime.toString());
                    downTime = days.getTotalDownTime();
                }
                switches.put("total-up-or-down-time", downTime);
                portsByOperationalStatus.put(dataset.getValue("SPMINPUTCONFIG.SWITCHNAME") + "-" + dataset.getValue("SWITCHPORT.PORTNO"), switches);
            }
            if (isNotNull(numOfObjects) && NumberUtils.isDigits(numOfObjects)) {
                final LinkedHashMap totalRecords = IPAMAPIUtil.getTotalRecords(selectQuery, numOfObjects, request);
                if (totalRecords != null && !totalRecords.isEmpty()) {
                    final Iterator itr = totalRecords.entrySet().iterator();
                    while (itr.hasNext()) {
                        final Map.Entry me = (Map.Entry)itr.next();
                        portsByOperationalStatus.put(me.getKey(), me.getValue());
                    }
                }
            }
        }
        catch (Exception ex) {
            ReportsAPIUtil.logger.log(Level.WARNING, "Exception occured in getPortsByOperationalStatus() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        finally {
            if (dataset != null) {
                try {
                    dataset.close();
                }
                catch (SQLException ex2) {
                    ReportsAPIUtil.logger.log(Level.WARNING, "Exception occured in getPortsByOperationalStatus() in ReportsAPIUtil.java ==>{0} ", ex2);
                    ex2.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                }
                catch (SQLException ex3) {
                    ReportsAPIUtil.logger.log(Level.WARNING, "Exception occured in getAdministrativelyDisabledPorts() in ReportsAPIUtil.java ==>{0} ", ex3);
                    ex3.printStackTrace();
                }
            }
        }
        return portsByOperationalStatus;
    }

    public LinkedHashMap getPortsWithConnectedDetails(HttpServletRequest request) {
        Long[] groupIdArr = IPAMAPIUtil.getParamValuesAsLong(request, "groupId");
        Long[] vlanIdArr = IPAMAPIUtil.getParamValuesAsLong(request, "vlanId");
        String[] switchIPArr = IPAMAPIUtil.getParamValues(request, "switchIp");
        return getPortsWithConnectedDetails(groupIdArr, vlanIdArr, switchIPArr, request);
    }

    public LinkedHashMap getPortsWithConnectedDetails(Long[] groupIdArr, Long[] vlanIdArr, String[] switchIPArr) {
        return getPortsWithConnectedDetails(groupIdArr, vlanIdArr, switchIPArr, null);
    }

    public LinkedHashMap getPortsWithConnectedDetails(Long[] groupIdArr, Long[] vlanIdArr, String[] switchIPArr, HttpServletRequest request) {
        Connection connection = null;
        DataSet dataset = null;
        LinkedHashMap portDetailsMap = null;
        try {
            SelectQuery selectQuery = ReportsAPIGetQuery.getConnectedDetailsQuery();

            Criteria criteria = new Criteria(new Column("SwitchPort", "MULTIMACPORT"), 0, 0);
            criteria = criteria.and(new Criteria(new Column("SwitchPort", "STATUS"), 1, 0));
            selectQuery.setCriteria(criteria);

            if (vlanIdArr != null && vlanIdArr.length > 0) {
                Criteria vlanCriteria = new Criteria(new Column("SPMVlan", "VLAN"), vlanIdArr, 8);
                criteria = vlanCriteria.and(selectQuery.getCriteria());
                selectQuery.setCriteria(criteria);
            }

            if (groupIdArr != null && groupIdArr.length > 0) {
                selectQuery.addJoin(new Join("SPMInputConfig", "SPMTreeToSwitch", new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"}, 1));
                selectQuery.addJoin(new Join("SPMTreeToSwitch", "SPMTreeRelation", new String[]{"GID"}, new String[]{"GID"}, 1));
	        selectQuery.addJoin(new Join("SPMTreeRelation", "SPMTreeGroups", new String[]{"GID"}, new String[]{"GID"}, 1));
                Criteria groupCriteria = new Criteria(new Column("SPMTreeRelation", "GID"), SPMTreeAction.getNodeIDSArr(groupIdArr), 8);
                criteria = groupCriteria.and(selectQuery.getCriteria());
                selectQuery.addSelectColumn(new Column("SPMTreeToSwitch", "CONFIG_ID", "SPMTreeToSwitch.CONFIG_ID"));
                selectQuery.addSelectColumn(new Column("SPMTreeToSwitch", "GID", "SPMTreeToSwitch.GID"));
                selectQuery.addSelectColumn(new Column("SPMTreeRelation", "GID", "SPMTreeRelation.GID"));
	        selectQuery.addSelectColumn(new Column("SPMTreeGroups", "GID", "SPMTreeGroups.GID"));
                selectQuery.setCriteria(criteria);
            }

            if (switchIPArr != null && switchIPArr.length > 0) {
                Criteria switchCriteria = new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), switchIPArr, 8);
                criteria = switchCriteria.and(selectQuery.getCriteria());
                selectQuery.setCriteria(criteria);
            }

            if (request != null) {
                String startIndex = request.getParameter("page");
                String numOfObjects = (request.getParameter("rows") != null) ? request.getParameter("rows") : "100";
                if (isNotNull(startIndex) && isNotNull(numOfObjects)
                        && NumberUtils.isDigits(startIndex)
                        && NumberUtils.isDigits(numOfObjects)) {
                    int pageNo = Integer.valueOf(startIndex);
                    if (pageNo > 1) {
                        pageNo -= 1;
                        Range range = new Range(new Integer(numOfObjects) * (pageNo) + 1,
                                new Integer(numOfObjects));
                                selectQuery.setRange(range);
                    } else {
                        Range range = new Range(pageNo, new Integer(numOfObjects));
                        selectQuery.setRange(range);
                    }
                }

                String sortByColumn = request.getParameter("sortByColumn");
                String sortByType = request.getParameter("sortByType");
                List sortColumnList = null;
                if (isNotNull(sortByColumn) && isNotNull(sortByType)) {
                    Column column = null;
                    if (sortByColumn.equalsIgnoreCase("last-alive-time")) {
                        column = new Column("IPResources1", "LASTALIVETIME");
                    } else if (sortByColumn.equalsIgnoreCase("availability")) {
                        column = new Column("SwitchPort", "AVAILABILITY");
                    } else if (sortByColumn.equalsIgnoreCase("connected-port-iftype")) {
                        column = new Column("OpUtilsSNMPInterface", "IFTYPE", "OPUTILSSNMPINTERFACE.IFTYPE");
                    } else {
                        column = SPMAPIConstants.SEARCH_KEY.get(sortByColumn);
                    }
                    SortColumn sortColumn = new SortColumn(column, (sortByType.equalsIgnoreCase("asc")) ? true : false);
                    sortColumnList = new ArrayList();
                    sortColumnList.add(sortColumn);
                }

                if (sortColumnList != null && sortColumnList.size() > 0) {
                    selectQuery.addSortColumns(sortColumnList);
                }
                List scol = selectQuery.getSortColumns();
                if ((scol == null) || (scol.size() <= 0)) {
                    SortColumn sortColumn = new SortColumn(new Column("SwitchPort", "PORTNO", "SWITCHPORT.PORTNO"), true);
                    selectQuery.addSortColumn(sortColumn);
                }
            }
            
            OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
            opuscopeuser.addSPMSwitchJoin(selectQuery);

            logger.log(java.util.logging.Level.WARNING, "selectQuery selectQuery reports :::: {0}", RelationalAPI.getInstance().getSelectSQL(selectQuery));
            
            portDetailsMap = getConnectedIPDetails(selectQuery, request);
        } catch (Exception ex) {
            logger.log(java.util.logging.Level.WARNING, "Exception occured in getPortsWithConnectedDetails() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(java.util.logging.Level.WARNING, "Exception occured in getPortsWithConnectedDetails() in ReportsAPIUtil.java ==>{0} ", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(java.util.logging.Level.WARNING, "Exception occured in getPortsWithConnectedDetails() in ReportsAPIUtil.java ==>{0} ", ex);
                    ex.printStackTrace();
                }
            }
        }
        return portDetailsMap;
    }
    
    private Criteria getTimePeriodCriteria(String timePeriod, String fromdate, String todate) {
        Criteria timeCriteria = null;
        final long DAY_IN_MILLISECONDS = 86400000L;
        long periods = 0;
        if (timePeriod != null) {
            periods = timePeriod.equals("lst1Week") ? 7L
                    : timePeriod.equals("lst2Week") ? 14L
                            : timePeriod.equals("lst3Week") ? 21L
                                    : timePeriod.equals("lst1Month") ? 30L
                                            : timePeriod.equals("lst2Month") ? 60L
                                                    : timePeriod.equals("lst3Month") ? 90L : 0L;
        }
        try {
            Timestamp timeStampfromDate = null;
            Timestamp timeStamptoDate = null;

            if (periods != 0) {
                long currentTimeInLong = System.currentTimeMillis();
                long previousTime = periods * DAY_IN_MILLISECONDS;
                previousTime = currentTimeInLong - previousTime;
                timeStampfromDate = new Timestamp(previousTime);
                timeStamptoDate = new Timestamp(currentTimeInLong);
            } else if (fromdate != null && todate != null && timePeriod != null && timePeriod.equals("cp") && !fromdate.equals("null") && !todate.equals("null")) {
                fromdate = fromdate.replace('/', '-');
                todate = todate.replace('/', '-');

                DateFormat formatter;
                formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date date = (Date) formatter.parse(fromdate);
                timeStampfromDate = new Timestamp(date.getTime());
                date = (Date) formatter.parse(todate);

                timeStamptoDate = new Timestamp(date.getTime());
            }
            if (timeStampfromDate != null && timeStamptoDate != null) {
                Criteria cri1 = new Criteria(new Column("SwitchPort", "LAST_CHANGE_TIME"), timeStampfromDate, 4);
                Criteria cri2 = new Criteria(new Column("SwitchPort", "LAST_CHANGE_TIME"), timeStamptoDate, 6);
                timeCriteria = cri1.and(cri2);
            }
        } catch (Exception ex) {
            logger.log(java.util.logging.Level.WARNING, "ReportsAPIUtil getTimePeriodCriteria() Exception: {0}", ex);
        }
        return timeCriteria;
    }
    
    public JSONArray getSwitchesList(HttpServletRequest request) {
        String taskName = request.getParameter("taskName");
        String vendorName = request.getParameter("vendorName");
        String ifSpeed = request.getParameter("ifSpeed");
        String ifType = request.getParameter("ifType");

        Connection connection = null;
        DataSet dataset = null;
        JSONArray jsonArray = new JSONArray();
        Criteria criteria = null;
        try {
            SelectQuery selectQuery = ReportsAPIGetQuery.getSwitchesList();

            if (isNotNull(taskName) && !taskName.equalsIgnoreCase("all")) {
                criteria = new Criteria(new Column("GroupTaskName", "TASK_NAME"), taskName, 0);
            }

            if (isNotNull(vendorName) && !vendorName.equalsIgnoreCase("all")) {
                Criteria vendorCriteria = new Criteria(new Column("SwitchOIDData", "TYPE"), vendorName, 0);
                if (criteria != null) {
                    criteria = criteria.and(vendorCriteria);
                } else {
                    criteria = vendorCriteria;
                }
            }

            if (isNotNull(ifSpeed) && !ifSpeed.equalsIgnoreCase("all")) {
                Criteria cr1 = new Criteria(new Column("SwitchPort", "STATUS"), 1, 0);
                Criteria cr2 = new Criteria(new Column("OpUtilsSNMPInterface", "BAUDRATE"), ifSpeed, 0);
                Criteria availCrteria = cr1.and(cr2);
                if (criteria != null) {
                    criteria = criteria.and(availCrteria);
                } else {
                    criteria = availCrteria;
                }
            }

            if (isNotNull(ifType) && !ifType.equalsIgnoreCase("all")) {
                Criteria cr1 = new Criteria(new Column("SwitchPort", "STATUS"), 1, 0);
                Criteria cr2 = new Criteria(new Column("OpUtilsSNMPInterface", "IFTYPE"), ifType, 0);
                Criteria availCrteria = cr1.and(cr2);
                if (criteria != null) {
                    criteria = criteria.and(availCrteria);
                } else {
                    criteria = availCrteria;
                }
            }

            if (criteria != null) {
                Criteria baseCriteria = selectQuery.getCriteria();
                if (baseCriteria != null) {
                    criteria = baseCriteria.and(criteria);
                }
                selectQuery.setCriteria(criteria);
            }

            OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
            opuscopeuser.addSPMSwitchJoin(selectQuery);

            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            while (dataset.next()) {
                jsonArray.put(IPAMAPIUtil.getNullCheck("" + dataset.getValue("SPMINPUTCONFIG.SWITCHNAME")));
            }
        } catch (Exception ex) {
            logger.log(java.util.logging.Level.WARNING, "Exception occured in getSwitchesList() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        } finally {

            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(java.util.logging.Level.WARNING, "Exception occured in getSwitchesList() in ReportsAPIUtil.java ==>{0} ", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(java.util.logging.Level.WARNING, "Exception occured in getSwitchesList() in ReportsAPIUtil.java ==>{0} ", ex);
                    ex.printStackTrace();
                }
            }
        }
        return jsonArray;
    }
    
    public PdfPCell getPdfPCell(Object content, Color backRound, Color borderCol, float border, float padding) {
        PdfPCell dataCell = getPdfPCell(content, backRound, borderCol, border);
        dataCell.setPadding(padding);
        return dataCell;
    }

    public PdfPTable getDummyTable() throws Exception {
        PdfPTable dummyTable = new PdfPTable(1);
        dummyTable.setWidthPercentage(100);
        dummyTable.getDefaultCell().setPadding(0f);
        PdfPCell dummyCell = new PdfPCell(new Phrase(" "));
        dummyCell.setBorderWidth(0);
        dummyTable.addCell(dummyCell);
        return dummyTable;
    }

    /**
     * Returns the PdfPTable as per the given values
     */
    public static PdfPTable getPdfPTable(int coloumn, int width, int spA, int spB, int border) {
        PdfPTable dataTable = new PdfPTable(coloumn);
        dataTable.setSpacingAfter(spA);
        dataTable.setSpacingBefore(spB);
        dataTable.setWidthPercentage(width);
        dataTable.getDefaultCell().setBorder(border);
        return dataTable;
    }

    public PdfPCell getPdfPCell(Object content, Color backRound, Color borderCol, float border) {
        PdfPCell dataCell = null;
        if (content != null) {
            dataCell = (content instanceof PdfPTable) ? new PdfPCell((PdfPTable) content) : new PdfPCell((Phrase) content);
        } else {
            dataCell = new PdfPCell();
        }
        dataCell.setBackgroundColor(backRound);
        dataCell.setBorder(PdfPCell.BOTTOM | PdfPCell.LEFT | PdfPCell.RIGHT | PdfPCell.TOP);
        dataCell.setBorderWidth(border);
        dataCell.setBorderColor(borderCol);
        dataCell.setPadding(2);
        dataCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        return dataCell;
    }

    private Font getFont(float size, int style, Color color) {
        Font f = null;
        BaseFont bFont = null;
        bFont = getPDFFont();
        f = new Font(bFont, size, style, color);
        return f;
    }

    public static BaseFont getPDFFont() {
        BaseFont commonBasicFont = null;

        try {
            commonBasicFont = BaseFont.createFont(BaseFont.HELVETICA, "Cp1252", false);

        } catch (DocumentException | IOException e) {
            e.printStackTrace();
        }

        return commonBasicFont;
    }

    public void startPDFDoc(Document document, HttpServletRequest request, String reportName) throws BadElementException, Exception {
        try {
            // Header content
            NCMUserMgmtUtil userMgmgUtil = NCMUserMgmtUtil.getInstance();
            Long loginID = userMgmgUtil.getAnalyzedLoginID(request);
            String loginName = userMgmgUtil.getLoginName(loginID);
            Date generateDate = new Date();
            long dateValue = generateDate.getTime();
            String date = NCMClientUtil.getInstance().getFormatedDateString(dateValue);
                // OpManager image in header 
                String headerimage = NmsUtil.AIM_ROOT + FileConstants.FLUIDICV2_IMG_DIR + "opmanager_logo_report.gif";
                Image img = Image.getInstance(headerimage);
                img.scaleToFit(90f, 50f);
                img.setAlignment(Image.LEFT);
                Chunk imgCh = new Chunk(img, 0, 0);
                Phrase ph = new Phrase(imgCh);
                HeaderFooter header = new HeaderFooter(ph, false);
                header.setBorderColor(new Color(255, 255, 255));
                document.setHeader(header);

            //Header Table 
            document.open();
            PdfPTable table = new PdfPTable(1);

            table.setWidthPercentage(100);
            table.getDefaultCell().setBorderWidth(0f);
            table.getDefaultCell().setBorderColor(repborder);

            BaseFont bFont = getPDFFont();
            Font f = new Font(bFont, 14, Font.BOLD, new Color(255, 155, 0));

            // Report name
            PdfPCell cell = new PdfPCell(new Phrase(reportName, f));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBorderColor(new Color(255, 255, 255));
            table.getDefaultCell().setMinimumHeight(15);
            table.addCell(cell);

            // Generate details
            cell = new PdfPCell(new Phrase(I18nUtil.getMsg("jsp.commonstr.GeneratedOnBy", date, loginName), grayFont));
            cell.setBorder(0);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setFixedHeight(60f);
            cell.setBackgroundColor(Color.WHITE);
            cell.setPadding(0);

            table.addCell(cell);
            document.add(table);

            float leftMargin = 36L;
            float rightMargin = 36L;
            float topMargin = 40L;
            float bottomMargin = 36L;
            document.setMargins(leftMargin, rightMargin, topMargin, bottomMargin);
        } catch (Exception ex) {
            logger.log(java.util.logging.Level.WARNING, "Exception in generating Header Page for Pdf Report in reportPDFCreator() in ReportsRequestHandler.java ==>{0} ", ex);
        }
    }

    public void endPDFDoc(Document document) throws BadElementException, Exception {
        try {
            PdfPTable dummy = new PdfPTable(1);
            dummy.setWidthPercentage(100);
            dummy.getDefaultCell().setPadding(5);
            dummy.setSpacingBefore(20);
            PdfPCell dcell = new PdfPCell(new Phrase(""));
            dcell.setPadding(1);
            dcell.setBackgroundColor(white);
            dcell.setBorder(1);
            dcell.setBorderColor(replabelbg);
            dcell.setBorderWidth(2);
            dummy.addCell(dcell);
            document.add(dummy);
            PdfPTable table = new PdfPTable(1);
            table.setWidthPercentage(100);
            table.getDefaultCell().setPadding(0);
            String supportMailId = I18nUtil.getMsg("opu.url.support_email");
            String companyName = I18nUtil.getMsg("ncm.NCMMessageUtil.ZOHO Corp");
            String conf = I18nUtil.getMsg("ncm.NCMMessageUtil.Notes", companyName, supportMailId);
            PdfPCell dataCell = new PdfPCell(new Phrase(conf, grayFont));
            dataCell.setPadding(0);
            dataCell.setBackgroundColor(white);
            dataCell.setBorder(Rectangle.NO_BORDER);
            dataCell.setLeading(0f, 1.5f);
            dataCell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            dataCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(dataCell);
            document.add(table);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while constructing EndPDFDoc in reportPDFCreator() ReportsRequestHandler.java ==>{0} ",e);
        }
    }

    public PdfPTable getBottomTable(String message) throws Exception {
        PdfPTable bottom =getPdfPTable(1,100,0,0,1);
        PdfPCell bottomcell1=getPdfPCell (new Phrase(message, greySmallTitleFont), white, white, 0.5f);
        bottomcell1.setHorizontalAlignment(Element.ALIGN_CENTER);
        bottom.addCell(bottomcell1);
        return bottom;
    }
    
    private void getAdvancedIPAM_SubnetView(HttpServletRequest request, Document document, OutputStream responseOutputStream,String reportName) {
    String viewAs = request.getParameter("viewAs");
    DataObject dobj = null;
    PdfPTable devStatusTable = null;
    HashMap visibleColumnsMap = new HashMap();
    ArrayList<String> visibleColumns = new ArrayList();
    try {
            String headerData1 = I18nUtil.getMsg("opu.views.SUBNET_ADDRESS");
            String headerData2 = I18nUtil.getMsg("opu.views.NAME");
            String headerData3 = I18nUtil.getMsg("opu.views.SUBNET_MASK");
            String headerData4 = I18nUtil.getMsg("opu.views.SIZE");
            String headerData13 = I18nUtil.getMsg("opu.views.USED");
            String headerData5 = I18nUtil.getMsg("opu.views.AVAILABLE");
            String headerData6 = I18nUtil.getMsg("opu.views.TRANSIENT");
            String headerData7 = I18nUtil.getMsg("opu.views.LAST_SCAN_TIME");
            String headerData8 = I18nUtil.getMsg("opu.views.RESERVED_USED");
            String headerData9 = I18nUtil.getMsg("opu.views.RESERVED_AVAILABLE");
            String headerData10 = I18nUtil.getMsg("opu.views.RESERVED_TRANSIENT");
            String headerData11 = I18nUtil.getMsg("opu.views.RESERVEDIP_COUNT");
            String headerData12 = I18nUtil.getMsg("opu.views.LOCATION");
            String apiKey = request.getParameter("apiKey");
            Long userId = getUserId(apiKey);
            String headerData[] = new String[9];
            String headerAttributes[] = new String[9];
            int widthSize[] = new int[9];
            int i;
            int noOfCol = 0;
            if (reportName.equals("UnusedIPAddress_SubnetView") || reportName.equals("IPUsageSummary_SubnetView")) {
                if (reportName.equals("UnusedIPAddress_SubnetView")){
                   visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_UnUsedSubnetView"); 
                }else {
                   visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_UsageSummarySubnetView"); 
                }
                if (!visibleColumnsMap.isEmpty() && visibleColumnsMap != null) {
                    JSONArray jsonArr = new JSONArray();
                    if (reportName.equals("UnusedIPAddress_SubnetView")){
                        jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_UnUsedSubnetView");
                    }
                    else{
                        jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_UsageSummarySubnetView");
                    }
                    for (i = 0; i < jsonArr.length(); i++) {
                        visibleColumns.add(jsonArr.getString(i));
                    }
                } else {
                    String visibleColumn[] = {};
                    if(reportName.equals("UnusedIPAddress_SubnetView")){
                        visibleColumn = new String[]{"subnet-address", "subnet-name", "subnet-mask", "subnet-size", "availableCount", "transientCount", "last-scan-time", "location"};
                    }
                    else{
                        visibleColumn = new String[]{"subnet-address", "subnet-name", "subnet-mask", "subnet-size", "usedCount", "availableCount", "transientCount", "last-scan-time", "location"};
                    }
                    visibleColumns.addAll(Arrays.asList(visibleColumn));
                }
                if (reportName.equals("UnusedIPAddress_SubnetView"))                
                {
                    headerData= new String[]{headerData1, headerData2, headerData3,headerData4,headerData5,headerData6, headerData7, headerData12};
                    headerAttributes= new String[]{"subnet-address", "subnet-name","subnet-mask","subnet-size", "availableCount","transientCount", "last-scan-time", "location"};
                    widthSize = new int[]{13, 15, 13, 8, 8, 8, 15, 9};
                } else {
                    headerData= new String[]{headerData1, headerData2, headerData3,headerData4, headerData13 ,headerData5,headerData6, headerData7, headerData12};
                    headerAttributes= new String[]{"subnet-address", "subnet-name","subnet-mask","subnet-size","usedCount","availableCount","transientCount", "last-scan-time", "location"};
                    widthSize = new int[]{13, 15, 13, 6, 6, 6, 6, 15,9};
                }
                noOfCol = visibleColumns.size();
            } else if (reportName.equals("ReservedStaticIPAddress_SubnetView")) {
                visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_StaticIPSubnetView");
                if (!visibleColumnsMap.isEmpty() && visibleColumnsMap != null) {
                    JSONArray jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_StaticIPSubnetView");
                    for (i = 0; i < jsonArr.length(); i++) {
                        visibleColumns.add(jsonArr.getString(i));
                    }
                } else {
                    String visibleColumn[] = {"subnet-address", "subnet-name","subnet-mask","subnet-size","reserved-used","reserved-available","reserved-transient", "reserved-count","location"};
                    visibleColumns.addAll(Arrays.asList(visibleColumn));
                }
                headerData = new String []{headerData1, headerData2, headerData3,headerData4,headerData8,headerData9,headerData10, headerData11,headerData12};
                headerAttributes = new String []{"subnet-address", "subnet-name","subnet-mask","subnet-size","reserved-used","reserved-available", "reserved-transient", "reserved-count","location"};
                noOfCol = visibleColumns.size();
                widthSize = new int[]{15, 15, 13, 6, 8, 8, 8, 8, 10};
            }
            ArrayList visibleHeaderList = new ArrayList();
            int[] setW = new int[noOfCol];
            ArrayList<String> headerAttributesList = new ArrayList();
            headerAttributesList.addAll(Arrays.asList(headerAttributes));
            visibleHeaderList = getChoosedColumns(visibleColumns, headerAttributesList, headerData,widthSize,setW);
            if (viewAs.equals("CSV")) {
                generateCsvRow(visibleHeaderList, responseOutputStream);
            }
            if (viewAs.equals("PDF")) {
                devStatusTable = getPdfPTable(noOfCol, 190/noOfCol, 0, 0, 1);
                int sumOfWidth = Arrays.stream(setW).sum();
                if (sumOfWidth < 110) {
                    int widthSizeBalance = (110 - sumOfWidth) / noOfCol;
                    Arrays.setAll(setW, i1 -> setW[i1] + widthSizeBalance);
                }
                devStatusTable.setSpacingBefore(10);
                devStatusTable.setWidthPercentage(90);
                devStatusTable.getDefaultCell().setPadding(3);
                devStatusTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                devStatusTable.getDefaultCell().setVerticalAlignment(1);
                devStatusTable.getDefaultCell().setMinimumHeight(15);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                generateAdvancedPdfRow(visibleHeaderList, devStatusTable, true);
            }
            SelectQuery subnetQuery = new SelectQueryImpl(new Table("SubNetwork"));
            subnetQuery.addSelectColumn(new Column("SubNetwork", "NETID"));
            subnetQuery.addSelectColumn(new Column("SubNetwork", "NETWORKADDRESS"));
            subnetQuery.addSortColumn(new SortColumn(new Column("SubNetwork", "NETWORKADDRESS"), true));
            OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
            opuscopeuser.addIPAMSubnetJoin(subnetQuery);
            dobj = DataAccess.get(subnetQuery);
            int dataSize = 1;
            if (dobj == null || dobj.size("SubNetwork") <= 0) {
                dataSize = 0;
            }
            if (dobj != null) {
            Iterator iterator = dobj.getRows("SubNetwork");
            while (iterator.hasNext()) {
                Row curRow = (Row) iterator.next();
                String netAddr = curRow.get("NETWORKADDRESS") + "";
                Criteria subnetCriteria = new Criteria(new Column("SubNetwork", "NETWORKADDRESS"), netAddr, QueryConstants.EQUAL);
                subnetCriteria = subnetCriteria.and(new Criteria(new Column("SubNetwork", "STATUS"), "3", QueryConstants.NOT_EQUAL));
                SelectQuery query1 = new SelectQueryImpl(new Table("SubNetwork"));
                query1.addSelectColumn(new Column(null, "*"));
                Join join = new Join("SubNetwork", "IPAMSummary", new String[]{"NETID"}, new String[]{"NETID"}, 1);
                query1.addJoin(join);
                query1.setCriteria(subnetCriteria);
                DataObject dataObject = DataAccess.constructDataObject();
                dataObject = DataAccess.get(query1);
                if (dataObject != null && dataObject.size("SubNetwork") > 0) {
                    Row subnetRow = dataObject.getRow("SubNetwork");
                    subnetCriteria = new Criteria(new Column("IPAMSummary", "NETID"), subnetRow.get("NETID"), QueryConstants.EQUAL);
                    Row ipamSummaryRow = dataObject.getRow("IPAMSummary", subnetCriteria);
                    if (ipamSummaryRow == null) {
                        ipamSummaryRow = new Row("IPAMSummary");
                    }
                    String rowData1 = "" + subnetRow.get("NETWORKADDRESS") + "/" + new IPAMUtil().getCIDRNotation().get("" + subnetRow.get("SUBNETMASKADDRESS"));
                    String rowData2 = IPAMAPIUtil.getNullCheck(subnetRow.get("SUBNET_NAME") + "");
                    String rowData3 = subnetRow.get("SUBNETMASKADDRESS") + "";
                    String rowData4 = subnetRow.get("SUBNET_SIZE") + "";
                    String rowData13 = IPAMAPIUtil.getNullCheck("" + ipamSummaryRow.get("USED"));
                    String rowData5 = IPAMAPIUtil.getNullCheck("" + ipamSummaryRow.get("AVAILABLE"));
                    String rowData6 = IPAMAPIUtil.getNullCheck("" + ipamSummaryRow.get("TRANSIENT"));
                    String rowData7 = IPAMAPIUtil.getCorrectDate(subnetRow.get("LAST_SCAN_TIME") + "");
                    String rowData8 = IPAMAPIUtil.getNullCheck("" + ipamSummaryRow.get("RESERVED_USED"));
                    String rowData9 = IPAMAPIUtil.getNullCheck("" + ipamSummaryRow.get("RESERVED_AVAILABLE"));
                    String rowData10 = IPAMAPIUtil.getNullCheck("" + ipamSummaryRow.get("RESERVED_TRANSIENT"));
                    String rowData11 = IPAMAPIUtil.getNullCheck("" + ipamSummaryRow.get("RESERVED"));
                    String rowData12 = IPAMAPIUtil.getNullCheck(subnetRow.get("PHYSICAL_LOC") + "");
                    String rowData[] = new String[9];
                    String rowAttributes[] = new String[9];
                    if (reportName.equals("UnusedIPAddress_SubnetView")){
                        rowData = new String[]{rowData1, rowData2, rowData3, rowData4, rowData5, rowData6, rowData7, rowData12};
                        rowAttributes = new String[]{"subnet-address", "subnet-name", "subnet-mask", "subnet-size", "availableCount", "transientCount", "last-scan-time", "location"};
                    }
                    else if(reportName.equals("IPUsageSummary_SubnetView")){
                        rowData = new String[]{rowData1, rowData2, rowData3, rowData4, rowData13, rowData5, rowData6, rowData7, rowData12};
                        rowAttributes = new String[]{"subnet-address", "subnet-name", "subnet-mask", "subnet-size", "usedCount", "availableCount", "transientCount", "last-scan-time", "location"};
                    }
                    else if(reportName.equals("ReservedStaticIPAddress_SubnetView")){
                        rowData = new String[]{rowData1, rowData2, rowData3, rowData4, rowData8, rowData9, rowData10, rowData11, rowData12};
                        rowAttributes = new String[]{"subnet-address", "subnet-name","subnet-mask","subnet-size","reserved-used","reserved-available","reserved-transient", "reserved-count","location"};
                    }
                    ArrayList visibleRowList = new ArrayList();
                    ArrayList<String> rowAttributesList = new ArrayList();
                    rowAttributesList.addAll(Arrays.asList(rowAttributes));
                    visibleRowList = getVisibleRowData(visibleColumns, rowAttributesList, rowData);
                    if (viewAs.equals("CSV")) {
                        generateCsvRow(visibleRowList, responseOutputStream);
                    }
                    if (viewAs.equals("PDF")) {
                        devStatusTable.getDefaultCell().setBorderWidth(0.5f);
                        generateAdvancedPdfRow(visibleRowList, devStatusTable, false);
                    }
                }
            }
        }
            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(getDummyTable());
                String nodatamessage = (dataSize == 0) ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getAdvancedIPAM_SubnetView() in ReportsAPIUtil.java ==>{0} ",ex);
            ex.printStackTrace();
        }
    }

    /**
     * To get the IPAM Advanced IP Address view
     *
     * @param HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName
     */
    private void getAdvancedIPAM_IPView(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {

        String viewAs = request.getParameter("viewAs");
        String subnetAddress = request.getParameter("subnetAddress");
        String subnetId = request.getParameter("subnetId");
        String status = request.getParameter("status");
        ArrayList<String> visibleColumns = new ArrayList<String>();
        HashMap visibleColumnsMap = new HashMap();
        HashMap headerMap = new HashMap();
        Connection connection = null;
        DataSet dataset = null;
        try {

            PdfPTable devStatusTable = null;
            String headerData1 = I18nUtil.getMsg("opu.views.IP_ADDRESS");
            String headerData2 = I18nUtil.getMsg("opu.views.DNS_NAME");
            String headerData3 = I18nUtil.getMsg("opu.views.STATUS");
            String headerData4 = I18nUtil.getMsg("opu.views.RESERVED_STATUS");
            String headerData5 = I18nUtil.getMsg("opu.views.LAST_ALIVE_TIME");
            String headerData6 = I18nUtil.getMsg("opu.views.LAST_UPDATED_TIME");
            String headerData7 = I18nUtil.getMsg("opu.views.SYS_LOCATION");
            
            String apiKey = request.getParameter("apiKey");
            Long userId = getUserId(apiKey);
            String[] headerData = new String[7];
            String[] headerAttributes = new String[7];
            int[] widthSize = new int[9];
            int noOfCol = 0;
            
            if (reportName.equals("UnusedIPAddress_IPView")) {
                visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_UnUsedIPsView");
            } else if (reportName.equals("ReservedStaticIPAddress_IPView")) {
                visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_StaticIPIPsView");
            } else if (reportName.equals("IPUsageSummary_IPView")) {
                visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_UsageSummaryIPsView");
            }            
            
            if (!(visibleColumnsMap.isEmpty()) && (visibleColumnsMap != null)) {
                JSONArray jsonArr = new JSONArray();
                if (reportName.equals("UnusedIPAddress_IPView")) {
                    jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_UnUsedIPsView");
                } else if (reportName.equals("ReservedStaticIPAddress_IPView")) {
                    jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_StaticIPIPsView");
                } else if (reportName.equals("IPUsageSummary_IPView")) {
                    jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_UsageSummaryIPsView");
                }
                for (int j = 0; j < jsonArr.length(); j++) {
                    visibleColumns.add(jsonArr.getString(j));
                }
            } else if (reportName.equals("UnusedIPAddress_IPView") || reportName.equals("IPUsageSummary_IPView")) {
                String[] visibleColumn = {"ip-address", "ip-to-dns", "status", "reserved-status", "last-alive-time", "last-scan-time", "location"};
                visibleColumns.addAll(Arrays.asList(visibleColumn));
            } else if (reportName.equals("ReservedStaticIPAddress_IPView")) {
                String[] visibleColumn = {"ip-address", "dns-name", "status", "reserved-status", "last-alive-time", "last-scan-time", "location"};
                visibleColumns.addAll(Arrays.asList(visibleColumn));
            }           

            if (reportName.equals("UnusedIPAddress_IPView") || reportName.equals("IPUsageSummary_IPView")) {
                headerAttributes = new String[]{"ip-address", "ip-to-dns", "status", "reserved-status", "last-alive-time", "last-scan-time", "location"};
            } else if (reportName.equals("ReservedStaticIPAddress_IPView")) {
                headerAttributes = new String[]{"ip-address", "dns-name", "status", "reserved-status", "last-alive-time", "last-scan-time", "location"};
            }
            
            headerData = new String[]{headerData1, headerData2, headerData3, headerData4, headerData5, headerData6, headerData7};
            noOfCol = visibleColumns.size();
            widthSize = new int[]{12, 15, 10, 15, 18, 18, 12};
            
            ArrayList visibleHeaderList = new ArrayList();
            int[] setW = new int[noOfCol];
            ArrayList<String> headerAttributesList = new ArrayList<String>();
            headerAttributesList.addAll(Arrays.asList(headerAttributes));
            visibleHeaderList = getChoosedColumns(visibleColumns, headerAttributesList, headerData, widthSize, setW);
            
            if (viewAs.equals("CSV")) {
                generateCsvRow(visibleHeaderList, responseOutputStream);
            }
            if (viewAs.equals("PDF")) {
                String SubnetAdd = "";
                String ipStatus = "";
                if (isNotNull(subnetAddress)) {
                    SubnetAdd = subnetAddress;
                } else {
                    SubnetAdd = I18nUtil.getMsg("All");
                }
                headerMap.put("SubnetAddress", SubnetAdd);
                if (isNotNull(status)) {
                    if (status.equalsIgnoreCase("0") || status.equalsIgnoreCase("all")) {
                        ipStatus = I18nUtil.getMsg("All");
                    } else if (status.equalsIgnoreCase("1")) {
                        ipStatus = I18nUtil.getMsg("opu.views.USED");
                    } else if (status.equalsIgnoreCase("2")) {
                        ipStatus = I18nUtil.getMsg("opu.views.TRANSIENT");
                    } else if (status.equalsIgnoreCase("3")) {
                        ipStatus = I18nUtil.getMsg("opu.views.AVAILABLE");
                    } else if (status.equalsIgnoreCase("4")) {
                        ipStatus = I18nUtil.getMsg("opu.common.Unknown");
                    } else if (status.equalsIgnoreCase("5")) {
                        ipStatus = I18nUtil.getMsg("opu.views.NOT_SCANNED");
                    }
                    headerMap.put("IPStatus", ipStatus);
                }
                if (isNotNull(subnetAddress) || isNotNull(status)) {
                    PDFUtil headerObject = new PDFUtil();
                    headerObject.addFilterHeader(document, headerMap);
                }
                devStatusTable = ReportsAPIUtil.getPdfPTable(noOfCol, 190 / noOfCol, 0, 0, 1);
                // Spread any width left below 100 evenly over the visible columns
                int sumOfWidth = Arrays.stream(setW).sum();
                if (sumOfWidth < 100) {
                    int widthSizeBalance = (100 - sumOfWidth) / noOfCol;
                    Arrays.setAll(setW, i -> setW[i] + widthSizeBalance);
                }
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                devStatusTable.setSpacingBefore(10f);
                devStatusTable.setWidthPercentage(90f);
                devStatusTable.getDefaultCell().setPadding(3f);
                devStatusTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
                devStatusTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_CENTER);
                devStatusTable.getDefaultCell().setMinimumHeight(15f);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                generateAdvancedPdfRow(visibleHeaderList, devStatusTable, true);
            }

            //Query Construction
            SelectQuery query = null;
            if (reportName.equals("UnusedIPAddress_IPView") || reportName.equals("IPUsageSummary_IPView")) {
                query = IPAMAPIGetQuery.getUnUsedIPSelectQuery(status);
            } else if (reportName.equals("ReservedStaticIPAddress_IPView")) {
                query = IPAMAPIGetQuery.getReservedStaticIPSelectQuery(status);
            }

            Criteria baseCriteria = query.getCriteria();
            Criteria criteria= baseCriteria;
            if (subnetAddress != null) {
                criteria = new Criteria(new Column("SubNetwork", "NETWORKADDRESS"), subnetAddress, 2);
                criteria = criteria.or(new Criteria(new Column("SubNetwork", "SUBNET_NAME"), subnetAddress, 2));
                criteria = (baseCriteria == null) ? criteria : baseCriteria.and(criteria);
            } else if (isNotNull(subnetId)) {
                long subnetIdLong = IPAMAPIUtil.getActualSubnetId(subnetId);
                query.addJoin(new Join(new Table("SubNetwork"), new Table("TreeToSubNet"), new String[]{"NETID"}, new String[]{"NETID"}, 1));
                criteria = new Criteria(new Column("TreeToSubNet", "GID"), Long.valueOf(subnetIdLong), 2);
                criteria = (baseCriteria == null) ? criteria : baseCriteria.and(criteria);
            }
            query.setCriteria(criteria);
            OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
            opuscopeuser.addIPAMSubnetJoin(query);
            
            int datasetSize = 0;
            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(query, connection);
            while (dataset.next()) {
                datasetSize = 1;
                String hostIp = IPAMAPIUtil.getActualIPAddress(dataset.getValue("IPResources.ADDRINLONG"), "ADDRINLONG");
                String rowData1 = hostIp;
                String rowData2 = IPAMAPIUtil.getNullCheckDnsName(hostIp, dataset.getValue("IPResources.DNSNAME") + "");
                String rowData3 = I18nUtil.getMsg(dataset.getValue("IntegerCategorySet.DESCRIPTION_I18NKEY") + "");
                String rowData4 = I18nUtil.getMsg(dataset.getValue("t1.DESCRIPTION_I18NKEY") + "");
                String rowData5 = IPAMAPIUtil.getCorrectDate(IPAMAPIUtil.getNullCheck(dataset.getValue("IPResources.LASTALIVETIME") + ""));
                String rowData6 = IPAMAPIUtil.getCorrectDate(IPAMAPIUtil.getNullCheck(dataset.getValue("IPResources.LASTUPDATETIME") + ""));
                String rowData7 = IPAMAPIUtil.getNullCheckHyphen(dataset.getValue("SNMPResources.SYSLOCATION") + "");
            
                String[] rowData = new String[7];
                String[] rowAttributes = new String[7];
                
                if (reportName.equals("UnusedIPAddress_IPView") || reportName.equals("IPUsageSummary_IPView")) {
                    rowData = new String[]{rowData1, rowData2, rowData3, rowData4, rowData5, rowData6, rowData7};
                    rowAttributes = new String[]{"ip-address", "ip-to-dns", "status", "reserved-status", "last-alive-time", "last-scan-time", "location"};
                } else if (reportName.equals("ReservedStaticIPAddress_IPView")) {
                    rowData = new String[]{rowData1, rowData2, rowData3, rowData4, rowData5, rowData6, rowData7};
                    rowAttributes = new String[]{"ip-address", "dns-name", "status", "reserved-status", "last-alive-time", "last-scan-time", "location"};
                }
                
                ArrayList visibleRowList = new ArrayList();
                ArrayList<String> rowAttributesList = new ArrayList<String>();
                rowAttributesList.addAll(Arrays.asList(rowAttributes));
                visibleRowList = getVisibleRowData(visibleColumns, rowAttributesList, rowData);
                
                if (viewAs.equals("CSV")) {
                    generateCsvRow(visibleRowList, responseOutputStream);
                }
                if (viewAs.equals("PDF")) {
                    devStatusTable.getDefaultCell().setBorderWidth(0.5f);
                    generateAdvancedPdfRow(visibleRowList, devStatusTable, false);
                }
            }
            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(getDummyTable());
                String nodatamessage = datasetSize == 0 ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        }catch (SQLException ex) {
            logger.log(Level.WARNING, " getAdvancedIPAM_IPView() :: SQLException :: {0}", ex);
            ex.printStackTrace();
        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING, " getAdvancedIPAM_IPView() :: QueryConstructionException :: {0}", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            logger.log(Level.WARNING, " getAdvancedIPAM_IPView() :: Exception :: {0}", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getAdvancedIPAM_IPView() SQLException :: dataset.close {0}", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getAdvancedIPAM_IPView() SQLException :: connection.close {0}", ex);
                    ex.printStackTrace();
                }
            }
        }
    }

    // Builds the OS-type IP address report, in CSV or PDF form, from the request and the IPAM data.
    private void getAdvancedOSTypeIPAddressesReport(HttpServletRequest request, Document document, OutputStream responseOutputStream) {

        String viewAs = request.getParameter("viewAs");
        String subnetAddress = request.getParameter("subnetAddress");
        String status = request.getParameter("status");
        String reportName = request.getParameter("reportName");
        ArrayList<String> visibleColumns = new ArrayList<String>();
        HashMap visibleColumnsMap = new HashMap();

        new IPAMAPIUtil();
        PdfPTable devStatusTable = null;
        String apiKey = request.getParameter("apiKey");
        Long userId = getUserId(apiKey);

        ArrayList<String> headerData = new ArrayList<String>();
        HashMap headerMap = new HashMap();
        String[] headerAttributes = new String[9];
        int[] widthSize = new int[9];
        int noOfCol = 0;
        if (reportName.equals(reportName)) {
            visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_ostypeReportsIPsView");
            if (!visibleColumnsMap.isEmpty() && visibleColumnsMap != null) {
                JSONArray jsonArr = new JSONArray();
                jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_ostypeReportsIPsView");
                for (int j = 0 ; j < jsonArr.length(); j++) {
                    visibleColumns.add(jsonArr.getString(j));
                }
            } else {
                String[] visibleColumn = new String[]{"ip-address", "ip-to-dns", "device-type", "base-type", "status", "last-scan-time"};
                visibleColumns.addAll(Arrays.asList(visibleColumn));
            }
            headerData = new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get("OSTypeReport"));
            headerAttributes = new String[]{"ip-address", "ip-to-dns", "device-type", "base-type", "status", "last-scan-time"};
            noOfCol = visibleColumns.size();
            widthSize = new int[]{15, 20, 15, 15, 10, 20};
        }
        ArrayList visibleHeaderList = new ArrayList<>();
        int[] setW = new int[noOfCol];
        ArrayList<String> headerAttributesList = new ArrayList<>();
        headerAttributesList.addAll(Arrays.asList(headerAttributes));
        visibleHeaderList = getChoosedColumns(visibleColumns, headerAttributesList, headerData.toArray(new String[headerData.size()]), widthSize, setW);

        try {
            if (viewAs.equals("CSV")) {
                generateCsvRow(visibleHeaderList, responseOutputStream);
            }
            if (viewAs.equals("PDF")) {
                devStatusTable = getPdfPTable(noOfCol, 190/noOfCol, 0, 0, 1);
                int sumOfWidth = Arrays.stream(setW).sum();
                if(sumOfWidth < 95) {
                    int widthSizeBalance = (95 - sumOfWidth)/noOfCol;
                    Arrays.setAll(setW, i -> setW[i] + widthSizeBalance);
                }
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);

                String SubnetAdd = "";
                String ipStatus = "";

                if (isNotNull(subnetAddress)) {
                    SubnetAdd = subnetAddress;
                } else {
                    SubnetAdd = I18nUtil.getMsg("All");
                }

                headerMap.put("SubnetAddress", SubnetAdd);

                if (isNotNull(status)) {
                    if ((status.equalsIgnoreCase("0")) || status.equalsIgnoreCase("all")) {
                        ipStatus = I18nUtil.getMsg("All");
                    } else if (status.equalsIgnoreCase("1")) {
                        ipStatus = I18nUtil.getMsg("opu.views.USED");
                    } else if (status.equalsIgnoreCase("2")) {
                        ipStatus = I18nUtil.getMsg("opu.views.TRANSIENT");
                    } else if (status.equalsIgnoreCase("3")) {
                        ipStatus = I18nUtil.getMsg("opu.views.AVAILABLE");
                    } else if (status.equalsIgnoreCase("4")) {
                        ipStatus = I18nUtil.getMsg("opu.common.Unknown");
                    } else if (status.equalsIgnoreCase("5")) {
                        ipStatus = I18nUtil.getMsg("opu.views.NOT_SCANNED");
                    }
                    headerMap.put("IPStatus", ipStatus);
                }

                if (isNotNull(subnetAddress) || isNotNull(status)) {
                    PDFUtil headerObject = new PDFUtil();
                    headerObject.addFilterHeader(document, headerMap);
                }

                devStatusTable.setSpacingBefore(10);
                devStatusTable.setWidthPercentage(90);
                devStatusTable.getDefaultCell().setPadding(3.0f);
                devStatusTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                devStatusTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_CENTER);
                devStatusTable.getDefaultCell().setMinimumHeight(15);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                generateAdvancedPdfRow(visibleHeaderList, devStatusTable,true);
            }

            LinkedHashMap ipdetMap = new IPAMAPIUtil().getOSTypeAddresses(request);

            int dataSize = 1;

            if (ipdetMap == null || ipdetMap.size()<=0) {
                dataSize = 0;
            }

            if (ipdetMap != null) {
                Iterator it = ipdetMap.keySet().iterator();
                JSONArray IPArray = new JSONArray();
                while (it.hasNext()) {
                    Object key = it.next();
                    if (ipdetMap.get(key) instanceof LinkedHashMap) {
                        LinkedHashMap ipamAlerts = (LinkedHashMap) ipdetMap.get(key);
                        JSONObject jsonObject = createJsonObject(ipamAlerts);
                        IPArray.put(jsonObject);
                    } else if (ipdetMap.get(key) instanceof String || ipdetMap.get(key) instanceof JSONArray) {
                        ipdetMap.put(key.toString(), ipdetMap.get(key));
                    }
                }

                ArrayList<String> rowData = new ArrayList<String>();
                rowData = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get("OSTypeReport"));
                String[] rowAttributes = new String[]{"ip-address", "ip-to-dns", "device-type", "base-type", "status", "last-scan-time"};
                ArrayList visibleRowList = new ArrayList<>();
                ArrayList<String> rowAttributesList = new ArrayList<>();
                rowAttributesList.addAll(Arrays.asList(rowAttributes));
                visibleRowList = getVisibleRowData(visibleColumns, rowAttributesList, rowData.toArray(new String[rowData.size()]));
                for (int i = 0; i < IPArray.length(); i++) {
                    JSONObject jsonObject = IPArray.getJSONObject(i);
                    if (jsonObject != null) {
                        new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get("OSTypeReport"));
                        ArrayList rowList = new ArrayList();
                        for (Object key : visibleRowList) {
                            rowList.add(jsonObject.getString(key.toString()));
                        }
                        if (viewAs.equals("CSV")) {
                            generateCsvRow(rowList, responseOutputStream);
                        }
                        if (viewAs.equals("PDF")) {
                            devStatusTable.getDefaultCell().setBorderWidth(0.5f);
                            generateAdvancedPdfRow(rowList, devStatusTable,false);
                        }
                    }
                }
            }

            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(getDummyTable());
                String nodatamessage = "";
                if (dataSize == 0) {
                    nodatamessage = I18nUtil.getMsg("Nodata");
                }
                document.add(getBottomTable(nodatamessage));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getAdvancedOSTypeIPAddressesReport() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    /**
     * Writes the DHCP reserved or leased IP address report as CSV rows or as a PDF table.
     */
    private void getAdvancedDHCPReservedIPAddresses(HttpServletRequest request, Document document, OutputStream responseOutputStream) {

        String viewAs = request.getParameter("viewAs");
        String dhcpServerId = request.getParameter("dhcpServerId");
        String dhcpScopeId = request.getParameter("dhcpScopeId");
        String dhcpStatus = request.getParameter("dhcpStatus");
        String ipStatus = request.getParameter("status");
        String reportName = request.getParameter("reportName");
        ArrayList visibleColumns = new ArrayList();
        HashMap visibleColumnsMap = new HashMap();
        HashMap headerMap = new HashMap();

        Connection connection = null;
        DataSet dataset = null;

        try {

            PdfPTable devStatusTable = null;

            String headerData1 = I18nUtil.getMsg("opu.views.IP_ADDRESS");
            String headerData2 = I18nUtil.getMsg("opu.views.MAC_ADDRESS");
            String headerData3 = I18nUtil.getMsg("opu.views.DNS_NAME");
            String headerData4 = I18nUtil.getMsg("opu.views.STATUS");
            String headerData5 = I18nUtil.getMsg("opu.views.SCOPE_NAME");
            String headerData6 = I18nUtil.getMsg("opu.views.DHCP_CLIENT_NAME");
            String headerData7 = I18nUtil.getMsg("opu.views.LEASE_EXPIRY_DATE");
            String headerData8 = I18nUtil.getMsg("opu.views.DHCP_CLIENT_OWNER");
            String headerData9 = I18nUtil.getMsg("opu.views.DHCP_CLIENT_COMMENT");
            String headerData10 = I18nUtil.getMsg("webclient.settings.server") + " " + I18nUtil.getMsg("ncm.columnname.addresses");

            String apiKey = request.getParameter("apiKey");
            Long userId = getUserId(apiKey);
            String headerData[] = new String[10];
            String headerAttributes[] = new String[10];
            int widthSize[] = new int[10];
            int noOfCol = 0;

            if (reportName.equals("DHCPReservedIPAddresses") || reportName.equals("DHCPLeasedIPAddresses")) {
                if (reportName.equals("DHCPReservedIPAddresses")) {
                    visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_DHCPReservedIPReserved");
                } else {
                    visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_DHCPLeasedIPLeased");
                }
                if (!visibleColumnsMap.isEmpty() && visibleColumnsMap != null) {
                    JSONArray jsonArr = new JSONArray();
                    if (reportName.equals("DHCPReservedIPAddresses")) {
                        jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_DHCPReservedIPReserved");
                    } else {
                        jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_DHCPLeasedIPLeased");
                    }
                    for (int j = 0; j < jsonArr.length(); j++) {
                        visibleColumns.add(jsonArr.getString(j));
                    }
                } else {
                    String[] visibleColumn = new String[0];
                    if (reportName.equals("DHCPReservedIPAddresses")) {
                        visibleColumn = new String[] { "ip-address", "mac-address", "ip-to-dns", "status", "dhcp-scope-name", "dhcp-server-address", "dhcp-client-name", "dhcp-client-owner", "dhcp-client-comment" };
                    } else {
                        visibleColumn = new String[] { "ip-address", "mac-address", "ip-to-dns", "status", "dhcp-scope-name", "dhcp-server-address", "dhcp-client-name", "dhcp-lease-expiry", "dhcp-client-owner", "dhcp-client-comment" };
                    }
                    visibleColumns.addAll(Arrays.asList(visibleColumn));
                }
                if (reportName.equals("DHCPReservedIPAddresses")) {
                    headerData = new String[] { headerData1, headerData2, headerData3, headerData4, headerData5, headerData10, headerData6, headerData8, headerData9 };
                    headerAttributes = new String[] { "ip-address", "mac-address", "ip-to-dns", "status", "dhcp-scope-name", "dhcp-server-address", "dhcp-client-name", "dhcp-client-owner", "dhcp-client-comment" };
                    widthSize = new int[] { 12, 14, 14, 9, 9, 12, 10, 10, 11 };
                } else {
                    headerData = new String[] { headerData1, headerData2, headerData3, headerData4, headerData5, headerData10, headerData6, headerData7, headerData8, headerData9 };
                    headerAttributes = new String[] { "ip-address", "mac-address", "ip-to-dns", "status", "dhcp-scope-name", "dhcp-server-address", "dhcp-client-name", "dhcp-lease-expiry", "dhcp-client-owner", "dhcp-client-comment" };
                    widthSize = new int[] { 12, 14, 14, 8, 8, 12, 8, 8, 10, 8 };
                }
                noOfCol = visibleColumns.size();
            }

            ArrayList visibleHeaderList = new ArrayList();
            int setW[] = new int[noOfCol];
            ArrayList<String> headerAttributesList = new ArrayList<String>();
            headerAttributesList.addAll(Arrays.asList(headerAttributes));
            visibleHeaderList = getChoosedColumns(visibleColumns, headerAttributesList, headerData, widthSize, setW);

            if (viewAs.equals("CSV")) {
                generateCsvRow(visibleHeaderList, responseOutputStream);
            }

            if (viewAs.equals("PDF")) {

                String scope_address = "";
                String server_address = "";
                String status = "";
                if (!isNotNull(dhcpServerId)) {
                    server_address = I18nUtil.getMsg("All");
                } else {
                    server_address = request.getParameter("dhcpServerAddress");
                }
                headerMap.put(I18nUtil.getMsg("webclient.settings.server") + " " + I18nUtil.getMsg("ncm.columnname.addresses"), server_address);
                if (!isNotNull(dhcpScopeId)) {
                    scope_address = I18nUtil.getMsg("All");
                } else {
                    scope_address = request.getParameter("dhcpScopeAddress");
                }
                headerMap.put(I18nUtil.getMsg("opu.views.SCOPE_NAME"), scope_address);
                if (!isNotNull(ipStatus)) {
                    status = I18nUtil.getMsg("All");
                } else if (ipStatus.equalsIgnoreCase("1")) {
                    status = I18nUtil.getMsg("opu.views.USED");
                } else if (ipStatus.equalsIgnoreCase("5")) {
                    status = I18nUtil.getMsg("opu.views.AVAILABLE");
                } else if (ipStatus.equalsIgnoreCase("2")) {
                    status = I18nUtil.getMsg("opu.views.TRANSIENT");
                }
                headerMap.put(I18nUtil.getMsg("opu.views.STATUS"), status);
                if (isNotNull(dhcpScopeId) || isNotNull(dhcpServerId) || isNotNull(ipStatus)) {
                    PDFUtil headerObject = new PDFUtil();
                    headerObject.addFilterHeader(document, headerMap);
                }

                devStatusTable = getPdfPTable(noOfCol, 190 / noOfCol, 0, 0, 1);

                int sumOfWidth = Arrays.stream(setW).sum();

                if (sumOfWidth < 110) {
                    int widthSizeBalance = (110 - sumOfWidth) / noOfCol;
                    Arrays.setAll(setW, i -> setW[i] + widthSizeBalance);
                }
                devStatusTable.setWidths(setW);

                devStatusTable.getDefaultCell().setBorderColor(repborder);
                devStatusTable.setSpacingBefore(10);
                devStatusTable.setWidthPercentage(90);
                devStatusTable.getDefaultCell().setPadding(3);
                devStatusTable.getDefaultCell().setHorizontalAlignment(0);
                devStatusTable.getDefaultCell().setVerticalAlignment(1);
                devStatusTable.getDefaultCell().setMinimumHeight(15);
                devStatusTable.getDefaultCell().setBorderColor(repborder);

                generateAdvancedPdfRow(visibleHeaderList, devStatusTable, true);
            }

            SelectQuery selectQuery = getDHCPIPAddressesSelectQuery(request);

            String sqlString = RelationalAPI.getInstance().getSelectSQL(selectQuery);

            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlString, null);

            int rowCount = tableModel.getRowCount();

            int datasetSize = 1;

            if (rowCount <= 0) {
                datasetSize = 0;
            }

            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);

            while (dataset.next()) {

                String ipAddress = NetUtilities.convertAddr(new Long("" + dataset.getValue("DHCPRESOURCES.ADDRINLONG")));
                String rowData1 = ipAddress;
                String rowData2 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("IPRESOURCES.MACADDRESS"));
                String rowData3 = IPAMAPIUtil.getNullCheckDnsName(ipAddress, "" + dataset.getValue("IPRESOURCES.DNSNAME"));
                Integer status = (Integer) dataset.getValue("IPRESOURCES.STATUS");
                String rowData4 = "";
                if (status != null) {
                    Map ipStatusMap = IntegerCatageryStausUtil.getInstance().getCatagerySetMap("IPResources_STATUS");
                    HashMap subMap = (HashMap) ipStatusMap.get(status);
                    rowData4 = IPAMAPIUtil.getNullCheckAndI18N(subMap.get("DESCRIPTION_I18NKEY") + "");
                }
                String rowData5 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPSCOPES.SCOPENAME"));
                String rowData6 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPRESOURCES.DHCPCLIENTNAME"));
                String rowData7 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPRESOURCES.LEASEEXPIRYDATE"));
                String rowData8 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPRESOURCES.DHCPCLIENTOWNER"));
                String rowData9 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPRESOURCES.DHCPCLIENTCOMMENT"));
                String rowData10 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPSERVERS.SERVERADDRESS"));

                String rowData[] = new String[0];
                String rowAttributes[] = new String[0];
                if (reportName.equals("DHCPReservedIPAddresses")) {
                    rowData = new String[] { rowData1, rowData2, rowData3, rowData4, rowData5, rowData10, rowData6, rowData8, rowData9 };
                    rowAttributes = new String[] { "ip-address", "mac-address", "ip-to-dns", "status", "dhcp-scope-name", "dhcp-server-address", "dhcp-client-name", "dhcp-client-owner", "dhcp-client-comment" };
                } else {
                    rowData = new String[] { rowData1, rowData2, rowData3, rowData4, rowData5, rowData10, rowData6, rowData7, rowData8, rowData9 };
                    rowAttributes = new String[] { "ip-address", "mac-address", "ip-to-dns", "status", "dhcp-scope-name", "dhcp-server-address", "dhcp-client-name", "dhcp-lease-expiry", "dhcp-client-owner", "dhcp-client-comment" };
                }
                ArrayList visibleRowList = new ArrayList();
                ArrayList<String> rowAttributesList = new ArrayList<String>();
                rowAttributesList.addAll(Arrays.asList(rowAttributes));
                visibleRowList = getVisibleRowData(visibleColumns, rowAttributesList, rowData);

                if (viewAs.equals("CSV")) {
                    generateCsvRow(visibleRowList, responseOutputStream);
                }

                if (viewAs.equals("PDF")) {
                    devStatusTable.getDefaultCell().setBorderWidth(0.5f);
                    generateAdvancedPdfRow(visibleRowList, devStatusTable, false);
                }

            }
            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(getDummyTable());
                String nodatamessage = (datasetSize == 0) ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (SQLException ex) {
            logger.log(Level.WARNING, " getAdvancedDHCPReservedIPAddresses() :: SQLException :: {0}", ex);
            ex.printStackTrace();
        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING, " getAdvancedDHCPReservedIPAddresses() :: QueryConstructionException :: {0}", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            logger.log(Level.WARNING, " getAdvancedDHCPReservedIPAddresses() :: Exception :: {0}", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getAdvancedDHCPReservedIPAddresses() SQLException :: dataset.close {0}", ex);
                    ex.printStackTrace();
                }
            }

            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getAdvancedDHCPReservedIPAddresses() SQLException :: connection.close {0}", ex);
                    ex.printStackTrace();
                }
            }
        }
    }

	/**
	 * Writes the switch usage report in its switch-view form, as CSV or PDF,
	 * with the columns the user chose.
	 */
	private void getAdvancedSwitchesByUsage_SwitchView(HttpServletRequest request, com.lowagie.text.Document document, OutputStream responseOutputStream) {
        
                String subFilter = request.getParameter("subfilter");
                String viewAs = request.getParameter("viewAs");
                String reportName = request.getParameter("reportName");
                ArrayList<String> visibleColumns = new ArrayList<>();
                HashMap visibleColumnsMap = new HashMap();
			HashMap headerMap = new HashMap();
		Connection connection = null;
		DataSet dataset = null;
		try {
             PdfPTable devStatusTable = null;
               String headerData1 = I18nUtil.getMsg("opu.views.SWITCH_NAME");
               String headerData2 = I18nUtil.getMsg("opu.views.DNS_NAME");
               String headerData3 = I18nUtil.getMsg("opu.views.USED_PORTS");
               String headerData4 = I18nUtil.getMsg("opu.views.AVAILABLE_PORTS");
               String headerData5 = I18nUtil.getMsg("opu.views.TRANSIENT_PORTS");
               String headerData6 = I18nUtil.getMsg("opu.views.TOTAL_PORTS");
               String headerData7 = I18nUtil.getMsg("opu.views.PORT_USAGE");
               String headerData8 = I18nUtil.getMsg("opu.views.DESCRIPTION");
               String apiKey = request.getParameter("apiKey");
               Long userId = getUserId(apiKey);

               if(isNotNull(subFilter) && subFilter.equalsIgnoreCase("byScheduler")){
                   visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_SwitchViewByScheduler");
               }
               else if(isNotNull(subFilter) && subFilter.equalsIgnoreCase("byVendor")){
                   visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_SwitchViewByVendor");
               }
            else{
                visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_SwitchesByUsage");
            }
            if(!visibleColumnsMap.isEmpty() && visibleColumnsMap != null){
                JSONArray jsonArr = new JSONArray();
                if(isNotNull(subFilter) && subFilter.equalsIgnoreCase("byScheduler")){
                    jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchViewByScheduler");
                }
                else if(isNotNull(subFilter) && subFilter.equalsIgnoreCase("byVendor")){
                    jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchViewByVendor");
                }
                else{
                     jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchesByUsage");   
                }
                for(int j =0 ;j < jsonArr.length() ; j++){
                    visibleColumns.add(jsonArr.getString(j));
                }
            } else  {
                String visibleColumn[] = {"switch-name", "ip-to-dns", "used-count", "available-count", "transient-count", "total-count", "port-usage","system-description"};
                visibleColumns.addAll(Arrays.asList(visibleColumn));
            }
              String headerData[] = {headerData1, headerData2, headerData3, headerData4, headerData5, headerData6, headerData7,headerData8};       
              String headerAttributes[] = {"switch-name", "ip-to-dns", "used-count", "available-count", "transient-count", "total-count", "port-usage","system-description"}; 
              int noOfCol = visibleColumns.size();    
              int widthSize[] = {20, 20, 10, 12, 12, 10, 10,16};
              ArrayList visibleHeaderList = new ArrayList();
              int setW []  = new int[noOfCol];
              ArrayList<String> headerAttributesList = new ArrayList<>();
              headerAttributesList.addAll(Arrays.asList(headerAttributes));
              visibleHeaderList = getChoosedColumns(visibleColumns,headerAttributesList,headerData,widthSize,setW);
              
                if(viewAs.equals("CSV")){
                       generateCsvRow(visibleHeaderList, responseOutputStream);
                }
                else if(viewAs.equals("PDF")){
                    String schedulerName = "";
                    String vendorName = "";
                    
                    if(isNotNull(subFilter) && subFilter.equalsIgnoreCase("byScheduler")){
                        schedulerName = request.getParameter(subFilter);
                        headerMap.put("schedulerName", schedulerName);
                    }
                    else if(isNotNull(subFilter) && subFilter.equalsIgnoreCase("byVendor")){
                        vendorName = request.getParameter(subFilter);
                        headerMap.put("vendorName", vendorName);
                    }
                    if (isNotNull(subFilter)) {
                        PDFUtil headerObject = new PDFUtil();
                        headerObject.addFilterHeader(document, headerMap);//To add Header For Filter for Report Switches
                    }
                    devStatusTable = getPdfPTable(noOfCol,(190 / noOfCol), 0, 0, 1);
                    int sumOfWidth = Arrays.stream(setW).sum();
                    if(sumOfWidth < 110){
                    final int widthSizeBalance = (110 - sumOfWidth) / noOfCol;
                    Arrays.setAll(setW, i -> setW[i] + widthSizeBalance);
                    }
                    devStatusTable.setSpacingBefore(10);
                    devStatusTable.setWidthPercentage(90);
                    devStatusTable.getDefaultCell().setPadding(3);
                    devStatusTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                    devStatusTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_CENTER);
                    devStatusTable.getDefaultCell().setMinimumHeight(15);
                    devStatusTable.getDefaultCell().setBorderColor(repborder); 
                    generateAdvancedPdfRow(visibleHeaderList, devStatusTable, true);
                }
                 SelectQuery selectQuery = getSwitchesByUsageSelectQuery(request);
                 OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
                 opuscopeuser.addSPMSwitchSummaryJoin(selectQuery);
                connection = RelationalAPI.getInstance().getConnection();
                dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
                int datasetSize = 0;//To set no data message in Pdf                
                while (dataset.next()) {
                    datasetSize = 1;
                        String rowData1 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SPMINPUTCONFIG.SWITCHNAME"));
                        String rowData2 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("IPRESOURCES.DNSNAME"));
                        String rowData3 = getZeroIfNull("" + dataset.getValue("SPMSUMMARY.USED"));
                        String rowData4 = getZeroIfNull("" + dataset.getValue("SPMSUMMARY.AVAILABLE"));
                        String rowData5 = getZeroIfNull("" + dataset.getValue("SPMSUMMARY.TRANSIENT"));
                        String rowData6 = getZeroIfNull("" + dataset.getValue("SPMSUMMARY.TOTAL"));
                        String rowData7 = addPercentSymbol("" + dataset.getValue("SPMSUMMARY.PORTUSAGE"));
                        String rowData8 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SNMPRESOURCES.SYSDESCR"));
                        String rowData[] = {rowData1,rowData2,rowData3,rowData4,rowData5,rowData6,rowData7,rowData8};
                        String rowAttributes[] = {"switch-name", "ip-to-dns", "used-count", "available-count", "transient-count", "total-count", "port-usage","system-description"}; 
                        ArrayList visibleRowList = new ArrayList();      
                        ArrayList<String> rowAttributesList = new ArrayList<>();
                        rowAttributesList.addAll(Arrays.asList(rowAttributes));
                        visibleRowList = getVisibleRowData(visibleColumns,rowAttributesList,rowData);
                        if(viewAs.equals("CSV")){
                            generateCsvRow(visibleRowList,responseOutputStream);
                        }
                        if(viewAs.equals("PDF")){
                            devStatusTable.getDefaultCell().setBorderWidth(0.5f);
                            generateAdvancedPdfRow(visibleRowList,devStatusTable,false);
                        }                
                    }
                    
                    if(viewAs.equals("PDF")){
                        document.add(devStatusTable);
                        document.add(getDummyTable());
                        String nodatamessage = datasetSize == 0 ? I18nUtil.getMsg("Nodata"): "";                       
                        document.add(getBottomTable(nodatamessage));
                    }                
        } catch (SQLException ex) {
            logger.log(Level.WARNING, " getAdvancedSwitchesByUsage_SwitchView() :: SQLException :: {0}",ex);
            ex.printStackTrace();
        }catch (QueryConstructionException ex) {
            logger.log(Level.WARNING, " getAdvancedSwitchesByUsage_SwitchView() :: QueryConstructionException :: {0}",ex);
            ex.printStackTrace();
        }catch (Exception ex) {
            logger.log(Level.WARNING, " getAdvancedSwitchesByUsage_SwitchView() :: Exception :: {0}",ex);
            ex.printStackTrace();
        }finally{
            if (dataset != null) {
                try{
                    dataset.close();
                }catch (SQLException ex) {
                    logger.log(Level.WARNING, " getAdvancedSwitchesByUsage_SwitchView() SQLException :: dataset.close {0}",ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try{
                    connection.close();
                }catch (SQLException ex) {
                    logger.log(Level.WARNING, " getAdvancedSwitchesByUsage_SwitchView() SQLException :: connection.close {0}",ex);
                    ex.printStackTrace();
                }
            }
        }
      }

			private void getAdvancedSwitchesByUsage_PortView(HttpServletRequest request, Document document, OutputStream responseOutputStream)
					{
						//For pdf and csv Report of Switch Port View.
						//For filter text
						String subFilter = request.getParameter("subfilter");
						String switchName = request.getParameter("switchName");
						String taskName = request.getParameter("taskName");
						String vendorName = request.getParameter("vendorName");
						String severity = request.getParameter("severity");
						String ifSpeed = request.getParameter("ifSpeed");
						String ifType = request.getParameter("ifType");

						String viewAs = request.getParameter("viewAs");
						request.getParameter("reportName");

						ArrayList<String> visibleColumns=new ArrayList<String>();
						HashMap visibleColumnsMap = new HashMap();
						HashMap headerMap=new HashMap();

						Connection connection = null;
						DataSet dataset = null;
						try
						{
							PdfPTable devStatusTable = null;

							String headerData1 = "";	//Switch Name
							String headerData2 = ""; //Port
							String headerData3 = ""; //ifIndex
							String headerData4 = ""; //ifName
							String headerData5 = ""; //ifAlias
							String headerData6 = ""; //ifSpeed
							String headerData7 = ""; //ifType
							String headerData8 = ""; //ifDescription 
							String headerData9 = ""; //Status

							headerData1 = I18nUtil.getMsg("opu.views.SWITCH_NAME");
							headerData2 = I18nUtil.getMsg("opu.views.PORT");
							headerData9 = I18nUtil.getMsg("opu.views.STATUS");
							headerData3 = I18nUtil.getMsg("opu.views.IFINDEX");
							headerData4 = I18nUtil.getMsg("IfName");
							headerData5 = I18nUtil.getMsg("opu.common.IF_ALIAS");
							headerData6 = I18nUtil.getMsg("opu.views.IF_SPEED");
							headerData7 = I18nUtil.getMsg("opu.views.IF_TYPE");
							headerData8 = I18nUtil.getMsg("opu.views.IF_DESCR");
							//To get Selected Columns from DB
							String apiKey = request.getParameter("apiKey");
							Long userId = getUserId(apiKey);

							if(isNotNull(subFilter) && subFilter.equalsIgnoreCase("byScheduler"))
							{
								visibleColumnsMap =  getColumnsIfExist(userId, "OpUtils_Reports_SwitchPortByScheduler");
							}
							else if(isNotNull(subFilter) && subFilter.equalsIgnoreCase("byVendor"))
							{
								visibleColumnsMap =  getColumnsIfExist(userId, "OpUtils_Reports_SwitchPortByVendor");
							}
							else if(isNotNull(ifType))
							{
								visibleColumnsMap =  getColumnsIfExist(userId, "OpUtils_Reports_SwitchPortViewByIfType");
							}
							else if(isNotNull(ifSpeed))
							{
								visibleColumnsMap =  getColumnsIfExist(userId, "OpUtils_Reports_SwitchPortsViewByIfSpeed");
							}
							else
							{
								visibleColumnsMap =  getColumnsIfExist(userId, "OpUtils_Reports_PortsByUsage");
							}
		
							if(!visibleColumnsMap.isEmpty() && visibleColumnsMap!=null)
							{
								JSONArray jsonArr = new JSONArray();
								if(isNotNull(subFilter) && subFilter.equalsIgnoreCase("byScheduler"))
								{
									jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchPortByScheduler");
								}
								else if(isNotNull(subFilter) && subFilter.equalsIgnoreCase("byVendor"))
								{
									jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchPortByVendor");
								}
								else if(isNotNull(ifType))
								{
									jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchPortViewByIfType");
								}
								else if(isNotNull(ifSpeed))
								{
									jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchPortsViewByIfSpeed");
								}
								else
								{
									jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_PortsByUsage");
								}
								for (int j = 0; j < jsonArr.length(); j++) 
								{
    								visibleColumns.add(jsonArr.getString(j));
								}
							}
							else
							{
								String[] visibleColumn = new String[] {"switch-name", "connected-switch-port", "availability", "connected-port-ifindex", 
								"connected-port-ifname", "connected-port-ifalias", "connected-port-ifspeed", "connected-port-iftype", "connected-port-ifdesc"};
								visibleColumns.addAll(Arrays.asList(visibleColumn));
							}

							ArrayList visibleHeaderList= new ArrayList();
							String[] headerData= new String[] {headerData1, headerData2, headerData9, headerData3, headerData4, headerData5, headerData6, headerData7, headerData8};
							String[] headerAttributes = new String[] {"switch-name", "connected-switch-port", "availability", "connected-port-ifindex", 
								"connected-port-ifname", "connected-port-ifalias", "connected-port-ifspeed", "connected-port-iftype", "connected-port-ifdesc"}; 

							int noOfCol =visibleColumns.size();
							int[] widthSize=new int[]{ 15, 8 , 9 , 9 , 15, 10 ,10, 15, 15};
							int[] setW = new int[noOfCol];

							ArrayList<String> headerAttributesList = new ArrayList<String>();
							headerAttributesList.addAll(Arrays.asList(headerAttributes));

							visibleHeaderList = getChoosedColumns(visibleColumns, headerAttributesList, headerData, widthSize, setW);

							if(viewAs.equals("CSV"))
							{
								generateCsvRow( visibleHeaderList , responseOutputStream);
							}
							else if(viewAs.equals("PDF"))
							{	
								String switch_name = "";
								String scheduler_name = "";
								String vendor_name = "";
								String status = "";
								String if_speed = "";
								String if_type = "";
								if(!isNotNull(switchName))
									switch_name = I18nUtil.getMsg("All");
								else
									switch_name = switchName;
								headerMap.put("Switch name",switch_name);
								if(!isNotNull(severity))
									status = I18nUtil.getMsg("All");
								else if(severity.equalsIgnoreCase("1"))
									status = I18nUtil.getMsg("opu.views.USED");
								else if(severity.equalsIgnoreCase("5"))
									status = I18nUtil.getMsg("opu.views.AVAILABLE");
								else if(severity.equalsIgnoreCase("2"))
									status = I18nUtil.getMsg("opu.views.TRANSIENT");
								headerMap.put("Status",status);
								if(isNotNull(taskName))
								{
									scheduler_name = taskName;
									headerMap.put("Scheduler name",scheduler_name);
								}
								else if(isNotNull(vendorName))
								{
									vendor_name = vendorName;
									headerMap.put("Vendor name",vendor_name);
								}
								else if(isNotNull(ifSpeed))
								{
									if_speed = ifSpeed;
									headerMap.put("If speed",if_speed);
								}
								else if(isNotNull(ifType))
								{
									if_type = ifType;
									if(!if_type.equalsIgnoreCase("All"))
									{
										if_type = getI18NKeyFromIntegerCategorySet(if_type,"IFTYPE");
									}	
									headerMap.put("If type",if_type);
								}
							
								if(!isNotNull(switchName) || (isNotNull(severity)) || (isNotNull(taskName)) || (isNotNull(vendorName)) || (isNotNull(ifSpeed)) || (isNotNull(ifType)))
								{
									PDFUtil headerObject = new PDFUtil();
									headerObject.addFilterHeader(document,headerMap);
								}

								//Adding the table containing the switch port rows.
								devStatusTable = getPdfPTable(noOfCol,190/noOfCol,0,0,1);
								int sumOfWidth = Arrays.stream(setW).sum();

								if(sumOfWidth < 110)
								{
									int widthSizeBalance = (110 - sumOfWidth) / noOfCol;
									Arrays.setAll(setW, i -> setW[i] + widthSizeBalance);
								}
								devStatusTable.setWidths(setW);
								devStatusTable.setSpacingBefore(10f);
								devStatusTable.setWidthPercentage(90);
								devStatusTable.getDefaultCell().setPadding(3);
								devStatusTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
								devStatusTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_CENTER);
								devStatusTable.getDefaultCell().setMinimumHeight(15);
								devStatusTable.getDefaultCell().setBorderColor(repborder);
								generateAdvancedPdfRow(visibleHeaderList,devStatusTable,true);
							}

							//To retrieve column data from DB to append in reports...
							SelectQuery selectQuery = getSwitchPortByStatusSelectQuery(request);
							OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
							opuscopeuser.addSPMSwitchJoin(selectQuery);
							int datasetSize = 0;
							connection = RelationalAPI.getInstance().getConnection();
							dataset = RelationalAPI.getInstance().executeQuery(selectQuery,connection);
							while(dataset.next())
							{
								datasetSize = 1;
								String rowData1 = IPAMAPIUtil.getNullCheck(""+dataset.getValue("SPMINPUTCONFIG.SWITCHNAME"));
								String rowData2 = IPAMAPIUtil.getNullCheck(""+dataset.getValue("SWITCHPORT.PORTNO"));
								String rwoData9 = IPAMAPIUtil.getNullCheck(""+dataset.getValue("SwitchPort.AVAILABILITY"));
								String rowData3 = IPAMAPIUtil.getNullCheck(""+dataset.getValue("OPUTILSSNMPINTERFACE.IFINDEX"));
								String rowData4 = IPAMAPIUtil.getNullCheck(""+dataset.getValue("SWITCHPORT.IFNAME"));
								String rowData5 = IPAMAPIUtil.getNullCheck(""+dataset.getValue("SWITCHPORT.IFALIASNAME"));
								String rowData6 = IPAMAPIUtil.getNullCheck(""+dataset.getValue("OPUTILSSNMPINTERFACE.BAUDRATE"));
								String rowData7 = IPAMAPIUtil.getNullCheck(""+dataset.getValue("OPUTILSSNMPINTERFACE.IFTYPE"));
								String rowData8 = IPAMAPIUtil.getNullCheck(""+dataset.getValue("OPUTILSSNMPINTERFACE.IFDESCR"));

								String rowData9 = getI18NKeyFromIntegerCategorySet(rwoData9,"SwitchPort_AVAILABILITY");
								rowData7 = getI18NKeyFromIntegerCategorySet(rowData7,"IFTYPE");

								String[] rowData = new String[] {rowData1, rowData2, rowData9, rowData3, rowData4, rowData5, rowData6, rowData7, rowData8};

								String[] rowAttributes = new String[] {"switch-name", "connected-switch-port", "availability", "connected-port-ifindex", 
								"connected-port-ifname", "connected-port-ifalias", "connected-port-ifspeed", "connected-port-iftype", "connected-port-ifdesc"};

								ArrayList visibleRowList= new ArrayList();
								ArrayList<String> rowAttributesList = new ArrayList<String>();
								rowAttributesList.addAll(Arrays.asList(rowAttributes));
								visibleRowList = getVisibleRowData(visibleColumns,rowAttributesList,rowData);

								if(viewAs.equals("CSV"))
									generateCsvRow(visibleRowList, responseOutputStream);

								if (viewAs.equals("PDF"))
								{
									devStatusTable.getDefaultCell().setBorderWidth(0.5f);
									generateAdvancedPdfRow(visibleRowList, devStatusTable, false);
								}
							}
							if (viewAs.equals("PDF"))
							{
								document.add(devStatusTable);
								document.add(getDummyTable());
								String nodatamessage = "";
								nodatamessage = datasetSize == 0 ? I18nUtil.getMsg("Nodata") : "";
								document.add(getBottomTable(nodatamessage));
							}
						}
						catch(SQLException ex)
						{
				        	logger.log(Level.WARNING, " getAdvancedSwitchesByUsage_PortView() :: SQLException :: {0}",ex);
							ex.printStackTrace();
						}
						catch(QueryConstructionException ex)
						{
							logger.log(Level.WARNING, " getAdvancedSwitchesByUsage_PortView() :: QueryConstructionException :: {0}",ex);
							ex.printStackTrace();
						}
						catch(Exception ex)
						{
							logger.log(Level.WARNING, " getAdvancedSwitchesByUsage_PortView() :: Exception :: {0}",ex);
							ex.printStackTrace();
						}
						finally
						{
				       		if(dataset != null)
							{
								try
								{
									dataset.close();
								}
								catch(SQLException ex)
								{
									logger.log(Level.WARNING, " getAdvancedSwitchesByUsage_PortView() SQLException :: dataset.close {0}",ex);
									ex.printStackTrace();
								}
							}
							if(connection != null)
							{
								try
								{
									connection.close();
								}
								catch(SQLException ex)
								{
									logger.log(Level.WARNING, " getAdvancedSwitchesByUsage_PortView() SQLException ::  connection.close {0}",ex);
									ex.printStackTrace();
								}
							}
						}
					}

    private void getAdvancedSwitchesByScheduler(HttpServletRequest request, Document document, OutputStream responseOutputStream) {
        String viewAs = request.getParameter("viewAs");
        ArrayList<String> visibleColumns = new ArrayList<>();
        HashMap visibleColumnsMap = new HashMap();
        Connection connection = null;
        DataSet dataset = null;
        try {
            PdfPTable devStatusTable = null;
            String headerData1 = I18nUtil.getMsg("opu.common.SCHEDULER");
            String headerData2 = I18nUtil.getMsg("opu.views.SWITCH_COUNT");
            String headerData3 = I18nUtil.getMsg("opu.views.USED_PORTS");
            String headerData4 = I18nUtil.getMsg("opu.views.AVAILABLE_PORTS");
            String headerData5 = I18nUtil.getMsg("opu.views.TRANSIENT_PORTS");
            String headerData6 = I18nUtil.getMsg("opu.views.TOTAL_PORTS");
            String headerData7 = I18nUtil.getMsg("opu.views.PORT_USAGE");
            String apiKey = request.getParameter("apiKey");
            Long userId = getUserId(apiKey);
            visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_SwitchesByScheduler");
            if (!visibleColumnsMap.isEmpty() && visibleColumnsMap != null) {
                JSONArray jsonArr = new JSONArray();
                jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchesByScheduler");
                for (int j = 0; j < jsonArr.length(); j++) {
                    visibleColumns.add(jsonArr.getString(j));
                }
            } else {
                String[] visibleColumn = {"task-name", "switch-count", "used-count", "available-count", "transient-count", "total-count", "port-usage"};
                visibleColumns.addAll(Arrays.asList(visibleColumn));
            }
            ArrayList visibleHeaderList = new ArrayList();
            String[] headerData = {headerData1, headerData2, headerData3, headerData4, headerData5, headerData6, headerData7};
            String[] headerAttributes = {"task-name", "switch-count", "used-count", "available-count", "transient-count", "total-count", "port-usage"};
            int[] widthSize = {20, 15, 15, 15, 15, 15, 15};
            int noOfCol = visibleColumns.size();
            int[] setW = new int[noOfCol];
            ArrayList<String> headerAttributesList = new ArrayList<String>();
            headerAttributesList.addAll(Arrays.asList(headerAttributes));
            visibleHeaderList = getChoosedColumns(visibleColumns, headerAttributesList, headerData, widthSize, setW);
            if (viewAs.equals("CSV")) {
                generateCsvRow(visibleHeaderList, responseOutputStream);
            }
            if (viewAs.equals("PDF")) {
                devStatusTable = getPdfPTable(noOfCol, 190 / noOfCol, 0, 0, 1);
                int sumOfWidth = Arrays.stream(setW).sum();
                // spread the missing width evenly so the columns add up to at least 110
                if (sumOfWidth < 110) {
                    int widthSizeBalance = (110 - sumOfWidth) / noOfCol;
                    Arrays.setAll(setW, e -> setW[e] + widthSizeBalance);
                }
                devStatusTable.setWidths(setW);
                devStatusTable.setSpacingBefore(10f);
                devStatusTable.setWidthPercentage(90f);
                devStatusTable.getDefaultCell().setPadding(3);
                devStatusTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                devStatusTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_CENTER);
                devStatusTable.getDefaultCell().setMinimumHeight(15);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                generateAdvancedPdfRow(visibleHeaderList, devStatusTable, true);
            }
            SelectQuery selectQuery = ReportsAPIGetQuery.getSwitchesByTaskName();
            OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
            opuscopeuser.addSPMSwitchSummaryJoin(selectQuery);
            String sqlString = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlString, null);
            int datasetSize = 1;
            int recordCount = tableModel.getRowCount();
            if (recordCount <= 0) {
                datasetSize = 0;
            }
            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            while (dataset.next()) {
                String portUsage = "";
                DecimalFormat dcf = new DecimalFormat("#####0.00");
                Object obj = dataset.getValue("SPMSUMMARY.PORTUSAGE");
                if (obj != null && obj instanceof Float) {
                    portUsage = dcf.format(obj) + " %";
                }
                String rowData1 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("GROUPTASKNAME.TASK_NAME"));
                String rowData2 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SPMINPUTCONFIG.SWITCHCOUNT"));
                String rowData3 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SPMSUMMARY.USED"));
                String rowData4 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SPMSUMMARY.AVAILABLE"));
                String rowData5 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SPMSUMMARY.TRANSIENT"));
                String rowData6 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SPMSUMMARY.TOTAL"));
                String rowData7 = portUsage;
                String[] rowData = {rowData1, rowData2, rowData3, rowData4, rowData5, rowData6, rowData7};
                String[] rowAttributes = {"task-name", "switch-count", "used-count", "available-count", "transient-count", "total-count", "port-usage"};
                ArrayList visibleRowList = new ArrayList();
                ArrayList<String> rowAttributesList = new ArrayList<String>();
                rowAttributesList.addAll(Arrays.asList(rowAttributes));
                visibleRowList = getVisibleRowData(visibleColumns, rowAttributesList, rowData);
                if (viewAs.equals("CSV")) {
                    generateCsvRow(visibleRowList, responseOutputStream);
                }
                if (viewAs.equals("PDF")) {
                    devStatusTable.getDefaultCell().setBorderWidth(0.5f);
                    generateAdvancedPdfRow(visibleRowList, devStatusTable, false);
                }
            }
            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(getDummyTable());
                String nodatamessage = datasetSize == 0 ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (SQLException ex) {
            logger.log(Level.WARNING, " getAdvancedSwitchesByScheduler() :: SQLException :: {0}", ex);
            ex.printStackTrace();
        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING, " getAdvancedSwitchesByScheduler() :: QueryConstructionException :: {0}", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            logger.log(Level.WARNING, " getAdvancedSwitchesByScheduler() :: Exception :: {0}", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getAdvancedSwitchesByScheduler() SQLException :: dataset.close {0}", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getAdvancedSwitchesByScheduler() SQLException :: connection.close {0}", ex);
                    ex.printStackTrace();
                }
            }
        }
    }

    private void getAdvancedSwitchesByVendor(HttpServletRequest request, Document document, OutputStream responseOutputStream) {
        String viewAs = request.getParameter("viewAs");
        ArrayList<String> visibleColumns = new ArrayList<>();
        HashMap visibleColumnsMap = new HashMap();
        Connection connection = null;
        DataSet dataset = null;
        try {
            PdfPTable devStatusTable = null;
            String headerData1 = I18nUtil.getMsg("opu.views.VENDOR_NAME");
            String headerData2 = I18nUtil.getMsg("opu.views.SWITCH_COUNT");
            String headerData3 = I18nUtil.getMsg("opu.views.PERCENTAGE");
            String apiKey = request.getParameter("apiKey");
            Long userId = getUserId(apiKey);
            visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_SwitchesByVendor");
            if (!visibleColumnsMap.isEmpty() && visibleColumnsMap != null) {
                JSONArray jsonArr = new JSONArray();
                jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchesByVendor");
                for (int j = 0; j < jsonArr.length(); j++) {
                    visibleColumns.add(jsonArr.getString(j));
                }
            } else {
                String[] visibleColumn = {"vendor-name", "switch-count", "switch-used"};
                visibleColumns.addAll(Arrays.asList(visibleColumn));
            }
            ArrayList visibleHeaderList = new ArrayList();
            String[] headerData = {headerData1, headerData2, headerData3};
            String[] headerAttributes = {"vendor-name", "switch-count", "switch-used"};
            int[] widthSize = {20, 20, 20};
            int noOfCol = visibleColumns.size();
            int[] setW = new int[noOfCol];
            ArrayList<String> headerAttributesList = new ArrayList<String>();
            headerAttributesList.addAll(Arrays.asList(headerAttributes));
            visibleHeaderList = getChoosedColumns(visibleColumns, headerAttributesList, headerData, widthSize, setW);
            if (viewAs.equals("CSV")) {
                generateCsvRow(visibleHeaderList, responseOutputStream);
            }
            if (viewAs.equals("PDF")) {
                devStatusTable = getPdfPTable(noOfCol, 190 / noOfCol, 0, 0, 1);
                devStatusTable.setSpacingBefore(10f);
                devStatusTable.setWidthPercentage(90f);
                devStatusTable.getDefaultCell().setPadding(3);
                devStatusTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                devStatusTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_CENTER);
                devStatusTable.getDefaultCell().setMinimumHeight(15);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                generateAdvancedPdfRow(visibleHeaderList, devStatusTable, true);
                int sumOfWidth = Arrays.stream(setW).sum();
                // spread the missing width evenly so the columns add up to at least 60
                if (sumOfWidth < 60) {
                    int widthSizeBalance = (60 - sumOfWidth) / noOfCol;
                    Arrays.setAll(setW, e -> setW[e] + widthSizeBalance);
                }
                devStatusTable.setWidths(setW);
            }
            SelectQuery selectQuery = ReportsAPIGetQuery.getSwitchesByVendor();
            String sqlString = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlString, null);
            int datasetSize = 1;
            int recordCount = tableModel.getRowCount();
            Long totalSwitchCount = 0L;
            int rowCount = tableModel.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                Long switchCount = new Long(tableModel.getValueAt(i, 1).toString());
                if (switchCount != null) {
                    totalSwitchCount += switchCount;
                }
            }
            if (recordCount <= 0) {
                datasetSize = 0;
            }
            connection = RelationalAPI.getInstance().getConnection();
            OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
            opuscopeuser.addSPMSwitchJoin(selectQuery);
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            while (dataset.next()) {
                String rowData1 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("vendorTypeColumn"));
                String rowData2 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("switchCountColumn"));
                String rowData3 = getUtilization((Integer) dataset.getValue("switchCountColumn"), totalSwitchCount);
                String[] rowData = {rowData1, rowData2, rowData3};
                String[] rowAttributes = {"vendor-name", "switch-count", "switch-used"};
                ArrayList visibleRowList = new ArrayList();
                ArrayList<String> rowAttributesList = new ArrayList<String>();
                rowAttributesList.addAll(Arrays.asList(rowAttributes));
                visibleRowList = getVisibleRowData(visibleColumns, rowAttributesList, rowData);
                if (viewAs.equals("CSV")) {
                    generateCsvRow(visibleRowList, responseOutputStream);
                }
                if (viewAs.equals("PDF")) {
                    devStatusTable.getDefaultCell().setBorderWidth(0.5f);
                    generateAdvancedPdfRow(visibleRowList, devStatusTable, false);
                }
            }
            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(getDummyTable());
                String nodatamessage = datasetSize == 0 ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (SQLException ex) {
            logger.log(Level.WARNING, " getAdvancedSwitchesByVendor() :: SQLException :: {0}", ex);
            ex.printStackTrace();
        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING, " getAdvancedSwitchesByVendor() :: QueryConstructionException :: {0}", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            logger.log(Level.WARNING, " getAdvancedSwitchesByVendor() :: Exception :: {0}", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getAdvancedSwitchesByVendor() SQLException :: dataset.close {0}", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getAdvancedSwitchesByVendor() SQLException :: connection.close {0}", ex);
                    ex.printStackTrace();
                }
            }
        }
    }

    private void getAdvancedSwitchesByIfSpeed(HttpServletRequest request, Document document, OutputStream responseOutputStream){
        String viewAs = request.getParameter("viewAs");
        String reportName = request.getParameter("reportName");
        String ifSpeed = request.getParameter("ifSpeed");
        ArrayList visibleColumns = new ArrayList();
        HashMap visibleColumnsMap = new HashMap();
        HashMap headerMap = new HashMap();
        Connection connection = null;
        DataSet dataset = null;
        try {
            PdfPTable devStatusTable = null;
            String headerData1 = I18nUtil.getMsg("opu.views.SWITCH_NAME");
            String headerData2 = I18nUtil.getMsg("opu.views.IF_SPEED");
            String headerData3 = I18nUtil.getMsg("opu.views.PORT_COUNT");
            String headerData4 = I18nUtil.getMsg("opu.views.PERCENTAGE");
            String apiKey = request.getParameter("apiKey");
            Long userId = getUserId(apiKey);
            if (isNotNull(ifSpeed)) {
                visibleColumnsMap = getColumnsIfExist(userId,"OpUtils_Reports_SwitchesByIfSpeed");
            } else {
                visibleColumnsMap = getColumnsIfExist(userId,"OpUtils_Reports_ifSpeedView");
            }
            String headerData[] = new String[]{};
            String headerAttributes[] = new String[]{};
            int widthSize[] = new int[] {};
            if(!visibleColumnsMap.isEmpty() && visibleColumnsMap != null){
                JSONArray jsonArr = new JSONArray();
                if (isNotNull(ifSpeed)) {
                    jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchesByIfSpeed");
                    headerData= new String[]{headerData1, headerData2, headerData3, headerData4};
                    headerAttributes = new String[]{"switch-name", "connected-port-baudrate", "ifIndexCount", "port-used"};
                    widthSize = new int[]{20, 20, 20, 20};

                } else {
                    jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_ifSpeedView");
                    headerData= new String[]{headerData2, headerData3, headerData4};
                    headerAttributes = new String[]{"connected-port-baudrate", "ifIndexCount", "port-used"};
                    widthSize = new int[] {20, 20, 20};
                }
                for (int j = 0; j < jsonArr.length(); j++) {
                    visibleColumns.add(jsonArr.getString(j));
                }
            }
            
            else{
                String visibleColumn[] = new String[]{};
                if (isNotNull(ifSpeed)) {
                    visibleColumn = new String[]{"switch-name", "connected-port-baudrate", "ifIndexCount", "port-used"};
                    visibleColumns.addAll(Arrays.asList(visibleColumn));
                    headerData= new String[]{headerData1, headerData2, headerData3, headerData4};
                    headerAttributes = new String[]{"switch-name", "connected-port-baudrate", "ifIndexCount", "port-used"};
                    widthSize = new int[]{20, 20, 20, 20};

                } else {
                    visibleColumn =  new String[]{"connected-port-baudrate", "ifIndexCount", "port-used"};
                    visibleColumns.addAll(Arrays.asList(visibleColumn));
                    headerData= new String[]{headerData2, headerData3, headerData4};
                    headerAttributes = new String[]{"connected-port-baudrate", "ifIndexCount", "port-used"};
                    widthSize = new int[] {20, 20, 20};
                }
            }
            
            ArrayList visibleHeaderList= new ArrayList();;
            int noOfCol = visibleColumns.size();
            int setW[]= new int[noOfCol];
            
            ArrayList<String> headerAttributesList = new ArrayList<String>();
            headerAttributesList.addAll(Arrays.asList(headerAttributes));
            visibleHeaderList = getChoosedColumns(visibleColumns,headerAttributesList, headerData,widthSize, setW);
            
            if (viewAs.equals("CSV")) {
                generateCsvRow(visibleHeaderList, responseOutputStream);
            }
            
            if (viewAs.equals("PDF")) {
                devStatusTable = getPdfPTable(noOfCol, (190 / noOfCol), 0, 0, 1);
                int sumOfWidth = Arrays.stream(setW).sum();
                if(sumOfWidth < 60){
                    int widthSizeBalance = (60-sumOfWidth)/noOfCol;
                    Arrays.setAll(setW, index -> setW[index] + widthSizeBalance);
                }
                devStatusTable.setWidths(setW);
                devStatusTable.setSpacingBefore(10f);
                devStatusTable.setWidthPercentage(90f);
                devStatusTable.getDefaultCell().setPadding(3);
                devStatusTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                devStatusTable.getDefaultCell().setVerticalAlignment(1);
                devStatusTable.getDefaultCell().setMinimumHeight(15f);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                generateAdvancedPdfRow(visibleHeaderList, devStatusTable, true);
            }
            TableModel tableModel = null;
            OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
            SelectQuery selectQuery = ReportsAPIGetQuery.getSwitchesByIfSpeed(ifSpeed);
            String sqlString = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            int rowCount = 0;
            long totalPortCount,i;
            if (isNotNull(ifSpeed)) {
                SelectQuery switchViewSelQuery = ReportsAPIGetQuery.getSwitchesByIfSpeed(null);
                switchViewSelQuery = opuscopeuser.addSPMSwitchJoin(switchViewSelQuery);
                String switchViewSqlStr = RelationalAPI.getInstance().getSelectSQL(switchViewSelQuery);
                tableModel = SQLQueryAPI.getAsTableModel(switchViewSqlStr, null);
                rowCount = tableModel.getRowCount();
                totalPortCount = 0;
                for (i=0;i<rowCount;i++ ) {
                    Long portCount = new Long(tableModel.getValueAt((int) i, 1).toString());
                    if (portCount != null) {
                       totalPortCount += portCount;
                    }
                }
                headerMap.put("ifSpeed", ifSpeed);
            } else {
                tableModel = SQLQueryAPI.getAsTableModel(sqlString, null);
                rowCount = tableModel.getRowCount();
                totalPortCount = 0;
                for (i=0;i<rowCount;i++ ) {
                    Long portCount = new Long(tableModel.getValueAt((int) i, 1).toString());
                    if (portCount != null) {
                       totalPortCount += portCount;
                    }
                }
            }
            if (isNotNull(ifSpeed)) {
                PDFUtil headerObject = new PDFUtil();
                headerObject.addFilterHeader(document, headerMap);
            }

            int datasetSize = 1;
            if (rowCount <= 0) {
                datasetSize = 0;
            }
            connection = RelationalAPI.getInstance().getConnection();
            String[] rowData = new String[]{};
            String[] rowAttributes = new String[]{};
            opuscopeuser.addSPMSwitchJoin(selectQuery);
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            while (dataset.next()) {
                if (isNotNull(ifSpeed)) {
                    String rowData1 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SPMINPUTCONFIG.SWITCHNAME"));
                    String rowData2 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.BAUDRATE"));
                    String rowData3 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("ifIndexCount"));
                    String rowData4 = getUtilization(((Integer) dataset.getValue("ifIndexCount")).intValue(), totalPortCount);
                    rowData = new String[]{rowData1, rowData2, rowData3, rowData4};
                    rowAttributes = new String[]{"switch-name", "connected-port-baudrate", "ifIndexCount", "port-used"};

                } else {
                    String rowData1 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.BAUDRATE"));
                    String rowData2 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("ifIndexCount"));
                    String rowData3 = getUtilization(((Integer) dataset.getValue("ifIndexCount")).intValue(), totalPortCount);
                    rowData = new String[]{rowData1, rowData2, rowData3};
                    rowAttributes = new String[]{"connected-port-baudrate", "ifIndexCount", "port-used"};
                }
                
                ArrayList visibleRowList = new ArrayList();
                ArrayList<String> rowAttributesList = new ArrayList<String>();
                rowAttributesList.addAll(Arrays.asList(rowAttributes));
                visibleRowList= getVisibleRowData(visibleColumns,rowAttributesList, rowData);
                
                if (viewAs.equals("CSV")) {
                    generateCsvRow(visibleRowList, responseOutputStream);
                }
                
                if (viewAs.equals("PDF")) {
                    devStatusTable.getDefaultCell().setBorderWidth(0.5f);
                    generateAdvancedPdfRow(visibleRowList, devStatusTable, false);
                }
            }
            
            if (viewAs.equals("PDF")) {

                document.add(devStatusTable);
                document.add(getDummyTable());
                String nodatamessage = datasetSize == 0 ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
            
    
        } 
        catch (SQLException ex) {
            logger.log(Level.WARNING, " getAdvancedSwitchesByIfSpeed() :: SQLException :: {0}", ex);
            ex.printStackTrace();
        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING, " getAdvancedSwitchesByIfSpeed() :: QueryConstructionException :: {0}", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            logger.log(Level.WARNING, " getAdvancedSwitchesByIfSpeed() :: Exception :: {0}", ex);
            ex.printStackTrace();
        }
        finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getAdvancedSwitchesByIfSpeed() SQLException :: dataset.close {0}", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getAdvancedSwitchesByIfSpeed() SQLException :: connection.close {0}", ex);
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the switch report grouped by interface type as CSV or PDF.
     */
    private void getAdvancedSwitchesByIfType(HttpServletRequest request, Document document, OutputStream responseOutputStream) {
        Connection connection = null;
        DataSet dataset = null;
        PdfPTable devStatusTable = null;
        request.getParameter("reportName");
        String viewAs = request.getParameter("viewAs");
        String ifType = request.getParameter("ifType");
        ArrayList<String> visibleColumns = new ArrayList();
        HashMap headerMap = new HashMap();
        HashMap visibleColumnsMap = new HashMap();
        try {
            String headerData1 = I18nUtil.getMsg("opu.views.SWITCH_NAME");
            String headerData2 = I18nUtil.getMsg("opu.views.IF_TYPE");
            String headerData3 = I18nUtil.getMsg("opu.views.PORT_COUNT");
            String headerData4 = I18nUtil.getMsg("opu.views.PERCENTAGE");
            String apiKey = request.getParameter("apiKey");
            Long userId = this.getUserId(apiKey);
            if (isNotNull(ifType)) {
                visibleColumnsMap = this.getColumnsIfExist(userId, "OpUtils_Reports_SwitchViewByIfType");
            } else {
                visibleColumnsMap = this.getColumnsIfExist(userId, "OpUtils_Reports_ifTypeView");
            }
            String headerData[] = new String[0];
            String headerAttributes[] = new String[0];
            int widthSize[] = new int[0];
            if (!visibleColumnsMap.isEmpty() && visibleColumnsMap != null) {
                JSONArray jsonArr = new JSONArray();
                if (isNotNull(ifType)) {
                    jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchViewByIfType");
                    headerData = new String[]{headerData1, headerData2, headerData3, headerData4};
                    headerAttributes = new String[]{"switch-name", "connected-port-iftype", "ifIndexCount", "port-used"};
                    widthSize = new int[]{20, 20, 20, 20};
                } else {
                    jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_ifTypeView");
                    headerData = new String[]{headerData2, headerData3, headerData4};
                    headerAttributes = new String[]{"connected-port-iftype", "ifIndexCount", "port-used"};
                    widthSize = new int[]{20, 20, 20};
                }
                for (int j = 0; j < jsonArr.length(); j++) {
                    visibleColumns.add(jsonArr.getString(j));
                }
            } else {
                String visibleColumn[] = new String[0];
                if (isNotNull(ifType)) {
                    visibleColumn = new String[]{"switch-name", "connected-port-iftype", "ifIndexCount", "port-used"};
                    visibleColumns.addAll(Arrays.asList(visibleColumn));
                    headerData = new String[]{headerData1, headerData2, headerData3, headerData4};
                    headerAttributes = new String[]{"switch-name", "connected-port-iftype", "ifIndexCount", "port-used"};
                    widthSize = new int[]{20, 20, 20, 20};
                } else {
                    visibleColumn = new String[]{"connected-port-iftype", "ifIndexCount", "port-used"};
                    visibleColumns.addAll(Arrays.asList(visibleColumn));
                    headerData = new String[]{headerData2, headerData3, headerData4};
                    headerAttributes = new String[]{"connected-port-iftype", "ifIndexCount", "port-used"};
                    widthSize = new int[]{20, 20, 20};
                }
            }
            ArrayList visibleHeaderList = new ArrayList();
            int noOfCol = visibleColumns.size();
            int[] setW = new int[noOfCol];
            ArrayList<String> headerAttributesList = new ArrayList();
            headerAttributesList.addAll(Arrays.asList(headerAttributes));
            visibleHeaderList = this.getChoosedColumns(visibleColumns, headerAttributesList, headerData, widthSize, setW);
            if (viewAs.equals("CSV")) {
                this.generateCsvRow(visibleHeaderList, responseOutputStream);
            }
            if (viewAs.equals("PDF")) {
                devStatusTable = getPdfPTable(noOfCol, 190 / noOfCol, 0, 0, 1);
                devStatusTable.setSpacingBefore(10.0f);
                devStatusTable.setWidthPercentage(90.0f);
                devStatusTable.getDefaultCell().setPadding(3);
                devStatusTable.getDefaultCell().setHorizontalAlignment(0);
                devStatusTable.getDefaultCell().setVerticalAlignment(1);
                devStatusTable.getDefaultCell().setMinimumHeight(15);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                this.generateAdvancedPdfRow(visibleHeaderList, devStatusTable, true);
                int sumOfWidth = Arrays.stream(setW).sum();
                // spread the missing width evenly so the columns add up to at least 60
                if (sumOfWidth < 60) {
                    int widthSizeBalance = (60 - sumOfWidth) / noOfCol;
                    Arrays.setAll(setW, i -> setW[i] + widthSizeBalance);
                }
                devStatusTable.setWidths(setW);
            }
            SelectQuery selectQuery = ReportsAPIGetQuery.getSwitchesByIfType(ifType);
            OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
            String sqlString = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            Long totalPortCount = 0l;
            int rowCount = 0;
            TableModel tableModel = null;
            if (isNotNull(ifType)) {
                SelectQuery switchViewSelQuery = ReportsAPIGetQuery.getSwitchesByIfType(null);
                switchViewSelQuery = opuscopeuser.addSPMSwitchJoin(switchViewSelQuery);
                String switchViewSqlStr = RelationalAPI.getInstance().getSelectSQL(switchViewSelQuery);
                tableModel = SQLQueryAPI.getAsTableModel(switchViewSqlStr, null);
                rowCount = tableModel.getRowCount();
                for (int i = 0; i < rowCount; i++) {
                    Long portCount = new Long(tableModel.getValueAt(i, 1).toString());
                    if (portCount != null) {
                        totalPortCount = totalPortCount + portCount;
                    }
                }
                headerMap.put("ifType", ifType);
            } else {
                tableModel = SQLQueryAPI.getAsTableModel(sqlString, null);
                rowCount = tableModel.getRowCount();
                for (int i = 0; i < rowCount; i++) {
                    Long portCount = new Long(tableModel.getValueAt(i, 1).toString());
                    if (portCount != null) {
                        totalPortCount = totalPortCount + portCount;
                    }
                }
            }
            if (isNotNull(ifType)) {
                PDFUtil headerObject = new PDFUtil();
                headerObject.addFilterHeader(document, headerMap);
            }
            int datasetSize = 1;
            if (rowCount <= 0) {
                datasetSize = 0;
            }
            connection = RelationalAPI.getInstance().getConnection();
            selectQuery = opuscopeuser.addSPMSwitchJoin(selectQuery);
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            while (dataset.next()) {
                String rowData[] = new String[0];
                String rowAttributes[] = new String[0];
                if (isNotNull(ifType)) {
                    String rowData1 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SPMINPUTCONFIG.SWITCHNAME"));
                    String rowData2 = getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFTYPE")), "IFTYPE");
                    String rowData3 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("ifIypeCount"));
                    String rowData4 = this.getUtilization((int) dataset.getValue("ifIypeCount"), totalPortCount);
                    rowData = new String[]{rowData1, rowData2, rowData3, rowData4};
                    rowAttributes = new String[]{"switch-name", "connected-port-iftype", "ifIndexCount", "port-used"};
                } else {
                    String rowData1 = getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFTYPE")), "IFTYPE");
                    String rowData2 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("ifIypeCount"));
                    String rowData3 = this.getUtilization((int) dataset.getValue("ifIypeCount"), totalPortCount);
                    rowData = new String[]{rowData1, rowData2, rowData3};
                    rowAttributes = new String[]{"connected-port-iftype", "ifIndexCount", "port-used"};
                }
                ArrayList visibleRowList = new ArrayList();
                ArrayList<String> rowAttributesList = new ArrayList();
                rowAttributesList.addAll(Arrays.asList(rowAttributes));
                visibleRowList = this.getVisibleRowData(visibleColumns, rowAttributesList, rowData);
                if (viewAs.equals("CSV")) {
                    this.generateCsvRow(visibleRowList, responseOutputStream);
                }
                if (viewAs.equals("PDF")) {
                    devStatusTable.getDefaultCell().setBorderWidth(0.5f);
                    this.generateAdvancedPdfRow(visibleRowList, devStatusTable, false);
                }
            }
            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(getDummyTable());
                String nodatamessage = datasetSize == 0 ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (SQLException ex) {
            ReportsAPIUtil.logger.log(Level.WARNING, " getAdvancedSwitchesByIfType() :: SQLException :: {0}", ex);
            ex.printStackTrace();
        } catch (QueryConstructionException ex) {
            ReportsAPIUtil.logger.log(Level.WARNING, " getAdvancedSwitchesByIfType() :: QueryConstructionException :: {0}", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            ReportsAPIUtil.logger.log(Level.WARNING, " getAdvancedSwitchesByIfType() :: Exception :: {0}", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    ReportsAPIUtil.logger.log(Level.WARNING, " getAdvancedSwitchesByIfType() SQLException :: dataset.close {0}", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    ReportsAPIUtil.logger.log(Level.WARNING, " getAdvancedSwitchesByIfType() SQLException :: connection.close {0}", ex);
                    ex.printStackTrace();
                }
            }
        }
    }

	private void getAdvancedDeviceWithVirtualIP(HttpServletRequest request, Document document, OutputStream responseOutputStream) {
		String viewAs = request.getParameter("viewAs");	
		request.getParameter("reportName");
		ArrayList<String> visibleColumns 		= new ArrayList<String>();
		HashMap visibleColumnsM  = new HashMap(); 
		Connection connection = null;
		DataSet dataset = null;
		try {
			PdfPTable devStatusTable = null;
			String headerData1=I18nUtil.getMsg("opu.views.SWITCH_NAME");
			String headerData2= I18nUtil.getMsg("opu.views.PORT");
			String headerData3= I18nUtil.getMsg("IfName");
			String headerData4= I18nUtil.getMsg("opu.views.IP_ADDRESS");
			String headerData5= I18nUtil.getMsg("opu.views.MAC_ADDRESS");
			String headerData6= I18nUtil.getMsg("opu.views.DNS_NAME");
			String headerData7= I18nUtil.getMsg("opu.views.DEVICE_TYPE");
			
    		String apiKey=request.getParameter("apiKey");
			Long userId = getUserId(apiKey);
			visibleColumnsM = getColumnsIfExist(userId,"OpUtils_Reports_VirtualIPDevices");
			if(!visibleColumnsM.isEmpty() && visibleColumnsM!=null){	
				JSONArray jsonArr = new JSONArray();
				jsonArr = (JSONArray) visibleColumnsM.get("OpUtils_Reports_VirtualIPDevices");

				for (int j = 0; j < jsonArr.length(); j++) 
				{
					visibleColumns.add(jsonArr.getString(j));
				} 
			}
			else{
				String[] visibleColumn = new String[]{"switch-name","connected-switch-port","connected-port-ifname","ip-address","mac-address","ip-to-dns","device-type"};
				visibleColumns.addAll(Arrays.asList(visibleColumn));
			}
			
			ArrayList visibleHeaderList = new ArrayList();
			String[] headerData = new String[] {headerData1, headerData2, headerData3, headerData4, headerData5, headerData6, headerData7};
			String headerAttributes[] = new String[]{"switch-name", "connected-switch-port", "connected-port-ifname", "ip-address", "mac-address", "ip-to-dns", "device-type"};
			int[] widthSize={20,10,20,20,20,20,20};
			
			int noOfCol = visibleColumns.size();
			int setW[]=new int[noOfCol];
			
			ArrayList<String> headerAttributesList = new ArrayList<String>();
			headerAttributesList.addAll(Arrays.asList(headerAttributes));
			visibleHeaderList = getChoosedColumns(visibleColumns, headerAttributesList, headerData, widthSize, setW);

			if(viewAs.equals("CSV")){
				generateCsvRow(visibleHeaderList, responseOutputStream);
			}

			if(viewAs.equals("PDF")){
				devStatusTable = getPdfPTable(noOfCol,190/noOfCol,0,0,1);					
				devStatusTable.setSpacingBefore(10);
				devStatusTable.setWidthPercentage(90);
				devStatusTable.getDefaultCell().setPadding(3);
				devStatusTable.getDefaultCell().setHorizontalAlignment(0);
				devStatusTable.getDefaultCell().setVerticalAlignment(1);
				devStatusTable.getDefaultCell().setMinimumHeight(15);
				devStatusTable.getDefaultCell().setBorderColor(repborder);

				generateAdvancedPdfRow(visibleHeaderList,devStatusTable,true);
				
				int sumOfWidth = Arrays.stream(setW).sum();
				
				// spread the remaining width evenly over the visible columns
				if(sumOfWidth<130){
					int widthSizeBalance=(130-(sumOfWidth))/noOfCol;		
					Arrays.setAll(setW, i -> setW[i]+widthSizeBalance);
				}
				devStatusTable.setWidths(setW);
			}
			SelectQuery selectQuery = ReportsAPIGetQuery.getSwitchesWithVirtualIp();
			
			OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
			opuscopeuser.addSPMSwitchJoin(selectQuery);
			
			String sqlString  = RelationalAPI.getInstance().getSelectSQL(selectQuery);
	        TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlString,null);
	        int rowCount = tableModel.getRowCount();
	        boolean datasetSize = true;
	        if(rowCount > 0){
	        	datasetSize = false;
	        }
			connection = RelationalAPI.getInstance().getConnection();
			dataset    = RelationalAPI.getInstance().executeQuery(selectQuery,connection);

			while (dataset.next()) {
				String rowData1=IPAMAPIUtil.getNullCheck(dataset.getValue("SPMINPUTCONFIG.SWITCHNAME")+"");
				String rowData2=IPAMAPIUtil.getNullCheck(dataset.getValue("SWITCHPORT.PORTNO")+"");
				String rowData3=IPAMAPIUtil.getNullCheck(dataset.getValue("SWITCHPORT.IFNAME")+"");
				String rowData4=IPAMAPIUtil.getNullCheck(dataset.getValue("IPRESOURCES.IPADDRESS")+"");
				String rowData5=IPAMAPIUtil.getNullCheck(dataset.getValue("IPRESOURCES.MACADDRESS")+"");
				String rowData6=IPAMAPIUtil.getNullCheck(dataset.getValue("IPRESOURCES.DNSNAME")+"");
				String rowData7=IPAMAPIUtil.getNullCheck(dataset.getValue("OIDDATA.BASE_TYPE")+"");
				String rowData8=IPAMAPIUtil.getNullCheck(dataset.getValue("OPUTILSSNMPINTERFACE.IFDESCR")+"");
				
			    String rowData[]=new String[]{rowData1, rowData2, rowData3, rowData4, rowData5, rowData6, rowData7};
			    String rowAttributes[] = new String[]{"switch-name", "connected-switch-port", "connected-port-ifname", "ip-address", "mac-address", "ip-to-dns", "device-type"};			   
			    
			    ArrayList visibleRowList = new ArrayList();
				
				ArrayList<String> rowAttributesList = new ArrayList<String>();
				rowAttributesList.addAll(Arrays.asList(rowAttributes));
			    
			    visibleRowList = getVisibleRowData(visibleColumns, rowAttributesList, rowData);
			    
				if(viewAs.equals("CSV")){
					generateCsvRow(visibleRowList, responseOutputStream);
				}

				if(viewAs.equals("PDF")){
					devStatusTable.getDefaultCell().setBorderWidth(0.5f);
					generateAdvancedPdfRow(visibleRowList,devStatusTable,false);
				}
			}

			if(viewAs.equals("PDF")){
				document.add(devStatusTable);
				document.add(getDummyTable());
				String nodatamessage = "";
				if(datasetSize){
					nodatamessage = I18nUtil.getMsg("Nodata");
				}
				document.add(getBottomTable(nodatamessage));
			}
		} catch (SQLException ex) {
			logger.log(Level.WARNING, " getAdvancedDeviceWithVirtualIP() :: SQLException :: {0}",ex);
			ex.printStackTrace();
		} catch (QueryConstructionException ex) {
			logger.log(Level.WARNING, " getAdvancedDeviceWithVirtualIP() :: QueryConstructionException :: {0}",ex);
			ex.printStackTrace();
		} catch (Exception ex) {
			logger.log(Level.WARNING, " getAdvancedDeviceWithVirtualIP() :: Exception :: {0}",ex);
			ex.printStackTrace();
		}finally{
			if(dataset != null){
				try {
					dataset.close();
				} catch (SQLException ex) {
					logger.log(Level.WARNING, " getAdvancedDeviceWithVirtualIP() SQLException :: dataset.close {0}",ex);
					ex.printStackTrace();
				}
			}
			if(connection != null){
				try {
					connection.close();
				} catch (SQLException ex) {
					logger.log(Level.WARNING, " getAdvancedDeviceWithVirtualIP() SQLException :: connection.close {0}",ex);
					ex.printStackTrace();
				}
			}
		}
	}

	private void getAdvancedStackedPortDetails(HttpServletRequest request, Document document, OutputStream responseOutputStream) {
		String viewAs = request.getParameter("viewAs");	
		request.getParameter("reportName");
		ArrayList<String> visibleColumns 		= new ArrayList<String>();
		
		HashMap<String, Boolean> rowMap = new HashMap<String, Boolean>();
		HashMap visibleColumnsM  = new HashMap(); 
		Connection connection = null;
		DataSet dataset = null;
		
		try {
			PdfPTable devStatusTable = null;
			String headerData1= I18nUtil.getMsg("opu.views.SWITCH_NAME");
			String headerData2= I18nUtil.getMsg("opu.views.PORT");
			String headerData3= I18nUtil.getMsg("opu.views.IFINDEX");
			String headerData4= I18nUtil.getMsg("IfName");
			String headerData5= I18nUtil.getMsg("opu.common.IF_ALIAS");
			String headerData6= I18nUtil.getMsg("opu.views.IF_SPEED");
			String headerData7= I18nUtil.getMsg("opu.views.IF_TYPE");
			String headerData8= I18nUtil.getMsg("opu.views.IF_DESCR");
			
    		String apiKey=request.getParameter("apiKey");
			Long userId = getUserId(apiKey);
			visibleColumnsM = getColumnsIfExist(userId,"OpUtils_Reports_StackedPorts");
			if(!visibleColumnsM.isEmpty() && visibleColumnsM!=null){	
				JSONArray jsonArr = new JSONArray();
				jsonArr = (JSONArray) visibleColumnsM.get("OpUtils_Reports_StackedPorts");

				for (int j = 0; j < jsonArr.length(); j++) 
				{
					visibleColumns.add(jsonArr.getString(j));
				} 
			}
			else{
				String[] visibleColumn = new String[]{"switch-name","connected-switch-port","connected-port-ifindex","connected-port-ifname","connected-port-ifalias","connected-port-speed","connected-port-iftype","connected-port-ifdesc"};
				visibleColumns.addAll(Arrays.asList(visibleColumn));
			}
			
			ArrayList visibleHeaderList = new ArrayList();

			String[] headerData = new String[]{headerData1, headerData2, headerData3, headerData4, headerData5, headerData6, headerData7, headerData8};
			String headerAttributes[] = new String[]{"switch-name", "connected-switch-port","connected-port-ifindex","connected-port-ifname","connected-port-ifalias","connected-port-speed","connected-port-iftype","connected-port-ifdesc"};
			int[] widthSize={20,10,10,15,15,15,15,15};
			
			int noOfCol = visibleColumns.size();
			int setW[]=new int[noOfCol];
			
			ArrayList<String> headerAttributesList = new ArrayList<String>();
			headerAttributesList.addAll(Arrays.asList(headerAttributes));
			visibleHeaderList = getChoosedColumns(visibleColumns, headerAttributesList, headerData, widthSize, setW);
			
			if(viewAs.equals("CSV")){
				generateCsvRow(visibleHeaderList, responseOutputStream);
			}

			if(viewAs.equals("PDF")){
				devStatusTable = getPdfPTable(noOfCol,190/noOfCol,0,0,1);					
				devStatusTable.setSpacingBefore(10);
				devStatusTable.setWidthPercentage(90);
				devStatusTable.getDefaultCell().setPadding(3);
				devStatusTable.getDefaultCell().setHorizontalAlignment(0);
				devStatusTable.getDefaultCell().setVerticalAlignment(1);
				devStatusTable.getDefaultCell().setMinimumHeight(15);
				devStatusTable.getDefaultCell().setBorderColor(repborder);
				generateAdvancedPdfRow(visibleHeaderList,devStatusTable,true);
				
				int sumOfWidth = Arrays.stream(setW).sum();
				// spread the remaining width evenly over the visible columns
				if(sumOfWidth<115){
					int widthSizeBalance=(115-(sumOfWidth))/noOfCol;
					Arrays.setAll(setW, i -> setW[i]+widthSizeBalance);
				}
				devStatusTable.setWidths(setW);
			}
			SelectQuery selectQuery = ReportsAPIGetQuery.getStackedPortDetails();
			
			OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
			opuscopeuser.addSPMSwitchJoin(selectQuery);
			
			String sqlString  = RelationalAPI.getInstance().getSelectSQL(selectQuery);
	        TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlString,null);
	        int rowCount = tableModel.getRowCount();
	        boolean datasetSize = true;
	        if(rowCount > 0){
	        	datasetSize = false;
	        }
			connection = RelationalAPI.getInstance().getConnection();
			dataset    = RelationalAPI.getInstance().executeQuery(selectQuery,connection);
			while (dataset.next()) {
			
				String rowData1=IPAMAPIUtil.getNullCheck(dataset.getValue("SPMINPUTCONFIG.SWITCHNAME")+"");
				String rowData2=IPAMAPIUtil.getNullCheck(dataset.getValue("SWITCHPORT.PORTNO")+"");
				String rowData3=IPAMAPIUtil.getNullCheck(dataset.getValue("OPUTILSSNMPINTERFACE.IFINDEX")+"");
				String rowData4=IPAMAPIUtil.getNullCheck(dataset.getValue("SWITCHPORT.IFNAME")+"");
				String rowData5=IPAMAPIUtil.getNullCheck(dataset.getValue("SWITCHPORT.IFALIASNAME")+"");
				String rowData6=IPAMAPIUtil.getNullCheck(dataset.getValue("OPUTILSSNMPINTERFACE.BAUDRATE")+"");
				String rowData7=getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck(dataset.getValue("OPUTILSSNMPINTERFACE.IFTYPE")+""), "IFTYPE");
				String rowData8=IPAMAPIUtil.getNullCheck(dataset.getValue("OPUTILSSNMPINTERFACE.IFDESCR")+"");
				
			    String[] rowData=new String[]{rowData1, rowData2, rowData3, rowData4, rowData5, rowData6, rowData7, rowData8};
			    String[] rowAttributes = new String[]{"switch-name", "connected-switch-port", "connected-port-ifindex", "connected-port-ifname", "connected-port-ifalias", "connected-port-speed", "connected-port-iftype", "connected-port-ifdesc"};
			    
			    ArrayList visibleRowList = new ArrayList();
				ArrayList<String> rowAttributesList = new ArrayList<String>();
				rowAttributesList.addAll(Arrays.asList(rowAttributes));
			    
			    visibleRowList = getVisibleRowData(visibleColumns, rowAttributesList, rowData);
			    
				if(viewAs.equals("CSV")){
					generateCsvRow(visibleRowList, responseOutputStream);
				}
				if(viewAs.equals("PDF")){
					devStatusTable.getDefaultCell().setBorderWidth(0.5f);
					generateAdvancedPdfRow(visibleRowList,devStatusTable,false);
				}
			}

			if(viewAs.equals("PDF")){
				document.add(devStatusTable);
				document.add(getDummyTable());
				String nodatamessage = "";
				if(datasetSize){
					nodatamessage = I18nUtil.getMsg("Nodata");
				}
				document.add(getBottomTable(nodatamessage));
			}
		} catch (SQLException ex) {
			logger.log(Level.WARNING, " getAdvancedStackedPortDetails() :: SQLException :: {0}",ex);
			ex.printStackTrace();
		} catch (QueryConstructionException ex) {
			logger.log(Level.WARNING, " getAdvancedStackedPortDetails() :: QueryConstructionException :: {0}",ex);
			ex.printStackTrace();
		} catch (Exception ex) {
			logger.log(Level.WARNING, " getAdvancedStackedPortDetails() :: Exception :: {0}",ex);
			ex.printStackTrace();
		}finally{
			if(dataset != null){
				try {
					dataset.close();
				} catch (SQLException ex) {
					logger.log(Level.WARNING, " getAdvancedStackedPortDetails() SQLException :: dataset.close {0}",ex);
					ex.printStackTrace();
				}
			}
			if(connection != null){
				try {
					connection.close();
				} catch (SQLException ex) {
					logger.log(Level.WARNING, " getAdvancedStackedPortDetails() SQLException :: connection.close {0}",ex);
					ex.printStackTrace();
				}
			}
		}
	}

    

	private void getAdvancedAdministrativelyDisabledPorts(HttpServletRequest request, Document document,OutputStream responseOutputStream)
    {
        String switchName = request.getParameter("switchName");
        String viewAs = request.getParameter("viewAs");
        String reportName = request.getParameter("reportName");
        ArrayList<String> visibleColumns = new ArrayList<>();

        HashMap headerMap = new HashMap();
               
        HashMap visibleColumnsMap = new HashMap();
        Connection connection = null;
        DataSet dataset = null;
        try
        {
        	PdfPTable devStatusTable = null;

            String headerData1 = I18nUtil.getMsg("opu.views.SWITCH_NAME");
            String headerData2 = I18nUtil.getMsg("opu.views.PORT");
            String headerData3 = I18nUtil.getMsg("opu.views.ADMIN_STATUS");
            String headerData4 = I18nUtil.getMsg("IfName");
            String headerData5 = I18nUtil.getMsg("opu.common.IF_ALIAS");
            String headerData6 = I18nUtil.getMsg("opu.views.IF_SPEED");
            String headerData7 = I18nUtil.getMsg("opu.views.IF_TYPE");
            String headerData8= I18nUtil.getMsg("opu.views.IF_DESCR");
            
            String apiKey = request.getParameter("apiKey");
            Long userId = getUserId(apiKey);
            
            String gridId = "OpUtils_Reports_AdministrativelyDisablePorts";
            visibleColumnsMap = getColumnsIfExist(userId, gridId);
            
            if(!visibleColumnsMap.isEmpty() && visibleColumnsMap != null) {
            	JSONArray jsonArr = new JSONArray();
            	jsonArr = (JSONArray) visibleColumnsMap.get(gridId);
            	for(int j=0; j<jsonArr.length(); j++) {
            		visibleColumns.add(jsonArr.getString(j));
            	}
            }
            else {
            	String[] visibleColumn = {"switch-name","connected-switch-port","admin-status","connected-port-ifname","connected-port-ifalias","connected-port-speed","connected-port-iftype","connected-port-ifdesc"};
            	visibleColumns.addAll(Arrays.asList(visibleColumn));
            }
                 

            ArrayList visibleHeaderList = new ArrayList();
            String[] headerData = {headerData1, headerData2, headerData3, headerData4, headerData5, headerData6, headerData7, headerData8};
            String[] headerAttributes = {"switch-name", "connected-switch-port", "admin-status", "connected-port-ifname", "connected-port-ifalias", "connected-port-speed", "connected-port-iftype", "connected-port-ifdesc"};
            int[] widthSize = { 20, 10, 10, 15, 15, 15, 15, 15};
            int noOfCol=visibleColumns.size();
            int setW[] = new int[noOfCol];
            ArrayList<String> headerAttributesList = new ArrayList<String>();
            headerAttributesList.addAll(Arrays.asList(headerAttributes));
            visibleHeaderList = getChoosedColumns(visibleColumns, headerAttributesList, headerData, widthSize, setW);
            if(viewAs.equals("CSV")) {
            	generateCsvRow(visibleHeaderList, responseOutputStream);
            } 
            if(viewAs.equals("PDF")) {
                String switch_name = "";
                if (!isNotNull(switchName)) {
                	switch_name = I18nUtil.getMsg("All");
                } else {
                	switch_name = switchName;
                }
                headerMap.put("Switch_Name", switch_name);
                if (isNotNull(switchName)) {
                    PDFUtil headerObject = new PDFUtil();
                    headerObject.addFilterHeader(document, headerMap);
                }
                devStatusTable = getPdfPTable(noOfCol, 190/noOfCol, 0, 0, 1);
                devStatusTable.setSpacingBefore(10f);
                devStatusTable.setWidthPercentage(90f);
                devStatusTable.getDefaultCell().setPadding(3);
                devStatusTable.getDefaultCell().setHorizontalAlignment(0);
                devStatusTable.getDefaultCell().setVerticalAlignment(1);
                devStatusTable.getDefaultCell().setMinimumHeight(15f);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
            	generateAdvancedPdfRow(visibleHeaderList, devStatusTable, true);
            	// widen the columns evenly when their total is below 115
            	int sum = Arrays.stream(setW).sum();
    			if(sum < 115) {
    				int num = (115-sum)/noOfCol;
    				Arrays.setAll(setW, j -> setW[j] + num );
    			}
    			devStatusTable.setWidths(setW);
            }

            /*Execute the generated query*/

            SelectQuery selectQuery = getAdministrativelyDisabledPortsSelectQuery(request);
            String sqlString = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlString, null);
            int rowCount = tableModel.getRowCount();
            int datasetSize = 1;
            if(rowCount <= 0){
            	datasetSize = 0;
            }
            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);

            while (dataset.next()) {
            	
                String rowData1 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SPMINPUTCONFIG.SWITCHNAME"));
                String rowData2 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.PORTNO"));
                String rowData3 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.ADMINSTATUS"));
                rowData3 = getI18NKeyFromIntegerCategorySet(rowData3, "SwitchPort_OPERATIONALSTATUS");                
                String rowData4 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.IFNAME"));
                String rowData5 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.IFALIASNAME"));
                String rowData6 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.BAUDRATE"));
                String rowData7 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFTYPE"));
                rowData7 = getI18NKeyFromIntegerCategorySet(rowData7, "IFTYPE");
                String rowData8 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFDESCR"));
                /*Prepare String[]'s visible columns data to pass it to generateAdvancedPdfRow() method*/
                String[] rowData = {rowData1, rowData2, rowData3, rowData4, rowData5, rowData6, rowData7, rowData8};
                String[] rowAttributes = {"switch-name", "connected-switch-port", "admin-status", "connected-port-ifname", "connected-port-ifalias", "connected-port-speed", "connected-port-iftype", "connected-port-ifdesc"};
                ArrayList visibleRowList = new ArrayList();
                ArrayList<String> rowAttributesList = new ArrayList<String>();
                rowAttributesList.addAll(Arrays.asList(rowAttributes));
                visibleRowList = getVisibleRowData(visibleColumns, rowAttributesList, rowData);
                if(viewAs.equals("CSV")) {
                	generateCsvRow(visibleRowList, responseOutputStream);
                } 
                if(viewAs.equals("PDF")) {
                	devStatusTable.getDefaultCell().setBorderWidth(0.5f);
                	generateAdvancedPdfRow(visibleRowList, devStatusTable, false);
                }
            }
            if(viewAs.equals("PDF")) {
            	document.add(devStatusTable);
            	document.add(getDummyTable());
            	String nodatamessage = "";
                nodatamessage = (datasetSize == 0) ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        }
        catch (java.sql.SQLException ex) {
            logger.log(Level.WARNING, " getAdvancedAdministrativelyDisabledPorts() :: SQLException :: {0}", ex);
            ex.printStackTrace();
        }
        catch (QueryConstructionException ex) {
            logger.log(Level.WARNING, " getAdvancedAdministrativelyDisabledPorts() :: QueryConstructionException :: {0}", ex);
            ex.printStackTrace();
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, " getAdvancedAdministrativelyDisabledPorts() :: Exception :: {0}", ex);
            ex.printStackTrace();
        }
        finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getAdvancedAdministrativelyDisabledPorts() SQLException :: dataset.close {0}", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getAdvancedAdministrativelyDisabledPorts() SQLException :: connection.close {0}", ex);
                    ex.printStackTrace();
                }
            }
        }
    }

    private void getAdvancedPortsByOperationStatus(HttpServletRequest request, Document document, OutputStream responseOutputStream) {

        String viewAs = request.getParameter("viewAs");
        String switchName = request.getParameter("switchName");
        String oprStatus = request.getParameter("oprStatus");
        String timePeriod = request.getParameter("timePeriod");
        String fromDate = request.getParameter("fromDate");
        String toDate = request.getParameter("toDate");
        request.getParameter("reportName");
        ArrayList<String> visibleColumns = new ArrayList();
        HashMap visibleColumnsMap = new HashMap();
        HashMap headerMap = new HashMap();
        logger.log(Level.INFO, "ReportsAPIUtil getAdvancedPortsByOperationStatus(): switchName --> {0} oprStatus --> {1} timePeriod --> {2} fromDate --> {3} toDate --> {4}:: ", new Object[]{switchName, oprStatus, timePeriod, fromDate, toDate});
        Connection connection = null;
        DataSet dataset = null;
        try {
            PdfPTable devStatusTable = null;
            //Header Data
            String headerData1 = I18nUtil.getMsg("opu.views.SWITCH_NAME");
            String headerData2 = I18nUtil.getMsg("opu.views.PORT");
            String headerData3 = I18nUtil.getMsg("jsp.commonstr.OperationStatus");
            String headerData4 = I18nUtil.getMsg("IfName");
            String headerData5 = I18nUtil.getMsg("opu.views.LAST_CHANGE_TIME");
            String headerData6 = I18nUtil.getMsg("opu.common.IF_ALIAS");
            String headerData7 = I18nUtil.getMsg("opu.views.TOTAL_UP_DOWN_TIME");
            String headerData8 = I18nUtil.getMsg("opu.views.IF_SPEED");
            String headerData9 = I18nUtil.getMsg("opu.views.IF_TYPE");
            String headerData10 = I18nUtil.getMsg("opu.views.IF_DESCR");
   
            //get the user_columns if present else get the default columns
            String apiKey = request.getParameter("apiKey");
            Long userId = getUserId(apiKey);

            visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_PortsByOperationStatus");
            if (!visibleColumnsMap.isEmpty() && visibleColumnsMap != null) {
                JSONArray jsonArr = new JSONArray();
                jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_PortsByOperationStatus");
                for (int j = 0; j < jsonArr.length(); j++) {
                    visibleColumns.add(jsonArr.getString(j));
                }
            } else {
                String[] visibleColumn = {"switch-name", "connected-switch-port", "operational-status", "connected-port-ifname", "status-change-time", "connected-port-ifalias", "total-up-or-down-time", "connected-port-speed", "connected-port-iftype", "connected-port-ifdesc"};
                visibleColumns.addAll(Arrays.asList(visibleColumn));
            }
            
            String[] headerData = {headerData1, headerData2, headerData3, headerData4, headerData5, headerData6, headerData7, headerData8, headerData9, headerData10};
            String[] headerAttributes = {"switch-name", "connected-switch-port", "operational-status", "connected-port-ifname", "status-change-time", "connected-port-ifalias", "total-up-or-down-time", "connected-port-speed", "connected-port-iftype", "connected-port-ifdesc"};
            int[] widthSize = {20, 8, 14, 11, 20, 11, 20, 10, 10, 10};
            
            int noOfCol = visibleColumns.size();
            ArrayList visibleHeaderList = new ArrayList();
            int[] setW = new int[noOfCol];
            ArrayList<String> headerAttributesList = new ArrayList<>();
            headerAttributesList.addAll(Arrays.asList(headerAttributes));
            visibleHeaderList = getChoosedColumns(visibleColumns, headerAttributesList, headerData, widthSize, setW);
            if (viewAs.equals("CSV")) {
                generateCsvRow(visibleHeaderList, responseOutputStream);
            }
            if (viewAs.equals("PDF")) {
                String switch_name = "";
                String status = "";
                String period = "";
                if (!isNotNull(switchName)) {
                    switch_name = I18nUtil.getMsg("All");
                } else {
                    switch_name = switchName;
                }
                headerMap.put("switchName", switch_name);

                if (!isNotNull(oprStatus)) {
                    status = I18nUtil.getMsg("All");
                } else {
                    status = oprStatus;
                }
                headerMap.put("OprStatus", status);

                if (!isNotNull(timePeriod)) {
                    period = I18nUtil.getMsg("All");
                } else if (isNotNull(timePeriod) && timePeriod.equals("cp")) {
                    period = fromDate + " - " + toDate;
                } else {
                    period = timePeriod.equals("lst1Week") ? I18nUtil.getMsg("opu.common.LAST_WEEKS", "1") : timePeriod.equals("lst2Week") ? I18nUtil.getMsg("opu.common.LAST_WEEKS", "2") : timePeriod.equals("lst3Week") ? I18nUtil.getMsg("opu.common.LAST_WEEKS", "3") : timePeriod.equals("lst1Month") ? I18nUtil.getMsg("opu.common.LAST_MONTHS", "1") : timePeriod.equals("lst2Month") ? I18nUtil.getMsg("opu.common.LAST_MONTHS", "2") : timePeriod.equals("lst3Month") ? I18nUtil.getMsg("opu.common.LAST_MONTHS", "3") : "";
                }
                headerMap.put("TimePeriod", period);
                if (!isNotNull(switchName) || isNotNull(oprStatus) || isNotNull(timePeriod)) {
                    PDFUtil headerObject = new PDFUtil();
                    headerObject.addFilterHeader(document, headerMap);
                }
                devStatusTable = getPdfPTable(noOfCol, (190 / noOfCol), 0, 0, 1);
                devStatusTable.setSpacingBefore(10.0f);
                devStatusTable.setWidthPercentage(90.0f);
                devStatusTable.getDefaultCell().setPadding(3.0f);
                devStatusTable.getDefaultCell().setHorizontalAlignment(0);
                devStatusTable.getDefaultCell().setVerticalAlignment(1);
                devStatusTable.getDefaultCell().setMinimumHeight(15f);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                generateAdvancedPdfRow(visibleHeaderList, devStatusTable, true);
                /**
                 * To utilise the full width in pdf set the setW widths to
                 * create table.
                 */
                int sumOfWidth = Arrays.stream(setW).sum();
                if (sumOfWidth < 134) {
                    int widthSizeBalance = ((134 - sumOfWidth) / noOfCol);
                    Arrays.setAll(setW, i -> setW[i] + widthSizeBalance);
                }
                devStatusTable.setWidths(setW);             
            }

            //Row Data
            SelectQuery selectQuery = getPortsByOperationalStatusSelectQuery(request);
            OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
            opuscopeuser.addSPMSwitchJoin(selectQuery);
            String sqlString = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlString, null);
            int rowCount = tableModel.getRowCount();
            int datasetSize = 1;
            if (rowCount <= 0) {
                datasetSize = 0;
            }

            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            while (dataset.next()) {
                String rowData1 = IPAMAPIUtil.getNullCheck(dataset.getValue("SPMINPUTCONFIG.SWITCHNAME") + "");
                String rowData2 = IPAMAPIUtil.getNullCheck(dataset.getValue("SWITCHPORT.PORTNO") + "");
                String rowData3 = getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck(dataset.getValue("SWITCHPORT.OPERATIONALSTATUS") + ""), "SwitchPort_OPERATIONALSTATUS");
                
                String rowData4 = IPAMAPIUtil.getNullCheck(dataset.getValue("SWITCHPORT.IFNAME") + "");
                
                String rowData5 = IPAMAPIUtil.getCorrectDate(IPAMAPIUtil.getNullCheck(dataset.getValue("SWITCHPORT.LAST_CHANGE_TIME") + ""));
                
                String rowData6 = IPAMAPIUtil.getNullCheck(dataset.getValue("SWITCHPORT.IFALIASNAME") + "");
                
                Object portDownTime = IPAMAPIUtil.getNullCheck(dataset.getValue("SWITCHPORT.LAST_CHANGE_TIME") + "");
                String downTime = "";
                if (isNotNull(portDownTime.toString())) {
                    DaysHoursMinutesSecs days = new DaysHoursMinutesSecs(portDownTime.toString());
                    downTime = days.getTotalDownTime();
                }
                String rowData7 = downTime;
                
                String rowData8 = IPAMAPIUtil.getNullCheck(dataset.getValue("OPUTILSSNMPINTERFACE.BAUDRATE") + "");
                String rowData9 = getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck(dataset.getValue("OPUTILSSNMPINTERFACE.IFTYPE") + ""), "IFTYPE");
                
                String rowData10 = IPAMAPIUtil.getNullCheck(dataset.getValue("OPUTILSSNMPINTERFACE.IFDESCR") + "");
                        
                
               
                String[] rowData = {rowData1, rowData2, rowData3, rowData4, rowData5, rowData6, rowData7, rowData8, rowData9, rowData10};
                
               
                
                String[] rowAttributes = {"switch-name", "connected-switch-port", "operational-status", "connected-port-ifname", "status-change-time", "connected-port-ifalias", "total-up-or-down-time", "connected-port-speed", "connected-port-iftype", "connected-port-ifdesc"};
                
                
                ArrayList visibleRowList = new ArrayList();
                ArrayList<String> rowAttributesList = new ArrayList<>();
                rowAttributesList.addAll(Arrays.asList(rowAttributes));
                visibleRowList = getVisibleRowData(visibleColumns, rowAttributesList, rowData);

                if (viewAs.equals("CSV")) {
                    generateCsvRow(visibleRowList, responseOutputStream);
                }

                if (viewAs.equals("PDF")) {
                    devStatusTable.getDefaultCell().setBorderWidth(0.5f);
                    generateAdvancedPdfRow(visibleRowList, devStatusTable, false);
                }
            }
            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(getDummyTable());
                String nodatamessage = datasetSize == 0 ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (SQLException ex) {
            logger.log(Level.WARNING, " getAdvancedPortsByOperationStatus() :: SQLException :: {0}", ex);
            ex.printStackTrace();
        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING, " getAdvancedPortsByOperationStatus() :: QueryConstructionException :: {0}", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            logger.log(Level.WARNING, " getAdvancedPortsByOperationStatus() :: Exception :: {0}", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getAdvancedPortsByOperationStatus() SQLException :: dataset.close {0}", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getAdvancedPortsByOperationStatus() SQLException :: connection.close {0}", ex);
                    ex.printStackTrace();
                }
            }
        }
    }

	// Writes the connected IP details report as CSV or PDF, limited to the user's saved columns if any.
	private void getAdvancedConnectedIPDetailsReport(HttpServletRequest request, Document document, OutputStream responseOutputStream) {
		Long[] groupIdArr = IPAMAPIUtil.getParamValuesAsLong(request, "groupId");
		Long[] vlanIdArr = IPAMAPIUtil.getParamValuesAsLong(request, "vlanId");
		String[] switchIPArr = IPAMAPIUtil.getParamValues(request, "switchIp");
		String viewAs = request.getParameter("viewAs");
		request.getParameter("reportName");
		ArrayList<String> visibleColumns = new ArrayList<String>();
		HashMap headerMap = new HashMap<String, String>();;
		HashMap visibleColumnsMap = new HashMap();
		Connection connection = null;
		DataSet dataset = null;
		try {
			PdfPTable devStatusTable = null;
			
			String headerData1 = I18nUtil.getMsg("opu.views.SWITCH_NAME");
			String headerData2 = I18nUtil.getMsg("opu.views.PORT");
			String headerData3 = I18nUtil.getMsg("opu.views.IFINDEX");
			String headerData4 = I18nUtil.getMsg("opu.views.VLANID");
			String headerData5 = I18nUtil.getMsg("opu.views.VLAN_NAME");
			String headerData6 = I18nUtil.getMsg("opu.views.CONNECTED_IP");
			String headerData7 = I18nUtil.getMsg("opu.views.CONNECTED_MAC");
			String headerData8 = I18nUtil.getMsg("opu.views.CONNECTED_DNS");
			String headerData9 = I18nUtil.getMsg("opu.views.LAST_ALIVE_TIME");
			String headerData10 = I18nUtil.getMsg("opu.views.IFNAME");
			String headerData11 = I18nUtil.getMsg("opu.views.STATUS");
			String headerData12 = I18nUtil.getMsg("opu.views.AVAILABILITY");
			String headerData13 = I18nUtil.getMsg("opu.views.ADMIN_STATUS");
			String headerData14 = I18nUtil.getMsg("opu.views.LAST_CHANGE_TIME");
			String headerData15 = I18nUtil.getMsg("IfAlias");
			String headerData16 = I18nUtil.getMsg("IfDesc");
			String headerData17 = I18nUtil.getMsg("ncm.acd.ifType");
			String headerData18 = I18nUtil.getMsg("opu.views.SYS_NAME");
			
			String apiKey = request.getParameter("apiKey");
			Long userId = getUserId(apiKey);
			visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_ConnectedIPDetails");
			if(visibleColumnsMap.isEmpty() || visibleColumnsMap == null){
				String visibleColumn[] = new String[]{"switch-name", "connected-switch-port", "connected-port-ifindex", "connected-port-ifname", "vlan", "vlan-name", "connected-ip", "connected-mac", "connected-dns", "status-change-time"};
				visibleColumns.addAll(Arrays.asList(visibleColumn));
			}
			else {
				JSONArray jsonArr = new JSONArray();
				jsonArr = (JSONArray)visibleColumnsMap.get("OpUtils_Reports_ConnectedIPDetails");
				for(int j=0;j<jsonArr.length();j++){
					visibleColumns.add(jsonArr.getString(j));
				}
			}
			String headerData[] = new  String[]{headerData1,headerData2,headerData3, headerData4, headerData5, headerData6,headerData7, headerData8, headerData9,headerData10,headerData11,headerData12,headerData13,headerData14, headerData15, headerData16, headerData17,headerData18};
			String headerAttributes[] = new  String[]{"switch-name","connected-switch-port","connected-port-ifindex",  "vlan", "vlan-name", "connected-ip", "connected-mac", "connected-dns", "last-alive-time","connected-port-ifname", "operational-status", "availability", "admin-status", "status-change-time", "connected-port-ifalias", "connected-port-ifdesc", "connected-port-iftype","system-name"};
			int widthSize[] = new int[] {10,6,6,6,10,10,10,10,9,6,6,8,8,10,6,6,6,9};
			int noOfCol = visibleColumns.size();
			ArrayList visibleHeaderList = new ArrayList();
			int[] setW=new int[noOfCol];
			ArrayList<String> headerAttributesList = new ArrayList<String>();
			headerAttributesList.addAll(Arrays.asList(headerAttributes));
			visibleHeaderList = getChoosedColumns(visibleColumns,headerAttributesList,headerData,widthSize,setW);
			if(viewAs.equals("CSV"))
				generateCsvRow(visibleHeaderList,responseOutputStream);
			else if(viewAs.equals("PDF")){
				String switch_name = "";
				String group_name = "";
				String vlan_name = "";
				if(switchIPArr != null && switchIPArr.length > 0){
					switch_name = Arrays.asList(switchIPArr).toString();
				}
				else {
					switch_name = I18nUtil.getMsg("All");
				}
				headerMap.put("SwitchIPArr", switch_name);
				if(vlanIdArr != null && vlanIdArr.length > 0){
					vlan_name = Arrays.asList(vlanIdArr).toString();
				}
				else {
					vlan_name = I18nUtil.getMsg("All");
				}
				headerMap.put("VlanIdArr", vlan_name);
				if(groupIdArr != null && groupIdArr.length > 0) {
					group_name = SPMAPIUtil.getSPMGroupNameListFromId(groupIdArr).toString();
				}
				else {
					group_name = I18nUtil.getMsg("All");
				}
				headerMap.put("GroupIdArr", group_name);
				if(ReportsAPIUtil.isNotNull(switch_name) || ReportsAPIUtil.isNotNull(vlan_name) || ReportsAPIUtil.isNotNull(group_name)){
					PDFUtil headerObject = new PDFUtil();
					headerObject.addFilterHeader(document,headerMap);
				}
				devStatusTable = getPdfPTable(noOfCol, 190/noOfCol, 0, 0, 1);
				devStatusTable.setSpacingBefore(10);
				devStatusTable.setWidthPercentage(90);
				devStatusTable.getDefaultCell().setPadding(3);
				devStatusTable.getDefaultCell().setHorizontalAlignment(0);
				devStatusTable.getDefaultCell().setVerticalAlignment(1);
				devStatusTable.getDefaultCell().setMinimumHeight(15);
				devStatusTable.getDefaultCell().setBorderColor(repborder);
				generateAdvancedPdfRow(visibleHeaderList,devStatusTable,true);
				// spread the unused width evenly over the visible columns
				int sumOfWidth = Arrays.stream(setW).sum();
				if(sumOfWidth < 121){
					int widthSizeBalance = (121-sumOfWidth)/noOfCol;
					Arrays.setAll(setW, i -> setW[i]+widthSizeBalance);
				}
				devStatusTable.setWidths(setW);

			}
			SelectQuery selectQuery = ReportsAPIGetQuery.getConnectedDetailsQuery();
			Criteria criteria = new Criteria(new Column("SwitchPort", "MULTIMACPORT"), new Integer(0), 0);
			criteria = criteria.and(new Criteria(new Column("SwitchPort", "STATUS"), new Integer(1), 0));
			selectQuery.setCriteria(criteria);
			if(vlanIdArr != null && vlanIdArr.length > 0) {
				Criteria vlanCriteria = new Criteria(new Column("SPMVlan", "VLAN"), vlanIdArr, 8);
                                criteria = vlanCriteria.and(selectQuery.getCriteria());
                                selectQuery.setCriteria(criteria);
			}
			if(groupIdArr != null  && groupIdArr.length > 0) {
				selectQuery.addJoin(new Join("SPMInputConfig", "SPMTreeToSwitch", new String[] { "CONFIG_ID" }, new String[] { "CONFIG_ID" }, 1));
                		selectQuery.addJoin(new Join("SPMTreeToSwitch", "SPMTreeRelation", new String[] { "GID" }, new String[] { "GID" }, 2));
                                selectQuery.addJoin(new Join("SPMTreeRelation", "SPMTreeGroups", new String[] { "GID" }, new String[] { "GID" }, 2));
                                Criteria groupCriteria = new Criteria(new Column("SPMTreeRelation", "GID"), SPMTreeAction.getNodeIDSArr(groupIdArr), 8);
                                criteria = groupCriteria.and(selectQuery.getCriteria());
                                selectQuery.setCriteria(criteria);
			}
			if(switchIPArr != null && switchIPArr.length > 0) {
				Criteria switchCriteria = new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), switchIPArr, 8);
                                criteria = switchCriteria.and(selectQuery.getCriteria());
                                selectQuery.setCriteria(criteria);
			}
			SortColumn sortColumn = new SortColumn(new Column("SwitchPort", "PORTNO"),true);
			selectQuery.addSortColumn(sortColumn);
			OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil(); 
			opuscopeuser.addSPMSwitchJoin(selectQuery);
			String actualSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
			logger.log(Level.WARNING, "getAdvancedConnectedIPDetailsReport() :: actualSQL :: {0}",actualSQL);

			LinkedHashMap portDetailsMap = getConnectedIPDetails(selectQuery,request);
			Iterator itr = portDetailsMap.keySet().iterator();
			int datasetSize = portDetailsMap.size();
			while(itr.hasNext()) {
				Object itrObj = portDetailsMap.get(itr.next());
                        	if(itrObj instanceof LinkedHashMap){
					LinkedHashMap portDetails = (LinkedHashMap)itrObj;
                                	String rowData1 = IPAMAPIUtil.getNullCheck(""+portDetails.get("switch-name"));
					String rowData2 = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-switch-port"));
					String rowData3 = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-port-ifindex"));
					String rowData4 = IPAMAPIUtil.getNullCheck(""+portDetails.get("vlan"));
					String rowData5 = IPAMAPIUtil.getNullCheck(""+portDetails.get("vlan-name"));
					String rowData6 = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-ip"));
					String rowData7 = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-mac"));
					String rowData8 = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-dns"));
					String rowData9 = IPAMAPIUtil.getNullCheck(""+portDetails.get("last-alive-time"));
					String rowData10 = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-port-ifname"));
				       	String rowData11 = IPAMAPIUtil.getNullCheck(""+portDetails.get("operational-status"));
					String rowData12 = IPAMAPIUtil.getNullCheck(""+portDetails.get("availability"));
					String rowData13 = IPAMAPIUtil.getNullCheck(""+portDetails.get("admin-status"));
					String rowData14 = IPAMAPIUtil.getNullCheck(""+portDetails.get("status-change-time"));
					String rowData15 = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-port-ifalias"));
					String rowData16 = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-port-ifdesc"));
					String rowData17 = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-port-iftype"));
					String rowData18 = IPAMAPIUtil.getNullCheck(""+portDetails.get("system-name"));
					String rowData[] = new String[]{rowData1,rowData2,rowData3,rowData4,rowData5,rowData6,rowData7,rowData8,rowData9,rowData10,rowData11,rowData12,rowData13,rowData14,rowData15,rowData16,rowData17,rowData18};
					String rowAttributes[] = new String[]{"switch-name","connected-switch-port","connected-port-ifindex",  "vlan", "vlan-name", "connected-ip", "connected-mac", "connected-dns", "last-alive-time","connected-port-ifname", "operational-status", "availability", "admin-status", "status-change-time", "connected-port-ifalias", "connected-port-ifdesc", "connected-port-iftype","system-name"};
					ArrayList visibleRowList = new ArrayList();
					ArrayList<String> rowAttributesList = new ArrayList<String>();
					rowAttributesList.addAll(Arrays.asList(rowAttributes));
					visibleRowList = getVisibleRowData(visibleColumns,rowAttributesList,rowData);
					if(viewAs.equals("CSV"))
						generateCsvRow(visibleRowList,responseOutputStream);
					if(viewAs.equals("PDF")){
						devStatusTable.getDefaultCell().setBorderWidth(0.5f);
						generateAdvancedPdfRow(visibleRowList,devStatusTable,false);
					}
				}
			}
			if(viewAs.equals("PDF")){
				document.add(devStatusTable);
				document.add(getDummyTable());
				String nodatamessage = datasetSize==0?I18nUtil.getMsg("Nodata"):"";
				document.add(getBottomTable(nodatamessage));
			}

		} catch (SQLException ex) {
			logger.log(Level.WARNING, " getAdvancedConnectedIPDetailsReport() :: SQLException :: {0}",ex);
			ex.printStackTrace();
		}
		catch (QueryConstructionException ex) {
			logger.log(Level.WARNING, " getAdvancedConnectedIPDetailsReport() :: QueryConstructionException :: {0}",ex);
			ex.printStackTrace();
		}
		catch (Exception ex) {
			logger.log(Level.WARNING, " getAdvancedConnectedIPDetailsReport() :: Exception :: {0}",ex);
			ex.printStackTrace();
		}
		finally {
			if(dataset != null){
				try {
					dataset.close();
				}
				catch (SQLException ex) {
					logger.log(Level.WARNING, " getAdvancedConnectedIPDetailsReport() SQLException :: dataset.close {0}",ex); 
					ex.printStackTrace();
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException ex) {
						logger.log(Level.WARNING, " getAdvancedConnectedIPDetailsReport() SQLException ::  connection.close {0}",ex); 
					ex.printStackTrace();
				}
			}
		}
	}
    
    public void generateAdvancedReport(HttpServletRequest request, FileOutputStream fos, OutputStream responseOutputStream, String viewName)
    { 
        Document pdfDoc = null;
        PdfWriter writerInstance = null;
        PDFUtil pdfUtilObject = new PDFUtil();
        try
        {
            String reportName = request.getParameter("reportName");
            String viewAs = request.getParameter("viewAs");
            if (viewAs.equals("PDF"))
            {
                if (reportName.equals("connectedIPDetails"))
                {
                    pdfDoc = new Document(PageSize.A2);
                }
                else
                {
                    pdfDoc = new Document(PageSize.A4, 10f, 10f, 40f, 20f);
                }
                writerInstance = PdfWriter.getInstance(pdfDoc, fos);
                PdfEventHelper event = new PdfEventHelper(pdfDoc, pdfUtilObject.getPDFFont(), pdfUtilObject.getPDFHeaderFont(), pdfUtilObject.getHeaderFontStyle(), viewName.replace("_",""));
                writerInstance.setPageEvent(event);
                pdfDoc.open();
            }
            
            //<--------------------- IPAM ReportNames : subnet view starts----------->
            if(reportName.equals("UnusedIPAddress_SubnetView") || reportName.equals("ReservedStaticIPAddress_SubnetView") || reportName.equals("IPUsageSummary_SubnetView"))
            {
                getAdvancedIPAM_SubnetView(request, pdfDoc, responseOutputStream, reportName);
            } 
            //<--------------------- IPAM ReportNames : subnet view ends ----------->
            //<--------------------- IPAM ReportNames : IPView Starts----------->
            else if(reportName.equals("UnusedIPAddress_IPView") || reportName.equals("ReservedStaticIPAddress_IPView") || reportName.equals("IPUsageSummary_IPView"))
            {
                getAdvancedIPAM_IPView(request, pdfDoc, responseOutputStream, reportName);
            } 
            //<--------------------- IPAM ReportNames :IPView ends ----------->
            // DHCPReservedIPAddresses and DHCPLeasedIPAddresses:
            else if(reportName.equals("DHCPReservedIPAddresses") || reportName.equals("DHCPLeasedIPAddresses"))
            {
                getAdvancedDHCPReservedIPAddresses(request, pdfDoc, responseOutputStream);
            } 
            // OSTypeIPAddresses:
            else if(reportName.equals("OSTypeIPAddresses"))
            {
                getAdvancedOSTypeIPAddressesReport(request, pdfDoc, responseOutputStream);
            } 
            // SwitchesByUsage SwitchView:
            else if(reportName.equals("SwitchesByUsage_SwitchView"))
            {
                getAdvancedSwitchesByUsage_SwitchView(request, pdfDoc, responseOutputStream);
            } 
            // SwitchesByUsage PortView:
            else if(reportName.equals("SwitchesByUsage_PortView"))
            {
                getAdvancedSwitchesByUsage_PortView(request, pdfDoc, responseOutputStream);
            } 
            // SwitchesByScheduler:
            else if(reportName.equals("SwitchesByScheduler"))
            {
                getAdvancedSwitchesByScheduler(request, pdfDoc, responseOutputStream);
            } 
            // SwitchesByVendor
            else if(reportName.equals("SwitchesByVendor"))
            {
                getAdvancedSwitchesByVendor(request, pdfDoc, responseOutputStream);
            } 
            // SwitchesByIfSpeed:
            else if(reportName.equals("SwitchesByIfSpeed"))
            {
                getAdvancedSwitchesByIfSpeed(request, pdfDoc, responseOutputStream);
            } 
            // SwitchesByIfType:
            else if(reportName.equals("SwitchesByIfType"))
            {
                getAdvancedSwitchesByIfType(request, pdfDoc, responseOutputStream);
            } 
            // DeviceWithVirtualIP:
            else if(reportName.equals("DeviceWithVirtualIP"))
            {
                getAdvancedDeviceWithVirtualIP(request, pdfDoc, responseOutputStream);
            } 
            // StackedPortDetails:
            else if(reportName.equals("StackedPortDetails"))
            {
                getAdvancedStackedPortDetails(request, pdfDoc, responseOutputStream);
            } 
            // AdministrativelyDisabledPorts:
            else if(reportName.equals("AdministrativelyDisabledPorts"))
            {
                getAdvancedAdministrativelyDisabledPorts(request, pdfDoc, responseOutputStream);
            } 
            // PortsByOperatoinStatus:
            else if(reportName.equals("PortsByOperatoinStatus"))
            {
                getAdvancedPortsByOperationStatus(request, pdfDoc, responseOutputStream);
            } 
            // connectedIPDetails:
            else if(reportName.equals("connectedIPDetails"))
            {
                getAdvancedConnectedIPDetailsReport(request, pdfDoc, responseOutputStream);
            }
            if (viewAs.equals("PDF"))
            {
                pdfUtilObject.addNewDisclaimerForPdf(pdfDoc, writerInstance);
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Exception occured in generatePDF() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        finally
        {
            if (pdfDoc != null)
            {
                pdfDoc.close();
            }
        }
    }
    
    public void generateReport(HttpServletRequest request, FileOutputStream fos, OutputStream responseOutputStream, String viewName)
    { 
        Document document = null;
        try
        {
            String reportName = request.getParameter("reportName");
            String viewAs = request.getParameter("viewAs");
            if (viewAs.equals("PDF"))
            {
                document = new Document(PageSize.A4);
                PdfWriter.getInstance(document, fos);
                startPDFDoc(document, request, viewName);
                document.add(getDummyTable());
            }
            //<--------------------- IPAM ReportNames : subnet view starts----------->
            if(reportName.equals("UnusedIPAddress_SubnetView") || reportName.equals("ReservedStaticIPAddress_SubnetView") || reportName.equals("IPUsageSummary_SubnetView"))
            {
                getIPAM_SubnetView(request, document, responseOutputStream, reportName);
            } 
            //<--------------------- IPAM ReportNames : subnet view ends ----------->
            //<--------------------- IPAM ReportNames : IPView Starts----------->
            else if(reportName.equals("UnusedIPAddress_IPView") || reportName.equals("ReservedStaticIPAddress_IPView") || reportName.equals("IPUsageSummary_IPView"))
            {
                getIPAM_IPView(request, document, responseOutputStream, reportName);
            } 
            //<--------------------- IPAM ReportNames :IPView ends ----------->
            // SwitchesByUsage SwitchView:
            else if(reportName.equals("SwitchesByUsage_SwitchView"))
            {
                getSwitchesByUsage_SwitchView(request, document, responseOutputStream);
            } 
            // SwitchesByUsage PortView:
            else if(reportName.equals("SwitchesByUsage_PortView"))
            {
                getSwitchesByUsage_PortView(request, document, responseOutputStream);
            } 
            // SwitchesByScheduler:
            else if(reportName.equals("SwitchesByScheduler"))
            {
                getSwitchesByScheduler(request, document, responseOutputStream);
            } 
            // SwitchesByVendor
            else if(reportName.equals("SwitchesByVendor"))
            {
                getSwitchesByVendor(request, document, responseOutputStream);
            } 
            // SwitchesByIfSpeed:
            else if(reportName.equals("SwitchesByIfSpeed"))
            {
                getSwitchesByIfSpeed(request, document, responseOutputStream);
            } 
            // SwitchesByIfType:
            else if(reportName.equals("SwitchesByIfType"))
            {
                getSwitchesByIfType(request, document, responseOutputStream);
            } 
            // DeviceWithVirtualIP:
            else if(reportName.equals("DeviceWithVirtualIP"))
            {
                getDeviceWithVirtualIP(request, document, responseOutputStream);
            } 
            // StackedPortDetails:
            else if(reportName.equals("StackedPortDetails"))
            {
                getStackedPortDetails(request, document, responseOutputStream);
            } 
            // AdministrativelyDisabledPorts:
            else if(reportName.equals("AdministrativelyDisabledPorts"))
            {
                getAdministrativelyDisabledPorts(request, document, responseOutputStream);
            } 
            // PortsByOperatoinStatus:
            else if(reportName.equals("PortsByOperatoinStatus"))
            {
                getPortsByOperatoinStatus(request, document, responseOutputStream);
            } 
            // DHCPReservedIPAddresses:
            else if(reportName.equals("DHCPReservedIPAddresses") || reportName.equals("DHCPLeasedIPAddresses"))
            {
                getDHCPReservedIPAddresses(request, document, responseOutputStream);
            } 
            // connectedIPDetails:
            else if(reportName.equals("connectedIPDetails"))
            {
                getConnectedIPDetailsReport(request, document, responseOutputStream);
            }
            // OSTypeIPAddressesReport:
            else if(reportName.equals("OSTypeIPAddresses"))
            {
                getOSTypeIPAddressesReport(request, document, responseOutputStream);
            } 
            if (viewAs.equals("PDF"))
            {
                endPDFDoc(document);
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Exception occured in generatePDF() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        finally
        {
            if (document != null)
            {
                document.close();
            }
        }
    }

    // Builds the ports-by-operational-status report, in CSV or PDF form,
    // from the request parameters and the database rows.
    private void getPortsByOperatoinStatus(HttpServletRequest request, Document document, OutputStream responseOutputStream) {

        String viewAs = request.getParameter("viewAs");
        String switchName = request.getParameter("switchName");
        String oprStatus = request.getParameter("oprStatus");
        String timePeriod = request.getParameter("timePeriod");
        String fromDate = request.getParameter("fromDate");
        String toDate = request.getParameter("toDate");
        request.getParameter("reportName");

        ArrayList<String> visibleColumns = new ArrayList<String>();
        HashMap visibleColumnsMap = new HashMap();

        logger.log(Level.INFO, "ReportsAPIUtil getPortsByOperatoinStatus(): switchName --> {0} oprStatus --> {1} timePeriod --> {2} fromDate --> {3} toDate --> {4}:: ", new Object[]{switchName, oprStatus, timePeriod, fromDate, toDate});

        Connection connection = null;
        DataSet dataset = null;

        try {

            PdfPTable devStatusTable = null;

            String headerData1 = I18nUtil.getMsg("opu.views.SWITCH_NAME");
            String headerData2 = I18nUtil.getMsg("opu.views.PORT");
            String headerData3 = I18nUtil.getMsg("jsp.commonstr.OperationStatus");
            String headerData4 = I18nUtil.getMsg("IfName");
            String headerData5 = I18nUtil.getMsg("opu.views.LAST_CHANGE_TIME");
            String headerData6 = I18nUtil.getMsg("opu.common.IF_ALIAS");
            String headerData7 = I18nUtil.getMsg("opu.views.TOTAL_UP_DOWN_TIME");
            String headerData8 = I18nUtil.getMsg("opu.views.IF_SPEED");
            String headerData9 = I18nUtil.getMsg("opu.views.IF_TYPE");
            String headerData10 = I18nUtil.getMsg("opu.views.IF_DESCR");

            String apiKey = request.getParameter("apiKey");
            Long userId = getUserId(apiKey);

            visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_PortsByOperationStatus");

            if (!visibleColumnsMap.isEmpty() && visibleColumnsMap != null) {

                JSONArray jsonArr = new JSONArray();

                jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_PortsByOperationStatus");

                for (int j = 0; j < jsonArr.length(); j++) {

                    visibleColumns.add(jsonArr.getString(j));
                }

            } else {

                String[] visibleColumn = {"switch-name", "connected-switch-port", "operational-status", "connected-port-ifname", "status-change-time", "connected-port-ifalias", "total-up-or-down-time", "connected-port-speed", "connected-port-iftype", "connected-port-ifdesc"};
                visibleColumns.addAll(Arrays.asList(visibleColumn));
            }

            String[] headerData = {headerData1, headerData2, headerData3, headerData4, headerData5, headerData6, headerData7, headerData8, headerData9, headerData10};
            String[] headerAttributes = {"switch-name", "connected-switch-port", "operational-status", "connected-port-ifname", "status-change-time", "connected-port-ifalias", "total-up-or-down-time", "connected-port-speed", "connected-port-iftype", "connected-port-ifdesc"};
            int[] widthSize = {20, 8, 14, 11, 20, 11, 20, 10, 10, 10};
            int noOfCol = visibleColumns.size();
            ArrayList visibleHeaderList = new ArrayList();
            int[] setW = new int[noOfCol];
            // Collect the visible header columns and their widths
            int j = 0;
            for (int i = 0; i < headerAttributes.length; i++) {

                if (visibleColumns.contains(headerAttributes[i])) {

                    visibleHeaderList.add(headerData[i]);
                    setW[j] = widthSize[i];
                    j++;
                }
            }

            if (viewAs.equals("CSV")) {
                generateCsvRow(visibleHeaderList, responseOutputStream);
            }

            if (viewAs.equals("PDF")) {

                PdfPTable devFilterTable = null;

                devFilterTable = getPdfPTable(5, 100, 0, 0, 1);
                int[] setWidth = {20, 20, 20, 20, 20};
                devFilterTable.setWidths(setWidth);

                String switch_name = "";
                String status = "";
                String period = "";

                if (!isNotNull(switchName)) {
                    switch_name = I18nUtil.getMsg("All");
                } else {
                    switch_name = switchName;
                }

                if (!isNotNull(oprStatus)) {
                    status = I18nUtil.getMsg("All");
                } else {
                    status = oprStatus;
                }

                if (!isNotNull(timePeriod)) {
                    period = I18nUtil.getMsg("All");
                } else if (isNotNull(timePeriod) && timePeriod.equals("cp")) {

                    period = fromDate + " - " + toDate;
                } else {
                    period = timePeriod.equals("lst1Week") ? I18nUtil.getMsg("opu.common.LAST_WEEKS", "1") : timePeriod.equals("lst2Week") ? I18nUtil.getMsg("opu.common.LAST_WEEKS", "2") : timePeriod.equals("lst3Week") ? I18nUtil.getMsg("opu.common.LAST_WEEKS", "3") : timePeriod.equals("lst1Month") ? I18nUtil.getMsg("opu.common.LAST_MONTHS", "1") : timePeriod.equals("lst2Month") ? I18nUtil.getMsg("opu.common.LAST_MONTHS", "2") : timePeriod.equals("lst3Month") ? I18nUtil.getMsg("opu.common.LAST_MONTHS", "3") : "";
                }

                PdfPCell cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell3 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.spm.SWITCH") + " " + switch_name, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                cell3.setHorizontalAlignment(Element.ALIGN_RIGHT);
                PdfPCell cell4 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.STATUS") + ": " + status, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
                PdfPCell cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("Time_Period") + ": " + period, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);

                devFilterTable.addCell(cell1);
                devFilterTable.addCell(cell2);
                devFilterTable.addCell(cell3);
                devFilterTable.addCell(cell4);
                devFilterTable.addCell(cell5);

                document.add(devFilterTable);
                document.add(getDummyTable());

                devStatusTable = getPdfPTable(noOfCol, 100, 0, 0, 1);

                int sumOfWidth = Arrays.stream(setW).sum();
                if (sumOfWidth < 134) {
                    int widthSizeBalance = (134 - sumOfWidth) / noOfCol;
                    Arrays.setAll(setW, i -> setW[i] + widthSizeBalance);
                }

                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                devStatusTable = generatePdfHeaderRow(visibleHeaderList, devStatusTable);
            }

            SelectQuery selectQuery = getPortsByOperationalStatusSelectQuery(request);
            OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
            opuscopeuser.addSPMSwitchJoin(selectQuery);
            String sqlString = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlString, null);
            int rowCount = tableModel.getRowCount();
            int datasetSize = 1;
            if (rowCount <= 0) {
                datasetSize = 0;
            }

            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);

            while (dataset.next()) {

                String rowData1 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SPMINPUTCONFIG.SWITCHNAME"));
                String rowData2 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.PORTNO"));
                String rowData3 = getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.OPERATIONALSTATUS")), "SwitchPort_OPERATIONALSTATUS");
                String rowData4 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.IFNAME"));
                String rowData5 = IPAMAPIUtil.getCorrectDate(IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.LAST_CHANGE_TIME")));
                String rowData6 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.IFALIASNAME"));

                Object portDownTime = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.LAST_CHANGE_TIME"));
                String downTime = "";
                if (isNotNull(portDownTime.toString())) {
                    DaysHoursMinutesSecs days = new DaysHoursMinutesSecs(portDownTime.toString());
                    downTime = days.getTotalDownTime();
                }

                String rowData7 = downTime;
                String rowData8 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.BAUDRATE"));
                String rowData9 = getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFTYPE")), "IFTYPE");
                String rowData10 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFDESCR"));
                String[] rowData = {rowData1, rowData2, rowData3, rowData4, rowData5, rowData6, rowData7, rowData8, rowData9, rowData10};
                String[] rowAttributes = {"switch-name", "connected-switch-port", "operational-status", "connected-port-ifname", "status-change-time", "connected-port-ifalias", "total-up-or-down-time", "connected-port-speed", "connected-port-iftype", "connected-port-ifdesc"};
                ArrayList visibleRowList = new ArrayList();

                // Keep only the row values whose columns are visible
                for (int i = 0; i < rowAttributes.length; i++) {

                    if (visibleColumns.contains(rowAttributes[i])) {
                        visibleRowList.add(rowData[i]);
                    }

                }

                if (viewAs.equals("CSV")) {
                    generateCsvRow(visibleRowList, responseOutputStream);
                }
                if (viewAs.equals("PDF")) {
                    devStatusTable = generatePdfRow(visibleRowList, devStatusTable);

                }
            }

            if (viewAs.equals("PDF")) {

                document.add(devStatusTable);
                document.add(getDummyTable());
                String nodatamessage = (datasetSize == 0) ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));

            }

        } catch (SQLException ex) {
            logger.log(Level.WARNING, " getPortsByOperatoinStatus() :: SQLException :: {0}", ex);
            ex.printStackTrace();
        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING, " getPortsByOperatoinStatus() :: QueryConstructionException :: {0}", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            logger.log(Level.WARNING, " getPortsByOperatoinStatus() :: Exception :: {0}", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getPortsByOperatoinStatus() SQLException :: dataset.close {0}", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getPortsByOperatoinStatus() SQLException :: connection.close {0}", ex);
                    ex.printStackTrace();
                }
            }
        }
    }
	
	private void getAdministrativelyDisabledPorts(HttpServletRequest request, Document document,OutputStream responseOutputStream) {
    	String switchName = request.getParameter("switchName");
    	String viewAs = request.getParameter("viewAs");
    	request.getParameter("reportName");
    	ArrayList<String> visibleColumns = new ArrayList<String>();
		HashMap visibleColumnsMap = new HashMap();
		Connection connection = null;
		DataSet dataset = null;
        try{
        	//Start of Export-A-Report
			PdfPTable devStatusTable = null;
			 String headerData1=I18nUtil.getMsg("opu.views.SWITCH_NAME"),headerData2 = I18nUtil.getMsg("opu.views.PORT"),
					headerData3 = I18nUtil.getMsg("opu.views.ADMIN_STATUS"), headerData4 = I18nUtil.getMsg("IfName"),
					headerData5 = I18nUtil.getMsg("opu.common.IF_ALIAS"), headerData6 = I18nUtil.getMsg("opu.views.IF_SPEED"),
					headerData7 = I18nUtil.getMsg("opu.views.IF_TYPE"), headerData8 = I18nUtil.getMsg("opu.views.IF_DESCR");
            //Column Preferences 
			String apiKey = request.getParameter("apiKey");
			Long userId = getUserId(apiKey);
			visibleColumnsMap = getColumnsIfExist(userId,"OpUtils_Reports_AdministrativelyDisablePorts");
			if(!visibleColumnsMap.isEmpty() && visibleColumnsMap != null ){
				JSONArray jsonArr = new JSONArray();
				jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_AdministrativelyDisablePorts");
				for(int j = 0;j<jsonArr.length();j++){
					visibleColumns.add(jsonArr.getString(j));
				}
			}else{
				String[] visibleColumn = {"switch-name", "connected-switch-port", "admin-status","connected-port-ifname", "connected-port-ifalias", "connected-port-speed", "connected-port-iftype", "connected-port-ifdesc"};
				visibleColumns.addAll(Arrays.asList(visibleColumn)); 
			}
            //Preparing Visible Columns List
            ArrayList visibleHeaderList = new ArrayList();
            String[] headerData = {headerData1, headerData2, headerData3, headerData4, headerData5, headerData6, headerData7, headerData8};
            String[] headerAttributes = {"switch-name", "connected-switch-port", "admin-status","connected-port-ifname", "connected-port-ifalias", "connected-port-speed", "connected-port-iftype", "connected-port-ifdesc"};
			int widthSize[] = { 20,10, 10, 15, 15,15,15,15};
            int noOfCol = visibleColumns.size();
            int setW[] = new int[noOfCol];
            int j = 0;
            for( int i=0 ; i < headerAttributes.length; i++){
            	if(visibleColumns.contains(headerAttributes[i])){
					visibleHeaderList.add(headerData[i]);
					setW[j] = widthSize[i];
					j++;
            	}
			}
            
            if(viewAs.equals("CSV")){
            	/*CSV File generation of header row*/
            	generateCsvRow(visibleHeaderList, responseOutputStream);
            }
            
            if(viewAs.equals("PDF")){
            	// Displaying Filter parameters in PDF file
    			PdfPTable devFilterTable = null;
    			devFilterTable = getPdfPTable(5, 100, 0, 0, 1);
    			int setWidth[] = { 20,20,20,20,20};
    			devFilterTable.setWidths(setWidth);
					String switch_name = "";
					if(!isNotNull(switchName)){ 
						switch_name = I18nUtil.getMsg("All"); 
					}else{ switch_name = switchName; }
					
    				PdfPCell cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE,Color.WHITE, 0, 0);
    				PdfPCell cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE,Color.WHITE, 0, 0);
    				PdfPCell cell3 = getPdfPCell(new Phrase("", filterFont), Color.WHITE,Color.WHITE, 0, 0);
    				PdfPCell cell4 = getPdfPCell(new Phrase("", filterFont), Color.WHITE,Color.WHITE, 0, 0);
    				PdfPCell cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.spm.SWITCH") + switch_name, filterFont),Color.WHITE,Color.WHITE, 0, 0);
    				cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
    				
    				devFilterTable.addCell(cell1);
    				devFilterTable.addCell(cell2);
    				devFilterTable.addCell(cell3);
    				devFilterTable.addCell(cell4);
    				devFilterTable.addCell(cell5);
    				document.add(devFilterTable);
    			
    				document.add(getDummyTable());
            	
		//Creating table and headings for PDF
		devStatusTable = getPdfPTable(noOfCol, 100, 0, 0, 1);
		
		int sumOfWidth = Arrays.stream(setW).sum();
		if(sumOfWidth<115){
		int widthSizeBalance = (115-sumOfWidth)/noOfCol;
		
		Arrays.setAll(setW,i-> setW[i]+widthSizeBalance);
		}
		
		devStatusTable.setWidths(setW);
		devStatusTable.getDefaultCell().setBorderColor(repborder);
		
		//Generating pdf header row
		devStatusTable = generatePdfHeaderRow(visibleHeaderList, devStatusTable);
            }
            
            SelectQuery selectQuery = getAdministrativelyDisabledPortsSelectQuery(request);
            String sqlString = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlString, null); 
            int rowCount = tableModel.getRowCount(); 
            int datasetSize = 1;
            if(rowCount<=0){ datasetSize =0; }
            
            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            while (dataset.next()) {
            	String rowData1 = IPAMAPIUtil.getNullCheck(""+dataset.getValue("SPMINPUTCONFIG."+"SWITCHNAME"));
            	String rowData2 = IPAMAPIUtil.getNullCheck(""+dataset.getValue("SWITCHPORT.PORTNO"));
                String rowData3 = IPAMAPIUtil.getNullCheck(""+dataset.getValue("SWITCHPORT.ADMINSTATUS"));
                rowData3 = getI18NKeyFromIntegerCategorySet(rowData3,"SwitchPort_OPERATIONALSTATUS");
                String rowData4 = IPAMAPIUtil.getNullCheck(""+dataset.getValue("SWITCHPORT.IFNAME"));
                String rowData5 = IPAMAPIUtil.getNullCheck(""+dataset.getValue("SWITCHPORT.IFALIASNAME"));
                String rowData6 = IPAMAPIUtil.getNullCheck(""+dataset.getValue("OPUTILSSNMPINTERFACE.BAUDRATE"));
                String rowData7 = IPAMAPIUtil.getNullCheck(""+dataset.getValue("OPUTILSSNMPINTERFACE.IFTYPE"));
                rowData7 = getI18NKeyFromIntegerCategorySet(rowData7,"IFTYPE");
                String rowData8 = IPAMAPIUtil.getNullCheck(""+dataset.getValue("OPUTILSSNMPINTERFACE.IFDESCR"));
            
                String rowData[] = { rowData1, rowData2, rowData3, rowData4, rowData5, rowData6, rowData7, rowData8 };
				ArrayList visibleRowList = new ArrayList();
				String rowAttributes[] = {"switch-name", "connected-switch-port", "admin-status","connected-port-ifname", "connected-port-ifalias", "connected-port-speed", "connected-port-iftype", "connected-port-ifdesc"};
				for( int i=0 ; i < rowAttributes.length; i++){
					if(visibleColumns.contains(rowAttributes[i])){
						visibleRowList.add(rowData[i]);
					}
				}
				if(viewAs.equals("CSV")){
	            	/*CSV File generation of data row*/
	            	generateCsvRow(visibleRowList, responseOutputStream);
	            }
	            if(viewAs.equals("PDF")){
	            	devStatusTable = generatePdfRow(visibleRowList, devStatusTable);
	            }
            }
                        	//Adding Table to Pdf
        	if(viewAs.equals("PDF")){
        		document.add(devStatusTable);
        		document.add(getDummyTable());
        		String nodatamessage = datasetSize==0 ?  I18nUtil.getMsg("Nodata") : "";
        		document.add(getBottomTable(nodatamessage));
        	}
        }catch (SQLException ex) {
        		logger.log(Level.WARNING," getAdministrativelyDisabledPorts() :: SQLException :: {0}", ex);
        		ex.printStackTrace();
        	}
        	catch (QueryConstructionException ex) {
        		logger.log(Level.WARNING," getAdministrativelyDisabledPorts() :: QueryConstructionException :: {0}", ex);
        		ex.printStackTrace();
        	}
        	catch (Exception ex) {
        		logger.log(Level.WARNING," getAdministrativelyDisabledPorts() :: Exception :: {0}", ex);
        		ex.printStackTrace();
        	}
        	finally{
				if (dataset != null) {
					try {
						dataset.close();
					} 
					catch (SQLException ex) {
						logger.log(Level.WARNING," getAdministrativelyDisabledPorts() SQLException :: dataset.close {0}",ex);
						ex.printStackTrace();
					}
				}
				if (connection != null) {
					try {
						connection.close();
					} 
					catch (SQLException ex) {
						logger.log(Level.WARNING," getAdministrativelyDisabledPorts() SQLException :: connection.close {0}",ex);
						ex.printStackTrace();
					}
				}
			}
    }
    

    private void getStackedPortDetails(HttpServletRequest request, Document document, OutputStream responseOutputStream) {

        String viewAs = request.getParameter("viewAs");
        request.getParameter("reportName");
        ArrayList<String> visibleColumns = new ArrayList<>();
        HashMap visibleColumnsMap = new HashMap<>();

        Connection connection = null;
        DataSet dataset = null;
        try {

            PdfPTable devStatusTable = null;

            final String headerData1 = I18nUtil.getMsg("opu.views.SWITCH_NAME");
            final String headerData2 = I18nUtil.getMsg("opu.views.PORT");

            final String headerData3 = I18nUtil.getMsg("opu.views.IFINDEX");

            final String headerData4 = I18nUtil.getMsg("IfName");

            final String headerData5 = I18nUtil.getMsg("opu.common.IF_ALIAS");
            final String headerData6 = I18nUtil.getMsg("opu.views.IF_SPEED");
            final String headerData7 = I18nUtil.getMsg("opu.views.IF_TYPE");
            final String headerData8 = I18nUtil.getMsg("opu.views.IF_DESCR");

            String apiKey = request.getParameter("apiKey");
            Long userId = getUserId(apiKey);

            visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_StackedPorts");

            if (visibleColumnsMap.isEmpty() || visibleColumnsMap == null) {
                String[] visibleColumn = {"switch-name", "connected-switch-port", "connected-port-ifindex", "connected-port-ifname", "connected-port-ifalias", "connected-port-speed", "connected-port-iftype", "connected-port-ifdesc"};
                visibleColumns.addAll(Arrays.asList(visibleColumn));
            } else {
                JSONArray jsonArr = new JSONArray();
                jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_StackedPorts");
                for (int j = 0; j < jsonArr.length(); j++) {
                    visibleColumns.add(jsonArr.getString(j));
                }
            }

            //Bulding Header
            ArrayList visibleHeaderList = new ArrayList();
            String[] headerData = new String[]{headerData1, headerData2, headerData3, headerData4, headerData5, headerData6, headerData7, headerData8};
            String[] headerAttributes = new String[]{"switch-name", "connected-switch-port", "connected-port-ifindex", "connected-port-ifname", "connected-port-ifalias", "connected-port-speed", "connected-port-iftype", "connected-port-ifdesc"};

            int[] widthSize = new int[]{20, 10, 10, 15, 15, 15, 15, 15};

            int noOfCol = visibleColumns.size();
            int[] setW = new int[noOfCol];

            int j = 0;
            for (int i = 0; i < headerAttributes.length; i++) {
                if (visibleColumns.contains(headerAttributes[i])) {
                    visibleHeaderList.add(headerData[i]);
                    setW[j] = widthSize[i];
                    j++;
                }
            }

            if (viewAs.equals("CSV")) {
                generateCsvRow(visibleHeaderList, responseOutputStream);
            }

            if (viewAs.equals("PDF")) {
                devStatusTable = getPdfPTable(noOfCol, 100, 0, 0, 1);

                int sumOfWidth = Arrays.stream(setW).sum();
                if (sumOfWidth < 115) {
                    int widthSizeBalance = (115 - sumOfWidth) / noOfCol;
                    Arrays.setAll(setW, i -> setW[i] + widthSizeBalance);
                }
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                devStatusTable = generatePdfHeaderRow(visibleHeaderList, devStatusTable);
            }

            //Getting table model to check whether any data origniates
            SelectQuery selectQuery = ReportsAPIGetQuery.getStackedPortDetails();
            OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();

            opuscopeuser.addSPMSwitchJoin(selectQuery);

            String sqlString = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlString, null);

            int rowCount = tableModel.getRowCount();

            int datasetSize = 1;
            if (rowCount <= 0) {
                datasetSize = 0;
            }

            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);

            while (dataset.next()) {
                String rowData1 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SPMINPUTCONFIG.SWITCHNAME"));
                String rowData2 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.PORTNO"));
                String rowData3 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFINDEX"));
                String rowData4 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.IFNAME"));
                String rowData5 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.IFALIASNAME"));
                String rowData6 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.BAUDRATE"));
                String rowData7 = getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFTYPE")), "IFTYPE");
                String rowData8 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFDESCR"));

                String row[] = new String[]{rowData1, rowData2, rowData3, rowData4, rowData5, rowData6, rowData7, rowData8};

                String rowAttributes[] = new String[]{"switch-name", "connected-switch-port", "connected-port-ifindex", "connected-port-ifname", "connected-port-ifalias", "connected-port-speed", "connected-port-iftype", "connected-port-ifdesc"};

                ArrayList visibleRowList = new ArrayList();

                for (int i = 0; i < rowAttributes.length; i++) {

                    if (visibleColumns.contains(rowAttributes[i])) {
                        visibleRowList.add(row[i]);
                    }
                }

                if (viewAs.equals("CSV")) {
                    generateCsvRow(visibleRowList, responseOutputStream);
                }

                if (viewAs.equals("PDF")) {
                    devStatusTable = generatePdfRow(visibleRowList, devStatusTable);
                }
            }

            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(getDummyTable());

                String nodatamessage = datasetSize == 0 ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }

        } catch (SQLException ex) {
            logger.log(Level.WARNING, " getStackedPortDetails() :: SQLException :: {0}", ex);
            ex.printStackTrace();
        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING, " getStackedPortDetails() :: QueryConstructionException :: {0}", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            logger.log(Level.WARNING, " getStackedPortDetails() :: Exception :: {0}", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getStackedPortDetails() SQLException :: dataset.close {0}", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getStackedPortDetails() SQLException :: connection.close {0}", ex);
                    ex.printStackTrace();
                }
            }
        }
    }

    private void getDeviceWithVirtualIP(HttpServletRequest request, Document document, OutputStream responseOutputStream) {

        String viewAs = request.getParameter("viewAs");
        request.getParameter("reportName");
        ArrayList<String> visibleColumns = new ArrayList<>();
        HashMap visibleColumnsMap = new HashMap<>();

        Connection connection = null;
        DataSet dataset = null;
        try {

            PdfPTable devStatusTable = null;

            final String headerData1 = I18nUtil.getMsg("opu.views.SWITCH_NAME");
            final String headerData2 = I18nUtil.getMsg("opu.views.PORT");

            final String headerData3 = I18nUtil.getMsg("IfName");

            final String headerData4 = I18nUtil.getMsg("opu.views.IP_ADDRESS");

            final String headerData5 = I18nUtil.getMsg("opu.views.MAC_ADDRESS");
            final String headerData6 = I18nUtil.getMsg("opu.views.DNS_NAME");
            final String headerData7 = I18nUtil.getMsg("opu.views.DEVICE_TYPE");

            String apiKey = request.getParameter("apiKey");
            Long userId = getUserId(apiKey);

            visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_VirtualIPDevices");

            if (visibleColumnsMap.isEmpty() || visibleColumnsMap == null) {
                String[] visibleColumn = {"switch-name", "connected-switch-port", "connected-port-ifname", "ip-address", "mac-address", "ip-to-dns", "device-type"};
                visibleColumns.addAll(Arrays.asList(visibleColumn));
            } else {
                JSONArray jsonArr = new JSONArray();
                jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_VirtualIPDevices");
                for (int j = 0; j < jsonArr.length(); j++) {
                    visibleColumns.add(jsonArr.getString(j));
                }
            }

            //Bulding Header
            ArrayList visibleHeaderList = new ArrayList();
            String[] headerData = new String[]{headerData1, headerData2, headerData3, headerData4, headerData5, headerData6, headerData7};
            String[] headerAttributes = new String[]{"switch-name", "connected-switch-port", "connected-port-ifname", "ip-address", "mac-address", "ip-to-dns", "device-type"};

            int[] widthSize = new int[]{20, 10, 20, 20, 20, 20, 20};

            int noOfCol = visibleColumns.size();
            int[] setW = new int[noOfCol];

            int j = 0;
            for (int i = 0; i < headerAttributes.length; i++) {
                if (visibleColumns.contains(headerAttributes[i])) {
                    visibleHeaderList.add(headerData[i]);
                    setW[j] = widthSize[i];
                    j++;
                }
            }

            if (viewAs.equals("CSV")) {
                generateCsvRow(visibleHeaderList, responseOutputStream);
            }

            if (viewAs.equals("PDF")) {
                devStatusTable = getPdfPTable(noOfCol, 100, 0, 0, 1);

                int sumOfWidth = Arrays.stream(setW).sum();
                if (sumOfWidth < 130) {
                    int widthSizeBalance = (130 - sumOfWidth) / noOfCol;
                    Arrays.setAll(setW, i -> setW[i] + widthSizeBalance);
                }
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                devStatusTable = generatePdfHeaderRow(visibleHeaderList, devStatusTable);
            }

            //Getting table model to check whether any data origniates
            SelectQuery selectQuery = ReportsAPIGetQuery.getSwitchesWithVirtualIp();
            OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();

            opuscopeuser.addSPMSwitchJoin(selectQuery);

            String sqlString = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlString, null);

            int rowCount = tableModel.getRowCount();

            int datasetSize = 1;
            if (rowCount <= 0) {
                datasetSize = 0;
            }

            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);

            while (dataset.next()) {
                String rowData1 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SPMINPUTCONFIG.SWITCHNAME"));
                String rowData2 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.PORTNO"));
                String rowData3 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.IFNAME"));
                String rowData4 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("IPRESOURCES.IPADDRESS"));
                String rowData5 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("IPRESOURCES.MACADDRESS"));
                String rowData6 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("IPRESOURCES.DNSNAME"));
                String rowData7 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("OIDDATA.BASE_TYPE"));
                IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFDESCR"));

                String row[] = new String[]{rowData1, rowData2, rowData3, rowData4, rowData5, rowData6, rowData7};

                String rowAttributes[] = new String[]{"switch-name", "connected-switch-port", "connected-port-ifname", "ip-address", "mac-address", "ip-to-dns", "device-type"};

                ArrayList visibleRowList = new ArrayList();

                for (int i = 0; i < rowAttributes.length; i++) {

                    if (visibleColumns.contains(rowAttributes[i])) {
                        visibleRowList.add(row[i]);
                    }
                }

                if (viewAs.equals("CSV")) {
                    generateCsvRow(visibleRowList, responseOutputStream);
                }

                if (viewAs.equals("PDF")) {
                    devStatusTable = generatePdfRow(visibleRowList, devStatusTable);
                }
            }

            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(getDummyTable());

                String nodatamessage = datasetSize == 0 ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }

        } catch (SQLException ex) {
            logger.log(Level.WARNING, " getDeviceWithVirtualIP() :: SQLException :: {0}", ex);
            ex.printStackTrace();
        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING, " getDeviceWithVirtualIP() :: QueryConstructionException :: {0}", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            logger.log(Level.WARNING, " getDeviceWithVirtualIP() :: Exception :: {0}", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getDeviceWithVirtualIP() SQLException :: dataset.close {0}", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getDeviceWithVirtualIP() SQLException :: connection.close {0}", ex);
                    ex.printStackTrace();
                }
            }
        }
    }

	// Writes the switches-by-interface-type report as CSV or PDF, limited to the user's visible columns.
	private void getSwitchesByIfType(HttpServletRequest request, Document document, OutputStream responseOutputStream) {
		String viewAs = request.getParameter("viewAs");
		request.getParameter("reportName");
		String ifType = request.getParameter("ifType");
		ArrayList<String> visibleColumns = new ArrayList<>();
		HashMap visibleColumnsMap = new HashMap<>();
		Connection connection = null;
		DataSet dataset = null;
		try {
			PdfPTable devStatusTable = null;
			String headerData1 = I18nUtil.getMsg("opu.views.SWITCH_NAME");
			String headerData2 = I18nUtil.getMsg("opu.views.IF_TYPE");
			String headerData3 = I18nUtil.getMsg("opu.views.PORT_COUNT");
			String headerData4 = I18nUtil.getMsg("opu.views.PERCENTAGE");
			String apiKey = request.getParameter("apiKey");
			Long userId = getUserId(apiKey);
			if (isNotNull(ifType)) {
				visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_SwitchViewByIfType");
			} else {
				visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_ifTypeView");
			}
			String headerData[] = new String[]{};
			String headerAttributes[] = new String[]{};
			if (visibleColumnsMap.isEmpty() || visibleColumnsMap == null) {
				String visibleColumn[] = {"connected-port-iftype", "ifIndexCount", "port-used"};
				visibleColumns.addAll(Arrays.asList(visibleColumn));
				headerData = new String[]{headerData2, headerData3, headerData4};
				headerAttributes = new String[]{"connected-port-iftype", "ifIndexCount", "port-used"};
			} else {
				JSONArray jsonArr = new JSONArray();
				if (isNotNull(ifType)) {
					jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchViewByIfType");
				} else {
					jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_ifTypeView");
				}
				for (int j = 0; j < jsonArr.length(); j++) {
					visibleColumns.add(jsonArr.getString(j));
				}
				headerData = new String[]{headerData1, headerData2, headerData3, headerData4};
				headerAttributes = new String[]{"switch-name", "connected-port-iftype", "ifIndexCount", "port-used"};
			}
			ArrayList visibleHeaderList = new ArrayList<>();
			int widthSize[] = {20, 20, 20, 20};
			int noOfCol = visibleColumns.size();
			int setW[] = new int[noOfCol];
			int j = 0;
			for (int i = 0; i < headerAttributes.length; i++) {
				if (visibleColumns.contains(headerAttributes[i])) {
					visibleHeaderList.add(headerData[i]);
					setW[j] = widthSize[i];
					j++;
				}
			}
			if (viewAs.equals("CSV")) {
				generateCsvRow(visibleHeaderList, responseOutputStream);
			}
			if (viewAs.equals("PDF")) {
				devStatusTable = getPdfPTable(noOfCol, 100, 0, 0, 1);
				int sumOfWidth = Arrays.stream(setW).sum();
				if (sumOfWidth < 60) {
					int widthSizeBalance = (60 - sumOfWidth) / noOfCol;
					Arrays.setAll(setW, k -> setW[k] + widthSizeBalance);
				}
				devStatusTable.setWidths(setW);
				devStatusTable.getDefaultCell().setBorderColor(repborder);
				devStatusTable = generatePdfHeaderRow(visibleHeaderList, devStatusTable);

			}
			SelectQuery selectQuery = ReportsAPIGetQuery.getSwitchesByIfType(ifType);
			OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
			String sqlString = RelationalAPI.getInstance().getSelectSQL(selectQuery);
			Long totalPortCount = 0l;
			int rowCount = 0;
			TableModel tableModel = null;
			if (isNotNull(ifType)) {
				SelectQuery switchViewSelQuery = ReportsAPIGetQuery.getSwitchesByIfType(null);
				switchViewSelQuery = opuscopeuser.addSPMSwitchJoin(switchViewSelQuery);
				String switchViewSqlStr = RelationalAPI.getInstance().getSelectSQL(switchViewSelQuery);
				tableModel = SQLQueryAPI.getAsTableModel(switchViewSqlStr, null);
				rowCount = tableModel.getRowCount();
				totalPortCount = 0l;
				for (int i = 0; i < rowCount; i++) {
					Long portCount = new Long(tableModel.getValueAt(i, 1).toString());
					if (portCount != null) {
						totalPortCount += portCount;
					}
				}
			} else {
				tableModel = SQLQueryAPI.getAsTableModel(sqlString, null);
				rowCount = tableModel.getRowCount();
				totalPortCount = 0l;
				for (int i = 0; i < rowCount; i++) {
					Long portCount = new Long(tableModel.getValueAt(i, 1).toString());
					if (portCount != null) {
						totalPortCount += portCount;
					}
				}
			}
			int datasetSize = 1;
			if (rowCount <= 0) {
				datasetSize = 0;
			}
			connection = RelationalAPI.getInstance().getConnection();
			selectQuery = opuscopeuser.addSPMSwitchJoin(selectQuery);
			dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
			while (dataset.next()) {
				String rowData[] = new String[]{};
				String rowAttributes[] = new String[]{};
				if (isNotNull(ifType)) {
					String rowData1 = IPAMAPIUtil.getNullCheck(dataset.getValue("SPMINPUTCONFIG.SWITCHNAME") + "");
					String rowData2 = getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck(dataset.getValue("OPUTILSSNMPINTERFACE.IFTYPE") + ""), "IFTYPE");
					String rowData3 = IPAMAPIUtil.getNullCheck(dataset.getValue("ifIypeCount") + "");
					String rowData4 = getUtilization(((Integer) dataset.getValue("ifIypeCount")).intValue(), totalPortCount);
					rowData = new String[]{rowData1, rowData2, rowData3, rowData4};
					rowAttributes = new String[]{"switch-name", "connected-port-iftype", "ifIndexCount", "port-used"};
				} else {
					String rowData1 = getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck(dataset.getValue("OPUTILSSNMPINTERFACE.IFTYPE") + ""), "IFTYPE");
					String rowData2 = IPAMAPIUtil.getNullCheck(dataset.getValue("ifIypeCount") + "");
					String rowData3 = getUtilization(((Integer) dataset.getValue("ifIypeCount")).intValue(), totalPortCount);
					rowData = new String[]{rowData1, rowData2, rowData3};
					rowAttributes = new String[]{"connected-port-iftype", "ifIndexCount", "port-used"};
				}
				ArrayList visibleRowList = new ArrayList<>();
				for (int i = 0; i < rowAttributes.length; i++) {
					if (visibleColumns.contains(rowAttributes[i])) {
						visibleRowList.add(rowData[i]);
					}
				}
				if (viewAs.equals("CSV")) {
					generateCsvRow(visibleRowList, responseOutputStream);
				}
				if (viewAs.equals("PDF")) {
					devStatusTable = generatePdfRow(visibleRowList, devStatusTable);
				}
			}
			if (viewAs.equals("PDF")) {
				document.add(devStatusTable);
				document.add(getDummyTable());
				String nodatamessage = "";
				if (datasetSize == 0) {
					nodatamessage = I18nUtil.getMsg("Nodata");
				}
				document.add(getBottomTable(nodatamessage));
			}
		} catch (SQLException ex) {
			logger.log(Level.WARNING, " getSwitchesByIfType() :: SQLException :: {0}", ex);
			ex.printStackTrace();
		} catch (QueryConstructionException ex) {
			logger.log(Level.WARNING, " getSwitchesByIfType() :: QueryConstructionException :: {0}", ex);
			ex.printStackTrace();
		} catch (Exception ex) {
			logger.log(Level.WARNING, " getSwitchesByIfType() :: Exception :: {0}", ex);
			ex.printStackTrace();
		} finally {
			if (dataset != null) {
				try {
					dataset.close();
				} catch (SQLException ex) {
					logger.log(Level.WARNING, " getSwitchesByIfType() SQLException :: dataset.close {0}", ex);
					ex.printStackTrace();
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException ex) {
					logger.log(Level.WARNING, " getSwitchesByIfType() SQLException :: connection.close {0}", ex);
					ex.printStackTrace();
				}
			}
		}

	}

    private void getSwitchesByIfSpeed(HttpServletRequest request, Document document, OutputStream responseOutputStream) {
        String viewAs = request.getParameter("viewAs");
        request.getParameter("reportName");
        String iFSpeed = request.getParameter("ifSpeed");
        ArrayList<String> visibleColumns = new ArrayList();
        java.util.HashMap visibleColumnsMap = new java.util.HashMap();
        Connection connection = null;
        DataSet dataset = null;
        try {
        PdfPTable devStatusTable = null;
        String headerData1 = I18nUtil.getMsg("opu.views.SWITCH_NAME");
        String headerData2 = I18nUtil.getMsg("opu.views.IF_SPEED");
        String headerData3 = I18nUtil.getMsg("opu.views.PORT_COUNT");
        String headerData4 = I18nUtil.getMsg("opu.views.PERCENTAGE");
    	String apiKey = request.getParameter("apiKey");
        Long userId = getUserId(apiKey);
        if(isNotNull(iFSpeed)) {
        visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_SwitchesByIfSpeed");
        }else{
        visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_ifSpeedView");
        }
        

        String[] headerData = {}, headerAttributes = {};
        if (visibleColumnsMap.isEmpty() || visibleColumnsMap == null) {
            String[] visibleColumn = {"connected-port-baudrate", "ifIndexCount", "port-used"};
            visibleColumns.addAll(Arrays.asList(visibleColumn));
            headerData = new String[]{headerData2, headerData3, headerData4};
            headerAttributes = new String[]{"connected-port-baudrate", "ifIndexCount", "port-used"};
        } else {
                JSONArray jsonArr = new JSONArray();
                if(isNotNull(iFSpeed)) {
            jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchesByIfSpeed");
                }else{
                jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_ifSpeedView");
                }
            for (int j = 0; j < jsonArr.length(); j++) {
                visibleColumns.add(jsonArr.getString(j));
            }
            headerData = new String[]{headerData1, headerData2, headerData3, headerData4};
            headerAttributes = new String[]{"switch-name", "connected-port-baudrate", "ifIndexCount", "port-used"};
        }
        

        ArrayList visibleHeaderList = new ArrayList();
        int[] widthSize = {20, 20, 20, 20};
        int noOfCol = visibleColumns.size(), i, j;
        int[] setW = new int[noOfCol];
        
        j = 0;
        for (i = 0; i < headerAttributes.length; i++) {
            if (visibleColumns.contains(headerAttributes[i])) {
                visibleHeaderList.add(headerData[i]);
                setW[j] = widthSize[i];
                j++;
            }
        }      
            if (viewAs.equals("CSV")) {
                generateCsvRow(visibleHeaderList, responseOutputStream);
            }
            if (viewAs.equals("PDF")) {
                devStatusTable = getPdfPTable(noOfCol,100, 0, 0,1);
                int sumOfWidth = Arrays.stream(setW).sum();
                if (sumOfWidth < 60) {
                    int widthSizeBalance = (60 - sumOfWidth) / noOfCol;
                    Arrays.setAll(setW, k -> setW[k] + widthSizeBalance);
                }
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                devStatusTable= generatePdfHeaderRow(visibleHeaderList, devStatusTable);
            }
    
            TableModel tableModel = null;
            OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
            SelectQuery selectQuery= ReportsAPIGetQuery.getSwitchesByIfSpeed(iFSpeed);
            String sqlString = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            int rowCount = 0;
            long totalPortCount;
            if(isNotNull(iFSpeed)){
                SelectQuery switchViewSelQuery = ReportsAPIGetQuery.getSwitchesByIfSpeed(null);
                switchViewSelQuery = opuscopeuser.addSPMSwitchJoin(switchViewSelQuery);
            	String switchViewSqlStr = RelationalAPI.getInstance().getSelectSQL(switchViewSelQuery);
            	tableModel = SQLQueryAPI.getAsTableModel(switchViewSqlStr, null);
            	rowCount = tableModel.getRowCount();
            	
            	totalPortCount = 0L;
            	for (i = 0; i < rowCount; i++) {
                	Long portCount = new Long(tableModel.getValueAt(i, 1).toString());
                	if (portCount != null) {
                		totalPortCount = totalPortCount + portCount;
                	}
            	}
            }else{
	            tableModel = SQLQueryAPI.getAsTableModel(sqlString, null);
	            rowCount = tableModel.getRowCount();
	
	            totalPortCount = 0L;
	            for (i = 0; i < rowCount; i++) {
	                Long portCount = new Long(tableModel.getValueAt(i, 1).toString());
	                if (portCount != null) {
	                    totalPortCount = totalPortCount + portCount;
	                }
	            }
            }
            int datasetSize = 1;
            if(rowCount<=0){
            	datasetSize = 0;
            }
           connection = RelationalAPI.getInstance().getConnection();
            opuscopeuser.addSPMSwitchJoin(selectQuery);
           dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
           while (dataset.next()) {
                    String[] rowData = {}, rowAttributes = {};
                if(isNotNull(iFSpeed)){
                    String rowData1 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SPMINPUTCONFIG.SWITCHNAME"));
                    String rowData2 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.BAUDRATE"));
                    String rowData3 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("ifIndexCount"));
                    String rowData4 = getUtilization(((Integer) dataset.getValue("ifIndexCount")), totalPortCount);
                    rowData = new String[]{rowData1, rowData2, rowData3, rowData4};
                    rowAttributes = new String[]{"switch-name", "connected-port-baudrate", "ifIndexCount", "port-used"};
                    }else{
                    String rowData1 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.BAUDRATE"));
                    String rowData2 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("ifIndexCount"));
                    String rowData3 = getUtilization(((Integer) dataset.getValue("ifIndexCount")), totalPortCount);
                    rowData = new String[]{rowData1, rowData2, rowData3};
                    rowAttributes = new String[]{"connected-port-baudrate", "ifIndexCount", "port-used"};
                    }
                ArrayList visibleRowList = new ArrayList();
                    for (i = 0; i < rowAttributes.length; i++) {
                        if (visibleColumns.contains(rowAttributes[i])) {
                            visibleRowList.add(rowData[i]);
                        }
                    }
                    if (viewAs.equals("CSV")) {
                        generateCsvRow(visibleRowList, responseOutputStream);
                    }
                    if (viewAs.equals("PDF")) {
                        devStatusTable = generatePdfRow(visibleRowList, devStatusTable);
                    }           
            }
            if (viewAs.equals("PDF")) {
            document.add(devStatusTable);
            document.add(getDummyTable());
            String nodatamessage="";
            if(datasetSize == 0){
            	nodatamessage = I18nUtil.getMsg("Nodata");
            }
            document.add(getBottomTable(nodatamessage));
        }
        } catch (SQLException ex) {
            logger.log(Level.WARNING, " getSwitchesByIfSpeed() :: SQLException :: {0}", ex);
            ex.printStackTrace();
        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING, " getSwitchesByIfSpeed() :: QueryConstructionException :: {0}", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            logger.log(Level.WARNING, " getSwitchesByIfSpeed() :: Exception :: {0}", ex);
            ex.printStackTrace();
        } 
        finally {
        if (dataset != null) {
            try {
                dataset.close();
            } catch (SQLException ex) {
                logger.log(Level.WARNING, " getSwitchesByIfSpeed() SQLException :: dataset.close {0}", ex);
                ex.printStackTrace();
            }
        }
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException ex) {
                logger.log(Level.WARNING, " getSwitchesByIfSpeed() SQLException :: connection.close {0}", ex);
                ex.printStackTrace();
            }
        }
    }
    }
    private void getSwitchesByVendor(HttpServletRequest request, Document document, OutputStream responseOutputStream) {
        String viewAs = request.getParameter("viewAs");
        request.getParameter("reportName");
        ArrayList<String> visibleColumns = new ArrayList();
        java.util.HashMap visibleColumnsMap = new java.util.HashMap();
        Connection connection = null;
        DataSet dataset = null;
        try {
            PdfPTable devStatusTable = null;
            String headerData1 = I18nUtil.getMsg("opu.views.VENDOR_NAME");
            String headerData2 = I18nUtil.getMsg("opu.views.SWITCH_COUNT");
            String headerData3 = I18nUtil.getMsg("opu.views.PERCENTAGE");
            
        	String apiKey = request.getParameter("apiKey");
            Long userId = getUserId(apiKey);
            visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_SwitchesByVendor");
            
            if (visibleColumnsMap.isEmpty() || visibleColumnsMap == null) {
                String[] visibleColumn = {"vendor-name", "switch-count", "switch-used"};
                visibleColumns.addAll(Arrays.asList(visibleColumn));
            } else {
                    JSONArray jsonArr = new JSONArray();
                    jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchesByVendor");
                for (int j = 0; j < jsonArr.length(); j++) {
                    visibleColumns.add(jsonArr.getString(j));
                }
            }
            

            ArrayList visibleHeaderList = new ArrayList();
            String[] headerData = {headerData1, headerData2, headerData3};
            String[] headerAttributes = {"vendor-name", "switch-count", "switch-used"};
            int[] widthSize = {20, 20, 20};
            int noOfCol = visibleColumns.size(), i, j;
            int[] setW = new int[noOfCol];
            
            j = 0;
            for (i = 0; i < headerAttributes.length; i++) {
                if (visibleColumns.contains(headerAttributes[i])) {
                    visibleHeaderList.add(headerData[i]);
                    setW[j] = widthSize[i];
                    j++;
                }
            }      
                if (viewAs.equals("CSV")) {
                    generateCsvRow(visibleHeaderList, responseOutputStream);
                }
                if (viewAs.equals("PDF")) {
                    devStatusTable = getPdfPTable(noOfCol,100, 0, 0,1);
                    int sumOfWidth = Arrays.stream(setW).sum();
                    if (sumOfWidth < 60) {
                        int widthSizeBalance = (60 - sumOfWidth) / noOfCol;
                        Arrays.setAll(setW, k -> setW[k] + widthSizeBalance);
                    }
                    devStatusTable.setWidths(setW);
                    devStatusTable.getDefaultCell().setBorderColor(repborder);
                    devStatusTable= generatePdfHeaderRow(visibleHeaderList, devStatusTable);
                }
                    
                    SelectQuery selectQuery= ReportsAPIGetQuery.getSwitchesByVendor();
                    String sqlString = RelationalAPI.getInstance().getSelectSQL(selectQuery);
                    TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlString, null);
                    int datasetSize = 1;
                    int recordCount = tableModel.getRowCount();
                    Long totalSwitchCount = 0L;
                    int rowCount = tableModel.getRowCount();
                    for (i = 0; i < rowCount; i++) {
                        Long switchCount = new Long(tableModel.getValueAt(i, 1).toString());
                        if (switchCount != null) {
                            totalSwitchCount = totalSwitchCount + switchCount;
                        }
                    }
                    if(recordCount<=0){
                    	datasetSize = 0;
                    }                 	
                   connection = RelationalAPI.getInstance().getConnection();
                    OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
                    opuscopeuser.addSPMSwitchJoin(selectQuery);
                   dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);

                   while (dataset.next()) {
                                    String rowData1 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("vendorTypeColumn"));
                                    String rowData2 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("switchCountColumn"));
                                    String rowData3 = getUtilization(((Integer) dataset.getValue("switchCountColumn")), totalSwitchCount);
                                    String[] rowData ={rowData1, rowData2, rowData3};
                                    String[] rowAttributes= {"vendor-name", "switch-count", "switch-used"};
                                ArrayList visibleRowList = new ArrayList();
                                    for (i = 0; i < rowAttributes.length; i++) {
                                        if (visibleColumns.contains(rowAttributes[i])) {
                                            visibleRowList.add(rowData[i]);
                                        }
                                    }
                                    if (viewAs.equals("CSV")) {
                                        generateCsvRow(visibleRowList, responseOutputStream);
                                    }
                                    if (viewAs.equals("PDF")) {
                                        devStatusTable = generatePdfRow(visibleRowList, devStatusTable);
                                    }           
                              }
                    if (viewAs.equals("PDF")) {
                    document.add(devStatusTable);
                    document.add(getDummyTable());
                    String nodatamessage="";
                    if(datasetSize == 0){
                    	nodatamessage = I18nUtil.getMsg("Nodata");
                    }
                    document.add(getBottomTable(nodatamessage));
                }
        } catch (SQLException ex) {
            logger.log(Level.WARNING, " getSwitchesByVendor() :: SQLException :: {0}", ex);
            ex.printStackTrace();
        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING, " getSwitchesByVendor() :: QueryConstructionException :: {0}", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            logger.log(Level.WARNING, " getSwitchesByVendor() :: Exception :: {0}", ex);
            ex.printStackTrace();
        } 
        finally {
        if (dataset != null) {
            try {
                dataset.close();
            } catch (SQLException ex) {
                logger.log(Level.WARNING, " getSwitchesByVendor() SQLException :: dataset.close {0}", ex);
                ex.printStackTrace();
            }
        }
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException ex) {
                logger.log(Level.WARNING, " getSwitchesByVendor() SQLException :: connection.close {0}", ex);
                ex.printStackTrace();
            }
        }
    }
    }

    /*
     * Builds the switches-by-scheduler report and writes it as CSV or PDF,
     * closing the data set and connection afterwards.
     */
    private void getSwitchesByScheduler(HttpServletRequest request, Document doc, OutputStream responseOutputStream) {
        String viewAs = request.getParameter("viewAs");
        request.getParameter("reportName");
        
        ArrayList<String> visibleColumns = new ArrayList<>();
        HashMap visibleColumnsMap = new HashMap();
        Connection conn = null;
        DataSet ds = null;
        try {
            PdfPTable devStatusTable = null;
            String headerData1 = I18nUtil.getMsg("opu.common.SCHEDULER");
            String headerData2 = I18nUtil.getMsg("opu.views.SWITCH_COUNT");
            String headerData3 = I18nUtil.getMsg("opu.views.USED_PORTS");
            String headerData4 = I18nUtil.getMsg("opu.views.AVAILABLE_PORTS");
            String headerData5 = I18nUtil.getMsg("opu.views.TRANSIENT_PORTS");
            String headerData6 = I18nUtil.getMsg("opu.views.TOTAL_PORTS");
            String headerData7 = I18nUtil.getMsg("opu.views.PORT_USAGE");

            String apiKey = request.getParameter("apiKey");
            Long userId = getUserId(apiKey);

            visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_SwitchesByScheduler");
            if (visibleColumnsMap.isEmpty() || visibleColumnsMap == null) {
                String [] visibleColumn = new String[] {"task-name","switch-count","used-count","available-count","transient-count","total-count","port-usage"};
                visibleColumns.addAll(Arrays.asList(visibleColumn));
            } else {
                 JSONArray jsonArr = new JSONArray();
                jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchesByScheduler"); 
                for (int j = 0; j<jsonArr.length(); j++){
                    visibleColumns.add(jsonArr.getString(j));
                }
            }
            ArrayList visibleHeaderList = new ArrayList();
            String[] headerData = new String[] {headerData1,headerData2,headerData3,headerData4,headerData5,headerData6,headerData7};
            String[] headerAttributes = new String[] {"task-name","switch-count","used-count","available-count","transient-count","total-count","port-usage"};
            int[] widthSize = new int[] {20,15,15,15,15,15,15};
             int noOfCol = visibleColumns.size();
            int [] setW = new int[ noOfCol];
            int j = 0;
            for (int i = 0; i < headerAttributes.length; i++) {
                if (visibleColumns.contains(headerAttributes[i])) {
                    visibleHeaderList.add(headerData[i]);
                    setW[j] = widthSize[i];
                    j++;
                }
            }
            if (viewAs.equals("CSV")) {
                    generateCsvRow(visibleHeaderList,responseOutputStream);
            }
            if (viewAs.equals("PDF")) {
                devStatusTable = getPdfPTable(noOfCol, 100, 0, 0, 1);
                 int sumOfWidth = Arrays.stream(setW).sum();
                 if ( sumOfWidth < 110 ) {
                    int widthSizeBalance = (int) (110 - sumOfWidth ) / noOfCol;
                    Arrays.setAll(setW,i -> setW[i] + widthSizeBalance);
                 }
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                devStatusTable = generatePdfHeaderRow(visibleHeaderList, devStatusTable);
            }
            SelectQuery selectQuery = ReportsAPIGetQuery.getSwitchesByTaskName();
            OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
            opuscopeuser.addSPMSwitchSummaryJoin(selectQuery);
            String sqlString = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlString,null);
            int datasetSize = 1;
            int recordCount = tableModel.getRowCount();
            if(recordCount<=0){
                datasetSize = 0;
            }
            DecimalFormat dcf = null;
            Object obj = null;
            String portUsage = "";
            conn = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(selectQuery, conn);
            while(ds.next()){
                portUsage = "";
                dcf = new DecimalFormat("#####0.00");
                obj = ds.getValue("SPMSUMMARY.PORTUSAGE");
                if(obj != null && obj instanceof Float) {
                     portUsage = dcf.format((obj))+" %";
                }
                String rowData1 = IPAMAPIUtil.getNullCheck(ds.getValue("GROUPTASKNAME.TASK_NAME")+"");
                String rowData2 = IPAMAPIUtil.getNullCheck(ds.getValue("SPMINPUTCONFIG.SWITCHCOUNT")+"");
                String rowData3 = IPAMAPIUtil.getNullCheck(ds.getValue("SPMSUMMARY.USED")+"");
                String rowData4 = IPAMAPIUtil.getNullCheck(ds.getValue("SPMSUMMARY.AVAILABLE")+"");
                String rowData5 = IPAMAPIUtil.getNullCheck(ds.getValue("SPMSUMMARY.TRANSIENT")+"");
                String rowData6 = IPAMAPIUtil.getNullCheck(ds.getValue("SPMSUMMARY.TOTAL")+"");
                String rowData7 = portUsage;
                 
               String[] rowData = new String[] {rowData1,rowData2,rowData3,rowData4,rowData5,rowData6,rowData7};
                String[] rowAttributes = new String[] {"task-name","switch-count","used-count","available-count","transient-count","total-count","port-usage"};
                ArrayList visibleRowList = new ArrayList();
                for (int i = 0; i < rowAttributes.length; i++) {
                    if (visibleColumns.contains(rowAttributes[i])) {
                        visibleRowList.add(rowData[i]);
                    }
                }
                 if (viewAs.equals("CSV")) {
                     generateCsvRow(visibleRowList,responseOutputStream);
                }
                if (viewAs.equals("PDF")) {
                    devStatusTable = generatePdfRow(visibleRowList,devStatusTable);
                }
            }
            if (viewAs.equals("PDF")) {
                doc.add(devStatusTable);
                doc.add(getDummyTable());
                String nodatamessage = ( datasetSize == 0 ) ? I18nUtil.getMsg("Nodata") : "";
                doc.add(getBottomTable(nodatamessage));
            }
        } catch(SQLException ex){
            logger.log(Level.WARNING," getSwitchesByScheduler() :: SQLException :: {0}",ex);
            ex.printStackTrace();
        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING," getSwitchesByScheduler() :: QueryConstructionException :: {0}",ex);
            ex.printStackTrace();
        } catch(Exception ex){
            logger.log(Level.WARNING," getSwitchesByScheduler() :: Exception :: {0}",ex);
            ex.printStackTrace();
        } finally {
            if (ds != null) {
                try {
                    ds.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING," getSwitchesByScheduler() SQLException :: dataset.close {0}",ex);
                    ex.printStackTrace();
                }
            }
            if(conn != null) {
                try {
                    conn.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING," getSwitchesByScheduler() SQLException :: connection.close {0}",ex);
                    ex.printStackTrace();
                }
            }
        }
    }

    private void getIPAM_SubnetView(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {
        String viewAs = request.getParameter("viewAs");
        DataObject dobj = null;
        PdfPTable devStatusTable=null;
        HashMap visibleColumnsMap = new HashMap();
        ArrayList<String> visibleColumns = new ArrayList();
        try{

            String headerData1=I18nUtil.getMsg("opu.views.SUBNET_ADDRESS");
            String headerData2=I18nUtil.getMsg("opu.views.NAME");
            String headerData3=I18nUtil.getMsg("opu.views.SUBNET_MASK");
            String headerData4=I18nUtil.getMsg("opu.views.SIZE");
            String headerData5=I18nUtil.getMsg("opu.views.USED");
            String headerData6=I18nUtil.getMsg("opu.views.AVAILABLE");
            String headerData7=I18nUtil.getMsg("opu.views.TRANSIENT");
            String headerData8=I18nUtil.getMsg("opu.views.LAST_SCAN_TIME");
            String headerData9=I18nUtil.getMsg("opu.views.RESERVED_USED");
            String headerData10=I18nUtil.getMsg("opu.views.RESERVED_AVAILABLE");
            String headerData11=I18nUtil.getMsg("opu.views.RESERVED_TRANSIENT");
            String headerData12=I18nUtil.getMsg("opu.views.RESERVEDIP_COUNT");
            String headerData13= I18nUtil.getMsg("opu.views.LOCATION");
            String apiKey = request.getParameter("apiKey");
            Long userId = this.getUserId(apiKey);
            String headerData[] = new String[9];

            String headerAttributes[] =new String[9];

            int widthSize[]=new int[9];
            int noOfCol=0;
            if(reportName.equals("UnusedIPAddress_SubnetView") || reportName.equals("IPUsageSummary_SubnetView")) {
                if(reportName.equals("UnusedIPAddress_SubnetView")){
                    visibleColumnsMap=getColumnsIfExist(userId, "OpUtils_Reports_UnUsedSubnetView");
                }
                else{
                    visibleColumnsMap=getColumnsIfExist(userId, "OpUtils_Reports_UsageSummarySubnetView");
                }
                if(visibleColumnsMap.isEmpty() || visibleColumnsMap == null){
                    String[] visibleColumn = {"subnet-address", "subnet-name", "subnet-mask", "subnet-size", "usedCount", "availableCount", "transientCount", "last-scan-time", "location"};
                    visibleColumns.addAll(Arrays.asList(visibleColumn));
                }else{
                    
                    JSONArray jsonArr=new JSONArray();
                    if(reportName.equals("UnusedIPAddress_SubnetView")){
                        jsonArr=(JSONArray) visibleColumnsMap.get("OpUtils_Reports_UnUsedSubnetView");
                    }else
                    {
                        jsonArr=(JSONArray)(visibleColumnsMap.get("OpUtils_Reports_UsageSummarySubnetView"));
                    }
                    for(int j=0;j<jsonArr.length();j++){
                        visibleColumns.add(jsonArr.getString(j));
                    }
                }
                headerData = new String[]{headerData1, headerData2, headerData3, headerData4, headerData5, headerData6, headerData7, headerData8, headerData13};
                headerAttributes =new String[]{"subnet-address" , "subnet-name","subnet-mask","subnet-size","usedCount","availableCount","transientCount","last-scan-time","location"};
                noOfCol=visibleColumns.size();
                widthSize = new int[]{12, 14, 12, 9, 6, 9, 9, 15, 9};
            }else if(reportName.equals("ReservedStaticIPAddress_SubnetView")){
                visibleColumnsMap=getColumnsIfExist(userId, "OpUtils_Reports_StaticIPSubnetView");
                if( !visibleColumnsMap.isEmpty() && visibleColumnsMap != null)
                {
                    JSONArray jsonArr=(JSONArray)(visibleColumnsMap.get("OpUtils_Reports_StaticIPSubnetView"));
                    for(int j=0;j<jsonArr.length();j++){
                        visibleColumns.add(jsonArr.getString(j));
                    }
                } else {
                    String[] visibleColumn = {"subnet-address", "subnet-name", "subnet-mask", "subnet-size", "reserved-used", "reserved-available", "reserved-transient", "reserved-count", "location"};
                    visibleColumns.addAll(Arrays.asList(visibleColumn));
                }
                headerData = new String[]{headerData1, headerData2, headerData3, headerData4, headerData5, headerData10, headerData11, headerData12, headerData13};
                headerAttributes = new String[]{"subnet-address" , "subnet-name","subnet-mask","subnet-size","reserved-used","reserved-available","reserved-transient","reserved-count","location"};
                noOfCol=visibleColumns.size();
                widthSize = new int[]{12, 15, 12, 9, 6, 11, 11, 11, 9};
            }

            ArrayList sourceThree=new ArrayList();
            int j=0;
            int setW[]=new int[noOfCol];
            for(int i=0;i<headerAttributes.length;i++){
                if(visibleColumns.contains(headerAttributes[i])){
                    sourceThree.add(headerData[i]);
                    setW[j]=widthSize[i];
                    j++;
                }
            }
            
            if(viewAs.equals("CSV")){ // NO I18N
                this.generateCsvRow(sourceThree, responseOutputStream);
            }
            if(viewAs.equals("PDF")){ // NO I18N
                devStatusTable = this.getPdfPTable(noOfCol, 100, 0, 0, 1);
                int sumOfWidth = Arrays.stream(setW).sum();
                if(sumOfWidth < 110){
                    int widthSizeBalance = (110 - sumOfWidth)/noOfCol;
                    Arrays.setAll(setW, val -> {
                        val = setW[val] + widthSizeBalance;
                        return val;});
                }
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(this.repborder);
                devStatusTable = this.generatePdfHeaderRow(sourceThree, devStatusTable);
            }
            SelectQuery subnetQuery = new SelectQueryImpl(new Table("SubNetwork"));
            subnetQuery.addSelectColumn(new Column("SubNetwork", "NETID"));
            subnetQuery.addSelectColumn(new Column("SubNetwork", "NETWORKADDRESS"));
            subnetQuery.addSortColumn(new SortColumn(new Column("SubNetwork", "NETWORKADDRESS"), true));
            OpUtilsUserScopeUtil opuscopeuser=new OpUtilsUserScopeUtil();
            opuscopeuser.addIPAMSubnetJoin(subnetQuery);
            dobj = DataAccess.get(subnetQuery);
            int dataSize = 1;
            if (dobj == null || dobj.size("SubNetwork") <= 0) {
                dataSize = 0;
            }
            if(dobj != null) {
                Iterator iterator = dobj.getRows("SubNetwork");
                while (iterator.hasNext()) {
                    Row curRow = (Row) iterator.next();
                    String netAddr = ""+curRow.get("NETWORKADDRESS");
                    Criteria subnetCriteria = new Criteria(new Column("SubNetwork", "NETWORKADDRESS"), netAddr, 0);
                    subnetCriteria = subnetCriteria.and(new Criteria(new Column("SubNetwork", "STATUS"), "3", 1));
                    SelectQuery query1 = new SelectQueryImpl(new Table("SubNetwork"));
                    query1.addSelectColumn(new Column(null, "*"));
                    Join join = new Join("SubNetwork", "IPAMSummary", new String[]{"NETID"}, new String[]{"NETID"}, 1);
                    query1.addJoin(join);

                    query1.setCriteria(subnetCriteria);
                    DataObject dataObject = DataAccess.constructDataObject();
                    dataObject = DataAccess.get(query1);
                    if (dataObject != null && dataObject.size("SubNetwork") > 0) {
                        Row subnetRow = dataObject.getRow("SubNetwork");
                        subnetCriteria = new Criteria(new Column("IPAMSummary", "NETID"), (subnetRow.get("NETID")), 0);
                        Row ipamSummaryRow = dataObject.getRow("IPAMSummary", subnetCriteria);
                        if(ipamSummaryRow==null)
                            ipamSummaryRow = new Row("IPAMSummary");

                        String rowData1 = ""+subnetRow.get("NETWORKADDRESS")+"/"+new IPAMUtil().getCIDRNotation().get(""+subnetRow.get("SUBNETMASKADDRESS"));
                        String rowData2 = IPAMAPIUtil.getNullCheck(subnetRow.get("SUBNET_NAME")+"");
                        String rowData3 = subnetRow.get("SUBNETMASKADDRESS")+"";
                        String rowData4 = subnetRow.get("SUBNET_SIZE")+"";
                        String rowData5 = IPAMAPIUtil.getNullCheck(""+ipamSummaryRow.get("USED"));
                        String rowData6 = IPAMAPIUtil.getNullCheck(""+ipamSummaryRow.get("AVAILABLE"));
                        String rowData7 = IPAMAPIUtil.getNullCheck(""+ipamSummaryRow.get("TRANSIENT"));
                        String rowData8 = IPAMAPIUtil.getCorrectDate(subnetRow.get("LAST_SCAN_TIME")+"");
                        String rowData9=IPAMAPIUtil.getNullCheck(""+ipamSummaryRow.get("RESERVED_USED"));
                        String rowData10=IPAMAPIUtil.getNullCheck(""+ipamSummaryRow.get("RESERVED_AVAILABLE"));
                        String rowData11=IPAMAPIUtil.getNullCheck(""+ipamSummaryRow.get("RESERVED_TRANSIENT"));
                        String rowData12=IPAMAPIUtil.getNullCheck(""+ipamSummaryRow.get("RESERVED"));
                        String rowData13 = IPAMAPIUtil.getNullCheck(subnetRow.get("PHYSICAL_LOC")+"");
                        String rowData[] = new String[8];
                        String rowAttributes[] =new String[8];

                        if(reportName.equals("UnusedIPAddress_SubnetView") || reportName.equals("IPUsageSummary_SubnetView")) {
                            rowData =new String[]{rowData1,rowData2,rowData3,rowData4,rowData5,rowData6,rowData7,rowData8,rowData13};
                            rowAttributes=new String[]{"subnet-address" , "subnet-name","subnet-mask","subnet-size","usedCount","availableCount","transientCount","last-scan-time","location"};
                        }else if(reportName.equals("ReservedStaticIPAddress_SubnetView")){
                            rowData=new String[]{rowData1,rowData2,rowData3,rowData4,rowData9,rowData10,rowData11,rowData12,rowData13};
                            rowAttributes=new String[]{"subnet-address" , "subnet-name","subnet-mask","subnet-size","reserved-used","reserved-available","reserved-transient","reserved-count","location"};
                        }

                        ArrayList sourceThree1=new ArrayList();
                        for(int i=0;i<rowAttributes.length;i++){
                            if(visibleColumns.contains(rowAttributes[i])){
                                sourceThree1.add(rowData[i]);
                            }
                        }
                        if(viewAs.equals("CSV")){ // NO I18N
                            this.generateCsvRow(sourceThree1,responseOutputStream);
                        }
                        if(viewAs.equals("PDF")){ // NO I18N
                            devStatusTable=this.generatePdfRow(sourceThree1, devStatusTable);
                        }
                    }
                }

            }
            if(viewAs.equals("PDF")){ // NO I18N
                document.add(devStatusTable);
                document.add(this.getDummyTable()); // NO I18N
                String nodatamessage = dataSize==0?I18nUtil.getMsg("Nodata"):""; // NO I18N
                document.add(this.getBottomTable(nodatamessage));
            }
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getIPAM_SubnetView() in ReportsAPIUtil.java ==>{0} ",ex);
            ex.printStackTrace();
        }
    }

	private void getIPAM_IPView(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {
		String viewAs = request.getParameter("viewAs");
		String subnetAddress = request.getParameter("subnetAddress");
		String subnetId = request.getParameter("subnetId");
		String status = request.getParameter("status");
        	
        	ArrayList<String> visibleColumns = new ArrayList<>();
        	HashMap visibleColumnsMap = new HashMap<>();
        	
		Connection connection = null;
		DataSet dataset = null;
		 try {
			 PdfPTable devStatusTable = null;
			String headerData1 = I18nUtil.getMsg("opu.views.IP_ADDRESS");
			String headerData2 = I18nUtil.getMsg("opu.views.DNS_NAME");
			String headerData3 = I18nUtil.getMsg("opu.views.STATUS");
			String headerData4 = I18nUtil.getMsg("opu.views.RESERVED_STATUS");
			String headerData5 = I18nUtil.getMsg("opu.views.LAST_ALIVE_TIME");
			String headerData6 = I18nUtil.getMsg("opu.views.LAST_UPDATED_TIME");
			String headerData7 = I18nUtil.getMsg("opu.views.SYS_LOCATION");
			
			String apiKey = request.getParameter("apiKey");
                        Long userId = getUserId(apiKey);
                        
			String[] headerData = new String[7];
			String[] headerAttributes = new String[7];

			int[] widthSize = new int[10];
			int noOfCol = 0;
			
			if(reportName.equals("UnusedIPAddress_IPView")){
	        	visibleColumnsMap = getColumnsIfExist(userId,"OpUtils_Reports_UnUsedIPsView");
	        }else if(reportName.equals("ReservedStaticIPAddress_IPView")){
	        	visibleColumnsMap = getColumnsIfExist(userId,"OpUtils_Reports_StaticIPIPsView");
			}else if(reportName.equals("IPUsageSummary_IPView")){
	        	visibleColumnsMap = getColumnsIfExist(userId,"OpUtils_Reports_UsageSummaryIPsView");
			}    

			// getting visible columns for both pdf and csv
			if(!visibleColumnsMap.isEmpty() && visibleColumnsMap !=null){
				JSONArray jsonArr = new JSONArray();

				if(reportName.equals("UnusedIPAddress_IPView")){
					jsonArr = ((JSONArray)visibleColumnsMap.get("OpUtils_Reports_UnUsedIPsView"));
				}else if(reportName.equals("ReservedStaticIPAddress_IPView")){
					jsonArr = ((JSONArray)visibleColumnsMap.get("OpUtils_Reports_StaticIPIPsView"));
				}else if(reportName.equals("IPUsageSummary_IPView")){
					jsonArr = ((JSONArray)visibleColumnsMap.get("OpUtils_Reports_UsageSummaryIPsView"));
				}

				for(int j=0;j<jsonArr.length();j++){
					visibleColumns.add(jsonArr.getString(j));
				}    
			}else{
				if(reportName.equals("UnusedIPAddress_IPView") || reportName.equals("IPUsageSummary_IPView")){
					String[] visibleColumn = new String[]{"ip-address", "ip-to-dns", "status", "reserved-status", "last-alive-time", "last-scan-time", "location"};
					visibleColumns.addAll(Arrays.asList(visibleColumn));
				}else if(reportName.equals("ReservedStaticIPAddress_IPView")){
					String[] visibleColumn = new String[]{"ip-address", "dns-name", "status", "reserved-status", "last-alive-time", "last-scan-time", "location"};
					visibleColumns.addAll(Arrays.asList(visibleColumn));
				}
			}
			if(reportName.equals("UnusedIPAddress_IPView") || reportName.equals("IPUsageSummary_IPView")){
				headerAttributes = new String[] {"ip-address", "ip-to-dns", "status", "reserved-status", "last-alive-time", "last-scan-time", "location"};
			}else if(reportName.equals("ReservedStaticIPAddress_IPView")){
				headerAttributes = new String[] {"ip-address", "dns-name", "status", "reserved-status", "last-alive-time", "last-scan-time", "location"};
			}
			
			headerData = new String[] { headerData1, headerData2, headerData3, headerData4, headerData5, headerData6, headerData7};
			
        	noOfCol = visibleColumns.size();
        	widthSize = new int[]{12, 15, 9, 12, 20, 20, 12};
        	// width setting
        	
                ArrayList visibleHeaderList = new ArrayList<>();           
                int[] setW = new int[noOfCol];

                for (int i = 0, j = 0; i < headerAttributes.length; i++) {
                	if(visibleColumns.contains(headerAttributes[i])){
                		visibleHeaderList.add(headerData[i]);
                		setW[j] = widthSize[i];
                		j++;
                	}
                }  
			if(viewAs.equals("CSV")){
				generateCsvRow(visibleHeaderList, responseOutputStream);
			}
			if(viewAs.equals("PDF")){
				PdfPTable devFilterTable = null;
        		devFilterTable = getPdfPTable(5, 100, 0, 0, 1); 
        		int [] setWidth = {20, 20, 20, 20, 20 };
        		devFilterTable.setWidths(setWidth);
        		
        		String SubnetAdd = "";
        		String ipStatus = "";
        		
        		if(isNotNull(subnetAddress)){
        			SubnetAdd = subnetAddress;
        		}else{
        			SubnetAdd = I18nUtil.getMsg("All");
        		}
        		
        		if(isNotNull(status)){
        			if(status.equalsIgnoreCase("0") || status.equalsIgnoreCase("all")){
        				ipStatus = I18nUtil.getMsg("All");
        			}else if(status.equalsIgnoreCase("1")){
        				ipStatus = I18nUtil.getMsg("opu.views.USED");
        			}else if(status.equalsIgnoreCase("2")){
        				ipStatus = I18nUtil.getMsg("opu.views.TRANSIENT");
        			}else if(status.equalsIgnoreCase("3")){
        				ipStatus = I18nUtil.getMsg("opu.views.AVAILABLE");
        			}else if(status.equalsIgnoreCase("4")){
        				ipStatus = I18nUtil.getMsg("opu.common.Unknown");
        			}else if(status.equalsIgnoreCase("5")){
        				ipStatus = I18nUtil.getMsg("opu.views.NOT_SCANNED");
        			}
        		}

	        	PdfPCell cell1 = getPdfPCell(new Phrase("", this.filterFont), Color.WHITE, Color.WHITE, 0.0F, 0.0F);
				PdfPCell cell2 = getPdfPCell(new Phrase("", this.filterFont), Color.WHITE, Color.WHITE, 0.0F, 0.0F);
				PdfPCell cell3 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.ipam.IP_VIEW"), this.filterFont), Color.WHITE, Color.WHITE, 0.0F, 0.0F);
				cell3.setHorizontalAlignment(Element.ALIGN_LEFT);
				PdfPCell cell4 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.SUBNET") +": "+ SubnetAdd, this.filterFont), Color.WHITE, Color.WHITE, 0.0F, 0.0F);
				cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
				PdfPCell cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.ipam.IPStatus") +": "+ ipStatus, this.filterFont), Color.WHITE, Color.WHITE, 0.0F, 0.0F);
				cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
				devFilterTable.addCell(cell1);	
				devFilterTable.addCell(cell2);
				devFilterTable.addCell(cell3);
				devFilterTable.addCell(cell4);
				devFilterTable.addCell(cell5);
				document.add(devFilterTable); 
				document.add(getDummyTable());
				
                devStatusTable = getPdfPTable(noOfCol, 100, 0, 0, 1);   
    			
                // spread the remaining width evenly over the visible columns
                int sumOfWidth = Arrays.stream(setW).sum();
                if(sumOfWidth<100){
                	int widthSizeBalance = (100 - sumOfWidth)/noOfCol;
                	Arrays.setAll(setW, i -> setW[i]+widthSizeBalance);
                }
                
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(this.repborder);
                devStatusTable = generatePdfHeaderRow(visibleHeaderList, devStatusTable); //creating pdf header
			}	

                 SelectQuery query = null;
                 
                 if(reportName.equals("UnusedIPAddress_IPView") || reportName.equals("IPUsageSummary_IPView")){
                 	query = IPAMAPIGetQuery.getUnUsedIPSelectQuery(status);
                 }else if(reportName.equals("ReservedStaticIPAddress_IPView")){
                 	query = IPAMAPIGetQuery.getReservedStaticIPSelectQuery(status);
                 }
                Criteria baseCriteria = query.getCriteria();
                Criteria criteria = baseCriteria;
                if(subnetAddress != null) {
                        criteria = new Criteria(new Column("SubNetwork", "NETWORKADDRESS"), subnetAddress, 2);
                        criteria = criteria.or(new Criteria(new Column("SubNetwork", "SUBNET_NAME"), subnetAddress, 2));
                        criteria = baseCriteria == null ? criteria : baseCriteria.and(criteria);
                }else if(isNotNull(subnetId)){
                	long subnetIdLong = IPAMAPIUtil.getActualSubnetId(subnetId);
                	query.addJoin(new Join(new Table("SubNetwork"), new Table("TreeToSubNet"), new String[]{"NETID"}, new String[]{"NETID"}, 1));
                	criteria = new Criteria(new Column("TreeToSubNet", "GID"), subnetIdLong, 2);
                        criteria = baseCriteria == null ? criteria : baseCriteria.and(criteria);
                }
                query.setCriteria(criteria);
				 
				OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
                opuscopeuser.addIPAMSubnetJoin(query);

				int datasetSize = 0;
				connection = RelationalAPI.getInstance().getConnection();
				dataset = RelationalAPI.getInstance().executeQuery(query, connection);
				
				while (dataset.next()) {
				datasetSize=1;
					String hostIp = IPAMAPIUtil.getActualIPAddress(dataset.getValue("IPResources.ADDRINLONG"), "ADDRINLONG");
					
					String rowData1 = hostIp;
					String rowData2 = IPAMAPIUtil.getNullCheckDnsName(hostIp,""+dataset.getValue("IPResources.DNSNAME"));
					String rowData3 = I18nUtil.getMsg(""+dataset.getValue("IntegerCategorySet.DESCRIPTION_I18NKEY"));
					String rowData4 = I18nUtil.getMsg(""+dataset.getValue("t1.DESCRIPTION_I18NKEY"));
					String rowData5 = IPAMAPIUtil.getCorrectDate(IPAMAPIUtil.getNullCheck(""+dataset.getValue("IPResources.LASTALIVETIME")));
					String rowData6 = IPAMAPIUtil.getCorrectDate(IPAMAPIUtil.getNullCheck(""+dataset.getValue("IPResources.LASTUPDATETIME")));
					String rowData7 = IPAMAPIUtil.getNullCheck(""+dataset.getValue("SNMPResources.SYSLOCATION"));
					
					String[] rowData = new String[] { rowData1, rowData2, rowData3, rowData4, rowData5, rowData6, rowData7};    
				
				String[] rowAttributes = headerAttributes;

					ArrayList visibleRowList = new ArrayList<>();
						for (int i = 0; i < rowAttributes.length; i++) {
							if(visibleColumns.contains(rowAttributes[i])){
								visibleRowList.add(rowData[i]);
							}
						}      
                			if(viewAs.equals("CSV")){
                    			generateCsvRow(visibleRowList,responseOutputStream);//Generate a row in csv
                				}
                			if(viewAs.equals("PDF")){
                    			devStatusTable = generatePdfRow(visibleRowList,devStatusTable);
                    			}
               			}

                			if(viewAs.equals("PDF")){
							document.add(devStatusTable);
							document.add(getDummyTable());    
							String nodatamessage = (datasetSize==0)?I18nUtil.getMsg("Nodata"):"";
							document.add(getBottomTable(nodatamessage));
						}
						
		}catch (SQLException ex) {
            logger.log(Level.WARNING, " getIPAM_IPView() :: SQLException :: {0}", ex);
            ex.printStackTrace();
        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING, " getIPAM_IPView() :: QueryConstructionException :: {0}", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            logger.log(Level.WARNING, " getIPAM_IPView() :: Exception :: {0}", ex);
            ex.printStackTrace();
        } finally {
			if (dataset != null) {
				try {
					dataset.close();
				} catch (SQLException ex) {
					logger.log(Level.WARNING, " getIPAM_IPView() SQLException :: dataset.close {0}", ex);
					ex.printStackTrace();
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException ex) {
					logger.log(Level.WARNING, " getIPAM_IPView() SQLException :: connection.close {0}", ex);
					ex.printStackTrace();
				}
			}
		}
	}
    
    /*
     * Builds the OS type IP addresses report as CSV or PDF, limited to the
     * columns the user has chosen to show.
     */
    private void getOSTypeIPAddressesReport(HttpServletRequest request, Document document, OutputStream responseOutputStream) {
        String viewAs = request.getParameter("viewAs");
        String subnetAddress = request.getParameter("subnetAddress");
        String status = request.getParameter("status");
        String reportName = request.getParameter("reportName");
        ArrayList<String> visibleColumns = new ArrayList<String>(); // no i18n
        HashMap visibleColumnsMap = new HashMap();
        new IPAMAPIUtil();
        PdfPTable devStatusTable = null;
        String apiKey = request.getParameter("apiKey");
        Long userId = getUserId(apiKey);
        ArrayList<String> headerData = new ArrayList(); //no i18n
        String[] headerAttributes = new String[9];
        int[] widthSize = new int[9];
        int noOfCol = 0;
        if(reportName.equals(reportName)) {
            visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_ostypeReportsIPsView"); //No i18n
            if (!(visibleColumnsMap.isEmpty()) && visibleColumnsMap != null) {
                JSONArray jsonArr = new JSONArray();
                jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_ostypeReportsIPsView"); //No i18n
                for (int j = 0; j < jsonArr.length(); j++) {
                    visibleColumns.add(jsonArr.getString(j));
                }
            }
            else {
                String[] visibleColumn = {"ip-address", "ip-to-dns", "device-type", "base-type", "status", "last-scan-time"};  ////No i18n
                visibleColumns.addAll(Arrays.asList(visibleColumn));
            }
            headerData = new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get("OSTypeReport"));
            headerAttributes = new String[]{"ip-address", "ip-to-dns", "device-type", "base-type", "status", "last-scan-time"}; //No i18n
            noOfCol = visibleColumns.size();
            widthSize = new int[]{15,20,15,15,10,20};
        }
        ArrayList visibleHeaderList = new ArrayList();
        int[] setW = new int[noOfCol];
        int j = 0;
        for (int i = 0; i < headerAttributes.length; i++) {
            if(visibleColumns.contains(headerAttributes[i])) {
                visibleHeaderList.add(headerData.get(i));
                setW[j] = widthSize[i];
                j++;
            }
        }
        try {
            if (viewAs.equals("CSV")) { //No i18n
                generateCsvRow(visibleHeaderList, responseOutputStream);
            }
            if (viewAs.equals("PDF")) {  //No i18n
                devStatusTable = getPdfPTable(noOfCol, 100, 0, 0, 1);
                int sumOfWidth = Arrays.stream(setW).sum();
                // spread the remaining width evenly over the visible columns
                if(sumOfWidth < 95) {
                    int widthSizeBalance = (95 - sumOfWidth) / noOfCol;
                    Arrays.setAll(setW, i -> setW[i]+widthSizeBalance);
                }
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                devStatusTable = generatePdfHeaderRow(visibleHeaderList, devStatusTable);
                PdfPTable devFilterTable = null;
                devFilterTable = getPdfPTable(5, 100, 0, 0, 1);
                int[] setWidth = {20,20,20,20,20};
                devFilterTable.setWidths(setWidth);
                String SubnetAdd = ""; // No i18n
                String ipStatus = ""; // No i18n
                if (isNotNull(subnetAddress)) {
                    SubnetAdd = subnetAddress;
                } else {
                    SubnetAdd = I18nUtil.getMsg("All"); //no i18n
                }
                if (isNotNull(status)) {
                    if ( status.equalsIgnoreCase("0") || status.equalsIgnoreCase("all")) { //No i18n
                        ipStatus = I18nUtil.getMsg("All"); //no i18n
                    }
                    else if(status.equalsIgnoreCase("1")){ //No i18n
                        ipStatus = I18nUtil.getMsg("opu.views.USED"); //no i18n
                    }
                    else if(status.equalsIgnoreCase("2")){ //No i18n
                        ipStatus = I18nUtil.getMsg("opu.views.TRANSIENT"); //no i18n
                    }
                    else if(status.equalsIgnoreCase("3")) { //No i18n
                        ipStatus = I18nUtil.getMsg("opu.views.AVAILABLE");
                    }
                    else if(status.equalsIgnoreCase("4")) { //No i18n
                        ipStatus = I18nUtil.getMsg("opu.common.Unknown"); //no i18n
                    }
                    else if(status.equalsIgnoreCase("5")) { //No i18n
                        ipStatus = I18nUtil.getMsg("opu.views.NOT_SCANNED"); //no i18n
                    }
                    
                }
                PdfPCell cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE,0,0); //no i18n
                PdfPCell cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE,0,0); //no i18n
                PdfPCell cell3 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE,0,0); //no i18n
                PdfPCell cell4 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.SUBNET") + ": " + SubnetAdd, filterFont), Color.WHITE, Color.WHITE,0,0); //no i18n
                cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
                PdfPCell cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.ipam.IPStatus") + ": " + ipStatus, filterFont), Color.WHITE, Color.WHITE,0,0); //no i18n
                cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                devFilterTable.addCell(cell1);
                devFilterTable.addCell(cell2);
                devFilterTable.addCell(cell3);
                devFilterTable.addCell(cell4);
                devFilterTable.addCell(cell5);
                document.add(devFilterTable);
                document.add(getDummyTable());
            }
            LinkedHashMap ipdetMap = new IPAMAPIUtil().getOSTypeAddresses(request);
            int dataSize = 1;
            if (ipdetMap == null || ipdetMap.size() <= 0) {
                dataSize = 0;
            }
            if (ipdetMap != null) {
                Iterator it = ipdetMap.keySet().iterator();
                JSONArray IPArray = new JSONArray();
                while (it.hasNext()) {
                    Object key = it.next();
                    if ((ipdetMap.get(key) instanceof LinkedHashMap)) {
                        LinkedHashMap ipamAlerts = ((LinkedHashMap<String,Object>) ipdetMap.get(key));
                        JSONObject jsonObject = createJsonObject(ipamAlerts);
                        IPArray.put(jsonObject);
                    }
                    else if((ipdetMap.get(key) instanceof String) || 
                            (ipdetMap.get(key) instanceof JSONArray)) {
                        ipdetMap.put(key.toString(),ipdetMap.get(key));
                    }
                }
                ArrayList<String> rowData = new ArrayList(); //no i18n
                rowData = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get("OSTypeReport"));
                String[] rowAttributes = {"ip-address", "ip-to-dns", "device-type", "base-type", "status", "last-scan-time"}; //No i18n
                ArrayList visibleRowList = new ArrayList();
                for (int j1 = 0; j1 < rowAttributes.length; j1++) {
                    if (visibleColumns.contains(rowAttributes[j1])) {
                        visibleRowList.add(rowData.get(j1));
                    }
                }
                for (int i = 0; i < IPArray.length(); i++) {
                    JSONObject jsonObject = IPArray.getJSONObject(i);
                    if (jsonObject != null) {
                        new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get("OSTypeReport"));
                        ArrayList rowList = new ArrayList();
                        for (Object key : visibleRowList) {
                            rowList.add(jsonObject.getString(key.toString())); //no i18n
                        }
                        if (viewAs.equals("CSV")) { //No i18n
                            generateCsvRow(rowList, responseOutputStream);
                        }
                        if (viewAs.equals("PDF")) { //No i18n
                            devStatusTable = generatePdfRow(rowList, devStatusTable);
                        }
                    }
                }
            }
            if (viewAs.equals("PDF")) { //No i18n
                document.add(devStatusTable);
                document.add(getDummyTable());
                String nodatamessage = dataSize == 0 ? I18nUtil.getMsg("Nodata") : ""; // No i18n
                document.add(getBottomTable(nodatamessage));
            }
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getOSTypeIPAddressesReport() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    private void getSwitchesByUsage_SwitchView(HttpServletRequest request, Document document, OutputStream responseOutputStream) {
        String subFilter = request.getParameter("subfilter");
        String viewAs = request.getParameter("viewAs");
        request.getParameter("reportName");
        ArrayList<String> visibleColumns = new ArrayList<>();
        HashMap visibleColumnsMap = new HashMap<>();
        Connection connection = null;
        DataSet dataset = null;
        try {
            PdfPTable devStatusTable = null;

            String headerData1 = I18nUtil.getMsg("opu.views.SWITCH_NAME");
            String headerData2 = I18nUtil.getMsg("opu.views.DNS_NAME");
            String headerData3 = I18nUtil.getMsg("opu.views.USED_PORTS");
            String headerData4 = I18nUtil.getMsg("opu.views.AVAILABLE_PORTS");
            String headerData5 = I18nUtil.getMsg("opu.views.TRANSIENT_PORTS");
            String headerData6 = I18nUtil.getMsg("opu.views.TOTAL_PORTS");
            String headerData7 = I18nUtil.getMsg("opu.views.PORT_USAGE");
            String headerData8 = I18nUtil.getMsg("opu.views.DESCRIPTION");

            String apiKey = request.getParameter("apiKey");
            Long userId = getUserId(apiKey);
            if (isNotNull(subFilter) && subFilter.equalsIgnoreCase("byScheduler")) {
                visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_SwitchViewByScheduler");
            } else if (isNotNull(subFilter) && subFilter.equalsIgnoreCase("byVendor")) {
                visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_SwitchViewByVendor");
            } else {
                visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_SwitchesByUsage");
            }
            if (!visibleColumnsMap.isEmpty() && visibleColumnsMap != null) {
                JSONArray jsonArr = new JSONArray();
                if (isNotNull(subFilter) && subFilter.equalsIgnoreCase("byScheduler")) {
                    jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchViewByScheduler");
                } else if (isNotNull(subFilter) && subFilter.equalsIgnoreCase("byVendor")) {
                    jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchViewByVendor");
                } else {
                    jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchesByUsage");
                }
                for (int j = 0; j < jsonArr.length(); j++) {
                    visibleColumns.add(jsonArr.getString(j));
                }
            } else {
                String visibleColumn[] = {"switch-name", "ip-to-dns", "used-count", "available-count", "transient-count", "total-count", "port-usage", "system-description"};
                visibleColumns.addAll(Arrays.asList(visibleColumn));
            }
            String headerData[] = {headerData1, headerData2, headerData3, headerData4, headerData5, headerData6, headerData7, headerData8};
            String headerAttributes[] = {"switch-name", "ip-to-dns", "used-count", "available-count", "transient-count", "total-count", "port-usage", "system-description"};
            int noOfCol = visibleColumns.size();
            int icolumnSize[] = {20, 20, 10, 12, 12, 10, 10, 16};
            ArrayList visibleHeaderList = new ArrayList<>();
            int setW[] = new int[noOfCol];
            int j = 0;
            for (int i = 0; i < headerAttributes.length; i++) {
                if (visibleColumns.contains(headerAttributes[i])) {
                    visibleHeaderList.add(headerData[i]);
                    setW[j] = icolumnSize[i];
                    j++;
                }
            }
            boolean isSwitchesByUsageReport = false;
            if (viewAs.equals("CSV")) {
                generateCsvRow(visibleHeaderList, responseOutputStream);
            } else if (viewAs.equals("PDF")) {
                PdfPTable devFilterTable = null;
                devFilterTable = getPdfPTable(5, 100, 0, 0, 1);
                int setWidth[] = {20, 20, 20, 20, 20};
                devFilterTable.setWidths(setWidth);
                if (isNotNull(subFilter) && subFilter.equalsIgnoreCase("byScheduler")) {
                    String schedulerName = request.getParameter(subFilter);
                    PdfPCell cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                    PdfPCell cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                    PdfPCell cell3 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                    PdfPCell cell4 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.spm.SWITCH_VIEW"), filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                    cell4.setHorizontalAlignment(Element.ALIGN_LEFT);
                    PdfPCell cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.common.SCHEDULER") + ": " + schedulerName, filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                    cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    devFilterTable.addCell(cell1);
                    devFilterTable.addCell(cell2);
                    devFilterTable.addCell(cell3);
                    devFilterTable.addCell(cell4);
                    devFilterTable.addCell(cell5);
                    document.add(devFilterTable);
                } else if (isNotNull(subFilter) && subFilter.equalsIgnoreCase("byVendor")) {
                    String vendorName = request.getParameter(subFilter);
                    PdfPCell cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                    PdfPCell cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                    PdfPCell cell3 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                    PdfPCell cell4 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.spm.SWITCH_VIEW"), filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                    cell4.setHorizontalAlignment(Element.ALIGN_LEFT);
                    PdfPCell cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.VENDOR_NAME") + ": " + vendorName, filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                    cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    devFilterTable.addCell(cell1);
                    devFilterTable.addCell(cell2);
                    devFilterTable.addCell(cell3);
                    devFilterTable.addCell(cell4);
                    devFilterTable.addCell(cell5);
                    document.add(devFilterTable);
                }
                document.add(getDummyTable());
                devStatusTable = getPdfPTable(noOfCol, 100, 0, 0, 1);
                int s = Arrays.stream(setW).sum();
                // spread the unused width evenly over the visible columns
                if (s < 110) {
                    int widthSizeBalance = (110 - s) / noOfCol;
                    Arrays.setAll(setW, i -> setW[i] + widthSizeBalance);
                }
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                devStatusTable = generatePdfHeaderRow(visibleHeaderList, devStatusTable);
            }
            SelectQuery selectQuery = getSwitchesByUsageSelectQuery(request);
            OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
            opuscopeuser.addSPMSwitchSummaryJoin(selectQuery);
            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            int datasetSize = 0;
            while (dataset.next()) {
                datasetSize = 1;
                String rowData1 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SPMINPUTCONFIG.SWITCHNAME"));
                String rowData2 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("IPRESOURCES.DNSNAME"));
                String rowData3 = getZeroIfNull("" + dataset.getValue("SPMSUMMARY.USED"));
                String rowData4 = getZeroIfNull("" + dataset.getValue("SPMSUMMARY.AVAILABLE"));
                String rowData5 = getZeroIfNull("" + dataset.getValue("SPMSUMMARY.TRANSIENT"));
                String rowData6 = getZeroIfNull("" + dataset.getValue("SPMSUMMARY.TOTAL"));
                String rowData7 = addPercentSymbol("" + dataset.getValue("SPMSUMMARY.PORTUSAGE"));
                ArrayList rowList = new ArrayList<>();
                rowList.add(rowData1);
                rowList.add(rowData2);
                rowList.add(rowData3);
                rowList.add(rowData4);
                rowList.add(rowData5);
                rowList.add(rowData6);
                rowList.add(rowData7);
                String rowData8 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SNMPRESOURCES.SYSDESCR"));
                String rowData[] = {rowData1, rowData2, rowData3, rowData4, rowData5, rowData6, rowData7, rowData8};
                String rowAttributes[] = {"switch-name", "ip-to-dns", "used-count", "available-count", "transient-count", "total-count", "port-usage", "system-description"};
                ArrayList visibleRowList = new ArrayList<>();
                for (int i = 0; i < rowAttributes.length; i++) {
                    if (visibleColumns.contains(rowAttributes[i])) {
                        visibleRowList.add(rowData[i]);
                    }
                }
                if (viewAs.equals("CSV")) {
                    generateCsvRow(visibleRowList, responseOutputStream);
                }
                if (viewAs.equals("PDF")) {
                    devStatusTable = generatePdfRow(visibleRowList, devStatusTable);
                }
            }

            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(getDummyTable());
                String nodatamessage = datasetSize == 0 ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (SQLException ex) {
            logger.log(Level.WARNING, " getSwitchesByUsage_SwitchView() :: SQLException :: {0}", ex);
            ex.printStackTrace();
        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING, " getSwitchesByUsage_SwitchView() :: QueryConstructionException :: {0}", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            logger.log(Level.WARNING, " getSwitchesByUsage_SwitchView() :: Exception :: {0}", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getSwitchesByUsage_SwitchView() SQLException :: dataset.close {0}", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getSwitchesByUsage_SwitchView() SQLException :: connection.close {0}", ex);
                    ex.printStackTrace();
                }
            }
        }
    }

    private void getSwitchesByUsage_PortView(HttpServletRequest request, Document document, OutputStream responseOutputStream) {
        String subFilter = request.getParameter("subfilter");
        String switchName = request.getParameter("switchName");
        String taskName = request.getParameter("taskName");
        String vendorName = request.getParameter("vendorName");
        String severity = request.getParameter("severity");
        String ifSpeed = request.getParameter("ifSpeed");
        String ifType = request.getParameter("ifType");
        String viewAs = request.getParameter("viewAs");
        request.getParameter("reportName");
        ArrayList<String> visibleColumns = new ArrayList<>();
        HashMap visibleColumnsMap = new HashMap<>();
        Connection connection = null;
        DataSet dataset = null;

        try {
            PdfPTable devStatusTable = null;
            String headerData1 = I18nUtil.getMsg("opu.views.SWITCH_NAME");
            String headerData2 = I18nUtil.getMsg("opu.views.PORT");
            String headerData3 = I18nUtil.getMsg("opu.views.IFINDEX");
            String headerData4 = I18nUtil.getMsg("IfName");
            String headerData5 = I18nUtil.getMsg("opu.common.IF_ALIAS");
            String headerData6 = I18nUtil.getMsg("opu.views.IF_SPEED");
            String headerData7 = I18nUtil.getMsg("opu.views.IF_TYPE");
            String headerData8 = I18nUtil.getMsg("opu.views.IF_DESCR");
            {
                String apiKey = request.getParameter("apiKey");
                Long userId = getUserId(apiKey);
                if (isNotNull(subFilter) && subFilter.equalsIgnoreCase("byScheduler")) {
                    visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_SwitchPortByScheduler");

                } else if (isNotNull(subFilter) && subFilter.equalsIgnoreCase("byVendor")) {
                    visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_SwitchPortByVendor");

                } else if (isNotNull(ifType)) {
                    visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_SwitchPortViewByIfType");

                } else if (isNotNull(ifSpeed)) {
                    visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_SwitchPortsViewByIfSpeed");

                } else {
                    visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_PortsByUsage");
                }
            }
            if (!visibleColumnsMap.isEmpty() && visibleColumnsMap != null) {
                JSONArray jsonArr = new JSONArray();
                if (isNotNull(subFilter) && subFilter.equalsIgnoreCase("byScheduler")) {
                    jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchPortByScheduler");
                } else if (isNotNull(subFilter) && subFilter.equalsIgnoreCase("byVendor")) {
                    jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchPortByVendor");
                } else if (isNotNull(ifType)) {
                    jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchPortViewByIfType");
                } else if (isNotNull(ifSpeed)) {
                    jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchPortsViewByIfSpeed");
                } else {
                    jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_PortsByUsage");
                }
                for (int j = 0; j < jsonArr.length(); j++) {
                    visibleColumns.add(jsonArr.getString(j));
                }

            } else {
                String[] visibleColumn = {"switch-name", "connected-switch-port", "connected-port-ifindex", "connected-port-ifname", "connected-port-ifalias", "connected-port-ifspeed", "connected-port-iftype", "connected-port-ifdesc"};
                visibleColumns.addAll(Arrays.asList(visibleColumn));
            }
            ArrayList visibleHeaderList = new ArrayList();
            String[] headerData = {headerData1, headerData2, headerData3, headerData4, headerData5, headerData6, headerData7, headerData8};
            String[] headerAttributes = {"switch-name", "connected-switch-port", "connected-port-ifindex", "connected-port-ifname", "connected-port-ifalias", "connected-port-ifspeed", "connected-port-iftype", "connected-port-ifdesc"};
            int noOfCol = visibleColumns.size();
            int[] widthSize = {15, 10, 10, 15, 10, 10, 20, 15};
            int[] setW = new int[noOfCol];
            int j = 0;
            for (int i = 0; i < headerAttributes.length; i++) {
                if (visibleColumns.contains(headerAttributes[i])) {
                    visibleHeaderList.add(headerData[i]);
                    setW[j] = widthSize[i];
                    j++;
                }
            }


            if (viewAs.equals("CSV")) {
                generateCsvRow(visibleHeaderList, responseOutputStream);
            } else if (viewAs.equals("PDF")) {
                PdfPCell cell1;
                PdfPCell cell2;
                PdfPCell cell3;
                PdfPCell cell4;
                PdfPCell cell5;

                PdfPTable devFilterTable = null;
                devFilterTable = getPdfPTable(5, 100, 0, 0, 1);
                int[] setWidth = {20, 20, 20, 20, 20};
                devFilterTable.setWidths(setWidth);
                String switch_name = "", scheduler_name = "", vendor_name = "", status = "", if_speed = "", if_type = "";
                if (!isNotNull(switchName)) {
                    switch_name = I18nUtil.getMsg("All");
                } else {
                    switch_name = switchName;
                }
                if (!isNotNull(severity)) {
                    status = I18nUtil.getMsg("All");
                } else if (severity.equalsIgnoreCase("1")) {
                    status = I18nUtil.getMsg("opu.views.USED");
                } else if (severity.equalsIgnoreCase("5")) {
                    status = I18nUtil.getMsg("opu.views.AVAILABLE");
                } else if (severity.equalsIgnoreCase("2")) {
                    status = I18nUtil.getMsg("opu.views.TRANSIENT");
                }
                if (isNotNull(taskName)) {
                    scheduler_name = taskName;
                    cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell2 = getPdfPCell(new Phrase(I18nUtil.getMsg("jsp.commonstr.PortsDetails"), filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell2.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell3 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.common.SCHEDULER") + ": " + scheduler_name, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell3.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell4 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.spm.SWITCH") + " " + switch_name, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.STATUS") + ": " + status, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    devFilterTable.addCell(cell1);
                    devFilterTable.addCell(cell2);
                    devFilterTable.addCell(cell3);
                    devFilterTable.addCell(cell4);
                    devFilterTable.addCell(cell5);
                    document.add(devFilterTable);
                } else if (isNotNull(vendorName)) {
                    vendor_name = vendorName;
                    cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell2 = getPdfPCell(new Phrase(I18nUtil.getMsg("jsp.commonstr.PortsDetails"), filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell2.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell3 = getPdfPCell(new Phrase(I18nUtil.getMsg("Vendor") + ": " + vendor_name, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell3.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell4 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.spm.SWITCH") + " " + switch_name, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.STATUS") + ": " + status, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    devFilterTable.addCell(cell1);
                    devFilterTable.addCell(cell2);
                    devFilterTable.addCell(cell3);
                    devFilterTable.addCell(cell4);
                    devFilterTable.addCell(cell5);
                    document.add(devFilterTable);
                } else if (isNotNull(ifSpeed)) {
                    if_speed = ifSpeed;
                    cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell3 = getPdfPCell(new Phrase(I18nUtil.getMsg("jsp.commonstr.PortsDetails"), filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell3.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell4 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.IF_SPEED") + " " + if_speed, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.spm.SWITCH") + " " + switch_name, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    devFilterTable.addCell(cell1);
                    devFilterTable.addCell(cell2);
                    devFilterTable.addCell(cell3);
                    devFilterTable.addCell(cell4);
                    devFilterTable.addCell(cell5);
                    document.add(devFilterTable);
                } else if (isNotNull(ifType)) {
                    if_type = ifType;
                    if (!if_type.equalsIgnoreCase("All")) {
                        if_type = getI18NKeyFromIntegerCategorySet(if_type, "IFTYPE");
                    }
                    cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell3 = getPdfPCell(new Phrase(I18nUtil.getMsg("jsp.commonstr.PortsDetails"), filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell3.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell4 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.IF_TYPE") + " " + if_type, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.spm.SWITCH") + " " + switch_name, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    devFilterTable.addCell(cell1);
                    devFilterTable.addCell(cell2);
                    devFilterTable.addCell(cell3);
                    devFilterTable.addCell(cell4);
                    devFilterTable.addCell(cell5);
                    document.add(devFilterTable);
                } else {
                    cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell3 = getPdfPCell(new Phrase(I18nUtil.getMsg("jsp.commonstr.PortsDetails"), filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell3.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell4 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.spm.SWITCH") + " " + switch_name, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.STATUS") + ": " + status, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    devFilterTable.addCell(cell1);
                    devFilterTable.addCell(cell2);
                    devFilterTable.addCell(cell3);
                    devFilterTable.addCell(cell4);
                    devFilterTable.addCell(cell5);
                    document.add(devFilterTable);
                }
                document.add(getDummyTable());
                devStatusTable = getPdfPTable(noOfCol, 100, 0, 0, 1);
                int sumOfWidth = Arrays.stream(setW).sum();
                // spread the unused width evenly over the visible columns
                if (sumOfWidth < 110) {
                    int widthSizeBalance = (110 - sumOfWidth) / noOfCol;
                    Arrays.setAll(setW, i -> setW[i] + widthSizeBalance);
                }
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                devStatusTable = generatePdfHeaderRow(visibleHeaderList, devStatusTable);
            }
            SelectQuery selectQuery = getSwitchPortByStatusSelectQuery(request);
            OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
            opuscopeuser.addSPMSwitchJoin(selectQuery);
            int returnCount = 0;
            String rowData1 = "", rowData2 = "", rowData3 = "", rowData4 = "", rowData5 = "", rowData6 = "", rowData7 = "", rowData8 = "";
            String[] rowAttributes = {"switch-name", "connected-switch-port", "connected-port-ifindex", "connected-port-ifname", "connected-port-ifalias", "connected-port-ifspeed", "connected-port-iftype", "connected-port-ifdesc"};
            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            while (dataset.next()) {
                returnCount = 1;
                rowData1 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SPMINPUTCONFIG.SWITCHNAME"));
                rowData2 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.PORTNO"));
                rowData3 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFINDEX"));
                rowData4 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.IFNAME"));
                rowData5 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.IFALIASNAME"));
                rowData6 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.BAUDRATE"));
                rowData7 = getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFTYPE")), "IFTYPE");
                rowData8 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFDESCR"));
                String[] rowData = {rowData1, rowData2, rowData3, rowData4, rowData5, rowData6, rowData7, rowData8};
                ArrayList visibleRowList = new ArrayList();
                for (int i = 0; i < rowAttributes.length; i++) {
                    if (visibleColumns.contains(rowAttributes[i])) {
                        visibleRowList.add(rowData[i]);
                    }
                }
                if (viewAs.equals("CSV")) {
                    generateCsvRow(visibleRowList, responseOutputStream);
                }
                if (viewAs.equals("PDF")) {
                    devStatusTable = generatePdfRow(visibleRowList, devStatusTable);
                }
            }
            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(getDummyTable());
                String nodatamessage = returnCount == 0 ? (I18nUtil.getMsg("Nodata")) : "";
                document.add(getBottomTable(nodatamessage));
            }

        } catch (SQLException ex) {
            logger.log(Level.WARNING, " getSwitchesByUsage_PortView() :: SQLException :: {0}", ex);
            ex.printStackTrace();
        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING, " getSwitchesByUsage_PortView() :: QueryConstructionException :: {0}", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            logger.log(Level.WARNING, " getSwitchesByUsage_PortView() :: Exception :: {0}", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getSwitchesByUsage_PortView() SQLException :: dataset.close {0}", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getSwitchesByUsage_PortView() SQLException ::  connection.close {0}", ex);
                    ex.printStackTrace();
                }
            }
        }
    }

    private void getConnectedIPDetailsReport(HttpServletRequest request, Document document, OutputStream responseOutputStream) {
        Long[] groupIdArr                          = IPAMAPIUtil.getParamValuesAsLong(request, "groupId");
        Long[] vlanIdArr                           = IPAMAPIUtil.getParamValuesAsLong(request, "vlanId");
        String switchIPArr[]                       = IPAMAPIUtil.getParamValues(request, "switchIp");
        String viewAs                              = request.getParameter("viewAs");
        request.getParameter("reportName");
        ArrayList<String> visibleColumns           = new ArrayList<String>();
        HashMap visibleColumnsMap                  = new HashMap<>();
        // to get inventory info based on MOID or OPM Device Name based on param
        String moidArr                             = request.getParameter("moid");
        if (moidArr != null) {
            String[] switchIPArr1                  = new SPMAPIUtil().getSwitchNameFromMOID(new Long[] {Long.valueOf(moidArr)});
            if (switchIPArr1 != null) {
                switchIPArr = switchIPArr1;
            }
        }
        String[] devicesArr                        = IPAMAPIUtil.getParamValues(request, "devicename");
        if (devicesArr != null) {
            String[] switchIPArr1                  = new SPMAPIUtil().getSwitchesFromOPMDeviceName(devicesArr);
            if (switchIPArr1 != null) {
                switchIPArr = switchIPArr1;
            }
        }
        // a MOID or device name was given but no switches are known to SPM, so stop here
        if ((devicesArr != null || moidArr != null) && switchIPArr==null) {
            logger.log(Level.WARNING, "getConnectedIPDetailsReport() No switches matching with SPM. So no need to continue");
            return;
        }
        Connection connection                      = null;
        DataSet dataset                            = null;
        try {
            PdfPTable devStatusTable               = null;
            
            String headerData1                     = I18nUtil.getMsg("opu.views.SWITCH_NAME");
            String headerData2                     = I18nUtil.getMsg("opu.views.PORT");
            String headerData3                     = I18nUtil.getMsg("opu.views.IFINDEX");
            String headerData4                     = I18nUtil.getMsg("opu.views.IFNAME");
            String headerData5                     = I18nUtil.getMsg("opu.views.VLANID");
            String headerData6                     = I18nUtil.getMsg("opu.views.VLAN_NAME");
            String headerData7                     = I18nUtil.getMsg("opu.views.CONNECTED_IP");
            String headerData8                     = I18nUtil.getMsg("opu.views.CONNECTED_MAC");
            String headerData9                     = I18nUtil.getMsg("opu.views.CONNECTED_DNS");
            String headerData10                    = I18nUtil.getMsg("opu.views.LAST_ALIVE_TIME");
            String headerData11                    = I18nUtil.getMsg("opu.views.STATUS");
            String headerData12                    = I18nUtil.getMsg("opu.views.AVAILABILITY");
            String headerData13                    = I18nUtil.getMsg("opu.views.ADMIN_STATUS");
            String headerData14                    = I18nUtil.getMsg("opu.views.LAST_CHANGE_TIME");
            String headerData15                    = I18nUtil.getMsg("IfAlias");
            String headerData16                    = I18nUtil.getMsg("IfDesc");
            String headerData17                    = I18nUtil.getMsg("ncm.acd.ifType");
            String headerData18                    = I18nUtil.getMsg("opu.views.SYS_NAME");
            String apiKey                          = request.getParameter("apiKey");
            Long userId                            = getUserId(apiKey);
            visibleColumnsMap                      = getColumnsIfExist(userId, "OpUtils_Reports_ConnectedIPDetails");
            if (!visibleColumnsMap.isEmpty() && visibleColumnsMap!= null) {
                JSONArray jsonArr                          = new JSONArray();
                jsonArr                                    = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_ConnectedIPDetails");
                for(int j=0; j<jsonArr.length(); j++){
                    visibleColumns.add(jsonArr.getString(j));
                }
            } else {
                    String[] visibleColumn             = {"switch-name","connected-switch-port","connected-port-ifindex","connected-port-ifname",
                                                            "vlan","vlan-name","connected-ip","connected-mac","connected-dns",
                                                            "status-change-time"}; // added to set default columns
                    visibleColumns.addAll(Arrays.asList(visibleColumn));
            }
            String[] headerData                    = {headerData1,headerData2,headerData3,headerData4,headerData5,headerData6,
                                                        headerData7,headerData8,headerData9,headerData10,headerData11,headerData12,
                                                        headerData13,headerData14,headerData15,headerData16,headerData17,headerData18};
            String [] headerAttributes             = {"switch-name","connected-switch-port","connected-port-ifindex","connected-port-ifname",
                                                        "vlan","vlan-name","connected-ip","connected-mac","connected-dns",
                                                        "last-alive-time","operational-status","availability","admin-status",
                                                        "status-change-time","connected-port-ifalias","connected-port-ifdesc",
                                                        "connected-port-iftype","system-name"};
            int[] widthSize                        = {10, 6, 6, 6, 10, 10, 10, 10, 9, 6, 6, 8, 8, 10, 6, 6, 6, 9};
            int noOfCol                            = visibleColumns.size();
            ArrayList visibleHeaderList            = new ArrayList();
            int [] setW                            = new int[noOfCol];
            int j                                  = 0;
            for (int i=0; i<headerAttributes.length; i++){
                if (visibleColumns.contains(headerAttributes[i])) {
                    visibleHeaderList.add(headerData[i]);
                    setW[j] = widthSize[i];
                    j++;                   
                }
            }
            if (viewAs.equals("CSV")) {
                generateCsvRow(visibleHeaderList, responseOutputStream);
            } else if (viewAs.equals("PDF")) {
                PdfPTable devFilterTable           = null;
                devFilterTable                     = getPdfPTable(5, 100, 0, 0, 1); // ---    filters in headertable
                int [] setWidth                    = {20,20,20,20,20};
                devFilterTable.setWidths(setWidth);
                String switch_name                 = "";
                String group_name                  = "";
                String vlan_name                   = "";
                if(switchIPArr != null && switchIPArr.length > 0) {
                    switch_name                    = Arrays.asList(switchIPArr).toString();
                } else {
                    switch_name                    = I18nUtil.getMsg("All");
                }
                if(vlanIdArr != null && vlanIdArr.length > 0) {
                    vlan_name                      = Arrays.asList(vlanIdArr).toString();
                } else {
                    vlan_name                      = I18nUtil.getMsg("All");
                }
                if(groupIdArr != null && groupIdArr.length > 0) {
                    group_name                     = SPMAPIUtil.getSPMGroupNameListFromId(groupIdArr).toString();
                } else {
                    group_name                     = I18nUtil.getMsg("All");
                }
                PdfPCell cell1                     = getPdfPCell(new Phrase("",filterFont),Color.WHITE,Color.WHITE,0f,0f);
                PdfPCell cell2                     = getPdfPCell(new Phrase(I18nUtil.getMsg("jsp.commonstr.PortsDetails"), filterFont), Color.WHITE,Color.WHITE,0.0f,0.0f);
                cell2.setHorizontalAlignment(Element.ALIGN_LEFT);
                PdfPCell cell3                     = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.VLANID")+": "+vlan_name, filterFont), Color.WHITE,Color.WHITE,0.0f,0.0f);
                cell3.setHorizontalAlignment(Element.ALIGN_RIGHT);
                PdfPCell cell4                     = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.spm.SWITCH")+": "+switch_name, filterFont), Color.WHITE,Color.WHITE,0.0f,0.0f);
                cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
                PdfPCell cell5                     = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.GROUP_NAME")+": "+group_name, filterFont), Color.WHITE,Color.WHITE,0.0f,0.0f);
                cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                devFilterTable.addCell(cell1);
                devFilterTable.addCell(cell2);
                devFilterTable.addCell(cell3);
                devFilterTable.addCell(cell4);
                devFilterTable.addCell(cell5);
                document.add(devFilterTable);
                document.add(getDummyTable());
                devStatusTable                     = getPdfPTable(noOfCol, 105, 0, 0, 1);
                int sumOfWidth                     = Arrays.stream(setW).sum();
                if (sumOfWidth < 121) {
                    int widthSizeBalance           = (121 - sumOfWidth)/noOfCol;
                    Arrays.setAll(setW, i -> setW[i] + widthSizeBalance);
                }
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                devStatusTable                     = generatePdfHeaderRow(visibleHeaderList, devStatusTable);
            }
            SelectQuery selectQuery                = ReportsAPIGetQuery.getConnectedDetailsQuery();
            Criteria criteria                      = new Criteria(new Column("SwitchPort", "MULTIMACPORT"), new Integer(0), 0);// Multimac - false
            criteria                               = criteria.and(new Criteria(new Column("SwitchPort", "STATUS"), new Integer(1), 0)); // Status - up            
            selectQuery.setCriteria(criteria);
            if (vlanIdArr != null && vlanIdArr.length > 0) {
                Criteria vlanCriteria              = new Criteria(new Column("SPMVlan", "VLAN"), vlanIdArr, 8);
                criteria                           = vlanCriteria.and(selectQuery.getCriteria());
                selectQuery.setCriteria(criteria);
            }
            if (groupIdArr != null && groupIdArr.length > 0) {
                selectQuery.addJoin(new Join("SPMInputConfig", "SPMTreeToSwitch", new String[]{"CONFIG_ID"}, new String[]{"CONFIG_ID"}, 1));
                selectQuery.addJoin(new Join("SPMTreeToSwitch", "SPMTreeRelation", new String[]{"GID"}, new String[]{"GID"}, 2));
                selectQuery.addJoin(new Join("SPMTreeRelation", "SPMTreeGroups",   new String[]{"GID"}, new String[]{"GID"}, 2));
                Criteria groupCriteria             = new Criteria(new Column("SPMTreeRelation", "GID"), SPMTreeAction.getNodeIDSArr(groupIdArr), 8);
                criteria                           = groupCriteria.and(selectQuery.getCriteria());
                selectQuery.setCriteria(criteria);
            }
            if (switchIPArr != null && switchIPArr.length > 0) {
                Criteria switchCriteria            = new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), switchIPArr, 8);
                criteria                           = switchCriteria.and(selectQuery.getCriteria());
                selectQuery.setCriteria(criteria);
            }
            SortColumn sortColumn                  = new SortColumn(new Column("SwitchPort", "PORTNO"), true);
            selectQuery.addSortColumn(sortColumn);
            OpUtilsUserScopeUtil opuscopeuser      = new OpUtilsUserScopeUtil();
            opuscopeuser.addSPMSwitchJoin(selectQuery);
            String actualSQL                       = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.WARNING, "getConnectedIPDetailsReport() :: actualSQL :: {0}",
                    actualSQL);
            LinkedHashMap portDetailsMap           = getConnectedIPDetails(selectQuery, request);
            Iterator itr                           = portDetailsMap.keySet().iterator();
            int datasetSize                        = portDetailsMap.size();
            while (itr.hasNext()) {
                Object itrObj                      = portDetailsMap.get(itr.next());
                if (!(itrObj instanceof LinkedHashMap)) { // to check for instance of LinkedHashMap
                    continue;
                }
                LinkedHashMap portDetails          = (LinkedHashMap) itrObj;
                String rowData1                    = IPAMAPIUtil.getNullCheck(""+portDetails.get("switch-name"));
                String rowData2                    = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-switch-port"));
                String rowData3                    = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-port-ifindex"));
                String rowData4                    = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-port-ifname"));
                String rowData5                    = IPAMAPIUtil.getNullCheck(""+portDetails.get("vlan"));
                String rowData6                    = IPAMAPIUtil.getNullCheck(""+portDetails.get("vlan-name"));
                String rowData7                    = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-ip"));
                String rowData8                    = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-mac"));
                String rowData9                    = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-dns"));
                String rowData10                   = IPAMAPIUtil.getNullCheck(""+portDetails.get("last-alive-time"));
                String rowData11                   = IPAMAPIUtil.getNullCheck(""+portDetails.get("operational-status"));
                String rowData12                   = IPAMAPIUtil.getNullCheck(""+portDetails.get("availability"));
                String rowData13                   = IPAMAPIUtil.getNullCheck(""+portDetails.get("admin-status"));
                String rowData14                   = IPAMAPIUtil.getNullCheck(""+portDetails.get("status-change-time"));
                String rowData15                   = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-port-ifalias"));
                String rowData16                   = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-port-ifdesc"));
                String rowData17                   = IPAMAPIUtil.getNullCheck(""+portDetails.get("connected-port-iftype"));
                String rowData18                   = IPAMAPIUtil.getNullCheck(""+portDetails.get("system-name"));
                String [] rowData                  = {rowData1,rowData2,rowData3,rowData4,rowData5,rowData6,
                                                        rowData7,rowData8,rowData9,rowData10,rowData11,rowData12,
                                                        rowData13,rowData14,rowData15,rowData16,rowData17,rowData18};
                String [] rowAttributes            = {"switch-name","connected-switch-port","connected-port-ifindex","connected-port-ifname",
                                                        "vlan","vlan-name","connected-ip","connected-mac","connected-dns",
                                                        "last-alive-time","operational-status","availability","admin-status",
                                                        "status-change-time","connected-port-ifalias","connected-port-ifdesc",
                                                        "connected-port-iftype","system-name"};
                ArrayList visibleRowList            = new ArrayList();
                for (int i=0; i<rowAttributes.length; i++){
                    if (visibleColumns.contains(rowAttributes[i])) {
                        visibleRowList.add(rowData[i]);
                    }
                }
              if (viewAs.equals("CSV")) {
                    generateCsvRow(visibleRowList, responseOutputStream);
                }
                if (viewAs.equals("PDF")) {
                    devStatusTable = generatePdfRow(visibleRowList, devStatusTable);
                }
            }
            if (viewAs.equals("PDF")) {
                document.add(devStatusTable); 
                document.add(getDummyTable()); 
                String nodatamessage               = datasetSize == 0 ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (SQLException ex) {
            logger.log(Level.WARNING, " getConnectedIPDetailsReport() :: SQLException :: {0}", ex);
            ex.printStackTrace();
        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING, " getConnectedIPDetailsReport() :: QueryConstructionException :: {0}", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            logger.log(Level.WARNING, " getConnectedIPDetailsReport() :: Exception :: {0}", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getConnectedIPDetailsReport() SQLException :: dataset.close {0}", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getConnectedIPDetailsReport() SQLException ::  connection.close {0}", ex);
                    ex.printStackTrace();
                }
            }
        }
    }

    private PdfPTable generatePdfRow(ArrayList rowList, PdfPTable devStatusTable) {
    // check if rowList not null and contains some values
        if (rowList == null || rowList.size() == 0) {
            return devStatusTable;
        }
        int rowSize                                = rowList.size();
        for (int i=0; i<rowSize; i++) {
            String rowData                         = (String) rowList.get(i);
            rowData                                = IPAMAPIUtil.isNull(rowData) ? "-" : rowData;
            PdfPCell cell                          = getPdfPCell(new Phrase(rowData, ifFont),Color.WHITE,ifBorderColor,0.5f, 4);
            devStatusTable.addCell(cell);
        }
        return devStatusTable;
    }

    private PdfPTable generatePdfHeaderRow(ArrayList rowList, PdfPTable devStatusTable) {
        if (rowList == null || rowList.size() == 0) {
            return devStatusTable;
        }
        int rowSize                                = rowList.size();
        for (int i=0; i<rowSize; i++) {
            String rowData                         = (String) rowList.get(i);
            PdfPCell cell                          = getPdfPCell(new Phrase(rowData, ifHeaderFont), ifHdrColor,ifBorderColor,0.5f,4);
            devStatusTable.addCell(cell);
        }
        return devStatusTable;
    }

    private void generateCsvRow (ArrayList rowList, OutputStream responseOutputStream) throws IOException{

        if(rowList == null || rowList.size() == 0){
            return;
        }

        int rowSize = rowList.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rowSize ; i++) {
            String rowData = (String) rowList.get(i);
            if (IPAMAPIUtil.isNull(rowData)) {
                rowData = "-";
            }

            if (rowData.indexOf("\"") != -1) {
                rowData = rowData.replace("\"", "\"\"");
            }

            if (rowData.indexOf(",") != -1 || rowData.indexOf("\n") != -1) {
                rowData = "\"" + rowData + "\"";
            }
            sb.append(rowData);
            if (i != rowSize - 1) {
                sb.append(",");
            }
        }

        sb.append("\n");
        writeData(responseOutputStream, sb.toString());
    }

    private PdfPTable generateAdvancedPdfRow (ArrayList rowList, PdfPTable devStatusTable, boolean isHeader) {

        PDFUtil pdfUtilAccessObject = new PDFUtil();
        Font newCellValueFont = pdfUtilAccessObject.newCellValueFont;
        Font newCellHeaderFont = pdfUtilAccessObject.newCellHeaderFont;

        if(rowList == null || rowList.size() == 0){
            return devStatusTable;
        }

        int rowSize = rowList.size();


        if(isHeader){
            for (int i = 0; i < rowSize; i++) {
                String rowData = (String) rowList.get(i);
                PdfPCell cell = pdfUtilAccessObject.generateCellForAdvancedReport(new Phrase(rowData,
                        newCellHeaderFont), true);
                cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell.setVerticalAlignment(PdfPCell.ALIGN_CENTER);
                devStatusTable.addCell(cell);
            }
        }
        else{
            for (int i = 0; i < rowSize ; i++) {
                String rowData = (String) rowList.get(i);
                PdfPCell cell = null;
                if(!rowData.isEmpty() && rowData.length()!=0){
                    cell = pdfUtilAccessObject.generateCellForAdvancedReport(new Phrase(rowData,
                        newCellValueFont), false);
                }
                else {
                    cell = pdfUtilAccessObject.generateCellForAdvancedReport(new Phrase("-" ,
                        newCellValueFont), false);
                }
                cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cell.setVerticalAlignment(PdfPCell.ALIGN_CENTER);
                devStatusTable.addCell(cell);
            }
        }

        return devStatusTable;
    }

    private void writeData(OutputStream os, String sb) throws IOException {
        os.write(sb.getBytes("UTF-8"));

    }

    public SelectQuery getDHCPIPAddressesSelectQuery (HttpServletRequest request) {
        String dhcpServerId =  request.getParameter("dhcpServerId");
        String dhcpScopeId = request.getParameter("dhcpScopeId");
        String dhcpStatus = request.getParameter("dhcpStatus");
        String ipStatus =  request.getParameter("status");
        String startIndex = request.getParameter("page");
        String sortByColumn = request.getParameter("sortByColumn");
        String sortByType = request.getParameter("sortByType");
        String numOfObjects = request.getParameter("rows");
        SelectQuery selectQuery=null;
        try {
            selectQuery = ReportsAPIGetQuery.getDHCPIPAddresses();
            Criteria criteria=null;
            if (isNotNull(dhcpStatus)) {
                if (dhcpStatus.equals("ISLEASED")) {
                    criteria = new Criteria(new Column("DHCPResources", "ISLEASED"), true, 0);
                    Criteria baseCriteria = selectQuery.getCriteria();
                    if (baseCriteria != null) {
                        criteria = baseCriteria.and(criteria);
                    }
                    selectQuery.setCriteria(criteria);
                } else if (dhcpStatus.equals("ISRESERVED")) {
                    criteria = new Criteria(new Column("DHCPResources", "ISRESERVED"), true, 0);
                    Criteria baseCriteria = selectQuery.getCriteria();
                    if (baseCriteria != null) {
                        criteria = baseCriteria.and(criteria);
                    }
                    selectQuery.setCriteria(criteria);
                } else if (dhcpStatus.equals("AvailableIPsForLease")) {
                    criteria = new Criteria(new Column("DHCPResources", "ISLEASED"), false, 0);
                    criteria = criteria.and(new Criteria(new Column("DHCPResources", "ISRESERVED"), false, 0));
                    Criteria baseCriteria = selectQuery.getCriteria();
                    if (baseCriteria != null) {
                        criteria = baseCriteria.and(criteria);
                    }
                    selectQuery.setCriteria(criteria);
                }
            }

            if(isNotNull(ipStatus)){
                Integer[] filterValues = ColorConstants.getSeverityAsIntegerArray(ColorConstants.IP_MAPPING,ipStatus);
                criteria = new Criteria(new Column("IPResources","STATUS"), filterValues, 8);
                Criteria baseCriteria = selectQuery.getCriteria();
                if (baseCriteria != null) {
                    criteria = baseCriteria.and(criteria);
                }
                selectQuery.setCriteria(criteria);
            }

            if (isNotNull(dhcpServerId)) {
                if (NumberUtils.isDigits(dhcpServerId)) {
                    criteria = new Criteria(new Column("DHCPServers","DHCPServerID"), new Long(dhcpServerId), 0);

                } else if (CommonUtil.validateIP(dhcpServerId)) {
                    criteria = new Criteria(new Column("DHCPServers","ServerAddress"), dhcpServerId, 0);
                }
            }
            if (isNotNull(dhcpScopeId) && NumberUtils.isDigits(dhcpScopeId)) {
                if (criteria == null) {
                    criteria = new Criteria(new Column("DHCPResources","DHCPScopeID"), new Long(dhcpScopeId), 0);

                } else {
                    criteria = criteria.and(new Criteria(new Column("DHCPResources", "DHCPScopeID"), new Long(dhcpScopeId), 0));
                }

            }

            if (criteria != null) {
                Criteria addedCriteria = selectQuery.getCriteria();
                if (addedCriteria == null) {
                    selectQuery.setCriteria(criteria);
                } else {
                    selectQuery.setCriteria(addedCriteria.and(criteria));
                }

            }

            // Turn the requested page number into the row offset of the range
            if (isNotNull(startIndex) && isNotNull(numOfObjects) && NumberUtils.isDigits(startIndex) && NumberUtils.isDigits(numOfObjects)) {
                startIndex = new Integer(startIndex).intValue() - 1 + "";
                if (new Integer(startIndex).intValue() > 0) {
                    startIndex = new Integer(startIndex).intValue() * new Integer(numOfObjects).intValue() + 1 + "";
                } else {
                    startIndex = new Integer("0").toString();
                }
            }
            if (isNotNull(startIndex) && isNotNull(numOfObjects) && NumberUtils.isDigits(startIndex) && NumberUtils.isDigits(numOfObjects)) {
                Range range = new Range(new Integer(startIndex), new Integer(numOfObjects));
                selectQuery.setRange(range);
            }

            List sortColumnList = null;
            if (isNotNull(sortByColumn) && isNotNull(sortByType)) {
                Column column = null;
                if(sortByColumn.equalsIgnoreCase("last-scan-time")){
                    column = new Column("IPResources", "LASTUPDATETIME");
                }
                else if(sortByColumn.equalsIgnoreCase("ip-address")){
                    column = new Column("IPResources","ADDRINLONG");
                }
                else if(sortByColumn.equalsIgnoreCase("dhcp-server-address")){
                    column = new Column("DHCPServers", "ServerAddress");
                }
                else{
                    column = IPAMAPIConstants.SEARCH_KEY.get(sortByColumn);
                }
                SortColumn sortColumn = new SortColumn(column, sortByType.equalsIgnoreCase("asc"));
                sortColumnList = new ArrayList();
                sortColumnList.add(sortColumn);
            } else {
                selectQuery.addSortColumn(new SortColumn(new Column("DHCPServers", "ServerAddress"), true));
            }
            if (sortColumnList != null && sortColumnList.size() > 0) {
                selectQuery.addSortColumns(sortColumnList);
            }

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getDHCPIPAddressesSelectQuery() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return selectQuery;
    }

    public LinkedHashMap getDHCPIPAddresses (HttpServletRequest request) {
        String numOfObjects =  request.getParameter("rows");
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        SelectQuery selectQuery = null;
        Connection connection = null;
        DataSet dataset = null;
        try {
            selectQuery = getDHCPIPAddressesSelectQuery(request);
            RelationalAPI.getInstance().getSelectSQL(selectQuery);
            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);

            while (dataset.next()) {
                LinkedHashMap dhcpResourceDetails = new LinkedHashMap();
                String ipAddress = NetUtilities.convertAddr(new Long("" + dataset.getValue("DHCPRESOURCES.ADDRINLONG")));
                dhcpResourceDetails.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("IPADDRESS"), ipAddress);
                dhcpResourceDetails.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("DHCPClientName"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPRESOURCES.DHCPCLIENTNAME")));
                dhcpResourceDetails.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("LeaseExpiryDate"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPRESOURCES.LEASEEXPIRYDATE")));
                dhcpResourceDetails.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("DHCPClientOwner"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPRESOURCES.DHCPCLIENTOWNER")));
                dhcpResourceDetails.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("DHCPClientComment"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPRESOURCES.DHCPCLIENTCOMMENT")));
                dhcpResourceDetails.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("ScopeName"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPSCOPES.SCOPENAME")));
                dhcpResourceDetails.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("ServerAddress"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPSERVERS.SERVERADDRESS")));
                dhcpResourceDetails.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("DHCPServerID"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPSERVERS.DHCPSERVERID")));
                dhcpResourceDetails.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("MACADDRESS"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("IPRESOURCES.MACADDRESS")));
                dhcpResourceDetails.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("DNSNAME"), IPAMAPIUtil.getNullCheckDnsName(ipAddress, "" + dataset.getValue("IPRESOURCES.DNSNAME")));

                Integer status = (Integer) dataset.getValue("IPRESOURCES.STATUS");
                dhcpResourceDetails.put("scan-status-int", IPAMAPIUtil.getNullCheck(status+""));
                if (status != null) {
                    Map ipStatusMap = IntegerCatageryStausUtil.getInstance().getCatagerySetMap("IPResources_STATUS");
                    HashMap subMap = (HashMap) ipStatusMap.get(status);
                    dhcpResourceDetails.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("STATUS"), IPAMAPIUtil.getNullCheckAndI18N(subMap.get("DESCRIPTION_I18NKEY")+""));
                }
                dhcpResourceDetails.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("SYSLOCATION"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("SNMPRESOURCES.SYSLOCATION")));
                dhcpResourceDetails.put(IPAMAPIConstants.DB_TO_API_MAPPING.get("SYSDESCR"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("SNMPRESOURCES.SYSDESCR")));
                linkedHashMap.put(ipAddress+"_"+""+dataset.getValue("DHCPSERVERS.DHCPSERVERID"), dhcpResourceDetails);
            }

            if(isNotNull(numOfObjects)&& NumberUtils.isDigits(numOfObjects)) {
            LinkedHashMap totalRecords = IPAMAPIUtil.getTotalRecords(selectQuery, numOfObjects, request);
                if (totalRecords != null && !totalRecords.isEmpty()) {
                    Iterator itr = totalRecords.entrySet().iterator();
                    while (itr.hasNext()) {
                        Map.Entry me = (Map.Entry) itr.next();
                        linkedHashMap.put(me.getKey(), me.getValue());
                    }
                }
            }
        } catch (SQLException ex) {
            logger.log(Level.WARNING, " getDHCPIPAddresses() :: SQLException :: {0}", ex);
            ex.printStackTrace();
        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING, " getDHCPIPAddresses() :: QueryConstructionException :: {0}", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in  getDHCPIPAddresses() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getDHCPIPAddresses() SQLException :: dataset.close {0}", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getDHCPIPAddresses() SQLException ::  connection.close {0}", ex);
                    ex.printStackTrace();
                }
            }
        }
        return linkedHashMap;
    }

    /**
     * Writes the DHCP reserved/leased IP address report as CSV or PDF.
     * Status filter: 1 -> Used, 5 -> Available, 2 -> Transient.
     */
    private void getDHCPReservedIPAddresses(HttpServletRequest request, Document document, OutputStream responseOutputStream) {
        String viewAs = request.getParameter("viewAs");
        String dhcpServerId = request.getParameter("dhcpServerId");
        String dhcpScopeId = request.getParameter("dhcpScopeId");
        String dhcpStatus = request.getParameter("dhcpStatus");
        String ipStatus = request.getParameter("status");
        String reportName = request.getParameter("reportName");
        ArrayList<String> visibleColumns = new ArrayList<>();
        HashMap visibleColumnsMap = new HashMap();

        java.sql.Connection connection = null;
        DataSet dataset = null;
        try {
            PdfPTable devStatusTable = null;
            String headerData1 = I18nUtil.getMsg("opu.views.IP_ADDRESS");
            String headerData2 = I18nUtil.getMsg("opu.views.MAC_ADDRESS");
            String headerData3 = I18nUtil.getMsg("opu.views.DNS_NAME");
            String headerData4 = I18nUtil.getMsg("opu.views.STATUS");
            String headerData5 = I18nUtil.getMsg("opu.views.SCOPE_NAME");
            String headerData10 = I18nUtil.getMsg("webclient.settings.server") + " " + I18nUtil.getMsg("ncm.columnname.addresses");
            String headerData6 = I18nUtil.getMsg("opu.views.DHCP_CLIENT_NAME");
            String headerData7 = I18nUtil.getMsg("opu.views.LEASE_EXPIRY_DATE");
            String headerData8 = I18nUtil.getMsg("opu.views.DHCP_CLIENT_OWNER");
            String headerData9 = I18nUtil.getMsg("opu.views.DHCP_CLIENT_COMMENT");
            String apikey = request.getParameter("apiKey");
            Long userId = getUserId(apikey);
            String headerData[] = new String[9];
            String headerAttributes[] = new String[9];
            int widthSize[] = new int[9];
            int noOfCol = 0;
            if (reportName.equals("DHCPReservedIPAddresses") || reportName.equals("DHCPLeasedIPAddresses")) {
                if (reportName.equals("DHCPReservedIPAddresses")) {
                    visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_DHCPReservedIPReserved");//DHCPReservedIPReserved :: gridId
                } else {
                    visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_DHCPLeasedIPLeased");//DHCPLeasedIPLeased :: gridId
                }
                if (!visibleColumnsMap.isEmpty() && visibleColumnsMap != null) {
                    JSONArray jsonArr = new JSONArray();
                    if (reportName.equals("DHCPReservedIPAddresses")) {
                        jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_DHCPReservedIPReserved");
                    } else {
                        jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_DHCPLeasedIPLeased");
                    }
                    for (int j = 0; j < jsonArr.length(); j++) {
                        visibleColumns.add(jsonArr.getString(j));
                    }
                } else {
                    String visibleColumn[] = new String[]{"ip-address", "mac-address", "ip-to-dns", "status", "dhcp-scope-name", "dhcp-server-address", "dhcp-client-name", "dhcp-lease-expiry", "dhcp-client-owner", "dhcp-client-comment"};
                    visibleColumns.addAll(Arrays.asList(visibleColumn));
                }
                headerData = new String[]{headerData1, headerData2, headerData3, headerData4, headerData5, headerData10, headerData6, headerData7, headerData8, headerData9};
                headerAttributes = new String[]{"ip-address", "mac-address", "ip-to-dns", "status", "dhcp-scope-name", "dhcp-server-address", "dhcp-client-name", "dhcp-lease-expiry", "dhcp-client-owner", "dhcp-client-comment"};
                noOfCol = visibleColumns.size();
                widthSize = new int[]{14, 14, 14, 8, 8, 8, 8, 15, 12, 12};
            }
            ArrayList visibleHeaderList = new ArrayList();
            int setW[] = new int[noOfCol];
            int j = 0;
            for (int i = 0; i < headerAttributes.length; i++) {
                if (visibleColumns.contains(headerAttributes[i])) {
                    visibleHeaderList.add(headerData[i]);
                    setW[j] = widthSize[i];
                    j++;
                }
            }
            if (viewAs.equals("CSV")) {
                generateCsvRow(visibleHeaderList, responseOutputStream);
            }
            if (viewAs.equals("PDF")) {
                PdfPTable devFilterTable = null;
                devFilterTable = getPdfPTable(5, 100, 0, 0, 1);
                int setWidth[] = {20, 20, 20, 20, 20};
                devFilterTable.setWidths(setWidth);
                String scope_address = "", server_address = "", status = "";
                if (!isNotNull(dhcpScopeId)) {
                    scope_address = I18nUtil.getMsg("All");
                } else {
                    scope_address = request.getParameter("dhcpScopeAddress");
                }
                if (!isNotNull(dhcpServerId)) {
                    server_address = I18nUtil.getMsg("All");
                } else {
                    server_address = request.getParameter("dhcpServerAddress");
                }
                if (!isNotNull(ipStatus)) {
                    status = I18nUtil.getMsg("All");
                } else {
                    if (ipStatus.equalsIgnoreCase("1")) {//Used
                        status = I18nUtil.getMsg("opu.views.USED");
                    } else if (ipStatus.equalsIgnoreCase("5")) {//Available
                        status = I18nUtil.getMsg("opu.views.AVAILABLE");
                    } else if (ipStatus.equalsIgnoreCase("2")) {
                        status = I18nUtil.getMsg("opu.views.TRANSIENT");//Transient
                    }
                }
                PdfPCell cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell3 = getPdfPCell(new Phrase(I18nUtil.getMsg("webclient.settings.server") + " " + I18nUtil.getMsg("ncm.columnname.addresses") + ": " + server_address, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell4 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.SCOPE_ADDRESS") + ": " + scope_address, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
                PdfPCell cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.STATUS") + ": " + status, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                devFilterTable.addCell(cell1);
                devFilterTable.addCell(cell2);
                devFilterTable.addCell(cell3);
                devFilterTable.addCell(cell4);
                devFilterTable.addCell(cell5);
                document.add(devFilterTable);
                document.add(getDummyTable());

                devStatusTable = getPdfPTable(noOfCol, 100, 0, 0, 1);
                // spread any remaining width evenly over the visible columns
                int sumOfWidth = Arrays.stream(setW).sum();
                if (sumOfWidth < 110) {
                    int widthSizeBalance = (110 - sumOfWidth) / noOfCol;
                    Arrays.setAll(setW, index -> setW[index] + widthSizeBalance);
                } 
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                devStatusTable = generatePdfHeaderRow(visibleHeaderList, devStatusTable);
            }
            SelectQuery selectQuery = getDHCPIPAddressesSelectQuery(request);
            String sqlString = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlString, null);
            int rowCount = tableModel.getRowCount();
            int datasetSize = 1;
            if (rowCount <= 0) {
                datasetSize = 0;
            }
            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            String[] rowData = null;
            while (dataset.next()) {
                String ipAddress = NetUtilities.convertAddr(new Long("" + dataset.getValue("DHCPRESOURCES.ADDRINLONG")));
                String rowData1 = (ipAddress);
                String rowData2 = (IPAMAPIUtil.getNullCheck("" + dataset.getValue("IPRESOURCES.MACADDRESS")));
                String rowData3 = (IPAMAPIUtil.getNullCheckDnsName(ipAddress, ("" + dataset.getValue("IPRESOURCES.DNSNAME"))));
                Integer status = (Integer) dataset.getValue("IPRESOURCES.STATUS");
                String rowData4 = "";
                if (status != null) {
                    Map ipStatusMap = (Map) IntegerCatageryStausUtil.getInstance().getCatagerySetMap("IPResources_STATUS");
                    HashMap subMap = (HashMap) ipStatusMap.get(status);
                    rowData4 = IPAMAPIUtil.getNullCheckAndI18N(subMap.get("DESCRIPTION_I18NKEY") + "");
                }
                String rowData5 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPSCOPES.SCOPENAME"));
                String rowData10 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPSERVERS.SERVERADDRESS"));
                String rowData6 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPRESOURCES.DHCPCLIENTNAME"));
                String rowData7 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPRESOURCES.LEASEEXPIRYDATE"));
                String rowData8 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPRESOURCES.DHCPCLIENTOWNER"));
                String rowData9 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPRESOURCES.DHCPCLIENTCOMMENT"));
                rowData = new String[]{rowData1, rowData2, rowData3, rowData4, rowData5, rowData10, rowData6, rowData7, rowData8, rowData9};

                String rowAttributes[] = new String[]{"ip-address", "mac-address", "ip-to-dns", "status", "dhcp-scope-name", "dhcp-server-address", "dhcp-client-name", "dhcp-lease-expiry", "dhcp-client-owner", "dhcp-client-comment"};
                ArrayList visibleRowList = new ArrayList();
                for (int i = 0; i < rowAttributes.length; i++) {
                    if (visibleColumns.contains(rowAttributes[i])) {
                        visibleRowList.add(rowData[i]);
                    }
                }
                if (viewAs.equals("CSV")) {
                    generateCsvRow(visibleRowList, responseOutputStream);
                }
                if (viewAs.equals("PDF")) {
                    devStatusTable = generatePdfRow(visibleRowList, devStatusTable);
                }
            }
            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(getDummyTable());
                String nodatamessage = (datasetSize == 0 ? I18nUtil.getMsg("Nodata") : ""); 
                document.add(getBottomTable(nodatamessage));
            }
        } catch (SQLException ex) {
            logger.log(Level.WARNING, " getDHCPReservedIPAddresses() :: SQLException :: {0}", ex);
            ex.printStackTrace();
        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING, " getDHCPReservedIPAddresses() :: QueryConstructionException :: {0}", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            logger.log(Level.WARNING, " getDHCPReservedIPAddresses() :: Exception :: {0}", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getDHCPReservedIPAddresses() SQLException :: dataset.close {0}", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getDHCPReservedIPAddresses() SQLException :: connection.close {0}", ex);
                    ex.printStackTrace();
                }
            }
        }
    }

   /**
    * This method is used to get opUtils Audit details.
    * @param request
    * @return LinkedHashMap
    */
   public LinkedHashMap getOpUtilsAudit(HttpServletRequest request) {
       LinkedHashMap audit = new LinkedHashMap();
       try{
       OpUtilsUserScopeUtil opuscopeuser1 = new OpUtilsUserScopeUtil();
       
            if (opuscopeuser1.isIPAMScopeUser() || opuscopeuser1.isSPMScopeUser()) {
                return new LinkedHashMap();
            }
         if(CurrentUserDetails.getCurrentUser()!=null){
             if(((String)CurrentUserDetails.getCurrentUser().getUserRole().get(0)).equals("Operator")){
                 return new LinkedHashMap();
             }
         }
       
           SelectQuery sq = IPAMAPIGetQuery.getOpUtilsAuditSelectQuery(null);
	   String tool = request.getParameter("tool");
	   String action = request.getParameter("action");
	   String user = request.getParameter("user");	
	   String changes = request.getParameter("changes");
	   String timePeriod = request.getParameter("timePeriod");
	   Criteria criteria = null;
	   if(IPAMAPIUtil.isNotNull(tool)&&!tool.equals("all")){
		   criteria =new Criteria(new Column("Audit","TOOL_ID"),tool,QueryConstants.EQUAL);	   
	   }
	   if(IPAMAPIUtil.isNotNull(user)&&!user.equals("all")){
               Criteria userCri =new Criteria(new Column("Audit","USERNAME"),user,QueryConstants.EQUAL);	   
               criteria = (criteria==null)?userCri:criteria.and(userCri);
	   }
	   if(IPAMAPIUtil.isNotNull(action)&&!action.equals("all")){
               Criteria actionCri =new Criteria(new Column("Audit","ACTION"),action,QueryConstants.EQUAL);	   
               criteria = (criteria==null)?actionCri:criteria.and(actionCri);
           }
	   if(IPAMAPIUtil.isNotNull(changes)&&!changes.equals("all")){
               Criteria actionCri =new Criteria(new Column("Audit","SOURCE_OBJECT"),changes,QueryConstants.EQUAL);	   
               criteria = (criteria==null)?actionCri:criteria.and(actionCri);
           }
 
            if(IPAMAPIUtil.isNotNull(timePeriod) && !timePeriod.equals("all")){
	     	 String fromdate= request.getParameter("fromdate");	
	     	 String todate=request.getParameter("todate");
                 if(fromdate!=null && todate!=null && timePeriod.equals("cp") && !fromdate.equals("null") && !todate.equals("null")){
                    fromdate=fromdate.replace('/','-');
                    todate=todate.replace('/','-');
			try {
			    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			    Date date = formatter.parse(fromdate);
			    Timestamp timeStampfromDate = new Timestamp(date.getTime());
			    date = formatter.parse(todate);
			    Calendar cal = GregorianCalendar.getInstance();
			    cal.setTime(date);		    
			    cal.set(Calendar.HOUR_OF_DAY,23);
			    cal.set(Calendar.MINUTE, 59);
			    cal.set(Calendar.SECOND, 59);
			    Timestamp timeStamptoDate = new Timestamp(cal.getTimeInMillis());
                            Criteria cri1=new Criteria(new Column("Audit","TIME"),timeStampfromDate,QueryConstants.GREATER_EQUAL);
                            Criteria cri2=new Criteria(new Column("Audit","TIME"),timeStamptoDate,QueryConstants.LESS_EQUAL);
                            criteria = (criteria==null)?cri1.and(cri2):criteria.and(cri1).and(cri2);
			} catch (Exception ex) {
			    ex.printStackTrace();
			    logger.log(Level.WARNING, " getOpUtilsAudit() :: Exception :: {0}", ex);    
			}
                 }else if (timePeriod!=null && !timePeriod.equals("cp")){
                     long currentTimeInLong = System.currentTimeMillis();
                     long previousTime = (Integer.parseInt(timePeriod)*24L*60L*60L*1000L);
                     previousTime = currentTimeInLong - previousTime;
                     Timestamp previousTimeStamp = new Timestamp(previousTime);
                     Timestamp timeStamp = new Timestamp(currentTimeInLong);
                     Criteria cri1=new Criteria(new Column("Audit","TIME"),previousTimeStamp,QueryConstants.GREATER_EQUAL);
                     Criteria cri2=new Criteria(new Column("Audit","TIME"),timeStamp,QueryConstants.LESS_EQUAL);
                     criteria = (criteria==null)?cri1.and(cri2):criteria.and(cri1).and(cri2);
                 }		  
             }
            
            if(!NmsUtil.isOpUtils){
                  Criteria tool1=new Criteria(new Column("Audit","TOOL_ID"),"CONFIGFILEVIEWER",QueryConstants.NOT_EQUAL);
                    criteria = (criteria==null)?tool1:criteria.and(tool1);
            }

	   if(criteria!=null){
		   sq.setCriteria(criteria);
	   }      
           DataObject dataObj = DataAccess.get(sq);
           Iterator itr = dataObj.getRows("Audit");
           while(itr.hasNext()){
             Row r = (Row) itr.next();
             Row acRow = dataObj.getRow("C1",new Criteria(new Column("C1","INTVAL"),r.get("ACTION"),QueryConstants.EQUAL));	
             LinkedHashMap auditRow = new LinkedHashMap();
             auditRow.put( IPAMAPIConstants.DB_TO_API_MAPPING.get("LASTCHANGETIME"), IPAMAPIUtil.getCorrectDate(r.get("TIME")+""));
             auditRow.put("user",r.get("USERNAME"));
	     auditRow.put("action-performed",I18nUtil.getMsg(acRow.get("DESCRIPTION_I18NKEY")+""));
	     auditRow.put("changes-in",I18nUtil.getMsg(r.get("SOURCE_OBJECT")+""));
	     String description = r.get("DESCRIPTION_I18NKEY")+"";
	     String descriptionArgs = r.get("DESCRIPTION_I18NARGS")+"";
	     description = IPAMAPIUtil.getI18nedValue(description,descriptionArgs);
             auditRow.put("description",description);
             Row toolRow=dataObj.getRow("Tool",new Criteria(new Column("Tool","TOOL_ID"),r.get("TOOL_ID"),QueryConstants.EQUAL));
	     auditRow.put("tool",I18nUtil.getMsg(toolRow.get("DISPLAY_I18NKEY")+""));
             audit.put(r.get("AUDIT_ID"),auditRow);
           }
    } catch (Exception ex) {
	  logger.log(Level.WARNING, " getOpUtilsAudit() Exception ::  {0}", ex);
    }
	 return audit;
   }
   
   /**
    * This method is used to get opUtils Audit filter details.
    * @param request
    * @return LinkedHashMap
    */
   public LinkedHashMap getOpUtilsAuditFilter(HttpServletRequest request) {
       LinkedHashMap audit = new LinkedHashMap();
       try{
       OpUtilsUserScopeUtil opuscopeuser1 = new OpUtilsUserScopeUtil();
       
            if (opuscopeuser1.isIPAMScopeUser() || opuscopeuser1.isSPMScopeUser()) {
                return new LinkedHashMap();
            }
           String tool = request.getParameter("tool");
           String queryFor = request.getParameter("queryFor");
           Column col = new Column("Audit","USERNAME");
           boolean isUser = true;
           if(IPAMAPIUtil.isNotNull(queryFor) && queryFor.equals("source")){
        	   col = new Column("Audit","SOURCE_OBJECT");
        	   isUser = false;
           }
           SelectQuery sq = IPAMAPIGetQuery.getOpUtilsAuditFilterSelectQuery(tool,col);
           String sqlString = RelationalAPI.getInstance().getSelectSQL(sq);
           TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlString,null);
           for(int i =0;i < tableModel.getRowCount();i++){
        	   LinkedHashMap auditRow = new LinkedHashMap();
        	   String value = tableModel.getValueAt(i, 0)+"";
        	   if(IPAMAPIUtil.isNotNull(value)){
        		   auditRow.put("key",value);
        		   if(isUser){
        			   auditRow.put("value",value);
        		   } else {
        			   auditRow.put("value",I18nUtil.getMsg(value));
        		   }
        		   audit.put(value,auditRow);	
        	   }      	   
           }
    } catch (Exception ex) {
	  logger.log(Level.WARNING, " getOpUtilsAuditFilter() Exception ::  {0}", ex);
    }
	 return audit;
   }
   
   /**
    * This method is used to convert scope string to scope hash map.
    * @param scopeData string
    * @return LinkedHashMap
    */

	private LinkedHashMap convertStringToMap(String scopeData){
		StringTokenizer tokenizer = new StringTokenizer(scopeData);
		LinkedHashMap<String, Object> keyValueMap = new LinkedHashMap<String, Object>();
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			String[] keyValue = token.split("=");
			if (keyValue.length == 2) {			
				String key = keyValue[0];
				Object value = null;
				if(IPAMAPIUtil.isNotNull(keyValue[1])){
					value = (keyValue[1].charAt(keyValue[1].length()-1) == ',')?keyValue[1].replaceAll(",$", ""):keyValue[1];
				}			
				keyValueMap.put(key, value);
			}
		}
		return keyValueMap;
   }
   
	/**
    * Converts the given map into a JSON object, storing every value as a string.
    * @param ipDetails - map to convert
    * @return JSONObject
	 * @throws JSONException 
    */   
   private JSONObject createJsonObject(LinkedHashMap<String, Object> ipDetails) throws JSONException{
	   JSONObject jsonIpDetails = new JSONObject();
	    if (ipDetails.size() != 0) {
	            Iterator itr = ipDetails.keySet().iterator();
	            while (itr.hasNext()) {
	                String key = itr.next().toString();
	                jsonIpDetails.put(key, ipDetails.get(key) + "");
	            }
	        }
	    return jsonIpDetails;
   }
   
    /**
    * This method is used to get MAC-IP Details.
    * @param request,document,responseOutputStream,reportName
    * @return void
    */
   private void getMACIP_detailsView(HttpServletRequest request,Document document,OutputStream responseOutputStream, String reportName){
	   String viewAs = request.getParameter("viewAs");
	   PdfPTable devStatusTable  = null;
	   PdfPTable devFilterTable  = null;
	   String subnet = "";
	   String selectedNetwork = request.getParameter("subnetAddress");
	   try{
	         if(isNotNull(selectedNetwork) && !selectedNetwork.equalsIgnoreCase("all")){
                     if(selectedNetwork.equalsIgnoreCase("others")){
        		 subnet = I18nUtil.getMsg("Others");
        	     } else{
        		 subnet = selectedNetwork;
        	     }         	   
               }else {
            	 subnet = I18nUtil.getMsg("All");
              }
		   
		   if(viewAs.equals("CSV"))
		   {
			    generateCsvRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), responseOutputStream);
		   }
		   if(viewAs.equals("PDF")){
			   
			   devStatusTable = getPdfPTable(6,100,0,0,1);	
			   int[] setW = {8,8,14,6,12,10};	
			   devStatusTable.setWidths(setW);
               devStatusTable.getDefaultCell().setBorderColor(repborder);
			   devStatusTable =  generatePdfHeaderRow((new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName))), devStatusTable);
			   devFilterTable = getPdfPTable(5,100,0,0,1);	
			   int[] setWidth = {20,20,20,20,20};	
			   devFilterTable.setWidths(setWidth);
			   PdfPCell cell1 =  getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0l, 0l);
			   PdfPCell cell2 =  getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0l, 0l);	
			   PdfPCell cell3 =  getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0l, 0l);	
			   PdfPCell cell4 =  getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0l, 0l);	
			   PdfPCell cell5 =  getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.SUBNET_ADDRESS")+": "+subnet, filterFont), Color.WHITE, Color.WHITE, 0l, 0l);
			   cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
			   devFilterTable.addCell(cell1);
			   devFilterTable.addCell(cell2);	
			   devFilterTable.addCell(cell3);	
			   devFilterTable.addCell(cell4);
			   devFilterTable.addCell(cell5);
			   document.add(devFilterTable);		   
			   document.add(getDummyTable());                           
		   }
		
		ToolsAPIUtil ipamutil = new ToolsAPIUtil();
		LinkedHashMap ipdetMap = ipamutil.getMACIPList(request);
		int dataSize = 1;
		if(ipdetMap == null || ipdetMap.size() <= 0){
			dataSize = 0;
		}
		if(ipdetMap != null){
			
			Iterator it = ipdetMap.keySet().iterator();   	
			JSONArray IPArray= new JSONArray();  
			while(it.hasNext()){
                            Object key = it.next();
                            if(ipdetMap.get(key) instanceof LinkedHashMap){
                                LinkedHashMap ipamAlerts = (LinkedHashMap)ipdetMap.get(key);                                                                  
                                JSONObject jsonObject = createJsonObject(ipamAlerts);
                                IPArray.put(jsonObject);
                            } else if((ipdetMap.get(key) instanceof String) || (ipdetMap.get(key) instanceof JSONArray)){
                                ipdetMap.put(key.toString(), ipdetMap.get(key));                                  
                            }                                                               
			}
			
			for(int i=0;i < IPArray.length();i++){

				JSONObject jsonObject = IPArray.getJSONObject(i);                                        
				if(jsonObject != null){
                                    ArrayList keyList = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get(reportName));
                                    ArrayList rowList = new ArrayList();
                    	    for(Object key:keyList){
                    		rowList.add(jsonObject.getString(key.toString()));
                    	    }

                    	    if(viewAs.equals("CSV")){
                    		generateCsvRow(rowList, responseOutputStream);
                    	    }

                    	    if(viewAs.equals("PDF")){
                    		devStatusTable = generatePdfRow(rowList, devStatusTable);  
                    	    }
                    	}
                }                                                              
                                           
		}
		if(viewAs.equals("PDF")){
			document.add(devStatusTable);                              
			document.add(getDummyTable());  
			String nodatamessage = (dataSize == 0)?I18nUtil.getMsg("Nodata"):"";
			document.add(getBottomTable(nodatamessage));  
        }
		} catch (Exception ex) {
           logger.log(Level.WARNING, "Exception occured in getMACIP_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
		   ex.printStackTrace();
    }
 }      

    private void getSubnet_detailsView(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName)
    {
        String viewAs = request.getParameter("viewAs");
        PdfPTable devStatusTable = null;
        IPAMAPIUtil ipamutil = new IPAMAPIUtil();
        try {
            ArrayList columnlistHeader = new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName));
            ArrayList cusColList = IPAMAPIUtil.getCustomColumnList("SubnetLevelCustomField");
            if(cusColList != null && cusColList.size()>0){
                cusColList = (ArrayList) cusColList.get(0); // contains list of custom columns
                columnlistHeader.addAll(cusColList);
            }
            boolean subAddrCol = false;
            boolean subnetNameCol = false;
            HashMap gridColDetails = getGridColumnChoosers(request);
            if (viewAs.equals("CSV"))
            {
                if (gridColDetails != null && !gridColDetails.isEmpty()) {
                    JSONArray jsonArr = (JSONArray)gridColDetails.get("OpUtils_Subnets");
                    if(jsonArr.length() > 0) {
                        ArrayList<String> headerList = new ArrayList<String>();
                        for(int j=0;j<jsonArr.length();j++) {
                            // mandatory fields (Subnet Address, Subnet Name) chosen by the client are not prepended again
                            if (jsonArr.getString(j).equals("subnet-address-cidr")) {
                                subAddrCol = true;
                            }
                            if (jsonArr.getString(j).equals("subnet-name")) {
                                subnetNameCol = true;
                            }

                            JSONObject val = ReportsAPIConstants.SUBNET_COLUMN_DETAILS.get(jsonArr.getString(j));
                            String valueToAdd = val == null? jsonArr.getString(j) : val.getString("title");

                            headerList.add(valueToAdd);
                        }
                        int indx=0;
                        if (!subAddrCol) {
                            headerList.add(indx++, I18nUtil.getMsg("opu.views.SUBNET_ADDRESS"));
                        }
                        if (!subnetNameCol) {
                            headerList.add(indx++, I18nUtil.getMsg("opu.views.SUBNET_NAME"));
                        }
                        generateCsvRow(headerList, responseOutputStream);
                    } else {
                        generateCsvRow(columnlistHeader, responseOutputStream);
                    }
                } else {
                    generateCsvRow(columnlistHeader, responseOutputStream);
                }
            }
            if (viewAs.equals("PDF"))
            {
                if (gridColDetails != null && !gridColDetails.isEmpty()) {
                    JSONArray jsonArr = (JSONArray)gridColDetails.get("OpUtils_Subnets");
                    if(jsonArr.length() > 0) {
                        ArrayList<String> headerList = new ArrayList<String>();
                        List<Integer> setWList = new ArrayList<Integer>();
                        for(int j=0;j<jsonArr.length();j++) {
                            // mandatory fields (Subnet Address, Subnet Name) chosen by the client are not prepended again
                            if (jsonArr.getString(j).equals("subnet-address-cidr")) {
                                subAddrCol = true;
                            }
                            if (jsonArr.getString(j).equals("subnet-name")) {
                                subnetNameCol = true;
                            }
                            JSONObject val = ReportsAPIConstants.SUBNET_COLUMN_DETAILS.get(jsonArr.getString(j));
                            String valueToAdd = val == null? jsonArr.getString(j) : val.getString("title");
                            int columnWidth = val == null? 10 : val.getInt("size");

                            setWList.add(columnWidth);
                            headerList.add(valueToAdd);
                        }
                        int indx=0;
                        if (!subAddrCol) {
                            headerList.add(indx++, I18nUtil.getMsg("opu.views.SUBNET_ADDRESS"));
                            setWList.add(indx - 1, 10);
                        }
                        if (!subnetNameCol) {
                            headerList.add(indx++, I18nUtil.getMsg("opu.views.SUBNET_NAME"));
                            setWList.add(indx - 1, 10);
                        }
                        devStatusTable = getPdfPTable(headerList.size(), 100, 0, 0, 1);
                        int[] setW = setWList.stream().mapToInt(i->i).toArray();
                        devStatusTable.setWidths(setW);
                        devStatusTable.getDefaultCell().setBorderColor(repborder);
                        generatePdfHeaderRow(headerList, devStatusTable);
                    }
                } else {
                    devStatusTable = getPdfPTable(columnlistHeader.size(), 100, 0, 0, 1);
                    int[] setW = {10,10,6,6,6,6,13,10,10,13,13,10,10,10};
                    if(cusColList != null) {
                        setW = addCustomColumnWidths(setW, cusColList.size());
                    }
                    devStatusTable.setWidths(setW);
                    devStatusTable.getDefaultCell().setBorderColor(repborder);
                    devStatusTable = generatePdfHeaderRow(columnlistHeader, devStatusTable);
                }
                
                // add filter row
                PdfPTable devFilterTable = null;
                devFilterTable = getPdfPTable(5, 100, 0, 0, 1);
                int[] setWidth = {20,20,20,20,20};
                devFilterTable.setWidths(setWidth);

                PdfPCell cell1 = getPdfPCell(new Phrase("",filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                PdfPCell cell2 = getPdfPCell(new Phrase("",filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                PdfPCell cell3 = getPdfPCell(new Phrase("",filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                PdfPCell cell4 = getPdfPCell(new Phrase("",filterFont), Color.WHITE, Color.WHITE, 0f, 0f);

                devFilterTable.addCell(cell1);
                devFilterTable.addCell(cell2);
                devFilterTable.addCell(cell3);
                devFilterTable.addCell(cell4);

                String groupId = request.getParameter("groupId");
                if(IPAMAPIUtil.isNotNull(groupId) && groupId.contains("GROUP_")) {
                    String group = ipamutil.getGroupName(request.getParameter("groupId"));
                    String groupName = group;
                    if(IPAMAPIUtil.isNotNull(I18nUtil.getMsg(group))){
                        groupName = I18nUtil.getMsg(group);
                    }
                    PdfPCell cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.GROUP_NAME")+": "+groupName, filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                    cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    devFilterTable.addCell(cell5);
                } else if(IPAMAPIUtil.isNotNull(groupId) && groupId.contains("SUPERNET_")) {
                    String supernet = ipamutil.getSupernetAddress(groupId);
                    PdfPCell cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.audit.SUPERNET_ADDRESS")+": "+supernet, filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                    cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    devFilterTable.addCell(cell5);
                }
                document.add(devFilterTable);
                document.add(getDummyTable());
            }
            LinkedHashMap ipdetMap = ipamutil.getAllSubnetSummary(request);
            int dataSize = 1;
            if (ipdetMap == null || ipdetMap.size() <= 0)
            {
                dataSize = 0;
            }
            if (ipdetMap != null)
            {
                Iterator it = ipdetMap.keySet().iterator();
                JSONArray IPArray = new JSONArray();
                while (it.hasNext()) {
                    Object key = it.next();
                    if (ipdetMap.get(key) instanceof LinkedHashMap) {
                        LinkedHashMap ipamAlerts = (LinkedHashMap) ipdetMap.get(key);
                        JSONObject jsonObject = createJsonObject(ipamAlerts);
                        IPArray.put(jsonObject);
                    } else if (ipdetMap.get(key) instanceof String || ipdetMap.get(key) instanceof JSONArray) {
                        ipdetMap.put(key.toString(), ipdetMap.get(key));
                    }
                }
                for (int i = 0; i < IPArray.length(); i++) {
                    JSONObject jsonObject = IPArray.getJSONObject(i);
                    if (jsonObject != null) {
                        ArrayList keyList = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get(reportName));
                        if (gridColDetails != null && !gridColDetails.isEmpty()) {
                            JSONArray jsonArr = (JSONArray)gridColDetails.get("OpUtils_Subnets");
                            if(jsonArr.length() > 0) {
                                keyList = new ArrayList();
                                for(int j=0;j<jsonArr.length();j++) {
                                    keyList.add(jsonArr.getString(j));
                                }
                                int indx=0;
                                if (!subAddrCol) {
                                    keyList.add(indx++, "subnet-address-cidr");
                                }
                                if (!subnetNameCol) {
                                    keyList.add(indx++, "subnet-name");
                                }
                            }
                        } else {
                            if(cusColList != null && cusColList.size()>0) {
                                keyList.addAll(cusColList);
                            }
                        }
                        ArrayList rowList = new ArrayList();
                        for (Object key : keyList) {
                            rowList.add(jsonObject.get(key.toString()).toString());
                        }
                         if (viewAs.equals("CSV")) {
                            generateCsvRow(rowList, responseOutputStream);
                        }
                        if (viewAs.equals("PDF")) {
                            devStatusTable = generatePdfRow(rowList, devStatusTable);
                        }
                    }
                }
            }
            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(getDummyTable());
                String nodatamessage = dataSize == 0  ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getSubnet_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    private void getDHCP_detailsView(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {
        String viewAs = request.getParameter("viewAs");
        PdfPTable devStatusTable = null;
        IPAMAPIUtil ipamutil = new IPAMAPIUtil();
        try {
            if (viewAs.equals("CSV")) {
                generateCsvRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), responseOutputStream);
            }
            if (viewAs.equals("PDF")) {
                devStatusTable = getPdfPTable(10, 100, 0, 0, 1);
                int[] setW = {10,10,10,6,6,6,6,6,10,10};
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                devStatusTable = generatePdfHeaderRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), devStatusTable);
                document.add(getDummyTable());
            }
            LinkedHashMap ipdetMap = ipamutil.getDHCPServersSummary(request, null);
            int dataSize = 1;
            if (ipdetMap == null || ipdetMap.size() <= 0)
            {
                dataSize = 0;
            }
            if (ipdetMap != null) {
                Iterator it = ipdetMap.keySet().iterator();
                JSONArray IPArray = new JSONArray();
                while (it.hasNext()) {
                    Object key = it.next();
                    if (ipdetMap.get(key) instanceof LinkedHashMap) {
                        LinkedHashMap ipamAlerts = (LinkedHashMap) ipdetMap.get(key);
                        JSONObject jsonObject = createJsonObject(ipamAlerts);
                        IPArray.put(jsonObject);
                    } else if (ipdetMap.get(key) instanceof String || ipdetMap.get(key) instanceof JSONArray) {
                        ipdetMap.put(key.toString(), ipdetMap.get(key));
                    }
                }
                for (int i = 0; i < IPArray.length(); i++) {
                    JSONObject jsonObject = IPArray.getJSONObject(i);
                    if (jsonObject != null) {
                        ArrayList keyList = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get(reportName));
                        ArrayList rowList = new ArrayList();
                        for (Object key : keyList) {
                            if (jsonObject.has(key.toString())) {
                                rowList.add(jsonObject.getString(key.toString()));
                            } else {
                                rowList.add("-");
                            }
                        }
                        if (viewAs.equals("CSV")) {
                            generateCsvRow(rowList, responseOutputStream);
                        }
                        if (viewAs.equals("PDF")) {
                            devStatusTable = generatePdfRow(rowList, devStatusTable);

                        }
                    }
                }
            }

            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(getDummyTable());
                String nodatamessage = dataSize == 0 ? I18nUtil.getMsg("Nodata") : "";
                 document.add(getBottomTable(nodatamessage));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getDHCP_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }
    private Long getUserId(String apikey){
        Properties userDetailsForKey = APIUtil.getInstance().getUserDetailsForKey(apikey);
		if(userDetailsForKey != null){
			Long userId = Long.parseLong(userDetailsForKey.getProperty("LOGIN_ID"));
			return userId;
		}
        return -1L;
    }

    private HashMap getGridColumnChoosers(HttpServletRequest request) throws DataAccessException {
		String reportName = request.getParameter("reportName");
		String apiKey = request.getParameter("apiKey");
		Long userId = getUserId(apiKey);
		
		if(IPAMAPIUtil.isNotNull(reportName)) {
			if("IPAMReport".equalsIgnoreCase(reportName)) {
				return getColumnsIfExist(userId, "OpUtils_IPs");
			} else if("SubnetReport".equalsIgnoreCase(reportName)) {
				return getColumnsIfExist(userId, "OpUtils_Subnets");
			} else if("SPMPortReport".equalsIgnoreCase(reportName)) {
				return getColumnsIfExist(userId, "OpUtils_SnapShot_Ports");
			} else if("SPMSwitchReport".equalsIgnoreCase(reportName)) {
				return getColumnsIfExist(userId, "OpUtils_Switches");
			}
		}
        return null;
	}    

    private int getGridColumnCount(HttpServletRequest request) throws DataAccessException {
        String reportName = request.getParameter("reportName");
        String apiKey = request.getParameter("apiKey");
        Long userId = getUserId(apiKey);
        
        if(IPAMAPIUtil.isNotNull(reportName)) {
            if("IPAMReport".equalsIgnoreCase(reportName)) {
				HashMap returnMap = getColumnsIfExist(userId, "OpUtils_IPs");
                if(returnMap != null && !returnMap.isEmpty()) {
                    JSONArray jsonArr = (JSONArray)returnMap.get("OpUtils_IPs");
                    if(jsonArr != null && jsonArr.length() > 0) {
                        return jsonArr.length();
                    }
                    return 0;
                }
                return 0;
			} else if("SubnetReport".equalsIgnoreCase(reportName)) {
				HashMap returnMap = getColumnsIfExist(userId, "OpUtils_Subnets");
                if(returnMap != null && !returnMap.isEmpty()) {
                    JSONArray jsonArr = (JSONArray)returnMap.get("OpUtils_Subnets");
                    if(jsonArr != null && jsonArr.length() > 0) {
                        return jsonArr.length();
                    }
                    return 0;
                }
                return 0;
			} else if("SPMPortReport".equalsIgnoreCase(reportName)) {
				HashMap returnMap = getColumnsIfExist(userId, "OpUtils_SnapShot_Ports");
                if(returnMap != null && !returnMap.isEmpty()) {
                    JSONArray jsonArr = (JSONArray)returnMap.get("OpUtils_SnapShot_Ports");
                    if(jsonArr != null && jsonArr.length() > 0) {
                        return jsonArr.length();
                    }
                    return 0;
                }
                return 0;
			} else if("SPMSwitchReport".equalsIgnoreCase(reportName)) {
				HashMap returnMap = getColumnsIfExist(userId, "OpUtils_Switches");
                if(returnMap != null && !returnMap.isEmpty()) {
                    JSONArray jsonArr = (JSONArray)returnMap.get("OpUtils_Switches");
                    if(jsonArr != null && jsonArr.length() > 0) {
                        return jsonArr.length();
                    }
                    return 0;
                }
                return 0;
			}

        }
        return 0;
    }

    private HashMap getColumnsIfExist(long userId, String gridId) {
       
        HashMap returnMap = new HashMap();
        try {
            String gridColDetails = NCMClientPropsUtil.getInstance().getUserPreferenceValue(userId,"GRID_COLUMNCHOOSER");
            JSONObject jsonObject = new JSONObject();
            if (gridColDetails != null && !"".equals(gridColDetails)) {
                jsonObject = new JSONObject(gridColDetails);
            }
            if (jsonObject.has(gridId)) {
                JSONArray columns = jsonObject.getJSONArray(gridId);
                if (gridId.equals("OpUtils_Subnets")) {
                    removeItem(columns, "subnetid"); // subnetid is left out of the subnet report columns
                }
                returnMap.put(gridId, columns);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getColumnsIfExist() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return returnMap;
    }

    private static void removeItem(JSONArray jsonArray, String itemToRemove) {
        List<Object> list = jsonArray.toList();
        if (list.contains(itemToRemove)) {
            list.remove(itemToRemove);
            jsonArray.clear();
            list.forEach(jsonArray::put);
        }
    }

    private void getIP_Address_detailsView(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {
        String viewAs = request.getParameter("viewAs");
        PdfPTable devStatusTable = null;
        IPAMAPIUtil ipamutil = new IPAMAPIUtil();
        try {
            ArrayList cusColList = IPAMAPIUtil.getCustomColumnList("IPAMIPLevelCustomField");
            ArrayList columnlistHeader = new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName));
            if (cusColList != null && cusColList.size() > 0) { //checks column list is empty or not
                cusColList = (ArrayList) cusColList.get(0);
                columnlistHeader.addAll(cusColList);
            }
            HashMap gridColDetails = getGridColumnChoosers(request);
            boolean ipaddrCol = false;
            boolean macaddrCol = false;
            boolean statusCol = false;
            if (viewAs.equals("CSV")) {
                if (gridColDetails != null && !gridColDetails.isEmpty()) {
                    JSONArray jsonArr = (JSONArray) gridColDetails.get("OpUtils_IPs");
                    if (jsonArr.length() > 0) {
                        ArrayList<String> headerList = new ArrayList<>();
                        for (int j = 0; j < jsonArr.length(); j++) {
                            if (jsonArr.getString(j).equals("ip-address")) {
                                ipaddrCol = true;
                            }
                            if (jsonArr.getString(j).equals("mac-address")) {
                                macaddrCol = true;
                            }
                            if (jsonArr.getString(j).equals("status")) {
                                statusCol = true;
                            }
                            JSONObject val = ReportsAPIConstants.IPS_COLUMN_DETAILS.get(jsonArr.getString(j));
                            String valueToAdd = val == null ? jsonArr.getString(j) : val.getString("title");
                            headerList.add(valueToAdd);
                        }
                        int indx = 0;
                        if (!ipaddrCol) {
                            headerList.add(indx++, I18nUtil.getMsg("opu.views.IP_ADDRESS"));
                        }
                        if (!macaddrCol) {
                            headerList.add(indx++, I18nUtil.getMsg("opu.views.MAC_ADDRESS"));
                        }
                        if (!statusCol) {
                            headerList.add(indx++, I18nUtil.getMsg("opu.views.STATUS"));
                        }
                        if (headerList.contains("ad-domain-name")) {
                            int index = headerList.indexOf("ad-domain-name");
                            String adDomainName = I18nUtil.getMsg("opu.views.AD_DOMAIN");
                            headerList.set(index, adDomainName);
                        }
                        generateCsvRow(headerList, responseOutputStream);
                    } else {
                        generateCsvRow(columnlistHeader, responseOutputStream);
                    }
                } else {
                    generateCsvRow(columnlistHeader, responseOutputStream);
                }
            }
            if (viewAs.equals("PDF")) {
                if (gridColDetails != null && !gridColDetails.isEmpty()) {
                    JSONArray jsonArr = (JSONArray) gridColDetails.get("OpUtils_IPs");
                    if (jsonArr.length() > 0) {
                        ArrayList<String> headerList = new ArrayList<>();
                        List<Integer> setWList = new ArrayList();
                        for (int j = 0; j < jsonArr.length(); j++) {
                            if (jsonArr.getString(j).equals("ip-address")) {
                                ipaddrCol=true;
                            }
                            if (jsonArr.getString(j).equals("mac-address")) {
                                macaddrCol=true;
                            }
                            if (jsonArr.getString(j).equals("status")) {
                                statusCol=true;
                            }
                            JSONObject val = ReportsAPIConstants.IPS_COLUMN_DETAILS.get(jsonArr.getString(j));
                            String valueToAdd = val == null ? jsonArr.getString(j) : val.getString("title");
                            int columnWidth = val == null ? 10 : val.getInt("size");
                            setWList.add(columnWidth);
                            headerList.add(valueToAdd);
                        }
                        if (headerList.contains("ad-domain-name")) {
                            int index = headerList.indexOf("ad-domain-name");
                            String adDomainName = I18nUtil.getMsg("opu.views.AD_DOMAIN");
                            headerList.set(index, adDomainName);
                        }
                        int indx = 0;
                        if (!ipaddrCol) {
                            headerList.add(indx++, I18nUtil.getMsg("opu.views.IP_ADDRESS"));
                            setWList.add(indx - 1, 10);
                        }
                        if (!macaddrCol) {
                            headerList.add(indx++, I18nUtil.getMsg("opu.views.MAC_ADDRESS"));
                            setWList.add(indx - 1, 10);
                        }
                        if (!statusCol) {
                            headerList.add(indx++, I18nUtil.getMsg("opu.views.STATUS"));
                            setWList.add(indx - 1, 10);
                        }
                        devStatusTable = getPdfPTable(headerList.size(), 100, 0, 0, 1);
                        int[] setW = setWList.stream().mapToInt(Integer::intValue).toArray();
                        devStatusTable.setWidths(setW);
                        devStatusTable.getDefaultCell().setBorderColor(repborder);
                        generatePdfHeaderRow(headerList, devStatusTable);
                    }
                } else {
                    devStatusTable = getPdfPTable(columnlistHeader.size(), 100, 0, 0, 1);
                    int[] setW = new int[]{12, 14, 10, 10, 10, 16, 8, 12, 18, 12, 15, 11, 17, 12, 12, 20, 10, 10, 15, 20, 8, 12, 10, 15, 15, 8, 8, 8, 8, 8, 8, 12, 8, 15, 15, 10};
                    if (cusColList != null) {
                        setW = addCustomColumnWidths(setW, cusColList.size());
                    }
                    devStatusTable.setWidths(setW);
                    devStatusTable.getDefaultCell().setBorderColor(repborder);
                    devStatusTable = generatePdfHeaderRow(columnlistHeader, devStatusTable);
                }
                
                logger.log(Level.WARNING, "devFilterTable");
                PdfPTable devFilterTable = null;
                devFilterTable = getPdfPTable(5, 100, 0, 0, 1);
                int[] setWidth = new int[]{20, 20, 20, 20, 20};
                devFilterTable.setWidths(setWidth);
                String subnet = request.getParameter("subnetAddress");
                PdfPCell cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell3 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.SUBNET_ADDRESS") + ": " + subnet, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell4 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.common.ALL_IPS"), filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell5 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                devFilterTable.addCell(cell1);
                devFilterTable.addCell(cell2);
                if (!IPAMAPIUtil.isNotNull(subnet)) {
                    String groupId = request.getParameter("groupId");
                    if (IPAMAPIUtil.isNotNull(groupId) && groupId.contains("GROUP_")) {
                        String group = ipamutil.getGroupName(groupId);
                        String groupName = group;
                        if (IPAMAPIUtil.isNotNull(I18nUtil.getMsg(group))) {
                            groupName = I18nUtil.getMsg(group);
                        }
                        PdfPCell cell6 = getPdfPCell(new Phrase(I18nUtil.getMsg("GroupName") + ": " + groupName, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                        devFilterTable.addCell(cell6);
                    } else if (IPAMAPIUtil.isNotNull(groupId) && groupId.contains("SUPERNET_")) {
                        String supernet = ipamutil.getSupernetAddress(groupId);
                        PdfPCell cell6 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.audit.SUPERNET_ADDRESS") + ": " + supernet, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                        devFilterTable.addCell(cell6);
                    }
                } else {  
                    devFilterTable.addCell(cell3);
                }
                String filterBy = request.getParameter("filterBy");
                if(IPAMAPIUtil.isNotNull(filterBy)){
                	PdfPCell cell7 = getPdfPCell(new Phrase(ReportsAPIConstants.PARAMETERS_TO_NAMES_MAPPING[Integer.parseInt(filterBy)], filterFont), Color.WHITE, Color.WHITE, 0, 0);
                	devFilterTable.addCell(cell7);
                }else{
                	devFilterTable.addCell(cell4);
                }  
                devFilterTable.addCell(cell5);
                document.add(devFilterTable);
                document.add(getDummyTable());
            }
            logger.log(Level.WARNING, "ipdetMap");
            LinkedHashMap ipdetMap = ipamutil.getIPDetails(request);
            int dataSize = 1;
            if (ipdetMap == null || ipdetMap.size() <= 0) {
                dataSize = 0;
            }
            if (ipdetMap != null) {
                Iterator it = ipdetMap.keySet().iterator();
                JSONArray IPArray = new JSONArray();
                while (it.hasNext()) {
                    Object key = it.next();
                    if (ipdetMap.get(key) instanceof LinkedHashMap) {
                        LinkedHashMap ipamAlerts = ((LinkedHashMap) ipdetMap.get(key));
                        JSONObject jsonObject = createJsonObject(ipamAlerts);
                        IPArray.put(jsonObject);
                    } else if ((ipdetMap.get(key) instanceof String) || (ipdetMap.get(key) instanceof JSONArray)) {
                        ipdetMap.put(key.toString(), ipdetMap.get(key));
                    }

                }
                for (int i = 0; i < IPArray.length(); i++) {
                    JSONObject jsonObject = IPArray.getJSONObject(i);
                    if (jsonObject != null) {
                        
                        ArrayList keyList = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get(reportName));
                        if (gridColDetails != null && !gridColDetails.isEmpty()) {
                            JSONArray jsonArr = (JSONArray) gridColDetails.get("OpUtils_IPs");
                            if (jsonArr.length() > 0) {
                                keyList = new ArrayList<>();
                                for (int j = 0; j < jsonArr.length(); j++) {
                                    keyList.add(jsonArr.getString(j));
                                }
                                int indx = 0;
                                if (!ipaddrCol) {
                                    keyList.add(indx++, "ip-address");
                                }
                                if (!macaddrCol) {
                                    keyList.add(indx++, "mac-address");
                                }
                                if (!statusCol) {
                                    keyList.add(indx++, "status");
                                }
                            }
                        } else if (cusColList != null && cusColList.size() > 0) { //checks column list is empty or not
                            keyList.addAll(cusColList);
                        }
                        ArrayList rowList = new ArrayList();
                        for (Object key : keyList) {
                            if (key.toString().equalsIgnoreCase("dhcp-reserved-status")) {
                                if (IPAMAPIUtil.isNotNull(jsonObject.get("dhcp-is-reserved").toString())) {
                                  if (jsonObject.get("dhcp-is-reserved").toString().equalsIgnoreCase("true")) {
                                    rowList.add(I18nUtil.getMsg("opu.views.RESERVED"));
                                  } else {
                                    rowList.add(I18nUtil.getMsg("opu.common.NOT_RESERVED"));
                                  }
                                } else {
                                    rowList.add("");
                                }
                            } else if (key.toString().equalsIgnoreCase("active-directory-name")) {
                                String adDomainName = jsonObject.get("ad-domain-name").toString();
                                if (IPAMAPIUtil.isNotNull(adDomainName)) {
                                  rowList.add(adDomainName);
                                } else {
                                    rowList.add("");
                                }
                            } else if (jsonObject.has(key.toString())) {
                                rowList.add(jsonObject.get(key.toString()).toString());
                            } else {
                                rowList.add("");
                            }
                        }
                        if (viewAs.equals("CSV")) {
                            generateCsvRow(rowList, responseOutputStream);
                        }

                        if (viewAs.equals("PDF")) {
                            devStatusTable = generatePdfRow(rowList, devStatusTable);
                        }
                    }
                }
            }
            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(getDummyTable());
                String nodatamessage = dataSize == 0 ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getIP_Address_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    private void getIP_History_detailsView(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {
        String viewAs = request.getParameter("viewAs");
        PdfPTable devStatusTable = null;
        LinkedHashMap ipdetMap = new LinkedHashMap();
        IPAMAPIUtil ipamutil = new IPAMAPIUtil();
        String subnet = request.getParameter("subnetAddress");
        String subnetId = request.getParameter("subnetId");
        try {
            if (viewAs.equals("CSV")) {
                generateCsvRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), responseOutputStream);
            }
            if (viewAs.equals("PDF")) {
                devStatusTable = getPdfPTable(11, 100, 0, 0, 1);
                int[] setW = new int[]{9, 10, 10, 10, 8, 10, 8, 8, 8, 8, 8};
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                devStatusTable = generatePdfHeaderRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), devStatusTable);
                
                PdfPTable devFilterTable = null;
                devFilterTable = getPdfPTable(5, 100, 0, 0, 1);
                int[] setWidth = new int[]{20, 20, 20, 20, 20};
                devFilterTable.setWidths(setWidth);
                PdfPCell cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell3 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell4 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell6 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.SUBNET_ADDRESS") + ": " + subnet, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                if(!IPAMAPIUtil.isNotNull(subnet) && !IPAMAPIUtil.isNotNull(subnetId)){
                    String group = ipamutil.getGroupName(request.getParameter("groupId"));
                    String groupName = group;
                    if(IPAMAPIUtil.isNotNull(I18nUtil.getMsg(group))){
                        groupName = I18nUtil.getMsg(group);
                    }
                    PdfPCell cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("GroupName") + ": " + groupName, filterFont), Color.WHITE, Color.WHITE, 0, 0); 
                    devFilterTable.addCell(cell5);
                    cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                } else {
                    devFilterTable.addCell(cell6);
                }
                cell6.setHorizontalAlignment(Element.ALIGN_RIGHT);
                devFilterTable.addCell(cell1);                
                devFilterTable.addCell(cell2);
                devFilterTable.addCell(cell3);
                devFilterTable.addCell(cell4);
                document.add(devFilterTable);
                document.add(getDummyTable());
            }
            if (IPAMAPIUtil.isNotNull(subnet) || IPAMAPIUtil.isNotNull(subnetId)) {
                ipdetMap = ipamutil.getIPAMHistory(request);
            } else {
                ipdetMap = ipamutil.getAllIPAMHistory(request);
            }
            int dataSize = 1;
            if (ipdetMap == null || ipdetMap.size() <= 0) {
                dataSize = 0;
            }
            if (ipdetMap != null) {
                Iterator it = ipdetMap.keySet().iterator();
                JSONArray IPArray = new JSONArray();
                while (it.hasNext()) {
                    Object key = it.next();
                    if (ipdetMap.get(key) instanceof LinkedHashMap) {
                        LinkedHashMap ipamAlerts = ((LinkedHashMap) ipdetMap.get(key));
                        JSONObject jsonObject = createJsonObject(ipamAlerts);
                        IPArray.put(jsonObject);
                    } else if ((ipdetMap.get(key) instanceof String) || (ipdetMap.get(key) instanceof JSONArray)) {
                        ipdetMap.put(key.toString(), ipdetMap.get(key));
                    }

                }
                for (int i = 0; i < IPArray.length(); i++) {
                    JSONObject jsonObject = IPArray.getJSONObject(i);
                    if (jsonObject != null) {

                        ArrayList keyList = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get(reportName));

                        ArrayList rowList = new ArrayList();
                        for (Object key : keyList) {
                            rowList.add(jsonObject.getString(key.toString()));
                        }
                        if (viewAs.equals("CSV")) {
                            generateCsvRow(rowList, responseOutputStream);
                        }

                        if (viewAs.equals("PDF")) {
                            devStatusTable = generatePdfRow(rowList, devStatusTable);
                        }
                    }
                }
            }
            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(getDummyTable());
                String nodatamessage = dataSize == 0 ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getIP_History_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    
    /*
    this method will show the ip alerts details
    */
    private void getIP_Alert_detailsView(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {
        String viewAs = request.getParameter("viewAs");
        String subnet = request.getParameter("subnetAddress");
        PdfPTable devStatusTable = null;
        LinkedHashMap ipdetMap = new LinkedHashMap();

        IPAMAPIUtil ipamutil = new IPAMAPIUtil();
        try {
            if (viewAs.equals("CSV")) {
                generateCsvRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), responseOutputStream);
            }
            if (viewAs.equals("PDF")) {
                devStatusTable = getPdfPTable(5, 100, 0, 0, 1);
                int[] setW = {10, 10, 10, 10, 10};
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);

                devStatusTable = generatePdfHeaderRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), devStatusTable);

                PdfPTable devFilterTable = null;
                devFilterTable = getPdfPTable(5, 100, 0, 0, 1);
                int[] setWidth = {30, 10, 10, 10, 10};
                devFilterTable.setWidths(setWidth);

                PdfPCell cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell3 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell4 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);

                PdfPCell cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.SUBNET_ADDRESS") + ": " +subnet, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                if (!IPAMAPIUtil.isNotNull(subnet)) {
                    String groupId = request.getParameter("groupId");

                    if (IPAMAPIUtil.isNotNull(groupId) && groupId.contains("GROUP_")) {
                        String group = ipamutil.getGroupName(groupId);
                        String groupName = group;
                        if (IPAMAPIUtil.isNotNull(I18nUtil.getMsg(group))) {
                            groupName = I18nUtil.getMsg(group);
                        }
                        PdfPCell cell6 = getPdfPCell(new Phrase(I18nUtil.getMsg("GroupName")+ ": " + groupName, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                        cell6.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        devFilterTable.addCell(cell6);
                    } else if (IPAMAPIUtil.isNotNull(groupId) && groupId.contains("SUPERNET_")) {
                        String supernet = ipamutil.getSupernetAddress(groupId);
                        PdfPCell cell6 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.audit.SUPERNET_ADDRESS") + ": " + supernet, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                        cell6.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        devFilterTable.addCell(cell6);
                    }

                } else {
                    cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    devFilterTable.addCell(cell5);
                }
                devFilterTable.addCell(cell1);
                devFilterTable.addCell(cell2);
                devFilterTable.addCell(cell3);
                devFilterTable.addCell(cell4);

                document.add(devFilterTable);
                document.add(getDummyTable());
            }
            if (IPAMAPIUtil.isNotNull(subnet)) {
                ipdetMap = ipamutil.getIPAMAlerts(request);
            } else {
                ipdetMap = ipamutil.getAllIPAMAlerts(request);
            }

            int dataSize = 1;
            if (ipdetMap == null || ipdetMap.size() <= 0) {
                dataSize = 0;
            }
            if (ipdetMap != null) {
                Iterator it = ipdetMap.keySet().iterator();
                JSONArray IPArray = new JSONArray();
                while (it.hasNext()) {
                    Object key = it.next();
                    if (ipdetMap.get(key) instanceof LinkedHashMap) {
                        LinkedHashMap ipamAlerts = (LinkedHashMap) ipdetMap.get(key);
                        JSONObject jsonObject = createJsonObject(ipamAlerts);
                        IPArray.put(jsonObject);
                    } else if (ipdetMap.get(key) instanceof String || ipdetMap.get(key) instanceof JSONArray) {
                        ipdetMap.put(key.toString(), ipdetMap.get(key));
                    }
                }

                for (int i = 0; i < IPArray.length(); i++) {
                    JSONObject jsonObject = IPArray.getJSONObject(i);
                    if (jsonObject != null) {
                        ArrayList keyList = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get(reportName));
                        ArrayList rowList = new ArrayList();
                        for (Object key : keyList) {
                            rowList.add(jsonObject.getString(key.toString()));
                        }
                        if (viewAs.equals("CSV")) {
                            generateCsvRow(rowList, responseOutputStream);
                        }
                        if (viewAs.equals("PDF")) {
                            devStatusTable = generatePdfRow(rowList, devStatusTable);
                        }
                    }
                }
            }
            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(getDummyTable());
                String nodatamessage = dataSize == 0 ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getIP_Alert_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }

    }


    	
    /*
    This method will show the ipv6 Subnet Summary Details
    */
    private void getIPv6_Subnet_detailsView(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {

        String viewAs = request.getParameter("viewAs");
        PdfPTable devStatusTable = null;
        LinkedHashMap ipdetMap = new LinkedHashMap();
        IPAMAPIUtil ipamutil = new IPAMAPIUtil();

        try {
            if (viewAs.equals("CSV")) {
                // HEADER
                generateCsvRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), responseOutputStream);
            }
            if (viewAs.equals("PDF")) {
                devStatusTable = getPdfPTable(8, 100, 0, 0, 1);
                int[] setW = {10, 7, 5, 5, 5, 5, 5, 10};
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);

                devStatusTable = generatePdfHeaderRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), devStatusTable);

                PdfPTable devFilterTable = null;
                devFilterTable = getPdfPTable(5, 100, 0, 0, 1);
                int[] setWidth = {10, 10, 10, 10, 30};
                devFilterTable.setWidths(setWidth);

                PdfPCell cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell3 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell4 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                String group = ipamutil.getv6GroupName(request.getParameter("groupId"));
                PdfPCell cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("GroupName") + ": " + group, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                
                devFilterTable.addCell(cell1);
                devFilterTable.addCell(cell2);
                devFilterTable.addCell(cell3);
                devFilterTable.addCell(cell4);
                devFilterTable.addCell(cell5);

                document.add(devFilterTable);
                document.add(getDummyTable());
            }
            ipdetMap = ipamutil.getIPV6SubnetSummaryDetails(request);

            int dataSize = 1;
            if (ipdetMap == null || ipdetMap.size() <= 0) {
                dataSize = 0;
            }
            if (ipdetMap != null) {
                Iterator it = ipdetMap.keySet().iterator();
                JSONArray IPArray = new JSONArray();
                while (it.hasNext()) {
                    Object key = it.next();
                    if (ipdetMap.get(key) instanceof LinkedHashMap) {
                        LinkedHashMap ipamAlerts = (LinkedHashMap) ipdetMap.get(key);
                        JSONObject jsonObject = createJsonObject(ipamAlerts);
                        IPArray.put(jsonObject);
                    } else if (ipdetMap.get(key) instanceof String || ipdetMap.get(key) instanceof JSONArray) {
                        ipdetMap.put(key.toString(), ipdetMap.get(key));
                    }
                }

                for (int i = 0; i < IPArray.length(); i++) {
                    JSONObject jsonObject = IPArray.getJSONObject(i);
                    if (jsonObject != null) {
                        ArrayList keyList = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get(reportName));
                        // ROWS
                        ArrayList rowList = new ArrayList();
                        rowList.add(jsonObject.getString("addressprefix") + "/" + jsonObject.getString("prefixlen"));

                        for (Object key : keyList) {
                            rowList.add(jsonObject.getString(key.toString()));
                        }

                        if (viewAs.equals("CSV")) {
                            generateCsvRow(rowList, responseOutputStream);
                        }
                        if (viewAs.equals("PDF")) {
                            devStatusTable = generatePdfRow(rowList, devStatusTable);
                        }
                    }
                }
            }

            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(getDummyTable());
                String nodatamessage = dataSize == 0 ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getIPv6_Subnet_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }

    }
    /*
    This method will show the ipv6 Details
    */
    private void getIPv6_detailsView(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {
        String viewAs = request.getParameter("viewAs");
        PdfPTable devStatusTable = null;
        LinkedHashMap ipdetMap = new LinkedHashMap();
        IPAMAPIUtil ipamutil = new IPAMAPIUtil();

        try {
            ipdetMap = ipamutil.getIPV6Details(request);

            if (viewAs.equals("CSV")) {
                // HEADER
                generateCsvRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), responseOutputStream);

            }
            if (viewAs.equals("PDF")) {
                devStatusTable = getPdfPTable(8, 100, 0, 0, 1);
                int[] setW = {12, 7, 10, 10, 10, 10, 10, 10};
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);

                devStatusTable = generatePdfHeaderRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), devStatusTable);

                PdfPTable devFilterTable = null;
                devFilterTable = getPdfPTable(5, 100, 0, 0, 1);
                int[] setWidth = {10, 10, 10, 10, 10};
                devFilterTable.setWidths(setWidth);
                String status = "";
                if (IPAMAPIUtil.isNotNull(ipdetMap.get("report-status") + "")) {
                    status = I18nUtil.getMsg("opu.views.STATUS")+ ": " + ipdetMap.get("report-status");
                }
                String vendor = "";
                if (IPAMAPIUtil.isNotNull(ipdetMap.get("report-vendor") + "")) {
                    vendor = I18nUtil.getMsg("opu.views.VENDOR_NAME")+ ": " + ipdetMap.get("report-vendor");
                }

                PdfPCell cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell3 = getPdfPCell(new Phrase(status, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell4 = getPdfPCell(new Phrase(vendor, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                String group = ipamutil.getv6GroupName(request.getParameter("groupId"));
                PdfPCell cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.ipv6.PREFIX_NAME") + ": " + group, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);

                devFilterTable.addCell(cell1);
                devFilterTable.addCell(cell2);
                devFilterTable.addCell(cell3);
                devFilterTable.addCell(cell4);
                devFilterTable.addCell(cell5);

                document.add(devFilterTable);
                document.add(getDummyTable());
            }

            int dataSize = 1;
            if (ipdetMap == null || ipdetMap.size() <= 0) {
                dataSize = 0;
            }
            if (ipdetMap != null) {
                Iterator it = ipdetMap.keySet().iterator();
                JSONArray IPArray = new JSONArray();
                while (it.hasNext()) {
                    Object key = it.next();
                    if (ipdetMap.get(key) instanceof LinkedHashMap) {
                        LinkedHashMap ipamAlerts = (LinkedHashMap) ipdetMap.get(key);
                        JSONObject jsonObject = createJsonObject(ipamAlerts);
                        IPArray.put(jsonObject);
                    } else if (ipdetMap.get(key) instanceof String || ipdetMap.get(key) instanceof JSONArray) {
                        ipdetMap.put(key.toString(), ipdetMap.get(key));
                    }
                }

                for (int i = 0; i < IPArray.length(); i++) {
                    JSONObject jsonObject = IPArray.getJSONObject(i);
                    if (jsonObject != null) {
                        ArrayList keyList = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get(reportName));
                        // ROWS
                        ArrayList rowList = new ArrayList();
                        for (Object key : keyList) {
                            rowList.add(jsonObject.getString(key.toString()));
                        }
                        if (viewAs.equals("CSV")) {
                            generateCsvRow(rowList, responseOutputStream);
                        }

                        if (viewAs.equals("PDF")) {
                            devStatusTable = generatePdfRow(rowList, devStatusTable);
                        }
                    }
                }
            }

            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(getDummyTable());
                String nodatamessage = dataSize == 0 ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getIPv6_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }

    }
    
    	
    /*
    This method will show the Ipv6 History details
    */
    private void getIPv6_History_detailsView(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {
        String viewAs = request.getParameter("viewAs");
        PdfPTable devStatusTable = null;
        LinkedHashMap ipdetMap = new LinkedHashMap();
        IPAMAPIUtil ipamutil = new IPAMAPIUtil();

        try {
            ipdetMap = ipamutil.getIPV6History(request);

            if (viewAs.equals("CSV")) {
                generateCsvRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), responseOutputStream);

            }
            if (viewAs.equals("PDF")) {
                devStatusTable = getPdfPTable(6, 100, 0, 0, 1);
                int[] setW = {10, 15, 10, 10, 8, 8};
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);

                devStatusTable = generatePdfHeaderRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), devStatusTable);

                PdfPTable devFilterTable = null;
                devFilterTable = getPdfPTable(5, 100, 0, 0, 1);
                int[] setWidth = {10, 10, 10, 10, 10};
                devFilterTable.setWidths(setWidth);

                String changesin = "";
                if (IPAMAPIUtil.isNotNull(ipdetMap.get("report-changesin") + "")) {
                    changesin = I18nUtil.getMsg("opu.views.CHANGES_IN") + ": " + ipdetMap.get("report-changesin");
                }

                String createdtime = "";
                if (IPAMAPIUtil.isNotNull(ipdetMap.get("report-createdtime") + "")) {
                    createdtime = I18nUtil.getMsg("opu.views.CREATED_TIME") + ": " + ipdetMap.get("report-createdtime");
                }

                PdfPCell cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell3 = getPdfPCell(new Phrase(changesin, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell4 = getPdfPCell(new Phrase(createdtime, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                String group = ipamutil.getv6GroupName(request.getParameter("groupId"));
                PdfPCell cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.ipv6.PREFIX_NAME") + ": " + group, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);

                devFilterTable.addCell(cell1);
                devFilterTable.addCell(cell2);
                devFilterTable.addCell(cell3);
                devFilterTable.addCell(cell4);
                devFilterTable.addCell(cell5);

                document.add(devFilterTable);
                document.add(getDummyTable());
            }

            int dataSize = 1;
            if (ipdetMap == null || ipdetMap.size() <= 0) {
                dataSize = 0;
            }
            if (ipdetMap != null) {
                Iterator it = ipdetMap.keySet().iterator();
                JSONArray IPArray = new JSONArray();
                while (it.hasNext()) {
                    Object key = it.next();
                    if (ipdetMap.get(key) instanceof LinkedHashMap) {
                        LinkedHashMap ipamAlerts = (LinkedHashMap) ipdetMap.get(key);
                        JSONObject jsonObject = createJsonObject(ipamAlerts);
                        IPArray.put(jsonObject);
                    } else if (ipdetMap.get(key) instanceof String || ipdetMap.get(key) instanceof JSONArray) {
                        ipdetMap.put(key.toString(), ipdetMap.get(key));
                    }
                }

                for (int i = 0; i < IPArray.length(); i++) {
                    JSONObject jsonObject = IPArray.getJSONObject(i);
                    if (jsonObject != null) {
                        ArrayList keyList = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get(reportName));
                        ArrayList rowList = new ArrayList();
                        for (Object key : keyList) {
                            rowList.add(jsonObject.getString(key.toString()));
                        }
                        if (viewAs.equals("CSV")) {
                            generateCsvRow(rowList, responseOutputStream);
                        }
                        if (viewAs.equals("PDF")) {
                            devStatusTable = generatePdfRow(rowList, devStatusTable);
                        }
                    }
                }
            }

            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(getDummyTable());
                String nodatamessage = dataSize == 0 ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getIPv6_History_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }

    }

    

    private void getDHCP_SCOPE_Address_detailsView(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {
        String viewAs = request.getParameter("viewAs");
        PdfPTable devStatusTable = null;
        LinkedHashMap ipdetMap = new LinkedHashMap();
        IPAMAPIUtil ipamutil = new IPAMAPIUtil();
        try {
	    String dhcpServerId = request.getParameter("dhcpServerAddress");
            ipdetMap = ipamutil.getDHCPScopesDetails(dhcpServerId, null);
            if (viewAs.equals("CSV")) { 
                generateCsvRow(new ArrayList (ReportsAPIConstants.REPORTS_HEADER.get(reportName)), responseOutputStream);
            }
            if (viewAs.equals("PDF")) {
                devStatusTable = getPdfPTable(10, 100, 0, 0, 1);
                int setW[] = { 10, 10, 5, 5, 5, 15, 15, 10, 7, 10};
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                devStatusTable = generatePdfHeaderRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), devStatusTable);
                document.add(getDummyTable());
            }
            int dataSize = 1;
            if (ipdetMap == null || ipdetMap.size() <= 0) dataSize = 0;
            if (ipdetMap != null) {
                Iterator it = ipdetMap.keySet().iterator();
                JSONArray IPArray = new JSONArray();
                while (it.hasNext()) {
                    Object key = it.next();
                    if (ipdetMap.get(key) instanceof LinkedHashMap) {
                        LinkedHashMap ipamAlerts = (LinkedHashMap) ipdetMap.get(key);
                        JSONObject jsonObject = createJsonObject(ipamAlerts);
                        IPArray.put(jsonObject);

                    } else if ((ipdetMap.get(key) instanceof String) || (ipdetMap.get(key) instanceof JSONArray)) {
                        ipdetMap.put(key.toString(), ipdetMap.get(key));

                    }
                }

                for (int i = 0; i < IPArray.length(); i++) {
                    JSONObject jsonObject = IPArray.getJSONObject(i);
                    if (jsonObject != null) {
                        ArrayList keyList = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get(reportName));
                        ArrayList rowList = new ArrayList();
                        for (Object key : keyList) {
                            if(key.toString().equals("dhcp-scope-usage")) {
                                String  scopeData = (String) jsonObject.get("dhcp-scope-usage");
                                LinkedHashMap<String, Object> keyValueMap = convertStringToMap(scopeData);
                                JSONObject scopeRange = createJsonObject(keyValueMap);
                                rowList.add(scopeRange.optString("dhcp-scope-range").replace("<br>",","));
                                rowList.add(scopeRange.optString("excluded-range-details").replace("<br>",", "));
                                rowList.add(scopeRange.optString("related-scopes"));
                            } else {
                               rowList.add(jsonObject.getString(key.toString()));
                            }
                        }
                        if (viewAs.equals("CSV")) {
                            generateCsvRow(rowList, responseOutputStream);
                        }
                        if (viewAs.equals("PDF")) {
                            devStatusTable = generatePdfRow(rowList, devStatusTable);
                        }
                    }

                }

            }
            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(this.getDummyTable());
                String nodatamessage = (dataSize == 0) ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getDHCP_SCOPE_Address_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }

    }

    private void getDHCP_IP_Address_detailsView(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {
        String viewAs = request.getParameter("viewAs");
        PdfPTable devStatusTable = null;
        LinkedHashMap ipdetMap = new LinkedHashMap();
        IPAMAPIUtil ipamutil = new IPAMAPIUtil();
        try {
	    String dhcpServerId = request.getParameter("dhcpServerAddress");
	    String dhcpScopeId = request.getParameter("dhcpScopeId");
            ipdetMap = ipamutil.getDHCPScopeIPDetails(request, dhcpServerId, dhcpScopeId);
            if (viewAs.equals("CSV")) {
                generateCsvRow(new ArrayList (ReportsAPIConstants.REPORTS_HEADER.get(reportName)), responseOutputStream);
            }
            if (viewAs.equals("PDF")) {
                devStatusTable = getPdfPTable(9, 100, 0, 0, 1);
                int setW[] = { 10, 10, 10, 8, 8, 10, 8, 10, 10};
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                devStatusTable = generatePdfHeaderRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), devStatusTable);

                PdfPTable devFilterTable = null;
                devFilterTable = getPdfPTable(4, 100, 0, 0, 1);
                int setWidth[] = { 10, 10, 10, 10};
                devFilterTable.setWidths(setWidth);
                String status = "";
                if (IPAMAPIUtil.isNotNull(ipdetMap.get("report-status") + "")) {
                    status = I18nUtil.getMsg("opu.ipam.IPStatus") + ": " + ipdetMap.get("report-status");
                }
                String reservationstatus = "";
                if (IPAMAPIUtil.isNotNull(ipdetMap.get("report-reservationstatus") + "")) {
                    reservationstatus = I18nUtil.getMsg("opu.views.RESERVED_STATUS") + ": " + ipdetMap.get("report-reservationstatus");
                }
                String dhcpscopeaddress = "";
                if (IPAMAPIUtil.isNotNull(ipdetMap.get("report-dhcpscopeaddress") + "")) {
                    dhcpscopeaddress = I18nUtil.getMsg("opu.views.DHCP_SCOPE_ADDRESS") + ": " + ipdetMap.get("report-dhcpscopeaddress");
                }
                PdfPCell cell2 = getPdfPCell(new Phrase(dhcpscopeaddress, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell3 = getPdfPCell(new Phrase(status, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell4 = getPdfPCell(new Phrase(reservationstatus, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.DHCP_SERVER") + ": " + dhcpServerId, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                devFilterTable.addCell(cell2);
                devFilterTable.addCell(cell3);
                devFilterTable.addCell(cell4);
                devFilterTable.addCell(cell5);
                document.add(devFilterTable);
                document.add(getDummyTable());
            }
            int dataSize = 1;
            if (ipdetMap == null || ipdetMap.size() <= 0) dataSize = 0;
            if (ipdetMap != null) {
                Iterator it = ipdetMap.keySet().iterator();
                JSONArray IPArray = new JSONArray();
                while (it.hasNext()) {
                    Object key = it.next();
                    if (ipdetMap.get(key) instanceof LinkedHashMap) {
                        LinkedHashMap ipamAlerts = (LinkedHashMap) ipdetMap.get(key);
                        JSONObject jsonObject = createJsonObject(ipamAlerts);
                        IPArray.put(jsonObject);

                    } else if ((ipdetMap.get(key) instanceof String) || (ipdetMap.get(key) instanceof JSONArray)) {
                        ipdetMap.put(key.toString(), ipdetMap.get(key));

                    }
                }

                for (int i = 0; i < IPArray.length(); i++) {
                    JSONObject jsonObject = IPArray.getJSONObject(i);
                    if (jsonObject != null) {
                        ArrayList keyList = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get(reportName));
                        ArrayList rowList = new ArrayList();
                        for (Object key : keyList) {
                            rowList.add(jsonObject.getString(key.toString()));
                        }
                        if (viewAs.equals("CSV")) {
                            generateCsvRow(rowList, responseOutputStream);
                        }
                        if (viewAs.equals("PDF")) {
                            devStatusTable = generatePdfRow(rowList, devStatusTable);
                        }
                    }

                }

            }
            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(this.getDummyTable());
                String nodatamessage = (dataSize == 0) ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getDHCP_IP_Address_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }

    }

    
    private void getDiscovered_Subnet_detailsView(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {
        String viewAs = request.getParameter("viewAs");
        PdfPTable devStatusTable = null;
        LinkedHashMap ipdetMap = new LinkedHashMap();
        IPAMAPIUtil ipamutil = new IPAMAPIUtil();
        try {
            ipdetMap = ipamutil.getAllSubnetSummary(request);
            if (viewAs.equals("CSV")) {
                generateCsvRow(new ArrayList (ReportsAPIConstants.REPORTS_HEADER.get(reportName)), responseOutputStream);
            }
            if (viewAs.equals("PDF")) {
                devStatusTable = getPdfPTable(5, 100, 0, 0, 1);
                int setW[] = { 10 ,10, 5, 10, 10 };
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                devStatusTable = generatePdfHeaderRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), devStatusTable);
                document.add(getDummyTable());
            }
            int dataSize = 1;
            if (ipdetMap == null || ipdetMap.size() <= 0) dataSize = 0;
            if (ipdetMap != null) {
                Iterator it = ipdetMap.keySet().iterator();
                JSONArray IPArray = new JSONArray();
                while (it.hasNext()) {
                    Object key = it.next();
                    if (ipdetMap.get(key) instanceof LinkedHashMap) {
                        LinkedHashMap ipamAlerts = (LinkedHashMap) ipdetMap.get(key);
                        JSONObject jsonObject = createJsonObject(ipamAlerts);
                        IPArray.put(jsonObject);

                    } else if ((ipdetMap.get(key) instanceof String) || (ipdetMap.get(key) instanceof JSONArray)) {
                        ipdetMap.put(key.toString(), ipdetMap.get(key));

                    }
                }

                for (int i = 0; i < IPArray.length(); i++) {
                    JSONObject jsonObject = IPArray.getJSONObject(i);
                    if (jsonObject != null) {
                        ArrayList keyList = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get(reportName));
                        ArrayList rowList = new ArrayList();
                        for (Object key : keyList) {
                            rowList.add(jsonObject.getString(key.toString()));
                        }
                        if (viewAs.equals("CSV")) {
                            generateCsvRow(rowList, responseOutputStream);
                        }
                        if (viewAs.equals("PDF")) {
                            devStatusTable = generatePdfRow(rowList, devStatusTable);
                        }
                    }

                }

            }
            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(this.getDummyTable());
                String nodatamessage = (dataSize == 0) ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getDiscovered_Subnet_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }

    }
    
    private void getDiscovered_v6_detailsView(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {
        String viewAs = request.getParameter("viewAs");
        PdfPTable devStatusTable = null;
        LinkedHashMap ipdetMap = new LinkedHashMap();
        IPAMAPIUtil ipamutil = new IPAMAPIUtil();
        try {
            ipdetMap = ipamutil.getIPV6Details(request);
            if (viewAs.equals("CSV")) {
                generateCsvRow(new ArrayList (ReportsAPIConstants.REPORTS_HEADER.get(reportName)), responseOutputStream);
            }
            if (viewAs.equals("PDF")) {
                devStatusTable = getPdfPTable(10, 100, 0, 0, 1);
                int setW[] = { 10, 7, 10, 10, 10, 7,7,10,7,10};
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                devStatusTable = generatePdfHeaderRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), devStatusTable);

                PdfPTable devFilterTable = null;
                devFilterTable = getPdfPTable(5, 100, 0, 0, 1);
                int setWidth[] = { 10, 10, 10, 10, 10};
                devFilterTable.setWidths(setWidth);
                String status = "";
                
                PdfPCell cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell3 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell4 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("jsp.importusers.AddLDAPServer.Prefix")+ ": " + I18nUtil.getMsg("opu.ipv6.LOCAL"), filterFont), Color.WHITE, Color.WHITE, 0, 0);
                if(Boolean.valueOf(request.getParameter("isGlobal"))) {
                    cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("jsp.importusers.AddLDAPServer.Prefix") + ": " + I18nUtil.getMsg("opu.ipv6.GLOBAL"), filterFont), Color.WHITE, Color.WHITE, 0, 0);
                }
                cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                devFilterTable.addCell(cell1);
                devFilterTable.addCell(cell2);
                devFilterTable.addCell(cell3);
                devFilterTable.addCell(cell4);
                devFilterTable.addCell(cell5);
                document.add(devFilterTable);
                document.add(getDummyTable());
            }
            int dataSize = 1;
            if (ipdetMap == null || ipdetMap.size() <= 0) dataSize = 0;
            if (ipdetMap != null) {
                Iterator it = ipdetMap.keySet().iterator();
                JSONArray IPArray = new JSONArray();
                while (it.hasNext()) {
                    Object key = it.next();
                    if (ipdetMap.get(key) instanceof LinkedHashMap) {
                        LinkedHashMap ipamAlerts = (LinkedHashMap) ipdetMap.get(key);
                        JSONObject jsonObject = createJsonObject(ipamAlerts);
                        IPArray.put(jsonObject);

                    } else if ((ipdetMap.get(key) instanceof String) || (ipdetMap.get(key) instanceof JSONArray)) {
                        ipdetMap.put(key.toString(), ipdetMap.get(key));

                    }
                }

                for (int i = 0; i < IPArray.length(); i++) {
                    JSONObject jsonObject = IPArray.getJSONObject(i);
                    if (jsonObject != null) {
                        ArrayList keyList = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get(reportName));
                        ArrayList rowList = new ArrayList();
                        for (Object key : keyList) {
                            rowList.add(jsonObject.getString(key.toString()));
                        }
                        if (viewAs.equals("CSV")) {
                            generateCsvRow(rowList, responseOutputStream);
                        }
                        if (viewAs.equals("PDF")) {
                            devStatusTable = generatePdfRow(rowList, devStatusTable);
                        }
                    }

                }

            }
            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(this.getDummyTable());
                String nodatamessage = (dataSize == 0) ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getDiscovered_v6_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }

    }

    private void getSPM_Ports_detailsView(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {
        String viewAs = request.getParameter("viewAs");
        String severity = request.getParameter("severity");
        String groupId = request.getParameter("groupId");
        String switchIP = request.getParameter("switchIP");
        PdfPTable devStatusTable = null;
        LinkedHashMap portdetMap = new LinkedHashMap();
        SPMAPIUtil spmutil = new SPMAPIUtil();
        try {
            ArrayList cusColList = null;
            cusColList = IPAMAPIUtil.getCustomColumnList("SPMPortLevelCustomField");
            ArrayList columnlistHeader = new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName));
            if (cusColList != null && cusColList.size() > 0) {
                cusColList = (ArrayList) cusColList.get(0);
                columnlistHeader.addAll(cusColList);
            }

            String valueToAdd;
            int columnWidth;
            int j;
            int indx;

            JSONObject val = null;

            HashMap gridColDetails = getGridColumnChoosers(request);
            boolean ifIndexCol = false;
            boolean statusCol = false;
            request.setAttribute("isCallFromExport", "true");
            portdetMap = spmutil.getPortDetails(request);
            if (viewAs.equals("CSV")) {
                if (gridColDetails != null && !gridColDetails.isEmpty()) {
                    JSONArray jsonArr = (JSONArray) gridColDetails.get("OpUtils_SnapShot_Ports");
                    if (jsonArr.length() > 0) {
                        ArrayList<String> headerList = new ArrayList<String>();

                        for (j = 0; j < jsonArr.length(); j++) {

                            if (jsonArr.getString(j).equals("connected-port-ifindex")) {
                                ifIndexCol = true;
                            }
                            if (jsonArr.getString(j).equals("operational-status")) {
                                statusCol = true;
                            }
                            val = ReportsAPIConstants.PORTS_COLUMN_DETAILS.get(jsonArr.getString(j));
                            valueToAdd = val == null ? jsonArr.getString(j) : val.getString("title");
                            headerList.add(valueToAdd);
                        }
                        indx = 0;
                        if (!ifIndexCol) { //If IFIndex not included in default strangulation then we are adding the IFIndex Column if it's remaining 
                            headerList.add(indx++, I18nUtil.getMsg("opu.views.IFINDEX"));
                        }
                        if (!statusCol) //If status not included in default strangulation then we are adding the Status Column if it's remaining
                        { //This is because, We have to map the row list with column list
                            headerList.add(indx++, I18nUtil.getMsg("opu.views.STATUS"));
                        }
                        generateCsvRow(headerList, responseOutputStream);
                    } else {
                        generateCsvRow(columnlistHeader, responseOutputStream);
                    }
                } else {
                    generateCsvRow(columnlistHeader, responseOutputStream);
                }
            }
            if (viewAs.equals("PDF")) {
                if (gridColDetails != null && !gridColDetails.isEmpty()) {

                    JSONArray jsonArr = (JSONArray) gridColDetails.get("OpUtils_SnapShot_Ports");
                    if (jsonArr.length() > 0) {
                        ArrayList<String> headerList = new ArrayList<String>();
                        List<Integer> setWList = new ArrayList<Integer>();
                        for (j = 0; j < jsonArr.length(); j++) {
                            if (jsonArr.getString(j).equals("connected-port-ifindex")) {
                                ifIndexCol = true;
                            }
                            if (jsonArr.getString(j).equals("operational-status")) {
                                statusCol = true;
                            }
                            val = ReportsAPIConstants.PORTS_COLUMN_DETAILS.get(jsonArr.getString(j));
                            valueToAdd = val == null ? jsonArr.getString(j) : val.getString("title");
                            columnWidth = val == null ? 10 : val.getInt("size");
                            setWList.add(columnWidth);
                            headerList.add(valueToAdd);
                        }
                        indx = 0;

                        if (!ifIndexCol) { //If IFIndex not included in default strangulation then we are adding the IFIndex Column if it's remaining 
                            headerList.add(indx++, I18nUtil.getMsg("opu.views.IFINDEX"));
                            setWList.add(indx - 1, 10);
                        }
                        if (!statusCol) //If status not included in default strangulation then we are adding the Status Column if it's remaining
                        { //This is because, We have to map the row list with column list
                            headerList.add(indx++, I18nUtil.getMsg("opu.views.STATUS"));
                            setWList.add(indx - 1, 10);
                        }
                        devStatusTable = getPdfPTable(headerList.size(), 100, 0, 0, 1);
                        int[] setW = setWList.stream().mapToInt(Integer::intValue).toArray();
                        devStatusTable.setWidths(setW);
                        devStatusTable.getDefaultCell().setBorderColor(repborder);
                        generatePdfHeaderRow(headerList, devStatusTable);
                    }
                } else {
                    devStatusTable = getPdfPTable(columnlistHeader.size(), 100, 0, 0, 1);
                    int[] setW = new int[]{10, 6, 10, 7, 10, 7, 13, 10, 10, 10, 8, 10, 8, 8, 8, 10, 8, 8, 8, 8, 8, 8};
                    if (cusColList != null) {
                        setW = addCustomColumnWidths(setW, cusColList.size());
                    }
                    devStatusTable.setWidths(setW);
                    devStatusTable.getDefaultCell().setBorderColor(repborder);
                    devStatusTable = generatePdfHeaderRow(columnlistHeader, devStatusTable);
                }
                PdfPTable devFilterTable = null;
                devFilterTable = getPdfPTable(5, 100, 0, 0, 1);
                int[] setWidth = new int[]{10, 10, 10, 10, 10};
                devFilterTable.setWidths(setWidth);
                severity = ReportsAPIConstants.SEVERITY_NAMES.get(severity);
                String name = "";
                if (IPAMAPIUtil.isNotNull(switchIP)) {
                    name = I18nUtil.getMsg("opu.spm.SWITCH_NAME_IP") + ": " + switchIP;
                }
                if (SPMAPIUtil.isNotNull(groupId)) {
                    name = I18nUtil.getMsg("opu.views.GROUP_NAME") + ": " + spmutil.getGroupName(groupId);
                }
                PdfPCell cell1 = getPdfPCell(new Phrase(name, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell3 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell4 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell5 = getPdfPCell(new Phrase(severity, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                cell5.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                devFilterTable.addCell(cell1);
                devFilterTable.addCell(cell2);
                devFilterTable.addCell(cell3);
                devFilterTable.addCell(cell4);
                devFilterTable.addCell(cell5);
                document.add(devFilterTable);
                document.add(getDummyTable());
            }

            int dataSize = 1;
            if (portdetMap == null || portdetMap.size() <= 0) {
                dataSize = 0;
            }

            JSONObject jsonObject;
            LinkedHashMap ipamAlerts;
            if (portdetMap != null) {
                // Collect each row map as a JSON object
                Iterator it = portdetMap.keySet().iterator();
                JSONArray IPArray = new JSONArray();
                while (it.hasNext()) {
                    Object key = it.next();
                    if (portdetMap.get(key) instanceof LinkedHashMap) {
                        ipamAlerts = (LinkedHashMap) portdetMap.get(key);
                        jsonObject = createJsonObject(ipamAlerts);
                        IPArray.put(jsonObject);
                    } else if ((portdetMap.get(key) instanceof String) || (portdetMap.get(key) instanceof JSONArray)) {
                        portdetMap.put(key.toString(), portdetMap.get(key));
                    }
                }
                for (int i = 0; i < IPArray.length(); i++) {
                    jsonObject = IPArray.getJSONObject(i);
                    if (jsonObject != null) {
                        ArrayList keyList = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get(reportName));

                        if (gridColDetails != null && !gridColDetails.isEmpty()) {
                            JSONArray jsonArr = (JSONArray) gridColDetails.get("OpUtils_SnapShot_Ports");
                            if (jsonArr.length() > 0) {
                                keyList = new ArrayList();
                                for (int j1 = 0; j1 < jsonArr.length(); j1++) {
                                    keyList.add(jsonArr.getString(j1));
                                }
                                indx = 0;
                                if (!ifIndexCol) { //If IFIndex not included in default strangulation then we are adding the IFIndex Column if it's remaining 
                                    keyList.add(indx++, "connected-port-ifindex");
                                }
                                if (!statusCol) //If status not included in default strangulation then we are adding the Status Column if it's remaining
                                { //This is because, We have to map the row list with column list
                                    keyList.add(indx++, "operational-status");
                                }
                            }
                        } else if (cusColList != null && cusColList.size() > 0) {
                            keyList.addAll(cusColList);
                        }
                        ArrayList rowList = new ArrayList();
                        for (Object key : keyList) {
                            if (jsonObject.isNull(key.toString()) || !IPAMAPIUtil.isNotNull(jsonObject.get(
                                    key.toString()).toString())) {
                                rowList.add("");
                            } else {
                                rowList.add(jsonObject.get(key.toString()).toString());
                            }
                        }
                        if (viewAs.equals("CSV")) {
                            generateCsvRow(rowList, responseOutputStream);
                        }
                        if (viewAs.equals("PDF")) {
                            devStatusTable = generatePdfRow(rowList, devStatusTable);
                        }
                    }
                }
            }
            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(getDummyTable());
                String nodatamessage = (dataSize == 0) ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getSPM_Ports_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    private static int[] convertIntegers(List<Integer> integers) {
        int[] ret = new int[integers.size()];
        Iterator<Integer> iterator = integers.iterator();
        for (int i = 0; i < ret.length; i++) {
            ret[i] = iterator.next().intValue();
        }
        return ret;
    }

    private int[] addCustomColumnWidths(int[] setW, int cusColCount) {
        ArrayList<Integer> array_list = new ArrayList();

        for (int i = 0; i < setW.length; i++) {
            array_list.add(new Integer(setW[i]));
        }

        for (int i = 0; i < cusColCount; i++) {
            array_list.add(10);
        }

        setW = convertIntegers(array_list);
        return setW;
    }

    private void getSPM_Switch_detailsView(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {
        String viewAs = request.getParameter("viewAs");
        String groupId = request.getParameter("groupId");
        String switchIP = request.getParameter("switchIP");
        PdfPTable devStatusTable = null;
        LinkedHashMap portdetMap = new LinkedHashMap();
        SPMAPIUtil spmutil = new SPMAPIUtil();

        try {
            ArrayList cusColList = null;
            cusColList = IPAMAPIUtil.getCustomColumnList("SPMSwitchLevelCustomField");
            ArrayList columnlistHeader = new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName));
            if (cusColList != null && cusColList.size() > 0) {
                cusColList = (ArrayList) cusColList.get(0);
                columnlistHeader.addAll(cusColList);
            }

            String valueToAdd;
            int columnWidth;
            int j;
            boolean switchNameCol = false;
            boolean ipaddrCol = false;
            boolean dnsNameCol = false;
            JSONObject val = null;
            int indx;

            HashMap gridColDetails = getGridColumnChoosers(request);
            portdetMap = spmutil.getAllSwitchSummary(request);
            if (viewAs.equals("CSV")) {
                if (gridColDetails != null && !gridColDetails.isEmpty()) {
                    JSONArray jsonArr = (JSONArray) gridColDetails.get("OpUtils_Switches");
                    if (jsonArr.length() > 0) {
                        ArrayList<String> headerList = new ArrayList<String>();

                        for (j = 0; j < jsonArr.length(); j++) {

                            if (jsonArr.getString(j).equals("switch-name")) {
                                switchNameCol = true;
                            }
                            if (jsonArr.getString(j).equals("ip-address")) {
                                ipaddrCol = true;
                            }
                            if (jsonArr.getString(j).equals("ip-to-dns")) {
                                dnsNameCol = true;
                            }
                            val = ReportsAPIConstants.SWITCH_COLUMN_DETAILS.get(jsonArr.getString(j));
                            valueToAdd = val == null ? jsonArr.getString(j) : val.getString("title");
                            headerList.add(valueToAdd);
                        }
                        indx = 0;
                        if (!switchNameCol) { //If switchName not included in default strangulation then we are adding the switchName Column if it's remaining 
                            headerList.add(indx++, I18nUtil.getMsg("opu.spm.SWITCH_NAME_IP"));
                        }
                        if (!ipaddrCol) { //If ipaddress not included in default strangulation then we are adding the ipaddress Column if it's remaining
                            headerList.add(indx++, I18nUtil.getMsg("IPAddress"));
                        }
                        if (!dnsNameCol) { //If dnsName not included in default strangulation then we are adding the dnsname Column if it's remaining
                            headerList.add(indx++, I18nUtil.getMsg("opu.views.DNS_NAME"));
                        }
                        generateCsvRow(headerList, responseOutputStream);
                    } else {
                        generateCsvRow(columnlistHeader, responseOutputStream);
                    }
                } else {
                    generateCsvRow(columnlistHeader, responseOutputStream);
                }
            }
            if (viewAs.equals("PDF")) {
                if (gridColDetails != null && !gridColDetails.isEmpty()) {
                    JSONArray jsonArr = (JSONArray) gridColDetails.get("OpUtils_Switches");
                    if (jsonArr.length() > 0) {
                        ArrayList<String> headerList = new ArrayList<String>();
                        List<Integer> setWList = new ArrayList<Integer>();
                        for (j = 0; j < jsonArr.length(); j++) {

                            if (jsonArr.getString(j).equals("switch-name")) {
                                switchNameCol = true;
                            }
                            if (jsonArr.getString(j).equals("ip-address")) {
                                ipaddrCol = true;
                            }
                            if (jsonArr.getString(j).equals("ip-to-dns")) {
                                dnsNameCol = true;
                            }
                            val = ReportsAPIConstants.SWITCH_COLUMN_DETAILS.get(jsonArr.getString(j));
                            valueToAdd = val == null ? jsonArr.getString(j) : val.getString("title");
                            columnWidth = val == null ? 10 : val.getInt("size");
                            setWList.add(columnWidth);
                            headerList.add(valueToAdd);
                        }
                        indx = 0;
                        if (!switchNameCol) { //If switchName not included in default strangulation then we are adding the switchName Column if it's remaining 
                            headerList.add(indx++, I18nUtil.getMsg("opu.spm.SWITCH_NAME_IP"));
                            setWList.add(indx - 1, 10);
                        }
                        if (!ipaddrCol) { //If ipaddress not included in default strangulation then we are adding the ipaddress Column if it's remaining
                            headerList.add(indx++, I18nUtil.getMsg("IPAddress"));
                            setWList.add(indx - 1, 10);
                        }
                        if (!dnsNameCol) { //If dnsName not included in default strangulation then we are adding the dnsname Column if it's remaining
                            headerList.add(indx++, I18nUtil.getMsg("opu.views.DNS_NAME"));
                            setWList.add(indx - 1, 10);
                        }
                        devStatusTable = getPdfPTable(headerList.size(), 100, 0, 0, 1);
                        int[] setW = setWList.stream().mapToInt(Integer::intValue).toArray();
                        devStatusTable.setWidths(setW);
                        devStatusTable.getDefaultCell().setBorderColor(repborder);
                        generatePdfHeaderRow(headerList, devStatusTable);
                    }
                } else {
                    devStatusTable = getPdfPTable(columnlistHeader.size(), 100, 0, 0, 1);
                    int[] setW = new int[]{10, 10, 10, 6, 6, 6, 6, 10, 10, 10, 10, 8, 10, 10, 10, 10};
                    if (cusColList != null) {
                        setW = addCustomColumnWidths(setW, cusColList.size());
                    }
                    devStatusTable.setWidths(setW);
                    devStatusTable.getDefaultCell().setBorderColor(repborder);
                    devStatusTable = generatePdfHeaderRow(columnlistHeader, devStatusTable);
                }
                PdfPTable devFilterTable = null;
                devFilterTable = getPdfPTable(5, 100, 0, 0, 1);
                int[] setWidth = new int[]{10, 10, 10, 10, 10};
                devFilterTable.setWidths(setWidth);
                String name = "";
                if (IPAMAPIUtil.isNotNull(switchIP)) {
                    name = I18nUtil.getMsg("opu.spm.SWITCH_NAME_IP") + ": " + switchIP;
                }
                if (SPMAPIUtil.isNotNull(groupId)) {
                    name = I18nUtil.getMsg("opu.views.GROUP_NAME") + ": " + spmutil.getGroupName(groupId);
                }
                PdfPCell cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell3 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell4 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell5 = getPdfPCell(new Phrase(name, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                cell5.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                devFilterTable.addCell(cell1);
                devFilterTable.addCell(cell2);
                devFilterTable.addCell(cell3);
                devFilterTable.addCell(cell4);
                devFilterTable.addCell(cell5);
                document.add(devFilterTable);
                document.add(getDummyTable());
            }

            int dataSize = 1;
            if (portdetMap == null || portdetMap.size() <= 0) {
                dataSize = 0;
            }
            JSONObject jsonObject;
            LinkedHashMap ipamAlerts;
            if (portdetMap != null) {
                // Collect each row map as a JSON object
                Iterator it = portdetMap.keySet().iterator();
                JSONArray IPArray = new JSONArray();
                while (it.hasNext()) {
                    Object key = it.next();
                    if (portdetMap.get(key) instanceof LinkedHashMap) {
                        ipamAlerts = (LinkedHashMap) portdetMap.get(key);
                        jsonObject = createJsonObject(ipamAlerts);
                        IPArray.put(jsonObject);
                    } else if ((portdetMap.get(key) instanceof String) || (portdetMap.get(key) instanceof JSONArray)) {
                        portdetMap.put(key.toString(), portdetMap.get(key));
                    }
                }
                for (int i = 0; i < IPArray.length(); i++) {
                    jsonObject = IPArray.getJSONObject(i);
                    if (jsonObject != null) {
                        ArrayList keyList = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get(reportName));

                        if (gridColDetails != null && !gridColDetails.isEmpty()) {
                            JSONArray jsonArr = (JSONArray) gridColDetails.get("OpUtils_Switches");
                            if (jsonArr.length() > 0) {
                                keyList = new ArrayList();
                                for (int j1 = 0; j1 < jsonArr.length(); j1++) {
                                    String keyName = jsonArr.getString(j1).equalsIgnoreCase("usedPercentage") ? "port-usage" : jsonArr.getString(j1);//Used to map the keys from strangulation
                                    keyList.add(keyName);
                                }
                                indx = 0;
                                if (!switchNameCol) { //If switch details not included in default strangulation then we are adding the details Column if it's remaining 
                                    keyList.add(indx++, "switch-name");
                                }
                                if (!ipaddrCol) //If ipaddress details not included in default strangulation then we are adding the details Column if it's remaining 
                                { //This is because, We have to map the row list with column list
                                    keyList.add(indx++, "ip-address");
                                }
                                if (!dnsNameCol) //If dnsName details not included in default strangulation then we are adding the details Column if it's remaining 
                                { //This is because, We have to map the row list with column list
                                    keyList.add(indx++, "ip-to-dns");
                                }
                            }
                        } else if (cusColList != null && cusColList.size() > 0) {
                            keyList.addAll(cusColList);
                        }
                        ArrayList rowList = new ArrayList();
                        for (Object key : keyList) {
                            rowList.add(jsonObject.getString(key.toString()));
                        }
                        if (viewAs.equals("CSV")) {
                            generateCsvRow(rowList, responseOutputStream);
                        }
                        if (viewAs.equals("PDF")) {
                            devStatusTable = generatePdfRow(rowList, devStatusTable);
                        }
                    }
                }
            }
            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(getDummyTable());
                String nodatamessage = (dataSize == 0) ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getSPM_Ports_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    private void getSPM_History_detailsView(HttpServletRequest request,Document document,OutputStream responseOutputStream,String reportName){
        String viewAs=request.getParameter("viewAs");
        String groupId=request.getParameter("groupId");
        String switchIP=request.getParameter("switchIP");
        PdfPTable devStatusTable=null;
        LinkedHashMap portdetMap=new LinkedHashMap();
            SPMAPIUtil spmutil= new SPMAPIUtil();
            try{
                portdetMap=spmutil.getPortHistory(request,groupId,switchIP,null);
                if(viewAs.equals("CSV"))
                {
                  generateCsvRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)),responseOutputStream);
                }
                if(viewAs.equals("PDF"))
                {
                    devStatusTable = getPdfPTable(9,100,0,0,1);
                    int[] setW = {10,6,8,6,10,10,10,10,10};
                    devStatusTable.setWidths(setW);
                    devStatusTable.getDefaultCell().setBorderColor(repborder);
                    devStatusTable=generatePdfHeaderRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)),devStatusTable);
                    PdfPTable devFilterTable = null;
                    devFilterTable = getPdfPTable(5,100,0,0,1);
                    int[] setWidth = {10,10,10,10,10};
                    devFilterTable.setWidths(setWidth);
                    String name="";
                    if(IPAMAPIUtil.isNotNull(switchIP)){
                        name=I18nUtil.getMsg("opu.spm.SWITCH_NAME_IP")+": "+switchIP;
                    }
                    if(SPMAPIUtil.isNotNull(groupId)){
                     name=I18nUtil.getMsg("opu.views.GROUP_NAME")+ ": "+spmutil.getGroupName(groupId);
                    }
                    PdfPCell cell1 = getPdfPCell(new Phrase("", filterFont),Color.WHITE,Color.WHITE,0,0);
                    PdfPCell cell2 = getPdfPCell(new Phrase("", filterFont),Color.WHITE,Color.WHITE,0,0);
                    PdfPCell cell3 = getPdfPCell(new Phrase("", filterFont),Color.WHITE,Color.WHITE,0,0);
                    PdfPCell cell4 = getPdfPCell(new Phrase("", filterFont),Color.WHITE,Color.WHITE,0,0);
                    PdfPCell cell5 = getPdfPCell(new Phrase(name, filterFont),Color.WHITE,Color.WHITE,0,0);
                    cell5.setHorizontalAlignment( Element.ALIGN_RIGHT);
                    devFilterTable.addCell(cell1);
                    devFilterTable.addCell(cell2);
                    devFilterTable.addCell(cell3);
                    devFilterTable.addCell(cell4);
                    devFilterTable.addCell(cell5);
                    document.add(devFilterTable);
                    document.add(getDummyTable());
                }
                int dataSize=1;
                if(portdetMap==null || portdetMap.size()<=0){
                    dataSize=0;
                }
                if(portdetMap != null){
                    Iterator it = portdetMap.keySet().iterator();
                    JSONArray IPArray=new JSONArray();
                    while(it.hasNext()){
                        Object key=it.next();
                        if(portdetMap.get(key) instanceof LinkedHashMap){
                           LinkedHashMap ipamAlerts=(LinkedHashMap)portdetMap.get(key);
                           ArrayList keyList=new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get(reportName));
                           ArrayList rowList=new ArrayList();
                           for (Object key1:keyList) {
                               rowList.add(""+ipamAlerts.get(key1));
                           }
                               if(viewAs.equals("CSV"))
                               {
                                   generateCsvRow(rowList,responseOutputStream);
                               }
                               if(viewAs.equals("PDF"))
                               {
                                  devStatusTable=generatePdfRow(rowList, devStatusTable);
                               }
                        }
                        else if((portdetMap.get(key) instanceof String || portdetMap.get(key) instanceof JSONArray)  ){
                        portdetMap.put(key.toString(), portdetMap.get(key));
                      }
                    }
              }
                 if(viewAs.equals("PDF"))
              {
                 document.add(devStatusTable);
                 document.add(getDummyTable());
                 String nodatamessage="";
                 if(dataSize==0){
                   nodatamessage = I18nUtil.getMsg("Nodata");
                 }
                 document.add(getBottomTable(nodatamessage));
                          
                    }
            }catch (Exception ex) {
                logger.log(Level.WARNING, "Exception occured in getSPM_Ports_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
                ex.printStackTrace();
            }
    }
     private void getAD_Computers_detailsView(HttpServletRequest request,Document document,OutputStream responseOutputStream,String reportName){
        String viewAs=request.getParameter("viewAs");
        String adDomainId=request.getParameter("adDomainID");
        PdfPTable devStatusTable=null;
        LinkedHashMap computerList=new LinkedHashMap();
            AdminAPIUtil adminUtil= new AdminAPIUtil();
            try{
                computerList=adminUtil.getADComputerList(adDomainId,"export");
                if(viewAs.equals("CSV"))
                {
                  generateCsvRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)),responseOutputStream);
                }
                if(viewAs.equals("PDF"))
                {
                    devStatusTable = getPdfPTable(4,100,0,0,1);
                    int[] setW = {10,10,20,10};
                    devStatusTable.setWidths(setW);
                    devStatusTable.getDefaultCell().setBorderColor(repborder);
                    devStatusTable=generatePdfHeaderRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)),devStatusTable);
                    PdfPTable devFilterTable = null;
                    devFilterTable = getPdfPTable(5,100,0,0,1);
                    int[] setWidth = {10,10,10,10,10};
                    devFilterTable.setWidths(setWidth);
                    PdfPCell cell1 = getPdfPCell(new Phrase("", filterFont),Color.WHITE,Color.WHITE,0,0);
                    PdfPCell cell2 = getPdfPCell(new Phrase("", filterFont),Color.WHITE,Color.WHITE,0,0);
                    PdfPCell cell3 = getPdfPCell(new Phrase("", filterFont),Color.WHITE,Color.WHITE,0,0);
                    PdfPCell cell4 = getPdfPCell(new Phrase("", filterFont),Color.WHITE,Color.WHITE,0,0);
                    PdfPCell cell5 = getPdfPCell(new Phrase("", filterFont),Color.WHITE,Color.WHITE,0,0);
                    cell5.setHorizontalAlignment( Element.ALIGN_RIGHT);
                    devFilterTable.addCell(cell1);
                    devFilterTable.addCell(cell2);
                    devFilterTable.addCell(cell3);
                    devFilterTable.addCell(cell4);
                    devFilterTable.addCell(cell5);
                    document.add(devFilterTable);
                    document.add(getDummyTable());
                }
                int dataSize=1;
                if(computerList==null || computerList.size()<=0){
                    dataSize=0;
                }
                if(computerList != null){
                Iterator it = computerList.keySet().iterator();
                JSONArray IPArray=new JSONArray();
                while(it.hasNext()){
                    Object key=it.next();
                    LinkedHashMap computers=(LinkedHashMap)computerList.get(key);
                    JSONObject jsonObject=createJsonObject(computers);
                    IPArray.put(jsonObject);
                    }
                ArrayList rowList=new ArrayList();
                ArrayList keyList=new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get(reportName));
                for(int i=0; i<IPArray.length();i++)
                {
                JSONObject jsonObject=IPArray.getJSONObject(i);
                if(jsonObject!=null)
                {
                   rowList=new ArrayList();
                   for (Object key:keyList) {
                       rowList.add(jsonObject.getString(key.toString()));
                   }
                    if(viewAs.equals("CSV"))
                    {
                        generateCsvRow(rowList,responseOutputStream);
                    }
                    if(viewAs.equals("PDF"))
                    {
                       devStatusTable=generatePdfRow(rowList, devStatusTable);
                    }
                }
                }
                }
                 if(viewAs.equals("PDF"))
              {
                 document.add(devStatusTable);
                 document.add(getDummyTable());
                 String nodatamessage="";
                 if(dataSize==0){
                   nodatamessage = I18nUtil.getMsg("Nodata");
                 }
                 document.add(getBottomTable(nodatamessage));
              }
            }catch (Exception ex) {
                logger.log(Level.WARNING, "Exception occured in getSPM_Ports_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
                ex.printStackTrace();
            }
    }
    private void getSPM_Alerts_detailsView(HttpServletRequest request,Document document,OutputStream responseOutputStream,String reportName){
        String viewAs=request.getParameter("viewAs");
        String groupId=request.getParameter("groupId");
        String switchIP=request.getParameter("switchIP");
        PdfPTable devStatusTable=null;
        LinkedHashMap portdetMap=new LinkedHashMap();
            SPMAPIUtil spmutil= new SPMAPIUtil();
            try{
                portdetMap=spmutil.getSPMAlertsDetails(request);
                if(viewAs.equals("CSV"))
                {
                  generateCsvRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)),responseOutputStream);
                }
                if(viewAs.equals("PDF"))
                {
                    devStatusTable = getPdfPTable(4,100,0,0,1);
                    int[] setW = {10,10,20,10};
                    devStatusTable.setWidths(setW);
                    devStatusTable.getDefaultCell().setBorderColor(repborder);
                    devStatusTable=generatePdfHeaderRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)),devStatusTable);
                    PdfPTable devFilterTable = null;
                    devFilterTable = getPdfPTable(5,100,0,0,1);
                    int[] setWidth = {10,10,10,10,10};
                    devFilterTable.setWidths(setWidth);
                    String name="";
                    if(IPAMAPIUtil.isNotNull(switchIP)){
                        name=I18nUtil.getMsg("opu.spm.SWITCH_NAME_IP")+": "+switchIP;
                    }
                    if(SPMAPIUtil.isNotNull(groupId)){
                     name=I18nUtil.getMsg("opu.views.GROUP_NAME")+ ": "+spmutil.getGroupName(groupId);
                    }
                    PdfPCell cell1 = getPdfPCell(new Phrase("", filterFont),Color.WHITE,Color.WHITE,0,0);
                    PdfPCell cell2 = getPdfPCell(new Phrase("", filterFont),Color.WHITE,Color.WHITE,0,0);
                    PdfPCell cell3 = getPdfPCell(new Phrase("", filterFont),Color.WHITE,Color.WHITE,0,0);
                    PdfPCell cell4 = getPdfPCell(new Phrase("", filterFont),Color.WHITE,Color.WHITE,0,0);
                    PdfPCell cell5 = getPdfPCell(new Phrase(name, filterFont),Color.WHITE,Color.WHITE,0,0);
                    cell5.setHorizontalAlignment( Element.ALIGN_RIGHT);
                    devFilterTable.addCell(cell1);
                    devFilterTable.addCell(cell2);
                    devFilterTable.addCell(cell3);
                    devFilterTable.addCell(cell4);
                    devFilterTable.addCell(cell5);
                    document.add(devFilterTable);
                    document.add(getDummyTable());
                }
                int dataSize=1;
                if(portdetMap==null || portdetMap.size()<=0){
                    dataSize=0;
                }
                if(portdetMap != null){
                    Iterator it = portdetMap.keySet().iterator();
                    JSONArray IPArray=new JSONArray();
                    while(it.hasNext()){
                        Object key=it.next();
                        if(portdetMap.get(key) instanceof LinkedHashMap){
                           LinkedHashMap ipamAlerts=(LinkedHashMap)portdetMap.get(key);
                           JSONObject jsonObject=createJsonObject(ipamAlerts);
                           IPArray.put(jsonObject);
                      }
                       else if((portdetMap.get(key) instanceof String || portdetMap.get(key) instanceof JSONArray)  ){
                        portdetMap.put(key.toString(), portdetMap.get(key));
                      }
                       }
                for(int i=0; i<IPArray.length();i++)
                {
                JSONObject jsonObject=IPArray.getJSONObject(i);
                if(jsonObject!=null)
                {
                       ArrayList keyList=new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get(reportName));
                       ArrayList rowList=new ArrayList();
                       for (Object key:keyList) {
                           rowList.add(jsonObject.getString(key.toString()));
                       }
                               if(viewAs.equals("CSV"))
                               {
                                   generateCsvRow(rowList,responseOutputStream);
                               }
                               if(viewAs.equals("PDF"))
                               {
                                  devStatusTable=generatePdfRow(rowList, devStatusTable);
                               }
                }
                }
              }
                 if(viewAs.equals("PDF"))
              {
                 document.add(devStatusTable);
                 document.add(getDummyTable());
                 String nodatamessage="";
                 if(dataSize==0){
                   nodatamessage = I18nUtil.getMsg("Nodata");
                 }
                 document.add(getBottomTable(nodatamessage));
                          
                    }
            }catch (Exception ex) {
                logger.log(Level.WARNING, "Exception occured in getSPM_Ports_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
                ex.printStackTrace();
            }
    }
    private LinkedHashMap getRogueReportMap(HttpServletRequest request){
        String rougeType=request.getParameter("rogueType");
        LinkedHashMap rogueDetailsMap=new LinkedHashMap();
        RogueAPIUtil rogueAPI= new RogueAPIUtil();
        try{
             String selectedSubnet=request.getParameter("subnetAddress");
             String deviceTypeList=request.getParameter("deviceListType");
             String timePeriod=request.getParameter("TimePeriod");
             Criteria criteria=null;
             String [] filterValues = IPAMAPIUtil.getParamValues(request,"byNICType");
                    if ((filterValues != null) && (filterValues.length > 0)) {
                        criteria = new Criteria(new Column("NICType", "TYPE"), filterValues, 8);
                    }
             if(rougeType.equalsIgnoreCase("Discovered")){
               rogueDetailsMap= rogueAPI.getDiscoveredDevices(request,selectedSubnet,null,null,new Integer(1),criteria);
             }else if(rougeType.equalsIgnoreCase("Trusted")){
                 rogueDetailsMap=rogueAPI.getDiscoveredDevices(request,selectedSubnet,null,null,new Integer(2),criteria); 
             }else if(rougeType.equalsIgnoreCase("Rogue")){
                  rogueDetailsMap=rogueAPI.getDiscoveredDevices(request,selectedSubnet,null,null,new Integer(3),criteria);
             }else if(rougeType.equalsIgnoreCase("Guest")){
                  rogueDetailsMap=rogueAPI.getGuestDevices(request,selectedSubnet,deviceTypeList,timePeriod,criteria);
             }
       }catch (Exception ex) {
                logger.log(Level.WARNING, "Exception occured in getRogueReportMap() in IPAMAPIUtil.java ==>{0} ", ex);
                ex.printStackTrace();
                return rogueDetailsMap;
            }
        return rogueDetailsMap;
    }

    private void getRogue_Reports_View(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {

        String viewAs = request.getParameter("viewAs");
        request.getParameter("rogueType");
        String columns = request.getParameter("columnChoosen");

        PdfPTable devStatusTable = null;

        List<String> colArr = new ArrayList();
        if (!IPAMAPIUtil.isNotNull(columns)) {
        } else {
            colArr.addAll(Arrays.asList(columns.split(",")));
        }

        int indx = 0;
        if (!colArr.contains("ip-address")) {
            colArr.add(indx++, "ip-address");
        }

        if (!colArr.contains("mac-address")) {
            colArr.add(indx++, "mac-address");
        }

        String col[] = colArr.toArray((new String[colArr.size()]));
        LinkedHashMap rogueDetailsMap = new LinkedHashMap();
        try {
            rogueDetailsMap = getRogueReportMap(request);

            if (viewAs.equals("CSV")) {
                if (!IPAMAPIUtil.isNotNull(columns)) {
                    generateCsvRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), responseOutputStream);
                } else {
                    if (col.length > 0) {
                        ArrayList headerList = new ArrayList();
                        for (String column : col) {
                            JSONObject val = ReportsAPIConstants.COLUMN_DETAILS.get(column);
                            if (val == null) {
                                headerList.add(column);
                            } else {
                                headerList.add(val.getString("title"));
                            }
                        }

                        generateCsvRow(headerList, responseOutputStream);
                    } else {
                        generateCsvRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), responseOutputStream);
                    }
                }
            }

            if (viewAs.equals("PDF")) {
                // Generate tables
                if (!IPAMAPIUtil.isNotNull(columns)) {
                    devStatusTable = getPdfPTable(17, 100, 0, 0, 1);
                    int[] setW = {12, 10, 10, 12, 10,10, 7, 10, 10, 10, 10, 10, 10, 15, 10, 10, 10};
                    devStatusTable.setWidths(setW);
                    devStatusTable.getDefaultCell().setBorderColor(repborder);
                    devStatusTable = generatePdfHeaderRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), devStatusTable);
                } else {
                    if (col.length > 0) {
                        devStatusTable = getPdfPTable(col.length, 100, 0, 0, 1);

                        ArrayList headerList = new ArrayList();
                        int i = 0;
                        int setW[] = new int[col.length];
                        for (String column : col) {
                            JSONObject val = ReportsAPIConstants.COLUMN_DETAILS.get(column);
                            if (val == null) {
                                headerList.add(column);
                                setW[i] = 10;
                            } else {
                                headerList.add(val.getString("title"));
                                setW[i] = val.getInt("size");
                            }
                            i++;
                        }

                        devStatusTable.setWidths(setW);
                        devStatusTable.getDefaultCell().setBorderColor(repborder);

                        generatePdfHeaderRow(headerList, devStatusTable);
                    }
                }

                PdfPTable devFilterTable = null;

                devFilterTable = getPdfPTable(5, 100, 0, 0, 1);
                int[] setWidth = {10, 10, 10, 10, 10};
                devFilterTable.setWidths(setWidth);
                PdfPCell cell1, cell2, cell3, cell4, cell5;
                cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                cell3 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                cell4 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                cell5 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                devFilterTable.addCell(cell1);
                devFilterTable.addCell(cell2);
                devFilterTable.addCell(cell3);
                devFilterTable.addCell(cell4);
                devFilterTable.addCell(cell5);
                document.add(devFilterTable);
                document.add(getDummyTable());
            }

            int dataSize = 1;
            if (rogueDetailsMap == null || rogueDetailsMap.size() <= 0) {
                dataSize=0;
}

            if (rogueDetailsMap != null) {

                Iterator it = rogueDetailsMap.keySet().iterator();
                JSONArray IPArray = new JSONArray();
                while (it.hasNext()) {
                    Object key = it.next();
                    if (rogueDetailsMap.get(key) instanceof LinkedHashMap) {
                        LinkedHashMap ipamAlerts = (LinkedHashMap) rogueDetailsMap.get(key);
                        JSONObject jsonObject = createJsonObject(ipamAlerts);

                        IPArray.put(jsonObject);
                    } else if (rogueDetailsMap.get(key) instanceof String || rogueDetailsMap.get(key) instanceof JSONArray) {
                        rogueDetailsMap.put(key.toString(), rogueDetailsMap.get(key));
                    }
                }
                for (int i = 0; i < IPArray.length(); i++) {
                    JSONObject jsonObject = IPArray.getJSONObject(i);
                   
                    if (jsonObject != null) {
                        ArrayList keyList = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get(reportName));
                        if (IPAMAPIUtil.isNotNull(columns)) {
                            if (col.length > 0) {
                                keyList = new ArrayList(Arrays.asList(col));
                            }
                        }

                        ArrayList rowList = new ArrayList();
                        // Generate row
                        for (Object key : keyList) {
                            rowList.add(jsonObject.get(key.toString()).toString());
                        }
                        if (viewAs.equals("CSV")) {
                            generateCsvRow(rowList, responseOutputStream);
                        }
                        if (viewAs.equals("PDF")) {
                            devStatusTable = generatePdfRow(rowList, devStatusTable);
                        }
                    }
                }
            }

            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(getDummyTable());
                String nodatamessage = dataSize==0 ? I18nUtil.getMsg("Nodata"):"";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getRogue_Reports_View() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    private void getGuest_Reports_View(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {

        String viewAs = request.getParameter("viewAs");
        request.getParameter("rogueType");

        PdfPTable devStatusTable = null;

        String columns = request.getParameter("columnChoosen");
        List<String> colArr = new ArrayList();
        if (!IPAMAPIUtil.isNotNull(columns)) {
        } else {
            colArr.addAll(Arrays.asList(columns.split(",")));
        }

        int indx = 0;
        if (!colArr.contains("ip-address")) {
            colArr.add(indx++, "ip-address");
        }

        if (!colArr.contains("mac-address")) {
            colArr.add(indx++, "mac-address");
        }

        String col[] = colArr.toArray((new String[colArr.size()]));

        LinkedHashMap rogueDetailsMap = new LinkedHashMap();
        try {
            rogueDetailsMap = getRogueReportMap(request);
            logger.log(Level.WARNING, "rogueDetailsMap occured in getSPM_Ports_detailsView() in IPAMAPIUtil.java ==>{0} ", rogueDetailsMap);

            if (viewAs.equals("CSV")) {
                if (!IPAMAPIUtil.isNotNull(columns)) {
                    generateCsvRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), responseOutputStream);
                } else {
                    if (col.length > 0) {
                        ArrayList headerList = new ArrayList();
                        for (String column : col) {
                            JSONObject val = ReportsAPIConstants.COLUMN_DETAILS.get(column);
                            if (val == null) {
                                headerList.add(column);
                            } else {
                                headerList.add(val.getString("title"));
                            }
                        }

                        generateCsvRow(headerList, responseOutputStream);
                    } else {
                        generateCsvRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), responseOutputStream);
                    }
                }
            }

            if (viewAs.equals("PDF")) {
                // Generate tables
                if (!IPAMAPIUtil.isNotNull(columns)) {
                    devStatusTable = getPdfPTable(13, 100, 0, 0, 1);
                    int[] setW = {10, 10, 13, 13, 13, 13,9, 10, 7, 10, 12, 10, 10};
                    devStatusTable.setWidths(setW);
                    devStatusTable.getDefaultCell().setBorderColor(repborder);
                    devStatusTable = generatePdfHeaderRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get("guest")), devStatusTable);
                } else {
                    if (col.length > 0) {
                        devStatusTable = getPdfPTable(col.length, 100, 0, 0, 1);

                        ArrayList headerList = new ArrayList();
                        int i = 0;
                        int setW[] = new int[col.length];
                        for (String column : col) {
                            JSONObject val = ReportsAPIConstants.COLUMN_DETAILS.get(column);
                            if (val == null) {
                                headerList.add(column);
                                setW[i] = 10;
                            } else {
                                headerList.add(val.getString("title"));
                                setW[i] = val.getInt("size");
                            }
                            i++;
                        }

                        devStatusTable.setWidths(setW);
                        devStatusTable.getDefaultCell().setBorderColor(repborder);

                        generatePdfHeaderRow(headerList, devStatusTable);
                    }
                }

                PdfPTable devFilterTable = null;

                devFilterTable = getPdfPTable(5, 100, 0, 0, 1);
                int[] setWidth = {10, 10, 10, 10, 10};
                devFilterTable.setWidths(setWidth);
                PdfPCell cell1, cell2, cell3, cell4, cell5;
                cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                cell3 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                cell4 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                cell5 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                devFilterTable.addCell(cell1);
                devFilterTable.addCell(cell2);
                devFilterTable.addCell(cell3);
                devFilterTable.addCell(cell4);
                devFilterTable.addCell(cell5);
                document.add(devFilterTable);
                document.add(getDummyTable());
            }

            int dataSize = 1;
            if (rogueDetailsMap == null || rogueDetailsMap.size() <= 0) {
                dataSize=0;
}

            if (rogueDetailsMap != null) {

                Iterator it = rogueDetailsMap.keySet().iterator();
                JSONArray IPArray = new JSONArray();
                while (it.hasNext()) {
                    Object key = it.next();
                    if (rogueDetailsMap.get(key) instanceof LinkedHashMap) {
                        LinkedHashMap ipamAlerts = (LinkedHashMap) rogueDetailsMap.get(key);
                        JSONObject jsonObject = createJsonObject(ipamAlerts);

                        IPArray.put(jsonObject);
                    } else if (rogueDetailsMap.get(key) instanceof String || rogueDetailsMap.get(key) instanceof JSONArray) {
                        rogueDetailsMap.put(key.toString(), rogueDetailsMap.get(key));
                    }
                }
                for (int i = 0; i < IPArray.length(); i++) {
                    JSONObject jsonObject = IPArray.getJSONObject(i);
                    if (jsonObject != null) {
                        ArrayList keyList = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get("guest"));
                        if (IPAMAPIUtil.isNotNull(columns)) {
                            if (col.length > 0) {
                                keyList = new ArrayList(Arrays.asList(col));
                            }
                        }

                        ArrayList rowList = new ArrayList();
                        // Generate row
                        for (Object key : keyList) {
                            rowList.add(jsonObject.get(key.toString()).toString());
                        }
                        if (viewAs.equals("CSV")) {
                            generateCsvRow(rowList, responseOutputStream);
                        }
                        if (viewAs.equals("PDF")) {
                            devStatusTable = generatePdfRow(rowList, devStatusTable);
                        }
                    }
                }
            }

            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(getDummyTable());
                String nodatamessage = dataSize==0 ? I18nUtil.getMsg("Nodata"):"";

                document.add(getBottomTable(nodatamessage));
            }

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getSPM_Ports_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    /**
     * returns formatted ip details for the incoming query parameters.
     *
     * @param query selectquery
     * @param request httpservlet request
     * @return linkedhashmap details of the result in key-value format
     */
    public LinkedHashMap getConnectedIPDetails(SelectQuery query, HttpServletRequest request) {
        // Append ip address, dns name and vlan name of the connection
        query.addSelectColumn(new Column("IPResources2", "IPADDRESS", "IPResources2" + ".IPADDRESS"));
        query.addSelectColumn(new Column("IPResources2", "DNSNAME", "IPResources2" + ".DNSNAME"));
        query.addSelectColumn(new Column("SPMVlan", "VLAN_NAME", "SPMVlan" + ".VLAN_NAME"));

        LinkedHashMap allPortDetails = new LinkedHashMap();
        Connection connection = null;
        DataSet dataset = null;
        try {
            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(query, connection);
            int i = 0; // Keeps the keys unique when switch and ifindex repeat

            while (dataset.next()) {
                LinkedHashMap portDetails = new LinkedHashMap();
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("SWITCHNAME"), dataset.getValue("SPMInputConfig.SWITCHNAME"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("CONFIG_ID"), dataset.getValue("SPMInputConfig.CONFIG_ID"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFINDEX"), "" + dataset.getValue("SwitchPort.IFINDEX"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFNAME"), dataset.getValue("SwitchPort.IFNAME"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("PORTNO"), "" + dataset.getValue("SwitchPort.PORTNO"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("RESOURCEID"), dataset.getValue("SwitchPort.RESOURCEID"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFSPEED"), dataset.getValue("OPUTILSSNMPINTERFACE.BAUDRATE"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("VLAN_NAME"), dataset.getValue("SPMVlan.VLAN_NAME"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("VLAN"), dataset.getValue("SPMVlan.VLAN"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("connected-ip"), dataset.getValue("IPResources2.IPADDRESS"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("connected-mac"), dataset.getValue("FDBTable.MACADDRESS"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("connected-dns"), dataset.getValue("IPResources2.DNSNAME"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("LASTALIVETIME"), IPAMAPIUtil.getCorrectDate("" + dataset.getValue("IPResources1" + ".LASTALIVETIME")));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("OPERATIONALSTATUS"), getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck("" + dataset.getValue("SwitchPort.OPERATIONALSTATUS")), "SwitchPort_OPERATIONALSTATUS"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("AVAILABILITY"), getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck("" + dataset.getValue("SwitchPort.AVAILABILITY")), "SwitchPort_AVAILABILITY"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("ADMINSTATUS"), getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck("" + dataset.getValue("SwitchPort.ADMINSTATUS")), "SwitchPort_OPERATIONALSTATUS"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("LAST_CHANGE_TIME"), IPAMAPIUtil.getCorrectDate("" + dataset.getValue("SwitchPort.LAST_CHANGE_TIME")));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFALIASNAME"), dataset.getValue("SwitchPort.IFALIAS"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFDESCR"), dataset.getValue("OpUtilsSNMPInterface.IFDESCR"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFTYPE"), getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck("" + dataset.getValue("OpUtilsSNMPInterface.IFTYPE")), "IFTYPE"));
                portDetails.put(SPMAPIConstants.DB_TO_API_MAPPING.get("SYSNAME"), dataset.getValue("SNMPRESOURCES.SYSNAME"));

                // The key of this map consists of switch id, ifindex and a running count

                allPortDetails.put(dataset.getValue("SPMInputConfig.SWITCH_ID") + "_" + dataset.getValue("SwitchPort.IFINDEX") + "_" + (i++), portDetails);
            }

            if (request != null) {
                // this is append this details to the main hashmap
                try {
                    long count = 0;
                    // Setting this condition to get the count
                    List selectedColumns = query.getSelectColumns();
                    for (Object temp : selectedColumns) {
                        Column column = (Column) temp;
                        query.removeSelectColumn(column);
                    }
                    List sortedColumns = query.getSortColumns();
                    for (Object temp : sortedColumns) {
                        SortColumn column = (SortColumn) temp;
                        query.removeSortColumn(column);
                    }
                    query.setRange(null);
                    Column countColumn = new Column(null, "*").count();
                    countColumn.setColumnAlias("count");
                    query.addSelectColumn(countColumn);
                    String actualSQL = RelationalAPI.getInstance().getSelectSQL(query);
                    TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL, null);
                    if (tableModel != null && tableModel.getRowCount() > 0) {
                        for (int tempInt = 0; tempInt < tableModel.getRowCount(); tempInt++) {
                            count = Long.parseLong("" + tableModel.getValueAt(0, 0));
                        }
                    }
                    if (request.getParameter("rows") != null || request.getParameter("page") != null) {
                        String numOfObjects = (request.getParameter("rows") != null ? request.getParameter("rows") : "100");
                        long pageLength = Long.parseLong(numOfObjects);
                        long pages = 1;
                        if (pageLength > 0) {
                            pages = ((count % pageLength) == 0) ? (count / pageLength) : ((count / pageLength) + 1);
                            if (pages == 0) {
                                pages = 1;
                            }
                        }
                        long currentPage = (request.getParameter("page") != null ? Long.valueOf(request.getParameter("page")) : 1);
                        if (currentPage == 0) {
                            currentPage = 1;
                        }
                        allPortDetails.put("total", String.valueOf(pages));
                        allPortDetails.put("page", String.valueOf(currentPage));
                    }
                    allPortDetails.put("records", String.valueOf(count));
                } catch (Exception ex) {
                    logger.log(Level.WARNING, " getConnectedIPDetails() :: Exception while getting the count :: {0}", ex);
                    ex.printStackTrace();
                }
            }
        } catch (SQLException ex) {
            logger.log(Level.WARNING, " getConnectedIPDetails() :: SQLException :: {0}", ex);
            ex.printStackTrace();
        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING, " getConnectedIPDetails() :: QueryConstructionException :: {0}", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            logger.log(Level.WARNING, " getConnectedIPDetails() :: Exception :: {0}", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getConnectedIPDetails() SQLException :: dataset.close {0}", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getConnectedIPDetails() SQLException ::  connection.close {0}", ex);
                    ex.printStackTrace();
                }
            }
        }
        return allPortDetails;
    }

    /**
     * Generate the instant report in either csv or PDF format with selected data.
     */
    public void generateInstantReport(HttpServletRequest request, FileOutputStream fos, OutputStream responseOutputStream, String viewName) {
        com.lowagie.text.Document document = null;
        try {
            String reportName = request.getParameter("reportName");
            String viewAs = request.getParameter("viewAs");
            if (viewAs.equals("PDF")) {
                document = new com.lowagie.text.Document(ReportsAPIConstants.REPORT_TO_PAGE_SIZE_MAPPING.get(reportName));
                int count = getGridColumnCount(request);
                // up to 6 columns the page size is A4,
                // 7 to 12 columns need A3,
                // 13 or more columns need A2
                if ("IPAMReport".equalsIgnoreCase(reportName) || "SubnetReport".equalsIgnoreCase(reportName)
                        || "SPMPortReport".equalsIgnoreCase(reportName) || "SPMSwitchReport".equalsIgnoreCase(reportName)) {
                    if (count >= 1 && count <= 6) {
                        document = new com.lowagie.text.Document(com.lowagie.text.PageSize.A4);
                    } else if (count >= 7 && count <= 12) {
                        document = new com.lowagie.text.Document(com.lowagie.text.PageSize.A3);
                    } else if (count >= 13) {
                        document = new com.lowagie.text.Document(com.lowagie.text.PageSize.A2);
                    }
                }
                com.lowagie.text.pdf.PdfWriter.getInstance(document, fos);
                startPDFDoc(document, request, viewName);
                document.add(getDummyTable());
            }
            if ("maciplist".equalsIgnoreCase(reportName)) {
                getMACIP_detailsView(request, document, responseOutputStream, reportName);
            } else if ("IPAMReport".equalsIgnoreCase(reportName)) {
                getIP_Address_detailsView(request, document, responseOutputStream, reportName);
            } else if ("subnetReport".equalsIgnoreCase(reportName)) {
                 getSubnet_detailsView(request, document, responseOutputStream, reportName);
            } else if ("subnetTreeReport".equalsIgnoreCase(reportName)) {
                 getIPAMTree_detailsView(request, document, responseOutputStream, reportName);
            } else if ("switchTreeReport".equalsIgnoreCase(reportName)) {
                 getSPMTree_detailsView(request, document, responseOutputStream, reportName);
            } else if ("tableData".equalsIgnoreCase(reportName)) {
                getTableData(request, document, responseOutputStream, reportName);
            } else if ("DHCPReport".equalsIgnoreCase(reportName)) {
                getDHCP_detailsView(request, document, responseOutputStream, reportName);
            } else if ("DHCPIPReport".equalsIgnoreCase(reportName)) {
                getDHCP_IP_Address_detailsView(request, document, responseOutputStream, reportName);
            } else if ("DHCPScopeReport".equalsIgnoreCase(reportName)) {
                getDHCP_SCOPE_Address_detailsView(request, document, responseOutputStream, reportName);
            } else if ("IPHistoryReport".equalsIgnoreCase(reportName)) {
                getIP_History_detailsView(request, document, responseOutputStream, reportName);
            } else if ("IPAlertReport".equalsIgnoreCase(reportName)) {
                getIP_Alert_detailsView(request, document, responseOutputStream, reportName);
            } else if ("IPv6SubnetReport".equalsIgnoreCase(reportName)) {
                getIPv6_Subnet_detailsView(request, document, responseOutputStream, reportName);
            } else if ("IPv6Report".equalsIgnoreCase(reportName)) {
                getIPv6_detailsView(request, document, responseOutputStream, reportName);
            } else if ("IPv6HistoryReport".equalsIgnoreCase(reportName)) {
                getIPv6_History_detailsView(request, document, responseOutputStream, reportName);
            } else if ("DiscoveredSubnetsReport".equalsIgnoreCase(reportName)) {
                getDiscovered_Subnet_detailsView(request, document, responseOutputStream, reportName);
            } else if ("DiscoveredSubnetsv6Report".equalsIgnoreCase(reportName)) {
                getDiscovered_v6_detailsView(request, document, responseOutputStream, reportName);
            } else if ("SPMPortReport".equalsIgnoreCase(reportName)) {
                getSPM_Ports_detailsView(request, document, responseOutputStream, reportName);
            } else if ("SPMSwitchReport".equalsIgnoreCase(reportName)) {
                getSPM_Switch_detailsView(request, document, responseOutputStream, reportName);
            } else if ("SPMHistoryReport".equalsIgnoreCase(reportName)) {
                getSPM_History_detailsView(request, document, responseOutputStream, reportName);
            } else if ("SPMAlertReport".equalsIgnoreCase(reportName)) {
                getSPM_Alerts_detailsView(request, document, responseOutputStream, reportName);
            } else if ("adComputerReport".equalsIgnoreCase(reportName)) {
                getAD_Computers_detailsView(request, document, responseOutputStream, reportName);
            } else if ("rogueReport".equalsIgnoreCase(reportName)) {
                String rogueType = request.getParameter("rogueType");
                if (IPAMAPIUtil.isNotNull(rogueType)) {
                    if (rogueType.equalsIgnoreCase("guest")) {
                        getGuest_Reports_View(request, document, responseOutputStream, reportName);
                    } else {
                        getRogue_Reports_View(request, document, responseOutputStream, reportName);
                    }
                }
            }

            if (viewAs.equals("PDF")) {
                endPDFDoc(document);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in generateInstantReport() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        } finally {
            if (document != null) {
                document.close();
            }
        }
    }

    private void getIPAMTree_detailsView(HttpServletRequest request, com.lowagie.text.Document document, OutputStream responseOutputStream, String reportName) {
        String viewAs = request.getParameter("viewAs");
        
        try {
            CommonUtil cu = new CommonUtil();
            boolean isDefaultAdmin = cu.isSuperAdmin();
            if (isDefaultAdmin) {

                generateCsvRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), responseOutputStream);
                IPAMAPIUtil ipamutil = new IPAMAPIUtil();
                LinkedHashMap ipdetMap = ipamutil.subnetWithGroupName();
                if (ipdetMap != null) {
                    Iterator it = ipdetMap.keySet().iterator();
                    JSONArray IPArray = new JSONArray();
                    while (it.hasNext()) {
                        Object key = it.next();
                        LinkedHashMap ipamAlerts = (LinkedHashMap) ipdetMap.get(key);
                        JSONObject jsonObject = createJsonObject(ipamAlerts);
                        IPArray.put(jsonObject);
                    }

                    for (int i = 0; i < IPArray.length(); i++) {
                        JSONObject jsonObject = IPArray.getJSONObject(i);
                        if (jsonObject != null) {
                            ArrayList ArrList = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get(reportName));
                            ArrayList rowList = new ArrayList();
                            for (Object key : ArrList) {
                                rowList.add(jsonObject.get(key.toString()).toString());
                            }
                            generateCsvRow(rowList, responseOutputStream);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getIPAMTree_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    private void getSPMTree_detailsView(HttpServletRequest request, com.lowagie.text.Document document, OutputStream responseOutputStream, String reportName) {
        String viewAs = request.getParameter("viewAs");
        try {
            CommonUtil cu = new CommonUtil();
            boolean isDefaultAdmin = cu.isSuperAdmin();
            if (isDefaultAdmin) {

                generateCsvRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), responseOutputStream);
                SPMAPIUtil spmutil = new SPMAPIUtil();
                LinkedHashMap ipdetMap = spmutil.switchWithGroupName();
                if (ipdetMap != null) {
                    Iterator it = ipdetMap.keySet().iterator();
                    JSONArray IPArray = new JSONArray();
                    while (it.hasNext()) {
                        Object key = it.next();
                        LinkedHashMap ipamAlerts = (LinkedHashMap) ipdetMap.get(key);
                        JSONObject jsonObject = createJsonObject(ipamAlerts);
                        IPArray.put(jsonObject);
                    }

                    for (int i = 0; i < IPArray.length(); i++) {
                        JSONObject jsonObject = IPArray.getJSONObject(i);
                        if (jsonObject != null) {
                            ArrayList ArrList = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get(reportName));
                            ArrayList rowList = new ArrayList();
                            for (Object key : ArrList) {
                                rowList.add(jsonObject.get(key.toString()).toString());
                            }
                            generateCsvRow(rowList, responseOutputStream);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getSPMTree_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    private void getTableData(HttpServletRequest request, Document document, OutputStream responseOutputStream, String repname) {
        request.getParameter("viewAs");

        PdfPTable devStatusTable = null;
        
        InternalAction ia = new InternalAction();
        try {
           org.json.JSONObject ipdetMap =  ia.getTableDataCount();
            if (ipdetMap != null) {
                Iterator it = ipdetMap.keys();
                org.json.JSONArray IPArray = new org.json.JSONArray();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    if (key.equals("spm") || key.equals("ipam") || key.equals("alert") || key.equals("bwm")) {
                        String headerData1 = I18nUtil.getMsg("jsp.commonstr.TableName");
                        String headerData2 = I18nUtil.getMsg("jsp.commonstr.TotalCount");
                        ArrayList headerList = new ArrayList();
                        headerList.add(headerData1);
                        headerList.add(headerData2);

                        devStatusTable = getPdfPTable(2, 100, 0, 0, 1);
                        int setW[] =
                        {
                            15, 15
                        };

                        devStatusTable.setWidths(setW);
                        devStatusTable.getDefaultCell().setBorderColor(repborder);

                        devStatusTable = generatePdfHeaderRow(headerList, devStatusTable);
                        IPArray = ipdetMap.getJSONArray(key);
                        ArrayList row = new ArrayList();
                        for (int i = 0; i < IPArray.length(); i++) {
                            JSONObject jsonObject = IPArray.getJSONObject(i);
                            if (jsonObject != null) {
                                row.add(jsonObject.get("TableName".toString()).toString()); 
                                row.add(jsonObject.get("TotalCount".toString()).toString()); 
                            }
                        }
                        
                        devStatusTable = generatePdfRow(row, devStatusTable); 
                        document.add(devStatusTable);
                        document.add(getDummyTable()); 
                    }else if (key.equals("ipamsummary") || key.equals("spmsummary")) {
                       String headerDatai2 = I18nUtil.getMsg("jsp.commonstr.Total");
                       String headerDatai3 = I18nUtil.getMsg("jsp.commonstr.Transient");
                       String headerDatai4 = I18nUtil.getMsg("jsp.commonstr.Available");
                       String headerDatai5 = I18nUtil.getMsg("jsp.commonstr.Used");
                       ArrayList headerList1 = new ArrayList();
                       headerList1.add(headerDatai2);
                       headerList1.add(headerDatai3);
                       headerList1.add(headerDatai4);
                       headerList1.add(headerDatai5);

                       devStatusTable = getPdfPTable(4, 100, 0, 0, 1);
                       int setW[] =
                       {
                           8, 8, 8, 8
                       };

                       devStatusTable.setWidths(setW);
                       devStatusTable.getDefaultCell().setBorderColor(repborder);

                       devStatusTable = generatePdfHeaderRow(headerList1, devStatusTable);
                       IPArray = ipdetMap.getJSONArray(key);
                       ArrayList row = new ArrayList();
                       for (int i = 0; i < IPArray.length(); i++) {
                           JSONObject jsonObject = IPArray.getJSONObject(i);
                           if (jsonObject != null) {
                               row.add(jsonObject.get("total".toString()).toString());
                               row.add(jsonObject.get("transient1".toString()).toString());
                               row.add(jsonObject.get("available".toString()).toString()); 
                               row.add(jsonObject.get("used".toString()).toString());
                           }
                       }

                       devStatusTable = generatePdfRow(row, devStatusTable); 
                       document.add(devStatusTable);
                       document.add(getDummyTable());
                    }

                }
            }

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getIPAM_SubnetView() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }


    private ArrayList getChoosedColumns(ArrayList visibleColumns, ArrayList headerAttributesList, String headerData[], int widthSizes[], int width[]) {
        Integer index = null;
        ArrayList visibleHeaders = new ArrayList();
        try {
            if (!visibleColumns.isEmpty() && !headerAttributesList.isEmpty() && !headerData.equals("") && headerData != null) {
                for (int i = 0; i < visibleColumns.size(); i++) {
                    if (headerAttributesList.contains(visibleColumns.get(i))) {
                        index = headerAttributesList.indexOf(visibleColumns.get(i));
                        width[i] = widthSizes[index];
                        visibleHeaders.add(headerData[index]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return visibleHeaders;
    }

    private ArrayList getVisibleRowData(ArrayList visibleColumns, ArrayList rowAttributesList, String rowData[]) {

        Integer index = null;
        ArrayList visibleRows = new ArrayList();
        try {
            if (!visibleColumns.isEmpty() && !rowAttributesList.isEmpty() && !rowData.equals("") && rowData != null) {
                for (int i = 0; i < visibleColumns.size(); i++) {
                    if (rowAttributesList.contains(visibleColumns.get(i))) {
                        index = rowAttributesList.indexOf(visibleColumns.get(i));
                        visibleRows.add(rowData[index]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return visibleRows;
    }
}
