/*
 * Maps a params name to its filter profile row, using as key the String built from the bytes with
 * the platform charset. A later entry with the same name replaces the earlier one.
 */
package com.adventnet.snmp.snmp2;

import java.util.Hashtable;

/** snmpNotifyFilterProfileTable (RFC 3413), keyed by the params name of snmpTargetParamsTable. */
public class SnmpNotifyFilterProfileTable
{
	private final Hashtable table = new Hashtable();
	private final SnmpTargetParamsTable paramsTable;

	public SnmpNotifyFilterProfileTable(SnmpTargetParamsTable paramsTable)
	{
		this.paramsTable = paramsTable;
	}

	public boolean addEntry(SnmpNotifyFilterProfileEntry entry)
	{
		table.put(new String(entry.getParamsName()), entry);
		return true;
	}

	public SnmpNotifyFilterProfileEntry getMatchingEntry(byte[] paramsName)
	{
		// A null name gives null instead of a NullPointerException from new String.
		return paramsName == null ? null : (SnmpNotifyFilterProfileEntry) table.get(new String(paramsName));
	}
}
