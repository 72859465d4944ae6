/*
 * Writes a CustomTemplates XML file with one Configlet linked by name to the device template
 * p1-ios, under a temporary root that PureUtils.rootDir points to. It loads the file twice through
 * ConfigletUtil with different contents. After each load it reads back the stored contents and
 * counts the links.
 */
package com.adventnet.netflow.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nms.util.PureUtils;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.After;
import org.junit.Test;

/**
 * The configlets of the bundled XML files are stored as templates linked to their device
 * templates; a changed file updates the stored contents and adds no second link.
 */
public class ConfigletUtilTest {

	/**
	 * The links go first, found through either the template name or the device template name, then
	 * the two templates.
	 */
	@After
	public void removeRows() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM NCMDeviceCustomTemplate WHERE TEMPLATE_ID IN (SELECT TEMPLATE_ID FROM NCMTemplate WHERE TEMPLATE_NAME = 'p1-banner') OR DEVICETEMPLATEID IN (SELECT DEVICETEMPLATEID FROM NCMDeviceTemplate WHERE TEMPLATENAME = 'p1-ios')");
			st.execute("DELETE FROM NCMTemplate WHERE TEMPLATE_NAME = 'p1-banner'");
			st.execute("DELETE FROM NCMDeviceTemplate WHERE TEMPLATENAME = 'p1-ios'");
		}
	}

	/**
	 * Only template_contents changes between calls; the link names p1-ios by template name, not by
	 * id.
	 */
	private static void write(File dir, String contents) throws Exception {
		Files.write(new File(dir, "CustomTemplates12300.xml").toPath(), ("<Templates><NCMTemplate template_id=\"7\" template_type=\"Configlet\""
				+ " owner_name=\"admin\" template_name=\"p1-banner\" description=\"sets the banner\" template_contents=\"" + contents + "\""
				+ " vendor_name=\"Cisco\"><NCMDeviceCustomTemplate devicetemplateid=\"p1-ios\"/></NCMTemplate></Templates>").getBytes(StandardCharsets.UTF_8));
	}

	private static String contents(Statement st) throws Exception {
		// TEMPLATE_CONTENTS is decoded from UTF8 bytes for comparison. The subquery counts links
		// to p1-ios, which must be exactly 1.
		try (ResultSet rs = st.executeQuery("SELECT convert_from(TEMPLATE_CONTENTS, 'UTF8'), (SELECT COUNT(*) FROM NCMDeviceCustomTemplate d"
				+ " JOIN NCMDeviceTemplate t ON t.DEVICETEMPLATEID = d.DEVICETEMPLATEID WHERE d.TEMPLATE_ID = n.TEMPLATE_ID AND t.TEMPLATENAME = 'p1-ios')"
				+ " FROM NCMTemplate n WHERE TEMPLATE_NAME = 'p1-banner'")) {
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(2));
			String s = rs.getString(1);
			assertTrue("one template of the name", !rs.next());
			return s;
		}
	}

	@Test
	public void configletsOfTheFilesAreStoredAndKeptInStep() throws Exception {
		// The loader reads conf/ncm/devicemgmt under the root; the advanced file is written as an
		// empty <Templates/>.
		File root = Files.createTempDirectory("configlets").toFile();
		File dir = new File(root, "conf/ncm/devicemgmt");
		assertTrue(dir.mkdirs());
		Files.write(new File(dir, "AdvancedCustomTemplates.xml").toPath(), "<Templates/>".getBytes(StandardCharsets.UTF_8));
		PureUtils.rootDir = root.getAbsolutePath();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM NCMTemplate WHERE TEMPLATE_NAME = 'p1-banner'");
			st.execute("DELETE FROM NCMDeviceTemplate WHERE TEMPLATENAME = 'p1-ios'");
			// The device template exists before the load, so the file's link to p1-ios can be
			// resolved.
			st.execute("INSERT INTO NCMDeviceTemplate (TEMPLATENAME) VALUES ('p1-ios')");

			write(dir, "banner motd $BANNER");
			ConfigletUtil.getInstance().checkAndUpdateConfigletsFromXMLFiles();
			assertEquals("banner motd $BANNER", contents(st));

			// The second load must replace the stored contents while keeping a single template and
			// a single link.
			write(dir, "banner login $BANNER");
			ConfigletUtil.getInstance().checkAndUpdateConfigletsFromXMLFiles();
			assertEquals("banner login $BANNER", contents(st));
		}
	}
}
