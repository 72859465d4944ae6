package com.adventnet.netutils.networkmgmt;

/**
 * Host monitoring of the network monitor: the status it stores in NetworkMonitor STATUS.
 */
public class HostMonitorUsingNmap
{
	public static final Integer IPSTATUS_UP = Integer.valueOf(5);
	public static final Integer IPSTATUS_DOWN = Integer.valueOf(1);
}
