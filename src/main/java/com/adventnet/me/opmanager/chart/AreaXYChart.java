package com.adventnet.me.opmanager.chart;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.plot.PlotOrientation;

/** creating a area chart
 */
public class AreaXYChart extends XYChart {

    /** Creates a new instance of AreaXYChart */
    public AreaXYChart() {
        // Passes a null dataset and shows the legend and tooltips, but builds no URLs.
        super(ChartFactory.createXYAreaChart (null, "X-Axis", "Y-Axis", null, PlotOrientation.VERTICAL, true, true, false)) ;
    }
}
