package com.adventnet.me.opmanager.service.tpiservice.dao;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

/**
 * One criterion: table (null for the queried table), column, value (a TPIColumnModel or a
 * Column for a column-to-column comparison), QueryConstants comparator and the connector
 * ("and"/"or", empty for the first) that joins it to the criteria before it.
 */
public class TPICriteriaModel implements TPIModelInterface {

	private final String tableName;
	private final String columnName;
	private final Object value;
	private final int comparator;
	private final String connector;

	public TPICriteriaModel(String columnName, Object value, int comparator, String connector) {
		this(null, columnName, value, comparator, connector);
	}

	public TPICriteriaModel(String tableName, String columnName, Object value, int comparator, String connector) {
		this.tableName = tableName;
		this.columnName = columnName;
		this.value = value;
		this.comparator = comparator;
		this.connector = connector;
	}

	public String getTableName() {
		return tableName;
	}

	public String getColumnName() {
		return columnName;
	}

	public Object getValue() {
		return value;
	}

	public int getComparator() {
		return comparator;
	}

	public String getConnector() {
		return connector;
	}
}
