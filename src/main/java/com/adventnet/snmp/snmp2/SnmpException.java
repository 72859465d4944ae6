package com.adventnet.snmp.snmp2;

import com.adventnet.utils.SnmpUtils;

import java.io.Serializable;

/**
 * 
 * This Exception is thrown when ever SnmpSession has internal error.
 */

public class SnmpException extends Exception implements Serializable{

	/**
	 * Leaves the message null.
	 */
	public SnmpException(){}
	/**	
	 * Creates an exception with the given message.
	 */
	public SnmpException(String msg){
		super(msg);
	}

	/**
	 * Returns a description for the given SNMP error code.
	 * @param err the Error code.
	 */
	public static String exceptionString(int err){
		// codes 128 to 130 map to -128 to -126 through the byte cast
		if ( (err > -129) && (err < 131))
			return exceptionString( (byte) err);
		else
			return SnmpUtils.getString("Unknown error code:")+ " " + err;
	}
	/**
	 * Returns a description for the given SNMP error code.
	 * @param err the Error code.
	 */
	public static String exceptionString(byte err){
		// Cases 0 to 18 follow the SNMP error-status numbers, and -128 to -126 are the
		// noSuchObject, noSuchInstance and endOfMibView exception tags (0x80 to 0x82) read as
		// signed bytes.
		switch(err){
			case 0:
				return SnmpUtils.getString("No Error.");
			case 2:
				return SnmpUtils.getString("There is no such variable name in this MIB.");
			case 3:
				return SnmpUtils.getString("The value given has the wrong type or length.");
			case 4:
				return SnmpUtils.getString("This variable is read only.");
			case 5:
				return SnmpUtils.getString("A general failure occured.");
			case 6:
				return SnmpUtils.getString("A no access error occured");
			case 7:
				return SnmpUtils.getString("A wrong type error occured.");
			case 8:
				return SnmpUtils.getString("A wrong length error occured.");
			case 9:
				return SnmpUtils.getString("A wrong encoding error occured.");
			case 10:
				return SnmpUtils.getString("A wrong value error occured.");
			case 11:
				return SnmpUtils.getString("A no creation error occured.");
			case 12:
				return SnmpUtils.getString("An inconsistent value error occured.");
			case 13:
				return SnmpUtils.getString("A resource unavailable error occured.");
			case 14:
				return SnmpUtils.getString("A commit failed error occured.");
			case 15:
				return SnmpUtils.getString("A undo failed error occured.");
			case 16:
				return SnmpUtils.getString("A authorization failed  error occured.");
			case 17:
				return SnmpUtils.getString("A not writable error occured.");
			case 18:
				return SnmpUtils.getString("An inconsistent name error occured.");
			case -127 :
				return SnmpUtils.getString("There is no such instance in this MIB.");
			case -128:
				return SnmpUtils.getString("There is no such object in this MIB.");
			case -126 :
				return SnmpUtils.getString("This is a end of Mib View.");
			// 1 is tooBig, listed out of order; its place does not change the result.
			case 1:
				return SnmpUtils.getString("Response message would have been too large.");
			// Any other value, including other negatives, falls back to the unknown-code text with
			// the signed value.
			default :
				return SnmpUtils.getString("Unknown error code:")+ " " + err;
		}
	}

}
