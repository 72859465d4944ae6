package com.adventnet.me.opmanager.server.discovery.customdiscovery;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Checks on what custom device collectors answer before it is stored and shown in the web client.
 */
public class CustomDiscoveryUtil
{
	/** Markup or script that must not reach the web pages: a tag, a script URL or an event handler. */
	private static final Pattern VULNERABLE = Pattern.compile("<\\s*[a-zA-Z/!?]|javascript\\s*:|\\bon[a-z]+\\s*=", Pattern.CASE_INSENSITIVE);//No I18N

	private static CustomDiscoveryUtil instance = new CustomDiscoveryUtil();

	public static CustomDiscoveryUtil getInstance()
	{
		return instance;
	}

	/** True when a key or value of the response (also inside an instance map) holds markup or script. */
	public boolean validateResponse(Map response)
	{
		for (Object o : response.entrySet())
		{
			Map.Entry e = (Map.Entry) o;
			if (isVulnerable(e.getKey()) || isVulnerable(e.getValue()))
			{
				return true;
			}
		}
		return false;
	}

	private boolean isVulnerable(Object value)
	{
		if (value instanceof Map)
		{
			return validateResponse((Map) value);
		}
		return value != null && VULNERABLE.matcher(value.toString()).find();
	}
}
