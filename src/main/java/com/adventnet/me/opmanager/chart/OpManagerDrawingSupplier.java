package com.adventnet.me.opmanager.chart;

import java.awt.Color;
import java.awt.Paint;

import org.jfree.chart.plot.DefaultDrawingSupplier;

/** Drawing supplier for OpManager charts
 */
public class OpManagerDrawingSupplier extends DefaultDrawingSupplier {

    /** paint index
     */
    private int paintIndex = 0;
    
    /** paint sequence for different series colors
     */
    private Color[] paintSequence = 
        { 
             new Color(51,211,51),
             new Color(0, 0, 172),
             new Color(255, 128, 0),
             new Color(41, 132, 41),
             new Color(74, 75, 161),
             new Color(252,90, 90),
             new Color(34,139, 68),
             new Color(0,0,255),
             new Color(198, 58,58),
             new Color(246, 171, 101),
             new Color(206, 52, 117),
             new Color(168, 126, 89),
            
    };

    /**
     * Returns the next paint in the sequence.
     *
     * @return the paint.
     */
    public Paint getNextPaint() {
        Paint result = paintSequence[this.paintIndex % this.paintSequence.length];
        this.paintIndex++;
        return result;
    }

   
}
