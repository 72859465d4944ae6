package com.adventnet.netutils.api.reports;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.me.itom.framework.usermgmnt.CurrentUserDetails;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.api.ipam.IPAMAPIConstants;
import com.adventnet.netutils.api.ipam.IPAMAPIGetQuery;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.tools.ToolsAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.swing.table.TableModel;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportsAPIUtil {

   private static Logger logger = Logger.getLogger("OpUtilsAPI");
   private Color repborder = new Color(0x84ACD4);

   private Font filterFont = new Font(font, 9, Font.BOLD, new Color(0x1C1668));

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
   
   
   	 
}
