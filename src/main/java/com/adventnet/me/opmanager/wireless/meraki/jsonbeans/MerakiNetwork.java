/*
 * Turns an organization's networks response into network objects, one per JSON object, with absent
 * keys left null.
 */
package com.adventnet.me.opmanager.wireless.meraki.jsonbeans;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A network of an organization (id, name, the product types it has).
 */
public class MerakiNetwork
{
	private String networkID;
	private String networkName;
	private String productTypes;

	public static List<MerakiNetwork> parseResonse(Map<String, Object> response)
	{
		List<MerakiNetwork> list = new ArrayList<MerakiNetwork>();
		for (JSONObject json : MerakiJson.objects(response))
		{
			MerakiNetwork network = new MerakiNetwork();
			network.networkID = MerakiJson.text(json, "id");
			network.networkName = MerakiJson.text(json, "name");
			// An array is joined with commas, so ["switch","wireless"] gives "switch,wireless"; a
			// non-array value is kept as its text, and an absent key gives null.
			network.productTypes = MerakiJson.joined(json, "productTypes");
			list.add(network);
		}
		return list;
	}

	public String getNetworkID()
	{
		return networkID;
	}

	public String getNetworkName()
	{
		return networkName;
	}

	/** Product types, comma separated (appliance,switch,wireless,...). */
	public String getProductTypes()
	{
		return productTypes;
	}
}
