package com.adventnet.me.opmanager.wireless.meraki.jsonbeans;

import com.adventnet.me.opmanager.wireless.meraki.restapi.MerakiAPINames;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A client of a network or of a device: its id, MAC and address, user, VLAN, the SSID (wireless)
 * or switch port (wired) it is on, the device it was last seen on, its traffic in KB, when it
 * connected, and its signal (SNR, RSSI) for wireless clients.
 */
public class MerakiDeviceClients
{
	private String clientID;
	private String clientMACAddress;
	private String ipAddress;
	private String userName;
	private String description;
	private String vlan;
	private String ssid;
	private String switchPort;
	private String connectedDeviceSerial;
	private boolean wirelessDevice;
	private Long txKiloBytes;
	private Long rxKiloBytes;
	private Long connectedTime;
	private String connectedTimeString;
	private Long snr;
	private Long rssi;

	static MerakiDeviceClients parse(JSONObject json)
	{
		MerakiDeviceClients c = new MerakiDeviceClients();
		c.clientID = MerakiJson.text(json, "id");
		c.clientMACAddress = MerakiJson.text(json, "mac");
		c.ipAddress = MerakiJson.text(json, "ip");
		c.userName = MerakiJson.text(json, "user");
		String description = MerakiJson.text(json, "description");
		c.description = description != null ? description : MerakiJson.text(json, "dhcpHostname");
		c.vlan = MerakiJson.text(json, "vlan");
		c.ssid = MerakiJson.text(json, "ssid");
		c.switchPort = MerakiJson.text(json, "switchport");
		c.connectedDeviceSerial = MerakiJson.text(json, "recentDeviceSerial");
		String connection = MerakiJson.text(json, "recentDeviceConnection");
		c.wirelessDevice = connection != null ? "Wireless".equalsIgnoreCase(connection) : c.ssid != null;
		JSONObject usage = json.optJSONObject("usage");
		if (usage != null)
		{
			c.txKiloBytes = MerakiJson.number(usage, "sent");
			c.rxKiloBytes = MerakiJson.number(usage, "recv");
		}
		Object firstSeen = json.opt("firstSeen");
		if (firstSeen instanceof Number)
		{
			c.connectedTime = ((Number) firstSeen).longValue();
		}
		else if (firstSeen instanceof String)
		{
			c.connectedTimeString = (String) firstSeen;
		}
		return c;
	}

	public static List<MerakiDeviceClients> parseResonse(Map<String, Object> response)
	{
		List<MerakiDeviceClients> list = new ArrayList<MerakiDeviceClients>();
		for (JSONObject json : MerakiJson.objects(response))
		{
			list.add(parse(json));
		}
		return list;
	}

	/**
	 * Adds the client of the response to the map of device serial to its clients: under the given
	 * serial, or else under the device it was last seen on.
	 */
	public static void parseAndAddClientObject(MerakiAPINames apiName, JSONObject json, String serialNumber, Map returnMap)
	{
		MerakiDeviceClients client = parse(json);
		String serial = serialNumber != null ? serialNumber : client.connectedDeviceSerial;
		if (serial == null)
		{
			return;
		}
		synchronized (returnMap)
		{
			List<MerakiDeviceClients> clients = (List<MerakiDeviceClients>) returnMap.get(serial);
			if (clients == null)
			{
				clients = new ArrayList<MerakiDeviceClients>();
				returnMap.put(serial, clients);
			}
			clients.add(client);
		}
	}

	/** "snr" and "rssi" (Long) of the newest sample of a signal quality history; empty when none. */
	public static Properties parseAndGetSignalStrength(Map<String, Object> response)
	{
		Properties props = new Properties();
		List<JSONObject> samples = MerakiJson.objects(response);
		for (int i = samples.size() - 1; i >= 0 && props.isEmpty(); i--)
		{
			Long snr = MerakiJson.number(samples.get(i), "snr");
			Long rssi = MerakiJson.number(samples.get(i), "rssi");
			if (snr != null)
			{
				props.put("snr", snr);
			}
			if (rssi != null)
			{
				props.put("rssi", rssi);
			}
		}
		return props;
	}

	/** Id of the last client of a full page (as many clients as the limit), to ask for the next page; null otherwise. */
	public static String returnStartingAfter(JSONArray clients, int limit)
	{
		if (clients == null || clients.length() == 0 || clients.length() < limit)
		{
			return null;
		}
		return MerakiJson.text(clients.optJSONObject(clients.length() - 1), "id");
	}

	public String getClientID() { return clientID; }
	public String getClientMACAddress() { return clientMACAddress; }
	public String getIpAddress() { return ipAddress; }
	public String getUserName() { return userName; }
	public String getDescription() { return description; }
	public String getVlan() { return vlan; }
	public String getSsid() { return ssid; }
	public String getSwitchPort() { return switchPort; }
	public String getConnectedDeviceSerial() { return connectedDeviceSerial; }
	public boolean isWirelessDevice() { return wirelessDevice; }
	public Long getTxKiloBytes() { return txKiloBytes; }
	public void setTxKiloBytes(Long txKiloBytes) { this.txKiloBytes = txKiloBytes; }
	public Long getRxKiloBytes() { return rxKiloBytes; }
	public void setRxKiloBytes(Long rxKiloBytes) { this.rxKiloBytes = rxKiloBytes; }
	/** When the client connected, in epoch seconds; null when the API gave it as text. */
	public Long getConnectedTime() { return connectedTime; }
	/** When the client connected, as the API's UTC text (2020-01-02T03:04:05Z). */
	public String getConnectedTimeString() { return connectedTimeString; }
	public Long getSNR() { return snr; }
	public void setSNR(Long snr) { this.snr = snr; }
	public Long getRSSI() { return rssi; }
	public void setRSSI(Long rssi) { this.rssi = rssi; }
}
