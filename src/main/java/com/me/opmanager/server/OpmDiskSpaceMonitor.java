package com.me.opmanager.server;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Watches the free space of the disk the server runs from: every "opm.diskspace.check.interval"
 * seconds (300) it logs a warning while less than "opm.diskspace.min.mb" MB (1024) is free.
 */
public class OpmDiskSpaceMonitor
{
	private static final Logger LOGGER = Logger.getLogger(OpmDiskSpaceMonitor.class.getName());
	private static ScheduledExecutorService scheduler;

	public synchronized void createMickeyDiskSpaceScheduler()
	{
		if(scheduler != null)
		{
			return;
		}
		long interval = Long.getLong("opm.diskspace.check.interval", 300L);
		scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "OpmDiskSpaceMonitor");
			t.setDaemon(true);
			return t;
		});
		scheduler.scheduleWithFixedDelay(this::checkDiskSpace, 0, interval, TimeUnit.SECONDS);
	}

	/**
	 * True while the server's disk has at least the minimum free space.
	 */
	boolean checkDiskSpace()
	{
		File home = new File(System.getProperty("server.home", ".")).getAbsoluteFile();
		long freeMB = home.getUsableSpace() / (1024L * 1024L);
		long minMB = Long.getLong("opm.diskspace.min.mb", 1024L);
		if(freeMB < minMB)
		{
			LOGGER.log(Level.WARNING, "Low disk space: {0} MB free on the disk of {1}, below {2} MB", new Object[]{freeMB, home, minMB});
			return false;
		}
		return true;
	}
}
