package com.adventnet.me.opmanager.wireless.discovery;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The access points discovered from the wireless LAN controllers: how many there are (APDetails,
 * counted once when first needed, then kept up to date as access points are added and deleted)
 * and the most that are taken in (server parameter WLC_MAX_AP_COUNT, default 5000).
 */
public class WLCAPDiscovery
{
	static final int DEFAULT_MAX_AP_COUNT = 5000;

	/** The access points taken in. */
	public static final AtomicInteger apCount = new AtomicInteger(countAPs());

	private static int countAPs()
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM APDetails"); ResultSet rs = ps.executeQuery())//No I18N
		{
			return rs.next() ? rs.getInt(1) : 0;
		}
		catch (Exception e)
		{
			OpManagerLogger.WIRELESS_ERR.log("WLCAPDiscovery : access points not counted : " + e, 1);//No I18N
			return 0;
		}
	}

	static int getMaxAPCount()
	{
		String max = NmsUtil.getParameter("WLC_MAX_AP_COUNT");//No I18N
		return max != null && max.trim().matches("\\d+") ? Integer.parseInt(max.trim()) : DEFAULT_MAX_AP_COUNT;
	}

	/** true when no more access points are taken in. */
	public static boolean isAPMaxCountReached()
	{
		return apCount.get() >= getMaxAPCount();
	}

	/** Counts one more access point taken in; the new count. */
	public static int increamentAndGetAPCount()
	{
		return apCount.incrementAndGet();
	}
}
