package com.adventnet.ncm.client.report;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.devicemgmt.compliance.BlockConfiguration;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.lowagie.text.Chunk;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds PDF table fragments for compliance rule reports; colour and font fields are public and
 * shared by every table this instance renders.
 */
public class NCMReportPdfUtil
{

     public Color white=new Color(255,255,255);
     public Color black=new Color(0,0,0);
     public Color innerBody=new Color(0xcad3dc);
     public Color orange = new Color(245,197,66);

    //advanced search block criteria color
    public Color advCriteriaHdrColor = new Color(0xbbe3fd);
    public Color advCriteriaBorderColor = new Color(0x95c4d9);
    public Color advCriteriaNumberBgColor = new Color(0xf0f7ff);

    public Font f0 = new Font(font,9,Font.NORMAL,Color.BLACK);
    public Font advCrieriaHeaderFont = new Font(font,8,Font.BOLD,new Color(0x1c1668));
    public Font advCriteriaFont = new Font(font, 7, Font.NORMAL, new Color(0x3caa));
    public Font advCriteriaSmallFont = new Font(font, 7, Font.NORMAL, new Color(0x3CAA));
    public String serverhome = System.getProperty("server.home");  // No I18N  
    public Font compliantSmallFont = new Font(font,7,Font.BOLD,new Color(0x509902));
    public Font violationSmallFont = new Font(font,7,Font.BOLD,new Color(0xCC0000));


