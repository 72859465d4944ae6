package com.adventnet.me.opmanager.server.reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The data-collection health of the server: for each device, per protocol, each active poll
 * (monitor) with the time its last value was collected (CurrentPollStatistics), or "Not
 * collected" when none was.
 */
public class ServerHealthReport
{
	public static final String NOT_COLLECTED = "Not collected";//No I18N

	private static final String SQL = "SELECT pd.AGENT, COALESCE(pd.PROTOCOL, 'SNMP'), pd.NAME, MAX(cps.TTIME) FROM PolledData pd LEFT JOIN CurrentPollStatistics cps ON cps.POLLID = pd.ID"//No I18N
			+ " WHERE (pd.ACTIVE IS NULL OR pd.ACTIVE = TRUE)";//No I18N

	/**
	 * The health of the device named ("ALL" for every device) for the protocol given (null for
	 * every protocol): device name to protocol to a map whose "repList" is the list of the polls
	 * (Properties DispName, LtimeVal), devices and polls in name order.
	 */
	public Object getData(String deviceName, String protocol)
	{
		Map<String, HashMap<String, HashMap<String, Object>>> report = new LinkedHashMap<String, HashMap<String, HashMap<String, Object>>>();
		boolean oneDevice = deviceName != null && !"ALL".equalsIgnoreCase(deviceName);//No I18N
		StringBuilder sql = new StringBuilder(SQL);
		List<String> values = new ArrayList<String>();
		if (oneDevice)
		{
			sql.append(" AND pd.AGENT = ?");//No I18N
			values.add(deviceName);
		}
		if (protocol != null)
		{
			sql.append(" AND COALESCE(pd.PROTOCOL, 'SNMP') = ?");//No I18N
			values.add(protocol);
		}
		sql.append(" GROUP BY pd.AGENT, pd.PROTOCOL, pd.NAME ORDER BY pd.AGENT, pd.NAME");//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql.toString()))
		{
			for (int i = 0; i < values.size(); i++)
			{
				ps.setString(i + 1, values.get(i));
			}
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					HashMap<String, HashMap<String, Object>> byProtocol = report.computeIfAbsent(rs.getString(1), k -> new HashMap<String, HashMap<String, Object>>());
					HashMap<String, Object> entry = byProtocol.computeIfAbsent(rs.getString(2), k -> {
						HashMap<String, Object> m = new HashMap<String, Object>();
						m.put("repList", new ArrayList<Properties>());//No I18N
						return m;
					});
					Properties poll = new Properties();
					poll.put("DispName", rs.getString(3) == null ? "" : rs.getString(3));//No I18N
					long last = rs.getLong(4);
					poll.put("LtimeVal", rs.wasNull() ? NOT_COLLECTED : ReportUtil.getInstance().formatDefaultTime(last));//No I18N
					((ArrayList<Properties>) entry.get("repList")).add(poll);//No I18N
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "ServerHealthReport.getData :: cannot read the polls", e);//No I18N
		}
		return report;
	}
}
