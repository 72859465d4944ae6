package com.adventnet.me.opmanager.chart;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPosition;
import org.jfree.chart.axis.CategoryTick;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.text.TextBlock;
import org.jfree.text.TextBlockAnchor;
import org.jfree.text.TextLine;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;

/**
 * Customised the refresh ticks for a category axis
 */
public class CustomizedCategoryAxis extends CategoryAxis{
    
    /** A gap setter for the tick display
     */
    private int tickLabelGap;
    
    /** position of the tick in the axis
     */
    private CategoryLabelPosition topCategoryLabelPosition;

    /** sets the position of the tick from the bottom
     */
    private CategoryLabelPosition bottomCategoryLabelPosition;
    
    /** It set the position of the tick for left direction
     */
    private CategoryLabelPosition leftCategoryLabelPosition;
    
    /**it set the position of tick for right direction
     */
    private CategoryLabelPosition rightCategoryLabelPosition;
    
    /** It offset the tickperpendicular to the axis
     */
    private int categoryLabelPositionOffset;
    
    
    /** Creates a new instance of CustomizedCategoryAxis
     * @param label nameof the category axis
     */
    public CustomizedCategoryAxis(String label){
        // Default gap of 5 labels every fifth category: 0, 5, 10 and so on.
        this(label,5); //5 is the default gap
    }
    
    /**
     * CustomizedCategoryAxis constructor 
     * @param label  name of the category axis
     * @param tickLabelGap The gap between to tick marks plotted in the axis
     */
    public CustomizedCategoryAxis(String label,int tickLabelGap){
        super(label);
        this.tickLabelGap = tickLabelGap;
        
        // This extra space is added past the widest or tallest label when the axis reserves room.
        this.categoryLabelPositionOffset = 16;
        this.topCategoryLabelPosition = new CategoryLabelPosition(RectangleAnchor.BOTTOM,
        TextBlockAnchor.BOTTOM_CENTER, TextAnchor.BOTTOM_CENTER, 0.0);
        
        this.bottomCategoryLabelPosition = new CategoryLabelPosition(RectangleAnchor.TOP,
        TextBlockAnchor.TOP_CENTER, TextAnchor.TOP_CENTER, 0.0);
        
        this.leftCategoryLabelPosition = new CategoryLabelPosition(RectangleAnchor.RIGHT,
        TextBlockAnchor.CENTER_RIGHT, TextAnchor.CENTER_RIGHT, 0.0);
        
        this.rightCategoryLabelPosition = new CategoryLabelPosition(RectangleAnchor.LEFT,
        TextBlockAnchor.CENTER_LEFT, TextAnchor.CENTER_LEFT, 0.0);
        
    }
    
    /** Updates the current tick with the new ticks
     * @param g2 Graphic object of the chart
     * @param state To help keep track of the current drawing state 
     * @param plotArea Area of the plot
     * @param dataArea Plotted area of the dataset
     * @param edge Where the tick is plotted
     * @return returns the new list of ticks
     */
    public java.util.List refreshTicks(Graphics2D g2,AxisState state,Rectangle2D plotArea,Rectangle2D dataArea,RectangleEdge edge){
        double maxDim = 0.0;
        List ticks = new ArrayList();
        CategoryPlot plot = (CategoryPlot)getPlot();
        List categories = plot.getCategories();
        if(categories!=null){
            int categoryIndex = 0;
            Iterator iterator = categories.iterator();
            int cnt = 0;
            while(iterator.hasNext()){
                boolean skipLabels =false;
                Comparable category = (Comparable)iterator.next();
                
                    // The first category always keeps its label. With a gap of 3, indexes 1, 2, 4
                    // and 5 are blanked and 0 and 3 are shown.
                    if((cnt>0)&&(cnt%tickLabelGap>0)){
                    skipLabels = true;
                }
                
                TextBlock label = this.createLabel(category,0.0,edge,skipLabels,cnt);
                cnt++;
                CategoryLabelPosition position = null;
                if(edge==RectangleEdge.TOP){
                    position = this.topCategoryLabelPosition;
                    // Top and bottom edges stack labels vertically, so height sets the space
                    // needed. Left and right edges use width.
                    maxDim = Math.max(maxDim,calculateTextBlockHeight(label,position,g2));
                    
                }else if(edge==RectangleEdge.BOTTOM){
                    position = this.bottomCategoryLabelPosition;
                    maxDim = Math.max(maxDim,calculateTextBlockHeight(label,position,g2));
                 
                }else if(edge==RectangleEdge.LEFT){
                    position = this.leftCategoryLabelPosition;
                    maxDim = Math.max(maxDim,calculateTextBlockWidth(label,position,g2));
                }else if(edge==RectangleEdge.RIGHT){
                    position = this.rightCategoryLabelPosition;
                    maxDim = Math.max(maxDim,calculateTextBlockWidth(label,position,g2));
                }
                // Any edge other than the four checked leaves position null, and this line then
                // throws.
                ticks.add(new CategoryTick(category,label,position.getLabelAnchor(),position.getRotationAnchor(),position.getAngle()));
                
                categoryIndex++;
            }
        }
        // The reserved size includes blank labels, whose single space still has a line height.
        state.setMax(maxDim+this.categoryLabelPositionOffset);
        return ticks;
        
    }
    
    /** Creates a lable 
     */
    protected TextBlock createLabel(Comparable category,double width, RectangleEdge edge,boolean skipLabels,int cnt){
        TextBlock label = new TextBlock();
        // A space is used instead of an empty line, so skipped ticks keep the same height as
        // labeled ones.
        if(skipLabels==true){
            TextLine line = new TextLine(" ",this.getTickLabelFont());
            label.addLine(line);
        }else{
            TextLine line = new TextLine(category.toString(),this.getTickLabelFont());
            label.addLine(line);
        }
        return label;
    }
    
}
