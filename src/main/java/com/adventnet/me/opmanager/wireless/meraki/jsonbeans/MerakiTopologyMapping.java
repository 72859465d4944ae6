/*
 * Turns one topology answer into two lists of the same bean type: the discovered nodes, each with
 * a name, capabilities and management address, and the links, each with its two ends and the
 * LLDP/CDP port details seen at each end. A first pass over the nodes collects the ids of root
 * nodes and builds the node beans. A second pass over the links then checks each link's source
 * against those ids, so the node pass has to run first. Only the first object of the response is
 * read.
 */
package com.adventnet.me.opmanager.wireless.meraki.jsonbeans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The link layer topology of a network: its links (between two ends, each a device by serial or
 * a discovered node by its derived id, with the LLDP/CDP port details seen at each end), and its
 * nodes that are not devices of the network (name, capabilities, management address).
 */
public class MerakiTopologyMapping
{
	/**
	 * Id of the first end of a link: its device serial, else its node's derived id (see endId).
	 * Destination is taken the same way from the second end.
	 */
	private String source;
	private String destination;
	/**
	 * Set only from the source end, so a link whose root node sits at its destination end stays
	 * false.
	 */
	private boolean root;
	private String sourceLLDPPortId;
	private String sourceLLDPPortDesc;
	private String sourceCDPPortId;
	private String sourceCDPNativeVlan;
	private String destLLDPPortId;
	private String destLLDPPortDesc;
	private String destCDPPortId;
	private String destCDPNativeVlan;
	private String discoveryProtocol;
	private String derivedID;
	private String name;
	private String capabilities;
	private String managementAddress;

	/** "linkDetails": the links; "nonMerakiDetails": the discovered nodes. */
	public static Map<String, List<MerakiTopologyMapping>> parseResonse(Map<String, Object> response)
	{
		Map<String, List<MerakiTopologyMapping>> map = new HashMap<String, List<MerakiTopologyMapping>>();
		List<JSONObject> objects = MerakiJson.objects(response);
		// With no objects the map comes back with neither key present, so callers cannot count on
		// both lists being there.
		if (objects.isEmpty())
		{
			return map;
		}
		JSONObject topology = objects.get(0);
		// Both the derived id and the device serial of a root go in, because endId may yield
		// either one for the same node.
		Set<String> roots = new HashSet<String>();
		List<MerakiTopologyMapping> nodes = new ArrayList<MerakiTopologyMapping>();
		JSONArray nodeArray = topology.optJSONArray("nodes");
		for (int i = 0; nodeArray != null && i < nodeArray.length(); i++)
		{
			JSONObject node = nodeArray.optJSONObject(i);
			if (node == null)
			{
				continue;
			}
			// The root and discovered checks are independent, so a node that is both is recorded
			// as a root and also listed as a discovered node.
			if (node.optBoolean("root"))
			{
				roots.add(MerakiJson.text(node, "derivedId"));
				JSONObject device = node.optJSONObject("device");
				if (device != null)
				{
					roots.add(MerakiJson.text(device, "serial"));
				}
			}
			if ("discovered".equalsIgnoreCase(MerakiJson.text(node, "type")))
			{
				JSONObject discovered = node.optJSONObject("discovered");
				JSONObject lldp = discovered == null ? null : discovered.optJSONObject("lldp");
				JSONObject cdp = discovered == null ? null : discovered.optJSONObject("cdp");
				MerakiTopologyMapping m = new MerakiTopologyMapping();
				m.derivedID = MerakiJson.text(node, "derivedId");
				// LLDP is preferred and CDP is the fallback for the name and address. For
				// capabilities, any LLDP object wins even without systemCapabilities, so CDP
				// capabilities are then not used.
				m.name = lldp != null && MerakiJson.text(lldp, "systemName") != null ? MerakiJson.text(lldp, "systemName") : MerakiJson.text(cdp, "deviceId");
				m.capabilities = lldp != null ? MerakiJson.joined(lldp, "systemCapabilities") : MerakiJson.joined(cdp, "capabilities");
				m.managementAddress = lldp != null && MerakiJson.text(lldp, "managementAddress") != null ? MerakiJson.text(lldp, "managementAddress") : MerakiJson.text(cdp, "address");
				nodes.add(m);
			}
		}
		List<MerakiTopologyMapping> links = new ArrayList<MerakiTopologyMapping>();
		JSONArray linkArray = topology.optJSONArray("links");
		for (int i = 0; linkArray != null && i < linkArray.length(); i++)
		{
			JSONObject link = linkArray.optJSONObject(i);
			JSONArray ends = link == null ? null : link.optJSONArray("ends");
			// Entries that are not objects, or have fewer than two ends, are skipped; any ends
			// after the second are ignored.
			if (ends == null || ends.length() < 2)
			{
				continue;
			}
			// org.json's getJSONObject throws when an end is not an object, and that ends the
			// whole parse.
			JSONObject from = ends.getJSONObject(0);
			JSONObject to = ends.getJSONObject(1);
			MerakiTopologyMapping m = new MerakiTopologyMapping();
			m.source = endId(from);
			m.destination = endId(to);
			m.root = roots.contains(m.source);
			JSONObject fromLldp = discovered(from, "lldp");
			JSONObject fromCdp = discovered(from, "cdp");
			JSONObject toLldp = discovered(to, "lldp");
			JSONObject toCdp = discovered(to, "cdp");
			m.sourceLLDPPortId = MerakiJson.text(fromLldp, "portId");
			m.sourceLLDPPortDesc = MerakiJson.text(fromLldp, "portDescription");
			m.sourceCDPPortId = MerakiJson.text(fromCdp, "portId");
			m.sourceCDPNativeVlan = MerakiJson.text(fromCdp, "nativeVlan");
			m.destLLDPPortId = MerakiJson.text(toLldp, "portId");
			m.destLLDPPortDesc = MerakiJson.text(toLldp, "portDescription");
			m.destCDPPortId = MerakiJson.text(toCdp, "portId");
			m.destCDPNativeVlan = MerakiJson.text(toCdp, "nativeVlan");
			boolean lldp = fromLldp != null || toLldp != null;
			boolean cdp = fromCdp != null || toCdp != null;
			// The protocols are combined across both ends, e.g. LLDP seen only at the source and
			// CDP only at the destination gives "LLDP,CDP"; with neither, the field is null.
			m.discoveryProtocol = lldp && cdp ? "LLDP,CDP" : (lldp ? "LLDP" : (cdp ? "CDP" : null));//No I18N
			links.add(m);
		}
		map.put("linkDetails", links);
		map.put("nonMerakiDetails", nodes);
		return map;
	}

