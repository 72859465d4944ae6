package com.adventnet.nms.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

/**
 * The database settings of conf/database_params.conf (url, userName, password, driverName,
 * ro_username, ro_password, domainName, minsize, maxsize), with the host, port and database
 * name read from the url.
 */
public class DBParamsParser
{
	private final Properties props = new Properties();

	private DBParamsParser(File file) throws Exception
	{
		try (InputStream in = new FileInputStream(file))
		{
			props.load(in);
		}
	}

	/** The settings of the file (read each time, as it may have changed). */
	public static DBParamsParser getInstance(File file) throws Exception
	{
		return new DBParamsParser(file);
	}

	private String get(String key)
	{
		String v = props.getProperty(key);
		return v == null ? null : v.trim();
	}

	public String getURL() { return get("url"); }

	public String getUserName() { return get("userName") != null ? get("userName") : get("username"); }

	public String getPassword() { return get("password"); }

	public String getDriverName() { return get("driverName") != null ? get("driverName") : get("drivername"); }

	public String getROUserName() { return get("ro_username"); }

	public String getROPassword() { return get("ro_password"); }

	/** Windows domain of the database login (SQL Server with trusted authentication). */
	public String getDomainName() { return get("domainName"); }

	public int getNumberOfTransactionalConnections()
	{
		String v = get("maxsize");
		return v == null ? 10 : Integer.parseInt(v);
	}

	public int getNumberOfNonTransactionalConnections()
	{
		String v = get("minsize");
		return v == null ? 2 : Integer.parseInt(v);
	}

	/** postgres, mssql or mysql, after the url. */
	public String getDatabaseName()
	{
		String u = getURL() == null ? "" : getURL().toLowerCase();
		if (u.startsWith("jdbc:sqlserver") || u.startsWith("jdbc:jtds:sqlserver"))
		{
			return "mssql";
		}
		return u.startsWith("jdbc:mysql") ? "mysql" : "postgres";
	}

	private URI uri()
	{
		String u = getURL();
		if (u == null || !u.startsWith("jdbc:"))
		{
			return null;
		}
		String rest = u.substring(5);
		int semi = rest.indexOf(';');
		return URI.create(semi > 0 ? rest.substring(0, semi) : rest);
	}

	public String getDbHost()
	{
		URI u = uri();
		return u == null ? null : u.getHost();
	}

	public String getPort()
	{
		URI u = uri();
		return u == null || u.getPort() < 0 ? null : String.valueOf(u.getPort());
	}

	/** The database of the url (its path, or the databaseName setting of an SQL Server url). */
	public String getDBName()
	{
		String u = getURL();
		if (u == null)
		{
			return null;
		}
		int i = u.toLowerCase().indexOf("databasename=");
		if (i >= 0)
		{
			String rest = u.substring(i + "databasename=".length());
			int semi = rest.indexOf(';');
			return semi >= 0 ? rest.substring(0, semi) : rest;
		}
		URI uri = uri();
		String path = uri == null ? null : uri.getPath();
		if (path == null || path.length() <= 1)
		{
			return null;
		}
		int q = path.indexOf('?');
		return (q >= 0 ? path.substring(1, q) : path.substring(1));
	}
}
