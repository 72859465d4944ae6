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
    private Color repborder = new Color(0x84ACD4);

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

}
