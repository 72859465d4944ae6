package com.adventnet.grouping;

public class GroupingException extends Exception
{
	public GroupingException()
	{
		super();
	}

	public GroupingException(String msg)
	{
		super(msg);
	}
}
