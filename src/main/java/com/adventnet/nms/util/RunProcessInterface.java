package com.adventnet.nms.util;

/**
 * A module the server starts (with its arguments) and shuts down.
 */
public interface RunProcessInterface
{
	public void callMain(String[] args);

	public boolean isInitialized();

	public void shutDown();
}
