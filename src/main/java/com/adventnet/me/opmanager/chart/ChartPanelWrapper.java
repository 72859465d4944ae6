/*
 * Keeps its own reference to the chart that the ChartPanel shows and forwards the title, legend,
 * plot, background and axis settings to it, so callers style the chart through the panel. setChart
 * swaps both the field and the panel's chart, which is how BarChart and PieChart rebuild their
 * charts. Every other method acts on whichever chart is current, and this class copies no settings
 * across a swap.
 */
package com.adventnet.me.opmanager.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Stroke;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.Legend;
import org.jfree.chart.StandardLegend;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.TextTitle;

/**
 * Panel of one JFreeChart, with the chart's title, legend, plot and axes settings as properties,
 * so that the chart types of this package and the server-side generator style it the same way.
 */
public class ChartPanelWrapper extends ChartPanel
{
	/** The chart shown; replaced through setChart. */
	protected JFreeChart jfreeChart;

	public ChartPanelWrapper(JFreeChart chart)
	{
		super(chart);
		this.jfreeChart = chart;
	}

	public void setChart(JFreeChart chart)
	{
		// Both references must change together; changing only the panel's would leave the property
		// methods styling the old chart.
		this.jfreeChart = chart;
		super.setChart(chart);
	}

	public Plot getPlot()
	{
		return jfreeChart.getPlot();
	}

	/**
	 * JFreeChart casts its plot here, so this method and getCategoryPlot need a chart with the
	 * matching kind of plot.
	 */
	public XYPlot getXYPlot()
	{
		return jfreeChart.getXYPlot();
	}

	public CategoryPlot getCategoryPlot()
	{
		return jfreeChart.getCategoryPlot();
	}

	public void setTitle(TextTitle title)
	{
		jfreeChart.setTitle(title);
	}

	public void setTitle(String title)
	{
		jfreeChart.setTitle(title);
	}

	public void setTitleText(String text)
	{
		TextTitle title = jfreeChart.getTitle();
		// With no title, setTitle(String) creates a TextTitle; otherwise the existing title keeps
		// its font and only its text changes.
		if (title == null)
		{
			jfreeChart.setTitle(text);
		}
		else
		{
			title.setText(text);
		}
	}

	public String getTitleText()
	{
		// Null when the chart has no title, and BarChart then passes that null on as the title of
		// the chart it rebuilds.
		return jfreeChart.getTitle() == null ? null : jfreeChart.getTitle().getText();
	}

	public void setTitleFont(Font font)
	{
		if (jfreeChart.getTitle() == null)
		{
			// With no title, an empty-text title is created just to hold the font, so a later
			// setTitleText keeps that font.
			jfreeChart.setTitle(new TextTitle("", font));
		}
		else
		{
			jfreeChart.getTitle().setFont(font);
		}
	}

	public Font getTitleFont()
	{
		// Falls back to the library's default title font when there is no title.
		return jfreeChart.getTitle() == null ? JFreeChart.DEFAULT_TITLE_FONT : jfreeChart.getTitle().getFont();
	}

	public void setLegend(Legend legend)
	{
		jfreeChart.setLegend(legend);
	}

	public void setLegendOutlineColor(Color color)
	{
		// Only a StandardLegend has an outline; other legends are left alone, and the getters
		// below return null for them.
		if (jfreeChart.getLegend() instanceof StandardLegend)
		{
			((StandardLegend) jfreeChart.getLegend()).setOutlinePaint(color);
		}
	}

	public Paint getLegendOutlineColor()
	{
		return jfreeChart.getLegend() instanceof StandardLegend ? ((StandardLegend) jfreeChart.getLegend()).getOutlinePaint() : null;
	}

	public Stroke getLegendOutlineStroke()
	{
		return jfreeChart.getLegend() instanceof StandardLegend ? ((StandardLegend) jfreeChart.getLegend()).getOutlineStroke() : null;
	}

	public void setPlotOutlineColor(Color color)
	{
		jfreeChart.getPlot().setOutlinePaint(color);
	}

	public void setPlotForegroundAlpha(float alpha)
	{
		jfreeChart.getPlot().setForegroundAlpha(alpha);
	}

	public void setPlotBackgroundColor(Paint paint)
	{
		jfreeChart.getPlot().setBackgroundPaint(paint);
	}

	public Paint getPlotBackgroundColor()
	{
		return jfreeChart.getPlot().getBackgroundPaint();
	}

	public void setPlotInsets(Insets insets)
	{
		jfreeChart.getPlot().setInsets(insets);
	}

	/** The panel and the chart get the same background. */
	public void setBackground(Color color)
	{
		super.setBackground(color);
		// This can run from the superclass constructor before jfreeChart is assigned, hence the
		// null check.
		if (jfreeChart != null)
		{
			jfreeChart.setBackgroundPaint(color);
		}
	}

	public void setBackgroundPaint(Paint paint)
	{
		jfreeChart.setBackgroundPaint(paint);
	}

	public void setBackgroundImage(Image image)
	{
		jfreeChart.setBackgroundImage(image);
	}

	public Image getBackgroundImage()
	{
		return jfreeChart.getBackgroundImage();
	}

	public void setBackgroundImageAlpha(float alpha)
	{
		jfreeChart.setBackgroundImageAlpha(alpha);
	}

	/** The range (value) axis fits the data. */
	public void autoRangeVertical()
	{
		// Null for plots that are neither XY nor category plots, such as pie plots, in which case
		// nothing changes.
		ValueAxis axis = rangeAxis();
		if (axis != null)
		{
			axis.setAutoRange(true);
		}
	}

	/** The domain axis fits the data, where it is a value axis. */
	public void autoRangeHorizontal()
	{
		Plot plot = jfreeChart.getPlot();
		// A category plot's domain axis is not a value axis, so only XY plots are auto-ranged
		// here.
		if (plot instanceof XYPlot && ((XYPlot) plot).getDomainAxis() != null)
		{
			((XYPlot) plot).getDomainAxis().setAutoRange(true);
		}
	}

	private ValueAxis rangeAxis()
	{
		Plot plot = jfreeChart.getPlot();
		if (plot instanceof XYPlot)
		{
			return ((XYPlot) plot).getRangeAxis();
		}
		if (plot instanceof CategoryPlot)
		{
			return ((CategoryPlot) plot).getRangeAxis();
		}
		return null;
	}
}
