package com.adventnet.snmp.snmp2;

/** Receives the responses and notifications of a session, and its debug output. */
public interface SnmpClient
{
	/** Whether a received PDU with this community is accepted by the client. */
	boolean authenticate(SnmpPDU pdu, String community);

	/**
	 * Handles a received PDU (null when the request timed out). Returning true consumes it;
	 * false leaves it for the next client or the response queue.
	 */
	boolean callback(SnmpSession session, SnmpPDU pdu, int requestID);

	void debugPrint(String debugOutput);
}
