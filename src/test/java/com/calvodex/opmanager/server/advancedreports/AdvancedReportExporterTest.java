/*
 * Stores a query report as rows in ReportDefinition, CustomReport and CustomQueryBlock, plus three
 * OpManagerObject rows. It then runs AdvancedReportExporter for that report and reads the text of
 * the PDF it finds in the export folder. The stored query holds a placeholder whose default
 * category is replaced by the category in the task's Filters JSON. Cleanup deletes the rows and
 * files by the same ID, 7831, and the same name patterns.
 */
package com.calvodex.opmanager.server.advancedreports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.sql;

import com.calvodex.opmanager.server.lazyloading.ReportLazyLoadingTask;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Test;

/** A manual PDF export of a query report writes the rows of its stored query, with the user's filter, into one PDF named after the report. */
public class AdvancedReportExporterTest {

	private static File[] exported() {
		// The report "Exp Routers" is expected as a file name starting with Exp_Routers_.
		// listFiles gives null when the pdf folder does not exist, and that is returned here as an
		// empty array.
		File[] files = new File(AdvancedReportExportHelper.exportReportDirectory, "pdf").listFiles((d, n) -> n.startsWith("Exp_Routers_") && n.endsWith(".pdf"));
		return files == null ? new File[0] : files;
	}

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM CustomQueryBlock WHERE REPORTID = 7831", "DELETE FROM CustomReport WHERE ID = 7831", "DELETE FROM ReportDefinition WHERE ID = 7831",
				"DELETE FROM OpManagerObject WHERE NAME LIKE 'expr-%'");
		for (File f : exported()) {
			f.delete();
		}
		// the folders the export made, where nothing else is in them
		File export = new File(AdvancedReportExportHelper.exportReportDirectory);
		// Child folders go first, since a folder can be deleted only once it is empty.
		new File(export, "pdf").delete();
		new File(export, "temp").delete();
		export.delete();
		export.getParentFile().delete();
	}

	@Test
	public void queryReportIsExportedToPdf() throws Exception {
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		// In @{category=''Server''}@ the doubled quotes are SQL escapes. With the Router filter
		// only expr-a and expr-c qualify, whereas the default Server would have selected expr-b
		// instead.
		sql("INSERT INTO ReportDefinition (ID, NAME, TYPE) VALUES (7831, 'Exp Routers', 10)", "INSERT INTO CustomReport (ID) VALUES (7831)",
				"INSERT INTO CustomQueryBlock (REPORTID, QUERYBLOCK) VALUES (7831, 'SELECT NAME FROM OpManagerObject WHERE NAME LIKE ''expr-%'' AND CATEGORY = @{category=''Server''}@ ORDER BY NAME')",
				"INSERT INTO OpManagerObject (NAME, CATEGORY) VALUES ('expr-a', 'Router'), ('expr-b', 'Server'), ('expr-c', 'Router')");
		Map data = new HashMap();
		data.put("period", "today");
		data.put("Filters", "{\"category\":\"Router\"}");

		new AdvancedReportExporter(new ReportLazyLoadingTask(7831L, "PDF", data, null, new HashMap())).exportAdvancedReport();

		File[] files = exported();
		assertEquals(1, files.length);
		PdfReader reader = new PdfReader(files[0].getPath());
		StringBuilder text = new StringBuilder();
		// PdfReader numbers pages from 1, so the loop reads every page up to getNumberOfPages.
		for (int p = 1; p <= reader.getNumberOfPages(); p++) {
			text.append(new PdfTextExtractor(reader).getTextFromPage(p));
		}
		reader.close();
		// The extracted text is the failure message, so a failing run shows what the PDF
		// contained.
		assertTrue(text.toString(), text.indexOf("expr-a") >= 0 && text.indexOf("expr-c") >= 0 && text.indexOf("expr-b") < 0);
	}
}
