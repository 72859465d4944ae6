package com.adventnet.ncm.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The commands to run on one device in one CLI session, and the user input that fills their
 * placeholders. The map is read when the target runs, so callers may change it between runs.
 */
public class ExecutableTarget
{
	private final Long resourceId;
	private final HashMap userInput;
	private final List<ExecutableRecord> records = new ArrayList<ExecutableRecord>();

	public ExecutableTarget(Long resourceId, HashMap userInput)
	{
		this.resourceId = resourceId;
		this.userInput = userInput == null ? new HashMap() : userInput;
	}

	public Long getResourceId()
	{
		return resourceId;
	}

	public HashMap getUserInput()
	{
		return userInput;
	}

	public void addExecutableRecord(ExecutableRecord record)
	{
		records.add(record);
	}

	public List<ExecutableRecord> getExecutableRecords()
	{
		return records;
	}
}
