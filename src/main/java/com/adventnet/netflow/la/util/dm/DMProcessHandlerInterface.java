/*
 * Contract for process handlers: configure with setConfig, then run executeProcess.
 */
package com.adventnet.netflow.la.util.dm;

public interface DMProcessHandlerInterface{
	public void setConfig(DMProcessConfig config, DMTaskConfig taskConfig, DMTask task);
	public void executeProcess() throws Exception;
}
