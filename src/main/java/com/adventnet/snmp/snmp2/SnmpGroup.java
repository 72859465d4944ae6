/*
 * Keeps packet counters that the send and receive paths raise by PDU command and error status. The
 * two static counters are shared by every instance, while the long fields belong to one group.
 */
package com.adventnet.snmp.snmp2;

/** The counters of the snmp group (SNMPv2-MIB) for the sessions bound to one local address and port. */
public class SnmpGroup
{
	static int snmpUnknownSecurityModels;
	static int snmpInvalidMsgs;

	long snmpInPkts;
	long snmpOutPkts;
	long snmpInBadVersions;
	long snmpInASNParseErrs;
	long snmpInTooBigs;
	long snmpInNoSuchNames;
	long snmpInBadValues;
	long snmpInReadOnlys;
	long snmpInGenErrs;
	long snmpInGetRequests;
	long snmpInGetNexts;
	long snmpInSetRequests;
	long snmpInGetResponses;
	long snmpInTraps;
	long snmpOutGetRequests;
	long snmpOutGetNexts;
	long snmpOutSetRequests;
	long snmpOutGetResponses;
	long snmpOutTraps;

	/**
	 * Each outgoing PDU is counted once in snmpOutPkts and then by its command. v1 and v2 traps
	 * share snmpOutTraps, and a command not listed raises only the total.
	 */
	void processOutPackets(SnmpPDU pdu)
	{
		snmpOutPkts++;
		switch (pdu.command) {
			case SnmpAPI.GETREQ: snmpOutGetRequests++; break;
			case SnmpAPI.GETNEXTREQ: snmpOutGetNexts++; break;
			case SnmpAPI.SETREQ: snmpOutSetRequests++; break;
			case SnmpAPI.GETRESP: snmpOutGetResponses++; break;
			case SnmpAPI.TRPREQ:
			case SnmpAPI.TRP2REQ: snmpOutTraps++; break;
			default: break;
		}
	}

	void processInErrors(SnmpPDU pdu)
	{
		// Error status 1 to 5 maps to tooBig, noSuchName, badValue, readOnly and genErr in that
		// order. Zero and any other value are not counted.
		switch (pdu.errstat) {
			case 1: snmpInTooBigs++; break;
			case 2: snmpInNoSuchNames++; break;
			case 3: snmpInBadValues++; break;
			case 4: snmpInReadOnlys++; break;
			case 5: snmpInGenErrs++; break;
			default: break;
		}
	}

	/**
	 * snmpInPkts is not raised here. Only the per-command counter changes, and a command not
	 * listed changes nothing.
	 */
	void processInCommands(SnmpPDU pdu)
	{
		switch (pdu.command) {
			case SnmpAPI.GETREQ: snmpInGetRequests++; break;
			case SnmpAPI.GETNEXTREQ: snmpInGetNexts++; break;
			case SnmpAPI.SETREQ: snmpInSetRequests++; break;
			case SnmpAPI.GETRESP: snmpInGetResponses++; break;
			case SnmpAPI.TRPREQ:
			case SnmpAPI.TRP2REQ: snmpInTraps++; break;
			default: break;
		}
	}
}
