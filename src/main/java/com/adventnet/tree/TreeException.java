package com.adventnet.tree;

public class TreeException extends Exception
{
	public TreeException()
	{
		super();
	}

	public TreeException(String msg)
	{
		super(msg);
	}
}
