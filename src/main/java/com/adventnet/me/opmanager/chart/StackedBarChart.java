/*
 * Builds a vertical stacked bar chart on the BarChart base, styled with white backgrounds, grey
 * gridlines and integer tick units. The constructor keeps the axis labels and the title.
 * setSeriesNames and setColors must be called before createChart. createChart installs the dataset
 * and domain axis, colors each series, sets category margins from getWidths and saves the chart as
 * a PNG through the session, and it can also write the chart's HTML image map. set3DEffect reloads
 * the chart and reapplies the stored title.
 */
package com.adventnet.me.opmanager.chart;

import com.adventnet.me.opmanager.utils.OpManagerLogger;

import java.awt.Color;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.Legend;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;

public class StackedBarChart extends BarChart {

	TextTitle chartTitle = new TextTitle("");

	String xAxisLabel;
	String yAxisLabel;
	String[] seriesNames;
	String[] colors;
	int WIDTH     = 400;
	int HEIGHT    = 200;
	Legend legend = null;

	public StackedBarChart(String xAxisLabel,String yAxisLabel,TextTitle chartTitle) {
		// An empty dataset is passed so the chart exists before createChart supplies the real
		// data.
		super(ChartFactory.createBarChart("",xAxisLabel,yAxisLabel, new org.jfree.data.category.DefaultCategoryDataset(),PlotOrientation.VERTICAL,true,true,false));         

		//Setting the Chart title
		this.chartTitle   = chartTitle;
		this.yAxisLabel   = yAxisLabel;
		this.xAxisLabel   = xAxisLabel;
		
		setStacked(true);
		setVertical(true);

		setTitle(chartTitle);
		setPlotOutlineColor(new Color(255,255,255));
		setBackground(new Color(255,255,255));
		// Settting the legend
		setLegendOutlineColor(new Color(255,255,255));


		setPlotForegroundAlpha(1.0f);

		setEnabled(true);


		autoRangeHorizontal();
		autoRangeVertical();
		// Integer tick units keep the range axis from showing fractional steps.
		getCategoryPlot().getRangeAxis().setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		getCategoryPlot().setDomainGridlinePaint(new java.awt.Color(153,153,153));
		getCategoryPlot().setRangeGridlinesVisible(true);
		getCategoryPlot().setRangeGridlinePaint(new java.awt.Color(153,153,153));
	}


	/**
	 * Reapplies the stored title and the white legend outline after loadChart.
	 */
	@Override
	public void set3DEffect(boolean isIt3DEffect,boolean isVertical) {
		loadChart(isVertical,isIt3DEffect,true);
		setTitle(chartTitle);
		setLegendOutlineColor(new Color(255,255,255));
	}


	public void setSeriesNames(String[] seriesNames) {
		this.seriesNames = seriesNames;
	}

	public void setColors(String[] colors) {
		this.colors = colors;
	}

	/**
	 * The WIDTH and HEIGHT parameters, not the fields of the same name, set the PNG size; out may
	 * be null to skip writing the image map.
	 */
	public String createChart(HttpSession session, PrintWriter out,Map linkMap,CategoryDataset dataset,CategoryAxis catAxis,int WIDTH,int HEIGHT) {

		getCategoryPlot().setDataset(dataset);
		getCategoryPlot().setDomainAxis(catAxis);
		// The range label is set again from the stored yAxisLabel on every call.
		getCategoryPlot().getRangeAxis().setLabel(yAxisLabel);

		// Without a link map, no item URL generator is set on the renderer.
		if(linkMap != null) {
			getCategoryPlot().getRenderer().setItemURLGenerator(new com.adventnet.me.opmanager.chart.AvailabilityURLGenerator(linkMap));
		}

		// Precondition: colors has at least seriesNames.length entries, each a comma-separated
		// "r,g,b" string of ints 0 to 255, so "255,0,0" paints series 0 red; a shorter array or a
		// bad number throws here, outside the try, so the caller sees the exception.
		for(int i=0; i < seriesNames.length; i++) {

			String rgbStr     = colors[i];
			String[] rgbArr   = rgbStr.split(",");
			Color c           = new Color(Integer.parseInt(rgbArr[0]) , Integer.parseInt(rgbArr[1]) , Integer.parseInt(rgbArr[2]));
			getCategoryPlot().getRenderer().setSeriesPaint(i, c);
		}

		// Fewer categories get wider margins so a few bars do not stretch across the plot; for 3
		// categories the lower margin is 0.12 and the upper 0.25 of the axis length.
		double[] widthArr    = getWidths(dataset.getColumnCount());
		getCategoryPlot().getDomainAxis().setLowerMargin(widthArr[0]);
		getCategoryPlot().getDomainAxis().setUpperMargin(widthArr[1]);
		 

		JFreeChart chart    = this.getChart();	    
		chart.setBackgroundPaint(Color.white);
		try {
			// Creating a Chart Rendering Info
			ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
			// Saving the chart as a file
			String RxFilename = OpManagerServletUtilities.saveChartAsPNG(chart, WIDTH, HEIGHT, info, session);

			// loading the Image Map
			if(out != null) { 
				// The saved file name is also used as the name of the image map.
				ChartUtilities.writeImageMap(out, RxFilename, info);
				out.flush();
			}
			return RxFilename;

		} catch(Exception e) {
			// Any failure while saving or writing the map is logged, and the method returns null
			// instead of a file name.
			OpManagerLogger.printLog(1,"Error while Creating Graph."+e);
		}

		return null;
	}


	// Lower and upper domain axis margins for the given number of categories
	private double[] getWidths(int size) {
		// Sizes not matched below, such as 0 or a negative count, keep both margins at 0.0; 6 or
		// more categories get a thin 0.03 on each side.
		double[] widthArr = new double[2];
		if(size == 1) {
			widthArr[0] = 0.35;
			widthArr[1] = 0.45;
		}
		if(size == 2) {
			widthArr[0] = 0.15;
			widthArr[1] = 0.30;
		}
		if(size == 3) {
			widthArr[0] = 0.12;
			widthArr[1] = 0.25;
		}
		if(size == 4) {
			widthArr[0] = 0.10;
			widthArr[1] = 0.25;
		}
		if(size == 5) {
			widthArr[0] = 0.10;
			widthArr[1] = 0.20;
		}
		if(size >= 6) {
			widthArr[0] = 0.03;
			widthArr[1] = 0.03;
		}
		return widthArr;
	}
}
