/*
 * Stands in for the failure type of the chat-bot library (com.zlabs.ziabb), which no registry
 * serves.
 */
package com.zlabs.ziabb.utils;

public class BotException extends Exception
{
	public BotException(String message)
	{
		super(message);
	}

	public BotException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
