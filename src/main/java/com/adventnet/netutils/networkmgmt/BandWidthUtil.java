package com.adventnet.netutils.networkmgmt;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Texts of the bandwidth monitor: rates in bits per second and volumes in bytes with their unit,
 * interface speeds as baud rates.
 */
public class BandWidthUtil
{
	private static final String[] RATE_UNITS = {"bps", "Kbps", "Mbps", "Gbps", "Tbps"};
	private static final String[] VOLUME_UNITS = {"KB", "MB", "GB", "TB"};

	private static String format(double value)
	{
		return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(value);
	}

	/** A rate in bits per second with the largest unit (steps of 1000) that keeps it at least 1. */
	public static String convertSpeedUnits(double bps)
	{
		double value = bps;
		int unit = 0;
		while (Math.abs(value) >= 1000 && unit < RATE_UNITS.length - 1)
		{
			value /= 1000;
			unit++;
		}
		return format(value) + " " + RATE_UNITS[unit];
	}

	/** A volume in bytes in KB, MB, GB or TB (steps of 1024), the largest that keeps it at least 1 (KB at least). */
	public static String convertVolulmeKB(double bytes)
	{
		double value = bytes / 1024;
		int unit = 0;
		while (Math.abs(value) >= 1024 && unit < VOLUME_UNITS.length - 1)
		{
			value /= 1024;
			unit++;
		}
		return format(value) + " " + VOLUME_UNITS[unit];
	}

	/** An interface speed in bits per second as its baud rate text ("100 Mbps"). */
	public static String getBaudRate(long ifSpeed)
	{
		return convertSpeedUnits(ifSpeed);
	}
}
