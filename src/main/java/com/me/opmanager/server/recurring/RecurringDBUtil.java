package com.me.opmanager.server.recurring;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The runnable recurring notifications: each waits its delay, then its trigger action runs; it
 * runs again after the trigger interval while the action asks for it (a cleared, deleted or
 * delay-only alarm does not). Removing a trigger (by its id, or all of an alarm's by the
 * alarm's entity) stops it.
 */
public class RecurringDBUtil
{
	private static final Logger LOGGER = Logger.getLogger(RecurringDBUtil.class.getName());
	private static final RecurringDBUtil INSTANCE = new RecurringDBUtil();

	private final Map<String, RecurringObject> runnable = new ConcurrentHashMap<>();
	private final Map<String, ScheduledFuture<?>> futures = new ConcurrentHashMap<>();
	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, r -> {
		Thread t = new Thread(r, "RecurringNotification");
		t.setDaemon(true);
		return t;
	});

	public static RecurringDBUtil getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Makes the notification runnable: its action runs after the delay interval.
	 */
	public void addToRunnable(RecurringObject ro)
	{
		removeFromRunnable(ro.getTriggerId());
		runnable.put(ro.getTriggerId(), ro);
		schedule(ro, ro.getDelayInterval());
	}

	private void schedule(RecurringObject ro, long delay)
	{
		futures.put(ro.getTriggerId(), executor.schedule(() -> {
			if(runnable.get(ro.getTriggerId()) != ro)
			{
				return;
			}
			try
			{
				new RecurringTriggerAction(ro).call();
			}
			catch(Exception e)
			{
				LOGGER.log(Level.SEVERE, "Recurring notification " + ro.getTriggerId() + " failed", e);
			}
			if(ro.isReschedule() && ro.getTriggerInterval() > 0 && runnable.get(ro.getTriggerId()) == ro)
			{
				schedule(ro, ro.getTriggerInterval());
			}
		}, Math.max(0L, delay), TimeUnit.MILLISECONDS));
	}

	/**
	 * Stops the notification with this trigger id, and every notification of the alarm with this
	 * entity.
	 */
	public void removeFromRunnable(String id)
	{
		Iterator<Map.Entry<String, RecurringObject>> itr = runnable.entrySet().iterator();
		while(itr.hasNext())
		{
			Map.Entry<String, RecurringObject> e = itr.next();
			if(e.getKey().equals(id) || e.getValue().getEntity().equals(id))
			{
				itr.remove();
				ScheduledFuture<?> f = futures.remove(e.getKey());
				if(f != null)
				{
					f.cancel(false);
				}
			}
		}
	}
}
