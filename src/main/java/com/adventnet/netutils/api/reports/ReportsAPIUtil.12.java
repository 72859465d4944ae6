package com.adventnet.netutils.api.reports;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.me.opmanager.server.util.PDFUtil;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.IntegerCatageryStausUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.lowagie.text.Document;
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

    private Color repborder = new Color(8694996);

    /**
     * Writes the DHCP reserved or leased IP address report as CSV rows or as a PDF table.
     */
    private void getAdvancedDHCPReservedIPAddresses(HttpServletRequest request, Document document, OutputStream responseOutputStream) {

        String viewAs = request.getParameter("viewAs");
        String dhcpServerId = request.getParameter("dhcpServerId");
        String dhcpScopeId = request.getParameter("dhcpScopeId");
        String dhcpStatus = request.getParameter("dhcpStatus");
        String ipStatus = request.getParameter("status");
        String reportName = request.getParameter("reportName");
        ArrayList visibleColumns = new ArrayList();
        HashMap visibleColumnsMap = new HashMap();
        HashMap headerMap = new HashMap();

        Connection connection = null;
        DataSet dataset = null;

        try {

            PdfPTable devStatusTable = null;

            String headerData1 = I18nUtil.getMsg("opu.views.IP_ADDRESS");
            String headerData2 = I18nUtil.getMsg("opu.views.MAC_ADDRESS");
            String headerData3 = I18nUtil.getMsg("opu.views.DNS_NAME");
            String headerData4 = I18nUtil.getMsg("opu.views.STATUS");
            String headerData5 = I18nUtil.getMsg("opu.views.SCOPE_NAME");
            String headerData6 = I18nUtil.getMsg("opu.views.DHCP_CLIENT_NAME");
            String headerData7 = I18nUtil.getMsg("opu.views.LEASE_EXPIRY_DATE");
            String headerData8 = I18nUtil.getMsg("opu.views.DHCP_CLIENT_OWNER");
            String headerData9 = I18nUtil.getMsg("opu.views.DHCP_CLIENT_COMMENT");
            String headerData10 = I18nUtil.getMsg("webclient.settings.server") + " " + I18nUtil.getMsg("ncm.columnname.addresses");

            String apiKey = request.getParameter("apiKey");
            Long userId = getUserId(apiKey);
            String headerData[] = new String[10];
            String headerAttributes[] = new String[10];
            int widthSize[] = new int[10];
            int noOfCol = 0;

            if (reportName.equals("DHCPReservedIPAddresses") || reportName.equals("DHCPLeasedIPAddresses")) {
                if (reportName.equals("DHCPReservedIPAddresses")) {
                    visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_DHCPReservedIPReserved");
                } else {
                    visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_DHCPLeasedIPLeased");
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
                    String[] visibleColumn = new String[0];
                    if (reportName.equals("DHCPReservedIPAddresses")) {
                        visibleColumn = new String[] { "ip-address", "mac-address", "ip-to-dns", "status", "dhcp-scope-name", "dhcp-server-address", "dhcp-client-name", "dhcp-client-owner", "dhcp-client-comment" };
                    } else {
                        visibleColumn = new String[] { "ip-address", "mac-address", "ip-to-dns", "status", "dhcp-scope-name", "dhcp-server-address", "dhcp-client-name", "dhcp-lease-expiry", "dhcp-client-owner", "dhcp-client-comment" };
                    }
                    visibleColumns.addAll(Arrays.asList(visibleColumn));
                }
                if (reportName.equals("DHCPReservedIPAddresses")) {
                    headerData = new String[] { headerData1, headerData2, headerData3, headerData4, headerData5, headerData10, headerData6, headerData8, headerData9 };
                    headerAttributes = new String[] { "ip-address", "mac-address", "ip-to-dns", "status", "dhcp-scope-name", "dhcp-server-address", "dhcp-client-name", "dhcp-client-owner", "dhcp-client-comment" };
                    widthSize = new int[] { 12, 14, 14, 9, 9, 12, 10, 10, 11 };
                } else {
                    headerData = new String[] { headerData1, headerData2, headerData3, headerData4, headerData5, headerData10, headerData6, headerData7, headerData8, headerData9 };
                    headerAttributes = new String[] { "ip-address", "mac-address", "ip-to-dns", "status", "dhcp-scope-name", "dhcp-server-address", "dhcp-client-name", "dhcp-lease-expiry", "dhcp-client-owner", "dhcp-client-comment" };
                    widthSize = new int[] { 12, 14, 14, 8, 8, 12, 8, 8, 10, 8 };
                }
                noOfCol = visibleColumns.size();
            }

            ArrayList visibleHeaderList = new ArrayList();
            int setW[] = new int[noOfCol];
            ArrayList<String> headerAttributesList = new ArrayList<String>();
            headerAttributesList.addAll(Arrays.asList(headerAttributes));
            visibleHeaderList = getChoosedColumns(visibleColumns, headerAttributesList, headerData, widthSize, setW);

            if (viewAs.equals("CSV")) {
                generateCsvRow(visibleHeaderList, responseOutputStream);
            }

            if (viewAs.equals("PDF")) {

                String scope_address = "";
                String server_address = "";
                String status = "";
                if (!isNotNull(dhcpServerId)) {
                    server_address = I18nUtil.getMsg("All");
                } else {
                    server_address = request.getParameter("dhcpServerAddress");
                }
                headerMap.put(I18nUtil.getMsg("webclient.settings.server") + " " + I18nUtil.getMsg("ncm.columnname.addresses"), server_address);
                if (!isNotNull(dhcpScopeId)) {
                    scope_address = I18nUtil.getMsg("All");
                } else {
                    scope_address = request.getParameter("dhcpScopeAddress");
                }
                headerMap.put(I18nUtil.getMsg("opu.views.SCOPE_NAME"), scope_address);
                if (!isNotNull(ipStatus)) {
                    status = I18nUtil.getMsg("All");
                } else if (ipStatus.equalsIgnoreCase("1")) {
                    status = I18nUtil.getMsg("opu.views.USED");
                } else if (ipStatus.equalsIgnoreCase("5")) {
                    status = I18nUtil.getMsg("opu.views.AVAILABLE");
                } else if (ipStatus.equalsIgnoreCase("2")) {
                    status = I18nUtil.getMsg("opu.views.TRANSIENT");
                }
                headerMap.put(I18nUtil.getMsg("opu.views.STATUS"), status);
                if (isNotNull(dhcpScopeId) || isNotNull(dhcpServerId) || isNotNull(ipStatus)) {
                    PDFUtil headerObject = new PDFUtil();
                    headerObject.addFilterHeader(document, headerMap);
                }

                devStatusTable = getPdfPTable(noOfCol, (int) 190 / noOfCol, 0, 0, 1);

                int sumOfWidth = Arrays.stream(setW).sum();

                if (sumOfWidth < 110) {
                    int widthSizeBalance = (110 - sumOfWidth) / noOfCol;
                    Arrays.setAll(setW, i -> setW[i] + widthSizeBalance);
                }
                devStatusTable.setWidths(setW);

                devStatusTable.getDefaultCell().setBorderColor(repborder);
                devStatusTable.setSpacingBefore(10);
                devStatusTable.setWidthPercentage(90);
                devStatusTable.getDefaultCell().setPadding(3);
                devStatusTable.getDefaultCell().setHorizontalAlignment(0);
                devStatusTable.getDefaultCell().setVerticalAlignment(1);
                devStatusTable.getDefaultCell().setMinimumHeight(15);
                devStatusTable.getDefaultCell().setBorderColor(repborder);

                generateAdvancedPdfRow(visibleHeaderList, devStatusTable, true);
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

            while (dataset.next()) {

                String ipAddress = NetUtilities.convertAddr(new Long("" + dataset.getValue("DHCPRESOURCES.ADDRINLONG")));
                String rowData1 = ipAddress;
                String rowData2 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("IPRESOURCES.MACADDRESS"));
                String rowData3 = IPAMAPIUtil.getNullCheckDnsName(ipAddress, "" + dataset.getValue("IPRESOURCES.DNSNAME"));
                Integer status = (Integer) dataset.getValue("IPRESOURCES.STATUS");
                String rowData4 = "";
                if (status != null) {
                    Map ipStatusMap = IntegerCatageryStausUtil.getInstance().getCatagerySetMap("IPResources_STATUS");
                    HashMap subMap = (HashMap) ipStatusMap.get(status);
                    rowData4 = IPAMAPIUtil.getNullCheckAndI18N(subMap.get("DESCRIPTION_I18NKEY") + "");
                }
                String rowData5 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPSCOPES.SCOPENAME"));
                String rowData6 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPRESOURCES.DHCPCLIENTNAME"));
                String rowData7 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPRESOURCES.LEASEEXPIRYDATE"));
                String rowData8 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPRESOURCES.DHCPCLIENTOWNER"));
                String rowData9 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPRESOURCES.DHCPCLIENTCOMMENT"));
                String rowData10 = IPAMAPIUtil.getNullCheck("" + dataset.getValue("DHCPSERVERS.SERVERADDRESS"));

                String rowData[] = new String[0];
                String rowAttributes[] = new String[0];
                if (reportName.equals("DHCPReservedIPAddresses")) {
                    rowData = new String[] { rowData1, rowData2, rowData3, rowData4, rowData5, rowData10, rowData6, rowData8, rowData9 };
                    rowAttributes = new String[] { "ip-address", "mac-address", "ip-to-dns", "status", "dhcp-scope-name", "dhcp-server-address", "dhcp-client-name", "dhcp-client-owner", "dhcp-client-comment" };
                } else {
                    rowData = new String[] { rowData1, rowData2, rowData3, rowData4, rowData5, rowData10, rowData6, rowData7, rowData8, rowData9 };
                    rowAttributes = new String[] { "ip-address", "mac-address", "ip-to-dns", "status", "dhcp-scope-name", "dhcp-server-address", "dhcp-client-name", "dhcp-lease-expiry", "dhcp-client-owner", "dhcp-client-comment" };
                }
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
                String nodatamessage = (datasetSize == 0) ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (SQLException ex) {
            logger.log(Level.WARNING, " getAdvancedDHCPReservedIPAddresses() :: SQLException :: {0}", ex);
            ex.printStackTrace();
        } catch (QueryConstructionException ex) {
            logger.log(Level.WARNING, " getAdvancedDHCPReservedIPAddresses() :: QueryConstructionException :: {0}", ex);
            ex.printStackTrace();
        } catch (Exception ex) {
            logger.log(Level.WARNING, " getAdvancedDHCPReservedIPAddresses() :: Exception :: {0}", ex);
            ex.printStackTrace();
        } finally {
            if (dataset != null) {
                try {
                    dataset.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getAdvancedDHCPReservedIPAddresses() SQLException :: dataset.close {0}", ex);
                    ex.printStackTrace();
                }
            }

            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.log(Level.WARNING, " getAdvancedDHCPReservedIPAddresses() SQLException :: connection.close {0}", ex);
                    ex.printStackTrace();
                }
            }
        }
    }

}
