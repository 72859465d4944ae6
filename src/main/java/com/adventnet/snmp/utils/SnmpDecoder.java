/*
 * Decodes a raw SNMP message through Snmp3Message, with an optional SecurityProvider, into lines
 * of text: version, community or user, command, request id, error status and index, then the
 * variable bindings. Each decode call resets the result and error strings, so both describe only
 * the last message; on failure the result stays empty.
 */
package com.adventnet.snmp.utils;

import com.adventnet.snmp.snmp2.SecurityProvider;
import com.adventnet.snmp.snmp2.Snmp3Message;
import com.adventnet.snmp.snmp2.SnmpPDU;

/** Turns the bytes of an SNMP message into readable text (for debug output). */
public class SnmpDecoder
{
	/**
	 * Indexed by the PDU command byte minus 0xA0, so 0xA1 gives GETNEXT; values outside the array
	 * are printed as the raw number.
	 */
	private static final String[] COMMANDS = { "GET", "GETNEXT", "RESPONSE", "SET", "TRAP", "GETBULK", "INFORM", "TRAPv2", "REPORT" };

	private final SecurityProvider provider;
	private String result = "";
	private String error = "";

	public SnmpDecoder()
	{
		this(null);
	}

	public SnmpDecoder(SecurityProvider provider)
	{
		this.provider = provider;
	}

	/** Decodes the message; false (see getErrorString) when it is not one. */
	public boolean decode(byte[] data)
	{
		// Both strings are reset first so a failed decode never leaves the previous message's text
		// behind.
		result = "";
		error = "";
		if (data == null) {
			error = "No data to decode";
			return false;
		}
		try {
			Snmp3Message msg = new Snmp3Message(data, provider);
			SnmpPDU pdu = msg.getPDU();
			StringBuffer sb = new StringBuffer();
			int v = pdu.getVersion();
			sb.append("Version: ").append(v == 0 ? "v1" : v == 1 ? "v2c" : "v3").append('\n');
			if (v != 3) sb.append("Community: ").append(pdu.getCommunity()).append('\n');
			else if (pdu.getUserName() != null) sb.append("User: ").append(new String(pdu.getUserName())).append('\n');
			// Masking with 0xff keeps a byte value from going negative before 0xA0 is subtracted;
			// a byte below 0xA0 gives a negative index and falls back to the number.
			int c = (pdu.getCommand() & 0xff) - 0xA0;
			sb.append("Command: ").append(c >= 0 && c < COMMANDS.length ? COMMANDS[c] : String.valueOf(pdu.getCommand())).append('\n');
			// Header fields are read before the PDU body is decoded; if the body fails, the
			// partial text is discarded and only the error is kept.
			if (!pdu.decode()) {
				error = "Cannot decode the PDU";
				return false;
			}
			sb.append("Request ID: ").append(pdu.getReqid()).append('\n');
			sb.append("Error Status: ").append(pdu.getErrstat()).append(" Error Index: ").append(pdu.getErrindex()).append('\n');
			sb.append(pdu.printVarBinds());
			result = sb.toString();
			return true;
		} catch (Exception e) {
			error = "Cannot decode the message: " + e.getMessage();
			return false;
		}
	}

	public String getResultString()
	{
		return result;
	}

	public String getErrorString()
	{
		return error;
	}
}
