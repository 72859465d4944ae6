package com.adventnet.me.opmanager.chart;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.plot.PlotOrientation;

/**
 * XY line chart (one line per series, standard renderer).
 */
public class LineXYChart extends XYChart
{
	public LineXYChart()
	{
		super(ChartFactory.createXYLineChart(null, "X-Axis", "Y-Axis", null, PlotOrientation.VERTICAL, true, true, false));//No I18N
	}
}
