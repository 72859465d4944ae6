package com.adventnet.nba.meta;

/**
 * A work load of the behaviour-analysis engine: the thread group whose child groups are the
 * engine's works (NbaWork), each holding its tasks and sessions.
 */
public class WorkLoad extends ThreadGroup
{
	public WorkLoad(String name)
	{
		super(name);
	}
}
