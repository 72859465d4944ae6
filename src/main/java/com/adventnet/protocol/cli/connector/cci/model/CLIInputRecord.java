package com.adventnet.protocol.cli.connector.cci.model;

import com.adventnet.protocol.connector.cci.CciMappedRecord;
import com.adventnet.protocol.connector.cci.ProtocolRecord;

/** The input of a CLI interaction: a command given directly (COMMAND) or built from XML command and data sets (XMLDATA). */
public class CLIInputRecord extends CciMappedRecord implements ProtocolRecord
{
	public static final int COMMAND = 1;
	public static final int XMLDATA = 2;

	private String recordID;
	private String recordType = "CLI";
	private String protocol = "CLI";
	private int inputSourceType = COMMAND;
	private String messageSuffix;
	private String parserCommandName;

	public String getRecordID()
	{
		return recordID;
	}

	public void setRecordID(String id)
	{
		recordID = id;
	}

	public String getRecordType()
	{
		return recordType;
	}

	public void setRecordType(String type)
	{
		recordType = type;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public void setProtocol(String proto)
	{
		protocol = proto;
	}

	public int getInputSourceType()
	{
		return inputSourceType;
	}

	public void setInputSourceType(Integer type)
	{
		if (type != null) inputSourceType = type.intValue();
	}

	/** Text sent after the command (such as a line end). */
	public String getMessageSuffix()
	{
		return messageSuffix;
	}

	public void setMessageSuffix(String suffix)
	{
		messageSuffix = suffix;
	}

	/** The parser rule that reads the command's output. */
	public String getParserCommandName()
	{
		return parserCommandName;
	}

	public void setParserCommandName(String name)
	{
		parserCommandName = name;
	}
}
