// Stand-in for the persistence platform's table change (com.adventnet.ds.query.AlterOperation): one operation of an
// AlterTableQuery on a table, with the object it changes (a ColumnDefinition for a column operation).
package com.adventnet.ds.query;

import java.io.Serializable;

public class AlterOperation implements Serializable {
	private final String tableName;
	private final int operationType;
	private final Object alterObject;

	public AlterOperation(String tableName, int operationType, Object alterObject) {
		this.tableName = tableName;
		this.operationType = operationType;
		this.alterObject = alterObject;
	}

	public String getTableName() {
		return tableName;
	}

	/** AlterTableQuery.ADD_COLUMN or AlterTableQuery.MODIFY_COLUMN. */
	public int getOperationType() {
		return operationType;
	}

	public Object getAlterObject() {
		return alterObject;
	}

	@Override
	public String toString() {
		return tableName + " op " + operationType + " " + alterObject;
	}
}
