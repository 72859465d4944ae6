/*
 * Checks how DMContext turns a data-management XML file into task group, task and process
 * configurations. The test writes the XML to a temporary directory, makes a class loader over that
 * directory the thread's context loader with the threadLoader property set, and builds the
 * contexts while that is in place. Loader and property are restored in finally, before the parsed
 * groups are read.
 */
package com.adventnet.netflow.la.util.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Vector;
import org.junit.Test;

/**
 * The data-management XML becomes task groups: each group's Configuration, its tasks with their
 * schedule and parameters, and each task's pre-, main and post-processes with their handler, SQL
 * (in order, with the keys of its parameters) and iterative SQL.
 */
public class DMContextTest {

	/**
	 * One handler class shared by the main process and the post-process.
	 */
	private static final String HANDLER = "com.adventnet.netflow.la.util.dm.DMProcessHandler";

	/**
	 * Two groups: the first has one task with a pre-process, a process with a parameter, two SQL
	 * statements and an iterative SQL, and a post-process; the second has a task whose interval is
	 * not a number. The Parameter without a value attribute checks that such a key reads back as
	 * null.
	 */
	private static final String XML = "<DataManagement>"
			+ "<TaskGroup><Configuration name=\"rollups\" start_immediately=\"true\" tx=\"task\" ExcludeDataSpace=\"ds2\"/>"
			+ "<Task name=\"hourly\" classname=\"com.adventnet.netflow.la.util.dm.DMTask\" type=\"periodic\" interval=\"2\" intervalUnit=\"HOUR\" scheduleOnNeed=\"TRUE\">"
			+ "<Parameters><Parameter key=\"ExcludeProcess\" value=\"purge\"/><Parameter key=\"nokey\"/></Parameters>"
			+ "<Pre-Process name=\"window\" handler=\"com.adventnet.netflow.la.util.dm.DMPreProcessHandler\"><Sql><![CDATA[SELECT MAX(T) FROM raw]]></Sql></Pre-Process>"
			+ "<Process name=\"sum\" handler=\"" + HANDLER + "\"><Parameters><Parameter key=\"table\" value=\"raw\"/></Parameters>"
			+ "<Sql><![CDATA[DELETE FROM hr WHERE T > ?]]><Parameters><Parameter key=\"from\"/></Parameters></Sql>"
			+ "<Sql><![CDATA[INSERT INTO hr SELECT * FROM raw WHERE T > ? AND T <= ?]]><Parameters><Parameter key=\"from\"/><Parameter key=\"to\"/></Parameters></Sql>"
			+ "<it-sql><![CDATA[SELECT NAME FROM parts]]></it-sql></Process>"
			+ "<Post-Process name=\"purge\" handler=\"" + HANDLER + "\"><Sql><![CDATA[DELETE FROM raw]]></Sql></Post-Process>"
			+ "</Task></TaskGroup>"
			+ "<TaskGroup><Configuration name=\"cleanup\"/><Task name=\"daily\" classname=\"com.adventnet.netflow.la.util.dm.DMTask\" interval=\"bad\"/></TaskGroup>"
			+ "</DataManagement>";

	@Test
	public void xmlBecomesTaskGroups() throws Exception {
		// Selects the JDK's built-in Xerces factory for the DOM parsing.
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		Path dir = Files.createTempDirectory("dmctx");
		Files.writeString(dir.resolve("DataManagement_Ctx.xml"), XML);
		ClassLoader saved = Thread.currentThread().getContextClassLoader();
		// The test relies on this property to have the file name looked up through the context
		// class loader set next, which sees the temporary directory.
		System.setProperty("threadLoader", "true");
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { dir.toUri().toURL() }, saved));
		DMContext ctx;
		try {
			ctx = new DMContext("DataManagement_Ctx.xml");
			assertNull("a missing file gives no groups", new DMContext("DataManagement_None.xml").getTaskGroups());
		} finally {
			Thread.currentThread().setContextClassLoader(saved);
			System.clearProperty("threadLoader");
		}

		Vector groups = ctx.getTaskGroups();
		assertEquals(2, groups.size());
		DMTaskGroupConfig g = (DMTaskGroupConfig) groups.get(0);
		assertEquals("rollups", g.getTaskGrpName());
		// start_immediately="true" gives the schedule option; the other attributes, such as tx and
		// ExcludeDataSpace, stay readable as properties.
		assertTrue(g.getScheduleOption());
		assertEquals("task", g.getProperty("tx"));
		assertEquals("ds2", g.getProperty("ExcludeDataSpace"));

		DMTaskConfig t = (DMTaskConfig) g.getTasks().get(0);
		assertEquals("hourly", t.getName());
		assertEquals("periodic", t.getType());
		// interval 2 with intervalUnit HOUR gives 2 × 3,600,000 = 7,200,000 ms.
		assertEquals(2 * 3600000L, t.getIntervalInMillis());
		assertTrue(t.scheduleOnNeed());
		assertEquals("purge", t.getParameter("ExcludeProcess"));
		assertNull(t.getParameter("nokey"));

		DMProcessConfig pre = (DMProcessConfig) t.getPreProcesses().get(0);
		assertEquals("com.adventnet.netflow.la.util.dm.DMPreProcessHandler", pre.getProcessHandler());
		// A process's SQL is a LinkedHashMap keyed by the statement text, with CDATA content kept
		// as written and keys in document order.
		assertEquals("[SELECT MAX(T) FROM raw]", pre.getProcessSQL().keySet().toString());
		assertNull(pre.getItSQL());

		DMProcessConfig p = (DMProcessConfig) t.getProcesses().get(0);
		assertEquals("sum", p.getName());
		assertEquals("raw", p.getParameter("table"));
		LinkedHashMap sql = p.getProcessSQL();
		assertEquals(Arrays.asList("DELETE FROM hr WHERE T > ?", "INSERT INTO hr SELECT * FROM raw WHERE T > ? AND T <= ?"), Arrays.asList(sql.keySet().toArray()));
		// Each statement maps to the list of its parameter keys in order, one per ? placeholder.
		assertEquals(Arrays.asList("from", "to"), sql.get("INSERT INTO hr SELECT * FROM raw WHERE T > ? AND T <= ?"));
		assertEquals("[SELECT NAME FROM parts]", p.getItSQL().keySet().toString());
		assertEquals("purge", ((DMProcessConfig) t.getPostProcesses().get(0)).getName());

		DMTaskGroupConfig g2 = (DMTaskGroupConfig) groups.get(1);
		assertEquals("cleanup", g2.getTaskGrpName());
		DMTaskConfig daily = (DMTaskConfig) g2.getTasks().get(0);
		assertEquals("an interval that does not parse stays unset", 0, daily.getInterval());
	}
}
