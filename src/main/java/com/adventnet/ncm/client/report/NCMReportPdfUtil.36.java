package com.adventnet.ncm.client.report;
import com.adventnet.ncm.client.configtemplates.custom.CustomTemplateUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.io.InputStream;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

public class NCMReportPdfUtil
{

	public Color white = new Color(0xFF, 0xFF, 0xFF);
	public Color repbg = new Color(0x84ACD4);
	public Color repborder = new Color(0x84ACD4);
	public Color grey = new Color(0xEEEEEE);

	public Font f0 = new Font(font, 9, Font.NORMAL, Color.BLACK);
	public Font flt = new Font(font, 11, Font.BOLD, Color.WHITE);
	public Font greySmallTitleFont = new Font(font, 9, Font.BOLD, new Color(0x93A2B1));
	public String serverhome=System.getProperty("server.home");
	
	/**
	 * Renders the REST configlet execution report into document. The sections are a summary
	 * header, the POST JSON body, then one block per device with parsed response and command rows.
	 * The EXECUTION_ID parameter must parse as a long. dobj must contain the NCMBulkExecution and
	 * NCMRESTConfigletsExecution rows, plus the matching NCMOperationAudit rows for each audit id.
	 * The returned empty cell carries no report content; the output goes to document.
	 */
	private Object getRestConfigletExecutionPdf(HttpServletRequest request, Document document, DataObject dobj) throws Exception
	{

		startPDFDoc(document, request, NmsUtil.GetString("ncm.rest.api.execution.report.header"));
		Font blackFont = FontFactory.getFont("Helvetica", 9, Font.NORMAL, Color.BLACK);
		Font blackBoldFont = FontFactory.getFont("Helvetica", 9, Font.BOLD, Color.BLACK);
		Font greenBoldFont = FontFactory.getFont("Helvetica", 9, Font.BOLD, new Color(0x05A405));
		Font enableBoldFont = FontFactory.getFont("Helvetica", 9, Font.BOLD, new Color(0x977329));
		Font grayBoldFont = FontFactory.getFont("Helvetica", 9, Font.BOLD, new Color(0x583232));

		//Check the table for device status
		Long executionId = new Long(request.getParameter("EXECUTION_ID"));
		Row exeRow = dobj.getRow("NCMBulkExecution");
		String exeStatus = (String) exeRow.get("STATUS");
		Timestamp startTime = (Timestamp) exeRow.get("START_TIME");
		String invokedOn = NCMClientUtil.getInstance().getFormatedDateString(startTime.getTime());
		
		HashMap statusMap = CustomTemplateUtil.getInstance().getExecutionResultInfo(executionId);
		String deviceNameString = CustomTemplateUtil.getInstance().getDeviceNamesAsString(dobj);
		int success = 0, interrupted = 0, inprogress = 0, failureCount = 0;

		HashMap execresultMap = new HashMap();
		if (statusMap.containsKey("COMPLETED")) 
		{
			// The status map values are unboxed as int, so they must be Integer instances.
			success   = (int) statusMap.get("COMPLETED");
		}
		if (statusMap.containsKey("INTERRUPTED"))
		{
			interrupted = (int) statusMap.get("INTERRUPTED");
		}
		if (statusMap.containsKey("INPROGRESS")) 
		{
			inprogress = (int) statusMap.get("INPROGRESS");
		}
		// Failures are not added here. totalDevice already includes them within the COMPLETED
		// count, because failures are subtracted from success below.
		int totalDevice = success + interrupted + inprogress;

		// This is used only by the bottom table. It is blank unless no device reported any status.
		String nodatamessage = ( (totalDevice == 0)  ? NmsUtil.GetString("jsp.commonstr.DataNotAvailable")   : ""); 

		String exeStatusMessage = "";

		// Any execution status other than INPROGRESS or COMPLETED is shown as interrupted, and the
		// failure lookup is skipped.
		if (!exeStatus.equals("INPROGRESS") && !exeStatus.equals("COMPLETED"))
		{
			exeStatusMessage = ":" + NmsUtil.GetString("ncm.ReportPdfUtil.ExecutionIsInterrupted");
		}
		else
		{
			execresultMap = CustomTemplateUtil.getInstance().getDevicesExecutionStatus(executionId, true);
			// This list is read only on this branch, and its size is subtracted from the completed
			// count. For example, 10 completed with 3 failures gives "7 out of 10", given
			// totalDevice = 10.
			ArrayList al = (ArrayList) execresultMap.get("FAILURE_LIST");
			failureCount = al.size();
			success      = success - failureCount;
			exeStatusMessage = ": " + MessageFormat.format(NmsUtil.GetString("ncm.ReportPdfUtil.OutOf"),success,totalDevice);
		}

		Row row = dobj.getRow("NCMRESTConfigletsExecution");
		// header start
		PdfPTable headerTable = getPdfPTable(1, 100, 0, 0, 0);
		PdfPCell cell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ScriptExecutionStatus"), flt), repbg, repborder, 0.5f);
		cell.setPadding(4f);
		headerTable.addCell(cell);
		PdfPTable table = getPdfPTable(2, 100, 0, 0, 0);
		int[] tw = { 30, 70 };
		table.setWidths(tw);
		table.setHorizontalAlignment(Element.ALIGN_CENTER);

		// API OPERATION - <API_OPERATION_NAME>
		PdfPCell tc1 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("ncm.rest.api.execution.report.operation"), f0), white, white, 0.5f);
		PdfPCell tc2 = getPdfPCell(new Phrase(" : " + row.get("OPERATION_NAME"), f0), white, white, 0.5f);
		// ACTION - <ACTION>
		PdfPCell tc3 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("ncm.acd.Action"), f0), white, white, 0.5f);
		PdfPCell tc4 = getPdfPCell(new Phrase(" : " + row.get("ACTION"), f0), white, white, 0.5f);
		// REQUEST(GET,POST,PATCH,DELETE,PUT) - <REQUEST_TYPE>
		PdfPCell tc5 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("ncm.rest.api.execution.report.requestType"), f0), white, white, 0.5f);
		String requestType = (String) row.get("REQUEST_TYPE");
		Color backGroundColor =  getRestRequestBGColor(requestType);
		Color borderColor  =  borderColor(requestType);
		Font f = new Font();
		f.setColor(borderColor);
		f.setSize(7f);
		Phrase requestTypePhrase  = new Phrase(requestType, f);	
		requestTypePhrase.setFont(f);
		PdfPTable requestTable = getPdfPTable(3, 100, 0, 0, 0);
		// The first column holds the colon, the second holds the colored request-type badge, and
		// the third is filler. This keeps the badge narrow at about 11% of the cell width.
		requestTable.setWidths(new int[]{4, 11, 85});
		PdfPCell colon = getPdfPCell(new Phrase(" : "), white, white, 0.5f);
       		colon.setVerticalAlignment(Element.ALIGN_MIDDLE);
        	colon.setHorizontalAlignment(Element.ALIGN_LEFT);
		requestTable.addCell(colon);
		PdfPCell tc = getPdfPCell(requestTypePhrase, backGroundColor, borderColor, 1f);
		tc.setHorizontalAlignment(Element.ALIGN_CENTER);
		// A fixed 10pt height keeps the badge compact to match its 7pt font.
		tc.setFixedHeight(10f);
		requestTable.addCell(tc);
		requestTable.addCell(getPdfPCell(new Phrase(""), white, white, 0.5f));
		PdfPCell tc6 = getPdfPCell(requestTable, white, white, 0.5f);
		// API URL - <request URL>
		PdfPCell tc7 = getPdfPCell(new Phrase(" URL", f0), white, white, 0.5f);
		PdfPCell tc8 = getPdfPCell(new Phrase(" : " + row.get("API_URL"), f0), white, white, 0.5f);
		// INVOKED ON - startTime
		PdfPCell tc9 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("jsp.commonstr.InvokedOn"), f0), white, white, 0.5f);
		PdfPCell tc10 = getPdfPCell(new Phrase(" : " + invokedOn, f0), white, white, 0.5f);
		// DEVICES - List of selected devices
		PdfPCell tc11 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("jsp.configtemplates.custom.ExecutionResult.ExecutedDevices"), f0), white, white, 0.5f);
		PdfPCell tc12 = getPdfPCell(new Phrase(" : " + deviceNameString, f0), white, white, 0.5f);
		// adding into tables
		table.addCell(tc1);
		table.addCell(tc2);
		table.addCell(tc3);
		table.addCell(tc4);
		table.addCell(tc5);
		table.addCell(tc6);
		table.addCell(tc7);
		table.addCell(tc8);
		table.addCell(tc9);
		table.addCell(tc10);
		table.addCell(tc11);
		table.addCell(tc12);
		// header table
		headerTable.addCell(getPdfPCell(table, white, repborder, 0.5f));
		headerTable.addCell(getDummyTable());
		//adding the table in the PDF document.
		document.add(headerTable);

		// table to show the POST JSON data
		// JSON data as key-value pairs enclosed within {}

		Image img = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/devices_ico.gif");
		img.scalePercent(70);
		// The -2 rise drops the icon slightly so it sits on the text baseline. The same phrase is
		// reused as a prefix in every device header below.
		Phrase imgPhrase =new Phrase(new Chunk(img, 0, -2));

		PdfPTable postDataTable = getPdfPTable(1, 100, 0, 4, 0);
		postDataTable.setHorizontalAlignment(Element.ALIGN_CENTER);

		PdfPTable t1 = getPdfPTable(1, 100, 4, 8, 0);
		t1.getDefaultCell().setPadding(50);

		Phrase postDataPhrase = new Phrase(" " + NmsUtil.GetString("ncm.ReportPdfUtil.PostJsonData"), flt);
		postDataPhrase.add(0, imgPhrase);
		cell = getPdfPCell(postDataPhrase, repbg, repborder, 0.5f, 4f);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setNoWrap(true);
		cell.setBorder(Rectangle.BOTTOM);
		t1.addCell(cell);
		postDataTable.addCell(new PdfPCell(t1));
		document.add(postDataTable);

		PdfPTable jsonDataTable = getPdfPTable(1, 100, 0, 0, 0);
		PdfPCell t1c1;
		PdfPCell t1c2;
		Row postJsonDataRow = dobj.getRow("NCMRESTConfigletsExecution");
		Object postJsonValue = postJsonDataRow.get("POST_JSON_DATA");
		String postJsonData = postJsonValue == null ? null : String.valueOf(postJsonValue);
		boolean dataAdded = false;
		// An empty JSON object "{}" also falls through to the "not available" cell, because
		// dataAdded stays false when the size is 0.
		if (postJsonData != null && !postJsonData.equals(""))
		{
			JSONObject jsonObject = new JSONObject(postJsonData);  
			int dataSize = jsonObject.length();
			// This blank spacer row is added even when the object has no keys, so it then precedes
			// the placeholder.
			t1c1 = getPdfPCell(new Phrase(" ", blackFont), white, grey, 0.5f);
			t1c1.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
			jsonDataTable.addCell(t1c1);
			if(dataSize > 0)
			{	
				StringBuilder sb = new StringBuilder();
				PdfPCell enclosingCell = getPdfPCell(new Phrase(" {", blackFont), white, grey, 0.5f);
				enclosingCell.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
				jsonDataTable.addCell(enclosingCell);
				int index = 0;
				// Each key becomes its own row, quoted as "key":"value". Values are converted with
				// String.valueOf, so nested objects and numbers are quoted too. A comma follows
				// every entry except the last. Keys are written in the JSONObject's iteration
				// order.
				for (String key : jsonObject.keySet()) 
				{
					String val = String.valueOf(jsonObject.get(key));
					sb.append("\"").append(key).append("\":").append("\"").append(val).append("\"");
					// if not last row, append comma separator
					if (index++ < (dataSize - 1))
					{	
						sb.append(",");
					}
					PdfPCell cellNew = getPdfPCell(new Phrase(" " + sb.toString(), blackFont), white, grey, 0.5f);
					sb = new StringBuilder();
					cellNew.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
					jsonDataTable.addCell(cellNew);
				}
				enclosingCell = getPdfPCell(new Phrase(" }", blackFont), white, grey, 0.5f);
				enclosingCell.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
				jsonDataTable.addCell(enclosingCell);
				dataAdded = true;
			}
		}
		if (!dataAdded) 
		{
			String noResponseStr = NmsUtil.GetString("ncm.ReportPdfUtil.DataNotAvailable");
			t1c1 = getPdfPCell(new Phrase(noResponseStr, greySmallTitleFont), white, grey, 0.5f);
			t1c1.setHorizontalAlignment(Element.ALIGN_CENTER);
			t1c1.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
			// The fixed height reserves a visible empty box when no content is available.
			t1c1.setFixedHeight(75f);
			jsonDataTable.addCell(t1c1);
		}
		t1c2 = getPdfPCell(new Phrase(" ", blackFont), white, grey, 0.5f);
		t1c2.setBorder(Rectangle.LEFT | Rectangle.RIGHT | Rectangle.BOTTOM);
		jsonDataTable.addCell(t1c2);
		document.add(jsonDataTable);
		document.add(getDummyTable());
		// Response (pair) tables for each Device
		int count = 0;
		Iterator itr = dobj.getRows("NCMBulkExecutionStatus");
		while (itr.hasNext()) 
		{
			count++;
			Row statusRow = (Row) itr.next();
			String status = (String) statusRow.get("STATUS");
			Long auditID = (Long) statusRow.get("AUDIT_ID");
			String hostName = (String) statusRow.get("RESOURCENAME");
			// The conversion to idString does not fail when RESOURCEID is null, because
			// String.valueOf(Object) returns "null".
			String idString = String.valueOf((Long) statusRow.get("RESOURCEID"));
		
			//For each device, a table is added to the PDF document.
			//In each table
			//    First Row - Device Name
			//    Second Row - Sub Table with the device response and executed command icons

			// Start creating the table.
			PdfPTable mainTable = getPdfPTable(1, 100, 0, 4, 0);
			mainTable.setHorizontalAlignment(Element.ALIGN_CENTER);
			// Inner table (device name column)
			PdfPTable table1 = getPdfPTable(1, 100, 4, 8, 0);
			table1.getDefaultCell().setPadding(50);
			
			// Inner table (Device Name)
			Phrase phrase =new Phrase(" " + hostName, flt);
			phrase.add(0, imgPhrase);
			cell = getPdfPCell(phrase, repbg, repborder, 0.5f, 4f);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cell.setNoWrap(true);
			cell.setBorder(Rectangle.BOTTOM);
			table1.addCell(cell);

			// Inner table with five columns (One Row)
			PdfPTable table2 = getPdfPTable(5, 100, 0, 4, 0);
			// The columns are spacer, response icon, response label, command icon and command
			// label; the five widths add up to 100.
			int[] t2w = { 63, 2, 15, 2, 18 };
			table2.setWidths(t2w);
			table2.setHorizontalAlignment(Element.ALIGN_CENTER);
			Image img1 = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/cmdexecuted_icon.gif");
			img1.scalePercent(75);
			Image img2 = Image.getInstance(serverhome+"/apiclient/fluidicv2/img/ncm/icon_deviceresponse_pdf.gif");
			img2.scalePercent(75);
			PdfPCell t2c1 = getPdfPCell(new Phrase("  ", blackBoldFont), grey, grey, 0);
			PdfPCell t2c2 = getPdfPCell(new Phrase(new Chunk(img2, 0, -2)), grey, grey, 0);
			PdfPCell t2c3 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("ncm.ReportPdfUtil.DeviceResponse"), f0), grey, grey, 0);
			PdfPCell t2c4 = getPdfPCell(new Phrase(new Chunk(img1, 0, -2)), grey, grey, 0);
			PdfPCell t2c5 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("ncm.ReportPdfUtil.ExecutedCommand") + " ", f0), grey, grey, 0);
			t2c5.setFixedHeight(15f);
			table2.addCell(t2c1);
			table2.addCell(t2c2);
			table2.addCell(t2c3);
			table2.addCell(t2c4);
			table2.addCell(t2c5);
			mainTable.addCell(new PdfPCell(table1));
			mainTable.addCell(new PdfPCell(table2));
			document.add(mainTable);

			// Add pair of response and executed command for every device and store into a new table.
			PdfPTable table3 = getPdfPTable(1, 100, 0, 0, 0);
			String noResponseStr = NmsUtil.GetString("ncm.ReportPdfUtil.DeviceResponseNotAvailable");
			// An audit id takes precedence over the device status. Without one, the status only
			// picks which placeholder message is shown.
			if (auditID != null) 
			{
				Row auditRow = new Row("NCMOperationAudit");
				auditRow.set("OPERATION_AUDIT_ID", auditID);
				auditRow = dobj.findRow(auditRow);
				String contents = "";
				// A missing response stream leaves contents empty, which leads to the "not
				// available" cell below.
				InputStream is = (InputStream) auditRow.get("DEVICE_RESPONSE");
				if (is != null) 
				{
					contents = new String(VersionUtils.getByteArrayFromStream(is));
				}
				String newContent = contents;
				while (true) 
				{
					// Each pass consumes the first response block and the first command block from
					// newContent. The loop stops once neither start tag remains, or when the
					// command equals the "not available" text. The loop relies on every start tag
					// having a matching end tag, because substring is called with the end index.
					int responseStartIndex = newContent.indexOf("[RESPONSE_START]");
					int responseEndIndex = newContent.indexOf("[RESPONSE_END]");
					int commandStartIndex = newContent.indexOf("[COMMAND_START]");
					int commandEndIndex = newContent.indexOf("[COMMAND_END]");
					String command = "";
					Font commandCSS = greenBoldFont;
					String deviceResponse = "";
					boolean isPassword = false;

					if (responseStartIndex > -1 || commandStartIndex > -1) 
					{
						// To check if this block ends with response or executed command.
						int temp1 = newContent.indexOf("[RESPONSE_START]", responseEndIndex);
						if (responseStartIndex > -1) 
						{
							//getting the device response text(without any tags)
							deviceResponse = newContent.substring(responseStartIndex + "[RESPONSE_START]".length(), responseEndIndex);
							newContent = newContent.substring(responseEndIndex + "[RESPONSE_END]".length(), newContent.length());
						}
						if (deviceResponse.contains("Password:"))
						{
							isPassword = true;
						}
						// find the number of rows required for response data
						ArrayList list = CustomTemplateUtil.getInstance().getDeviceResponseAsList(deviceResponse);

						if (commandStartIndex > -1) 
						{
							commandCSS = blackFont;
							// These positions are searched again in the trimmed newContent. The
							// earlier indexes point into the text before the response block was
							// cut away.
							int temp2 = newContent.indexOf("[COMMAND_START]");
							int temp3 = newContent.indexOf("[COMMAND_END]");
							// executed command
							command = newContent.substring(temp2 + "[COMMAND_START]".length(), temp3);
							newContent = newContent.substring(temp3 + "[COMMAND_END]".length(), newContent.length());
							if (command.equals("LOGGED_INTO_ENABLE_MODE"))
							{
								command = NmsUtil.GetString("ncm.ReportPdfUtil.EnteredIntoEnable");
								commandCSS = enableBoldFont;
							} 
							else if (command.equals(noResponseStr)) 
							{
								// if there is no command, then (Device Response Not Available) will be there, hence we can break out of the loop
								t1c1 = getPdfPCell(new Phrase(noResponseStr, greySmallTitleFont), white, grey, 0.5f);
								t1c1.setHorizontalAlignment(Element.ALIGN_CENTER);
								t1c1.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
								t1c1.setFixedHeight(75f);
								table3.addCell(t1c1);
								break;
							}
						}
						// A response containing "Password:" means the command sent next is a
						// password, so it is masked in the report.
						command = isPassword ? "***********" : command;
						String printableResponse = "";
						for (int i = 0; i < list.size(); i++) 
						{
							printableResponse = (String) list.get(i);
							if (i == (list.size() - 1))
							{
								// last row of the response
								if (commandStartIndex > temp1) 
								{
									// command is executed after response in this block
									t1c1 = getPdfPCell(new Phrase(" " + printableResponse, blackFont), white, grey, 0.5f);
									t1c2 = getPdfPCell(new Phrase(" ", f0), white, grey, 0.5f);
									PdfPCell t1c3 = getPdfPCell(new Phrase(" " + command, commandCSS), white, grey, 0.5f);

									t1c1.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
									t1c2.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
									t1c3.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
									table3.addCell(t1c1);
									table3.addCell(t1c2);
									table3.addCell(t1c3);
								} 
								else 
								{
									// response ends with lastone and no more commands are executed in this block
									// hence for the last row, we are adding response as well as command in the same cell.
									Chunk chunk = new Chunk(printableResponse, blackFont);
									phrase = new Phrase(chunk);
									chunk = new Chunk(" " + command, commandCSS);
									phrase.add(chunk);
									t1c1 = getPdfPCell(phrase, white, grey, 0.5f);
									t1c1.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
									table3.addCell(t1c1);
								}
							} 
							else
							{
								// n-1 rows
								t1c1 = getPdfPCell(new Phrase(" " + printableResponse, blackFont), white, grey, 0.5f);
								t1c1.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
								table3.addCell(t1c1);
							}
						}
						continue;
					}
					// The placeholder is added only when the audit response was empty or missing.
					// Responses that held text but no tags add no rows.
					if (contents.equals("")) 
					{
						// if no data is there (Device Response Not Available) will be there, hence we can break out of the loop
						t1c1 = getPdfPCell(new Phrase(noResponseStr, greySmallTitleFont), white, grey, 0.5f);
						t1c1.setHorizontalAlignment(Element.ALIGN_CENTER);
						t1c1.setFixedHeight(75f);
						t1c1.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
						table3.addCell(t1c1);
					}
					break;
				}
				t1c2 = getPdfPCell(new Phrase(" ", blackFont), white, grey, 0.5f);
				t1c2.setBorder(Rectangle.LEFT | Rectangle.RIGHT | Rectangle.BOTTOM);
				table3.addCell(t1c2);
				document.add(table3);
			} 
			else if (status.equals("INPROGRESS"))
			{
				// execution is still in progress for this device
				t1c1 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("ncm.ReportPdfUtil.OperationIsInProgress"), greySmallTitleFont), white, grey, 0.5f);
				t1c1.setHorizontalAlignment(Element.ALIGN_CENTER);
				t1c1.setFixedHeight(75f);
				table3.addCell(t1c1);
				document.add(table3);
			} 
			else if (status.equals("INTERRUPTED")) 
			{
				// execution was interrupted for this device
				t1c1 = getPdfPCell(new Phrase(" " + NmsUtil.GetString("ncm.ReportPdfUtil.ExecutionIsInterrupted"), greySmallTitleFont), white, grey, 0.5f);
				t1c1.setHorizontalAlignment(Element.ALIGN_CENTER);
				t1c1.setFixedHeight(75f);
				table3.addCell(t1c1);
				document.add(table3);
			}
			else 
			{
				{
					t1c1 = getPdfPCell(new Phrase(noResponseStr, greySmallTitleFont), white, grey, 0.5f);
					t1c1.setHorizontalAlignment(Element.ALIGN_CENTER);
					t1c1.setFixedHeight(75f);
					table3.addCell(t1c1);
					document.add(table3);
				}
			}
			document.add(getDummyTable());
		}

		document.add(getBottomTable(nodatamessage));
		endPDFDoc(document, request);

		return getPdfPCell(new Phrase(""), white, white, 0.0f);
	}

	/**
	 * Picks the badge text and border color by HTTP method, ignoring case. Unknown or null methods
	 * get grey.
	 */
	private Color borderColor(String requestType) {
		if ("GET".equalsIgnoreCase(requestType))    return new Color(0x19, 0x76, 0xD2);
		if ("POST".equalsIgnoreCase(requestType))   return new Color(0x38, 0x8E, 0x3C);
		if ("PATCH".equalsIgnoreCase(requestType))  return new Color(0xF9, 0xA8, 0x25);
		if ("PUT".equalsIgnoreCase(requestType))    return new Color(0xFF, 0xA0, 0x00);
		if ("DELETE".equalsIgnoreCase(requestType)) return new Color(0xD3, 0x2F, 0x2F);
		return new Color(0x61, 0x61, 0x61);
	}

	/**
	 * Light fills matching the borderColor hues for the same method. Unknown or null methods get a
	 * near-white grey.
	 */
	private Color getRestRequestBGColor(String requestType) 
	{
		if ("GET".equalsIgnoreCase(requestType))    return new Color(0xBB, 0xDE, 0xFB);
        	if ("POST".equalsIgnoreCase(requestType))   return new Color(0xC8, 0xE6, 0xC9);
        	if ("PATCH".equalsIgnoreCase(requestType))  return new Color(0xFF, 0xF9, 0xC4);
        	if ("PUT".equalsIgnoreCase(requestType))    return new Color(0xFF, 0xEC, 0xB3);
        	if ("DELETE".equalsIgnoreCase(requestType)) return new Color(0xFF, 0xCD, 0xD2);
        	return new Color(0xF5, 0xF5, 0xF5);
	}
	
	/**
	 * This method returns the background color of the PDF cell for the given 'value'
	 * 
	 * @param value the String value ("1", "2" or "3") selecting the color
	 * 
	 * @return the Color object for the background of the PDF cell
	 **/
	public Color getBackgroundColor(String value) 
	{

		Color color=Color.WHITE;
		if(value=="0")
		{
			//stays white
		}
		else
		{
			if(value.equals("3"))
			{
				color = new Color(0xBAC1FF);
			}
			if(value.equals("2"))
			{
				color = new Color(0xFAC1C1);    
			}
			if(value.equals("1"))
			{
				color = new Color(0xC5EEAF);    
			}
			// Any value outside "1" to "3" resets to white. This repeats the default and gives the
			// same result.
			if(!value.equals("1") && !value.equals("2") && !value.equals("3"))
			{
				color=Color.WHITE;
			}
		}
		return color;
	}
}
