package com.adventnet.me.opmanager.chart;

import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.ChartFactory;

/**
 * Pie chart that can be drawn flat or in 3D (the plot is replaced by a PiePlot3D on the same data).
 */
public class PieChart extends ChartPanelWrapper
{
	public PieChart()
	{
		super(ChartFactory.createPieChart("", null, true, true, false));//No I18N
	}

	public void set3Deffect(boolean is3D)
	{
		PiePlot current = (PiePlot) getPlot();
		if (is3D == (current instanceof PiePlot3D))
		{
			return;
		}
		PiePlot plot = is3D ? new PiePlot3D(current.getDataset()) : new PiePlot(current.getDataset());
		setChart(new org.jfree.chart.JFreeChart(getTitleText(), getTitleFont(), plot, jfreeChart.getLegend() != null));
	}
}
