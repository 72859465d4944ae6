package com.adventnet.ncm.devicemgmt.api.zac;

/**
 * Failure of a zero-touch automation operation. The message is the error code's message, followed
 * by " :: detail" when a detail is given; a plain message is kept as it is.
 */
public class NCMRESTZACAutomationException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final NCMRESTZACAutomationErrorCodes errorCode;

	public NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes errorCode)
	{
		super(errorCode.getMessage());
		this.errorCode = errorCode;
	}

	public NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes errorCode, String detail)
	{
		super(detail == null ? errorCode.getMessage() : errorCode.getMessage() + " :: " + detail);
		this.errorCode = errorCode;
	}

	public NCMRESTZACAutomationException(String message)
	{
		super(message);
		this.errorCode = NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR;
	}

	public NCMRESTZACAutomationErrorCodes getErrorCode()
	{
		return errorCode;
	}
}
