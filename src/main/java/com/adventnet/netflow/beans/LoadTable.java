package com.adventnet.netflow.beans;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The look-up tables the flow module loads from its data files, and whether they are loaded.
 */
public class LoadTable
{
	private static final Logger LOGGER = Logger.getLogger("com.adventnet.netflow");
	private static final LoadTable INSTANCE = new LoadTable();

	public static LoadTable getInstance()
	{
		return INSTANCE;
	}

	/** Whether the address ranges of the countries (CountryCodeOnly) are loaded. */
	public boolean isGeoLocationPopulated()
	{
		try (Connection con = RelationalAPI.getInstance().getConnection();
			Statement st = con.createStatement())
		{
			st.setMaxRows(1);
			try (ResultSet rs = st.executeQuery("select ip_from from CountryCodeOnly"))
			{
				return rs.next();
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.FINE, "CountryCodeOnly not readable", e);
			return false;
		}
	}
}
