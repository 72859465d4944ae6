package com.adventnet.me.opmanager.server.alarmsone;

import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDao;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;

/**
 * Reads the alarm-forwarding integration's settings (TPISettings of "alarmsone"): it is on when
 * its status is 1 and it names the server to send the alarms to.
 */
public class AlarmsOneUtil
{
	public static TPISettings getSettings()
	{
		return TPIDao.getInstance().getTPISerivce(AlarmsOneConstants.PRODUCT_NAME);
	}

	/** Rechecks the settings, keeps the result in AlarmsOneConstants.isAOIntegEnabled and returns it. */
	public static boolean isAOIntegEnabled()
	{
		TPISettings settings = getSettings();
		boolean enabled = settings != null && settings.getStatus() == 1 && settings.getServerURL() != null && !"".equals(settings.getServerURL().trim());
		AlarmsOneConstants.isAOIntegEnabled = enabled;
		return enabled;
	}
}
