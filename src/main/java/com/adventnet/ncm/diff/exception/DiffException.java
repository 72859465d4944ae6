package com.adventnet.ncm.diff.exception;

/**
 * The difference of two texts could not be worked out.
 */
public class DiffException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DiffException(String message)
	{
		super(message);
	}
}
