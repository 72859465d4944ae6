/*
 * Pairs the record that was sent with the device's answer; executeTask builds one per sent
 * command, and neither field changes afterwards.
 */
package com.adventnet.ncm.config;

/**
 * The outcome of one command of a target.
 */
public class ExecutableRecordResult
{
	private final ExecutableRecord record;
	private final NEResult neResult;

	public ExecutableRecordResult(ExecutableRecord record, NEResult neResult)
	{
		this.record = record;
		this.neResult = neResult;
	}

	public ExecutableRecord getExecutableRecord()
	{
		return record;
	}

	public NEResult getNEResult()
	{
		return neResult;
	}
}
