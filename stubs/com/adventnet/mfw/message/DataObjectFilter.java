// Stand-in for the module framework's data-change filter (com.adventnet.mfw.message.DataObjectFilter):
// a listener subscribed with a filter gets only the data-change messages (the persistence layer's
// OperationInfo) that touch one of the listed tables and, where an operation type is set, are of that
// operation.
package com.adventnet.mfw.message;

import com.adventnet.persistence.OperationInfo;

import java.util.List;

public class DataObjectFilter {
	private List tableList;
	private int operationType = -1;

	public void setTableList(List tableList) {
		this.tableList = tableList;
	}

	public void setOperationType(int operationType) {
		this.operationType = operationType;
	}

	/** True when the message is a data change this filter lets through. */
	boolean accept(Object message) {
		if (!(message instanceof OperationInfo)) {
			return false;
		}
		OperationInfo info = (OperationInfo) message;
		if (operationType != -1 && info.getOperation() != operationType) {
			return false;
		}
		if (tableList == null) {
			return true;
		}
		for (Object table : info.getTableNames()) {
			for (Object wanted : tableList) {
				if (String.valueOf(wanted).equalsIgnoreCase(String.valueOf(table))) {
					return true;
				}
			}
		}
		return false;
	}
}
