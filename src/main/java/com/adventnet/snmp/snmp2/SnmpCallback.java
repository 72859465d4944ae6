package com.adventnet.snmp.snmp2;

import java.util.Vector;

/** Thread of a session that hands received PDUs and timeouts to the clients, off the receiver thread. */
class SnmpCallback extends Thread
{
	private final SnmpSession session;
	private final Vector queue = new Vector();
	private volatile boolean closed;

	SnmpCallback(SnmpSession session)
	{
		super("SnmpCallback");
		setDaemon(true);
		this.session = session;
	}

	/** A received PDU: processed as the receiver would. */
	synchronized void enQ(SnmpPDU pdu)
	{
		queue.addElement(pdu);
		notifyAll();
	}

	/** A timeout (pdu null) or response for one client. */
	synchronized void enQ(SnmpClient client, SnmpPDU pdu, int reqid)
	{
		queue.addElement(new Object[] { client, pdu, Integer.valueOf(reqid) });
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
			Object item;
			synchronized (this) {
				while (queue.isEmpty() && !closed) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (closed) return;
				item = queue.remove(0);
			}
			try {
				if (item instanceof SnmpPDU) {
					session.processPacket((SnmpPDU) item);
				} else {
					Object[] a = (Object[]) item;
					((SnmpClient) a[0]).callback(session, (SnmpPDU) a[1], ((Integer) a[2]).intValue());
				}
			} catch (RuntimeException e) {
				SnmpAPI.debugPrintHigh(String.valueOf(e));
			}
		}
	}
}
