/*
 * Turns cloud API device responses into device objects and into maps keyed by serial. Each static
 * parser reads the response through MerakiJson.objects, so a response holding a single JSON object
 * gives one entry, and a response with no JSON value gives an empty list or map. Fields are set
 * only inside parseResonse, and the getters just read them back.
 */
package com.adventnet.me.opmanager.wireless.meraki.jsonbeans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A device of a network (serial, name, model, LAN address, MAC, firmware, map position).
 */
public class MerakiDevice
{
	private String serialNumber;
	private String displayName;
	private String model;
	private String ipAddress;
	private String macAddress;
	private String firmware;
	private String lattitude;
	private String longitude;

	/**
	 * Builds one device per JSON object in response order; a key that is absent or JSON null
	 * leaves its field null.
	 */
	public static List<MerakiDevice> parseResonse(Map<String, Object> response)
	{
		List<MerakiDevice> list = new ArrayList<MerakiDevice>();
		for (JSONObject json : MerakiJson.objects(response))
		{
			MerakiDevice device = new MerakiDevice();
			device.serialNumber = MerakiJson.text(json, "serial");
			device.macAddress = MerakiJson.text(json, "mac");
			String name = MerakiJson.text(json, "name");
			// The name is used only when it is non-empty; otherwise the MAC is used, and if that
			// is null the serial, which may itself be null. For example, name "" with a MAC
			// present shows the MAC.
			device.displayName = name != null && !name.isEmpty() ? name : (device.macAddress != null ? device.macAddress : device.serialNumber);
			device.model = MerakiJson.text(json, "model");
			device.ipAddress = MerakiJson.text(json, "lanIp");
			device.firmware = MerakiJson.text(json, "firmware");
			// Latitude and longitude are kept as text, so a numeric JSON value becomes its
			// String.valueOf form.
			device.lattitude = MerakiJson.text(json, "lat");
			device.longitude = MerakiJson.text(json, "lng");
			list.add(device);
		}
		return list;
	}

	/** Serial to the status of the device statuses response (online, offline, alerting, dormant). */
	public static Map<String, String> parseAndGetCurrentStatus(Map<String, Object> response)
	{
		Map<String, String> statuses = new HashMap<String, String>();
		for (JSONObject json : MerakiJson.objects(response))
		{
			String serial = MerakiJson.text(json, "serial");
			String status = MerakiJson.text(json, "status");
			// Entries that lack a serial or a status are skipped, and a repeated serial overwrites
			// the status stored earlier.
			if (serial != null && status != null)
			{
				statuses.put(serial, status);
			}
		}
		return statuses;
	}

	/** Serial to address, from the uplink statuses (the first uplink with an address) or the LAN address. */
	public static Map<String, String> parseAndGetSerialVsIP(Map<String, Object> response)
	{
		Map<String, String> serialVsIP = new HashMap<String, String>();
		for (JSONObject json : MerakiJson.objects(response))
		{
			String serial = MerakiJson.text(json, "serial");
			if (serial == null)
			{
				continue;
			}
			String ip = null;
			JSONArray uplinks = json.optJSONArray("uplinks");
			if (uplinks != null)
			{
				for (int i = 0; i < uplinks.length() && ip == null; i++)
				{
					ip = MerakiJson.text(uplinks.optJSONObject(i), "ip");
				}
			}
			if (ip == null)
			{
				// The LAN address is only a fallback, and a device with neither address is left
				// out of the map.
				ip = MerakiJson.text(json, "lanIp");
			}
			if (ip != null)
			{
				serialVsIP.put(serial, ip);
			}
		}
		return serialVsIP;
	}

	public String getSerialNumber() { return serialNumber; }
	public String getDisplayName() { return displayName; }
	public String getModel() { return model; }
	public String getIpAddress() { return ipAddress; }
	public String getMacAddress() { return macAddress; }
	public String getFirmware() { return firmware; }
	public String getLattitude() { return lattitude; }
	public String getLongitude() { return longitude; }

	public String toString()
	{
		return "MerakiDevice[" + serialNumber + ", " + displayName + ", " + model + ", " + ipAddress + "]";//No I18N
	}
}
