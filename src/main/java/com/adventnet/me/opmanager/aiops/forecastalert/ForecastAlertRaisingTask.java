package com.adventnet.me.opmanager.aiops.forecastalert;

import com.adventnet.me.opmanager.aiops.AIOpsLogger;

/**
 * Raises the forecast alerts kept since the night's forecast, at the start of business hours.
 */
public class ForecastAlertRaisingTask implements Runnable
{
	public void run()
	{
		try
		{
			ForecastAlertUtil.getInstance().raisePreviouslyStoredAlertsNow(ForecastAlertDBUtil.getInstance().getForecastAlertsFromDB());
		}
		catch (Exception e)
		{
			AIOpsLogger.printErr(1, "ForecastAlertRaisingTask.run", e);//No I18N
		}
	}
}
