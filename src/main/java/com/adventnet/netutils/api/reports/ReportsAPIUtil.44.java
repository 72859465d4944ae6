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

    private Color repborder = new Color(8694996);
    private Font filterFont = new Font(font, 9, Font.BOLD, new Color(1840744));

    private void getRogue_Reports_View(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {

        String viewAs = request.getParameter("viewAs");
        request.getParameter("rogueType");
        String columns = request.getParameter("columnChoosen");

        PdfPTable devStatusTable = null;

        List<String> colArr = new ArrayList();
        if (!IPAMAPIUtil.isNotNull(columns)) {
        } else {
            colArr.addAll(Arrays.asList(columns.split(",")));
        }

        int indx = 0;
        if (!colArr.contains("ip-address")) {
            colArr.add(indx++, "ip-address");
        }

        if (!colArr.contains("mac-address")) {
            colArr.add(indx++, "mac-address");
        }

        String col[] = colArr.toArray((new String[colArr.size()]));
        LinkedHashMap rogueDetailsMap = new LinkedHashMap();
        try {
            rogueDetailsMap = getRogueReportMap(request);

            if (viewAs.equals("CSV")) {
                if (!IPAMAPIUtil.isNotNull(columns)) {
                    generateCsvRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), responseOutputStream);
                } else {
                    if (col.length > 0) {
                        ArrayList headerList = new ArrayList();
                        for (String column : col) {
                            JSONObject val = ReportsAPIConstants.COLUMN_DETAILS.get(column);
                            if (val == null) {
                                headerList.add(column);
                            } else {
                                headerList.add(val.getString("title"));
                            }
                        }

                        generateCsvRow(headerList, responseOutputStream);
                    } else {
                        generateCsvRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), responseOutputStream);
                    }
                }
            }

            if (viewAs.equals("PDF")) {
                // Generate tables
                if (!IPAMAPIUtil.isNotNull(columns)) {
                    devStatusTable = getPdfPTable(17, 100, 0, 0, 1);
                    int[] setW = {12, 10, 10, 12, 10,10, 7, 10, 10, 10, 10, 10, 10, 15, 10, 10, 10};
                    devStatusTable.setWidths(setW);
                    devStatusTable.getDefaultCell().setBorderColor(repborder);
                    devStatusTable = generatePdfHeaderRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), devStatusTable);
                } else {
                    if (col.length > 0) {
                        devStatusTable = getPdfPTable(col.length, 100, 0, 0, 1);

                        ArrayList headerList = new ArrayList();
                        int i = 0;
                        int setW[] = new int[col.length];
                        for (String column : col) {
                            JSONObject val = ReportsAPIConstants.COLUMN_DETAILS.get(column);
                            if (val == null) {
                                headerList.add(column);
                                setW[i] = 10;
                            } else {
                                headerList.add(val.getString("title"));
                                setW[i] = val.getInt("size");
                            }
                            i++;
                        }

                        devStatusTable.setWidths(setW);
                        devStatusTable.getDefaultCell().setBorderColor(repborder);

                        generatePdfHeaderRow(headerList, devStatusTable);
                    }
                }

                PdfPTable devFilterTable = null;

                devFilterTable = getPdfPTable(5, 100, 0, 0, 1);
                int[] setWidth = {10, 10, 10, 10, 10};
                devFilterTable.setWidths(setWidth);
                PdfPCell cell1, cell2, cell3, cell4, cell5;
                cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                cell3 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                cell4 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                cell5 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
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
            if (rogueDetailsMap == null || rogueDetailsMap.size() <= 0) {
                dataSize=0;
}

            if (rogueDetailsMap != null) {

                Iterator it = rogueDetailsMap.keySet().iterator();
                JSONArray IPArray = new JSONArray();
                while (it.hasNext()) {
                    Object key = it.next();
                    if (rogueDetailsMap.get(key) instanceof LinkedHashMap) {
                        LinkedHashMap ipamAlerts = (LinkedHashMap) rogueDetailsMap.get(key);
                        JSONObject jsonObject = createJsonObject(ipamAlerts);

                        IPArray.put(jsonObject);
                    } else if (rogueDetailsMap.get(key) instanceof String || rogueDetailsMap.get(key) instanceof JSONArray) {
                        rogueDetailsMap.put(key.toString(), rogueDetailsMap.get(key));
                    }
                }
                for (int i = 0; i < IPArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) IPArray.getJSONObject(i);
                   
                    if (jsonObject != null) {
                        ArrayList keyList = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get(reportName));
                        if (IPAMAPIUtil.isNotNull(columns)) {
                            if (col.length > 0) {
                                keyList = new ArrayList(Arrays.asList(col));
                            }
                        }

                        ArrayList rowList = new ArrayList();
                        // Generate row
                        for (Object key : keyList) {
                            rowList.add(jsonObject.get(key.toString()).toString());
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
                String nodatamessage = dataSize==0 ? I18nUtil.getMsg("Nodata"):"";
                document.add(getBottomTable(nodatamessage));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getRogue_Reports_View() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

    private void getGuest_Reports_View(HttpServletRequest request, Document document, OutputStream responseOutputStream, String reportName) {

        String viewAs = request.getParameter("viewAs");
        request.getParameter("rogueType");

        PdfPTable devStatusTable = null;

        String columns = request.getParameter("columnChoosen");
        List<String> colArr = new ArrayList();
        if (!IPAMAPIUtil.isNotNull(columns)) {
        } else {
            colArr.addAll(Arrays.asList(columns.split(",")));
        }

        int indx = 0;
        if (!colArr.contains("ip-address")) {
            colArr.add(indx++, "ip-address");
        }

        if (!colArr.contains("mac-address")) {
            colArr.add(indx++, "mac-address");
        }

        String col[] = colArr.toArray((new String[colArr.size()]));

        LinkedHashMap rogueDetailsMap = new LinkedHashMap();
        try {
            rogueDetailsMap = getRogueReportMap(request);
            logger.log(Level.WARNING, "rogueDetailsMap occured in getSPM_Ports_detailsView() in IPAMAPIUtil.java ==>{0} ", rogueDetailsMap);

            if (viewAs.equals("CSV")) {
                if (!IPAMAPIUtil.isNotNull(columns)) {
                    generateCsvRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), responseOutputStream);
                } else {
                    if (col.length > 0) {
                        ArrayList headerList = new ArrayList();
                        for (String column : col) {
                            JSONObject val = ReportsAPIConstants.COLUMN_DETAILS.get(column);
                            if (val == null) {
                                headerList.add(column);
                            } else {
                                headerList.add(val.getString("title"));
                            }
                        }

                        generateCsvRow(headerList, responseOutputStream);
                    } else {
                        generateCsvRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get(reportName)), responseOutputStream);
                    }
                }
            }

            if (viewAs.equals("PDF")) {
                // Generate tables
                if (!IPAMAPIUtil.isNotNull(columns)) {
                    devStatusTable = getPdfPTable(13, 100, 0, 0, 1);
                    int[] setW = {10, 10, 13, 13, 13, 13,9, 10, 7, 10, 12, 10, 10};
                    devStatusTable.setWidths(setW);
                    devStatusTable.getDefaultCell().setBorderColor(repborder);
                    devStatusTable = generatePdfHeaderRow(new ArrayList(ReportsAPIConstants.REPORTS_HEADER.get("guest")), devStatusTable);
                } else {
                    if (col.length > 0) {
                        devStatusTable = getPdfPTable(col.length, 100, 0, 0, 1);

                        ArrayList headerList = new ArrayList();
                        int i = 0;
                        int setW[] = new int[col.length];
                        for (String column : col) {
                            JSONObject val = ReportsAPIConstants.COLUMN_DETAILS.get(column);
                            if (val == null) {
                                headerList.add(column);
                                setW[i] = 10;
                            } else {
                                headerList.add(val.getString("title"));
                                setW[i] = val.getInt("size");
                            }
                            i++;
                        }

                        devStatusTable.setWidths(setW);
                        devStatusTable.getDefaultCell().setBorderColor(repborder);

                        generatePdfHeaderRow(headerList, devStatusTable);
                    }
                }

                PdfPTable devFilterTable = null;

                devFilterTable = getPdfPTable(5, 100, 0, 0, 1);
                int[] setWidth = {10, 10, 10, 10, 10};
                devFilterTable.setWidths(setWidth);
                PdfPCell cell1, cell2, cell3, cell4, cell5;
                cell1 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                cell2 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                cell3 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                cell4 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
                cell5 = getPdfPCell(new Phrase("", filterFont), Color.WHITE, Color.WHITE, 0f, 0f);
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
            if (rogueDetailsMap == null || rogueDetailsMap.size() <= 0) {
                dataSize=0;
}

            if (rogueDetailsMap != null) {

                Iterator it = rogueDetailsMap.keySet().iterator();
                JSONArray IPArray = new JSONArray();
                while (it.hasNext()) {
                    Object key = it.next();
                    if (rogueDetailsMap.get(key) instanceof LinkedHashMap) {
                        LinkedHashMap ipamAlerts = (LinkedHashMap) rogueDetailsMap.get(key);
                        JSONObject jsonObject = createJsonObject(ipamAlerts);

                        IPArray.put(jsonObject);
                    } else if (rogueDetailsMap.get(key) instanceof String || rogueDetailsMap.get(key) instanceof JSONArray) {
                        rogueDetailsMap.put(key.toString(), rogueDetailsMap.get(key));
                    }
                }
                for (int i = 0; i < IPArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) IPArray.getJSONObject(i);
                    if (jsonObject != null) {
                        ArrayList keyList = new ArrayList(ReportsAPIConstants.REPORTS_ROW_LIST.get("guest"));
                        if (IPAMAPIUtil.isNotNull(columns)) {
                            if (col.length > 0) {
                                keyList = new ArrayList(Arrays.asList(col));
                            }
                        }

                        ArrayList rowList = new ArrayList();
                        // Generate row
                        for (Object key : keyList) {
                            rowList.add(jsonObject.get(key.toString()).toString());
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
                String nodatamessage = dataSize==0 ? I18nUtil.getMsg("Nodata"):"";

                document.add(getBottomTable(nodatamessage));
            }

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getSPM_Ports_detailsView() in IPAMAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }

}
