package com.adventnet.me.opmanager.aiops.anomaly.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.aiops.anomaly.constants.AnomalyConstant;
import com.adventnet.me.opmanager.server.dynamictables.AnomalyDynamicTableHandler;
import com.adventnet.mfw.StartupSettings;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;

import org.junit.Test;

/**
 * At the start's hourly anomaly run, a device with polled values and no model gets one trained on the 15-minute
 * averages of its values: the scheduler queues it and sets the run's time, the queue is drained and the device's
 * model, with its monitor order (POLLID_INSTANCE), is stored in DeviceToModel and cached; the next run checks the
 * slots polled since and stores a spike as an anomaly.
 */
public class AnomalyQueueProcessorTest {

	@Test
	public void polledDeviceGetsAModelStored() throws Exception {
		System.setProperty("zlabs.ml.model.dir", Files.createTempDirectory("anomalymodels").toString());
		long slot = AnomalyConstant.lastNMinInterval * 60000L;
		long now = System.currentTimeMillis();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM DeviceToModel WHERE MONAME = 'anomaly-test-device'");
			st.execute("DELETE FROM PolledData WHERE ID = 990471");
			st.execute("INSERT INTO PolledData (ID, NAME, AGENT, INSTANCE) VALUES (990471, 'cpu', 'anomaly-test-device', 'cpu')");
			for (int i = 0; i < 12; i++) {
				long t = now - now % slot - (i + 1) * slot + 60000;
				String table = table(t);
				st.execute("CREATE TABLE IF NOT EXISTS " + table + " (POLLID BIGINT NOT NULL, TTIME BIGINT NOT NULL, INSTANCE VARCHAR(250), VAL DOUBLE PRECISION)");
				st.execute("DELETE FROM " + table + " WHERE POLLID = 990471 AND TTIME = " + t);
				st.execute("INSERT INTO " + table + " (POLLID, TTIME, INSTANCE, VAL) VALUES (990471, " + t + ", 'cpu', " + (20 + i % 3) + ")");
			}
		}

		String[] line = StartupSettings.get("task").stream().filter(t -> t[2].equals(AnomalyScheduler.class.getName())).findFirst().orElse(null);
		assertNotNull("the start runs the anomaly detection", line);
		((Runnable) Class.forName(line[2]).getDeclaredConstructor().newInstance()).run();

		assertTrue(AnomalyQueueProcessor.currentTime >= now);
		assertTrue(AnomalyQueueProcessor.anomalyQueue.isEmpty());
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT MODEL_ID, PD_ORDER, CREATED_TIME FROM DeviceToModel WHERE MONAME = 'anomaly-test-device'")) {
			assertTrue(rs.next());
			assertNotNull(rs.getString(1));
			assertEquals("[\"990471_cpu\"]", rs.getString(2));
			assertEquals(AnomalyQueueProcessor.currentTime, rs.getLong(3));
		}
		assertNotNull(AnomalyConstant.deviceVsModel.get("anomaly-test-device"));

		// a later run checks the slots since the model's last update: a spike in the newest is stored as an anomaly
		long newest = now - now % slot - slot;
		AnomalyConstant.deviceVsModel.get("anomaly-test-device").setLastUpdatedTime(newest - slot);
		String anomalies = AnomalyDynamicTableHandler.getInstance().getCurrentAnomalyTable();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM " + anomalies + " WHERE METRIC_ID = '990471'");
			st.execute("INSERT INTO " + table(newest) + " (POLLID, TTIME, INSTANCE, VAL) VALUES (990471, " + (newest + 120000) + ", 'cpu', 500)");
		}
		((Runnable) Class.forName(line[2]).getDeclaredConstructor().newInstance()).run();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT INSTANCE, ANOMALY_TIME, RESOURCE_TREND FROM " + anomalies + " WHERE METRIC_ID = '990471'")) {
			assertTrue(rs.next());
			assertEquals("cpu", rs.getString(1));
			assertEquals(newest, rs.getLong(2));
		}
	}

	private static String table(long t) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(t);
		return "STATSDATA" + (day.get(Calendar.MONTH) + 1) + "_" + day.get(Calendar.DAY_OF_MONTH) + "_" + day.get(Calendar.YEAR);
	}
}
