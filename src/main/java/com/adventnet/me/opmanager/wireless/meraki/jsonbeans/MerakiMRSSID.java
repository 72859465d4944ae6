package com.adventnet.me.opmanager.wireless.meraki.jsonbeans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An SSID broadcast by an access point: its number and name, whether it is enabled, the BSSID,
 * band and channel it is on. The device status lists the basic service sets flat; the
 * organization status lists them per device with the SSID and the radio nested.
 */
public class MerakiMRSSID
{
	private Long ssidNumber;
	private String ssidName;
	private boolean enabled;
	private String bssid;
	private String band;
	private String channel;

	static List<MerakiMRSSID> parseServiceSets(JSONArray sets)
	{
		List<MerakiMRSSID> list = new ArrayList<MerakiMRSSID>();
		if (sets == null)
		{
			return list;
		}
		for (int i = 0; i < sets.length(); i++)
		{
			JSONObject set = sets.optJSONObject(i);
			if (set == null)
			{
				continue;
			}
			JSONObject ssid = set.optJSONObject("ssid");
			JSONObject radio = set.optJSONObject("radio");
			MerakiMRSSID s = new MerakiMRSSID();
			s.ssidNumber = MerakiJson.number(ssid != null ? ssid : set, ssid != null ? "number" : "ssidNumber");
			s.ssidName = MerakiJson.text(ssid != null ? ssid : set, ssid != null ? "name" : "ssidName");
			s.enabled = (ssid != null ? ssid : set).optBoolean("enabled");
			s.bssid = MerakiJson.text(set, "bssid");
			s.band = MerakiJson.text(radio != null ? radio : set, "band");
			s.channel = MerakiJson.text(radio != null ? radio : set, "channel");
			list.add(s);
		}
		return list;
	}

	/** SSIDs of one access point's wireless status. */
	public static List<MerakiMRSSID> parseResonse(Map<String, Object> response)
	{
		List<MerakiMRSSID> list = new ArrayList<MerakiMRSSID>();
		for (JSONObject json : MerakiJson.objects(response))
		{
			list.addAll(parseServiceSets(json.optJSONArray("basicServiceSets")));
		}
		return list;
	}

	/** Serial of each access point of the organization status to its SSIDs. */
	public static Map<String, List<MerakiMRSSID>> parseResonseForOrgAPI(Map<String, Object> response)
	{
		Map<String, List<MerakiMRSSID>> map = new HashMap<String, List<MerakiMRSSID>>();
		for (JSONObject json : MerakiJson.objects(response))
		{
			String serial = MerakiJson.text(json, "serial");
			if (serial != null)
			{
				map.put(serial, parseServiceSets(json.optJSONArray("basicServiceSets")));
			}
		}
		return map;
	}

	/** Serial of the last device of a full page (as many devices as the limit), to ask for the next page; null otherwise. */
	public static String returnStartingAfter(Map<String, Object> response, int limit)
	{
		List<JSONObject> devices = MerakiJson.objects(response);
		if (devices.isEmpty() || devices.size() < limit)
		{
			return null;
		}
		return MerakiJson.text(devices.get(devices.size() - 1), "serial");
	}

	public Long getSsidNumber() { return ssidNumber; }
	public String getSsidName() { return ssidName; }
	public boolean isEnabled() { return enabled; }
	public String getBssid() { return bssid; }
	public String getBand() { return band; }
	public String getChannel() { return channel; }
}
