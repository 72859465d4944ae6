// Stand-in for the task engine's run context (com.adventnet.taskengine.TaskContext): what one run of a
// task gets: its schedule, its task-input row, the object the scheduling code attached, and the audit
// information the task leaves for the engine. The audit of a run is a Schedule_Audit row (SCHEDULE_ID,
// INSTANCE_ID, SCHEDULE_START_TIME, SCHEDULE_FINISH_TIME, AUDIT_STATUS); the rows a task leaves with
// setAuditInfo are stored with its AUDIT_ID at once, so that the task can update them while it runs.
package com.adventnet.taskengine;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.UniqueValueHolder;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TaskContext {
	private static final Logger LOGGER = Logger.getLogger(TaskContext.class.getName());
	private final long scheduleID;
	private final Row taskInputRow;
	private final Object userObject;
	private final long startTime = System.currentTimeMillis();
	private DataObject auditInfo;
	private Row auditRow;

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

	/** Stores the rows (of tables keyed by AUDIT_ID) with the audit of this run. */
	public void setAuditInfo(DataObject auditInfo) {
		this.auditInfo = auditInfo;
		try {
			Row audit = auditRow();
			for (Object table : auditInfo.getTableNames()) {
				Iterator it = auditInfo.getRows((String) table);
				while (it.hasNext()) {
					((Row) it.next()).set("AUDIT_ID", audit.get("AUDIT_ID"));
				}
			}
			DataAccess.add(auditInfo);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "The audit of schedule " + scheduleID + " could not be stored", e);
		}
	}

	/** The Schedule_Audit row of this run, stored on first use. */
	private Row auditRow() throws Exception {
		if (auditRow == null) {
			Row audit = new Row("Schedule_Audit");
			audit.set("SCHEDULE_ID", Long.valueOf(scheduleID));
			Object instance = taskInputRow == null ? null : taskInputRow.get("INSTANCE_ID");
			audit.set("INSTANCE_ID", instance instanceof UniqueValueHolder ? ((UniqueValueHolder) instance).getValue() : instance);
			audit.set("SCHEDULE_START_TIME", new Timestamp(startTime));
			audit.set("AUDIT_STATUS", "RUNNING");
			DataObject d = DataAccess.constructDataObject();
			d.addRow(audit);
			DataAccess.add(d);
			auditRow = audit;
		}
		return auditRow;
	}

	/** Called by the engine after the run: finishes its audit, which is made where the scheduled task is audited. */
	void finishAudit(String status, boolean audited) {
		if (auditRow == null && !audited) {
			return;
		}
		try {
			Row audit = auditRow();
			audit.set("SCHEDULE_FINISH_TIME", new Timestamp(System.currentTimeMillis()));
			audit.set("AUDIT_STATUS", status);
			DataAccess.update(audit);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "The audit of schedule " + scheduleID + " could not be finished", e);
		}
	}
}
