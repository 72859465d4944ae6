package com.adventnet.me.opmanager.watchdog.dc;

import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.nms.alertdb.Alert;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Watchdog of the data collection: raises a PollFailure alarm for a device whose collection of
 * a protocol stopped, once per device, protocol and reason until that alarm is cleared.
 */
public class FailedPDUtil
{
	/** Severity of the PollFailure alarms (2, trouble). */
	static final int ALARM_SEVERITY = 2;

	private static final FailedPDUtil INSTANCE = new FailedPDUtil();

	/** device|protocol of the raised PollFailure alarms to the reason code raised. */
	private final Map<String, Integer> raised = new ConcurrentHashMap<String, Integer>();

	public static FailedPDUtil getInstance()
	{
		return INSTANCE;
	}

	/** FailedPDWatchDog_Enabled of the system settings, on by default. */
	public static boolean isWatchDogEnabled()
	{
		return FailedPDCacheHandler.getBooleanConfigValue("FailedPDWatchDog_Enabled", true);//No I18N
	}

	static String entity(String agent, Protocols protocol)
	{
		return agent + "_PollFailure_" + protocol.name();//No I18N
	}

	public void reactForBackgroundAction(FailedPDBackgroundActions action)
	{
		if (!isWatchDogEnabled() || action == null || action.getAgent() == null)
		{
			return;
		}
		String key = entity(action.getAgent(), action.getProtocol());
		Integer previous = raised.put(key, action.getReasonCode());
		if (previous != null && previous.intValue() == action.getReasonCode())
		{
			FailedPDLogger.printAdditionalLog(4, "FailedPDUtil :: alarm already raised for " + key);//No I18N
			return;
		}
		try
		{
			OpManagerServerUtil.generateEvent(action.getAgent(), ALARM_SEVERITY, key, "PollFailure", action.getReason(),//No I18N
					"PollFailure_" + action.getProtocol().name() + "_" + action.getReasonCode(), "System", "PollFailure", System.currentTimeMillis());//No I18N
		}
		catch (Exception e)
		{
			raised.remove(key);
			FailedPDLogger.printErr(1, "FailedPDUtil :: cannot raise the poll failure alarm of " + key, e);//No I18N
		}
	}

	/** A PollFailure alarm changed: once cleared, the next failure raises it again. */
	public void notify(Alert alert)
	{
		if (alert == null || alert.getEntity() == null)
		{
			return;
		}
		if (alert.getSeverity() == com.me.opmanager.extranet.utils.server.NmsWrapperUtil.getSeverityInfo().getClear())
		{
			raised.remove(alert.getEntity());
		}
	}
}
