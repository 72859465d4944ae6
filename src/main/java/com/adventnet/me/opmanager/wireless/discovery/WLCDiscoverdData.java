package com.adventnet.me.opmanager.wireless.discovery;

import java.util.HashMap;

/**
 * One instance (an SSID, a client or a rogue access point) discovered on a wireless LAN
 * controller: column name of its table to the value read.
 */
public class WLCDiscoverdData extends HashMap<String, String>
{
	private static final long serialVersionUID = 1L;
}
