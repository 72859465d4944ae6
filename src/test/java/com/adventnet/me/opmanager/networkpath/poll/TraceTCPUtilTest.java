package com.adventnet.me.opmanager.networkpath.poll;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** Only DNS names, host names and IPv4 addresses may go on the tracetcp command line; file names and shell text may not. */
public class TraceTCPUtilTest {

	@Test
	public void acceptsHostsAndRefusesOtherText() {
		List<String> accepted = new ArrayList<>();
		for (String d : new String[] {"www.example.com", " core-sw01 ", "192.168.10.254", "setup.exe", "payload.sh", "host.local;rm -rf /",
				"10.0.0.1 && calc", "http://x.com", "a..b"}) {
			if (TraceTCPUtil.isValidDestination(d)) {
				accepted.add(d);
			}
		}
		assertEquals(List.of("www.example.com", " core-sw01 ", "192.168.10.254"), accepted);
	}
}
