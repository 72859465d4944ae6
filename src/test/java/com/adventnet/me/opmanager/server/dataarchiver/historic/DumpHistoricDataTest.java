/*
 * Builds a three-row stats table and its DataArchiveHistoricTables entry, and turns the
 * DataRetentionFile setting on. It then calls dumpDataInCSVFile twice: once for 1000 to 3000 and
 * once for a range with no rows. The archive record is read as status|type|path, and the CSV
 * inside its zip is compared line by line. cleanUp drops the table and records, restores the
 * setting and deletes the files.
 */
package com.adventnet.me.opmanager.server.dataarchiver.historic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import java.util.stream.Stream;
import java.util.zip.ZipFile;
import org.junit.After;
import org.junit.Test;

/**
 * A range of a stats table is dumped to a CSV (start excluded, end included), zipped in the table's module/interval/date
 * folder and recorded as archived; an empty range leaves no file and no record.
 */
public class DumpHistoricDataTest {

	private static final File ROOT = new File(PureUtils.rootDir + "DataRetention");

	/**
	 * Read at class load, before any dump, so cleanUp deletes only the module folder when
	 * DataRetention already existed, or the whole folder otherwise.
	 */
	private static final boolean ROOT_WAS_THERE = ROOT.exists();

	/**
	 * The setting before the test. An empty list means no row existed; null means the test stopped
	 * before reading it, and then the setting is left alone.
	 */
	private List<String> settingBefore;

	@After
	public void cleanUp() throws Exception {
		sql("DROP TABLE IF EXISTS t3b_hist_stats", "DELETE FROM DataArchiveHistoricTables WHERE LOOKUPTABLENAME = 'T3BHourly'",
				"DELETE FROM DataArchiveHistoricFiles WHERE LOOKUPTABLENAME = 'T3BHourly'");
		// With no earlier row the inserted one is deleted; otherwise the old value is written
		// back, with single quotes doubled for SQL.
		if (settingBefore != null) {
			sql(settingBefore.isEmpty() ? "DELETE FROM SystemSettings WHERE PROPNAME = 'DataRetentionFile'"
					: "UPDATE SystemSettings SET PROPVAL = '" + settingBefore.get(0).replace("'", "''") + "' WHERE PROPNAME = 'DataRetentionFile'");
		}
		File dir = ROOT_WAS_THERE ? new File(ROOT, "t3bmodule") : ROOT;
		if (dir.exists()) {
			try (Stream<Path> s = Files.walk(dir.toPath())) {
				// Reverse order puts children before their folder, so each folder is already empty
				// when it is deleted.
				s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}

	@Test
	public void dumpsAndZipsARange() throws Exception {
		settingBefore = rows("SELECT PROPVAL FROM SystemSettings WHERE PROPNAME = 'DataRetentionFile'");
		// the archive is on when the system setting asks for it (read when the settings load)
		sql("INSERT INTO SystemSettings (PROPNAME, PROPVAL) VALUES ('DataRetentionFile', 'true') ON CONFLICT (PROPNAME) DO UPDATE SET PROPVAL = 'true'",
				"DROP TABLE IF EXISTS t3b_hist_stats", "CREATE TABLE t3b_hist_stats (POLLID BIGINT, TTIME BIGINT, VAL BIGINT)",
				"INSERT INTO t3b_hist_stats VALUES (1, 1000, 10), (1, 2000, 20), (1, 3000, 30)",
				"INSERT INTO DataArchiveHistoricTables (LOOKUPTABLENAME, MODULE, SUBMODULE, INTERVAL, COLUMNNAME, DATATYPE) VALUES ('T3BHourly', 't3bmodule', 'null', 'hourly', 'TTIME', 'TimeInMillis')");
		assertTrue(HistoricDataConstants.DUMP_HISTORIC_DATA);
		if (NmsUtil.relapi == null) {
			// the server's query API, as the start sets it
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}

		// Range 1000 to 3000: the row at 1000 is left out because the start is excluded, so 2000
		// and 3000 are dumped.
		new DumpHistoricData().dumpDataInCSVFile(new HistoricDataParams("T3BHourly", "t3b_hist_stats", "1000", "3000"));
		List<String> archived = rows("SELECT ARCHIVE_STATUS, ARCHIVE_TYPE, FILE_PATH FROM DataArchiveHistoricFiles WHERE LOOKUPTABLENAME = 'T3BHourly'");
		assertEquals(1, archived.size());
		String path = archived.get(0).split("\\|")[2];
		// Expects status 1 and type HOURLY, with the zip under DataRetention/t3bmodule/hourly.
		assertTrue(archived.get(0), archived.get(0).startsWith("1|HOURLY|") && path.startsWith(new File(ROOT, "t3bmodule" + File.separator + "hourly").getPath()));
		// Only the zip remains; the CSV of the same name beside it is gone after zipping.
		assertFalse(new File(path.replace(".zip", ".csv")).exists());
		try (ZipFile zip = new ZipFile(path)) {
			String csv = new String(zip.getInputStream(zip.entries().nextElement()).readAllBytes(), StandardCharsets.UTF_8);
			// The header has lower-case column names, and each data row has its values joined by
			// commas.
			assertEquals(List.of("pollid,ttime,val", "1,2000,20", "1,3000,30"), csv.lines().toList());
		}

		new DumpHistoricData().dumpDataInCSVFile(new HistoricDataParams("T3BHourly", "t3b_hist_stats", "5000", "6000"));
		// No row lies after 5000, so the count stays at the single record from the first dump.
		assertEquals(List.of("1"), rows("SELECT COUNT(*) FROM DataArchiveHistoricFiles WHERE LOOKUPTABLENAME = 'T3BHourly'"));
	}
}
