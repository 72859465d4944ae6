package com.adventnet.protocol.cli.connector.cci.model;

import java.util.Properties;

/** Prompts a device may show during a command and what to send at each (a named set). */
public class CLIMultiplePromptAction extends Properties
{
	private String promptActionID;

	public String getPromptActionID()
	{
		return promptActionID;
	}

	public void setPromptActionID(String id)
	{
		promptActionID = id;
	}
}
