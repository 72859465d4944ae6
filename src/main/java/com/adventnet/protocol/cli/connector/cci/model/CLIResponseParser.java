/*
 * Holds one response parser's settings as a serializable bean. When a CLIInteractionSpec is given
 * this parser, it copies this object's responseParserID into its own ID field, provided that ID is
 * not null.
 */
package com.adventnet.protocol.cli.connector.cci.model;

import java.io.Serializable;

/** How the output of a CLI command is parsed: the parser type, its file and rule. */
public class CLIResponseParser implements Serializable
{
	private String responseParserID;
	private int parserType;
	private String parserFileName;
	private String parserRuleName;

	public String getResponseParserID()
	{
		return responseParserID;
	}

	public void setResponseParserID(String id)
	{
		responseParserID = id;
	}

	public int getParserType()
	{
		return parserType;
	}

	/**
	 * A null type leaves the previous value in place, so parserType stays 0 until a non-null
	 * Integer is passed.
	 */
	public void setParserType(Integer type)
	{
		if (type != null) parserType = type.intValue();
	}

	public String getParserFileName()
	{
		return parserFileName;
	}

	public void setParserFileName(String s)
	{
		parserFileName = s;
	}

	public String getParserRuleName()
	{
		return parserRuleName;
	}

	public void setParserRuleName(String s)
	{
		parserRuleName = s;
	}
}
