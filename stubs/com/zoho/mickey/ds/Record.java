// Stand-in for the server platform's plain record (com.zoho.mickey.ds.Record): column names with their
// values, not tied to a table until it is written.
package com.zoho.mickey.ds;

import java.util.ArrayList;
import java.util.List;

public final class Record {
	private final List<String> columns;
	private final List<Object> values;

	private Record(List<String> columns, List<Object> values) {
		if (columns.size() != values.size()) {
			throw new IllegalArgumentException(columns.size() + " columns but " + values.size() + " values");
		}
		this.columns = new ArrayList<>(columns);
		this.values = new ArrayList<>(values);
	}

	public static Record from(List<String> columns, List<Object> values) {
		return new Record(columns, values);
	}

	/** The value of that column (names compared ignoring case) as text; null when it has none. */
	public String getString(String column) {
		Object v = value(column);
		return v == null ? null : v.toString();
	}

	/** The value of that column as a number; null when it has none. */
	public Long getLong(String column) {
		Object v = value(column);
		if (v == null) {
			return null;
		}
		return v instanceof Number ? Long.valueOf(((Number) v).longValue()) : Long.valueOf(v.toString().trim());
	}

	private Object value(String column) {
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i).equalsIgnoreCase(column)) {
				return values.get(i);
			}
		}
		throw new IllegalArgumentException("no column " + column);
	}

	List<String> columns() {
		return columns;
	}

	List<Object> values() {
		return values;
	}
}
