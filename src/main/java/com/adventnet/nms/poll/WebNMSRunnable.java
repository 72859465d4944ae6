package com.adventnet.nms.poll;

/**
 * A task a poll scheduler runs: made with the key of its work, or given the group of polls
 * (PolledData, same agent, period and protocol) to run.
 */
public interface WebNMSRunnable extends Runnable
{
	public void initialize(String key);

	public void initialize(java.util.Vector pdatas);
}
