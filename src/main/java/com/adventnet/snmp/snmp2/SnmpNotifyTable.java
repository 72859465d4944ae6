/*
 * Stores notify rows keyed by their name as a String, so a repeated name replaces its row.
 */
package com.adventnet.snmp.snmp2;

import java.util.Enumeration;
import java.util.Hashtable;

/** snmpNotifyTable (RFC 3413), keyed by notify name. */
public class SnmpNotifyTable
{
	private final Hashtable table = new Hashtable();

	public boolean addEntry(SnmpNotifyEntry entry)
	{
		table.put(new String(entry.getNotifyName()), entry);
		return true;
	}

	public Enumeration getEnumeration()
	{
		// Hashtable enumeration follows no set order.
		return table.elements();
	}
}
