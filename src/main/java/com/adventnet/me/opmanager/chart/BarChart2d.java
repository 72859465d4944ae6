package com.adventnet.me.opmanager.chart;

import com.adventnet.me.opmanager.utils.OpManagerLogger;

import java.awt.Color;
import java.awt.Font;
import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.http.HttpSession;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardLegend;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.ClusteredXYBarRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.IntervalXYDataset;

/** creates a bar chart witout 3d effect
 */
public class BarChart2d extends BarChart {
   /** starttime of the chart
    */
    Date startTime = null;      
    /** endtime of for the chart
     */
    Date endTime = null;
   
    /**
     * Bar Chart with 2d
     * @param start starttime for the chart
     * @param end endtime for the chart
     *@param chartTitle title for the chart
     */
    public BarChart2d(Date start,Date end, String chartTitle) {
        startTime = start     ;
        endTime = end  ;
        super.setVertical(true) ;
        super.setTitle(chartTitle) ;
        super.setPlotOutlineColor(new Color(0xFFFFFF)) ;
        super.setBackground(new Color(0xFFFFFF)) ;
        super.setLegendOutlineColor(new Color(0xFFFFFF)) ;
        super.setPlotForegroundAlpha(1) ;
        super.setEnabled(true) ;
        autoRangeHorizontal() ;
        autoRangeVertical() ;
    }
    
    /**  Creates a bar chart and returns the file name.
     * @param title title of the chart 
     * @param xAxis name of the x-axis
     * @param yAxis name of teh y-axis
     * @param session the http session used to save the image
     * @param out writer for the image map, may be null
     * @param dataset the data to plot
     * @param WIDTH chart width
     * @param HEIGHT chart height
     * @param cusReport "true" to use the smaller fonts of custom reports
     * @param graphTitle subtitle of the chart
     * @param color index of the color for the first series, may be null
     * @return name Returns the image name, or null if the chart can't be created
     */
    public String createChart(String title,String xAxis,String yAxis,HttpSession session,PrintWriter out,IntervalXYDataset dataset,int WIDTH,int HEIGHT,String cusReport,String graphTitle,String color){
        ClusteredXYBarRenderer aRenderer = new ClusteredXYBarRenderer(0.0,false) ;
        JFreeChart chart = ChartFactory.createXYBarChart(title,xAxis,yAxis,dataset,PlotOrientation.VERTICAL,true, true, false) ;
        // Titles show only when a title is given and graphTitle is non-empty, and graphTitle must
        // not be null here. Otherwise the title is cleared.
        if(title!=null && !graphTitle.equals("")){
            // Custom reports use 8 point fonts and other charts use 11 point fonts.
            if(cusReport!=null && cusReport.equals("true")){
                chart.setTitle(new TextTitle(title, new Font("Helvitica", Font.BOLD, 8)));
                chart.addSubtitle(new TextTitle(graphTitle, new Font("Helvitica", Font.PLAIN, 8)));
            }else{
                chart.setTitle(new TextTitle(title, new Font("Helvitica", Font.BOLD, 11)));
                chart.addSubtitle(new TextTitle(graphTitle, new Font("Helvitica", Font.PLAIN, 11)));
            }
        }else{
            chart.setTitle((TextTitle)null);    
        }
        XYPlot plot = (XYPlot) chart.getPlot() ;
        // This cast needs the legend created by the factory call, so the legend flag above must
        // stay true.
        StandardLegend legend = (StandardLegend)chart.getLegend();
        legend.setOutlinePaint(Color.white);

        // Integer tick units keep counts from showing fractional ticks.
        ValueAxis rangeAxis = new ExtendedNumberAxis(yAxis);
        rangeAxis.setStandardTickUnits(ExtendedNumberAxis.createIntegerTickUnits());

        // The renderer must be installed before series paints are set, because the paints go onto
        // plot.getRenderer().
        plot.setRenderer(aRenderer) ;
        if(color != null) {
            // With a color index, only series 0 is painted, and it takes that index's color. A
            // non-numeric value throws NumberFormatException here.
            plot.getRenderer().setSeriesPaint(0,getSeriesColors(Integer.parseInt(color)));
        } else{
            // Runs up to and including the series count, so it colors one more index than there
            // are series.
            for(int i = 0; i <= dataset.getSeriesCount(); i++)
                plot.getRenderer().setSeriesPaint(i,getSeriesColors(i));
        }
        
        // periods shorter than one day use the time axis
        DateAxis extAxis = null;
        // 86400000 ms is one day, so a range shorter than 24 hours gets the time-of-day axis and
        // anything longer gets a plain date axis.
        if((this.endTime.getTime() - this.startTime.getTime()) < 86400000L){
            extAxis = new ExtendedDateAxis("Time", false);            
        } else{
            extAxis = new DateAxis();
        }
        
        plot.setRangeAxis(rangeAxis);
                
        // The domain range is pinned to the requested period instead of the data extent, so empty
        // stretches still appear.
        extAxis.setRange(this.startTime,this.endTime);

        plot.setDomainAxis(extAxis);
        extAxis.setLabel(xAxis);
        plot.getDomainAxis().setVerticalTickLabels(false);
        
        chart.setBackgroundPaint (Color.white) ;
        
        try{
            ChartRenderingInfo info = new ChartRenderingInfo (new StandardEntityCollection()) ;
            // The image map is written only after the PNG is saved, because it needs the rendering
            // info filled during that save.
            String image = OpManagerServletUtilities.saveChartAsPNG (chart, WIDTH, HEIGHT, info,session);
            if(out != null){
                ChartUtilities.writeImageMap (out, image, info) ;
                out.flush() ;
            } 
            return image;
        }catch(Exception e){
            // Any failure while rendering or writing is logged and turned into a null return.
            OpManagerLogger.printLog(1,"Error while Creating Graph."+ e);
            return null;
        }
    }
    
    /** Retrieves the color for the series
     * @param series the series for which we need the color
     * @return The color for the series
     */
    public Color getSeriesColors(int series){
        // Series 0 is green, 1 is red, 2 is blue, and every higher index shares magenta.
        if(series == 0)
        {
            return new Color(141,198,63);
        }
        if(series == 1)
        {
            return new Color(204,27,27);
        }
         if(series == 2)
         {
            return new Color(50,183,254);
         }
          return new Color(255,50,255);
        
    }
}
