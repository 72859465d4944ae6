package com.calvodex.opmanager.server.restapi.configs;

/**
 * One column that a traversal of an API response fills: the row column it goes to, the key it
 * is read from in the response (several keys joined by ","), the fixed value or property name
 * of STATIC and PROPERTY traversals, the pre-processor applied to it ("" for none) and whether
 * a JSON null is stored.
 */
public class DataConfig {
	private final String columnName;
	private final String responseKey;
	private final String value;
	private final String preProcessorMethod;
	private final boolean allowNull;

	public DataConfig(String columnName, String responseKey, String value, String preProcessorMethod, boolean allowNull) {
		this.columnName = columnName;
		this.responseKey = responseKey;
		this.value = value;
		this.preProcessorMethod = preProcessorMethod == null ? "" : preProcessorMethod;
		this.allowNull = allowNull;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getResponseKey() {
		return responseKey;
	}

	public String getValue() {
		return value;
	}

	public String getPreProcessorMethod() {
		return preProcessorMethod;
	}

	public boolean isAllowNull() {
		return allowNull;
	}

	@Override
	public String toString() {
		return "DataConfig{" + columnName + "<-" + responseKey + "}";
	}
}
