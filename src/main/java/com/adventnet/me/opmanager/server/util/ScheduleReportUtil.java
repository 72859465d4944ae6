package com.adventnet.me.opmanager.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The report schedules (ScheduleReports: SCHEDULEID, SCHEDULENAME, TYPEID, STATUS, FREQUENCY,
 * NEXTSCHEDULETIME ...) as the schedule refresh reads them, and the interface details the
 * interface reports show.
 */
public class ScheduleReportUtil
{
	private static final String DUE_SQL = "SELECT SCHEDULEID, SCHEDULENAME, TYPEID, NEXTSCHEDULETIME FROM ScheduleReports WHERE STATUS = ? AND NEXTSCHEDULETIME >= ? AND NEXTSCHEDULETIME < ? ORDER BY NEXTSCHEDULETIME";//No I18N

	private static final String INTERFACE_SQL = "SELECT MO.MOID, MO.DISPLAYNAME, SI.PARENTNODE, SI.IFINDEX, SI.IFNAME, SI.IFDESCR, SI.IFALIAS, SI.CIRCUITID FROM SnmpInterface SI INNER JOIN ManagedObject MO ON MO.NAME = SI.NAME WHERE SI.NAME = ?";//No I18N

	/** STATUS of a schedule that runs. */
	public static final String ENABLED = "enable";//No I18N

	private static final ScheduleReportUtil INSTANCE = new ScheduleReportUtil();

	private ScheduleReportUtil()
	{
	}

	public static ScheduleReportUtil getInstance()
	{
		return INSTANCE;
	}

	/**
	 * The enabled schedules due from startTime (inclusive) to endTime (exclusive), by schedule id,
	 * earliest first.
	 */
	public Map<Long, ScheduleObject> getScheduleObjects(long startTime, long endTime) throws Exception
	{
		Map<Long, ScheduleObject> schedules = new LinkedHashMap<Long, ScheduleObject>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(DUE_SQL))
		{
			ps.setString(1, ENABLED);
			ps.setLong(2, startTime);
			ps.setLong(3, endTime);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					ScheduleObject obj = new ScheduleObject(rs.getLong(1), rs.getString(2), rs.getInt(3), rs.getLong(4));
					schedules.put(obj.scheduleId, obj);
				}
			}
		}
		OpManagerLogger.printLog(4, "ScheduleReportUtil :: " + schedules.size() + " schedules due from " + new Date(startTime) + " to " + new Date(endTime));//No I18N
		return schedules;
	}

	/**
	 * The details of the interface of that name that the interface reports show: moID, name (its
	 * device), displayName, IfIndex, IfName, IfDesc, IfAlias and CircuitID (those it has); only
	 * moID ("-1") when there is no such interface.
	 */
	public Properties getInterfaceProps(String interfaceName) throws Exception
	{
		Properties props = new Properties();
		props.setProperty("moID", "-1");//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(INTERFACE_SQL))
		{
			ps.setString(1, interfaceName);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
				{
					String[] keys = { "moID", "displayName", "name", "IfIndex", "IfName", "IfDesc", "IfAlias", "CircuitID" };//No I18N
					for (int i = 0; i < keys.length; i++)
					{
						String value = rs.getString(i + 1);
						if (value != null)
						{
							props.setProperty(keys[i], value);
						}
					}
				}
			}
		}
		return props;
	}

	/** One due run of a schedule. */
	public static class ScheduleObject
	{
		private final long scheduleId;
		private final String scheduleName;
		private final int typeId;
		private final long time;

		ScheduleObject(long scheduleId, String scheduleName, int typeId, long time)
		{
			this.scheduleId = scheduleId;
			this.scheduleName = scheduleName;
			this.typeId = typeId;
			this.time = time;
		}

		/** When the run is due. */
		public Long getTime()
		{
			return time;
		}

		public String toString()
		{
			return "ScheduleId: " + scheduleId + ", Name: " + scheduleName + ", TypeId: " + typeId + ", Time: " + new Date(time);//No I18N
		}
	}
}
