/*
 * Stores extension rows in a Hashtable keyed by the target name decoded as a String; adding a name
 * already present replaces the earlier row.
 */
package com.adventnet.snmp.snmp2;

import java.util.Hashtable;

/** snmpTargetAddrExtTable (RFC 3584), keyed by target name. */
public class SnmpTargetAddrExtTable
{
	private final Hashtable table = new Hashtable();

	public boolean addEntry(SnmpTargetAddrExtEntry entry)
	{
		table.put(new String(entry.getTargetAddrName()), entry);
		return true;
	}

	public SnmpTargetAddrExtEntry getEntry(byte[] name)
	{
		return name == null ? null : (SnmpTargetAddrExtEntry) table.get(new String(name));
	}
}
