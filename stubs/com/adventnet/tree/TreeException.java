// Stand-in for the platform's tree module (com.adventnet.tree): trees of resources kept in a node table.
package com.adventnet.tree;

/**
 * Thrown when a tree cannot be read or changed.
 */
public class TreeException extends Exception
{
	public TreeException(String msg)
	{
		super(msg);
	}

	public TreeException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
