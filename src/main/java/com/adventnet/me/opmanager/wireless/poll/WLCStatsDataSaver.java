package com.adventnet.me.opmanager.wireless.poll;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * The statistics the wireless LAN controllers' polls collect (per access point and SSID), kept in
 * the daily raw data tables (STATSDATA&lt;month&gt;_&lt;day&gt;_&lt;year&gt;: POLLID, TTIME,
 * INSTANCE, VAL) like every other poll's.
 */
public class WLCStatsDataSaver
{
	/** Deletes everything collected for the poll id (e.g. when its access point is deleted or rediscovered); the rows deleted. */
	public static int deleteData(long pollID)
	{
		int deleted = 0;
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			List<String> tables = new ArrayList<String>();
			try (ResultSet rs = con.getMetaData().getTables(null, null, "%", new String[] {"TABLE"}))//No I18N
			{
				while (rs.next())
				{
					String table = rs.getString("TABLE_NAME");//No I18N
					if (table.toLowerCase().matches("statsdata\\d{1,2}_\\d{1,2}_\\d{4}"))//No I18N
					{
						tables.add(table);
					}
				}
			}
			for (String table : tables)
			{
				try (PreparedStatement ps = con.prepareStatement("DELETE FROM " + table + " WHERE POLLID = ?"))//No I18N
				{
					ps.setLong(1, pollID);
					deleted += ps.executeUpdate();
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.WIRELESS_ERR.log("WLCStatsDataSaver.deleteData : " + pollID + " : " + e, 1);//No I18N
		}
		return deleted;
	}
}
