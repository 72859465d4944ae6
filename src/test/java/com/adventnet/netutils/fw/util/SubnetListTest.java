/*
 * Tests that SubnetList returns this machine's network routes, read through the local snmpd, as
 * subnets. The test builds the expected set from /proc/net/route, leaving out default and host
 * routes. It compares that set with the "address/mask" pairs from getSubnetList. A wrong community
 * must give an empty list.
 */
package com.adventnet.netutils.fw.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.junit.Test;

import com.adventnet.snmp.LocalSnmpd;

public class SubnetListTest {

	/**
	 * Converts the little-endian hex of /proc/net/route to dotted form, low byte first. For
	 * example "0100A8C0" gives C0, A8, 00, 01, which is 192.168.0.1.
	 */
	private static String addr(String hex) {
		long v = Long.parseLong(hex, 16);
		return (v & 0xFF) + "." + ((v >> 8) & 0xFF) + "." + ((v >> 16) & 0xFF) + "." + ((v >> 24) & 0xFF);
	}

	@Test
	public void routerSubnetsAreTheNetworkRoutesWithoutTheDefaultRoute() throws Exception {
		// the agent reads the route table of this machine: its network routes are the expected subnets
		Set<String> expected = new HashSet<String>();
		List<String> lines = Files.readAllLines(Paths.get("/proc/net/route"));
		for (String line : lines.subList(1, lines.size())) {
			String[] f = line.trim().split("\\s+");
			// Field 7 is the route's mask and field 1 its destination.
			String mask = addr(f[7]);
			if (!mask.equals("0.0.0.0") && !mask.equals("255.255.255.255")) {
				expected.add(addr(f[1]) + "/" + mask);
			}
		}
		// Skips rather than fails when there is nothing to compare.
		assumeFalse("no network route on this machine", expected.isEmpty());
		LocalSnmpd agent = LocalSnmpd.start();
		try {
			Set<String> found = new HashSet<String>();
			// Each row is a Vector with the address at 0 and the mask at 1, joined in the same
			// form as the expected entries.
			for (Object row : SubnetList.getSubnetList("127.0.0.1", "public", agent.port, 0, 3, null, 1, null)) {
				found.add(((Vector) row).get(0) + "/" + ((Vector) row).get(1));
			}
			assertEquals(expected, found);
			// An unanswered request yields an empty list, not null.
			assertEquals(0, SubnetList.getSubnetList("127.0.0.1", "wrong", agent.port, 0, 1, null, 1, null).size());
		} finally {
			agent.stop();
		}
	}
}
