/*
 * Event object carrying either a long reading or a boolean state; the alerters fill it through the
 * setters before each dispatch, and listeners read it.
 */
package com.adventnet.beans.threshold;

import java.util.EventObject;

public class ThresholdEvent extends EventObject {

	private long curVal = 0;
	private boolean curState = false;

	public ThresholdEvent(Object source) {
		super(source);
	}

	public boolean getBooleanResult() {
		return curState;
	}

	public long getLongResult() {
		return curVal;
	}

	public Object getSource() {
		return super.getSource();
	}

	public void setBooleanResult(boolean val) {
		curState = val;
	}

	public void setLongResult(long val) {
		curVal = val;
	}

	public String toString() {
		return super.toString();
	}
}
