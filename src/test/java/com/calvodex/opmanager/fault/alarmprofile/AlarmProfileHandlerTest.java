/*
 * Calls AlarmProfileHandler.notifyUpdate with an in-memory profile under a fixed negative ID. It
 * counts the live tasks in the handler's scheduled executor queue before and after; cleanUp
 * unschedules and unloads the profile after each test.
 */
package com.calvodex.opmanager.fault.alarmprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.Future;
import org.junit.After;
import org.junit.Test;

/** Each alarm profile has one periodic task; deleting a profile drops it from the loaded profiles. */
public class AlarmProfileHandlerTest {

	private static final long PROFILE = -990401L;

	@After
	public void cleanUp() {
		AlarmProfileHandler.getInstance().removeScheduler(PROFILE);
		AlarmProfileUtil.alarmProfiles.remove(PROFILE);
	}

	private static AlarmProfile profile() {
		AlarmProfile profile = new AlarmProfile();
		profile.setProfileID(PROFILE);
		profile.setProfileName("ap-handler-test");
		profile.setTimeInterval(60);
		profile.setTimeUnit("minutes");
		return profile;
	}

	/**
	 * A cancelled task can stay in the executor's queue, so only tasks that are not cancelled are
	 * counted; each queued item is cast to Future.
	 */
	private static long liveTasks() {
		return AlarmProfileHandler.getInstance().schExecutor.getQueue().stream().filter(t -> !((Future<?>) t).isCancelled()).count();
	}

	@Test
	public void addingAProfileAgainKeepsOneTask() {
		AlarmProfileHandler handler = AlarmProfileHandler.getInstance();
		long before = liveTasks();
		// Two adds of the same ID must leave exactly one more live task than before.
		handler.notifyUpdate(profile(), "add", false);
		handler.notifyUpdate(profile(), "add", false);
		assertEquals(before + 1, liveTasks());
	}

	@Test
	public void deletingAnUnscheduledProfileUnloadsIt() {
		// The profile was never added, so this checks that delete unloads it without a scheduled
		// task.
		AlarmProfileHandler.getInstance().notifyUpdate(profile(), "delete", false);
		assertNull(AlarmProfileUtil.alarmProfiles.get(PROFILE));
	}
}
