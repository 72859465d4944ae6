/*
 * Keeps params rows in a Hashtable keyed by the params name decoded as a String; a second row with
 * the same name replaces the first.
 */
package com.adventnet.snmp.snmp2;

import java.util.Enumeration;
import java.util.Hashtable;

/** snmpTargetParamsTable (RFC 3413), keyed by params name. */
public class SnmpTargetParamsTable
{
	private final Hashtable table = new Hashtable();

	public boolean addEntry(SnmpTargetParamsEntry entry)
	{
		table.put(new String(entry.getParamsName()), entry);
		return true;
	}

	public boolean removeEntry(byte[] paramsName)
	{
		return table.remove(new String(paramsName)) != null;
	}

	public SnmpTargetParamsEntry getEntry(byte[] paramsName)
	{
		// A null name yields null instead of a lookup.
		return paramsName == null ? null : (SnmpTargetParamsEntry) table.get(new String(paramsName));
	}

	public Enumeration getEnumeration()
	{
		return table.elements();
	}
}
