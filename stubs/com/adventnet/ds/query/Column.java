// Stand-in for the persistence platform's column reference (com.adventnet.ds.query.Column): a column of a
// table (or table alias) in a query, optionally wrapped in an aggregate function, with an alias in the result.
package com.adventnet.ds.query;

import java.io.Serializable;
import java.util.Objects;

public class Column implements Serializable, Cloneable {
	private String tableAlias;
	private String columnName;
	private int columnIndex = -1;
	private String columnAlias;
	private int type = java.sql.Types.OTHER;
	/** aggregate function (COUNT, SUM, MIN, MAX, AVG) applied to {@link #base}, or null */
	String function;
	Column base;
	boolean distinct;

	public Column(String tableAlias, String columnName) {
		this(tableAlias, columnName, null);
	}

	public Column(String tableAlias, String columnName, String columnAlias) {
		this.tableAlias = tableAlias;
		this.columnName = columnName;
		this.columnAlias = columnAlias;
	}

	public Column(String tableAlias, int columnIndex) {
		this.tableAlias = tableAlias;
		this.columnIndex = columnIndex;
	}

	protected Column() {
	}

	public static Column getColumn(String tableAlias, String columnName) {
		return new Column(tableAlias, columnName);
	}

	public static Column getColumn(String tableAlias, String columnName, String columnAlias) {
		return new Column(tableAlias, columnName, columnAlias);
	}

	private Column function(String f) {
		Column c = new Column(tableAlias, columnName);
		c.columnIndex = columnIndex;
		c.function = f;
		c.base = this;
		c.columnAlias = columnAlias != null ? columnAlias : columnName;
		return c;
	}

	public Column count() {
		return function("COUNT");
	}

	public Column summation() {
		return function("SUM");
	}

	public Column minimum() {
		return function("MIN");
	}

	public Column maximum() {
		return function("MAX");
	}

	public Column average() {
		return function("AVG");
	}

	public Column distinct() {
		Column c = function(null);
		c.distinct = true;
		return c;
	}

	public String getTableAlias() {
		return tableAlias;
	}

	public String getColumnName() {
		return columnName;
	}

	/** Sets the name once the index given at construction is resolved against the table definition. */
	void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public String getColumnAlias() {
		return columnAlias != null ? columnAlias : columnName;
	}

	public void setColumnAlias(String columnAlias) {
		this.columnAlias = columnAlias;
	}

	/** The definition of this column in its table (the table alias taken as the table name), null if unknown. */
	public com.adventnet.db.persistence.metadata.ColumnDefinition getDefinition() {
		try {
			com.adventnet.db.persistence.metadata.TableDefinition td = com.adventnet.db.persistence.metadata.util.MetaDataUtil
					.getTableDefinitionByName(tableAlias);
			return td == null ? null : td.getColumnDefinitionByName(columnName);
		} catch (com.adventnet.db.persistence.metadata.MetaDataException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFunction() {
		return function;
	}

	public Column getBaseColumn() {
		return base;
	}

	public boolean isDistinct() {
		return distinct;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Column)) {
			return false;
		}
		Column c = (Column) o;
		return eq(tableAlias, c.tableAlias) && eq(columnName, c.columnName) && columnIndex == c.columnIndex
				&& Objects.equals(function, c.function) && distinct == c.distinct && eq(getColumnAlias(), c.getColumnAlias());
	}

	private static boolean eq(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	@Override
	public int hashCode() {
		return Objects.hash(tableAlias == null ? null : tableAlias.toLowerCase(), columnName == null ? null : columnName.toLowerCase(), function);
	}

	@Override
	public String toString() {
		String s = (tableAlias == null ? "" : tableAlias + ".") + (columnName != null ? columnName : String.valueOf(columnIndex));
		return function != null ? function + "(" + s + ")" : s;
	}
}
