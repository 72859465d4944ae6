package com.adventnet.ncm.devicemgmt.syslog.service;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The syslog side of configuration change tracking: the addresses of the managed devices whose
 * syslog messages are taken.
 */
public class SyslogServer
{
	private static final Set<String> ADDRESSES = Collections.synchronizedSet(new HashSet<String>());

	public static void addIPAddressToList(String ipAddress)
	{
		if(ipAddress != null && ipAddress.trim().length() > 0)
		{
			ADDRESSES.add(ipAddress.trim());
		}
	}
}
