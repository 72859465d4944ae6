package com.adventnet.ncm.client.report;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.nms.util.NmsUtil;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class NCMReportPdfUtil {

    public Color repborder = new Color(132, 172, 212);
    public Color ifHdrColor = new Color(187, 227, 253);
    public Color ifBorderColor = new Color(149, 196, 217);
    public Font ifHeaderFont = new Font(font, 10, Font.BOLD, new Color(28, 22, 104));
    public Font ifFont = new Font(font, 9, Font.NORMAL, new Color(0, 60, 170));
    public String serverhome = System.getProperty("server.home");
    public Font exploitPatch = new Font(font, 9, Font.NORMAL, violationRed);

    /**
     * Builds one PDF table listing each CVE found on each host, then adds the table and an
     * empty-data message to the document. Each element of tableData must be a HashMap with the
     * keys HOSTNAME, IPADDRESS, CVEID, BASESCORE, SEVERITY, EXPLOIT (Boolean), VULTYPE (HashSet)
     * and, on a central server, PROBENAME.
     */
    private void addHostCveDetForVendorVer(Document document, Vector tableData) {
        try {
            // Central means a valid EE installation whose server role is 1. Only then does the
            // table get an eighth column for the probe name.
            boolean isCentral = NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1;
            //Hostname, deviceip, CVE ID, basescore, severity, vulnerability type, exploit status (and probe name on central)
            PdfPTable firmVulSubTable = null;
            if (isCentral) {
                firmVulSubTable = getPdfPTable(8, 100, 0, 0, 1);
                // Relative column widths. The array length must equal the column count passed to
                // getPdfPTable, 8 here and 7 in the other branch.
                int[] setW = {14, 14, 14, 8, 14, 15, 11, 10};
                firmVulSubTable.setWidths(setW);
            } else {
                firmVulSubTable = getPdfPTable(7, 100, 0, 0, 1);
                int[] setW = {14, 14, 15, 10, 14, 19, 14};
                firmVulSubTable.setWidths(setW);
            }

            firmVulSubTable.getDefaultCell().setBorderColor(repborder);
            PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.HostName"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.IpAddress"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.CveId"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.BaseScore"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell5 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.SEVERITY"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell6 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.firmvuln.vulnerabilityType"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell7 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.firmvuln.exploitStatus"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);

            hdrCell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell4.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell5.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell6.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell7.setHorizontalAlignment(Element.ALIGN_CENTER);

            firmVulSubTable.addCell(hdrCell1);
            firmVulSubTable.addCell(hdrCell2);
            firmVulSubTable.addCell(hdrCell3);
            firmVulSubTable.addCell(hdrCell4);
            firmVulSubTable.addCell(hdrCell5);
            firmVulSubTable.addCell(hdrCell6);
            firmVulSubTable.addCell(hdrCell7);
            if (isCentral) {
                PdfPCell hdrCell8 = getPdfPCell(new Phrase(NmsUtil.GetString("ncmee.common.probe.name"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);
                hdrCell8.setHorizontalAlignment(Element.ALIGN_CENTER);
                firmVulSubTable.addCell(hdrCell8);
            }
            Iterator ifItr = tableData.iterator();
            while (ifItr.hasNext()) {
                HashMap rowData = (HashMap) ifItr.next();
                String cve_id = (String) rowData.get("CVEID");
                // String.valueOf accepts any numeric type for the score, and a missing key prints
                // as "null".
                String base_score = String.valueOf(rowData.get("BASESCORE"));
                String severity = (String) rowData.get("SEVERITY");
                boolean isExploit = (Boolean) rowData.get("EXPLOIT");
                String hostName = (String) rowData.get("HOSTNAME");
                String ipaddress = (String) rowData.get("IPADDRESS");
                String severityImageName = "";
                // Severity is matched case-insensitively against five known levels to pick a
                // status icon under server.home.
                if (severity.equalsIgnoreCase("critical")) {
                    severityImageName = "/apiclient/fluidicv2/img/status1.gif";
                } else if (severity.equalsIgnoreCase("important")) {
                    severityImageName = "/apiclient/fluidicv2/img/status2.gif";
                } else if (severity.equalsIgnoreCase("moderate")) {
                    severityImageName = "/apiclient/fluidicv2/img/status3.gif";
                } else if (severity.equalsIgnoreCase("low")) {
                    severityImageName = "/apiclient/fluidicv2/img/status4.gif";
                } else if (severity.equalsIgnoreCase("unrated")) {
                    severityImageName = "/apiclient/fluidicv2/img/status6.gif";
                }
                Image imgObj = Image.getInstance(this.serverhome + severityImageName);
                imgObj.scalePercent(70f);
                Phrase imgPhrase = new Phrase(new Chunk(imgObj, 0, 0));
                Phrase phrase = new Phrase(" " + severity, ifFont);
                // A borderless two-column inner table puts the icon to the left of the severity
                // text, in a 20:80 width split.
                PdfPTable severityTable = getPdfPTable(2, 100, 0, 0, 0);
                int[] setW1 = {20, 80};
                severityTable.setWidths(setW1);
                severityTable.addCell(imgPhrase);
                severityTable.addCell(phrase);

                // Rows with no exploit show the literal "[NA]". Rows with an exploit show the
                // localized text in the exploitPatch font, chosen further down.
                String exploitString = "[NA]";
                if (isExploit) {
                    exploitString = NmsUtil.GetString("ncm.firmvuln.exploitPatchAvailable");
                }

                HashSet vulTypeList = (HashSet) rowData.get("VULTYPE");
                StringBuilder vulTypeVal = new StringBuilder();
                int len = vulTypeList.size();
                // An empty type set shows the localized "not available" text instead of a blank
                // cell.
                if (len == 0) {
                    vulTypeVal = new StringBuilder(NmsUtil.GetString("NotAvail"));
                } else {
                    Object[] objArr = vulTypeList.toArray();
                    // Joins the vulnerability types with commas and no trailing comma, e.g.
                    // {"DoS", "Overflow"} gives "DoS,Overflow". HashSet has no fixed order, so the
                    // order within the cell can differ between runs.
                    for (int ind = 0; ind < len - 1; ind++) {
                        vulTypeVal.append(objArr[ind] + ",");
                    }
                    vulTypeVal.append(objArr[len - 1]);
                }
                PdfPCell cell1 = getPdfPCell(new Phrase(hostName, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                PdfPCell cell2 = getPdfPCell(new Phrase(ipaddress, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                PdfPCell cell3 = getPdfPCell(new Phrase(cve_id, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                PdfPCell cell4 = getPdfPCell(new Phrase(base_score, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                PdfPCell severityTableCell = getPdfPCell(severityTable, Color.WHITE, ifBorderColor, 0.5f, 4);
                PdfPCell cell5 = getPdfPCell(new Phrase(vulTypeVal.toString(), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                PdfPCell exploitCell = getPdfPCell(new Phrase(exploitString, isExploit ? exploitPatch : ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                severityTableCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell5.setHorizontalAlignment(Element.ALIGN_CENTER);
                exploitCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                severityTableCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                severityTableCell.setPaddingBottom(1f);
                firmVulSubTable.addCell(cell1);
                firmVulSubTable.addCell(cell2);
                firmVulSubTable.addCell(cell3);
                firmVulSubTable.addCell(cell4);
                firmVulSubTable.addCell(severityTableCell);
                firmVulSubTable.addCell(cell5);
                firmVulSubTable.addCell(exploitCell);
                // This repeats the central test from the top of the method, so the probe cell is
                // added exactly when the eighth header column exists. Each row must add as many
                // cells as the table has columns, or later cells shift into the next row.
                if (NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1) {
                    String probeName = (String) rowData.get("PROBENAME");
                    PdfPCell probeNameCell = getPdfPCell(new Phrase(probeName, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                    probeNameCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    firmVulSubTable.addCell(probeNameCell);
                }
            }
            // The table with its header row is added even when tableData is empty. In that case
            // the bottom table carries the "data not available" message, otherwise an empty
            // string.
            document.add(firmVulSubTable);
            document.add(getDummyTable());
            String nodatamessage = "";
            nodatamessage = (tableData.size() == 0) ? NmsUtil.GetString("jsp.commonstr.DataNotAvailable") : "";
            document.add(getBottomTable(nodatamessage));

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Adds a one-row, four-column summary of a trend point: the date, the CVE, the total device
     * count and the fixed device count.
     */
    private void addHeaderTableForFVTrendData(Document document, Timestamp date, String cve, Long totalDeiceCount, Long fixedDeviceCount) {

        try {
            PdfPTable trendTable = getPdfPTable(4, 100, 0, 0, 1);
            int[] setW = {23, 23, 31, 23};
            trendTable.setWidths(setW);
            trendTable.getDefaultCell().setBorderColor(repborder);
            // The header cells here use repborder as background rather than ifHdrColor, which sets
            // these summary tables apart from the detail tables.
            PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("Date"), ifHeaderFont), repborder, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.CveId"), ifHeaderFont), repborder, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("opm.advreports.meraki.count.alldevices"), ifHeaderFont), repborder, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.report.FVFixedDevice"), ifHeaderFont), repborder, ifBorderColor, 0.5f, 4);

            hdrCell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell4.setHorizontalAlignment(Element.ALIGN_CENTER);

            trendTable.addCell(hdrCell1);
            trendTable.addCell(hdrCell2);
            trendTable.addCell(hdrCell3);
            trendTable.addCell(hdrCell4);

            // Timestamp.toString gives the yyyy-mm-dd hh:mm:ss.fffffffff form. A null date or
            // count prints as "null".
            PdfPCell cell1 = getPdfPCell(new Phrase(String.valueOf(date), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
            PdfPCell cell2 = getPdfPCell(new Phrase(cve, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
            PdfPCell cell3 = getPdfPCell(new Phrase(String.valueOf(totalDeiceCount), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
            PdfPCell cell4 = getPdfPCell(new Phrase(String.valueOf(fixedDeviceCount), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);

            cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);


            trendTable.addCell(cell1);
            trendTable.addCell(cell2);
            trendTable.addCell(cell3);
            trendTable.addCell(cell4);

            document.add(trendTable);
            document.add(getDummyTable());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lists the devices behind a trend point, one row per map, with five columns.
     */
    private void addFVTrendInfoTable(Document document, ArrayList<HashMap> subTableInfo) {

        try {
            // This table spans 80 percent of the page width, against 100 for the summary tables,
            // so it reads as nested under the summary.
            PdfPTable trendInfoTable = getPdfPTable(5, 80, 0, 0, 1);
            int[] setW = {20, 15, 15, 15, 15};
            trendInfoTable.setWidths(setW);
            trendInfoTable.getDefaultCell().setBorderColor(repborder);
            PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Hostname"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Series"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Model"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.OsVersion"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell5 = getPdfPCell(new Phrase(NmsUtil.GetString("mediatrace.state"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);

            hdrCell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell4.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell5.setHorizontalAlignment(Element.ALIGN_CENTER);

            trendInfoTable.addCell(hdrCell1);
            trendInfoTable.addCell(hdrCell2);
            trendInfoTable.addCell(hdrCell3);
            trendInfoTable.addCell(hdrCell4);
            trendInfoTable.addCell(hdrCell5);

            for (HashMap subTableMap : subTableInfo) {
                // String.valueOf turns a missing key into the text "null" rather than failing.
                PdfPCell cell1 = getPdfPCell(new Phrase(String.valueOf(subTableMap.get("RESOURCENAME")), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                PdfPCell cell2 = getPdfPCell(new Phrase(String.valueOf(subTableMap.get("SERIES")), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                PdfPCell cell3 = getPdfPCell(new Phrase(String.valueOf(subTableMap.get("MODEL")), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                PdfPCell cell4 = getPdfPCell(new Phrase(String.valueOf(subTableMap.get("OSVERSION")), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                PdfPCell cell5 = getPdfPCell(new Phrase(String.valueOf(subTableMap.get("STATE")), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);

                cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell5.setHorizontalAlignment(Element.ALIGN_CENTER);

                trendInfoTable.addCell(cell1);
                trendInfoTable.addCell(cell2);
                trendInfoTable.addCell(cell3);
                trendInfoTable.addCell(cell4);
                trendInfoTable.addCell(cell5);
            }
            document.add(trendInfoTable);
            document.add(getDummyTable());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds a one-row summary for a vendor and version pair, with its vulnerability and device
     * counts.
     */
    private void addHeaderTableForVendorVersion(Document document, String vendorVerKey, int vulnCount, int deviceCount) {
        // The key must have the form vendor__version, e.g. "Acme__15.2" gives vendor "Acme" and
        // version "15.2". The split runs before the try block, so a key without "__" throws to the
        // caller instead of being caught below.
        String[] vendorVerArr = vendorVerKey.split("__");
        String vendor = vendorVerArr[0];
        String version = vendorVerArr[1];
        try {
            PdfPTable hostDetTable = getPdfPTable(4, 100, 0, 0, 1);
            int[] setW = {23, 23, 31, 23};
            hostDetTable.setWidths(setW);
            hostDetTable.getDefaultCell().setBorderColor(repborder);
            PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Vendor"), ifHeaderFont), repborder, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Version"), ifHeaderFont), repborder, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.firmvuln.totalVulnCount"), ifHeaderFont), repborder, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.DeviceCount"), ifHeaderFont), repborder, ifBorderColor, 0.5f, 4);

            hdrCell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell4.setHorizontalAlignment(Element.ALIGN_CENTER);

            hostDetTable.addCell(hdrCell1);
            hostDetTable.addCell(hdrCell2);
            hostDetTable.addCell(hdrCell3);
            hostDetTable.addCell(hdrCell4);

            PdfPCell cell1 = getPdfPCell(new Phrase(vendor, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
            PdfPCell cell2 = getPdfPCell(new Phrase(version, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
            PdfPCell cell3 = getPdfPCell(new Phrase(String.valueOf(vulnCount), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
            PdfPCell cell4 = getPdfPCell(new Phrase(String.valueOf(deviceCount), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);

            cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);

            hostDetTable.addCell(cell1);
            hostDetTable.addCell(cell2);
            hostDetTable.addCell(cell3);
            hostDetTable.addCell(cell4);
            document.add(hostDetTable);
            document.add(getDummyTable());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
