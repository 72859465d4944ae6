// Stand-in for the task engine (com.adventnet.taskengine.Scheduler), held in this process: a schedule has
// a name, an id and a period (its "Schedule" and "Periodic" rows: SCHEDULE_NAME, TIME_PERIOD,
// UNIT_OF_TIME); a work flow scheduled on it is a Task class whose task input (the first row of the
// task-input DataObject) gets an instance id; while the task input and its schedule are enabled
// (admin status 3; 4 is disabled) the task runs each period with a TaskContext of that row.
package com.adventnet.taskengine;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Scheduler {
	private static final Logger LOGGER = Logger.getLogger(Scheduler.class.getName());
	public static final int ENABLED = 3;
	public static final int DISABLED = 4;

	private final AtomicLong ids = new AtomicLong();
	private final Map<String, Schedule> schedules = new ConcurrentHashMap<>();
	private final Map<Long, TaskInput> taskInputs = new ConcurrentHashMap<>();
	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, r -> {
		Thread t = new Thread(r, "TaskEngine");
		t.setDaemon(true);
		return t;
	});

	private static final class Schedule {
		long id;
		String name;
		long periodMillis;
		int adminStatus = ENABLED;
	}

	private static final class TaskInput {
		long instanceId;
		Schedule schedule;
		String workflowName;
		Task task;
		Row row;
		int adminStatus = ENABLED;
		ScheduledFuture<?> future;
	}

	/** Adds the schedule of the Schedule/Periodic rows; its SCHEDULE_ID is set in the returned rows. */
	public DataObject createSchedule(DataObject scheduleDO) throws Exception {
		Row row = scheduleDO.getFirstRow("Schedule");
		Schedule s = new Schedule();
		s.id = ids.incrementAndGet();
		s.name = (String) row.get("SCHEDULE_NAME");
		s.periodMillis = period(scheduleDO);
		row.set("SCHEDULE_ID", Long.valueOf(s.id));
		schedules.put(s.name, s);
		return scheduleDO;
	}

	/** Changes the period of the schedule named in the Schedule row and restarts its task inputs. */
	public void updateSchedule(DataObject scheduleDO) throws Exception {
		Row row = scheduleDO.getFirstRow("Schedule");
		Schedule s = schedule(row);
		if (s == null) {
			throw new DataAccessException("No schedule " + row);
		}
		s.periodMillis = period(scheduleDO);
		for (TaskInput ti : taskInputs.values()) {
			if (ti.schedule == s) {
				arm(ti);
			}
		}
	}

	/** Schedules the work flow (a Task class name) on the schedule; the returned rows carry INSTANCE_ID. */
	public DataObject scheduleWorkFlow(String scheduleName, String workflowName, DataObject taskInput) throws Exception {
		Schedule s = schedules.get(scheduleName);
		if (s == null) {
			throw new DataAccessException("No schedule named " + scheduleName);
		}
		TaskInput ti = new TaskInput();
		ti.instanceId = ids.incrementAndGet();
		ti.schedule = s;
		ti.workflowName = workflowName;
		ti.task = (Task) Class.forName(workflowName).getDeclaredConstructor().newInstance();
		DataObject dobj = taskInput == null ? DataAccess.constructDataObject() : taskInput;
		List tables = dobj.getTableNames();
		ti.row = tables.isEmpty() ? new Row("Task_Input") : dobj.getFirstRow((String) tables.get(0));
		ti.row.set("INSTANCE_ID", Long.valueOf(ti.instanceId));
		ti.row.set("SCHEDULE_ID", Long.valueOf(s.id));
		taskInputs.put(ti.instanceId, ti);
		arm(ti);
		return dobj;
	}

	/** The task-input rows of the work flow on the schedule, or null when it has none. */
	public List getAllTaskInput(String scheduleName, String workflowName) {
		List rows = null;
		for (TaskInput ti : taskInputs.values()) {
			if (ti.schedule.name.equals(scheduleName) && ti.workflowName.equals(workflowName)) {
				if (rows == null) {
					rows = new ArrayList();
				}
				rows.add(ti.row);
			}
		}
		return rows;
	}

	public void setTaskInputAdminStatus(Long instanceId, int adminStatus) throws DataAccessException {
		TaskInput ti = taskInput(instanceId.longValue());
		ti.adminStatus = adminStatus;
		arm(ti);
	}

	public void setScheduledTaskAdminStatus(long scheduleId, long taskId, int adminStatus) {
		for (Schedule s : schedules.values()) {
			if (s.id == scheduleId) {
				s.adminStatus = adminStatus;
			}
		}
		for (TaskInput ti : taskInputs.values()) {
			if (ti.schedule.id == scheduleId) {
				arm(ti);
			}
		}
	}

	public void unscheduleTaskInput(long instanceId) throws DataAccessException {
		TaskInput ti = taskInput(instanceId);
		taskInputs.remove(instanceId);
		if (ti.future != null) {
			ti.future.cancel(false);
		}
	}

	/** Unschedules the task input whose INSTANCE_ID (or INSTANCEID) is in a row of the DataObject. */
	public void unscheduleTaskInput(DataObject taskInput) throws DataAccessException {
		for (Object table : taskInput.getTableNames()) {
			Iterator it = taskInput.getRows((String) table);
			while (it.hasNext()) {
				Row r = (Row) it.next();
				Object id = r.get("INSTANCE_ID") != null ? r.get("INSTANCE_ID") : r.get("INSTANCEID");
				if (id instanceof Number && taskInputs.containsKey(((Number) id).longValue())) {
					unscheduleTaskInput(((Number) id).longValue());
					return;
				}
			}
		}
		throw new DataAccessException("No scheduled task input in " + taskInput);
	}

	/** Removes the schedule and unschedules every task input on it. */
	public void removeSchedule(long scheduleId) {
		for (TaskInput ti : new ArrayList<>(taskInputs.values())) {
			if (ti.schedule.id == scheduleId) {
				taskInputs.remove(ti.instanceId);
				if (ti.future != null) {
					ti.future.cancel(false);
				}
			}
		}
		schedules.values().removeIf(s -> s.id == scheduleId);
	}

	private TaskInput taskInput(long instanceId) throws DataAccessException {
		TaskInput ti = taskInputs.get(instanceId);
		if (ti == null) {
			throw new DataAccessException("No task input " + instanceId);
		}
		return ti;
	}

	private Schedule schedule(Row row) {
		Object id = row.get("SCHEDULE_ID");
		for (Schedule s : schedules.values()) {
			if (s.name.equals(row.get("SCHEDULE_NAME")) || (id instanceof Number && ((Number) id).longValue() == s.id)) {
				return s;
			}
		}
		return null;
	}

	private static long period(DataObject scheduleDO) throws DataAccessException {
		Row periodic = scheduleDO.containsTable("Periodic") ? scheduleDO.getFirstRow("Periodic") : null;
		if (periodic == null || periodic.get("TIME_PERIOD") == null) {
			return 0;
		}
		long amount = ((Number) periodic.get("TIME_PERIOD")).longValue();
		String unit = String.valueOf(periodic.get("UNIT_OF_TIME")).toLowerCase();
		TimeUnit u = unit.startsWith("day") ? TimeUnit.DAYS : unit.startsWith("hour") ? TimeUnit.HOURS
				: unit.startsWith("min") ? TimeUnit.MINUTES : TimeUnit.SECONDS;
		return u.toMillis(amount);
	}

	/** (Re)starts the runs of the task input, or stops them where it or its schedule is disabled. */
	private synchronized void arm(TaskInput ti) {
		if (ti.future != null) {
			ti.future.cancel(false);
			ti.future = null;
		}
		if (ti.adminStatus != ENABLED || ti.schedule.adminStatus != ENABLED) {
			return;
		}
		Runnable run = () -> {
			TaskContext context = new TaskContext(ti.schedule.id, ti.row, null);
			try {
				ti.task.executeTask(context);
			} catch (Throwable t) {
				LOGGER.log(Level.SEVERE, "Task " + ti.workflowName + " of schedule " + ti.schedule.name + " failed", t);
			}
		};
		ti.future = ti.schedule.periodMillis > 0
				? executor.scheduleWithFixedDelay(run, 0, ti.schedule.periodMillis, TimeUnit.MILLISECONDS)
				: executor.schedule(run, 0, TimeUnit.MILLISECONDS);
	}
}
