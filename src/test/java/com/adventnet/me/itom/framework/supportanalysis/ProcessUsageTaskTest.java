package com.adventnet.me.itom.framework.supportanalysis;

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
 * those that touch the database's own catalogues (pg_...).
 */
public class ProcessUsageTaskTest {

	private final File dir = new File(SupportAnalysisTool.LOGS_DIR, "supportAnalysis");
	private boolean madeLogs;

	@Before
	public void folders() throws Exception {
		TestConf.putDatabaseParams();
		madeLogs = !new File(SupportAnalysisTool.LOGS_DIR).exists();
		dir.mkdirs();
	}

	@After
	public void cleanUp() throws Exception {
		TestConf.removeAll();
		try (Stream<java.nio.file.Path> s = Files.walk((madeLogs ? new File(SupportAnalysisTool.LOGS_DIR) : dir).toPath())) {
			s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		sql("DROP TABLE IF EXISTS t3_busy");
	}

	@Test
	public void listsTheRunningQueries() throws Exception {
		sql("DROP TABLE IF EXISTS t3_busy", "CREATE TABLE t3_busy (ID INTEGER)");
		try (Connection locker = RelationalAPI.getInstance().getConnection(); Connection waiter = RelationalAPI.getInstance().getConnection()) {
			locker.setAutoCommit(false);
			try (Statement st = locker.createStatement()) {
				st.execute("LOCK TABLE t3_busy IN ACCESS EXCLUSIVE MODE");
			}
			Thread blocked = new Thread(() -> {
				try (Statement st = waiter.createStatement()) {
					st.executeQuery("select count(ID) as t3_waiting from t3_busy");
				} catch (Exception e) {
					// ends when the lock is released
				}
			});
			blocked.start();
			Thread.sleep(500);
			try {
				new ProcessUsageTask().run();
			} finally {
				locker.commit();
				blocked.join(5000);
			}
		}

		List<String> lines = Files.readAllLines(new File(dir, "ActiveRunningQueries.csv").toPath());
		assertTrue(lines.toString(), lines.get(0).equalsIgnoreCase("starttime,totalelapsedtime_ms,query"));
		assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.endsWith(",select count(ID) as t3_waiting from t3_busy")));
		assertTrue(lines.toString(), lines.stream().noneMatch(l -> l.contains("pg_stat_activity")));
	}
}
