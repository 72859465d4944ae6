package com.adventnet.wifi.mediation.config;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the mediation's logging parameters (logging_parameters.conf) and holds the text
 * conversions the vendor fetchers apply to what devices return and to what is sent to them:
 * MAC addresses between separator styles, WEP keys, up times, data rates and addresses.
 * <p>
 * The logging file is a properties file of two kinds of keys:
 * <pre>
 * Handler.&lt;FileName&gt;.&lt;Property&gt;=value   (LogsDirectory, FileCount, MaxLines)
 * Logger.&lt;Name&gt;.&lt;Property&gt;=value        (FileName, LogLevel, Logging)
 * </pre>
 * The name of each entry is also set as its FileName (handlers) or Name (loggers) property.
 */
public class ConfigLoader
{
	private final HashMap handlerConfigs = new LinkedHashMap();
	private final HashMap loggerConfigs = new LinkedHashMap();

	private ConfigLoader()
	{
	}

	public static ConfigLoader load(InputStream in) throws IOException
	{
		Properties props = new Properties();
		try
		{
			props.load(in);
		}
		finally
		{
			in.close();
		}
		ConfigLoader loader = new ConfigLoader();
		Enumeration keys = props.propertyNames();
		while (keys.hasMoreElements())
		{
			String key = (String) keys.nextElement();
			int first = key.indexOf('.');
			int last = key.lastIndexOf('.');
			if (first == -1 || first == last)
			{
				continue;
			}
			String kind = key.substring(0, first);
			String name = key.substring(first + 1, last);
			String property = key.substring(last + 1);
			HashMap target;
			String nameProperty;
			if ("Handler".equalsIgnoreCase(kind))
			{
				target = loader.handlerConfigs;
				nameProperty = "FileName";
			}
			else if ("Logger".equalsIgnoreCase(kind))
			{
				target = loader.loggerConfigs;
				nameProperty = "Name";
			}
			else
			{
				continue;
			}
			Properties entry = (Properties) target.get(name);
			if (entry == null)
			{
				entry = new Properties();
				entry.setProperty(nameProperty, name);
				target.put(name, entry);
			}
			entry.setProperty(property, props.getProperty(key).trim());
		}
		return loader;
	}

	/** Handler file name to its Properties. */
	public HashMap getHandlerConfigs()
	{
		return handlerConfigs;
	}

	/** Logger name to its Properties. */
	public HashMap getLoggerConfigs()
	{
		return loggerConfigs;
	}

	/**
	 * Removes the separator from the address and groups its characters anew, groupSize in each,
	 * joined by newSep: ("0011.2233.4455", ".", 2, "-") gives "00-11-22-33-44-55". Parts of one
	 * character (as in "0:a:1b:..") are taken as octets and get a leading 0. Null stays null.
	 */
	public static String regroup(String address, String sep, int groupSize, String newSep)
	{
		if (address == null)
		{
			return null;
		}
		return group(strip(address, sep), groupSize, newSep);
	}

	/**
	 * As regroup, keeping only the first length characters of the address (a 40 bit WEP key has
	 * 10 hex digits, a 104 bit key 26); a shorter address is padded with 0.
	 */
	public static String regroup(String address, String sep, int groupSize, String newSep, int length)
	{
		if (address == null)
		{
			return null;
		}
		StringBuffer digits = new StringBuffer(strip(address, sep));
		if (digits.length() > length)
		{
			digits.setLength(length);
		}
		while (digits.length() < length)
		{
			digits.append('0');
		}
		return group(digits.toString(), groupSize, newSep);
	}

	public static String formatMac(String mac, String sep, int groupSize, String newSep)
	{
		return regroup(mac, sep, groupSize, newSep);
	}

	public static String convertMacFormat(String mac, String sep, int groupSize, String newSep)
	{
		return regroup(mac, sep, groupSize, newSep);
	}

	public static String formatAddress(String mac, String sep, int groupSize, String newSep)
	{
		return regroup(mac, sep, groupSize, newSep);
	}

	public static String reformatMac(String mac, String sep, int groupSize, String newSep)
	{
		return regroup(mac, sep, groupSize, newSep);
	}

	public static String formatMacAddress(String mac, String sep, int groupSize, String newSep)
	{
		return regroup(mac, sep, groupSize, newSep);
	}

	public static String formatMacAddress(String mac, String sep, int groupSize, String newSep, int length)
	{
		return regroup(mac, sep, groupSize, newSep, length);
	}

	public static String reformatMacToLength(String mac, String sep, int groupSize, String newSep, int length)
	{
		return regroup(mac, sep, groupSize, newSep, length);
	}

	public static String insertDelimiter(String mac, String sep, int groupSize, String newSep)
	{
		return regroup(mac, sep, groupSize, newSep);
	}

	/** Groups a separator-less text: ("001122334455", 4, ".") gives "0011.2233.4455". */
	public static String insertSeparator(String text, int groupSize, String sep)
	{
		if (text == null)
		{
			return null;
		}
		return group(text, groupSize, sep);
	}

	public static String replace(String text, String target, String replacement)
	{
		if (text == null)
		{
			return null;
		}
		return text.replace(target, replacement);
	}

