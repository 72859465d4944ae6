// Stand-in for the persistence platform's result set (com.adventnet.ds.query.DataSet): the open JDBC result of
// RelationalAPI.executeQuery, read by column alias/name (case-insensitive) or by 1-based index.
package com.adventnet.ds.query;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

public class DataSet implements AutoCloseable {
	private final ResultSet resultSet;
	private final Statement statement;
	private boolean closed;
	private int rowNumber;

	public DataSet(ResultSet resultSet, Statement statement) {
		this.resultSet = resultSet;
		this.statement = statement;
	}

	public boolean next() throws SQLException {
		boolean has = resultSet.next();
		if (has) {
			rowNumber++;
		}
		return has;
	}

	/** The number of the current row, from 1. */
	public int getRow() {
		return rowNumber;
	}

	/** The value of a column by its alias; "Table.COLUMN", where no column has that alias, by the column name. */
	public Object getValue(String columnAlias) throws SQLException {
		try {
			return resultSet.getObject(columnAlias);
		} catch (SQLException e) {
			int dot = columnAlias.lastIndexOf('.');
			if (dot < 0) {
				throw e;
			}
			return resultSet.getObject(columnAlias.substring(dot + 1));
		}
	}

	public Object getValue(int columnIndex) throws SQLException {
		return resultSet.getObject(columnIndex);
	}

	public String getAsString(String columnAlias) throws SQLException {
		Object v = getValue(columnAlias);
		return v == null ? null : v.toString();
	}

	public String getAsString(int columnIndex) throws SQLException {
		Object v = getValue(columnIndex);
		return v == null ? null : v.toString();
	}

	public String getString(String columnAlias) throws SQLException {
		return getAsString(columnAlias);
	}

	public Long getAsLong(String columnAlias) throws SQLException {
		return toLong(getValue(columnAlias));
	}

	public Long getAsLong(int columnIndex) throws SQLException {
		return toLong(getValue(columnIndex));
	}

	private static Long toLong(Object v) {
		if (v == null) {
			return null;
		}
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		if (v instanceof Boolean) {
			return ((Boolean) v) ? 1L : 0L;
		}
		return Long.valueOf(v.toString().trim());
	}

	public Boolean getAsBoolean(String columnAlias) throws SQLException {
		return toBoolean(getValue(columnAlias));
	}

	public Boolean getAsBoolean(int columnIndex) throws SQLException {
		return toBoolean(getValue(columnIndex));
	}

	private static Boolean toBoolean(Object v) {
		if (v == null) {
			return null;
		}
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		if (v instanceof Number) {
			return ((Number) v).intValue() != 0;
		}
		return Boolean.valueOf(v.toString().trim());
	}

	public Timestamp getAsTimestamp(String columnAlias) throws SQLException {
		Object v = getValue(columnAlias);
		if (v == null || v instanceof Timestamp) {
			return (Timestamp) v;
		}
		if (v instanceof Number) {
			return new Timestamp(((Number) v).longValue());
		}
		return resultSet.getTimestamp(columnAlias);
	}

	public int getColumnCount() throws SQLException {
		return resultSet.getMetaData().getColumnCount();
	}

	public String getColumnName(int columnIndex) throws SQLException {
		return resultSet.getMetaData().getColumnLabel(columnIndex);
	}

	public boolean isClosed() {
		return closed;
	}

	@Override
	public void close() throws SQLException {
		if (closed) {
			return;
		}
		closed = true;
		try {
			resultSet.close();
		} finally {
			if (statement != null) {
				statement.close();
			}
		}
	}
}
