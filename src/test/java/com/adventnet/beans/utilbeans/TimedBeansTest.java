/*
 * Runs the two timed beans and waits on latches rather than fixed sleeps. The poller, at a
 * one-second period, must fire twice within five seconds, and its thread must end once polling is
 * turned off. The timer must deliver the command it was given as the action command.
 */
package com.adventnet.beans.utilbeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class TimedBeansTest {

	@Test
	public void pollerFiresEachPeriodUntilStopped() throws Exception {
		AdventNetPoller p = new AdventNetPoller();
		p.setPollTime(1);
		CountDownLatch two = new CountDownLatch(2);
		p.addActionListener(e -> two.countDown());
		p.setPollStatus(true);
		assertTrue(two.await(5, TimeUnit.SECONDS));
		p.setPollStatus(false);
		// The thread is kept in a local so it can still be joined if the field changes meanwhile.
		// After at most three seconds of waiting, the field must read null.
		Thread t = p.currentThread;
		if (t != null) t.join(3000);
		assertEquals(null, p.currentThread);
	}

	@Test
	public void timerEventsCarryTheCommand() throws Exception {
		AdventNetTimer t = new AdventNetTimer();
		t.setDelay(10);
		t.setCommand("poll-now");
		List<String> got = new CopyOnWriteArrayList<>();
		CountDownLatch one = new CountDownLatch(1);
		t.addActionListener(e -> {
			got.add(e.getActionCommand());
			one.countDown();
		});
		t.setRunning(true);
		assertTrue(one.await(5, TimeUnit.SECONDS));
		// Stops the timer so it fires no more after the first event has been checked.
		t.setRunning(false);
		assertEquals("poll-now", got.get(0));
	}
}
