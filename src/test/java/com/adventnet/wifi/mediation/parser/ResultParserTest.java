/*
 * Reads "key : value" lines from a reply and checks that a negative value with a trailing unit
 * comes back as a long.
 */
package com.adventnet.wifi.mediation.parser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResultParserTest {

	@Test
	public void readsANegativeSignalAsALong() {
		ResultParser reply = ResultParser.parse("show station\r\nSignal : -70 dBm\r\n", "show station", ":");

		// The sign is kept and the " dBm" unit is dropped.
		assertEquals(-70L, reply.getLongValue("Signal"));
	}
}
