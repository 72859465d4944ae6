package com.adventnet.netutils.fw.nmap.objects;

/**
 * An address element of a host in nmap's XML output: the address and its type (ipv4, ipv6, mac).
 */
public class HostAddress
{
	private final String addr;
	private final String addrtype;

	public HostAddress(String addr, String addrtype)
	{
		this.addr = addr;
		this.addrtype = addrtype;
	}

	public String getAddr()
	{
		return addr;
	}

	public String getAddrtype()
	{
		return addrtype;
	}
}
