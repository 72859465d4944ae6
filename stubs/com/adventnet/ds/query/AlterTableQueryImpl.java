// Stand-in for the persistence platform's table change statement (com.adventnet.ds.query.AlterTableQueryImpl); see AlterTableQuery.
package com.adventnet.ds.query;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds table changes: the three-argument constructor and the setters describe one column
 * operation, which getAlterOperations lists first with defaults CHAR, length 50 and nullable;
 * modifyColumn appends further MODIFY_COLUMN operations given by a full ColumnDefinition.
 */
public class AlterTableQueryImpl implements AlterTableQuery {
	private final String tableName;
	private List<AlterOperation> operations = new ArrayList<>();
	/** the column of the operation given at construction, filled by the setters */
	private String columnName;
	private String dataType = "CHAR";
	private int maxLength = 50;
	private boolean nullable = true;
	private int operationType;

	public AlterTableQueryImpl(String tableName) {
		this.tableName = tableName;
	}

	public AlterTableQueryImpl(String tableName, String columnName, int operationType) {
		if (operationType != ADD_COLUMN && operationType != MODIFY_COLUMN) {
			throw new IllegalArgumentException("Unknown alter operation " + operationType);
		}
		this.tableName = tableName;
		this.columnName = columnName;
		this.operationType = operationType;
	}

	public String getTableName() {
		return tableName;
	}

	public List<AlterOperation> getAlterOperations() {
		List<AlterOperation> l = new ArrayList<>();
		if (operationType != 0) {
			l.add(new AlterOperation(tableName, operationType, new ColumnDefinition(tableName, columnName, dataType,
					java.sql.Types.OTHER, maxLength, nullable, false, null)));
		}
		l.addAll(operations);
		return l;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public void modifyColumn(String columnName, ColumnDefinition definition) {
		operations.add(new AlterOperation(tableName, MODIFY_COLUMN, definition));
	}

	@Override
	public Object clone() {
		try {
			AlterTableQueryImpl q = (AlterTableQueryImpl) super.clone();
			q.operations = new ArrayList<>(operations);
			return q;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	@Override
	public String toString() {
		return "ALTER " + tableName + " " + getAlterOperations();
	}
}
