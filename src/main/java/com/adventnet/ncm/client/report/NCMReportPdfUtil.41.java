package com.adventnet.ncm.client.report;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ncm.api.NCMSelectQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMReportsQueryUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.nms.util.NmsUtil;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

public class NCMReportPdfUtil {

    private Logger logger = Logger.getLogger(NCMReportPdfUtil.class.getName());

    public Color repborder = new Color(8694996);

    public Color ifHdrColor = new Color(12313597);

    public Color ifBorderColor = new Color(9815257);

    public Font greySmallTitleFont = new Font(font, 9f, com.lowagie.text.Font.BOLD, new Color(9675441));

    public Font ifHeaderFont = new Font(font, 10f, com.lowagie.text.Font.BOLD, new Color(1840744));

    public Font ifFont = new Font(font, 9f, com.lowagie.text.Font.NORMAL, new Color(15530));

    /**
     * Writes one resource's two-column table of OS version and update time, then two spacer
     * tables. Each element of subTableInfo must be a HashMap; any other type fails the cast. A
     * missing key is rendered as the text "null" by String.valueOf.
     */
    private void addOsVerHistorySubTable(Document document, Vector subTableInfo) throws Exception {
        try {
            PdfPTable historyInfoTable = getPdfPTable(2, 80, 0, 0, 1);
            int[] setW = {50, 50};
            historyInfoTable.setWidths(setW);
            historyInfoTable.getDefaultCell().setBorderColor(repborder);

            PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.OsVersion"), ifHeaderFont), ifHdrColor,
                    ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("webclient.report.hardware.lastupdatedtime"), ifHeaderFont), ifHdrColor,
                    ifBorderColor, 0.5f, 4f);
            hdrCell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell2.setHorizontalAlignment(Element.ALIGN_CENTER);

            historyInfoTable.addCell(hdrCell1);
            historyInfoTable.addCell(hdrCell2);

            for (Object details : subTableInfo) {
                HashMap detailsMap = (HashMap) details;

                PdfPCell cell1 = getPdfPCell(new Phrase(String.valueOf(detailsMap.get("OSVERSION")), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f);
                PdfPCell cell2 = getPdfPCell(new Phrase(String.valueOf(detailsMap.get("UPDATEDTIME")), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f);
                cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell2.setHorizontalAlignment(Element.ALIGN_CENTER);

                historyInfoTable.addCell(cell1);
                historyInfoTable.addCell(cell2);
            }

            document.add(historyInfoTable);
            document.add(getDummyTable());
            document.add(getDummyTable());

        } catch (Exception e) {
            throw new Exception(e);
        }
    }
    
