/*
 * Reads "key : value" lines from a reply, with the echoed command stripped, and checks that a
 * value too large for int yields -1.
 */
package com.adventnet.wifi.mediation.parser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResponseParserTest {

	@Test
	public void aCounterBeyondTheIntRangeGivesTheDefault() {
		ResponseParser reply = ResponseParser.parse("show counters\r\nRx Bytes : 4294967296\r\n", "show counters", ":");

		// 4294967296 is 2^32, above Integer.MAX_VALUE of 2147483647.
		assertEquals(-1, reply.getInt("Rx Bytes"));
	}
}
