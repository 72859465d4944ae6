package com.adventnet.me.opmanager.chart;

import org.jfree.chart.plot.MeterPlot;
import org.jfree.data.general.ValueDataset;

/**
 * Dial of one value (a percentage) for the server-side meter charts.
 */
public class OpManagerMeterPlot extends MeterPlot
{
	public OpManagerMeterPlot(ValueDataset data)
	{
		super(data);
	}
}
