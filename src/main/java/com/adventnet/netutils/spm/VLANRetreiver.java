package com.adventnet.netutils.spm;

import java.util.Collection;
import java.util.Map;

/**
 * Reads the VLANs of a switch being scanned (one implementation per vendor).
 */
public interface VLANRetreiver
{
	/** VLAN id to the ports in it. */
	Map getVlanVsPortMap(SNMPDCContext snmpDC) throws Exception;

	/** The VLAN ids of the switch. */
	Collection getVlans(SNMPDCContext snmpDC) throws Exception;

	/** VLAN id to the interface indexes in it. */
	Map getVlanVsIndexMap(SNMPDCContext snmpDC) throws Exception;
}
