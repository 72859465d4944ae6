package com.adventnet.nms.applnfw.datacollection.server;

import java.util.Hashtable;
import java.util.Properties;

/**
 * Runs the commands of a host's data collection over its protocol (WMI, CLI, ...): at once
 * (doAndGetResult, the output of each command) or, when it supports it, asynchronously through
 * its data store.
 */
public interface PerformDataCollectionIfc
{
	/** The output of each command of cmdVsOutputVec on the host of hostProps. */
	public Hashtable doAndGetResult(Properties hostProps, Hashtable cmdVsOutputVec);

	public boolean doesSupportAsync();

	/** A data store to fill for an asynchronous collection. */
	public AbstractAsyncOperDataStore getDataStore();

	/** Schedules the asynchronous collection of the store; false when it could not be. */
	public boolean schedulePoll(AbstractAsyncOperDataStore store);
}
