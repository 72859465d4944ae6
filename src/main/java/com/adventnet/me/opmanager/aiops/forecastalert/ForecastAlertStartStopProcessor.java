package com.adventnet.me.opmanager.aiops.forecastalert;

import com.adventnet.mfw.modulestartup.ModuleStartStopProcessor;

/**
 * The forecast alerts with the server (a processor line of startup.conf): after the start ForecastAlertUtil.initialize
 * schedules the daily ForecastAlertTask and the raising of its alerts; at the stop both schedulers end.
 */
public class ForecastAlertStartStopProcessor implements ModuleStartStopProcessor
{
	public void initialize() throws Exception
	{
	}

	public void preStartProcess() throws Exception
	{
	}

	public void postStartProcess() throws Exception
	{
		ForecastAlertUtil.getInstance().initialize();
	}

	public void stopProcess() throws Exception
	{
		ForecastAlertUtil.getInstance().stopForecastScheduler();
		ForecastAlertUtil.getInstance().stopAlertScheduler();
	}
}
