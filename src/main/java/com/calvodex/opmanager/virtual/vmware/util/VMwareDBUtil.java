package com.calvodex.opmanager.virtual.vmware.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.db.api.RelationalAPI;

/** Stored-inventory checks of VMware entities (VwENTITYMOMAPPING, see VMwareUtil). */
public class VMwareDBUtil
{
	private static final Logger LOGGER = Logger.getLogger("VMware");//No I18N

	private static final VMwareDBUtil INSTANCE = new VMwareDBUtil();

	public static VMwareDBUtil getInstance()
	{
		return INSTANCE;
	}

	/** Whether the managed object of this name is a discovered datastore. */
	public boolean isDataStore(String moName)
	{
		if (moName == null)
		{
			return false;
		}
		try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement("SELECT 1 FROM VwENTITYMOMAPPING em JOIN ManagedObject mo ON mo.MOID = em.MOID WHERE em.ENTITY_TYPE = 'Datastore' AND mo.NAME = ?"))//No I18N
		{
			ps.setString(1, moName);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next();
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Datastore lookup failed for " + moName, e);//No I18N
			return false;
		}
	}
}
