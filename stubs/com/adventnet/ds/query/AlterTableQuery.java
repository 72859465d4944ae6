// Stand-in for the persistence platform's table change statement (com.adventnet.ds.query.AlterTableQuery): adds a
// column to a table or changes one (type, length, null-ability, default); DataAccess.alterTable runs it.
package com.adventnet.ds.query;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import java.util.List;

public interface AlterTableQuery extends Query {
	int ADD_COLUMN = 1;
	int MODIFY_COLUMN = 2;

	String getTableName();

	/** The operations, in order. */
	List<AlterOperation> getAlterOperations();

	/** Sets the column of the operation given at construction. */
	void setColumnName(String columnName);

	/** Sets the type of that column: a type name (DOUBLE, CHAR, BIGINT, INTEGER, BOOLEAN, TIMESTAMP, ...). */
	void setDataType(String dataType);

	void setMaxLength(int maxLength);

	void setNullable(boolean nullable);

	/** Changes a column to the given definition (type, length, null-ability, default). */
	void modifyColumn(String columnName, ColumnDefinition definition);
}
