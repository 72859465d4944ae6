package com.adventnet.ncm.config;

/**
 * One command of a CLI execution: the command text, in which "{UserInput:Name}" stands for the
 * value the target's user input gives that name, the prompt that ends its output (also a
 * placeholder or plain text; none: the session's prompt), how long to wait for it, a pause before
 * sending and a text sent after the command.
 */
public class ExecutableRecord
{
	private String command;
	private String prompt;
	private int timeout = -1;
	private int delayTime = 0;
	private String messageSuffix;

	public ExecutableRecord(String command, String prompt)
	{
		this.command = command;
		this.prompt = prompt;
	}

	public String getCommand()
	{
		return command;
	}

	public String getPrompt()
	{
		return prompt;
	}

	public int getTimeout()
	{
		return timeout;
	}

	/**
	 * Milliseconds to wait for the prompt; zero or less: the default.
	 */
	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	public int getDelayTime()
	{
		return delayTime;
	}

	/**
	 * Milliseconds to wait before the command is sent.
	 */
	public void setDelayTime(int delayTime)
	{
		this.delayTime = delayTime;
	}

	public String getMessageSuffix()
	{
		return messageSuffix;
	}

	/**
	 * Text sent right after the command (for example the answer to a question it asks); null: none.
	 */
	public void setMessageSuffix(String messageSuffix)
	{
		this.messageSuffix = messageSuffix;
	}
}
