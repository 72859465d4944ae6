package com.adventnet.beans.table;

import javax.swing.table.TableModel;

/**
 *  Creates a table with sort capabilities
*/

public class SortTable extends PrintTable {
	private SortHeaderListener sLis;
	private SortTableHeader hRen;

/**
 * Default Constructor.
 */
	public SortTable(){
		init();
	}
/**
 * Constructs a table with the rows and column initialised to the data.
 * @param row : rows to be initialised
 * @param col : columns to be initialised
 */
	public SortTable(Object row[][],String col[]){
		super(row,col);
		init();
		}
/**
 * Returns the model being used.
 */
	public TableModel getModel(){
		return super.getModel();
	}
/**
 * Initialises the SortTable
 */

	void init(){
		//initializes the components
		sLis = new SortHeaderListener();
		// The same renderer is set on every column by setModel, and the listener puts it back on a
		// column when another column is sorted.
		hRen = new SortTableHeader();
		//to set default renderer for the header.
		sLis.setDefaultHeaderCellRenderer(hRen);
		getTableHeader().setReorderingAllowed(false);
		//to add Mouse listener that will decide what to do when the column header is clicked
		getTableHeader().addMouseListener(sLis);
		setRowHeight(20);
		}
/**
 * Resets the state of the header. 
 */
	public void reset(){
		//to reset the state of the header
		sLis.reset(this);
		}
/**
 * Sets the model for this table.
 * @param mod How the data is persisted internally. 
 */
	public void setModel(TableModel mod){
		super.setModel(mod);
		int t = getColumnCount();
		for(int i =0;i<t;i++){
			// Every column of the new model gets the plain header. This replaces the arrow
			// renderer on a column that was sorted before.
			getColumnModel().getColumn(i).setHeaderRenderer(hRen);
		}
	}

}
