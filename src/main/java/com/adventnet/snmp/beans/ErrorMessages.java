/*
 * Maps an error code to display text. The agent's status codes go to
 * SnmpException.exceptionString. Each named constant of the beans' own gets a fixed English text
 * passed through SnmpUtils.getString. Any other code gets a generic text followed by its number.
 */
package com.adventnet.snmp.beans;

import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.utils.SnmpUtils;

/**
 * The error codes of the SNMP beans: 0 to 18 are the SNMP error-status values of the agent's
 * response; the others are the beans' own.
 */
public class ErrorMessages
{
	/**
	 * Since this is 0, getErrorString(NO_ERROR) takes the exceptionString branch, not the switch.
	 */
	public static final int NO_ERROR = 0;
	/**
	 * No constant here uses 19 or 26 to 42, so such codes get the default text.
	 */
	public static final int INVALID_OID = 20;
	public static final int SESSION_ERROR = 21;
	public static final int REQUEST_TIMED_OUT = 22;
	public static final int NO_SUCH_OBJECT = 23;
	public static final int INVALID_VALUE = 24;
	public static final int END_OF_MIB_VIEW = 25;
	public static final int UNKNOWN_ERROR = 43;
	/**
	 * Codes 44 to 52 describe SNMPv3 security and discovery failures.
	 */
	public static final int UNSUPPORTED_SEC_LEVEL = 44;
	public static final int UNKNOWN_USER = 45;
	public static final int NOT_IN_TIME_WINDOW = 46;
	public static final int UNKNOWN_ENGINE_ID = 47;
	public static final int WRONG_DIGEST = 48;
	public static final int DECRYPTION_ERROR = 49;
	public static final int NOT_V3 = 50;
	public static final int DISCOVERY_FAILED = 51;
	public static final int TIME_SYNC_FAILED = 52;

	public static String getErrorString(int code)
	{
		// This range check runs before the switch, so a new code of the beans' own must lie above
		// 18, or it would never reach its case.
		if (code >= 0 && code <= 18) return SnmpException.exceptionString(code);
		switch (code) {
			case INVALID_OID: return SnmpUtils.getString("Invalid or no object identifier");
			case SESSION_ERROR: return SnmpUtils.getString("Cannot open the SNMP session");
			case REQUEST_TIMED_OUT: return SnmpUtils.getString("Request timed out");
			case NO_SUCH_OBJECT: return SnmpUtils.getString("There is no such object or instance");
			case INVALID_VALUE: return SnmpUtils.getString("Invalid value for the object type");
			case END_OF_MIB_VIEW: return SnmpUtils.getString("End of MIB view reached");
			case UNKNOWN_ERROR: return SnmpUtils.getString("Unknown error");
			case UNSUPPORTED_SEC_LEVEL: return SnmpUtils.getString("Unsupported security level");
			case UNKNOWN_USER: return SnmpUtils.getString("Unknown user name");
			case NOT_IN_TIME_WINDOW: return SnmpUtils.getString("Not in time window");
			case UNKNOWN_ENGINE_ID: return SnmpUtils.getString("Unknown engine id");
			case WRONG_DIGEST: return SnmpUtils.getString("Wrong digest: incorrect authentication protocol or password");
			case DECRYPTION_ERROR: return SnmpUtils.getString("Decryption error: incorrect privacy protocol or password");
			case NOT_V3: return SnmpUtils.getString("The SNMP version is not v3");
			case DISCOVERY_FAILED: return SnmpUtils.getString("Engine discovery failed");
			case TIME_SYNC_FAILED: return SnmpUtils.getString("Time synchronization failed");
			// Negative codes land here too. Example: 30 gives the text for "Unknown error code"
			// followed by " 30", and -1 gives that text followed by " -1".
			default: return SnmpUtils.getString("Unknown error code") + " " + code;
		}
	}
}
