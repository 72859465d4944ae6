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

    private void getSwitchesByUsage_SwitchView(HttpServletRequest request, Document document, OutputStream responseOutputStream) {
        String subFilter = request.getParameter("subfilter");
        String viewAs = request.getParameter("viewAs");
        request.getParameter("reportName");
        ArrayList<String> visibleColumns = new ArrayList<>();
        HashMap visibleColumnsMap = new HashMap<>();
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
            if (isNotNull(subFilter) && subFilter.equalsIgnoreCase("byScheduler")) {
                visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_SwitchViewByScheduler");
            } else if (isNotNull(subFilter) && subFilter.equalsIgnoreCase("byVendor")) {
                visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_SwitchViewByVendor");
            } else {
                visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_SwitchesByUsage");
            }
            if (!visibleColumnsMap.isEmpty() && visibleColumnsMap != null) {
                JSONArray jsonArr = new JSONArray();
                if (isNotNull(subFilter) && subFilter.equalsIgnoreCase("byScheduler")) {
                    jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchViewByScheduler");
                } else if (isNotNull(subFilter) && subFilter.equalsIgnoreCase("byVendor")) {
                    jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchViewByVendor");
                } else {
                    jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_SwitchesByUsage");
                }
                for (int j = 0; j < jsonArr.length(); j++) {
                    visibleColumns.add(jsonArr.getString(j));
                }
            } else {
                String visibleColumn[] = {"switch-name", "ip-to-dns", "used-count", "available-count", "transient-count", "total-count", "port-usage", "system-description"};
                visibleColumns.addAll(Arrays.asList(visibleColumn));
            }
            String headerData[] = {headerData1, headerData2, headerData3, headerData4, headerData5, headerData6, headerData7, headerData8};
            String headerAttributes[] = {"switch-name", "ip-to-dns", "used-count", "available-count", "transient-count", "total-count", "port-usage", "system-description"};
            int noOfCol = visibleColumns.size();
            int icolumnSize[] = {20, 20, 10, 12, 12, 10, 10, 16};
            ArrayList visibleHeaderList = new ArrayList<>();
            int setW[] = new int[noOfCol];
            int j = 0;
            for (int i = 0; i < headerAttributes.length; i++) {
                if (visibleColumns.contains(headerAttributes[i])) {
                    visibleHeaderList.add(headerData[i]);
                    setW[j] = icolumnSize[i];
                    j++;
                }
            }
            boolean isSwitchesByUsageReport = false;
            if (viewAs.equals("CSV")) {
                generateCsvRow(visibleHeaderList, responseOutputStream);
            } else if (viewAs.equals("PDF")) {
                PdfPTable devFilterTable = null;
                devFilterTable = getPdfPTable(5, 100, 0, 0, 1);
                int setWidth[] = {20, 20, 20, 20, 20};
                devFilterTable.setWidths(setWidth);
                if (isNotNull(subFilter) && subFilter.equalsIgnoreCase("byScheduler")) {
                    String schedulerName = request.getParameter(subFilter);
                    PdfPCell cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                    PdfPCell cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                    PdfPCell cell3 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                    PdfPCell cell4 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.spm.SWITCH_VIEW"), filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                    cell4.setHorizontalAlignment(Element.ALIGN_LEFT);
                    PdfPCell cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.common.SCHEDULER") + ": " + schedulerName, filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                    cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    devFilterTable.addCell(cell1);
                    devFilterTable.addCell(cell2);
                    devFilterTable.addCell(cell3);
                    devFilterTable.addCell(cell4);
                    devFilterTable.addCell(cell5);
                    document.add(devFilterTable);
                } else if (isNotNull(subFilter) && subFilter.equalsIgnoreCase("byVendor")) {
                    String vendorName = request.getParameter(subFilter);
                    PdfPCell cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                    PdfPCell cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                    PdfPCell cell3 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                    PdfPCell cell4 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.spm.SWITCH_VIEW"), filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                    cell4.setHorizontalAlignment(Element.ALIGN_LEFT);
                    PdfPCell cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.VENDOR_NAME") + ": " + vendorName, filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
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
                int s = Arrays.stream(setW).sum();
                // spread the unused width evenly over the visible columns
                if (s < 110) {
                    int widthSizeBalance = (110 - s) / noOfCol;
                    Arrays.setAll(setW, i -> setW[i] + widthSizeBalance);
                }
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                devStatusTable = generatePdfHeaderRow(visibleHeaderList, devStatusTable);
            }
            SelectQuery selectQuery = getSwitchesByUsageSelectQuery(request);
            OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
            opuscopeuser.addSPMSwitchSummaryJoin(selectQuery);
            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            int datasetSize = 0;
            while (dataset.next()) {
                datasetSize = 1;
                String rowData1 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SPMINPUTCONFIG.SWITCHNAME"));
                String rowData2 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("IPRESOURCES.DNSNAME"));
                String rowData3 = getZeroIfNull("" + dataset.getValue("SPMSUMMARY.USED"));
                String rowData4 = getZeroIfNull("" + dataset.getValue("SPMSUMMARY.AVAILABLE"));
                String rowData5 = getZeroIfNull("" + dataset.getValue("SPMSUMMARY.TRANSIENT"));
                String rowData6 = getZeroIfNull("" + dataset.getValue("SPMSUMMARY.TOTAL"));
                String rowData7 = addPercentSymbol("" + dataset.getValue("SPMSUMMARY.PORTUSAGE"));
                ArrayList rowList = new ArrayList<>();
                rowList.add(rowData1);
                rowList.add(rowData2);
                rowList.add(rowData3);
                rowList.add(rowData4);
                rowList.add(rowData5);
                rowList.add(rowData6);
                rowList.add(rowData7);
                String rowData8 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SNMPRESOURCES.SYSDESCR"));
                String rowData[] = {rowData1, rowData2, rowData3, rowData4, rowData5, rowData6, rowData7, rowData8};
                String rowAttributes[] = {"switch-name", "ip-to-dns", "used-count", "available-count", "transient-count", "total-count", "port-usage", "system-description"};
                ArrayList visibleRowList = new ArrayList<>();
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
                String nodatamessage = datasetSize == 0 ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (SQLException ex) {
            logger.log(Level.WARNING, " getSwitchesByUsage_SwitchView() :: SQLException :: {0}", ex);
            ex.printStackTrace();
        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING, " getSwitchesByUsage_SwitchView() :: QueryConstructionException :: {0}", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            logger.log(Level.WARNING, " getSwitchesByUsage_SwitchView() :: Exception :: {0}", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getSwitchesByUsage_SwitchView() SQLException :: dataset.close {0}", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getSwitchesByUsage_SwitchView() SQLException :: connection.close {0}", ex);
                    ex.printStackTrace();
                }
            }
        }
    }
}
