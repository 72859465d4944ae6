package com.adventnet.me.opmanager.wmi;

/**
 * A WMI query failed; the error code is the Windows/WMI code as text (0x80070005, ...).
 */
public class WMIDataException extends Exception
{
	private final String errorCode;
	private String message;

	public WMIDataException(String message, String errorCode)
	{
		super(message);
		this.message = message;
		this.errorCode = errorCode;
	}

	/** Replaces the message, e.g. with the readable text of the error code. */
	public void setMessage(String message)
	{
		this.message = message;
	}

	@Override
	public String getMessage()
	{
		return message;
	}

	public String getErrorCode()
	{
		return errorCode;
	}

	public String toString()
	{
		return "WMIDataException[" + errorCode + "]: " + getMessage();//No I18N
	}
}
