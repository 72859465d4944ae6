/*
 * Gives each failure of the zero-touch automation API a fixed numeric code from 1000 upward and a
 * readable message, which NCMRESTZACAutomationException uses as its text.
 */
package com.adventnet.ncm.devicemgmt.api.zac;

/**
 * Error codes of the zero-touch automation (VLAN / interface) API, each with its message.
 */
public enum NCMRESTZACAutomationErrorCodes
{
	/**
	 * An exception built from a plain message gets UNEXPECTED_ERROR; the codes run from 1000 to
	 * 1009 in declaration order.
	 */
	UNEXPECTED_ERROR(1000, "Unexpected error occurred"),
	MISSING_RESOURCE_ID(1001, "Resource ID is missing"),
	INVALID_RESOURCE_ID(1002, "Invalid resource ID"),
	TEMPLATE_NOT_SUPPORTED(1003, "The device template does not support REST API operations"),
	ERROR_INITIALISING_CONNECTOR(1004, "Error while initialising the REST API connector"),
	ZAC_OPERATIONS_NOT_SUPPORTED(1005, "Zero touch automation operations are not supported for this device"),
	CREDENTIALS_ARE_MISSING_OR_INVALID(1006, "REST API credentials are missing or invalid"),
	MISSING_PARAMETER(1007, "Missing parameter"),
	BAD_REQUEST(1008, "Bad request"),
	OPERATION_NOT_SUPPORTED(1009, "Operation not supported");

	private final int code;
	private final String message;

	NCMRESTZACAutomationErrorCodes(int code, String message)
	{
		this.code = code;
		this.message = message;
	}

	public int getCode()
	{
		return code;
	}

	public String getMessage()
	{
		return message;
	}
}
