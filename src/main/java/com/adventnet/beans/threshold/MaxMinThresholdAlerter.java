/*
 * Turns a stream of long readings into threshold events. setThresholdLevel picks one of two modes
 * by the behaviour value, and each mode compares the reading with the max and min levels.
 * fireThresholdEvent sends one shared event to every registered listener. The two flags remember
 * which out-of-range side was last reported, so later calls can skip repeats and send a single
 * back-to-normal event.
 */
package com.adventnet.beans.threshold;

import javax.swing.event.EventListenerList;

public class MaxMinThresholdAlerter {
	
	private EventListenerList eL;
	private ThresholdEvent te;
	private int tstate = 0;
	private long MAXLEVEL = 0;
	private long MINLEVEL = 0;
	public static int FIRE_WHEN_ABOVE_MAX_OR_BELOW_MIN_ONCE_AND_AT_NORMAL_ONCE = 0;
	public static int FIRE_WHEN_ABOVE_MAX_OR_BELOW_MIN_ALWAYS_AND_AT_NORMAL_ONCE = 1;
	private boolean maxThresholdFlag;
	private boolean minThresholdFlag;

	public MaxMinThresholdAlerter() {
		te = new ThresholdEvent(this);
		eL = new EventListenerList();
		maxThresholdFlag = false;
		minThresholdFlag = false;
	}

	public void addThresholdListener(ThresholdListener tl) {
		eL.add(ThresholdListener.class, tl);
	}

	/**
	 * Fires only if an out-of-range event was sent since the last return to normal, then clears
	 * both flags so further in-range readings stay silent.
	 */
	public void fireBackToNormalOnce(long val) {
		if (minThresholdFlag || maxThresholdFlag) {
			fireThresholdEvent(te, val);
			maxThresholdFlag = false;
			minThresholdFlag = false;
		}
	}

	protected void fireThresholdEvent(ThresholdEvent te, long val) {
		Object elist[] = eL.getListenerList();
		if (elist == null) {
			return;
		}

		te.setLongResult(val);

		// The listener list holds class/listener pairs, so stepping back by two from the end calls
		// each listener once, the last added first.
		for (int i = elist.length - 2; i >= 0; i -= 2) {
			((ThresholdListener) elist[i + 1]).thresholdReached(te);
		}
	}

	/**
	 * Every out-of-range reading fires; setting both flags makes the next in-range reading fire
	 * exactly one normal event.
	 */
	public void fireWhenAboveMaxOrBelowMinAlwaysAndNormalOnce(long val) {
		if (val > MAXLEVEL || val < MINLEVEL) {
			fireThresholdEvent(te, val);
			minThresholdFlag = true;
			maxThresholdFlag = true;
		} else {
			fireBackToNormalOnce(val);
		}
	}

	/**
	 * With max 100 and min 0: 150 fires and sets the max flag, 160 is skipped, -5 fires and swaps
	 * to the min flag, and 50 fires once as normal. Values equal to a level count as in range.
	 */
	public void fireWhenAboveMaxOrBelowMinOnceAndNormalOnce(long val) {
		if (val > MAXLEVEL) {
			if (!maxThresholdFlag) {
				fireThresholdEvent(te, val);
				maxThresholdFlag = true;
				minThresholdFlag = false;
			}
		} else if (val < MINLEVEL) {
			if (!minThresholdFlag) {
				fireThresholdEvent(te, val);
				maxThresholdFlag = false;
				minThresholdFlag = true;
			}
		} else {
			fireBackToNormalOnce(val);
		}
	}

	public long getMaxLevel() {
		return MAXLEVEL;
	}

	public long getMinLevel() {
		return MINLEVEL;
	}

	public int getThresholdBehaviour() {
		return tstate;
	}

	public void removeThresholdListener(ThresholdListener tl) {
		eL.remove(ThresholdListener.class, tl);
	}

	public void setMaxLevel(long val) {
		MAXLEVEL = val;
	}

	public void setMinLevel(long val) {
		MINLEVEL = val;
	}

	public void setThresholdBehaviour(int value) {
		this.tstate = value;
	}

	public void setThresholdLevel(long val) {
		// A behaviour other than 0 or 1 fires nothing.
		switch (tstate) {
		case 0:
			fireWhenAboveMaxOrBelowMinOnceAndNormalOnce(val);
			break;
		case 1:
			fireWhenAboveMaxOrBelowMinAlwaysAndNormalOnce(val);
			break;
		}
	}
}
