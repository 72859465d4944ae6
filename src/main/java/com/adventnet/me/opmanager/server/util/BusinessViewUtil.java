package com.adventnet.me.opmanager.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The business views (maps of devices), each kept as a logical group named &lt;view&gt;_bv.
 */
public class BusinessViewUtil
{
	private static final BusinessViewUtil INSTANCE = new BusinessViewUtil();

	private BusinessViewUtil()
	{
	}

	public static BusinessViewUtil getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Whether the business view group (&lt;view&gt;_bv) was made on the central server for its users
	 * and synced to this probe (its LOGICALGROUP row carries a non-zero SYNCSTATUS); such views are
	 * not opened on the probe.
	 */
	public boolean isCentralUserBV(String bvGroupName)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT SYNCSTATUS FROM LOGICALGROUP WHERE NAME = ?"))//No I18N
		{
			ps.setString(1, bvGroupName);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() && rs.getInt(1) != 0;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "BusinessViewUtil.isCentralUserBV :: cannot read " + bvGroupName, e);//No I18N
			return false;
		}
	}
}
