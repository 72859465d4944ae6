package com.adventnet.ncm.client.report;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.nms.util.NmsUtil;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

public class NCMReportPdfUtil {
 
    // Colours
    public Color repborder=     	   new Color(0x84acd4);
    public Color replabelbg=    	   new Color(0xf1f1f1); // gray
    public Color ifHdrColor=    	   new Color(0xbbe3fd); // light blue
    public Color ifBorderColor= 	   new Color(0x95c4d9);
    public Color grey = 	       	   new Color(0xeeeeee); 
    public BaseFont font = null ;
    
    {
    	// The instance initializer runs in textual order, so this line must stay above the Font
    	// fields. Otherwise they would be built before font is assigned.
    	font = NCMClientUtil.getInstance().getBaseFont();

    }
    
    //Fonts
    public Font f1 = new Font(font, 10, Font.NORMAL, Color.BLACK);    //  label, normal text
    public Font greySmallFont = new Font(font, 9, Font.NORMAL, new Color(0x93a2b1));
    public Font smallTitleFont = new Font(font, 10, Font.BOLD, new Color(0x0a4687));
    public Font ifHeaderFont = new Font(font, 10, Font.BOLD, new Color(0x1c1668));
    
    public Font ifFont =new Font(font, 9, Font.NORMAL, new Color(0x3caa)); 
    public String serverhome = System.getProperty("server.home");    
    public Font exploitPatch = new Font(font, 9f, Font.NORMAL, violationRed);
    

