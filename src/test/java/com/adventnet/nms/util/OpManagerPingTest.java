package com.adventnet.nms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.Properties;
import org.junit.After;
import org.junit.Test;
import testsupport.TestConf;

/**
 * A device's ping runs the system's ping with the count and timeout given and reads its reply with
 * the shipped ping settings: this machine answers; a name that does not resolve does not.
 */
public class OpManagerPingTest {

	@After
	public void cleanUp() throws Exception {
		TestConf.removeAll();
	}

	private static Properties settings() {
		Properties p = new Properties();
		p.setProperty("numberOfRequests", "2");
		p.setProperty("timeout", "1");
		p.setProperty("retries", "1");
		return p;
	}

	@Test(timeout = 60000)
	public void pingResultOfAnAnsweringAndOfAnUnknownHost() throws Exception {
		try (InputStream in = OpManagerPingTest.class.getResourceAsStream("/conf/Ping.properties")) {
			TestConf.put("Ping.properties", new String(in.readAllBytes(), "UTF-8"));
		}
		Properties up = OpManagerPing.getPingResult("127.0.0.1", settings());
		assertEquals(up.toString(), "true", up.getProperty("result"));
		assertEquals("/bin/ping -c 2 -W 1 127.0.0.1", up.getProperty("command"));
		assertTrue(up.getProperty("output"), up.getProperty("output").contains("2 received"));

		Properties down = OpManagerPing.getPingResult("no-such-host.invalid", settings());
		assertEquals(down.toString(), "false", down.getProperty("result"));
	}
}
