package com.calvodex.opmanager.virtual.xen.poll;

import com.adventnet.management.scheduler.Scheduler;

/**
 * The scheduler the Xen statistics collections run on ("XenService", as many threads as
 * conf/threads.conf gives it, 5 when it gives none).
 */
public class XenServiceScheduler {
	private static XenServiceScheduler instance;
	private final Scheduler scheduler;

	private XenServiceScheduler() {
		Scheduler existing = Scheduler.getScheduler("XenService");//No I18N
		if (existing == null) {
			int threads = Scheduler.getNoOfThreadsSpecified("XenService");//No I18N
			existing = Scheduler.createScheduler("XenService", threads < 0 ? 5 : threads);//No I18N
		}
		scheduler = existing;
		scheduler.start();
	}

	public static synchronized XenServiceScheduler getInstance() {
		if (instance == null) {
			instance = new XenServiceScheduler();
		}
		return instance;
	}

	/** Runs the collection as soon as a thread of the scheduler is free. */
	public void scheduleNow(Runnable task) {
		scheduler.scheduleTask(task, System.currentTimeMillis());
	}
}
