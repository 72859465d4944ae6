package com.adventnet.snmp.ui;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolBar;

/** A tool bar of buttons whose action command is their label. */
class ToolBar extends JToolBar
{
	ToolBar(boolean floatable)
	{
		setFloatable(floatable);
	}

	/** A button showing the icon (the label when there is none). */
	JButton addButton(String label, Icon icon, String toolTip)
	{
		JButton b = icon == null ? new JButton(label) : new JButton(icon);
		b.setActionCommand(label);
		b.setToolTipText(toolTip);
		add(b);
		return b;
	}

	void addLineSeparator()
	{
		addSeparator();
	}
}
