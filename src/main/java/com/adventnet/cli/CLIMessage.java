package com.adventnet.cli;

import java.util.Properties;

/**
 * A command for a CLI session, and then its response: the output up to the prompt, with
 * getPartialResponse() true when the prompt did not come in time.
 */
public class CLIMessage
{
	private String data;
	private String prompt;
	private Properties promptAction;
	private boolean partial;
	/** milliseconds to wait for the prompt */
	int timeout = 10000;
	/** whether the device echoes the command back before its output */
	boolean commandEcho = true;

	public CLIMessage(String data)
	{
		this.data = data;
	}

	public String getData()
	{
		return data;
	}

	void setData(String data)
	{
		this.data = data;
	}

	/** The prompt that ends this command's output (else the session's). */
	public void setCLIPrompt(String prompt)
	{
		this.prompt = prompt;
	}

	public String getCLIPrompt()
	{
		return prompt;
	}

	/** Texts (such as a pager's --More--) and what to send when the output stops at one. */
	public void setCLIPromptAction(Properties actions)
	{
		promptAction = actions;
	}

	public Properties getCLIPromptAction()
	{
		return promptAction;
	}

	/** false when the device does not echo the command, so the first output line is kept. */
	public void setCommandEcho(boolean echo)
	{
		commandEcho = echo;
	}

	public boolean getPartialResponse()
	{
		return partial;
	}

	void setPartialResponse(boolean partial)
	{
		this.partial = partial;
	}
}
