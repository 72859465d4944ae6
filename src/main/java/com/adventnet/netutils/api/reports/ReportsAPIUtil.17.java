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

    private Color repborder = new Color(8694996);
}
