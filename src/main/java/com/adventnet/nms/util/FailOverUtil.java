package com.adventnet.nms.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Properties;

import com.adventnet.nms.admin.BEFailOverManager;

/**
 * Helpers of the server's own failover: this host's name, the failover parameters kept in the
 * FOSParams table (ID, PARAM_NAME, PARAM_VALUE) and the two servers' details.
 */
public class FailOverUtil
{
	public static String getLocalHostName()
	{
		return NmsUtil.localHostName;
	}

	/**
	 * Applies the licence file on this server of the pair. No licence validator is part of this
	 * server, so no licence is taken.
	 */
	public static boolean doValidateLicense(String rootDir, String licenseFile)
	{
		NmsLogMgr.MISCERR.log("Licence " + licenseFile + " not applied: no licence validator", 1);
		return false;
	}

	/** The FOSParams row of the parameter as PARAM_NAME and PARAM_VALUE (empty when there is none). */
	public static Properties getPrimaryStartupStatus(String name)
	{
		Properties p = new Properties();
		if (NmsUtil.relapi == null)
		{
			return p;
		}
		try (PreparedStatement ps = NmsUtil.relapi.getConnection().prepareStatement("SELECT PARAM_VALUE FROM FOSParams WHERE PARAM_NAME=?"))
		{
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next() && rs.getString(1) != null)
				{
					p.setProperty("PARAM_NAME", name);
					p.setProperty("PARAM_VALUE", rs.getString(1));
				}
			}
		}
		catch (Exception e)
		{
			NmsLogMgr.MISCERR.fail("Unable to read the failover parameter " + name, e);
		}
		return p;
	}

	/** Records this host's startup status (STARTUP_STATUS_&lt;host&gt;) when the server's own failover is on. */
	public static void updateOldFosStartupStatus(String status)
	{
		if (NmsUtil.relapi == null || !BEFailOverManager.getInstance().isOpmFos())
		{
			return;
		}
		String name = "STARTUP_STATUS_" + getLocalHostName();
		try
		{
			int n;
			try (PreparedStatement ps = NmsUtil.relapi.getConnection().prepareStatement("UPDATE FOSParams SET PARAM_VALUE=? WHERE PARAM_NAME=?"))
			{
				ps.setString(1, status);
				ps.setString(2, name);
				n = ps.executeUpdate();
			}
			if (n == 0)
			{
				try (PreparedStatement ps = NmsUtil.relapi.getConnection().prepareStatement("INSERT INTO FOSParams VALUES ((SELECT COALESCE(MAX(ID),0)+1 FROM FOSParams), ?, ?)"))
				{
					ps.setString(1, name);
					ps.setString(2, status);
					ps.executeUpdate();
				}
			}
		}
		catch (Exception e)
		{
			NmsLogMgr.MISCERR.fail("Unable to record the startup status", e);
		}
	}

	/** "Primary Server" and "Secondary Server", each with Host and Port (server parameters FOS_PRIMARY_*, FOS_SECONDARY_*). */
	public static Hashtable getFailoverDetails()
	{
		Hashtable details = new Hashtable();
		details.put("Primary Server", server("FOS_PRIMARY"));
		details.put("Secondary Server", server("FOS_SECONDARY"));
		return details;
	}

	private static Properties server(String prefix)
	{
		Properties p = new Properties();
		String host = NmsUtil.getParameter(prefix + "_HOST");
		String port = NmsUtil.getParameter(prefix + "_PORT");
		if (host != null)
		{
			p.setProperty("Host", host.trim());
		}
		p.setProperty("Port", port != null ? port.trim() : NmsUtil.getWebServerPort());
		return p;
	}
}
