package com.adventnet.opm.util;

import java.io.File;
import java.io.IOException;

/**
 * The database settings of a database_params.conf file for the start-up checks and tools: the
 * settings as com.adventnet.nms.util.DBParamsParser reads them, and the product database name.
 */
public class DBParamsParser
{
	private final com.adventnet.nms.util.DBParamsParser params;

	private DBParamsParser(com.adventnet.nms.util.DBParamsParser params)
	{
		this.params = params;
	}

	/** The settings of the file (read each time, as it may have changed). */
	public static DBParamsParser getInstance(File file) throws IOException
	{
		try
		{
			return new DBParamsParser(com.adventnet.nms.util.DBParamsParser.getInstance(file));
		}
		catch (IOException | RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new IOException("Cannot read " + file, e);//No I18N
		}
	}

	public String getURL() { return params.getURL(); }

	public String getUserName() { return params.getUserName(); }

	public String getPassword() { return params.getPassword(); }

	public String getDriverName() { return params.getDriverName(); }

	public String getROUserName() { return params.getROUserName(); }

	public String getROPassword() { return params.getROPassword(); }

	public String getDomainName() { return params.getDomainName(); }

	public int getNumberOfTransactionalConnections() { return params.getNumberOfTransactionalConnections(); }

	public int getNumberOfNonTransactionalConnections() { return params.getNumberOfNonTransactionalConnections(); }

	/** postgres, mssql or mysql. */
	public String getDatabaseName() { return params.getDatabaseName(); }

	public String getDbHost() { return params.getDbHost(); }

	/** The port of the url; the default port of the database (5432, 1433, 3306) when it has none. */
	public int getPort()
	{
		String port = params.getPort();
		if (port != null)
		{
			return Integer.parseInt(port);
		}
		String db = getDatabaseName();
		return "mssql".equals(db) ? 1433 : "mysql".equals(db) ? 3306 : 5432;//No I18N
	}

	public String getDBName() { return params.getDBName(); }

	/** The database of the product, as named in the url. */
	public String getProductDBName() { return params.getDBName(); }
}
