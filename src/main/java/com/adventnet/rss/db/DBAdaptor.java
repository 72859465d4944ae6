/*
 * Runs SQL over one JDBC connection and buffers each result in memory. getConnection opens the
 * connection once and caches it, either the one passed in or one built from a driver class name,
 * URL and optional credentials. executeQuery reuses it, copies every result row into a Vector of
 * column values and closes the statement. getRows hands that buffer out until the next query
 * replaces it, and the connection stays open until releaseConnection closes it.
 */
package com.adventnet.rss.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class DBAdaptor {
	Connection connection;
	Statement statement;
	ResultSet resultSet;
	String columnNames[] = new String[0];
	Vector rows;
	ResultSetMetaData metaData;

	String url = null;
	String driverName = null;
	String userName = null;
	String password = null;
	String sqlquery = "";

	public DBAdaptor(String url, String driver, String userName, String password)
	{
		this.url = url;
		this.driverName = driver;
		this.userName = userName;
		this.password = password;
	}

	public DBAdaptor(Connection connection)
	{
		this.connection = connection;
	}

	/**
	 * Returns the cached connection when one exists, so the driver is loaded and a connection
	 * opened only on the first call.
	 */
	public Connection getConnection() throws SQLException
	{

		if (connection != null)
		{
			return connection;
		}

		try
		{
			// A missing driver class is only printed; the call still goes on to DriverManager,
			// which throws an SQLException if no loaded driver accepts the URL.
			Class.forName(driverName);
		}
		catch (ClassNotFoundException ex)
		{
			ex.printStackTrace();
		}


		try
		{
			// Credentials are passed only when both user name and password are non-null; otherwise
			// the URL alone is used.
			if (userName != null && password != null)
			{
				connection = DriverManager.getConnection(url, userName, password);
			}
			else
			{
				connection = DriverManager.getConnection(url);
			}
			statement = connection.createStatement();
		}
		catch (SQLException sqlex)
		{
			throw sqlex;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return connection;
	}

	public void executeQuery(String query) throws SQLException
	{
		sqlquery = query;
		int numberOfColumns = 0;
		try
		{
			connection = getConnection();
			if (connection == null)
			{
				return;
			}
			statement = connection.createStatement();
			statement.execute(query);
			resultSet = statement.getResultSet();
			// A statement that yields an update count gives no result set, so rows keeps whatever
			// the previous query left in it.
			if (resultSet == null)
			{
				statement.close();
				return;
			}
			metaData = resultSet.getMetaData();
			numberOfColumns = metaData.getColumnCount();
			columnNames = new String[numberOfColumns];

			// JDBC columns are 1-based, so array slot 0 holds the label of column 1.
			for (int column = 0; column < numberOfColumns; column++) {
				columnNames[column] = metaData.getColumnLabel(column + 1);
			}

			rows = new Vector();

			while (resultSet.next()) {

				Vector newRow = new Vector();
				Object obj = null;
				for (int i = 1; i <= columnNames.length; i++) {
					obj = resultSet.getObject( i );
					newRow.addElement( obj );
				}
				rows.addElement( newRow );
			}
			resultSet.close();
			statement.close();
			return;
		}
		catch (SQLException ex)
		{
			// Statement and result set are closed on this path; the exception is rethrown after
			// logging.
			System.out.println("The resultSet and Statement are not closed properly "+ex.getMessage());
			try
			{
				if (resultSet != null)
					resultSet.close();
			}
			catch (SQLException closeEx)
			{
			}
			try
			{
				if (statement != null)
					statement.close();
			}
			catch (SQLException closeEx)
			{
			}
			throw ex;
		}
	}

	public void releaseConnection() throws SQLException
	{
		try
		{
			if (connection != null)
			{
				connection.close();
			}
			return ;
		}
		catch (SQLException ex)
		{
			System.out.println("The connection is not closed properly "+ex.getMessage());
			throw ex;
		}
	}
	public Vector getRows()
	{
		return rows;
	}

}
