// Stand-in for the management framework's connection pool (com.adventnet.management.transaction.ConnectionPool):
// keeps one open JDBC connection to the program's database (from RelationalAPI) for the server's own
// statements, one for the REST API and one for reports, reopening each that was closed; read-only
// connections are opened per use and closed by closeROConnection.
package com.adventnet.management.transaction;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ConnectionPool {
	private static ConnectionPool instance;

	private Connection connection;
	private Connection restAPIConnection;
	private Connection reportConnection;

	private ConnectionPool() {
	}

	public static synchronized ConnectionPool getInstance() {
		if (instance == null) {
			instance = new ConnectionPool();
		}
		return instance;
	}

	private static Connection open(Connection c) throws SQLException {
		if (c == null || c.isClosed()) {
			c = RelationalAPI.getInstance().getConnection();
		}
		return c;
	}

	public synchronized Connection getConnection() throws SQLException {
		connection = open(connection);
		return connection;
	}

	public synchronized Connection getRestAPIConnection() throws SQLException {
		restAPIConnection = open(restAPIConnection);
		return restAPIConnection;
	}

	/** The report connection; readOnly marks it read-only. */
	public synchronized Connection getReportConnection(boolean readOnly) throws SQLException {
		reportConnection = open(reportConnection);
		reportConnection.setReadOnly(readOnly);
		return reportConnection;
	}

	public Connection createROConnection() throws SQLException {
		Connection c = RelationalAPI.getInstance().getConnection();
		c.setReadOnly(true);
		return c;
	}

	public void closeROConnection(Connection c) throws SQLException {
		if (c != null) {
			c.close();
		}
	}

	public PreparedStatement getPreparedStatement(String sql) throws SQLException {
		return getConnection().prepareStatement(sql);
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return getConnection().prepareStatement(sql);
	}

	public PreparedStatement getRestAPIPreparedStatement(String sql) throws SQLException {
		return getRestAPIConnection().prepareStatement(sql);
	}

	public ResultSet executeQuery(PreparedStatement statement) throws SQLException {
		return statement.executeQuery();
	}

	/** The rows of the SQL; the statement closes when the caller closes the result set. */
	public ResultSet executeQueryStmt(String sql) throws SQLException {
		java.sql.Statement st = getConnection().createStatement();
		st.closeOnCompletion();
		return st.executeQuery(sql);
	}
}
