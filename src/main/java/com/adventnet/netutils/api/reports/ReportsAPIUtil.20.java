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
import com.adventnet.netutils.spm.DaysHoursMinutesSecs;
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
}
