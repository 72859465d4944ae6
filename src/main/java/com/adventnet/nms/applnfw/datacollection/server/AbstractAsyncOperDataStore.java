package com.adventnet.nms.applnfw.datacollection.server;

import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

/**
 * What an asynchronous data collection needs to store its result when the answers come: the
 * agent, the time of the collection, the polls by category, the command of each category, the
 * host settings, the polls, and the output of each command.
 */
public abstract class AbstractAsyncOperDataStore
{
	public String agent;
	public long dcTime;
	public Properties catVsPDs;
	public Properties catIdVsCmd;
	public Properties hostProps;
	public List polledDataList;
	public Hashtable cmdVsOutputVec;
}
