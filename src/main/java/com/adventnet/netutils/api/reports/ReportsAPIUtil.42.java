package com.adventnet.netutils.api.reports;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.spm.SPMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.lowagie.text.Document;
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

    private void getSPM_Ports_detailsView(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {
        String viewAs = request.getParameter("viewAs");
        String severity = request.getParameter("severity");
        String groupId = request.getParameter("groupId");
        String switchIP = request.getParameter("switchIP");
        PdfPTable devStatusTable = null;
        LinkedHashMap portdetMap = new LinkedHashMap();
        SPMAPIUtil spmutil = new SPMAPIUtil();
        try {
            ArrayList cusColList = null;
            cusColList = IPAMAPIUtil.getCustomColumnList("SPMPortLevelCustomField");
            ArrayList columnlistHeader = new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName));
            if (cusColList != null && cusColList.size() > 0) {
                cusColList = (ArrayList) cusColList.get(0);
                columnlistHeader.addAll(cusColList);
            }

            String valueToAdd;
            int columnWidth;
            int j;
            int indx;

            JSONObject val = null;

            HashMap gridColDetails = getGridColumnChoosers(request);
            boolean ifIndexCol = false;
            boolean statusCol = false;
            request.setAttribute("isCallFromExport", "true");
            portdetMap = spmutil.getPortDetails(request);
            if (viewAs.equals("CSV")) {
                if (gridColDetails != null && !gridColDetails.isEmpty()) {
                    JSONArray jsonArr = (JSONArray) gridColDetails.get("OpUtils_SnapShot_Ports");
                    if (jsonArr.length() > 0) {
                        ArrayList<String> headerList = new ArrayList<String>();

                        for (j = 0; j < jsonArr.length(); j++) {

                            if (jsonArr.getString(j).equals("connected-port-ifindex")) {
                                ifIndexCol = true;
                            }
                            if (jsonArr.getString(j).equals("operational-status")) {
                                statusCol = true;
                            }
                            val = ReportsAPIConstants.PORTS_COLUMN_DETAILS.get(jsonArr.getString(j));
                            valueToAdd = val == null ? jsonArr.getString(j) : val.getString("title");
                            headerList.add(valueToAdd);
                        }
                        indx = 0;
                        if (!ifIndexCol) { //If IFIndex not included in default strangulation then we are adding the IFIndex Column if it's remaining 
                            headerList.add(indx++, I18nUtil.getMsg("opu.views.IFINDEX"));
                        }
                        if (!statusCol) //If status not included in default strangulation then we are adding the Status Column if it's remaining
                        { //This is because, We have to map the row list with column list
                            headerList.add(indx++, I18nUtil.getMsg("opu.views.STATUS"));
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

                    JSONArray jsonArr = (JSONArray) gridColDetails.get("OpUtils_SnapShot_Ports");
                    if (jsonArr.length() > 0) {
                        ArrayList<String> headerList = new ArrayList<String>();
                        List<Integer> setWList = new ArrayList<Integer>();
                        for (j = 0; j < jsonArr.length(); j++) {
                            if (jsonArr.getString(j).equals("connected-port-ifindex")) {
                                ifIndexCol = true;
                            }
                            if (jsonArr.getString(j).equals("operational-status")) {
                                statusCol = true;
                            }
                            val = ReportsAPIConstants.PORTS_COLUMN_DETAILS.get(jsonArr.getString(j));
                            valueToAdd = val == null ? jsonArr.getString(j) : val.getString("title");
                            columnWidth = val == null ? 10 : val.getInt("size");
                            setWList.add(columnWidth);
                            headerList.add(valueToAdd);
                        }
                        indx = 0;

                        if (!ifIndexCol) { //If IFIndex not included in default strangulation then we are adding the IFIndex Column if it's remaining 
                            headerList.add(indx++, I18nUtil.getMsg("opu.views.IFINDEX"));
                            setWList.add(indx - 1, 10);
                        }
                        if (!statusCol) //If status not included in default strangulation then we are adding the Status Column if it's remaining
                        { //This is because, We have to map the row list with column list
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
                    int[] setW = new int[]{10, 6, 10, 7, 10, 7, 13, 10, 10, 10, 8, 10, 8, 8, 8, 10, 8, 8, 8, 8, 8, 8};
                    if (cusColList != null) {
                        setW = addCustomColumnWidths(setW, cusColList.size());
                    }
                    devStatusTable.setWidths(setW);
                    devStatusTable.getDefaultCell().setBorderColor(repborder);
                    devStatusTable = generatePdfHeaderRow(columnlistHeader, devStatusTable);
                }
                PdfPTable devFilterTable = null;
                devFilterTable = getPdfPTable(5, 100, 0, 0, 1);
                int[] setWidth = new int[]{10, 10, 10, 10, 10};
                devFilterTable.setWidths(setWidth);
                severity = ReportsAPIConstants.SEVERITY_NAMES.get(severity);
                String name = "";
                if (IPAMAPIUtil.isNotNull(switchIP)) {
                    name = I18nUtil.getMsg("opu.spm.SWITCH_NAME_IP") + ": " + switchIP;
                }
                if (SPMAPIUtil.isNotNull(groupId)) {
                    name = I18nUtil.getMsg("opu.views.GROUP_NAME") + ": " + spmutil.getGroupName(groupId);
                }
                PdfPCell cell1 = getPdfPCell(new Phrase(name, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell3 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell4 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell5 = getPdfPCell(new Phrase(severity, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                cell5.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                devFilterTable.addCell(cell1);
                devFilterTable.addCell(cell2);
                devFilterTable.addCell(cell3);
                devFilterTable.addCell(cell4);
                devFilterTable.addCell(cell5);
                document.add(devFilterTable);
                document.add(getDummyTable());
            }

            int dataSize = 1;
            if (portdetMap == null || portdetMap.size() <= 0) {
                dataSize = 0;
            }

            JSONObject jsonObject;
            LinkedHashMap ipamAlerts;
            if (portdetMap != null) {
                // Collect each row map as a JSON object
                Iterator it = portdetMap.keySet().iterator();
                JSONArray IPArray = new JSONArray();
                while (it.hasNext()) {
                    Object key = it.next();
                    if (portdetMap.get(key) instanceof LinkedHashMap) {
                        ipamAlerts = (LinkedHashMap) portdetMap.get(key);
                        jsonObject = createJsonObject(ipamAlerts);
                        IPArray.put(jsonObject);
                    } else if ((portdetMap.get(key) instanceof String) || (portdetMap.get(key) instanceof JSONArray)) {
                        portdetMap.put(key.toString(), portdetMap.get(key));
                    }
                }
                for (int i = 0; i < IPArray.length(); i++) {
                    jsonObject = IPArray.getJSONObject(i);
                    if (jsonObject != null) {
                        ArrayList keyList = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get(reportName));

                        if (gridColDetails != null && !gridColDetails.isEmpty()) {
                            JSONArray jsonArr = (JSONArray) gridColDetails.get("OpUtils_SnapShot_Ports");
                            if (jsonArr.length() > 0) {
                                keyList = new ArrayList();
                                for (int j1 = 0; j1 < jsonArr.length(); j1++) {
                                    keyList.add(jsonArr.getString(j1));
                                }
                                indx = 0;
                                if (!ifIndexCol) { //If IFIndex not included in default strangulation then we are adding the IFIndex Column if it's remaining 
                                    keyList.add(indx++, "connected-port-ifindex");
                                }
                                if (!statusCol) //If status not included in default strangulation then we are adding the Status Column if it's remaining
                                { //This is because, We have to map the row list with column list
                                    keyList.add(indx++, "operational-status");
                                }
                            }
                        } else if (cusColList != null && cusColList.size() > 0) {
                            keyList.addAll(cusColList);
                        }
                        ArrayList rowList = new ArrayList();
                        for (Object key : keyList) {
                            if (jsonObject.isNull(key.toString()) || !IPAMAPIUtil.isNotNull(jsonObject.get(
                                    key.toString()).toString())) {
                                rowList.add("");
                            } else {
                                rowList.add(jsonObject.get(key.toString()).toString());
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
                String nodatamessage = (dataSize == 0) ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getSPM_Ports_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    private static int[] convertIntegers(List<Integer> integers) {
        int[] ret = new int[integers.size()];
        Iterator<Integer> iterator = integers.iterator();
        for (int i = 0; i < ret.length; i++) {
            ret[i] = iterator.next().intValue();
        }
        return ret;
    }

    private int[] addCustomColumnWidths(int[] setW, int cusColCount) {
        ArrayList<Integer> array_list = new ArrayList();

        for (int i = 0; i < setW.length; i++) {
            array_list.add(new Integer(setW[i]));
        }

        for (int i = 0; i < cusColCount; i++) {
            array_list.add(10);
        }

        setW = convertIntegers(array_list);
        return setW;
    }

    private void getSPM_Switch_detailsView(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {
        String viewAs = request.getParameter("viewAs");
        String groupId = request.getParameter("groupId");
        String switchIP = request.getParameter("switchIP");
        PdfPTable devStatusTable = null;
        LinkedHashMap portdetMap = new LinkedHashMap();
        SPMAPIUtil spmutil = new SPMAPIUtil();

        try {
            ArrayList cusColList = null;
            cusColList = IPAMAPIUtil.getCustomColumnList("SPMSwitchLevelCustomField");
            ArrayList columnlistHeader = new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName));
            if (cusColList != null && cusColList.size() > 0) {
                cusColList = (ArrayList) cusColList.get(0);
                columnlistHeader.addAll(cusColList);
            }

            String valueToAdd;
            int columnWidth;
            int j;
            boolean switchNameCol = false;
            boolean ipaddrCol = false;
            boolean dnsNameCol = false;
            JSONObject val = null;
            int indx;

            HashMap gridColDetails = getGridColumnChoosers(request);
            portdetMap = spmutil.getAllSwitchSummary(request);
            if (viewAs.equals("CSV")) {
                if (gridColDetails != null && !gridColDetails.isEmpty()) {
                    JSONArray jsonArr = (JSONArray) gridColDetails.get("OpUtils_Switches");
                    if (jsonArr.length() > 0) {
                        ArrayList<String> headerList = new ArrayList<String>();

                        for (j = 0; j < jsonArr.length(); j++) {

                            if (jsonArr.getString(j).equals("switch-name")) {
                                switchNameCol = true;
                            }
                            if (jsonArr.getString(j).equals("ip-address")) {
                                ipaddrCol = true;
                            }
                            if (jsonArr.getString(j).equals("ip-to-dns")) {
                                dnsNameCol = true;
                            }
                            val = ReportsAPIConstants.SWITCH_COLUMN_DETAILS.get(jsonArr.getString(j));
                            valueToAdd = val == null ? jsonArr.getString(j) : val.getString("title");
                            headerList.add(valueToAdd);
                        }
                        indx = 0;
                        if (!switchNameCol) { //If switchName not included in default strangulation then we are adding the switchName Column if it's remaining 
                            headerList.add(indx++, I18nUtil.getMsg("opu.spm.SWITCH_NAME_IP"));
                        }
                        if (!ipaddrCol) { //If ipaddress not included in default strangulation then we are adding the ipaddress Column if it's remaining
                            headerList.add(indx++, I18nUtil.getMsg("IPAddress"));
                        }
                        if (!dnsNameCol) { //If dnsName not included in default strangulation then we are adding the dnsname Column if it's remaining
                            headerList.add(indx++, I18nUtil.getMsg("opu.views.DNS_NAME"));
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
                    JSONArray jsonArr = (JSONArray) gridColDetails.get("OpUtils_Switches");
                    if (jsonArr.length() > 0) {
                        ArrayList<String> headerList = new ArrayList<String>();
                        List<Integer> setWList = new ArrayList<Integer>();
                        for (j = 0; j < jsonArr.length(); j++) {

                            if (jsonArr.getString(j).equals("switch-name")) {
                                switchNameCol = true;
                            }
                            if (jsonArr.getString(j).equals("ip-address")) {
                                ipaddrCol = true;
                            }
                            if (jsonArr.getString(j).equals("ip-to-dns")) {
                                dnsNameCol = true;
                            }
                            val = ReportsAPIConstants.SWITCH_COLUMN_DETAILS.get(jsonArr.getString(j));
                            valueToAdd = val == null ? jsonArr.getString(j) : val.getString("title");
                            columnWidth = val == null ? 10 : val.getInt("size");
                            setWList.add(columnWidth);
                            headerList.add(valueToAdd);
                        }
                        indx = 0;
                        if (!switchNameCol) { //If switchName not included in default strangulation then we are adding the switchName Column if it's remaining 
                            headerList.add(indx++, I18nUtil.getMsg("opu.spm.SWITCH_NAME_IP"));
                            setWList.add(indx - 1, 10);
                        }
                        if (!ipaddrCol) { //If ipaddress not included in default strangulation then we are adding the ipaddress Column if it's remaining
                            headerList.add(indx++, I18nUtil.getMsg("IPAddress"));
                            setWList.add(indx - 1, 10);
                        }
                        if (!dnsNameCol) { //If dnsName not included in default strangulation then we are adding the dnsname Column if it's remaining
                            headerList.add(indx++, I18nUtil.getMsg("opu.views.DNS_NAME"));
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
                    int[] setW = new int[]{10, 10, 10, 6, 6, 6, 6, 10, 10, 10, 10, 8, 10, 10, 10, 10};
                    if (cusColList != null) {
                        setW = addCustomColumnWidths(setW, cusColList.size());
                    }
                    devStatusTable.setWidths(setW);
                    devStatusTable.getDefaultCell().setBorderColor(repborder);
                    devStatusTable = generatePdfHeaderRow(columnlistHeader, devStatusTable);
                }
                PdfPTable devFilterTable = null;
                devFilterTable = getPdfPTable(5, 100, 0, 0, 1);
                int[] setWidth = new int[]{10, 10, 10, 10, 10};
                devFilterTable.setWidths(setWidth);
                String name = "";
                if (IPAMAPIUtil.isNotNull(switchIP)) {
                    name = I18nUtil.getMsg("opu.spm.SWITCH_NAME_IP") + ": " + switchIP;
                }
                if (SPMAPIUtil.isNotNull(groupId)) {
                    name = I18nUtil.getMsg("opu.views.GROUP_NAME") + ": " + spmutil.getGroupName(groupId);
                }
                PdfPCell cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell3 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell4 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0, 0);
                PdfPCell cell5 = getPdfPCell(new Phrase(name, filterFont), Color.WHITE, Color.WHITE, 0, 0);
                cell5.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
                devFilterTable.addCell(cell1);
                devFilterTable.addCell(cell2);
                devFilterTable.addCell(cell3);
                devFilterTable.addCell(cell4);
                devFilterTable.addCell(cell5);
                document.add(devFilterTable);
                document.add(getDummyTable());
            }

            int dataSize = 1;
            if (portdetMap == null || portdetMap.size() <= 0) {
                dataSize = 0;
            }
            JSONObject jsonObject;
            LinkedHashMap ipamAlerts;
            if (portdetMap != null) {
                // Collect each row map as a JSON object
                Iterator it = portdetMap.keySet().iterator();
                JSONArray IPArray = new JSONArray();
                while (it.hasNext()) {
                    Object key = it.next();
                    if (portdetMap.get(key) instanceof LinkedHashMap) {
                        ipamAlerts = (LinkedHashMap) portdetMap.get(key);
                        jsonObject = createJsonObject(ipamAlerts);
                        IPArray.put(jsonObject);
                    } else if ((portdetMap.get(key) instanceof String) || (portdetMap.get(key) instanceof JSONArray)) {
                        portdetMap.put(key.toString(), portdetMap.get(key));
                    }
                }
                for (int i = 0; i < IPArray.length(); i++) {
                    jsonObject = IPArray.getJSONObject(i);
                    if (jsonObject != null) {
                        ArrayList keyList = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get(reportName));

                        if (gridColDetails != null && !gridColDetails.isEmpty()) {
                            JSONArray jsonArr = (JSONArray) gridColDetails.get("OpUtils_Switches");
                            if (jsonArr.length() > 0) {
                                keyList = new ArrayList();
                                for (int j1 = 0; j1 < jsonArr.length(); j1++) {
                                    String keyName = jsonArr.getString(j1).equalsIgnoreCase("usedPercentage") ? "port-usage" : jsonArr.getString(j1);//Used to map the keys from strangulation
                                    keyList.add(keyName);
                                }
                                indx = 0;
                                if (!switchNameCol) { //If switch details not included in default strangulation then we are adding the details Column if it's remaining 
                                    keyList.add(indx++, "switch-name");
                                }
                                if (!ipaddrCol) //If ipaddress details not included in default strangulation then we are adding the details Column if it's remaining 
                                { //This is because, We have to map the row list with column list
                                    keyList.add(indx++, "ip-address");
                                }
                                if (!dnsNameCol) //If dnsName details not included in default strangulation then we are adding the details Column if it's remaining 
                                { //This is because, We have to map the row list with column list
                                    keyList.add(indx++, "ip-to-dns");
                                }
                            }
                        } else if (cusColList != null && cusColList.size() > 0) {
                            keyList.addAll(cusColList);
                        }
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
                String nodatamessage = (dataSize == 0) ? I18nUtil.getMsg("Nodata") : "";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getSPM_Ports_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }
}
