package com.adventnet.netutils.fw.util;

import com.adventnet.netutils.api.spm.SPMAPIUtil;

import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Adds to the switch port mapper, one after another in its own thread, the switches the server's
 * console asks for (a device's snapshot page): each request names the device by its address
 * ("ipAddress"); the switch is added with the SNMP credential the server uses for it.
 */
public class OpmAddSwitchQue implements Runnable
{
	private static final Logger LOGGER = Logger.getLogger(OpmAddSwitchQue.class.getName());
	private static OpmAddSwitchQue instance;

	private final LinkedList<Map> que = new LinkedList<Map>();

	private OpmAddSwitchQue()
	{
		Thread thread = new Thread(this, "OpmAddSwitchQue");
		thread.setDaemon(true);
		thread.start();
	}

	public static synchronized OpmAddSwitchQue getInstance()
	{
		if (instance == null)
		{
			instance = new OpmAddSwitchQue();
		}
		return instance;
	}

	public void addSwitchInQue(Map switchDetails)
	{
		synchronized (que)
		{
			que.addLast(switchDetails);
			que.notifyAll();
		}
	}

	public void run()
	{
		while (true)
		{
			Map switchDetails;
			synchronized (que)
			{
				while (que.isEmpty())
				{
					try
					{
						que.wait();
					}
					catch (InterruptedException ex)
					{
						return;
					}
				}
				switchDetails = que.removeFirst();
			}
			try
			{
				new SPMAPIUtil().bulkAddToSPM(new String[] {String.valueOf(switchDetails.get("ipAddress"))});
			}
			catch (Exception ex)
			{
				LOGGER.log(Level.WARNING, "Cannot add the switch " + switchDetails.get("ipAddress"), ex);
			}
		}
	}
}
