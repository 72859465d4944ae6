/*
 * Carries the state of one workflow run: the object store its tasks share, the workflow name and
 * template variables kept apart per workflow name, with variable access synchronized on the
 * message.
 */
package com.adventnet.workengine.message;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The message that a workflow run carries: the object store, the name of the workflow it was
 * initialised for and the template variables of each workflow.
 */
public class WorkFlowMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private ObjectStore objectStore = new ObjectStore();
	private String workFlowName;
	/**
	 * Keyed by workflow name, then by variable name.
	 */
	private final Map<String, Map<String, Object>> templateVariables = new HashMap<String, Map<String, Object>>();

	public ObjectStore getObjectStore() {
		return objectStore;
	}

	public void setObjectStore(ObjectStore objectStore) {
		this.objectStore = objectStore;
	}

	public String getWorkFlowName() {
		return workFlowName;
	}

	public void setWorkFlowName(String workFlowName) {
		this.workFlowName = workFlowName;
	}

	/**
	 * The inner map for a workflow is created on its first variable.
	 */
	public synchronized void setTemplateVariable(String workFlowName, String name, Object value) {
		Map<String, Object> vars = templateVariables.get(workFlowName);
		if (vars == null) {
			vars = new HashMap<String, Object>();
			templateVariables.put(workFlowName, vars);
		}
		vars.put(name, value);
	}

	/**
	 * Null both for an unknown workflow and for a variable never set or set to null.
	 */
	public synchronized Object getTemplateVariable(String workFlowName, String name) {
		Map<String, Object> vars = templateVariables.get(workFlowName);
		return vars == null ? null : vars.get(name);
	}

	@Override
	public String toString() {
		return "WorkFlowMessage[" + workFlowName + "," + objectStore + "]";
	}
}
