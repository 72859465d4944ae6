/*
 * Checks IpUtil's static helpers: the TCP reachability check of pingHost, conversion between
 * dotted quads and numbers, network arithmetic, reverse DNS with a fallback, and the default mask
 * by address class.
 */
package com.adventnet.protocol.ip.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import org.junit.Test;

public class IpUtilTest {

	@Test
	public void hostAnswersWhenItAcceptsOrRefusesButNotWhenUnresolvable() throws Exception {
		// closed is the port of a socket that was opened and closed at once, so nothing listens
		// there; a refused connect still shows that the host answered, and pingHost must return
		// true.
		int closed;
		try (ServerSocket open = new ServerSocket(0)) {
			assertTrue(IpUtil.pingHost("127.0.0.1", open.getLocalPort(), 500));
			try (ServerSocket s = new ServerSocket(0)) {
				closed = s.getLocalPort();
			}
		}
		assertTrue(IpUtil.pingHost("127.0.0.1", closed, 500));
		// A name that can't be resolved gives false.
		assertFalse(IpUtil.pingHost("no-such-host.invalid", 80, 500));
	}

	@Test
	public void addressArithmetic() {
		assertEquals(0x0A000102L, IpUtil.getAddrLong("10.0.1.2"));
		assertEquals(0L, IpUtil.getAddrLong("10.0.1.256"));
		assertEquals(0L, IpUtil.getAddrLong("10.0.1"));
		assertEquals("255.255.255.255", IpUtil.convertAddr(0xFFFFFFFFL));
		assertEquals("192.168.5.0", IpUtil.getNetAddr("192.168.5.77", "255.255.255.0"));
		assertEquals("10.1.1.0", IpUtil.getNetAddr("10.1.1.9", "0.0.0.0"));
		// A /24 mask is counted as 255 addresses, and a full host mask as 0.
		assertEquals(255L, IpUtil.getNumIPs("10.1.1.0", "255.255.255.0"));
		assertEquals(0L, IpUtil.getNumIPs("10.1.1.0", "255.255.255.255"));
		long net = IpUtil.getAddrLong("10.1.1.0"), mask = IpUtil.getAddrLong("255.255.255.0");
		assertTrue(IpUtil.inNet(IpUtil.getAddrLong("10.1.1.1"), net, mask));
		assertFalse(IpUtil.inNet(IpUtil.getAddrLong("10.1.2.1"), net, mask));
		// Both ends of the range count as inside; an address that can't be parsed counts as
		// outside.
		assertTrue(IpUtil.isAddressInRange("10.0.0.5", "10.0.0.5", "10.0.0.9"));
		assertTrue(IpUtil.isAddressInRange("10.0.0.9", "10.0.0.5", "10.0.0.9"));
		assertFalse(IpUtil.isAddressInRange("10.0.0.10", "10.0.0.5", "10.0.0.9"));
		assertFalse(IpUtil.isAddressInRange("bad", "10.0.0.5", "10.0.0.9"));
	}

	@Test
	public void dnsNameOfAnAddressOrTheLowerCasedInputWhenUnknown() {
		// The expected name comes from the JVM's own loopback lookup, so the test holds whatever
		// the host calls its loopback.
		assertEquals(java.net.InetAddress.getLoopbackAddress().getHostName().toLowerCase(), IpUtil.getDNSName("127.0.0.1"));
		// When no name is found, the input comes back lower-cased.
		assertEquals("no-such-host.invalid", IpUtil.getDNSName("No-Such-Host.INVALID"));
	}

	@Test
	public void defaultNetMaskFollowsTheAddressClass() {
		assertEquals("255.0.0.0", IpUtil.getDefaultNetMask("10.1.1.0"));
		assertEquals("255.255.0.0", IpUtil.getDefaultNetMask("172.16.1.0"));
		assertEquals("255.255.255.0", IpUtil.getDefaultNetMask("192.168.1.0"));
	}
}
