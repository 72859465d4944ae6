/*
 * Checks the export-report lookups: which URIs count as exports, the format rules of two of them
 * and the content type of the pdf format.
 */
package com.adventnet.nfaee.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The export report URIs are known with their format rules; other URIs are not exports. */
public class NFAEEReportListTest {

	@Test
	public void exportUrisAreKnownWithTheirFormat() {
		// The instance is created before the static lookups are used.
		NFAEEReportList.getInstance();
		assertTrue(NFAEEReportList.isExportReportURI("/client/api/json/nfareports/getCSVReport"));
		// A report URI that is not an export gives false.
		assertFalse(NFAEEReportList.isExportReportURI("/client/api/json/nfareports/getTopApps"));
		assertEquals("csv", NFAEEReportList.getReportFormat("/client/api/json/nfareports/getCSVReport").get("DefaultFormat"));
		assertEquals("schFilePath", NFAEEReportList.getReportFormat("/client/api/json/nfareports/getPDFReport").get("CheckParam"));
		assertEquals("download", NFAEEReportList.getFormatInfo("pdf").get("contentType"));
	}
}
