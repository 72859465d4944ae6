package com.adventnet.netutils.api.admin;

import java.text.NumberFormat;

import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;

/**
 * Value formats of the tools' API answers.
 */
public class AdminAPIUtil
{
	/** A time in milliseconds (or a timestamp as text) as "d MMM yyyy hh:mm:ss a"; "-" when it is none. */
	public static String getCorrectDate(String millis)
	{
		return IPAMAPIUtil.getCorrectDate(millis);
	}

	/** A count with the digit grouping of the server's locale ("12345" as "12,345"); other text as it is. */
	public static String getFormattedValue(String count)
	{
		if (count == null || count.trim().length() == 0)
		{
			return "0";
		}
		try
		{
			return NumberFormat.getIntegerInstance(I18nUtil.getOSLocale()).format(Long.parseLong(count.trim()));
		}
		catch (NumberFormatException e)
		{
			return count;
		}
	}
}
