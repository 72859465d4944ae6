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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Detail-view builders for the DHCP scope, DHCP IP address, discovered subnet and
 * discovered IPv6 reports, which write each report as CSV or PDF output.
 */
public class ReportsAPIUtil {

    private static Logger logger = Logger.getLogger("OpUtilsAPI");

    private Color repborder = new Color(0x84acd4);
    private Font filterFont = new Font(font, 9, Font.BOLD, new Color(0x1c1668));

    

    private void getDHCP_SCOPE_Address_detailsView(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {
        String viewAs = request.getParameter("viewAs");
        PdfPTable devStatusTable = null;
        LinkedHashMap ipdetMap = new LinkedHashMap();
        IPAMAPIUtil ipamutil = new IPAMAPIUtil();
        try {
	    String dhcpServerId = request.getParameter("dhcpServerAddress");
            ipdetMap = ipamutil.getDHCPScopesDetails(dhcpServerId, null);
            if (viewAs.equals("CSV")) { 
                generateCsvRow(new ArrayList (ReportsAPIConstants.REPORTS_HEADER.get(reportName)), responseOutputStream);
            }
            if (viewAs.equals("PDF")) {
                devStatusTable = getPdfPTable(10, 100, 0, 0, 1);
                int setW[] = { 10, 10, 5, 5, 5, 15, 15, 10, 7, 10};
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                devStatusTable = generatePdfHeaderRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), devStatusTable);
                document.add(getDummyTable());
            }
            int dataSize = 1;
            if (ipdetMap == null || ipdetMap.size() <= 0) dataSize = 0;
            if (ipdetMap != null) {
                Iterator it = ipdetMap.keySet().iterator();
                JSONArray IPArray = new JSONArray();
                while (it.hasNext()) {
                    Object key = it.next();
                    if (ipdetMap.get(key) instanceof LinkedHashMap) {
                        LinkedHashMap ipamAlerts = (LinkedHashMap) ipdetMap.get(key);
                        JSONObject jsonObject = createJsonObject(ipamAlerts);
                        IPArray.put(jsonObject);

                    } else if ((ipdetMap.get(key) instanceof String) || (ipdetMap.get(key) instanceof JSONArray)) {
                        ipdetMap.put(key.toString(), ipdetMap.get(key));

                    }
                }

                for (int i = 0; i < IPArray.length(); i++) {
                    JSONObject jsonObject = IPArray.getJSONObject(i);
                    if (jsonObject != null) {
                        ArrayList keyList = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get(reportName));
                        ArrayList rowList = new ArrayList();
                        for (Object key : keyList) {
                            if(key.toString().equals("dhcp-scope-usage")) {
                                String  scopeData = (String) jsonObject.get("dhcp-scope-usage");
                                LinkedHashMap<String, Object> keyValueMap = convertStringToMap(scopeData);
                                JSONObject scopeRange = createJsonObject(keyValueMap);
                                rowList.add(scopeRange.getString("dhcp-scope-range").replace("<br>",","));
                                rowList.add(scopeRange.getString("excluded-range-details").replace("<br>",", "));
                                rowList.add(scopeRange.getString("related-scopes"));
                            } else {
                               rowList.add(jsonObject.getString(key.toString()));
                            }
                        }
                        if (viewAs.equals("CSV")) {
                            generateCsvRow(rowList, responseOutputStream);
                        }
                        if (viewAs.equals("PDF")) {
                            devStatusTable = generatePdfRow(rowList, devStatusTable);
                        }
                    }

                }

            }
            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(this.getDummyTable());
                String nodatamessage = (dataSize == 0) ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getDHCP_SCOPE_Address_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }

    }

    private void getDHCP_IP_Address_detailsView(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {
        String viewAs = request.getParameter("viewAs");
        PdfPTable devStatusTable = null;
        LinkedHashMap ipdetMap = new LinkedHashMap();
        IPAMAPIUtil ipamutil = new IPAMAPIUtil();
        try {
	    String dhcpServerId = request.getParameter("dhcpServerAddress");
	    String dhcpScopeId = request.getParameter("dhcpScopeId");
            ipdetMap = ipamutil.getDHCPScopeIPDetails(request, dhcpServerId, dhcpScopeId);
            if (viewAs.equals("CSV")) {
                generateCsvRow(new ArrayList (ReportsAPIConstants.REPORTS_HEADER.get(reportName)), responseOutputStream);
            }
            if (viewAs.equals("PDF")) {
                devStatusTable = getPdfPTable(9, 100, 0, 0, 1);
                int setW[] = { 10, 10, 10, 8, 8, 10, 8, 10, 10};
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                devStatusTable = generatePdfHeaderRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), devStatusTable);

                PdfPTable devFilterTable = null;
                devFilterTable = getPdfPTable(4, 100, 0, 0, 1);
                int setWidth[] = { 10, 10, 10, 10};
                devFilterTable.setWidths(setWidth);
                String status = "";
                if (IPAMAPIUtil.isNotNull(ipdetMap.get("report-status") + "")) {
                    status = I18nUtil.getMsg("opu.ipam.IPStatus") + ": " + ipdetMap.get("report-status");
                }
                String reservationstatus = "";
                if (IPAMAPIUtil.isNotNull(ipdetMap.get("report-reservationstatus") + "")) {
                    reservationstatus = I18nUtil.getMsg("opu.views.RESERVED_STATUS") + ": " + ipdetMap.get("report-reservationstatus");
                }
                String dhcpscopeaddress = "";
                if (IPAMAPIUtil.isNotNull(ipdetMap.get("report-dhcpscopeaddress") + "")) {
                    dhcpscopeaddress = I18nUtil.getMsg("opu.views.DHCP_SCOPE_ADDRESS") + ": " + ipdetMap.get("report-dhcpscopeaddress");
                }
                PdfPCell cell2 = getPdfPCell(new Phrase(dhcpscopeaddress, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell3 = getPdfPCell(new Phrase(status, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell4 = getPdfPCell(new Phrase(reservationstatus, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.DHCP_SERVER") + ": " + dhcpServerId, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                devFilterTable.addCell(cell2);
                devFilterTable.addCell(cell3);
                devFilterTable.addCell(cell4);
                devFilterTable.addCell(cell5);
                document.add(devFilterTable);
                document.add(getDummyTable());
            }
            int dataSize = 1;
            if (ipdetMap == null || ipdetMap.size() <= 0) dataSize = 0;
            if (ipdetMap != null) {
                Iterator it = ipdetMap.keySet().iterator();
                JSONArray IPArray = new JSONArray();
                while (it.hasNext()) {
                    Object key = it.next();
                    if (ipdetMap.get(key) instanceof LinkedHashMap) {
                        LinkedHashMap ipamAlerts = (LinkedHashMap) ipdetMap.get(key);
                        JSONObject jsonObject = createJsonObject(ipamAlerts);
                        IPArray.put(jsonObject);

                    } else if ((ipdetMap.get(key) instanceof String) || (ipdetMap.get(key) instanceof JSONArray)) {
                        ipdetMap.put(key.toString(), ipdetMap.get(key));

                    }
                }

                for (int i = 0; i < IPArray.length(); i++) {
                    JSONObject jsonObject = IPArray.getJSONObject(i);
                    if (jsonObject != null) {
                        ArrayList keyList = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get(reportName));
                        ArrayList rowList = new ArrayList();
                        for (Object key : keyList) {
                            rowList.add(jsonObject.getString(key.toString()));
                        }
                        if (viewAs.equals("CSV")) {
                            generateCsvRow(rowList, responseOutputStream);
                        }
                        if (viewAs.equals("PDF")) {
                            devStatusTable = generatePdfRow(rowList, devStatusTable);
                        }
                    }

                }

            }
            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(this.getDummyTable());
                String nodatamessage = (dataSize == 0) ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getDHCP_IP_Address_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }

    }

    
    private void getDiscovered_Subnet_detailsView(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {
        String viewAs = request.getParameter("viewAs");
        PdfPTable devStatusTable = null;
        LinkedHashMap ipdetMap = new LinkedHashMap();
        IPAMAPIUtil ipamutil = new IPAMAPIUtil();
        try {
            ipdetMap = ipamutil.getAllSubnetSummary(request);
            if (viewAs.equals("CSV")) {
                generateCsvRow(new ArrayList (ReportsAPIConstants.REPORTS_HEADER.get(reportName)), responseOutputStream);
            }
            if (viewAs.equals("PDF")) {
                devStatusTable = getPdfPTable(5, 100, 0, 0, 1);
                int setW[] = { 10 ,10, 5, 10, 10 };
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                devStatusTable = generatePdfHeaderRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), devStatusTable);
                document.add(getDummyTable());
            }
            int dataSize = 1;
            if (ipdetMap == null || ipdetMap.size() <= 0) dataSize = 0;
            if (ipdetMap != null) {
                Iterator it = ipdetMap.keySet().iterator();
                JSONArray IPArray = new JSONArray();
                while (it.hasNext()) {
                    Object key = it.next();
                    if (ipdetMap.get(key) instanceof LinkedHashMap) {
                        LinkedHashMap ipamAlerts = (LinkedHashMap) ipdetMap.get(key);
                        JSONObject jsonObject = createJsonObject(ipamAlerts);
                        IPArray.put(jsonObject);

                    } else if ((ipdetMap.get(key) instanceof String) || (ipdetMap.get(key) instanceof JSONArray)) {
                        ipdetMap.put(key.toString(), ipdetMap.get(key));

                    }
                }

                for (int i = 0; i < IPArray.length(); i++) {
                    JSONObject jsonObject = IPArray.getJSONObject(i);
                    if (jsonObject != null) {
                        ArrayList keyList = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get(reportName));
                        ArrayList rowList = new ArrayList();
                        for (Object key : keyList) {
                            rowList.add(jsonObject.getString(key.toString()));
                        }
                        if (viewAs.equals("CSV")) {
                            generateCsvRow(rowList, responseOutputStream);
                        }
                        if (viewAs.equals("PDF")) {
                            devStatusTable = generatePdfRow(rowList, devStatusTable);
                        }
                    }

                }

            }
            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(this.getDummyTable());
                String nodatamessage = (dataSize == 0) ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getDiscovered_Subnet_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }

    }
    
    private void getDiscovered_v6_detailsView(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {
        String viewAs = request.getParameter("viewAs");
        PdfPTable devStatusTable = null;
        LinkedHashMap ipdetMap = new LinkedHashMap();
        IPAMAPIUtil ipamutil = new IPAMAPIUtil();
        try {
            ipdetMap = ipamutil.getIPV6Details(request);
            if (viewAs.equals("CSV")) {
                generateCsvRow(new ArrayList (ReportsAPIConstants.REPORTS_HEADER.get(reportName)), responseOutputStream);
            }
            if (viewAs.equals("PDF")) {
                devStatusTable = getPdfPTable(10, 100, 0, 0, 1);
                int setW[] = { 10, 7, 10, 10, 10, 7,7,10,7,10};
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                devStatusTable = generatePdfHeaderRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), devStatusTable);

                PdfPTable devFilterTable = null;
                devFilterTable = getPdfPTable(5, 100, 0, 0, 1);
                int setWidth[] = { 10, 10, 10, 10, 10};
                devFilterTable.setWidths(setWidth);
                String status = "";
                
                PdfPCell cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell3 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell4 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("jsp.importusers.AddLDAPServer.Prefix")+ ": " + I18nUtil.getMsg("opu.ipv6.LOCAL"), filterFont), Color.WHITE, Color.WHITE, 0, 0);
                if(Boolean.valueOf(request.getParameter("isGlobal"))) {
                    cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("jsp.importusers.AddLDAPServer.Prefix") + ": " + I18nUtil.getMsg("opu.ipv6.GLOBAL"), filterFont), Color.WHITE, Color.WHITE, 0, 0);
                }
                cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                devFilterTable.addCell(cell1);
                devFilterTable.addCell(cell2);
                devFilterTable.addCell(cell3);
                devFilterTable.addCell(cell4);
                devFilterTable.addCell(cell5);
                document.add(devFilterTable);
                document.add(getDummyTable());
            }
            int dataSize = 1;
            if (ipdetMap == null || ipdetMap.size() <= 0) dataSize = 0;
            if (ipdetMap != null) {
                Iterator it = ipdetMap.keySet().iterator();
                JSONArray IPArray = new JSONArray();
                while (it.hasNext()) {
                    Object key = it.next();
                    if (ipdetMap.get(key) instanceof LinkedHashMap) {
                        LinkedHashMap ipamAlerts = (LinkedHashMap) ipdetMap.get(key);
                        JSONObject jsonObject = createJsonObject(ipamAlerts);
                        IPArray.put(jsonObject);

                    } else if ((ipdetMap.get(key) instanceof String) || (ipdetMap.get(key) instanceof JSONArray)) {
                        ipdetMap.put(key.toString(), ipdetMap.get(key));

                    }
                }

                for (int i = 0; i < IPArray.length(); i++) {
                    JSONObject jsonObject = IPArray.getJSONObject(i);
                    if (jsonObject != null) {
                        ArrayList keyList = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get(reportName));
                        ArrayList rowList = new ArrayList();
                        for (Object key : keyList) {
                            rowList.add(jsonObject.getString(key.toString()));
                        }
                        if (viewAs.equals("CSV")) {
                            generateCsvRow(rowList, responseOutputStream);
                        }
                        if (viewAs.equals("PDF")) {
                            devStatusTable = generatePdfRow(rowList, devStatusTable);
                        }
                    }

                }

            }
            if (viewAs.equals("PDF")) {
                document.add(devStatusTable);
                document.add(this.getDummyTable());
                String nodatamessage = (dataSize == 0) ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getDiscovered_v6_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }

    }

}
