package com.adventnet.netutils.api.reports;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.me.opmanager.server.util.PDFUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;

public class ReportsAPIUtil {

    private static Logger logger = Logger.getLogger("OpUtilsAPI");
    private Color repborder = new Color(0x84ACD4);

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
    }
