/*
 * setUp builds three devices, each with its own template, personality, NCMResourcesInfo row and
 * NCMDevicePersonality row. The test then checks the option computed for each device. The three
 * lists collect every generated id, and tearDown deletes resources, then templates, then
 * personalities.
 */
package com.adventnet.ncm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Nipper audit tool's device-type option of a device: by its device template, else by its personality.
 */
public class NipperReportViewControllerTest {

	private static final List<Long> resources = new ArrayList<Long>();
	private static final List<Long> templates = new ArrayList<Long>();
	private static final List<Long> personalities = new ArrayList<Long>();

	/**
	 * Returns the first column of the first row, as produced by the INSERT ... RETURNING
	 * statements below.
	 */
	private static long id(Statement st, String sql) throws Exception {
		ResultSet rs = st.executeQuery(sql);
		rs.next();
		return rs.getLong(1);
	}

	/**
	 * The template name also goes into RESOURCENAME. Both names are concatenated into the SQL, so
	 * they must not contain quotes.
	 */
	private static long device(Statement st, String template, String personality) throws Exception {
		long resource = id(st, "INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'nipper-" + template + "', '127.0.0.1' FROM NCMResource RETURNING RESOURCEID");
		long tpl = id(st, "INSERT INTO NCMDeviceTemplate (TEMPLATENAME) VALUES ('" + template + "') RETURNING DEVICETEMPLATEID");
		long pers = id(st, "INSERT INTO NCMPersonality (PERSONALITYNAME) VALUES ('" + personality + "') RETURNING PERSONALITYID");
		st.execute("INSERT INTO NCMResourcesInfo (RESOURCEID, DEVICETEMPLATEID) VALUES (" + resource + ", " + tpl + ")");
		st.execute("INSERT INTO NCMDevicePersonality (RESOURCEID, DEVICETEMPLATEID, PERSONALITYID) VALUES (" + resource + ", " + tpl + ", " + pers + ")");
		resources.add(resource);
		templates.add(tpl);
		personalities.add(pers);
		return resource;
	}

	private static long asa, router, unknown;

	@BeforeClass
	public static void setUp() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Template mentions ASA and the personality is CiscoASA, so both point the same way
			// and --asa is expected.
			asa = device(st, "Cisco ASA 5505 (nipper test)", "CiscoASA");
			// The template says router but the personality says switch; --ios-router is expected,
			// so the template wins.
			router = device(st, "CiscoRouter", "CiscoSwitch");
			// Neither the template nor the personality is recognised, so the option is null.
			unknown = device(st, "Vendor X (nipper test)", "VendorXOS");
		}
	}

	@AfterClass
	public static void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (Long id : resources) {
				st.execute("DELETE FROM NCMResource WHERE RESOURCEID = " + id);
			}
			for (Long id : templates) {
				st.execute("DELETE FROM NCMDeviceTemplate WHERE DEVICETEMPLATEID = " + id);
			}
			for (Long id : personalities) {
				st.execute("DELETE FROM NCMPersonality WHERE PERSONALITYID = " + id);
			}
		}
	}

	@Test
	public void templateFirstThenPersonalityElseUnsupported() throws Exception {
		NipperReportViewController controller = new NipperReportViewController();
		assertEquals("--asa", controller.getDeviceTypeOption(asa));
		assertEquals("--ios-router", controller.getDeviceTypeOption(router));
		assertNull(controller.getDeviceTypeOption(unknown));
	}
}
