package com.adventnet.la.enterprise;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The settings of a distributed firewall analysis set-up (FwaEEProperties rows, CONF_NAME to
 * CONF_VALUE), kept in memory: among them CommSeq, the key its admin server and collectors
 * authenticate each other's requests with.
 */
public class FwaEEProperties
{
	private static final Logger LOGGER = Logger.getLogger(FwaEEProperties.class.getName());
	private static final FwaEEProperties INSTANCE = new FwaEEProperties();
	private volatile Map<String, String> props = null;

	public static FwaEEProperties getInstance()
	{
		return INSTANCE;
	}

	/** The communication key of the set-up; null when none is set. */
	public String getCommSeq()
	{
		if (props == null)
		{
			loadCache();
		}
		return props.get("CommSeq");
	}

	/** Reads the settings again from the database. */
	public synchronized void loadCache()
	{
		Map<String, String> map = new HashMap<String, String>();
		try (Connection con = RelationalAPI.getInstance().getConnection();
			Statement st = con.createStatement();
			ResultSet rs = st.executeQuery("select CONF_NAME, CONF_VALUE from FwaEEProperties"))
		{
			while (rs.next())
			{
				map.put(rs.getString(1), rs.getString(2));
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "could not read FwaEEProperties", e);
		}
		props = map;
	}
}
