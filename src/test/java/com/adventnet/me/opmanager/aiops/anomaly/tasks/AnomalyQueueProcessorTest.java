package com.adventnet.me.opmanager.aiops.anomaly.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.aiops.anomaly.constants.AnomalyConstant;
import com.adventnet.me.opmanager.aiops.anomaly.model.DeviceData;
import com.adventnet.mfw.StartupSettings;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * At the start's hourly run, a queued device without a model gets one trained on its data: the queue is drained and the
 * device's model, with its monitor order, is stored in DeviceToModel and cached.
 */
public class AnomalyQueueProcessorTest {

	@Test
	public void newDeviceGetsAModelStored() throws Exception {
		System.setProperty("zlabs.ml.model.dir", Files.createTempDirectory("anomalymodels").toString());
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM DeviceToModel WHERE MONAME = 'anomaly-test-device'");
		}
		DeviceData device = new DeviceData("anomaly-test-device");
		JSONArray order = new JSONArray().put("101_cpu").put("102_mem");
		device.setPdOrder(order);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < 12; i++) {
			rows.add(new JSONObject().put("101_cpu", 20 + i % 3).put("102_mem", 60 + i % 2).toString());
		}
		device.setData(rows);
		AnomalyQueueProcessor.currentTime = 1700000000000L;
		AnomalyQueueProcessor.anomalyQueue.add(device);

		String[] line = StartupSettings.get("task").stream().filter(t -> t[2].equals(AnomalyQueueProcessor.class.getName())).findFirst().orElse(null);
		assertNotNull("the start runs the anomaly detection", line);
		((Runnable) Class.forName(line[2]).getDeclaredConstructor().newInstance()).run();

		assertTrue(AnomalyQueueProcessor.anomalyQueue.isEmpty());
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT MODEL_ID, PD_ORDER, CREATED_TIME FROM DeviceToModel WHERE MONAME = 'anomaly-test-device'")) {
			assertTrue(rs.next());
			assertNotNull(rs.getString(1));
			assertEquals(order.toString(), rs.getString(2));
			assertEquals(1700000000000L, rs.getLong(3));
		}
		assertNotNull(AnomalyConstant.deviceVsModel.get("anomaly-test-device"));
	}
}
