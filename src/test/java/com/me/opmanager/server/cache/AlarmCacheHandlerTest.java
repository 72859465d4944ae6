/*
 * Drives the alarm cache singleton through one Alert row and its device: a read that fills the
 * cache from the table, an update by entity, then removal. The server role is read when the test
 * object is built, changed for the test and put back after it, so later tests see the old role.
 */
package com.me.opmanager.server.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static testsupport.TestDb.sql;

import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.NmsUtil;
import org.junit.After;
import org.junit.Test;

/**
 * The alarm cache serves an alarm missing from it out of the Alert table, keeps alarm changes (severity, source) by
 * entity, with the device's probe on a central server, and forgets removed alarms.
 */
public class AlarmCacheHandlerTest {

	private final int role = NmsUtil.getServerRole();

	@After
	public void cleanUp() throws Exception {
		NmsUtil.setServerRole(role);
		AlarmCacheHandler.getInstance().removeAlarms("t3-ac-dev_cpu,t3-ac-dev_mem");
		sql("DELETE FROM Alert WHERE ID IN (8401, 8402)", "DELETE FROM ManagedObject WHERE MOID = 8401");
	}

	@Test
	public void cachesAlarmsByEntity() throws Exception {
		// Creates the shared relational handle only when no earlier code has set it.
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new RelationalAPI();
		}
		sql("INSERT INTO ManagedObject (MOID, NAME, PROBEID) VALUES (8401, 't3-ac-dev', 77)",
				"INSERT INTO Alert (ID, ENTITY, SOURCE, SEVERITY, EVENTTYPE) VALUES (8401, 't3-ac-dev_cpu', 't3-ac-dev', 2, 'Threshold')");
		NmsUtil.setServerRole(1);
		AlarmCacheHandler cache = AlarmCacheHandler.getInstance();

		AlarmCache cpu = cache.getAlarmCache("t3-ac-dev_cpu");
		// The probe id 77 is not on the Alert row. It is expected from the PROBEID of the
		// ManagedObject whose name matches the alert's source.
		assertEquals("8401|2|t3-ac-dev|77|Threshold", cpu.getAlarmID() + "|" + cpu.getSeverity() + "|" + cpu.getDeviceName() + "|" + cpu.getProbeID() + "|" + cpu.getEventType());
		assertEquals("t3-ac-dev_cpu", cache.getEntityById("8401"));

		Alert changed = new Alert();
		changed.setEntity("t3-ac-dev_cpu");
		changed.setSource("t3-ac-dev-renamed");
		changed.setSeverity(1);
		changed.setPreviousSeverity(2);
		cache.addOrUpdateAlarmWithProbeID(changed, "t3-ac-dev_cpu", 77L);
		// The severity and device name must follow the update for the same entity, so 2 becomes 1
		// and the source becomes the renamed one.
		assertEquals("1|t3-ac-dev-renamed", cache.getAlarmCache("t3-ac-dev_cpu").getSeverity() + "|" + cache.getAlarmCache("t3-ac-dev_cpu").getDeviceName());

		cache.removeAlarms("t3-ac-dev_cpu");
		// The Alert row is deleted too. Otherwise the cache would serve the missing entity out of
		// the Alert table again and the null check would fail.
		sql("DELETE FROM Alert WHERE ID = 8401");
		assertNull(cache.getAlarmCache("t3-ac-dev_cpu"));
	}
}
