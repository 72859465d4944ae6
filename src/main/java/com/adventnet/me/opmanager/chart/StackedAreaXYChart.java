/*
 * Wraps a vertical JFreeChart stacked XY area chart, with legend and tooltips but no dataset yet,
 * in XYChart.
 */
package com.adventnet.me.opmanager.chart;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.plot.PlotOrientation;

public class StackedAreaXYChart extends XYChart {

	public StackedAreaXYChart() {
		super(ChartFactory.createStackedAreaXYChart("","X-Axis","Y-Axis", null,PlotOrientation.VERTICAL,true,true,false));
	}

}
