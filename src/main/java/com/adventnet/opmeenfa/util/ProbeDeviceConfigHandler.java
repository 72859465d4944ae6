package com.adventnet.opmeenfa.util;

import com.adventnet.opmeenfa.service.probe.ProbeDeviceConfigSender;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Gathers the device rows a probe changed while it runs and sends them to the central server in
 * one go a few seconds later (through ProbeDeviceConfigSender), so that a burst of changes to
 * one table goes as one message. Rows the central server did not take are sent again with the next
 * message of their table, a few seconds later.
 */
public class ProbeDeviceConfigHandler
{
	private static final ProbeDeviceConfigHandler INSTANCE = new ProbeDeviceConfigHandler();
	private static final long SEND_DELAY_SECONDS = 5;
	private final Map<String, LinkedHashSet<Long>> pending = new HashMap<String, LinkedHashSet<Long>>();
	private final ScheduledExecutorService sender = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "ProbeDeviceConfigSender");
		t.setDaemon(true);
		return t;
	});

	public static ProbeDeviceConfigHandler getInstance()
	{
		return INSTANCE;
	}

	/** Marks a changed row (its id) of table to be sent with the next runtime configuration. */
	public synchronized void addToRuntimeConfigSender(String table, Long id)
	{
		if (id == null)
		{
			return;
		}
		LinkedHashSet<Long> ids = pending.get(table);
		if (ids == null)
		{
			ids = new LinkedHashSet<Long>();
			pending.put(table, ids);
			sender.schedule(() -> flush(table), SEND_DELAY_SECONDS, TimeUnit.SECONDS);
		}
		ids.add(id);
	}

	private void flush(String table)
	{
		LinkedHashSet<Long> ids;
		synchronized (this)
		{
			ids = pending.remove(table);
		}
		if (ids != null && !ids.isEmpty() && !ProbeDeviceConfigSender.getInstance().sendDeviceDetailsImmediately(table, ids.toArray(new Long[0])))
		{
			for (Long id : ids)
			{
				addToRuntimeConfigSender(table, id);
			}
		}
	}
}