	private void addHeaderTableForHostName(Document document,LinkedHashMap hostDetMap){
		try{
			
			// The extra probe column is shown only when both checks pass: the installation is
			// valid and the server role is 1.
			boolean isCentral = NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1;
			PdfPTable hostDetTable = null;
			if(isCentral){
				hostDetTable = getPdfPTable(7, 100, 0, 0,1);
				// Seven relative widths that sum to 100, one for each header cell, including the
				// probe column.
				int setW[] = {15,15,10,15,15,20,10};
				hostDetTable.setWidths(setW);
			}
			else{
				hostDetTable = getPdfPTable(6, 100, 0, 0,1);
				// Six relative widths that sum to 100, matching the six cells added when the probe
				// column is absent.
				int setW[] = {15,20,10,15,15,25};
				hostDetTable.setWidths(setW);
			}
			hostDetTable.getDefaultCell().setBorderColor(repborder);
			PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.HostName"),ifHeaderFont),repborder,ifBorderColor,0.5f,4);
			PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Vendor"),ifHeaderFont),repborder,ifBorderColor,0.5f,4);
			PdfPCell hdrCell3 =	getPdfPCell(new Phrase(NmsUtil.GetString("ncm.acd.Version"),ifHeaderFont),repborder,ifBorderColor,0.5f,4);
			PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Serie"),ifHeaderFont),repborder,ifBorderColor,0.5f,4);
			PdfPCell hdrCell5 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Model"),ifHeaderFont),repborder,ifBorderColor,0.5f,4);
			PdfPCell hdrCell6 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.firmvuln.totalVulnCount"),ifHeaderFont),repborder,ifBorderColor,0.5f,4);
			 hdrCell1.setHorizontalAlignment(1);
			 hdrCell2.setHorizontalAlignment(1);
			 hdrCell3.setHorizontalAlignment(1);
			 hdrCell4.setHorizontalAlignment(1);
			 hdrCell5.setHorizontalAlignment(1);
			 hdrCell6.setHorizontalAlignment(1);
			 hostDetTable.addCell(hdrCell1);
			 hostDetTable.addCell(hdrCell2);
			 hostDetTable.addCell(hdrCell3);
			 hostDetTable.addCell(hdrCell4);
			 hostDetTable.addCell(hdrCell5);
			 hostDetTable.addCell(hdrCell6);
			 if(isCentral){
				 PdfPCell hdrCell7 = getPdfPCell(new Phrase(NmsUtil.GetString("ncmee.common.probe.name"),ifHeaderFont),repborder,ifBorderColor,0.5f,4);
				 hdrCell7.setHorizontalAlignment(1);			 
				 hostDetTable.addCell(hdrCell7);
			 }
			
	
				 // The cells must be added in the same order as the headers, because PdfPTable
				 // fills cells row by row in sequence.
				 PdfPCell cell1 = getPdfPCell(new Phrase((String)hostDetMap.get("HOSTNAME"),ifFont),Color.WHITE,ifBorderColor,0.5f,4);
				 PdfPCell cell2 = getPdfPCell(new Phrase((String)hostDetMap.get("VENDOR"),ifFont),Color.WHITE,ifBorderColor,0.5f,4);
				 PdfPCell cell3 = getPdfPCell(new Phrase((String)hostDetMap.get("OSVERSION"),ifFont),Color.WHITE,ifBorderColor,0.5f,4);
				 PdfPCell cell4 = getPdfPCell(new Phrase((String)hostDetMap.get("SERIES"),ifFont),Color.WHITE,ifBorderColor,0.5f,4);
				 PdfPCell cell5 = getPdfPCell(new Phrase((String)hostDetMap.get("MODEL"),ifFont),Color.WHITE,ifBorderColor,0.5f,4);
				 // String.valueOf is used because VULCOUNT need not be a String. A missing count
				 // prints as "null".
				 PdfPCell cell6 = getPdfPCell(new Phrase(String.valueOf(hostDetMap.get("VULCOUNT")),ifFont),Color.WHITE,ifBorderColor,0.5f,4);  
				
				 cell1.setHorizontalAlignment(1);
				 cell2.setHorizontalAlignment(1);
				 cell3.setHorizontalAlignment(1);
				 cell4.setHorizontalAlignment(1);
				 cell5.setHorizontalAlignment(1);
				 cell6.setHorizontalAlignment(1);
				 hostDetTable.addCell(cell1);
				 hostDetTable.addCell(cell2);
				 hostDetTable.addCell(cell3);
				 hostDetTable.addCell(cell4);
				 hostDetTable.addCell(cell5);
				 hostDetTable.addCell(cell6);
				 if(isCentral){
					 PdfPCell cell7 = getPdfPCell(new Phrase((String)hostDetMap.get("PROBENAME"),ifFont),Color.WHITE,ifBorderColor,0.5f,4);
					 cell7.setHorizontalAlignment(1);			 
					 hostDetTable.addCell(cell7);
				 }
			
			 document.add(hostDetTable);
			 document.add(getDummyTable());

			 String nodatamessage = "";
			 // The message is chosen after the table is written, so an empty map still yields a
			 // header row followed by the "no data" text.
			 if(hostDetMap.size()==0){
				 nodatamessage=NmsUtil.GetString("jsp.commonstr.DataNotAvailable");
			 }
			 document.add(getBottomTable(nodatamessage));
			 
		}
		catch(Exception e){
			// Any failure is only printed. Whatever was already added to the document stays, and
			// the rest of this section is skipped.
			e.printStackTrace();
		}
	}
	
	
	private void addCveDetForHostName(Document document,Vector tableData){
		try{
			PdfPTable firmVulSubTable = getPdfPTable(5, 90, 0, 0,1);
			// Five relative widths that sum to 85. Only their proportions matter inside the 90%
			// table width.
			int setW[] = {20,15,15,20,25};
			firmVulSubTable.setWidths(setW);
			firmVulSubTable.getDefaultCell().setBorderColor(repborder);
			PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.CveId"),ifHeaderFont),ifHdrColor,ifBorderColor,0.5f,4);
			PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.BaseScore"),ifHeaderFont),ifHdrColor,ifBorderColor,0.5f,4);
			PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.SEVERITY"),ifHeaderFont),ifHdrColor,ifBorderColor,0.5f,4);
			PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.firmvuln.vulnerabilityType"),ifHeaderFont),ifHdrColor,ifBorderColor,0.5f,4);
			PdfPCell hdrCell5 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.firmvuln.exploitStatus"),ifHeaderFont),ifHdrColor,ifBorderColor,0.5f,4);
			hdrCell1.setHorizontalAlignment(1);
			hdrCell2.setHorizontalAlignment(1);
			hdrCell3.setHorizontalAlignment(1);
			hdrCell4.setHorizontalAlignment(1);
			hdrCell5.setHorizontalAlignment(1);
			firmVulSubTable.addCell(hdrCell1);
			firmVulSubTable.addCell(hdrCell2);
			firmVulSubTable.addCell(hdrCell3);
			firmVulSubTable.addCell(hdrCell4);
			firmVulSubTable.addCell(hdrCell5);
			
			Iterator ifItr = tableData.iterator();
			
			while(ifItr.hasNext()) {
				
				HashMap rowData = (HashMap)ifItr.next();
				
				String cve_id = (String) rowData.get("CVEID");
				// The cast unboxes the map value, so BASESCORE must hold a Float. A missing entry
				// fails here, and the catch below then drops the rest of the table.
				String base_score = Float.toString((float)rowData.get("BASESCORE"));
				String severity = (String) rowData.get("SEVERITY");
				// EXPLOIT must hold a Boolean. A null value fails on unboxing.
				boolean isExploit = (Boolean) rowData.get("EXPLOIT");
				
				String severityImageName = "";
				// Matching ignores case, so "CRITICAL" and "critical" pick the same icon. SEVERITY
				// must not be null.
				if(severity.equalsIgnoreCase("critical")){
					severityImageName= "/apiclient/fluidicv2/img/status1.gif";
				}
				else if(severity.equalsIgnoreCase("important")){
					severityImageName= "/apiclient/fluidicv2/img/status2.gif";
				}
				else if(severity.equalsIgnoreCase("moderate")){
					severityImageName= "/apiclient/fluidicv2/img/status3.gif";
		
				}
				else if(severity.equalsIgnoreCase("low")){
					severityImageName= "/apiclient/fluidicv2/img/status4.gif";
				}
				else if(severity.equalsIgnoreCase("unrated")){
					severityImageName= "/apiclient/fluidicv2/img/status6.gif";
				}
				
			    // The icon is read from disk under the server.home directory. A missing file
			    // throws and ends the whole table.
			    Image imgObj = Image.getInstance(serverhome + severityImageName);
			    // Scaling to 70% keeps the icon close to the 9pt text height.
			    imgObj.scalePercent(70);
				Phrase imgPhrase = new Phrase(new Chunk(imgObj,0 ,0));
				Phrase phrase = new Phrase(" " + severity ,ifFont);
				
				PdfPTable severityTable = getPdfPTable(2, 100, 0, 0, 0);
				// The icon takes 20% of the inner table and the severity text takes 80%.
				int setW1[] = {20,80};
				severityTable.setWidths(setW1);
				severityTable.addCell(imgPhrase);
				severityTable.addCell(phrase);
				
				String exploitString = "[NA]";
				if(isExploit){
					exploitString = NmsUtil.GetString("ncm.firmvuln.exploitPatchAvailable");
				}
			
				HashSet vulTypeList =  (HashSet)rowData.get("VULTYPE");

				// VULTYPE must be present. An empty set prints the "NotAvail" text instead of a
				// list.
				int len = vulTypeList.size();
				StringBuilder vulTypeVal = new StringBuilder();
				
				if(len == 0){
					vulTypeVal = new StringBuilder(NmsUtil.GetString("NotAvail"));
				}else{
					Object[] objArr = vulTypeList.toArray();
					// This joins the values with commas and no trailing comma, so {a,b,c} gives
					// "a,b,c". The order is whatever order the HashSet iterates in.
					for(int ind = 0 ; ind < len-1 ; ind++){
						vulTypeVal.append( objArr[ind] + "," );
					}
					vulTypeVal.append(objArr[len-1]);
				}
				
				 
				
				PdfPCell cell1 = getPdfPCell(new Phrase(cve_id,ifFont),Color.WHITE,ifBorderColor,0.5f,4);
				PdfPCell cell2 = getPdfPCell(new Phrase(base_score,ifFont),Color.WHITE,ifBorderColor,0.5f,4);
				PdfPCell severityTableCell = getPdfPCell(severityTable,Color.WHITE,ifBorderColor,0.5f,4);
				PdfPCell vulTypeCell = getPdfPCell(new Phrase(vulTypeVal.toString(),ifFont),Color.WHITE,ifBorderColor,0.5f,4);
				PdfPCell exploitCell = getPdfPCell(new Phrase(exploitString,isExploit ?exploitPatch:ifFont),Color.WHITE,ifBorderColor,0.5f,4);
				cell1.setHorizontalAlignment(1);
				cell2.setHorizontalAlignment(1);
				severityTableCell.setHorizontalAlignment(1);
				exploitCell.setHorizontalAlignment(1);
				// Vertical alignment 5 is Element.ALIGN_MIDDLE. It centres the nested icon table
				// in the row.
				severityTableCell.setVerticalAlignment(5);
				severityTableCell.setPaddingBottom(1f);
				firmVulSubTable.addCell(cell1);
				firmVulSubTable.addCell(cell2);
				firmVulSubTable.addCell(severityTableCell);
				firmVulSubTable.addCell(vulTypeCell);
				firmVulSubTable.addCell(exploitCell);
			}
			
			document.add(firmVulSubTable);
			 document.add(getDummyTable());
			 String nodatamessage = "";
			 // An empty Vector leaves the table with its header row only, followed by the "no
			 // data" message.
			 if(tableData.size()==0){
				 nodatamessage=NmsUtil.GetString("jsp.commonstr.DataNotAvailable");
			 }
			 document.add(getBottomTable(nodatamessage));
		}
	catch(Exception e){
		e.printStackTrace();
	}
	}
	
