package com.adventnet.snmp.beans;

import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpClient;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;

import java.util.Vector;

/**
 * Listens for traps and informs on a UDP port (162 by default) and hands each one to the
 * TrapListeners; informs are answered. With community checks on, only traps with the set
 * community are taken.
 */
public class SnmpTrapReceiver
{
	private static SnmpAPI api;
	private SnmpSession session;
	private int port = 162;
	private String community = "public";
	private boolean communityAuth = true;
	/** the character set of community strings (kept; communities are read in the platform set) */
	private String encoding;
	private boolean debug;
	private final Vector listeners = new Vector();

	public void setCommunity(String community)
	{
		this.community = community;
		communityAuth = true;
	}

	public void setCommunityAuthEnable(boolean enable)
	{
		communityAuth = enable;
	}

	/** The character set of community strings; null for the default. */
	public void setCharacterEncoding(String encoding)
	{
		this.encoding = encoding;
	}

	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}

	public void addTrapListener(TrapListener l)
	{
		if (!listeners.contains(l)) listeners.addElement(l);
	}

	public void removeTrapListener(TrapListener l)
	{
		listeners.removeElement(l);
	}

	public int getPort()
	{
		return port;
	}

	/** Starts listening on the port; the exception tells why it cannot (in use, no permission). */
	public synchronized void setPortWithExceptionMsg(int port) throws SnmpException
	{
		stop();
		synchronized (SnmpTrapReceiver.class) {
			if (api == null) api = new SnmpAPI();
		}
		SnmpSession s = new SnmpSession(api);
		s.setLocalPort(port);
		s.addSnmpClient(new SnmpClient() {
			public boolean authenticate(SnmpPDU pdu, String c)
			{
				if (!communityAuth || pdu.getVersion() == SnmpAPI.SNMP_V3) return true;
				return c != null && c.equals(community);
			}

			public boolean callback(SnmpSession ss, SnmpPDU pdu, int requestID)
			{
				if (pdu == null) return false;
				byte c = pdu.getCommand();
				if (c != SnmpAPI.TRPREQ && c != SnmpAPI.TRP2REQ && c != SnmpAPI.INFORM_REQ) return false;
				TrapEvent e = new TrapEvent(SnmpTrapReceiver.this, pdu);
				Object[] l = listeners.toArray();
				for (int i = 0; i < l.length; i++) ((TrapListener) l[i]).receivedTrap(e);
				return true;
			}

			public void debugPrint(String text)
			{
				if (debug) SnmpAPI.debugPrintHigh(text);
			}
		});
		try {
			s.open();
		} catch (SnmpException e) {
			throw new SnmpException(e.getMessage() + " (port " + port + ")");
		}
		session = s;
		this.port = port;
	}

	/** Stops listening. */
	public synchronized void stop()
	{
		if (session != null) session.close();
		session = null;
	}

	public void releaseResources()
	{
		stop();
		listeners.removeAllElements();
	}
}
