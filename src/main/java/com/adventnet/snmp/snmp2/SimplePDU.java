/*
 * Carries the encoded bytes, addressing, version, command and request id of one sent request,
 * together with its timeout, retry count and owning client, so a session can resend it, expire it
 * and match its response.
 */
package com.adventnet.snmp.snmp2;

/** What a session keeps of a sent request to retry it, time it out and match its response. */
class SimplePDU
{
	ProtocolOptions protocolOptions;
	byte[] data;
	int version;
	byte command;
	int reqid;
	int timeout;
	int retries;
	int originalRetriesValue;
	SnmpClient caller;
	int clientId;
	boolean broadCast;
	boolean discovery;
	int sessionTimeout;
	long time_sent;
	long time_expires;
	boolean enqueue;
	boolean syncSendFlag;
	boolean debugEnabled;

	SimplePDU(ProtocolOptions protocolOptions, byte[] data, int version, byte command, int reqid, int timeout,
			int retries, SnmpClient caller, int clientId, boolean broadCast, boolean discovery)
	{
		this.protocolOptions = protocolOptions;
		this.data = data;
		this.version = version;
		this.command = command;
		this.reqid = reqid;
		this.timeout = timeout;
		this.retries = retries;
		// The starting retry count is kept apart from retries so it survives any later change to
		// retries.
		this.originalRetriesValue = retries;
		this.caller = caller;
		this.clientId = clientId;
		this.broadCast = broadCast;
		this.discovery = discovery;
	}
}
