package com.adventnet.protocol.cli.connector.cci.model;

import com.adventnet.protocol.connector.cci.CciInteractionSpec;

/** How one CLI interaction runs: the prompt that ends it, echo handling, prompt actions and the response parser. */
public class CLIInteractionSpec extends CciInteractionSpec
{
	private String prompt;
	private boolean commandEcho;
	private boolean promptEcho;
	private String multiplePromptActionID;
	private CLIMultiplePromptAction multiplePromptAction;
	private String responseParserID;
	private CLIResponseParser cliResponseParser;

	public String getPrompt()
	{
		return prompt;
	}

	public void setPrompt(String p)
	{
		prompt = p;
	}

	/** Whether the device echoes the command at the start of the output. */
	public boolean getCommandEcho()
	{
		return commandEcho;
	}

	public void setCommandEcho(boolean b)
	{
		commandEcho = b;
	}

	/** Whether the prompt stays at the end of the output. */
	public boolean getPromptEcho()
	{
		return promptEcho;
	}

	public void setPromptEcho(boolean b)
	{
		promptEcho = b;
	}

	public String getMultiplePromptActionID()
	{
		return multiplePromptActionID;
	}

	public void setMultiplePromptActionID(String id)
	{
		multiplePromptActionID = id;
	}

	public CLIMultiplePromptAction getMultiplePromptAction()
	{
		return multiplePromptAction;
	}

	public void setMultiplePromptAction(CLIMultiplePromptAction a)
	{
		multiplePromptAction = a;
		if (a != null && a.getPromptActionID() != null) multiplePromptActionID = a.getPromptActionID();
	}

	public String getResponseParserID()
	{
		return responseParserID;
	}

	public void setResponseParserID(String id)
	{
		responseParserID = id;
	}

	public CLIResponseParser getCliResponseParser()
	{
		return cliResponseParser;
	}

	public void setCliResponseParser(CLIResponseParser p)
	{
		cliResponseParser = p;
		if (p != null && p.getResponseParserID() != null) responseParserID = p.getResponseParserID();
	}
}
