package com.adventnet.netutils.fw;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The error texts of the network tools by code. A text comes from the optional bundle
 * NetUtilsErrorCodes (key: the code, {0}: the host or item); without one the code and the item
 * are given.
 */
public class StandardErrorCodes
{
	private static String text(int code, String item)
	{
		try {
			String pattern = ResourceBundle.getBundle("NetUtilsErrorCodes").getString(String.valueOf(code));
			return MessageFormat.format(pattern, item);
		} catch (MissingResourceException e) {
			return "Error " + code + (item == null ? "" : " : " + item);
		}
	}

	public static String getErrorString(int code)
	{
		return text(code, null);
	}

	public static String getErrorString(int code, String item)
	{
		return text(code, item);
	}

	public static String getErrorStr(int code, String item)
	{
		return text(code, item);
	}
}
