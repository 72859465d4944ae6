// Stand-in for the persistence platform's primary-key definition (com.adventnet.db.persistence.metadata.PrimaryKeyDefinition).
package com.adventnet.db.persistence.metadata;

import java.io.Serializable;
import java.util.List;

/**
 * Holds a table's primary-key column names as given.
 */
public class PrimaryKeyDefinition implements Serializable {
	private final List<String> columnList;

	public PrimaryKeyDefinition(List<String> columnList) {
		this.columnList = columnList;
	}

	public List<String> getColumnList() {
		return columnList;
	}
}
