package com.calvodex.opmanager.server.diagnostics;

import com.adventnet.nms.util.FileConstants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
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
				out.print(info);
			}
		}
		LOGGER.info("Thread dump written to " + file.getAbsolutePath());
	}
}
