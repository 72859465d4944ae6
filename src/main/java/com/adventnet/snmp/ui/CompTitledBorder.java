package com.adventnet.snmp.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * A titled border that uses a JComponent instead of a text as its title.
 */
class CompTitledBorder extends TitledBorder
{
    protected JComponent component;

    /**
     * Creates a titledBorder specifying the a JComponent as the
     * the title. An etched border is used as the underlying border.
     * @param component The JComponent to decorate this border with.
     */
    public CompTitledBorder( JComponent component )
    {
        this( new EtchedBorder(EtchedBorder.RAISED), component, LEFT, TOP );
    }

    /**
     * Creates a titledBorder specifying only the border to put the
     * JComponent over.
     * @param border The border under this title.
     */
    public CompTitledBorder( Border border )
    {
        this( border, null, LEFT, TOP );
    }

    /**
     * Creates a titledBorder specifying the border and title to use
     * for decoration.
     * @param border The border to use for decoration.
     * @param component The JComponent to decorate this border with.
     */
    public CompTitledBorder( Border border, JComponent component )
    {
        this( border, component, LEFT, TOP );
    }

    /**
     * Creates a titledBorder specifying the border, title, justification
     * and position to use for decoration.
     * @param border The border to use for decoration.
     * @param component The JComponent to decorate this border with.
     * @param titleJustification The justification to for the title.
     * @param titlePosition The position for the title.
     */
    public CompTitledBorder( Border border, JComponent component,
			  int titleJustification, int titlePosition )
    {
        super( border, null, titleJustification, titlePosition , null, null);
        this.component = component;
        if( border == null )
            this.border = super.getBorder();
    }

    /**
     * Paints the border for the specified component with the
     * specified position and size.
     * @param c the component for which this border is being painted
     * @param g the paint graphics
     * @param x the x position of the painted border
     * @param y the y position of the painted border
     * @param width the width of the painted border
     * @param height the height of the painted border
     */
    @Override
    public void paintBorder( Component c, Graphics g, int x, int y,
                                        int width, int height )
    {
        Insets tInsets = null;
        Rectangle rect = new Rectangle( x+2, y+2, width-4, height-4 );

        // Find out explicitly which border we'll be painting.
        Insets borderInsets = null;
        if( border != null ) // user specified border
            borderInsets = border.getBorderInsets( c );
        else // otherwise, crank up a default
            borderInsets = new Insets( 0, 0, 0, 0 );

        Rectangle baseRect  = new Rectangle( x, y, width, height );
        tInsets = getBorderInsets( c );
        Rectangle compRect  = getComponentRect( baseRect, tInsets );

        switch (titlePosition)
        {
            case DEFAULT_POSITION:
            case TOP:
            {
                int offset = ((tInsets.top / 2) - borderInsets.top) - 2;
                rect.y += offset;
                rect.height -= offset;
                break;
            }
            case ABOVE_TOP:
            {
                int offset = (compRect.height + 2);
                rect.y += offset;
                rect.height -= offset;
                break;
            }
            case BOTTOM:
            {
                int offset = (tInsets.bottom / 2) - borderInsets.bottom - 2;
                rect.height -= offset;
                break;
            }
            case BELOW_BOTTOM:
            {
                int offset = (compRect.height + 2);
                rect.height -= offset;
                break;
            }
            default:
            {
                break;
            }
        }
        // Paint the border
        border.paintBorder( c, g, rect.x, rect.y, rect.width,
                                rect.height);
        // Erase the area behind the title component.
        Color cc = g.getColor();
        g.setColor( c.getBackground() );
        g.fillRect( compRect.x, compRect.y, compRect.width, compRect.height );
        g.setColor(cc);
        // Have the component repaint over that...
        if( component != null )
            component.repaint();
    }

    /**
     * Reinitialize the insets parameter with this Border's current Insets,
     * making room for the title component.
     * @param c the component for which this border insets value applies
     * @param insets the object to be reinitialized
     * @return the reinitialized insets parameter
     */
    @Override
    public Insets getBorderInsets( Component c, Insets insets )
    {
        // Find out explicitly which border we'll be painting.
        Insets borderInsets = null;
        if( border != null ) // user specified border
            borderInsets = border.getBorderInsets( c );
        else // otherwise, crank up a default
            borderInsets = new Insets( 0, 0, 0, 0 );
        insets.top    = 4+borderInsets.top;
        insets.right  = 4+borderInsets.right;
        insets.bottom = 4+borderInsets.bottom;
        insets.left   = 4+borderInsets.left;
        if( (c == null) || (component == null) )
        {
            return insets;
        }

        int    oldHeight = 0;
        if( component != null )
            oldHeight = component.getPreferredSize().height;

        switch (titlePosition)
        {
            case DEFAULT_POSITION:
            case TOP:
                insets.top += Math.max( oldHeight, borderInsets.top ) - borderInsets.top;
                break;
            case ABOVE_TOP:
                insets.top += oldHeight + 2;
                break;
            case BELOW_TOP:
                insets.top += oldHeight + 2;
                break;
            case ABOVE_BOTTOM:
                insets.bottom += oldHeight + 2;
                break;
            case BOTTOM:
                insets.bottom += Math.max( oldHeight, borderInsets.bottom ) - borderInsets.bottom;
                break;
            case BELOW_BOTTOM:
                insets.bottom += oldHeight + 2;
                break;
        }
        return insets;
    }

    /**
     * Gets the component that will be the displayed title or bottom portion.
     * @return The title component.
     */
    public JComponent getTitleComponent()
    {
        return component;
    }

    /**
     * Set the component that will be the displayed title or bottom portion.
     * @param component The component to set.
     */
    public void setTitleComponent( JComponent component )
    {
        this.component = component;
    }

    /**
     * Compute the bounds of the component to display.
     * @param borderRect Parameters for the border rectangle.
     * @param borderInsets The insets of this border.
     * @return Rectangle The rectangle computed to wrap the component.
     */
    public Rectangle getComponentRect( Rectangle borderRect, Insets borderInsets )
    {
        Dimension d = (component != null) ? component.getPreferredSize()
                                          : new Dimension( 0, 0 );
        Rectangle compRect = new Rectangle( 0, 0, d.width, d.height );

        switch ( titlePosition ) {
        case DEFAULT_POSITION:
        case TOP:
            compRect.y = 2 + (((borderInsets.top - 2) - 2) - d.height) / 2;
            break;
        case ABOVE_TOP:
            compRect.y     = 2;
            break;
        case BELOW_TOP:
            compRect.y     = (borderInsets.top - d.height) - 2;
            break;
        case ABOVE_BOTTOM:
            compRect.y     = (borderRect.height - borderInsets.bottom)+2;
            break;
        case BOTTOM:
            compRect.y     = ((borderRect.height - borderInsets.bottom)+2) +
                                     ((((borderInsets.bottom - 2) - 2) - d.height)/2);
            break;
        case BELOW_BOTTOM:
            compRect.y     = (borderRect.height - d.height)-2;
            break;
        }

        switch ( titleJustification ) {
        case DEFAULT_JUSTIFICATION :
        case LEFT :
            compRect.x = 5 + borderInsets.left;

            break;
        case CENTER :

            compRect.x = (borderRect.width - compRect.width) / 2;

            break;
        case RIGHT :
            compRect.x = (borderRect.width - borderInsets.right) - 5 - compRect.width;

            break;
        }
        return compRect;
    }

}
