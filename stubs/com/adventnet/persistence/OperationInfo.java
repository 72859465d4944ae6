// Stand-in for the persistence platform's change notice (com.adventnet.persistence.OperationInfo): after a write,
// DataAccess publishes one on the "DataModelTopic" topic per kind of change, with the rows written.
package com.adventnet.persistence;

import java.util.List;

public class OperationInfo {
	private final int operation;
	private final DataObject dataObject;
	private final List<String> tableNames;
	private final List<String> bulkTableNames;
	private final java.util.Properties messageProperties;

	public OperationInfo(int operation, DataObject dataObject, List<String> tableNames, List<String> bulkTableNames,
			java.util.Properties messageProperties) {
		this.messageProperties = messageProperties;
		this.operation = operation;
		this.dataObject = dataObject;
		this.tableNames = tableNames;
		this.bulkTableNames = bulkTableNames;
	}

	/** ActionInfo.INSERT, UPDATE or DELETE. */
	public int getOperation() {
		return operation;
	}

	/** The rows written (empty for a write by UpdateQuery/DeleteQuery/criteria). */
	public DataObject getDataObject() {
		return dataObject;
	}

	/** The tables whose rows were written. */
	public List<String> getTableNames() {
		return tableNames;
	}

	/** The tables written by condition (UpdateQuery, DeleteQuery, delete by criteria), whose rows are not listed. */
	public List<String> getBulkTableNames() {
		return bulkTableNames;
	}

	/** The properties the writer added (com.adventnet.persistence.internal.Operation.addMessageProperty). */
	public java.util.Properties getMessageProperties() {
		return messageProperties;
	}

	@Override
	public String toString() {
		return "OperationInfo " + operation + " " + tableNames + " bulk " + bulkTableNames;
	}
}
