/*
 * Sends boolean threshold events to listeners and suppresses repeats. thresholdFlag records that
 * an above-threshold event was sent, the "once" methods consult it, and setThresholdFlag picks the
 * mode from the behaviour value. One ThresholdEvent is reused for every firing.
 */
package com.adventnet.beans.threshold;

import javax.swing.event.EventListenerList;

public class ThresholdAlerter {

	private EventListenerList eL;

	private ThresholdEvent te;

	private boolean thresholdFlag;

	private int tstate = 0;

	public static int FIRE_ONCE_IF_ABOVE_OR_BELOW_THRESHOLD = 0;

	public static int FIRE_ALWAYS_IF_ABOVE_THRESHOLD_ONCE_IF_BELOW_THRESHOLD = 1;

	public ThresholdAlerter() 
	{
		te = new ThresholdEvent(this);
		eL = new EventListenerList();
		thresholdFlag = false;
	}

	public void addThresholdListener(ThresholdListener tl) 
	{
		eL.add(ThresholdListener.class, tl);
	}

	/**
	 * For the inputs true, true, false, false, only the first true and the first false fire. The
	 * above check runs first, so a true sets the flag before the below check sees it.
	 */
	public void fireAboveAndBelowThresholdLevelOnce(boolean val) 
	{
		fireAboveThresholdLevelOnce(val);
		fireBelowThresholdLevelOnce(val);
	}

	public void fireAboveThresholdAlways(boolean val) 
	{
		if (val) 
		{
			thresholdFlag = true;
			fireThresholdEvent(te, val);
		}
	}

	/**
	 * Every true fires, and the following below check ignores it. The first false after any true
	 * fires once and clears the flag.
	 */
	public void fireAboveThresholdAlwaysAndBelowThresholdOnce(boolean val) 
	{
		fireAboveThresholdAlways(val);
		fireBelowThresholdLevelOnce(val);
	}

	public void fireAboveThresholdLevelOnce(boolean val) 
	{
		if (thresholdFlag) { 
			return; 
		}
		if (val) 
		{
			fireThresholdEvent(te, val);
			thresholdFlag = true;
		} 
	}

	public void fireBelowThresholdLevelOnce(boolean val) 
	{
		if (!thresholdFlag) return;
		if (!val) 
		{
			fireThresholdEvent(te, val);
			thresholdFlag = false;
		}

	}

	protected void fireThresholdEvent(ThresholdEvent te, boolean state) 
	{
		Object elist[] = eL.getListenerList();
		if (elist == null) 
		{
			return;
		}

		te.setBooleanResult(state);

		for (int i = elist.length - 2; i >= 0; i -= 2) 
		{
			((ThresholdListener) elist[i + 1]).thresholdReached(te);
		}

	}

	public int getThresholdBehaviour() 
	{
		return tstate;
	}

	public void removeThresholdListener(ThresholdListener tl) 
	{
		eL.remove(ThresholdListener.class, tl);
	}

	public void setThresholdBehaviour(int value) 
	{
		this.tstate = value;
	}

	public void setThresholdFlag(boolean val) 
	{
		// A behaviour other than 0 or 1 fires nothing.
		switch (tstate) 
		{
		case 0:
			fireAboveAndBelowThresholdLevelOnce(val);
			break;
		case 1:
			fireAboveThresholdAlwaysAndBelowThresholdOnce(val);
			break;
		}
	}
}
