package com.adventnet.me.opmanager.server.alarmsone;

/**
 * State of the alarm-forwarding integration: the name its settings are stored under (the
 * third-party settings, TPISettings) and whether it is on.
 */
public class AlarmsOneConstants
{
	public static final String PRODUCT_NAME = "alarmsone";//No I18N

	/** Set by AlarmsOneUtil.isAOIntegEnabled from the stored settings. */
	public static volatile boolean isAOIntegEnabled = false;
}
