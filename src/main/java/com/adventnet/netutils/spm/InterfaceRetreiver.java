package com.adventnet.netutils.spm;

import java.util.Iterator;

/**
 * Reads the interfaces of a switch being scanned.
 */
public interface InterfaceRetreiver
{
	/** The values of one interface column (for example "ifIndex") over the interfaces of the switch. */
	Iterator getInterfaceData(SNMPDCContext snmpDC, String column) throws Exception;
}
