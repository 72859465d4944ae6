package com.adventnet.wifi.mediation.cisco;

/**
 * The SSID row builder of the IOS 12.3 drivers, whose SSID template takes the same rows.
 */
public class CiscoHelperFactory
{
	public static CiscoDataHelper getHelper()
	{
		return CiscoDataHelper.getInstance();
	}
}
