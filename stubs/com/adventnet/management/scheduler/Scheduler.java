// Stand-in for the management framework's named thread-pool scheduler (com.adventnet.management.scheduler.Scheduler):
// each scheduler has a name, a pool of worker threads and a queue of Runnables ordered by the time they
// are due; a worker takes the next due work from getTheWork() (which subclasses replace) and runs it.
// The thread count of a scheduler may be set in conf/threads.conf under server.home (name=count).
package com.adventnet.management.scheduler;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Scheduler {
	private static final Logger LOGGER = Logger.getLogger(Scheduler.class.getName());
	private static final Map<String, Scheduler> SCHEDULERS = new ConcurrentHashMap<>();
	private static final AtomicLong SEQUENCE = new AtomicLong();

	private final String name;
	private int maxThreads;
	private final PriorityQueue<Entry> tasks = new PriorityQueue<>();
	private final LinkedList<Runnable> immediate = new LinkedList<>();
	/** Read without the scheduler's lock (isAlive), which a worker stuck in getTheWork may hold. */
	private final List<Thread> threads = new CopyOnWriteArrayList<>();
	private volatile boolean stopCalled;
	private volatile boolean started;
	private int activeThreads;
	private long waitTimeMillis = 1000L;
	private int runnableControlCount;
	private long lastSeenTime = System.currentTimeMillis();

	private static final class Entry implements Comparable<Entry> {
		final long time;
		final long order = SEQUENCE.incrementAndGet();
		final Runnable task;

		Entry(long time, Runnable task) {
			this.time = time;
			this.task = task;
		}

		public int compareTo(Entry o) {
			return time != o.time ? Long.compare(time, o.time) : Long.compare(order, o.order);
		}
	}

	protected Scheduler(String name) {
		this(name, 1);
	}

	protected Scheduler(String name, int maxThreads) {
		this.name = name;
		this.maxThreads = maxThreads < 1 ? 1 : maxThreads;
		SCHEDULERS.put(name, this);
	}

	/** A new scheduler of that name, or null when one of that name exists already. */
	public static synchronized Scheduler createScheduler(String name, int maxThreads) {
		if (name == null || SCHEDULERS.containsKey(name)) {
			return null;
		}
		return new Scheduler(name, maxThreads);
	}

	public static Scheduler getScheduler(String name) {
		return name == null ? null : SCHEDULERS.get(name);
	}

	public static Vector getAllSchedulerNames() {
		return new Vector(SCHEDULERS.keySet());
	}

	/** The thread count conf/threads.conf gives the scheduler of that name, or -1 where it gives none. */
	public static int getNoOfThreadsSpecified(String name) {
		File conf = new File(System.getProperty("server.home", "."), "conf" + File.separator + "threads.conf");
		if (name == null || !conf.isFile()) {
			return -1;
		}
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(conf)) {
			p.load(in);
			String value = p.getProperty(name);
			return value == null ? -1 : Integer.parseInt(value.trim());
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot read the thread count of " + name + " from " + conf, e);
			return -1;
		}
	}

	public String getName() {
		return name;
	}

	public synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		stopCalled = false;
		for (int i = 0; i < maxThreads; i++) {
			Thread t = new Thread(this::work, name + "-" + i);
			t.setDaemon(true);
			threads.add(t);
			t.start();
		}
	}

	public boolean isAlive() {
		if (stopCalled) {
			return false;
		}
		for (Thread t : threads) {
			if (t.isAlive()) {
				return true;
			}
		}
		return false;
	}

	/** Stops the worker threads after the work they run now, and removes the scheduler from the names. */
	public void stopThis() {
		stopCalled = true;
		SCHEDULERS.remove(name, this);
		synchronized (this) {
			notifyAll();
		}
	}

	/** The id of the scheduler's main (first worker) thread, -1 before it is started. */
	public synchronized long getId() {
		return threads.isEmpty() ? -1L : threads.get(0).getId();
	}

	/** The work queued on the scheduler that no worker has taken yet: the immediate work, then the timed work by due time. */
	public synchronized List<Runnable> getReadyTasks() {
		List<Runnable> ready = new ArrayList<>(immediate);
		PriorityQueue<Entry> byTime = new PriorityQueue<>(tasks);
		while (!byTime.isEmpty()) {
			ready.add(byTime.poll().task);
		}
		return ready;
	}

	/**
	 * Called after stopThis: drops the work not yet taken and wakes the idle workers so that they end.
	 * True when no work runs any more on the scheduler's threads.
	 */
	public synchronized boolean cleanUp() {
		tasks.clear();
		immediate.clear();
		notifyAll();
		return activeThreads == 0;
	}

	public boolean isStopCalled() {
		return stopCalled;
	}

	public void deregisterThisScheduler(String schedulerName) {
		Scheduler s = SCHEDULERS.get(schedulerName);
		if (s != null) {
			s.stopThis();
		}
	}

	/** Runs the task on a worker thread once the time (milliseconds since the epoch) has come. */
	public synchronized void scheduleTask(Runnable task, long time) {
		if (task == null) {
			return;
		}
		tasks.add(new Entry(time, task));
		notifyAll();
	}

	/** Runs the task on the next free worker thread, before the queued timed work. */
	protected synchronized void startTask(Runnable task) {
		immediate.add(task);
		notifyAll();
	}

	/** The next work that is due, or null when none is; subclasses hand out their own work. */
	protected synchronized Runnable getTheWork() {
		Entry head = tasks.peek();
		if (head == null || head.time > System.currentTimeMillis()) {
			return null;
		}
		return tasks.poll().task;
	}

	/** Called when the clock went back by diff milliseconds: the queued work keeps its distance in time. */
	protected synchronized void adjustForTimeReversion(long diff) {
		List<Entry> shifted = new ArrayList<>();
		for (Entry e : tasks) {
			shifted.add(new Entry(e.time - diff, e.task));
		}
		tasks.clear();
		tasks.addAll(shifted);
	}

	public void setWaitTime(int seconds) {
		waitTimeMillis = Math.max(1, seconds) * 1000L;
	}

	public void setRunnableControlCount(int count) {
		runnableControlCount = count;
	}

	/** Changes the pool size; a running scheduler gets the added threads at once, and fewer threads as work ends. */
	public synchronized void setMaxThreads(int count) {
		maxThreads = count < 1 ? 1 : count;
		if (started) {
			for (int i = threads.size(); i < maxThreads; i++) {
				Thread t = new Thread(this::work, name + "-" + i);
				t.setDaemon(true);
				threads.add(t);
				t.start();
			}
		}
	}

	public int getMaxThreads() {
		return maxThreads;
	}

	public int getNumThreads() {
		return threads.size();
	}

	public synchronized int getActiveThreads() {
		return activeThreads;
	}

	public synchronized int getIdleThreads() {
		return threads.size() - activeThreads;
	}

	private void work() {
		while (!stopCalled) {
			synchronized (this) {
				if (threads.size() > maxThreads && threads.remove(Thread.currentThread())) {
					return;
				}
			}
			Runnable r;
			synchronized (this) {
				long now = System.currentTimeMillis();
				if (now < lastSeenTime) {
					adjustForTimeReversion(lastSeenTime - now);
				}
				lastSeenTime = now;
				r = immediate.isEmpty() ? null : immediate.removeFirst();
			}
			if (r == null) {
				r = getTheWork();
			}
			if (r == null) {
				synchronized (this) {
					if (stopCalled || !immediate.isEmpty()) {
						continue;
					}
					Entry head = tasks.peek();
					long wait = head == null ? waitTimeMillis : Math.min(waitTimeMillis, head.time - System.currentTimeMillis());
					if (wait > 0) {
						try {
							wait(wait);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				continue;
			}
			synchronized (this) {
				activeThreads++;
			}
			try {
				r.run();
			} catch (Throwable t) {
				LOGGER.log(Level.SEVERE, "Task " + r.getClass().getName() + " of scheduler " + name + " failed", t);
			} finally {
				synchronized (this) {
					activeThreads--;
				}
			}
		}
	}
}
