package com.adventnet.util;

import java.net.InetAddress;
import java.util.Properties;

/**
 * ICMP echo to a host: InetAddress.isReachable, which sends ICMP echo requests where the
 * process may, else tries the TCP echo port.
 */
public class NativePing
{
	private int timeout = 1000;

	/** Milliseconds to wait for each reply. */
	public void setTimeout(int millis)
	{
		if (millis > 0) timeout = millis;
	}

	/** 0 when the host answered within tries attempts, 1 when it did not. */
	public int pingHost(String host, int tries) throws Exception
	{
		return pingHost(host, tries, null);
	}

	/** As pingHost(host, tries); details gets the address and, on a reply, "responseTime" in ms. */
	public int pingHost(String host, int tries, Properties details) throws Exception
	{
		InetAddress a = InetAddress.getByName(host);
		if (details != null) details.setProperty("address", a.getHostAddress());
		for (int i = 0; i < Math.max(1, tries); i++) {
			long t = System.currentTimeMillis();
			if (a.isReachable(timeout)) {
				if (details != null) details.setProperty("responseTime", String.valueOf(System.currentTimeMillis() - t));
				return 0;
			}
		}
		return 1;
	}
}
