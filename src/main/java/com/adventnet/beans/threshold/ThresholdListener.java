/*
 * Callback interface the alerters invoke for each threshold event.
 */
package com.adventnet.beans.threshold;

import java.util.EventListener;

public interface ThresholdListener extends EventListener {
	public void thresholdReached(ThresholdEvent e);
}
