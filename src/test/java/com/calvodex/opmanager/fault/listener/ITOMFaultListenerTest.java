/*
 * Feeds alerts to ITOMFaultListener.listenAlert, once as a single update and once as a Vector
 * batch. It then reads the shared AlarmCacheHandler singleton to see what was stored for each
 * entity and alert ID.
 */
package com.calvodex.opmanager.fault.listener;

import static org.junit.Assert.assertEquals;

import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertActionInformer;
import com.me.opmanager.server.cache.AlarmCacheHandler;
import java.util.Vector;
import org.junit.After;
import org.junit.Test;

/** Every alert the fault module reports, alone or in a batch, is mirrored into the alarm cache with its latest severity. */
public class ITOMFaultListenerTest {

	@After
	public void cleanUp() {
		// The cache is a singleton, so both entities are removed after each test, passed as one
		// comma-separated string.
		AlarmCacheHandler.getInstance().removeAlarms("t3-fl-dev_cpu,t3-fl-dev_mem");
	}

	private static Alert alert(int id, String entity, int severity) {
		Alert a = new Alert();
		a.setId(id);
		a.setEntity(entity);
		a.setSource("t3-fl-dev");
		a.setSeverity(severity);
		return a;
	}

	@Test
	public void mirrorsAlertsIntoTheAlarmCache() {
		ITOMFaultListener listener = new ITOMFaultListener();
		// Severity 2 here is overwritten by severity 1 for the same alert ID in the batch below,
		// and the assertion expects that later value.
		listener.listenAlert(new AlertActionInformer(AlertActionInformer.UPDATE, alert(9201, "t3-fl-dev_cpu", 2)));
		Vector batch = new Vector();
		batch.add(alert(9201, "t3-fl-dev_cpu", 1));
		// A non-Alert element sits between two alerts; the alert after it must still reach the
		// cache.
		batch.add("not an alert");
		batch.add(alert(9202, "t3-fl-dev_mem", 3));
		listener.listenAlert(new AlertActionInformer(batch));

		AlarmCacheHandler cache = AlarmCacheHandler.getInstance();
		assertEquals("1|t3-fl-dev|9201", cache.getAlarmCache("t3-fl-dev_cpu").getSeverity() + "|" + cache.getAlarmCache("t3-fl-dev_cpu").getDeviceName()
				+ "|" + cache.getAlarmCache("t3-fl-dev_cpu").getAlarmID());
		assertEquals("t3-fl-dev_mem", cache.getEntityById("9202"));
	}
}
