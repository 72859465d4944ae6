package com.adventnet.me.opmanager.server.discovery;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.adventnet.nms.netwatch.DiscoveryAPI;

/**
 * The progress log of a discovery run: the run puts entries (discoveryStatus, or title of a
 * device) on logQueue, and this thread writes them to the discovery log with the count of the
 * devices answered so far, until the run says it is complete.
 */
public class DiscoveryLogRunnable extends Thread
{
	public static Queue<Map> logQueue = new ConcurrentLinkedQueue<Map>();

	/** Addresses answered in the current run. */
	public static Set<String> discoveredDevIps = ConcurrentHashMap.newKeySet();

	/** Whether a device was discovered in the current run. */
	public static volatile boolean deviceDiscovered = false;

	public int totalDevices = 0;

	private volatile boolean completed = false;

	public DiscoveryLogRunnable()
	{
		super("DiscoveryLogRunnable");//No I18N
		setDaemon(true);
		logQueue.clear();
		discoveredDevIps.clear();
		deviceDiscovered = false;
	}

	public void run()
	{
		while (!completed || !logQueue.isEmpty())
		{
			Map entry = logQueue.poll();
			if (entry == null)
			{
				try
				{
					Thread.sleep(500);
				}
				catch (InterruptedException e)
				{
					return;
				}
				continue;
			}
			write(entry);
		}
	}

	private void write(Map entry)
	{
		Object status = entry.get("discoveryStatus");//No I18N
		Object title = entry.get("title");//No I18N
		String progress = discoveredDevIps.size() + "/" + totalDevices;
		if (status != null)
		{
			DiscoveryAPI.println(1, "Discovery " + status + " (" + progress + ")");//No I18N
		}
		if (title != null)
		{
			DiscoveryAPI.println(1, "Discovery : " + title + " (" + progress + ")");//No I18N
		}
	}

	/** The run is over with the count of devices it discovered: the last entries are written and the thread ends. */
	public void doComplete(int discoveredCount)
	{
		HashMap entry = new HashMap();
		entry.put("discoveryStatus", "Completed, " + discoveredCount + " devices discovered");//No I18N
		logQueue.add(entry);
		completed = true;
	}
}
