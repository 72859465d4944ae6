package com.adventnet.me.opmanager.adaptivethresholds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import com.zlabs.ml.timeseries.forecast.ForecastParameters;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import org.junit.After;
import org.junit.Test;

/**
 * With two weeks of hourly statistics, a poll without a model gets one trained: its ATDetails row and the caches get
 * the model id and forecast.
 */
public class ForecastTaskTest {

	private static final long POLL = 990871;

	private Path models;

	@After
	public void cleanUp() throws Exception {
		System.clearProperty("zlabs.ml.model.dir");
		sql("DELETE FROM MetaTable WHERE ARCHIVETABLENAME = 'sf5_at_hourly'", "DROP TABLE IF EXISTS sf5_at_hourly", "DELETE FROM ATDetails WHERE POLLID = " + POLL);
		if (models != null) {
			try (Stream<Path> s = Files.walk(models)) {
				s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}

	@Test
	public void trainsAModel() throws Exception {
		cleanUp();
		models = Files.createTempDirectory("sf5models");
		System.setProperty("zlabs.ml.model.dir", models.toString());
		long now = System.currentTimeMillis(), hour = 3600000L;
		sql("CREATE TABLE sf5_at_hourly (POLLID BIGINT, TTIME BIGINT, VAL DOUBLE PRECISION, INSTANCE VARCHAR(250))",
				"INSERT INTO MetaTable (LOOKUPTABLENAME, ARCHIVETABLENAME, FROMTIME, ENDTIME) VALUES ('STATSDATA_HOURLY', 'sf5_at_hourly', " + (now - 20 * 24 * hour) + ", -1)",
				"INSERT INTO sf5_at_hourly SELECT " + POLL + ", " + now + " - g * " + hour + ", 40 + (g % 24), '-1' FROM generate_series(2, 335) g",
				"INSERT INTO ATDetails (POLLID, INSTANCE, MODEL_ID) VALUES (" + POLL + ", '-1', '-2')");

		new ForecastTask(POLL, "-1", 0, "-2", new ForecastParameters().setWindow(14)).run();
		String[] row = rows("SELECT MODEL_ID, FORECAST_VALUE, LASTFORECAST_TIME FROM ATDetails WHERE POLLID = " + POLL).get(0).split("\\|");
		assertNotEquals("-2", row[0]);
		assertNotEquals("null", row[1]);
		assertTrue(Long.parseLong(row[2]) >= now);
		assertEquals(row[0], AdaptiveThresholdUtil.pdVsModel.get(POLL + "_-1"));
		assertEquals(row[1], AdaptiveThresholdUtil.pdVsForecastValues.get(POLL + "_-1").toString());
	}
}
