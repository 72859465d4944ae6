package com.adventnet.snmp.snmp2.vacm;

import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;

import java.util.Hashtable;
import java.util.Vector;

/**
 * View-based access control (RFC 3415), reduced to what notification sending asks: a user
 * (security name) may be sent notifications under the subtrees of its notify view. A user
 * without a view may be sent all.
 */
public class SnmpVacm
{
	private final Hashtable notifyViews = new Hashtable();

	/** Gives the user a notify view made of these subtrees. */
	public void setNotifyView(byte[] securityName, SnmpOID[] subtrees)
	{
		Vector v = new Vector();
		for (int i = 0; i < subtrees.length; i++) v.addElement(subtrees[i]);
		notifyViews.put(new String(securityName), v);
	}

	/** 0 when the PDU's user may receive the notification, -1 when its view excludes it. */
	public int isAccessAllowed(SnmpPDU pdu, SnmpOID notificationOID)
	{
		byte[] user = pdu.getUserName();
		if (user == null) return 0;
		Vector view = (Vector) notifyViews.get(new String(user));
		if (view == null) return 0;
		if (notificationOID == null) return -1;
		for (int i = 0; i < view.size(); i++)
			if (notificationOID.isUnder((SnmpOID) view.elementAt(i))) return 0;
		return -1;
	}
}
