package com.calvodex.opmanager.fault.alarmprofile;

import com.adventnet.mfw.modulestartup.ModuleStartStopProcessor;

/**
 * Schedules the alarm profiles once the server has started: each profile read at start-up runs
 * its criteria at its own interval (AlarmProfileHandler.initiateScheduler); the profiles added,
 * changed or removed later reach the scheduler through AlarmProfileHandler.notifyUpdate.
 */
public class AlarmProfileStartStopProcessor implements ModuleStartStopProcessor
{
	public void initialize() throws Exception
	{
	}

	public void preStartProcess() throws Exception
	{
	}

	public void postStartProcess() throws Exception
	{
		AlarmProfileHandler.getInstance().initiateScheduler();
	}

	public void stopProcess() throws Exception
	{
	}
}
