/*
 * Runs small data-management XML setups against PostgreSQL to check the handlers and the task
 * runner. task() wraps a body in a task run once with a one-second interval, sql() writes a CDATA
 * statement with its parameter keys, and start() writes the file to a temporary directory and
 * builds a DMProcessor through a context class loader that sees it. Tests that start a processor
 * poll a table up to 50 times 200 ms, about 10 s, for the task's effect, then shut it down; @After
 * drops the dmh_ tables.
 */
package com.adventnet.netflow.la.util.dm;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Vector;
import org.junit.After;
import org.junit.Test;

/**
 * The pre-process handler turns query results into task parameters (once per row of its iterative
 * SQL), the delete handler sets the day before the data window, and the processes use both; in a
 * task transaction a failing process undoes the task's earlier writes.
 */
public class DMHandlersTest {

	@After
	public void dropTables() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// All six drops go in one execute call, separated by semicolons.
			st.execute("DROP TABLE IF EXISTS dmh_raw; DROP TABLE IF EXISTS dmh_seen; DROP TABLE IF EXISTS dmh_sum; DROP TABLE IF EXISTS dmh_tx; DROP TABLE IF EXISTS dmh_done; DROP TABLE IF EXISTS dmh_missing");
		}
	}

	private static final String PRE = "com.adventnet.netflow.la.util.dm.DMPreProcessHandler";
	private static final String PROC = "com.adventnet.netflow.la.util.dm.DMProcessHandler";

	private static String task(String name, String body) {
		return "<Task name=\"" + name + "\" classname=\"com.adventnet.netflow.la.util.dm.DMTask\" type=\"once\" interval=\"1\" intervalUnit=\"SEC\">"
				+ body + "</Task>";
	}

	/**
	 * sql("SELECT 1", "a") gives <![CDATA[SELECT 1]]><Parameters><Parameter
	 * key="a"/></Parameters>; with no keys the Parameters element is left out.
	 */
	private static String sql(String sql, String... params) {
		StringBuilder b = new StringBuilder("<![CDATA[" + sql + "]]>");
		if (params.length > 0) {
			b.append("<Parameters>");
			for (String p : params) {
				b.append("<Parameter key=\"").append(p).append("\"/>");
			}
			b.append("</Parameters>");
		}
		return b.toString();
	}

	private static long count(Statement st, String sql) throws Exception {
		try (ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	/**
	 * The constructor reads the file while the temporary loader and threadLoader are in place;
	 * both are restored in finally so later code sees the normal loader.
	 */
	private static DMProcessor start(String file, String xml) throws Exception {
		System.setProperty("dbType", "postgres");
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		Path dir = Files.createTempDirectory("dm");
		Files.writeString(dir.resolve(file), xml);
		ClassLoader saved = Thread.currentThread().getContextClassLoader();
		System.setProperty("threadLoader", "true");
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { dir.toUri().toURL() }, saved));
		try {
			return new DMProcessor(file);
		} finally {
			Thread.currentThread().setContextClassLoader(saved);
			System.clearProperty("threadLoader");
		}
	}

	@Test
	public void preProcessResultsAndTheDataWindowFeedTheProcesses() throws Exception {
		// The "each" pre-process runs its it-sql once per row, devices 1, 2 and 3 bound as dev,
		// and inserts each into dmh_seen, keeping the returned DEVICE as "last"; "max" keeps
		// MAX(OCTETS), 900, as maxo; the delete handler sets oldday; "keep" copies the rows with
		// 900 octets newer than oldday.
		String xml = "<DataManagement><TaskGroup><Configuration name=\"params\" tx=\"process\"/>"
				+ task("keepmax", "<Pre-Process name=\"each\" handler=\"" + PRE + "\">"
						+ "<it-sql>" + sql("SELECT DEVICE FROM dmh_raw ORDER BY DEVICE", "dev") + "</it-sql>"
						+ "<Sql>" + sql("INSERT INTO dmh_seen VALUES ($#dev#) RETURNING DEVICE", "last") + "</Sql></Pre-Process>"
						+ "<Pre-Process name=\"max\" handler=\"" + PRE + "\"><Sql>" + sql("SELECT MAX(OCTETS) FROM dmh_raw", "maxo") + "</Sql></Pre-Process>"
						+ "<Process name=\"window\" handler=\"com.adventnet.netflow.la.util.dm.DMDeleteHandler\"/>"
						+ "<Process name=\"keep\" handler=\"" + PROC + "\"><Sql>"
						+ sql("INSERT INTO dmh_sum SELECT DEVICE, OCTETS FROM dmh_raw WHERE OCTETS = $#maxo# AND DAY > '$#oldday#'") + "</Sql></Process>")
				+ "</TaskGroup></DataManagement>";
		// The delete handler reads this window size for oldday; DAY is a YYYYMMDD string, so the
		// text comparison orders by date and device 3's long-past row falls before oldday while
		// device 2's row of today passes.
		System.setProperty("DATA_WINDOW_SIZE", "2");
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DROP TABLE IF EXISTS dmh_raw; DROP TABLE IF EXISTS dmh_seen; DROP TABLE IF EXISTS dmh_sum");
			st.execute("CREATE TABLE dmh_raw (DEVICE INTEGER, OCTETS BIGINT, DAY VARCHAR(8))");
			st.execute("CREATE TABLE dmh_seen (DEVICE INTEGER)");
			st.execute("CREATE TABLE dmh_sum (DEVICE INTEGER, OCTETS BIGINT)");
			// the largest value twice: today, and on a day long before the window
			st.execute("INSERT INTO dmh_raw VALUES (1, 100, to_char(now(), 'YYYYMMDD')), (2, 900, to_char(now(), 'YYYYMMDD')), (3, 900, '20000101')");
			DMProcessor dm = start("DataManagement_Params.xml", xml);
			try {
				for (int i = 0; i < 50 && count(st, "SELECT COUNT(*) FROM dmh_sum") == 0; i++) {
					Thread.sleep(200);
				}
				// Three devices from the it-sql, so the inner insert ran three times.
				assertEquals(3, count(st, "SELECT COUNT(*) FROM dmh_seen"));
				assertEquals(1, count(st, "SELECT COUNT(*) FROM dmh_sum"));
				// count() reads the first column of the first row, here the one copied DEVICE, 2.
				assertEquals(2, count(st, "SELECT DEVICE FROM dmh_sum"));
			} finally {
				dm.shutdown();
				System.clearProperty("DATA_WINDOW_SIZE");
			}
		}
	}

	@Test
	public void eachVariableIsReplacedByItsValueAsWritten() {
		DMTaskConfig tc = new DMTaskConfig();
		tc.setParameter("a", "1");
		tc.setParameter("b", "x$1");
		DMPreProcessHandler pre = new DMPreProcessHandler();
		pre.setConfig(new DMProcessConfig(), tc, null);
		assertEquals("VALUES (1,'x$1')", pre.replaceVariables("VALUES ($#a#,'$#b#')", null));
		DMProcessHandler proc = new DMProcessHandler();
		proc.setConfig(new DMProcessConfig(), tc, null);
		assertEquals("VALUES (1,'x$1')", proc.replaceVariables("VALUES ($#a#,'$#b#')", null));
	}

	@Test
	public void blankLastLockEntryMeansNoLockForTheLastQuery() throws Exception {
		System.setProperty("dbType", "postgres");
		DMProcessConfig pc = new DMProcessConfig();
		// Split at the comma, the lock list gives "dmh_tx" for the first query and a blank entry
		// for the second, which the handler takes as no lock for the INSERT.
		pc.setParameter("writeLock", "dmh_tx,");
		LinkedHashMap queries = new LinkedHashMap();
		queries.put("CREATE TABLE dmh_tx (V INTEGER)", new Vector());
		queries.put("INSERT INTO dmh_tx VALUES (1)", new Vector());
		DMProcessHandler proc = new DMProcessHandler();
		proc.setConfig(pc, new DMTaskConfig(), null);
		// The handler both creates and fills the table; the count over a separate connection shows
		// the insert was committed.
		proc.executeUpdate(queries);
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			assertEquals(1, count(st, "SELECT COUNT(*) FROM dmh_tx"));
		}
	}

	@Test
	public void groupOnTheGlobalSchedulerRunsAgainAfterStopAndStart() throws Exception {
		// scheduler="global" puts the group on the shared scheduler rather than one of its own.
		String xml = "<DataManagement><TaskGroup><Configuration name=\"glob\" scheduler=\"global\"/>"
				+ task("again", "<Process name=\"mark\" handler=\"" + PROC + "\"><Sql>" + sql("INSERT INTO dmh_done VALUES (1)") + "</Sql></Process>")
				+ "</TaskGroup></DataManagement>";
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DROP TABLE IF EXISTS dmh_done");
			st.execute("CREATE TABLE dmh_done (V INTEGER)");
			DMProcessor dm = start("DataManagement_Global.xml", xml);
			// Shutdown comes right after construction and startScheduler brings the group back;
			// the wait below expects exactly one row in dmh_done afterwards.
			dm.shutdown();
			dm.startScheduler();
			try {
				for (int i = 0; i < 50 && count(st, "SELECT COUNT(*) FROM dmh_done") == 0; i++) {
					Thread.sleep(200);
				}
				assertEquals(1, count(st, "SELECT COUNT(*) FROM dmh_done"));
			} finally {
				dm.shutdown();
			}
		}
	}

	@Test
	public void processWithoutAHandlerIsSkippedAndTheNextOneRuns() throws Exception {
		// The first process names a class that does not exist; the task goes on to the second,
		// whose insert is the effect the test waits for.
		String xml = "<DataManagement><TaskGroup><Configuration name=\"nohandler\" tx=\"process\"/>"
				+ task("two", "<Process name=\"typo\" handler=\"com.adventnet.netflow.la.util.dm.NoSuchHandler\"/>"
						+ "<Process name=\"mark\" handler=\"" + PROC + "\"><Sql>" + sql("INSERT INTO dmh_done VALUES (1)") + "</Sql></Process>")
				+ "</TaskGroup></DataManagement>";
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DROP TABLE IF EXISTS dmh_done");
			st.execute("CREATE TABLE dmh_done (V INTEGER)");
			DMProcessor dm = start("DataManagement_NoHandler.xml", xml);
			try {
				for (int i = 0; i < 50 && count(st, "SELECT COUNT(*) FROM dmh_done") == 0; i++) {
					Thread.sleep(200);
				}
				assertEquals(1, count(st, "SELECT COUNT(*) FROM dmh_done"));
			} finally {
				dm.shutdown();
			}
		}
	}

	@Test
	public void failingProcessUndoesTheTaskInATaskTransaction() throws Exception {
		// With tx="task" both processes share one transaction, so the failing second insert undoes
		// the first process's write to dmh_tx.
		String xml = "<DataManagement><TaskGroup><Configuration name=\"tx\" tx=\"task\"/>"
				+ task("two", "<Process name=\"write\" handler=\"" + PROC + "\"><Sql>" + sql("INSERT INTO dmh_tx VALUES (1)") + "</Sql></Process>"
						+ "<Process name=\"fail\" handler=\"" + PROC + "\"><Sql>" + sql("INSERT INTO dmh_missing VALUES (1)") + "</Sql></Process>"
						+ "<Post-Process name=\"mark\" handler=\"" + PROC + "\"><Sql>" + sql("INSERT INTO dmh_done VALUES (1)") + "</Sql></Post-Process>")
				+ "</TaskGroup></DataManagement>";
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// dmh_missing is dropped and never created, so the "fail" process's insert errors.
			st.execute("DROP TABLE IF EXISTS dmh_tx; DROP TABLE IF EXISTS dmh_done; DROP TABLE IF EXISTS dmh_missing");
			st.execute("CREATE TABLE dmh_tx (V INTEGER)");
			st.execute("CREATE TABLE dmh_done (V INTEGER)");
			DMProcessor dm = start("DataManagement_Tx.xml", xml);
			try {
				// the post-processes still run, in a transaction of their own, after the rollback
				for (int i = 0; i < 50 && count(st, "SELECT COUNT(*) FROM dmh_done") == 0; i++) {
					Thread.sleep(200);
				}
				assertEquals(1, count(st, "SELECT COUNT(*) FROM dmh_done"));
				assertEquals(0, count(st, "SELECT COUNT(*) FROM dmh_tx"));
			} finally {
				dm.shutdown();
			}
		}
	}
}
