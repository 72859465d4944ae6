package com.adventnet.me.opmanager.server.credential;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.util.NmsUtil;

/**
 * Helpers of the scheduled credential tests: the alarm a test raised earlier for a device, which
 * a passing test clears.
 */
public class ScheduleTestCredentialUtil
{
	private static final ScheduleTestCredentialUtil INSTANCE = new ScheduleTestCredentialUtil();

	private ScheduleTestCredentialUtil()
	{
	}

	public static ScheduleTestCredentialUtil getInstance()
	{
		return INSTANCE;
	}

	/** The alarm of the entity; null when there is none or the alarms cannot be read. */
	public Alert getAlert(String entity)
	{
		try
		{
			AlertAPI api = (AlertAPI) NmsUtil.getAPI("AlertAPI");//No I18N
			return api == null ? null : api.getAlert(entity);
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "ScheduleTestCredentialUtil.getAlert :: cannot read the alarm " + entity, e);//No I18N
			return null;
		}
	}
}
