package com.adventnet.me.opmanager.server.sm;

import com.adventnet.me.opmanager.server.SystemPerformanceDetails;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.eventdb.SendEmail;
import com.adventnet.nms.util.NmsUtil;

/**
 * Mails the self-monitoring alarms (alarm codes SM_THRESHOLD_DOWN_&lt;monitor&gt; and
 * SM_THRESHOLD_CLEAR_&lt;monitor&gt;, FOS_ before them for the failover monitors) to the mail id
 * of the mail server settings, for the monitors whose settings have "send email" on. These
 * alarms go through no notification profile.
 */
public class SMEventNotifier
{
	private static final String[] PREFIXES = {"FOS_SM_THRESHOLD_DOWN_", "FOS_SM_THRESHOLD_CLEAR_", "SM_THRESHOLD_DOWN_", "SM_THRESHOLD_CLEAR_"};//No I18N

	private static final SMEventNotifier INSTANCE = new SMEventNotifier();

	private SMEventNotifier()
	{
	}

	public static SMEventNotifier getInstance()
	{
		return INSTANCE;
	}

	/** The monitor the alarm code names; null when it is no self-monitoring alarm code. */
	static String getMonitorName(String alarmCode)
	{
		if (alarmCode != null)
		{
			for (String prefix : PREFIXES)
			{
				if (alarmCode.startsWith(prefix))
				{
					return alarmCode.substring(prefix.length());
				}
			}
		}
		return null;
	}

	public void notify(Alert alert)
	{
		String monitor = getMonitorName(alert.getProperties().getProperty("ALARMCODE"));//No I18N
		if (monitor == null || !Boolean.TRUE.equals(SystemPerformanceDetails.getInstance().getConfiguration(monitor).isSendEmailEnabled()))
		{
			return;
		}
		String subject = NmsUtil.GetString("webclient.settings.selfmonitoring") + " - " + monitor;//No I18N
		try
		{
			new SendEmail().sendMail(alert.getMessage(), null, null, null, subject, null, null, null);
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "SMEventNotifier :: cannot mail the alarm " + alert.getEntity(), e);//No I18N
		}
	}
}
