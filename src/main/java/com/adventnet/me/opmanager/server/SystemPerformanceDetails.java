/*
 * Gives each named self-monitoring monitor its settings from SelfMonitoringConfig, reading the
 * table once per name and keeping the object in a shared map so later callers get the same
 * instance. getConfiguration drives load through computeIfAbsent, and a name with no row yields a
 * disabled configuration with id -1, which is kept as well.
 */
package com.adventnet.me.opmanager.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.sm.SMConfiguration;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The self-monitoring monitors of the server and their settings (SelfMonitoringConfig), one
 * SMConfiguration per monitor, read once and then kept: they also carry the monitor's last
 * state between checks.
 */
public class SystemPerformanceDetails
{
	private static final String CONFIG_SQL = "SELECT MONITORID, ENABLED, SHOWNOTIFICATION, SENDEMAIL, ALERTINTERVAL, NFATHRESHOLD, APMPOLLINTERVAL, APMRESTARTCOUNT FROM SelfMonitoringConfig WHERE MONITORNAME = ?";//No I18N

	private static final SystemPerformanceDetails INSTANCE = new SystemPerformanceDetails();

	/**
	 * Keyed by monitor name; on a ConcurrentHashMap, computeIfAbsent runs load at most once per
	 * name even when threads ask at the same time.
	 */
	private final Map<String, SMConfiguration> configurations = new ConcurrentHashMap<String, SMConfiguration>();

	private SystemPerformanceDetails()
	{
	}

	public static SystemPerformanceDetails getInstance()
	{
		return INSTANCE;
	}

	/**
	 * The monitor's configuration; a monitor with no settings stored is disabled (id -1, no
	 * notification, no mail).
	 */
	public SMConfiguration getConfiguration(String monitorName)
	{
		// When load returns null after a read failure, computeIfAbsent stores nothing, so the next
		// call queries again; the disabled object built below is not kept.
		SMConfiguration conf = configurations.computeIfAbsent(monitorName, this::load);
		if (conf == null)
		{
			conf = new SMConfiguration(-1L, monitorName);
			conf.setEnabled(false);
		}
		return conf;
	}

	private SMConfiguration load(String monitorName)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(CONFIG_SQL))
		{
			ps.setString(1, monitorName);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
				{
					SMConfiguration conf = new SMConfiguration(rs.getLong(1), monitorName);
					conf.setEnabled(rs.getBoolean(2));
					conf.setShowNotification(rs.getBoolean(3));
					conf.setSendEmail(rs.getBoolean(4));
					conf.setAlertInterval(longOrNull(rs, 5));
					conf.setNfaThreshold(longOrNull(rs, 6));
					conf.setAPMPollInterval(longOrNull(rs, 7));
					conf.setAPMRestartCount(longOrNull(rs, 8));
					return conf;
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "SystemPerformanceDetails :: cannot read the settings of " + monitorName, e);//No I18N
			return null;
		}
		// Reached only when the query finds no row; unlike the failure path, this object is kept
		// in the map.
		SMConfiguration conf = new SMConfiguration(-1L, monitorName);
		conf.setEnabled(false);
		return conf;
	}

	private static Long longOrNull(ResultSet rs, int column) throws java.sql.SQLException
	{
		long v = rs.getLong(column);
		// getLong returns 0 for SQL NULL, so wasNull tells an unset column (null) from a stored 0.
		return rs.wasNull() ? null : v;
	}
}
