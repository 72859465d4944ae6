/*
 * Keeps a named thread blocked 21 frames deep in descend, runs ThreadDumpTask while it waits, and
 * checks the dump file in logs/supportAnalysis for that thread's full stack. Two latches set the
 * order. started tells the test that the thread has reached the bottom, and done releases the
 * thread after the dump. The finally block releases and joins the thread even if run throws.
 */
package com.adventnet.me.opmanager.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.itom.framework.supportanalysis.SupportAnalysisTool;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

/** The thread dump of the support-analysis file. */
public class ThreadDumpTaskTest {

	static {
		try {
			System.setProperty("server.home", Files.createTempDirectory("threaddump").toString());
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Recurses depth times before blocking, so depth 20 gives 21 descend frames, the deepest one
	 * waiting on done.
	 */
	private static void descend(int depth, CountDownLatch started, CountDownLatch done) throws InterruptedException {
		if (depth > 0) {
			descend(depth - 1, started, done);
		} else {
			started.countDown();
			done.await();
		}
	}

	@Test
	public void writesTheWholeStackOfEachThread() throws Exception {
		CountDownLatch started = new CountDownLatch(1);
		CountDownLatch done = new CountDownLatch(1);
		Thread deep = new Thread(() -> {
			try {
				descend(20, started, done);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}, "h3-deep-thread");
		deep.start();
		// The dump must not be taken until the thread is blocked at the bottom, or its stack would
		// be shorter.
		started.await();
		File dir = new File(SupportAnalysisTool.LOGS_DIR + "supportAnalysis");
		dir.mkdirs();
		try {
			new ThreadDumpTask().run();
		} finally {
			done.countDown();
			deep.join();
		}
		File dump = null;
		// If several dump files exist, the last one the listing returns is used.
		for (File f : dir.listFiles()) {
			if (f.getName().startsWith("threaddump_")) {
				dump = f;
			}
		}
		String text = new String(Files.readAllBytes(dump.toPath()), "UTF-8");
		String thread = text.substring(text.indexOf("\"h3-deep-thread\""));
		// The thread's section runs from its quoted name to the first blank line.
		thread = thread.substring(0, thread.indexOf("\n\n"));
		// all 21 calls of descend, down to the start of the thread
		assertEquals(thread, 21, thread.split("ThreadDumpTaskTest.descend", -1).length - 1);
		// The frame of Thread.run shows the stack reaches the bottom of the thread and is not cut
		// off.
		assertTrue(thread, thread.contains("/java.lang.Thread.run("));
	}
}
