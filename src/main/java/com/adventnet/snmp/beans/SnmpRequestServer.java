/*
 * Sends GET, GETNEXT and GETBULK for the bean's object ids without waiting. Each request is built
 * by newPDU, tagged with the id of one SnmpClient that is registered on the session on first use,
 * and sent. Its response or timeout comes back through that client's callback to deliver. deliver
 * wraps it in a ResultEvent and hands it to every listener. releaseResources unregisters the
 * client before the session is let go.
 */
package com.adventnet.snmp.beans;

import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpClient;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;

import java.util.Vector;

/**
 * Asynchronous SNMP requests: each send returns its request id at once and the response (or
 * the timeout) comes to the ResultListeners as a ResultEvent.
 */
public class SnmpRequestServer extends SnmpTarget
{
	private final Vector listeners = new Vector();
	private transient SnmpClient client;
	private int clientId;

	public SnmpRequestServer()
	{
		super();
	}

	public SnmpRequestServer(SnmpSession session, MibOperations mibOps)
	{
		super(session, mibOps);
	}

	public void addResultListener(ResultListener l)
	{
		// A listener added twice is kept once, so it hears each result once.
		if (!listeners.contains(l)) listeners.addElement(l);
	}

	public void removeResultListener(ResultListener l)
	{
		listeners.removeElement(l);
	}

	/**
	 * Synchronized, so concurrent first sends register a single client instead of two.
	 */
	private synchronized int clientId()
	{
		if (client == null) {
			client = new SnmpClient() {
				public boolean authenticate(SnmpPDU pdu, String community)
				{
					return true;
				}

				public boolean callback(SnmpSession s, SnmpPDU pdu, int requestID)
				{
					deliver(pdu, requestID);
					return true;
				}

				public void debugPrint(String text)
				{
					if (debug) SnmpAPI.debugPrintHigh(text);
				}
			};
			clientId = session().addSnmpClientWithID(client);
		}
		return clientId;
	}

	private void deliver(SnmpPDU pdu, int requestID)
	{
		// A null PDU means timeout, and a report is mapped by reportCode. A clean response keeps
		// code 0 and empty text, so isSuccess is true.
		int code = 0;
		String text = "";
		if (pdu == null) {
			code = ErrorMessages.REQUEST_TIMED_OUT;
			text = ErrorMessages.getErrorString(code);
		} else if (pdu.getCommand() == SnmpAPI.REPORT) {
			code = reportCode(pdu);
			text = ErrorMessages.getErrorString(code);
		} else if (pdu.getErrstat() != 0) {
			code = pdu.getErrstat();
			text = ErrorMessages.getErrorString(code);
		}
		ResultEvent e = new ResultEvent(this, requestID, pdu, code, text);
		// The snapshot lets a listener add or remove listeners while handling a result without
		// upsetting the loop.
		Object[] l = listeners.toArray();
		for (int i = 0; i < l.length; i++) ((ResultListener) l[i]).setResult(e);
	}

	private int sendAsync(byte command, SnmpOID[] list)
	{
		clearError();
		if (list.length == 0) {
			setError(ErrorMessages.INVALID_OID);
			return -1;
		}
		SnmpPDU pdu = newPDU(command);
		for (int i = 0; i < list.length; i++) pdu.addNull(list[i]);
		if (command == SnmpAPI.GETBULKREQ) {
			// Non-repeaters are capped at the OID count: 5 set on the bean with 2 OIDs sends 2.
			pdu.setNonRepeaters(Math.min(getNonRepeaters(), list.length));
			pdu.setMaxRepetitions(getMaxRepetitions());
		}
		// This ties the response to this bean's client, so it reaches deliver.
		pdu.setClientID(clientId());
		try {
			return session().send(pdu);
		} catch (SnmpException e) {
			setError(ErrorMessages.UNKNOWN_ERROR, e.getMessage());
			return -1;
		}
	}

	/** GET of the object ids; the request id, or -1 when it could not be sent. */
	public int sendGetRequest()
	{
		return sendAsync(SnmpAPI.GETREQ, getSnmpOIDList());
	}

	public int sendGetRequestList()
	{
		return sendAsync(SnmpAPI.GETREQ, getSnmpOIDList());
	}

	public int sendGetNextRequestList()
	{
		return sendAsync(SnmpAPI.GETNEXTREQ, getSnmpOIDList());
	}

	/** GETBULK (v2c/v3) with the non-repeaters and max-repetitions set on the bean. */
	public int sendGetBulkRequestList()
	{
		if (version == SNMP_VERSION_1) {
			setError(ErrorMessages.UNKNOWN_ERROR, "GETBULK is not supported in SNMPv1");
			return -1;
		}
		return sendAsync(SnmpAPI.GETBULKREQ, getSnmpOIDList());
	}

	public void releaseResources()
	{
		// The client is unregistered while the session is still set, and cleared so a later send
		// registers anew.
		if (client != null && session != null) session.removeSnmpClientWithID(clientId);
		client = null;
		super.releaseResources();
	}
}
