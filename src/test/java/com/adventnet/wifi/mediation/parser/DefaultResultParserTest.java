/*
 * Matches device replies against the lab ResultPatterns.xml through DefaultResultParser. A reply
 * pattern picks a general result, and a child pattern that matches the sent command can narrow it
 * to a more specific message and root cause. A reply that no pattern matches gives null.
 */
package com.adventnet.wifi.mediation.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.wifi.mediation.config.ConfigCommandResult;
import com.adventnet.wifi.mediation.xml.Result;

public class DefaultResultParserTest {

	/**
	 * A classpath resource path, which parse receives as a string.
	 */
	private static final String PATTERNS = "com/adventnet/wifi/mediation/devices/lab/ResultPatterns.xml";

	@BeforeClass
	public static void useJdkParser() {
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
	}

	/**
	 * The sent text goes into both the ConfigCommandResult and the CommandResponse; the device in
	 * CommandResponse is left null.
	 */
	private static Result parse(String sent, String reply) {
		ConfigCommandResult cmd = new ConfigCommandResult(sent, 1);
		cmd.setResponse(reply);
		return new DefaultResultParser().parse(PATTERNS, new CommandResponse(null, sent), cmd);
	}

	@Test
	public void matchesTheReplyAndThenTheCommandSpecificChildResult() {
		Result invalidChannel = parse("channel 99", "% Invalid input detected at '^' marker.");
		// Same reply as the next case, but "channel 99" matches a child pattern for channel
		// commands, giving cause 151 and its own message.
		assertEquals(151, invalidChannel.getRootCauseId());
		assertEquals("Channel not supported by the radio", invalidChannel.getMessage());

		Result invalidOther = parse("speed 999", "% Invalid input detected at '^' marker.");
		// "speed 999" matches no child, so the general "Invalid input" result stays.
		assertEquals("Invalid input", invalidOther.getMessage());

		assertEquals(7, parse("ssid", "% Incomplete command.").getRootCauseId());
		// A normal prompt matches no error pattern, so there is no Result at all.
		assertNull(parse("ssid lab", "lab-ap(config-ssid)#"));
	}
}
