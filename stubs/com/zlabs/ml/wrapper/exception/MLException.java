/* Stands in for the machine-learning library's exception (com.zlabs.ml), which no registry serves. */
package com.zlabs.ml.wrapper.exception;

public class MLException extends Exception
{
	public MLException(String message)
	{
		super(message);
	}

	public MLException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
