package com.adventnet.workengine;

/**
 * Told when a workflow run started in the background has ended.
 */
public interface WorkFlowResultListener {
	void notifyListener(WorkFlowEvent event);
}
