/*
 * Checks how Network derives its status from the statuses of its member interfaces, which are kept
 * in the shared DBServer.topodb.childrenStatus under keys of IF- plus the address. It also checks
 * that clone and the copy constructor keep the member lists and properties.
 */
package com.adventnet.nms.topodb;

import static org.junit.Assert.assertEquals;

import java.util.Vector;
import org.junit.After;
import org.junit.Test;

public class NetworkTest {

	/**
	 * childrenStatus is shared, so it is cleared after each test to keep these statuses out of
	 * other tests.
	 */
	@After
	public void clearStatuses() {
		DBServer.topodb.childrenStatus.clear();
	}

	@Test
	public void networkTakesTheWorstKnownInterfaceStatus() throws Exception {
		Network net = new Network("10.1.1.0", "255.255.255.0");
		net.setIpaddrs(new Vector<>(java.util.List.of("10.1.1.1", "10.1.1.2", "10.1.1.3", "10.1.1.4")));
		DBServer.topodb.childrenStatus.setProperty("IF-10.1.1.1", "5");
		DBServer.topodb.childrenStatus.setProperty("IF-10.1.1.2", "3");
		DBServer.topodb.childrenStatus.setProperty("IF-10.1.1.3", "7");
		assertEquals(3, net.checkStatus());
		DBServer.topodb.childrenStatus.setProperty("IF-10.1.1.4", "1");
		assertEquals(1, net.checkStatus());
		net.setIpaddrs(new Vector<>());
		assertEquals(5, net.checkStatus());
	}

	@Test
	public void aCloneHasItsOwnMemberListsAndTheSameProperties() {
		Network net = new Network("10.1.1.0", "255.255.255.0");
		net.setIpaddrs(new Vector<>(java.util.List.of("10.1.1.1")));
		net.setNodes(new Vector<>(java.util.List.of("host1")));
		// Adding to the clone's address list leaves the original's list at one entry, so the two
		// lists are not shared.
		Network copy = (Network) net.clone();
		copy.getIpaddrs().add("10.1.1.2");
		assertEquals(1, net.getIpaddrs().size());
		Network rebuilt = new Network(net);
		assertEquals(net.getNodes(), rebuilt.getNodes());
		assertEquals(net.getIpaddrs(), rebuilt.getIpaddrs());
		assertEquals("255.255.255.0", rebuilt.getNetmask());
	}
}
