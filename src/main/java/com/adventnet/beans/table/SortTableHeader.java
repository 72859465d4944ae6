/*
 * Renders header cells with one shared, opaque JLabel that is reconfigured on each call by copying
 * the header's colors and font, showing the value's text and applying the look-and-feel header
 * border. SortTable installs it on each column in setModel and passes it to SortHeaderListener as
 * the renderer to restore.
 */
package com.adventnet.beans.table;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * TableCellRenderer for decorating the TableHeader.
 */

public class SortTableHeader extends JLabel implements TableCellRenderer 
{
	
	/**
	 * Forms a Table Header Renderer
	 */  
	public SortTableHeader()
    {
	// A JLabel is not opaque by default, so without this the background copied from the header
	// would not be painted.
	setOpaque(true);
	setToolTipText("Click to Sort Column");
	setBorder(BorderFactory.createEtchedBorder());
	setHorizontalAlignment(JLabel.CENTER);
    }

	/**
	 * The default method for rendering any component.
	 */
    public Component getTableCellRendererComponent
        (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
		{
        	
        	
            if (table != null)
            {
                Component ren = table.getTableHeader();
                if (ren != null)
                {
                    setForeground(ren.getForeground());
                    setBackground(ren.getBackground());
                    setFont(ren.getFont());
                }
            }

            setText((value == null) ? "" : value.toString());
            // This replaces the etched border from the constructor on every render.
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            return this;
    }
}