	/**
	 * Any MAC form ("00:0a:..", "00-0A-..", "000a.1b2c..", "00 0A ..") in the dotted form of 3
	 * groups of 4 lower-case hex digits, "000a.1b2c.3d4e".
	 */
	public static String formatMac(String mac)
	{
		if (mac == null)
		{
			return null;
		}
		String[] parts = mac.trim().split("[^0-9A-Fa-f]+");
		StringBuffer digits = new StringBuffer();
		for (int i = 0; i < parts.length; i++)
		{
			// octet notation with one digit per part ("0:a:1b")
			if (parts.length == 6 && parts[i].length() == 1)
			{
				digits.append('0');
			}
			digits.append(parts[i]);
		}
		return group(digits.toString().toLowerCase(), 4, ".");
	}

	/**
	 * The form a MAC of 12 hex digits is sent to the device in: its octets joined by ":",
	 * "000a1b2c3d4e" gives "00:0a:1b:2c:3d:4e".
	 */
	public static String encodeMac(String hexMac)
	{
		if (hexMac == null)
		{
			return null;
		}
		return group(strip(hexMac, null).toLowerCase(), 2, ":");
	}

	/** Hex octets in decimal: ("00 0A 1B", " ", ".") gives "0.10.27". */
	public static String convertHexToDecimal(String hex, String sep, String newSep)
	{
		if (hex == null)
		{
			return null;
		}
		String[] parts = hex.trim().split(Pattern.quote(sep));
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < parts.length; i++)
		{
			String part = parts[i].trim();
			if (part.length() == 0)
			{
				continue;
			}
			if (sb.length() > 0)
			{
				sb.append(newSep);
			}
			sb.append(Integer.parseInt(part, 16));
		}
		return sb.toString();
	}

	/**
	 * An up time text matched by a pattern of four groups (days, hours, minutes, seconds) in
	 * seconds: "1 day, 2 hours, 3 minutes, 4 seconds." gives "93784". Text the pattern does not
	 * match is returned as it is.
	 */
	public static String formatUpTime(String upTime, String pattern)
	{
		if (upTime == null)
		{
			return null;
		}
		Matcher m = Pattern.compile(pattern).matcher(upTime.trim());
		if (!m.matches() && !m.reset().find())
		{
			return upTime;
		}
		long[] factors = {86400L, 3600L, 60L, 1L};
		long seconds = 0;
		for (int i = 0; i < 4 && i < m.groupCount(); i++)
		{
			String part = m.group(i + 1);
			if (part == null)
			{
				continue;
			}
			part = part.replaceAll("[^0-9]", "");
			if (part.length() > 0)
			{
				seconds += Long.parseLong(part) * factors[i];
			}
		}
		return String.valueOf(seconds);
	}

	public static String formatByPattern(String upTime, String pattern)
	{
		return formatUpTime(upTime, pattern);
	}

	public static String getSplittedToSecs(String upTime, String pattern)
	{
		return formatUpTime(upTime, pattern);
	}

	/**
	 * The numbers in a data rate list, "1.0, 2.0, 5.5 and 11.0 Mbps" gives {1.0, 2.0, 5.5, 11.0}.
	 * Null or text without numbers gives an empty array.
	 */
	public static float[] parseDataRates(String rates)
	{
		if (rates == null)
		{
			return new float[0];
		}
		List values = new ArrayList();
		Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(rates);
		while (m.find())
		{
			values.add(Float.valueOf(m.group()));
		}
		float[] result = new float[values.size()];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = ((Float) values.get(i)).floatValue();
		}
		return result;
	}

	/** A parsed value of format type 40, a list of data rates. */
	public static Object parseValue(String text)
	{
		return parseDataRates(text);
	}

	/**
	 * The numeric address of a host, its octets joined by sep; a host name is resolved. Null or
	 * blank stays as it is; a name that does not resolve is returned unchanged.
	 */
	public static String convertAddress(String host, String sep)
	{
		if (host == null || host.trim().length() == 0)
		{
			return host;
		}
		try
		{
			byte[] octets = InetAddress.getByName(host.trim()).getAddress();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < octets.length; i++)
			{
				if (i > 0)
				{
					sb.append(sep);
				}
				sb.append(octets[i] & 0xff);
			}
			return sb.toString();
		}
		catch (IOException ex)
		{
			return host;
		}
	}

	/** An IPv4 address without leading zeros in its octets, "010.001.002.003" gives "10.1.2.3". */
	public static String normalizeAddress(String address)
	{
		if (address == null)
		{
			return null;
		}
		String[] parts = address.trim().split("\\.");
		if (parts.length != 4)
		{
			return address.trim();
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < parts.length; i++)
		{
			if (i > 0)
			{
				sb.append('.');
			}
			try
			{
				sb.append(Integer.parseInt(parts[i].trim()));
			}
			catch (NumberFormatException ex)
			{
				return address.trim();
			}
		}
		return sb.toString();
	}

	private static String strip(String address, String sep)
	{
		String text = address.trim();
		if (sep != null && sep.length() > 0 && text.indexOf(sep) != -1)
		{
			String[] parts = text.split(Pattern.quote(sep));
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < parts.length; i++)
			{
				String part = parts[i].trim();
				if (part.length() == 1 && parts.length == 6)
				{
					sb.append('0');
				}
				sb.append(part);
			}
			return sb.toString();
		}
		return text.replaceAll("[\\s:.\\-]", "");
	}

	private static String group(String digits, int groupSize, String sep)
	{
		if (groupSize <= 0)
		{
			return digits;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < digits.length(); i += groupSize)
		{
			if (i > 0)
			{
				sb.append(sep);
			}
			sb.append(digits, i, Math.min(digits.length(), i + groupSize));
		}
		return sb.toString();
	}
}
