package com.adventnet.me.metracker;

import com.adventnet.me.opmanager.server.util.ProxyUtil;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sending of the tracking data: the proxy to send it through and what is kept after a send.
 */
public class METrackerHandler
{
	private static final Logger LOGGER = Logger.getLogger(METrackerHandler.class.getName());

	private static final METrackerHandler INSTANCE = new METrackerHandler();

	public static METrackerHandler getInstance()
	{
		return INSTANCE;
	}

	/** The proxy settings of the server. */
	public static Properties getProxyProps()
	{
		try
		{
			return ProxyUtil.getInstance().getProxyProps();
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "METrackerHandler : cannot read the proxy settings", e);//No I18N
			return new Properties();
		}
	}

	/** Records when the data was last sent. */
	public void postUploadHandling() throws Exception
	{
		HashMap<String, String> props = new HashMap<String, String>();
		props.put("METrackLastUploadTime", String.valueOf(System.currentTimeMillis()));//No I18N
		EvaluatorTrackerUtil.getInstance().updateTaskProperties(props);
	}
}
