package com.adventnet.me.opmanager.chart;

import java.text.SimpleDateFormat;

import org.jfree.chart.axis.DateAxis;

/**
 * Time axis of the server-side charts: a chart of today's data shows the time of day, a longer
 * period the day and the time.
 */
public class ExtendedDateAxis extends DateAxis
{
	public ExtendedDateAxis(String label, boolean todaysGraph)
	{
		super(label);
		setDateFormatOverride(new SimpleDateFormat(todaysGraph ? "HH:mm" : "dd MMM HH:mm"));//No I18N
	}
}
