/*
 * Seeds three tunnels of one device with polling on and calls VPNDBUtil.updateVPNStatusPolling
 * twice. After the calls it compares both the getDisabledVPNs cache and the POLLENABLED column.
 * The calls name tunnels by peer host name, while the cache and the table checks use instances.
 */
package com.adventnet.me.opmanager.server.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import testsupport.TestDb;

/** Status polling turned off for some tunnels of a device is stored and kept in the disabled-tunnels cache. */
public class VPNDBUtilTest {

	private static final String DEVICE = "vpnTest-fw";

	@After
	public void cleanUp() throws Exception {
		TestDb.sql("DELETE FROM VPNTUNNELDETAILS WHERE DEVICENAME = '" + DEVICE + "'");
	}

	@Test
	public void disabledTunnelsAreStoredAndCached() throws Exception {
		cleanUp();
		TestDb.sql("INSERT INTO VPNTUNNELDETAILS (DEVICENAME, INSTANCE, TUNNELHOSTNAME, TUNNELSTATUS, POLLENABLED) VALUES ('" + DEVICE + "', 'i1', 'peer-a', 1, true), ('"
				+ DEVICE + "', 'i2', 'peer-b', 1, true), ('" + DEVICE + "', 'i3', 'peer-c', 1, true)");
		// Sets NmsUtil.relapi only while it is still null, so one set by an earlier test stays in
		// place.
		if (com.adventnet.nms.util.NmsUtil.relapi == null) {
			com.adventnet.nms.util.NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		VPNDBUtil util = VPNDBUtil.getInstance();
		util.updateVPNStatusPolling(DEVICE, new String[] { "peer-a", "peer-b" }, false);
		// Disabling peer-a and peer-b puts their instances i1 and i2 in the device's entry of the
		// cache.
		assertEquals(Arrays.asList("i1", "i2"), sorted((List) util.getDisabledVPNs().get(DEVICE)));

		// Re-enabling only peer-a takes i1 out and leaves i2, so the call changes only the tunnels
		// it names.
		util.updateVPNStatusPolling(DEVICE, new String[] { "peer-a" }, true);
		assertEquals(Arrays.asList("i2"), util.getDisabledVPNs().get(DEVICE));
		// PostgreSQL prints booleans as t and f; i3, never named, keeps polling on.
		assertEquals(Arrays.asList("i1|t", "i2|f", "i3|t"), TestDb.rows("SELECT INSTANCE, POLLENABLED FROM VPNTUNNELDETAILS WHERE DEVICENAME = '" + DEVICE + "' ORDER BY INSTANCE"));
	}

	private static List sorted(List l) {
		// sort(null) sorts in natural order, in place, so the check doesn't depend on the order
		// the cache lists instances in.
		l.sort(null);
		return l;
	}
}
