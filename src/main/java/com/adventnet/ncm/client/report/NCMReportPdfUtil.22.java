package com.adventnet.ncm.client.report;

import com.adventnet.nms.util.NmsUtil;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class  NCMReportPdfUtil
{

    private Logger logger = Logger.getLogger(NCMReportPdfUtil.class.getName());
    
    /**
     * These colours and fonts are public and shared by every cell this class builds. Changing them
     * affects all of its tables.
     */
    public Color white = new Color(255, 255, 255);
    public Color repbg  =  new Color(0x84ACD4);
    public Color repborder  =  new Color(0x84ACD4);
    public Font f1 = new Font(font, 10, Font.NORMAL, Color.BLACK);
    public  Font flt = new Font(font,11,Font.BOLD,Color.WHITE);

    // Writes the report, device group and compliance detail tables; on failure only a spacer table is added.
    private void getComplianceCustomReportsDeviceInfoPdfPTable(com.lowagie.text.Document document,HashMap detailsMap) throws Exception {

        try {
            // Unboxing a missing RESOURCE_COUNT throws NullPointerException. The catch below
            // swallows it, so the caller never sees the failure and only a spacer table is added.
            int count = (Integer) detailsMap.get("RESOURCE_COUNT");
            ArrayList resIdsListInDO = (ArrayList) detailsMap.get("ALL_RESOURCEIDS");
            String allResources = (String) detailsMap.get("ALL_RESOURCENAMES");
            String reportOptionDisplay = (String) detailsMap.get("REPORT_OPTION_DISPLAY");
            String reportOption = (String) detailsMap.get("REPORT_OPTION");
            String complianceOption = (String) detailsMap.get("COMPLIANCE_OPTION");
            String complianceOptionKey = (String) detailsMap.get("SELECTED_COMPLIANCE_OPTION_KEY");
            String complianceOptionVal = (String) detailsMap.get("SELECTED_COMPLIANCE_OPTION_VAL");
            String ruleFilterDisplay = (String) detailsMap.get("SELECTED_RULES_FILTER");

            // This is a single-column, full-width banner that uses the header font and colour.
            // Each section below opens with the same pattern.
            PdfPTable maintable = getPdfPTable(1, 100, 0, 0, 0);
            PdfPCell reportDetailcell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ReportDetails"), flt), repbg, repborder, 0.5f);
            reportDetailcell.setPadding(4f);
            maintable.addCell(reportDetailcell);
            document.add(maintable);
            PdfPTable boxTable = getPdfPTable(3, 100, 0, 0, 2);
            // These are relative widths that add up to 100: the key column takes 28%, the colon 2%
            // and the value 70%. The same array is reused by every three-column table below, so
            // changing it changes all of them.
            int[] iw = {28, 2, 70};
            boxTable.setWidths(iw);
            // One cell object is added as the middle column of every key/value row in all three
            // tables.
            PdfPCell colonCell = getPdfPCell(new Phrase(":", f1), white, white, 0.5f);
            PdfPCell names_key = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.TotalNumberDevices"), f1), white, white, 0.5f);
            names_key.setVerticalAlignment(Element.ALIGN_TOP);

            // The two leading spaces line the count up with the other values. Line 71 uses the
            // same prefix for the report option.
            PdfPCell names_val = getPdfPCell(new Phrase("  " + String.valueOf(count), f1), white, white, 0.5f);
            PdfPCell ass_key = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.AssociatedDevices"), f1), white, white, 0.5f);
            ass_key.setVerticalAlignment(Element.ALIGN_TOP);

            // Only null is replaced with the localized "no device" text. An empty string is
            // printed as an empty cell.
            if (allResources == null) {
                allResources = NmsUtil.GetString("ncm.ReportPdfUtil.NoDeviceAvailable");
            }
            PdfPCell ass_val = getPdfPCell(new Phrase(allResources, f1), white, white, 0.5f);
            ass_val.setPaddingLeft(7);
            boxTable.addCell(names_key);
            boxTable.addCell(colonCell);
            boxTable.addCell(names_val);
            boxTable.addCell(ass_key);
            boxTable.addCell(colonCell);
            boxTable.addCell(ass_val);
            PdfPCell reportOptionKeyCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.customreports.reportOption"), f1), white, white, 0.5f);
            PdfPCell reportOptionValueCell = getPdfPCell(new Phrase("  " + reportOptionDisplay, f1), white, white, 0.5f);
            boxTable.addCell(reportOptionKeyCell);
            boxTable.addCell(colonCell);
            boxTable.addCell(reportOptionValueCell);
            document.add(boxTable);
            // The spacer table keeps sections apart. Each section ends with one, and so does the
            // failure path.
            document.add(getDummyTable());
            // A null REPORT_OPTION throws here and goes to the catch below, after the report
            // details table has been written. The match ignores case, so "devicegroup" also adds
            // the device group section.
            if(reportOption.equalsIgnoreCase("DeviceGroup")){
                String dgName = (String) detailsMap.get("DEVICEGROUP_NAME");
                String unselectedDevices= (String) detailsMap.get("UNSELECTED_DEVICES");
                PdfPTable maintable2 = getPdfPTable(1, 100, 0, 0, 0);
                PdfPCell reportDetailcell2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.DeviceGroupDetails"), flt), repbg, repborder, 0.5f);
                reportDetailcell2.setPadding(4f);
                maintable2.addCell(reportDetailcell2);
                document.add(maintable2);
                PdfPTable boxTable2 = getPdfPTable(3, 100, 0, 0, 1);
                boxTable2.setWidths(iw);

                PdfPCell dg_key = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.DeviceGroupName"), f1), white, white, 0.5f);
                // The group name is read only when the device-group branch runs. It is not checked
                // for null.
                PdfPCell dg_val = getPdfPCell(new Phrase(dgName, f1), white, white, 0.5f);
                dg_val.setPaddingLeft(1f);
                boxTable2.addCell(dg_key);
                boxTable2.addCell(colonCell);
                boxTable2.addCell(dg_val);
                document.add(boxTable2);
                document.add(getDummyTable());
            }
            PdfPTable complianceOptionTable = getPdfPTable(1, 100, 0, 0, 0);
            PdfPCell complianceDetailsCellHdr = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.commonstr.complianceDetails"), flt), repbg, repborder, 0.5f);
            complianceDetailsCellHdr.setPadding(4f);
            complianceOptionTable.addCell(complianceDetailsCellHdr);
            document.add(complianceOptionTable);
            PdfPTable complianceDetailsCell = getPdfPTable(3, 100, 0, 0, 1);
            complianceDetailsCell.setWidths(iw);
            PdfPCell option_keyCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.commonstr.ComplianceOption"), f1), white, white, 0.5f);
            PdfPCell option_valCell = getPdfPCell(new Phrase(complianceOption, f1), white, white, 0.5f);
            option_valCell.setPaddingLeft(1f);
            // This label comes straight from the map, not from a localized key. A null value here
            // or in the value cells is passed to Phrase as is.
            PdfPCell selPolicy_key = getPdfPCell(new Phrase(complianceOptionKey, f1), white, white, 0.5f);
            PdfPCell selPolicy_val = getPdfPCell(new Phrase(complianceOptionVal, f1), white, white, 0.5f);
            selPolicy_val.setHorizontalAlignment(Element.ALIGN_LEFT);
            PdfPCell ruleFilter_key = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.commonstr.SelectedRuleOption"), f1), white, white, 0.5f);
            PdfPCell ruleFilter_val = getPdfPCell(new Phrase(ruleFilterDisplay, f1), white, white, 0.5f);
            selPolicy_val.setHorizontalAlignment(Element.ALIGN_LEFT);

            complianceDetailsCell.addCell(option_keyCell);
            complianceDetailsCell.addCell(colonCell);
            complianceDetailsCell.addCell(option_valCell);
            complianceDetailsCell.addCell(selPolicy_key);
            complianceDetailsCell.addCell(colonCell);
            complianceDetailsCell.addCell(selPolicy_val);
            complianceDetailsCell.addCell(ruleFilter_key);
            complianceDetailsCell.addCell(colonCell);
            complianceDetailsCell.addCell(ruleFilter_val);

            document.add(complianceDetailsCell);
            document.add(getDummyTable());
        }
        catch (Exception e) {
            // Tables already passed to document.add before the failure stay in the document, so a
            // failed run can leave a partial report that ends in a spacer.
            logger.log(Level.ALL, "Exception in retreiving report details.....", e);
            document.add(getDummyTable());

        }
    }

}
