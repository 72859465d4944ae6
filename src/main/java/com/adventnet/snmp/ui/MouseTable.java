/*
 * Handles mouse clicks on the table of an SnmpTablePanelUI. A right or middle click opens a Copy /
 * Select All / Clear Selection popup whose items report to the panel UI as its action listener. A
 * left click either shows the clicked cell's position as a tooltip or, when it comes within 300 ms
 * of the previous left click, selects every column.
 */
package com.adventnet.snmp.ui;

import com.adventnet.utils.SnmpUtils;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

class MouseTable extends MouseAdapter
{
	SnmpTablePanelUI panelUi = null;

	JMenuItem copyItem = null;

	JMenuItem selectAll = null;

	JMenuItem undoSelect = null;

	JPopupMenu menu = null;

	MouseTable(SnmpTablePanelUI panelUi)
	{
		this.panelUi = panelUi;
	}

	long firsttime = 0;

	long nexttime = 0;

	public void mouseClicked(MouseEvent e)
	{
		// An empty table ignores all clicks, so neither the popup nor the tooltip appears.
		if (panelUi.table.getRowCount() == 0)
			return;

		// The modifiers must equal the button mask exactly, so a click made while holding Shift or
		// Ctrl matches neither branch. No popup is shown when the panel runs inside an applet.
		if (e.getModifiers() == InputEvent.BUTTON2_MASK
				|| e.getModifiers() == InputEvent.BUTTON3_MASK)
		{
			if (panelUi.applet != null)
				return;

			// The menu is built on the first popup click and then reused, so each listener is
			// added only once.
			if (menu == null)
			{
				menu = new JPopupMenu();
				copyItem = new JMenuItem(SnmpUtils.getString("Copy"));
				copyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
						ActionEvent.CTRL_MASK));

				selectAll = new JMenuItem(SnmpUtils.getString("Select All"));
				selectAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,
						ActionEvent.CTRL_MASK));

				undoSelect = new JMenuItem(SnmpUtils
						.getString("Clear Selection"));

				copyItem.addActionListener(panelUi);
				undoSelect.addActionListener(panelUi);
				selectAll.addActionListener(panelUi);
				menu.add(copyItem);
				menu.add(selectAll);
				menu.add(undoSelect);
			}
			menu.show((Component) e.getSource(), e.getX(), e.getY());
		}
		if (e.getModifiers() == InputEvent.BUTTON1_MASK)
		{
			firsttime = nexttime;
			nexttime = System.currentTimeMillis();
			// firsttime holds the previous click's time, and the first click ever compares against
			// 0, so it takes the single-click branch. Clicks at 1000 and 1200 ms differ by 200 and
			// select all columns instead.
			if ((nexttime - firsttime) > 300)
			{
				// The tooltip is a 1-based "row,column"; a point outside every row or column gives
				// 0 for that part.
				panelUi.table.setToolTipText(String.valueOf(panelUi.table
						.rowAtPoint(new Point(e.getX(), e.getY())) + 1)
						+ ","
						+ String.valueOf(panelUi.table
								.columnAtPoint(new Point(e.getX(), e.getY())) + 1));
				panelUi.table.setCellSelectionEnabled(true);
				panelUi.table.getSelectedColumn();
				panelUi.table.getSelectedRow();
			}
			else
			{
				panelUi.table.setColumnSelectionInterval(0,
						panelUi.table.getColumnCount() - 1);
			}
		}
	}
}
