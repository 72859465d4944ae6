package com.adventnet.ncm.externaldb;

/**
 * External DB Server exception
 * 
 * @see Exception
 */
public class NCMStratusServerException extends Exception
{

	public static final int ERROR_CODE_EXTERNAL_DB_CONNECTIVITY_FAILURE = 10;
	public static final int ERROR_CODE_EXTERNAL_DB_FILE_NOT_FOUND = 11;
	public static final int ERROR_CODE_URL_NULL = 12;
	public static final int ERROR_CODE_STRATUS_FORM_NAME_NULL = 13;

	private int                    errorCode          = 0;
	private Object                 errorParams           = null;

	/**
	 * Constructor to get errorCode of external DB
	 * 
	 * @param errorCode
	 */
	public NCMStratusServerException(int errorCode)
	{
		this.errorCode = errorCode;
	}

	/**
	 * Constructor to get error code and parameters of external DB
	 * 
	 * @param errorCode
	 * @param errorParams
	 */
	public NCMStratusServerException(int errorCode, Object errorParams)
	{
		this.errorCode = errorCode;
		this.errorParams = errorParams;
	}

	/**
	 * Get message based on error code of external DB
	 * 
	 * @return message
	 */
	@Override
	public String getMessage()
	{
		// The fixed codes 10 to 13 always return their own text, so errorParams is shown only for
		// other codes. A code-11 exception therefore never reports its URL through getMessage.
		switch (errorCode)
		{
			case ERROR_CODE_EXTERNAL_DB_CONNECTIVITY_FAILURE:
				return "Error occured while connecting to Nimbus server";
			case ERROR_CODE_EXTERNAL_DB_FILE_NOT_FOUND:
				return "No such file present in Nimbus server";
			case ERROR_CODE_URL_NULL:
				return "Url is null";
			case ERROR_CODE_STRATUS_FORM_NAME_NULL:
				return "Stratus Form name is null";
		}
		// For an unlisted code, the parameters' string form is used when present, otherwise a
		// generic message.
		if(errorParams != null)
		{
			return String.valueOf(errorParams);
		}
		return "Error occured while getting data from Nimbus";
	}

	/**
	 * Get error code of external DB
	 * 
	 * @return errorCode
	 */
	public int getErrorCode()
	{
		return errorCode;
	}
}
