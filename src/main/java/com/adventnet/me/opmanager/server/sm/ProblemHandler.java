package com.adventnet.me.opmanager.server.sm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * Finds where a problem lies in the topology: the device an interface belongs to (its
 * PARENTNODE in IpAddress).
 */
public class ProblemHandler
{
	private static final ProblemHandler INSTANCE = new ProblemHandler();

	private ProblemHandler()
	{
	}

	public static ProblemHandler getInstance()
	{
		return INSTANCE;
	}

	/** The device of the interface, null when it is not a known interface. */
	public String getParentNodeForInterface(String interfaceName)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT PARENTNODE FROM IpAddress WHERE NAME = ?"))//No I18N
		{
			ps.setString(1, interfaceName);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getString(1) : null;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "ProblemHandler.getParentNodeForInterface :: failed for " + interfaceName, e);//No I18N
			return null;
		}
	}
}
