/*
 * Two parsers fill different fields from different responses. An uplink object carries the
 * interface name, status and addresses, and a warm spare object carries the serials, uplink mode
 * and enabled flag. The other group in each object stays null, or false for the flag, so callers
 * must know which parser built an instance. parseMerakiUplinkStatus reads every appliance in the
 * response, while parseWarmSpareResponse reads a single settings object.
 */
package com.adventnet.me.opmanager.wireless.meraki.jsonbeans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * WAN side of a security appliance: one object per uplink interface (name, status, addresses),
 * or the appliance pair's warm spare settings (primary and spare serial, uplink mode, enabled).
 */
public class MerakiSecurityMetrics
{
	private String interfaceName;
	private String intfStatus;
	private String ipAddress;
	private String publicIP;
	private String gatewayIP;
	private String primarySerialNumber;
	private String spareSerialNumber;
	private String uplinkMode;
	private boolean haEnabled;

	/** Serial of each appliance to its uplink interfaces. */
	public static Map<String, List<MerakiSecurityMetrics>> parseMerakiUplinkStatus(Map<String, Object> response)
	{
		Map<String, List<MerakiSecurityMetrics>> map = new HashMap<String, List<MerakiSecurityMetrics>>();
		for (JSONObject json : MerakiJson.objects(response))
		{
			String serial = MerakiJson.text(json, "serial");
			JSONArray uplinks = json.optJSONArray("uplinks");
			// An appliance without a serial or without an uplinks array is left out of the map; an
			// empty uplinks array still maps its serial to an empty list.
			if (serial == null || uplinks == null)
			{
				continue;
			}
			List<MerakiSecurityMetrics> list = new ArrayList<MerakiSecurityMetrics>();
			for (int i = 0; i < uplinks.length(); i++)
			{
				JSONObject uplink = uplinks.optJSONObject(i);
				// Non-object elements of the array are skipped rather than added as empty entries.
				if (uplink == null)
				{
					continue;
				}
				MerakiSecurityMetrics m = new MerakiSecurityMetrics();
				m.interfaceName = MerakiJson.text(uplink, "interface");
				m.intfStatus = MerakiJson.text(uplink, "status");
				m.ipAddress = MerakiJson.text(uplink, "ip");
				m.publicIP = MerakiJson.text(uplink, "publicIp");
				m.gatewayIP = MerakiJson.text(uplink, "gateway");
				list.add(m);
			}
			// A serial that appears twice keeps only the uplinks of its last appearance.
			map.put(serial, list);
		}
		return map;
	}

	/** The warm spare settings of the network's appliances; null when the response has none. */
	public static MerakiSecurityMetrics parseWarmSpareResponse(Map<String, Object> response)
	{
		List<JSONObject> objects = MerakiJson.objects(response);
		if (objects.isEmpty())
		{
			return null;
		}
		// Only the first object is read, so an array response yields the settings of its first
		// element.
		JSONObject json = objects.get(0);
		MerakiSecurityMetrics m = new MerakiSecurityMetrics();
		// A missing enabled key reads as false.
		m.haEnabled = json.optBoolean("enabled");
		m.primarySerialNumber = MerakiJson.text(json, "primarySerial");
		m.spareSerialNumber = MerakiJson.text(json, "spareSerial");
		m.uplinkMode = MerakiJson.text(json, "uplinkMode");
		return m;
	}

	public String getInterfaceName() { return interfaceName; }
	public String getIntfStatus() { return intfStatus; }
	public String getIpAddress() { return ipAddress; }
	public String getPublicIP() { return publicIP; }
	public String getGatewayIP() { return gatewayIP; }
	public String getPrimarySerialNumber() { return primarySerialNumber; }
	public String getSpareSerialNumber() { return spareSerialNumber; }
	public String getUplinkMode() { return uplinkMode; }
	public boolean getHAEnabled() { return haEnabled; }
}
