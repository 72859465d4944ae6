// Stand-in for the persistence platform's table definition (com.adventnet.db.persistence.metadata.TableDefinition):
// columns in their order, their types and the primary key, as the database's catalogue holds them.
package com.adventnet.db.persistence.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TableDefinition implements Serializable {
	private final String tableName;
	private final List<ColumnDefinition> columns;
	private final PrimaryKeyDefinition primaryKey;
	private final List<ForeignKeyDefinition> foreignKeys = new ArrayList<>();

	public TableDefinition(String tableName, List<ColumnDefinition> columns, PrimaryKeyDefinition primaryKey) {
		this.tableName = tableName;
		this.columns = columns;
		this.primaryKey = primaryKey;
	}

	public String getTableName() {
		return tableName;
	}

	public List<String> getColumnNames() {
		List<String> names = new ArrayList<>();
		for (ColumnDefinition c : columns) {
			names.add(c.getColumnName());
		}
		return names;
	}

	public List<ColumnDefinition> getColumnList() {
		return columns;
	}

	/** The definition of a column, its name matched without regard to case; null if the table has no such column. */
	public ColumnDefinition getColumnDefinitionByName(String columnName) {
		for (ColumnDefinition c : columns) {
			if (c.getColumnName().equalsIgnoreCase(columnName)) {
				return c;
			}
		}
		return null;
	}

	/** The type name of a column (see ColumnDefinition.getDataType), null if the table has no such column. */
	public String getColumnType(String columnName) {
		ColumnDefinition c = getColumnDefinitionByName(columnName);
		return c == null ? null : c.getDataType();
	}

	/** The foreign keys by which this table refers to others. */
	public List<ForeignKeyDefinition> getForeignKeyList() {
		return foreignKeys;
	}

	public PrimaryKeyDefinition getPrimaryKey() {
		return primaryKey;
	}
}
