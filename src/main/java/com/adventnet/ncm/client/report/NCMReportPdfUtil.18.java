package com.adventnet.ncm.client.report;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds the PDF tables for compliance reports. The colour and font fields are shared by every
 * table this class builds, so changing one restyles all of them. Colours given as a single int are
 * packed 0xRRGGBB values.
 */
public class NCMReportPdfUtil {


    public Color white = new Color(255, 255, 255);
    public Color repborder = new Color(8694996);
    public Color repborderl = new Color(4624085);
    public Color repinnertitlebg = new Color(15856113);
    public Color innerTableHeader = new Color(8694996);
    public Color innerBody = new Color(13292508);
    public Font f0 = new Font(font, 9, Font.NORMAL, Color.BLACK);
    public Font f1 = new Font(font, 10, Font.NORMAL, Color.BLACK);
    public String serverhome = System.getProperty("server.home");
    public Font compDetailsHeaderFont = new Font(font, 10, Font.BOLD, new Color(15885602));
    public Font datanotavailFont = new Font(font, 9, Font.BOLD, new Color(0xB1B1B1));
    public Font compliantFont = new Font(font, 9, Font.BOLD, new Color(0x509902));
    public Font violationFont = new Font(font, 9, Font.BOLD, new Color(0xCC0000));

