package com.me.opmanager.server.statuspoll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adventnet.nms.util.OpManagerPing;
import java.io.InputStream;
import java.util.regex.Matcher;
import org.junit.After;
import org.junit.Test;
import testsupport.TestConf;

/**
 * The ping settings file (the one the program ships) sets the packet count, raised to two for the system ping here,
 * and the patterns that read the ping's packet loss and reply lines; the pinger built on them reaches this machine.
 * A settings file without the reply words of this system is refused.
 */
public class PingPatternHandlerTest {

	@After
	public void cleanUp() throws Exception {
		TestConf.removeAll();
	}

	private static String shipped() throws Exception {
		try (InputStream in = PingPatternHandlerTest.class.getResourceAsStream("/conf/Ping.properties")) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void patternsFromTheSettingsReadThePingOutput() throws Exception {
		TestConf.put("Ping.properties", shipped().replace("timeout=1", "timeout=3"));
		PingPatternHandler.initPingParams();
		assertEquals(2, PingPatternHandler.count);
		assertEquals(3, PingPatternHandler.timeout);
		Matcher loss = PingPatternHandler.unix_PacketLossPattern.matcher("2packetstransmitted,1received,50%packetloss,time1001ms");
		assertTrue(loss.find());
		assertEquals("50", loss.group(1));
		assertEquals("64 bytes from", PingPatternHandler.unix_matcher);
		assertTrue(OpManagerPing.ping("127.0.0.1"));

		TestConf.put("Ping.properties", "count=2\nUnix_ResponseTime=time\n");
		try {
			PingPatternHandler.initPingParams();
			fail("settings without the reply words");
		} catch (PingPatternException expected) {
		}
	}
}
