package com.adventnet.me.opmanager.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.ManagedObject;

/**
 * The ids of the managed objects: a new object takes the next id of MANAGEDOBJECTID before it is
 * added to the topology; names, display names and categories are read by id or name from
 * ManagedObject and OpManagerObject.
 */
public class MODBUtil
{
	private static final MODBUtil INSTANCE = new MODBUtil();

	private MODBUtil()
	{
	}

	public static MODBUtil getInstance()
	{
		return INSTANCE;
	}

	private static Object first(String sql, Object param)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			ps.setObject(1, param);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getObject(1) : null;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "MODBUtil :: query failed for " + param + " : " + sql, e);//No I18N
			return null;
		}
	}

	/**
	 * The severity of each state of an element type (ELEMENTSTATE to SEVERITY, from
	 * ElementStateSeverity joined to OPMElementType by ELEMENTTYPEID); empty for an unknown type.
	 */
	public Map<String, Integer> getSeverityMap(String elementType)
	{
		Map<String, Integer> severityMap = new HashMap<String, Integer>();
		String sql = "SELECT ess.ELEMENTSTATE, ess.SEVERITY FROM OPMElementType et INNER JOIN ElementStateSeverity ess ON ess.ELEMENTTYPEID = et.ID WHERE et.ELEMENTTYPE = ?";//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			ps.setString(1, elementType);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					severityMap.put(rs.getString(1), rs.getInt(2));
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "MODBUtil :: cannot read the state severities of " + elementType, e);//No I18N
		}
		return severityMap;
	}

	/**
	 * The id of the object: the id it has in ManagedObject when it is known by its name, else a
	 * new id taken from MANAGEDOBJECTID. -1 when no id can be had.
	 */
	public long addMODetails(ManagedObject mo)
	{
		Long existing = getMoID(mo.getName());
		if (existing != null)
		{
			return existing.longValue();
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("INSERT INTO MANAGEDOBJECTID DEFAULT VALUES", Statement.RETURN_GENERATED_KEYS))//No I18N
		{
			ps.executeUpdate();
			try (ResultSet rs = ps.getGeneratedKeys())
			{
				if (rs.next())
				{
					return rs.getLong(1);
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "MODBUtil.addMODetails :: cannot take an id for " + mo.getName(), e);//No I18N
		}
		return -1L;
	}

	/** Frees the id of a deleted object. */
	public void deleteMODetails(long moId)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("DELETE FROM MANAGEDOBJECTID WHERE MOID = ?"))//No I18N
		{
			ps.setLong(1, moId);
			ps.executeUpdate();
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "MODBUtil.deleteMODetails :: failed for " + moId, e);//No I18N
		}
	}

	/** The id of the object of that name, null when there is none. */
	public Long getMoID(String name)
	{
		Object id = first("SELECT MOID FROM ManagedObject WHERE NAME = ?", name);//No I18N
		return id == null ? null : Long.valueOf(((Number) id).longValue());
	}

	/** The id of the object of that name, -1 when there is none. */
	public long getIdForMOName(String name)
	{
		Long id = getMoID(name);
		return id == null ? -1L : id.longValue();
	}

	public String getMONameForId(long moId)
	{
		Object name = first("SELECT NAME FROM ManagedObject WHERE MOID = ?", Long.valueOf(moId));//No I18N
		return name == null ? null : name.toString();
	}

	public String getMoNameForMoid(String moId)
	{
		return getMONameForId(Long.parseLong(moId.trim()));
	}

	/** The display name of the object, its name when it has none. */
	public String getDisplayName(String name)
	{
		Object display = first("SELECT DISPLAYNAME FROM ManagedObject WHERE NAME = ?", name);//No I18N
		return display == null ? name : display.toString();
	}

	public String getDisplayNameForID(long moId)
	{
		Object display = first("SELECT DISPLAYNAME FROM ManagedObject WHERE MOID = ?", Long.valueOf(moId));//No I18N
		return display == null ? null : display.toString();
	}

	/** name, displayName and type of the object of that id; empty when there is none. */
	public Map getMoDetailsForID(long moId)
	{
		Map<String, String> details = new HashMap<String, String>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT NAME, DISPLAYNAME, TYPE FROM ManagedObject WHERE MOID = ?"))//No I18N
		{
			ps.setLong(1, moId);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
				{
					details.put("name", rs.getString(1));//No I18N
					details.put("displayName", rs.getString(2));//No I18N
					details.put("type", rs.getString(3));//No I18N
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "MODBUtil.getMoDetailsForID :: failed for " + moId, e);//No I18N
		}
		return details;
	}

	public String getCategoryByMoName(String name)
	{
		Object category = first("SELECT CATEGORY FROM OpManagerObject WHERE NAME = ?", name);//No I18N
		return category == null ? null : category.toString();
	}

	/** Sets the added time of an access point found by its controller to now. */
	public void updateAddedTimeForWLC(ManagedObject obj)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("UPDATE OpManagerObject SET ADDED_TIME = ? WHERE NAME = ?"))//No I18N
		{
			ps.setLong(1, System.currentTimeMillis());
			ps.setString(2, obj.getName());
			ps.executeUpdate();
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "MODBUtil.updateAddedTimeForWLC :: failed for " + obj.getName(), e);//No I18N
		}
	}
}