    /**
     * Writes up to two tables to the document, one for violated rules and one for compliant rules.
     * Which tables appear depends on repCrit. ALL_RULES writes both. VIOLATED_RULES_ONLY and
     * COMPLIANT_RULES_ONLY each write one. Any other value writes nothing. A null repCrit throws a
     * NullPointerException. A section with no matching rows is skipped entirely, header included.
     */
    private void addComplianceDetails(DataObject subDO, Document document, int widthPercent, String repCrit) throws Exception {

        Criteria failureCri = new Criteria(new Column("NCMResourceRuleMap", "STATUS"), false, QueryConstants.EQUAL);
        Criteria successCri = new Criteria(new Column("NCMResourceRuleMap", "STATUS"), true, QueryConstants.EQUAL);
        // Both iterators are fetched up front. STATUS false marks a violated rule and STATUS true
        // marks a compliant one.
        Iterator failureItr = subDO.getRows("NCMResourceRuleMap", failureCri);
        Iterator successItr = subDO.getRows("NCMResourceRuleMap", successCri);
        Image imgObj = null;
        Chunk c = null;
        if ((repCrit.equals("VIOLATED_RULES_ONLY")) || (repCrit.equals("ALL_RULES"))) {
            if (failureItr.hasNext()) {

                PdfPTable table4 = getPdfPTable(4, 100, 0, 4, Rectangle.NO_BORDER);
                int[] t4w = {30, 15, 25, 30};
                table4.setWidths(t4w);
                table4.getDefaultCell().setPadding(25);
                table4.setHorizontalAlignment(Element.ALIGN_CENTER);
                table4.setWidthPercentage(widthPercent);
                PdfPCell t4c1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ViolatedRules"), compDetailsHeaderFont), white, repborderl, 0.5f, 4);
                t4c1.setHorizontalAlignment(Element.ALIGN_LEFT);
                t4c1.setColspan(4);
                t4c1.setBorder(Rectangle.BOTTOM);
                t4c1.setBorderColorBottom(repborder);
                table4.addCell(t4c1);
                PdfPCell t4c2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.Severity"), f1), repinnertitlebg, innerBody, 0.5f, 4);
                PdfPCell t4c3 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.RuleName"), f1), repinnertitlebg, innerBody, 0.5f, 4);
                PdfPCell t4c4 = null;
                // The fourth column depends on the mode. ALL_RULES shows the rule group. The
                // violated-only mode shows the remediation text instead.
                if (repCrit.equals("ALL_RULES")) {
                    t4c4 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.compliance.AddCompRuleGrp.RuleGroupName"), f1), repinnertitlebg, innerBody, 0.5f, 4);
                } else {
                    t4c4 = getPdfPCell(new Phrase("Remediation Description", f1), repinnertitlebg, innerBody, 0.5f, 4);
                }
                PdfPCell t4c5 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Description"), f1), repinnertitlebg, innerBody, 0.5f, 4);
                t4c2.setHorizontalAlignment(Element.ALIGN_CENTER);
                t4c3.setHorizontalAlignment(Element.ALIGN_CENTER);
                t4c4.setHorizontalAlignment(Element.ALIGN_CENTER);
                t4c5.setHorizontalAlignment(Element.ALIGN_CENTER);
                // The header cells are added in this order: rule name, severity, description, then
                // rule group or remediation. This order matches the widths 30/15/25/30. Every body
                // row must append its cells in the same order, or the columns will shift.
                table4.addCell(t4c3);
                table4.addCell(t4c2);
                table4.addCell(t4c5);
                table4.addCell(t4c4);
                ArrayList criticalCellList = new ArrayList();
                ArrayList majorCellList = new ArrayList();
                ArrayList warningCellList = new ArrayList();


                // Rows are not added to the table straight away. Each row's four cells go into the
                // list for its severity, so the table shows all Critical rows, then Major, then
                // Warning. Within one severity, rows keep the order the iterator returns them in.
                // A rule whose severity is none of these three gets no row at all.
                while (failureItr.hasNext()) {
                    Row resRuleRow = (Row) failureItr.next();
                    Row compRuleRow = subDO.getRow("NCMComplianceRule", resRuleRow);

                    Long ruleId = (Long) compRuleRow.get("COMPRULE_ID");
                    String ruleName = (String) compRuleRow.get("COMPRULE_NAME");
                    String severity = (String) compRuleRow.get("VIOLATION_SEVERITY");
                    String descr = (String) compRuleRow.get("DESCRIPTION");
                    String remidi = (String) compRuleRow.get("REMEDIATION_DESCR");
                    // A rule with no remediation text still gets a non-empty cell in that column.
                    if (remidi == null) {
                        remidi = "No Remidian defined";
                    }
                    Row resRGrpRow = subDO.getRow("NCMResourceRGroupMap", resRuleRow);
                    Row ruleGroupRow = subDO.getRow("NCMCompRuleGroup", resRGrpRow);
                    String rgName = (String) ruleGroupRow.get("COMPRULEGROUP_NAME");

                    String sevImageName = "";
                    if (severity.equals("Critical")) {
                        sevImageName = "/apiclient/fluidicv2/img/ncm/critical_ico.gif";
                    } else if (severity.equals("Major")) {
                        sevImageName = "/apiclient/fluidicv2/img/ncm/major_ico.gif";
                    } else if (severity.equals("Warning")) {
                        sevImageName = "/apiclient/fluidicv2/img/ncm/warning_ico.gif";
                    }
                    // Icon paths are relative to the server.home system property. They are
                    // resolved once for each rule, when the rule's row is built.
                    imgObj = Image.getInstance(serverhome + sevImageName);
                    imgObj.scalePercent(70);
                    Phrase sevPhrase = new Phrase(" " + severity, f1);
                    c = new Chunk(imgObj, 0, 0);
                    // Inserting at index 0 puts the icon before the text, which already starts
                    // with a space to separate the two.
                    sevPhrase.add(0, c);
                    t4c2 = getPdfPCell(sevPhrase, white, innerBody, 0.5f, 4);

                    imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/rule_ico.gif");
                    imgObj.scalePercent(70);
                    sevPhrase = new Phrase(" " + ruleName, f1);
                    c = new Chunk(imgObj, 0, 0);
                    sevPhrase.add(0, c);
                    t4c3 = getPdfPCell(sevPhrase, white, innerBody, 0.5f, 4);

                    imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/rule_group_ico.gif");
                    imgObj.scalePercent(70);
                    // Only the rule-group text gets the group icon. The remediation text is shown
                    // without an icon.
                    if (repCrit.equals("ALL_RULES")) {
                        sevPhrase = new Phrase(" " + rgName, f1);
                        c = new Chunk(imgObj, 0, 0);
                        sevPhrase.add(0, c);
                    } else {
                        sevPhrase = new Phrase(" " + remidi, f1);
                    }
                    t4c4 = getPdfPCell(sevPhrase, white, innerBody, 0.5f, 4);

                    t4c5 = getPdfPCell(new Phrase(descr, f1), white, innerBody, 0.5f, 4);

                    // The four cells go into the list in header order. The table has four columns,
                    // so every four consecutive cells form one row. Adding any other number of
                    // cells per rule would misalign every row after it.
                    if (severity.equals("Critical")) {
                        criticalCellList.add(t4c3);
                        criticalCellList.add(t4c2);
                        criticalCellList.add(t4c5);
                        criticalCellList.add(t4c4);
                    } else if (severity.equals("Major")) {
                        majorCellList.add(t4c3);
                        majorCellList.add(t4c2);
                        majorCellList.add(t4c5);
                        majorCellList.add(t4c4);
                    } else if (severity.equals("Warning")) {
                        warningCellList.add(t4c3);
                        warningCellList.add(t4c2);
                        warningCellList.add(t4c5);
                        warningCellList.add(t4c4);
                    }
                }
                Iterator itr = criticalCellList.iterator();
                while (itr.hasNext()) {
                    table4.addCell((PdfPCell) itr.next());
                }
                itr = majorCellList.iterator();
                while (itr.hasNext()) {
                    table4.addCell((PdfPCell) itr.next());
                }
                itr = warningCellList.iterator();
                while (itr.hasNext()) {
                    table4.addCell((PdfPCell) itr.next());
                }
                document.add(table4);
            }
        }


        if ((repCrit.equals("COMPLIANT_RULES_ONLY")) || (repCrit.equals("ALL_RULES"))) {
            // Same layout as the violated table, except the fourth column is always the rule
            // group.
            if (successItr.hasNext()) {

                PdfPTable table4 = getPdfPTable(4, 100, 0, 4, Rectangle.NO_BORDER);
                int[] t4w = {30, 15, 25, 30};
                table4.setWidths(t4w);
                table4.getDefaultCell().setPadding(25);
                table4.setHorizontalAlignment(Element.ALIGN_CENTER);
                table4.setWidthPercentage(widthPercent);
                PdfPCell t4c1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.CompliantRules"), compDetailsHeaderFont), white, repborderl, 0.5f, 4);
                t4c1.setHorizontalAlignment(Element.ALIGN_LEFT);
                t4c1.setColspan(4);
                t4c1.setBorder(Rectangle.BOTTOM);
                t4c1.setBorderColorBottom(repborder);
                table4.addCell(t4c1);
                PdfPCell t4c2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.Severity"), f1), repinnertitlebg, innerBody, 0.5f, 4);
                PdfPCell t4c3 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.RuleName"), f1), repinnertitlebg, innerBody, 0.5f, 4);
                PdfPCell t4c4 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.compliance.AddCompRuleGrp.RuleGroupName"), f1), repinnertitlebg, innerBody, 0.5f, 4);
                PdfPCell t4c5 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Description"), f1), repinnertitlebg, innerBody, 0.5f, 4);
                t4c2.setHorizontalAlignment(Element.ALIGN_CENTER);
                t4c3.setHorizontalAlignment(Element.ALIGN_CENTER);
                t4c4.setHorizontalAlignment(Element.ALIGN_CENTER);
                t4c5.setHorizontalAlignment(Element.ALIGN_CENTER);
                table4.addCell(t4c3);
                table4.addCell(t4c2);
                table4.addCell(t4c5);
                table4.addCell(t4c4);
                ArrayList criticalCellList1 = new ArrayList();
                ArrayList majorCellList1 = new ArrayList();
                ArrayList warningCellList1 = new ArrayList();


                while (successItr.hasNext()) {
                    Row resRuleRow = (Row) successItr.next();
                    Row compRuleRow = subDO.getRow("NCMComplianceRule", resRuleRow);
                    Long ruleId = (Long) compRuleRow.get("COMPRULE_ID");
                    String ruleName = (String) compRuleRow.get("COMPRULE_NAME");
                    String severity = (String) compRuleRow.get("VIOLATION_SEVERITY");
                    String descr = (String) compRuleRow.get("DESCRIPTION");
                    Row resRGrpRow = subDO.getRow("NCMResourceRGroupMap", resRuleRow);
                    Row ruleGroupRow = subDO.getRow("NCMCompRuleGroup", resRGrpRow);
                    String rgName = (String) ruleGroupRow.get("COMPRULEGROUP_NAME");

                    String sevImageName = "";
                    if (severity.equals("Critical")) {
                        sevImageName = "/apiclient/fluidicv2/img/ncm/critical_ico.gif";
                    } else if (severity.equals("Major")) {
                        sevImageName = "/apiclient/fluidicv2/img/ncm/major_ico.gif";
                    } else if (severity.equals("Warning")) {
                        sevImageName = "/apiclient/fluidicv2/img/ncm/warning_ico.gif";
                    }
                    imgObj = Image.getInstance(serverhome + sevImageName);
                    imgObj.scalePercent(70);

                    Phrase sevPhrase = new Phrase(" " + severity, f1);
                    c = new Chunk(imgObj, 0, 0);
                    sevPhrase.add(0, c);
                    t4c2 = getPdfPCell(sevPhrase, white, innerBody, 0.5f, 4);

                    imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/rule_ico.gif");
                    imgObj.scalePercent(70);
                    sevPhrase = new Phrase(" " + ruleName, f1);
                    c = new Chunk(imgObj, 0, 0);
                    sevPhrase.add(0, c);
                    t4c3 = getPdfPCell(sevPhrase, white, innerBody, 0.5f, 4);

                    imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/rule_group_ico.gif");
                    imgObj.scalePercent(70);

                    sevPhrase = new Phrase(" " + rgName, f1);
                    c = new Chunk(imgObj, 0, 0);
                    sevPhrase.add(0, c);

                    t4c4 = getPdfPCell(sevPhrase, white, innerBody, 0.5f, 4);

                    t4c5 = getPdfPCell(new Phrase(descr, f1), white, innerBody, 0.5f, 4);

                    // The same severity grouping as above, so compliant rules are also listed
                    // Critical first, then Major, then Warning.
                    if (severity.equals("Critical")) {
                        criticalCellList1.add(t4c3);
                        criticalCellList1.add(t4c2);
                        criticalCellList1.add(t4c5);
                        criticalCellList1.add(t4c4);
                    } else if (severity.equals("Major")) {
                        majorCellList1.add(t4c3);
                        majorCellList1.add(t4c2);
                        majorCellList1.add(t4c5);
                        majorCellList1.add(t4c4);
                    } else if (severity.equals("Warning")) {
                        warningCellList1.add(t4c3);
                        warningCellList1.add(t4c2);
                        warningCellList1.add(t4c5);
                        warningCellList1.add(t4c4);
                    }
                }
                Iterator itr = criticalCellList1.iterator();
                while (itr.hasNext()) {
                    table4.addCell((PdfPCell) itr.next());
                }
                itr = majorCellList1.iterator();
                while (itr.hasNext()) {
                    table4.addCell((PdfPCell) itr.next());
                }
                itr = warningCellList1.iterator();
                while (itr.hasNext()) {
                    table4.addCell((PdfPCell) itr.next());
                }
                document.add(table4);
            }

        }

    }
    private Logger logger = Logger.getLogger(NCMReportPdfUtil.class.getName());

