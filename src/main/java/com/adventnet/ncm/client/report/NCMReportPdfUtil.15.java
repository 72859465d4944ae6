package com.adventnet.ncm.client.report;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.compliance.ComplianceClientUtil;
import com.adventnet.ncm.client.credential.NCMCredentialUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.util.NCMReportsQueryUtil;
import com.adventnet.ncm.utilities.BackupConfigUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.lowagie.text.Anchor;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

public class NCMReportPdfUtil {

    private Logger logger = Logger.getLogger(NCMReportPdfUtil.class.getName());
    public Color white = new Color(0xFF, 0xFF, 0xFF);
    public Color repborderl = new Color(0x468ED5);
    public Color repinnertitlebg = new Color(0xF1F1F1);
    public Color innerTableHeader = new Color(0x84ACD4);
    public Color innerBody = new Color(0xCAD3DC);
    public BaseFont font = NCMClientUtil.getInstance().getBaseFont();
    public Font f0 = new Font(font, 9, Font.NORMAL, Color.BLACK);
    public Font f1 = new Font(font, 10f, Font.NORMAL, Color.BLACK);
    public Font flt = new Font(font, 11f, Font.BOLD, Color.WHITE);
    public Font violationRedFont = new Font(font, 9, Font.BOLD, violationRed);
    public Font compliantGreenFont = new Font(font, 9, Font.BOLD, compliantGreen);
    public Font compliantSmallFont = new Font(font, 7, Font.BOLD, new Color(0x509902));
    public Font violationSmallFont = new Font(font, 7, Font.BOLD, new Color(0xCC0000));
    public Font datanotavailSmallFont = new Font(font, 7, Font.BOLD, new Color(0xB1B1B1));

