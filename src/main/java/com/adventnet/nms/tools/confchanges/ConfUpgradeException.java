package com.adventnet.nms.tools.confchanges;

/**
 * Thrown when a change of the configuration files cannot be made or undone.
 */
public class ConfUpgradeException extends Exception
{
	public ConfUpgradeException(String msg)
	{
		super(msg);
	}

	public ConfUpgradeException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
