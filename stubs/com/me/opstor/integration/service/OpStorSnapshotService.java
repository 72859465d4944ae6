// Stand-in for the storage monitoring plug-in's snapshot service (com.me.opstor.integration.service.OpStorSnapshotService):
// the inventory tabs of a storage device (RAID, FC switch, tape library). The plug-in is a separate product that is not
// installed with this program, so every request fails with an IntegrationException, which the callers handle as
// "no storage data".
package com.me.opstor.integration.service;

import com.me.opstor.integration.exception.IntegrationException;

import java.util.List;
import java.util.Map;

public class OpStorSnapshotService {
	private static final String NOT_INSTALLED = "The storage monitoring plug-in is not installed";

	/** The data of a snapshot tab (e.g. webclient.storage.summary) of the device, by inventory name. */
	public Map getDeviceData(String deviceName, String tabName) throws IntegrationException {
		throw new IntegrationException(NOT_INSTALLED + ": no " + tabName + " of " + deviceName);
	}

	/** The rows of an inventory tab (e.g. ProductInfo) of the device, by inventory name. */
	public Map<String, List<Map>> getTabInfo(String deviceName, String tabName) throws IntegrationException {
		throw new IntegrationException(NOT_INSTALLED + ": no " + tabName + " of " + deviceName);
	}
}
