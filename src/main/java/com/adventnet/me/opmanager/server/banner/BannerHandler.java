package com.adventnet.me.opmanager.server.banner;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The banners shown to the users: BannerDetails holds each banner with the time window it is
 * shown in, for one user (USERID) or for every user (USERID null).
 */
public class BannerHandler
{
	private static BannerHandler instance = null;

	private BannerHandler()
	{
	}

	public static synchronized BannerHandler getInstance()
	{
		if (instance == null)
		{
			instance = new BannerHandler();
		}
		return instance;
	}

	/**
	 * The banners of the user that are due at the given time, oldest first: id, title, message,
	 * start and end time of each.
	 */
	public List<Properties> getUserBannerDetails(String userId, long currentTime)
	{
		List<Properties> banners = new ArrayList<Properties>();
		String sql = "SELECT BANNERID, TITLE, MESSAGE, STARTTIME, ENDTIME FROM BannerDetails WHERE STARTTIME <= ? AND (ENDTIME IS NULL OR ENDTIME >= ?) AND (USERID IS NULL OR USERID = ?) ORDER BY STARTTIME";//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			ps.setLong(1, currentTime);
			ps.setLong(2, currentTime);
			ps.setString(3, userId);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					Properties banner = new Properties();
					banner.put("bannerId", String.valueOf(rs.getLong(1)));//No I18N
					banner.put("title", rs.getString(2) == null ? "" : rs.getString(2));//No I18N
					banner.put("message", rs.getString(3) == null ? "" : rs.getString(3));//No I18N
					banner.put("startTime", String.valueOf(rs.getLong(4)));//No I18N
					long end = rs.getLong(5);
					banner.put("endTime", rs.wasNull() ? "" : String.valueOf(end));//No I18N
					banners.add(banner);
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "BannerHandler.getUserBannerDetails :: cannot read the banners of user " + userId, e);//No I18N
		}
		return banners;
	}
}
