package com.adventnet.netflow.flow.util;

import java.util.Hashtable;

/**
 * A flow exporter (row of NetFlow_Router) as the collector keeps it in memory: its interfaces by
 * index (ifHash: interface index to interface id) and, per interface id, when its last flow came.
 */
public class Router
{
	public final long routerID;
	public final String routerIP;
	/** Interface index (Long) to interface id (Long); index -1 is the router's "unknown" interface. */
	public final Hashtable ifHash = new Hashtable();
	/** Interface id (Long) to the time (Long, ms) the last flow of it was taken in. */
	final Hashtable lastFlowTime = new Hashtable();

	public Router(long routerID, String routerIP)
	{
		this.routerID = routerID;
		this.routerIP = routerIP;
	}
}
