package com.adventnet.ncm.devicemgmt.devicetemplate;

import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Vendor lookups of devices (NCMResourcesInfo to NCMVendorDevice to NCMVendor).
 */
public class NCMDeviceVendorUtil
{
	private static final Logger LOGGER = Logger.getLogger(NCMDeviceVendorUtil.class.getName());

	/**
	 * The display name of the device's vendor, or null when none is known.
	 */
	public static String getVendorDisplayNameForResourceId(Long resourceId)
	{
		try
		{
			return DeviceMgmtUtils.getInstance().getVendorName(resourceId);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while fetching the vendor of the device " + resourceId, e);
			return null;
		}
	}
}
