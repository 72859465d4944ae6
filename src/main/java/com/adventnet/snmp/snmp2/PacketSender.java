package com.adventnet.snmp.snmp2;

import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Sends the packets of a session one after another with a wait between them, so that a
 * burst of requests does not flood the agents. A request is put in the request list when it
 * actually goes out, so its timeout counts from then.
 */
class PacketSender extends Thread
{
	private final SnmpTransportProvider transport;
	private final Vector requestList;
	private final TimeoutPolicy timeoutPolicy;
	private final Vector queue = new Vector();
	private SimpleDateFormat dateFormat;
	private volatile boolean closed;

	PacketSender(SnmpTransportProvider transport, Vector requestList, Vector clients, Hashtable snmpClients,
			TimeoutPolicy timeoutPolicy, SimpleDateFormat dateFormat)
	{
		super("SnmpPacketSender");
		setDaemon(true);
		this.transport = transport;
		this.requestList = requestList;
		this.timeoutPolicy = timeoutPolicy;
		this.dateFormat = dateFormat;
		start();
	}

	void setSimpleDateFormat(SimpleDateFormat format)
	{
		dateFormat = format;
	}

	synchronized void send(SnmpTransportPacket packet, SimplePDU pdu, int waitTime)
	{
		queue.addElement(new Object[] { packet, pdu, Integer.valueOf(waitTime) });
		notifyAll();
	}

	synchronized void close()
	{
		closed = true;
		notifyAll();
	}

	public void run()
	{
		while (true) {
			Object[] item;
			synchronized (this) {
				while (queue.isEmpty() && !closed) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (closed) return;
				item = (Object[]) queue.remove(0);
			}
			SnmpTransportPacket packet = (SnmpTransportPacket) item[0];
			SimplePDU pdu = (SimplePDU) item[1];
			pdu.time_sent = System.currentTimeMillis();
			pdu.time_expires = pdu.time_sent + timeoutPolicy.calculateTimeout(pdu.timeout, pdu.originalRetriesValue - pdu.retries);
			if (pdu.enqueue) {
				synchronized (requestList) {
					requestList.addElement(pdu);
				}
			}
			try {
				transport.write(packet);
			} catch (Exception e) {
				if (pdu.enqueue) requestList.removeElement(pdu);
				SnmpAPI.debugPrintHigh("Send Error: " + e.getMessage());
			}
			try {
				Thread.sleep(((Integer) item[2]).intValue());
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
