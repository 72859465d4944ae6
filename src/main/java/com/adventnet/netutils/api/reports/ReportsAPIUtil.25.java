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
    

    private void getStackedPortDetails(HttpServletRequest request, Document document, OutputStream responseOutputStream) {

        String viewAs = request.getParameter("viewAs");
        request.getParameter("reportName");
        ArrayList<String> visibleColumns = new ArrayList<>();
        HashMap visibleColumnsMap = new HashMap<>();

        Connection connection = null;
        DataSet dataset = null;
        try {

            PdfPTable devStatusTable = null;

            final String headerData1 = I18nUtil.getMsg("opu.views.SWITCH_NAME");
            final String headerData2 = I18nUtil.getMsg("opu.views.PORT");

            final String headerData3 = I18nUtil.getMsg("opu.views.IFINDEX");

            final String headerData4 = I18nUtil.getMsg("IfName");

            final String headerData5 = I18nUtil.getMsg("opu.common.IF_ALIAS");
            final String headerData6 = I18nUtil.getMsg("opu.views.IF_SPEED");
            final String headerData7 = I18nUtil.getMsg("opu.views.IF_TYPE");
            final String headerData8 = I18nUtil.getMsg("opu.views.IF_DESCR");

            String apiKey = request.getParameter("apiKey");
            Long userId = getUserId(apiKey);

            visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_StackedPorts");

            if (visibleColumnsMap.isEmpty() || visibleColumnsMap == null) {
                String[] visibleColumn = {"switch-name", "connected-switch-port", "connected-port-ifindex", "connected-port-ifname", "connected-port-ifalias", "connected-port-speed", "connected-port-iftype", "connected-port-ifdesc"};
                visibleColumns.addAll(Arrays.asList(visibleColumn));
            } else {
                JSONArray jsonArr = new JSONArray();
                jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_StackedPorts");
                for (int j = 0; j < jsonArr.length(); j++) {
                    visibleColumns.add(jsonArr.getString(j));
                }
            }

            //Bulding Header
            ArrayList visibleHeaderList = new ArrayList();
            String[] headerData = new String[]{headerData1, headerData2, headerData3, headerData4, headerData5, headerData6, headerData7, headerData8};
            String[] headerAttributes = new String[]{"switch-name", "connected-switch-port", "connected-port-ifindex", "connected-port-ifname", "connected-port-ifalias", "connected-port-speed", "connected-port-iftype", "connected-port-ifdesc"};

            int[] widthSize = new int[]{20, 10, 10, 15, 15, 15, 15, 15};

            int noOfCol = visibleColumns.size();
            int[] setW = new int[noOfCol];

            int j = 0;
            for (int i = 0; i < headerAttributes.length; i++) {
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
                devStatusTable = getPdfPTable(noOfCol, 100, 0, 0, 1);

                int sumOfWidth = Arrays.stream(setW).sum();
                if (sumOfWidth < 115) {
                    int widthSizeBalance = (115 - sumOfWidth) / noOfCol;
                    Arrays.setAll(setW, i -> setW[i] + widthSizeBalance);
                }
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                devStatusTable = generatePdfHeaderRow(visibleHeaderList, devStatusTable);
            }

            //Getting table model to check whether any data origniates
            SelectQuery selectQuery = ReportsAPIGetQuery.getStackedPortDetails();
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
                String rowData1 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SPMINPUTCONFIG.SWITCHNAME"));
                String rowData2 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.PORTNO"));
                String rowData3 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFINDEX"));
                String rowData4 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.IFNAME"));
                String rowData5 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.IFALIASNAME"));
                String rowData6 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.BAUDRATE"));
                String rowData7 = getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFTYPE")), "IFTYPE");
                String rowData8 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFDESCR"));

                String row[] = new String[]{rowData1, rowData2, rowData3, rowData4, rowData5, rowData6, rowData7, rowData8};

                String rowAttributes[] = new String[]{"switch-name", "connected-switch-port", "connected-port-ifindex", "connected-port-ifname", "connected-port-ifalias", "connected-port-speed", "connected-port-iftype", "connected-port-ifdesc"};

                ArrayList visibleRowList = new ArrayList();

                for (int i = 0; i < rowAttributes.length; i++) {

                    if (visibleColumns.contains(rowAttributes[i])) {
                        visibleRowList.add(row[i]);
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

                String nodatamessage = datasetSize == 0 ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }

        } catch (SQLException ex) {
            logger.log(Level.WARNING, " getStackedPortDetails() :: SQLException :: {0}", ex);
            ex.printStackTrace();
        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING, " getStackedPortDetails() :: QueryConstructionException :: {0}", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            logger.log(Level.WARNING, " getStackedPortDetails() :: Exception :: {0}", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getStackedPortDetails() SQLException :: dataset.close {0}", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getStackedPortDetails() SQLException :: connection.close {0}", ex);
                    ex.printStackTrace();
                }
            }
        }
    }

    private void getDeviceWithVirtualIP(HttpServletRequest request, Document document, OutputStream responseOutputStream) {

        String viewAs = request.getParameter("viewAs");
        request.getParameter("reportName");
        ArrayList<String> visibleColumns = new ArrayList<>();
        HashMap visibleColumnsMap = new HashMap<>();

        Connection connection = null;
        DataSet dataset = null;
        try {

            PdfPTable devStatusTable = null;

            final String headerData1 = I18nUtil.getMsg("opu.views.SWITCH_NAME");
            final String headerData2 = I18nUtil.getMsg("opu.views.PORT");

            final String headerData3 = I18nUtil.getMsg("IfName");

            final String headerData4 = I18nUtil.getMsg("opu.views.IP_ADDRESS");

            final String headerData5 = I18nUtil.getMsg("opu.views.MAC_ADDRESS");
            final String headerData6 = I18nUtil.getMsg("opu.views.DNS_NAME");
            final String headerData7 = I18nUtil.getMsg("opu.views.DEVICE_TYPE");

            String apiKey = request.getParameter("apiKey");
            Long userId = getUserId(apiKey);

            visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_VirtualIPDevices");

            if (visibleColumnsMap.isEmpty() || visibleColumnsMap == null) {
                String[] visibleColumn = {"switch-name", "connected-switch-port", "connected-port-ifname", "ip-address", "mac-address", "ip-to-dns", "device-type"};
                visibleColumns.addAll(Arrays.asList(visibleColumn));
            } else {
                JSONArray jsonArr = new JSONArray();
                jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_VirtualIPDevices");
                for (int j = 0; j < jsonArr.length(); j++) {
                    visibleColumns.add(jsonArr.getString(j));
                }
            }

            //Bulding Header
            ArrayList visibleHeaderList = new ArrayList();
            String[] headerData = new String[]{headerData1, headerData2, headerData3, headerData4, headerData5, headerData6, headerData7};
            String[] headerAttributes = new String[]{"switch-name", "connected-switch-port", "connected-port-ifname", "ip-address", "mac-address", "ip-to-dns", "device-type"};

            int[] widthSize = new int[]{20, 10, 20, 20, 20, 20, 20};

            int noOfCol = visibleColumns.size();
            int[] setW = new int[noOfCol];

            int j = 0;
            for (int i = 0; i < headerAttributes.length; i++) {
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
                devStatusTable = getPdfPTable(noOfCol, 100, 0, 0, 1);

                int sumOfWidth = Arrays.stream(setW).sum();
                if (sumOfWidth < 130) {
                    int widthSizeBalance = (130 - sumOfWidth) / noOfCol;
                    Arrays.setAll(setW, i -> setW[i] + widthSizeBalance);
                }
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                devStatusTable = generatePdfHeaderRow(visibleHeaderList, devStatusTable);
            }

            //Getting table model to check whether any data origniates
            SelectQuery selectQuery = ReportsAPIGetQuery.getSwitchesWithVirtualIp();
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
                String rowData1 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SPMINPUTCONFIG.SWITCHNAME"));
                String rowData2 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.PORTNO"));
                String rowData3 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.IFNAME"));
                String rowData4 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("IPRESOURCES.IPADDRESS"));
                String rowData5 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("IPRESOURCES.MACADDRESS"));
                String rowData6 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("IPRESOURCES.DNSNAME"));
                String rowData7 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("OIDDATA.BASE_TYPE"));
                IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFDESCR"));

                String row[] = new String[]{rowData1, rowData2, rowData3, rowData4, rowData5, rowData6, rowData7};

                String rowAttributes[] = new String[]{"switch-name", "connected-switch-port", "connected-port-ifname", "ip-address", "mac-address", "ip-to-dns", "device-type"};

                ArrayList visibleRowList = new ArrayList();

                for (int i = 0; i < rowAttributes.length; i++) {

                    if (visibleColumns.contains(rowAttributes[i])) {
                        visibleRowList.add(row[i]);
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

                String nodatamessage = datasetSize == 0 ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }

        } catch (SQLException ex) {
            logger.log(Level.WARNING, " getDeviceWithVirtualIP() :: SQLException :: {0}", ex);
            ex.printStackTrace();
        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING, " getDeviceWithVirtualIP() :: QueryConstructionException :: {0}", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            logger.log(Level.WARNING, " getDeviceWithVirtualIP() :: Exception :: {0}", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getDeviceWithVirtualIP() SQLException :: dataset.close {0}", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getDeviceWithVirtualIP() SQLException :: connection.close {0}", ex);
                    ex.printStackTrace();
                }
            }
        }
    }
}
