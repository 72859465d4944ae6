package com.adventnet.me.opmanager.server.util;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

/**
 * The look of the reports exported as PDF: their fonts, the cells of the report tables, the
 * block of the filters a report was made with, and the closing note with the time the report was
 * generated.
 */
public class PDFUtil
{
	private static final Color HEADER_BACKGROUND = new Color(230, 230, 230);

	private static final Color BORDER = new Color(200, 200, 200);

	/** Size of the closing note, also in the spreadsheet exports. */
	private static final short DISCLAIMER_FONT_SIZE = 8;

	/** Font of the values of the report tables. */
	public Font newCellValueFont = new Font(getPDFFont(), 8, Font.NORMAL, Color.BLACK);

	/** Font of the column headers of the report tables. */
	public Font newCellHeaderFont = new Font(getPDFHeaderFont(), 8, Font.BOLD, Color.BLACK);

	/** The font of the report text (Helvetica, Cp1252). */
	public BaseFont getPDFFont()
	{
		return createFont(BaseFont.HELVETICA);
	}

	/** The font of the page header and the titles (Helvetica bold). */
	public BaseFont getPDFHeaderFont()
	{
		return createFont(BaseFont.HELVETICA_BOLD);
	}

	/** The style of the page header text. */
	public int getHeaderFontStyle()
	{
		return Font.BOLD;
	}

	public short getDisclaimerFontSize()
	{
		return DISCLAIMER_FONT_SIZE;
	}

	private static BaseFont createFont(String name)
	{
		try
		{
			return BaseFont.createFont(name, BaseFont.CP1252, false);
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "PDFUtil :: cannot create the font " + name, e);//No I18N
			return null;
		}
	}

	/** Adds a two-column block of the filters the report was made with (name, value), in their order. */
	public void addFilterHeader(Document document, Map headerMap) throws Exception
	{
		if (headerMap == null || headerMap.isEmpty())
		{
			return;
		}
		PdfPTable table = new PdfPTable(2);
		table.setWidthPercentage(60);
		table.setHorizontalAlignment(Element.ALIGN_LEFT);
		table.setWidths(new float[] {1f, 2f});
		Font keyFont = new Font(getPDFHeaderFont(), 8, Font.BOLD, Color.DARK_GRAY);
		Font valueFont = new Font(getPDFFont(), 8, Font.NORMAL, Color.BLACK);
		for (Object o : headerMap.entrySet())
		{
			Map.Entry e = (Map.Entry) o;
			table.addCell(plainCell(new Phrase(String.valueOf(e.getKey()), keyFont)));
			table.addCell(plainCell(new Phrase(e.getValue() == null ? "" : String.valueOf(e.getValue()), valueFont)));
		}
		table.setSpacingAfter(8f);
		document.add(table);
	}

	private static PdfPCell plainCell(Phrase phrase)
	{
		PdfPCell cell = new PdfPCell(phrase);
		cell.setBorder(0);
		cell.setPadding(2f);
		return cell;
	}

	/** A cell of a report table: a shaded, bold-bordered column header, or a value. */
	public PdfPCell generateCellForAdvancedReport(Phrase phrase, boolean isHeader)
	{
		PdfPCell cell = new PdfPCell(phrase);
		cell.setBorderColor(BORDER);
		cell.setPadding(3f);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		if (isHeader)
		{
			cell.setBackgroundColor(HEADER_BACKGROUND);
			cell.setBorderWidth(1f);
		}
		else
		{
			cell.setBorderWidth(0.5f);
		}
		return cell;
	}

	/** Ends the report with a note of when it was generated; the document is closed afterwards by its owner. */
	public void addNewDisclaimerForPdf(Document document, PdfWriter writer) throws Exception
	{
		if (document == null || !document.isOpen())
		{
			return;
		}
		Paragraph note = new Paragraph("Report generated on " + ReportUtil.getInstance().formatDefaultTime(new Date()), new Font(getPDFFont(), DISCLAIMER_FONT_SIZE, Font.ITALIC, Color.GRAY));//No I18N
		note.setSpacingBefore(12f);
		document.add(note);
	}

	private static final Pattern WORD = Pattern.compile("\\p{L}+");//No I18N

	/** A formatted date and time with its month, day and AM/PM words in the server's language. */
	public String I18nDataAndTime(String dateTime)
	{
		if (dateTime == null)
		{
			return null;
		}
		Matcher m = WORD.matcher(dateTime);
		StringBuffer sb = new StringBuffer();
		while (m.find())
		{
			m.appendReplacement(sb, Matcher.quoteReplacement(NmsUtil.GetString(m.group())));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Writes an advanced report whose data came whole (headers, and rows as values by header or
	 * in header order) into a PDF file: name, description, a table of the rows, the closing note.
	 */
	public void createPdfForAdvReports(Map reportData, String reportName, String reportDescription, String fileName, String reportType) throws Exception
	{
		File file = new File(fileName);
		if (file.getAbsoluteFile().getParentFile() != null)
		{
			file.getAbsoluteFile().getParentFile().mkdirs();
		}
		Document document = new Document(PageSize.A4.rotate());
		FileOutputStream out = new FileOutputStream(file);
		try
		{
			PdfWriter writer = PdfWriter.getInstance(document, out);
			document.open();
			Paragraph title = new Paragraph(reportName == null ? "" : reportName, new Font(getPDFHeaderFont(), 14, getHeaderFontStyle(), Color.BLACK));
			title.setAlignment(Element.ALIGN_CENTER);
			document.add(title);
			if (reportDescription != null && reportDescription.length() > 0)
			{
				document.add(new Paragraph(reportDescription, new Font(getPDFFont(), 9, Font.NORMAL, Color.DARK_GRAY)));
			}
			document.add(new Paragraph(" "));
			List headers = reportData == null ? null : (List) reportData.get("headers");//No I18N
			List rows = reportData == null ? null : (List) (reportData.get("rows") != null ? reportData.get("rows") : reportData.get("result"));//No I18N
			if (headers == null || headers.isEmpty() || rows == null || rows.isEmpty())
			{
				document.add(new Paragraph(NmsUtil.GetString("webclient.common.nodata"), newCellValueFont));//No I18N
			}
			else
			{
				PdfPTable table = new PdfPTable(headers.size());
				table.setWidthPercentage(100);
				table.setHeaderRows(1);
				for (Object header : headers)
				{
					table.addCell(generateCellForAdvancedReport(new Phrase(NmsUtil.GetString(String.valueOf(header)), newCellHeaderFont), true));
				}
				for (Object row : rows)
				{
					for (int i = 0; i < headers.size(); i++)
					{
						Object value = row instanceof Map ? ((Map) row).get(headers.get(i)) : row instanceof List && i < ((List) row).size() ? ((List) row).get(i) : null;
						table.addCell(generateCellForAdvancedReport(new Phrase(value == null ? "" : String.valueOf(value), newCellValueFont), false));
					}
				}
				document.add(table);
			}
			addNewDisclaimerForPdf(document, writer);
		}
		finally
		{
			if (document.isOpen())
			{
				document.close();
			}
			out.close();
		}
	}
}
