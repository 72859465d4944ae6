package com.adventnet.me.opmanager.server.poll;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.PolledData;
import com.calvodex.opmanager.server.pd.CurrentPollStatistics;

/**
 * The values the polls collected, as the server reads them back: the last value of each
 * instance of a poll (CurrentPollStatistics), and, per device, the polls whose values are VPN
 * tunnel data (kept current by VPNDBUtil).
 */
public class OpManagerDataDecoder
{
	/** Device name to the ids of its VPN polls. */
	private static final Map<String, List<Long>> VPN_POLLS = new ConcurrentHashMap<String, List<Long>>();

	/** The last value collected for each instance (tunnel) of the poll, instance to value. */
	public static Hashtable getLastPolledValueForVPN(long pollID)
	{
		Hashtable<String, Long> values = new Hashtable<String, Long>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT INSTANCE, VAL FROM CurrentPollStatistics WHERE POLLID = ? AND VAL IS NOT NULL"))//No I18N
		{
			ps.setLong(1, pollID);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					values.put(rs.getString(1), Math.round(rs.getDouble(2)));
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "OpManagerDataDecoder.getLastPolledValueForVPN :: cannot read poll " + pollID, e);//No I18N
		}
		return values;
	}

	/**
	 * Hands the values of each poll the collection brought (by instance) to the last polled
	 * values (CurrentPollStatistics); a poll that failed keeps its last values.
	 */
	public static void updateCacheWithLatestCollectedValues(CollectedInfo cinfo)
	{
		if (cinfo == null)
		{
			return;
		}
		Vector pds = cinfo.getAllPolledData();
		for (int i = 0; i < pds.size(); i++)
		{
			PolledData pd = (PolledData) pds.elementAt(i);
			if (cinfo.getErrorMessage(pd) == null)
			{
				CurrentPollStatistics.getInstance().dumpPD(pd, cinfo.getValues(pd));
			}
		}
	}

	/** Replaces the device's VPN polls (none when the list is empty). */
	public static void refreshVPNPollMap(String deviceName, List<Long> pollIDs)
	{
		if (deviceName == null)
		{
			return;
		}
		if (pollIDs == null || pollIDs.isEmpty())
		{
			VPN_POLLS.remove(deviceName);
		}
		else
		{
			VPN_POLLS.put(deviceName, new ArrayList<Long>(pollIDs));
		}
	}
}
