package com.adventnet.nms.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reachability of a host and the ARP table of this machine.
 */
public class Ping
{
	private static final int TIMEOUT = 2000;
	private static final Pattern ARP_LINE = Pattern.compile("\\(?([0-9]{1,3}(?:\\.[0-9]{1,3}){3})\\)?\\s+(?:0x[0-9a-fA-F]+\\s+)*(?:at\\s+)?([0-9a-fA-F]{1,2}(?:[:-][0-9a-fA-F]{1,2}){5})");

	/** Whether the host answers an ICMP echo (or a TCP echo where ICMP isn't allowed). */
	public static boolean ping(String host)
	{
		if (host == null || host.trim().length() == 0)
		{
			return false;
		}
		try
		{
			return InetAddress.getByName(host.trim()).isReachable(TIMEOUT);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** Like ping(host), trying again up to retries more times. */
	public static boolean ping(String host, int retries)
	{
		for (int i = 0; i <= retries; i++)
		{
			if (ping(host))
			{
				return true;
			}
		}
		return false;
	}

	/** IP address to MAC address, from /proc/net/arp, or from "arp -a" where that file is missing. */
	public static Map getArpAddrs()
	{
		Map addrs = new HashMap();
		File proc = new File("/proc/net/arp");
		try
		{
			BufferedReader in;
			if (proc.exists())
			{
				in = new BufferedReader(new FileReader(proc));
			}
			else
			{
				Process p = new ProcessBuilder("arp", "-a").redirectErrorStream(true).start();
				in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			}
			try
			{
				String line;
				while ((line = in.readLine()) != null)
				{
					Matcher m = ARP_LINE.matcher(line);
					if (m.find() && !m.group(2).replaceAll("[:-]", "").matches("0+"))
					{
						addrs.put(m.group(1), m.group(2));
					}
				}
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			NmsLogMgr.MISCERR.fail("Unable to read the ARP table", e);
		}
		return addrs;
	}
}
