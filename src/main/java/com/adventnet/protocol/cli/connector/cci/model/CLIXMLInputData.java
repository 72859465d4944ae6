package com.adventnet.protocol.cli.connector.cci.model;

/**
 * A CLI input record whose command is built from an XML command set (.ccs) and data set (.dat):
 * the named command with the named data filled in (XmlLoader).
 */
public class CLIXMLInputData extends CLIInputRecord
{
	private String commandSetName;
	private String dataSetName;
	private String commandName;
	private String dataName;
	private String command;
	private String commandObjectPath;

	public CLIXMLInputData()
	{
		setInputSourceType(Integer.valueOf(XMLDATA));
	}

	public String getCommandSetName()
	{
		return commandSetName;
	}

	public void setCommandSetName(String s)
	{
		commandSetName = s;
	}

	public String getDataSetName()
	{
		return dataSetName;
	}

	public void setDataSetName(String s)
	{
		dataSetName = s;
	}

	public String getCommandName()
	{
		return commandName;
	}

	public void setCommandName(String s)
	{
		commandName = s;
	}

	public String getDataName()
	{
		return dataName;
	}

	public void setDataName(String s)
	{
		dataName = s;
	}

	public String getCommand()
	{
		return command;
	}

	public void setCommand(String s)
	{
		command = s;
	}

	public String getCommandObjectPath()
	{
		return commandObjectPath;
	}

	public void setCommandObjectPath(String s)
	{
		commandObjectPath = s;
	}
}
