package com.adventnet.me.opmanager.server.availability;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.List;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.util.AvailabilityUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.ManagedObject;

/**
 * Records the availability of the monitored elements (devices, groups, monitors): each element is
 * registered in AvailabilityElementID (MOID, ELEMENTID); an open down period is a row of
 * DownTimeStart (ELEMENTID, STARTTIME in ms); when it ends it moves to DownTimeHistory (ELEMENTID,
 * STARTTIME, ENDTIME), where the availability reports read the closed periods, and its length is
 * kept for the device-up alarm (AvailabilityUtil). An element is down in state 2.
 */
public class AvailabilityHandler
{
	public static final int DOWN_STATE = 2;

	private static AvailabilityHandler instance = null;

	private AvailabilityHandler()
	{
	}

	public static synchronized AvailabilityHandler getInstance()
	{
		if (instance == null)
		{
			instance = new AvailabilityHandler();
		}
		return instance;
	}

	/** Registers the element of the managed object. */
	public void addAvailabilityElement(ManagedObject mo)
	{
		if (mo == null || mo.getMoID() == null)
		{
			return;
		}
		try (Connection conn = RelationalAPI.getInstance().getConnection())
		{
			addElement(conn, mo.getMoID());
			if (mo.getState() == DOWN_STATE)
			{
				startDownState(conn, mo.getMoID(), System.currentTimeMillis());
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "AvailabilityHandler : cannot add the element of " + mo.getName(), e); //No I18N
		}
	}

	/** Registers the elements of the managed objects in the list (others are skipped). */
	public void addAvailabilityElementInBatch(List objects)
	{
		if (objects == null)
		{
			return;
		}
		for (Object obj : objects)
		{
			if (obj instanceof ManagedObject)
			{
				addAvailabilityElement((ManagedObject) obj);
			}
		}
	}

	private void addElement(Connection conn, long moId) throws Exception
	{
		try (PreparedStatement ps = conn.prepareStatement("INSERT INTO AvailabilityElementID (MOID, ELEMENTID) SELECT ?, ? WHERE NOT EXISTS (SELECT 1 FROM AvailabilityElementID WHERE ELEMENTID = ?)")) //No I18N
		{
			ps.setLong(1, moId);
			ps.setLong(2, moId);
			ps.setLong(3, moId);
			ps.executeUpdate();
		}
	}

	/** Opens a down period of the element at that time, unless one is open. */
	public void startDownState(long elementId, long time)
	{
		try (Connection conn = RelationalAPI.getInstance().getConnection())
		{
			startDownState(conn, elementId, time);
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "AvailabilityHandler : cannot start the down period of " + elementId, e); //No I18N
		}
	}

	private void startDownState(Connection conn, long elementId, long time) throws Exception
	{
		try (PreparedStatement ps = conn.prepareStatement("INSERT INTO DownTimeStart (ELEMENTID, STARTTIME) SELECT ?, ? WHERE NOT EXISTS (SELECT 1 FROM DownTimeStart WHERE ELEMENTID = ?)")) //No I18N
		{
			ps.setLong(1, elementId);
			ps.setLong(2, time);
			ps.setLong(3, elementId);
			ps.executeUpdate();
		}
	}

	/** Closes the open down period of the element at that time, if there is one. */
	public void endDownState(long elementId, long time)
	{
		try (Connection conn = RelationalAPI.getInstance().getConnection())
		{
			Long start = null;
			try (PreparedStatement ps = conn.prepareStatement("SELECT STARTTIME FROM DownTimeStart WHERE ELEMENTID = ?")) //No I18N
			{
				ps.setLong(1, elementId);
				try (ResultSet rs = ps.executeQuery())
				{
					if (rs.next())
					{
						start = rs.getLong(1);
					}
				}
			}
			if (start == null)
			{
				return;
			}
			boolean autoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);
			try
			{
				try (PreparedStatement ps = conn.prepareStatement("INSERT INTO DownTimeHistory (ELEMENTID, STARTTIME, ENDTIME) VALUES (?, ?, ?)")) //No I18N
				{
					ps.setLong(1, elementId);
					ps.setTimestamp(2, new Timestamp(start));
					ps.setTimestamp(3, new Timestamp(Math.max(start, time)));
					ps.executeUpdate();
				}
				try (PreparedStatement ps = conn.prepareStatement("DELETE FROM DownTimeStart WHERE ELEMENTID = ?")) //No I18N
				{
					ps.setLong(1, elementId);
					ps.executeUpdate();
				}
				conn.commit();
				AvailabilityUtil.getInstance().putCurrDownDuration(elementId, time - start);
			}
			catch (Exception e)
			{
				conn.rollback();
				throw e;
			}
			finally
			{
				conn.setAutoCommit(autoCommit);
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "AvailabilityHandler : cannot end the down period of " + elementId, e); //No I18N
		}
	}

	/** Ends the availability period of the state the element leaves. */
	public void endPreviousAvailState(int prevState, long elementId, long time)
	{
		if (prevState == DOWN_STATE)
		{
			endDownState(elementId, time);
		}
	}

	/** Starts the availability period of the state the element enters. */
	public void startCurrentAvailState(int state, long elementId, long time)
	{
		if (state == DOWN_STATE)
		{
			startDownState(elementId, time);
		}
	}

	/** The MOID of the primary device of the failover pair whose secondary has that address; null when none. */
	public String getPrimaryMOIDfromSecondary(String secondaryIP)
	{
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement("SELECT PRIMARYMOID FROM HAMonitoringDetails WHERE SECONDARYIP = ? AND PRIMARYMOID <> SECONDARYMOID")) //No I18N
		{
			ps.setString(1, secondaryIP);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? String.valueOf(rs.getLong(1)) : null;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "AvailabilityHandler : cannot read the primary of " + secondaryIP, e); //No I18N
			return null;
		}
	}
}
