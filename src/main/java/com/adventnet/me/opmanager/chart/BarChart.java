package com.adventnet.me.opmanager.chart;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Category bar chart whose form (vertical or horizontal, stacked or not, flat or 3D) can be
 * changed; changing it builds the chart again around the same data, titles and axis labels.
 */
public class BarChart extends ChartPanelWrapper
{
	private boolean vertical = true;
	private boolean stacked = false;
	private boolean threeD = false;

	public BarChart()
	{
		this(ChartFactory.createBarChart("", "", "", new DefaultCategoryDataset(), PlotOrientation.VERTICAL, true, true, false));//No I18N
	}

	public BarChart(JFreeChart chart)
	{
		super(chart);
	}

	public void setVertical(boolean vertical)
	{
		if (this.vertical != vertical)
		{
			this.vertical = vertical;
			loadChart(vertical, threeD, true);
		}
	}

	public void setStacked(boolean stacked)
	{
		if (this.stacked != stacked)
		{
			this.stacked = stacked;
			loadChart(vertical, threeD, true);
		}
	}

	public void set3DEffect(boolean is3D, boolean isVertical)
	{
		loadChart(isVertical, is3D, true);
	}

	/**
	 * Builds the chart again in the given form. With keepData the data, the title and the axis
	 * labels of the current chart are carried over; otherwise it starts with no data (JFreeChart
	 * 0.9.21 takes no null dataset for category charts).
	 */
	public void loadChart(boolean isVertical, boolean is3D, boolean keepData)
	{
		this.vertical = isVertical;
		this.threeD = is3D;
		CategoryDataset data = keepData && getCategoryPlot().getDataset() != null ? getCategoryPlot().getDataset() : new DefaultCategoryDataset();
		String xLabel = getCategoryPlot().getDomainAxis().getLabel();
		String yLabel = getCategoryPlot().getRangeAxis().getLabel();
		String title = keepData ? getTitleText() : "";//No I18N
		PlotOrientation orientation = isVertical ? PlotOrientation.VERTICAL : PlotOrientation.HORIZONTAL;
		JFreeChart chart;
		if (stacked)
		{
			chart = is3D ? ChartFactory.createStackedBarChart3D(title, xLabel, yLabel, data, orientation, true, true, false)
					: ChartFactory.createStackedBarChart(title, xLabel, yLabel, data, orientation, true, true, false);
		}
		else
		{
			chart = is3D ? ChartFactory.createBarChart3D(title, xLabel, yLabel, data, orientation, true, true, false)
					: ChartFactory.createBarChart(title, xLabel, yLabel, data, orientation, true, true, false);
		}
		setChart(chart);
	}
}