	private void addCveDetailTableForHostName(Document document, Vector tableData){
		try{
			Iterator ifItr = tableData.iterator();
			PdfPTable cveDetailTable = null;
			
			while(ifItr.hasNext()) {
				HashMap rowData = (HashMap)ifItr.next();
				
				String cve_id = (String) rowData.get("CVEID");
				String base_score = Float.toString((float)rowData.get("BASESCORE"));
				boolean isExploit = (Boolean) rowData.get("EXPLOIT");
				// A new single-column table is built for each CVE, so each one is added to the
				// document as its own block.
				cveDetailTable = getPdfPTable(1, 100, 0, 0,1);
				
				int t2w[] = {100};
				cveDetailTable.setWidths(t2w);
				cveDetailTable.setHorizontalAlignment(1);
				
				String	severityVal = (String) rowData.get("SEVERITY");
				String imgLoc = "";
				
				if(severityVal.equalsIgnoreCase("critical")){
					   imgLoc =serverhome+ "/apiclient/fluidicv2/img/ncm/critical_bg.png";
				}
				
		     	if(severityVal.equalsIgnoreCase("important")){
					   imgLoc = serverhome+"/apiclient/fluidicv2/img/ncm/important_bg.png";
				}
		     	
		     	if(severityVal.equalsIgnoreCase("moderate")){
					   imgLoc = serverhome+"/apiclient/fluidicv2/img/ncm/moderate_bg.png";
				}
		     	
		     	if(severityVal.equalsIgnoreCase("low")){
					   imgLoc =serverhome+ "/apiclient/fluidicv2/img/ncm/low_bg.png";
				}
		   
			    Image imgObj = Image.getInstance(imgLoc);
			    imgObj.scalePercent(70);
			     // This overload takes no final int argument, unlike the text cells around it.
			     PdfPCell vulIcon = getPdfPCell(new Phrase(new Chunk(imgObj,0 ,0)), replabelbg,grey,0.5f);
			        vulIcon.setHorizontalAlignment(1);
			        vulIcon.setPaddingTop(8f);
			       
			   	
				String cveDetHeader ="";
				cveDetHeader = cve_id;
				
		      
			        PdfPCell cveId = getPdfPCell(new Phrase(cveDetHeader, smallTitleFont), replabelbg,grey,0.5f,1);		
			        // Border values are bit flags: TOP=1, BOTTOM=2, LEFT=4, RIGHT=8. So 5 draws
			        // top and left, opening the left end of the title strip.
			        cveId.setBorder(5);
			        cveId.setPaddingBottom(6f);
			   	cveId.setHorizontalAlignment(0);
			   	cveId.setPaddingTop(8f);
		   	
		   	    PdfPCell baseScoreName = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.BaseScore")+" - ", greySmallFont), replabelbg,grey,0.5f,1);	
		   	    // A value of 1 draws only the top edge, so the middle cells of the strip join
		   	    // without vertical lines.
		   	    baseScoreName.setBorder(1);
		   	    baseScoreName.setPaddingBottom(6f);
			   	baseScoreName.setHorizontalAlignment(0);
			   	baseScoreName.setPaddingTop(8f);
		   	
		   	    PdfPCell baseScoreCount = getPdfPCell(new Phrase(base_score, ifHeaderFont), replabelbg,grey,0.5f,1);	
		   	 baseScoreCount.setBorder(1);
			   	baseScoreCount.setPaddingBottom(6f);
			   	baseScoreCount.setPaddingRight(1f);
			   	baseScoreCount.setHorizontalAlignment(0);
			   	baseScoreCount.setPaddingTop(8f);
			   	PdfPCell severityName = getPdfPCell(new Phrase(NmsUtil.GetString("Severity")+" - "+severityVal, greySmallFont), replabelbg,grey,0.5f,1);	
			   	severityName.setBorder(1);
			   	severityName.setPaddingBottom(6f);
			   	severityName.setHorizontalAlignment(0);
			   	severityName.setPaddingTop(8f);
			   
			   	
			   	 // The run of spaces keeps the exploit cell about as wide as the label when there
			   	 // is no exploit. This holds the strip layout steady.
			   	 String exploitString = "                        ";
					if(isExploit){
						exploitString = NmsUtil.GetString("ncm.firmvuln.exploitPatchAvailable");
					}
				   	PdfPCell exploitVal = getPdfPCell(new Phrase(exploitString, exploitPatch), replabelbg,grey,0.5f,1);	
				   	// A value of 9 is top plus right, which closes the right end of the strip.
				   	exploitVal.setBorder(9);
				   	exploitVal.setPaddingBottom(6f);
				   	exploitVal.setHorizontalAlignment(0);
				   	exploitVal.setPaddingTop(8f);
			   
			   		// Title strip: icon, CVE id, base score, severity and exploit status
			   		PdfPTable cveTitleStrip = getPdfPTable(9, 80, 0, 0, 1);
			   		// The widths are relative: they sum to 81 and are scaled to the table width.
			   		// There must be exactly 9 entries, one for each cell added below.
			   		int setW1[] = {3,17,3,12,5,3,16,3,19};
			   		cveTitleStrip.setWidths(setW1);
			   		cveTitleStrip.addCell(vulIcon);
			   		cveTitleStrip.addCell(cveId);
			   		cveTitleStrip.addCell(addSeperator("|"));
			   		cveTitleStrip.addCell(baseScoreName);
			   		cveTitleStrip.addCell(baseScoreCount);
			   		cveTitleStrip.addCell(addSeperator("|"));
			   		cveTitleStrip.addCell(severityName);
			   		// A "|" divider appears only when exploit text follows it. Otherwise a blank
			   		// cell keeps the column count at 9.
			   		if(isExploit){
			   			cveTitleStrip.addCell(addSeperator("|"));
		      	}else{
		      		cveTitleStrip.addCell(addSeperator(" "));
		     		}
			   		cveTitleStrip.addCell(exploitVal);
			   		PdfPCell severityTableCell = getPdfPCell(cveTitleStrip,replabelbg,grey,0.5f,2);
			   		// A value of 13 is top, left and right. This leaves the bottom open so the
			   		// strip runs into the rows below it.
			   		severityTableCell.setBorder(13);
				   	cveDetailTable.addCell(severityTableCell);
				   	
				   	
				   	
				   	
	        PdfPCell vulTypeCell = getPdfPCell(new Phrase(" "+NmsUtil.GetString("ncm.firmvuln.vulnerabilityType")+" ", f1),replabelbg,grey,0.5f,4);	
	        // A value of 12 is left and right only, so the label and value rows stack into one
	        // boxed block.
	        vulTypeCell.setBorder(12);
	    	cveDetailTable.addCell(vulTypeCell);
	    	
	    	HashSet vulTypeList =  (HashSet)rowData.get("VULTYPE");

	    	int len = vulTypeList.size();
	    	StringBuilder vulTypeVal = new StringBuilder();
	    	
	    	if(len == 0){
	    		vulTypeVal = new StringBuilder(NmsUtil.GetString("NotAvail"));
	    	}else{
	    		Object[] objArr = vulTypeList.toArray();
	    		for(int ind = 0 ; ind < len-1 ; ind++){
	    			vulTypeVal.append( objArr[ind] + "," );
	    		}
	    		vulTypeVal.append(objArr[len-1]);
	    	}
	    	
	    	PdfPCell vulTypeValCell = getPdfPCell(new Phrase("  "+vulTypeVal.toString(),new Font(font, 9, Font.NORMAL, Color.DARK_GRAY)),replabelbg,grey,0.5f,4);
	    	// A value of 14 adds the bottom edge (2+4+8). It closes the block under the value
	    	// rows.
	    	vulTypeValCell.setBorder(14);
	    	
	    	cveDetailTable.addCell(vulTypeValCell);
	    
	    	
			        PdfPCell referenceUrlTitle = getPdfPCell(new Phrase(" "+NmsUtil.GetString("jsp.commonstr.ReferenceURLs")+" ", f1),replabelbg,grey,0.5f,4);	
			        referenceUrlTitle.setBorder(12);
			    	cveDetailTable.addCell(referenceUrlTitle);
			  
			    	StringBuilder sbBuilder = new StringBuilder();
					String url = "";
					
					HashSet urlList = (HashSet)rowData.get("URL");
					
					// URL may be missing or empty. In that case the "NotAvail" text is shown.
					if(urlList != null && urlList.size() != 0){
						Object[] urlArray = (Object[])urlList.toArray();
						int size = urlArray.length;
						// URLs go one per line with a trailing comma, except the last. For
						// example, {u1,u2} gives "  u1,\n  u2".
						for (int index=0; index<size-1; index++){
							sbBuilder.append("  "+urlArray[index] +",\n");
						}
						sbBuilder.append("  "+urlArray[size-1]);
						
						url = sbBuilder.toString();
					}else{
						url = "  "+NmsUtil.GetString("NotAvail");
					}
					
					 PdfPCell cell4 = getPdfPCell(new Phrase(""+url, ifFont),replabelbg,grey,0.5f,4);
					 cell4.setBorder(12);
					 cveDetailTable.addCell(cell4);
					 
					 PdfPCell t4c1 = getPdfPCell(new Phrase(" "+NmsUtil.GetString("opu.views.SUMMARY")+" " , f1),replabelbg,grey,0.5f,4);
					 t4c1.setBorder(12);
					 cveDetailTable.addCell(t4c1);
					 
					   
						// String.valueOf turns a missing SUMMARY into the text "null" rather than
						// throwing.
						String summaryVal = String.valueOf(rowData.get("SUMMARY"));
					 	PdfPCell t5c1 = getPdfPCell(new Phrase("  "+RESTApiQueryUtil.getInstance().summaryFormmater(summaryVal) ,new Font(font, 9, Font.NORMAL, Color.DARK_GRAY)),replabelbg,grey,0.5f,4);
				    	t5c1.setBorder(14);
				    	t5c1.setPaddingBottom(6f);
				    	cveDetailTable.addCell(t5c1);
					 
				    	document.add(cveDetailTable);
				    	document.add(getDummyTable());
			}
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	

	}
