package com.adventnet.ncm.api;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.json.JSONObject;

/**
 * The module's helpers for API replies: maps as JSON (as the server's API layer writes them) and
 * times as the module shows them ("dd-MMM-yyyy hh:mm:ss").
 */
public class APIUtil
{
	private static APIUtil instance = null;

	private APIUtil()
	{
	}

	public static synchronized APIUtil getInstance()
	{
		if(instance == null)
		{
			instance = new APIUtil();
		}
		return instance;
	}

	public JSONObject mapToJSONObject(Map map)
	{
		return com.adventnet.me.opmanager.server.api.APIUtil.getInstance().mapToJSONObject(map);
	}

	/**
	 * The time as shown in the module's grids; "" for none.
	 */
	public String getFormattedDate(Timestamp time)
	{
		return time == null ? "" : new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss").format(time);
	}
}
