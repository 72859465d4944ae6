/*
 * Checks ListServerMain's topology subscriptions. A subscriber registered for a container network
 * gets an initial tree, then an update for an object added under that network, but nothing for an
 * object added elsewhere. The subscriber records each callback as a string, so the test compares
 * the recorded calls in order. Objects are added to and deleted from the shared DBServer.topodb.
 */
package com.adventnet.nms.topodb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** A subscriber following a network's tree hears of members added under it, and of nothing else. */
public class ListServerMainTest {

	@Test
	public void membersAddedUnderASubscribedNetworkAreSentWithTheirPath() throws Exception {
		Network net = new Network("10.9.9.0", "255.255.255.0");
		net.setIsContainer(true);
		// The network is marked as a container and stored before anyone subscribes to its key.
		DBServer.topodb.addObject(net);
		ListServerMain lsm = new ListServerMain();
		List<String> got = new ArrayList<>();
		ManagedObject host = new ManagedObject();
		ManagedObject other = new ManagedObject();
		TopoSubscriber sub = new TopoSubscriber() {
			public void initialize(NmsTreeNode root) {
				got.add("init " + root.getChildCount());
			}

			public void update(String type, ManagedObject obj, String[] path) {
				got.add(type + " " + obj.getName() + " " + Arrays.toString(path));
			}
		};
		try {
			assertTrue(lsm.addTopoSubscriber(sub, net.getKey()));
			// A second subscription by the same subscriber to the same key is refused.
			assertFalse(lsm.addTopoSubscriber(sub, net.getKey()));
			host.setName("10.9.9.5");
			host.setParentKey(net.getKey());
			DBServer.topodb.addObject(host);
			other.setName("10.8.8.5");
			// other's parent is a different network, so no update is expected for it.
			other.setParentKey("10.8.8.0");
			DBServer.topodb.addObject(other);
			// The two entries are one initialize call, recorded when subscribing, and one Added
			// update for host.
			assertEquals(2, got.size());
			assertEquals("init 1", got.get(0));
			assertTrue(got.get(1), got.get(1).startsWith("Added 10.9.9.5 "));
			// The last element of the path is the added host's own name.
			assertTrue(got.get(1), got.get(1).contains("10.9.9.5]"));
		} finally {
			lsm.removeTopoSubscriber(sub);
			// Removes all three objects from the shared topodb even after a failed assertion.
			for (ManagedObject mo : new ManagedObject[] {host, other, net}) DBServer.topodb.deleteObject(mo);
		}
	}
}
