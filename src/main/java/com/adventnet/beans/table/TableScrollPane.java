package com.adventnet.beans.table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/** 
 * Creates a ScrollPane for the table that has a button to expand
 * all of the columns in the table. To get the feature of expanding the 
 * columns to fit the widest cell, you need to initialize the TableScrollPane
 * with your table as follows
 * <pre>
 *    table = new JTable();
 *    table.setModel(datamodel);
 *	  TableScrollPane pane = new TableScrollPane();
 *    pane.setViewportView(table);
 *    pane.setTableToExpand(table);
 * </pre>
 */
public class TableScrollPane extends JScrollPane implements ActionListener
{
/**
 * Button to Expand the Columns
 */
private JButton expandBtn;

private JTable parentTable;  
 ImageIcon expImg ;
public TableScrollPane()
{
	super();
 	Container corner = new JPanel(new BorderLayout());
	// expand.jpg is loaded from the classpath, relative to this class's package.
	expImg = new ImageIcon(getClass().getResource("expand.jpg"));
	expandBtn = new JButton(expImg);
	expandBtn.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
	expandBtn.setToolTipText("Click to Expand Columns");
	expandBtn.setMargin(new Insets(2,2,2,2));
	expandBtn.addActionListener(this);
 	corner.add(expandBtn,"Center");
	setCorner(LOWER_RIGHT_CORNER,corner);
	// Both scrollbars are always shown because the lower right corner, which holds the expand
	// button, appears only when both are visible.
	setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
}
/**
 * The method called when the Expand button is clicked.
 * This method expands the columns to match the width of the 
 * largest cell in a particular column.
 */
public void actionPerformed(ActionEvent ae)
{
    // If no table was set, the first JTable inside the first child, the viewport, is found and
    // kept for later clicks.
    if(parentTable == null)
    {
        Container vp = (Container)getComponents()[0];
        Component comps[] = vp.getComponents();
        for(int i =0;i<comps.length;i++)
        {
            if(comps[i] instanceof JTable)
            {
                parentTable = (JTable)comps[i];
                break;
            }
        }
    }
    if(parentTable != null)
    {
		TableColumnModel tcm = parentTable.getColumnModel();
        int columns = parentTable.getColumnCount();
        for(int i=0;i<columns;i++)
        {
        	int modelInd = parentTable.convertColumnIndexToModel(i);
        	// The loop stops at the first column with no model index. Later columns are then left
        	// as they are, and the revalidate is skipped.
        	if(modelInd==-1) return;
        	colWidthToWidest(i,parentTable);
        }
        // Revalidating lays the table out again with the new preferred widths.
        parentTable.revalidate();
        parentTable.getTableHeader().resizeAndRepaint();
        parentTable.repaint(parentTable.getVisibleRect());
    }
}


/**
 * Finds the width needed to show the column name and the widest cell of the
 * column, and raises the preferred width of the column to it if it is smaller.
 * @param viewCol the view index of the column
 * @param tab the table
 * @return the computed width
 */
public int colWidthToWidest(int viewCol,JTable tab)
{
    TableColumnModel tcm = tab.getColumnModel();
	int returnWid = 0;
    FontMetrics fm = tab.getFontMetrics(tab.getFont());
    TableModel tm = tab.getModel();

    // Cells are read from the model column behind the view column, so reordered columns are
    // measured correctly.
    int modelCol=tab.convertColumnIndexToModel(viewCol);
    String colName = tm.getColumnName(modelCol);
    int wid = 0;
    if(colName!=null) wid = fm.stringWidth(colName);

    for(int i=0;i<tm.getRowCount();i++)
    {
        Object obj = tm.getValueAt(i,modelCol);
        // Null cells add no width.
        if(obj != null)
        {
            int newWid = fm.stringWidth(obj.toString());
            if(newWid >wid)
                wid = newWid;
        }
    }
	// Adds 10 pixels of padding, so text 84 pixels wide gives 94.
	wid = wid + 10;

	// Columns are only ever widened. A column already wider keeps its width, but the computed
	// width is still returned.
	if(tcm.getColumn(viewCol).getPreferredWidth() < wid)
 		tcm.getColumn(viewCol).setPreferredWidth(wid);
	returnWid = wid;	 
	return returnWid;
}
/**
 * Sets the table for which the columns can be expanded
 */
public void setTableToExpand(JTable tab)
{
    parentTable = tab;
}
}
