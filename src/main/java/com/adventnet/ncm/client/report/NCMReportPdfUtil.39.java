package com.adventnet.ncm.client.report;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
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
import java.util.Map;
import javax.servlet.http.HttpServletRequest;

/**
 * Builds the PDF tables for NCM reports. Every report here shares the colours and fonts declared
 * below.
 */
public class NCMReportPdfUtil {

    /*common PdfPCell color*/
    public Color white = new Color(255,255,255);
    public Color repbg = new Color(0x84ACD4);
    public Color repborder = new Color(0x84ACD4);
    public Color ifHdrColor = new Color(0xBBE3FD);
    public Color ifBorderColor = new Color(0x95C4D9);

    public Font f1 = new Font(font,10,Font.NORMAL , Color.BLACK);
    public Font flt = new Font(font, 11, Font.BOLD, Color.WHITE);

    public Font greySmallTitleFont = new Font(font, 9, Font.BOLD, new Color(0X93A2B1));
    public Font ifHeaderFont = new Font(font,10,Font.BOLD , new Color(0X1C1668));
    public Font ifFont = new Font(font,9,Font.NORMAL , new Color(0X3CAA));

    /**
     * Builds the "report details" block: a title cell, then a two-column key/value table with the
     * device-group info and, when FILTER_VALUE is present, a backup status row.
     */
    public Object getReportInfoBackupStatusTable(HttpServletRequest request) throws Exception {
        PdfPTable maintable=getPdfPTable(1, 100,0,0,0);

        PdfPCell cell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ReportDetails"),flt), repbg,repborder,0.5f);
        cell.setPadding(4);
        maintable.addCell(cell);

        PdfPTable table=getPdfPTable(2, 100,0,0,0);

        // Widths are relative, so 20 and 20 split the table into two equal halves.
        int[] iw={20,20};
        table.setWidths(iw);

        String backupStatus=request.getParameter("FILTER_VALUE");
        String backupStatusVal="";
        addDGReportInfoTable(request, table, false);

        // When FILTER_VALUE is absent, no backup status row is added at all.
        if(backupStatus!=null){
            // Hyphens are treated as separators, so "SUCCESS-FAILURE" and "SUCCESS,FAILURE" give
            // the same result.
            backupStatus=backupStatus.replaceAll("-",",");
            String[] backupStatusArr=backupStatus.split(",");
            // "ALL" matches only when it is the whole value. "ALL-SUCCESS" goes through the loop,
            // and "ALL" there falls into the not-backed-up branch.
            if(!backupStatus.equals("ALL")){

                for(String val:backupStatusArr){
                    if(val.equals("SUCCESS")){
                        backupStatusVal=backupStatusVal+NmsUtil.GetString("jsp.commonstr.Success")+",";
                    }
                     else if(val.equals("FAILURE")){
                        backupStatusVal=backupStatusVal+NmsUtil.GetString("jsp.commonstr.Failure")+",";
                    }
                    else{
                        backupStatusVal=backupStatusVal+NmsUtil.GetString("ncm.Util.GraphUtil.Not_Backed_Up")+",";
                    }
                }
                // Drops the trailing comma. For example, "SUCCESS-FAILURE" becomes
                // "Success,Failure,", then "Success,Failure". split always returns at least one
                // element and every element appends text, so the string is never empty here.
                backupStatusVal=backupStatusVal.substring(0,backupStatusVal.length()-1);
            }
            else{
                backupStatusVal=NmsUtil.GetString("webclient.alarm.all");
            }
            PdfPCell bckup_sts_key = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Backup_Status"), f1), white,
                                                                                             white, 0.5f);
            bckup_sts_key.setVerticalAlignment(Element.ALIGN_TOP);
            PdfPCell bckup_sts_val =getPdfPCell( new Phrase(" : "+ backupStatusVal ,f1), white
                                                                                        ,white,0.5f);
            // The same leading is set on key and value cells so both lines of the row stay
            // aligned.
            bckup_sts_key.setLeading(1f, 1.2f);
            bckup_sts_val.setLeading(1f, 1.2f);
            table.addCell(bckup_sts_key);
            table.addCell(bckup_sts_val);
          }
        maintable.addCell(getPdfPCell(table, white, repborder, 0.5f));
        maintable.addCell(getDummyTable());
        return maintable;
    }

    /**
     * Writes the firmware vulnerability history report. The device set is limited to the requested
     * group when DG_ID is given, and otherwise to every resource available to the logged-in user.
     */
    public void getFvDeviceVulnHistory(HttpServletRequest request, Document document) throws BadElementException, Exception {
        Long loginID = getLoginId(request);

        Criteria criteria = null;

        if (request.getParameter("DG_ID") != null) {
            try {
                Long dg_id = Long.valueOf(request.getParameter("DG_ID"));
                long queryId = DeviceChooserUtil.getInstance().getDeviceGroupSelectQueryID(dg_id);
                List resIdList = DeviceChooserUtil.getInstance().getAssociatedResourceIdsUsingSQForUser(queryId, loginID);
                criteria = new Criteria(new Column("NCMResource", "RESOURCEID"), resIdList.toArray(new Long[resIdList.size()]), 8);
            } catch (Exception e) {
                e.printStackTrace();
                Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginID);
                criteria = new Criteria(new Column("NCMResource", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
            }
        } else {
            Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginID);
            criteria = new Criteria(new Column("NCMResource", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
        }

        // The document must be started before the body is added and ended after it. The body
        // method catches its own errors, so endPDFDoc always runs.
        startPDFDoc(document, request, NmsUtil.GetString("jsp.report.FVDeviceVulnHistoryReport"));

        getFvDeviceVulnHistory_report(document, criteria);

        endPDFDoc(document, request);

    }
    
    /**
     * Queries every device with its firmware history, vulnerabilities and CVE history, then writes
     * a header table per device followed by that device's history table or a "no vulnerability"
     * note.
     */
    private void  getFvDeviceVulnHistory_report(Document document, Criteria criteria) {
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;

        try {
            SelectQuery sQuery = (SelectQuery) new SelectQueryImpl(new Table("NCMResource"));
            sQuery.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
            sQuery.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
            sQuery.addSelectColumn(new Column("NCMResource", "SERIES"));
            sQuery.addSelectColumn(new Column("NCMResource", "MODEL"));
            sQuery.addSelectColumn(new Column("NCMResource", "OSTYPE"));
            Column osVerCol = new Column("NCMResource", "OSVERSION");
            // The alias keeps the device's current OS version apart from
            // NCMResourceFirmwareHistory.OSVERSION selected below. The current version is read
            // back as "latestVersion" and the history version as "OSVERSION".
            osVerCol.setColumnAlias("latestVersion");
            sQuery.addSelectColumn(osVerCol);

            sQuery.addSelectColumn(new Column("NCMResourcesVulnerabilities","VULID"));
            sQuery.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","CVEID"));

            sQuery.addSelectColumn(new Column("NCMResourceFirmwareHistory","OSVERSION"));
            sQuery.addSelectColumn(new Column("NCMCVEHistory","UPDATEDTIME"));
            sQuery.addSelectColumn(new Column("NCMCVEHistory","STATE"));
            sQuery.addSelectColumn(new Column("NCMCVEHistory","COMMENT"));

            Join resfwJoin = new Join("NCMResource", "NCMResourceFirmwareHistory", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1);
            sQuery.addJoin(resfwJoin);
            Join resVulnJoin = new Join("NCMResourceFirmwareHistory", "NCMResourcesVulnerabilities", new String[]{"DEVICE_INFO_ID"}, new String[]{"DEVICE_INFO_ID"}, 1);
            sQuery.addJoin(resVulnJoin);
            Join vulHistJoin = new Join("NCMResourcesVulnerabilities", "NCMCVEHistory", new String[]{"VULN_INFO_ID"}, new String[]{"VULN_INFO_ID"}, 1);
            sQuery.addJoin(vulHistJoin);
            Join joinVulDetailsObj = new Join("NCMResourcesVulnerabilities","NCMFVVULNERABILITYDETAILS",new String[]{"VULID"},new String[]{"VULID"},1);
            sQuery.addJoin(joinVulDetailsObj);

            sQuery.addSortColumn(new SortColumn("NCMResource", "RESOURCEID",true));
            // Within one device, history rows come newest first because UPDATEDTIME sorts
            // descending.
            sQuery.addSortColumn(new SortColumn("NCMCVEHistory", "UPDATEDTIME",false));

            NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sQuery, "NCMCVEHistory");

            if (criteria != null) {
                // The caller's resource filter is combined with whatever criteria the query
                // already holds, which may include one set by the state filter on line 170,
                // instead of replacing it.
                sQuery.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sQuery.getCriteria(), criteria));
            }
            // Devices missing from this map show a live vulnerability count of 0.
            HashMap<Long, Long> vulnCountMap = NCMFirmwareVulnerabilityUtil.getInstance().getVulnCountForRes();
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sQuery, conn);

            Long prevRsId = -1L;

            ArrayList<HashMap> subTableInfo = new ArrayList<>();
            // resources for which at least one vulnerability row (or the "no vulnerability" note) was written
            HashMap<Long, Boolean> vulnInfoMap = new HashMap();
            while (ds.next()) {
                Long rsId = ds.getAsLong("RESOURCEID");
                
                // Rows arrive grouped by resource only because of the RESOURCEID sort on line 167,
                // so a change in id marks the start of a new device. Without that sort, one device
                // would get several header tables.
                if (!prevRsId.equals(rsId)) {
                    // The rows collected for the previous device are written before the next
                    // device's header, so each history table sits under its own header. -1 is the
                    // "no device seen yet" value and never matches a real row.
                    if (prevRsId != -1L && !subTableInfo.isEmpty()) {
                        addFVDeviceVulnHistoryInfoTable(document, subTableInfo);
                        subTableInfo.clear();
                    }
                    // A previous device that produced no CVE row (every joined CVEID was null)
                    // gets a single "no vulnerability" note instead of an empty history table.
                    if (prevRsId != -1L && !vulnInfoMap.getOrDefault(prevRsId, false)) {
                        vulnInfoMap.put(prevRsId, true);
                        PdfPTable infoTable = getPdfPTable(1, 80, 0, 0, 1);
                        int[] setW = {80};
                        infoTable.setWidths(setW);
                        infoTable.getDefaultCell().setBorderColor(repborder);
                        PdfPCell infoCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.report.novuln"), greySmallTitleFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                        infoCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        infoTable.addCell(infoCell);
                        document.add(infoTable);
                        document.add(getDummyTable());
                    }
                    Long vulCoun = vulnCountMap.getOrDefault(rsId, 0L);
                    String hostName = ds.getAsString("RESOURCENAME");
                    String series = ds.getAsString("SERIES");
                    String model = ds.getAsString("MODEL");
                    String osType = ds.getAsString("OSTYPE");
                    String latestVersion = ds.getAsString("latestVersion");
                    String probeName = null;
                    // The probe column is filled only when both checks pass. Otherwise probeName
                    // stays null and the header table uses six columns.
                    if (NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole()==1) {
                        probeName = NCMEEUtil.getInstance().getProbeForDevice(String.valueOf(rsId));
                    }
                    addHeaderTableForFvDeviceVulnHistory(document, hostName, series, model, osType, latestVersion, vulCoun, probeName);
                    document.add(getDummyTable());
                    prevRsId = rsId;
                }
                HashMap subTableMap = new HashMap();
                String cve = ds.getAsString("CVEID");
                // Rows without a CVEID still count for the device change above, so the device
                // header is printed, but they add no history row and do not mark the device in
                // vulnInfoMap.
                if (cve == null) {
                    continue;
                }
                String osVer = ds.getAsString("OSVERSION");
                Timestamp addedTime = ds.getAsTimestamp("UPDATEDTIME");
                String state = ds.getAsString("STATE");
                String comment = ds.getAsString("COMMENT");
                subTableMap.put("CVEID", cve);
                subTableMap.put("OSVERSION", osVer);
                subTableMap.put("UPDATEDTIME", addedTime);
                subTableMap.put("STATE", state);
                subTableMap.put("COMMENT", comment);
                // Marking the device here stops the "no vulnerability" note from being added for
                // it later.
                vulnInfoMap.put(rsId, true);
                subTableInfo.add(subTableMap);
            }
            // prevRsId is still -1 only when the query returned no rows at all, so the whole
            // report shows the "data not available" message.
            if (prevRsId == -1L) {
                String nodatamessage = NmsUtil.GetString("jsp.commonstr.DataNotAvailable");
                document.add(getBottomTable(nodatamessage));
            } else if (!subTableInfo.isEmpty()) {
                addFVDeviceVulnHistoryInfoTable(document, subTableInfo);
            } else if (!vulnInfoMap.getOrDefault(prevRsId, false)) {
                vulnInfoMap.put(prevRsId, true);
                PdfPTable infoTable = getPdfPTable(1, 80, 0, 0, 1);
                int[] setW = {80};
                infoTable.setWidths(setW);
                infoTable.getDefaultCell().setBorderColor(repborder);
                PdfPCell infoCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.report.novuln"), greySmallTitleFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                infoCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                infoTable.addCell(infoCell);
                document.add(infoTable);
                document.add(getDummyTable());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
    }
    
    /**
     * Writes one device header: a label row and a value row. A seventh probe column is added only
     * when probeName is not null.
     */
    private void addHeaderTableForFvDeviceVulnHistory(Document document, String hostName, String series, String model,
            String osType, String osVer, Long vulCoun, String probeName) {
        try {
            PdfPTable deviceHistoyTable = null;
            int[] setW = null;
            // The number of widths must match the column count. Both sets add up to 100:
            // 20+15+15+15+20+15 and 15+15+15+15+10+15+15.
            if (probeName == null) {
                deviceHistoyTable = getPdfPTable(6, 100, 0, 0, 1);
                setW = new int[]{20, 15, 15, 15, 20, 15};
            } else {
                deviceHistoyTable = getPdfPTable(7, 100, 0, 0, 1);
                setW = new int[]{15,15,15,15,10,15,15};
            }
            deviceHistoyTable.setWidths(setW);
            deviceHistoyTable.getDefaultCell().setBorderColor(repborder);
            PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Hostname"), ifHeaderFont), repborder, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("Series"), ifHeaderFont), repborder, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("Model"), ifHeaderFont), repborder, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.OSTypes"), ifHeaderFont), repborder, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell5 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.report.latest.osversion"), ifHeaderFont), repborder, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell6 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.fv.live.vuln.count"), ifHeaderFont), repborder, ifBorderColor, 0.5f, 4);

            hdrCell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell4.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell5.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell6.setHorizontalAlignment(Element.ALIGN_CENTER);
            deviceHistoyTable.addCell(hdrCell1);
            deviceHistoyTable.addCell(hdrCell2);
            deviceHistoyTable.addCell(hdrCell3);
            deviceHistoyTable.addCell(hdrCell4);
            deviceHistoyTable.addCell(hdrCell5);
            deviceHistoyTable.addCell(hdrCell6);
            // The probe header cell is added last, so it lines up with the probe value cell added
            // last in the value row.
            if (probeName != null) {
                PdfPCell probeNameHdrCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncmee.common.probe.name"), ifHeaderFont), repborder, ifBorderColor, 0.5f, 4);
                probeNameHdrCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                deviceHistoyTable.addCell(probeNameHdrCell);
            }

            PdfPCell cell1 = getPdfPCell(new Phrase(hostName, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
            PdfPCell cell2 = getPdfPCell(new Phrase(series, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
            PdfPCell cell3 = getPdfPCell(new Phrase(model, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
            PdfPCell cell4 = getPdfPCell(new Phrase(osType, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
            PdfPCell cell5 = getPdfPCell(new Phrase(osVer, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
            PdfPCell cell6 = getPdfPCell(new Phrase(String.valueOf(vulCoun), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);

            cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell5.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell6.setHorizontalAlignment(Element.ALIGN_CENTER);
            deviceHistoyTable.addCell(cell1);
            deviceHistoyTable.addCell(cell2);
            deviceHistoyTable.addCell(cell3);
            deviceHistoyTable.addCell(cell4);
            deviceHistoyTable.addCell(cell5);
            deviceHistoyTable.addCell(cell6);
            if (probeName != null) {
                PdfPCell probeValCell = getPdfPCell(new Phrase(probeName, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                probeValCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                deviceHistoyTable.addCell(probeValCell);
            }

            document.add(deviceHistoyTable);
            document.add(getDummyTable());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Writes one device's history rows under a five-column header, in the order the rows were
     * collected, which is newest first.
     */
    private void addFVDeviceVulnHistoryInfoTable(Document document, ArrayList<HashMap> subTableInfo) {
        try {
            PdfPTable historyInfoTable = getPdfPTable(5, 80, 0, 0, 1);
            int[] setW = {20,15,15,15,15};
            historyInfoTable.setWidths(setW);
            historyInfoTable.getDefaultCell().setBorderColor(repborder);
            PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.CveId"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.OsVersion"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.report.addedtime"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("mediatrace.state"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);
            PdfPCell hdrCell5 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.ncm.sshKey.comment"), ifHeaderFont), ifHdrColor, ifBorderColor, 0.5f, 4);
            hdrCell1.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell4.setHorizontalAlignment(Element.ALIGN_CENTER);
            hdrCell5.setHorizontalAlignment(Element.ALIGN_CENTER);
            historyInfoTable.addCell(hdrCell1);
            historyInfoTable.addCell(hdrCell2);
            historyInfoTable.addCell(hdrCell3);
            historyInfoTable.addCell(hdrCell4);
            historyInfoTable.addCell(hdrCell5);
            for (HashMap detailsMap : subTableInfo) {
                // String.valueOf prints a missing value as the text "null", for example a null
                // COMMENT.
                PdfPCell cell1 = getPdfPCell(new Phrase(String.valueOf(detailsMap.get("CVEID")), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                PdfPCell cell2 = getPdfPCell(new Phrase(String.valueOf(detailsMap.get("OSVERSION")), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                PdfPCell cell3 = getPdfPCell(new Phrase(String.valueOf(detailsMap.get("UPDATEDTIME")), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                PdfPCell cell4 = getPdfPCell(new Phrase(String.valueOf(detailsMap.get("STATE")), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                PdfPCell cell5 = getPdfPCell(new Phrase(String.valueOf(detailsMap.get("COMMENT")), ifFont), Color.WHITE, ifBorderColor, 0.5f, 4);
                cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell5.setHorizontalAlignment(Element.ALIGN_CENTER);
                historyInfoTable.addCell(cell1);
                historyInfoTable.addCell(cell2);
                historyInfoTable.addCell(cell3);
                historyInfoTable.addCell(cell4);
                historyInfoTable.addCell(cell5);
            }
            document.add(historyInfoTable);
            document.add(getDummyTable());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
