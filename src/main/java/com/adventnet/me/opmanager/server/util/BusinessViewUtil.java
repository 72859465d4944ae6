package com.adventnet.me.opmanager.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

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

	/**
	 * The names of the managed objects in the scope of the user: the members of the business
	 * views (USERTOBUSINESSVIEWMAPPINGS) and groups (UserToLogicalGroup) given to the user.
	 */
	public List<String> getScopeResourceIDs(String userName)
	{
		List<String> names = new ArrayList<String>();
		String sql = "SELECT DISTINCT ManagedObject.NAME FROM ManagedObject INNER JOIN LOGICALGROUPTODEVICE ON LOGICALGROUPTODEVICE.MOID = ManagedObject.MOID"//No I18N
				+ " INNER JOIN UserToLogicalGroup ON UserToLogicalGroup.GROUPID = LOGICALGROUPTODEVICE.GROUPID"//No I18N
				+ " INNER JOIN AaaLogin ON AaaLogin.LOGIN_ID = UserToLogicalGroup.LOGIN_ID WHERE AaaLogin.NAME = ?"//No I18N
				+ " UNION SELECT GroupTable.MEMBERNAME FROM GroupTable INNER JOIN BusinessViewDetails ON BusinessViewDetails.GROUPNAME = GroupTable.NAME"//No I18N
				+ " INNER JOIN USERTOBUSINESSVIEWMAPPINGS ON USERTOBUSINESSVIEWMAPPINGS.BV_ID = BusinessViewDetails.ID INNER JOIN AaaLogin ON AaaLogin.LOGIN_ID = USERTOBUSINESSVIEWMAPPINGS.LOGIN_ID WHERE AaaLogin.NAME = ?";//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			ps.setString(1, userName);
			ps.setString(2, userName);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					names.add(rs.getString(1));
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "BusinessViewUtil.getScopeResourceIDs :: cannot read the scope of " + userName, e);//No I18N
		}
		return names;
	}

	/** The ids of the business views (BusinessViewDetails) given to any of the users. */
	public List<Long> getBVAssociatedToUsers(Long[] userIds)
	{
		List<Long> views = new ArrayList<Long>();
		String sql = "SELECT DISTINCT USERTOBUSINESSVIEWMAPPINGS.BV_ID FROM USERTOBUSINESSVIEWMAPPINGS"//No I18N
				+ " INNER JOIN AaaLogin ON AaaLogin.LOGIN_ID = USERTOBUSINESSVIEWMAPPINGS.LOGIN_ID WHERE AaaLogin.USER_ID = ?";//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			for (Long userId : userIds)
			{
				ps.setLong(1, userId.longValue());
				try (ResultSet rs = ps.executeQuery())
				{
					while (rs.next())
					{
						if (!views.contains(rs.getLong(1)))
						{
							views.add(rs.getLong(1));
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "BusinessViewUtil.getBVAssociatedToUsers :: cannot read the business views of the users", e);//No I18N
		}
		return views;
	}
}
