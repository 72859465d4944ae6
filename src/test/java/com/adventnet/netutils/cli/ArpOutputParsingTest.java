/*
 * Feeds captured command text to parsingArpInfo of CiscoDevices and of PaloAltoDevices, which fill
 * the given Hashtable in place. Cisco's dotted MACs become space-separated lowercase byte pairs.
 * The header line yields no entry, and a "--More--" pager prefix does not stop its row from being
 * read. Palo Alto colon MACs are kept exactly as written.
 */
package com.adventnet.netutils.cli;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

/**
 * Captured "show arp" text of a router becomes the MAC-to-IP list the switch-port mapper uses;
 * an IP found for a MAC already known is added to that MAC's list.
 */
public class ArpOutputParsingTest {

	@Test
	public void ciscoArpTableGivesSpacedMacsToIps() {
		String showArp = "Protocol  Address          Age (min)  Hardware Addr   Type   Interface\n"
				+ "Internet  10.10.1.1               -   0011.2233.4455  ARPA   GigabitEthernet0/0.10\n"
				+ "Internet  10.10.1.20             12   aabb.cc00.0120  ARPA   Vlan10\n"
				+ " --More-- Internet  10.10.1.21   3   aabb.cc00.0121  ARPA   Vlan10\n";
		Hashtable<String, List<String>> arp = new Hashtable<String, List<String>>();
		arp.put("aa bb cc 00 01 20", new ArrayList<String>(Arrays.asList("10.10.9.9")));
		new CiscoDevices().parsingArpInfo(arp, showArp);
		// Three keys: two new MACs plus the pre-filled one, with no entry for the header.
		assertEquals(3, arp.size());
		assertEquals(Arrays.asList("10.10.1.1"), arp.get("00 11 22 33 44 55"));
		assertEquals(Arrays.asList("10.10.9.9", "10.10.1.20"), arp.get("aa bb cc 00 01 20"));
		assertEquals(Arrays.asList("10.10.1.21"), arp.get("aa bb cc 00 01 21"));
	}

	@Test
	public void paloAltoArpTableKeepsColonMacs() {
		String showArp = "interface         ip address      hw address         port         status   ttl\n"
				+ "--------------------------------------------------------------------------------\n"
				+ "ethernet1/2       192.168.10.21   00:aa:bb:cc:dd:ee  ethernet1/2    c        1694\n"
				+ "ethernet1/3       172.16.0.1      00:aa:bb:cc:dd:ff  ethernet1/3    c        1200\n";
		Hashtable<String, List<String>> arp = new Hashtable<String, List<String>>();
		new PaloAltoDevices().parsingArpInfo(arp, showArp);
		// Neither the header nor the dashed rule line adds an entry, leaving just the two data
		// rows.
		assertEquals(2, arp.size());
		assertEquals(Arrays.asList("192.168.10.21"), arp.get("00:aa:bb:cc:dd:ee"));
		assertEquals(Arrays.asList("172.16.0.1"), arp.get("00:aa:bb:cc:dd:ff"));
	}
}
