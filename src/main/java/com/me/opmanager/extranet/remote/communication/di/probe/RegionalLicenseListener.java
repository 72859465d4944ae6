package com.me.opmanager.extranet.remote.communication.di.probe;

import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.netutils.fw.OpUtilsLicenseManager;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;

/**
 * Licence usage of a probe, reported to its central server, which holds the licence: after a probe
 * changes what a licensed module counts (IP addresses of managed subnets for module 13, switch ports
 * for module 14), it sends the new count so the central server can check it against the licence.
 */
public class RegionalLicenseListener {
	private static final RegionalLicenseListener INSTANCE = new RegionalLicenseListener();
	private static final Logger LOGGER = Logger.getLogger(RegionalLicenseListener.class.getName());

	public static RegionalLicenseListener getInstance() {
		return INSTANCE;
	}

	/**
	 * Sends the probe's current count of one licence module (13 IP addresses, 14 switch ports) to the
	 * central server as module data of transferModuleID, tagged with the request id.
	 */
	public void sendLicenseDataToNOC(int transferModuleID, int requestId, int licenseModuleID) {
		Map<Long, Integer> usage;
		if (licenseModuleID == OpUtilsLicenseManager.IPAM_MODULE_ID) {
			usage = OpUtilsLicenseManager.getProbeVsUsedIPsCount();
		} else if (licenseModuleID == OpUtilsLicenseManager.SPM_MODULE_ID) {
			usage = OpUtilsLicenseManager.getProbeVsUsedPortsCount();
		} else {
			LOGGER.log(Level.WARNING, "No licence count for module {0}", licenseModuleID);//No I18N
			return;
		}
		long used = 0;
		for (Integer count : usage.values()) {
			used += (count == null) ? 0 : count;
		}
		Properties licenseData = new Properties();
		licenseData.setProperty("REQUESTID", String.valueOf(requestId));
		licenseData.setProperty("LICENSEMODULEID", String.valueOf(licenseModuleID));
		licenseData.setProperty("USEDCOUNT", String.valueOf(used));
		ITOMEEDataTransfer.getInstance().sendData("update", licenseData, transferModuleID);//No I18N
	}
}
