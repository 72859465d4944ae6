package com.adventnet.nba.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

/**
 * The engine's work group holds its sessions, and the tasks running on its threads by their ids:
 * a task sees itself registered while it runs; once removed, the registry is empty and takes new
 * tasks again.
 */
public class NbaWorkTest {

	static class ProbeTask extends NbaTask {
		NbaTask[] seenTasks;
		Thread[] seenThreads;

		public long getTask() {
			return PROCESS;
		}

		public void run() {
			seenTasks = getWork().getTaskList();
			seenThreads = getWork().getThreadList();
		}

		public void stop() {
		}
	}

	private static void runOn(NbaWork work, ProbeTask task) throws InterruptedException {
		Thread t = new Thread(work, task, "probe");
		task.setId(Long.valueOf(t.getId()));
		task.setWork(work);
		work.add(task);
		t.start();
		t.join();
		work.remove(task.getId());
	}

	@Test
	public void tasksAndSessionsOfTheEngineWork() throws Exception {
		// the JDK's parser, as conf/startup.conf sets it for the program
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		NbaEngine engine = NbaEngine.getInstance();
		NbaWork work = engine.getWork();
		NbaSession sess = engine.newSession("work-test");
		try {
			assertSame(sess, work.getSession(sess.getId()));
			assertTrue(Arrays.asList(work.getSessionIdList()).contains(sess.getId()));

			ProbeTask first = new ProbeTask();
			runOn(work, first);
			assertArrayEquals(new NbaTask[] {first}, first.seenTasks);
			assertTrue(Arrays.stream(first.seenThreads).anyMatch(t -> t != null && "probe".equals(t.getName())));
			assertEquals(0, work.tasks());
			assertNull(work.getTaskList());

			ProbeTask second = new ProbeTask();
			runOn(work, second);
			assertArrayEquals(new NbaTask[] {second}, second.seenTasks);
			assertEquals(0, work.tasks());
		} finally {
			engine.removeSession(sess.getId());
		}
		assertNull(work.getSession(sess.getId()));
	}
}
