package com.adventnet.netutils.fw.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Map;
import javax.servlet.http.HttpSession;
import org.junit.Test;

/**
 * A tool registers its report data under its id (with the session id in it): a report is refused for an unknown
 * tool (1) or one without data (2); report files of a user are numbered after the ones already there; the end of
 * the session deregisters its tools.
 */
public class ReportExporterTest {

	private static ReportDataProvider provider(boolean data) {
		return new ReportDataProvider() {
			public Map getReportParams() {
				return null;
			}

			public String getDesignFileName() {
				return "Ping.jrxml";
			}

			public String[] getReportFormats() {
				return new String[] {"pdf", "csv"};
			}

			public boolean isDataAvailable() {
				return data;
			}
		};
	}

	@Test
	public void registeredToolsExportUnderNumberedFileNames() throws Exception {
		File root = Files.createTempDirectory("opu_reports").toFile();
		System.setProperty("server.dir", root.getPath());
		ReportExporter exporter = ReportExporter.getInstance();
		HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpSession.class},
				(p, m, a) -> "getAttribute".equals(m.getName()) && "user".equals(a[0]) ? "rx-user" : null);

		assertEquals(1, exporter.generateReport("Ping-S1", "Ping", "pdf", null, session));
		exporter.registerTool("Ping-S1", provider(false));
		assertEquals(2, exporter.generateReport("Ping-S1", "Ping", "pdf", null, session));
		exporter.registerTool("Trace Route-S1", provider(true));
		assertEquals(0, exporter.generateReport("Trace Route-S1", "Trace Route", "pdf", null, session));
		assertArrayEquals(new String[] {"pdf", "csv"}, exporter.getFormatsForTool("Trace Route-S1"));

		// names of the session's user, spaces made underscores, numbered after the existing reports of the tool
		File dir = new File(root, "reports" + File.separator + "rx-user");
		assertEquals(new File(dir, "Trace_Route-S1.pdf").getPath(), exporter.getFileName("Trace Route-S1", "pdf"));
		new File(dir, "Trace_Route-S1.pdf").createNewFile();
		assertEquals(new File(dir, "Trace_Route-S11.csv").getPath(), exporter.getFileName("Trace Route-S1", "csv"));

		exporter.registerTool("Ping-S2", provider(true));
		exporter.deregisterTools("S1");
		assertEquals(1, exporter.verifyReportStatus("Ping-S1"));
		assertEquals(1, exporter.verifyReportStatus("Trace Route-S1"));
		assertEquals(0, exporter.verifyReportStatus("Ping-S2"));
	}

	private static HttpSession sessionOf(String user) {
		return (HttpSession) Proxy.newProxyInstance(ReportExporterTest.class.getClassLoader(), new Class[] {HttpSession.class},
				(p, m, a) -> "getAttribute".equals(m.getName()) && "user".equals(a[0]) ? user : null);
	}

	@Test
	public void eachRequestNamesItsOwnUsersReports() throws Exception {
		File root = Files.createTempDirectory("opu_reports").toFile();
		System.setProperty("server.dir", root.getPath());
		ReportExporter exporter = ReportExporter.getInstance();
		exporter.registerTool("Ping-U1", provider(true));
		assertEquals(0, exporter.generateReport("Ping-U1", "Ping", "pdf", null, sessionOf("rx-first")));
		// another user's request, served meanwhile by another thread
		Thread other = new Thread(() -> exporter.generateReport("Ping-U1", "Ping", "pdf", null, sessionOf("rx-second")));
		other.start();
		other.join();
		File dir = new File(root, "reports" + File.separator + "rx-first");
		assertEquals(new File(dir, "Ping-U1.pdf").getPath(), exporter.getFileName("Ping-U1", "pdf"));
		exporter.deregisterTools("U1");
	}
}
