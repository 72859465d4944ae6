/*
 * Checks TopoNotificationRegistry. Filters register under an application name, one filter per
 * name, and after initialize the registry delivers TopoDB changes to them on its own thread. A
 * fresh TopoDB is installed as the TopoAPI for the test, and the previous one is restored
 * afterwards. A second test registers and unregisters a filter exported over RMI.
 */
package com.adventnet.nms.topodb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.nms.util.NmsUtil;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;

/** Topology changes reach each registered filter through the registry's delivery thread. */
public class TopoNotificationRegistryTest {

	/**
	 * Records each update as the type followed by the object name. CopyOnWriteArrayList is used
	 * because updates are added on the delivery thread while the test reads the list.
	 */
	static class Filter implements TopoNotificationFilter {
		final List<String> seen = new CopyOnWriteArrayList<>();
		final String app;

		Filter(String app) {
			this.app = app;
		}

		public String getApplicationName() {
			return app;
		}

		public void update(String type, ManagedObject obj) {
			seen.add(type + " " + obj.getName());
		}
	}

	@Test
	public void addsAndStatusChangesAreDeliveredToRegisteredFilters() throws Exception {
		TopoDB db = new TopoDB();
		Object previous = NmsUtil.getAPI("TopoAPI");
		NmsUtil.setAPI("TopoAPI", db);
		// The registry's static api field is cleared before the registry is built, with the test's
		// TopoDB already set as TopoAPI.
		TopoNotificationRegistry.api = null;
		TopoNotificationRegistry reg = new TopoNotificationRegistry();
		Filter f = new Filter("maps");
		assertTrue(reg.registerNotificationFilter(f));
		// A different filter with the same application name is refused. In the finally block, a
		// new filter with that name unregisters the first one, so matching is by name.
		assertFalse(reg.registerNotificationFilter(new Filter("maps")));
		// Initialized only after the filter is registered.
		reg.initialize();
		try {
			ManagedObject mo = new ManagedObject();
			mo.setName("sw1");
			db.addObject(mo);
			db.updateStatus("sw1", 1);
			// Polls up to 50 times at 100 ms intervals, about 5 seconds, until two updates arrive.
			for (int i = 0; i < 50 && f.seen.size() < 2; i++) Thread.sleep(100);
			assertTrue(f.seen.toString(), f.seen.contains("Added sw1"));
			assertTrue(f.seen.toString(), f.seen.stream().anyMatch(s -> s.startsWith("Status") && s.endsWith("sw1")));
		} finally {
			assertTrue(reg.unregisterNotificationFilter(new Filter("maps")));
			NmsUtil.setAPI("TopoAPI", previous);
		}
	}

	/** A filter exported as a remote object, as an application hands it in for callbacks, registers and unregisters. */
	@Test
	public void anExportedFilterRegisters() throws Exception {
		Filter f = new Filter("remote-maps");
		// Port 0 lets RMI pick a port. The stub, not the filter itself, is what gets registered.
		TopoNotificationFilter stub = (TopoNotificationFilter) UnicastRemoteObject.exportObject(f, 0);
		try {
			TopoNotificationRegistry reg = new TopoNotificationRegistry();
			assertTrue(reg.registerNotificationFilter(stub));
			assertTrue(reg.unregisterNotificationFilter(stub));
		} finally {
			// Passing true unexports the filter even if calls are still in progress.
			UnicastRemoteObject.unexportObject(f, true);
		}
	}
}
