package com.adventnet.ncm.client.report;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.client.configtemplates.custom.CustomTemplateUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

/*
 * Writes the device policy sections and the per-rule sections of a compliance PDF report.
 */
public class NCMReportPdfUtil {

    private Logger logger = Logger.getLogger(NCMReportPdfUtil.class.getName());

    public Color white = new Color(0xFF, 0xFF, 0xFF);
    public Color repborder = new Color(0x84ACD4); 
    public Color repborderl = new Color(0x468ED5); 
    public Color repinnertitlebg = new Color(0xF1F1F1); 
    public Color innerTableHeader = new Color(0x84ACD4); 
    public Color innerBody = new Color(0xCAD3DC); 

    public Font f0 = new Font(font, 9, Font.NORMAL, Color.BLACK);
    public Font f1 = new Font(font, 10, Font.NORMAL, Color.BLACK);
    public Font flt = new Font(font, 11, Font.BOLD, Color.WHITE);
    public String serverhome = System.getProperty("server.home");
    public Font violationRedFont = new Font(font,9,Font.BOLD,violationRed);
    public Font compliantGreenFont = new Font(font,9,Font.BOLD,compliantGreen);
    public Font datanotavailFont = new Font(font,9,Font.BOLD,new Color(0xB1B1B1));
    public Font compliantFont = new Font(font,9,Font.BOLD,new Color(0x509902));
    public Font violationFont = new Font(font,9,Font.BOLD,new Color(0xCC0000));


    public void addDevicePolicyDetails(DataObject policyDObj, ArrayList tableList, Document document, int policyTabWidth, int detailsTabWidth, String repCrit) throws Exception {
        // One spacer cell instance fills the third and fourth columns of the first and third rows
        // in every policy table; its right border closes the box where no label/value pair sits.
        PdfPCell emptyCell = getPdfPCell(new Phrase(" ", f0), white, innerBody, 0.5f, 4.0f);
        emptyCell.setColspan(2);
        emptyCell.setBorder(Rectangle.RIGHT);
        Iterator policyRows = policyDObj.getRows("NCMResourcePolicyMap");
        while (policyRows.hasNext()) {
            Row policyRow = (Row) policyRows.next();
            Row compPolicyRow = policyDObj.getRow("NCMCompliancePolicy", policyRow);
            String policyName = (String) compPolicyRow.get("COMPPOLICY_NAME");
            String policyDescr = (String) compPolicyRow.get("DESCRIPTION");
            String configType = (String) compPolicyRow.get("CONFIG_TYPE");
            String compCri = (String) compPolicyRow.get("COMPLIANCE_CRITERIA");
            // Any value other than ANY_FAILURE is shown as the critical-only criterion; a null
            // criterion throws here.
            if (compCri.equals("ANY_FAILURE")) {
                compCri = NmsUtil.GetString("ncm.ReportPdfUtil.AnyRuleIsViolated");
            } else {
                compCri = NmsUtil.GetString("ncm.ReportPdfUtil.OnlyIfACritical");
            }
            Font statusFont = compliantGreenFont;
            // Unboxing fails with an exception if COMPLIANCE_STATUS is null.
            boolean compStatus = (Boolean)policyRow.get("COMPLIANCE_STATUS");
            String compStatusDisplay = NmsUtil.GetString("jsp.commonstr.Compliant");
            if(!compStatus) {
                compStatusDisplay = NmsUtil.GetString("jsp.commonstr.Violations");
                statusFont = violationRedFont;
            }
            // Counts are concatenated as-is, so a null column prints as "null", e.g. "Critical- 2
            // Major- 0 Warning- null".
            String vioCount = NmsUtil.GetString("jsp.commonstr.Critical")+"- "+policyRow.get("CRITICAL_COUNT")+" "+NmsUtil.GetString("jsp.commonstr.Major")+"- "+policyRow.get("MAJOR_COUNT")+" "+NmsUtil.GetString("jsp.commonstr.Warning")+"- "+policyRow.get("WARNING_COUNT");
            String succCount = ""+policyRow.get("SUCCESS_COUNT");
            PdfPTable table1 = getPdfPTable(1, 100, 0, 4, 0);
            table1.getDefaultCell().setPadding(25.0f);
            table1.setWidthPercentage(policyTabWidth);
            String inHeaderInfo = NmsUtil.GetString("jsp.commonstr.PolicyName") + " : " + policyName;
            PdfPCell innerHeadCell = getPdfPCell(new Phrase(inHeaderInfo, flt), innerTableHeader, repborderl, 0.0f, 4.0f);
            innerHeadCell.setVerticalAlignment(5);
            innerHeadCell.setNoWrap(true);
            table1.addCell(innerHeadCell);
            // Four columns of 20/35/20/25 percent; twelve cells plus the spacer twice fill exactly
            // four rows, so the addCell order below sets the layout.
            PdfPTable table2 = getPdfPTable(4, 100, 0, 0, 0);
            int[] t2w = {20, 35, 20, 25};
            table2.setWidths(t2w);
            table2.setHorizontalAlignment(1);
            Phrase statusPh = new Phrase(compStatusDisplay, statusFont);
            // Prefixes the separator inside the status phrase so it keeps the plain font while the
            // status text stays colored.
            statusPh.add(0, new Chunk(" : ", f0));
            PdfPCell t2c1 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("jsp.commonstr.Description") + " ", f0), white, innerBody, 0.5f, 4.0f);
            t2c1.setBorder(Rectangle.LEFT);
            PdfPCell t2c2 = getPdfPCell(new Phrase(" : " + policyDescr, f0), white, innerBody, 0.0f, 4.0f);

