/*
 * Drives SortTable on the four-row table built by table(), through its header listener, its export
 * and its scroll pane's corner button. click sends a synthetic click at a given x to each
 * SortHeaderListener, and column reads a column in view order.
 */
package com.adventnet.beans.table;

import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import javax.swing.table.JTableHeader;
import org.junit.Test;

public class SortTableTest {

	private static SortTable table() {
		SortTable t = new SortTable();
		Vector<Vector<Object>> rows = new Vector<>();
		// The row with a null name and the count x checks that sorting copes with a null cell and
		// a non-numeric one.
		for (Object[] r : new Object[][] {{"b", "10"}, {"a", "9"}, {null, "x"}, {"c", "100"}}) rows.add(new Vector<>(Arrays.asList(r)));
		t.setModel(new SortTableModel(rows, new Vector<>(List.of("name", "count"))));
		// Sizes the table and its header so a click's x maps to a column: with the 200 pixels
		// split between two columns, x 10 falls in column 0 and x 150 in column 1.
		t.setSize(200, 100);
		t.doLayout();
		t.getTableHeader().setSize(200, 20);
		return t;
	}

	private static void click(SortTable t, int x) {
		JTableHeader h = t.getTableHeader();
		for (java.awt.event.MouseListener l : h.getMouseListeners()) {
			if (l instanceof SortHeaderListener) {
				l.mouseClicked(new MouseEvent(h, MouseEvent.MOUSE_CLICKED, 0, 0, x, 5, 1, false));
			}
		}
	}

	private static List<Object> column(SortTable t, int c) {
		List<Object> l = new ArrayList<>();
		for (int r = 0; r < t.getRowCount(); r++) l.add(t.getValueAt(r, c));
		return l;
	}

	@Test
	public void headerClickSortsAndASecondClickReverses() {
		SortTable t = table();
		click(t, 10);
		// Null sorts first ascending, and the second click on the same header puts it last.
		assertEquals(java.util.Arrays.asList(null, "a", "b", "c"), column(t, 0));
		click(t, 10);
		assertEquals(java.util.Arrays.asList("c", "b", "a", null), column(t, 0));
		click(t, 150);
		// Counts compare as numbers, so 9 comes before 10 and 100, whereas as text 100 would come
		// before 9. Only the first three are checked, since the place of x is not asserted.
		assertEquals(List.of("9", "10", "100"), column(t, 1).subList(0, 3));
	}

	@Test
	public void exportWritesTheModelTabSeparated() throws Exception {
		File f = File.createTempFile("table", ".tsv");
		new ExportTable().export(f.getPath(), table());
		// Every cell, headers included, is followed by a tab, and the null name is written as a
		// single space.
		assertEquals(List.of("name\tcount\t", "b\t10\t", "a\t9\t", " \tx\t", "c\t100\t"), Files.readAllLines(f.toPath()));
	}

	@Test
	public void expandButtonWidensColumnsToTheirWidestCell() {
		SortTable t = table();
		// Column 0 is shrunk first, so the asserted width shows the button widened it to the
		// header text's width plus 10.
		t.getColumnModel().getColumn(0).setPreferredWidth(1);
		TableScrollPane pane = new TableScrollPane();
		pane.setViewportView(t);
		javax.swing.JPanel corner = (javax.swing.JPanel) pane.getCorner(javax.swing.JScrollPane.LOWER_RIGHT_CORNER);
		((javax.swing.JButton) corner.getComponent(0)).doClick();
		assertEquals(t.getFontMetrics(t.getFont()).stringWidth("name") + 10, t.getColumnModel().getColumn(0).getPreferredWidth());
	}
}
