package com.me.opmanager.server.cache;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The last polled values of polled data, read from the CurrentPollStatistics table that the poll
 * statistics task keeps (one row per POLLID and INSTANCE with VAL and TTIME). A polled data with a
 * single instance ("" or "0") has that value; one with several has a map of instance to value.
 */
public class PolledDataCacheHandler {
	private static final Logger LOGGER = Logger.getLogger(PolledDataCacheHandler.class.getName());
	private static final PolledDataCacheHandler INSTANCE = new PolledDataCacheHandler();

	public static PolledDataCacheHandler getInstance() {
		return INSTANCE;
	}

	/** Null when nothing was collected for the poll id. */
	public PolledDataCache getPolledData(Long pollID) {
		if (pollID == null) {
			return null;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = con.prepareStatement("SELECT INSTANCE, VAL, TTIME FROM CurrentPollStatistics WHERE POLLID = ?")) {
			ps.setLong(1, pollID);
			Map<String, Object> values = new HashMap<String, Object>();
			long time = 0;
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String instance = rs.getString(1) == null ? "" : rs.getString(1);
					values.put(instance, rs.getObject(2));
					time = Math.max(time, rs.getLong(3));
				}
			}
			if (values.isEmpty()) {
				return null;
			}
			Object value;
			if (values.size() == 1 && (values.containsKey("") || values.containsKey("0"))) {
				value = values.values().iterator().next();
			} else {
				value = new HashMap<String, Object>(values);
			}
			return new PolledDataCache(pollID, value, time);
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Cannot read the last polled values of " + pollID, ex);
			return null;
		}
	}

	/** The poll id names the polled data; protocol and group name do not narrow it further. */
	public PolledDataCache getPolledData(long pollID, String protocol, String groupName) {
		return getPolledData(Long.valueOf(pollID));
	}
}