	/** Serial of the end's device, else the derived id of its node. */
	private static String endId(JSONObject end)
	{
		// The device serial takes precedence over the node's derived id, matching the two kinds of
		// id kept in the roots set.
		JSONObject device = end.optJSONObject("device");
		String serial = MerakiJson.text(device, "serial");
		return serial != null ? serial : MerakiJson.text(end.optJSONObject("node"), "derivedId");
	}

	/**
	 * The end's discovered object for one protocol, or null when the end has no discovered section
	 * or nothing under that protocol key.
	 */
	private static JSONObject discovered(JSONObject end, String protocol)
	{
		JSONObject discovered = end.optJSONObject("discovered");
		return discovered == null ? null : discovered.optJSONObject(protocol);
	}

	public String getSource() { return source; }
	public String getDestination() { return destination; }
	public boolean isRoot() { return root; }
	public String getSourceLLPDPortId() { return sourceLLDPPortId; }
	public String getSourceLLDPPortDesc() { return sourceLLDPPortDesc; }
	public String getSourceCDPPortId() { return sourceCDPPortId; }
	public String getSourceCDPNativeVlan() { return sourceCDPNativeVlan; }
	public String getDestLLDPPortId() { return destLLDPPortId; }
	public String getDestLLDPPortDesc() { return destLLDPPortDesc; }
	public String getDestCDPPortId() { return destCDPPortId; }
	public String getDestCDPNativeVlan() { return destCDPNativeVlan; }
	public String getDiscoveryProtocol() { return discoveryProtocol; }
	public String getDerivedID() { return derivedID; }
	public String getName() { return name; }
	public String getCapabilities() { return capabilities; }
	public String getManagementAddress() { return managementAddress; }
}
