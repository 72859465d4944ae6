// Stand-in for the server platform's address check (com.zoho.mickey.ha.IPHandler): ping tells whether the
// host answers (ICMP, or TCP echo where ICMP is not allowed) within 5 seconds.
package com.zoho.mickey.ha;

import java.net.InetAddress;

public class IPHandler {
	private IPHandler() {
	}

	public static boolean ping(String host) {
		if (host == null || host.isEmpty()) {
			return false;
		}
		try {
			return InetAddress.getByName(host).isReachable(5000);
		} catch (Exception e) {
			return false;
		}
	}
}
