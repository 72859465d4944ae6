package com.me.opmanager.server.topo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The columns to change in the topology tables for one object. A key names the table, the
 * column and the data type: "OpManagerObject.SERIALNUMBER#@DT@#String".
 */
public class UpdateTopoTable {
	static final String TYPE_SEPARATOR = "#@DT@#";
	private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}

	Map<String, Object> getProperties() {
		return properties;
	}
}
