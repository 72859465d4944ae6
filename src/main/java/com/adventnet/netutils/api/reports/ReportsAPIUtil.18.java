package com.adventnet.netutils.api.reports;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil;
import com.lowagie.text.Document;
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
	private Color repborder = new Color(8694996);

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
	
}
