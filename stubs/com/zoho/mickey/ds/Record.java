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

	List<String> columns() {
		return columns;
	}

	List<Object> values() {
		return values;
	}
}
