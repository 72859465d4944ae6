package com.adventnet.ncm.client.report;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.compliance.ComplianceClientUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil;
import com.adventnet.ncm.util.NCMReportsQueryUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is a Utility class for NCM Reports PDF
 */
public class NCMReportPdfUtil
{

    private Logger logger = Logger.getLogger(NCMReportPdfUtil.class.getName());

    public Color innerTableHeader = new Color(0x84acd4);
    public Color innerBody = new Color(13292508);
    public Font f0 = new Font(font, 9, Font.NORMAL, Color.black);
    public Font flt = new Font(font, 11, Font.BOLD, Color.WHITE);


    public String serverhome = System.getProperty("server.home");


    /**
     * This method is to return the Compliance Snapshot table, or a paragraph when no device counts are available
     *
     * @param document
     * @param request
     * @return
     * @throws Exception
     */
    private Object getPolicyComplianceReportGraph(Document document, HttpServletRequest request) throws Exception
    {
        long compliantCount = 0;
        long violationCount = 0;
        long dataNotAvailable = 0;
        String compliantStr = (String) request.getAttribute("COMPLIANT_DEVICE_COUNT");
        // The counts are read from request attributes; when the compliant count is missing, the
        // summary is first written into the request so the re-read below finds it.
        if (compliantStr == null) {
            ComplianceClientUtil.getInstance().setPolicyCountSummaryInReq(request);
        }
        compliantStr = (String) request.getAttribute("COMPLIANT_DEVICE_COUNT");
        // Each attribute is a String and is parsed with Long.valueOf, so a missing or non-numeric
        // value throws NumberFormatException out of this method.
        compliantCount = Long.valueOf(compliantStr);
        violationCount = Long.valueOf((String) request.getAttribute("VIOLATION_DEVICE_COUNT"));
        dataNotAvailable = Long.valueOf((String) request.getAttribute("DATANOTAVA_DEVICE_COUNT"));
        logger.log(Level.FINEST, "PolicyDataGraph : Compliant : " + compliantCount + " Violation : " + violationCount + " DataNotAvailable : " + dataNotAvailable);
        // Long sum narrowed to int for the pie chart total; the table only builds when the three
        // counts add up to more than zero, otherwise a plain paragraph comes back.
        int total = (int) (compliantCount + violationCount + dataNotAvailable);
        if (total > 0) {
            PdfPTable table = new PdfPTable(2);
            table.setWidths(new int[]{60, 40});
            table.getDefaultCell().setPadding(4.0f);
            table.setWidthPercentage(100);
            PdfPCell cell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ComplianceSnapshot"), flt), this.innerTableHeader, this.innerBody, 0.5f);
            cell.setColspan(2);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setPadding(4.0f);
            table.addCell(cell); // table header
            // Four columns per row: status icon, label, a ":" separator and the count, with widths
            // in the ratio 5:65:5:25.
            PdfPTable innerTable = new PdfPTable(4);
            innerTable.setWidths(new int[]{5, 65, 5, 25});
            Image imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/conflict_bg.gif");
            imgObj.scalePercent((float) 70);
            PdfPCell icell_1 = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), Color.WHITE, Color.WHITE, 0f);
            PdfPCell icell_2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.DevicesViolatingPolicy"), f0), Color.WHITE, Color.WHITE, 0f);
            PdfPCell icell_3 = getPdfPCell(new Phrase(":", f0), Color.WHITE, Color.WHITE, 0f);
            PdfPCell icell_4 = getPdfPCell(new Phrase(String.valueOf(violationCount), f0), Color.WHITE, Color.WHITE, 0f);
            innerTable.addCell(icell_1);
            innerTable.addCell(icell_2);
            innerTable.addCell(icell_3);
            innerTable.addCell(icell_4);
            imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/unchanged_bg.gif");
            imgObj.scalePercent((float) 70);
            icell_1 = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), Color.WHITE, Color.WHITE, 0f);
            icell_2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.DevicesCompliant"), f0), Color.WHITE, Color.WHITE, 0f);
            icell_3 = getPdfPCell(new Phrase(":", f0), Color.WHITE, Color.WHITE, 0f);
            icell_4 = getPdfPCell(new Phrase(String.valueOf(compliantCount), f0), Color.WHITE, Color.WHITE, 0f);
            innerTable.addCell(icell_1);
            innerTable.addCell(icell_2);
            innerTable.addCell(icell_3);
            innerTable.addCell(icell_4);
            imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/changed_bg.gif");
            imgObj.scalePercent((float) 70);
            icell_1 = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), Color.WHITE, Color.WHITE, 0f);
            icell_2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ComplianceData"), f0), Color.WHITE, Color.WHITE, 0f);
            icell_3 = getPdfPCell(new Phrase(":", f0), Color.WHITE, Color.WHITE, 0f);
            icell_4 = getPdfPCell(new Phrase(String.valueOf(dataNotAvailable), f0), Color.WHITE, Color.WHITE, 0f);
            innerTable.addCell(icell_1);
            innerTable.addCell(icell_2);
            innerTable.addCell(icell_3);
            innerTable.addCell(icell_4);
            // The inner table sits in the left 60% cell of the outer two-column table; its border
            // leaves out the right edge so it joins the pie chart cell beside it.
            cell = getPdfPCell(innerTable, Color.WHITE, this.innerBody, 0.5f);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setBorder(Rectangle.NO_BORDER | Rectangle.LEFT | Rectangle.BOTTOM);
            table.addCell(cell); // Inner table
            JSONArray jsonArr = new JSONArray();
            // Slices are added in the order compliant, violation, data not available, each with
            // its own RGB colour given as a decimal int.
            JSONObject compliantJsonObj = getChartData(NmsUtil.GetString("ncm.Util.GraphUtil.Compliant"), compliantCount, 6864465); // 0x68BE51
            JSONObject violationJsonObj = getChartData(NmsUtil.GetString("ncm.Util.GraphUtil.Violation"), violationCount, 16711680); // 0xFF0000
            JSONObject dataNAJsonObj = getChartData(NmsUtil.GetString("ncm.Util.GraphUtil.Data_Not_Available"), dataNotAvailable, 16758046); // 0xFFB51E
            jsonArr.put(compliantJsonObj);
            jsonArr.put(violationJsonObj);
            jsonArr.put(dataNAJsonObj);
            // Pie chart is drawn at 150 by 100 pixels against the same total that chose this
            // branch, then scaled to 70% like the icons.
            java.awt.Image img = createPieChartImage(jsonArr, (double) total, 150, 100);
            imgObj = Image.getInstance(img, Color.WHITE);
            imgObj.scalePercent((float) 70);
            Chunk chunk = new Chunk(imgObj, 0, 0);
            cell = getPdfPCell(new Phrase(chunk), Color.WHITE, this.innerBody, 0.5f);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            // Right and bottom borders only, matching the left cell's left and bottom so the pair
            // reads as one framed box.
            cell.setBorder(Rectangle.NO_BORDER | Rectangle.RIGHT | Rectangle.BOTTOM);
            table.addCell(cell);
            return table;
        } else
            return new Paragraph(NmsUtil.GetString("jsp.commonstr.ComplianceData"));
    }

    /**
     * This method writes the Firmware Vulnerability CVE Report into the given document.
     *
     * @param request
     * @param document
     * @param isInv
     * @param reportType
     */
    public void getFirmwareVulnerabilityCVEReport(HttpServletRequest request, Document document, boolean isInv, String reportType) throws BadElementException, Exception
    {
        String severity = request.getParameter("SEVERITY");
        Long loginID = getLoginId(request);
        Criteria criteria = RESTApiQueryUtil.getInstance().getCriFirmVulnDet(request, severity, loginID, false);
        Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginID);
        // Restricts results to resources the logged-in user may see; an empty resource map gives
        // an IN criteria over no values.
        Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), QueryConstants.IN);
        if (criteria == null) {
            criteria = resourceIdCri;
        } else {
            criteria = criteria.and(resourceIdCri);
        }
        Criteria timeCri = null;
        if (request.getParameter("TIME_DURATION") != null) {
            timeCri = NCMReportsQueryUtil.getFvTimeCriteria(request, "VULNERABLEDEVICES", "DISCOVERYTIME");
        }
        //Search String
        Criteria fvSearchCri = null;
        if (request.getParameter("fv_search_key") != null) {
            String fv_search_key = request.getParameter("fv_search_key");
            if (fv_search_key != null && !fv_search_key.equals("")) {
                fvSearchCri = new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"), fv_search_key, QueryConstants.CONTAINS, false);
            }
        }
        // Combines the base, time and CVE search criteria; time and search are null when their
        // request parameters are absent.
        criteria = RESTApiQueryUtil.getCriteria(criteria, timeCri, fvSearchCri);
        if (isInv) {
            // For inventory reports the report type comes from the "vulReportType" parameter
            // rather than the argument, so that parameter must be present or equalsIgnoreCase
            // below fails on null.
            reportType = request.getParameter("vulReportType");
        }
        // The match is case-insensitive; a type matching none of the three branches still gets
        // endPDFDoc with no start and no body.
        if (reportType.equalsIgnoreCase("vuln")) {
            startPDFDoc(document, request, NmsUtil.GetString("ncm.firmwarevulnerability.FirmwareVulnerabilityReport"));
            getFirmVulnReportforAllCve(document, criteria, isInv, loginID, timeCri);
        } else if (reportType.equalsIgnoreCase("ExposedDevices")) {
            startPDFDoc(document, request, NmsUtil.GetString("ncm.firmvuln.firmVulnDeviceReport"));
            if (isInv) {
                getFirmVulnExposedDevicesReport(document, criteria, loginID, timeCri);
            } else {
                // Non-inventory reports are narrowed further to the resources named in the
                // request, and their builders do not take the time criteria.
                criteria = criteria.and(getResourceCriteriaFromRequest(request, "VULNERABLEDEVICES", "RESOURCEID"));
                getFirmVulnExposedDevicesReport_report(document, criteria, loginID);
            }
        } else if (reportType.equalsIgnoreCase("VersionDist")) {
            startPDFDoc(document, request, NmsUtil.GetString("ncm.firmvuln.firmVulnVersionReport"));
            if (isInv) {
                getFirmVulnVersionReport(document, criteria, loginID, timeCri);
            } else {
                criteria = criteria.and(getResourceCriteriaFromRequest(request, "VULNERABLEDEVICES", "RESOURCEID"));
                getFirmVulnVersionReport_report(document, criteria, loginID);
            }
        }
        endPDFDoc(document, request);
    }

    public void getFvFixTrendReport(HttpServletRequest request, Document document) throws Exception
    {
        startPDFDoc(document, request, NmsUtil.GetString("jsp.report.FVFixTrendReport"));
        String cve = request.getParameter("CVEID");
        Criteria cveCriteria = null;
        Criteria timeCriteria = NCMReportsQueryUtil.getTimeCriteria(request, "NCMFVFixTrend", "DATE");
        // Without a CVEID parameter every CVE is included, limited only by the time criteria.
        if (cve != null) {
            cveCriteria = new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"), cve, QueryConstants.EQUAL, false);
        }
        // The returned instance is unused; getCriteria is called statically on the next line.
        RESTApiQueryUtil.getInstance();
        getFvFixTrend_report(document, RESTApiQueryUtil.getCriteria(cveCriteria, timeCriteria));
        endPDFDoc(document, request);
    }

    /**
     * Writes one header block per fix trend, followed by a table of the devices in that trend;
     * rows must arrive grouped by TREND_ID for this to hold.
     */
    private void getFvFixTrend_report(Document document, Criteria criteria)
    {
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("NCMFVFixTrend"));
            sq.addSelectColumn(new Column("NCMFVFixTrend", "TREND_ID"));
            sq.addSelectColumn(new Column("NCMFVFixTrend", "DATE"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"));
            sq.addSelectColumn(new Column("NCMFVFixTrend", "TOTAL_DEVICES_COUNT"));
            sq.addSelectColumn(new Column("NCMFVFixTrend", "FIXED_DEVICES_COUNT"));

            sq.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
            sq.addSelectColumn(new Column("NCMResource", "SERIES"));
            sq.addSelectColumn(new Column("NCMResource", "MODEL"));

            sq.addSelectColumn(new Column("NCMFVTrendInfo", "OSVERSION"));
            sq.addSelectColumn(new Column("NCMFVTrendInfo", "STATE"));

            Join join1 = new Join("NCMFVFixTrend", "NCMFVTrendInfo", new String[]{"TREND_ID"}, new String[]{"TREND_ID"}, Join.INNER_JOIN);
            sq.addJoin(join1);

            Join join2 = new Join("NCMFVFixTrend", "NCMFVVULNERABILITYDETAILS", new String[]{"VULID"}, new String[]{"VULID"}, Join.INNER_JOIN);
            sq.addJoin(join2);

            Join join3 = new Join("NCMFVTrendInfo", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.INNER_JOIN);
            sq.addJoin(join3);
            // Sorted by date and then CVE, both descending, so the newest trends come first; rows
            // of one trend share a date and CVE and so stay next to each other.
            sq.addSortColumn(new SortColumn(new Column("NCMFVFixTrend", "DATE"), false));
            sq.addSortColumn(new SortColumn(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"), false));

            // Applies the firmware vulnerability state filter to NCMFVTrendInfo before the
            // caller's criteria are set.
            NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq, "NCMFVTrendInfo");
            if (criteria != null) {
                sq.setCriteria(criteria);
            }
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            // -1 marks that no trend has been seen yet, and after the loop it marks an empty
            // result.
            Long prevTrendId = -1L;
            ArrayList<HashMap> subTableInfo = new ArrayList<>();
            while (ds.next()) {
                Long trendId = (Long) ds.getAsLong("TREND_ID");
                // A new TREND_ID closes the previous trend: its device rows are flushed before the
                // new trend's header is written.
                if (prevTrendId.equals(trendId) == false) {
                    if (prevTrendId != -1 && subTableInfo.isEmpty() == false) {
                        addFVTrendInfoTable(document, subTableInfo);
                        subTableInfo.clear();
                    }
                    // Date, CVE and counts are read only from the first row of each trend, since
                    // they belong to the trend and not to each device.
                    Timestamp date = (Timestamp) ds.getAsTimestamp("DATE");
                    String cve = (String) ds.getAsString("CVEID");
                    Long totalDeviceCount = (Long) ds.getAsLong("TOTAL_DEVICES_COUNT");
                    Long fixedDeviceCount = (Long) ds.getAsLong("FIXED_DEVICES_COUNT");
                    addHeaderTableForFVTrendData(document, date, cve, totalDeviceCount, fixedDeviceCount);
                    // Spacer between the trend header and its device table.
                    document.add(getDummyTable());
                    prevTrendId = trendId;
                }
                // One map per device row, keyed by column name, read later by addFVTrendInfoTable.
                HashMap subTableMap = new HashMap();
                String resName = ds.getAsString("RESOURCENAME");
                String series = ds.getAsString("SERIES");
                String model = ds.getAsString("MODEL");
                String osVer = ds.getAsString("OSVERSION");
                String state = ds.getAsString("STATE");
                subTableMap.put("RESOURCENAME", resName);
                subTableMap.put("SERIES", series);
                subTableMap.put("MODEL", model);
                subTableMap.put("OSVERSION", osVer);
                subTableMap.put("STATE", state);
                subTableInfo.add(subTableMap);
            }
            // No rows at all: a "data not available" message is written in place of any table.
            if (prevTrendId.equals(-1L)) {
                String nodatamessage = NmsUtil.GetString("jsp.commonstr.DataNotAvailable");
                document.add(getBottomTable(nodatamessage));
            } else if (!subTableInfo.isEmpty()) {
                addFVTrendInfoTable(document, subTableInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }

    }


}
