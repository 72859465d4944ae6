package com.adventnet.netflow.cstore;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The columnar store (the cstore_fdw extension of PostgreSQL) that raw flow and DPI data can be
 * kept in.
 */
public class CstoreUtil
{
	private static final Logger LOGGER = Logger.getLogger("com.adventnet.netflow");
	private static final CstoreUtil INSTANCE = new CstoreUtil();
	private static volatile boolean cstoreDPI = false;

	public static CstoreUtil getInstance()
	{
		return INSTANCE;
	}

	/** Whether DPI data is kept in the columnar store. */
	public static boolean isCstoreDPI()
	{
		return cstoreDPI;
	}

	public static void setCstoreDPI(boolean value)
	{
		cstoreDPI = value;
	}

	/** Whether the cstore_fdw extension is installed in the database. */
	public boolean isCstoreInstalled()
	{
		try (Connection con = RelationalAPI.getInstance().getConnection();
			Statement st = con.createStatement();
			ResultSet rs = st.executeQuery("select count(*) from pg_extension where extname = 'cstore_fdw'"))
		{
			return rs.next() && rs.getLong(1) > 0;
		}
		catch (Exception e)
		{
			LOGGER.log(Level.FINE, "cstore check failed", e);
			return false;
		}
	}

	/**
	 * The build number of the installed columnar store: the digits of the cstore_fdw extension's
	 * version read as one number (e.g. 1.7.0 is 170); 0 when it is not installed.
	 */
	public long getHighPerfBuildNum()
	{
		try (Connection con = RelationalAPI.getInstance().getConnection();
			Statement st = con.createStatement();
			ResultSet rs = st.executeQuery("select extversion from pg_extension where extname = 'cstore_fdw'"))
		{
			String digits = rs.next() ? rs.getString(1).replaceAll("[^0-9]", "") : "";
			return digits.isEmpty() ? 0L : Long.parseLong(digits);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.FINE, "cstore version check failed", e);
			return 0L;
		}
	}
}
