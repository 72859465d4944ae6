package com.adventnet.netflow.dbutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The database connection of the flow module's command-line tools, from the server's
 * conf/database_params.conf (url, username, password, drivername), and the drop statement of
 * a table for each database kind.
 */
public class ConnectionUtil
{
	private static Properties params = new Properties();

	/** Reads server.home/conf/database_params.conf. */
	public static void parseDSFile() throws IOException
	{
		File f = new File(System.getProperty("server.home", "."), "conf" + File.separator + "database_params.conf");
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(f))
		{
			p.load(in);
		}
		params = p;
	}

	public static String getConnectionURL()
	{
		return params.getProperty("url");
	}

	public static String getUserName()
	{
		return params.getProperty("username");
	}

	public static String getPassword()
	{
		return params.getProperty("password");
	}

	public static String getDriverName()
	{
		return params.getProperty("drivername");
	}

	/**
	 * The statement that drops tables (one name or a comma-separated list) that are there, for
	 * PostgreSQL (0), SQL Server (1) and MySQL alike; on PostgreSQL the caller adds CASCADE.
	 */
	public static String getDropTblQuery(String tableNames, int dbType)
	{
		return "DROP TABLE IF EXISTS " + tableNames;
	}
}
