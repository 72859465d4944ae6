package com.adventnet.me.opmanager.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The monitoring settings of the server (MONITORSETTINGS: NAME, VALUE as text).
 */
public class MonitoringUtil
{
	private static final MonitoringUtil INSTANCE = new MonitoringUtil();

	private final Map<String, String> cache = new ConcurrentHashMap<String, String>();

	private MonitoringUtil()
	{
	}

	public static MonitoringUtil getInstance()
	{
		return INSTANCE;
	}

	/**
	 * The setting's value as the type named ("integer", "long", "double", "boolean", else the
	 * text); read from the database unless fromCache and it was read before. Null when the
	 * setting is missing or not of the type.
	 */
	public Object getMonitorSettingsValue(String name, String type, boolean fromCache)
	{
		String value = fromCache ? cache.get(name) : null;
		if (value == null)
		{
			value = readSetting(name);
			if (value != null)
			{
				cache.put(name, value);
			}
		}
		if (value == null)
		{
			return null;
		}
		try
		{
			switch (type == null ? "" : type.toLowerCase())
			{
				case "integer"://No I18N
				case "int"://No I18N
					return Integer.parseInt(value.trim());
				case "long"://No I18N
					return Long.parseLong(value.trim());
				case "double"://No I18N
					return Double.parseDouble(value.trim());
				case "boolean"://No I18N
					return Boolean.parseBoolean(value.trim());
				default:
					return value;
			}
		}
		catch (NumberFormatException e)
		{
			OpManagerLogger.printErr(2, "MonitoringUtil.getMonitorSettingsValue :: " + name + " is not " + type + ": " + value, e);//No I18N
			return null;
		}
	}

	private String readSetting(String name)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT VALUE FROM MONITORSETTINGS WHERE NAME = ?"))//No I18N
		{
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getString(1) : null;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "MonitoringUtil :: cannot read the setting " + name, e);//No I18N
			return null;
		}
	}
}
