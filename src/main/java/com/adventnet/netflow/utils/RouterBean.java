package com.adventnet.netflow.utils;

/**
 * A flow exporter (NetFlow_Router) as lists show it.
 */
public class RouterBean
{
	private final long routerID;
	private final String routerIP;
	private final String routerDisp;

	public RouterBean(long routerID, String routerIP, String routerDisp)
	{
		this.routerID = routerID;
		this.routerIP = routerIP;
		this.routerDisp = routerDisp;
	}

	public long getRouterID()
	{
		return routerID;
	}

	public String getRouterIP()
	{
		return routerIP;
	}

	/** The display name, else the name, else the address of the exporter. */
	public String getRouterDisp()
	{
		return routerDisp;
	}
}