            PdfPCell t2c3 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("jsp.commonstr.ConfigType") + " ", f0), white, innerBody, 0.5f, 4.0f);
            t2c3.setBorder(Rectangle.LEFT | Rectangle.BOTTOM);
            t2c3.setPaddingBottom(6.0f);
            PdfPCell t2c4 = getPdfPCell(new Phrase(" : " + configType, f0), white, innerBody, 0.5f, 4.0f);
            t2c4.setBorder(Rectangle.BOTTOM);
            t2c4.setPaddingBottom(6.0f);

            PdfPCell t2c5 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("ncm.ReportPdfUtil.ViolationCriteria"), f0), white, innerBody, 0.5f, 4.0f);
            t2c5.setBorder(Rectangle.BOTTOM);
            t2c5.setPaddingBottom(6.0f);
            PdfPCell t2c6 = getPdfPCell(new Phrase(" : " + compCri, f0), white, innerBody, 0.5f, 4.0f);
            t2c6.setBorder(Rectangle.RIGHT | Rectangle.BOTTOM);
            t2c6.setPaddingBottom(6.0f);

            PdfPCell t2c7 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("jsp.commonstr.ComplianceStatus") + " ", f0), white, innerBody, 0.5f, 4.0f);
            t2c7.setBorder(Rectangle.LEFT);
            PdfPCell t2c8 = getPdfPCell(statusPh, white, innerBody, 0.0f, 4.0f);

            PdfPCell t2c9 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("ncm.ReportPdfUtil.ViolationRuleCount") + " ", f0), white, innerBody, 0.5f, 4.0f);
            t2c9.setBorder(Rectangle.LEFT | Rectangle.BOTTOM);
            PdfPCell t2c10 = getPdfPCell(new Phrase(" : " + vioCount, f0), white, innerBody, 0.5f, 4.0f);
            t2c10.setBorder(Rectangle.BOTTOM);

            PdfPCell t2c11 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("ncm.ReportPdfUtil.CompliantRuleCount") + " ", f0), white, innerBody, 0.5f, 4.0f);
            t2c11.setBorder(Rectangle.BOTTOM);
            PdfPCell t2c12 = getPdfPCell(new Phrase(" : " + succCount, f0), white, innerBody, 0.5f, 4.0f);
            t2c12.setBorder(Rectangle.RIGHT | Rectangle.BOTTOM);
            // Row 1: description and spacer; row 2: config type and criteria; row 3: status and
            // spacer; row 4: violation and compliant rule counts.
            table2.addCell(t2c1);
            table2.addCell(t2c2);
            table2.addCell(emptyCell);
            table2.addCell(t2c3);
            table2.addCell(t2c4);
            table2.addCell(t2c5);
            table2.addCell(t2c6);
            table2.addCell(t2c7);
            table2.addCell(t2c8);
            table2.addCell(emptyCell);
            table2.addCell(t2c9);
            table2.addCell(t2c10);
            table2.addCell(t2c11);
            table2.addCell(t2c12);
            PdfPCell cell = new PdfPCell(table2);
            // Colspan 2 on a one-column outer table; the row is completed when table1 is added to
            // the document.
            cell.setColspan(2);
            table1.addCell(cell);
            document.add(table1);
            // The policy box is added before its compliance details, so details always follow
            // their own policy header.
            DataObject subDO = policyDObj.getDataObject(tableList, policyRow);
            addComplianceDetails(subDO, document, detailsTabWidth, repCrit);
            // Spacer table keeps consecutive policy sections apart.
            document.add(getDummyTable());
        }
    }

    /**
     * Writes one boxed section per rule of the policy, each with rule header, remediation and
     * severity details, device counts and the per-resource status table; an empty policy yields a
     * single "No rules Available" cell.
     */
    public void insertRulesReportOfPolicy(long policyId, String ruleSearch, Document document, HttpServletRequest request, DataObject resRuleStausDO) throws Exception {
        DataObject dobj = ComplianceUtil.getInstance().getCompletePolicyData(new long[]{policyId});
        if (dobj.isEmpty()) {
            document.add(getPdfPCell(new Phrase("No rules Available"), white, white, 0.0f));
            return;
        }

        String reportOption = request.getParameter("REP_CRI"); //NOI18N

        Criteria cri = null;
        if (ruleSearch != null) {
            // Match type 2 is used with wildcards on both sides, so any rule whose name contains
            // the search text is selected; a null search lists every rule.
            cri = new Criteria(new Column("NCMComplianceRule", "COMPRULE_NAME"), "*" + ruleSearch + "*", 2);
        }

        Iterator it = dobj.getRows("NCMComplianceRule", cri);
        while (it.hasNext()) {
            Row ruleRow = (Row) it.next();
            long ruleId = (Long) ruleRow.get("COMPRULE_ID");
            String ruleName = (String) ruleRow.get("COMPRULE_NAME");
            String ruleDesc = (String) ruleRow.get("DESCRIPTION"); 
            String ruleSeverity = (String) ruleRow.get("VIOLATION_SEVERITY");
            String remediationDiscription = (String) ruleRow.get("REMEDIATION_DESCR");
            Long templateId = (Long) ruleRow.get("REMEDIATION_TEMPLATE_ID");
            String remTemplateName;
            remTemplateName = CustomTemplateUtil.getInstance().getTemplateName(templateId);
            // Null, blank-space or empty template names are shown as the localized "None".
            remTemplateName = (remTemplateName == null || remTemplateName.equals(" ") || remTemplateName.length() <= 0) ? NmsUtil.GetString("jsp.commonstr.None") : remTemplateName;
            Long loginID = NCMUserMgmtUtil.getInstance().getAnalyzedLoginID(request);
            // DEVICE_GROUP_ID wins when present and non-empty; otherwise DG_ID is used. A
            // non-numeric value throws when parsed below.
            String dgIdStr = request.getParameter("DEVICE_GROUP_ID")!=null && !"".equals(request.getParameter("DEVICE_GROUP_ID")) ? request.getParameter("DEVICE_GROUP_ID"): request.getParameter("DG_ID");  //No I18N
            Long dgId =  (dgIdStr!=null && (!dgIdStr.equals(" "))) ? new Long(dgIdStr) : null;
            int compCnt = 0;
            int vioCnt = 0;
            int dnaCnt = 0;
            // Count failures are only logged at FINEST and leave the counts at zero, so the report
            // still renders.
            try{
                compCnt = ComplianceUtil.getInstance().getCompliantDeviceCountOfRule(policyId, ruleId, loginID, dgId);
                vioCnt = ComplianceUtil.getInstance().getViolatedDeviceCountOfRule(policyId, ruleId, loginID, dgId);
                // This count is per policy, not per rule, so every rule of the policy shows the
                // same data-not-available number.
                dnaCnt = ComplianceUtil.getInstance().getComplianceDataNotAvailCount(policyId, loginID, dgId);
            } catch (Exception e) {
                logger.log(Level.FINEST, "Error in finding Device Count-->policyID={0},rule{1},dgId{2} ERROR is {3}", new Object[]{policyId, ruleId, dgId, e}); //NOI18N
            }

            PdfPTable ruleTable = getPdfPTable(1, 100, 0, 0, 0);

            // Rows may split across pages and start on the current page instead of moving whole to
            // the next one.
            ruleTable.setSplitRows(true);
            ruleTable.setSplitLate(false);
            // The icon path is built from the server.home property; if that property is unset the
            // path starts with "null".
            Image ruleImgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/rule_ico.gif");
            ruleImgObj.scalePercent(50);
            Phrase ruleImgPhrase = new Phrase(new Chunk(ruleImgObj, 0, 0));
            Phrase ruleNamePhrase = new Phrase(" " +ruleName+ "- ", flt);
            ruleNamePhrase.add(0, ruleImgPhrase);
            Phrase descriptionValue = new Phrase(ruleDesc, f0);
            ruleNamePhrase.add(descriptionValue);
            PdfPCell ruleNameCell = getPdfPCell(ruleNamePhrase, innerTableHeader, innerTableHeader, 0.2f,4.0f);
            ruleNameCell.setVerticalAlignment(Element.ALIGN_MIDDLE); 
            ruleNameCell.setNoWrap(true);
            ruleTable.addCell(ruleNameCell);

            PdfPTable ruleDetailstable = getPdfPTable(2, 100, 0, 0, 0);
            int[] iw2 = {25, 75};
            ruleDetailstable.setWidths(iw2);
            
            PdfPCell remTemplateCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Remediation_template"), f0), repinnertitlebg, repborder, 0);
            PdfPCell remTemplateValCell = getPdfPCell(new Phrase(":  "+remTemplateName, f0), repinnertitlebg, repborder, 0);
            PdfPCell remDescCell = getPdfPCell(new Phrase("Remediation Description", f0), repinnertitlebg, repborder, 0);
            PdfPCell remDescValCell = getPdfPCell(new Phrase(":  "+remediationDiscription, f0), repinnertitlebg, repborder, 0);
            PdfPCell severityCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.Severity"), f0), repinnertitlebg, repborder, 0);
            // A severity other than Critical, Major or Warning leaves the name empty, so the image
            // is loaded from serverhome alone.
            String sevImageName = "";
            if(ruleSeverity.equals("Critical")) {
                sevImageName = "/apiclient/fluidicv2/img/ncm/critical_ico.gif";    //No I18N
            } else if(ruleSeverity.equals("Major")) {
                sevImageName = "/apiclient/fluidicv2/img/ncm/major_ico.gif";       //No I18N
            } else if(ruleSeverity.equals("Warning")) {
                sevImageName = "/apiclient/fluidicv2/img/ncm/warning_ico.gif";     //No I18N
            }
            Image imgObj = Image.getInstance(serverhome+sevImageName);
            imgObj.scalePercent(70);
            Phrase sevPhrase = new Phrase(" " +ruleSeverity, f1);
            Chunk chunk = new Chunk(imgObj,0,0);
            Phrase colon = new Phrase(":  ", f0);
            // Both inserts go at index 0, so the colon ends up before the icon: ":  <icon>
            // Critical".
            sevPhrase.add(0, chunk);
            sevPhrase.add(0, colon);
            PdfPCell severityValueCell = getPdfPCell(sevPhrase, repinnertitlebg, repborder, 0);

            ruleDetailstable.addCell(remTemplateCell);
            ruleDetailstable.addCell(remTemplateValCell);
            ruleDetailstable.addCell(remDescCell);
            ruleDetailstable.addCell(remDescValCell);
            ruleDetailstable.addCell(severityCell);
            ruleDetailstable.addCell(severityValueCell);
            PdfPCell ruleDetailsTableCell = getPdfPCell(ruleDetailstable, repinnertitlebg, innerTableHeader, 0.2f);

            PdfPTable ruleDetailstable1 = getPdfPTable(3, 100, 0, 0, 0);
            int[] iw3 = {30, 30, 40};
            ruleDetailstable1.setWidths(iw3);
            PdfPCell vioCntCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.ViolationDeviceCount")+" :  "+vioCnt, violationFont), repinnertitlebg, repborder, 0);
            PdfPCell compCntCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.CompliantDeviceCount")+" :  "+compCnt, compliantFont), repinnertitlebg, repborder, 0);
            PdfPCell dnaCntCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.DNADeviceCount")+" :  "+dnaCnt, datanotavailFont), repinnertitlebg, repborder, 0);
            // Only one count cell is shown for a filtered option, spanning all three columns; an
            // unrecognized option adds no cell, leaving this table empty.
            if(reportOption != null) {
                if(reportOption.equals("VIOLATED_RULES_ONLY")) {
                    vioCntCell.setColspan(3);
                    ruleDetailstable1.addCell(vioCntCell);
                } else if(reportOption.equals("COMPLIANT_RULES_ONLY")) {
                    compCntCell.setColspan(3);
                    ruleDetailstable1.addCell(compCntCell);
                } else if(reportOption.equals("DATA_NOT_AVAIL")) {
                    dnaCntCell.setColspan(3);
                    ruleDetailstable1.addCell(dnaCntCell);
                } else if(reportOption.equals("ALL_RULES")) {
                    ruleDetailstable1.addCell(vioCntCell);
                    ruleDetailstable1.addCell(compCntCell);
                    ruleDetailstable1.addCell(dnaCntCell);
                }
            } else {
                ruleDetailstable1.addCell(vioCntCell);
                ruleDetailstable1.addCell(compCntCell);
                ruleDetailstable1.addCell(dnaCntCell);
            }
            PdfPCell ruleDetailsTableCell1 = getPdfPCell(ruleDetailstable1, repinnertitlebg, innerTableHeader, 0.2f);
            ruleTable.addCell(ruleDetailsTableCell);
            ruleTable.addCell(ruleDetailsTableCell1);
            // Reads REP_CRI again instead of reportOption; both come from the same request
            // parameter.
            PdfPTable resRuleStatusTable = getResRuleStatusTable(resRuleStausDO, policyId, ruleId, loginID, dgId, request.getParameter("REP_CRI"));  //No I18N
            PdfPCell tableCell = getPdfPCell(resRuleStatusTable, white, innerTableHeader, 0.2f,6.0f);
            ruleTable.addCell(tableCell);
            document.add(ruleTable);
            document.add(getDummyTable());
        }
    }

    
}
