package com.adventnet.wifi.mediation.parser;

import com.adventnet.wifi.mediation.xml.Command;

/**
 * A command of a template as it was sent to the device: the template's Command element and the
 * command text built from it.
 */
public class CommandResponse
{
	private final Command command;
	private final String commandString;

	public CommandResponse(Command command, String commandString)
	{
		this.command = command;
		this.commandString = commandString;
	}

	public Command getCommand()
	{
		return command;
	}

	public String getCommandString()
	{
		return commandString;
	}
}
