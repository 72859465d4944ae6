package com.adventnet.me.opmanager.server.bgp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.util.ThresholdSupport;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * Failure counting and flap figures of the BGP peers. One poll of the router covers all of its
 * peers (one instance each), so the poll's own failure count cannot tell the peers apart: the
 * consecutive violations are counted here per poll and instance, and an alarm is due when a
 * peer's count reaches the failure threshold of that poll instance.
 */
public class BGPPeerMonitorHandler
{
	private static BGPPeerMonitorHandler instance = new BGPPeerMonitorHandler();

	private final Map<String, Integer> failureCounts = new ConcurrentHashMap<String, Integer>();

	public static BGPPeerMonitorHandler getInstance()
	{
		return instance;
	}

	/**
	 * Counts one more violation of the peer; true while the count is still below the failure
	 * threshold (no alarm yet), false once it has reached it.
	 */
	public boolean checkForBGPFailureStatus(long pollId, String pollInstance)
	{
		String key = pollId + pollInstance;
		int count = failureCounts.merge(key, 1, Integer::sum);
		return count < ThresholdSupport.getInstance().getFailureThreshold(key);
	}

	/** The peer's violations start again from zero. */
	public void resetFailureThreshold(long pollId, String pollInstance)
	{
		failureCounts.remove(pollId + pollInstance);
	}

	/**
	 * The flaps counted for the peer (BGPPEERFLAPS) when its last flap happened today; 0 when the
	 * peer has not flapped today.
	 */
	public int getPeerTodaysFlap(long peerMoid)
	{
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT FLAPCOUNT FROM BGPPEERFLAPS WHERE PEERMOID = ? AND STARTTIME >= ?"))//No I18N
		{
			ps.setLong(1, peerMoid);
			ps.setLong(2, today.getTimeInMillis());
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getInt(1) : 0;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "BGPPeerMonitorHandler.getPeerTodaysFlap :: cannot read the flaps of " + peerMoid, e);//No I18N
			return 0;
		}
	}
}
