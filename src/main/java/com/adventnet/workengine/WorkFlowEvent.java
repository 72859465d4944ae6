package com.adventnet.workengine;

import com.adventnet.workengine.message.WorkFlowMessage;

/**
 * Handed to a WorkFlowResultListener when a workflow run started in the background ends.
 */
public class WorkFlowEvent {
	private final WorkFlowMessage message;

	public WorkFlowEvent(WorkFlowMessage message) {
		this.message = message;
	}

	public WorkFlowMessage getWorkFlowMessage() {
		return message;
	}
}
