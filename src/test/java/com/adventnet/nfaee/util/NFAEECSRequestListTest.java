/*
 * Reads a page list written into the conf directory when none is there, and checks how request
 * paths map to collector-box settings. Pages under a SelectDisplay are looked up by the path
 * followed by each parameter's name and value, not by the bare path. Only a file written here is
 * deleted afterwards.
 */
package com.adventnet.nfaee.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

/**
 * The reporting server's page list (conf/NFAEE/CSRequestorList.xml) says, by request path, how the
 * collector box behaves; API paths are also known under /client.
 */
public class NFAEECSRequestListTest {

	/**
	 * Two pages: an API path that shows only the all-collectors choice, and report.do, whose box
	 * applies when the request carries type=app.
	 */
	private static final String XML = "<Pages>"
			+ "<Page ContextPath=\"/api/json/nfa/getTopApps\"><CollCombo><ShowOnlyAllCollector>true</ShowOnlyAllCollector></CollCombo>"
			+ "<ThreadLocal><SetThreadLocal>true</SetThreadLocal></ThreadLocal></Page>"
			+ "<Page ContextPath=\"/nfa/report.do\"><SelectDisplay><Param Name=\"type\" Value=\"app\"/>"
			+ "<CollCombo><ShowOnlyAllCollector>false</ShowOnlyAllCollector><ShowAllCollector>false</ShowAllCollector><Disabled>true</Disabled></CollCombo>"
			+ "<ThreadLocal><SetThreadLocal>false</SetThreadLocal></ThreadLocal></SelectDisplay></Page>"
			+ "</Pages>";

	@Test
	public void collectorBoxOfEachPage() throws Exception {
		// the JDK's parser, as conf/startup.conf sets it for the program
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		if (System.getProperty("server.home") == null) {
			System.setProperty("server.home", Files.createTempDirectory("nfaee").toString());
		}
		File f = new File(NFAEEConstants.SERVER_CONF_DIR + "NFAEE" + File.separator + "CSRequestorList.xml");
		f.getParentFile().mkdirs();
		boolean existed = f.exists();
		if (!existed) {
			Files.writeString(f.toPath(), XML);
		}
		try {
			NFAEECSRequestList list = new NFAEECSRequestList();
			if (existed) {
				return; // a real list is there; its content is not this test's
			}
			assertTrue(NFAEECSRequestList.isOnlyAllColl("/api/json/nfa/getTopApps"));
			// The same API path with a /client prefix resolves to the same page.
			assertTrue(NFAEECSRequestList.isOnlyAllColl("/client/api/json/nfa/getTopApps"));
			assertFalse(NFAEECSRequestList.isOnlyAllColl("/nfa/report.dotypeapp"));
			// "/nfa/report.do" + "type" + "app" gives the key "/nfa/report.dotypeapp", which has a
			// combo, while the bare path has none.
			assertNotNull(list.getCollectorCombo("/nfa/report.dotypeapp"));
			assertTrue(NFAEECSRequestList.requestFileFromCS("/nfa/report.dotypeapp"));
			assertNull(list.getCollectorCombo("/nfa/report.do"));
		} finally {
			// Only a file written here is removed, so a real list stays in place.
			if (!existed) {
				f.delete();
			}
		}
	}
}
