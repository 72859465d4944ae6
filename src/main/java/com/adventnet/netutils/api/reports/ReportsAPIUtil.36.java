package com.adventnet.netutils.api.reports;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.IntegerCatageryStausUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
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
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.swing.table.TableModel;
import org.json.JSONArray;

public class ReportsAPIUtil {

    private static Logger logger = Logger.getLogger("OpUtilsAPI");
    private Color repborder = new Color(0x84ACD4);
    private com.lowagie.text.Font filterFont = new com.lowagie.text.Font(font,9, com.lowagie.text.Font.BOLD, new Color(0x1C1668));

    /**
     * Writes the DHCP reserved/leased IP address report as CSV or PDF.
     * Status filter: 1 -> Used, 5 -> Available, 2 -> Transient.
     */
    private void getDHCPReservedIPAddresses(HttpServletRequest request, Document document, OutputStream responseOutputStream) {
        String viewAs = request.getParameter("viewAs");
        String dhcpServerId = request.getParameter("dhcpServerId");
        String dhcpScopeId = request.getParameter("dhcpScopeId");
        String dhcpStatus = request.getParameter("dhcpStatus");
        String ipStatus = request.getParameter("status");
        String reportName = request.getParameter("reportName");
        ArrayList<String> visibleColumns = new ArrayList<>();
        HashMap visibleColumnsMap = new HashMap();

        java.sql.Connection connection = null;
        DataSet dataset = null;
        try {
            PdfPTable devStatusTable = null;
            String headerData1 = I18nUtil.getMsg("opu.views.IP_ADDRESS");
            String headerData2 = I18nUtil.getMsg("opu.views.MAC_ADDRESS");
            String headerData3 = I18nUtil.getMsg("opu.views.DNS_NAME");
            String headerData4 = I18nUtil.getMsg("opu.views.STATUS");
            String headerData5 = I18nUtil.getMsg("opu.views.SCOPE_NAME");
            String headerData10 = I18nUtil.getMsg("webclient.settings.server") + " " + I18nUtil.getMsg("ncm.columnname.addresses");
            String headerData6 = I18nUtil.getMsg("opu.views.DHCP_CLIENT_NAME");
            String headerData7 = I18nUtil.getMsg("opu.views.LEASE_EXPIRY_DATE");
            String headerData8 = I18nUtil.getMsg("opu.views.DHCP_CLIENT_OWNER");
            String headerData9 = I18nUtil.getMsg("opu.views.DHCP_CLIENT_COMMENT");
            String apikey = request.getParameter("apiKey");
            Long userId = getUserId(apikey);
            String headerData[] = new String[9];
            String headerAttributes[] = new String[9];
            int widthSize[] = new int[9];
            int noOfCol = 0;
            if (reportName.equals("DHCPReservedIPAddresses") || reportName.equals("DHCPLeasedIPAddresses")) {
                if (reportName.equals("DHCPReservedIPAddresses")) {
                    visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_DHCPReservedIPReserved");//DHCPReservedIPReserved :: gridId
                } else {
                    visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_DHCPLeasedIPLeased");//DHCPLeasedIPLeased :: gridId
                }
                if (!visibleColumnsMap.isEmpty() && visibleColumnsMap != null) {
                    JSONArray jsonArr = new JSONArray();
                    if (reportName.equals("DHCPReservedIPAddresses")) {
                        jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_DHCPReservedIPReserved");
                    } else {
                        jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_DHCPLeasedIPLeased");
                    }
                    for (int j = 0; j < jsonArr.length(); j++) {
                        visibleColumns.add(jsonArr.getString(j));
                    }
                } else {
                    String visibleColumn[] = new String[]{"ip-address", "mac-address", "ip-to-dns", "status", "dhcp-scope-name", "dhcp-server-address", "dhcp-client-name", "dhcp-lease-expiry", "dhcp-client-owner", "dhcp-client-comment"};
                    visibleColumns.addAll(Arrays.asList(visibleColumn));
                }
                headerData = new String[]{headerData1, headerData2, headerData3, headerData4, headerData5, headerData10, headerData6, headerData7, headerData8, headerData9};
                headerAttributes = new String[]{"ip-address", "mac-address", "ip-to-dns", "status", "dhcp-scope-name", "dhcp-server-address", "dhcp-client-name", "dhcp-lease-expiry", "dhcp-client-owner", "dhcp-client-comment"};
                noOfCol = visibleColumns.size();
                widthSize = new int[]{14, 14, 14, 8, 8, 8, 8, 15, 12, 12};
            }
            ArrayList visibleHeaderList = new ArrayList();
            int setW[] = new int[noOfCol];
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
                PdfPTable devFilterTable = null;
                devFilterTable = getPdfPTable(5, 100, 0, 0, 1);
                int setWidth[] = {20, 20, 20, 20, 20};
                devFilterTable.setWidths(setWidth);
                String scope_address = "", server_address = "", status = "";
                if (!isNotNull(dhcpScopeId)) {
                    scope_address = I18nUtil.getMsg("All");
                } else {
                    scope_address = request.getParameter("dhcpScopeAddress");
                }
                if (!isNotNull(dhcpServerId)) {
                    server_address = I18nUtil.getMsg("All");
                } else {
                    server_address = request.getParameter("dhcpServerAddress");
                }
                if (!isNotNull(ipStatus)) {
                    status = I18nUtil.getMsg("All");
                } else {
                    if (ipStatus.equalsIgnoreCase("1")) {//Used
                        status = I18nUtil.getMsg("opu.views.USED");
                    } else if (ipStatus.equalsIgnoreCase("5")) {//Available
                        status = I18nUtil.getMsg("opu.views.AVAILABLE");
                    } else if (ipStatus.equalsIgnoreCase("2")) {
                        status = I18nUtil.getMsg("opu.views.TRANSIENT");//Transient
                    }
                }
                PdfPCell cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell3 = getPdfPCell(new Phrase(I18nUtil.getMsg("webclient.settings.server") + " " + I18nUtil.getMsg("ncm.columnname.addresses") + ": " + server_address, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell4 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.SCOPE_ADDRESS") + ": " + scope_address, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
                PdfPCell cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.STATUS") + ": " + status, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                devFilterTable.addCell(cell1);
                devFilterTable.addCell(cell2);
                devFilterTable.addCell(cell3);
                devFilterTable.addCell(cell4);
                devFilterTable.addCell(cell5);
                document.add(devFilterTable);
                document.add(getDummyTable());

                devStatusTable = getPdfPTable(noOfCol, 100, 0, 0, 1);
                // spread any remaining width evenly over the visible columns
                int sumOfWidth = Arrays.stream(setW).sum();
                if (sumOfWidth < 110) {
                    int widthSizeBalance = (110 - sumOfWidth) / noOfCol;
                    Arrays.setAll(setW, index -> setW[index] + widthSizeBalance);
                } 
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                devStatusTable = generatePdfHeaderRow(visibleHeaderList, devStatusTable);
            }
            SelectQuery selectQuery = getDHCPIPAddressesSelectQuery(request);
            String sqlString = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(sqlString, null);
            int rowCount = tableModel.getRowCount();
            int datasetSize = 1;
            if (rowCount <= 0) {
                datasetSize = 0;
            }
            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            String[] rowData = null;
            while (dataset.next()) {
                String ipAddress = NetUtilities.convertAddr(new Long("" + dataset.getValue("DHCPRESOURCES.ADDRINLONG")));
                String rowData1 = (ipAddress);
                String rowData2 = (IPAMAPIUtil.getNullCheck("" + dataset.getValue("IPRESOURCES.MACADDRESS")));
                String rowData3 = (IPAMAPIUtil.getNullCheckDnsName(ipAddress, ("" + dataset.getValue("IPRESOURCES.DNSNAME"))));
                Integer status = (Integer) dataset.getValue("IPRESOURCES.STATUS");
                String rowData4 = "";
                if (status != null) {
                    Map ipStatusMap = (Map) IntegerCatageryStausUtil.getInstance().getCatagerySetMap("IPResources_STATUS");
                    HashMap subMap = (HashMap) ipStatusMap.get(status);
                    rowData4 = IPAMAPIUtil.getNullCheckAndI18N(subMap.get("DESCRIPTION_I18NKEY") + "");
                }
                String rowData5 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPSCOPES.SCOPENAME"));
                String rowData10 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPSERVERS.SERVERADDRESS"));
                String rowData6 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPRESOURCES.DHCPCLIENTNAME"));
                String rowData7 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPRESOURCES.LEASEEXPIRYDATE"));
                String rowData8 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPRESOURCES.DHCPCLIENTOWNER"));
                String rowData9 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPRESOURCES.DHCPCLIENTCOMMENT"));
                rowData = new String[]{rowData1, rowData2, rowData3, rowData4, rowData5, rowData10, rowData6, rowData7, rowData8, rowData9};

                String rowAttributes[] = new String[]{"ip-address", "mac-address", "ip-to-dns", "status", "dhcp-scope-name", "dhcp-server-address", "dhcp-client-name", "dhcp-lease-expiry", "dhcp-client-owner", "dhcp-client-comment"};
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
                String nodatamessage = (datasetSize == 0 ? I18nUtil.getMsg("Nodata") : ""); 
                document.add(getBottomTable(nodatamessage));
            }
        } catch (SQLException ex) {
            logger.log(Level.WARNING, " getDHCPReservedIPAddresses() :: SQLException :: {0}", ex);
            ex.printStackTrace();
        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING, " getDHCPReservedIPAddresses() :: QueryConstructionException :: {0}", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            logger.log(Level.WARNING, " getDHCPReservedIPAddresses() :: Exception :: {0}", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getDHCPReservedIPAddresses() SQLException :: dataset.close {0}", ex);
                    ex.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getDHCPReservedIPAddresses() SQLException :: connection.close {0}", ex);
                    ex.printStackTrace();
                }
            }
        }
    }
}
