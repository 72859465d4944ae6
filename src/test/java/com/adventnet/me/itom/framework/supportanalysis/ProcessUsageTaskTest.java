/*
 * Checks two CSV files that ProcessUsageTask writes into logs/supportAnalysis. For
 * ActiveRunningQueries.csv, runWhileBlocked holds a table in ACCESS EXCLUSIVE mode on one
 * connection and sends a query on another, which then waits; the task runs while that query is
 * still pending. For DataCollectionRate.csv, the test first inserts rows for the protocol
 * t3health. folders and cleanUp create the output folder and delete only what the test created.
 * cleanUp also drops the table and the inserted rows.
 */
package com.adventnet.me.itom.framework.supportanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.sql;

import com.adventnet.db.api.RelationalAPI;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import testsupport.TestConf;

/**
 * The support snapshot lists the queries running on the database with their start and elapsed time, leaving out
 * those that touch the database's own catalogues (pg_...), and the data-collection rates of the last seven days.
 */
public class ProcessUsageTaskTest {

	/**
	 * Output folder the task writes to, under the tool's LOGS_DIR.
	 */
	private final File dir = new File(SupportAnalysisTool.LOGS_DIR, "supportAnalysis");
	private boolean madeLogs;

	@Before
	public void folders() throws Exception {
		TestConf.putDatabaseParams();
		// Recorded before mkdirs creates it, so cleanUp knows whether LOGS_DIR is the test's to
		// remove.
		madeLogs = !new File(SupportAnalysisTool.LOGS_DIR).exists();
		dir.mkdirs();
	}

	@After
	public void cleanUp() throws Exception {
		TestConf.removeAll();
		// Deletes the whole LOGS_DIR when the test created it, otherwise only supportAnalysis,
		// deepest paths first.
		try (Stream<java.nio.file.Path> s = Files.walk((madeLogs ? new File(SupportAnalysisTool.LOGS_DIR) : dir).toPath())) {
			s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		sql("DROP TABLE IF EXISTS t3_busy", "DELETE FROM DataCollectionRate WHERE PROTOCOL = 't3health'");
	}

	@Test
	public void listsTheRunningQueries() throws Exception {
		List<String> lines = runWhileBlocked("select count(ID) as t3_waiting from t3_busy");
		// The header comes first; the waiting query must appear as the last field after its start
		// time and elapsed time, and no listed line may mention pg_stat_activity.
		assertTrue(lines.toString(), lines.get(0).equalsIgnoreCase("starttime,totalelapsedtime_ms,query"));
		assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.endsWith(",select count(ID) as t3_waiting from t3_busy")));
		assertTrue(lines.toString(), lines.stream().noneMatch(l -> l.contains("pg_stat_activity")));
	}

	@Test
	public void quotesARunningQueryThatHoldsACommaAsOneField() throws Exception {
		List<String> lines = runWhileBlocked("select count(ID) as t3_rows, max(ID) as t3_last from t3_busy");
		// A query text that holds a comma must be written as one double-quoted CSV field.
		assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.endsWith(",\"select count(ID) as t3_rows, max(ID) as t3_last from t3_busy\"")));
	}

	/** Runs the task while the query waits on a locked table; the lines of ActiveRunningQueries.csv. */
	private List<String> runWhileBlocked(String query) throws Exception {
		// The table is recreated on each run so no rows or locks from an earlier run remain.
		sql("DROP TABLE IF EXISTS t3_busy", "CREATE TABLE t3_busy (ID INTEGER)");
		try (Connection locker = RelationalAPI.getInstance().getConnection(); Connection waiter = RelationalAPI.getInstance().getConnection()) {
			// With autocommit off, the lock below is held until the commit in the finally block.
			locker.setAutoCommit(false);
			try (Statement st = locker.createStatement()) {
				st.execute("LOCK TABLE t3_busy IN ACCESS EXCLUSIVE MODE");
			}
			Thread blocked = new Thread(() -> {
				try (Statement st = waiter.createStatement()) {
					st.executeQuery(query);
				} catch (Exception e) {
					// ends when the lock is released
				}
			});
			blocked.start();
			// Half a second lets the waiter send its query and block, so the task sees it still
			// running.
			Thread.sleep(500);
			try {
				new ProcessUsageTask().run();
			} finally {
				// Committing in finally releases the lock even if the task throws, so the waiting
				// query ends; join then waits at most 5 seconds.
				locker.commit();
				blocked.join(5000);
			}
		}
		return Files.readAllLines(new File(dir, "ActiveRunningQueries.csv").toPath());
	}

	@Test
	public void listsTheDataCollectionRatesOfTheLastSevenDays() throws Exception {
		sql("INSERT INTO DataCollectionRate (PROTOCOL, COLLECTIONTIME, EXPECTEDPOLLS, SUCCESSCOUNT, FAILURECOUNT, NOTPOLLEDCOUNT, ACTUALPOLLS)"
				+ " VALUES ('t3health', date_trunc('second', now()), 10, 7, 2, 1, 9), ('t3health', now() - interval '8 days', 20, 20, 0, 0, 20)");
		new ProcessUsageTask().run();

		List<String> lines = Files.readAllLines(new File(dir, "DataCollectionRate.csv").toPath());
		assertTrue(lines.toString(), lines.get(0).equalsIgnoreCase("protocol,collectiontime,expectedpolls,successcount,failurecount,notpolledcount,actualpolls"));
		List<String> mine = lines.stream().filter(l -> l.startsWith("t3health,")).collect(java.util.stream.Collectors.toList());
		assertEquals(1, mine.size());
		assertTrue(mine.get(0), mine.get(0).endsWith(",10,7,2,1,9"));
	}
}
