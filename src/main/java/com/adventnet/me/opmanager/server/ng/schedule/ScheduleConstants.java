package com.adventnet.me.opmanager.server.ng.schedule;

/**
 * Integer codes for scheduling, in groups: recurrence types 1–6, schedule states 1–3, two "last"
 * markers and schedule kinds 1–5. Values repeat across groups, so a code means something only
 * within its group.
 */
public interface ScheduleConstants {
	
	public final int SCHEDULE_ONCE = 1;
	public final int SCHEDULE_DAILY = 2;
	public final int SCHEDULE_WEEKLY = 3;
	public final int SCHEDULE_MONTHLY = 4;
	public final int SCHEDULE_MONTHLY_BY_DAY = 5;
	public final int SCHEDULE_YEARLY = 6;
	
	public final int ACTIVE = 1;
	public final int PAUSED = 2;
	public final int COMPLETED = 3;
	
	public final int LAST_WEEK = 5;
	public final int LAST_DAY = 32;
	
	public final int RBA_SCHEDULE = 1;
	public final int NETWORK_DISCOVERY_SCHEDULE = 2;
	public final int UPGRADE_SCHEDULE = 3;
	public final int TEST_CREDENTIAL_SCHEDULE = 4;
	public final int INTERFACE_DISCOVERY_SCHEDULE = 5;

}
