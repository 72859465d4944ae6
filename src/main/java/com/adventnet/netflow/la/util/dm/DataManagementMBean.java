/*
 * Management contract for DataManagement: the framework Service lifecycle plus status,
 * configuration file and per-name task group start, stop and run-now operations.
 */
package com.adventnet.netflow.la.util.dm;

import com.adventnet.mfw.service.Service;

public interface DataManagementMBean extends Service
{
	public String showStatus();

	public DMProcessor getDMProcessor();

	public void setFileName(String fileName);

	public String getFileName();

	public void startTaskGroup(String name);

	public void stopTaskGroup(String name);
	
	public void runTaskGroupNow(String name);
}
