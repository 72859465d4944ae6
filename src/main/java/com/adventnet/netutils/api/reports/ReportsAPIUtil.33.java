package com.adventnet.netutils.api.reports;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil;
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
import org.json.JSONArray;

public class ReportsAPIUtil {

    private static Logger logger = Logger.getLogger("OpUtilsAPI");
    private Color repborder = new Color(8694996);
    private Font filterFont = new Font(font, 9, Font.BOLD, new Color(1840744));

    private void getSwitchesByUsage_PortView(HttpServletRequest request, Document document, OutputStream responseOutputStream) {
        String subFilter = request.getParameter("subfilter");
        String switchName = request.getParameter("switchName");
        String taskName = request.getParameter("taskName");
        String vendorName = request.getParameter("vendorName");
        String severity = request.getParameter("severity");
        String ifSpeed = request.getParameter("ifSpeed");
        String ifType = request.getParameter("ifType");
        String viewAs = request.getParameter("viewAs");
        request.getParameter("reportName");
        ArrayList<String> visibleColumns = new ArrayList<>();
        HashMap visibleColumnsMap = new HashMap<>();
        Connection connection = null;
        DataSet dataset = null;

        try {
            PdfPTable devStatusTable = null;
            String headerData1 = I18nUtil.getMsg("opu.views.SWITCH_NAME");
            String headerData2 = I18nUtil.getMsg("opu.views.PORT");
            String headerData3 = I18nUtil.getMsg("opu.views.IFINDEX");
            String headerData4 = I18nUtil.getMsg("IfName");
            String headerData5 = I18nUtil.getMsg("opu.common.IF_ALIAS");
            String headerData6 = I18nUtil.getMsg("opu.views.IF_SPEED");
            String headerData7 = I18nUtil.getMsg("opu.views.IF_TYPE");
            String headerData8 = I18nUtil.getMsg("opu.views.IF_DESCR");
            {
                String apiKey = request.getParameter("apiKey");
                Long userId = getUserId(apiKey);
                if (isNotNull(subFilter) && subFilter.equalsIgnoreCase("byScheduler")) {
                    visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_SwitchPortByScheduler");

                } else if (isNotNull(subFilter) && subFilter.equalsIgnoreCase("byVendor")) {
                    visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_SwitchPortByVendor");

                } else if (isNotNull(ifType)) {
                    visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_SwitchPortViewByIfType");

                } else if (isNotNull(ifSpeed)) {
                    visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_SwitchPortsViewByIfSpeed");

                } else {
                    visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_PortsByUsage");
                }
            }
            if (!visibleColumnsMap.isEmpty() && visibleColumnsMap != null) {
                JSONArray jsonArr = new JSONArray();
                if (isNotNull(subFilter) && subFilter.equalsIgnoreCase("byScheduler")) {
                    jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchPortByScheduler");
                } else if (isNotNull(subFilter) && subFilter.equalsIgnoreCase("byVendor")) {
                    jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchPortByVendor");
                } else if (isNotNull(ifType)) {
                    jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchPortViewByIfType");
                } else if (isNotNull(ifSpeed)) {
                    jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchPortsViewByIfSpeed");
                } else {
                    jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_PortsByUsage");
                }
                for (int j = 0; j < jsonArr.length(); j++) {
                    visibleColumns.add(jsonArr.getString(j));
                }

            } else {
                String[] visibleColumn = {"switch-name", "connected-switch-port", "connected-port-ifindex", "connected-port-ifname", "connected-port-ifalias", "connected-port-ifspeed", "connected-port-iftype", "connected-port-ifdesc"};
                visibleColumns.addAll(Arrays.asList(visibleColumn));
            }
            ArrayList visibleHeaderList = new ArrayList();
            String[] headerData = {headerData1, headerData2, headerData3, headerData4, headerData5, headerData6, headerData7, headerData8};
            String[] headerAttributes = {"switch-name", "connected-switch-port", "connected-port-ifindex", "connected-port-ifname", "connected-port-ifalias", "connected-port-ifspeed", "connected-port-iftype", "connected-port-ifdesc"};
            int noOfCol = visibleColumns.size();
            int[] widthSize = {15, 10, 10, 15, 10, 10, 20, 15};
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
            } else if (viewAs.equals("PDF")) {
                PdfPCell cell1;
                PdfPCell cell2;
                PdfPCell cell3;
                PdfPCell cell4;
                PdfPCell cell5;

                PdfPTable devFilterTable = null;
                devFilterTable = getPdfPTable(5, 100, 0, 0, 1);
                int[] setWidth = {20, 20, 20, 20, 20};
                devFilterTable.setWidths(setWidth);
                String switch_name = "", scheduler_name = "", vendor_name = "", status = "", if_speed = "", if_type = "";
                if (!isNotNull(switchName)) {
                    switch_name = I18nUtil.getMsg("All");
                } else {
                    switch_name = switchName;
                }
                if (!isNotNull(severity)) {
                    status = I18nUtil.getMsg("All");
                } else if (severity.equalsIgnoreCase("1")) {
                    status = I18nUtil.getMsg("opu.views.USED");
                } else if (severity.equalsIgnoreCase("5")) {
                    status = I18nUtil.getMsg("opu.views.AVAILABLE");
                } else if (severity.equalsIgnoreCase("2")) {
                    status = I18nUtil.getMsg("opu.views.TRANSIENT");
                }
                if (isNotNull(taskName)) {
                    scheduler_name = taskName;
                    cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell2 = getPdfPCell(new Phrase(I18nUtil.getMsg("jsp.commonstr.PortsDetails"), filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell2.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell3 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.common.SCHEDULER") + ": " + scheduler_name, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell3.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell4 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.spm.SWITCH") + " " + switch_name, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.STATUS") + ": " + status, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    devFilterTable.addCell(cell1);
                    devFilterTable.addCell(cell2);
                    devFilterTable.addCell(cell3);
                    devFilterTable.addCell(cell4);
                    devFilterTable.addCell(cell5);
                    document.add(devFilterTable);
                } else if (isNotNull(vendorName)) {
                    vendor_name = vendorName;
                    cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell2 = getPdfPCell(new Phrase(I18nUtil.getMsg("jsp.commonstr.PortsDetails"), filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell2.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell3 = getPdfPCell(new Phrase(I18nUtil.getMsg("Vendor") + ": " + vendor_name, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell3.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell4 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.spm.SWITCH") + " " + switch_name, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.STATUS") + ": " + status, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    devFilterTable.addCell(cell1);
                    devFilterTable.addCell(cell2);
                    devFilterTable.addCell(cell3);
                    devFilterTable.addCell(cell4);
                    devFilterTable.addCell(cell5);
                    document.add(devFilterTable);
                } else if (isNotNull(ifSpeed)) {
                    if_speed = ifSpeed;
                    cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell3 = getPdfPCell(new Phrase(I18nUtil.getMsg("jsp.commonstr.PortsDetails"), filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell3.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell4 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.IF_SPEED") + " " + if_speed, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.spm.SWITCH") + " " + switch_name, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    devFilterTable.addCell(cell1);
                    devFilterTable.addCell(cell2);
                    devFilterTable.addCell(cell3);
                    devFilterTable.addCell(cell4);
                    devFilterTable.addCell(cell5);
                    document.add(devFilterTable);
                } else if (isNotNull(ifType)) {
                    if_type = ifType;
                    if (!if_type.equalsIgnoreCase("All")) {
                        if_type = getI18NKeyFromIntegerCategorySet(if_type, "IFTYPE");
                    }
                    cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell3 = getPdfPCell(new Phrase(I18nUtil.getMsg("jsp.commonstr.PortsDetails"), filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell3.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell4 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.IF_TYPE") + " " + if_type, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.spm.SWITCH") + " " + switch_name, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    devFilterTable.addCell(cell1);
                    devFilterTable.addCell(cell2);
                    devFilterTable.addCell(cell3);
                    devFilterTable.addCell(cell4);
                    devFilterTable.addCell(cell5);
                    document.add(devFilterTable);
                } else {
                    cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell3 = getPdfPCell(new Phrase(I18nUtil.getMsg("jsp.commonstr.PortsDetails"), filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell3.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell4 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.spm.SWITCH") + " " + switch_name, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.STATUS") + ": " + status, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                    cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    devFilterTable.addCell(cell1);
                    devFilterTable.addCell(cell2);
                    devFilterTable.addCell(cell3);
                    devFilterTable.addCell(cell4);
                    devFilterTable.addCell(cell5);
                    document.add(devFilterTable);
                }
                document.add(getDummyTable());
                devStatusTable = getPdfPTable(noOfCol, 100, 0, 0, 1);
                int sumOfWidth = Arrays.stream(setW).sum();
                // spread the unused width evenly over the visible columns
                if (sumOfWidth < 110) {
                    int widthSizeBalance = (110 - sumOfWidth) / noOfCol;
                    Arrays.setAll(setW, i -> setW[i] + widthSizeBalance);
                }
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                devStatusTable = generatePdfHeaderRow(visibleHeaderList, devStatusTable);
            }
            SelectQuery selectQuery = getSwitchPortByStatusSelectQuery(request);
            OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
            opuscopeuser.addSPMSwitchJoin(selectQuery);
            int returnCount = 0;
            String rowData1 = "", rowData2 = "", rowData3 = "", rowData4 = "", rowData5 = "", rowData6 = "", rowData7 = "", rowData8 = "";
            String[] rowAttributes = {"switch-name", "connected-switch-port", "connected-port-ifindex", "connected-port-ifname", "connected-port-ifalias", "connected-port-ifspeed", "connected-port-iftype", "connected-port-ifdesc"};
            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            while (dataset.next()) {
                returnCount = 1;
                rowData1 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SPMINPUTCONFIG.SWITCHNAME"));
                rowData2 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.PORTNO"));
                rowData3 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFINDEX"));
                rowData4 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.IFNAME"));
                rowData5 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.IFALIASNAME"));
                rowData6 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.BAUDRATE"));
                rowData7 = getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFTYPE")), "IFTYPE");
                rowData8 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFDESCR"));
                String[] rowData = {rowData1, rowData2, rowData3, rowData4, rowData5, rowData6, rowData7, rowData8};
                ArrayList visibleRowList = new ArrayList();
                for (int i = 0; i < rowAttributes.length; i++) {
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
                String nodatamessage = returnCount == 0 ? (I18nUtil.getMsg("Nodata")) : "";
                document.add(getBottomTable(nodatamessage));
            }

        } catch (SQLException ex) {
            logger.log(Level.WARNING, " getSwitchesByUsage_PortView() :: SQLException :: {0}", ex);
            ex.printStackTrace();
        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING, " getSwitchesByUsage_PortView() :: QueryConstructionException :: {0}", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            logger.log(Level.WARNING, " getSwitchesByUsage_PortView() :: Exception :: {0}", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getSwitchesByUsage_PortView() SQLException :: dataset.close {0}", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getSwitchesByUsage_PortView() SQLException ::  connection.close {0}", ex);
                    ex.printStackTrace();
                }
            }
        }
    }
}
