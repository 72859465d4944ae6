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
import com.lowagie.text.Element;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.DecimalFormat;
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
    private Color repborder = new Color((132 << 16) | (172 << 8) | (212));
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
                devStatusTable = getPdfPTable(noOfCol, (int) 190 / noOfCol, 0, 0, 1);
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
                devStatusTable = getPdfPTable(noOfCol, (int) 190 / noOfCol, 0, 0, 1);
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

}
