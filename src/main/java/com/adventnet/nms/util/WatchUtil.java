package com.adventnet.nms.util;

/**
 * Address helpers of the status watch.
 */
public class WatchUtil
{
	/** The four bytes (0-255) of a dotted IPv4 address, or null when it isn't one. */
	public static int[] getAddrArray(String addr)
	{
		if (addr == null)
		{
			return null;
		}
		String[] parts = addr.trim().split("\\.", -1);
		if (parts.length != 4)
		{
			return null;
		}
		int[] bytes = new int[4];
		for (int i = 0; i < 4; i++)
		{
			try
			{
				bytes[i] = Integer.parseInt(parts[i]);
			}
			catch (NumberFormatException e)
			{
				return null;
			}
			if (bytes[i] < 0 || bytes[i] > 255)
			{
				return null;
			}
		}
		return bytes;
	}
}
