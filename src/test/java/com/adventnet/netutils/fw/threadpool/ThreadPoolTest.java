/*
 * Tests that a ThreadPool runs every submitted job once it has started, and that a pool built with
 * a 0 in its second argument reports that it has not started.
 */
package com.adventnet.netutils.fw.threadpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ThreadPoolTest {

	@Test
	public void runsEachJobOnAWorker() throws Exception {
		// Each job counts once on the shared counter and once on the latch, so the final count
		// shows that no job was dropped or run twice.
		ThreadPool pool = new ThreadPool(5, 1, 3, "test");
		pool.startThreadPool();
		assertTrue(pool.isThreadPoolStarted());
		// The latch reaches zero after all ten jobs. The ten-second await makes a stuck pool fail
		// the test instead of hanging it.
		final CountDownLatch done = new CountDownLatch(10);
		final AtomicInteger ran = new AtomicInteger();
		for (int i = 0; i < 10; i++) {
			pool.execute(new TaskRunnable() {
				public void run() {
					ran.incrementAndGet();
					done.countDown();
				}

				// Left empty because each job finishes at once.
				public void stopRunnable() {
				}
			});
		}
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(10, ran.get());
	}

	@Test
	public void aMisconfiguredPoolDoesNotStart() throws Exception {
		// This pool differs from the working one only in its second argument, 0 instead of 1, and
		// that alone keeps it from starting.
		ThreadPool pool = new ThreadPool(5, 0, 3, "bad");
		pool.startThreadPool();
		assertTrue(!pool.isThreadPoolStarted());
	}
}
