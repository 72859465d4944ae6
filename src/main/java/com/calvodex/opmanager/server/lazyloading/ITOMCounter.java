package com.calvodex.opmanager.server.lazyloading;

/**
 * A count of tasks still running that can be raised after each submission (unlike a
 * CountDownLatch, whose count is fixed up front): await returns once every counted task has
 * called decrementCounter.
 */
public class ITOMCounter {
	private int count;

	public synchronized void incrementCounter() {
		count++;
	}

	public synchronized void decrementCounter() {
		if (count > 0) {
			count--;
		}
		if (count == 0) {
			notifyAll();
		}
	}

	public synchronized void await() throws InterruptedException {
		while (count > 0) {
			wait();
		}
	}
}
