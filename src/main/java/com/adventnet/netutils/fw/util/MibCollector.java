package com.adventnet.netutils.fw.util;

import com.adventnet.snmp.mibs.MibOperations;

/**
 * The MIBs the tools module names OIDs and values with: one MibOperations for the module, the MIB
 * files being loaded into it where they are used.
 */
public class MibCollector
{
	private static MibCollector instance = null;

	private final MibOperations mibOperations = new MibOperations();

	private MibCollector()
	{
	}

	public static synchronized MibCollector getInstance()
	{
		if (instance == null)
		{
			instance = new MibCollector();
		}
		return instance;
	}

	public MibOperations getMibOperations()
	{
		return mibOperations;
	}
}