    /**
     * Renders one rule's block-level summary as a single-column table: config block start/end
     * details, the additional block criteria, then one sub-table per evaluated block. Expects
     * ruleSummaryMap to hold "BLOCKS_LIST" as an ArrayList of BlockConfiguration, and dobj to
     * contain the NCMComplianceRule row for ruleId.
     */
    private PdfPTable getAdvancedBlockCriteriaSummary(DataObject dobj,Long ruleId,HashMap ruleSummaryMap)throws Exception {

        PdfPTable finalTable = getPdfPTable(1,100,0,0,0);

        // Assumes exactly one matching rule row is present in dobj; a missing row leaves compRow
        // null and the next line throws.
        Row compRow = dobj.getRow("NCMComplianceRule", new Criteria(new Column("NCMComplianceRule", "COMPRULE_ID"), ruleId, 0)); 	 	
        String blockStart = (String)compRow.get("BLOCK_START"); 
        String blockEnd = (String)compRow.get("BLOCK_END");
        Long compruleId = (Long)compRow.get("COMPRULE_ID");
        // Going through String.valueOf means a null or any non-"true" value reads as false, so the
        // block end row is shown.
        Boolean isSingleLine = Boolean.valueOf(String.valueOf(compRow.get("IS_SINGLE_LINE")));
        // config block start and end details

        PdfPTable blockDtlsTable = getPdfPTable(6,100,0,0,0);
        // These six weights are reused for every per-block table below, so the nested cells with
        // colspan 6 line up with this details table.
        int[] wArr = {25,2,25,25,2,21};
        blockDtlsTable.setWidths(wArr);

        // The same colon cell instance is added several times; each addCell places it again in the
        // table.
        PdfPCell colonCell = getPdfPCell(new Phrase(":", f0), Color.WHITE, Color.darkGray, 0f);
        PdfPCell blockStartCell = getPdfPCell(new Phrase("Config Block Start", f0), 
                Color.WHITE, Color.darkGray, 0f);
        PdfPCell blockStartValCell = getPdfPCell(new Phrase(blockStart, f0), 
                Color.WHITE, Color.darkGray, 0f);

        PdfPCell additionalBCCell = getPdfPCell(new Phrase("Additional Block Criteria", f0), 
                Color.WHITE, Color.darkGray, 0f);
        PdfPCell emptyCell = getPdfPCell(new Phrase("", f0), 
                Color.WHITE, Color.darkGray, 0f);

        blockDtlsTable.addCell(blockStartCell);
        blockDtlsTable.addCell(colonCell);
        blockDtlsTable.addCell(blockStartValCell);

        // if not single line then we display config block end
        if (!isSingleLine) {
            PdfPCell blockEndCell = getPdfPCell(new Phrase("Config Block End", f0), 
                    Color.WHITE, Color.darkGray, 0f);
            PdfPCell blockEndValCell = getPdfPCell(new Phrase(blockEnd, f0), 
                    Color.WHITE, Color.darkGray, 0f);

            blockDtlsTable.addCell(blockEndCell);
            blockDtlsTable.addCell(colonCell);
            blockDtlsTable.addCell(blockEndValCell);
        }

        blockDtlsTable.addCell(additionalBCCell);
        blockDtlsTable.addCell(colonCell);
        // Each label/colon/value row fills only three of the six columns, so the padding cells
        // must complete rows; with single-line rules the rows shift, and these two empty cells of
        // span 2 fill out the remaining columns (3 + 1 + 2 + 2 = 8 here versus 6 per row, so the
        // last row stays partly filled and PdfPTable may drop it unless completed).
        emptyCell.setColspan(2);
        blockDtlsTable.addCell(emptyCell);
        // Colspan is set again on the same cell before re-adding it, keeping both copies at span
        // 2.
        emptyCell.setColspan(2);
        blockDtlsTable.addCell(emptyCell);

        // add the config block details to final table.
        PdfPCell blockDetailsCell = getPdfPCell(blockDtlsTable, Color.WHITE, Color.WHITE, .5f);
        finalTable.addCell(blockDetailsCell);
        // get the additional block criteria
        PdfPTable blockCriTable = getPdfPTable(3, 100, 0, 0, 0);
        int[] blockArrWidth = new int[]{20, 20, 60};
        blockCriTable.setWidths(blockArrWidth);
        // Border colour for cells added without an explicit PdfPCell; the explicit cells below set
        // their own.
        blockCriTable.getDefaultCell().setBorderColor(black); 
        PdfPCell blockOperatorHdrCell = getPdfPCell(new Phrase("Operator", f0), orange, innerBody, 0.2f);
        PdfPCell blockCondnHdrCell = getPdfPCell(new Phrase("Block Condition", f0), orange, innerBody, 0.2f);
        PdfPCell blcokCondValHdrCell = getPdfPCell(new Phrase("Block Condition Value", f0), orange, innerBody, 0.2f);

        blockOperatorHdrCell.setBorderWidthTop(.2f);
        blockOperatorHdrCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        blockCriTable.addCell(blockOperatorHdrCell);

        blockCondnHdrCell.setBorderWidthTop(.2f);
        blockCondnHdrCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        blockCriTable.addCell(blockCondnHdrCell);

        blcokCondValHdrCell.setBorderWidthTop(.2f);
        blcokCondValHdrCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        blockCriTable.addCell(blcokCondValHdrCell);



        // Criteria maps are read by the keys "operator", "condition" and "pattern"; String.valueOf
        // turns a missing key into the text "null" rather than failing.
        List blockCriteriaList = ComplianceUtil.getInstance().getCompBlockCriList(compruleId);

        // If no additional block criteria then N/A is displayed
        if (blockCriteriaList.size() == 0) {
            PdfPCell operatorCell = getPdfPCell(new Phrase(NmsUtil.GetString("webclient.ncm.eol.na"), f0), Color.WHITE,
                    innerBody, 0.2f);
            PdfPCell condnCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.None"), f0), Color.WHITE,
                    innerBody, 0.2f);
            PdfPCell patternCell = getPdfPCell(new Phrase("-", f0), Color.WHITE,
                    innerBody, 0.2f);

            operatorCell.setBorderWidthBottom(.2f);
            condnCell.setBorderWidthBottom(.2f);
            patternCell.setBorderWidthBottom(.2f);

            operatorCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            condnCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            patternCell.setHorizontalAlignment(Element.ALIGN_CENTER);

            blockCriTable.addCell(operatorCell);
            blockCriTable.addCell(condnCell);
            blockCriTable.addCell(patternCell);
        }
        else {
            Iterator criItr = blockCriteriaList.iterator();
            while (criItr.hasNext()) {
                Map cri = (Map) criItr.next();
                String blockOperator = String.valueOf(cri.get("operator"));
                String blockCond = String.valueOf(cri.get("condition"));
                String blockCondVal = String.valueOf(cri.get("pattern"));

                PdfPCell operatorCell = getPdfPCell(new Phrase(blockOperator, f0), Color.WHITE,
                        innerBody, 0.2f);
                PdfPCell condnCell = getPdfPCell(new Phrase(blockCond, f0), Color.WHITE,
                        innerBody, 0.2f);
                PdfPCell patternCell = getPdfPCell(new Phrase(blockCondVal, f0), Color.WHITE,
                        innerBody, 0.2f);

                operatorCell.setBorderWidthBottom(.2f);
                condnCell.setBorderWidthBottom(.2f);
                patternCell.setBorderWidthBottom(.2f);

                operatorCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                condnCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                patternCell.setHorizontalAlignment(Element.ALIGN_CENTER);

                blockCriTable.addCell(operatorCell);
                blockCriTable.addCell(condnCell);
                blockCriTable.addCell(patternCell);
            }
        }
        PdfPCell blockCriteriaCell = getPdfPCell(blockCriTable, white, white, 0);
        // Spans all six columns so the criteria table sits under the block details at full width.
        blockCriteriaCell.setColspan(6);
        blockCriteriaCell.setPadding(6f);
        finalTable.addCell(blockCriteriaCell);
        // add all the blocks


