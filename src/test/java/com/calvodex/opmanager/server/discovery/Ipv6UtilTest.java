package com.calvodex.opmanager.server.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Ipv6UtilTest {

	@Test
	public void recognisesIpv6AndLinkLocalLiteralsOnly() throws Exception {
		Ipv6Util util = new Ipv6Util();
		assertTrue(util.isIpv6Address("2001:db8::1"));
		assertTrue(util.isIpv6Address("fe80::1%eth0"));
		assertFalse(util.isIpv6Address("192.168.1.1"));
		assertFalse(util.isIpv6Address("localhost"));
		assertTrue(util.isLinkLocalAddress("fe80::1"));
		assertFalse(util.isLinkLocalAddress("2001:db8::1"));
		byte[] loopback = new byte[16];
		loopback[15] = 1;
		assertEquals("0:0:0:0:0:0:0:1", util.getIpv6AddressAsString(loopback));
	}
}