    /**
     * Builds a three-column table for one rule: host name, status, and last check time. It covers
     * the devices of a device group when dgId is given, and the devices of the policy otherwise.
     * Any exception is logged, and the table built up to that point is returned, so the caller may
     * get headers with only some rows.
     */
    private PdfPTable getResRuleStatusTable(DataObject dobj, Long policyId, Long ruleId, Long loginID, Long dgId, String reportCri) {
        PdfPTable table = getPdfPTable(3, 90, 0, 0, 0);
        // The search filter depends on the source of the devices. If it is null, every resource is
        // listed. Otherwise, only hosts whose name contains the search text are listed.
        String resourceSearch = dgId != null ? ComplianceUtil.dgReportResourceSearch : ComplianceUtil.policyReportResourceSearch;
        try {

            Font innerHeaerFont = new Font(Font.HELVETICA, 10, Font.BOLD, new Color(15885602));
            PdfPCell headcell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.vct.Compliance_Details"), innerHeaerFont), white, repborder, 0f);
            headcell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            headcell.setHorizontalAlignment(Element.ALIGN_LEFT);
            headcell.setBorderWidth(0f);
            headcell.setPaddingTop(4);
            headcell.setPaddingBottom(4);
            headcell.setColspan(3);
            table.addCell(headcell);

            Phrase headerPhrase1 = new Phrase(NmsUtil.GetString("jsp.commonstr.HostName"), f1);
            PdfPCell headerCell1 = getPdfPCell(headerPhrase1, innerTableHeader, repborder, 0f, 4);
            Phrase headerPhrase2 = new Phrase(NmsUtil.GetString("jsp.commonstr.Status"), f1);
            PdfPCell headerCell2 = getPdfPCell(headerPhrase2, innerTableHeader, repborder, 0f, 4);
            Phrase headerPhrase3 = new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.LastCheckRunAt"), f1);
            PdfPCell headerCell3 = getPdfPCell(headerPhrase3, innerTableHeader, repborder, 0f, 4);
            table.addCell(headerCell1);
            table.addCell(headerCell2);
            table.addCell(headerCell3);

            final ComplianceUtil compUtil = ComplianceUtil.getInstance();
            long[] resIds = dgId == null ? compUtil.getResourcesForPolicy(new Long(policyId.longValue()), loginID) : compUtil.getResourcesForDeviceGroup(dgId, loginID);
            long[] resIdsWithCri = compUtil.getResourcesofReportCriteria(policyId, ruleId, resIds, reportCri);
            int rowIndex = 0;
            Image imgObj = null;
            String nodatamessage;
            // When no device matches the report criteria, a message table is returned in place of
            // this table, so the headers are not shown.
            if (resIdsWithCri.length == 0) {
                nodatamessage = NmsUtil.GetString("ncm.ReportPdfUtil.NoDeviceAvailable");
                return getBottomTable(nodatamessage);
            }
            for (int i = 0; i < resIdsWithCri.length; i++) {
                Long resId = (Long) resIdsWithCri[i];

                String hostName = NCMClientUtil.getInstance().getResourceName(new Long(resId.longValue()));
                if (resourceSearch == null || hostName.contains(resourceSearch)) {
                    // rowIndex counts only the rows actually shown. Rows removed by the search
                    // filter therefore do not break the alternating colours. The first visible row
                    // is white, the second uses repinnertitlebg, and so on.
                    boolean isOddRow = (rowIndex % 2) != 0;
                    rowIndex++;
                    Color cellbgColor = isOddRow ? repinnertitlebg : white;
                    // Create the label phrase for resource name.
                    imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/devices_ico.gif");
                    imgObj.scalePercent(70);
                    Phrase imgPhrase = new Phrase(new Chunk(imgObj, 0, 0));
                    Phrase phrase1 = new Phrase(" " + hostName, f0);
                    phrase1.add(0, imgPhrase);

                    //Create the label phrase for last check time.
                    Criteria cri = new Criteria(new Column("NCMResourceCompStatus", "RESOURCEID"), resId, QueryConstants.EQUAL);
                    // LAST_CHECKED_TIME is looked up by RESOURCEID in the DataObject passed in. If
                    // there is no value, the time column shows the not-available text.
                    Object obj = dobj.getValue("NCMResourceCompStatus", "LAST_CHECKED_TIME", cri);
                    String lastChkTime = NmsUtil.GetString("jsp.commonstr.DataNotAvailable");
                    if (obj != null) {
                        Timestamp ts = (Timestamp) obj;
                        lastChkTime = NCMClientUtil.getInstance().getFormatedDateString(ts.getTime());
                    }
                    Phrase phrase3 = new Phrase(" " + lastChkTime, f0);

                    String status = NmsUtil.GetString("jsp.commonstr.DataNotAvailable");
                    // The status stays not-available unless the device has a last check time and a
                    // STATUS value for this rule. A device that was never checked therefore cannot
                    // show Compliant or Violation.
                    Phrase phrase2 = new Phrase(status, datanotavailFont);//set default to status not available if last checked time not available. 
                    //Create the label phrase for, check result.
                    if (obj != null) {
                        // Compliance data is loaded separately for each shown device, and only for
                        // devices that have been checked.
                        final DataObject resDO = ComplianceUtil.getInstance().getExistingComplianceData(new long[]{resId});

                        Criteria cri1 = new Criteria(new Column("NCMResourceRuleMap", "COMPRULE_ID"), ruleId, QueryConstants.EQUAL);

                        Object obj1 = resDO.getValue("NCMResourceRuleMap", "STATUS", cri1);
                        if (obj1 != null) {
                            // STATUS true is shown as Compliant in green, and false as Violation
                            // in red. This matches the false/true split used in
                            // addComplianceDetails.
                            boolean statusBoolean = (Boolean) obj1;
                            if (statusBoolean) {
                                status = NmsUtil.GetString("ncm.Util.GraphUtil.Compliant");
                                phrase2 = new Phrase(status, compliantFont);
                            } else {
                                status = NmsUtil.GetString("ncm.Util.GraphUtil.Violation");
                                phrase2 = new Phrase(status, violationFont);
                            }
                        }
                    }


                    //Add the cells to the table 
                    PdfPCell cell1 = getPdfPCell(phrase1, cellbgColor, repborder, 0f, 4);
                    PdfPCell cell2 = getPdfPCell(phrase2, cellbgColor, repborder, 0f, 4);
                    PdfPCell cell3 = getPdfPCell(phrase3, cellbgColor, repborder, 0f, 4);

                    // The cells are added in the same order as the header cells, so each value
                    // falls under the matching column.
                    table.addCell(cell1);
                    table.addCell(cell2);
                    table.addCell(cell3);
                }
            }
        } catch (Exception e) {
            logger.log(Level.ALL, new StringBuilder().append("EXCEPTION IN CREATING PDFPTABLE FOR PolicyID , RuleID , loginID--->").append(policyId).append(" ").append(ruleId).append(" ").append(loginID).append(" Exception is  ").append(e).toString());

        }
        return table;
    }

}
