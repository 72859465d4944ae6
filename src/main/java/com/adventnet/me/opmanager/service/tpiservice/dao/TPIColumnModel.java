package com.adventnet.me.opmanager.service.tpiservice.dao;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

/**
 * A column of another table, used as the value of a join criterion.
 */
public class TPIColumnModel implements TPIModelInterface {

	private final String tableName;
	private final String columnName;

	public TPIColumnModel(String tableName, String columnName) {
		this.tableName = tableName;
		this.columnName = columnName;
	}

	public String getTableName() {
		return tableName;
	}

	public String getColumnName() {
		return columnName;
	}
}
