package com.adventnet.me.opmanager.server.widgets;

/**
 * Thrown when a widget cannot be generated, shown for edit or saved.
 */
public class WidgetException extends Exception
{
	public WidgetException(Throwable cause)
	{
		super(cause);
	}
}
