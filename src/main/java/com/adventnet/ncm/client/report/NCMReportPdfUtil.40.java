package com.adventnet.ncm.client.report;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NCMReportPdfUtil {

	private Logger logger = Logger.getLogger(NCMReportPdfUtil.class.getName());

	public Color white = new Color(255, 255, 255);
	public Color repbg = new Color(132, 172, 212);
	public Color repborder = new Color(132, 172, 212);
	public Color innerTableHeader = new Color(132, 172, 212);
	public Color ifBorderColor = new Color(149, 196, 217);
	public Font f0 = new Font(font,9,Font.NORMAL,Color.BLACK);
	public Font f1 = new Font(font,10,Font.NORMAL,Color.BLACK);
	public Font flt = new Font(font,11,Font.BOLD,Color.WHITE);
	public Font titleFont = new Font(font, 20, Font.NORMAL, Color.WHITE);
	public Font titleInfoFont = new Font(font, 15, Font.BOLD, new Color(147, 162, 177));
	public Font ifHeaderFont = new Font(font, 10, Font.BOLD, new Color(28, 22, 104));
	public Font ifFont = new Font(font, 9, Font.NORMAL, new Color(0, 60, 170));
	public Font blueSmallTitleFont = new Font(font, 8, Font.BOLD, new Color(10, 70, 135));

	public String serverhome = System.getProperty("server.home");
	
	/**
	 * <p> API to generate the Advanced Custom Report in PDF format
	 * 
	 * @param report_details - HashMap containing report details
	 * @param column_ids - Selected Column ID's
	 * @param headers - Header names
	 * @param data_list - List containing device details
	 * @param fos - OutputStream for the generated PDF
	 * @param loginID - LoginID of the operator who request the report
	 * @throws Exception
	 */
	public void generateAdvCustomReportPDF(HashMap report_details, List<String> column_ids,
			HashMap headers, List data_list, OutputStream fos, Long loginID) throws Exception {
		Document document = new Document(PageSize.A4);
		// Each step below logs its own failures and returns, so a failure in one part still yields
		// a PDF with the parts that did succeed. This outer catch mainly covers the writer and
		// document setup.
		try {
			//leftMargin, rightMargin, topMargin, bottomMargin
			document.setMargins(5,5,15,15);
			PdfWriter.getInstance(document, fos);
			document.open();

			startPDFDoc(document, loginID, NmsUtil.GetString("webclient.common.advancedReport"));
			
			addAdvCustomReportDetails(document, report_details, data_list.size());
			addAdvCustomReportData(document, column_ids, headers, data_list);
			endPDFDoc(document, null);
			
		} catch (Exception e) {
			logger.log(Level.SEVERE, "### Exception while generating advanced custom report : ", e);
		} finally {
			document.close();
			fos.close();
		}
	}
	
	/**
	 * <p> API to get the contents from the <code>pdfFile</code> and writes in to <code>output_stream</code>
	 * 
	 * @param output_stream
	 * @param pdfFile - file name ( along with absolute path)
	 * @throws IOException
	 */
	public void writePDFDataToStream(OutputStream output_stream, String pdfFile) throws IOException{
		FileInputStream fileInputStream = null;
		try{
			File file = new File(pdfFile);
			fileInputStream=new FileInputStream(file);
			int bytes;
			// Copies one byte per call. A missing or unreadable file is logged, and nothing is
			// written for it.
			while ((bytes = fileInputStream.read()) != -1) {
				output_stream.write(bytes);
			} 
		}
		catch(Exception e){
			logger.log(Level.SEVERE, "### Exception while writing data to stream : ", e);
		}
		finally{
			if(fileInputStream!=null){
				fileInputStream.close();
			}
		}
	}
	
	/**
	 * <p> API to add the device wise data in PDF
	 * 
	 * @param document
	 * @param column_ids - List containing selected column Id's
	 * @param headers - HashMap containing Selected Column Names
	 * @param data_list - List containing device details
	 */
	private void addAdvCustomReportData(Document document, List<String> column_ids,
			HashMap headers, List data_list) {
		try {
						
			if(data_list.size() > 0){
				for (int i = 0; i < data_list.size(); i++) {
					HashMap map = (HashMap)data_list.get(i);
					Long resourceID = (Long)map.get("id");
					String resourceName = NCMClientUtil.getInstance().getResourceName(resourceID);
					
					// The id and oper_type entries are removed from the caller's own map, so a map
					// passed through here no longer has them afterwards. They are removed only
					// after the id has been read for the resource name.
					map.remove("id");
					map.remove("oper_type");
					
					// The icon is loaded again for every device. Each device gets a header table
					// holding its name and this icon.
					Image imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/devices_ico.gif");
					imgObj.scalePercent(70f);
					Phrase imgPhrase = new Phrase(new Chunk(imgObj, 0, 0));
					
					//Create Device Name Table
					PdfPTable table = getPdfPTable(1,100,0,0,0);
					table.getDefaultCell().setPadding(25);	
					Phrase phrase = new Phrase(" " + resourceName, flt);
					phrase.add(0, imgPhrase);
					
					PdfPCell innerHeadCell = getPdfPCell(phrase, repbg, repborder, 0f, 4.0f);
					innerHeadCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
					innerHeadCell.setNoWrap(true);
					table.addCell(innerHeadCell);
					
					document.add(table);
					
					PdfPCell emptyCell = getPdfPCell(new Phrase(" ", f0), white, repborder, 0f);
					//Create Another Table and add all data
					table = getPdfPTable(5,100,0,0,0);
					table.setWidths(new int[]{2, 24,25, 24,25});
					
					// Fills a five-column row, with widths 2/24/25/24/25: a spacer cell, then two
					// name/value pairs. One pass of this loop usually consumes two column ids, so
					// the index also moves forward inside the body.
					for (int index = 0; index < column_ids.size(); index++) {
						String key = column_ids.get(index);
						String value = String.valueOf(map.get(key));
						// String.valueOf turns a missing key into the text "null", so missing
						// keys, null values and a single space all print as "not available". A
						// value that is literally the word "null" is caught by the same check.
						value = (value.equalsIgnoreCase("null") || value.equals(" ")) ? NmsUtil.GetString("webclient.general.notavailable") : value;
						
						String fieldName = String.valueOf(headers.get(key));
						PdfPCell fieldNameCell = getPdfPCell(new Phrase(fieldName, blueSmallTitleFont), white, white, 0.3f, 2.0f);
						PdfPCell fieldValueCell = getPdfPCell(new Phrase(value, f0), white, repborder, 0f, 2.0f);
						table.addCell(emptyCell);
						table.addCell(fieldNameCell);
						table.addCell(fieldValueCell);
						
						// The second pair is filled only when another column id remains. With an
						// odd count, such as 5 ids, the last pass writes the spacer, name and
						// value, then two blank cells, so the row still ends at exactly five
						// cells. PdfPTable drops a row that is left incomplete.
						if (index < column_ids.size() - 1) {
							//Add Two Columnwise
							index = index + 1;
							key = column_ids.get(index);
							value = String.valueOf(map.get(key));
							value = (value.equalsIgnoreCase("null") || value.equals(" ")) ? NmsUtil.GetString("webclient.general.notavailable") : value;
							
							//Show the backup status as localized text
							if (key.equalsIgnoreCase("backup_status")){
								value =  value.equalsIgnoreCase("SUCCESS") ? NmsUtil.GetString("widget.status.success") : value.equalsIgnoreCase("FAILURE")? NmsUtil.GetString("widget.status.failure") : value.equalsIgnoreCase("INTERRUPTED")?NmsUtil.GetString("ncm.advReport.Interrupted") :  value.equalsIgnoreCase("NOTSTARTED")?NmsUtil.GetString("webclient.swmigration.status.notstarted") : NmsUtil.GetString("jsp.commonstr.NA");
								
							}
							
							fieldName = String.valueOf(headers.get(key));
							fieldNameCell = getPdfPCell(new Phrase(fieldName, blueSmallTitleFont), white, white, 0.3f, 2.0f);
							fieldValueCell = getPdfPCell(new Phrase(value, f0), white, white, 0.3f, 2.0f);
							table.addCell(fieldNameCell);
							table.addCell(fieldValueCell);
						}
						else {
							table.addCell(emptyCell);
							table.addCell(emptyCell);
						}
					}
					document.add(table);
					document.add(getDummyTable());
				}
			}
			else {
				// This branch is reached only when the list is empty, so the message is always the
				// no-device text.
				String nodatamessage = data_list.size() == 0 ? NmsUtil.GetString("ncm.ReportPdfUtil.NoDeviceAvailable") : "";
				document.add(getDummyTable());
				document.add(getBottomTable(nodatamessage));
			}
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "### Exception while adding advanced custom report data : ", e);
		}
	}
	
	/**
	 * <p> API to add Advanced Custom Report details in PDF
	 * 
	 * @param document
	 * @param report_details - HashMap containing report details
	 * @param totalDevices - Total number of Devices configured in reports
	 */
	private void addAdvCustomReportDetails(Document document, HashMap report_details,int totalDevices) {
		try {
			boolean isDGCriteria = false;
			// With zero devices nothing is written here, and the report goes from the cover page
			// straight to the no-device message.
			if(totalDevices > 0){	
				
				String reportName = (String) report_details.get("report_name"); 
				// Spaces and both kinds of slash in the report name are printed as underscores.
				// For example, "Daily/Core Report" becomes "Daily_Core_Report". The value must not
				// be null, or the whole details block is skipped by the catch.
				reportName = reportName.replace(" ", "_").replace("/", "_").replace("\\", "_");
				String reportDescription = (String)report_details.get("report_desc");
				
				String reportType = (String)report_details.get("report_type");
				// Any report type other than NETWORK is shown as an empty value.
				reportType = reportType.equalsIgnoreCase("NETWORK") ? NmsUtil.GetString("ncm.advReport.NetworkReport") : "";
				
				String filterType = (String)report_details.get("filter_type");	
				// This flag is set here but not read again within this method.
				isDGCriteria = filterType.equalsIgnoreCase("device_group");
				// Any filter type other than device, device_group or criteria is labelled as tags.
				// A null filter_type throws at the line above, and the catch then drops the whole
				// details block.
				filterType = filterType.equalsIgnoreCase("device") ? NmsUtil.GetString("ncm.customreports.specificdevices")
						   : filterType.equalsIgnoreCase("device_group") ? NmsUtil.GetString("ncm.customreports.devicegroup")
						   : filterType.equalsIgnoreCase("criteria") ? NmsUtil.GetString("ncm.advReport.specificCriteria") : NmsUtil.GetString("ncm.server.rest.Tags");
			
				PdfPTable maintable = getPdfPTable(1,100,0,0,0);
				PdfPCell reportDetailCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ReportDetails"), flt), repbg,	repborder, 0.5f);
				reportDetailCell.setPadding(4.0f);
				maintable.addCell(reportDetailCell);
				document.add(maintable);
				PdfPTable boxTable = getPdfPTable(3,100,0,0,2);
			
				int intial [] = {28,2,70};
				boxTable.setWidths(intial);
				PdfPCell colonCell = getPdfPCell(new Phrase(":",f1), white, white, 0.5f);
				
				PdfPCell reportNameKeyCell = getPdfPCell(new Phrase(NmsUtil.GetString("webclient.obj.reports.ReportName"),f1), white,white, 0.5f);
				boxTable.addCell(reportNameKeyCell);
				boxTable.addCell(colonCell);
				
				PdfPCell reportNameValueCell = getPdfPCell(new Phrase("  " + reportName, f1), white, white, 0.5f);
				boxTable.addCell(reportNameValueCell);
				
				PdfPCell reportDescKeyCell = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.report.customreports.reportdescr"), f1), white, white, 0.5f);
				boxTable.addCell(reportDescKeyCell);
				boxTable.addCell(colonCell);
				
				PdfPCell reportDescValueCell = getPdfPCell(new Phrase("  " + reportDescription, f1), white, white, 0.5f);
				boxTable.addCell(reportDescValueCell);
				
				PdfPCell reportTypeKeyCell = getPdfPCell(new Phrase(NmsUtil.GetString("webclient.dbquery.Report.Type"), f1), white, white, 0.5f);
				boxTable.addCell(reportTypeKeyCell);
				boxTable.addCell(colonCell);
				
				PdfPCell reportTypeValueCell = getPdfPCell(new Phrase("  " + reportType, f1), white, white, 0.5f);
				boxTable.addCell(reportTypeValueCell);
				
				PdfPCell reportOptionKeyCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.customreports.reportOption"), f1), white, white, 0.5f);
				boxTable.addCell(reportOptionKeyCell);
				boxTable.addCell(colonCell);
				
				PdfPCell reportOptionValueCell = getPdfPCell(new Phrase("  " + filterType, f1), white, white, 0.5f);
				boxTable.addCell(reportOptionValueCell);
				
				PdfPCell names_key = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.TotalNumberDevices"), f1), white, white, 0.5f);
				names_key.setVerticalAlignment(Element.ALIGN_TOP);
				boxTable.addCell(names_key);
				boxTable.addCell(colonCell);
							
				PdfPCell names_val = getPdfPCell(new Phrase("  " + String.valueOf((totalDevices)), f1),white,white, 0.5f);
				boxTable.addCell(names_val);
				document.add(boxTable);
				document.add(getDummyTable());		
			}
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "### Exception while adding advanced custom report details in PDF : ", e);
		}
	}

	
	/**
	 * Builds the cover page as a single one-column table: banner image, title bar, lower image,
	 * spacer, then the "generated on/by" line. It then switches to the body margins and starts a
	 * new page. Errors are logged and do not propagate, so a failure here leaves the report
	 * without a cover.
	 */
	public void startPDFDoc(Document document, Long loginID, String reportName) throws BadElementException, Exception {
		try{
			// This image is replaced by the rebrand or default banner before it is ever used, but
			// a missing file still throws here and drops the whole cover.
			Image imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/Report_top.png");
			imgObj.scalePercent(100f);

			String loginName = NCMUserMgmtUtil.getInstance().getLoginName(loginID);
			Date generateDate = new Date();
			long dateValue = generateDate.getTime();
			String date = NCMClientUtil.getInstance().getFormatedDateString(dateValue);

			PdfPTable table = new PdfPTable(1);
			table.setWidthPercentage(100);
			table.getDefaultCell().setPadding(0f);
			//logo image row for rebranding
			String rebrandFlagStr = SystemProperties.getInstance().get("ncm.report.rebrand");
			// Any value other than "true" in any letter case, including a missing property,
			// selects the default banner.
			boolean rebrandFlag = Boolean.valueOf(rebrandFlagStr);
			PdfPCell cell = null;
			// When rebranding, the logo is placed on a right-aligned row of its own above the
			// banner.
			if(rebrandFlag) {
					imgObj = com.lowagie.text.Image.getInstance(NmsUtil.AIM_ROOT + FileConstants.FLUIDICV2_IMG_DIR +"opmanager_logo_report.gif");
					imgObj.scalePercent(100f);

			    cell = new PdfPCell(new Phrase(new Chunk(imgObj, 0, 0)));
				cell.setBorder(0);
				cell.setPadding(0f);
				cell.setVerticalAlignment(Element.ALIGN_TOP);
				cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				table.addCell(cell);
				imgObj = com.lowagie.text.Image.getInstance(NmsUtil.AIM_ROOT + FileConstants.FLUIDICV2_IMG_DIR + File.separator + "ncm" + File.separator +"Report_Rebrand_top.png");
			}
			//top row with image
			else
			{
				imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/Report_top.png");
			}
			imgObj.scalePercent(100f);
			
			cell = new PdfPCell(new Phrase(new Chunk(imgObj, 0, 0)));
			cell.setBorder(0);
			cell.setPadding(0f);
			cell.setVerticalAlignment(Element.ALIGN_TOP);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			table.addCell(cell);

			//title row with color
			cell = new PdfPCell(new Phrase(reportName, titleFont));
			cell.setBorder(0);
			cell.setPadding(0f);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setFixedHeight(100);
			cell.setBackgroundColor(innerTableHeader);
			table.addCell(cell);

			//bottom row with image

			imgObj = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/Report_bottom.png");
			imgObj.scalePercent(100f);
			cell = new PdfPCell(new Phrase(new Chunk(imgObj, 0, 0)));
			cell.setBorder(0);
			cell.setVerticalAlignment(Element.ALIGN_TOP);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setPadding(0f);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(""));
			cell.setBorder(0);
			cell.setFixedHeight(100);
			cell.setBackgroundColor(Color.WHITE);
			cell.setPadding(0f);
			table.addCell(cell);

			cell = new PdfPCell(new Phrase(MessageFormat.format(NmsUtil.GetString("jsp.commonstr.GeneratedOnBy"), date, loginName), titleInfoFont));
			cell.setBorder(0);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setFixedHeight(100);
			cell.setBackgroundColor(Color.WHITE);
			cell.setPadding(0f);
			table.addCell(cell);

			float leftMargin = 36, rightMargin = 36, topMargin = 40, bottomMargin = 36;
			document.add(table);
			// Margins set after content has been added take effect from the next page. That is why
			// newPage follows, so the body pages use 36/36/40/36.
			document.setMargins(leftMargin, rightMargin, topMargin, bottomMargin);
			document.newPage();
		}catch(Exception ex){
			logger.log(Level.SEVERE,"Exception in generating Header Page for Pdf Report", ex);
		}
	}

	
	/**
	 * Adds the PDF table with os version history header details
	 * @param document the Document object
	 * @param headerTableInfo the HashMap object containing the headerTableInfo values
	 * @throws Exception
	 */
	private void addOsVerHistoryHeaderTable(Document document,HashMap<String,String> headerTableInfo) throws Exception{
		// The table has six columns, plus a seventh probe column only when PROBE_NAME is present.
		// The header cells and the value cells must be added in the same order, so that each value
		// sits under its header.
		try{
			PdfPTable verHistoyHeaderTable = null;
			int[] setW = null;
			String probeName = headerTableInfo.get("PROBE_NAME");
			if(probeName == null){
				verHistoyHeaderTable = getPdfPTable(6, 100, 0, 0, 1);
				setW = new int[]{20,15,15,15,20,15};
			}else{
				/*
				 * If the grid contains probeName, we need to add the PROBE_NAME header to the table 
				 */
				verHistoyHeaderTable = getPdfPTable(7, 100, 0, 0, 1);
				setW = new int[]{15,15,15,15,10,15,15};
			}
			verHistoyHeaderTable.setWidths(setW);
			verHistoyHeaderTable.getDefaultCell().setBorderColor(repborder);

			PdfPCell hdrCell1 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonst.HostName"),ifHeaderFont),repborder,ifBorderColor,0.5f,4.0f);
			PdfPCell hdrCell2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.IpAddress"), ifHeaderFont),repborder,ifBorderColor,0.5f,4.0f);
			PdfPCell hdrCell3 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Serie"), ifHeaderFont), repborder,ifBorderColor,0.5f,4.0f);
			PdfPCell hdrCell4 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.Model"), ifHeaderFont), repborder,ifBorderColor,0.5f,4.0f);
			PdfPCell hdrCell5 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.OSTypes"), ifHeaderFont), repborder,ifBorderColor,0.5f,4.0f);
			PdfPCell hdrCell6 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.report.latest.osversion"), ifHeaderFont), repborder, ifBorderColor, 0.5f, 4.0f);
			
			hdrCell1.setHorizontalAlignment(Element.ALIGN_CENTER);
			hdrCell2.setHorizontalAlignment(Element.ALIGN_CENTER);
			hdrCell3.setHorizontalAlignment(Element.ALIGN_CENTER);
			hdrCell4.setHorizontalAlignment(Element.ALIGN_CENTER);
			hdrCell5.setHorizontalAlignment(Element.ALIGN_CENTER);
			hdrCell6.setHorizontalAlignment(Element.ALIGN_CENTER);
			
			verHistoyHeaderTable.addCell(hdrCell1);
			verHistoyHeaderTable.addCell(hdrCell2);
			verHistoyHeaderTable.addCell(hdrCell3);
			verHistoyHeaderTable.addCell(hdrCell4);
			verHistoyHeaderTable.addCell(hdrCell5);
			verHistoyHeaderTable.addCell(hdrCell6);
			if(probeName != null){
				PdfPCell probeNameHdrCell = getPdfPCell(new Phrase(NmsUtil.GetString("ncmee.common.probe.name"), ifHeaderFont), repborder, ifBorderColor, 0.5f, 4.0f);
				probeNameHdrCell.setHorizontalAlignment(Element.ALIGN_CENTER);
				verHistoyHeaderTable.addCell(probeNameHdrCell);
			}
			PdfPCell cell1 = getPdfPCell(new Phrase(headerTableInfo.get("RESOURCENAME"), ifFont), Color.WHITE,ifBorderColor,0.5f, 4.0f);
			PdfPCell cell2 = getPdfPCell(new Phrase(headerTableInfo.get("ADDRESS"),ifFont), Color.WHITE, ifBorderColor,0.5f, 4.0f);
			PdfPCell cell3 = getPdfPCell(new Phrase(headerTableInfo.get("SERIES"), ifFont), Color.WHITE, ifBorderColor,0.5f, 4.0f);
			PdfPCell cell4 = getPdfPCell(new Phrase(headerTableInfo.get("MODEL"), ifFont), Color.WHITE,ifBorderColor,0.5f, 4.0f);
			PdfPCell cell5 = getPdfPCell(new Phrase(headerTableInfo.get("OSTYPE"), ifFont), Color.WHITE,ifBorderColor,0.5f, 4.0f);
			PdfPCell cell6 = getPdfPCell(new Phrase(headerTableInfo.get("OSVERSION"), ifFont), Color.WHITE,ifBorderColor,0.5f, 4.0f);
			
			cell1.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell5.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell6.setHorizontalAlignment(Element.ALIGN_CENTER);
			
			verHistoyHeaderTable.addCell(cell1);
			verHistoyHeaderTable.addCell(cell2);
			verHistoyHeaderTable.addCell(cell3);
			verHistoyHeaderTable.addCell(cell4);
			verHistoyHeaderTable.addCell(cell5);
			verHistoyHeaderTable.addCell(cell6);
			
			if(probeName != null){
				PdfPCell probeValCell = getPdfPCell(new Phrase(probeName, ifFont), Color.WHITE, ifBorderColor, 0.5f, 4.0f);
				probeValCell.setHorizontalAlignment(Element.ALIGN_CENTER);
				verHistoyHeaderTable.addCell(probeValCell);
			}

			document.add(verHistoyHeaderTable);
			document.add(getDummyTable());
		}
		catch(Exception e){
			// Unlike the other builders, this one passes the failure up to the caller, wrapped in
			// a new exception.
			throw new Exception(e);
		}
	}
	
}
