package com.adventnet.me.opmanager.server;

import static org.junit.Assert.assertEquals;

import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertActionInformer;
import com.adventnet.nms.util.NmsUtil;

import java.util.List;

import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

/**
 * A deleted alarm leaves the users' web alarm lists (those of other alarms stay), and with
 * IGNORE_ADVREP_LIMIT on, each alarm change the observer sees is recorded for the advanced reports.
 */
public class OpManagerAlertObserverTest {

	@After
	public void cleanUp() throws Exception {
		NmsUtil.setParameter("IGNORE_ADVREP_LIMIT", null);
		TestDb.sql("DELETE FROM WebAlarms WHERE ENTITY LIKE 'oaoTest%'", "DELETE FROM AlertRecord WHERE ENTITY LIKE 'oaoTest%'");
	}

	@Test
	public void deletedAlarmLeavesTheWebAlarmsAndIsRecorded() throws Exception {
		TestDb.sql("DELETE FROM WebAlarms WHERE ENTITY LIKE 'oaoTest%'", "DELETE FROM AlertRecord WHERE ENTITY LIKE 'oaoTest%'",
				"INSERT INTO WebAlarms (ENTITY, USERID) VALUES ('oaoTest_down', '1'), ('oaoTest_down', '2'), ('oaoTest_other', '1')");
		NmsUtil.setParameter("IGNORE_ADVREP_LIMIT", "true");
		Alert alert = new Alert();
		alert.setEntity("oaoTest_down");
		alert.setSource("router-7");
		alert.setCategory("Router");
		alert.setSeverity(1);
		alert.setPreviousSeverity(5);
		alert.setMessage("router-7 is down");
		alert.setModTime(1000L);
		alert.setUserProperty("ALARMCODE", "DEVICE_DOWN");

		new OpManagerAlertObserver().listenAlert(new AlertActionInformer(AlertActionInformer.DELETE, alert));

		assertEquals(List.of("oaoTest_other|1"), TestDb.rows("SELECT ENTITY, USERID FROM WebAlarms WHERE ENTITY LIKE 'oaoTest%'"));
		List<String> recorded = List.of();
		for (int i = 0; i < 100 && recorded.isEmpty(); i++) {
			Thread.sleep(50);
			recorded = TestDb.rows("SELECT SOURCE, ALARMCODE, SEVERITY, PREVIOUSSEVERITY, MODTIME FROM AlertRecord WHERE ENTITY = 'oaoTest_down'");
		}
		assertEquals(List.of("router-7|DEVICE_DOWN|1|5|1000"), recorded);
	}
}
