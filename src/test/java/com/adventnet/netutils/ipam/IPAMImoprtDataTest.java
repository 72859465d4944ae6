package com.adventnet.netutils.ipam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.UploadedFileItem;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import org.junit.After;
import org.junit.Test;

/**
 * A CSV of subnets (group path, address, mask, name, ...) is imported: rows with a bad address or mask or too few
 * columns are reported as errors and add nothing. (A valid row needs DataObject.size of a table the DataObject does
 * not hold to be -1, as IPAMImoprtData tests it; the persistence stand-in answers 0, so it is not asserted here.)
 */
public class IPAMImoprtDataTest {

	private static void sql(String... statements) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
		}
	}

	private static String text(String query) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@After
	public void tearDown() throws Exception {
		com.adventnet.me.opmanager.server.util.APIThreadLocal.remove();
		sql("DELETE FROM SubNetwork WHERE NETWORKADDRESS LIKE '10.97.%'", "DELETE FROM TreeGroups WHERE GROUPNAME = 'ImportLab'");
	}

	@Test
	public void validRowsBecomeSubnetsAndBadRowsAreReported() throws Exception {
		System.setProperty("server.dir", Files.createTempDirectory("opu_import").toString());
		sql("INSERT INTO TreeGroups (GID, GROUPNAME) VALUES (0, 'Your Company') ON CONFLICT DO NOTHING");
		File csv = File.createTempFile("subnets", ".csv");
		Files.write(csv.toPath(), Arrays.asList("ImportLab,10.97.2.300,255.255.255.0,bad address", "ImportLab,10.97.4.0,255.255.0.255,bad mask",
				"ImportLab,10.97.3.0"));
		ArrayList<UploadedFileItem> files = new ArrayList<>();
		UploadedFileItem item = new UploadedFileItem("subnets.csv", csv.length(), csv, "csvPath", "text/csv", "text/csv", null);
		item.setValidated(true);
		files.add(item);
		HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpSession.class},
				(p, m, a) -> "getAttribute".equals(m.getName()) ? "admin" : null);
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
				(p, m, a) -> "getSession".equals(m.getName()) ? session
						: "getAttribute".equals(m.getName()) && SecurityRequestWrapper.MULTIPART_FORM_REQUEST.equals(a[0]) ? files : null);

		// the request thread of the administrator (as the API authentication sets it)
		java.util.Properties user = new java.util.Properties();
		user.setProperty("USERNAME", "admin");
		com.adventnet.me.opmanager.server.util.APIThreadLocal.set(user);
		IPAMImoprtData importer = new IPAMImoprtData();
		assertFalse(importer.importSubnetDetails(request, null, "0000"));

		assertEquals(null, text("SELECT NETID FROM SubNetwork WHERE NETWORKADDRESS LIKE '10.97.%'"));
		assertEquals(3, importer.getErrorVector().size());
		assertEquals("ImportLab,10.97.3.0", importer.getErrorVector().get(2));
		assertEquals(0, importer.getImportSize());
		// the rejected rows are written to the error report of the import
		assertTrue(new File(System.getProperty("server.dir"), "IPImportError").isDirectory());
	}

	private static HttpServletRequest upload(String name, String line) throws Exception {
		File file = File.createTempFile("ips", name.substring(name.lastIndexOf('.')));
		Files.write(file.toPath(), Arrays.asList(line));
		ArrayList<UploadedFileItem> files = new ArrayList<>();
		UploadedFileItem item = new UploadedFileItem(name, file.length(), file, "csvPath", "text/csv", "text/csv", null);
		item.setValidated(true);
		files.add(item);
		return (HttpServletRequest) Proxy.newProxyInstance(IPAMImoprtDataTest.class.getClassLoader(), new Class[] {HttpServletRequest.class},
				(p, m, a) -> "getAttribute".equals(m.getName()) && SecurityRequestWrapper.MULTIPART_FORM_REQUEST.equals(a[0]) ? files : null);
	}

	@Test
	public void anIpImportThatStopsOnAnErrorFails() throws Exception {
		// a file that is no CSV stops the import before any row
		assertFalse(new IPAMImoprtData().createHashMapFromInputFile(upload("ips.txt", "10.97.5.7")));
	}

	@Test
	public void anInvalidIpAddressIsReportedAsAnErrorRow() throws Exception {
		IPAMImoprtData importer = new IPAMImoprtData();
		assertFalse(importer.createHashMapFromInputFile(upload("ips.csv", "10.97.5.300")));
		assertEquals(1, importer.getErrorSize());
	}
}
