/*
 * Forwards each SnmpPDU an Observable passes in to every destination listed in
 * TRAP_FORWARD_DESTINATIONS, read again on each call. One SNMP session, opened on first use,
 * serves all destinations and calls.
 */
package com.adventnet.nms.eventdb;

import java.util.Observable;
import java.util.Observer;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;

/**
 * Sends each trap received on to the trap forwarding destinations: the "host:port" entries,
 * separated by commas, of the server parameter TRAP_FORWARD_DESTINATIONS.
 */
class TrapForwarder implements Observer
{
	private SnmpAPI api = null;
	private SnmpSession session = null;

	public void update(Observable notifier, Object arg)
	{
		String destinations = NmsUtil.getParameter("TRAP_FORWARD_DESTINATIONS");
		if (!(arg instanceof SnmpPDU) || destinations == null || destinations.trim().length() == 0)
		{
			return;
		}
		for (String dest : destinations.split(","))
		{
			dest = dest.trim();
			if (dest.length() == 0)
			{
				continue;
			}
			int colon = dest.lastIndexOf(':');
			String host = colon > 0 ? dest.substring(0, colon) : dest;
			int port = colon > 0 ? Integer.parseInt(dest.substring(colon + 1).trim()) : 162;
			try
			{
				// A copy per destination keeps the received trap's own remote host and port
				// unchanged for other observers and later destinations.
				SnmpPDU copy = ((SnmpPDU) arg).copy();
				copy.setRemoteHost(host);
				copy.setRemotePort(port);
				getSession().send(copy);
			}
			catch (Exception e)
			{
				NmsLogMgr.trapLog.fail("Unable to forward a trap to " + dest, e);
			}
		}
	}

	/**
	 * Synchronized so that concurrent updates open only one session, which stays open for reuse.
	 */
	private synchronized SnmpSession getSession() throws Exception
	{
		if (session == null)
		{
			api = new SnmpAPI();
			session = new SnmpSession(api);
			session.open();
		}
		return session;
	}
}
