package com.adventnet.nfaee.util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A collector sends changes that its reporting server must know at once (a sensor row changed,
 * an alarm acknowledged on the collector) instead of waiting for the next configuration fetch.
 * What could not be sent and is to be retried waits in order and goes first with the next change.
 */
public class CriticalDataSender
{
	private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfaee");
	/** The path of the reporting server that takes a collector's critical data. */
	private static final String CS_PATH = "/nfaee/CriticalData";
	private static final CriticalDataSender INSTANCE = new CriticalDataSender();
	private final LinkedList<HashMap> pending = new LinkedList<HashMap>();

	private CriticalDataSender()
	{
	}

	public static CriticalDataSender getInstance()
	{
		return INSTANCE;
	}

	/** Sends a changed row (a Row or a map of values) of the given kind, keeping it to retry when it can't be sent. */
	public boolean informServer(Object data, String dataReg)
	{
		return informServer(data, dataReg, true);
	}

	/**
	 * Sends a changed row of the given kind (DATA_REG) to the reporting server; with retry, what is
	 * not taken is kept and sent before the next change.
	 */
	public synchronized boolean informServer(Object data, String dataReg, boolean retry)
	{
		HashMap msg = new HashMap();
		msg.put("DATA_REG", dataReg);
		msg.put("DATA", data);
		msg.put("TIME", Long.valueOf(System.currentTimeMillis()));
		if (NFAEEConstants.collDetails != null)
		{
			msg.put("COLLECTOR_ID", Long.valueOf(NFAEEConstants.collDetails.getCollID()));
		}
		String url = (NFAEEConstants.isHttp ? "http" : "https") + "://" + NFAEEConstants.serverIP + ":" + NFAEEConstants.httpsPort + CS_PATH;
		while (!pending.isEmpty())
		{
			if (!NFAEECommunicationUtil.getInstance().sendRequestToCSAndGetResponse(url, pending.getFirst(), null))
			{
				break;
			}
			pending.removeFirst();
		}
		boolean sent = pending.isEmpty() && NFAEECommunicationUtil.getInstance().sendRequestToCSAndGetResponse(url, msg, null);
		if (!sent)
		{
			LOGGER.log(Level.INFO, "{0} not sent to the reporting server{1}", new Object[]{dataReg, retry ? ", kept to retry" : ""});
			if (retry)
			{
				pending.add(msg);
			}
		}
		return sent;
	}
}
