package com.adventnet.nms.eventdb;

import java.util.Properties;

import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.util.NmsLogMgr;

/**
 * A notification action of a notification profile (mail, SMS, ticket, ...): its settings as
 * properties, run for an alert. Failures are logged once per action.
 */
public abstract class FilterAction
{
	/** Name of the kind of action, shown in the notification log. */
	public String name = getClass().getName();

	/** Id and name of the notification profile the action belongs to. */
	protected String profileID = null;
	protected String profileName = null;

	/** Whether a failure of the action was logged already. */
	public boolean isErrorLogged = false;

	/** Delay, Recurring or Immediate, with the interval of a recurring action and the delay (seconds). */
	protected String triggerType = "Immediate";
	protected long triggerInterval = 0L;
	protected long delayInterval = 0L;

	private Properties properties = new Properties();

	public Properties getProperties()
	{
		return (Properties) properties.clone();
	}

	public void setProperties(Properties p)
	{
		properties = p == null ? new Properties() : (Properties) p.clone();
		profileID = properties.getProperty("profileID", profileID);
		profileName = properties.getProperty("profileName", profileName);
	}

	public void setTriggerType(String triggerType, long triggerInterval, long delayInterval)
	{
		this.triggerType = triggerType;
		this.triggerInterval = triggerInterval;
		this.delayInterval = delayInterval;
	}

	/** Runs the action for the alert; answers the alert. */
	public abstract Alert runAction(Alert alert);

	protected void addErrorLog(Alert alert, String message)
	{
		isErrorLogged = true;
		NmsLogMgr.faultErr.fail(name + " failed for " + (alert == null ? "" : alert.getEntity()) + " (profile " + profileName + "): " + message, null);
	}

	protected void addErrorLog(Alert alert, Exception e)
	{
		isErrorLogged = true;
		NmsLogMgr.faultErr.fail(name + " failed for " + (alert == null ? "" : alert.getEntity()) + " (profile " + profileName + ")", e);
	}
}
