package com.adventnet.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/** The JDBC connection in which the SNMP stack keeps v3 settings, when that is turned on. */
public class DatabaseOperations
{
	private Connection connection;

	public DatabaseOperations()
	{
	}

	public void connect(String url, String user, String password) throws SQLException
	{
		connection = DriverManager.getConnection(url, user, password);
	}

	/** Runs an update statement built by the stack; fails when no database is connected. */
	public void updateDB(String statement) throws SQLException
	{
		if (connection == null) throw new SQLException("No database connected for the SNMP v3 tables");
		try (Statement st = connection.createStatement()) {
			st.executeUpdate(statement);
		}
	}
}
