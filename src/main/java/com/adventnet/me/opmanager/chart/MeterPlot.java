/*
 * Wraps a JFreeChart meter plot in a ChartPanelWrapper. The constructor builds an untitled chart
 * with no legend around a meter that starts at value 0. Every accessor then reaches that meter
 * through getChart().getPlot().
 */
package com.adventnet.me.opmanager.chart;

import org.jfree.chart.JFreeChart;
import org.jfree.data.general.DefaultValueDataset;

public class MeterPlot extends ChartPanelWrapper {

    public MeterPlot() {

        super(new JFreeChart("", JFreeChart.DEFAULT_TITLE_FONT,
                              new org.jfree.chart.plot.MeterPlot(new DefaultValueDataset(new Integer(0))), false));
    }

    public JFreeChart getJFreeChart() {

        return getChart();
    }

    public org.jfree.chart.plot.MeterPlot getMeterPlot() {

        return (org.jfree.chart.plot.MeterPlot) getChart().getPlot();
    }

    public void setMeterDialType(int dialType) {
        getMeterPlot().setDialType(dialType);
    }
    public DefaultValueDataset getMeterDataset() {

        // The cast relies on the dataset being a DefaultValueDataset, as set by the constructor or
        // by setMeterDataset.
        return (DefaultValueDataset) getMeterPlot().getDataset();
    }

    public void setMeterDataset(DefaultValueDataset meterSet) {
        getMeterPlot().setDataset(meterSet);
    }
}
