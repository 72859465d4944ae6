package com.adventnet.netutils.fw;

/**
 * A tool instance kept per session by the ToolInstanceKeeper: it may be cleaned up when it is not
 * running.
 */
public interface DataContainer
{
	boolean isRunning();

	void cleanUpResources();
}
