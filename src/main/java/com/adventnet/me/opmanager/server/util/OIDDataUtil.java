package com.adventnet.me.opmanager.server.util;

/**
 * What the server knows of a device from its system OID: its vendor.
 */
public class OIDDataUtil
{
	private static final OIDDataUtil INSTANCE = new OIDDataUtil();

	private OIDDataUtil()
	{
	}

	public static OIDDataUtil getInstance()
	{
		return INSTANCE;
	}

	/** The vendor name of the device; empty when the device or its vendor is unknown. */
	public String getVendorName(String deviceName)
	{
		String vendor = OpManagerUtil.getVendorName(deviceName);
		return vendor == null ? "" : vendor;
	}
}
