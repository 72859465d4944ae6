package com.calvodex.opmanager.server.advancedreports;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.advancedreports.ondemandreports.OnDemandReportGenerator;
import com.calvodex.opmanager.server.lazyloading.ReportLazyLoadingTask;
import com.calvodex.opmanager.server.lazyloading.SXSSFStream;
import com.calvodex.server.pns.PNSProvider;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Writes the rows of an advanced report into an export file while the report is generated: rows of
 * an XLS export go into the current sheet of a streamed workbook (sxssf); rows of a PDF export go as
 * tables into a temporary PDF part (opened by initPDF), and mergePDF joins the parts into the final
 * file. The manual export and the scheduled run extend it; an on-demand report uses it directly.
 */
public class AdvancedReportExportHelper {

	/** Where manual exports are written (pdf/ and xlsx/ below it, temp/ for the PDF parts). */
	public static String exportReportDirectory = NmsUtil.AIM_ROOT + "AdvancedReports" + File.separator + "Export" + File.separator;

	/** Where scheduled reports are written, one folder per schedule run. */
	public static String scheduleReportDirectory = NmsUtil.AIM_ROOT + "AdvancedReports" + File.separator + "Schedule" + File.separator;

	protected ReportLazyLoadingTask rllo;

	/** PDF or XLS. */
	public String viewAs;
	public SXSSFStream sxssf;
	public String currSheetName;
	/** The PDF part being written (or, for a merged XLS schedule, the workbook's file). */
	public String tempFileName;
	/** PDF parts written so far, joined in order by mergePDF. */
	public List<String> pdfToMerge = new ArrayList<String>();
	/** The failure met while the report's rows were generated, if any. */
	public Exception exceptionInReportGeneration;
	public boolean isOnDemandRequest;
	public long onDemandRequestId = -1;
	/** Serial number of the next PDF row. */
	public int serialNumber = 1;
	/** Number of value types (min/max/avg...) of each monitor column. */
	public int valueTypesCount;
	/** Page count of the PDF being written, restarted for each report. */
	public int pdfPageNumber = 1;

	private List xlsHeaders;
	private Document pdfDocument;

	public AdvancedReportExportHelper(ReportLazyLoadingTask rllo) {
		this.rllo = rllo;
		this.viewAs = rllo.getViewAs();
	}

	public AdvancedReportExportHelper(OnDemandReportGenerator generator) {
		this.viewAs = generator.getViewAs();
		this.isOnDemandRequest = true;
		this.onDemandRequestId = generator.getRequestId();
	}

	/** Exports the task's report; done by the manual export. */
	public void exportAdvancedReport() {
		throw new UnsupportedOperationException("Not a manual export");//No I18N
	}

	/** Runs the task's scheduled reports; done by the scheduled run. */
	public void scheduleAdvancedReport() {
		throw new UnsupportedOperationException("Not a scheduled run");//No I18N
	}

	/** XLS: the column header row of the report; values of later rows follow the same order. */
	public void setHeader(List headers, int groupByCount, int valueTypesCount) {
		this.xlsHeaders = new ArrayList(headers);
		this.valueTypesCount = valueTypesCount;
		List display = new ArrayList();
		for (Object header : headers) {
			display.add(displayHeader(header));
		}
		sxssf.writeCells(display, true);
	}

	/** XLS: the time period, filters and generation time as "name, value" rows above the data. */
	public void constructFilterHeader(Map hdrMap) {
		for (Object key : hdrMap.keySet()) {
			List cells = new ArrayList();
			cells.add(key);
			cells.add(hdrMap.get(key));
			sxssf.writeCells(cells, false);
		}
		sxssf.writeCells(new ArrayList(), false);
	}

	/** PDF: the time period and filters as "name : value" lines above the data. */
	public void addFilterHeader(Map hdrMap) throws Exception {
		Font font = FontFactory.getFont(FontFactory.HELVETICA, 9);
		for (Object key : hdrMap.keySet()) {
			pdfDocument.add(new Paragraph(key + " : " + hdrMap.get(key), font));
		}
		pdfDocument.add(new Paragraph(" "));
	}

	/** XLS: the line shown when the report has no rows. */
	public void addNoDataInXls() {
		List cells = new ArrayList();
		cells.add(NmsUtil.GetString("webclient.common.nodata"));//No I18N
		sxssf.writeCells(cells, false);
	}

	/** XLS: the closing note under the data. */
	public void addDisclaimerInXls() {
		sxssf.writeCells(new ArrayList(), false);
		List cells = new ArrayList();
		cells.add(NmsUtil.GetString("webclient.advancedreports.disclaimer"));//No I18N
		sxssf.writeCells(cells, false);
	}

