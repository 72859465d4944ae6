package com.adventnet.netutils.spm;

/**
 * Told when the data of a scanned switch has been updated; scanSwitch keeps the listeners of a scan
 * in the context of the scan (SPMConstant.LISTENER_LIST).
 */
public interface SPMDataUpdateListener
{
	void dataUpdated(SNMPDCContext context);
}
