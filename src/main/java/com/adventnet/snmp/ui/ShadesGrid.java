package com.adventnet.snmp.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A read-only grid of strings whose first row is the heading; data rows are shaded in turn and
 * one can be selected. getSelectedRow gives its index in the data (the heading is row 0), -1
 * when none is selected.
 */
class ShadesGrid extends JPanel
{
	private String[][] data;
	private final int columns;
	private final JTable table;

	ShadesGrid(String[][] data, int columns, int rows, int width, int height)
	{
		super(new BorderLayout());
		this.data = data;
		this.columns = columns;
		table = new JTable(new AbstractTableModel() {
			public int getRowCount()
			{
				int n = 0;
				for (int r = 1; r < ShadesGrid.this.data.length; r++) if (ShadesGrid.this.data[r][1] != null) n = r;
				return n;
			}

			public int getColumnCount()
			{
				return ShadesGrid.this.columns;
			}

			public String getColumnName(int c)
			{
				return ShadesGrid.this.data[0][c] == null ? "" : ShadesGrid.this.data[0][c];
			}

			public Object getValueAt(int r, int c)
			{
				return ShadesGrid.this.data[r + 1][c];
			}
		});
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable t, Object v, boolean sel, boolean focus, int r, int c)
			{
				Component comp = super.getTableCellRendererComponent(t, v, sel, focus, r, c);
				if (!sel) comp.setBackground(r % 2 == 0 ? Color.white : new Color(230, 236, 242));
				return comp;
			}
		});
		JScrollPane sp = new JScrollPane(table);
		sp.setPreferredSize(new Dimension(width, height));
		add(sp, BorderLayout.CENTER);
	}

	/** Shows new data (same shape, heading in row 0); the selection is cleared. */
	void setGridData(String[][] data)
	{
		this.data = data;
		((AbstractTableModel) table.getModel()).fireTableDataChanged();
	}

	int getSelectedRow()
	{
		int r = table.getSelectedRow();
		return r < 0 ? -1 : r + 1;
	}
}