	/**
	 * Writes generated data. XLS: one report row (values by header), or an InfoMessage line. PDF: a
	 * chunk of rows (headers, result) as a table with serial numbers, or a no-data line when the map is
	 * empty or carries an InfoMessage.
	 */
	public void writeRow(Map data) throws Exception {
		if ("XLS".equalsIgnoreCase(viewAs)) {
			if (data.containsKey("InfoMessage")) {
				List cells = new ArrayList();
				cells.add(data.get("InfoMessage"));
				sxssf.writeCells(cells, false);
				return;
			}
			if (data.isEmpty()) {
				return;
			}
			List cells = new ArrayList();
			List headers = (xlsHeaders != null) ? xlsHeaders : new ArrayList(data.keySet());
			for (Object header : headers) {
				cells.add(data.get(header));
			}
			sxssf.writeCells(cells, false);
			return;
		}
		List headers = (List) data.get("headers");
		List rows = (List) data.get("result");
		if (headers == null || rows == null || rows.isEmpty()) {
			Object message = data.containsKey("InfoMessage") ? data.get("InfoMessage") : NmsUtil.GetString("webclient.common.nodata");//No I18N
			pdfDocument.add(new Paragraph(String.valueOf(message), FontFactory.getFont(FontFactory.HELVETICA, 10)));
			return;
		}
		Font headFont = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 8);
		Font cellFont = FontFactory.getFont(FontFactory.HELVETICA, 8);
		PdfPTable table = new PdfPTable(headers.size() + 1);
		table.setWidthPercentage(100);
		table.setHeaderRows(1);
		table.addCell(new PdfPCell(new Phrase("#", headFont)));
		for (Object header : headers) {
			table.addCell(new PdfPCell(new Phrase(displayHeader(header), headFont)));
		}
		for (Object each : rows) {
			Map row = (Map) each;
			table.addCell(new PdfPCell(new Phrase(String.valueOf(serialNumber++), cellFont)));
			for (Object header : headers) {
				Object value = row.get(header);
				table.addCell(new PdfPCell(new Phrase(value == null ? "" : value.toString(), cellFont)));
			}
		}
		pdfDocument.add(table);
	}

	/** Opens a new PDF part with the report name and description at its top. */
	public void initPDF(String fileName, String reportName, String reportDescription) throws Exception {
		File file = new File(fileName);
		if (file.getAbsoluteFile().getParentFile() != null) {
			file.getAbsoluteFile().getParentFile().mkdirs();
		}
		closePDF();
		pdfDocument = new Document(PageSize.A4.rotate());
		PdfWriter.getInstance(pdfDocument, new FileOutputStream(file));
		pdfDocument.open();
		Paragraph title = new Paragraph(reportName == null ? "" : reportName, FontFactory.getFont(FontFactory.HELVETICA_BOLD, 14));
		title.setAlignment(Element.ALIGN_CENTER);
		pdfDocument.add(title);
		if (reportDescription != null) {
			pdfDocument.add(new Paragraph(reportDescription, FontFactory.getFont(FontFactory.HELVETICA, 9)));
		}
		pdfDocument.add(new Paragraph(" "));
		pdfToMerge.add(fileName);
	}

	/** Closes the part being written and joins all parts, in order, into fileName; the parts are deleted. */
	public void mergePDF(String fileName) throws Exception {
		closePDF();
		File target = new File(fileName);
		if (target.getAbsoluteFile().getParentFile() != null) {
			target.getAbsoluteFile().getParentFile().mkdirs();
		}
		Document merged = new Document();
		FileOutputStream out = new FileOutputStream(target);
		try {
			PdfCopy copy = new PdfCopy(merged, out);
			merged.open();
			for (String part : pdfToMerge) {
				PdfReader reader = new PdfReader(part);
				for (int page = 1; page <= reader.getNumberOfPages(); page++) {
					PdfImportedPage imported = copy.getImportedPage(reader, page);
					copy.addPage(imported);
					pdfPageNumber++;
				}
				copy.freeReader(reader);
				reader.close();
			}
		} finally {
			if (merged.isOpen()) {
				merged.close();
			}
			out.close();
		}
		for (String part : pdfToMerge) {
			if (!new File(part).getAbsolutePath().equals(target.getAbsolutePath())) {
				new File(part).delete();
			}
		}
		pdfToMerge.clear();
	}

	/** Offers the exported file (name without extension, type pdf/xls) to the web session that asked for it. */
	protected void downloadReport(String fileName, String type) {
		try {
			JSONObject downloadObj = new JSONObject();
			Map map = new HashMap();
			map.put("fileName", fileName);
			map.put("type", type);
			map.put("reportType", "Advanced Reports");//No I18N
			downloadObj.put("downloadAdvancedReport", map);
			if (!PNSProvider.sendToSessionByModule(downloadObj.toString(), "exportAdvancedReport", rllo.getExportSessionId())) {
				OpManagerLogger.printLog(1, "Advanced Reports :: Failed Download for ::: " + fileName + "." + type);//No I18N
			}
		} catch (Exception e) {
			OpManagerLogger.printErr(1, "Exception while offering the download of " + fileName, e);//No I18N
		}
	}

	private void closePDF() {
		if (pdfDocument != null && pdfDocument.isOpen()) {
			pdfDocument.close();
		}
		pdfDocument = null;
	}

	private static String displayHeader(Object header) {
		return header == null ? "" : header.toString().replace(" $-$", " - ");
	}
}
