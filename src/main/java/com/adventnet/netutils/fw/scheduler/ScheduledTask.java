package com.adventnet.netutils.fw.scheduler;

import java.util.LinkedHashMap;

/**
 * A tool that the tool scheduler can run with stored inputs and settings; runTask returns the
 * outcome text of the run.
 */
public interface ScheduledTask
{
	String runTask(LinkedHashMap inputsMap, LinkedHashMap settingsMap);

	void stopTask();
}
