// Stand-in for the persistence platform's foreign-key definition (com.adventnet.db.persistence.metadata.ForeignKeyDefinition),
// read from the database's catalogue: the slave table refers to the master table on pairs of columns.
package com.adventnet.db.persistence.metadata;

import java.io.Serializable;
import java.util.List;

public class ForeignKeyDefinition implements Serializable {
	private final String name;
	private final String slaveTableName;
	private final String masterTableName;
	private final List<ForeignKeyColumnDefinition> columns;

	public ForeignKeyDefinition(String name, String slaveTableName, String masterTableName, List<ForeignKeyColumnDefinition> columns) {
		this.name = name;
		this.slaveTableName = slaveTableName;
		this.masterTableName = masterTableName;
		this.columns = columns;
	}

	public String getName() {
		return name;
	}

	public String getSlaveTableName() {
		return slaveTableName;
	}

	public String getMasterTableName() {
		return masterTableName;
	}

	public List<ForeignKeyColumnDefinition> getForeignKeyColumns() {
		return columns;
	}
}
