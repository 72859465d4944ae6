package com.adventnet.me.opmanager.watchdog.dc;

/**
 * Protocols whose data collection the watchdog follows.
 */
public enum Protocols
{
	WMI,
	CUSTOM_PROTOCOL
}
