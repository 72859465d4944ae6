package com.adventnet.ncm.client.report;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.nms.util.NmsUtil;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NCMReportPdfUtil
{

    private Logger logger = Logger.getLogger(NCMReportPdfUtil.class.getName());

    public Color repbg = new Color(0x84ACD4);
    public Color repborder = new Color(0x84ACD4);
    public Color replabelbg = new Color(0xF1F1F1);
    public Color grey  = new Color(0xeeeeee);//238, 238, 238
    
    public Color ifHdrColor = new Color(0xBBE3FD);
    public Color ifBorderColor = new Color(0x95C4D9);
    
    public BaseFont font = NCMClientUtil.getInstance().getBaseFont();
    
    public Font f0 = new Font(font, 9, Font.NORMAL, Color.BLACK);
    public Font f1 = new Font(font, 10, Font.NORMAL, Color.BLACK);
    public Font f2 = new Font(font, 11, Font.NORMAL, Color.BLACK);
    public Font flt = new Font(font, 11, Font.BOLD, Color.WHITE);
    
    public Font greySmallFont = new Font(font, 9, Font.NORMAL, new Color(0x93A2B1));
    public Font smallTitleFont = new Font(font, 10, Font.BOLD, new Color(0xA4687));
    
    public Font ifHeaderFont = new Font(font, 10, Font.BOLD, new Color(0x1C1668));
    public Font ifFont = new Font(font, 9, Font.NORMAL, new Color(0x3CAA));
    
    public String serverhome = System.getProperty("server.home");
    public Font exploitPatch = new Font(font, 9, Font.NORMAL, violationRed);
   
    
    /**
     * <code>addCveDetailTable</code> method
     * it creates a table and add one row to it which has detail about one particular cve
     * @param document a <code>Document</code>
     * @param currCveMap a <code>LinkedHashMap<String, Object></code>
     * @param tableData a <code>Vector</code>
     */
    private void addCveDetailTable (Document document, LinkedHashMap<String, Object> currCveMap, Vector tableData)
    {
       try
       {
            // The map must hold a non-null Boolean under "EXPLOIT"; a missing key throws here and
            // the whole CVE block is skipped by the catch below.
            boolean isExploit = Boolean.valueOf(((Boolean) currCveMap.get("EXPLOIT")).booleanValue());
            
            PdfPTable cveDetailTable = getPdfPTable(1, 100, 0, 0, 1);
            int [] t2w = {100};
            cveDetailTable.setWidths(t2w);
            cveDetailTable.setHorizontalAlignment(Element.ALIGN_CENTER);
            

            String severityVal = (String) currCveMap.get("SEVERITY");
            String imgLoc = "";
            
            // SEVERITY must be non-null. Only critical, important, moderate and low are matched,
            // case-insensitively; any other value leaves imgLoc empty, Image.getInstance fails and
            // no table is added for this CVE.
            if (severityVal.equalsIgnoreCase("critical"))
            {
                 imgLoc = serverhome + "/apiclient/fluidicv2/img/ncm/critical_bg.png";
            }
            else if (severityVal.equalsIgnoreCase("important"))
            {
                 imgLoc = serverhome + "/apiclient/fluidicv2/img/ncm/important_bg.png";
            }
            else if (severityVal.equalsIgnoreCase("moderate"))
            {
                 imgLoc = serverhome + "/apiclient/fluidicv2/img/ncm/moderate_bg.png";
            }
            else if (severityVal.equalsIgnoreCase("low"))
            {
                 imgLoc = serverhome + "/apiclient/fluidicv2/img/ncm/low_bg.png";
            }
            
            Image imgObj = Image.getInstance(imgLoc);
            
            imgObj.scalePercent(70);
            
            PdfPCell vulIcon = getPdfPCell(  new Phrase(new Chunk(imgObj,0,0)), replabelbg, grey,0.5F);   
            
            vulIcon.setHorizontalAlignment(Element.ALIGN_CENTER);
            vulIcon.setPaddingTop(8);

            String cveDetHeader= "";
            
            cveDetHeader = String.valueOf(currCveMap.get("CVEID"));
            
            PdfPCell cveId = getPdfPCell(  new Phrase( cveDetHeader, smallTitleFont), replabelbg, grey,0.5F, 1);   
            cveId.setBorder(Rectangle.TOP | Rectangle.LEFT);
            cveId.setPaddingBottom(6);
            cveId.setHorizontalAlignment(Element.ALIGN_LEFT);
            cveId.setPaddingTop(8);
            
            PdfPCell baseScoreName = getPdfPCell(  new Phrase( NmsUtil.GetString("jsp.commonstr.BaseScore") + " - ", greySmallFont), replabelbg, grey,0.5F, 1);   
            baseScoreName.setBorder(Rectangle.TOP);
            baseScoreName.setPaddingBottom(6);
            baseScoreName.setHorizontalAlignment(Element.ALIGN_LEFT);
            baseScoreName.setPaddingTop(8);
            
            PdfPCell baseScoreCount = getPdfPCell(  new Phrase( String.valueOf(currCveMap.get("BASESCORE")), ifHeaderFont), replabelbg, grey,0.5F, 1);   
            baseScoreCount.setBorder(Rectangle.TOP);
            baseScoreCount.setPaddingBottom(6);
            baseScoreCount.setPaddingRight(1);
            baseScoreCount.setHorizontalAlignment(Element.ALIGN_LEFT);
            baseScoreCount.setPaddingTop(8);
            
            PdfPCell deviceCountName = getPdfPCell(  new Phrase( NmsUtil.GetString("jsp.commonstr.DeviceCount") + " - ", greySmallFont), replabelbg, grey,0.5F, 1);   
            deviceCountName.setBorder(Rectangle.TOP);
            deviceCountName.setPaddingBottom(6);
            deviceCountName.setHorizontalAlignment(Element.ALIGN_LEFT);
            deviceCountName.setPaddingTop(8);
            
            PdfPCell deviceCount = getPdfPCell(  new Phrase( String.valueOf(currCveMap.get("DEVICECOUNT")), ifHeaderFont), replabelbg, grey,0.5F, 1);   
            deviceCount.setBorder(Rectangle.TOP);
            deviceCount.setPaddingBottom(6);
            deviceCount.setPaddingRight(1);
            deviceCount.setHorizontalAlignment(Element.ALIGN_LEFT);
            deviceCount.setPaddingTop(8);
            
            PdfPCell severityName = getPdfPCell(  new Phrase( NmsUtil.GetString("Severity") + " - " + severityVal, greySmallFont), replabelbg, grey,0.5F, 1);   
            severityName.setBorder(Rectangle.TOP);
            severityName.setPaddingBottom(6);
            severityName.setHorizontalAlignment(Element.ALIGN_LEFT);
            severityName.setPaddingTop(8);
            
            // When there is no exploit, blank spaces stand in for the text so the last cell keeps
            // some width and the strip's right border still draws.
            String exploitString = "                        ";
            
            if (isExploit)
            {
                exploitString = NmsUtil.GetString("ncm.firmvuln.exploitPatchAvailable");
            }
            
            PdfPCell exploitVal = getPdfPCell(  new Phrase( exploitString, exploitPatch), replabelbg, grey,0.5F, 1);   
            exploitVal.setBorder(Rectangle.TOP | Rectangle.RIGHT);
            exploitVal.setPaddingBottom(6);
            exploitVal.setHorizontalAlignment(Element.ALIGN_LEFT);
            exploitVal.setPaddingTop(8);
            
            PdfPTable cveTitleStrip = getPdfPTable(12, 100, 0, 0, 1);
            
            // Twelve widths for twelve cells, in the order they are added below: icon, id,
            // separator, score label, score, separator, count label, count, separator, severity,
            // separator, exploit. Adding or removing a cell means changing this array, or the row
            // wraps.
            int [] setW1 ={3,17,3,12,5,3,13,4,3,16,3,19};
            cveTitleStrip.setWidths(setW1);
            cveTitleStrip.addCell(vulIcon);
            cveTitleStrip.addCell(cveId);
            cveTitleStrip.addCell(addSeperator("|"));
            cveTitleStrip.addCell(baseScoreName);
            cveTitleStrip.addCell(baseScoreCount);
            cveTitleStrip.addCell(addSeperator("|"));
            cveTitleStrip.addCell(deviceCountName);
            cveTitleStrip.addCell(deviceCount);
            cveTitleStrip.addCell(addSeperator("|"));
            cveTitleStrip.addCell(severityName);
            
            // A visible bar only when exploit text follows; otherwise a blank separator keeps the
            // cell count at twelve.
            if (isExploit)
            {
                cveTitleStrip.addCell(addSeperator("|"));
            }
            else
            {
                cveTitleStrip.addCell(addSeperator(" "));
            }
            
            cveTitleStrip.addCell(exploitVal);
            
            PdfPCell severityTableCell = getPdfPCell( cveTitleStrip, replabelbg, grey, 0.5F, 2F); 
            severityTableCell.setBorder(Rectangle.RIGHT | Rectangle.LEFT | Rectangle.TOP);
            
            cveDetailTable.addCell(severityTableCell);
                     
            PdfPCell vulTypeCell = getPdfPCell( new Phrase( " " + NmsUtil.GetString("ncm.firmvuln.vulnerabilityType") + " ", f1), replabelbg, grey, 0.5F, 4F); 
            vulTypeCell.setBorder(Rectangle.LEFT | Rectangle.RIGHT );
            cveDetailTable.addCell(vulTypeCell);
             
            // VULTYPE must be a non-null HashSet, unlike URL below, which may be null. Set order
            // is not stable, so the joined list can come out in any order.
            HashSet vulTypeList = (HashSet) currCveMap.get("VULTYPE");
            
            StringBuilder vulTypeVal = new StringBuilder();

            
            int len = vulTypeList.size();
            
            // An empty set shows the "NotAvail" text instead of an empty cell.
            if(len == 0)
            {
               vulTypeVal = new StringBuilder(NmsUtil.GetString("NotAvail"));
            }
            else
            {
                Object [] objArr = vulTypeList.toArray();

                // Joins all but the last element with commas, then adds the last one without a
                // comma, e.g. {a,b,c} gives "a,b,c".
                for(int ind = 0; ind < len - 1; ind++)
                {
                    vulTypeVal.append(objArr[ind]+",");
                }                

                vulTypeVal.append(objArr[len-1]);
            }
            
            PdfPCell vulTypeValCell = getPdfPCell( new Phrase( "  " + vulTypeVal.toString() , new Font(font, 9, Font.NORMAL, Color.DARK_GRAY)), replabelbg, grey, 0.5F, 4F); 
            vulTypeValCell.setBorder(Rectangle.RIGHT | Rectangle.BOTTOM | Rectangle.LEFT);
            cveDetailTable.addCell(vulTypeValCell);
            
            PdfPCell referenceUrlTitle = getPdfPCell( new Phrase( " " + NmsUtil.GetString("jsp.commonstr.ReferenceURLs") + " ", f1), replabelbg, grey, 0.5F, 4F); 
            referenceUrlTitle.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
            cveDetailTable.addCell(referenceUrlTitle);
            
            StringBuilder sbBuilder = new StringBuilder();
            
            String url = "";
            
            HashSet urlList = (HashSet) currCveMap.get("URL");
            
            // A null or empty URL set both show "NotAvail"; otherwise one URL per line, each
            // indented by two spaces and ended by a comma except the last.
            if(urlList != null && urlList.size() != 0)
            {
               Object [] urlArray = (Object[]) urlList.toArray();

               int size = urlArray.length;

               for(int index = 0; index < size - 1; index++)
               {
                   sbBuilder.append("  " + urlArray[index] + ",\n");
               }

               sbBuilder.append("  " +urlArray[size - 1]);
               
               url = sbBuilder.toString();
            }
            else
            {
                url = "  " + NmsUtil.GetString("NotAvail");
            }
            
            PdfPCell cell4 = getPdfPCell( new Phrase( ""+url , ifFont), replabelbg, grey, 0.5F, 4F);
            cell4.setBorder(Rectangle.RIGHT | Rectangle.LEFT );
            cveDetailTable.addCell(cell4);
            
            PdfPCell t4c1 = getPdfPCell( new Phrase( " " + NmsUtil.GetString("opu.views.SUMMARY") + " ", f1), replabelbg, grey, 0.5F, 4F); 
            t4c1.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
            cveDetailTable.addCell(t4c1);
            
            // String.valueOf turns a missing summary into the text "null" rather than throwing.
            String summaryVal = String.valueOf(currCveMap.get("SUMMARY"));
            
            PdfPCell t5c1 = getPdfPCell( new Phrase( "  " + RESTApiQueryUtil.getInstance().summaryFormmater(summaryVal), new Font(font, 9, Font.NORMAL, Color.DARK_GRAY)), replabelbg, grey, 0.5F, 4F); 
            t5c1.setBorder(Rectangle.RIGHT | Rectangle.BOTTOM | Rectangle.LEFT );
            t5c1.setPaddingBottom(6);
            cveDetailTable.addCell(t5c1);
            
            // The affected-devices table goes inside a cell so it shares the outer border and the
            // single column of this CVE block.
            PdfPCell affectedDevicesTableCell = getPdfPCell( addAffectedDevicesTable(tableData), replabelbg, grey, 0.5F, 2F); 
            
            affectedDevicesTableCell.setPaddingBottom(6);
            cveDetailTable.addCell(affectedDevicesTableCell);            
            
            // The spacer table after each CVE keeps consecutive CVE blocks apart in the document.
            document.add(cveDetailTable);
            document.add(getDummyTable());
            
       }
       catch(Exception e)
       {
           logger.log(Level.SEVERE, "Exception in generating report==>" + e);
           e.printStackTrace();
       }
    }

    /**
     * <code>addVulnDashCountTable</code> method
     * it creates a table and add data to it and this table is used for Vulnerability Dashboard report data
     * @param data a <code>HashMap</code>
     * @return a <code>PdfPTable</code>
     */
    private PdfPTable addVulnDashCountTable(HashMap data){
        PdfPTable table = getPdfPTable(1, 60, 0, 0, 0);
        try{
      
            table.setWidths(new int[]{60});
            table.getDefaultCell().setPadding(4);
            table.setWidthPercentage(100);

            PdfPCell cell = getPdfPCell( new Phrase( "Report Details", flt), repbg, repborder, 0f);
            // Colspan 2 on a one-column table; the header still spans the full width.
            cell.setColspan(2);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setPadding(4);
            table.addCell(cell);

            PdfPTable innerTable = getPdfPTable(3, 60, 0, 0, 0);
            innerTable.setWidths(new int []{30 ,10, 20});

            // These keys must hold non-null Integers; unboxing a missing one throws and leaves
            // only what was built so far.
            int totalCount = (Integer)data.get("totalCount");
            int criticalCount = (Integer)data.get("criticalCount");
            int exploitCount = (Integer)data.get("exploitCount");

            // The three rows differ only in borders: top row TOP|LEFT, middle LEFT, bottom
            // BOTTOM|LEFT, so together they frame the box on the left.
            PdfPCell countTitleCell = getPdfPCell( new Phrase( (String)data.get("totalCountKey"), new Font(font, 10, Font.NORMAL, new Color(0x1C1668))), Color.WHITE, grey, 1f);
            countTitleCell.setBorder(Rectangle.TOP | Rectangle.LEFT);
            countTitleCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            countTitleCell.setPaddingLeft(5);

            PdfPCell seperatorCell = getPdfPCell( new Phrase( ":", f0), Color.WHITE, grey, 1f);
            seperatorCell.setBorder(Rectangle.TOP);

            PdfPCell countValCell = getPdfPCell( new Phrase( String.valueOf(totalCount), f2), Color.WHITE, repborder, 1f);
            countValCell.setBorder(Rectangle.RIGHT);

            innerTable.addCell(countTitleCell);
            innerTable.addCell(seperatorCell);
            innerTable.addCell(countValCell);

            countTitleCell = getPdfPCell( new Phrase( (String)data.get("criticalCountKey"), new Font(font, 10, Font.NORMAL, new Color(0x1C1668))), Color.WHITE, grey, 1f);
            countTitleCell.setBorder(Rectangle.LEFT);
            countTitleCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            countTitleCell.setPaddingLeft(5);

            // The middle separator uses border width 0 and keeps the default border settings,
            // unlike the top and bottom ones.
            seperatorCell = getPdfPCell( new Phrase( ":", f0), Color.WHITE, grey, 0f);
            countValCell = getPdfPCell( new Phrase( String.valueOf(criticalCount), f2), Color.WHITE, repborder, 1f);
            countValCell.setBorder(Rectangle.RIGHT);

            innerTable.addCell(countTitleCell);
            innerTable.addCell(seperatorCell);
            innerTable.addCell(countValCell);

            countTitleCell = getPdfPCell( new Phrase( (String)data.get("exploitCountKey"), new Font(font, 10, Font.NORMAL, new Color(0x1C1668))), Color.WHITE, grey, 1f);
            countTitleCell.setBorder(Rectangle.BOTTOM | Rectangle.LEFT);
            countTitleCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            countTitleCell.setPaddingLeft(5);

            seperatorCell = getPdfPCell( new Phrase( ":", f0), Color.WHITE, grey, 1f);
            seperatorCell.setBorder(Rectangle.BOTTOM);

            countValCell = getPdfPCell( new Phrase( String.valueOf(exploitCount), f2), Color.WHITE, repborder, 1f);
            countValCell.setBorder(Rectangle.RIGHT);

            innerTable.addCell(countTitleCell);
            innerTable.addCell(seperatorCell);
            innerTable.addCell(countValCell);

            cell = getPdfPCell( (Object)innerTable, Color.WHITE, repborder, 0.5f);
            cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cell.setBorder(Rectangle.BOTTOM | Rectangle.LEFT);
            table.addCell(cell);
        }catch(Exception e){
            e.printStackTrace();
        }
        return table;
   }

/**
 * Returns a device table with one header row and one row per map in tableData. On a central server
 * (valid install and server role 1) a seventh probe-name column is added. Returns null only if
 * building the table itself fails.
 */
private PdfPTable addAffectedDevicesTable(Vector tableData)
{
    
    boolean isCentral =  NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1;
    
    
    PdfPTable firmVulSubTable = null;
    
    try     
    {
       
       if(isCentral)
       {
           
           // Seven equal widths of 13 on a central server, six of 15 otherwise; the header and
           // every data row must add exactly that many cells.
           firmVulSubTable = getPdfPTable(7, 91, 0, 0, 1);


           int [] setW  = {13, 13, 13, 13, 13, 13, 13};
           firmVulSubTable.setWidths(setW);
           
       }
       else
       {
            firmVulSubTable = getPdfPTable(6, 90, 0, 0, 1);

            int [] setW  = {15, 15, 15, 15, 15, 15};
            firmVulSubTable.setWidths(setW);
       }
       
       firmVulSubTable.getDefaultCell().setBorderColor(repborder);
      
       PdfPCell hostNameValCell = getPdfPCell(  new Phrase( NmsUtil.GetString("jsp.commonstr.HostName"), ifHeaderFont), ifHdrColor, ifBorderColor,0.5F, 4);   
       PdfPCell vendorValCell = getPdfPCell( new Phrase( NmsUtil.GetString("ncm.acd.Vendor") , ifHeaderFont), ifHdrColor, ifBorderColor,0.5F, 4);
       PdfPCell versionValCell = getPdfPCell( new Phrase( NmsUtil.GetString("ncm.acd.Version") , ifHeaderFont), ifHdrColor, ifBorderColor,0.5F, 4);
       PdfPCell seriesValCell = getPdfPCell( new Phrase( NmsUtil.GetString("Series") , ifHeaderFont), ifHdrColor, ifBorderColor,0.5F, 4);
       PdfPCell modelValCell = getPdfPCell( new Phrase( NmsUtil.GetString("Model") , ifHeaderFont), ifHdrColor, ifBorderColor,0.5F, 4);
       PdfPCell stateValCell = getPdfPCell( new Phrase( NmsUtil.GetString("mediatrace.state") , ifHeaderFont), ifHdrColor, ifBorderColor,0.5F, 4);
       
       hostNameValCell.setHorizontalAlignment(Element.ALIGN_CENTER);
       vendorValCell.setHorizontalAlignment(Element.ALIGN_CENTER);
       versionValCell.setHorizontalAlignment(Element.ALIGN_CENTER);
       seriesValCell.setHorizontalAlignment(Element.ALIGN_CENTER);
       modelValCell.setHorizontalAlignment(Element.ALIGN_CENTER);
       stateValCell.setHorizontalAlignment(Element.ALIGN_CENTER);
       
       firmVulSubTable.addCell(hostNameValCell);
       firmVulSubTable.addCell(vendorValCell);
       firmVulSubTable.addCell(versionValCell);
       firmVulSubTable.addCell(seriesValCell);
       firmVulSubTable.addCell(modelValCell);
       firmVulSubTable.addCell(stateValCell);
       
       
       // The probe header is added last, so it lines up with the probe cell appended at the end of
       // each row.
       if(isCentral)
       {
           PdfPCell probeNameValCell = getPdfPCell( new Phrase( NmsUtil.GetString("ncmee.common.probe.name") , ifHeaderFont), ifHdrColor, ifBorderColor,0.5F, 4);
           probeNameValCell.setHorizontalAlignment(Element.ALIGN_CENTER);
           firmVulSubTable.addCell(probeNameValCell);
       }
       
       Iterator ifItr = tableData.iterator();
       
       while(ifItr.hasNext())
       {
           HashMap rowData           = (HashMap) ifItr.next();
           String hostname           = (String) rowData.get("HOSTNAME");
           String series             = (String) rowData.get("SERIES");
           String model              = (String) rowData.get("MODEL");
           String state              = (String) rowData.get("STATE");
           String version            = (String) rowData.get("OSVERSION");
           String vendor             = (String) rowData.get("VENDOR");
           
           
           Image imgObj = null;
           
           // STATE must be non-null and one of the five known states; any other value leaves
           // imgObj null and the scalePercent call below throws, which ends the loop and leaves
           // the remaining rows out.
           if(state.equalsIgnoreCase("Reported"))
           {
                imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/shield5.png");               
           }
           else if(state.equalsIgnoreCase("Confirmed"))
           {
                imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/shield3.png");
           }
           else if(state.equalsIgnoreCase("Resolution planned"))
           {
                imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/shield2.png");               
           }
           else if(state.equalsIgnoreCase("Resolved"))
           {
                imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/shield4.png");
           }
           else if(state.equalsIgnoreCase("Not applicable"))
           {
                imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/shield1.png");
           }
           
           imgObj.scalePercent(50);
           
           Phrase imgPhrase = new Phrase(new Chunk(imgObj,0.0F,0.0F) );
           Phrase phrase = new Phrase(state, f0);
           
           // A nested two-column table places the shield icon next to the state text inside one
           // cell, at a 20:80 split.
           PdfPTable stateTable = getPdfPTable(2, 100, 0, 0, 0);
           int setW1[] = {20, 80};
           stateTable.setWidths(setW1);
           stateTable.addCell(imgPhrase);
           stateTable.addCell(phrase);
           
           PdfPCell stateTableCell = getPdfPCell( stateTable, Color.WHITE, ifBorderColor,0.5F, 4);
           PdfPCell cell1 = getPdfPCell( new Phrase( hostname, ifFont), Color.WHITE, ifBorderColor,0.5F, 4);
           PdfPCell vendorCell = getPdfPCell( new Phrase( vendor, f0), Color.WHITE, ifBorderColor,0.5F, 4);
           PdfPCell versionCell = getPdfPCell( new Phrase( version, f0), Color.WHITE, ifBorderColor,0.5F, 4);
           PdfPCell cell2 = getPdfPCell( new Phrase( series, f0), Color.WHITE, ifBorderColor,0.5F, 4);
           PdfPCell cell3 = getPdfPCell( new Phrase( model, f0), Color.WHITE, ifBorderColor,0.5F, 4);                       
           
           cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
           vendorCell.setHorizontalAlignment(Element.ALIGN_CENTER);
           versionCell.setHorizontalAlignment(Element.ALIGN_CENTER);
           cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
           cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
           stateTableCell.setHorizontalAlignment(Element.ALIGN_CENTER);
           
           // The cell order must match the header order: host, vendor, version, series, model,
           // state, then the probe if present.
           firmVulSubTable.addCell(cell1);
           firmVulSubTable.addCell(vendorCell);
           firmVulSubTable.addCell(versionCell);
           firmVulSubTable.addCell(cell2);
           firmVulSubTable.addCell(cell3);
           firmVulSubTable.addCell(stateTableCell);

           if(isCentral)
           {
               String probeName = (String) rowData.get("PROBENAME");
               PdfPCell probeNameCell = getPdfPCell( new Phrase( probeName, f0), Color.WHITE, ifBorderColor,0.5F, 4);
               probeNameCell.setHorizontalAlignment(Element.ALIGN_CENTER);
               firmVulSubTable.addCell(probeNameCell);
           }
       }      
    }
    catch(Exception e)
    {
        e.printStackTrace();
    }
    
    return firmVulSubTable; 
}

/**
 * Builds a narrow cell with the given character padded by spaces. It has only a top border and the
 * same paddings as the title-strip cells, so the strip's top line stays continuous and the text
 * lines up.
 */
private PdfPCell addSeperator(String seperator)
{
    PdfPCell cell = getPdfPCell( new Phrase( " " + seperator + " ", greySmallFont), replabelbg, grey, 0.5F, 1); 
    cell.setBorder(Rectangle.TOP);
    cell.setPaddingBottom(6);
    cell.setPaddingTop(8);
    
    return cell;
}
}
