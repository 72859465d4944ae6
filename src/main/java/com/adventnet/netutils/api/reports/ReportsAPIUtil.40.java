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

public class ReportsAPIUtil {

    private static Logger logger = Logger.getLogger("OpUtilsAPI");
    private Color repborder = new Color(0X84ACD4);
    private Font filterFont = new Font(font, 9, Font.BOLD, new Color(0X1C1668));

    
    /*
    this method will show the ip alerts details
    */
    private void getIP_Alert_detailsView(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {
        String viewAs = request.getParameter("viewAs");
        String subnet = request.getParameter("subnetAddress");
        PdfPTable devStatusTable = null;
        LinkedHashMap ipdetMap = new LinkedHashMap();

        IPAMAPIUtil ipamutil = new IPAMAPIUtil();
        try {
            if (viewAs.equals("CSV")) {
                generateCsvRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), responseOutputStream);
            }
            if (viewAs.equals("PDF")) {
                devStatusTable = getPdfPTable(5, 100, 0, 0, 1);
                int[] setW = {10, 10, 10, 10, 10};
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);

                devStatusTable = generatePdfHeaderRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), devStatusTable);

                PdfPTable devFilterTable = null;
                devFilterTable = getPdfPTable(5, 100, 0, 0, 1);
                int[] setWidth = {30, 10, 10, 10, 10};
                devFilterTable.setWidths(setWidth);

                PdfPCell cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell3 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell4 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);

                PdfPCell cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.SUBNET_ADDRESS") + ": " +subnet, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                if (!IPAMAPIUtil.isNotNull(subnet)) {
                    String groupId = request.getParameter("groupId");

                    if (IPAMAPIUtil.isNotNull(groupId) && groupId.contains("GROUP_")) {
                        String group = ipamutil.getGroupName(groupId);
                        String groupName = group;
                        if (IPAMAPIUtil.isNotNull(I18nUtil.getMsg(group))) {
                            groupName = I18nUtil.getMsg(group);
                        }
                        PdfPCell cell6 = getPdfPCell(new Phrase(I18nUtil.getMsg("GroupName")+ ": " + groupName, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                        cell6.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        devFilterTable.addCell(cell6);
                    } else if (IPAMAPIUtil.isNotNull(groupId) && groupId.contains("SUPERNET_")) {
                        String supernet = ipamutil.getSupernetAddress(groupId);
                        PdfPCell cell6 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.audit.SUPERNET_ADDRESS") + ": " + supernet, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                        cell6.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        devFilterTable.addCell(cell6);
                    }

                } else {
                    cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    devFilterTable.addCell(cell5);
                }
                devFilterTable.addCell(cell1);
                devFilterTable.addCell(cell2);
                devFilterTable.addCell(cell3);
                devFilterTable.addCell(cell4);

                document.add(devFilterTable);
                document.add(getDummyTable());
            }
            if (!IPAMAPIUtil.isNotNull(subnet)) {
                ipdetMap = ipamutil.getIPAMAlerts(request);
            } else {
                ipdetMap = ipamutil.getAllIPAMAlerts(request);
            }

            int dataSize = 1;
            if (ipdetMap == null || ipdetMap.size() <= 0) {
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
                document.add(getDummyTable());
                String nodatamessage = dataSize == 0 ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getIP_Alert_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }

    }


    	
    /*
    This method will show the ipv6 Subnet Summary Details
    */
    private void getIPv6_Subnet_detailsView(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {

        String viewAs = request.getParameter("viewAs");
        PdfPTable devStatusTable = null;
        LinkedHashMap ipdetMap = new LinkedHashMap();
        IPAMAPIUtil ipamutil = new IPAMAPIUtil();

        try {
            if (viewAs.equals("CSV")) {
                // HEADER
                generateCsvRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), responseOutputStream);
            }
            if (viewAs.equals("PDF")) {
                devStatusTable = getPdfPTable(8, 100, 0, 0, 1);
                int[] setW = {10, 7, 5, 5, 5, 5, 5, 10};
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);

                devStatusTable = generatePdfHeaderRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), devStatusTable);

                PdfPTable devFilterTable = null;
                devFilterTable = getPdfPTable(5, 100, 0, 0, 1);
                int[] setWidth = {10, 10, 10, 10, 30};
                devFilterTable.setWidths(setWidth);

                PdfPCell cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell3 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell4 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                String group = ipamutil.getv6GroupName(request.getParameter("groupId"));
                PdfPCell cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("GroupName") + ": " + group, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                
                devFilterTable.addCell(cell1);
                devFilterTable.addCell(cell2);
                devFilterTable.addCell(cell3);
                devFilterTable.addCell(cell4);
                devFilterTable.addCell(cell5);

                document.add(devFilterTable);
                document.add(getDummyTable());
            }
            ipdetMap = ipamutil.getIPV6SubnetSummaryDetails(request);

            int dataSize = 1;
            if (ipdetMap == null || ipdetMap.size() <= 0) {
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

                for (int i = 0; i < IPArray.length(); i++) {
                    JSONObject jsonObject = IPArray.getJSONObject(i);
                    if (jsonObject != null) {
                        ArrayList keyList = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get(reportName));
                        // ROWS
                        ArrayList rowList = new ArrayList();
                        rowList.add(jsonObject.getString("addressprefix") + "/" + jsonObject.getString("prefixlen"));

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
                document.add(getDummyTable());
                String nodatamessage = dataSize == 0 ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getIPv6_Subnet_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }

    }
    /*
    This method will show the ipv6 Details
    */
    private void getIPv6_detailsView(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {
        String viewAs = request.getParameter("viewAs");
        PdfPTable devStatusTable = null;
        LinkedHashMap ipdetMap = new LinkedHashMap();
        IPAMAPIUtil ipamutil = new IPAMAPIUtil();

        try {
            ipdetMap = ipamutil.getIPV6Details(request);

            if (viewAs.equals("CSV")) {
                // HEADER
                generateCsvRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), responseOutputStream);

            }
            if (viewAs.equals("PDF")) {
                devStatusTable = getPdfPTable(8, 100, 0, 0, 1);
                int[] setW = {12, 7, 10, 10, 10, 10, 10, 10};
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);

                devStatusTable = generatePdfHeaderRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), devStatusTable);

                PdfPTable devFilterTable = null;
                devFilterTable = getPdfPTable(5, 100, 0, 0, 1);
                int[] setWidth = {10, 10, 10, 10, 10};
                devFilterTable.setWidths(setWidth);
                String status = "";
                if (IPAMAPIUtil.isNotNull(ipdetMap.get("report-status") + "")) {
                    status = I18nUtil.getMsg("opu.views.STATUS")+ ": " + ipdetMap.get("report-status");
                }
                String vendor = "";
                if (IPAMAPIUtil.isNotNull(ipdetMap.get("report-vendor") + "")) {
                    vendor = I18nUtil.getMsg("opu.views.VENDOR_NAME")+ ": " + ipdetMap.get("report-vendor");
                }

                PdfPCell cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell3 = getPdfPCell(new Phrase(status, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell4 = getPdfPCell(new Phrase(vendor, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                String group = ipamutil.getv6GroupName(request.getParameter("groupId"));
                PdfPCell cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.ipv6.PREFIX_NAME") + ": " + group, filterFont), Color.WHITE, Color.WHITE, 0, 0);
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
            if (ipdetMap == null || ipdetMap.size() <= 0) {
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

                for (int i = 0; i < IPArray.length(); i++) {
                    JSONObject jsonObject = IPArray.getJSONObject(i);
                    if (jsonObject != null) {
                        ArrayList keyList = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get(reportName));
                        // ROWS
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
                document.add(getDummyTable());
                String nodatamessage = dataSize == 0 ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getIPv6_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }

    }
    
    	
    /*
    This method will show the Ipv6 History details
    */
    private void getIPv6_History_detailsView(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {
        String viewAs = request.getParameter("viewAs");
        PdfPTable devStatusTable = null;
        LinkedHashMap ipdetMap = new LinkedHashMap();
        IPAMAPIUtil ipamutil = new IPAMAPIUtil();

        try {
            ipdetMap = ipamutil.getIPV6History(request);

            if (viewAs.equals("CSV")) {
                generateCsvRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), responseOutputStream);

            }
            if (viewAs.equals("PDF")) {
                devStatusTable = getPdfPTable(6, 100, 0, 0, 1);
                int[] setW = {10, 15, 10, 10, 8, 8};
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);

                devStatusTable = generatePdfHeaderRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), devStatusTable);

                PdfPTable devFilterTable = null;
                devFilterTable = getPdfPTable(5, 100, 0, 0, 1);
                int[] setWidth = {10, 10, 10, 10, 10};
                devFilterTable.setWidths(setWidth);

                String changesin = "";
                if (IPAMAPIUtil.isNotNull(ipdetMap.get("report-changesin") + "")) {
                    changesin = I18nUtil.getMsg("opu.views.CHANGES_IN") + ": " + ipdetMap.get("report-changesin");
                }

                String createdtime = "";
                if (IPAMAPIUtil.isNotNull(ipdetMap.get("report-createdtime") + "")) {
                    createdtime = I18nUtil.getMsg("opu.views.CREATED_TIME") + ": " + ipdetMap.get("report-createdtime");
                }

                PdfPCell cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell3 = getPdfPCell(new Phrase(changesin, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell4 = getPdfPCell(new Phrase(createdtime, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                String group = ipamutil.getv6GroupName(request.getParameter("groupId"));
                PdfPCell cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.ipv6.PREFIX_NAME") + ": " + group, filterFont), Color.WHITE, Color.WHITE, 0, 0);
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
            if (ipdetMap == null || ipdetMap.size() <= 0) {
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
                document.add(getDummyTable());
                String nodatamessage = dataSize == 0 ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getIPv6_History_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }

    }

}
