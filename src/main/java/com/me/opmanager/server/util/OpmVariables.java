package com.me.opmanager.server.util;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The variables of notification texts: "$name" stands for the alarm's property of that name
 * (matched without regard to case, e.g. $displayName, $message, $stringseverity, $probeName)
 * and $profileName for the notification profile. A variable the alarm does not have stays as
 * written.
 */
public class OpmVariables
{
	private static final Pattern VARIABLE = Pattern.compile("\\$([A-Za-z_][A-Za-z0-9_]*)");

	private final Properties alertProps;
	private String profileName;

	public OpmVariables(Properties alertProps)
	{
		this.alertProps = alertProps == null ? new Properties() : alertProps;
	}

	public void setProfileName(String profileName)
	{
		this.profileName = profileName;
	}

	public String replaceOpmVariables(String text)
	{
		if(text == null)
		{
			return null;
		}
		Matcher m = VARIABLE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while(m.find())
		{
			String value = valueOf(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : value));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private String valueOf(String name)
	{
		if("profileName".equalsIgnoreCase(name) && profileName != null)
		{
			return profileName;
		}
		Object value = alertProps.get(name);
		if(value == null)
		{
			for(Object key : alertProps.keySet())
			{
				if(String.valueOf(key).equalsIgnoreCase(name))
				{
					value = alertProps.get(key);
					break;
				}
			}
		}
		return value == null ? null : String.valueOf(value);
	}
}
