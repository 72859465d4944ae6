package com.adventnet.nms.eventdb;

import java.net.InetAddress;

/**
 * What the event module asks the topology: the object name an address is known by, and whether
 * an object is unmanaged.
 */
public interface EventToTopoIfc
{
	/** The name of the node of the address in the topology, the address itself when there is none. */
	public String doDNSmod(InetAddress address);

	public String doDNSmod(String address);

	public boolean isNodeUnmanaged(String name);
}
