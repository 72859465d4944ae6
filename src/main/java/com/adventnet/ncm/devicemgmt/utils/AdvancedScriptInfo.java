/*
 * Holds one parsed command of an advanced configlet script as plain text fields. The four tag
 * attributes are fixed at construction and read through getters, and the rest are set one by one
 * afterwards.
 */
package com.adventnet.ncm.devicemgmt.utils;

/**
 * One command of an advanced configlet script, with its attributes as written in the
 * <command prompt= timeout= suffix= ...> tag (all as text, null when not given).
 */
public class AdvancedScriptInfo
{
	private String command;
	private String prompt;
	private String timeout;
	private String messageSuffix;
	private String condition;
	private String sequence;
	private String success;
	private String failure;
	private String value;
	private String errorString;
	private String terminate;
	private String delay;

	/**
	 * The other eight fields stay null until their setters are called; no value is parsed or
	 * checked here, so a timeout stays text.
	 */
	public AdvancedScriptInfo(String command, String prompt, String timeout, String messageSuffix)
	{
		this.command = command;
		this.prompt = prompt;
		this.timeout = timeout;
		this.messageSuffix = messageSuffix;
	}

	public String getCommand()
	{
		return command;
	}

	public String getPrompt()
	{
		return prompt;
	}

	public String getTimeout()
	{
		return timeout;
	}

	public String getMessageSuffix()
	{
		return messageSuffix;
	}

	public void setCondition(String condition)
	{
		this.condition = condition;
	}

	public void setSequence(String sequence)
	{
		this.sequence = sequence;
	}

	public void setSuccess(String success)
	{
		this.success = success;
	}

	public void setFailure(String failure)
	{
		this.failure = failure;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public void setErrorString(String errorString)
	{
		this.errorString = errorString;
	}

	public void setTerminate(String terminate)
	{
		this.terminate = terminate;
	}

	public void setDelay(String delay)
	{
		this.delay = delay;
	}
}
