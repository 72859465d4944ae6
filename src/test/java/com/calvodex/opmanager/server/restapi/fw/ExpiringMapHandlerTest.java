/*
 * Uses the shared ExpiringMapHandler instance to show that entries are kept per thread, with a
 * String array as the key. One test reads from a second thread and finds nothing; the other clears
 * the calling thread's entries while a second thread's entry under the same key stays.
 */
package com.calvodex.opmanager.server.restapi.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class ExpiringMapHandlerTest {

	@Test
	public void entriesBelongToThePuttingThread() throws Exception {
		ExpiringMapHandler<String, Object> cache = ExpiringMapHandler.getInstance();
		// The same array object is used for every call; whether an equal but separate array would
		// match is not checked.
		String[] key = {"device1", "api1"};
		cache.put(key, "rows");
		assertEquals("rows", cache.get(key));
		// Starts as "unset", so null shows that the other thread did run its lookup and found
		// nothing.
		AtomicReference<Object> seenElsewhere = new AtomicReference<Object>("unset");
		Thread other = new Thread(() -> seenElsewhere.set(cache.get(key)));
		other.start();
		other.join();
		assertNull(seenElsewhere.get());
	}

	@Test
	public void clearingThisThreadLeavesOtherThreadsEntries() throws Exception {
		ExpiringMapHandler<String, Object> cache = ExpiringMapHandler.getInstance();
		String[] key = {"device2"};
		AtomicReference<Boolean> keptElsewhere = new AtomicReference<Boolean>();
		Thread other = new Thread(() -> {
			// Puts under the same key in its own thread, then checks again after 200 ms, well
			// after the main thread has cleared.
			cache.put(key, "theirs");
			try {
				Thread.sleep(200);
			} catch (InterruptedException ie) {
				return;
			}
			keptElsewhere.set(cache.containsKey(key));
		});
		other.start();
		cache.put(key, "mine");
		// The 50 ms pause lets the other thread's put happen before the clear, so the clear runs
		// while both entries exist.
		Thread.sleep(50);
		cache.removeCacheForThisThread();
		assertFalse(cache.containsKey(key));
		other.join();
		assertTrue(keptElsewhere.get());
	}
}
