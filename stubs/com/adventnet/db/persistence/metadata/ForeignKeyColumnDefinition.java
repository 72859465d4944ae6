// Stand-in for the persistence platform's foreign-key column pair (com.adventnet.db.persistence.metadata.ForeignKeyColumnDefinition).
package com.adventnet.db.persistence.metadata;

import java.io.Serializable;

public class ForeignKeyColumnDefinition implements Serializable {
	private final ColumnDefinition localColumn;
	private final ColumnDefinition referencedColumn;

	public ForeignKeyColumnDefinition(ColumnDefinition localColumn, ColumnDefinition referencedColumn) {
		this.localColumn = localColumn;
		this.referencedColumn = referencedColumn;
	}

	/** The column of the referring (slave) table. */
	public ColumnDefinition getLocalColumnDefinition() {
		return localColumn;
	}

	/** The column of the referenced (master) table. */
	public ColumnDefinition getReferencedColumnDefinition() {
		return referencedColumn;
	}
}
