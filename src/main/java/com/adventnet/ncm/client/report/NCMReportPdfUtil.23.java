package com.adventnet.ncm.client.report;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceChecker;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.util.Date;
import java.util.HashMap;

public class NCMReportPdfUtil {

    public Color repbg = new Color(0x84ACD4);
    public Color repborder = new Color(0x84ACD4);
    public Color reptitlebg = new Color(0xCAD3DC);
    public Color grey = new Color(0xEEEEEE);

    public Color advCriteriaBorderColor = new Color(0x95C4D9);

    public Font f0 = new Font(font, 9, Font.NORMAL, Color.BLACK);
    public Font flt = new Font(font, 11, Font.BOLD, Color.WHITE);

    public Font orangeSmallTitleFont = new Font(font, 9, Font.BOLD, new Color(0xF26522));
    public Font advCrieriaHeaderFont = new Font(font, 8, Font.BOLD, new Color(0x1C1668));
    public Font advCriteriaFont = new Font(font, 7, Font.NORMAL, new Color(0x3CAA));
    public String serverhome = System.getProperty("server.home");
    
    public Font compliantFont = new Font(font, 9, Font.BOLD, new Color(0x509902));
    public Font violationFont = new Font(font, 9, Font.BOLD, new Color(0xCC0000));

