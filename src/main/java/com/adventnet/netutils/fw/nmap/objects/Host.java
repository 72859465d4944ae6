package com.adventnet.netutils.fw.nmap.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * A host element of nmap's XML output: its addresses and its names.
 */
public class Host
{
	private final List<HostAddress> addressList = new ArrayList<HostAddress>();
	private final List<HostName> hostNameList = new ArrayList<HostName>();

	public List<HostAddress> getAddressList()
	{
		return addressList;
	}

	public List<HostName> getHostNameList()
	{
		return hostNameList;
	}
}
