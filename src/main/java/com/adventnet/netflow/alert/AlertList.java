package com.adventnet.netflow.alert;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times of the flow module's alerts and reports as the user reads them.
 */
public class AlertList
{
	/** The date and time in the time zone (the server's when null) and locale, medium style. */
	public String getFormattedDate(Date date, String timeZone, Locale locale)
	{
		DateFormat f = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, (locale == null) ? Locale.getDefault() : locale);
		f.setTimeZone((timeZone == null) ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone));
		return f.format(date);
	}
}
