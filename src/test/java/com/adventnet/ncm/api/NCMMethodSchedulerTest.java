/*
 * Checks two ways of calling notifyChange later, by name, on the hardware-property notification
 * singleton. The scheduler builder is given only the class, and the delayed invoker is given the
 * instance. A listener is registered before each test and removed after it, and it puts each
 * change list it receives into a bounded queue. Each test waits up to ten seconds for that exact
 * list to arrive.
 */
package com.adventnet.ncm.api;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.devicemgmt.changenotification.NCMHwPropertyChangeNotification;
import com.adventnet.ncm.devicemgmt.changenotification.NCMHwPropsChangeListener;
import com.adventnet.ncm.devicemgmt.model.NCMResPropertyModel;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A method named by string runs later on a background executor: the scheduler finds the
 * singleton through its getInstance, the invoker uses the object it is given.
 */
public class NCMMethodSchedulerTest {

	/**
	 * The queue holds up to four lists, so a fifth delivery before any poll would make add throw.
	 */
	private final BlockingQueue<List<NCMResPropertyModel>> seen = new ArrayBlockingQueue<List<NCMResPropertyModel>>(4);
	private final NCMHwPropsChangeListener listener = changes -> seen.add(changes);
	/**
	 * The tests compare with assertSame, so this same list object must pass through unchanged.
	 */
	private final List<NCMResPropertyModel> changes = Collections.singletonList(new NCMResPropertyModel(42L, "OSVERSION"));

	@Before
	public void register() {
		NCMHwPropertyChangeNotification.getInstance().addListener(listener);
	}

	@After
	public void unregister() {
		NCMHwPropertyChangeNotification.getInstance().removeListener(listener);
	}

	@Test
	public void scheduledMethodRunsAfterTheDelayOnTheSingleton() throws Exception {
		long start = System.nanoTime();
		// setArgumentTypes selects the notifyChange(List) overload by its parameter types. The 200
		// ms delay is checked against the elapsed time below.
		NCMMethodScheduler.builder(NCMHwPropertyChangeNotification.class, "notifyChange")
				.setArgumentTypes(new Class[] {List.class}).setArguments(new Object[] {changes})
				.setDelay(200L).schedule();
		List<NCMResPropertyModel> got = seen.poll(10, TimeUnit.SECONDS);
		assertSame(changes, got);
		// start is taken before scheduling, so the elapsed time must cover at least the 200 ms
		// delay.
		assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(200));
	}

	@Test
	public void delayedInvokerCallsTheGivenObject() throws Exception {
		NCMDelayedMethodInvoker.invokeMethodWithDelay(NCMHwPropertyChangeNotification.class, NCMHwPropertyChangeNotification.getInstance(),
				"notifyChange", new Class[] {List.class}, new Object[] {changes}, 10L);
		assertSame(changes, seen.poll(10, TimeUnit.SECONDS));
	}
}
