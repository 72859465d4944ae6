package com.adventnet.netutils.api.reports;
import com.adventnet.netutils.fw.InternalAction;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

public class ReportsAPIUtil {

    private static Logger logger = Logger.getLogger("OpUtilsAPI");

    private Color repborder = new Color(0x84acd4);

    private void getTableData(HttpServletRequest request, Document document, OutputStream responseOutputStream, String repname) {
        request.getParameter("viewAs");

        PdfPTable devStatusTable = null;
        
        InternalAction ia = new InternalAction();
        try {
           org.json.JSONObject ipdetMap =  ia.getTableDataCount();
            if (ipdetMap != null) {
                Iterator it = ipdetMap.keys();
                org.json.JSONArray IPArray = new org.json.JSONArray();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    if (key.equals("spm") || key.equals("ipam") || key.equals("alert") || key.equals("bwm")) {
                        String headerData1 = I18nUtil.getMsg("jsp.commonstr.TableName");
                        String headerData2 = I18nUtil.getMsg("jsp.commonstr.TotalCount");
                        ArrayList headerList = new ArrayList();
                        headerList.add(headerData1);
                        headerList.add(headerData2);

                        devStatusTable = getPdfPTable(2, 100, 0, 0, 1);
                        int setW[] =
                        {
                            15, 15
                        };

                        devStatusTable.setWidths(setW);
                        devStatusTable.getDefaultCell().setBorderColor(repborder);

                        devStatusTable = generatePdfHeaderRow(headerList, devStatusTable);
                        IPArray = ipdetMap.getJSONArray(key);
                        ArrayList row = new ArrayList();
                        for (int i = 0; i < IPArray.length(); i++) {
                            JSONObject jsonObject = IPArray.getJSONObject(i);
                            if (jsonObject != null) {
                                row.add(jsonObject.get("TableName".toString()).toString()); 
                                row.add(jsonObject.get("TotalCount".toString()).toString()); 
                            }
                        }
                        
                        devStatusTable = generatePdfRow(row, devStatusTable); 
                        document.add(devStatusTable);
                        document.add(getDummyTable()); 
                    }else if (key.equals("ipamsummary") || key.equals("spmsummary")) {
                       String headerDatai2 = I18nUtil.getMsg("jsp.commonstr.Total");
                       String headerDatai3 = I18nUtil.getMsg("jsp.commonstr.Transient");
                       String headerDatai4 = I18nUtil.getMsg("jsp.commonstr.Available");
                       String headerDatai5 = I18nUtil.getMsg("jsp.commonstr.Used");
                       ArrayList headerList1 = new ArrayList();
                       headerList1.add(headerDatai2);
                       headerList1.add(headerDatai3);
                       headerList1.add(headerDatai4);
                       headerList1.add(headerDatai5);

                       devStatusTable = getPdfPTable(4, 100, 0, 0, 1);
                       int setW[] =
                       {
                           8, 8, 8, 8
                       };

                       devStatusTable.setWidths(setW);
                       devStatusTable.getDefaultCell().setBorderColor(repborder);

                       devStatusTable = generatePdfHeaderRow(headerList1, devStatusTable);
                       IPArray = ipdetMap.getJSONArray(key);
                       ArrayList row = new ArrayList();
                       for (int i = 0; i < IPArray.length(); i++) {
                           JSONObject jsonObject = IPArray.getJSONObject(i);
                           if (jsonObject != null) {
                               row.add(jsonObject.get("total".toString()).toString());
                               row.add(jsonObject.get("transient1".toString()).toString());
                               row.add(jsonObject.get("available".toString()).toString()); 
                               row.add(jsonObject.get("used".toString()).toString());
                           }
                       }

                       devStatusTable = generatePdfRow(row, devStatusTable); 
                       document.add(devStatusTable);
                       document.add(getDummyTable());
                    }

                }
            }

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getIPAM_SubnetView() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }


    private ArrayList getChoosedColumns(ArrayList visibleColumns, ArrayList headerAttributesList, String headerData[], int widthSizes[], int width[]) {
        Integer index = null;
        ArrayList visibleHeaders = new ArrayList();
        try {
            if (!visibleColumns.isEmpty() && !headerAttributesList.isEmpty() && !headerData.equals("") && headerData != null) {
                for (int i = 0; i < visibleColumns.size(); i++) {
                    if (headerAttributesList.contains(visibleColumns.get(i))) {
                        index = headerAttributesList.indexOf(visibleColumns.get(i));
                        width[i] = widthSizes[index];
                        visibleHeaders.add(headerData[index]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return visibleHeaders;
    }

    private ArrayList getVisibleRowData(ArrayList visibleColumns, ArrayList rowAttributesList, String rowData[]) {

        Integer index = null;
        ArrayList visibleRows = new ArrayList();
        try {
            if (!visibleColumns.isEmpty() && !rowAttributesList.isEmpty() && !rowData.equals("") && rowData != null) {
                for (int i = 0; i < visibleColumns.size(); i++) {
                    if (rowAttributesList.contains(visibleColumns.get(i))) {
                        index = rowAttributesList.indexOf(visibleColumns.get(i));
                        visibleRows.add(rowData[index]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return visibleRows;
    }

}
