package com.adventnet.netutils.api.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.netutils.api.admin.AdminAPIUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.rogue.RogueAPIUtil;
import com.adventnet.netutils.api.spm.SPMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReportsAPIUtil {
    private static Logger logger = Logger.getLogger("OpUtilsAPI");
    private Color repborder=new Color(0x84ACD4);
    private Font  filterFont= new Font(font,  9, Font.BOLD, new Color(0x1C1668));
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
}
