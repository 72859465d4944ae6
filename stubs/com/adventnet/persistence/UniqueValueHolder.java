// Stand-in for the persistence platform's place-holder of a generated key: the value of a column that the database
// generates (identity / serial), read from a row not yet written. A child row that takes it gets the real value when
// the parent row is written (earlier in the same DataObject).
package com.adventnet.persistence;

import java.io.Serializable;

public final class UniqueValueHolder implements Serializable {
	private final String tableName;
	private final String columnName;
	private Object value;

	UniqueValueHolder(String tableName, String columnName) {
		this.tableName = tableName;
		this.columnName = columnName;
	}

	public Object getValue() {
		return value;
	}

	void setValue(Object value) {
		this.value = value;
	}

	/** A fresh place-holder of the same column, for a copy of a row not yet written. */
	UniqueValueHolder copy() {
		return new UniqueValueHolder(tableName, columnName);
	}

	boolean isFor(String table, String column) {
		return tableName.equalsIgnoreCase(table) && columnName.equalsIgnoreCase(column);
	}

	@Override
	public String toString() {
		return value != null ? value.toString() : "UVH@" + tableName + "." + columnName + "#" + Integer.toHexString(System.identityHashCode(this));
	}
}
