package com.adventnet.netutils.api.reports;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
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
    
    private Color repborder = new Color(8694996);

    private Font filterFont = new Font(font, 9.0F, 1, new Color(1840744));
    
    /*
     * Builds the OS type IP addresses report as CSV or PDF, limited to the
     * columns the user has chosen to show.
     */
    private void getOSTypeIPAddressesReport(HttpServletRequest request, Document document, OutputStream responseOutputStream) {
        String viewAs = request.getParameter("viewAs");
        String subnetAddress = request.getParameter("subnetAddress");
        String status = request.getParameter("status");
        String reportName = request.getParameter("reportName");
        ArrayList<String> visibleColumns = new ArrayList<String>(); // no i18n
        HashMap visibleColumnsMap = new HashMap();
        new IPAMAPIUtil();
        PdfPTable devStatusTable = null;
        String apiKey = request.getParameter("apiKey");
        Long userId = getUserId(apiKey);
        ArrayList<String> headerData = new ArrayList(); //no i18n
        String[] headerAttributes = new String[9];
        int[] widthSize = new int[9];
        int noOfCol = 0;
        if(reportName.equals(reportName)) {
            visibleColumnsMap = getColumnsIfExist(userId, "OpUtils_Reports_ostypeReportsIPsView"); //No i18n
            if (!(visibleColumnsMap.isEmpty()) && visibleColumnsMap != null) {
                JSONArray jsonArr = new JSONArray();
                jsonArr = (JSONArray) visibleColumnsMap.get("OpUtils_Reports_ostypeReportsIPsView"); //No i18n
                for (int j = 0; j < jsonArr.length(); j++) {
                    visibleColumns.add(jsonArr.getString(j));
                }
            }
            else {
                String[] visibleColumn = {"ip-address", "ip-to-dns", "device-type", "base-type", "status", "last-scan-time"};  ////No i18n
                visibleColumns.addAll(Arrays.asList(visibleColumn));
            }
            headerData = new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get("OSTypeReport"));
            headerAttributes = new String[]{"ip-address", "ip-to-dns", "device-type", "base-type", "status", "last-scan-time"}; //No i18n
            noOfCol = visibleColumns.size();
            widthSize = new int[]{15,20,15,15,10,20};
        }
        ArrayList visibleHeaderList = new ArrayList();
        int[] setW = new int[noOfCol];
        int j = 0;
        for (int i = 0; i < headerAttributes.length; i++) {
            if(visibleColumns.contains(headerAttributes[i])) {
                visibleHeaderList.add(headerData.get(i));
                setW[j] = widthSize[i];
                j++;
            }
        }
        try {
            if (viewAs.equals("CSV")) { //No i18n
                generateCsvRow(visibleHeaderList, responseOutputStream);
            }
            if (viewAs.equals("PDF")) {  //No i18n
                devStatusTable = getPdfPTable(noOfCol, 100, 0, 0, 1);
                int sumOfWidth = Arrays.stream(setW).sum();
                // spread the remaining width evenly over the visible columns
                if(sumOfWidth < 95) {
                    int widthSizeBalance = (95 - sumOfWidth) / noOfCol;
                    Arrays.setAll(setW, i -> setW[i]+widthSizeBalance);
                }
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                devStatusTable = generatePdfHeaderRow(visibleHeaderList, devStatusTable);
                PdfPTable devFilterTable = null;
                devFilterTable = getPdfPTable(5, 100, 0, 0, 1);
                int[] setWidth = {20,20,20,20,20};
                devFilterTable.setWidths(setWidth);
                String SubnetAdd = ""; // No i18n
                String ipStatus = ""; // No i18n
                if (isNotNull(subnetAddress)) {
                    SubnetAdd = subnetAddress;
                } else {
                    SubnetAdd = I18nUtil.getMsg("All"); //no i18n
                }
                if (isNotNull(status)) {
                    if ( status.equalsIgnoreCase("0") || status.equalsIgnoreCase("all")) { //No i18n
                        ipStatus = I18nUtil.getMsg("All"); //no i18n
                    }
                    else if(status.equalsIgnoreCase("1")){ //No i18n
                        ipStatus = I18nUtil.getMsg("opu.views.USED"); //no i18n
                    }
                    else if(status.equalsIgnoreCase("2")){ //No i18n
                        ipStatus = I18nUtil.getMsg("opu.views.TRANSIENT"); //no i18n
                    }
                    else if(status.equalsIgnoreCase("3")) { //No i18n
                        ipStatus = I18nUtil.getMsg("opu.views.AVAILABLE");
                    }
                    else if(status.equalsIgnoreCase("4")) { //No i18n
                        ipStatus = I18nUtil.getMsg("opu.common.Unknown"); //no i18n
                    }
                    else if(status.equalsIgnoreCase("5")) { //No i18n
                        ipStatus = I18nUtil.getMsg("opu.views.NOT_SCANNED"); //no i18n
                    }
                    
                }
                PdfPCell cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE,0,0); //no i18n
                PdfPCell cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE,0,0); //no i18n
                PdfPCell cell3 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE,0,0); //no i18n
                PdfPCell cell4 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.SUBNET") + ": " + SubnetAdd, filterFont), Color.WHITE, Color.WHITE,0,0); //no i18n
                cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
                PdfPCell cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.ipam.IPStatus") + ": " + ipStatus, filterFont), Color.WHITE, Color.WHITE,0,0); //no i18n
                cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                devFilterTable.addCell(cell1);
                devFilterTable.addCell(cell2);
                devFilterTable.addCell(cell3);
                devFilterTable.addCell(cell4);
                devFilterTable.addCell(cell5);
                document.add(devFilterTable);
                document.add(getDummyTable());
            }
            LinkedHashMap ipdetMap = new IPAMAPIUtil().getOSTypeAddresses(request);
            int dataSize = 1;
            if (ipdetMap == null || ipdetMap.size() <= 0) {
                dataSize = 0;
            }
            if (ipdetMap != null) {
                Iterator it = ipdetMap.keySet().iterator();
                JSONArray IPArray = new JSONArray();
                while (it.hasNext()) {
                    Object key = it.next();
                    if ((ipdetMap.get(key) instanceof LinkedHashMap)) {
                        LinkedHashMap ipamAlerts = ((LinkedHashMap<String,Object>) ipdetMap.get(key));
                        JSONObject jsonObject = createJsonObject(ipamAlerts);
                        IPArray.put(jsonObject);
                    }
                    else if((ipdetMap.get(key) instanceof String) || 
                            (ipdetMap.get(key) instanceof JSONArray)) {
                        ipdetMap.put(key.toString(),ipdetMap.get(key));
                    }
                }
                ArrayList<String> rowData = new ArrayList(); //no i18n
                rowData = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get("OSTypeReport"));
                String[] rowAttributes = {"ip-address", "ip-to-dns", "device-type", "base-type", "status", "last-scan-time"}; //No i18n
                ArrayList visibleRowList = new ArrayList();
                for (int j1 = 0; j1 < rowAttributes.length; j1++) {
                    if (visibleColumns.contains(rowAttributes[j1])) {
                        visibleRowList.add(rowData.get(j1));
                    }
                }
                for (int i = 0; i < IPArray.length(); i++) {
                    JSONObject jsonObject = IPArray.getJSONObject(i);
                    if (jsonObject != null) {
                        new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get("OSTypeReport"));
                        ArrayList rowList = new ArrayList();
                        for (Object key : visibleRowList) {
                            rowList.add(jsonObject.getString(key.toString())); //no i18n
                        }
                        if (viewAs.equals("CSV")) { //No i18n
                            generateCsvRow(rowList, responseOutputStream);
                        }
                        if (viewAs.equals("PDF")) { //No i18n
                            devStatusTable = generatePdfRow(rowList, devStatusTable);
                        }
                    }
                }
            }
            if (viewAs.equals("PDF")) { //No i18n
                document.add(devStatusTable);
                document.add(getDummyTable());
                String nodatamessage = dataSize == 0 ? I18nUtil.getMsg("Nodata") : ""; // No i18n
                document.add(getBottomTable(nodatamessage));
            }
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getOSTypeIPAddressesReport() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }
}
