package com.adventnet.netutils.ipam;

/**
 * A scan of one subnet: started on demand (ahead of the scheduled scans) or as a scheduled scan,
 * and killed when the subnet is deleted while it is scanned.
 */
public interface SubnetScanProcess
{
	void startAction(boolean onDemandScan);

	void killCurrentSubnetScanProcess();
}
