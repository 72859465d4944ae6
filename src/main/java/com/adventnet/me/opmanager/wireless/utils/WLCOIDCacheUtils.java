package com.adventnet.me.opmanager.wireless.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SNMP OIDs of the access point properties, per controller device type, made once and kept.
 * Controllers of the AIRESPACE-WIRELESS-MIB (the Cisco wireless LAN controllers) list their access
 * points in bsnAPTable and their radios in bsnAPIfTable, both indexed by the access point's MAC
 * address in decimal (the instance, e.g. 0.11.133.95.129.80), which the callers append to the
 * column OIDs; other types have no SNMP access point properties.
 */
public class WLCOIDCacheUtils
{
	private static final WLCOIDCacheUtils INSTANCE = new WLCOIDCacheUtils();

	static final String BSN_AP_TABLE = ".1.3.6.1.4.1.14179.2.2.1.1";//No I18N
	static final String BSN_AP_IF_TABLE = ".1.3.6.1.4.1.14179.2.2.2.1";//No I18N

	private final Map<String, WLCPropertyPollOIDs> apPropOIDs = new ConcurrentHashMap<String, WLCPropertyPollOIDs>();

	public static WLCOIDCacheUtils getInstance()
	{
		return INSTANCE;
	}

	/** The access point property OIDs of controllers of the device type. */
	public WLCPropertyPollOIDs getAPPropOIDs(String deviceType)
	{
		String type = deviceType == null ? "" : deviceType;
		return apPropOIDs.computeIfAbsent(type, WLCOIDCacheUtils::build);
	}

	private static WLCPropertyPollOIDs build(String deviceType)
	{
		WLCPropertyPollOIDs oids = new WLCPropertyPollOIDs();
		if (deviceType.toLowerCase().contains("cisco") || deviceType.toLowerCase().contains("airespace"))//No I18N
		{
			oids.getSingleOidProps().add(new WLCOIDProps("SOFTWAREVERSION", BSN_AP_TABLE + ".8."));//No I18N bsnAPSoftwareVersion
			oids.getSingleOidProps().add(new WLCOIDProps("MODEL", BSN_AP_TABLE + ".16."));//No I18N bsnAPModel
			oids.getSingleOidProps().add(new WLCOIDProps("SERIALNUMBER", BSN_AP_TABLE + ".17."));//No I18N bsnAPSerialNumber
			oids.getMultipleOidProps().add(new WLCOIDProps("CHANNEL", BSN_AP_IF_TABLE + ".4."));//No I18N bsnAPIfPhyChannelNumber, one a radio
		}
		return oids;
	}
}
