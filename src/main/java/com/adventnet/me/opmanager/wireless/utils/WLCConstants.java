package com.adventnet.me.opmanager.wireless.utils;

import com.adventnet.nms.util.NmsUtil;

/**
 * Switches of the wireless LAN controller handling, from the server parameters of the same name
 * (true/false), each with its default when the parameter is not set: what is updated on an access
 * point at each poll, what happens to access points the controller no longer reports, which
 * alerts are raised, and whether the wireless templates are still to be populated.
 */
public class WLCConstants
{
	/** The access points' display names follow the controller's (WLC_UPDATE_AP_DISPLAYNAME). */
	public static boolean UPDATE_AP_DISPLAYNAME = flag("WLC_UPDATE_AP_DISPLAYNAME", true);//No I18N
	/** The access points' IP addresses follow the controller's (WLC_UPDATE_AP_IPADDRESS). */
	public static boolean UPDATE_AP_IPADDRESS = flag("WLC_UPDATE_AP_IPADDRESS", true);//No I18N
	/** The access points' hardware details follow the controller's (WLC_UPDATE_HARDWARE_INFO). */
	public static boolean UPDATE_HARDWARE_INFO = flag("WLC_UPDATE_HARDWARE_INFO", true);//No I18N
	/** An access point the controller no longer reports is unmanaged (WLC_UNMANAGE_AP). */
	public static boolean UNMANAGE_AP = flag("WLC_UNMANAGE_AP", false);//No I18N
	/** A monitored access point missing twice in a row is deleted (WLC_DELETE_AP). */
	public static boolean DELETE_AP = flag("WLC_DELETE_AP", false);//No I18N
	/** An access point that is not monitored and missing twice in a row is deleted (WLC_DELETE_NOT_MONITORED_AP). */
	public static boolean DELETE_NOT_MONITORED_AP = flag("WLC_DELETE_NOT_MONITORED_AP", true);//No I18N
	/** An alert is raised for an access point the controller no longer reports (WLC_RAISE_AP_DECOMMISSION_ALERT). */
	public static boolean RAISE_AP_DECOMMISSION_ALERT = flag("WLC_RAISE_AP_DECOMMISSION_ALERT", true);//No I18N
	/** An alert is raised for a newly discovered access point (WLC_RAISE_AP_DISCOVERY_ALERT). */
	public static boolean RAISE_AP_DISCOVERY_ALERT = flag("WLC_RAISE_AP_DISCOVERY_ALERT", true);//No I18N
	/** The wireless templates (conf WLCTemplates.xml) are still to be populated (WLC_POPULATE_TEMPLATE). */
	public static boolean POPULATE_WLC_TEMPLATE = flag("WLC_POPULATE_TEMPLATE", true);//No I18N

	private static boolean flag(String parameter, boolean defaultValue)
	{
		String value = NmsUtil.getParameter(parameter);
		return value == null || value.trim().isEmpty() ? defaultValue : Boolean.parseBoolean(value.trim());
	}
}
