package com.adventnet.protocol.cli.connector.cci.model;

/** A CLI input record that is a command text. */
public class CLICommand extends CLIInputRecord
{
	private String command;

	public CLICommand()
	{
		setInputSourceType(Integer.valueOf(COMMAND));
	}

	public String getCommand()
	{
		return command;
	}

	public void setCommand(String command)
	{
		this.command = command;
	}
}