    /**
     * Builds the device-group compliance report into the given document: report details, optional
     * chart, device lists by status, then per-device or per-policy details. Any exception is
     * logged and the bottom table is still returned, so a failure can leave the document partly
     * written.
     */
    public Object getDeviceGroupComplianceReportPdf(Document document, HttpServletRequest request) throws Exception {
        try {

            PdfPTable maintable = getPdfPTable(1, 100, 0, 0, 0);
            maintable.getDefaultCell().setPadding(4);
            maintable.setWidthPercentage(100);
            Long dgId = null;
            String policySearch = ComplianceUtil.dgReportPolicySearch;
            String ruleSearch = ComplianceUtil.dgReportRuleSearch;
            // Any value other than "device" switches the details section to the per-policy layout.
            String sysProp = System.getProperty("ncm.ComplianceScheduleReport.device_or_policy", "device");
            boolean isDeviceTab = sysProp.equals("device");
            Long scheduleId = (Long) request.getAttribute("SCHEDULE_ID");
            String repCrit = null;
            if (scheduleId != null) {
                DataObject repCri = ComplianceUtil.getInstance().getReportCriteria(scheduleId);
                if (!repCri.isEmpty()) {
                    repCrit = repCri.getFirstValue("NCMComplianceReportCri", "REPORT_CRITERIA").toString();
                }
            }
            // Unscheduled runs, or schedules with no stored criteria, fall back to ALL_RULES,
            // which enables all three device lists below.
            if (repCrit == null) {
                repCrit = "ALL_RULES";
            }

            PdfPCell mainTableCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ReportDetails"), flt), innerTableHeader, innerBody,
                    0.5f);
            mainTableCell.setPadding(4);
            maintable.addCell(mainTableCell);
            PdfPTable table = getPdfPTable(2, 100, 0, 0, 0);
            int[] iw = {20, 80};
            table.setWidths(iw);
            List resIds = new ArrayList();
            // DEVICE_GROUP_ID wins when present and non-empty; otherwise DG_ID is used, which may
            // be null and sends control to the non-group branch.
            String dgIdParam = request.getParameter("DEVICE_GROUP_ID")!= null && !"".equals(request.getParameter("DEVICE_GROUP_ID"))?request.getParameter("DEVICE_GROUP_ID"):request.getParameter("DG_ID");
            if (dgIdParam != null) {

                // A non-numeric parameter throws NumberFormatException here, which the outer catch
                // swallows before anything is added to the document.
                dgId = new Long(dgIdParam);
                String dgName = NCMClientUtil.getInstance().getDeviceGroupName(dgId);
                Long loginID = getLoginId(request);
                List resourceIdList = getDeviceListForDGReport(loginID, dgId);
                // The message is empty unless the list is empty, so the associated-devices cell
                // shows either names or the message, never both.
                String noResourceMessage = resourceIdList.size() == 0 ? NmsUtil.GetString("ncm.ReportPdfUtil.NoDevicesFoundDeviceGroup") : "";
                List resourceNamesList = NCMCredentialUtil.getInstance().getResourceNames(resourceIdList);
                String resourceNames = "";
                for (int i = 0; i < resourceNamesList.size(); i++) {
                    // Separator goes after every name but the last, e.g. three names give "a,  b,
                    // c".
                    String comma = (i == resourceNamesList.size() - 1) ? "" : ",  ";
                    resourceNames += (String) resourceNamesList.get(i) + comma;
                }
                String assvalue = resourceNames + noResourceMessage;
                PdfPCell dn_key = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ForDeviceGroup") + " :", f1), white, white, 0.5f);
                dn_key.setVerticalAlignment(Element.ALIGN_TOP);
                PdfPCell dn_val = getPdfPCell(new Phrase(dgName, f1), white, white, 0.5f);
                PdfPCell ass_key = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.AssociatedDevices") + " :", f1), white, white, 0.5f);
                ass_key.setVerticalAlignment(Element.ALIGN_TOP);
                PdfPCell ass_val = getPdfPCell(new Phrase(assvalue, f1), white, white, 0.5f);

                PdfPCell rep_key = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ReportCriteria") + " :", f1), white, white, 0.5f);
                PdfPCell rep_val = getPdfPCell(new Phrase(getReportingOptions(repCrit, isDeviceTab), f1), white, white, 0.5f);
                rep_key.setVerticalAlignment(Element.ALIGN_TOP);
                table.addCell(dn_key);
                table.addCell(dn_val);
                table.addCell(ass_key);
                table.addCell(ass_val);
                table.addCell(rep_key);
                table.addCell(rep_val);
                if (resourceIdList.size() == 0) {
                    maintable.addCell(getPdfPCell(table, white, innerBody, 0.5f));
                    maintable.addCell(getDummyTable());
                    document.add(maintable);
                    // With no devices in the group only the details table is written; the returned
                    // empty cell means nothing more is added by this method.
                    return getPdfPCell(new Phrase(""), white, white, 0f);
                } else {
                    resIds.addAll(resourceIdList);
                }

            } else {
                List resourceIds = (List) request.getAttribute("RESOURCEID_LIST");

                addDGReportInfoTable(request, table);
                PdfPCell rep_key = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ReportCriteria") + " :", f1), white, white, 0.5f);
                PdfPCell rep_val = getPdfPCell(new Phrase(getReportingOptions(repCrit, isDeviceTab), f1), white, white, 0.5f);
                rep_key.setVerticalAlignment(Element.ALIGN_TOP);
                table.addCell(rep_key);
                table.addCell(rep_val);
                if (request.getParameter("CUSTOMIZE_DATA_VIEWNAME") != null && request.getParameter("CUSTOMIZE_DATA_VIEWNAME").equalsIgnoreCase("NCMCompCheckSchReportView")) {
                    // For this view a missing RESOURCEID_LIST falls back to the single DEVICE_ID
                    // parameter; if that parsing fails resourceIds stays null and addAll throws,
                    // aborting the report through the outer catch.
                    if (resourceIds == null) {
                        try {
                            Long resId = new Long(request.getParameter("DEVICE_ID"));
                            resourceIds = new ArrayList();
                            resourceIds.add(resId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    resIds.addAll(resourceIds);
                } else {
                    resIds.addAll(getDeviceListForReport(request));
                }
                // Called for its effect on the request before the details section reads compliance
                // data from it.
                ComplianceClientUtil.getInstance().getCompSummaryForMulDevices(request, RESTApiQueryUtil.getInstance().getAslongArray(resIds));
            }

            maintable.addCell(getPdfPCell(table, white, innerBody, 0.5f));
            maintable.addCell(getDummyTable());
            document.add(maintable);

            if (!NCMReportsQueryUtil.isChartDisabled()) {
                PdfPTable detailedTable = (PdfPTable) getDGroupComplianceReportGraph(document, request);
                document.add(detailedTable);
                document.add(getDummyTable());
            }
            // Devices - Compliant, Violation, DataNA - lists
            try {
                document.add(getHeaderTable(NmsUtil.GetString("jsp.compliance.PolicyDeviceAssociation.Devices")));
                // Criteria strings are matched by substring: compliant list unless violated-only,
                // violation list unless compliant-only, data-not-available list only for
                // ALL_RULES.
                if (!repCrit.contains("VIOLATED_RULES_ONLY")) {
                    PdfPTable compliantDeviceList = getDeviceListForComplianceReport(resIds, "Compliant");
                    document.add(compliantDeviceList);
                    document.add(getDummyTable());
                }
                if (!repCrit.contains("COMPLIANT_RULES_ONLY")) {
                    PdfPTable violatedDeviceList = getDeviceListForComplianceReport(resIds, "Violation");
                    document.add(violatedDeviceList);
                    document.add(getDummyTable());
                }
                if (repCrit.contains("ALL_RULES")) {
                    PdfPTable dataNotAvailableDeviceList = getDeviceListForComplianceReport(resIds, "DataNA");
                    document.add(dataNotAvailableDeviceList);
                    document.add(getDummyTable());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Detailed Policy Information of Resources
            document.add(getHeaderTable(NmsUtil.GetString("ncm.ReportPdfUtil.ComplianceDetails")));
            if (isDeviceTab) {

                DataObject dObj = ComplianceClientUtil.getInstance().getDataForDGComplianceReportPdf(request);
                ArrayList tableList = new ArrayList();
                tableList.add("NCMResource");
                tableList.add("NCMResourceCompStatus");
                tableList.add("NCMResourcePolicyMap");
                tableList.add("NCMCompliancePolicy");
                tableList.add("NCMResourceRGroupMap");
                tableList.add("NCMResourceRuleMap");
                tableList.add("NCMCompRuleGroup");
                tableList.add("NCMComplianceRule");
                ArrayList tableList1 = new ArrayList();
                tableList1.add("NCMResourcePolicyMap");
                tableList1.add("NCMResourceRGroupMap");
                tableList1.add("NCMResourceRuleMap");
                tableList1.add("NCMCompRuleGroup");
                tableList1.add("NCMComplianceRule");
                // One block per resource row; the related rows for each resource are pulled as a
                // sub data object using the table list above.
                Iterator resRows = dObj.getRows("NCMResource");
                while (resRows.hasNext()) {
                    Row resRow = (Row) resRows.next();
                    String resourceID = (String) resRow.get("RESOURCENAME");
                    PdfPTable resTable1 = getPdfPTable(1, 100, 15, 4, 0);
                    resTable1.getDefaultCell().setPadding(25);
                    String inHeaderInfo = "Host Name" + " : " + resourceID;
                    PdfPCell innerHeadCell = getPdfPCell(new Phrase(inHeaderInfo, flt), innerTableHeader, repborderl, 0f, 4f);
                    innerHeadCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    innerHeadCell.setNoWrap(true);
                    resTable1.addCell(innerHeadCell);
                    // No status row means the device was never checked, so a data-not-available
                    // block is written and its policy details are skipped.
                    Row resCompRow = dObj.getRow("NCMResourceCompStatus", resRow);
                    if (resCompRow == null) {
                        PdfPCell dataNotAvaCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.DataNotAvailable"), f1), innerBody,
                                repborderl, 0f, 4f);
                        resTable1.addCell(dataNotAvaCell);
                        document.add(resTable1);
                        document.add(getDummyTable());
                        continue;
                    }
                    // Assumes a status row always carries LAST_CHECKED_TIME; a null value throws
                    // and ends the report.
                    Timestamp lastCheckTime = (Timestamp) resCompRow.get("LAST_CHECKED_TIME");
                    String lastCheckedAt = NCMClientUtil.getInstance().getFormatedDateString(lastCheckTime.getTime());
                    Font statusFont = compliantGreenFont;
                    String compStatusDisplay = (String) resCompRow.get("COMPLIANCE_STATUS");
                    // Only the exact status "Violation" is shown in red; every other status uses
                    // the green font.
                    if (compStatusDisplay.equals("Violation")) {
                        statusFont = violationRedFont;
                    }
                    PdfPTable resTable2 = getPdfPTable(4, 100, 0, 0, 0);
                    int[] t2w = {20, 35, 20, 25};
                    resTable2.setWidths(t2w);
                    resTable2.setHorizontalAlignment(Element.ALIGN_CENTER);
                    Phrase statusPh = new Phrase(compStatusDisplay, statusFont);
                    // Inserts the separator before the status text while keeping it in the plain
                    // small font.
                    statusPh.add(0, new Chunk(" : ", f0));
                    PdfPCell rest2c1 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("jsp.commonstr.ComplianceStatus") + " ", f0), innerBody, repborderl, 0f, 4f);
                    PdfPCell rest2c2 = getPdfPCell(statusPh, innerBody, repborderl, 0f, 4f);
                    PdfPCell rest2c3 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("ncm.ReportPdfUtil.LastCheckRunAt"), f0), innerBody, repborderl, 0f, 4f);
                    PdfPCell rest2c4 = getPdfPCell(new Phrase(" : " + lastCheckedAt, f0), innerBody, repborderl, 0f, 4f);
                    rest2c1.setBorder(Rectangle.LEFT);
                    rest2c4.setBorder(Rectangle.RIGHT);
                    resTable2.addCell(rest2c1);
                    resTable2.addCell(rest2c2);
                    resTable2.addCell(rest2c3);
                    resTable2.addCell(rest2c4);
                    PdfPCell cell = new PdfPCell(resTable2);
                    // Nested row table spans the header cell's width in the single-column outer
                    // table.
                    cell.setColspan(2);
                    resTable1.addCell(cell);
                    document.add(resTable1);
                    DataObject subDO = dObj.getDataObject(tableList, resRow);
                    addDevicePolicyDetails(subDO, tableList1, document, 98, 96, repCrit);
                    document.add(getDummyTable());
                }
            } else {
                // Shared filler cell reused for every policy row to pad the description line to
                // four columns.
                PdfPCell emptyCell = getPdfPCell(new Phrase(" ", f0), innerBody, repborderl, 0.5f, 4f);
                emptyCell.setColspan(2);
                emptyCell.setBorder(Rectangle.RIGHT);
                Criteria cri = null;
                BackupConfigUtil bCU = new BackupConfigUtil();
                // The default group covers every device, so no policy-ID filter is applied for it,
                // nor when no group ID was given.
                Long defaultDGId = bCU.getDeviceGroupId("All Devices Group"); //NO I18N
                if (dgId != null && !dgId.equals(defaultDGId)) {
                    Long[] policyIds = null;
                    HashMap map = ComplianceUtil.getInstance().getPolicyNamesAssociatedToDG(dgId);
                    if (map != null && map.size() > 0) {
                        policyIds = new Long[map.size()];
                        int i = 0;
                        for (Iterator it = map.keySet().iterator(); it.hasNext();) {
                            String policyIdStr = (String) it.next();
                            Long policyId = new Long(policyIdStr);
                            policyIds[i] = policyId;
                            i++;
                        }
                    }
                    // With associated policies the criteria matches the ID array; with none,
                    // comparator 0 is used with a null value.
                    int comparator = policyIds != null ? 8 : 0;
                    cri = new Criteria(new Column("NCMCompliancePolicy", "COMPPOLICY_ID"), policyIds, comparator);
                }
                if (policySearch != null) {
                    // Wildcards on both sides make this a contains-style name match; it is ANDed
                    // onto any ID filter.
                    Criteria searchCri = new Criteria(new Column("NCMCompliancePolicy", "COMPPOLICY_NAME"), "*" + policySearch + "*", 2);
                    cri = (cri == null) ? searchCri : cri.and(searchCri);
                }
                DataObject dobj = ComplianceUtil.getInstance().getAllAvailablePolicies();
                // With no policies at all the method ends early with the no-associated-policy
                // table.
                if (dobj.isEmpty()) {
                    return getBottomTable(NmsUtil.GetString("ncm.etm.NoDGAssociatedPolicy"));
                }
                Iterator it = dobj.getRows("NCMCompliancePolicy", cri);
                while (it.hasNext()) {
                    Row row = (Row) it.next();
                    long policyId = (Long) row.get("COMPPOLICY_ID");
                    String policyName = (String) row.get("COMPPOLICY_NAME");
                    String policyDescr = (String) row.get("DESCRIPTION");
                    String configType = (String) row.get("CONFIG_TYPE");
                    String compCri = (String) row.get("COMPLIANCE_CRITERIA");
                    // Only ANY_FAILURE maps to "any rule violated"; every other value is shown as
                    // the critical-only text.
                    if (compCri.equals("ANY_FAILURE")) {
                        compCri = NmsUtil.GetString("ncm.ReportPdfUtil.AnyRuleIsViolated");
                    } else {
                        compCri = NmsUtil.GetString("ncm.ReportPdfUtil.OnlyIfACritical");
                    }

                    //bg-layer
                    PdfPTable table1 = getPdfPTable(1, 100, 0, 4, 0);
                    table1.getDefaultCell().setPadding(25);
                    String inHeaderInfo = NmsUtil.GetString("jsp.commonstr.PolicyName") + " : " + policyName;
                    PdfPCell innerHeadCell = getPdfPCell(new Phrase(inHeaderInfo, flt), innerTableHeader, repborderl, 0f, 4f);
                    innerHeadCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    innerHeadCell.setNoWrap(true);
                    table1.addCell(innerHeadCell);

                    PdfPTable table2 = getPdfPTable(4, 100, 0, 0, 0);
                    int[] t2w = {20, 35, 20, 25};
                    table2.setWidths(t2w);
                    table2.setHorizontalAlignment(Element.ALIGN_CENTER);
                    PdfPCell t2c1 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("jsp.commonstr.Description") + " ", f0), innerBody, repborderl, 0f, 4f);
                    t2c1.setBorder(Rectangle.LEFT);

                    PdfPCell t2c2 = getPdfPCell(new Phrase(" : " + policyDescr, f0), innerBody, repborderl, 0f, 4f);
                    PdfPCell t2c3 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("jsp.commonstr.ConfigType") + " ", f0), innerBody, repborderl, 0f, 4f);
                    t2c3.setBorder(Rectangle.BOTTOM | Rectangle.LEFT);
                    t2c3.setPaddingBottom(6f);
                    PdfPCell t2c4 = getPdfPCell(new Phrase(" : " + configType, f0), innerBody, repborderl, 0f, 4f);
                    t2c4.setBorder(Rectangle.BOTTOM);
                    t2c4.setPaddingBottom(6f);
                    PdfPCell t2c5 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("ncm.ReportPdfUtil.ViolationCriteria"), f0), innerBody, repborderl, 0f, 4f);
                    t2c5.setBorder(Rectangle.BOTTOM);
                    t2c5.setPaddingBottom(6f);
                    PdfPCell t2c6 = getPdfPCell(new Phrase(" : " + compCri, f0), innerBody, repborderl, 0f, 4f);
                    t2c6.setBorder(Rectangle.BOTTOM | Rectangle.RIGHT);
                    t2c6.setPaddingBottom(6f);

                    table2.addCell(t2c1);
                    table2.addCell(t2c2);

                    table2.addCell(emptyCell);
                    table2.addCell(t2c3);
                    table2.addCell(t2c4);
                    table2.addCell(t2c5);
                    table2.addCell(t2c6);

                    PdfPCell cell = new PdfPCell(table2);
                    cell.setColspan(2);
                    table1.addCell(cell);
                    document.add(table1);
                    document.add(getDummyTable());
                    // The same request data is fetched again for every policy in the loop.
                    DataObject resRuleStatusDO = ComplianceClientUtil.getInstance().getDataForDGComplianceReportPdf(request);
                    insertRulesReportOfPolicy(policyId, ruleSearch, document, request, resRuleStatusDO);
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
            logger.log(Level.ALL, "====================Exception in generating PDF for Compliance Schedule============ {0}", e);
        }
        // Reached both after a full report and after a caught exception, so callers get the same
        // bottom table either way.
        return getBottomTable(NmsUtil.GetString("ncm.etm.NoDGAssociatedPolicy"));
    }

    /**
     * Builds a half-width, one-column table listing devices with the given status ("Compliant",
     * "Violation" or "DataNA"). Any other status is treated like Violation.
     */
    private PdfPTable getDeviceListForComplianceReport(List resIds, String status) throws Exception {
        List<String> resList = ComplianceUtil.getInstance().getDeviceListForStatus(resIds, status);
        PdfPTable table = getPdfPTable(1, 100, 0, 0, 0);
        table.setWidths(new int[]{1});
        table.getDefaultCell().setPadding(4);
        table.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.setWidthPercentage(50.0f);
        String header = "jsp.commonstr.DevicesWithViolations";
        Font capFont = new Font(font, 9, Font.BOLD, new Color(0xFF3F3F));
        if (status.equals("Compliant")) {
            header = "jsp.commonstr.CompliantDevices";
            capFont = new Font(font, 9, Font.BOLD, new Color(0x68BE51));
        } else if (status.equals("DataNA")) {
            header = "jsp.commonstr.ComplianceData";
            capFont = new Font(font, 9, Font.BOLD, new Color(0xB1B1B1));
        }
        Anchor anchor = new Anchor(NmsUtil.GetString(header), capFont);
        // Named anchor so the list can be targeted by in-document links using the status string.
        anchor.setName(status);

        PdfPCell headerText = getPdfPCell(anchor, Color.WHITE, Color.WHITE, 0f);
        headerText.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(headerText);
        PdfPCell tableHeader = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.compliance.PolicyDeviceAssociation.DeviceName"), f0),
                repinnertitlebg, innerBody, 0.5f, 4f);
        tableHeader.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(tableHeader);
        Font f = violationSmallFont;
        // Repeats the status check to choose the small row font; reassigning header here has no
        // further effect.
        if (status.equals("Compliant")) {
            header = "jsp.commonstr.CompliantDevices";
            f = compliantSmallFont;
        } else if (status.equals("DataNA")) {
            header = "jsp.commonstr.ComplianceData";
            f = datanotavailSmallFont;
        }
        // An empty result still yields a table, with one data-not-available row in the status
        // colour.
        if (resList.size() == 0) {
            PdfPCell dataNotAvailable = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.console.DGCompliancePieGraphReport.DataNotAvailable"), f), white, innerBody, 0.5f, 4f);
            dataNotAvailable.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(dataNotAvailable);
        } else {
            for (String resName : resList) {
                PdfPCell dataNotAvailable = getPdfPCell(new Phrase(resName, f), white, innerBody, 0.5f, 4f);
                dataNotAvailable.setHorizontalAlignment(Element.ALIGN_LEFT);
                table.addCell(dataNotAvailable);
            }
        }
        return table;
    }

}
