package com.adventnet.me.opmanager.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.calvodex.opmanager.server.monitor.MonitorHandler;

/**
 * The CRC-error monitors of interface groups: the monitor templates whose name starts with "CRC"
 * (GRAPHDETAILS) are associated with each interface of a new interface group.
 */
public class CRCMonitorUtil
{
	private static final CRCMonitorUtil INSTANCE = new CRCMonitorUtil();

	private CRCMonitorUtil()
	{
	}

	public static CRCMonitorUtil getInstance()
	{
		return INSTANCE;
	}

	/** groupProp holds the interface names of an interface group under "interface_Names"; other groups are left alone. */
	public void associateCRCMonitorForInterfaces(Properties groupProp)
	{
		List interfaces = (List) groupProp.get("interface_Names");//No I18N
		if (interfaces == null || interfaces.isEmpty())
		{
			return;
		}
		List<Long> graphIDs = new ArrayList<Long>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT GRAPHID FROM GRAPHDETAILS WHERE UPPER(GRAPHNAME) LIKE ?"))//No I18N
		{
			ps.setString(1, "CRC%");//No I18N
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					graphIDs.add(rs.getLong(1));
				}
			}
			if (!graphIDs.isEmpty())
			{
				String[] names = new String[interfaces.size()];
				for (int i = 0; i < names.length; i++)
				{
					names[i] = String.valueOf(interfaces.get(i));
				}
				MonitorHandler.getInstance().associateMonitors(graphIDs.toArray(new Long[0]), names, false);
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "CRCMonitorUtil :: cannot associate the CRC monitors of group " + groupProp.get("groupName"), e);//No I18N
		}
	}
}