        String noConfigBlockMsg = NmsUtil.GetString("jsp.compliance.RuleSummaryView.NoConfiguration");

        // The returned rows are not used.
        dobj.getRows("NCMCompRuleCriteria");
        Row criteriaRow = null;
        String op = null;
        // 80 is the condition code displayed as "should contain"; any other code is shown as
        // "should not contain".
        int condition=80;
        String conditionDisp = null;
        String pattern = null;
        String criteriaPattern = null;

        // Throws if BLOCKS_LIST is absent, since size() is called without a null check.
        ArrayList blocksList = (ArrayList)ruleSummaryMap.get("BLOCKS_LIST");
        // With no blocks, a single message cell replaces the whole per-block section.
        if(blocksList.size() == 0) {
            criteriaPattern = "";
            PdfPTable blockContentTable = getPdfPTable(1,100,0,0,0);
            PdfPCell noBlockCell = getPdfPCell(new Phrase(noConfigBlockMsg,f0),
                    Color.white,Color.WHITE,0f);
            blockContentTable.addCell(noBlockCell);
            PdfPCell blockContentTableCell = getPdfPCell(blockContentTable,Color.white,Color.white, .5f);
            finalTable.addCell(blockContentTableCell);
        }
        else {

            for (int i = 0; i < blocksList.size(); i++) {

                PdfPTable blockTable = getPdfPTable(6,100,0,0,0);
                blockTable.setWidths(wArr);
                BlockConfiguration blockConfig = (BlockConfiguration)blocksList.get(i);
                boolean blockResult = blockConfig.getStatus();


                String blockResultStr = blockResult 
                    ? NmsUtil.GetString("jsp.compliance.RuleSummaryView.Compliant")
                    : NmsUtil.GetString("jsp.commonstr.Violations");
                String blockResultImg = blockResult ? "compliant_ico.gif" : "violation_ico.gif";

                // Icon path is built from the server.home system property; if it is unset the path
                // starts with "null" and Image.getInstance throws, failing the whole summary.
                Image resultImgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/"+blockResultImg);
                resultImgObj.scalePercent(70.0f);
                Phrase resultPhrase = new Phrase(new Chunk(resultImgObj,0f,0f));
                resultPhrase.add(new Phrase("  "+blockResultStr));

                // add block header
                PdfPCell blockCntCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.compliance.RuleSummaryView.Block")+ "-"+(i+1), 
                            f0), new Color(0xf1f1f1), new Color(0xcad3dc), .3f);

