package com.adventnet.netflow.flow.util;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Names of the IP addresses seen in flows, looked up through the resolver of this machine and
 * kept once found.
 */
public class DNSResolver
{
	private static final DNSResolver INSTANCE = new DNSResolver();
	private final Map<String, String> names = new ConcurrentHashMap<String, String>();

	public static DNSResolver getInstance()
	{
		return INSTANCE;
	}

	/**
	 * The DNS name of the address. With resolve false only a name found earlier is given; the
	 * address itself stands for a name not known (or not found).
	 */
	public String getDNSName(String ip, boolean resolve)
	{
		if (ip == null)
		{
			return null;
		}
		String name = names.get(ip);
		if (name != null || !resolve)
		{
			return (name == null) ? ip : name;
		}
		try
		{
			name = InetAddress.getByName(ip).getCanonicalHostName();
		}
		catch (Exception e)
		{
			name = ip;
		}
		names.put(ip, name);
		return name;
	}
}
