package com.adventnet.me.opmanager.wireless.meraki.jsonbeans;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A foreign access point seen by the network's air monitoring: one per BSSID of a seen SSID, with
 * the strongest signal it was seen at, its channels and when it was last seen.
 */
public class MerakiNetworkRogueSSID
{
	private String ssidName;
	private String bssid;
	private Long maxRSSI;
	private String channels;
	private Long detectedTime;

	public static List<MerakiNetworkRogueSSID> parseResonse(Map<String, Object> response)
	{
		List<MerakiNetworkRogueSSID> list = new ArrayList<MerakiNetworkRogueSSID>();
		for (JSONObject json : MerakiJson.objects(response))
		{
			String ssid = MerakiJson.text(json, "ssid");
			String channels = MerakiJson.joined(json, "channels");
			Long seen = time(json.opt("lastSeen"));
			JSONArray bssids = json.optJSONArray("bssids");
			if (bssids == null)
			{
				continue;
			}
			for (int i = 0; i < bssids.length(); i++)
			{
				JSONObject b = bssids.optJSONObject(i);
				if (b == null)
				{
					continue;
				}
				MerakiNetworkRogueSSID rogue = new MerakiNetworkRogueSSID();
				rogue.ssidName = ssid;
				rogue.bssid = MerakiJson.text(b, "bssid");
				rogue.channels = channels;
				rogue.detectedTime = seen;
				JSONArray detectedBy = b.optJSONArray("detectedBy");
				if (detectedBy != null)
				{
					for (int d = 0; d < detectedBy.length(); d++)
					{
						Long rssi = MerakiJson.number(detectedBy.optJSONObject(d), "rssi");
						if (rssi != null && (rogue.maxRSSI == null || rssi > rogue.maxRSSI))
						{
							rogue.maxRSSI = rssi;
						}
					}
				}
				list.add(rogue);
			}
		}
		return list;
	}

	/** Epoch seconds or an ISO time to milliseconds; null when neither. */
	static Long time(Object value)
	{
		if (value instanceof Number)
		{
			return ((Number) value).longValue() * 1000L;
		}
		if (value instanceof String)
		{
			try
			{
				return Instant.parse((String) value).toEpochMilli();
			}
			catch (Exception e)
			{
				return null;
			}
		}
		return null;
	}

	public String getSsidName() { return ssidName; }
	public String getBssid() { return bssid; }
	public Long getMaxRSSI() { return maxRSSI; }
	public String getChannels() { return channels; }
	public Long getDetectedTime() { return detectedTime; }
}
