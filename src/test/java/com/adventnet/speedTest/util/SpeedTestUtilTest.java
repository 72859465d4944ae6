/*
 * Tests speed test sensor handling against the test database through the SpeedTestUtil singleton.
 * One test makes sensor 9011 a speed test sensor, then turns it off and on again, and checks its
 * SPEED_TEST_SENSOR row, its meta row and its data table after each call. The other test sends an
 * on-demand result through a proxied request under a German default locale and reads back the
 * stored latency. The singleton's onDemandResults map is shared state, so that test removes its
 * key both before and after the call.
 */
package com.adventnet.speedTest.util;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import com.adventnet.sensor.beans.SensorBean;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import org.junit.After;
import org.junit.Test;

/**
 * A sensor that becomes a speed test sensor gets its sensor row, its data table and the table's meta row; when it stops
 * being one, the row is disabled (state 2), and enabled again when it comes back.
 */
public class SpeedTestUtilTest {

	@After
	public void cleanUp() throws Exception {
		// Drops the data table first, then the meta row and then the sensor row. This runs after
		// every test and again at the start of the first test.
		sql("DROP TABLE IF EXISTS SPEEDTEST_DATA_9011", "DELETE FROM SpeedTest_MetaTable WHERE SENSOR_ID = 9011", "DELETE FROM SPEED_TEST_SENSOR WHERE SENSOR_ID = 9011");
	}

	@Test
	public void addsAndDisablesTheSensor() throws Exception {
		// Called up front as well, so rows that an earlier run left for sensor 9011 cannot affect
		// the asserts below.
		cleanUp();
		SensorBean.addSensor(new SensorBean(9011L, "127.0.0.1", "t3b-spd"));
		// Going from "0" to "0,2" makes the sensor a speed test sensor. Its row starts enabled
		// (state 0) with the sensor's display name and an interval of 5, and its data table is
		// created empty.
		SpeedTestUtil.getInstance().addSpeedTestSensor(9011L, "0", "0,2");
		assertEquals(List.of("0|t3b-spd|5"), rows("SELECT STATE, DISPLAY_NAME, TIME_INTERVAL FROM SPEED_TEST_SENSOR WHERE SENSOR_ID = 9011"));
		assertEquals(List.of("speedtest_data_9011"), rows("SELECT LOWER(LOOKUP_TABLENAME) FROM SpeedTest_MetaTable WHERE SENSOR_ID = 9011"));
		assertEquals(List.of("0"), rows("SELECT COUNT(*) FROM SPEEDTEST_DATA_9011"));

		// The reverse change keeps the row but sets it to state 2; going back to "2" sets it to 0
		// again.
		SpeedTestUtil.getInstance().addSpeedTestSensor(9011L, "0,2", "0");
		assertEquals(List.of("2"), rows("SELECT STATE FROM SPEED_TEST_SENSOR WHERE SENSOR_ID = 9011"));
		SpeedTestUtil.getInstance().addSpeedTestSensor(9011L, "0", "2");
		assertEquals(List.of("0"), rows("SELECT STATE FROM SPEED_TEST_SENSOR WHERE SENSOR_ID = 9011"));
	}

	@Test
	public void anOnDemandResultIsKeptUnderACommaDecimalLocale() {
		Map<String, String> params = Map.of("DOWNLOAD_BPS", "2000", "UPLOAD_BPS", "1000", "DOWNLOAD_BYTES", "5000", "UPLOAD_BYTES", "3000",
				"ISP", "isp", "LATENCY", "12.345", "JITTER", "1.5", "COLLECTION_TIME", "1700000000000");
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletRequest.class },
				(p, m, a) -> "getParameter".equals(m.getName()) ? params.get(a[0]) : "getHeader".equals(m.getName()) ? "9012" : null);
		Locale old = Locale.getDefault();
		// Under the GERMANY locale, a number written with the default locale would use a comma.
		// The assert shows that latency 12.345 is still stored as the float 12.35.
		Locale.setDefault(Locale.GERMANY);
		try {
			SpeedTestUtil.getInstance().onDemandResults.remove("9012");
			SpeedTestUtil.getInstance().addDataInMemory(req);
		} finally {
			Locale.setDefault(old);
		}
		assertEquals(12.35f, ((HashMap) SpeedTestUtil.getInstance().onDemandResults.remove("9012")).get("latency"));
	}
}
