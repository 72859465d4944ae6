package com.adventnet.ncm.client.report;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;

import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Writes the PDF of a scheduled report: the report of the view the schedule names, on an A4
 * document, into the stream.
 */
public class ScheduleReportPdfGenerator
{
	private static final Logger LOGGER = Logger.getLogger(ScheduleReportPdfGenerator.class.getName());

	public void generatePDF(String viewName, HttpServletRequest request, OutputStream os) throws Exception
	{
		NCMReportPdfUtil pdfUtil = new NCMReportPdfUtil();
		Document document = new Document(PageSize.A4);
		document.setMargins(5, 5, 15, 15);
		PdfWriter.getInstance(document, os);
		document.open();
		try
		{
			if("NCMCompCheckSchReportView".equalsIgnoreCase(viewName))
			{
				pdfUtil.getSchedulecomplianceReport(request, document);
			}
			else
			{
				throw new IllegalArgumentException("No scheduled PDF report for the view " + viewName);
			}
		}
		finally
		{
			document.close();
			LOGGER.log(Level.FINE, "Scheduled PDF report of {0} written", viewName);
		}
	}
}
