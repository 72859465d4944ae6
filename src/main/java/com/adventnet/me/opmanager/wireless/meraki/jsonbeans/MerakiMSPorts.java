/*
 * Turns a switch ports response into one port object per JSON object, in response order; a
 * response with no JSON value gives an empty list.
 */
package com.adventnet.me.opmanager.wireless.meraki.jsonbeans;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A port of a switch (id, name, type, VLAN, enabled, PoE, RSTP, link negotiation).
 */
public class MerakiMSPorts
{
	private String portID;
	private String displayName;
	private String type;
	private String vlan;
	private boolean enabled;
	private boolean poeEnabled;
	private boolean rstpEnabled;
	private String link;

	public static List<MerakiMSPorts> parseResonse(Map<String, Object> response)
	{
		List<MerakiMSPorts> list = new ArrayList<MerakiMSPorts>();
		for (JSONObject json : MerakiJson.objects(response))
		{
			MerakiMSPorts port = new MerakiMSPorts();
			port.portID = MerakiJson.text(json, "portId");
			String name = MerakiJson.text(json, "name");
			// Without a name the port id doubles as the display name, so the display name is null
			// only when both are missing.
			port.displayName = name != null ? name : port.portID;
			port.type = MerakiJson.text(json, "type");
			port.vlan = MerakiJson.text(json, "vlan");
			// optBoolean reads a missing or non-boolean flag as false, so absent data looks the
			// same as a disabled feature.
			port.enabled = json.optBoolean("enabled");
			port.poeEnabled = json.optBoolean("poeEnabled");
			port.rstpEnabled = json.optBoolean("rstpEnabled");
			// Holds the linkNegotiation text unparsed.
			port.link = MerakiJson.text(json, "linkNegotiation");
			list.add(port);
		}
		return list;
	}

	public String getPortID() { return portID; }
	public String getDisplayName() { return displayName; }
	public String getType() { return type; }
	public String getVlan() { return vlan; }
	public boolean isEnabled() { return enabled; }
	public boolean isPoeEnabled() { return poeEnabled; }
	public boolean isRstpEnabled() { return rstpEnabled; }
	public String getLink() { return link; }
}
