package com.adventnet.me.opmanager.server.audit;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Debug audit of poll data collection: timings and details of each collection, by protocol.
 */
public class PollDataCollAudit
{
	private static final Logger LOGGER = Logger.getLogger("PollDataCollAudit");//No I18N
	private static PollDataCollAudit audit = null;

	private PollDataCollAudit()
	{
	}

	public static synchronized PollDataCollAudit getInstance()
	{
		if (audit == null)
		{
			audit = new PollDataCollAudit();
		}
		return audit;
	}

	/** Logs one debug line of a data collection, tagged with the protocol it went through. */
	public void debugLog(String protocol, String message)
	{
		if (LOGGER.isLoggable(Level.FINE))
		{
			LOGGER.log(Level.FINE, "[" + protocol + "]" + message);//No I18N
		}
	}
}
