/*
 * Runs one export into a temporary folder. setUp saves and replaces CONFIG_EXPORT_LOCATION, then
 * builds the chain vendor, template, vendor mapping, resource, resource info, config file, file
 * mapping, version and max-version pointer. The test calls runBackupOperation with properties
 * naming the one resource, walks the folder for the expected file name, and checks its two parent
 * folders and its content. tearDown deletes the rows, restores the old location and removes the
 * folder tree.
 */
package com.adventnet.ncm.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.adventnet.db.api.RelationalAPI;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Export of the latest configurations to the export folder (the CONFIG_EXPORT_LOCATION setting):
 * each device's newest version lands under the dated folder, then vendor and address, named
 * after the device, file type and version.
 */
public class BackupConfigUtilTest {

	private Path folder;
	private String oldLocation;
	/**
	 * Generated ids of this test's rows, reassigned in each setUp and used by tearDown to delete
	 * exactly those rows.
	 */
	private long vendor, template, resource, file, version;

	/**
	 * Binds each value with setObject, so strings and the byte[] file content both work, and
	 * returns the first column of the first result row.
	 */
	private static long id(Connection c, String sql, Object... values) throws Exception {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getLong(1);
			}
		}
	}

	@Before
	public void setUp() throws Exception {
		folder = Files.createTempDirectory("cfgexport").toRealPath();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			try (ResultSet rs = st.executeQuery("SELECT PROPERTYVALUE FROM NCMClientProps WHERE PROPERTYNAME = 'CONFIG_EXPORT_LOCATION'")) {
				oldLocation = rs.next() ? rs.getString(1) : null;
			}
			st.execute("DELETE FROM NCMClientProps WHERE PROPERTYNAME = 'CONFIG_EXPORT_LOCATION'");
			// RETURNING 1 gives the insert a result set, so it can run through id's executeQuery;
			// the value is discarded.
			id(c, "INSERT INTO NCMClientProps (PROPERTYNAME, PROPERTYVALUE) VALUES ('CONFIG_EXPORT_LOCATION', ?) RETURNING 1", folder.toString());
			// The slash in the display name is expected to come back as an underscore in the
			// folder name "Bkp_Vendor".
			vendor = id(c, "INSERT INTO NCMVendor (VENDORNAME, DISPLAYNAME) VALUES ('bkptest', 'Bkp/Vendor') RETURNING VENDORID");
			template = id(c, "INSERT INTO NCMDeviceTemplate (TEMPLATENAME) VALUES ('bkptest') RETURNING DEVICETEMPLATEID");
			st.execute("INSERT INTO NCMVendorDevice (DEVICETEMPLATEID, VENDORID) VALUES (" + template + ", " + vendor + ")");
			// The resource name and address become the file-name prefix and the address folder.
			resource = id(c, "INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'bkp-r1', '198.51.100.23' FROM NCMResource RETURNING RESOURCEID");
			st.execute("INSERT INTO NCMResourcesInfo (RESOURCEID, DEVICETEMPLATEID) VALUES (" + resource + ", " + template + ")");
			file = id(c, "INSERT INTO NCMConfigFile (FILE_TYPE, FILE_FORMAT) VALUES ('Running', 'Text') RETURNING FILE_ID");
			st.execute("INSERT INTO NCMResourceConfigFile (RESOURCEID, FILE_ID) VALUES (" + resource + ", " + file + ")");
			// Version number 3 yields "Version3" in the exported file name; the content is ASCII,
			// so the default-charset bytes match the UTF-8 read in the test.
			version = id(c, "INSERT INTO NCMVersion (VERSION_NO, FILE_CONTENTS) VALUES (3, ?) RETURNING VERSION_ID", "hostname bkp-r1\n".getBytes());
			// The max-version pointer marks this version as the file's newest, the one the export
			// picks.
			st.execute("INSERT INTO NCMConfigFileMaxVersion (FILE_ID, MAX_VERSION_ID) VALUES (" + file + ", " + version + ")");
		}
	}

	@After
	public void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM NCMResource WHERE RESOURCEID = " + resource);
			st.execute("DELETE FROM NCMConfigFile WHERE FILE_ID = " + file);
			st.execute("DELETE FROM NCMVersion WHERE VERSION_ID = " + version);
			st.execute("DELETE FROM NCMDeviceTemplate WHERE DEVICETEMPLATEID = " + template);
			st.execute("DELETE FROM NCMVendor WHERE VENDORID = " + vendor);
			st.execute("DELETE FROM NCMClientProps WHERE PROPERTYNAME = 'CONFIG_EXPORT_LOCATION'");
			if (oldLocation != null) {
				id(c, "INSERT INTO NCMClientProps (PROPERTYNAME, PROPERTYVALUE) VALUES ('CONFIG_EXPORT_LOCATION', ?) RETURNING 1", oldLocation);
			}
		}
		try (Stream<Path> s = Files.walk(folder)) {
			// Reverse path order visits children before their parents, since File.delete cannot
			// remove a non-empty directory.
			s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	@Test
	public void latestConfigIsExportedUnderVendorAndAddress() throws Exception {
		ArrayList ids = new ArrayList();
		ids.add(resource);
		HashMap props = new HashMap();
		// With KEEP_ALL_CONFIGS_IN_SAME_FOLDER false, the file is expected under vendor and
		// address folders; is_device_group false means res_id_list holds resource ids.
		props.put("is_device_group", Boolean.FALSE);
		props.put("res_id_list", ids);
		props.put("KEEP_ALL_CONFIGS_IN_SAME_FOLDER", Boolean.FALSE);
		new BackupConfigUtil().runBackupOperation(props);
		Path exported;
		try (Stream<Path> s = Files.walk(folder)) {
			// Searched anywhere under the export folder, since the dated folder name is not fixed
			// in advance.
			exported = s.filter(p -> p.getFileName().toString().equals("bkp-r1_Running_Version3.txt")).findFirst().orElse(null);
		}
		assertNotNull("no exported file under " + folder, exported);
		// The parent folder is the address and the grandparent is the sanitised vendor display
		// name.
		assertEquals("198.51.100.23", exported.getParent().getFileName().toString());
		assertEquals("Bkp_Vendor", exported.getParent().getParent().getFileName().toString());
		assertEquals("hostname bkp-r1\n", Files.readString(exported));
	}
}
