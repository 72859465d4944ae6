// Stand-in for the task engine's run context (com.adventnet.taskengine.TaskContext): what one run of a
// task gets: its schedule, its task-input row, the object the scheduling code attached, and the audit
// information the task leaves for the engine.
package com.adventnet.taskengine;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

public class TaskContext {
	private final long scheduleID;
	private final Row taskInputRow;
	private final Object userObject;
	private DataObject auditInfo;

	public TaskContext(long scheduleID, Row taskInputRow, Object userObject) {
		this.scheduleID = scheduleID;
		this.taskInputRow = taskInputRow;
		this.userObject = userObject;
	}

	public long getScheduleID() {
		return scheduleID;
	}

	public Row getTaskInputRow() {
		return taskInputRow;
	}

	public Object getUserObject() {
		return userObject;
	}

	public void setAuditInfo(DataObject auditInfo) {
		this.auditInfo = auditInfo;
	}
}
