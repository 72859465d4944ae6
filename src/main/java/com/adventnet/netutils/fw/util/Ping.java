package com.adventnet.netutils.fw.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The ARP cache of this machine: address to MAC address of the hosts it has reached lately.
 */
public class Ping
{
	private static final Logger LOGGER = Logger.getLogger(Ping.class.getName());
	static String arpFile = "/proc/net/arp";

	/** IP address to MAC address (as the ARP table writes it) of the complete entries. */
	public static Map getArpAddrs()
	{
		Map result = new HashMap();
		File file = new File(arpFile);
		if (!file.exists())
		{
			return result;
		}
		try (BufferedReader in = new BufferedReader(new FileReader(file)))
		{
			String line = in.readLine();
			while ((line = in.readLine()) != null)
			{
				String[] parts = line.trim().split("\\s+");
				if (parts.length >= 4 && !"00:00:00:00:00:00".equals(parts[3]) && !"0x0".equals(parts[2]))
				{
					result.put(parts[0], parts[3]);
				}
			}
		}
		catch (IOException ex)
		{
			LOGGER.log(Level.WARNING, "Ping: cannot read the ARP table", ex);
		}
		return result;
	}
}
