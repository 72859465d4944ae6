package com.calvodex.opmanager.server.advancedreports;

import static org.junit.Assert.assertEquals;

import com.calvodex.opmanager.server.lazyloading.ReportLazyLoadingTask;
import com.lowagie.text.pdf.PdfReader;
import java.io.File;
import java.util.HashMap;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The PDF parts of one report are joined into one file; a later report on the same helper joins only its own parts. */
public class AdvancedReportExportHelperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void secondMergeJoinsOnlyItsOwnParts() throws Exception {
		AdvancedReportExportHelper helper = new AdvancedReportExportHelper(new ReportLazyLoadingTask(1L, "PDF", new HashMap(), null, new HashMap()));
		helper.initPDF(new File(tmp.getRoot(), "a.pdf").getPath(), "First", null);
		helper.mergePDF(new File(tmp.getRoot(), "first.pdf").getPath());
		helper.initPDF(new File(tmp.getRoot(), "b.pdf").getPath(), "Second", null);
		File second = new File(tmp.getRoot(), "second.pdf");
		helper.mergePDF(second.getPath());

		PdfReader reader = new PdfReader(second.getPath());
		assertEquals(1, reader.getNumberOfPages());
		reader.close();
	}
}
