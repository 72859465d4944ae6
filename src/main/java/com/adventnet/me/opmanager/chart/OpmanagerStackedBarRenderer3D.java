package com.adventnet.me.opmanager.chart;

import com.adventnet.nms.severity.SeverityInfo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRendererState;
import org.jfree.chart.renderer.category.StackedBarRenderer3D;
import org.jfree.data.category.CategoryDataset;
import org.jfree.ui.RectangleEdge;

public class OpmanagerStackedBarRenderer3D extends StackedBarRenderer3D {

    SeverityInfo sevInfo;
    /** boolean flag to use/not use Fixed Offset
    */
    private boolean fixedOffset = false;

    /** Fixed X Offset for the renderer.
     */
    private double fixedXOffset = 4.0;

    /** Fixed Y Offset for the renderer
     */
    private double fixedYOffset = 4.0;
            
    StackedBarChart combinedChart = null;
    
    public OpmanagerStackedBarRenderer3D(SeverityInfo sevInfo,StackedBarChart chart) throws Exception{
        // Sets the default 3D offsets of 15 horizontal and 10 vertical, used unless a fixed offset
        // is turned on.
        super(15,10);
        this.sevInfo=sevInfo;
        this.combinedChart = chart;
    }

    /**
     * Always returns null for the outline paint, and the setter below ignores any value, so
     * per-series outline paints can't be set.
     */
    public Paint getSeriesOutlinePaint(int series) {
        return null;
    }

    public void setSeriesOutlinePaint(int series,Paint paint) {
         // DO nothing;
    }


    /** Returns the offset for shadow effects on the chart.
     *
     * @return the offset.
     */
    public double getXOffset() {
        // When enabled, the fixed offset of 4 by default replaces the offset given to the
        // constructor.
        if (this.fixedOffset) {
            return getFixedXOffset();
        }
        else {
            return super.getXOffset();
        }
    }

    /** Returns the offset for shadow effects on the chart.
     *
     * @return the offset.
     */
    public double getYOffset() {
        if (this.fixedOffset) {
            return getFixedYOffset();
        }
        else {
            return super.getYOffset();
        }
    }

    /** Sets the fixed y offset
     * @param fixedOffset The fixed offset to apply
     */
    public void setFixedYOffset(double fixedOffset){
      this.fixedYOffset=fixedOffset ;
    }

    /** Sets the fixed x offset
     * @param fixedOffset The fixed offset to apply.
     */
    public void setFixedXOffset(double fixedOffset){
      this.fixedXOffset=fixedOffset ;
    }

    /** Gets the fixed y offset
     * @return YOffset The fixed offset.
     */
    public double getFixedYOffset(){
      return this.fixedYOffset ;
    }

    /** Gets the fixed x  offset
     * @return XOffset The fixed offset.
     */
    public double getFixedXOffset(){
      return this.fixedXOffset ;
    }

    /** Used to set a fixed offset for the renderer
     * @param bool The boolean value for the renderer to use fixedOffset
     */
   public void setFixedOffset(boolean bool){
      this.fixedOffset = bool ;
    }

    /** Returns the boolean flag to support fixed Offset for the renderer
     * @return bool The boolean value for the renderer to use fixedOffset
     */
   public boolean getFixedOffset(){
      return this.fixedOffset ;
    }

