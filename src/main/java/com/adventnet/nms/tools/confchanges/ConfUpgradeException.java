package com.adventnet.nms.tools.confchanges;

public class ConfUpgradeException extends Exception
{
	public ConfUpgradeException()
	{
		super();
	}

	public ConfUpgradeException(String msg)
	{
		super(msg);
	}
}
