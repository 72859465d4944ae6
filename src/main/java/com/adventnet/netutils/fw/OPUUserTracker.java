package com.adventnet.netutils.fw;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Counts how often the clients use each feature of the tools module (OPUClientStatistics: one row a
 * feature, its count).
 */
public class OPUUserTracker
{
	private static final Logger LOGGER = Logger.getLogger(OPUUserTracker.class.getName());
	private static final OPUUserTracker INSTANCE = new OPUUserTracker();

	public static OPUUserTracker getInstance()
	{
		return INSTANCE;
	}

	/** Adds the feature with the count 1, or adds 1 to its count. */
	public void addOrIncrementOPUClientStatistics(String feature)
	{
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("INSERT INTO OPUClientStatistics (FEATURE, USAGE_COUNT) VALUES (?, 1) ON CONFLICT (FEATURE) DO UPDATE SET USAGE_COUNT = OPUClientStatistics.USAGE_COUNT + 1"))
		{
			ps.setString(1, feature);
			ps.executeUpdate();
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Cannot count the use of " + feature, ex);
		}
	}
}
