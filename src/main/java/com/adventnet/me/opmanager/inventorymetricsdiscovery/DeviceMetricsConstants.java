package com.adventnet.me.opmanager.inventorymetricsdiscovery;

/**
 * The hardware facts collected for a device (and watched for changes).
 */
public class DeviceMetricsConstants
{
	public static final String[] metricNames = {"Model", "SerialNumber", "OS", "SoftwareVersion", "RAM", "HDD", "MACAddress"};//No I18N
}
