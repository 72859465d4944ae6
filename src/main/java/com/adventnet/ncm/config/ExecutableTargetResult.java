package com.adventnet.ncm.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of a target: one result per command that was sent, in order, and the status:
 * SUCCESS when every command got its prompt back, FAILURE when the session could not be opened
 * or a command timed out (the commands after it are not sent).
 */
public class ExecutableTargetResult
{
	private final Long resourceId;
	private final List<ExecutableRecordResult> results = new ArrayList<ExecutableRecordResult>();
	private String executionStatus = "SUCCESS";
	private String message;

	public ExecutableTargetResult(Long resourceId)
	{
		this.resourceId = resourceId;
	}

	public Long getResourceId()
	{
		return resourceId;
	}

	public List getExecutableRecordResults()
	{
		return results;
	}

	void addExecutableRecordResult(ExecutableRecordResult result)
	{
		results.add(result);
	}

	public String getExecutionStatus()
	{
		return executionStatus;
	}

	void setExecutionStatus(String status)
	{
		this.executionStatus = status;
	}

	/**
	 * Why the execution failed; null on success.
	 */
	public String getMessage()
	{
		return message;
	}

	void setMessage(String message)
	{
		this.message = message;
	}

	/**
	 * The outputs of all commands, in order, each after the command it answers.
	 */
	public String getTranscript()
	{
		StringBuilder sb = new StringBuilder();
		for(ExecutableRecordResult r : results)
		{
			sb.append(r.getNEResult().getResponseRecord().get("Command")).append('\n');
			sb.append(r.getNEResult().getResponseRecord().get("Response")).append('\n');
		}
		return sb.toString();
	}
}
