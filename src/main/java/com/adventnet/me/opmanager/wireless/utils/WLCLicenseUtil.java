package com.adventnet.me.opmanager.wireless.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.me.opmanager.server.license.LicenseFrameWorkAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Licence of the monitored wireless access points (licence module 16): an access point is
 * monitored as a device of category WirelessAccessPoint, and the licence grants a number of them.
 * Without a licence none is granted, so every access point is over the licence.
 */
public class WLCLicenseUtil
{
	public static final int WLC_AP_MODULE_ID = 16;

	static final String AP_COUNT_SQL = "SELECT mo.PROBEID, COUNT(*) FROM ManagedObject mo INNER JOIN OpManagerObject opm ON opm.NAME = mo.NAME WHERE opm.CATEGORY = ? GROUP BY mo.PROBEID";//No I18N

	private static final WLCLicenseUtil INSTANCE = new WLCLicenseUtil();

	public static WLCLicenseUtil getInstance()
	{
		return INSTANCE;
	}

	/** The monitored access points of each probe (-1 for those of no probe). */
	public Map<Long, Integer> getAvailableProbeVsAPsCount()
	{
		Map<Long, Integer> counts = new HashMap<Long, Integer>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(AP_COUNT_SQL))
		{
			ps.setString(1, "WirelessAccessPoint");//No I18N
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					long probe = rs.getLong(1);
					counts.put(rs.wasNull() ? Long.valueOf(-1) : Long.valueOf(probe), Integer.valueOf(rs.getInt(2)));
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "WLCLicenseUtil.getAvailableProbeVsAPsCount :: cannot count the access points", e);//No I18N
		}
		return counts;
	}

	/**
	 * Whether the licence has no room for apsToAdd more access points (for one more when
	 * apsToAdd is not positive).
	 */
	public boolean isWLCAccessPointsExceeded(int apsToAdd)
	{
		long used = 0;
		for (Integer count : getAvailableProbeVsAPsCount().values())
		{
			used += count.intValue();
		}
		long allowed = LicenseFrameWorkAPI.getInstance().getAllowedModuleCount(WLC_AP_MODULE_ID);
		return used + Math.max(1, apsToAdd) > allowed;
	}
}
