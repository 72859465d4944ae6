/*
 * Writes two device package XML files into the conf devicepackage folder and lists them, plus a
 * third absent file, in DevicePackagePopulator as unpopulated. It runs the populator's task inline
 * and then checks the imported rows and the flags. Each SQL call opens and closes its own
 * connection from the RelationalAPI singleton. The finally block removes the files and the h4 rows
 * whether the checks pass or fail.
 */
package com.adventnet.me.opmanager.server.devicetype;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nms.util.FileConstants;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/**
 * The device package files listed as unpopulated are read into their tables and flagged; a listed
 * file that is not in the devicepackage directory stays unpopulated.
 */
public class DevicePackagePopulatorTest {

	/**
	 * Returns the first column of the first row as text, or null when there is no row.
	 */
	private static String query(String sql) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	private static void execute(String sql) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute(sql);
		}
	}

	@Test
	public void listedFilesArePopulatedAndFlagged() throws Exception {
		File dir = new File(FileConstants.CONF_DIR + "devicepackage");
		dir.mkdirs();
		File templates = new File(dir, "h4_DeviceTemplates.xml");
		File vendors = new File(dir, "h4_Vendors.xml");
		Files.write(templates.toPath(), "<data><DevicePackage DEVICETYPE=\"h4 Test Router\"/></data>".getBytes(StandardCharsets.UTF_8));
		Files.write(vendors.toPath(), "<data><VendorDetails NAME=\"h4Known\"/><VendorDetails NAME=\"h4New\"/></data>".getBytes(StandardCharsets.UTF_8));
		// Rows with these names from earlier runs are removed first, so the counts below start
		// from a known state.
		execute("DELETE FROM DevicePackagePopulator WHERE FILENAME LIKE 'h4_%'");
		execute("DELETE FROM DevicePackage WHERE DEVICETYPE = 'h4 Test Router'");
		execute("DELETE FROM VendorDetails WHERE NAME IN ('h4Known', 'h4New')");
		// h4Known exists before the run and is listed again in the vendors file. The expected
		// count of 2 over both names holds if h4New is added once and h4Known is not added a
		// second time.
		execute("INSERT INTO VendorDetails (NAME) VALUES ('h4Known')");
		// FILETYPE 1 goes to the template file and 10 to the vendor file, as the rows give them.
		// h4_Absent.xml has no file on disk.
		execute("INSERT INTO DevicePackagePopulator (FILENAME, FILETYPE, ISPOPULATED) VALUES ('h4_DeviceTemplates.xml', 1, false), ('h4_Vendors.xml', 10, false), ('h4_Absent.xml', 1, false)");
		try {
			new DevicePackagePopulator().new PopulateDTAndMonitors().run();

			assertEquals("1", query("SELECT COUNT(*) FROM DevicePackage WHERE DEVICETYPE = 'h4 Test Router'"));
			assertEquals("2", query("SELECT COUNT(*) FROM VendorDetails WHERE NAME IN ('h4Known', 'h4New')"));
			// The flag is read as text, so true reads as t and false as f.
			assertEquals("t", query("SELECT ISPOPULATED FROM DevicePackagePopulator WHERE FILENAME = 'h4_DeviceTemplates.xml'"));
			assertEquals("t", query("SELECT ISPOPULATED FROM DevicePackagePopulator WHERE FILENAME = 'h4_Vendors.xml'"));
			assertEquals("f", query("SELECT ISPOPULATED FROM DevicePackagePopulator WHERE FILENAME = 'h4_Absent.xml'"));
		} finally {
			templates.delete();
			vendors.delete();
			execute("DELETE FROM DevicePackagePopulator WHERE FILENAME LIKE 'h4_%'");
			execute("DELETE FROM DevicePackage WHERE DEVICETYPE = 'h4 Test Router'");
			execute("DELETE FROM VendorDetails WHERE NAME IN ('h4Known', 'h4New')");
		}
	}
}
