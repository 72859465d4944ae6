/*
 * Repeatedly fires an ActionEvent on a background thread while polling is on. setPollStatus(true)
 * starts a thread running run, which checks pollStatus under syncObject, notifies listeners,
 * sleeps, and repeats until polling is turned off. Poll time is given and reported in seconds but
 * stored in milliseconds.
 */
package com.adventnet.beans.utilbeans;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

public class AdventNetPoller implements Runnable {

	public String command;

	private boolean db;

	private long pollTime;

	private boolean pollStatus;

	private EventListenerList  eL = new EventListenerList();

	public volatile Thread currentThread;

	private Object syncObject;

	private ThreadGroup thGroup;

	public AdventNetPoller() {
		command = "";
		pollTime = 1000;
		syncObject = new Object();

		// On the event dispatch thread thGroup stays null, so Thread chooses the poll thread's
		// group itself.
		if(!SwingUtilities.isEventDispatchThread())
		{
			thGroup = Thread.currentThread().getThreadGroup();
		}
	}

	public void addActionListener(ActionListener listener) {
		eL.add(ActionListener.class,listener);
	}

	protected void fireActionEvent(ActionEvent e) {
		Object starray[] = eL.getListenerList();

		if (starray != null) {
			for(int i = 0; i < starray.length; i += 2)
			{
				((ActionListener)starray[i+1]).actionPerformed(e);
			}
		}

		if (e.getSource() instanceof AdventNetPoller) {
			if (( (AdventNetPoller) e.getSource()).getDebug()) {
				System.out.println("Poller Triggered : " +
						e.getSource());
			}
		}

	}

	public String getCommand() {
		return command;
	}

	public boolean getDebug() {
		return db;
	}

	public boolean getPollStatus() {
		return pollStatus;
	}

	/**
	 * Divides back to seconds: setPollTime(5) stores 5000 ms and this returns 5.
	 */
	public long getPollTime() {
		return pollTime / 1000;
	}

	public void removeActionListener(ActionListener l) {
		eL.remove(ActionListener.class, l);
	}

	public void run() {
		while (true) {
			// Reading pollStatus under the lock setPollStatus holds means either this thread sees
			// polling switched back on and keeps going, or it clears currentThread first so
			// setPollStatus starts a fresh thread.
			synchronized (syncObject) {
				if (!pollStatus)
				{
					currentThread = null;
					return;
				}
			}

			fireActionEvent(new ActionEvent(this, 0, ""));

			try {
				// The sleep runs outside the lock, so setPollStatus never waits a full interval;
				// an interrupt only prints a message and polling continues.
				Thread.sleep(pollTime);
			} catch (InterruptedException e) {
				System.out.println("Error"+e.getMessage());
			}
		}
	}

	public void setCommand(String message) {
		command = message;
	}

	public void setDebug(boolean debug) {
		db = debug;
	}

	public void setPollStatus(boolean val) {
		if (val != pollStatus) {
			synchronized (syncObject) {
				pollStatus = val;
				if (pollStatus) {
					if ((currentThread == null) || (!currentThread.isAlive())) {
						currentThread = new Thread(thGroup, this);
						currentThread.start();
					}
				}
			}
		}
	}

	public void setPollTime(long time) {
		if (time < 1) {
			throw new IllegalArgumentException("Poll Time cannot have zero or negative value.");
		}

		pollTime = time * 1000;
	}
	/**
	 * @return string
	 */
	public String toString() {
		return new StringBuffer(super.toString() + " Command : ").append(command).toString();
	}
}
