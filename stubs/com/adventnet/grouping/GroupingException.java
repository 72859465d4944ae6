// Stand-in for the platform's grouping module (com.adventnet.grouping): groups of resources.
package com.adventnet.grouping;

/**
 * Thrown when the groups cannot be read.
 */
public class GroupingException extends Exception
{
	public GroupingException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
