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
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReportsAPIUtil {

    private static Logger logger = Logger.getLogger("OpUtilsAPI");

    private Color repborder = new Color(0x84ACD4);
    private Font filterFont = new Font(font, 9, Font.BOLD, new Color(0x1C1668));

    private void getIP_Address_detailsView(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {
        String viewAs = request.getParameter("viewAs");
        PdfPTable devStatusTable = null;
        IPAMAPIUtil ipamutil = new IPAMAPIUtil();
        try {
            ArrayList cusColList = IPAMAPIUtil.getCustomColumnList("IPAMIPLevelCustomField");
            ArrayList columnlistHeader = new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName));
            if (cusColList != null && cusColList.size() > 0) { //checks column list is empty or not
                cusColList = (ArrayList) cusColList.get(0);
                columnlistHeader.addAll(cusColList);
            }
            HashMap gridColDetails = getGridColumnChoosers(request);
            boolean ipaddrCol = false;
            boolean macaddrCol = false;
            boolean statusCol = false;
            if (viewAs.equals("CSV")) {
                if (gridColDetails != null && !gridColDetails.isEmpty()) {
                    JSONArray jsonArr = (JSONArray) gridColDetails.get("OpUtils_IPs");
                    if (jsonArr.length() > 0) {
                        ArrayList<String> headerList = new ArrayList<>();
                        for (int j = 0; j < jsonArr.length(); j++) {
                            if (jsonArr.getString(j).equals("ip-address")) {
                                ipaddrCol = true;
                            }
                            if (jsonArr.getString(j).equals("mac-address")) {
                                macaddrCol = true;
                            }
                            if (jsonArr.getString(j).equals("status")) {
                                statusCol = true;
                            }
                            JSONObject val = ReportsAPIConstants.IPS_COLUMN_DETAILS.get(jsonArr.getString(j));
                            String valueToAdd = val == null ? jsonArr.getString(j) : val.getString("title");
                            headerList.add(valueToAdd);
                        }
                        int indx = 0;
                        if (!ipaddrCol) {
                            headerList.add(indx++, I18nUtil.getMsg("opu.views.IP_ADDRESS"));
                        }
                        if (!macaddrCol) {
                            headerList.add(indx++, I18nUtil.getMsg("opu.views.MAC_ADDRESS"));
                        }
                        if (!statusCol) {
                            headerList.add(indx++, I18nUtil.getMsg("opu.views.STATUS"));
                        }
                        if (headerList.contains("ad-domain-name")) {
                            int index = headerList.indexOf("ad-domain-name");
                            String adDomainName = I18nUtil.getMsg("opu.views.AD_DOMAIN");
                            headerList.set(index, adDomainName);
                        }
                        generateCsvRow(headerList, responseOutputStream);
                    } else {
                        generateCsvRow(columnlistHeader, responseOutputStream);
                    }
                } else {
                    generateCsvRow(columnlistHeader, responseOutputStream);
                }
            }
            if (viewAs.equals("PDF")) {
                if (gridColDetails != null && !gridColDetails.isEmpty()) {
                    JSONArray jsonArr = (JSONArray) gridColDetails.get("OpUtils_IPs");
                    if (jsonArr.length() > 0) {
                        ArrayList<String> headerList = new ArrayList<>();
                        List<Integer> setWList = new ArrayList();
                        for (int j = 0; j < jsonArr.length(); j++) {
                            if (jsonArr.getString(j).equals("ip-address")) {
                                ipaddrCol=true;
                            }
                            if (jsonArr.getString(j).equals("mac-address")) {
                                macaddrCol=true;
                            }
                            if (jsonArr.getString(j).equals("status")) {
                                statusCol=true;
                            }
                            JSONObject val = ReportsAPIConstants.IPS_COLUMN_DETAILS.get(jsonArr.getString(j));
                            String valueToAdd = val == null ? jsonArr.getString(j) : val.getString("title");
                            int columnWidth = val == null ? 10 : val.getInt("size");
                            setWList.add(columnWidth);
                            headerList.add(valueToAdd);
                        }
                        if (headerList.contains("ad-domain-name")) {
                            int index = headerList.indexOf("ad-domain-name");
                            String adDomainName = I18nUtil.getMsg("opu.views.AD_DOMAIN");
                            headerList.set(index, adDomainName);
                        }
                        int indx = 0;
                        if (!ipaddrCol) {
                            headerList.add(indx++, I18nUtil.getMsg("opu.views.IP_ADDRESS"));
                            setWList.add(indx - 1, 10);
                        }
                        if (!macaddrCol) {
                            headerList.add(indx++, I18nUtil.getMsg("opu.views.MAC_ADDRESS"));
                            setWList.add(indx - 1, 10);
                        }
                        if (!statusCol) {
                            headerList.add(indx++, I18nUtil.getMsg("opu.views.STATUS"));
                            setWList.add(indx - 1, 10);
                        }
                        devStatusTable = getPdfPTable(headerList.size(), 100, 0, 0, 1);
                        int[] setW = setWList.stream().mapToInt(Integer::intValue).toArray();
                        devStatusTable.setWidths(setW);
                        devStatusTable.getDefaultCell().setBorderColor(repborder);
                        generatePdfHeaderRow(headerList, devStatusTable);
                    }
                } else {
                    devStatusTable = getPdfPTable(columnlistHeader.size(), 100, 0, 0, 1);
                    int[] setW = new int[]{12, 14, 10, 10, 10, 16, 8, 12, 18, 12, 15, 11, 17, 12, 12, 20, 10, 10, 15, 20, 8, 12, 10, 15, 15, 8, 8, 8, 8, 8, 8, 12, 8, 15, 15, 10};
                    if (cusColList != null) {
                        setW = addCustomColumnWidths(setW, cusColList.size());
                    }
                    devStatusTable.setWidths(setW);
                    devStatusTable.getDefaultCell().setBorderColor(repborder);
                    devStatusTable = generatePdfHeaderRow(columnlistHeader, devStatusTable);
                }
                
                logger.log(Level.WARNING, "devFilterTable");
                PdfPTable devFilterTable = null;
                devFilterTable = getPdfPTable(5, 100, 0, 0, 1);
                int[] setWidth = new int[]{20, 20, 20, 20, 20};
                devFilterTable.setWidths(setWidth);
                String subnet = request.getParameter("subnetAddress");
                PdfPCell cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell3 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.SUBNET_ADDRESS") + ": " + subnet, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell4 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.common.ALL_IPS"), filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell5 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                devFilterTable.addCell(cell1);
                devFilterTable.addCell(cell2);
                if (!IPAMAPIUtil.isNotNull(subnet)) {
                    String groupId = request.getParameter("groupId");
                    if (IPAMAPIUtil.isNotNull(groupId) && groupId.contains("GROUP_")) {
                        String group = ipamutil.getGroupName(groupId);
                        String groupName = group;
                        if (IPAMAPIUtil.isNotNull(I18nUtil.getMsg(group))) {
                            groupName = I18nUtil.getMsg(group);
                        }
                        PdfPCell cell6 = getPdfPCell(new Phrase(I18nUtil.getMsg("GroupName") + ": " + groupName, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                        devFilterTable.addCell(cell6);
                    } else if (IPAMAPIUtil.isNotNull(groupId) && groupId.contains("SUPERNET_")) {
                        String supernet = ipamutil.getSupernetAddress(groupId);
                        PdfPCell cell6 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.audit.SUPERNET_ADDRESS") + ": " + supernet, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                        devFilterTable.addCell(cell6);
                    }
                } else {  
                    devFilterTable.addCell(cell3);
                }
                String filterBy = request.getParameter("filterBy");
                if(IPAMAPIUtil.isNotNull(filterBy)){
                	PdfPCell cell7 = getPdfPCell(new Phrase(ReportsAPIConstants.PARAMETERS_TO_NAMES_MAPPING[Integer.parseInt(filterBy)], filterFont), Color.WHITE, Color.WHITE, 0, 0);
                	devFilterTable.addCell(cell7);
                }else{
                	devFilterTable.addCell(cell4);
                }  
                devFilterTable.addCell(cell5);
                document.add(devFilterTable);
                document.add(getDummyTable());
            }
            logger.log(Level.WARNING, "ipdetMap");
            LinkedHashMap ipdetMap = ipamutil.getIPDetails(request);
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
                        LinkedHashMap ipamAlerts = ((LinkedHashMap) ipdetMap.get(key));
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
                        if (gridColDetails != null && !gridColDetails.isEmpty()) {
                            JSONArray jsonArr = (JSONArray) gridColDetails.get("OpUtils_IPs");
                            if (jsonArr.length() > 0) {
                                keyList = new ArrayList<>();
                                for (int j = 0; j < jsonArr.length(); j++) {
                                    keyList.add(jsonArr.getString(j));
                                }
                                int indx = 0;
                                if (!ipaddrCol) {
                                    keyList.add(indx++, "ip-address");
                                }
                                if (!macaddrCol) {
                                    keyList.add(indx++, "mac-address");
                                }
                                if (!statusCol) {
                                    keyList.add(indx++, "status");
                                }
                            }
                        } else if (cusColList != null && cusColList.size() > 0) { //checks column list is empty or not
                            keyList.addAll(cusColList);
                        }
                        ArrayList rowList = new ArrayList();
                        for (Object key : keyList) {
                            if (key.toString().equalsIgnoreCase("dhcp-reserved-status")) {
                                if (IPAMAPIUtil.isNotNull(jsonObject.get("dhcp-is-reserved").toString())) {
                                  if (jsonObject.get("dhcp-is-reserved").toString().equalsIgnoreCase("true")) {
                                    rowList.add(I18nUtil.getMsg("opu.views.RESERVED"));
                                  } else {
                                    rowList.add(I18nUtil.getMsg("opu.common.NOT_RESERVED"));
                                  }
                                } else {
                                    rowList.add("");
                                }
                            } else if (key.toString().equalsIgnoreCase("active-directory-name")) {
                                String adDomainName = jsonObject.get("ad-domain-name").toString();
                                if (IPAMAPIUtil.isNotNull(adDomainName)) {
                                  rowList.add(adDomainName);
                                } else {
                                    rowList.add("");
                                }
                            } else if (jsonObject.has(key.toString())) {
                                rowList.add(jsonObject.get(key.toString()).toString());
                            } else {
                                rowList.add("");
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
                document.add(getDummyTable());
                String nodatamessage = dataSize == 0 ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getIP_Address_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    private void getIP_History_detailsView(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {
        String viewAs = request.getParameter("viewAs");
        PdfPTable devStatusTable = null;
        LinkedHashMap ipdetMap = new LinkedHashMap();
        IPAMAPIUtil ipamutil = new IPAMAPIUtil();
        String subnet = request.getParameter("subnetAddress");
        String subnetId = request.getParameter("subnetId");
        try {
            if (viewAs.equals("CSV")) {
                generateCsvRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), responseOutputStream);
            }
            if (viewAs.equals("PDF")) {
                devStatusTable = getPdfPTable(11, 100, 0, 0, 1);
                int[] setW = new int[]{9, 10, 10, 10, 8, 10, 8, 8, 8, 8, 8};
                devStatusTable.setWidths(setW);
                devStatusTable.getDefaultCell().setBorderColor(repborder);
                devStatusTable = generatePdfHeaderRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), devStatusTable);
                
                PdfPTable devFilterTable = null;
                devFilterTable = getPdfPTable(5, 100, 0, 0, 1);
                int[] setWidth = new int[]{20, 20, 20, 20, 20};
                devFilterTable.setWidths(setWidth);
                PdfPCell cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell3 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell4 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell6 = getPdfPCell(new Phrase(I18nUtil.getMsg("opu.views.SUBNET_ADDRESS") + ": " + subnet, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                if(!IPAMAPIUtil.isNotNull(subnet) && !IPAMAPIUtil.isNotNull(subnetId)){
                    String group = ipamutil.getGroupName(request.getParameter("groupId"));
                    String groupName = group;
                    if(IPAMAPIUtil.isNotNull(I18nUtil.getMsg(group))){
                        groupName = I18nUtil.getMsg(group);
                    }
                    PdfPCell cell5 = getPdfPCell(new Phrase(I18nUtil.getMsg("GroupName") + ": " + groupName, filterFont), Color.WHITE, Color.WHITE, 0, 0); 
                    devFilterTable.addCell(cell5);
                    cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
                } else {
                    devFilterTable.addCell(cell6);
                }
                cell6.setHorizontalAlignment(Element.ALIGN_RIGHT);
                devFilterTable.addCell(cell1);                
                devFilterTable.addCell(cell2);
                devFilterTable.addCell(cell3);
                devFilterTable.addCell(cell4);
                document.add(devFilterTable);
                document.add(getDummyTable());
            }
            if (IPAMAPIUtil.isNotNull(subnet) || IPAMAPIUtil.isNotNull(subnetId)) {
                ipdetMap = ipamutil.getIPAMHistory(request);
            } else {
                ipdetMap = ipamutil.getAllIPAMHistory(request);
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
                        LinkedHashMap ipamAlerts = ((LinkedHashMap) ipdetMap.get(key));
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
                document.add(getDummyTable());
                String nodatamessage = dataSize == 0 ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getIP_History_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

}
