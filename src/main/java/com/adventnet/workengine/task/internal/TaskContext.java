package com.adventnet.workengine.task.internal;

import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.message.WorkFlowMessage;

import java.util.Properties;

/**
 * What a task sees of the workflow that runs it: the shared object store, the workflow's
 * template variables and the constants configured for the task.
 */
public class TaskContext {
	private final WorkFlowMessage message;
	private final String workFlowName;
	private final Properties taskConstants;

	public TaskContext(WorkFlowMessage message, String workFlowName, Properties taskConstants) {
		this.message = message;
		this.workFlowName = workFlowName;
		this.taskConstants = taskConstants;
	}

	public ObjectStore getObjectStore() {
		return message.getObjectStore();
	}

	public Object getWorkFlowTemplateVariable(String name) {
		return message.getTemplateVariable(workFlowName, name);
	}

	public Properties getTaskConstants() {
		return taskConstants;
	}
}
