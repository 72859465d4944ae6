package com.adventnet.ncm.deviceconfig.util;

import com.adventnet.ncm.devicemgmt.devicetemplate.NCMDeviceVendorUtil;
import com.adventnet.ncm.devicemgmt.utils.CLICiscoInventoryPopulator;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fetches the hardware properties of a device after a backup: for Cisco devices the hardware
 * inventory ("show inventory") over the CLI. Devices of other vendors have no hardware workflow.
 */
public class HardwareWorkflowsExecutor
{
	private static final Logger LOGGER = Logger.getLogger(HardwareWorkflowsExecutor.class.getName());

	private static HardwareWorkflowsExecutor instance = null;

	private HardwareWorkflowsExecutor()
	{
	}

	public static synchronized HardwareWorkflowsExecutor getInstance()
	{
		if(instance == null)
		{
			instance = new HardwareWorkflowsExecutor();
		}
		return instance;
	}

	public void executeWF(Long resourceId) throws Exception
	{
		String vendor = NCMDeviceVendorUtil.getVendorDisplayNameForResourceId(resourceId);
		if(vendor == null || !vendor.toLowerCase().contains("cisco"))
		{
			LOGGER.log(Level.FINEST, "No hardware workflow for the device {0} (vendor {1})", new Object[]{resourceId, vendor});
			return;
		}
		CLICiscoInventoryPopulator.getInstance().populateCiscoInterfacesInfo(resourceId);
	}
}
