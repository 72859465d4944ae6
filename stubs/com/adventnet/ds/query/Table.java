// Stand-in for the persistence platform's table reference (com.adventnet.ds.query.Table): a table name and its alias in a query.
package com.adventnet.ds.query;

import java.io.Serializable;
import java.util.Objects;

public class Table implements Serializable, Cloneable {
	private final String tableName;
	private final String tableAlias;

	public Table(String tableName) {
		this(tableName, tableName);
	}

	public Table(String tableName, String tableAlias) {
		this.tableName = tableName;
		this.tableAlias = tableAlias == null ? tableName : tableAlias;
	}

	public static Table getTable(String tableName) {
		return new Table(tableName);
	}

	public String getTableName() {
		return tableName;
	}

	public String getTableAlias() {
		return tableAlias;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Table)) {
			return false;
		}
		Table t = (Table) o;
		return tableName.equalsIgnoreCase(t.tableName) && tableAlias.equalsIgnoreCase(t.tableAlias);
	}

	@Override
	public int hashCode() {
		return Objects.hash(tableName.toLowerCase(), tableAlias.toLowerCase());
	}

	@Override
	public String toString() {
		return tableName.equals(tableAlias) ? tableName : tableName + " " + tableAlias;
	}
}
