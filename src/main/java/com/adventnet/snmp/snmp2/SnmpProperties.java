package com.adventnet.snmp.snmp2;

import java.io.InputStream;
import java.util.Properties;

/** Tuning of the stack from the optional resource /snmp.properties, overridden by system properties. */
public class SnmpProperties
{
	private static final Properties props = new Properties();

	static {
		try (InputStream in = SnmpProperties.class.getResourceAsStream("/snmp.properties")) {
			if (in != null) props.load(in);
		} catch (Exception e) {
			// no settings: the defaults apply
		}
	}

	public static String getProperty(String key, String defaultValue)
	{
		String v = System.getProperty(key);
		if (v == null) v = props.getProperty(key, defaultValue);
		return v;
	}

	public static String getProductName()
	{
		return "SNMP stack";
	}
}
