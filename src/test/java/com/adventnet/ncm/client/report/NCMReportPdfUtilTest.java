/*
 * Renders NCMReportPdfUtil reports into real PDF files with the com.lowagie PDF library and checks
 * the text extracted from them. setUp creates a temp directory as server.home, holds the image
 * files the reports load under it as tiny blank images, and inserts a switch with an end-of-life
 * record. Tests that need more data, such as the CVE one, insert and remove their own rows. Each
 * report method gets an open Document and an NCMHttpRequestWrapper carrying DEVICE_ID. The
 * document is closed before text() reads the file back.
 */
package com.adventnet.ncm.client.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.util.NCMHttpRequestWrapper;
import com.adventnet.persistence.DataObject;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The end-of-life report of a device whose end of life is reached renders to a PDF file that
 * lists the device with its end-of-sale date under the EOL devices.
 */
public class NCMReportPdfUtilTest {

	private static long resourceId;
	/**
	 * The temp directory serves as server.home and is also where the PDFs are written.
	 */
	private static File home;

	@BeforeClass
	public static void setUp() throws Exception {
		home = Files.createTempDirectory("ncm-report-home").toFile();
		File images = new File(home, "apiclient/fluidicv2/img/ncm");
		images.mkdirs();
		for (String name : new String[] {"Report_top.png", "Report_bottom.png", "login_mid.gif", "devices_ico.gif"}) {
			// Each name gets a blank 4x4 image in PNG format, including the .gif names.
			ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(images, name));
		}
		// This must be set before any report runs so that the image paths resolve under the temp
		// home.
		System.setProperty("server.home", home.getAbsolutePath());
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS, DISPLAYTYPE, SERIES, MODEL) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'eol-switch', '127.0.0.1', 'Switch', 'Catalyst 2960', 'WS-C2960-24TT-L' FROM NCMResource RETURNING RESOURCEID");
			rs.next();
			resourceId = rs.getLong(1);
			// FUTURE_EOL FALSE marks the end of life as already reached; the dates are display
			// strings, and the test looks for them verbatim.
			st.execute("INSERT INTO NCMDeviceEOL (RESOURCEID, RESOURCENAME, ENDOFSALEDATE, ENDOFSUPPORTDATE, FUTURE_EOL) VALUES (" + resourceId + ", 'eol-switch', 'Oct 31, 2022', 'Oct 31, 2027', FALSE)");
		}
	}

	@AfterClass
	public static void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM NCMResource WHERE RESOURCEID = " + resourceId);
		}
	}

	@Test
	public void eolReportListsDevicePastItsEndOfSale() throws Exception {
		HashMap parameters = new HashMap();
		parameters.put("DEVICE_ID", String.valueOf(resourceId));
		File pdf = new File(home, "eol.pdf");
		Document document = new Document(PageSize.A4);
		try (FileOutputStream fos = new FileOutputStream(pdf)) {
			PdfWriter.getInstance(document, fos);
			// The writer is attached before open, and close flushes the file, so the PDF is read
			// only after this try block.
			document.open();
			new NCMReportPdfUtil().getScheduleDeviceEOLReport(new NCMHttpRequestWrapper("/", parameters, new HashMap()), document);
			document.close();
		}
		String text = text(pdf);
		assertTrue(text, text.contains("eol-switch"));
		// The end-of-sale date must appear exactly as stored.
		assertTrue(text, text.contains("Oct 31, 2022"));
	}

	@Test
	public void configChangeReportWithoutItsChartStillRenders() throws Exception {
		HashMap parameters = new HashMap();
		parameters.put("DEVICE_ID", String.valueOf(resourceId));
		Document document = new Document(PageSize.A4);
		try (FileOutputStream fos = new FileOutputStream(new File(home, "changes.pdf"))) {
			PdfWriter.getInstance(document, fos);
			document.open();
			new NCMReportPdfUtil().getScheduleConfChangeReport(new NCMHttpRequestWrapper("/", parameters, new HashMap()), document);
			document.close();
		}
	}

	@Test
	public void securityReportRunRecordsADeviceWithoutReportAsFailed() throws Exception {
		DataObject dobj = new NCMReportPdfUtil().addNipperBulkExecutionData(new ArrayList(Arrays.asList(resourceId)), "admin", "sched", new HashMap());
		// The device has no security report, so its execution is recorded with status FAILURE.
		assertEquals("FAILURE", dobj.getFirstValue("NCMNipperBulkExecutionStatus", "STATUS"));
	}

	@Test
	public void cveReportKeepsAnUnratedCve() throws Exception {
		for (String name : new String[] {"critical_bg.png", "important_bg.png", "moderate_bg.png", "low_bg.png", "shield5.png", "status6.gif"}) {
			// The CVE report needs more images; the .gif one goes one directory above the others.
			ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(home, (name.endsWith(".gif") ? "apiclient/fluidicv2/img/" : "apiclient/fluidicv2/img/ncm/") + name));
		}
		long vendorId, templateId, rid;
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("INSERT INTO NCMVendor (VENDORID, VENDORNAME) SELECT COALESCE(MAX(VENDORID), 0) + 1, 'cve-vendor' FROM NCMVendor RETURNING VENDORID");
			rs.next();
			vendorId = rs.getLong(1);
			rs = st.executeQuery("INSERT INTO NCMDeviceTemplate (DEVICETEMPLATEID, TEMPLATENAME) SELECT COALESCE(MAX(DEVICETEMPLATEID), 0) + 1, 'cve-template' FROM NCMDeviceTemplate RETURNING DEVICETEMPLATEID");
			rs.next();
			templateId = rs.getLong(1);
			rs = st.executeQuery("INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'cve-switch', '127.0.0.2' FROM NCMResource RETURNING RESOURCEID");
			rs.next();
			rid = rs.getLong(1);
			st.execute("INSERT INTO NCMVendorDevice (DEVICETEMPLATEID, VENDORID) VALUES (" + templateId + ", " + vendorId + ")");
			st.execute("INSERT INTO NCMResourcesInfo (RESOURCEID, DEVICETEMPLATEID) VALUES (" + rid + ", " + templateId + ")");
			// Fixed ids 990761 and 990762 let the finally block delete these severity and
			// vulnerability rows by value.
			st.execute("INSERT INTO NCMFVSeverityDetails (SEVERITYID, SEVERITYNAME) VALUES (990761, 'Critical'), (990762, 'Unrated')");
			// The second CVE has score 0 and the Unrated severity, and the report must still list
			// it.
			st.execute("INSERT INTO NCMFVVULNERABILITYDETAILS (VULID, CVEID, BASESCORE2, SEVERITYID) VALUES (990761, 'CVE-2099-0761', 9.8, 990761), (990762, 'CVE-2099-0762', 0, 990762)");
			// One CVE is Reported and the other Open, so both states have to reach the report.
			st.execute("INSERT INTO VULNERABLEDEVICES (RESOURCEID, VULID, STATE) VALUES (" + rid + ", 990761, 'Reported'), (" + rid + ", 990762, 'Open')");
		}
		HashMap user = new HashMap();
		user.put("LOGIN_ID", -1L);
		// The user map is set on APIThreadLocal for the report calls and removed in finally, so
		// later code on this thread does not inherit it.
		com.adventnet.me.opmanager.server.util.APIThreadLocal.set(user);
		try {
			String all = cveReportText(new HashMap(), "vuln");
			assertTrue(all, all.contains("CVE-2099-0762"));
			// split with limit -1 keeps trailing empty parts, so the part count minus one is the
			// number of times cve-switch occurs: once per CVE, 2 in all.
			assertEquals(all, 2, all.split("cve-switch", -1).length - 1); // each CVE lists the device, also in its open state
			HashMap parameters = new HashMap();
			parameters.put("DEVICE_ID", String.valueOf(rid));
			// The ExposedDevices type lists the CVEs of the device given by DEVICE_ID, and both
			// must appear.
			String text = cveReportText(parameters, "ExposedDevices");
			assertTrue(text, text.contains("CVE-2099-0761") && text.contains("CVE-2099-0762"));
		} finally {
			com.adventnet.me.opmanager.server.util.APIThreadLocal.remove();
			try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
				st.execute("DELETE FROM NCMResource WHERE RESOURCEID = " + rid);
				st.execute("DELETE FROM NCMDeviceTemplate WHERE DEVICETEMPLATEID = " + templateId);
				st.execute("DELETE FROM NCMVendor WHERE VENDORID = " + vendorId);
				st.execute("DELETE FROM NCMFVVULNERABILITYDETAILS WHERE VULID IN (990761, 990762)");
				st.execute("DELETE FROM NCMFVSeverityDetails WHERE SEVERITYID IN (990761, 990762)");
			}
		}
	}

	/**
	 * Renders the CVE report of the given type into cve.pdf, overwriting any earlier file, and
	 * returns its text.
	 */
	private static String cveReportText(HashMap parameters, String reportType) throws Exception {
		File pdf = new File(home, "cve.pdf");
		Document document = new Document(PageSize.A4);
		try (FileOutputStream fos = new FileOutputStream(pdf)) {
			PdfWriter.getInstance(document, fos);
			document.open();
			new NCMReportPdfUtil().getFirmwareVulnerabilityCVEReport(new NCMHttpRequestWrapper("/", parameters, new HashMap()), document, false, reportType);
			document.close();
		}
		return text(pdf);
	}

	/** The text of each page of the PDF file. */
	private static String text(File pdf) throws Exception {
		PdfReader reader = new PdfReader(pdf.getAbsolutePath());
		StringBuilder text = new StringBuilder();
		// PdfReader numbers pages from 1; the page texts are joined with no separator.
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			text.append(new PdfTextExtractor(reader).getTextFromPage(page));
		}
		reader.close();
		return text.toString();
	}
}
