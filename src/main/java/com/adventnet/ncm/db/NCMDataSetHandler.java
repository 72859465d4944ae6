/*
 * Holds a DataSet together with the Connection it was read over, so close releases the data set
 * first and then the connection. The accessors pass straight through to the DataSet and read the
 * current row, after next has returned true. Only this package can build one, as
 * NCMDataSource.executeQuery does.
 */
package com.adventnet.ncm.db;

import com.adventnet.ds.query.DataSet;
import com.adventnet.ncm.util.NCMServerUtil;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The rows of one query with the connection they are read over; closing it closes both.
 */
public class NCMDataSetHandler implements AutoCloseable
{
	private final Connection connection;
	private final DataSet dataSet;

	NCMDataSetHandler(Connection connection, DataSet dataSet)
	{
		this.connection = connection;
		this.dataSet = dataSet;
	}

	public boolean next() throws SQLException
	{
		return dataSet.next();
	}

	public Object getValue(String column) throws SQLException
	{
		return dataSet.getValue(column);
	}

	public String getAsString(String column) throws SQLException
	{
		return dataSet.getAsString(column);
	}

	public Long getAsLong(String column) throws SQLException
	{
		return dataSet.getAsLong(column);
	}

	public Boolean getAsBoolean(String column) throws SQLException
	{
		return dataSet.getAsBoolean(column);
	}

	public void close()
	{
		NCMServerUtil.closeDataSet(dataSet);
		NCMServerUtil.closeConnection(connection);
	}
}
