/*
 * Starts the full NMS service and adds one poll so the "datapoll" scheduler records a query time.
 * It then runs a DataPollThreadHealthChecker, with its blocked limit cut to 300 ms, on a daemon
 * thread. Holding the scheduler's monitor stalls it while a second poll is added, and the test
 * waits for the alarm to reach Critical. After the lock is released it waits for Clear. Cleanup
 * removes both polls, stops the service and deletes only the thread-dump files that appeared
 * during the run.
 */
package com.adventnet.nms.poll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.startnms.NmsService;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

/**
 * The watchdog of the data poll scheduler raises the critical DatapollThreadBlocked alarm when the
 * scheduler has not queried for longer than the limit while an active poll is due, and clears it
 * once the scheduler runs again.
 */
public class DataPollThreadHealthCheckerTest {

	/**
	 * Checks the alert every 100 ms, at most 100 times (about 10 s), until its severity equals
	 * wanted; returns the last value seen, or -1 if no alert exists, so a failed assert shows the
	 * actual state.
	 */
	private static int severity(AlertAPI alerts, int wanted) throws Exception {
		int s = -1;
		for (int i = 0; i < 100 && s != wanted; i++) {
			Thread.sleep(100);
			Alert a = alerts.getAlert("DatapollThreadBlocked");
			s = a == null ? -1 : a.getSeverity();
		}
		return s;
	}

	private static PolledData poll(String name) {
		PolledData pd = new PolledData();
		pd.setName(name);
		pd.setAgent("watchdog-test-device");
		pd.setParentObj("watchdog-test-device");
		pd.setOid("2.2.1.16");
		pd.setProtocol("SPOLL");
		pd.setPeriod(300);
		return pd;
	}

	@Test
	public void stalledSchedulerRaisesTheAlarmAndClearsItWhenItRunsAgain() throws Exception {
		File dumps = new File(FileConstants.LOGS_DIR, "threaddumps");
		// Snapshot of the dump names already present, so the finally block deletes only files made
		// during this run.
		Set<String> before = new HashSet<>(Arrays.asList(dumps.list() == null ? new String[0] : dumps.list()));
		NmsService service = new NmsService();
		service.create(null);
		service.start();
		PollAPI polls = (PollAPI) NmsUtil.getAPI("PollAPI");
		AlertAPI alerts = (AlertAPI) NmsUtil.getAPI("AlertAPI");
		PolledData first = poll("watchdog-first");
		PolledData due = poll("watchdog-due");
		try {
			polls.addPoll(first);
			PollNameScheduler scheduler = (PollNameScheduler) Scheduler.getScheduler("datapoll");
			// Waits up to 10 s for a first query; while the last query time is 0 there is nothing
			// to measure a stall against.
			for (int i = 0; i < 100 && scheduler.getLastQuriedTime() == 0; i++) {
				Thread.sleep(100);
			}
			assertTrue("the scheduler never queried", scheduler.getLastQuriedTime() > 0);

			DataPollThreadHealthChecker checker = new DataPollThreadHealthChecker();
			// Set before the thread starts, so the checker runs with the short limit from its
			// first check.
			checker.pnsBlockedTimeInMS = 300;
			Thread watchdog = new Thread(checker, "watchdog-test");
			// Daemon, so the still-running checker does not keep the JVM alive after the test.
			watchdog.setDaemon(true);
			// holding the scheduler's lock stalls it; a poll added meanwhile is due at once
			synchronized (scheduler) {
				polls.addPoll(due);
				watchdog.start();
				assertEquals(SeverityInfo.getInstance().getValue("Critical"), severity(alerts, SeverityInfo.getInstance().getValue("Critical")));
			}
			// Outside the synchronized block the scheduler can query again, which should bring the
			// alarm to Clear.
			assertEquals(SeverityInfo.getInstance().getClear(), severity(alerts, SeverityInfo.getInstance().getClear()));
		} finally {
			for (PolledData p : new PolledData[] {first, due}) {
				// Removal uses the stored copy looked up by key; it is null when the add never
				// took place.
				PolledData stored = polls.getPolledData(p.getKey());
				if (stored != null) {
					polls.removePoll(stored, true);
				}
			}
			service.stop();
			service.destroy();
			String[] now = dumps.list();
			for (int i = 0; now != null && i < now.length; i++) {
				if (!before.contains(now[i])) {
					new File(dumps, now[i]).delete();
				}
			}
		}
	}
}
