package com.adventnet.cli.transport;

/** The device refused the login. */
public class LoginException extends Exception
{
	public LoginException(String message)
	{
		super(message);
	}
}
