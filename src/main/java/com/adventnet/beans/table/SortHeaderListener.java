package com.adventnet.beans.table;

import com.adventnet.beans.utilbeans.SortInterface;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Mouse listener for a table header. A click on a column header sorts the
 * table model, if it implements SortInterface, on that column; a second click
 * on the same column reverses the sort order.
 */
public class SortHeaderListener extends MouseAdapter
{
	/**
	 * GIF data for the up arrow icon.
	 */
	static final byte[] _UpBytes = {
		  71, 73, 70, 56, 57,  97,  10,  (byte) 0,  5,  (byte) 0,  (byte) 128, 
		  (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 255, (byte) 255, 
		  (byte) 255, 33, (byte) 249, 4,  1,  (byte) 0, (byte) 0, 1, 
		  (byte) 0, 44,  (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 10,  (byte) 0, 
		  5,  (byte) 0, 	
		(byte) 64,  2,  12,  (byte) 140,  3, (byte) 112,  (byte) 152,  (byte) 237,  (byte) 230,  (byte) 210,  98,  (byte) 242,  (byte) 196, 22,  10,  
		(byte) 0, 59, (byte) 0 };
	/**
	 * GIF data for the down arrow icon.
	 */
    static final byte[] _DownBytes = {
		  71, 73, 70, 56, 57,  97,  10,  (byte) 0,  5,  (byte) 0,  (byte) 128, 
		  (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 255, (byte) 255, 
		  (byte) 255, 33, (byte) 249, 4,  1,  (byte) 0, (byte) 0, 1, 
		  (byte) 0, 44,  (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 10,  (byte) 0, 
		  5,  (byte) 0, 	
		  (byte) 64,  2,  11,  (byte) 132,  (byte) 143,  (byte) 161,  97,  (byte) 187,  (byte) 216,  20,  60,  46,  (byte) 169,  2,  
		  (byte) 0, 59 };
    /**
     * Both icons are built once and shared by every listener. isAscending depends on comparing
     * against these exact instances.
     */
    static ImageIcon _UpImage = new ImageIcon(_UpBytes);
    static ImageIcon _DownImage = new ImageIcon(_DownBytes);
	SortedHeader _sortedHeader;
	TableCellRenderer defaultRen;

	/**
	 * Null until the first sort. The sorted column is found again by name, so columns with the
	 * same name count as one.
	 */
	String _previousHeaderRendererCol=null;
	/**
	 * Method to get the down arrow icon, shown for an ascending sort.
	 */
	public static final ImageIcon getDownImage()
	{ return _DownImage; }

	/**
	 * Method to get the up arrow icon, shown for a descending sort.
	 */
	public static final ImageIcon getUpImage()
	{ return _UpImage; }

	/**
	 * Sorts the table on the clicked column and keeps the selected row selected.
	 */
	public void mouseClicked(MouseEvent evt)
	{
		JTable tab = ((JTableHeader)evt.getSource()).getTable();
		// Clicks do nothing unless the model can sort itself, and also when it has no rows.
		if( !(tab.getModel() instanceof SortInterface) )
			return;
		TableModel tm=tab.getModel();
		if(tm.getRowCount()==0) return;
		TableColumnModel tcm = tab.getColumnModel();
		int viewInd = tcm.getColumnIndexAtX(evt.getX());
		int modelInd = tab.convertColumnIndexToModel(viewInd);
		// -1 means the click was not over any column.
		if(modelInd==-1) return;
		// A running edit is committed first so the edited value takes part in the sort.
		if(tab.isEditing())
			tab.getCellEditor().stopCellEditing();
		// no sorting while a column is being resized
		if(((JComponent) evt.getSource()).getCursor() != Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR) )
		{
			String newColumnName = tab.getModel().getColumnName(modelInd);
			tab.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// A second click on the same column only flips the direction. The sorted renderer
			// stays on that column.
			if( _previousHeaderRendererCol != null && newColumnName.equals(_previousHeaderRendererCol) )
			{
				tcm.getColumn(viewInd).setHeaderRenderer(_sortedHeader);
				_sortedHeader.setAscending( ! _sortedHeader.isAscending());
			}
			else
			{
				// For a new column, the old column gets the default renderer back and this one
				// gets the shared sorted renderer. The sort starts ascending.
				reset( tab );
				// set new column header render to _sortedHeader.
				if(_sortedHeader==null)
					_sortedHeader = new SortedHeader();
				tcm.getColumn(viewInd).setHeaderRenderer(_sortedHeader);
				_sortedHeader.setAscending(true);
				_previousHeaderRendererCol = newColumnName;
			}
			// The selection is remembered by the object in view column 0, read before the model
			// reorders its rows.
			int selRow = tab.getSelectedRow();
			Object val = null;
			if(selRow != -1)
				val = tab.getValueAt(selRow,0);
			((SortInterface) tm).sort(modelInd,_sortedHeader.isAscending());
			if(selRow != -1 && val != null)
			{
				for (int i=0;i<tab.getRowCount() ; i++)
				{
					// Matching is by reference, not equals. If nothing matches, the old row index
					// is selected again.
					if( tab.getValueAt(i,0) == val )
						selRow = i;
				}
				tab.getSelectionModel().clearSelection();
				tab.getSelectionModel().setSelectionInterval(selRow,selRow);
			}

			Rectangle currentSelectedRowRect=null;
			if(selRow!=-1)
			{
				// Scrolls the reselected row into view while keeping the leftmost visible column
				// in place.
				int startCol = tab.columnAtPoint(tab.getVisibleRect().getLocation());
				currentSelectedRowRect = tab.getCellRect(selRow,startCol,false);
				if(currentSelectedRowRect!=null) tab.scrollRectToVisible(currentSelectedRowRect);
			}
			tab.getTableHeader().resizeAndRepaint();
			tab.repaint(tab.getVisibleRect());
			// Restores the cursor that was set to WAIT before sorting.
			tab.setCursor(Cursor.getDefaultCursor());
		}
	}
	/**
	 * Method to set the default state for the currently sorted column header.
	 */
	public void reset(JTable tab)
	{
		try{
			// getColumn throws IllegalArgumentException when no column has this identifier, for
			// example before the first sort when the name is null. That case is ignored.
			TableColumn tColumn = tab.getColumn(_previousHeaderRendererCol);
			if(tColumn != null)
			{
				// A null defaultRen hands the column back to the header's own default renderer.
				tColumn.setHeaderRenderer(defaultRen);
				tab.getTableHeader().resizeAndRepaint();
			}
		}
		catch(IllegalArgumentException ex)
		{
		}
	}

	/**
	 * Method to set the default table cell renderer.
	 */
	public void setDefaultHeaderCellRenderer( TableCellRenderer ren )
	{
		defaultRen=ren;
	}
	/**
	 * One label is shared by every column using this renderer. Its icon also holds the current
	 * sort direction.
	 */
	class SortedHeader implements TableCellRenderer
	{
		JLabel sortedColHeader;

	public SortedHeader()
	{
		sortedColHeader = new JLabel(_DownImage);
		sortedColHeader.setForeground(Color.black);
		sortedColHeader.setHorizontalTextPosition(SwingConstants.LEFT);
		sortedColHeader.setBorder(BorderFactory.createEtchedBorder());
		sortedColHeader.setToolTipText("Click to Sort Column");
	}
	public Component getTableCellRendererComponent( JTable tab,
				Object value, boolean isSelected, boolean hasFocus, int row, int col)
	{
		// Expects a non-null header value.
		sortedColHeader.setText(value.toString());
		sortedColHeader.setFont(tab.getFont());
		return sortedColHeader;
	}

	public boolean isAscending()
	{
		// The down icon means ascending and the up icon means descending.
		return(  sortedColHeader.getIcon() == _DownImage );
	}
	public void setAscending(boolean ascend)
	{
		sortedColHeader.setIcon( ascend ? _DownImage : _UpImage );
	}
  }
}
