package com.adventnet.nms.store.relational;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.store.NmsStorageException;

/**
 * Plain SQL access to the server's database: registered prepared statements (by id), ad hoc
 * prepared statements and queries. Statements run on the connection of the shared connection
 * pool, or on the API's own connection when it was made with a url.
 */
public class RelationalAPI
{
	private final String url;
	private final String user;
	private final String password;
	private Connection ownConnection = null;
	private final List<String> statements = new ArrayList<String>();
	private final Map<String, Integer> statementIds = new HashMap<String, Integer>();

	/** An API over the shared connection pool. */
	public RelationalAPI()
	{
		this.url = null;
		this.user = null;
		this.password = null;
	}

	/**
	 * An API with its own connection to the database at url (for tools that run without the
	 * server). The connection counts and the last argument are those of the pool it stands for.
	 */
	public RelationalAPI(String url, String user, String password, String driver, boolean autoCommit, int transactionalConnections, int nonTransactionalConnections, Object logger) throws Exception
	{
		this.url = url;
		this.user = user;
		this.password = password;
		if (driver != null && driver.length() > 0)
		{
			Class.forName(driver);
		}
		ownConnection = DriverManager.getConnection(url, user, password);
		ownConnection.setAutoCommit(autoCommit);
	}

	public ConnectionPool getConnectionPool()
	{
		return ConnectionPool.getInstance();
	}

	public synchronized Connection getConnection() throws SQLException
	{
		if (url == null)
		{
			return getConnectionPool().getConnection();
		}
		if (ownConnection == null || ownConnection.isClosed())
		{
			ownConnection = DriverManager.getConnection(url, user, password);
		}
		return ownConnection;
	}

	/** Registers a statement (once) and returns the id to fetch it with. */
	public synchronized int getPreparedStatementID(String sql)
	{
		Integer id = statementIds.get(sql);
		if (id == null)
		{
			id = Integer.valueOf(statements.size());
			statements.add(sql);
			statementIds.put(sql, id);
		}
		return id.intValue();
	}

	/** A fresh prepared statement of a registered id; give it back with returnPreparedStatement. */
	public PreparedStatementWrapper fetchPreparedStatement(int id)
	{
		String sql;
		synchronized (this)
		{
			if (id < 0 || id >= statements.size())
			{
				return null;
			}
			sql = statements.get(id);
		}
		try
		{
			return new PreparedStatementWrapper(getConnection().prepareStatement(sql));
		}
		catch (SQLException e)
		{
			System.err.println("Unable to prepare statement " + sql + ": " + e);
			return null;
		}
	}

	public void returnPreparedStatement(PreparedStatementWrapper wrapper)
	{
		if (wrapper != null)
		{
			close(wrapper.getPreparedStatement());
		}
	}

	public void returnPreparedStatement(PreparedStatement ps)
	{
		close(ps);
	}

	public PreparedStatement getPreparedStatement(String sql) throws NmsStorageException
	{
		try
		{
			return getConnection().prepareStatement(sql);
		}
		catch (SQLException e)
		{
			throw new NmsStorageException("Unable to prepare " + sql, e);
		}
	}

	public ResultSet executeQuery(PreparedStatement ps) throws SQLException
	{
		return ps.executeQuery();
	}

	public int executeUpdate(PreparedStatement ps) throws SQLException
	{
		try
		{
			return ps.executeUpdate();
		}
		finally
		{
			close(ps);
		}
	}

	/** Runs a statement given whole (no values to bind). */
	public boolean execute(String sql) throws SQLException
	{
		try (Statement st = getConnection().createStatement())
		{
			return st.execute(sql);
		}
	}

	/** Runs a query given whole; the statement closes with the result set. */
	public ResultSet query(String sql) throws SQLException
	{
		Statement st = getConnection().createStatement();
		try
		{
			st.closeOnCompletion();
			return st.executeQuery(sql);
		}
		catch (SQLException e)
		{
			try
			{
				st.close();
			}
			catch (SQLException ce)
			{
				e.addSuppressed(ce);
			}
			throw e;
		}
	}

	private static void close(PreparedStatement ps)
	{
		if (ps != null)
		{
			try
			{
				ps.close();
			}
			catch (SQLException e)
			{
				// already closed
			}
		}
	}
}
