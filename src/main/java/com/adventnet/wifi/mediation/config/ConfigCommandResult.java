package com.adventnet.wifi.mediation.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of one CLI command or SNMP set done while configuring a device: the command (its
 * id), the device's reply, a status of ConfigResult (SUCCESS 0, FAILURE 1, ...), the error, and
 * the results of the attributes the device rejected in it.
 */
public class ConfigCommandResult
{
	private final String id;
	private final int status;
	private String response;
	private int counter;
	private int errorCode;
	private String errorMessage;
	private final List<ConfigCommandResult> results = new ArrayList<ConfigCommandResult>();

	public ConfigCommandResult(String id, int status)
	{
		this.id = id;
		this.status = status;
	}

	/** The command string (or operation id). */
	public String getId()
	{
		return id;
	}

	public int getStatus()
	{
		return status;
	}

	/** The device's reply to the command. */
	public String getResponse()
	{
		return response;
	}

	public void setResponse(String response)
	{
		this.response = response;
	}

	public String getOutput()
	{
		return response;
	}

	/** Position of the command among those of the configuration. */
	public int getCounter()
	{
		return counter;
	}

	/** Id of the root cause of a failure (0 when none is known). */
	public int getRootCauseId()
	{
		return errorCode;
	}

	public void setErrorCode(int errorCode)
	{
		this.errorCode = errorCode;
	}

	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	public void addResult(ConfigCommandResult result)
	{
		results.add(result);
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Command: ").append(id).append(", status: ").append(status);
		if (errorMessage != null)
		{
			sb.append(", error: ").append(errorMessage).append(" (").append(errorCode).append(')');
		}
		if (response != null)
		{
			sb.append(", output: ").append(response);
		}
		for (ConfigCommandResult result : results)
		{
			sb.append("\n\t").append(result);
		}
		return sb.toString();
	}
}
