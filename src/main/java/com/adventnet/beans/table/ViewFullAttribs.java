/*
 * Pops up an undecorated window at a given point that lists a Properties object as a two-column
 * Property/Value SortTable, one row per property name. A click on the table body or its header
 * hides and disposes the window. The Container argument is never read.
 */
package com.adventnet.beans.table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.table.DefaultTableModel;

public class ViewFullAttribs extends JWindow
{

	/**
	 * Static nested listener holding its window; unlike an anonymous inner class, it carries no
	 * hidden outer reference.
	 */
	static class Listener extends MouseAdapter
	{
		private  final ViewFullAttribs owner;
		Listener( ViewFullAttribs vfa)
		{
			this.owner = vfa;
		}
		public void mouseClicked(MouseEvent mec)
		{
			owner.setVisible(false);
			owner.dispose();
		}
	}


/**
 *Empty Constructor
 */
	public ViewFullAttribs()
    {
    }

/**
 * Constructs ViewFullAttribs
 * @param tSelected not used
 * @param pointToShow Point where view has to pop up
 * @param prop the properties to be listed
 */
	public ViewFullAttribs(Container tSelected,Point pointToShow,Properties prop)
    {
		getContentPane().setLayout(new BorderLayout());

		SortTable vTable = new SortTable();
        DefaultTableModel vModel = new SortTableModel();
        vTable.setModel(vModel);
        JScrollPane vScroll = new JScrollPane(vTable);
        getContentPane().add(vScroll,"Center");
        vTable.setRowHeight(21);
        vTable.setBackground(Color.darkGray);
        vTable.setForeground(Color.white);
        vScroll.getViewport().setBackground(Color.darkGray);
        vTable.getTableHeader().setBackground(Color.white);
        // A header click also reaches the SortHeaderListener that SortTable adds, so the rows may
        // be sorted as the window closes.
        vTable.getTableHeader().addMouseListener(new Listener(this));
        vModel.setColumnIdentifiers(new String[] {"Property","Value"});
        vTable.addMouseListener(new Listener(this));
        // The same array is reused for every row; addRow copies its contents into a new row
        // vector, so later writes do not change rows already added.
        String str[] = new String[2];
        Enumeration enume = prop.propertyNames();
        while(enume.hasMoreElements())
        {
            str[0] = (String)enume.nextElement();
            str[1] = prop.getProperty(str[0]);
            vModel.addRow(str);
        }
        // The width is fixed at 250 and the height is 20 pixels per property, so 5 properties give
        // 250x100 and an empty Properties gives a height of 0.
        setSize(250,prop.size()*20);
        setLocation((int)pointToShow.getX(),(int)pointToShow.getY());
        setVisible(true);
	}
}
