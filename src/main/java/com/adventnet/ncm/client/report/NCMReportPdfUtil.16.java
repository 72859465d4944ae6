package com.adventnet.ncm.client.report;

import com.adventnet.ncm.client.compliance.ComplianceClientUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.lowagie.text.Anchor;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class NCMReportPdfUtil {
	private Logger logger = Logger.getLogger(NCMReportPdfUtil.class.getName());
	public Color innerTableHeader = new Color(8694996);
	public Color innerBody = new Color(13292508);
	public Font anchorFont = new Font(font, 9.0F, 0, Color.BLUE);
	public Font f0 = new Font(font, 9.0F, 0, Color.BLACK);
	public Font flt = new Font(font, 11.0F, 1, Color.WHITE);
	public String serverhome = System.getProperty("server.home");

	/**
	 * Maps a report criteria key to its localized label. isDeviceTab picks the per-device rule
	 * wording; otherwise the device-group wording is used. Unknown keys fall back to the "all"
	 * label in both branches, and a null selOption throws NullPointerException.
	 */
	private static String getReportingOptions(String selOption, boolean isDeviceTab) throws Exception {
		if (isDeviceTab) {
			if (selOption.equals("COMPLIANT_RULES_ONLY")) {
				return NmsUtil.GetString("ncm.ReportPdfUtil.AllCompliantRules");
			} else if (selOption.equals("VIOLATED_RULES_ONLY")) {
				return NmsUtil.GetString("ncm.ReportPdfUtil.AllViolatedRules");
			} else {
				return NmsUtil.GetString("ncm.ReportPdfUtil.AllRules");
			}
		} else {
			if (selOption.equals("VIOLATED_RULES_ONLY")) {
				return NmsUtil.GetString("jsp.commonstr.ViolationDevices");
			} else if (selOption.equals("COMPLIANT_RULES_ONLY")) {
				return NmsUtil.GetString("jsp.commonstr.CompliantDevices");
			} else if (selOption.equals("DATA_NOT_AVAIL")) {
				return NmsUtil.GetString("jsp.commonstr.DataNotAvail");
			} else if (selOption.equals("ALL_RULES")) {
				return NmsUtil.GetString("jsp.commonstr.AllDevices");
			} else {
				return NmsUtil.GetString("jsp.commonstr.AllDevices");
			}
		}
	}

	/**
	 * Builds the compliance snapshot: a two-column table with a legend of counts on the left (60%)
	 * and a pie chart on the right (40%). Returns a PdfPTable when any device has a status,
	 * otherwise a plain Paragraph, which is why the return type is Object.
	 */
	public Object getDGroupComplianceReportGraph(Document document, HttpServletRequest request) throws Exception {
		int compliantCount = 0;
		int violationCount = 0;
		int dataNotAvailable = 0;
		String compliantStr = (String) request.getAttribute("COMPLIANT_DEVICE_COUNT");
		// The counts are read from request attributes. They are computed into the request only
		// when missing, so a caller that already set them avoids a second lookup.
		if (compliantStr == null) {
			ComplianceClientUtil.getInstance().setDGCompCountSummaryInReq(request);
		}
		// Re-read after the helper call. All three counts must be numeric strings by now: a null
		// or non-numeric value makes Integer.valueOf throw.
		compliantStr = (String) request.getAttribute("COMPLIANT_DEVICE_COUNT");
		compliantCount = Integer.valueOf(compliantStr);
		violationCount = Integer.valueOf((String) request.getAttribute("VIOLATION_DEVICE_COUNT"));
		dataNotAvailable = Integer.valueOf((String) request.getAttribute("DATANOTAVA_DEVICE_COUNT"));
		logger.log(Level.FINEST, "DGDataGraph : Compliant : " + compliantCount + " Violation : " + violationCount + " DataNotAvailable : " + dataNotAvailable);
		int total = dataNotAvailable + compliantCount + violationCount;
		// With no devices in any state, the table and chart are skipped entirely. This also keeps
		// a zero total away from the pie chart.
		if (total > 0) {
			Long repSchId = (Long) request.getAttribute("SCHEDULE_ID");
			String repCrit = null;
			if (repSchId != null) {
				DataObject repCri = ComplianceUtil.getInstance().getReportCriteria(repSchId);
				// With a schedule but no stored criteria row, repCrit stays null and falls back to
				// ALL_RULES below.
				if (!repCri.isEmpty()) {
					repCrit = repCri.getFirstValue("NCMComplianceReportCri", "REPORT_CRITERIA").toString();
				}
			}
			if (repCrit == null) {
				repCrit = "ALL_RULES";
			}

			PdfPTable table = new PdfPTable(2);
			table.setWidths(new int[] { 60, 40 });
			table.getDefaultCell().setPadding(4);
			table.setWidthPercentage(100);
			PdfPCell cell = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.ReportPdfUtil.ComplianceSnapshot"), flt), innerTableHeader, innerBody, 0.5f);
			cell.setColspan(2);
			// 5 is Element.ALIGN_MIDDLE in this library.
			cell.setVerticalAlignment(5);
			cell.setPadding(4);
			table.addCell(cell);

			PdfPTable innerTable = new PdfPTable(4);
			// Legend row layout: icon, label, colon, count. Every row must add exactly four cells,
			// or later cells shift into the wrong columns.
			innerTable.setWidths(new int[] { 5, 65, 5, 25 });
			Image imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/conflict_bg.gif");
			imgObj.scalePercent(70);
			PdfPCell icell_1 = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), Color.WHITE, Color.WHITE, 0);

			PdfPCell icell_2 = null;
			// The label becomes an internal link to "#Violation" only when that section can
			// appear. A compliant-only report or a zero count gives plain text, so the link never
			// points at a missing target. contains() is used, so any criteria string holding the
			// key matches.
			if (!(repCrit.contains("COMPLIANT_RULES_ONLY")) && (violationCount > 0)) {
				Anchor anchor = new Anchor(NmsUtil.GetString("jsp.commonstr.DevicesWithViolations"), anchorFont);
				anchor.setReference("#Violation");
				icell_2 = getPdfPCell(anchor, Color.WHITE, Color.WHITE, 0);
			} else {
				icell_2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.DevicesWithViolations"), f0), Color.WHITE, Color.WHITE, 0);
			}
			PdfPCell icell_3 = getPdfPCell(new Phrase(":", f0), Color.WHITE, Color.WHITE, 0);
			PdfPCell icell_4 = getPdfPCell(new Phrase(String.valueOf(violationCount), f0), Color.WHITE, Color.WHITE, 0);
			innerTable.addCell(icell_1);
			innerTable.addCell(icell_2);
			innerTable.addCell(icell_3);
			innerTable.addCell(icell_4);

			imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/unchanged_bg.gif");
			imgObj.scalePercent(70);
			icell_1 = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), Color.WHITE, Color.WHITE, 0);
			// Same rule for the compliant link: suppressed for violated-only reports or when no
			// device is compliant.
			if (!(repCrit.contains("VIOLATED_RULES_ONLY")) && (compliantCount > 0)) {
				Anchor anchor = new Anchor(NmsUtil.GetString("jsp.commonstr.CompliantDevices"), anchorFont);
				anchor.setReference("#Compliant");
				icell_2 = getPdfPCell(anchor, Color.WHITE, Color.WHITE, 0);
			} else {
				icell_2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.CompliantDevices"), f0), Color.WHITE, Color.WHITE, 0);
			}
			icell_3 = getPdfPCell(new Phrase(":", f0), Color.WHITE, Color.WHITE, 0);
			icell_4 = getPdfPCell(new Phrase(String.valueOf(compliantCount), f0), Color.WHITE, Color.WHITE, 0);
			innerTable.addCell(icell_1);
			innerTable.addCell(icell_2);
			innerTable.addCell(icell_3);
			innerTable.addCell(icell_4);

			imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/changed_bg.gif");
			imgObj.scalePercent(70);
			icell_1 = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), Color.WHITE, Color.WHITE, 0);
			// The data-not-available link is stricter: it appears only for ALL_RULES criteria,
			// since the other filters leave that section out.
			if (repCrit.contains("ALL_RULES") && (dataNotAvailable > 0)) {
				Anchor anchor = new Anchor(NmsUtil.GetString("jsp.commonstr.ComplianceData"), anchorFont);
				anchor.setReference("#DataNA");
				icell_2 = getPdfPCell(anchor, Color.WHITE, Color.WHITE, 0);
			} else {
				icell_2 = getPdfPCell(new Phrase(NmsUtil.GetString("jsp.commonstr.ComplianceData"), f0), Color.WHITE, Color.WHITE, 0);
			}
			icell_3 = getPdfPCell(new Phrase(":", f0), Color.WHITE, Color.WHITE, 0);
			icell_4 = getPdfPCell(new Phrase(String.valueOf(dataNotAvailable), f0), Color.WHITE, Color.WHITE, 0);
			innerTable.addCell(icell_1);
			innerTable.addCell(icell_2);
			innerTable.addCell(icell_3);
			innerTable.addCell(icell_4);

			cell = getPdfPCell(innerTable, Color.WHITE, innerBody, 0.5f);
			cell.setVerticalAlignment(5);
			// Border bits in this library are TOP=1, BOTTOM=2, LEFT=4, RIGHT=8. 6 is BOTTOM|LEFT,
			// which closes the legend cell on the outer left side.
			cell.setBorder(6);
			table.addCell(cell);

			JSONArray jsonArr = new JSONArray();
			JSONObject compliantJsonObj = getChartData(NmsUtil.GetString("ncm.Util.GraphUtil.Compliant"),
					compliantCount, 0x68BE51);
			JSONObject violationJsonObj = getChartData(NmsUtil.GetString("ncm.Util.GraphUtil.Violation"),
					violationCount, 0xFF0000);
			JSONObject dataNAJsonObj = getChartData(
					NmsUtil.GetString("ncm.Util.GraphUtil.Data_Not_Available"),
					dataNotAvailable, 0xFFB51E);
			// Slice order here is compliant, violation, data-not-available, which differs from the
			// legend order above. The colours passed in pair each slice with its label.
			jsonArr.put(compliantJsonObj);
			jsonArr.put(violationJsonObj);
			jsonArr.put(dataNAJsonObj);
			// total is passed separately; with counts 3, 1, 0 it is 4, giving slices of 3/4 and
			// 1/4 and an empty third.
			java.awt.Image img = createPieChartImage(jsonArr, total, 150, 100);
			imgObj = Image.getInstance(img, Color.WHITE);
			imgObj.scalePercent(70);
			Chunk chunk = new Chunk(imgObj, 0, 0);
			cell = getPdfPCell(new Phrase(chunk), Color.WHITE, innerBody, 0.5f);
			// 0 is Element.ALIGN_LEFT.
			cell.setHorizontalAlignment(0);
			// 10 is BOTTOM|RIGHT, mirroring the legend cell so the two cells form one box under
			// the header.
			cell.setBorder(10);
			table.addCell(cell);
			return table;
		} else {
			return new Paragraph(NmsUtil.GetString("jsp.commonstr.ComplianceData"));
		}
	}

	/**
	 * Builds the same legend-plus-pie layout for firmware vulnerability severities. countMap must
	 * hold Long values under "Critical", "Important", "Moderate" and "Low". A missing key throws
	 * NullPointerException on unboxing in the sum below.
	 */
	public PdfPTable getFirmVulnReportGraph(Document document, HashMap countMap, String labelName) throws Exception {
		Long critical_count = (Long) countMap.get("Critical");
		Long important_count = (Long) countMap.get("Important");
		Long moderate_count = (Long) countMap.get("Moderate");
		Long low_count = (Long) countMap.get("Low");
		// The long sum is cast to int. A total above Integer.MAX_VALUE would wrap, so counts are
		// assumed to stay small.
		int total = (int) (critical_count + important_count + moderate_count + low_count);

		PdfPTable table = new PdfPTable(2);
		table.setWidths(new int[] { 60, 40 });
		table.getDefaultCell().setPadding(4);
		table.setWidthPercentage(100);
		// Unlike the compliance snapshot, the header text comes from the caller rather than a
		// resource key.
		PdfPCell cell = getPdfPCell(new Phrase(labelName, flt), innerTableHeader, innerBody, 0.5f);
		cell.setColspan(2);
		cell.setVerticalAlignment(5);
		cell.setPadding(4);
		table.addCell(cell);

		PdfPTable innerTable = new PdfPTable(4);
		innerTable.setWidths(new int[] { 5, 65, 5, 25 });
		Image imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/critical_bg.png");
		imgObj.scalePercent(70);
		PdfPCell icell_1 = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), Color.WHITE, Color.WHITE, 0);
		PdfPCell icell_2 = getPdfPCell(new Phrase(NmsUtil.GetString("opu.common.CRITICAL"), f0), Color.WHITE, Color.WHITE, 0);
		PdfPCell icell_3 = getPdfPCell(new Phrase(":", f0), Color.WHITE, Color.WHITE, 0);
		PdfPCell icell_4 = getPdfPCell(new Phrase(String.valueOf(critical_count), f0), Color.WHITE, Color.WHITE, 0);
		innerTable.addCell(icell_1);
		innerTable.addCell(icell_2);
		innerTable.addCell(icell_3);
		innerTable.addCell(icell_4);

		imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/important_bg.png");
        imgObj.scalePercent(70);
        icell_1 = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), Color.WHITE, Color.WHITE, 0);
        // This label is looked up with the bare key "Important", not a dotted resource key like
        // the other rows. The same key is reused for the chart slice so that the legend and chart
        // labels match.
        icell_2 = getPdfPCell(new Phrase(NmsUtil.GetString("Important"), f0), Color.WHITE, Color.WHITE, 0);
		icell_3 = getPdfPCell(new Phrase(":", f0), Color.WHITE, Color.WHITE, 0);
		icell_4 = getPdfPCell(new Phrase(String.valueOf(important_count), f0), Color.WHITE, Color.WHITE, 0);
		innerTable.addCell(icell_1);
		innerTable.addCell(icell_2);
		innerTable.addCell(icell_3);
		innerTable.addCell(icell_4);

		imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/moderate_bg.png");
        imgObj.scalePercent(70);
        icell_1 = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), Color.WHITE, Color.WHITE, 0);
        icell_2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.firmvuln.severityModerate"), f0), Color.WHITE, Color.WHITE, 0);
		icell_3 = getPdfPCell(new Phrase(":", f0), Color.WHITE, Color.WHITE, 0);
		icell_4 = getPdfPCell(new Phrase(String.valueOf(moderate_count), f0), Color.WHITE, Color.WHITE, 0);
		innerTable.addCell(icell_1);
		innerTable.addCell(icell_2);
		innerTable.addCell(icell_3);
		innerTable.addCell(icell_4);

		imgObj = Image.getInstance(serverhome + "/apiclient/fluidicv2/img/ncm/low_bg.png");
        imgObj.scalePercent(70);
        icell_1 = getPdfPCell(new Phrase(new Chunk(imgObj, 0, 0)), Color.WHITE, Color.WHITE, 0);
        icell_2 = getPdfPCell(new Phrase(NmsUtil.GetString("ncm.firmvuln.severityLow"), f0), Color.WHITE, Color.WHITE, 0);
		icell_3 = getPdfPCell(new Phrase(":", f0), Color.WHITE, Color.WHITE, 0);
		icell_4 = getPdfPCell(new Phrase(String.valueOf(low_count), f0), Color.WHITE, Color.WHITE, 0);
		innerTable.addCell(icell_1);
		innerTable.addCell(icell_2);
		innerTable.addCell(icell_3);
		innerTable.addCell(icell_4);

		cell = getPdfPCell(innerTable, Color.WHITE, innerBody, 0.5f);
		cell.setVerticalAlignment(5);
		cell.setBorder(6);
		table.addCell(cell);

		// Chart slices follow the legend order: critical, important, moderate, low. Keep the two
		// in step when adding a severity.
		JSONArray jsonArr = new JSONArray();
		JSONObject criticalJsonObj = getChartData(
				NmsUtil.GetString("opu.common.CRITICAL"), critical_count.longValue(), 0xFF0000);
		JSONObject importantJsonObj = getChartData(
				(NmsUtil.GetString("Important")),important_count.longValue(), 0xFFB500);
		JSONObject moderateJsonObj = getChartData(
				(NmsUtil.GetString("ncm.firmvuln.severityModerate")),	moderate_count.longValue(), 0xE8DE65);
		JSONObject lowJsonObj = getChartData(
				(NmsUtil.GetString("ncm.firmvuln.severityLow")),low_count.longValue(), 0x8F5AC6);

		jsonArr.put(criticalJsonObj);
		jsonArr.put(importantJsonObj);
		jsonArr.put(moderateJsonObj);
		jsonArr.put(lowJsonObj);
		java.awt.Image img = createPieChartImage(jsonArr, total, 150, 100);
		imgObj = Image.getInstance(img, Color.WHITE);
		imgObj.scalePercent(70);
		Chunk chunk = new Chunk(imgObj, 0, 0);
		cell = getPdfPCell(new Phrase(chunk), Color.WHITE, innerBody, 0.5f);
		cell.setHorizontalAlignment(0);
		cell.setBorder(10);
		table.addCell(cell);

		return table;
	}
}
