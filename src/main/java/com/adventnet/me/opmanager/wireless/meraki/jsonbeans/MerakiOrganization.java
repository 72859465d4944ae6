/*
 * Turns an organizations response into organization objects, one per JSON object, and derives the
 * dashboard host from the stored url on each call.
 */
package com.adventnet.me.opmanager.wireless.meraki.jsonbeans;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * An organization of the cloud API (id, name, dashboard url).
 */
public class MerakiOrganization
{
	private String orgID;
	private String orgName;
	private String orgDashBoardUrl;

	public static List<MerakiOrganization> parseResonse(Map<String, Object> response)
	{
		List<MerakiOrganization> list = new ArrayList<MerakiOrganization>();
		for (JSONObject json : MerakiJson.objects(response))
		{
			MerakiOrganization org = new MerakiOrganization();
			org.orgID = MerakiJson.text(json, "id");
			org.orgName = MerakiJson.text(json, "name");
			// The url is stored as text and is parsed only later, by getHostName.
			org.orgDashBoardUrl = MerakiJson.text(json, "url");
			list.add(org);
		}
		return list;
	}

	public String getOrgID()
	{
		return orgID;
	}

	public String getOrgName()
	{
		return orgName;
	}

	public String getOrgDashBoardUrl()
	{
		return orgDashBoardUrl;
	}

	/** Host of the organization's dashboard; null without a dashboard url. */
	public String getHostName()
	{
		try
		{
			// A malformed url is caught here and gives null rather than an exception.
			return orgDashBoardUrl == null ? null : new URL(orgDashBoardUrl).getHost();
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