                PdfPCell blockResultCell = getPdfPCell(resultPhrase, 
                        new Color(0xf1f1f1), new Color(0xcad3dc), .3f);

                PdfPTable blockContentHdrTable = getPdfPTable(2, 100, 0, 0, 0);
                // 80/20 split gives the block label most of the header row and the
                // compliant/violation icon and text the rest.
                int[] widthArr = new int[]{80, 20};

                blockContentHdrTable.setWidths(widthArr);

                blockContentHdrTable.addCell(blockCntCell);
                blockContentHdrTable.addCell(blockResultCell);

                PdfPCell blockContentHdrCell = getPdfPCell(blockContentHdrTable, Color.WHITE, 
                        new Color(0xC0C0CC), .7f);
                blockContentHdrCell.setColspan(6);
                blockContentHdrCell.setPaddingLeft(6f);
                blockContentHdrCell.setPaddingRight(6f);
                blockContentHdrCell.setBorder(Rectangle.NO_BORDER);
                blockTable.addCell(blockContentHdrCell);

                // add block content
                Phrase blockContentPhrase = new Phrase("",f0);
                String blockContent = blockConfig.getBlockContent();


                // split the block content into lines
                String[] blockArr  = (blockContent != null ? blockContent.split("\n") : new String[] {blockContent});

                // add each line of the block
                for(int bcc=0;bcc<blockArr.length;bcc++) {
                    // Each line gets its own trailing newline so the block keeps its original line
                    // breaks in the PDF.
                    blockContentPhrase.add(new Phrase(blockArr[bcc]+Chunk.NEWLINE));
                }

                PdfPTable blockContentTable = getPdfPTable(1,100,0,0,0);
                PdfPCell blockContentCell = getPdfPCell(blockContentPhrase,new Color(0xC0C0CC),advCriteriaBorderColor,0f);
                blockContentTable.addCell(blockContentCell);
                PdfPCell blockContentTableCell = new PdfPCell(blockContentTable);
                blockContentTableCell.setColspan(6);
                blockContentTableCell.setPaddingLeft(6f);
                blockContentTableCell.setPaddingRight(6f);
                blockContentTableCell.setBorder(Rectangle.NO_BORDER);
                blockTable.addCell(blockContentTableCell);


                // get the advanced block criteria table
                PdfPTable bChkResultTable = getPdfPTable(6, 100, 0, 0, 0);
                // Column order is number, operator, condition, pattern, allowed count, result;
                // header cells are added in the same order, so the first two headers are blank
                // over the number and operator columns.
                int[] setW = new int[]{5,5,15,34,7,34};
                bChkResultTable.setWidths(setW);
                bChkResultTable.getDefaultCell().setBorderColor(advCriteriaBorderColor); 

                PdfPCell condnHdrCell = getPdfPCell(new Phrase("Condition", advCrieriaHeaderFont), advCriteriaHdrColor, 
                        advCriteriaBorderColor, 0f);
                PdfPCell patternHdrCell = getPdfPCell(new Phrase("Pattern", advCrieriaHeaderFont), advCriteriaHdrColor,
                        advCriteriaBorderColor, 0f);
                PdfPCell resultHdrCell = getPdfPCell(new Phrase("Result", advCrieriaHeaderFont), advCriteriaHdrColor, 
                        advCriteriaBorderColor, 0f);
                PdfPCell countHdrCell = getPdfPCell(new Phrase("Count", advCrieriaHeaderFont), advCriteriaHdrColor, 
                        advCriteriaBorderColor, 0f);
                PdfPCell emptyHdrCell = getPdfPCell(new Phrase(" ", advCrieriaHeaderFont), advCriteriaHdrColor, 
                        advCriteriaBorderColor, 0f);

