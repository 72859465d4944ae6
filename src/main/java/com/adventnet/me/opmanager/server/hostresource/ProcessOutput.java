package com.adventnet.me.opmanager.server.hostresource;

import java.util.Vector;

/**
 * What one command gave on a device: its output lines when it ran, else the error that stopped it.
 */
public class ProcessOutput
{
	private final boolean collected;
	private final Vector<String> outputData;
	private final String errorMessage;

	ProcessOutput(Vector<String> outputData)
	{
		this.collected = true;
		this.outputData = outputData;
		this.errorMessage = null;
	}

	ProcessOutput(String errorMessage)
	{
		this.collected = false;
		this.outputData = new Vector<String>();
		this.errorMessage = errorMessage;
	}

	public boolean getCollectedStatus()
	{
		return collected;
	}

	public Vector<String> getOutputData()
	{
		return outputData;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}
}
