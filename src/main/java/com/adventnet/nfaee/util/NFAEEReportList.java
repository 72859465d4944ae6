/*
 * Holds two fixed lookup tables built in the constructor. reportFormat maps a format name, pdf or
 * csv, to its content settings, and classList maps an export request URI to its file-format
 * settings. The static lookups read these maps directly, so getInstance must run first. Each
 * construction rebuilds both maps.
 */
package com.adventnet.nfaee.util;

import java.util.HashMap;

public class NFAEEReportList {
    private static HashMap reportFormat = null;
    private static HashMap classList = null;
    private static NFAEEReportList clasList = null;

    public static NFAEEReportList getInstance() {
        if (clasList == null) {
            clasList = new NFAEEReportList();
        }
        return clasList;
    }

    public NFAEEReportList() {
        reportFormat = new HashMap();
        HashMap pdfContentInfo = new HashMap();
        pdfContentInfo.put("format", "pdf");
        pdfContentInfo.put("contentType", "download");
        pdfContentInfo.put("defaultName", "MyReport");
        reportFormat.put("pdf", pdfContentInfo);

        HashMap csvContentInfo = new HashMap();
        // Keys are case-sensitive: this entry uses Format and ContentType while the pdf entry uses
        // format and contentType, so readers must ask for the exact spelling.
        csvContentInfo.put("Format", "csv");
        csvContentInfo.put("ContentType", "force-download");
        csvContentInfo.put("defaultName", "MyReport");
        reportFormat.put("csv", csvContentInfo);

        classList = new HashMap();
        HashMap fileFormat = new HashMap();
        fileFormat.put("DefaultFormat", "pdf");
        fileFormat.put("DefaultFileName", "MyReport");
        fileFormat.put("contentType", "pdf");
        classList.put("/client/api/json/nfareports/getPDFReporteeReqTobillPDF", fileFormat);

        fileFormat = new HashMap();
        fileFormat.put("CheckParam","schFilePath");
        fileFormat.put("EndsWith","csv");
        fileFormat.put("EndsGenFormat","csv");
        fileFormat.put("EndsSetFileName","schFilePath");
        fileFormat.put("DefaultFormat", "pdf");
        fileFormat.put("DefaultFileName", "MyReport");
        classList.put("/client/api/json/nfareports/getPDFReport", fileFormat);

        fileFormat = new HashMap();
        fileFormat.put("DefaultFormat", "csv");
        fileFormat.put("CheckParam","schFilePath");
        fileFormat.put("EndsWith","csv");
        fileFormat.put("EndsGenFormat","csv");
        fileFormat.put("EndsSetFileName","schFilePath");
        fileFormat.put("SetFileNameParam","fname");
        classList.put("/client/api/json/nfareports/getCSVReport", fileFormat);
    }

    public void loadFileList() {
    }

    /**
     * Exact string match, so a URI with a query string or a trailing slash does not match.
     */
    public static boolean isExportReportURI(String uri) {
        return classList.containsKey(uri);
    }

    public static HashMap getReportFormat(String uri) {
        return (HashMap) classList.get(uri);
    }

    /**
     * Returns null for any format other than pdf and csv.
     */
    public static HashMap getFormatInfo(String format) {
        return (HashMap) reportFormat.get(format);
    }
}