                // The first blank header carries the left border that closes the table's outer
                // frame.
                emptyHdrCell.setBorderColorLeft(advCriteriaBorderColor);
                emptyHdrCell.setBorderWidthLeft(.5f);
                emptyHdrCell.setBorderColorTop(advCriteriaBorderColor);
                emptyHdrCell.setBorderWidthTop(.5f);
                bChkResultTable.addCell(emptyHdrCell);
                // The same cell object is re-added with the left border cleared, so only the
                // outermost column shows the left edge.
                emptyHdrCell.setBorderColorLeft(advCriteriaBorderColor);
                emptyHdrCell.setBorderWidthLeft(0f);
                emptyHdrCell.setBorderColorTop(advCriteriaBorderColor);
                emptyHdrCell.setBorderWidthTop(.5f);
                bChkResultTable.addCell(emptyHdrCell);

                condnHdrCell.setBorderColorTop(advCriteriaBorderColor);
                condnHdrCell.setBorderWidthTop(.5f);
                bChkResultTable.addCell(condnHdrCell);

                patternHdrCell.setBorderColorTop(advCriteriaBorderColor);
                patternHdrCell.setBorderWidthTop(.5f);
                bChkResultTable.addCell(patternHdrCell);

                countHdrCell.setBorderColorTop(advCriteriaBorderColor);
                countHdrCell.setBorderWidthTop(.5f);
                bChkResultTable.addCell(countHdrCell);

                // The last header carries the right border that closes the outer frame.
                resultHdrCell.setBorderColorTop(advCriteriaBorderColor);
                resultHdrCell.setBorderWidthTop(.5f);
                resultHdrCell.setBorderColorRight(advCriteriaBorderColor);
                resultHdrCell.setBorderWidthRight(.5f);
                bChkResultTable.addCell(resultHdrCell);


                // Counts only displayed criteria, so numbering skips rows filtered out as block
                // criteria.
                int criCount = 0;

