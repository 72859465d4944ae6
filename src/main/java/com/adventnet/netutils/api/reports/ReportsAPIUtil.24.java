package com.adventnet.netutils.api.reports;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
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
import javax.swing.table.TableModel;
import org.json.JSONArray;

public class ReportsAPIUtil {
	private static Logger logger = Logger.getLogger("OpUtilsAPI");
	
	private  Color repborder=new Color(0x84acd4);
	private  Font filterFont = new Font(font, 9, Font.BOLD, new Color(0x1c1668));
	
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
}