    /**
     * Builds the OS version history PDF from a query ordered so that rows for one resource arrive
     * together; a resource is detected as new whenever RESOURCEID differs from the previous row.
     * Any failure is logged here and not rethrown, so the caller receives a partly written
     * document.
     */
    public void getOsVersionHistoryReport(HttpServletRequest request, Document document) throws BadElementException, Exception {
        try {
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            DataSet ds = null;
            startPDFDoc(document, request, NmsUtil.GetString("ncm.report.firmwareUpgradeHistoryReport"));
            PdfPTable infoTable = (PdfPTable) getReportInfoTable(request, false);
            document.add(infoTable);

            SelectQuery sQuery = NCMSelectQueryUtil.getOsVersionHistoryDetailsQuery();
            Criteria criteria = getResourceCriteriaFromRequest(request);
            sQuery.setCriteria(criteria);
            HashMap<String, String> latestOsVersionsMap = NCMReportsQueryUtil.getInstance().getOsVersionsForRsid(criteria);

            try {
                conn = relapi.getConnection();
                ds = relapi.executeQuery(sQuery, conn);
                // -1 marks that no resource has been seen yet; it is compared with != against a
                // boxed Long, which unboxes, so it works for any id value.
                Long prevRsId = -1L;
                Vector subTableInfo = new Vector();
                // Records per resource whether anything was written under its header (history rows
                // or the no-data note), so the no-data note is added at most once per resource.
                HashMap<Long, Boolean> osVersionDetailsInfo = new HashMap<>();
                while (ds.next()) {

                    Long rsId = ds.getAsLong("RESOURCEID");
                    // A change of resource id closes the previous resource's section before the
                    // new header is written; the order matters because the sub table must appear
                    // under its own header.
                    if (!prevRsId.equals(rsId)) {
                        // Flushes the previous resource's collected history rows; cleared
                        // afterwards so they are not repeated under the next resource.
                        if(prevRsId != -1 && !subTableInfo.isEmpty()) {
                            addOsVerHistorySubTable(document,subTableInfo);
                            subTableInfo.clear();
                        }
                        // The previous resource had only rows with a null OSVERSION, so nothing
                        // went into its sub table; a single "no data" note is written in its
                        // place.
                        if(prevRsId != -1 && !osVersionDetailsInfo.getOrDefault(prevRsId, false)) {
                            osVersionDetailsInfo.put(prevRsId, true);
                            PdfPTable versionInfoTable = getPdfPTable(1, 80, 0, 0, 1);
                            int[] setW = {80};
                            versionInfoTable.setWidths(setW);
                            versionInfoTable.getDefaultCell().setBorderColor(repborder);

                            PdfPCell versionInfoCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.report.firmwareUpgradeHistory.noData"), greySmallTitleFont), Color.WHITE,
                            ifBorderColor, 0.5f, 4f);
                            versionInfoCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                            versionInfoTable.addCell(versionInfoCell);

                            document.add(versionInfoTable);
                            document.add(getDummyTable());
                            document.add(getDummyTable());
                            
                        }

                        String probeName = null;
                    // The probe name is looked up only on a valid installation whose server role
                    // is 1; otherwise PROBE_NAME stays null in the header map.
                    if (NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1) {
                        probeName = NCMEEUtil.getInstance().getProbeForDevice(String.valueOf(rsId));
                    }
                    HashMap<String, String> headerTableInfo = new HashMap();
                    headerTableInfo.put("ADDRESS", ds.getAsString("ADDRESS"));
                    headerTableInfo.put("RESOURCENAME", ds.getAsString("RESOURCENAME"));
                    headerTableInfo.put("SERIES", ds.getAsString("SERIES"));
                    headerTableInfo.put("MODEL", ds.getAsString("MODEL"));
                    headerTableInfo.put("OSTYPE", ds.getAsString("OSTYPE"));
                    // The latest version comes from a separate map keyed by the resource id as a
                    // string, not from this row, so the header shows the current version even when
                    // this row's OSVERSION is null.
                    String latestOsVersion = latestOsVersionsMap.get(ds.getAsString("RESOURCEID"));
                    headerTableInfo.put("OSVERSION", latestOsVersion);
                    headerTableInfo.put("PROBE_NAME", probeName);

                    addOsVerHistoryHeaderTable(document,headerTableInfo);

                    // Updated only after the header is written, so the header for each resource is
                    // emitted exactly once, on its first row.
                    prevRsId = rsId;

                    }

                    HashMap subTableMap = new HashMap();
                    String osVersion = ds.getAsString("OSVERSION");
                    // Rows without an OS version still produce the header above but add no history
                    // entry and do not mark the resource as having data.
                    if(osVersion==null) {
                        continue;
                    }
                    subTableMap.put("OSVERSION",osVersion);
                    Timestamp upTime = ds.getAsTimestamp("UPDATEDTIME");
                    // A missing timestamp is shown as "[NA]" so the row is still listed.
                    String updatedTime = upTime==null?"[NA]":NCMClientUtil.getInstance().getFormatedDateString(upTime.getTime());
                    subTableMap.put("UPDATEDTIME",updatedTime);

                    osVersionDetailsInfo.put(rsId, true);
                    subTableInfo.add(subTableMap);
                }

                // After the loop the last resource has not been closed yet, because closing only
                // happens when the next id appears. -1 here means the query returned no rows at
                // all.
                if (prevRsId == -1) {
                    String nodatamessage = NmsUtil.GetString("jsp.commonstr.DataNotAvailable");
                    document.add(getBottomTable(nodatamessage));
                }else if(!subTableInfo.isEmpty()) {
                    addOsVerHistorySubTable(document,subTableInfo);
                }else if(!osVersionDetailsInfo.getOrDefault(prevRsId, false)) {
                osVersionDetailsInfo.put(prevRsId, true);
                PdfPTable versionInfoTable = getPdfPTable(1, 80, 0, 0, 1);
                int[] setW = {80};
                versionInfoTable.setWidths(setW);
                versionInfoTable.getDefaultCell().setBorderColor(repborder);

                PdfPCell versionInfoCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.report.firmwareUpgradeHistory.noData"), greySmallTitleFont), Color.WHITE,
                ifBorderColor, 0.5f, 4f);
                versionInfoCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                versionInfoTable.addCell(versionInfoCell);

                document.add(versionInfoTable);
                document.add(getDummyTable());
                document.add(getDummyTable());

                }

                // Runs only on success; when an exception happens earlier the document is not
                // ended here.
                endPDFDoc(document, request);

            } catch (Exception e) {
                throw new Exception(e);
            } finally {
                // The data set is closed before its connection, and both are closed even on
                // failure.
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "### Exception while fetching os version history report ###", e);
        }
    }
    
    /**
     * Builds an eight-column table of device credential profiles. Failures are logged and
     * swallowed.
     */
    public void getDeviceCredentialProfilesReport(HttpServletRequest request, Document document) throws BadElementException, Exception {
        try {
            
            startPDFDoc(document, request, NmsUtil.GetString("ncm.report.deviceCredentialProfilesReport"));

            Criteria criteria = getResourceCriteriaFromRequest(request);

            Vector<HashMap<String, String>> tableData = NCMReportsQueryUtil.getInstance().getDeviceCredentialProfilesData(criteria);
            // Resource names are gathered while the rows are added, so the info table can be built
            // only after the loop, even though it is placed first in the document.
            List resourceNamesList = new ArrayList();

            PdfPTable table = getPdfPTable(8, 100, 0, 0, 1);

            // The relative widths give the four name, address, profile and protocol columns twice
            // the width of the last four.
            int[] setW = {2, 2, 2, 2, 1, 1, 1, 1};
            table.setWidths(setW);

            table.getDefaultCell().setBorderColor(repborder);

            PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonst.HostName"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.IpAddress"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Profile_Name"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("opu.common.PROTOCOL_TYPE"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell5 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Serie"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell6 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Model"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell7 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.OSTypes"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell8 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.OS_Version"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);

            table.addCell(hdrCell1);
            table.addCell(hdrCell2);
            table.addCell(hdrCell3);
            table.addCell(hdrCell4);
            table.addCell(hdrCell5);
            table.addCell(hdrCell6);
            table.addCell(hdrCell7);
            table.addCell(hdrCell8);

            for (HashMap<String, String> rowData : tableData) {
                resourceNamesList.add(rowData.get("RESOURCENAME"));
                table.addCell(getPdfPCell(new Phrase(rowData.get("RESOURCENAME"), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f));
                table.addCell(getPdfPCell(new Phrase(rowData.get("ADDRESS"), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f));
                table.addCell(getPdfPCell(new Phrase(rowData.get("PROFILENAME"), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f));
                table.addCell(getPdfPCell(new Phrase(rowData.get("DISPLAYNAME"), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f));
                table.addCell(getPdfPCell(new Phrase(rowData.get("SERIES"), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f));
                table.addCell(getPdfPCell(new Phrase(rowData.get("MODEL"), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f));
                table.addCell(getPdfPCell(new Phrase(rowData.get("OSTYPE"), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f));
                table.addCell(getPdfPCell(new Phrase(rowData.get("OSVERSION"), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f));
            }

            PdfPTable infoTable = (PdfPTable) getReportInfoTable(request, resourceNamesList);
            document.add(infoTable);
            document.add(table);
            document.add(getDummyTable());

            // With an empty result the header-only table is still written, followed by the "data
            // not available" message; otherwise the bottom table gets an empty string.
            String nodatamessage = tableData.size() == 0 ? NmsUtil.GetString("jsp.commonstr.DataNotAvailable") : "";
            document.add(getBottomTable(nodatamessage));

            endPDFDoc(document, request);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "### Exception while fetching device credential profiles report ###", e);
        }
    }

    /**
     * Builds a nine-column device credentials table in the same way; the row keys used here are
     * mixed case, unlike the upper-case keys in the profiles report. Failures are logged and
     * swallowed.
     */
    public void getDeviceCredentialsReport(HttpServletRequest request, Document document) throws BadElementException, Exception {
        try {
            startPDFDoc(document, request, NmsUtil.GetString("ncm.report.deviceCredentialsReport"));

            Criteria criteria = getResourceCriteriaFromRequest(request);
            List resourceNamesList = new ArrayList();

            Vector<HashMap<String, String>> tableData = NCMReportsQueryUtil.getInstance().getDeviceCredentialsData(criteria);

            PdfPTable table = getPdfPTable(9, 100, 0, 0, 1);

            // The nine relative widths add up to 100, so each value is a percentage of the table
            // width.
            int[] setW = {15, 15, 12, 10, 10, 8, 12, 10, 8};
            table.setWidths(setW);

            table.getDefaultCell().setBorderColor(repborder);

            PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonst.HostName"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.IpAddress"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("opu.common.PROTOCOL"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.LoginName"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell5 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.commonstr.authenticationMode"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell6 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.commonstr.prompt"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell7 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.commonstr.enableUserName"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell8 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.commonstr.enablePasswordType"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);
            PdfPCell hdrCell9 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.commonstr.enablePrompt"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4f);

            table.addCell(hdrCell1);
            table.addCell(hdrCell2);
            table.addCell(hdrCell3);
            table.addCell(hdrCell4);
            table.addCell(hdrCell5);
            table.addCell(hdrCell6);
            table.addCell(hdrCell7);
            table.addCell(hdrCell8);
            table.addCell(hdrCell9);

            for (HashMap<String, String> rowData : tableData) {
                resourceNamesList.add(rowData.get("RESOURCENAME"));
                table.addCell(getPdfPCell(new Phrase(rowData.get("RESOURCENAME"), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f));
                table.addCell(getPdfPCell(new Phrase(rowData.get("ADDRESS"), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f));
                table.addCell(getPdfPCell(new Phrase(rowData.get("DISPLAYNAME"), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f));
                table.addCell(getPdfPCell(new Phrase(rowData.get("LoginName"), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f));
                table.addCell(getPdfPCell(new Phrase(rowData.get("AuthMode"), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f));
                table.addCell(getPdfPCell(new Phrase(rowData.get("Prompt"), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f));
                table.addCell(getPdfPCell(new Phrase(rowData.get("EnableUserName"), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f));
                table.addCell(getPdfPCell(new Phrase(rowData.get("EnablePasswordType"), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f));
                table.addCell(getPdfPCell(new Phrase(rowData.get("EnablePrompt"), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4f));
            }

            // Built after the rows for the same reason as in the profiles report: it needs the
            // collected resource names.
            PdfPTable infoTable = (PdfPTable) getReportInfoTable(request, resourceNamesList);
            document.add(infoTable);
            document.add(table);
            document.add(getDummyTable());

            String nodatamessage = tableData.size() == 0 ? NmsUtil.GetString("jsp.commonstr.DataNotAvailable") : "";
            document.add(getBottomTable(nodatamessage));

            endPDFDoc(document, request);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "### Exception while fetching device credentials report ###", e);
        }
    }

}
