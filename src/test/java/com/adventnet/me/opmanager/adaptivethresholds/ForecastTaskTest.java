/*
 * Builds its own hourly statistics table registered in MetaTable, an untrained ATDetails row and
 * an enabled perfgroup. It then finds the forecast task among the start's task lines, runs it
 * once, and checks the stored model, the forecast and the caches. server.home points at a
 * temporary folder during the run. cleanUp restores it, drops the table and rows, and deletes the
 * folder.
 */
package com.adventnet.me.opmanager.adaptivethresholds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import com.adventnet.mfw.StartupSettings;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import org.junit.After;
import org.junit.Test;

/**
 * With two weeks of hourly statistics, a poll without a model gets one trained by the start's hourly forecast task
 * (while adaptive thresholds are on for a perfgroup): its ATDetails row and the caches get the model id and forecast.
 */
public class ForecastTaskTest {

	/**
	 * Poll id used in every inserted row; the caches key it with instance -1, as 990871_-1.
	 */
	private static final long POLL = 990871;

	private Path models;

	private String home;

	@After
	public void cleanUp() throws Exception {
		System.clearProperty("zlabs.ml.model.dir");
		if (home != null) {
			System.setProperty("server.home", home);
		}
		sql("DELETE FROM MetaTable WHERE ARCHIVETABLENAME = 'sf5_at_hourly'", "DROP TABLE IF EXISTS sf5_at_hourly", "DELETE FROM ATDetails WHERE POLLID = " + POLL,
				"DELETE FROM ATGlobalDeviation WHERE NAME = 'sf5-perfgroup'");
		if (models != null) {
			try (Stream<Path> s = Files.walk(models)) {
				s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}

	@Test
	public void trainsAModel() throws Exception {
		cleanUp();
		// the task keeps the models in the server home's MLModels folder
		models = Files.createTempDirectory("sf5home");
		// The previous server.home is saved so cleanUp can put it back.
		home = System.getProperty("server.home");
		System.setProperty("server.home", models.toString());
		long now = System.currentTimeMillis(), hour = 3600000L;
		// generate_series 2 to 335 gives 334 hourly values ending two hours ago, just under two
		// weeks. Each value is 40 plus g modulo 24, so g = 25 gives 41.
		sql("CREATE TABLE sf5_at_hourly (POLLID BIGINT, TTIME BIGINT, VAL DOUBLE PRECISION, INSTANCE VARCHAR(250))",
				"INSERT INTO MetaTable (LOOKUPTABLENAME, ARCHIVETABLENAME, FROMTIME, ENDTIME) VALUES ('STATSDATA_HOURLY', 'sf5_at_hourly', " + (now - 20 * 24 * hour) + ", -1)",
				"INSERT INTO sf5_at_hourly SELECT " + POLL + ", " + now + " - g * " + hour + ", 40 + (g % 24), '-1' FROM generate_series(2, 335) g",
				"INSERT INTO ATDetails (POLLID, INSTANCE, MODEL_ID, LASTFORECAST_TIME) VALUES (" + POLL + ", '-1', '-2', -1)",
				"INSERT INTO ATGlobalDeviation (NAME, IS_AT_ENABLED) VALUES ('sf5-perfgroup', true)");

		// The task is found by its class in the third field of the start's task lines, so the test
		// runs what the start would schedule.
		String[] line = StartupSettings.get("task").stream().filter(t -> t[2].equals(ForecastScheduler.class.getName())).findFirst().orElse(null);
		assertNotNull("the start runs the forecast", line);
		// The second field is the interval in seconds, 3600 being an hour.
		assertEquals("3600", line[1]);
		((Runnable) Class.forName(line[2]).getDeclaredConstructor().newInstance()).run();
		// rows joins columns with |, so the split yields model id, forecast value and last
		// forecast time in that order.
		String[] row = rows("SELECT MODEL_ID, FORECAST_VALUE, LASTFORECAST_TIME FROM ATDetails WHERE POLLID = " + POLL).get(0).split("\\|");
		assertNotEquals("-2", row[0]);
		assertNotEquals("null", row[1]);
		// now was taken before the inserts, so a time at or after it shows this run set the
		// forecast.
		assertTrue(Long.parseLong(row[2]) >= now);
		// Both caches must match the stored ATDetails values under the poll_instance key.
		assertEquals(row[0], AdaptiveThresholdUtil.pdVsModel.get(POLL + "_-1"));
		assertEquals(row[1], AdaptiveThresholdUtil.pdVsForecastValues.get(POLL + "_-1").toString());
	}
}
