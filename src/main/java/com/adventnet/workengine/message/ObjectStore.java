package com.adventnet.workengine.message;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Named objects that the tasks of one workflow hand to each other.
 */
public class ObjectStore implements Serializable {
	private static final long serialVersionUID = 1L;
	private final Map<String, Object> objects = new HashMap<String, Object>();

	public synchronized void addObject(String name, Object value) {
		objects.put(name, value);
	}

	public synchronized Object getObject(String name) {
		return objects.get(name);
	}

	@Override
	public synchronized String toString() {
		return "ObjectStore" + objects.keySet();
	}
}
