/*
 * Translates between the string names callers use and the single-byte codes used on the wire, and
 * turns any exception into a ResourceException. getCommand picks a request command byte from a
 * function name. getType and getString convert between SNMP data-type names and type bytes. None
 * of these methods keeps state, so one instance can be shared and reused.
 */
package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.snmp.snmp2.SnmpException;

import javax.resource.ResourceException;

/**
 * Utility functions needed by the RA.
 */
public class SnmpRAUtils {

    /**
     * Matching is exact and case-sensitive. GET_COMPLETE shares GET's byte, COLUMN_WALK shares
     * GETNEXT's, and PARTIAL_SET and TABLE_ROW_CREATE share SET's. Any other name, such as
     * TABLE_GET, ends in the SnmpException below rather than a default byte.
     */
    byte getCommand(String fnName) throws SnmpException {
        byte command = 0;
        if (fnName.equals("GET") || fnName.equals("GET_COMPLETE")) {
            command = (byte)0xA0;
        }
        else if (fnName.equals("GETNEXT") || fnName.equals("COLUMN_WALK")) {
            command = (byte)0xA1;
        } else if (fnName.equals("SET") || fnName.equals("PARTIAL_SET") 
                             || fnName.equals("TABLE_ROW_CREATE")) {
            command = (byte)0xA3;
        } else if (fnName.equals("GETBULK")) {
            command = (byte)0xA5;
        } else if (fnName.equals("INFORM")) {
            command = (byte)0xA6;
        } else  {
            throw new SnmpException("invalid command type");
        }
        return command;
    }

    /**
     * Several names collapse onto one byte: GAUGE and UNSIGNED32 both give 66, and IPADDRESS and
     * NETWORKADDRESS both give 64. An unknown or lower-case name throws instead of returning the
     * initial 0xFF.
     */
    byte getType(String value) throws SnmpException {
        byte type = (byte)0xFF;
        if (value.equals("STRING")) {
            type = 4;
        } else if (value.equals("INTEGER")) {
            type = 2;
        } else if (value.equals("COUNTER")) {
            type = 65;
        } else if (value.equals("GAUGE")) {
            type = 66;
        } else if (value.equals("UNSIGNED32")) {
            type = 66;
        } else if (value.equals("NULL")) {
            type = 5;
        } else if (value.equals("TIMETICKS")) {
            type = 67;
        } else if (value.equals("OPAQUE")) {
            type = 68;
        } else if (value.equals("OBJECTIDENTIFIER")) {
            type = 6;
        } else if (value.equals("IPADDRESS") || value.equals("NETWORKADDRESS")) {
            type = 64;
        } else if (value.equals("COUNTER64")) {
            type = 70;
        } else {
            throw new SnmpException("Invalid Snmp data type : " + value);
        }
        return type;
    }
    
    /**
     * Reverse of getType, but not a full round trip: 66 always comes back as "GAUGE" and 64 as
     * "IPADDRESS". A byte with no case, for example 0xFF, returns null.
     */
    String getString(byte type) {
        String value = null;
        switch(type) {
            case 4 :
                 value = "STRING";
                 break;
            case 2 :
                 value = "INTEGER";
                 break;
            case 5 :
                 value = "NULL";
                 break;
            case 65 :
                 value = "COUNTER";
                 break;
            case 66 :
                 value = "GAUGE";
                 break;
            case 67 :
                 value = "TIMETICKS";
                 break;
            case 68 :
                 value = "OPAQUE";
                 break;
            case 6 :
                 value = "OBJECTIDENTIFIER";
                 break;
            case 64 :
                 value = "IPADDRESS";
                 break;
            case 70 :
                 value = "COUNTER64";
                 break;
        }
	return value; 
    }

    /**
     * Never returns normally. The original exception is kept as the linked exception, and its
     * message, possibly null, becomes the new message.
     */
    public void throwResourceException(Exception exception) throws ResourceException {
        ResourceException rEx = new ResourceException(exception.getMessage());
	rEx.setLinkedException(exception);
        throw rEx;
    }
}
