/*
 * Checks GeneralSettingsUseBean against the settings tables and the NetUtilsData.xml configuration
 * file. Before the tests, the port, scheme and client settings are saved as INSERT statements,
 * removed, and replaced by known values. After the tests, the test rows are deleted, the saved
 * rows replayed and the test configuration files removed. Requests are proxies that answer only
 * getParameter, from a map.
 */
package com.adventnet.netutils.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestConf;
import testsupport.TestDb;

/**
 * The web server's port and scheme are read from the static properties when the settings page is first used;
 * restoring the server defaults writes back the default port and scheme where the form had others, sets the module's
 * logger to WARNING in NetUtilsData.xml and the browser client on.
 */
public class GeneralSettingsUseBeanTest {

	private static final String KEYS = "('HTTPPORT', 'HTTPSPORT', 'PORTSCHEME', 'VNC_PORT')";

	/**
	 * INSERT statements that recreate the rows existing before the tests, replayed in restore.
	 */
	private static final List<String> saved = new ArrayList<String>();

	@BeforeClass
	public static void settings() throws Exception {
		for (String table : new String[] {"StaticProperty", "GeneralProperty"}) {
			String where = table.equals("StaticProperty") ? " WHERE KEY IN " + KEYS : " WHERE KEY IN ('ENCODING', 'BROWSER_CLIENT')";
			for (String row : TestDb.rows("SELECT KEY, VALUE FROM " + table + where)) {
				// Rows read as key|value: the limit of 2 keeps any bar inside the value, a value
				// read as null is written back as SQL NULL, and single quotes are doubled.
				String[] kv = row.split("\\|", 2);
				saved.add("INSERT INTO " + table + " (KEY, VALUE) VALUES ('" + kv[0] + "', " + ("null".equals(kv[1]) ? "NULL" : "'" + kv[1].replace("'", "''") + "'") + ")");
			}
			TestDb.sql("DELETE FROM " + table + where);
		}
		// Known starting values: HTTP port 8080, the HTTPS scheme, ISO-8859-1 encoding and the
		// browser client off; HTTPSPORT and VNC_PORT are left absent.
		TestDb.sql("INSERT INTO StaticProperty (KEY, VALUE) VALUES ('HTTPPORT', '8080'), ('PORTSCHEME', 'HTTPS')",
				"INSERT INTO GeneralProperty (KEY, VALUE) VALUES ('ENCODING', 'ISO-8859-1'), ('BROWSER_CLIENT', 'no')");
		TestConf.put("NetUtilsData.xml", "<NETUTILS_DATA>\n<LOGGER level=\"INFO\"/>\n</NETUTILS_DATA>\n");
	}

	@AfterClass
	public static void restore() throws Exception {
		TestDb.sql("DELETE FROM StaticProperty WHERE KEY IN " + KEYS, "DELETE FROM GeneralProperty WHERE KEY IN ('ENCODING', 'BROWSER_CLIENT')");
		if (!saved.isEmpty()) {
			TestDb.sql(saved.toArray(new String[0]));
		}
		TestConf.removeAll();
	}

	private static HttpServletRequest request(Map<String, String> params) {
		return (HttpServletRequest) Proxy.newProxyInstance(GeneralSettingsUseBeanTest.class.getClassLoader(), new Class[] {HttpServletRequest.class},
				(p, m, a) -> "getParameter".equals(m.getName()) ? params.get(a[0]) : null);
	}

	@Test
	public void serverDefaultsAreRestored() throws Exception {
		// The getters return the rows inserted in settings.
		assertEquals("8080", GeneralSettingsUseBean.getHttpPort());
		assertEquals("HTTPS", GeneralSettingsUseBean.getPortScheme());

		final Map<String, String> params = new HashMap<String, String>();
		params.put("httpPort", "8080");
		params.put("httpsPort", "7443");
		params.put("enableHttps", "HTTPS");
		// The form holds port 8080 and HTTPS, and restoring must write the defaults over them.
		new GeneralSettingsUseBean().restoreServerDefaults(request(params));

		// Only two rows remain: the port becomes 7080 and the scheme HTTP, and no HTTPSPORT or
		// VNC_PORT row is written.
		assertEquals("[HTTPPORT|7080, PORTSCHEME|HTTP]", TestDb.rows("SELECT KEY, VALUE FROM StaticProperty WHERE KEY IN " + KEYS + " ORDER BY KEY").toString());
		assertEquals("[yes]", TestDb.rows("SELECT VALUE FROM GeneralProperty WHERE KEY = 'BROWSER_CLIENT'").toString());
		String xml = new String(Files.readAllBytes(new File(com.adventnet.nms.util.FileConstants.CONF_DIR, "NetUtilsData.xml").toPath()));
		// Quotes are normalised first, so an attribute in either single or double quotes matches.
		assertTrue(xml, xml.replace('\'', '"').contains("level=\"WARNING\""));
	}

	@Test
	public void httpsAndBrowserClientAreSaved() throws Exception {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("encodingValue", "UTF-8");
		params.put("browserClient", "on");
		params.put("enableHttps", "HTTPS");
		// The client is switched off first, so a later yes can only come from this update,
		// whatever the other test left.
		TestDb.sql("UPDATE GeneralProperty SET VALUE = 'no' WHERE KEY = 'BROWSER_CLIENT'");
		try {
			new GeneralSettingsUseBean().updateServerSettings(request(params));
			assertEquals("[HTTPS]", TestDb.rows("SELECT VALUE FROM StaticProperty WHERE KEY = 'PORTSCHEME'").toString());
			// The form's on is stored as yes.
			assertEquals("[yes]", TestDb.rows("SELECT VALUE FROM GeneralProperty WHERE KEY = 'BROWSER_CLIENT'").toString());
		} finally {
			// Removes any VNC_PORT row so the key list checked in serverDefaultsAreRestored is not
			// affected.
			TestDb.sql("DELETE FROM StaticProperty WHERE KEY = 'VNC_PORT'");
		}
	}
}
