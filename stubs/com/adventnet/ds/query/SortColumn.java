// Stand-in for the persistence platform's sort order entry (com.adventnet.ds.query.SortColumn).
package com.adventnet.ds.query;

import java.io.Serializable;

public class SortColumn implements Serializable, Cloneable {
	private final Column column;
	private final boolean ascending;
	private final boolean caseSensitive;

	public SortColumn(Column column, boolean ascending) {
		this(column, ascending, true);
	}

	public SortColumn(Column column, boolean ascending, boolean caseSensitive) {
		this.column = column;
		this.ascending = ascending;
		this.caseSensitive = caseSensitive;
	}

	public SortColumn(String tableAlias, String columnName, boolean ascending) {
		this(new Column(tableAlias, columnName), ascending);
	}

	public Column getColumn() {
		return column;
	}

	public String getTableAlias() {
		return column.getTableAlias();
	}

	public String getColumnName() {
		return column.getColumnName();
	}

	public boolean isAscending() {
		return ascending;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SortColumn && ((SortColumn) o).column.equals(column) && ((SortColumn) o).ascending == ascending;
	}

	@Override
	public int hashCode() {
		return column.hashCode() * 2 + (ascending ? 1 : 0);
	}

	@Override
	public String toString() {
		return column + (ascending ? " ASC" : " DESC");
	}
}
