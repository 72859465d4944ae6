/*
 * Checks that DynamicTableHandler names the current table of a lookup table once and picks tables
 * by time range from MetaTable rows. The test first resets its MetaTable row and lookup table, so
 * it can rerun on the same database. It then asks HardwareDataArchiverUtil for the current table
 * and registers a fresh TableParams to see the same name come back.
 */
package com.adventnet.me.opmanager.server.dynamictables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.adventnet.db.api.RelationalAPI;
import com.calvodex.opmanager.hardwaremonitoring.hardware.HardwareDataArchiverUtil;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import org.junit.Test;

/**
 * The hardware statistics register their archive family: the open table of MetaTable is made
 * once from the lookup table, and a period finds only the tables whose span meets it.
 */
public class DynamicTableHandlerTest {

	@Test
	public void currentTableIsMadeOnceAndPeriodsFindTheirTables() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM MetaTable WHERE LOOKUPTABLENAME = 'HwTestStats'");
			st.execute("DROP TABLE IF EXISTS HwTestStats CASCADE");
			st.execute("CREATE TABLE HwTestStats (POLLID BIGINT, TTIME BIGINT, VAL DOUBLE PRECISION)");
			// The archive row spans 1000 to 2000, so the query for 1500 to 1800 falls inside it,
			// while the one for 2000 to 3000 meets it only at its end and must find nothing.
			st.execute("INSERT INTO MetaTable (LOOKUPTABLENAME, ARCHIVETABLENAME, FROMTIME, ENDTIME) VALUES ('HwTestStats', 'HwTestStats_old', 1000, 2000)");

			String current = HardwareDataArchiverUtil.getCurrentTable("HwTestStats");
			assertNotNull(current);
			// Writing a row shows the named current table exists and takes the lookup table's
			// three columns.
			st.execute("INSERT INTO " + current + " VALUES (1, 5, 2.5)");
			TableParams again = new TableParams("HwTestStats");
			DynamicTableHandler.getInstance().register(again);
			assertEquals(current, again.currentTable);

			long now = System.currentTimeMillis();
			// A range around the present time must find only the current table, not the archive
			// row.
			assertEquals(List.of(current.toLowerCase()), lower(DynamicTableHandler.getInstance().getTables("HwTestStats", now - 1000, now + 1000)));
			assertEquals(List.of("hwteststats_old"), lower(DynamicTableHandler.getInstance().getTables("HwTestStats", 1500, 1800)));
			assertEquals(List.of(), DynamicTableHandler.getInstance().getTables("HwTestStats", 2000, 3000));
		}
	}

	/**
	 * Lowercases each element's text so names compare regardless of case; Stream.toList gives a
	 * list that equals List.of with the same elements.
	 */
	private static List<String> lower(List<?> l) {
		return l.stream().map(o -> o.toString().toLowerCase()).toList();
	}
}
