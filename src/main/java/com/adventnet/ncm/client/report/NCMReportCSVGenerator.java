/*
 * Exports report data to a servlet response or a given stream, either as CSV or as an XLSX
 * workbook. generateCSV builds a download file name and chooses the header columns for the kind of
 * report. It then either hands FV reports to NCMReportsQueryUtil, or builds one or more workbook
 * sheets, or writes CSV text through generateHeader and generateRows. The header Vector does
 * double duty in the CSV and single-sheet paths: it is both the first row written and the set of
 * keys used to read each row map, so its order fixes the column order.
 */
package com.adventnet.ncm.client.report;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.util.NCMReportsQueryUtil;
import com.adventnet.nms.util.NmsUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  Exports report data in csv or xlsx format.
 */

public class NCMReportCSVGenerator {

    private static Logger logger = Logger
        .getLogger(NCMReportCSVGenerator.class.getName());

    /**
     * this method will be called to export the report data in csv or xlsx format.
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @param os OutputStream
     * @param reportDetailsMap HashMap
     */
    public void generateCSV(HttpServletRequest request,
        HttpServletResponse response, OutputStream os,
        HashMap reportDetailsMap) throws Exception {

        final String viewName = request
            .getParameter("CUSTOMIZE_DATA_VIEWNAME");
        // Defaults to csv when no exportType is sent, and is lowercased so values such as "XLSX"
        // match the switch cases and the later equals checks.
        String exportType = "csv";
        if (request.getParameter("exportType") != null) {
            exportType = request.getParameter("exportType");
        }
        exportType = exportType.toLowerCase();
        // The pattern separates fields with underscores only, so the timestamp adds no spaces or
        // colons to the file name; a report named "Device Report" becomes "Device_Report_"
        // followed by the timestamp and the extension.
        SimpleDateFormat df = new SimpleDateFormat("MMM_d_H_mm_ss");
        String fname =
            NCMReportsQueryUtil.getInstance().getFileNameForReport(viewName);
        exportType = exportType.toLowerCase();
        String file_on_server = null;
        switch (exportType) {
            case "csv":
                file_on_server =
                    fname.replace(" ", "_") + "_" + df.format(new Date())
                        + ".csv";
                break;
            case "xlsx":
                file_on_server =
                    fname.replace(" ", "_") + "_" + df.format(new Date())
                        + ".xlsx";
                break;
        }
        // The generated name is URL-encoded as UTF-8 before use; a non-empty FileName request
        // parameter replaces it below and is used as given.
        file_on_server = URLEncoder.encode(file_on_server, "UTF-8");
        logger.log(Level.ALL, "CSV REPORt for --->" + viewName);
        Vector tableData = new Vector();
        Vector headerData = new Vector();
        Vector tableVector = new Vector();
        NCMReportCSVUtil csvUtil = NCMReportCSVUtil.getInstance();
        String fileName = request.getParameter("FileName");
        if (fileName == null || fileName.length() < 1) {
            fileName = file_on_server;
        }
        // When response is null, as in the three-argument overload, the caller's stream is written
        // to and no headers are set; otherwise the passed stream is replaced by the response
        // stream after the download headers are set.
        if (response != null) {
            response.setHeader("Pragma", "public");
            response.setHeader("Cache-Control", "max-age=0");
            response.setHeader("Content-Disposition", "attachment; filename="
                + fileName);
            os = response.getOutputStream();
        }
        try {
            // With no view name nothing is written, although the response headers have already
            // been set.
            if (viewName != null) {
                ArrayList columnsList = null;
                // Only a REPORT_TYPE of "network_report" takes the header from the
                // CUSTOMREPORTS_COLUMNSMAP entry; any other or absent type uses the
                // required-column aliases.
                boolean isHardwareCustomReports = (reportDetailsMap != null
                    && reportDetailsMap.get("REPORT_TYPE") != null && reportDetailsMap
                    .get("REPORT_TYPE").equals("network_report")) ? true : false;
                // The credentials view has its own fixed header, and this check runs before the
                // report-type check, so it wins even for a network_report.
                if (viewName.equals("DeviceCredentialsReport_RTab")) {
                    headerData = csvUtil.getDeviceCredentialsHeaderData();
                }

                else  if (!isHardwareCustomReports) {
                       columnsList = csvUtil.getRequiredColumns(viewName, reportDetailsMap);
                       headerData =  csvUtil.getColumnDetail(columnsList, "ColumnAlias");

                 }
                else
                {
               	        HashMap customReportsColumnsMap=(HashMap)reportDetailsMap.get("CUSTOMREPORTS_COLUMNSMAP");
               	        headerData=getCustomReportsHeaderData(customReportsColumnsMap);
                }

                // FV reports ignore the header built above and stream their own output; a missing
                // or non-numeric CREATED_LOGIN_ID throws NumberFormatException, which the catch
                // below logs and rethrows.
                if (NCMReportsQueryUtil.isFvReport(viewName)) {
                    Criteria resCri = null;
                    if (reportDetailsMap.get("RES_CRITERIA") != null) {
                        resCri = (Criteria) reportDetailsMap.get("RES_CRITERIA");
                    }
                    NCMReportsQueryUtil.getInstance().exportFvReports(viewName,
                        exportType, request, os,
                        Long.valueOf(request.getParameter("CREATED_LOGIN_ID")),
                        resCri);
                } else if (exportType.equals("xlsx")) {
                    // Views that take this branch get one sheet per key of rowMap, and each
                    // sheet's header is looked up in columnAlias under the same sheet name.
                    if (NCMReportsQueryUtil.isXlsSupportOld(viewName)) {
                        NCMXSSFWorkBook work_book = new NCMXSSFWorkBook();
                        Map columnSheets =
                            NCMReportXLSUtil.getInstance()
                                .getSheetsAndColumnHeaders(viewName,
                                    reportDetailsMap);
                        Map columnAlias =
                            NCMReportXLSUtil.getInstance().getColumnAlias(
                                columnSheets);
                        LinkedHashMap rowMap =
                            NCMReportXLSUtil.getInstance()
                                .fetchRowValues(viewName, reportDetailsMap);
                        Iterator iter = rowMap.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry<String, Vector> entry =
                                (Map.Entry<String, Vector>) iter.next();
                            String sheetName = entry.getKey();
                            Vector rowValues = entry.getValue();
                            Vector sheetHeaders =
                                (Vector) columnAlias.get(sheetName);
                            work_book.addSheet(sheetName, sheetHeaders,
                                NCMReportsQueryUtil
                                    .getXlsSheetHeaders(sheetHeaders),
                                rowValues);
                        }
                        work_book.writeToStream(os, false);
                    } else {
                        // All other xlsx exports put the CSV query rows into a single sheet named
                        // from the report file name, reusing the headerData chosen above.
                        tableData =
                            csvUtil.getSelectQueryForCSV(viewName,
                                reportDetailsMap);
                        NCMXSSFWorkBook work_book = new NCMXSSFWorkBook();
                        work_book.addSheet(NCMReportXLSUtil.getSheetName(fname),
                            headerData,
                            NCMReportsQueryUtil.getXlsSheetHeaders(headerData),
                            tableData);
                        work_book.writeToStream(os, false);
                    }
                } else {
                    tableData =
                        csvUtil.getSelectQueryForCSV(viewName, reportDetailsMap);
                    // The header line must be written first because generateRows only writes data
                    // lines.
                    generateHeader(headerData, os);
                    generateRows(tableData, headerData, os);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "EXCEPTION in generating csv report", e);
            e.printStackTrace();
            throw e;
        } finally {
            // Only xlsx output is flushed and closed here, and the CSV stream is left open.
            // Exceptions from closing are dropped so they cannot hide an exception already being
            // thrown from the try block.
            try {
                if (os != null && exportType.equals("xlsx")) {
                    os.flush();
                    os.close();
                }
            }

            catch (Exception e) {
            }
        }
    }

