package com.adventnet.me.opmanager.server.availability;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the $VARIABLE(NAME) place-holders of an availability query: the times of the moment the
 * query is for (CURRENT_TIME and START_OF_HOURTIME in milliseconds, START_OF_HOUR and
 * HOUR_AND_DAY as timestamps: the start of its hour and of its day) and the names of the hourly
 * temporary tables (TempDownTimeHourly, ...), which this server keeps as one table each.
 */
public class AvailabilityQueryGenerator
{
	private static final AvailabilityQueryGenerator INSTANCE = new AvailabilityQueryGenerator();

	private static final Pattern VARIABLE = Pattern.compile("\\$VARIABLE\\((\\w+)\\)");//No I18N

	public static AvailabilityQueryGenerator getInstance()
	{
		return INSTANCE;
	}

	/** time: the moment in milliseconds the query is for; -1 for now. */
	public String replaceQueryWithVariables(long time, String query)
	{
		long now = time < 0 ? System.currentTimeMillis() : time;
		Calendar hour = Calendar.getInstance();
		hour.setTimeInMillis(now);
		hour.set(Calendar.MINUTE, 0);
		hour.set(Calendar.SECOND, 0);
		hour.set(Calendar.MILLISECOND, 0);
		Calendar day = (Calendar) hour.clone();
		day.set(Calendar.HOUR_OF_DAY, 0);
		Matcher m = VARIABLE.matcher(query);
		StringBuffer out = new StringBuffer();
		while (m.find())
		{
			String name = m.group(1);
			String value;
			if ("CURRENT_TIME".equals(name))//No I18N
			{
				value = String.valueOf(now);
			}
			else if ("START_OF_HOURTIME".equals(name))//No I18N
			{
				value = String.valueOf(hour.getTimeInMillis());
			}
			else if ("START_OF_HOUR".equals(name))//No I18N
			{
				value = new Timestamp(hour.getTimeInMillis()).toString();
			}
			else if ("HOUR_AND_DAY".equals(name))//No I18N
			{
				value = new Timestamp(day.getTimeInMillis()).toString();
			}
			else if (name.startsWith("Temp"))//No I18N
			{
				value = name;
			}
			else
			{
				throw new IllegalArgumentException("Unknown query variable " + name);//No I18N
			}
			m.appendReplacement(out, Matcher.quoteReplacement(value));
		}
		m.appendTail(out);
		return out.toString();
	}
}
