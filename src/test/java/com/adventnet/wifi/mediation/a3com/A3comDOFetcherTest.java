/*
 * Feeds captured command-line replies straight to the 3Com fetcher's parsers, with no device or
 * agent involved. The RADIUS parser must split the reply into one bean per Host/IP entry. The
 * station parser must set each client's radio mode from the table heading it appears under.
 */
package com.adventnet.wifi.mediation.a3com;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import com.adventnet.wifi.mediation.beans.MobileClientBean;
import com.adventnet.wifi.mediation.beans.RadiusBean;

/**
 * The 3Com drivers read their access point's RADIUS servers from the reply of its command line.
 */
public class A3comDOFetcherTest {

	/**
	 * The reply starts with the echoed command, and the second server has no Retransmit line, so
	 * each server's fields must be read up to the next Host/IP line.
	 */
	private static final String REPLY = "show radius\r\n"
			+ "Radius Server Information\r\n"
			+ "  Host/IP    : 10.0.0.5\r\n"
			+ "  Port       : 1812\r\n"
			+ "  Retransmit : 3\r\n"
			+ "  Timeout    : 5 seconds\r\n"
			+ "  Host/IP    : 10.0.0.6\r\n"
			+ "  Port       : 1645\r\n"
			+ "  Timeout    : 10 seconds\r\n";

	@Test
	public void readsEachServerOfTheRadiusSection() {
		List servers = new A3comDOFetcher().parseRadiusDetails(REPLY);

		assertEquals(2, servers.size());
		RadiusBean first = (RadiusBean) servers.get(0);
		assertEquals("10.0.0.5", first.getIPAddress());
		assertEquals(1812, first.getAuthPort());
		// "5 seconds" yields 5: the unit text after the number is dropped.
		assertEquals(5, first.getTimeout());
		RadiusBean second = (RadiusBean) servers.get(1);
		// Each server keeps its own port rather than taking the first server's value.
		assertEquals(1645, second.getAuthPort());
		assertEquals(10, second.getTimeout());
	}

	@Test
	public void tagsTheStationsOfTheBAndGTablesWithRadioModeZero() throws Exception {
		String reply = "802.11a Station Table\r\n"
				+ "  Station Address : 00:11:22:33:44:55\r\n"
				+ "802.11g Station Table\r\n"
				+ "  Station Address : 00:11:22:33:44:66\r\n";

		List clients = new A3comDOFetcher().parseMobileClients(reply);

		assertEquals(2, clients.size());
		// The 802.11a table gives radio mode 1 and the 802.11g table gives radio mode 0.
		assertEquals(1, ((MobileClientBean) clients.get(0)).getRadioMode());
		assertEquals(0, ((MobileClientBean) clients.get(1)).getRadioMode());
	}
}
