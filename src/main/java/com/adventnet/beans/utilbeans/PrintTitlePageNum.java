package com.adventnet.beans.utilbeans;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Date;

/**
 * Wybrane właściwości używanego wydrukowywanego obiektu.
 */
public class PrintTitlePageNum extends PageFormat implements Printable
{
    private Date currDate;

    private static final float mFooterHeight = 18;
    private static final float mHeaderHeight = 18;

    String _title, _page;

    /**
     * Defaults to landscape and captures the timestamp once, so every page printed through this
     * instance shows the same date.
     */
    public PrintTitlePageNum()
    {
        setOrientation(LANDSCAPE);
        currDate = new Date();
    }

    /**
     * Reserves 18 points each for header and footer; e.g. a 540-point imageable height leaves 504.
     * Clamped at 0 so a tiny page never reports a negative height.
     */
    public double getImageableHeight()
    {
        double r = super.getImageableHeight() -mHeaderHeight -mFooterHeight;
        if(r < 0)
          r = 0;
        return r;
    }
    /**
     * Shifts the body down past the header band so content does not overlap the title and date.
     */
    public double getImageableY()
    {
        return super.getImageableY() + mHeaderHeight;
    }
    /**
     * Draws only the header and footer, and always reports PAGE_EXISTS whatever the index.
     * setPages must be called first, since _page is measured and drawn without a null check.
     */
    public int print(Graphics g, PageFormat pf, int page_index)
    {
      Graphics2D g2d = (Graphics2D)g.create();
      g2d.setPaint(Color.black);
      FontMetrics fm = g2d.getFontMetrics();
       /* Translate the graphic to the top left corner of imageable area. */
       g2d.translate(super.getImageableX(),super.getImageableY());
       /* Draw the document's name at the top of the page. */

       if(_title != null)
         g2d.drawString(_title,0,6.0F);
      /* Draw the current time at the top-right corner of the page. */
      String dateString = currDate.toString();
      g2d.drawString(dateString,
        (int)(super.getImageableWidth()-fm.stringWidth(dateString)),
        6.0F);
        // Uses the unreduced super height so the page number lands in the footer band below the
        // body.
        int y_pos = (int) (super.getImageableHeight()- fm.getDescent());
        int from = (int) (super.getImageableWidth()/2 - fm.stringWidth(_page)/2);
        /* Draw the page numbers at the bottom center of the page. */
        g2d.drawString(_page,from,y_pos);

        g2d.dispose();
        g2d = null;

        return PAGE_EXISTS;
    }

    public void setPages(int maxpag, int current)
    {
       _page = new String("Page: " + current+"-"+ maxpag);
    }

    public void setTitle(String title)
    {
       _title = title;
    }

}
