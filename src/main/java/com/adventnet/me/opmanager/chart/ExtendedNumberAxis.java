package com.adventnet.me.opmanager.chart;

import org.jfree.chart.axis.NumberAxis;

/**
 * Value axis of the server-side bar charts.
 */
public class ExtendedNumberAxis extends NumberAxis
{
	public ExtendedNumberAxis(String label)
	{
		super(label);
	}
}