    /** Draws a single stacked 3D bar with its side and top faces.
     */
    public void drawItem_org(Graphics2D graphics2d, CategoryItemRendererState state, Rectangle2D dataArea, CategoryPlot plot, CategoryAxis domainAxis, ValueAxis rangeAxis, CategoryDataset dataset, int row, int column) {
        double xOffset = getXOffset();
        double yOffset = getYOffset();
        Number number = dataset.getValue(row, column);
        if(number == null)
            return;
        double value = number.doubleValue();
        // The drawing area is shifted down by the y offset and enlarged by 10 pixels in width and
        // reduced by 5 in height beyond the offsets, so bars leave room for their 3D faces.
        Rectangle2D.Double rectangle2d1 = new Rectangle2D.Double(dataArea.getX(), dataArea.getY() + getYOffset(), (dataArea.getWidth() - getXOffset()) + 10D, (dataArea.getHeight() - getYOffset()) - 5D);
        PlotOrientation plotorientation = plot.getOrientation();
        double rectX = domainAxis.getCategoryMiddle(column, getColumnCount(), rectangle2d1, plot.getDomainAxisEdge()) - state.getBarWidth() / 2D;
        double adjScaledValuePos = 0.0D;
        double adjScaledValueNeg = 0.0D;
        // Sums the earlier rows in this column separately for positive and negative values, so
        // each bar stacks on the top of its own sign's pile.
        for(int i = 0; i < row; i++)
        {
            Number number1 = dataset.getValue(i, column);
            if(number1 != null)
            {
                double d6 = number1.doubleValue();
                if(d6 > 0.0D)
                    adjScaledValuePos += d6;
                else
                    adjScaledValueNeg += d6;
            }
        }

        double rectY = 0.0D;
        RectangleEdge rangeEdge = plot.getRangeAxisEdge();
        double valuePos = 0.0D;
        double valueNeg = 0.0D;
        if(value > 0.0D)
        {
            valuePos = rangeAxis.translateValueToJava2D(adjScaledValuePos, rectangle2d1, rangeEdge);
            valueNeg = rangeAxis.translateValueToJava2D(adjScaledValuePos + value, rectangle2d1, rangeEdge);
        } else
        {
            valuePos = rangeAxis.translateValueToJava2D(adjScaledValueNeg, rectangle2d1, rangeEdge);
            valueNeg = rangeAxis.translateValueToJava2D(adjScaledValueNeg + value, rectangle2d1, rangeEdge);
        }
        rectY = Math.min(valuePos, valueNeg);
        double rectHigh = Math.abs(valueNeg - valuePos);
        // Tiny values are stretched to the minimum bar length so they stay visible.
        rectHigh = Math.max(rectHigh, getMinimumBarLength());
        Rectangle2D.Double bar = null;
        if(plotorientation == PlotOrientation.HORIZONTAL)
            bar = new Rectangle2D.Double(rectY, rectX, rectHigh, state.getBarWidth());
        else
            bar = new Rectangle2D.Double(rectX, rectY, state.getBarWidth(), rectHigh);
        Paint paint = getItemPaint(row, column);
        graphics2d.setPaint(paint);
        graphics2d.fill(bar);

        // The constant 16 and 12 pull the shadow faces back toward the bar, so they only match the
        // default offsets of 15 and 10.
        double shadowBottomX = bar.getMinX() + getXOffset() - 16D;
        double shadowTopX = bar.getMaxX() + getXOffset() - 16D;
        double shadowMinY = (bar.getMinY() - getYOffset()) + 12D;
        double bottomX = bar.getMinX();
        double topX = bar.getMaxX();
        double barMinY = bar.getMinY();
        double shadowMaxY = (bar.getMaxY() - getYOffset()) + 12D;
        double topY = bar.getMaxY();
        GeneralPath bar1 = null;
        GeneralPath bar2 = null;
        // The side face is drawn for positive values, and always in vertical charts. The top face
        // is drawn for positive values, and always in horizontal charts.
        if(value > 0.0D || plotorientation == PlotOrientation.VERTICAL)
        {
            bar1 = new GeneralPath();
            bar1.moveTo((float)topX, (float)topY);
            bar1.lineTo((float)topX, (float)barMinY);
            bar1.lineTo((float)shadowTopX, (float)shadowMinY);
            bar1.lineTo((float)shadowTopX, (float)shadowMaxY);
            bar1.closePath();
            // The side and top faces share a darker shade of the bar color, and a non-Color paint
            // leaves them in the bar paint.
            if(paint instanceof Color)
                graphics2d.setPaint(((Color)paint).darker());
            graphics2d.fill(bar1);
        }
        if(value > 0.0D || plotorientation == PlotOrientation.HORIZONTAL)
        {
            bar2 = new GeneralPath();
            bar2.moveTo((float)bottomX, (float)barMinY);
            bar2.lineTo((float)shadowBottomX, (float)shadowMinY);
            bar2.lineTo((float)shadowTopX, (float)shadowMinY);
            bar2.lineTo((float)topX, (float)barMinY);
            bar2.closePath();
            if(paint instanceof Color)
                graphics2d.setPaint(((Color)paint).darker());
            graphics2d.fill(bar2);
        }
        // Outlines are skipped on bars 3 pixels wide or less, so the stroke doesn't cover thin
        // bars.
        if(state.getBarWidth() > 3D)
        {
            graphics2d.setStroke(getItemOutlineStroke(row, column));
            graphics2d.setPaint(getItemOutlinePaint(row, column));
            graphics2d.draw(bar);
            if(bar1 != null)
                graphics2d.draw(bar1);
            if(bar2 != null)
                graphics2d.draw(bar2);
        }       
    }
    
    /** Overridden to paint each row with its severity color
     */
    public java.awt.Paint getItemPaint(int row,int column){
       if(this.sevInfo != null){
           // Row 0 maps to severity 1, so the data rows must be ordered by severity starting at 1.
           return this.sevInfo.getColor(row+1);
       } 
       return super.getItemPaint(row,column); 
    }

    /** Overridden to use the severity color and the chart's legend outline
     * for the legend item.
     */
    public org.jfree.chart.LegendItem getLegendItem(int dataIndex,int series){
        try{
            org.jfree.chart.LegendItem li = super.getLegendItem(dataIndex,series);
            if(this.sevInfo != null){
                // Rebuilds the legend item so its swatch matches the severity color used for the
                // bars, with the outline taken from the owning chart.
                li = new org.jfree.chart.LegendItem(li.getLabel(),li.getLabel(),li.getShape(),this.sevInfo.getColor(series+1),this.combinedChart.getLegendOutlineColor(),this.combinedChart.getLegendOutlineStroke());
            }
            
            return li;
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }
}