                Iterator criItr = blockConfig.getCriteriaList().iterator();
                while (criItr.hasNext()) {
                    criteriaRow = (Row)criItr.next();

                    //do not add block criteria
                    if (Boolean.valueOf(String.valueOf(criteriaRow.get("IS_BLOCK_CRITERIA")))) {
                        continue;
                    }
                    op = (String)criteriaRow.get("OPERATOR");
                    ((Integer)criteriaRow.get("SEQUENCE_NO")).intValue();

                    // "NA" marks a criterion without a joining operator, shown as blank.
                    if (op.equals("NA")) {
                        op = "";
                    }
                    // Unboxing throws if CONDITION is null.
                    condition = (Integer)criteriaRow.get("CONDITION");
                    if (condition == 80) {
                        conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldContain");
                    }
                    else {
                        conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldNotContain");
                    }
                    pattern = (String)criteriaRow.get("PATTERN");
                    String matchingPattern = " ";
                    Phrase resultDisplayPhrase = null;

                    Font resultFont = f0;
                    HashMap successMap = blockConfig.getSuccessMap();
                    HashMap failureMap = blockConfig.getFailureMap();
                    // Success entries take priority: a pattern present in both maps is shown as
                    // compliant, in the compliant font.
                    if (successMap.containsKey(pattern)) {
                        matchingPattern = (String)successMap.get(pattern);
                        resultFont = compliantSmallFont;
                    }
                    else if (failureMap.containsKey(pattern)) {
                        matchingPattern = (String)failureMap.get(pattern);
                        resultFont = violationSmallFont;
                    }

                    // An allowed count of "0" shows a blank; any other value such as "3" shows "3
                    // time(s)". A null count throws on equals.
                    String count = (String)criteriaRow.get("ALLOWED_COUNT");
                    String countString = !count.equals("0") ? count+" time(s)" : " ";
                    resultDisplayPhrase = new Phrase(matchingPattern.toString(), resultFont);


                    PdfPCell countCell = getPdfPCell(new Phrase(String.valueOf(criCount+1), advCriteriaFont), 
                            advCriteriaNumberBgColor, advCriteriaBorderColor, 0f);
                    PdfPCell opCell = getPdfPCell(new Phrase(op, advCriteriaFont), Color.WHITE, advCriteriaBorderColor, 0f);
                    PdfPCell condnCell = getPdfPCell(new Phrase(conditionDisp, advCriteriaFont), Color.WHITE, advCriteriaBorderColor, 0f);
                    PdfPCell patternCell = getPdfPCell(new Phrase(pattern, advCriteriaFont), Color.WHITE, advCriteriaBorderColor, 0f);
                    PdfPCell allwedCountCell = getPdfPCell(new Phrase(countString, advCriteriaSmallFont), 
                            Color.WHITE, advCriteriaBorderColor, 0f);
                    PdfPCell criResultCell = getPdfPCell(resultDisplayPhrase, Color.WHITE, advCriteriaBorderColor, 0f);

                    countCell.setBorderWidthBottom(.2f);
                    opCell.setBorderWidthBottom(.2f);
                    condnCell.setBorderWidthBottom(.2f);
                    patternCell.setBorderWidthBottom(.2f);
                    allwedCountCell.setBorderWidthBottom(.2f);
                    criResultCell.setBorderWidthBottom(.2f);
                    countCell.setBorderColorBottom(advCriteriaBorderColor);
                    opCell.setBorderColorBottom(advCriteriaBorderColor);
                    condnCell.setBorderColorBottom(advCriteriaBorderColor);
                    patternCell.setBorderColorBottom(advCriteriaBorderColor);
                    allwedCountCell.setBorderColorBottom(advCriteriaBorderColor);
                    criResultCell.setBorderColorBottom(advCriteriaBorderColor);

                    // Left border on the number cell and right border on the result cell complete
                    // the outer frame for each row.
                    countCell.setBorderColorLeft(advCriteriaBorderColor);
                    countCell.setBorderWidthLeft(.5f);
                    bChkResultTable.addCell(countCell);
                    bChkResultTable.addCell(opCell);
                    bChkResultTable.addCell(condnCell);
                    bChkResultTable.addCell(patternCell);
                    bChkResultTable.addCell(allwedCountCell);
                    criResultCell.setBorderColorRight(advCriteriaBorderColor);
                    criResultCell.setBorderWidthRight(.5f);
                    bChkResultTable.addCell(criResultCell);


                    // Builds a nested expression of criterion numbers, for example three criteria
                    // joined by AND and OR give "( ( 1 AND 2 ) OR 3 )". It carries across blocks
                    // because it is not reset per block, and is not used by the returned table.
                    if (criCount != 0) {
                        criteriaPattern = "( "+criteriaPattern+" "+op+" "+(criCount+1)+" )";
                    }
                    else {
                        criteriaPattern = "1";
                    }

                    criCount++;

                }
                PdfPCell bChkResultTableCell = getPdfPCell(bChkResultTable,white,white,0f);
                bChkResultTableCell.setColspan(6);
                bChkResultTableCell.setPadding(6f);
                blockTable.addCell(bChkResultTableCell);

                // Wrapped without border so each block appears as its own framed group inside the
                // single-column final table.
                PdfPCell finalTableCell = new PdfPCell(blockTable);
                finalTableCell.setBorder(Rectangle.NO_BORDER);
                finalTableCell.setPadding(2f);
                finalTable.addCell(finalTableCell);
            }
        }
        return finalTable;


    }
}
