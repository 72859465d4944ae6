package com.adventnet.me.opmanager.server.wineventlog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * Data of the event-log monitoring of the devices: the category the events of a device are
 * raised under.
 */
public class EventLogDBUtil
{
	private static final EventLogDBUtil INSTANCE = new EventLogDBUtil();
	private final java.util.Map<Integer, java.util.Set<Integer>> rulesOfLogFile = new java.util.concurrent.ConcurrentHashMap<Integer, java.util.Set<Integer>>();

	private EventLogDBUtil()
	{
	}

	public static EventLogDBUtil getInstance()
	{
		return INSTANCE;
	}

	/** The device's category (OpManagerObject.CATEGORY); "Unknown" when the device has none. */
	public String getCategoryForDevice(String deviceName)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT CATEGORY FROM OpManagerObject WHERE NAME = ?"))//No I18N
		{
			ps.setString(1, deviceName);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next() && rs.getString(1) != null)
				{
					return rs.getString(1);
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "EventLogDBUtil.getCategoryForDevice :: cannot read the category of " + deviceName, e);//No I18N
		}
		return "Unknown";//No I18N
	}

	/** Whether a log file (Application, System, ...) of that name is defined. */
	public boolean isLogFileExists(String name) throws Exception
	{
		return exists("SELECT 1 FROM EventLogFile WHERE NAME = ?", name);//No I18N
	}

	/** Whether an event-log rule of that name is defined. */
	public boolean isEventRulePresent(String name) throws Exception
	{
		return exists("SELECT 1 FROM EventLogRule WHERE NAME = ?", name);//No I18N
	}

	private static boolean exists(String sql, String name) throws Exception
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next();
			}
		}
	}

	public void addLogFileInDE(String name) throws Exception
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("INSERT INTO EventLogFile (NAME) VALUES (?)"))//No I18N
		{
			ps.setString(1, name);
			ps.executeUpdate();
		}
	}

	/** Runs the prepared insert of a rule (the statement the central server sent) and closes it. */
	public void addRuleInDE(PreparedStatement ps) throws Exception
	{
		try
		{
			ps.executeUpdate();
		}
		finally
		{
			ps.close();
		}
	}

	/** Adds the rule with the attributes given (ID, name, logFileID, eventID, source, category, userName, message, eventType, status, FAILURETHRESHOLD, THRESHOLDINTERVAL). */
	public void addRuleInDE(Properties details) throws Exception
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("INSERT INTO EventLogRule (ID, NAME, LOGFILEID, EVENTID, SOURCE, CATEGORY, USERNAME, MESSAGE, EVENTTYPE, STATUS, FAILURETHRESHOLD, THRESHOLDINTERVAL) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"))//No I18N
		{
			ps.setInt(1, Integer.parseInt(details.getProperty("ID")));//No I18N
			ps.setString(2, details.getProperty("name"));//No I18N
			ps.setInt(3, Integer.parseInt(details.getProperty("logFileID")));//No I18N
			ps.setString(4, details.getProperty("eventID"));//No I18N
			ps.setString(5, details.getProperty("source"));//No I18N
			ps.setString(6, details.getProperty("category"));//No I18N
			ps.setString(7, details.getProperty("userName"));//No I18N
			ps.setString(8, details.getProperty("message"));//No I18N
			ps.setInt(9, Integer.parseInt(details.getProperty("eventType", "0")));//No I18N
			ps.setInt(10, Integer.parseInt(details.getProperty("status", "0")));//No I18N
			ps.setInt(11, Integer.parseInt(details.getProperty("FAILURETHRESHOLD", "1")));//No I18N
			ps.setLong(12, Long.parseLong(details.getProperty("THRESHOLDINTERVAL", "0")));//No I18N
			ps.executeUpdate();
			updateCache(Integer.parseInt(details.getProperty("ID")), Integer.parseInt(details.getProperty("logFileID")));//No I18N
		}
	}

	/** Files the rule under its log file in the cache of the rules of each log file. */
	public void updateCache(int ruleID, int logFileID)
	{
		for (java.util.Set<Integer> rules : rulesOfLogFile.values())
		{
			rules.remove(ruleID);
		}
		rulesOfLogFile.computeIfAbsent(logFileID, k -> java.util.concurrent.ConcurrentHashMap.newKeySet()).add(ruleID);
	}

	public void deleteFromEventLogRuleUsingID(Properties details) throws Exception
	{
		int ruleID = Integer.parseInt(details.getProperty("ID"));//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("DELETE FROM EventLogRule WHERE ID = ?"))//No I18N
		{
			ps.setInt(1, ruleID);
			ps.executeUpdate();
		}
		for (java.util.Set<Integer> rules : rulesOfLogFile.values())
		{
			rules.remove(ruleID);
		}
	}

	/** Takes the rule off the devices it was applied to. */
	public void deleteFromDeviceToEventLogRuleMapUsingRuleID(Properties details) throws Exception
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("DELETE FROM DeviceToEventLogRuleMap WHERE RULEID = ?"))//No I18N
		{
			ps.setInt(1, Integer.parseInt(details.getProperty("ID")));//No I18N
			ps.executeUpdate();
		}
	}
}
