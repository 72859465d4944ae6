package com.adventnet.netutils.spm;

import com.adventnet.persistence.DataObject;

/**
 * Collects the port, MAC and VLAN data of one switch for a scan: makes the context of the scan,
 * says whether the device can be scanned (is a switch) and fills the rows of the scan.
 */
public interface DataCollector
{
	SNMPDCContext generateDCContext() throws Exception;

	boolean checkValidity(SNMPDCContext context) throws Exception;

	void fillSPMData(SNMPDCContext context, DataObject data) throws Exception;
}
