package com.adventnet.ncm.client.tools.switchportmapper;

import com.adventnet.snmp.mibs.MibOperations;

/**
 * The switch port mapper's shared state: the MIB operations its SNMP tables resolve names with.
 */
public class SwitchPortMapper
{
	public static MibOperations mibOperations = new MibOperations();
}
