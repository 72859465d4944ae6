package com.adventnet.cli.ssh;

/** The SSH connection or its authentication failed. */
public class SshException extends Exception
{
	public SshException(String message)
	{
		super(message);
	}
}