	/**
	 * Writes straight to the given stream without touching any HTTP response.
	 */
	public void generateCSV(HttpServletRequest request, OutputStream os, HashMap reportDetailsMap) throws Exception {
		generateCSV(request, null, os, reportDetailsMap);
	}

    /**
     * This method generates CSV header by iterating over given Vector and
     * writes to the given OutputStream
     *
     * @param header Vector
     * @param os OutputStream
     */
    private void generateHeader(Vector header, OutputStream os)
        throws IOException {
        // Joins the column names with commas and ends the line after the last one; a null header
        // writes nothing, and an empty one writes an empty string.
        StringBuilder sb = new StringBuilder();
        if (header != null) {
            for (int i = 0; i < header.size(); i++) {
                String columnName = (String) header.get(i);
                sb.append(columnName);
                if (i != header.size() - 1) {
                    sb.append(",");
                } else {
                    sb.append("\n");
                }
            }
            writeData(os, sb.toString());
        }
    }

    /**
     * this method generates the record data by iterating over the given Vector
     * and writes to the given OutputStream
     *
     * @param tableData Vector
     * @param headerData Vector
     * @param os OutputStream
     */
    private void generateRows(Vector tableData, Vector headerData,
        OutputStream os) throws IOException {
        // Each row is a HashMap keyed by the header names, so a header name with no matching key
        // is treated the same as a null value.
        int headerLength = headerData.size();
        if (tableData != null && tableData.size() > 0) {
            for (int i = 0; i < tableData.size(); i++) {
                StringBuilder sb = new StringBuilder();
                HashMap rowData = (HashMap) tableData.elementAt(i);
                for (int j = 0; j < headerLength; j++) {
                    Object value = rowData.get(headerData.get(j));
                    // For a null value, "[NA]" is appended here and then the else branch appends
                    // an empty string, so the cell reads [NA].
                    if (value == null) {
                        sb.append("[NA]");
                    }
                    // Worked example: the value He said "hi", ok first becomes He said ""hi"", ok
                    // and is then wrapped in quotes because it contains a comma and quotes, giving
                    // "He said ""hi"", ok".
                    if(value instanceof String){
                    	//Escaping quotes by doubling them
                        if(  ((String)value).indexOf("\"") != -1) {
                        value = ((String)value).replace("\"", "\"\"");
                        }
                        
                    	// Quote values containing commas, quotes or newlines
                        if( ((String)value).indexOf(",") != -1 || ((String)value).indexOf("\n") != -1 || ((String)value).indexOf("\"") != -1) {                      
                        	value = "\""+(String)value+"\"" ;
                        }
                        sb.append(value);   
                    }
                    else{          
                	// Non-String values are written with their toString form and are never quoted,
                	// so a comma inside one would shift the columns.
                	value = (value != null) ? value : "";
                    sb.append(value);
                    }                
                    if (j != headerLength - 1) {
                        sb.append(",");
                    }
                }
                // Every row ends with a newline, including the last, and each row is written as
                // soon as it is built rather than buffered for the whole table.
                sb.append("\n");
                writeData(os, sb.toString());
            }
        }
    }

