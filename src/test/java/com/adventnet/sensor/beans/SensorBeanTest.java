package com.adventnet.sensor.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;

/** The sensor registry holds sensors by id; a sensor's type codes list what it runs (0 NFG, 1 DPI, 2 speed test, -2 none). */
public class SensorBeanTest {

	@After
	public void cleanUp() {
		SensorBean.removeSensor(8201L);
	}

	@Test
	public void registersSensorsWithTheirTypeCodes() {
		SensorBean sensor = new SensorBean();
		sensor.setSensorDetails(8201, "uid-8201", "branch-sensor", "127.0.0.1", 12300, 1700000000000L, true, false, true);
		SensorBean.addSensor(sensor);
		assertSame(sensor, SensorBean.getSensor(8201));
		assertEquals("1,2", sensor.getSensorType());

		sensor.setSensorDetails(8201, "uid-8201", "branch-sensor", "127.0.0.1", 12300, 1700000000000L, false, false, false);
		assertEquals("-2", sensor.getSensorType());

		SensorBean.removeSensor(8201L);
		assertNull(SensorBean.getSensor(8201));
	}
}
