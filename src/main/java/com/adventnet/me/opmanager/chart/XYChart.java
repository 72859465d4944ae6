/*
 * An abstract Swing chart panel that wraps a JFreeChart XY plot and shows a tiled "data not
 * available" message whenever the plot's dataset is null or has no series. chartChanged recomputes
 * that empty state and, depending on the zoomable flag, installs or clears a background image. The
 * mouse handlers use the same state. A left click on a non-empty, zoomable chart opens a modal
 * dialog holding one small chart per series. The remaining accessors forward axis, crosshair,
 * gridline, renderer and weight settings to the wrapped chart's XYPlot, and at design time the
 * plot is filled with sample series.
 */
package com.adventnet.me.opmanager.chart;

import com.adventnet.me.opmanager.chart.util.ChartUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.border.BevelBorder;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.event.ChartChangeEvent;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.general.AbstractSeriesDataset;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public abstract class XYChart extends ChartPanelWrapper  {

        /**
         * Created on the first showDetailedView call and reused by later calls, so initDialog and
         * init run at most once per chart.
         */
        private ZoomingDialog rtDialog = null;
	private boolean zoomable = false;
	/**
	 * Written only by chartChanged and false until the first chart change event arrives, so a
	 * chart that has never received one is treated as having data.
	 */
	private boolean isDatasetEmpty;
	private ImageIcon zoomImage = null;
        public XYChart(JFreeChart jfc) {
            super(jfc);
            // Runs after the superclass constructor so the plot it fills already belongs to the
            // wrapped chart.
            setSampleData();
        }
 
    	public void autoRangeVertical() {
            super.autoRangeVertical();
            jfreeChart.getPlot();
	}
	
	public XYDataset getPlotDataset() {
		return jfreeChart.getXYPlot().getDataset();
	}
	
	public void setZoomImage(ImageIcon image){
		zoomImage = image;
	}

	public ImageIcon getZoomImage(){
		return zoomImage;
	}
	
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		 // Painted after the superclass so the message lies on top of whatever the chart drew.
		 if(isDatasetEmpty) {
			 Dimension panelSize = getSize();
			 // The transform is saved because the rotation below is applied to the shared Graphics
			 // and must be undone at the end; Graphics2D.rotate takes radians, so -315 turns the
			 // text around the point (width/2, height/3).
			 java.awt.geom.AffineTransform savedTransform = ((Graphics2D)g).getTransform();
			 ((Graphics2D)g).rotate(-315,(0+panelSize.getWidth()/2),
					(0+(panelSize.getHeight()/3)));
			 // The font scales with panel width, for example a 540-pixel-wide panel gives a
			 // 20-point font.
			 Font noDataFont = new Font(this.getFont().getFamily(),Font.PLAIN,((int)panelSize.getWidth()/27));
			 Color noDataColor=Color.gray;
			 g.setFont(noDataFont);
		         String noDataString = ChartUtil.getString("opc.charts.Datanotavailable");
			 // The message is drawn at four points in the rotated coordinates, (w/8, 0), (0, h/2),
			 // (w/2, h/2) and (w/4, h-10); each copy is grey with a white copy 2 pixels up and
			 // left of it, giving a raised look.
			 int x = (int)panelSize.getWidth()/8;
			 g.setColor(noDataColor);
			 g.drawString(noDataString,0+x,0);
			 g.setColor(Color.white);
			 g.drawString(noDataString,0+x-2,0-2);
			 g.setColor(noDataColor);
			 int y = (int)panelSize.getHeight()/2;
			 g.drawString(noDataString,0,0+y);
			 g.setColor(Color.white);
			 g.drawString(noDataString,0-2,0+y-2);
			 g.setColor(noDataColor);
			 x = (int)panelSize.getWidth()/2;
			 g.drawString(noDataString,0+x,0+y);
			 g.setColor(Color.white);
			 g.drawString(noDataString,0+x-2,0+y-2);
			 x = (int)panelSize.getWidth()/4;	
	 		 g.setColor(noDataColor);
			 g.drawString(noDataString,0+x,(int)panelSize.getHeight()-10);
			 g.setColor(Color.white);
			 g.drawString(noDataString,0+x-2,((int)panelSize.getHeight()-10)-2);
			 ((Graphics2D)g).setTransform(savedTransform);
		 }
	}

	/**
	 * A null icon clears the background image instead of failing on getImage.
	 */
	public void setBackgroundImageIcon(ImageIcon ic){
		if(ic == null){
			setBackgroundImage(null);
		}
		else{
			setBackgroundImage(ic.getImage());
		}
	}

        public void chartChanged(ChartChangeEvent cce) {
		// The dataset is cast to AbstractSeriesDataset, so a dataset of any other type throws
		// ClassCastException here.
		if((getPlotDataset()==null) || ((AbstractSeriesDataset)getPlotDataset()).getSeriesCount() < 1) {
			isDatasetEmpty = true;
		}
		else {
			isDatasetEmpty = false;
			// When zoomable but no zoom image has been set, the current background is left as it
			// is.
			if ( isZoomable() ) {
				if(zoomImage != null){
					setBackgroundImageIcon(zoomImage);
				}
			}
			else {
				if(getBackgroundImage() != null){
					setBackgroundImageIcon(null);
				}
			}
		}
		// The flag and background are updated before delegating, so the superclass handles the
		// event with them already set.
		super.chartChanged(cce);
        }
	/**
	 * With an empty dataset only the flag is stored; the background follows at the next
	 * chartChanged. Unlike chartChanged, switching zoom off here clears the background even when
	 * none is set.
	 */
	public void setZoomable(boolean status) {
		zoomable = status;
		
		if(!isDatasetEmpty) {
			if ( isZoomable() ) {
				if(zoomImage != null){
					setBackgroundImageIcon(zoomImage);
				}
			}
			else {
					setBackgroundImageIcon(null);
			}
		}
	}
        
	public boolean isZoomable() {
	// Always false at design time, so GUI builders never get the hand cursor or the detail dialog,
	// whatever the flag says.
	if (java.beans.Beans.isDesignTime() ) {			
			return false;
		}
		return zoomable;
	}
    	
	public void mouseClicked(java.awt.event.MouseEvent event) {
		// Only the left button opens the detail view; every click, left or not, still reaches the
		// superclass.
		if ( event.getButton() == MouseEvent.BUTTON1 ) {
			if ( ! isDatasetEmpty && isZoomable() ) {
				showDetailedView();
			}
		}

		super.mouseClicked(event);
	}

	public void mouseEntered(MouseEvent e) {
		// The cursor changes only for events whose source is an XYChart, and only when a click
		// would open the detail view.
		if(e.getSource() instanceof XYChart){
			if( ! isDatasetEmpty && isZoomable() ) {
				setCursor(new Cursor(Cursor.HAND_CURSOR));
			}
		}

		super.mouseEntered(e);
	}

	public void mouseExited(MouseEvent e) {
		if(e.getSource() instanceof XYChart){
			if ( !isDatasetEmpty && isZoomable() ) {
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		}

		super.mouseExited(e);
	}

        /**
         * Walks up the parents to the nearest Frame or Dialog so the detail dialog is owned by
         * that window, and creates an unowned dialog when there is none.
         */
        private void initDialog() {
		Container par = getParent();
		while( par != null && ! (par instanceof Frame) && ! (par instanceof Dialog) )
			par = par.getParent();
		if ( par == null ) 
			rtDialog = new ZoomingDialog();
		else if ( par instanceof Dialog )
			rtDialog = new ZoomingDialog((Dialog)par,ChartUtil.getString("opc.charts.DetailedView"));
		else if ( par instanceof Frame )
			rtDialog = new ZoomingDialog((Frame)par,ChartUtil.getString("opc.charts.DetailedView"));
		else
			rtDialog = new ZoomingDialog();
		// Modal, so showDetailedView blocks at setVisible until the user closes the dialog.
		rtDialog.setModal(true);
	}

	public void showDetailedView() {
		if(rtDialog == null) {
                            initDialog();
			    rtDialog.init();
		}
		Component curr = this;
		while(curr != null && ! (curr instanceof Frame ) )
			curr = curr.getParent();
		// The dialog is centred before the per-series charts are added.
		ChartUtil.centerWindow(rtDialog);
		Paint serviceColor;
		XYChart chart;
		XYPlot plot ;
		Object o = null;
		String seriesName="" ;

		AbstractSeriesDataset xySerColl=(AbstractSeriesDataset)getPlotDataset();
		if(xySerColl != null ){
			int totGraphs = xySerColl.getSeriesCount();
			java.util.ArrayList subSeries = new java.util.ArrayList();
			java.util.ArrayList subColls = new java.util.ArrayList();
		
		// One detail chart per series, so a dataset of three series adds three 250x200 charts to
		// the dialog panel. Only XYSeriesCollection and TimeSeriesCollection series are split out
		// into their own one-series collections.
		for(int i=0; i<totGraphs; i++){
			serviceColor = ((XYPlot)(getPlot())).getRenderer().getSeriesPaint(i);
			if( xySerColl instanceof XYSeriesCollection){
				XYSeries xySer = ((XYSeriesCollection)xySerColl).getSeries(i);
				seriesName=xySer.getName();
				// In JFreeChart, adding a series to a collection registers the collection as a
				// change listener on that series, which is why the loop after setVisible removes
				// those listeners.
				o = new XYSeriesCollection();
				((XYSeriesCollection)o).addSeries(xySer);
				subSeries.add(xySer);
				subColls.add(o);
			}
			else if( xySerColl instanceof TimeSeriesCollection){
				TimeSeries xySer = ((TimeSeriesCollection)xySerColl).getSeries(i);
				seriesName=xySer.getName();
				o = new TimeSeriesCollection();
				((TimeSeriesCollection)o).addSeries(xySer);
				subSeries.add(xySer);
				subColls.add(o);
			}
			// The detail chart type matches this chart: AreaXYChart instances get area charts, all
			// others get line charts.
			if (this instanceof AreaXYChart) {
				chart = new AreaXYChart();
			}
			else {
				chart= new LineXYChart();
			}
                        chart.setBorder(new BevelBorder(0));
                        chart.getXYPlot().setDataset(null);
			chart.setXAxisLabel(getXAxisLabel());
                        chart.setYAxisLabel(getYAxisLabel());
			chart.setTitleText(getTitleText());
                        chart.setTitleFont(getTitleFont());
			chart.getXYPlot().setDataset((XYDataset)o);
			chart.setPlotBackgroundColor(getPlotBackgroundColor());
			chart.setBackground(getBackground());
			// The domain axis is always replaced with a DateAxis labelled from the resource
			// bundle, whatever axis this chart uses.
			chart.getXYPlot().setDomainAxis(new org.jfree.chart.axis.DateAxis(ChartUtil.getString("opc.charts.Time")));
			chart.setPreferredSize(new Dimension(250,200));
			// Turned off so clicking a detail chart does not open a further dialog.
			chart.setZoomable(false);
			plot=chart.getXYPlot();
                        // The value axis uses integer ticks and starts at 0.
                        plot.getRangeAxis().setStandardTickUnits(org.jfree.chart.axis.NumberAxis.createIntegerTickUnits());
                        plot.getRangeAxis().setLowerBound(0);
                        // The single series of the detail chart keeps the paint of series i in
                        // this chart.
                        plot.getRenderer().setSeriesPaint(0,serviceColor);
			rtDialog.getChartPanel().add(chart);
		}
			// Blocks until the modal dialog closes; only then are the temporary collections
			// detached from the shared series.
			rtDialog.setVisible(true);
			// Removing each temporary collection as a listener stops later updates to this chart's
			// series from reaching the closed detail charts.
			for(int j=0; j<subSeries.size(); j++){
				((org.jfree.data.general.Series)subSeries.get(j)).removeChangeListener((org.jfree.data.general.SeriesChangeListener)subColls.get(j));
			}
		}
	}

	 /**
	  * Fixed palette for series 0 to 4, the same colours getPlotColors reports for those indexes.
	  */
	 public void setPlotColors() {
		((XYPlot)(getPlot())).getRenderer().setSeriesPaint(0,new Color(0,204,0));
		((XYPlot)(getPlot())).getRenderer().setSeriesPaint(1,new Color(0,0,255));
		((XYPlot)(getPlot())).getRenderer().setSeriesPaint(2,Color.orange);		
		((XYPlot)(getPlot())).getRenderer().setSeriesPaint(3,Color.magenta);
		((XYPlot)(getPlot())).getRenderer().setSeriesPaint(4,Color.yellow);		
	 }
         /**
          * Colours only the first two series, and series 1 gets the same colour that
          * setExpectedValueColor gives series 0.
          */
         public void setForecastTrendPlotColors() {
                ((XYPlot)(getPlot())).getRenderer().setSeriesPaint(0,new Color(250,164,58));
                ((XYPlot)(getPlot())).getRenderer().setSeriesPaint(1,new Color(0,198,228));
         }
         public void setExpectedValueColor() {
                ((XYPlot)(getPlot())).getRenderer().setSeriesPaint(0,new Color(0,198,228));
         }
	 
	 /**
	  * Mirrors setPlotColors, so for example getPlotColors(2) returns orange, and any index
	  * outside 0 to 4, including negative ones, returns Color.green.
	  */
	 public Color getPlotColors(int series) {
		if ( series ==0 ) {
			return new Color(0,204,0);
		}
		else if( series ==1 )
			return new Color(0,0,255);
		else if( series ==2 )
			return Color.orange;
		else if( series ==3 )
			return Color.magenta;
		else if( series ==4 )
			return Color.yellow;
		else
			return Color.green;
	}

        // Axis methods

	public Range getXAxisRange() {
		// X accessors map to the plot's domain axis and Y accessors to its range axis. Each call
		// looks up getXYPlot() again, so a replaced axis takes effect immediately.
		return jfreeChart.getXYPlot().getDomainAxis().getRange();
	}

	public Range getYAxisRange() {
		return jfreeChart.getXYPlot().getRangeAxis().getRange();
	}

	public java.lang.String getXAxisLabel() {
		return jfreeChart.getXYPlot().getDomainAxis().getLabel();
	}

	public java.lang.String getYAxisLabel() {
		return jfreeChart.getXYPlot().getRangeAxis().getLabel();
	}

	public ValueAxis getXAxis() {
		return jfreeChart.getXYPlot().getDomainAxis();
	}

	public Color getXAxisCrosshairColor() {
		// The crosshair and gridline colour getters cast the plot's Paint to Color and throw
		// ClassCastException if a non-Color paint, such as a gradient, was set.
		return (Color)jfreeChart.getXYPlot().getDomainCrosshairPaint();
	}

	public Stroke getXAxisCrosshairStroke() {
		return jfreeChart.getXYPlot().getDomainCrosshairStroke();
	}

	public double getXAxisCrosshairValue() {
		return jfreeChart.getXYPlot().getDomainCrosshairValue();
	}

	public Color getXAxisGridlineColor() {
		return (Color)jfreeChart.getXYPlot().getDomainGridlinePaint();
	}

	public Stroke getXAxisGridlineStroke() {
		return jfreeChart.getXYPlot().getDomainGridlineStroke();
	}

	public java.lang.String getPlotType() {
		return jfreeChart.getXYPlot().getPlotType();
	}

	public ValueAxis getYAxis() {
		return jfreeChart.getXYPlot().getRangeAxis();
	}

	public Color getYAxisCrosshairColor() {
		return (Color)jfreeChart.getXYPlot().getRangeCrosshairPaint();
	}

	public Stroke getYAxisCrosshairStroke() {
		return jfreeChart.getXYPlot().getRangeCrosshairStroke();
	}

	public double getYAxisCrosshairValue() {
		return jfreeChart.getXYPlot().getRangeCrosshairValue();
	}

	public Color getYAxisGridlineColor() {
		return (Color)jfreeChart.getXYPlot().getRangeGridlinePaint();
	}

	public Stroke getYAxisGridlineStroke() {
		return jfreeChart.getXYPlot().getRangeGridlineStroke();
	}

	public XYItemRenderer getRenderer() {
		return jfreeChart.getXYPlot().getRenderer();
	}

	public int getSeriesCount() {
		return jfreeChart.getXYPlot().getSeriesCount();
	}

	public int getWeight() {
		return jfreeChart.getXYPlot().getWeight();
	}

	public boolean isXAxisCrosshairLockedOnData() {
		return jfreeChart.getXYPlot().isDomainCrosshairLockedOnData();
	}

	public boolean isXAxisCrosshairVisible() {
		return jfreeChart.getXYPlot().isDomainCrosshairVisible();
	}

	public boolean isXAxisGridlinesVisible() {
		return jfreeChart.getXYPlot().isDomainGridlinesVisible();
	}

	public boolean isYAxisCrosshairLockedOnData() {
		return jfreeChart.getXYPlot().isRangeCrosshairLockedOnData();
	}

	public boolean isYAxisCrosshairVisible() {
		return jfreeChart.getXYPlot().isRangeCrosshairVisible();
	}

	public boolean isYAxisGridlinesVisible() {
		return jfreeChart.getXYPlot().isRangeGridlinesVisible();
	}


	/**
	 * The setters forward straight to the current XYPlot or its axes and keep no copy of the value
	 * here.
	 */
	public void setXAxisLabel(java.lang.String text) {
		jfreeChart.getXYPlot().getDomainAxis().setLabel(text);
	}

	public void setYAxisLabel(java.lang.String text) {
		jfreeChart.getXYPlot().getRangeAxis().setLabel(text);
	}

	/**
	 * In JFreeChart, setting an explicit range switches off auto-ranging on that axis.
	 */
	public void setXAxisRange(Range range) {
		jfreeChart.getXYPlot().getDomainAxis().setRange(range);
	}

	public void setYAxisRange(Range range) {
		jfreeChart.getXYPlot().getRangeAxis().setRange(range);
	}

	public void setXAxis( ValueAxis axis ) {
		jfreeChart.getXYPlot().setDomainAxis(axis);
	}

	public void setXAxisCrosshairLockedOnData(boolean flag) {
		jfreeChart.getXYPlot().setDomainCrosshairLockedOnData(flag);
	}

	public void setXAxisCrosshairColor(Color color) {
		jfreeChart.getXYPlot().setDomainCrosshairPaint(color);
	}

	public void setXAxisCrosshairStroke(Stroke stroke) {
		jfreeChart.getXYPlot().setDomainCrosshairStroke(stroke);
	}

	public void setXAxisCrosshairValue(double value ) {
		jfreeChart.getXYPlot().setDomainCrosshairValue(value);
	}

	/**
	 * Passing notify as false moves the crosshair without sending a plot change event.
	 */
	public void setXAxisCrosshairValue(double value, boolean notify) {
		jfreeChart.getXYPlot().setDomainCrosshairValue(value,notify);
	}

	public void setXAxisCrosshairVisible(boolean flag ) {
		jfreeChart.getXYPlot().setDomainCrosshairVisible(flag);
	}

	public void setXAxisGridlineColor(Color color ) {
		jfreeChart.getXYPlot().setDomainGridlinePaint(color);
	}

	public void setXAxisGridlineStroke(Stroke stroke) {
		jfreeChart.getXYPlot().setDomainGridlineStroke(stroke);
	}

	public void setXAxisGridlinesVisible(boolean visible) {
		jfreeChart.getXYPlot().setDomainGridlinesVisible(visible);
	}

	public void setYAxis(ValueAxis axis) {
		jfreeChart.getXYPlot().setRangeAxis(axis);
	}

	public void setYAxisCrosshairLockedOnData(boolean flag) {
		jfreeChart.getXYPlot().setRangeCrosshairLockedOnData(flag);
	}

	public void setYAxisCrosshairColor(Color color) {
		jfreeChart.getXYPlot().setRangeCrosshairPaint(color);
	}

	public void setYAxisCrosshairStroke(Stroke stroke) {
		jfreeChart.getXYPlot().setRangeCrosshairStroke(stroke);
	}

	public void setYAxisCrosshairValue(double value) {
		jfreeChart.getXYPlot().setRangeCrosshairValue(value);
	}

	public void setYAxisCrosshairValue(double value, boolean notify) {
		jfreeChart.getXYPlot().setRangeCrosshairValue(value,notify);
	}

	public void setYAxisCrosshairVisible( boolean flag ) {
		jfreeChart.getXYPlot().setRangeCrosshairVisible(flag);
	}

	public void setYAxisGridlineColor( Color color ) {
		jfreeChart.getXYPlot().setRangeGridlinePaint(color);
	}

	public void setYAxisGridlineStroke( Stroke stroke) {
		jfreeChart.getXYPlot().setRangeGridlineStroke(stroke);
	}

	public void setYAxisGridlinesVisible(boolean visible) {
		jfreeChart.getXYPlot().setRangeGridlinesVisible(visible);
	}

	public void setRenderer( XYItemRenderer renderer ) {
		jfreeChart.getXYPlot().setRenderer(renderer);
	}

	public void setWeight( int weight ) {
		jfreeChart.getXYPlot().setWeight(weight);
	}


	/**
	 * Does nothing outside design time. In a builder it replaces the plot's dataset with three
	 * sample series: two over x from 1 to 8 and one over x from 3 to 10.
	 */
	public void setSampleData( ) {

		if ( java.beans.Beans.isDesignTime() ) {
			// populate some sample data into current XYPlot
			XYSeries xyS = new XYSeries("Java");
			xyS.add(1d,1d);
			xyS.add(2d,4d);
			xyS.add(3d,3d);
			xyS.add(4d,5d);
			xyS.add(5d,5d);
			xyS.add(6d,7d);
			xyS.add(7d,7d);
			xyS.add(8d,8d);
			
			XYSeries xyS1 = new XYSeries("C++");
			xyS1.add(1d,5d);
			xyS1.add(2d,7d);
			xyS1.add(3d,6d);
			xyS1.add(4d,8d);
			xyS1.add(5d,4d);
			xyS1.add(6d,4d);
			xyS1.add(7d,2d);
			xyS1.add(8d,1d);
	
			XYSeries xyS2 = new XYSeries("Cobol");
			xyS2.add(3d, 4d);
			xyS2.add(4d, 3d);
			xyS2.add(5d, 2d);
			xyS2.add(6d, 3d);
			xyS2.add(7d, 6d);
			xyS2.add(8d, 3d);
			xyS2.add(9d, 4d);
			xyS2.add(10d, 3d);
			
			XYSeriesCollection xySer = new XYSeriesCollection();
			xySer.addSeries(xyS);
			xySer.addSeries(xyS1);
			xySer.addSeries(xyS2);
			jfreeChart.getXYPlot().setDataset(xySer);	
		}

	}
}
