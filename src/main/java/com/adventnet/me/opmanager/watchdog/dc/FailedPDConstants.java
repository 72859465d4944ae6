package com.adventnet.me.opmanager.watchdog.dc;

/**
 * Switches of the data-collection watchdog.
 */
public class FailedPDConstants
{
	/** FailedPD_AdditionalLog of the system settings: write the detailed watchdog log. */
	public static boolean isAdditionalLog = FailedPDCacheHandler.getBooleanConfigValue("FailedPD_AdditionalLog", false);//No I18N
}
