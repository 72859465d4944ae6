package com.adventnet.me.opmanager.tools.confchanges;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The one database connection that the upgrade migrations share: taken from the persistence layer
 * on first use and again when it was closed.
 */
public class DBConnection
{
	private static final DBConnection INSTANCE = new DBConnection();

	private Connection connection;

	private DBConnection()
	{
	}

	public static DBConnection getInstance()
	{
		return INSTANCE;
	}

	/** The migrations hold it in field initializers, so a failure is unchecked. */
	public synchronized Connection getDatabaseConnection()
	{
		try
		{
			if (connection == null || connection.isClosed())
			{
				connection = RelationalAPI.getInstance().getConnection();
			}
			return connection;
		}
		catch (SQLException e)
		{
			throw new IllegalStateException("No database connection for the migration", e);//No I18N
		}
	}

	public Statement getStatement() throws Exception
	{
		return getDatabaseConnection().createStatement();
	}

	/** POSTGRESQL, MSSQL or MYSQL, from the product name of the connected database. */
	public String getDatabaseType() throws Exception
	{
		String product = getDatabaseConnection().getMetaData().getDatabaseProductName().toLowerCase();
		if (product.contains("postgres"))//No I18N
		{
			return "POSTGRESQL";//No I18N
		}
		if (product.contains("microsoft") || product.contains("sql server"))//No I18N
		{
			return "MSSQL";//No I18N
		}
		if (product.contains("mysql"))//No I18N
		{
			return "MYSQL";//No I18N
		}
		return product.toUpperCase();
	}
}
