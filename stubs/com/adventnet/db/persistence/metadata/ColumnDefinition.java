// Stand-in for the persistence platform's column definition (com.adventnet.db.persistence.metadata.ColumnDefinition),
// read from the database's own catalogue.
package com.adventnet.db.persistence.metadata;

import java.io.Serializable;

public class ColumnDefinition implements Serializable, Cloneable {
	private final String tableName;
	private final String columnName;
	private final String dataType;
	private final int sqlType;
	private final int maxLength;
	private final boolean nullable;
	private final boolean generated;
	private Object defaultValue;
	private String description;

	public ColumnDefinition(String tableName, String columnName, String dataType, int sqlType, int maxLength,
			boolean nullable, boolean generated, Object defaultValue) {
		this.tableName = tableName;
		this.columnName = columnName;
		this.dataType = dataType;
		this.sqlType = sqlType;
		this.maxLength = maxLength;
		this.nullable = nullable;
		this.generated = generated;
		this.defaultValue = defaultValue;
	}

	public String getTableName() {
		return tableName;
	}

	public String getColumnName() {
		return columnName;
	}

	/** The type name in upper case, as the database names it (BIGINT, INTEGER, VARCHAR, BOOLEAN, ...). */
	public String getDataType() {
		return dataType;
	}

	/** The java.sql.Types code. */
	public int getSQLType() {
		return sqlType;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public boolean isNullable() {
		return nullable;
	}

	/** True for a column whose value the database generates (identity / serial). */
	public boolean isGenerated() {
		return generated;
	}

	/** The column's comment in the database (COMMENT ON COLUMN), null where none. */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}
}
