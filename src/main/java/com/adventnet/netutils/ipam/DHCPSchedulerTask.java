/*
 * Runs the scheduled scan of all DHCP servers, except in the IPAM free version. A class-wide
 * isInProgress flag stops two runs from overlapping. A run claims the flag under a lock on the
 * class, scans, and clears the flag in finally, while a run that finds the flag set logs and
 * skips.
 */
package com.adventnet.netutils.ipam;

import com.adventnet.netutils.fw.OpUtilsLicenseManager;
import com.adventnet.netutils.fw.util.SchedulerTask;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DHCPSchedulerTask extends SchedulerTask {
	private static Logger logger = Logger.getLogger(DHCPSchedulerTask.class.getName());

	/**
	 * Public and shared by all instances; doTask sets and clears it while holding the
	 * DHCPSchedulerTask.class lock.
	 */
	public static boolean isInProgress = false;

	/**
	 * Executes the scheduled task, which scans all DHCP servers.
	 */

	public void doTask() throws Exception {

		boolean isIPAMFreeVersion = OpUtilsLicenseManager.isIPAMFreeVersion();
		if (isIPAMFreeVersion) {
			logger.log(Level.WARNING, "DHCP Scheduler task is restricted in IPAM Free version");
			return;
		}

		logger.log(Level.WARNING, "<<<<<========== DHCP Scheduler task Started =========>>>>> ");
		boolean started = false;
		try {
			// Read outside the lock and used only for this log line.
			logger.log(Level.WARNING, "DHCP Server Scan is in progess, Status >>>>>>>>>>>>>> {0}", isInProgress);
			// The check and the set happen together under the lock, so two concurrent runs cannot
			// both see false and both scan.
			synchronized (DHCPSchedulerTask.class) {
				if (!isInProgress) {
					isInProgress = true;
					started = true;
				}
			}
			if (started) {
				DHCPImplementation dhcpImplementation = new DHCPImplementation();
				dhcpImplementation.scanAllDHCPServers();
				isInProgress = false;

			} else {
				logger.log(Level.WARNING,
						"DHCP Server Scan is in progress, so this scheduled task is going to be Skipped.");

			}

		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception occurred while executing scheduled task of DHCP Server ||  {0}",
					ex.getMessage());
			ex.printStackTrace();
		}

		finally {
			// Only the run that claimed the flag clears it, so a skipped run cannot reset the flag
			// of a scan in progress; this also covers exceptions from the scan.
			if (started) {
				synchronized (DHCPSchedulerTask.class) {
					isInProgress = false;
				}
			}
			logger.log(Level.WARNING, "<<<<<========== DHCP Scheduler task Ended =========>>>>> ");
		}
	}
}
