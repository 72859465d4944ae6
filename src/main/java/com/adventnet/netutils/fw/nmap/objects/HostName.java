package com.adventnet.netutils.fw.nmap.objects;

/**
 * A hostname element of a host in nmap's XML output (a name found by reverse DNS or given by the user).
 */
public class HostName
{
	private final String hostname;

	public HostName(String hostname)
	{
		this.hostname = hostname;
	}

	public String getHostname()
	{
		return hostname;
	}
}
