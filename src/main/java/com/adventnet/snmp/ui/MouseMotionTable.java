/*
 * Sets a table's tooltip to the 1-based row and column under the pointer, with the column shifted
 * by the panel's scrolled offset.
 */
package com.adventnet.snmp.ui;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class MouseMotionTable extends MouseMotionAdapter
{
    SnmpTablePanelUI panelUi = null;
    int scrolled = 0;

    MouseMotionTable(SnmpTablePanelUI panelui)
    {
        this.panelUi = panelui;
    }
    public void mouseMoved(MouseEvent e)
    {
        if(panelUi.table.getRowCount() == 0)
        {
            return;
        }
        scrolled = panelUi.getscrolledvalue();
        // Row index 0 and column index 2 with a scrolled value of 4 give the tooltip "1,7".
        panelUi.table.setToolTipText(String.valueOf((panelUi.table.rowAtPoint(new Point(e.getX(), e.getY())) + 1))+","+
            String.valueOf((panelUi.table.columnAtPoint(new Point(e.getX(), e.getY())) + 1 + scrolled)));

    }
}
