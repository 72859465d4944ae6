package com.adventnet.snmp.snmp2;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** snmpTargetAddrTable (RFC 3413), keyed by target name. */
public class SnmpTargetAddrTable
{
	private final Hashtable table = new Hashtable();

	public boolean addEntry(SnmpTargetAddrEntry entry)
	{
		table.put(new String(entry.getTargetAddrName()), entry);
		return true;
	}

	public boolean removeEntry(byte[] name)
	{
		return table.remove(new String(name)) != null;
	}

	public Enumeration getEnumeration()
	{
		return table.elements();
	}

	/** The targets that carry the tag, or null when none does. */
	public Enumeration getMatchingTagEntries(byte[] tag)
	{
		Vector v = new Vector();
		for (Enumeration e = table.elements(); e.hasMoreElements();) {
			SnmpTargetAddrEntry en = (SnmpTargetAddrEntry) e.nextElement();
			if (en.hasTag(tag)) v.addElement(en);
		}
		return v.isEmpty() ? null : v.elements();
	}
}
