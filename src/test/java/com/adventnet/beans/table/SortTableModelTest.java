/*
 * Checks that the SortTableModel constructors taking Object arrays use the given names as column
 * names.
 */
package com.adventnet.beans.table;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SortTableModelTest {

	@Test
	public void theArrayConstructorsTakeTheNamesAsColumnNames() {
		// The int argument is the row count: two names and 3 give two columns and three rows.
		SortTableModel empty = new SortTableModel(new Object[] {"name", "count"}, 3);
		assertEquals(2, empty.getColumnCount());
		assertEquals("count", empty.getColumnName(1));
		assertEquals(3, empty.getRowCount());
		SortTableModel filled = new SortTableModel(new Object[][] {{"a", 1}}, new Object[] {"name", "count"});
		assertEquals("name", filled.getColumnName(0));
		assertEquals(1, filled.getValueAt(0, 1));
	}
}
