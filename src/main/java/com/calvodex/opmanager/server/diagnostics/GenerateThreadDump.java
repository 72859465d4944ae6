package com.calvodex.opmanager.server.diagnostics;

import com.adventnet.nms.util.FileConstants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes dumps of all threads of the server to logs/threaddumps, for diagnosing blocked poll
 * threads and full queues. One dump at a time: a request while a dump is being written is
 * dropped.
 */
public class GenerateThreadDump {
	private static final Logger LOGGER = Logger.getLogger(GenerateThreadDump.class.getName());
	private static final GenerateThreadDump INSTANCE = new GenerateThreadDump();
	private boolean running;

	public static GenerateThreadDump getInstance() {
		return INSTANCE;
	}

	public void generate() {
		generate(1, 0);
	}

	/** Writes count dumps, intervalSeconds apart. */
	public void generate(int count, int intervalSeconds) {
		synchronized (this) {
			if (running) {
				LOGGER.info("A thread dump is already being taken");
				return;
			}
			running = true;
		}
		try {
			for (int i = 0; i < count; i++) {
				if (i > 0) {
					Thread.sleep(intervalSeconds * 1000L);
				}
				writeDump();
			}
		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
		} catch (IOException ex) {
			LOGGER.log(Level.WARNING, "Cannot write the thread dump", ex);
		} finally {
			synchronized (this) {
				running = false;
			}
		}
	}

	private void writeDump() throws IOException {
		File dir = new File(FileConstants.LOGS_DIR, "threaddumps");
		dir.mkdirs();
		File file = new File(dir, "threaddump_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + ".txt");
		try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
			for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(true, true)) {
				printThread(out, info);
			}
		}
		LOGGER.info("Thread dump written to " + file.getAbsolutePath());
	}

	/** Writes one thread as a dump shows it: its state and locks, its whole stack with the monitors each frame locked, and its locked synchronizers. */
	public static void printThread(PrintWriter out, ThreadInfo info) {
		out.println("\"" + info.getThreadName() + "\" Id=" + info.getThreadId() + " " + info.getThreadState()
				+ (info.getLockName() != null ? " on " + info.getLockName() : "")
				+ (info.getLockOwnerName() != null ? " owned by \"" + info.getLockOwnerName() + "\" Id=" + info.getLockOwnerId() : "")
				+ (info.isSuspended() ? " (suspended)" : "") + (info.isInNative() ? " (in native)" : ""));
		StackTraceElement[] trace = info.getStackTrace();
		for (int i = 0; i < trace.length; i++) {
			out.println("\tat " + trace[i]);
			if (i == 0 && info.getLockInfo() != null) {
				out.println("\t-  " + info.getThreadState() + " on " + info.getLockInfo());
			}
			for (MonitorInfo mi : info.getLockedMonitors()) {
				if (mi.getLockedStackDepth() == i) {
					out.println("\t-  locked " + mi);
				}
			}
		}
		LockInfo[] syncs = info.getLockedSynchronizers();
		if (syncs.length > 0) {
			out.println();
			out.println("\tNumber of locked synchronizers = " + syncs.length);
			for (LockInfo li : syncs) {
				out.println("\t- " + li);
			}
		}
		out.println();
	}
}
