package com.adventnet.me.opmanager.watchdog.dc;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.DatabaseMetaData;

/**
 * Database facts the collection and report queries depend on.
 */
public class FailedPDDBUtil
{
	private static volatile Integer mssqlVersion;

	/**
	 * Release year of the connected SQL Server (2008, 2012, ... from its major version).
	 * Another database has no SQL Server limits: Integer.MAX_VALUE.
	 */
	public static int getMSSQLServerVersion()
	{
		Integer v = mssqlVersion;
		if (v != null)
		{
			return v;
		}
		int result = Integer.MAX_VALUE;
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			DatabaseMetaData md = con.getMetaData();
			if (md.getDatabaseProductName().toLowerCase().contains("microsoft"))//No I18N
			{
				switch (md.getDatabaseMajorVersion())
				{
					case 9: result = 2005; break;
					case 10: result = 2008; break;
					case 11: result = 2012; break;
					case 12: result = 2014; break;
					case 13: result = 2016; break;
					case 14: result = 2017; break;
					case 15: result = 2019; break;
					case 16: result = 2022; break;
					default: result = md.getDatabaseMajorVersion() < 9 ? 2000 : 2022;
				}
			}
			mssqlVersion = result;
		}
		catch (Exception e)
		{
			FailedPDLogger.printErr(1, "FailedPDDBUtil :: cannot read the database version", e);//No I18N
		}
		return result;
	}
}
