package com.adventnet.netutils.api.reports;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.me.opmanager.server.util.PDFUtil;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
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
import javax.swing.table.TableModel;
import org.json.JSONArray;

public class ReportsAPIUtil {

    private static Logger logger = Logger.getLogger("OpUtilsAPI");
    private Color repborder = new Color(8694996);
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
                    visibleColumns.add((String)jsonArr.getString(j));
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
    
}
