package com.adventnet.me.opmanager.server.filefolder;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Unit conversions of the folder monitor values. A poll reports sizes in bytes and file ages in
 * minutes; thresholds are kept in the same units and shown in the units the user chose
 * (KB/MB/GB/TB, Minutes/Hours/Days).
 */
public class FileMonitorUtil {
	private static final FileMonitorUtil INSTANCE = new FileMonitorUtil();
	private static final String[] SIZE_UNITS = {"Bytes", "KB", "MB", "GB", "TB"};
	private static final String[] DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy hh:mm:ss a", "MM/dd/yyyy HH:mm:ss", "EEE MMM dd HH:mm:ss zzz yyyy"};

	public static FileMonitorUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * A value in bytes (sizes) or minutes (ages) in the given unit; an unknown unit leaves it as
	 * it is.
	 */
	public double highLevelConversion(double value, String units) {
		if (units == null) {
			return value;
		}
		for (int i = 1; i < SIZE_UNITS.length; i++) {
			if (SIZE_UNITS[i].equalsIgnoreCase(units)) {
				return value / Math.pow(1024, i);
			}
		}
		if (units.equalsIgnoreCase("Hours")) {
			return value / 60;
		}
		if (units.equalsIgnoreCase("Days")) {
			return value / (60 * 24);
		}
		return value;
	}

	/** A stored threshold shown in the units the user chose, e.g. 1048576 with "MB" gives 1. */
	public static Object restoreConversionData(Double value, String instance, String units) {
		double converted = INSTANCE.highLevelConversion(value.doubleValue(), units);
		return new DecimalFormat("0.##").format(converted);
	}

	/** A size in the largest unit that keeps it at 1 or more ("1.5 MB"), an age in minutes, hours or days. */
	public String conversionForDisplayFormat(double value, String instance) {
		DecimalFormat format = new DecimalFormat("0.##");
		if ("FileAge".equalsIgnoreCase(instance)) {
			if (value >= 60 * 24) {
				return format.format(value / (60 * 24)) + " Days";
			}
			if (value >= 60) {
				return format.format(value / 60) + " Hours";
			}
			return format.format(value) + " Minutes";
		}
		int unit = 0;
		double shown = value;
		while (shown >= 1024 && unit < SIZE_UNITS.length - 1) {
			shown /= 1024;
			unit++;
		}
		return format.format(shown) + " " + SIZE_UNITS[unit];
	}

	/** A reported modification time (epoch milliseconds or a date text) in milliseconds. */
	public long convertDateintoMilliseconds(String date) throws ParseException {
		String text = date.trim();
		if (text.matches("\\d+")) {
			return Long.parseLong(text);
		}
		ParseException last = null;
		for (String pattern : DATE_FORMATS) {
			try {
				return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text).getTime();
			} catch (ParseException e) {
				last = e;
			}
		}
		throw last;
	}

	/** The text of the error code the monitoring script reported (its own message when it gave one). */
	public static String getErrorDescription(int errorCode, String errorMsg) {
		switch (errorCode) {
		case 5:
			return "Invalid procedure call or argument";
		case 53:
			return "File not found";
		case 70:
			return "Permission denied";
		case 76:
			return "Path not found";
		case 462:
			return "The remote server machine does not exist or is unavailable";
		default:
			return (errorMsg != null && !errorMsg.trim().isEmpty()) ? errorMsg.trim() : "Error code " + errorCode;
		}
	}
}
