package com.adventnet.snmp.snmp2;

import java.util.Enumeration;
import java.util.Vector;

/** snmpNotifyFilterTable (RFC 3413): filter subtrees per profile name. */
public class SnmpNotifyFilterTable
{
	private final Vector entries = new Vector();

	public boolean addEntry(SnmpNotifyFilterEntry entry)
	{
		entries.addElement(entry);
		return true;
	}

	/** The filters of the profile, or null when it has none. */
	public Enumeration getMatchingFilterEntries(byte[] profileName)
	{
		if (profileName == null) return null;
		Vector v = new Vector();
		String p = new String(profileName);
		for (int i = 0; i < entries.size(); i++) {
			SnmpNotifyFilterEntry e = (SnmpNotifyFilterEntry) entries.elementAt(i);
			if (p.equals(new String(e.getFilterProfileName()))) v.addElement(e);
		}
		return v.isEmpty() ? null : v.elements();
	}
}