    /**
     * This method writes the given String data to the given OutputStream
     *
     * @param os OutputStream
     * @param data String
     */
    private void writeData(OutputStream os, String data) throws IOException {
        // Output is UTF-8 bytes with no byte-order mark.
        os.write(data.getBytes("UTF-8"));
    }

	public void generateCSV(OutputStream os, Vector tableVector) {
		
	}


	 /**
	  * The first column is the text returned by NmsUtil.GetString for "ncm.acd.Hostname". The
	  * display names from every inner map are then flattened and sorted alphabetically, so the
	  * column order does not depend on the maps' iteration order.
	  */
	 private Vector getCustomReportsHeaderData(HashMap customReportsColumnsMap) throws Exception
	    {
	    	Vector vector=new Vector();
	    	vector.add(NmsUtil.GetString("ncm.acd.Hostname"));
	    	CustomReportUtil customReportUtil=CustomReportUtil.getInstance();
	    	ArrayList<String> columnsDisplayList=new ArrayList<String>();
	    	Iterator it=customReportsColumnsMap.values().iterator();
	    	while(it.hasNext())
	    	{
	    		HashMap map=(HashMap)it.next();
	    		// Only the inner maps' values, the display names, are collected; a name that
	    		// appears in two inner maps is added twice.
	    		columnsDisplayList.addAll(map.values());
	    	}
	    	Collections.sort(columnsDisplayList);
	    	vector.addAll(columnsDisplayList);
	    	return vector;
	    }

}
