package com.adventnet.me.opmanager.chart;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.AxisSpace;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.Plot;
import org.jfree.ui.RectangleEdge;

/**
 * Value axis of the server-side category charts; it can take no space beside the plot, its
 * ticks and labels then being drawn within the plot area.
 */
public class OpmanagerNumberAxis extends NumberAxis
{
	private boolean withInPlot;

	public OpmanagerNumberAxis()
	{
		super(null);
	}

	public void setTickAndLabelSpaceWithInPlot(boolean withInPlot)
	{
		this.withInPlot = withInPlot;
	}

	public AxisSpace reserveSpace(Graphics2D g2, Plot plot, Rectangle2D plotArea, RectangleEdge edge, AxisSpace space)
	{
		if (withInPlot)
		{
			return space == null ? new AxisSpace() : space;
		}
		return super.reserveSpace(g2, plot, plotArea, edge, space);
	}
}
