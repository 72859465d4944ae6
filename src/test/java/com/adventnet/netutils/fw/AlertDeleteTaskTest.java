/*
 * Checks AlertDeleteTask on the shared database: deleteAlerts trims SPMAlerts to the count
 * configured for its tool and keeps the latest rows. deleteHistory removes IP history older than
 * the retention period, logs no warning, and first writes the removed rows to a CSV file under
 * server.dir. The setup adds the tool and a count configuration only when they are missing and
 * remembers this, so the tear-down removes only what it added.
 */
package com.adventnet.netutils.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import com.adventnet.db.api.RelationalAPI;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Alert clean-up: a tool keeps only its configured number of alerts, the newest ones; IP history older than its
 * months (one by default) goes.
 */
public class AlertDeleteTaskTest {

	/**
	 * True only when this run inserted the tool row, so the tear-down never deletes a tool row it
	 * did not make.
	 */
	private boolean addedTool;
	private boolean addedConfig;

	/**
	 * Runs a query expected to return one row and returns that row's first column as a long.
	 */
	private static long query(Statement st, String sql) throws Exception {
		try (ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	@Before
	public void setUp() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Because of ON CONFLICT DO NOTHING, executeUpdate returns 0 when the tool already
			// exists, so addedTool records whether this run created it.
			addedTool = st.executeUpdate("INSERT INTO Tool (TOOL_ID, DISPLAY) VALUES ('SWITCH_PORT_MAPPER', 'Switch Port Mapper') ON CONFLICT DO NOTHING") == 1;
			addedConfig = query(st, "SELECT COUNT(*) FROM AlertCountConfig WHERE TOOL_ID = 'SWITCH_PORT_MAPPER'") == 0;
			if (addedConfig) {
				// This run's own configuration keeps two alerts; an existing configuration keeps
				// its own COUNT.
				st.execute("INSERT INTO AlertCountConfig (TOOL_ID, HISTORY_STATUS, COUNT, NUMBEROFLINES, MAINTAIN_NUMBER_OF_FILE, PERSIST_LINE_NUMBER) VALUES ('SWITCH_PORT_MAPPER', 0, 2, 100, 1, 0)");
			}
			// Five alerts with IFINDEX 0 to 4, inserted in order, so the higher indexes are the
			// newest.
			for (int i = 0; i < 5; i++) {
				st.execute("INSERT INTO SPMAlerts (IFINDEX, DESCRIPTION_I18NKEY) VALUES (" + i + ", 'alert-delete-test')");
			}
		}
	}

	@After
	public void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM SPMAlerts WHERE DESCRIPTION_I18NKEY = 'alert-delete-test'");
			st.execute("DELETE FROM IPHistory WHERE IPADDRESS IN ('127.0.99.1', '127.0.99.2')");
			if (addedConfig) {
				st.execute("DELETE FROM AlertCountConfig WHERE TOOL_ID = 'SWITCH_PORT_MAPPER'");
			}
			if (addedTool) {
				st.execute("DELETE FROM Tool WHERE TOOL_ID = 'SWITCH_PORT_MAPPER'");
			}
		}
	}

	@Test
	public void onlyTheNewestConfiguredCountOfAlertsStays() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// The configured count is read rather than assumed, since a pre-existing configuration
			// may differ from 2.
			long kept = query(st, "SELECT COUNT FROM AlertCountConfig WHERE TOOL_ID = 'SWITCH_PORT_MAPPER'");
			new AlertDeleteTask().deleteAlerts();
			// This counts the whole table, so any other SPM alerts also fall under the limit.
			assertEquals(kept, query(st, "SELECT COUNT(*) FROM SPMAlerts"));
			// Only the newest alerts survive: with kept at 2, min(2, 5) = 2 and the filter is
			// IFINDEX >= 3, so rows 3 and 4 must remain.
			assertEquals(Math.min(kept, 5), query(st, "SELECT COUNT(*) FROM SPMAlerts WHERE DESCRIPTION_I18NKEY = 'alert-delete-test' AND IFINDEX >= " + (5 - Math.min(kept, 5))));
		}
	}

	@Test
	public void ipHistoryOlderThanAMonthGoesWithoutError() throws Exception {
		sql("INSERT INTO IPHistory (IPADDRESS, LASTUPDATETIME) VALUES ('127.0.99.1', NOW() - INTERVAL '3 months'), ('127.0.99.2', NOW())");
		List<String> warnings = new ArrayList<>();
		// Collects log records of WARNING level or above, together with any thrown exception, so
		// the test can require that the clean-up logged none.
		Handler handler = new Handler() {
			public void publish(LogRecord r) {
				if (r.getLevel().intValue() >= Level.WARNING.intValue()) {
					warnings.add(r.getMessage() + " " + r.getThrown());
				}
			}
			public void flush() {
			}
			public void close() {
			}
		};
		Logger log = Logger.getLogger(AlertDeleteTask.class.getName());
		log.addHandler(handler);
		try {
			new AlertDeleteTask().deleteHistory();
		} finally {
			// The handler is removed in finally so it does not stay on the shared logger after
			// this test.
			log.removeHandler(handler);
		}
		assertEquals(List.of(), warnings);
		assertEquals(List.of("127.0.99.2"), rows("SELECT IPADDRESS FROM IPHistory WHERE IPADDRESS IN ('127.0.99.1', '127.0.99.2')"));
	}

	@Test
	public void ipHistoryOlderThanAMonthIsSavedToCsvBeforeItGoes() throws Exception {
		sql("INSERT INTO IPHistory (IPADDRESS, LASTUPDATETIME) VALUES ('127.0.99.1', NOW() - INTERVAL '3 months')");
		String home = System.getProperty("server.dir");
		File dir = Files.createTempDirectory("alert_delete").toFile();
		// Points server.dir at a temporary directory so the CSV lands where the test can find it;
		// the previous value, or its absence, is restored in finally.
		System.setProperty("server.dir", dir.getPath());
		try {
			new AlertDeleteTask().deleteHistory();
		} finally {
			if (home == null) {
				System.clearProperty("server.dir");
			} else {
				System.setProperty("server.dir", home);
			}
		}
		// The saved rows go to OpUtilsAudit/IPHistory/IPHistory0.csv under server.dir, and the
		// file must include the deleted address.
		File csv = new File(dir, "OpUtilsAudit/IPHistory/IPHistory0.csv");
		assertTrue(csv.exists() && new String(Files.readAllBytes(csv.toPath())).contains("127.0.99.1"));
	}
}
