// Stand-in for the task engine (com.adventnet.taskengine.Scheduler). It keeps its schedules in the
// task engine's tables, where the program reads them back: a schedule is a "Schedule" row with its time
// in a "Periodic" row (START_DATE, TIME_PERIOD, UNIT_OF_TIME, END_DATE; times in ms), a "Calendar" row
// (REPEAT_FREQUENCY Daily/Weekly/Monthly/Yearly, TIME_OF_DAY in UNIT_OF_TIME (seconds when not given),
// DAY_OF_WEEK 1 = Sunday, DATE_OF_MONTH, MONTH_OF_YEAR 0 = January) or a "Composite" row (the union of
// two schedules); a work flow (a TaskEngine_Task, whose CLASS_NAME is a Task class) scheduled on it is a
// "Scheduled_Task" row, and each input of it a "Task_Input" row (INSTANCE_ID) with the rows of the
// input DataObject. While the task input and its scheduled task are enabled (ADMIN_STATUS 3; 4 is
// disabled), the task runs at each time of the schedule, with a TaskContext of its Task_Input row;
// the stored rows are read again before each run, so a schedule deleted from the tables stops.
// Schedules stored before are taken up again when the engine starts.
package com.adventnet.taskengine;

import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.UniqueValueHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Scheduler {
	private static final Logger LOGGER = Logger.getLogger(Scheduler.class.getName());
	public static final int ENABLED = 3;
	public static final int DISABLED = 4;

	/** The next run of each armed task input, by INSTANCE_ID. */
	private final Map<Long, ScheduledFuture<?>> armed = new ConcurrentHashMap<>();
	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4, r -> {
		Thread t = new Thread(r, "TaskEngine");
		t.setDaemon(true);
		return t;
	});

	public Scheduler() {
		try {
			DataObject inputs = DataAccess.get("Task_Input", (Criteria) null);
			Iterator it = inputs.getRows("Task_Input");
			while (it.hasNext()) {
				arm(((Number) ((Row) it.next()).get("INSTANCE_ID")).longValue(), false);
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "The stored schedules could not be taken up", e);
		}
	}

	/** Adds the schedule's rows (Schedule with Periodic, Calendar or Composite ones); their SCHEDULE_ID is set in the returned rows. */
	public DataObject createSchedule(DataObject scheduleDO) throws Exception {
		normalizeTimes(scheduleDO);
		DataAccess.add(scheduleDO);
		return scheduleDO;
	}

	/** Replaces the time (Periodic or Calendar rows) of the schedule named in the Schedule row and re-arms its task inputs. */
	public void updateSchedule(DataObject scheduleDO) throws Exception {
		Row row = scheduleDO.getFirstRow("Schedule");
		Long id = scheduleId(row);
		if (id == null) {
			throw new DataAccessException("No schedule " + row);
		}
		normalizeTimes(scheduleDO);
		if (scheduleDO.containsTable("Periodic") || scheduleDO.containsTable("Calendar")) {
			DataObject times = DataAccess.constructDataObject();
			for (String table : new String[] {"Periodic", "Calendar"}) {
				if (!scheduleDO.containsTable(table)) {
					continue;
				}
				Row copy = new Row(table);
				Row given = scheduleDO.getFirstRow(table);
				for (String col : given.getColumns()) {
					copy.set(col, value(given.get(col)));
				}
				copy.set("SCHEDULE_ID", id);
				times.addRow(copy);
			}
			DataAccess.delete("Periodic", byColumn("Periodic", "SCHEDULE_ID", id));
			DataAccess.delete("Calendar", byColumn("Calendar", "SCHEDULE_ID", id));
			DataAccess.add(times);
		}
		for (Long instanceId : inputsOf("SCHEDULE_ID", id)) {
			arm(instanceId, true);
		}
	}

	/** Schedules the work flow on the schedule: stores the task input (its Task_Input row gets INSTANCE_ID, SCHEDULE_ID, TASK_ID) and arms it. */
	public DataObject scheduleWorkFlow(String scheduleName, String workflowName, DataObject taskInput) throws Exception {
		DataObject schedule = DataAccess.get("Schedule", byColumn("Schedule", "SCHEDULE_NAME", scheduleName));
		if (schedule.isEmpty()) {
			throw new DataAccessException("No schedule named " + scheduleName);
		}
		Long scheduleId = (Long) schedule.getFirstValue("Schedule", "SCHEDULE_ID");
		Long taskId = taskId(workflowName, true);
		DataObject dobj = taskInput == null ? DataAccess.constructDataObject() : taskInput;
		Row input;
		if (dobj.containsTable("Task_Input")) {
			input = dobj.getFirstRow("Task_Input");
		} else {
			// an input of other tables only: its first row takes the id of a Task_Input row written first
			input = new Row("Task_Input");
			DataObject own = DataAccess.constructDataObject();
			own.addRow(input);
			input.set("SCHEDULE_ID", scheduleId);
			input.set("TASK_ID", taskId);
			DataAccess.add(own);
			List tables = dobj.getTableNames();
			if (!tables.isEmpty()) {
				Row first = dobj.getFirstRow((String) tables.get(0));
				boolean hasInstanceId = MetaDataUtil.getTableDefinitionByName(first.getTableName()).getColumnDefinitionByName("INSTANCEID") != null;
				first.set(hasInstanceId ? "INSTANCEID" : "INSTANCE_ID", input.get("INSTANCE_ID"));
			}
		}
		input.set("SCHEDULE_ID", scheduleId);
		input.set("TASK_ID", taskId);
		if (input.get("ADMIN_STATUS") == null) {
			input.set("ADMIN_STATUS", Integer.valueOf(ENABLED));
		}
		DataAccess.add(dobj);
		Criteria st = byColumn("Scheduled_Task", "SCHEDULE_ID", scheduleId).and(byColumn("Scheduled_Task", "TASK_ID", taskId));
		if (DataAccess.get("Scheduled_Task", st).isEmpty()) {
			Row scheduled = new Row("Scheduled_Task");
			scheduled.set("SCHEDULE_ID", scheduleId);
			scheduled.set("TASK_ID", taskId);
			scheduled.set("ADMIN_STATUS", Integer.valueOf(ENABLED));
			DataObject d = DataAccess.constructDataObject();
			d.addRow(scheduled);
			DataAccess.add(d);
		}
		arm(((Number) input.get("INSTANCE_ID")).longValue(), true);
		return dobj;
	}

	/** The Task_Input rows of the work flow on the schedule, or null when it has none. */
	public List getAllTaskInput(String scheduleName, String workflowName) throws Exception {
		DataObject schedule = DataAccess.get("Schedule", byColumn("Schedule", "SCHEDULE_NAME", scheduleName));
		Long taskId = taskId(workflowName, false);
		if (schedule.isEmpty() || taskId == null) {
			return null;
		}
		Criteria c = byColumn("Task_Input", "SCHEDULE_ID", schedule.getFirstValue("Schedule", "SCHEDULE_ID")).and(byColumn("Task_Input", "TASK_ID", taskId));
		List rows = null;
		Iterator it = DataAccess.get("Task_Input", c).getRows("Task_Input");
		while (it.hasNext()) {
			if (rows == null) {
				rows = new ArrayList();
			}
			rows.add(it.next());
		}
		return rows;
	}

	public void setTaskInputAdminStatus(Long instanceId, int adminStatus) throws DataAccessException {
		DataObject d = DataAccess.get("Task_Input", byColumn("Task_Input", "INSTANCE_ID", instanceId));
		if (d.isEmpty()) {
			throw new DataAccessException("No task input " + instanceId);
		}
		Row row = d.getFirstRow("Task_Input");
		row.set("ADMIN_STATUS", Integer.valueOf(adminStatus));
		d.updateRow(row);
		DataAccess.update(d);
		arm(instanceId.longValue(), true);
	}

	public void setScheduledTaskAdminStatus(long scheduleId, long taskId, int adminStatus) throws DataAccessException {
		Criteria c = byColumn("Scheduled_Task", "SCHEDULE_ID", scheduleId).and(byColumn("Scheduled_Task", "TASK_ID", taskId));
		DataObject d = DataAccess.get("Scheduled_Task", c);
		Iterator it = d.getRows("Scheduled_Task");
		while (it.hasNext()) {
			Row row = (Row) it.next();
			row.set("ADMIN_STATUS", Integer.valueOf(adminStatus));
			d.updateRow(row);
		}
		DataAccess.update(d);
		for (Long instanceId : inputsOf("SCHEDULE_ID", scheduleId)) {
			arm(instanceId, true);
		}
	}

	/** Removes the task input; its scheduled task goes with its last input. */
	public void unscheduleTaskInput(long instanceId) throws DataAccessException {
		DataObject d = DataAccess.get("Task_Input", byColumn("Task_Input", "INSTANCE_ID", instanceId));
		if (d.isEmpty()) {
			throw new DataAccessException("No task input " + instanceId);
		}
		disarm(instanceId);
		Row row = d.getFirstRow("Task_Input");
		DataAccess.delete("Task_Input", byColumn("Task_Input", "INSTANCE_ID", instanceId));
		Criteria same = byColumn("Task_Input", "SCHEDULE_ID", row.get("SCHEDULE_ID")).and(byColumn("Task_Input", "TASK_ID", row.get("TASK_ID")));
		if (row.get("SCHEDULE_ID") != null && row.get("TASK_ID") != null && DataAccess.get("Task_Input", same).isEmpty()) {
			DataAccess.delete("Scheduled_Task", byColumn("Scheduled_Task", "SCHEDULE_ID", row.get("SCHEDULE_ID"))
					.and(byColumn("Scheduled_Task", "TASK_ID", row.get("TASK_ID"))));
		}
	}

	/** Unschedules the task input whose INSTANCE_ID (or INSTANCEID) is in a row of the DataObject. */
	public void unscheduleTaskInput(DataObject taskInput) throws DataAccessException {
		for (Object table : taskInput.getTableNames()) {
			Iterator it = taskInput.getRows((String) table);
			while (it.hasNext()) {
				Row r = (Row) it.next();
				Object id = value(r.get("INSTANCE_ID") != null ? r.get("INSTANCE_ID") : r.get("INSTANCEID"));
				if (id instanceof Number && !DataAccess.get("Task_Input", byColumn("Task_Input", "INSTANCE_ID", id)).isEmpty()) {
					unscheduleTaskInput(((Number) id).longValue());
					return;
				}
			}
		}
		throw new DataAccessException("No scheduled task input in " + taskInput);
	}

	/** Removes the schedule with its time rows and every task input on it. */
	public void removeSchedule(long scheduleId) throws DataAccessException {
		for (Long instanceId : inputsOf("SCHEDULE_ID", scheduleId)) {
			disarm(instanceId);
		}
		DataAccess.delete("Task_Input", byColumn("Task_Input", "SCHEDULE_ID", scheduleId));
		DataAccess.delete("Scheduled_Task", byColumn("Scheduled_Task", "SCHEDULE_ID", scheduleId));
		DataAccess.delete("Composite", byColumn("Composite", "SCHEDULE_ID", scheduleId));
		DataAccess.delete("Schedule", byColumn("Schedule", "SCHEDULE_ID", scheduleId));
	}

	private static Criteria byColumn(String table, String column, Object value) {
		return new Criteria(new Column(table, column), value, QueryConstants.EQUAL);
	}

	private static Object value(Object v) {
		return v instanceof UniqueValueHolder ? ((UniqueValueHolder) v).getValue() : v;
	}

	private static Long scheduleId(Row row) throws DataAccessException {
		Object id = value(row.get("SCHEDULE_ID"));
		if (id instanceof Number && !DataAccess.get("Schedule", byColumn("Schedule", "SCHEDULE_ID", id)).isEmpty()) {
			return ((Number) id).longValue();
		}
		DataObject d = DataAccess.get("Schedule", byColumn("Schedule", "SCHEDULE_NAME", row.get("SCHEDULE_NAME")));
		return d.isEmpty() ? null : (Long) d.getFirstValue("Schedule", "SCHEDULE_ID");
	}

	/** The TASK_ID of the work flow (a TaskEngine_Task by name or class); a Task class not known yet is added when asked. */
	private static Long taskId(String workflowName, boolean add) throws Exception {
		Criteria c = byColumn("TaskEngine_Task", "TASK_NAME", workflowName).or(byColumn("TaskEngine_Task", "CLASS_NAME", workflowName));
		DataObject d = DataAccess.get("TaskEngine_Task", c);
		if (!d.isEmpty()) {
			return (Long) d.getFirstValue("TaskEngine_Task", "TASK_ID");
		}
		if (!add) {
			return null;
		}
		if (!Task.class.isAssignableFrom(Class.forName(workflowName))) {
			throw new DataAccessException(workflowName + " is not a task");
		}
		Row task = new Row("TaskEngine_Task");
		task.set("TASK_NAME", workflowName);
		task.set("CLASS_NAME", workflowName);
		DataObject taskDO = DataAccess.constructDataObject();
		taskDO.addRow(task);
		DataAccess.add(taskDO);
		return (Long) task.get("TASK_ID");
	}

	private static List<Long> inputsOf(String column, Object value) throws DataAccessException {
		List<Long> ids = new ArrayList<>();
		Iterator it = DataAccess.get("Task_Input", byColumn("Task_Input", column, value)).getRows("Task_Input");
		while (it.hasNext()) {
			ids.add(((Number) ((Row) it.next()).get("INSTANCE_ID")).longValue());
		}
		return ids;
	}

	/** Times of the engine's tables are kept as ms. */
	private static void normalizeTimes(DataObject scheduleDO) throws DataAccessException {
		for (String table : new String[] {"Periodic", "Calendar"}) {
			if (!scheduleDO.containsTable(table)) {
				continue;
			}
			Iterator it = scheduleDO.getRows(table);
			while (it.hasNext()) {
				Row r = (Row) it.next();
				for (String col : new String[] {"START_DATE", "END_DATE"}) {
					if (r.hasValue(col) && r.get(col) instanceof java.util.Date) {
						r.set(col, Long.valueOf(((java.util.Date) r.get(col)).getTime()));
					}
				}
			}
		}
	}

	private void disarm(long instanceId) {
		ScheduledFuture<?> f = armed.remove(instanceId);
		if (f != null) {
			f.cancel(false);
		}
	}

	/**
	 * (Re)arms the task input for the next time of its schedule, or leaves it unarmed where it, its scheduled
	 * task or its schedule is gone or disabled. A schedule without a time runs once, when it is scheduled.
	 */
	private synchronized void arm(long instanceId, boolean scheduling) {
		disarm(instanceId);
		try {
			Row input = enabledInput(instanceId);
			if (input == null) {
				return;
			}
			long now = System.currentTimeMillis();
			long next = nextRun(((Number) input.get("SCHEDULE_ID")).longValue(), now - 1, 0);
			if (next == NO_TIME) {
				next = scheduling ? now : -1;
			}
			if (next < 0) {
				return;
			}
			final long at = next;
			armed.put(instanceId, executor.schedule(() -> fire(instanceId, at), Math.max(0, at - now), TimeUnit.MILLISECONDS));
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Task input " + instanceId + " could not be armed", e);
		}
	}

	/** The Task_Input row, where it and its scheduled task are enabled. */
	private static Row enabledInput(long instanceId) throws DataAccessException {
		DataObject d = DataAccess.get("Task_Input", byColumn("Task_Input", "INSTANCE_ID", instanceId));
		if (d.isEmpty()) {
			return null;
		}
		Row input = d.getFirstRow("Task_Input");
		if (input.get("ADMIN_STATUS") != null && ((Number) input.get("ADMIN_STATUS")).intValue() != ENABLED) {
			return null;
		}
		Criteria c = byColumn("Scheduled_Task", "SCHEDULE_ID", input.get("SCHEDULE_ID")).and(byColumn("Scheduled_Task", "TASK_ID", input.get("TASK_ID")));
		DataObject st = DataAccess.get("Scheduled_Task", c);
		if (st.isEmpty()) {
			return null;
		}
		Object status = st.getFirstValue("Scheduled_Task", "ADMIN_STATUS");
		return status == null || ((Number) status).intValue() == ENABLED ? input : null;
	}

	private void fire(long instanceId, long scheduledAt) {
		armed.remove(instanceId);
		Row input;
		String className;
		Object audit;
		try {
			input = enabledInput(instanceId);
			if (input == null) {
				return;
			}
			DataObject task = DataAccess.get("TaskEngine_Task", byColumn("TaskEngine_Task", "TASK_ID", input.get("TASK_ID")));
			className = (String) task.getFirstValue("TaskEngine_Task", "CLASS_NAME");
			audit = DataAccess.get("Scheduled_Task", byColumn("Scheduled_Task", "SCHEDULE_ID", input.get("SCHEDULE_ID"))
					.and(byColumn("Scheduled_Task", "TASK_ID", input.get("TASK_ID")))).getFirstValue("Scheduled_Task", "AUDIT_FLAG");
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Task input " + instanceId + " could not be read", e);
			return;
		}
		long scheduleId = ((Number) input.get("SCHEDULE_ID")).longValue();
		TaskContext context = new TaskContext(scheduleId, input, null);
		String status = "COMPLETED";
		try {
			((Task) Class.forName(className).getDeclaredConstructor().newInstance()).executeTask(context);
		} catch (Throwable t) {
			status = "FAILED";
			LOGGER.log(Level.SEVERE, "Task " + className + " of schedule " + scheduleId + " failed", t);
		}
		context.finishAudit(status, Boolean.TRUE.equals(audit));
		rearm(instanceId, scheduleId, Math.max(System.currentTimeMillis(), scheduledAt));
	}

	private synchronized void rearm(long instanceId, long scheduleId, long after) {
		try {
			if (armed.containsKey(instanceId) || enabledInput(instanceId) == null) {
				return;
			}
			long next = nextRun(scheduleId, after, 0);
			if (next >= 0) {
				armed.put(instanceId, executor.schedule(() -> fire(instanceId, next), Math.max(0, next - System.currentTimeMillis()), TimeUnit.MILLISECONDS));
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Task input " + instanceId + " could not be armed again", e);
		}
	}

	/** The schedule has no time rows. */
	private static final long NO_TIME = -2;

	/** The first time of the schedule after the given one; -1 when it has none left, NO_TIME when it has no time rows. */
	static long nextRun(long scheduleId, long after, int depth) throws DataAccessException {
		DataObject periodic = DataAccess.get("Periodic", byColumn("Periodic", "SCHEDULE_ID", scheduleId));
		if (!periodic.isEmpty()) {
			return nextPeriodic(periodic.getFirstRow("Periodic"), after);
		}
		DataObject calendar = DataAccess.get("Calendar", byColumn("Calendar", "SCHEDULE_ID", scheduleId));
		if (!calendar.isEmpty()) {
			return nextCalendar(calendar.getFirstRow("Calendar"), after);
		}
		DataObject composite = DataAccess.get("Composite", byColumn("Composite", "SCHEDULE_ID", scheduleId));
		if (!composite.isEmpty() && depth < 32) {
			Row c = composite.getFirstRow("Composite");
			long a = nextRun(((Number) c.get("SUB_SCHEDULE_ID1")).longValue(), after, depth + 1);
			long b = nextRun(((Number) c.get("SUB_SCHEDULE_ID2")).longValue(), after, depth + 1);
			a = a < 0 ? Long.MAX_VALUE : a;
			b = b < 0 ? Long.MAX_VALUE : b;
			return Math.min(a, b) == Long.MAX_VALUE ? -1 : Math.min(a, b);
		}
		return NO_TIME;
	}

	private static long millis(Object amount, Object unit) {
		long n = ((Number) amount).longValue();
		String u = unit == null ? "seconds" : String.valueOf(unit).toLowerCase();
		TimeUnit t = u.startsWith("day") ? TimeUnit.DAYS : u.startsWith("hour") ? TimeUnit.HOURS : u.startsWith("min") ? TimeUnit.MINUTES : TimeUnit.SECONDS;
		return t.toMillis(n);
	}

	private static long nextPeriodic(Row p, long after) {
		long period = p.get("TIME_PERIOD") == null ? 0 : millis(p.get("TIME_PERIOD"), p.get("UNIT_OF_TIME"));
		Object start = p.get("START_DATE");
		long next;
		if (start == null) {
			next = period > 0 ? after + period : -1;
		} else {
			long s = ((Number) start).longValue();
			if (s > after) {
				next = s;
			} else {
				next = period > 0 ? s + ((after - s) / period + 1) * period : -1;
			}
		}
		Object end = p.get("END_DATE");
		return next >= 0 && end != null && next > ((Number) end).longValue() ? -1 : next;
	}

	private static long nextCalendar(Row c, long after) {
		String freq = c.get("REPEAT_FREQUENCY") == null ? "daily" : String.valueOf(c.get("REPEAT_FREQUENCY")).toLowerCase();
		long tod = c.get("TIME_OF_DAY") == null ? 0 : millis(c.get("TIME_OF_DAY"), c.get("UNIT_OF_TIME"));
		Integer dow = c.getInt("DAY_OF_WEEK");
		Integer date = c.getInt("DATE_OF_MONTH");
		Integer month = c.getInt("MONTH_OF_YEAR");
		long start = c.get("START_DATE") == null ? Long.MIN_VALUE : ((Number) c.get("START_DATE")).longValue();
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(after);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		for (int i = 0; i < 800; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
			long at = day.getTimeInMillis() + tod;
			if (at <= after || at < start) {
				continue;
			}
			int dateOfDay = day.get(Calendar.DAY_OF_MONTH);
			// a date past the end of a month falls on its last day
			boolean dateMatches = date == null || dateOfDay == Math.min(date, day.getActualMaximum(Calendar.DAY_OF_MONTH));
			boolean monthMatches = month == null || day.get(Calendar.MONTH) == month;
			boolean matches;
			if (freq.startsWith("week")) {
				matches = (dow == null || day.get(Calendar.DAY_OF_WEEK) == dow) && monthMatches;
			} else if (freq.startsWith("month")) {
				matches = dateMatches;
			} else if (freq.startsWith("year")) {
				matches = dateMatches && monthMatches;
			} else {
				matches = true;
			}
			if (matches) {
				return at;
			}
		}
		return -1;
	}
}
