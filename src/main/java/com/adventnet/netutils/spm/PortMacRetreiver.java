package com.adventnet.netutils.spm;

import java.util.Map;

import com.adventnet.persistence.DataObject;

/**
 * Reads which MAC addresses are learnt on which port of a switch being scanned.
 */
public interface PortMacRetreiver
{
	/** Interface index to bridge port. */
	Map getIndexPortMap(SNMPDCContext snmpDC) throws Exception;

	/** Bridge port to interface index. */
	Map getPortIndexMap(SNMPDCContext snmpDC) throws Exception;

	/** Adds the port/MAC rows of the switch to the data of the scan. */
	void fillPortMacData(SNMPDCContext snmpDC, DataObject data) throws Exception;
}
