package com.adventnet.netflow.flow.util;

import java.util.Hashtable;

/**
 * A flow exporter (row of NetFlow_Router) with its interfaces by index (ifHash: interface index
 * to interface id).
 */
public class Router
{
	public final long routerID;
	public final String routerIP;
	/** Interface index (Long) to interface id (Long); index -1 is the router's "unknown" interface. */
	public final Hashtable ifHash = new Hashtable();

	public Router(long routerID, String routerIP)
	{
		this.routerID = routerID;
		this.routerIP = routerIP;
	}
}
