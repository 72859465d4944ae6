/*
 * Builds a four-row stats table, its DataArchiveHistoricTables entry for module Stats, and a
 * MetaTable row mapping the lookup name to that table. It then runs a HistoricDataSync thread for
 * one hourly period and waits for it. The checks cover the in-progress flag, the archive record
 * and the CSV in its zip. cleanUp drops the table, removes the rows from the three tables,
 * restores DataRetentionFile and deletes the files.
 */
package com.adventnet.me.opmanager.server.dataarchiver.historic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Test;

/**
 * A manual historic-data sync of the stats module: for each hourly period asked for, the archive
 * table that the period falls in (MetaTable) is dumped with the module's rule (TTIME after the start,
 * up to the end) into a zipped CSV; then no sync is in progress.
 */
public class HistoricDataSyncTest {

	private static final File ROOT = new File(PureUtils.rootDir + "DataRetention");
	/**
	 * Read at class load, so cleanUp deletes only the Stats folder when DataRetention existed
	 * before, or the whole folder when the test created it.
	 */
	private static final boolean ROOT_WAS_THERE = ROOT.exists();
	private List<String> settingBefore;

	@After
	public void cleanUp() throws Exception {
		sql("DROP TABLE IF EXISTS t7b_hist_stats", "DELETE FROM DataArchiveHistoricTables WHERE LOOKUPTABLENAME = 'T7BHourly'",
				"DELETE FROM DataArchiveHistoricFiles WHERE LOOKUPTABLENAME = 'T7BHourly'", "DELETE FROM MetaTable WHERE LOOKUPTABLENAME = 'T7BHourly'");
		if (settingBefore != null) {
			sql(settingBefore.isEmpty() ? "DELETE FROM SystemSettings WHERE PROPNAME = 'DataRetentionFile'"
					: "UPDATE SystemSettings SET PROPVAL = '" + settingBefore.get(0).replace("'", "''") + "' WHERE PROPNAME = 'DataRetentionFile'");
		}
		File dir = ROOT_WAS_THERE ? new File(ROOT, "Stats") : ROOT;
		if (dir.exists()) {
			try (Stream<Path> s = Files.walk(dir.toPath())) {
				s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}

	@Test
	public void statsPeriodIsDumpedFromItsArchiveTable() throws Exception {
		settingBefore = rows("SELECT PROPVAL FROM SystemSettings WHERE PROPNAME = 'DataRetentionFile'");
		// The one period asked for, 1000 to 3000, lies after the MetaTable row's FROMTIME of 0.
		sql("INSERT INTO SystemSettings (PROPNAME, PROPVAL) VALUES ('DataRetentionFile', 'true') ON CONFLICT (PROPNAME) DO UPDATE SET PROPVAL = 'true'",
				"DROP TABLE IF EXISTS t7b_hist_stats", "CREATE TABLE t7b_hist_stats (POLLID BIGINT, TTIME BIGINT, VAL BIGINT)",
				"INSERT INTO t7b_hist_stats VALUES (1, 1000, 10), (1, 2000, 20), (1, 3000, 30), (1, 4000, 40)",
				"INSERT INTO DataArchiveHistoricTables (LOOKUPTABLENAME, MODULE, SUBMODULE, INTERVAL, COLUMNNAME, DATATYPE) VALUES ('T7BHourly', 'Stats', 'null', 'HY', 'TTIME', 'TimeInMillis')",
				"INSERT INTO MetaTable (LOOKUPTABLENAME, ARCHIVETABLENAME, FROMTIME, ENDTIME) VALUES ('T7BHourly', 't7b_hist_stats', 0, -1)");
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}

		// The modules to sync, and for each a map from interval name to a list of {start, end}
		// pairs; here a single HOURLY period.
		HistoricDataSync sync = new HistoricDataSync(new String[] {"Stats"}, Map.of("Stats", Map.of("HOURLY", List.of(new long[] {1000, 3000}))));
		sync.start();
		// Waits at most 60,000 ms; join returns after that even if the thread is still running.
		sync.join(60000);

		assertFalse(HistoricDataSync.isSyncInProgress());
		List<String> archived = rows("SELECT ARCHIVE_STATUS, ARCHIVE_TYPE, FILE_PATH FROM DataArchiveHistoricFiles WHERE LOOKUPTABLENAME = 'T7BHourly'");
		assertEquals(1, archived.size());
		try (ZipFile zip = new ZipFile(archived.get(0).split("\\|")[2])) {
			String csv = new String(zip.getInputStream(zip.entries().nextElement()).readAllBytes(), StandardCharsets.UTF_8);
			// 1000 is not after the start and 4000 is past the end, which leaves 2000 and 3000.
			assertEquals(List.of("pollid,ttime,val", "1,2000,20", "1,3000,30"), csv.lines().toList());
		}
	}
}
