/*
 * Drives the SensorUtil singleton's addNewSensor and enableOnDemandSpeedtest against the test
 * database. It checks rows through TestDb and registration through SensorBean. Cleanup undoes both
 * sides, in-memory sensors and IP sets as well as rows in three tables, so each test starts from
 * the same state.
 */
package com.adventnet.sensor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import com.adventnet.sensor.beans.SensorBean;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/**
 * A new flow-generator sensor is stored enabled with its generator row and registered; a DPI sensor beyond the
 * licensed DPI count is refused and nothing is stored.
 */
public class SensorUtilTest {

	@After
	public void cleanUp() throws Exception {
		SensorBean.removeSensor(8601L);
		SensorBean.removeSensor(8602L);
		SensorUtil.sensorIPs.remove("127.0.0.1");
		SensorUtil.nfgIPs.remove("127.0.0.1");
		sql("DELETE FROM NetFlow_Generator WHERE SENSOR_ID IN (8601, 8602)", "DELETE FROM NetFlow_Sensor WHERE SENSOR_ID IN (8601, 8602)",
				"DELETE FROM SPEED_TEST_SENSOR WHERE SENSOR_ID IN (8603, 8604)");
	}

	@Test
	public void addsGeneratorSensorsAndRefusesUnlicensedDpi() throws Exception {
		long now = System.currentTimeMillis();
		// Type "0" is the flow generator; true means the sensor was both stored and registered.
		assertTrue(SensorUtil.getInstance().addNewSensor(8601, "127.0.0.1", "branch-nfg", "uid-8601", "0", 12300, now, "Linux"));

		// Name, type, IP and OS are kept as passed, and STATE 0 matches the enabled state named in
		// the class comment.
		assertEquals(List.of("branch-nfg|0|127.0.0.1|0|Linux"), rows("SELECT SENSOR_NAME, SENSOR_TYPE, SENSOR_IP, STATE, SENSOR_OS FROM NetFlow_Sensor WHERE SENSOR_ID = 8601"));
		// The generator row also gets a display name copied from the sensor name, and a flow count
		// of 2000 that no argument supplied.
		assertEquals(List.of("0|branch-nfg|2000"), rows("SELECT STATE, DISPLAY_NAME, FLOW_COUNT FROM NetFlow_Generator WHERE SENSOR_ID = 8601"));
		assertEquals("0", SensorBean.getSensor(8601).getSensorType());

		// Type "1" is DPI, which is refused here; the empty result below shows the refusal happens
		// before any row is written.
		assertFalse(SensorUtil.getInstance().addNewSensor(8602, "127.0.0.2", "branch-dpi", "uid-8602", "1", 12300, now, "Linux"));
		assertEquals(List.of(), rows("SELECT SENSOR_ID FROM NetFlow_Sensor WHERE SENSOR_ID = 8602"));
	}

	@Test
	public void aSensorThatCannotBeStoredIsNotReportedAdded() throws Exception {
		long now = System.currentTimeMillis();
		assertTrue(SensorUtil.getInstance().addNewSensor(8601, "127.0.0.1", "branch-nfg", "uid-8601", "0", 12300, now, "Linux"));
		// A second add with the same id 8601 returns false instead of throwing, and the sensor is
		// not reported as added.
		assertFalse(SensorUtil.getInstance().addNewSensor(8601, "127.0.0.1", "branch-nfg", "uid-8601", "0", 12300, now, "Linux"));
	}

	@Test
	public void onDemandSpeedTestIsSwitchedForTheGivenSensorOnly() throws Exception {
		sql("INSERT INTO SPEED_TEST_SENSOR (SENSOR_ID, ENABLE_ONDEMAND) VALUES (8603, FALSE), (8604, FALSE)");
		SensorUtil.getInstance().enableOnDemandSpeedtest("8603", true);
		// rows() renders the boolean column as t or f; 8604 staying f shows the switch is keyed by
		// SENSOR_ID.
		assertEquals(List.of("8603|t", "8604|f"), rows("SELECT SENSOR_ID, ENABLE_ONDEMAND FROM SPEED_TEST_SENSOR WHERE SENSOR_ID IN (8603, 8604) ORDER BY SENSOR_ID"));
	}
}
