package com.adventnet.wifi.mediation.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The result of a whole configuration request: its status (a ConfigResult code), whether it
 * failed, the error, each attribute's command result (or list of them) and the failed commands.
 */
public class ConfigResultData
{
	private final boolean failed;
	private final int status;
	private String errorDescription;
	private final LinkedHashMap attributeResults = new LinkedHashMap();
	private final List<ConfigCommandResult> failedResults = new ArrayList<ConfigCommandResult>();

	public ConfigResultData(boolean failed, int status)
	{
		this.failed = failed;
		this.status = status;
	}

	public int getStatus()
	{
		return status;
	}

	public String getErrorDescription()
	{
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription)
	{
		this.errorDescription = errorDescription;
	}

	public void addFailedResult(ConfigCommandResult result)
	{
		failedResults.add(result);
	}

	/** Attribute to its ConfigCommandResult, or to a List of them. */
	public LinkedHashMap getAttributeResults()
	{
		return attributeResults;
	}

	/** The failed command results; empty, never null. */
	public ConfigCommandResult[] getFailedResults()
	{
		return failedResults.toArray(new ConfigCommandResult[0]);
	}

	public String toString()
	{
		return "Status: " + status + (failed ? " (failed)" : "") + (errorDescription == null ? "" : ", " + errorDescription)
				+ ", results: " + attributeResults;
	}
}
