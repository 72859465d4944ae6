/*
 * Checks the flow-event address types through their public calls. It covers an IpList that counts
 * repeated addresses, the text form IpListStringizer gives that list, the numeric keys of IpPort
 * and IpNetMask, and how PortLongizer parses a port. Every value is built from literals inside its
 * own test.
 */
package com.adventnet.netflow.nba.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.nba.dstruct.Ipv6;
import com.adventnet.nba.util.NbaUtil;
import com.adventnet.netflow.nba.meta.IpListStringizer;
import com.adventnet.netflow.nba.meta.PortLongizer;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Map;
import org.junit.Test;

/**
 * The address values of flow events: counted address lists, their text form, and the keys of
 * address-port pairs.
 */
public class IpListTest {

	@Test
	public void countsAddressesAndShowsThemInOrder() {
		// Four adds give three distinct addresses, so the text form starts with 3, not 4. It lists
		// the IPv4 addresses in ascending order before the IPv6 one.
		IpList list = new IpList();
		list.add(NbaUtil.tolong("10.0.0.2"));
		list.add(NbaUtil.tolong("10.0.0.1"));
		list.add(NbaUtil.tolong("10.0.0.1"));
		list.add(new Ipv6("2001:db8::1"));
		assertEquals(2, list.getIPV4Count(NbaUtil.tolong("10.0.0.1")));
		assertEquals("3: [10.0.0.1, 10.0.0.2, 2001:db8:0:0:0:0:0:1]", new IpListStringizer().toString(list));
		Map.Entry[] top = list.getTopIps(1);
		assertEquals(NbaUtil.tolong("10.0.0.1"), ((Long) top[0].getKey()).longValue());
	}

	@Test
	public void keyOfAddressAndPortIsItsBytes() throws Exception {
		IpPort p = new IpPort((Inet4Address) InetAddress.getByName("10.0.0.1"), null, 443L);
		assertEquals(new BigInteger("0A00000101BB", 16), p.getKey());
		assertEquals("10.0.0.1-443", p.toString());
		// a network and its mask: 192.168.1.0/24 is the bytes C0 A8 01 00 18, read as a signed number
		IpNetMask n = new IpNetMask((Inet4Address) InetAddress.getByName("192.168.1.0"), (byte) 24);
		assertEquals(Long.valueOf(0xC0A8010018L - (1L << 40)), n.getKey());
	}

	@Test
	public void portOutsideTheRangeIsNoPort() {
		PortLongizer p = new PortLongizer();
		assertEquals(Long.valueOf(443), p.toLong("443"));
		// 65536 is one above the largest 16-bit port, so it gives null just as the non-numeric
		// text does.
		assertNull(p.toLong("65536"));
		assertNull(p.toLong("http"));
	}
}
