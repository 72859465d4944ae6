package com.adventnet.netutils.api.reports;
import com.adventnet.me.opmanager.server.util.PDFUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReportsAPIUtil {

    private static Logger logger = Logger.getLogger("OpUtilsAPI");

    private Color repborder = new Color(0x84ACD4);

    // Builds the OS-type IP address report, in CSV or PDF form, from the request and the IPAM data.
    private void getAdvancedOSTypeIPAddressesReport(HttpServletRequest request, Document document, OutputStream responseOutputStream) {

        String viewAs = request.getParameter("viewAs");
        String subnetAddress = request.getParameter("subnetAddress");
        String status = request.getParameter("status");
        String reportName = request.getParameter("reportName");
        ArrayList<String> visibleColumns = new ArrayList<String>();
        HashMap visibleColumnsMap = new HashMap();

        new IPAMAPIUtil();
        PdfPTable devStatusTable = null;
        String apiKey = request.getParameter("apiKey");
        Long userId = getUserId(apiKey);

        ArrayList<String> headerData = new ArrayList<String>();
        HashMap headerMap = new HashMap();
        String[] headerAttributes = new String[9];
        int[] widthSize = new int[9];
        int noOfCol = 0;
        if (reportName.equals(reportName)) {
            visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_ostypeReportsIPsView");
            if (!visibleColumnsMap.isEmpty() && visibleColumnsMap != null) {
                JSONArray jsonArr = new JSONArray();
                jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_ostypeReportsIPsView");
                for (int j = 0 ; j < jsonArr.length(); j++) {
                    visibleColumns.add(jsonArr.getString(j));
                }
            } else {
                String[] visibleColumn = new String[]{"ip-address", "ip-to-dns", "device-type", "base-type", "status", "last-scan-time"};
                visibleColumns.addAll(Arrays.asList(visibleColumn));
            }
            headerData = new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get("OSTypeReport"));
            headerAttributes = new String[]{"ip-address", "ip-to-dns", "device-type", "base-type", "status", "last-scan-time"};
            noOfCol = visibleColumns.size();
            widthSize = new int[]{15, 20, 15, 15, 10, 20};
        }
        ArrayList visibleHeaderList = new ArrayList<>();
        int[] setW = new int[noOfCol];
        ArrayList<String> headerAttributesList = new ArrayList<>();
        headerAttributesList.addAll(Arrays.asList(headerAttributes));
        visibleHeaderList = getChoosedColumns(visibleColumns, headerAttributesList, headerData.toArray(new String[headerData.size()]), widthSize, setW);

        try {
            if (viewAs.equals("CSV")) {
                generateCsvRow(visibleHeaderList, responseOutputStream);
            }
            if (viewAs.equals("PDF")) {
                devStatusTable = getPdfPTable(noOfCol, 190/noOfCol, 0, 0, 1);
                int sumOfWidth = Arrays.stream(setW).sum();
                if(sumOfWidth < 95) {
                    int widthSizeBalance = (95 - sumOfWidth)/noOfCol;
                    Arrays.setAll(setW, i -> setW[i] + widthSizeBalance);
                }
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);

                String SubnetAdd = "";
                String ipStatus = "";

                if (isNotNull(subnetAddress)) {
                    SubnetAdd = subnetAddress;
                } else {
                    SubnetAdd = I18nUtil.getMsg("All");
                }

                headerMap.put("SubnetAddress", SubnetAdd);

                if (isNotNull(status)) {
                    if ((status.equalsIgnoreCase("0")) || status.equalsIgnoreCase("all")) {
                        ipStatus = I18nUtil.getMsg("All");
                    } else if (status.equalsIgnoreCase("1")) {
                        ipStatus = I18nUtil.getMsg("opu.views.USED");
                    } else if (status.equalsIgnoreCase("2")) {
                        ipStatus = I18nUtil.getMsg("opu.views.TRANSIENT");
                    } else if (status.equalsIgnoreCase("3")) {
                        ipStatus = I18nUtil.getMsg("opu.views.AVAILABLE");
                    } else if (status.equalsIgnoreCase("4")) {
                        ipStatus = I18nUtil.getMsg("opu.common.Unknown");
                    } else if (status.equalsIgnoreCase("5")) {
                        ipStatus = I18nUtil.getMsg("opu.views.NOT_SCANNED");
                    }
                    headerMap.put("IPStatus", ipStatus);
                }

                if (isNotNull(subnetAddress) || isNotNull(status)) {
                    PDFUtil headerObject = new PDFUtil();
                    headerObject.addFilterHeader(document, headerMap);
                }

                devStatusTable.setSpacingBefore(10);
                devStatusTable.setWidthPercentage(90);
                devStatusTable.getDefaultCell().setPadding(3.0f);
                devStatusTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                devStatusTable.getDefaultCell().setVerticalAlignment(Element.ALIGN_CENTER);
                devStatusTable.getDefaultCell().setMinimumHeight(15);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                generateAdvancedPdfRow(visibleHeaderList, devStatusTable,true);
            }

            LinkedHashMap ipdetMap = new IPAMAPIUtil().getOSTypeAddresses(request);

            int dataSize = 1;

            if (ipdetMap == null || ipdetMap.size()<=0) {
                dataSize = 0;
            }

            if (ipdetMap != null) {
                Iterator it = ipdetMap.keySet().iterator();
                JSONArray IPArray = new JSONArray();
                while (it.hasNext()) {
                    Object key = it.next();
                    if (ipdetMap.get(key) instanceof LinkedHashMap) {
                        LinkedHashMap ipamAlerts = (LinkedHashMap) ipdetMap.get(key);
                        JSONObject jsonObject = createJsonObject(ipamAlerts);
                        IPArray.put(jsonObject);
                    } else if (ipdetMap.get(key) instanceof String || ipdetMap.get(key) instanceof JSONArray) {
                        ipdetMap.put(key.toString(), ipdetMap.get(key));
                    }
                }

                ArrayList<String> rowData = new ArrayList<String>();
                rowData = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get("OSTypeReport"));
                String[] rowAttributes = new String[]{"ip-address", "ip-to-dns", "device-type", "base-type", "status", "last-scan-time"};
                ArrayList visibleRowList = new ArrayList<>();
                ArrayList<String> rowAttributesList = new ArrayList<>();
                rowAttributesList.addAll(Arrays.asList(rowAttributes));
                visibleRowList = getVisibleRowData(visibleColumns, rowAttributesList, rowData.toArray(new String[rowData.size()]));
                for (int i = 0; i < IPArray.length(); i++) {
                    JSONObject jsonObject = IPArray.getJSONObject(i);
                    if (jsonObject != null) {
                        new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get("OSTypeReport"));
                        ArrayList rowList = new ArrayList();
                        for (Object key : visibleRowList) {
                            rowList.add(jsonObject.getString(key.toString()));
                        }
                        if (viewAs.equals("CSV")) {
                            generateCsvRow(rowList, responseOutputStream);
                        }
                        if (viewAs.equals("PDF")) {
                            devStatusTable.getDefaultCell().setBorderWidth(0.5f);
                            generateAdvancedPdfRow(rowList, devStatusTable,false);
                        }
                    }
                }
            }

            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(getDummyTable());
                String nodatamessage = "";
                if (dataSize == 0) {
                    nodatamessage = I18nUtil.getMsg("Nodata");
                }
                document.add(getBottomTable(nodatamessage));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getAdvancedOSTypeIPAddressesReport() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }
}
