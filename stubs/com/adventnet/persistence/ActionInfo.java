// Stand-in for the persistence platform's record of a pending write of a DataObject (com.adventnet.persistence.ActionInfo).
package com.adventnet.persistence;

public class ActionInfo {
	public static final int INSERT = 1;
	public static final int UPDATE = 2;
	public static final int DELETE = 3;

	private final int operation;
	private final Row value;

	public ActionInfo(int operation, Row value) {
		this.operation = operation;
		this.value = value;
	}

	/** INSERT, UPDATE or DELETE. */
	public int getOperation() {
		return operation;
	}

	/** The criteria of a write by condition; writes of rows have none. */
	public com.adventnet.ds.query.Criteria getCondition() {
		return null;
	}

	/** Why the write was made: -1, a write asked for directly. */
	public int getCause() {
		return -1;
	}

	/** The row written. */
	public Row getValue() {
		return value;
	}

	@Override
	public String toString() {
		return (operation == INSERT ? "INSERT " : operation == UPDATE ? "UPDATE " : "DELETE ") + value;
	}
}