    // Writes, for each device, a header with its name and check time, followed by the
    // status, criteria summary and tags of each rule that matches the selected filter.
    private void insertCustomReportsDevicePdfPTable(Document document, HashMap reportDetailsMap) throws Exception {

        long[] rulesArr = (long[]) reportDetailsMap.get("RULES_ID_ARRAY");
        long[] resArr = (long[]) reportDetailsMap.get("RESOURCES_ID_ARRAY");
        HashMap resSummaryMap = (HashMap) reportDetailsMap.get("COMP_RESULT_SUMMARY");
        String ruleFilter = reportDetailsMap.get("SELECTED_RULES_FILTER_VALUE") != null ? (String) reportDetailsMap.get("SELECTED_RULES_FILTER_VALUE") : null;
        HashMap taggedMap = new HashMap();
        // A single space is kept as the label when no policy or rule group column is selected, so
        // the tag header never prints "null".
        String tagKey = " ";

        if ("COMPPOLICY_ID".equals(reportDetailsMap.get("selectedColumn"))) {
            long[] selectedPolicyArr = (long[]) reportDetailsMap.get("selectedColumnValues");
            taggedMap = getTaggedPolicyMap(rulesArr, selectedPolicyArr);
            tagKey = "Tagged Policies";
        } else if ("COMPRULEGROUP_ID".equals(reportDetailsMap.get("selectedColumn"))) {
            long[] selectedRGArr = (long[]) reportDetailsMap.get("selectedColumnValues");
            taggedMap = getTaggedRuleGroupMap(rulesArr, selectedRGArr);
            tagKey = "Tagged RuleGroups";

        }
        SelectQuery query = (SelectQuery) reportDetailsMap.get("QUERY");
        DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(query);

        PdfPTable allRulesOfPolicyTable = getPdfPTable(1, 100, 0, 0, 0);
        // Rows may split across pages and are not pushed whole to the next page, which keeps long
        // rule tables from leaving large gaps.
        allRulesOfPolicyTable.setSplitRows(true);
        allRulesOfPolicyTable.setSplitLate(false);

        PdfPCell emptyCell = new PdfPCell(getDummyTable());
        PdfPCell colonCell = getPdfPCell(new Phrase(":", f0), Color.WHITE, Color.darkGray, 0);

        // The compliant and violation phrases are built once and reused for every rule, since
        // their content never changes between devices.
        Image violationObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/violation_ico.gif");
        violationObj.scalePercent(70);
        Phrase violationPhrase = new Phrase(new Chunk(violationObj, 0, 0));
        Phrase vPhrase = new Phrase(NmsUtil.GetString("jsp.commonstr.Violations"), violationFont);
        // Inserting at index 0 places the icon before the text.
        vPhrase.add(0, violationPhrase);
        Image compliantObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/compliant_ico.gif");
        compliantObj.scalePercent(70);
        Phrase compliantPhrase = new Phrase(new Chunk(compliantObj, 0, 0));
        Phrase cPhrase = new Phrase(NmsUtil.GetString("jsp.commonstr.Compliant"), compliantFont);
        cPhrase.add(0, compliantPhrase);

        for (int i = 0; i < resArr.length; i++) {
            long resId = resArr[i];
            String resName = NCMClientUtil.getInstance().getResourceName(resId);
            PdfPTable resDtlsTable = getPdfPTable(1, 100, 0, 0, 0);
            

            Image imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/devices_ico.gif");
            imgObj.scalePercent(70);
            Phrase imgPhrase = new Phrase(new Chunk(imgObj, 0, 0));
            resDtlsTable.setHorizontalAlignment(Element.ALIGN_CENTER);
            Phrase phrase = new Phrase(resName, flt);
            phrase.add(0, imgPhrase);

            PdfPCell resNameCell = getPdfPCell(phrase, repbg, repborder, 0);
            resNameCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            resNameCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            resNameCell.setBorderWidth(0);
            resNameCell.setNoWrap(true);

            resDtlsTable.addCell(resNameCell);
            // The time shown as the last check is the moment the PDF is generated, not a stored
            // check time.
            Date currentDate = new Date();
            long dateValue = currentDate.getTime();
            String created_on = NCMClientUtil.getInstance().getFormatedDateString(dateValue);
            Phrase lastChk = new Phrase(NmsUtil.GetString("jsp.commonstr.LastCheckRunAt"), orangeSmallTitleFont);
            Phrase timePhrase = new Phrase(" : " + created_on, f0);
            lastChk.add(timePhrase);

            PdfPCell comChkTimeCell = getPdfPCell(lastChk, grey, grey, 0);
            comChkTimeCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            comChkTimeCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            resDtlsTable.addCell(comChkTimeCell);
            document.add(resDtlsTable);

            Criteria resourceCri = new Criteria(new Column("NCMResource", "RESOURCEID"), resId, QueryConstants.EQUAL);
            // A device with no row in the query result gets a "configuration not available" note
            // and a spacer instead of rule details.
            if (dobj.getRow("NCMResource", resourceCri) == null) {
                
                 String nodatamessage = NmsUtil.GetString("jsp.commonstr.ConfigurationNotAvailable");
                
                document.add(getBottomTable(nodatamessage));
                document.add(getDummyTable());
            } else {
                // The running configuration is loaded for this device alone; the result of the
                // content lookup below is not used.
                DataObject fileContentsDO = ComplianceChecker.getInstance().getConfigContentsForResources(new long[]{resId}, "Running", false);
                ComplianceChecker.getInstance().getFileContentFromDO(fileContentsDO, "Running");

                // The summary map is keyed by the boxed resource id; a device missing from it
                // yields null, and the lookup on it below then throws for the first rule.
                HashMap ruleSummaryMap = (HashMap) resSummaryMap.get(resId);
                // rulesArr is reassigned here, so each later device sorts the order left by the
                // previous device rather than the original array; the filter is applied again on
                // every pass.
                rulesArr = getSortedRulesArray(resId, rulesArr, ruleFilter);

                for (int ruleIndex = 0; ruleIndex < rulesArr.length; ruleIndex++) {
                    PdfPTable rulesInfoTable = getPdfPTable(1, 100, 0, 0, 1);
                    long ruleId = rulesArr[ruleIndex];
                    // A rule with no summary entry gets an empty map, so the criteria summary
                    // builders always receive a non-null map.
                    HashMap summaryMap = ruleSummaryMap.get(Long.valueOf(ruleId)) != null ? (HashMap) ruleSummaryMap.get(Long.valueOf(ruleId)) : new HashMap();

                    Criteria ruleCri = new Criteria(new Column("NCMComplianceRule", "COMPRULE_ID"), ruleId, QueryConstants.EQUAL);
                    Row ruleRow = dobj.getRow("NCMComplianceRule", ruleCri);
                    // When the rule is missing from the query result, the "No rules" table is
                    // built but never added to the document, so nothing is printed for that rule.
                    if (ruleRow == null) {

                        PdfPTable blockTable = getPdfPTable(1, 100, 0, 0, 0);
                        PdfPTable blockContentTable = getPdfPTable(1, 100, 0, 0, 0);
                        PdfPCell noBlockCell = getPdfPCell(new Phrase("No rules", f0), Color.white, Color.WHITE, 0);
                        blockContentTable.addCell(noBlockCell);
                        getPdfPCell(blockContentTable, Color.white, Color.white, 0.5f);
                        blockTable.addCell(blockContentTable);

                    } else {
                        String ruleName = (String) ruleRow.get("COMPRULE_NAME");
                        String ruleDesc = (String) ruleRow.get("DESCRIPTION");
                        String criteriaType = (String) ruleRow.get("CRITERIA_TYPE");

                        String displayCriType = NmsUtil.GetString("jsp.commonstr.SimpleCriteria");
                        // Each later test overrides the earlier result, so the display label
                        // follows the last matching type; any type other than the two named keeps
                        // the simple label. criteriaType must not be null here.
                        displayCriType = criteriaType.equals("Advanced") ? NmsUtil.GetString("jsp.commonstr.AdvancedCriteria") : displayCriType;
                        displayCriType = criteriaType.equals("AdvancedBlockCriteria") ? NmsUtil.GetString("jsp.commonstr.AdvancedCustomCriteria") : displayCriType;

                        String severity = (String) ruleRow.get("VIOLATION_SEVERITY");
                        String remed_descr = (String) ruleRow.get("REMEDIATION_DESCR");
                        Criteria cri1 = new Criteria(new Column("NCMResourceRuleStatus", "COMPRULE_ID"), ruleId, QueryConstants.EQUAL);
                        Criteria cri2 = new Criteria(new Column("NCMResourceRuleStatus", "RESOURCEID"), resId, QueryConstants.EQUAL);
                        String result = (String) dobj.getValue("NCMResourceRuleStatus", "STATUS", cri1.and(cri2));

                        // A rule is written only when a status row exists for this device and
                        // rule; with a filter set, only rules whose status equals the filter value
                        // are shown, and with no filter every status is shown.
                        if (result != null && (ruleFilter == null || result.equals(ruleFilter))) {

                            // Severities other than Critical, Major and Warning leave this empty,
                            // so the image path becomes the server home directory alone.
                            String sevImageName = ("");

                            if (severity.equals("Critical")) {
                                sevImageName = "/apiclient/fluidicv2/img/ncm/critical_ico.gif";
                            } else if (severity.equals("Major")) {
                                sevImageName = "/apiclient/fluidicv2/img/ncm/major_ico.gif";
                            } else if (severity.equals("Warning")) {
                                sevImageName = "/apiclient/fluidicv2/img/ncm/warning_ico.gif";
                            }
                            Image ruleImgObj = Image.getInstance(serverhome + sevImageName);
                            ruleImgObj.scalePercent(70);
                            Phrase ruleImgPhrase = new Phrase(new Chunk(ruleImgObj, 0, 0));

                            PdfPTable ruleNameTable = getPdfPTable(2, 100, 0, 0, 0);
                            ruleNameTable.setSplitLate(false);
                            // Name and description take 80 percent of the width and the status
                            // icon the remaining 20.
                            int[] widthArr = {80, 20};
                            ruleNameTable.setWidths(widthArr);
                            ruleNameTable.setHorizontalAlignment(Element.ALIGN_CENTER);
                            Phrase rulePhrase = new Phrase(" " + ruleName + "- ", flt);

                            rulePhrase.add(new Phrase(ruleDesc, f0));
                            rulePhrase.add(0, ruleImgPhrase);

                            PdfPCell ruleNameCell = getPdfPCell(rulePhrase, reptitlebg, reptitlebg, 0.2f);
                            ruleNameCell.setBorderWidthRight(0);
                            ruleNameCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                            ruleNameCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                            ruleNameTable.addCell(ruleNameCell);

                            PdfPCell resultValCell = getPdfPCell(new Phrase(" ", f0), reptitlebg, reptitlebg, 0);
                            if (result != null && result.equals("Compliant")) {
                                resultValCell = getPdfPCell(cPhrase, reptitlebg, reptitlebg, 0);
                            } else if (result != null && result.equals("Violation")) {
                                resultValCell = getPdfPCell(vPhrase, reptitlebg, reptitlebg, 0);
                            }
                            ruleNameTable.addCell(resultValCell);
                            rulesInfoTable.addCell(getPdfPCell(ruleNameTable, reptitlebg, reptitlebg, 0.2f));

                            PdfPTable blockTable = getPdfPTable(6, 100, 0, 0, 0);
                            // Six columns: label, colon, value, then a second label, colon and
                            // value; the value cells span four columns so each row fills the six.
                            int[] wArr = {25, 2, 25, 25, 2, 21};
                            blockTable.setWidths(wArr);

                            PdfPCell criteriaCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.compliance.AddCompRule.Criteria"), f0), Color.WHITE, advCriteriaBorderColor, 0);
                            PdfPCell criValCell = getPdfPCell(new Phrase(displayCriType, f0), Color.WHITE, advCriteriaBorderColor, 0);
                            // Spanning four columns plus label and colon makes the row total six,
                            // matching the table width.
                            criValCell.setColspan(4);
                            criteriaCell.setBorderColorLeft(Color.darkGray);
                            blockTable.addCell(criteriaCell);
                            blockTable.addCell(colonCell);
                            blockTable.addCell(criValCell);
                            // This border is set after the cell is added to the table, so it may
                            // not affect the cell already placed.
                            criValCell.setBorderColorRight(Color.darkGray);

                            PdfPCell remedCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.commonstr.RemediationDescription"), f0), Color.WHITE, Color.darkGray, 0);
                            PdfPCell remedValCell = getPdfPCell(new Phrase(remed_descr, f0), Color.WHITE, Color.darkGray, 0);
                            remedValCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                            remedValCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                            remedCell.setBorderWidthBottom(0);
                            // colonCell is shared across all rows and rules, so clearing its
                            // bottom border here also changes it for every later criteria row that
                            // reuses it.
                            colonCell.setBorderWidthBottom(0);
                            remedValCell.setBorderWidthBottom(0);
                            // Same four-column span as the criteria value so the remediation row
                            // also fills six columns.
                            remedValCell.setColspan(4);
                            blockTable.addCell(remedCell);
                            blockTable.addCell(colonCell);
                            blockTable.addCell(remedValCell);

                            PdfPCell rulesInfoTableCell = getPdfPCell(blockTable, reptitlebg, reptitlebg, 0);
                            rulesInfoTable.getDefaultCell().setBorderColor(grey);
                            rulesInfoTable.addCell(rulesInfoTableCell);

                            // Only the three known criteria types get a summary; any other type
                            // shows just the criteria and remediation block.
                            if (criteriaType.equals("Simple")) {
                                PdfPTable summaryTable = getSimpleCriteriaSummary(dobj, ruleId, summaryMap);
                                PdfPCell summaryTableCell = getPdfPCell(summaryTable, Color.white, grey, 0.2f);
                                summaryTableCell.setPadding(3);
                                // emptyCell is shared for the whole report; its border is only
                                // added to the document after a tag row, so these settings affect
                                // the spacer that follows tags.
                                emptyCell.setBorderColor(grey);
                                emptyCell.setBorderWidth(0.2f);
                                rulesInfoTable.addCell(summaryTableCell);

                            } else if (criteriaType.equals("Advanced")) {
                                PdfPTable summaryTable = getAdvancedCriteriaSummary(dobj, ruleId, summaryMap);
                                PdfPCell summaryTableCell = getPdfPCell(summaryTable, Color.white, grey, 0.2f);
                                summaryTableCell.setPadding(3);
                                emptyCell.setBorderColor(grey);
                                emptyCell.setBorderWidth(0.2f);                            
                                rulesInfoTable.addCell(summaryTableCell);

                            } else if (criteriaType.equals("AdvancedBlockCriteria")) {
                                PdfPTable summaryTable = getAdvancedBlockCriteriaSummary(dobj, ruleId, summaryMap);
                                PdfPCell summaryTableCell = getPdfPCell(summaryTable, Color.white, grey, 0.2f);
                                summaryTableCell.setPadding(3);
                                emptyCell.setBorderColor(grey);
                                emptyCell.setBorderWidth(0.2f);                            
                                rulesInfoTable.addCell(summaryTableCell);

                            }
                            // Tags are shown only when the report is grouped by policy or rule
                            // group; grouping by rule never shows them, and a rule absent from the
                            // tag map gets no tag row.
                            if (!"COMPRULE_ID".equals(reportDetailsMap.get("selectedColumn"))) {
                                if (taggedMap.containsKey(ruleId)) {
                                    String tagValue = (String) taggedMap.get(ruleId);
                                    Phrase tagValuePhrase = new Phrase(tagValue, advCriteriaFont);
                                    PdfPTable tagTable = getPdfPTable(2, 100, 0, 0, 0);
                                    // The tag label takes 20 percent of the row and the tag list
                                    // 80 percent.
                                    tagTable.setWidths(new int[]{20, 80});
                                    PdfPCell taggedKeyCell = getPdfPCell(new Phrase(tagKey + ":", advCrieriaHeaderFont), Color.white, grey, 0.2f);
                                    PdfPCell taggedValCell = getPdfPCell(tagValuePhrase, Color.white, grey, 0.2f);
                                    tagTable.addCell(taggedKeyCell);
                                    tagTable.addCell(taggedValCell);
                                    PdfPCell tagTableCell = getPdfPCell(tagTable, Color.white, grey, 0.2f);
                                    rulesInfoTable.addCell(tagTableCell);                                    
                                    rulesInfoTable.addCell(emptyCell);                                    
                                }
                            }

                            document.add(rulesInfoTable);

                        }

                    }

                }
                // A spacer with a thin dark bottom border marks the end of each device's section.
                PdfPTable emptyTable = getDummyTable();
                emptyTable.getDefaultCell().setBorderColorBottom(Color.darkGray);
                emptyTable.getDefaultCell().setBorderWidthBottom(0.3f);
                document.add(emptyTable);
            }
        }

    }
}
