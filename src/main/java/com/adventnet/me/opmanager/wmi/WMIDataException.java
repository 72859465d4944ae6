package com.adventnet.me.opmanager.wmi;

/**
 * A WMI query failed; the error code is the Windows/WMI code as text (0x80070005, ...).
 */
public class WMIDataException extends Exception
{
	private final String errorCode;

	public WMIDataException(String message, String errorCode)
	{
		super(message);
		this.errorCode = errorCode;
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
