/*
 * Parses a running configuration with the IOS 12.3 command parser. An SSID is defined once in a
 * global dot11 block and then named under two radio interfaces. The parser must yield one SSIDBean
 * per radio that names it, each carrying the global settings.
 */
package com.adventnet.wifi.mediation.cisco;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import com.adventnet.wifi.mediation.beans.SSIDBean;

/**
 * The IOS 12.3 drivers read SSIDs defined globally and named in the radios that carry them.
 */
public class CiscoParserTest {

	/**
	 * vlan 10 and guest-mode appear only in the global block, while the radio interfaces name the
	 * SSID and nothing else.
	 */
	private static final String CONFIG = "!\n"
			+ "dot11 ssid lab\n"
			+ "   vlan 10\n"
			+ "   guest-mode\n"
			+ "!\n"
			+ "interface Dot11Radio0\n"
			+ " no ip address\n"
			+ " ssid lab\n"
			+ "!\n"
			+ "interface Dot11Radio1\n"
			+ " ssid lab\n"
			+ "!\n";

	@Test
	public void eachRadioCarryingAGlobalSsidGetsItsSettings() {
		// The parser comes from the fetcher, so it is the one that fetcher uses on real replies.
		CiscoParser parser = new CiscoDOFetcher_IOS123().createCommandParser();
		parser.parse(CONFIG);

		List ssids = parser.getSsidBeans();
		assertEquals(2, ssids.size());
		SSIDBean second = (SSIDBean) ssids.get(1);
		assertEquals("lab", second.getSSID());
		assertEquals(10, second.getVLANID());
		// guest-mode in the global block is read as broadcast enabled.
		assertEquals(true, second.isBroadcastEnabled());
		assertEquals(1, second.getRadioMode());
	}
}
