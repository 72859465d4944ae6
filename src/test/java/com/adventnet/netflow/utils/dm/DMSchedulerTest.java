package com.adventnet.netflow.utils.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import org.junit.Test;

/**
 * Data management starts with the task groups of the data-space file registered once per data
 * space in use (interfaces, IP groups, AS but the old "ASO" ones) and the base NFA1/WLC1/AS1;
 * a data space added later gets its groups, one added twice gets them once.
 */
public class DMSchedulerTest {

	private static final String DS_XML = "<DataManagement><TaskGroup><Configuration name=\"dsroll\" tx=\"task\"/>"
			+ "<Task name=\"roll\" classname=\"com.adventnet.netflow.la.util.dm.DMTask\" type=\"repeat\" interval=\"1\" intervalUnit=\"HOUR\">"
			+ "<Process name=\"noop\" handler=\"com.adventnet.netflow.la.util.dm.DMProcessHandler\"><Sql><![CDATA[SELECT 1]]></Sql></Process>"
			+ "</Task></TaskGroup></DataManagement>";

	@Test
	public void taskGroupsPerDataSpace() throws Exception {
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		RelationalAPI db = RelationalAPI.getInstance();
		db.execute("DELETE FROM NFA_DataSpaceMap WHERE DEVICE_ID BETWEEN 97001 AND 97003");
		db.execute("INSERT INTO NFA_DataSpaceMap (DEVICE_ID, DS_NAME) VALUES (97001, 'NFA7'), (97002, 'AS7'), (97003, 'ASO7')");
		ClassLoader saved = Thread.currentThread().getContextClassLoader();
		// the populator's own switch: the data-management files come through the thread's loader
		Thread.currentThread().setContextClassLoader(new ClassLoader(saved) {
			public InputStream getResourceAsStream(String name) {
				if (name.endsWith("DataManagementDS_Postgres.xml")) {
					return new ByteArrayInputStream(DS_XML.getBytes(StandardCharsets.UTF_8));
				}
				return super.getResourceAsStream(name.startsWith("/") ? name.substring(1) : name);
			}
		});
		System.setProperty("threadLoader", "true");
		DMScheduler dms;
		try {
			dms = DMScheduler.getInstance();
		} finally {
			System.clearProperty("threadLoader");
			Thread.currentThread().setContextClassLoader(saved);
			db.execute("DELETE FROM NFA_DataSpaceMap WHERE DEVICE_ID BETWEEN 97001 AND 97003");
		}
		Hashtable groups = dms.getDMProcessorRef().getTaskGroupHash();
		for (String ds : new String[] {"NFA1", "WLC1", "AS1", "NFA7", "AS7"}) {
			assertTrue(ds + " in " + groups.keySet(), groups.containsKey("dsroll_" + ds));
		}
		assertFalse(groups.containsKey("dsroll_ASO7"));

		System.setProperty("threadLoader", "true");
		Thread.currentThread().setContextClassLoader(new ClassLoader(saved) {
			public InputStream getResourceAsStream(String name) {
				return new ByteArrayInputStream(DS_XML.getBytes(StandardCharsets.UTF_8));
			}
		});
		try {
			int before = groups.size();
			dms.addDMScheduler("IPG7");
			assertTrue(groups.containsKey("dsroll_IPG7"));
			assertEquals(before + 1, groups.size());
			dms.addDMScheduler("IPG7");
			assertEquals(before + 1, groups.size());
		} finally {
			System.clearProperty("threadLoader");
			Thread.currentThread().setContextClassLoader(saved);
			// as NetFlowService stops it: the groups' schedulers end
			dms.getDMProcessorRef().shutdown();
		}
	}
}
