package com.adventnet.netflow.help;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the flow module's health messages show: the errors of the bulk copy program (bcp), the
 * listener ports found taken, and, on a collector, the message actions still to be passed on to
 * the reporting server.
 */
public class MessagingUtil
{
	private static final MessagingUtil INSTANCE = new MessagingUtil();

	/** Message actions (e.g. "NFA_Configure_DPI_storage") to be raised on the reporting server. */
	public List collectorToCentMessage = new CopyOnWriteArrayList();

	private String bcpErrorString = null;
	private String unAvailablePorts = null;

	public static MessagingUtil getInstance()
	{
		return INSTANCE;
	}

	/** Adds a bcp error to the text the message shows; an error already there is not repeated. */
	public synchronized void addToBcpErrorString(String error)
	{
		if (error == null || (bcpErrorString != null && bcpErrorString.contains(error)))
		{
			return;
		}
		bcpErrorString = (bcpErrorString == null) ? error : bcpErrorString + "\n" + error;
	}

	/** The listener ports found taken by another program, as the port check lists them. */
	public void setUnAvailablePorts(String ports)
	{
		this.unAvailablePorts = ports;
	}

	/** The bcp errors recorded so far, or null when there are none. */
	public synchronized String getBcpErrorString()
	{
		return bcpErrorString;
	}

	/** The listener ports found taken, or null when none were recorded. */
	public String getUnAvailablePorts()
	{
		return unAvailablePorts;
	}
}
