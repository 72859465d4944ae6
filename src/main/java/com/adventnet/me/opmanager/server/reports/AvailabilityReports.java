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
import com.adventnet.me.opmanager.server.availability.AvailRepGenerator;
import com.adventnet.me.opmanager.server.availability.TimeObject;
import com.adventnet.me.opmanager.server.report.AvailabilityStatistics;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;

/**
 * The availability report: for each device whose availability is kept (AvailabilityElementID),
 * of the report's device, category or logical group, its availability, up time, down time and
 * number of down periods over the report's period, least available first. Under a business-hour
 * rule the durations count business days.
 */
public class AvailabilityReports implements ReportDataSource
{
	private static final long HOUR = 60L * 60 * 1000;

	/** Guards AvailabilityStatistics.businessHourTime for the span of one report (also the advanced reports' rows). */
	public static final Object BUSINESS_HOUR_LOCK = new Object();

	private final ReportsLogger logger = new ReportsLogger(AvailabilityReports.class.getName());

	public ReportResponse generateReport(ReportParams params) throws DataNotFoundException
	{
		ReportResponse response = new ReportResponse();
		Map headers = new LinkedHashMap();
		headers.put(NmsUtil.GetString("webclient.reports.tags.DeviceName"), "30%");//No I18N
		headers.put(NmsUtil.GetString("Availability"), "15%");//No I18N
		headers.put(NmsUtil.GetString("Up Time"), "20%");//No I18N
		headers.put(NmsUtil.GetString("Down Time"), "20%");//No I18N
		headers.put(NmsUtil.GetString("Down Time Count"), "15%");//No I18N
		response.headers = headers;
		response.pageDef = "availabilityReports";//No I18N
		response.additionalRespData = new HashMap();
		List<List> rows = new ArrayList<List>();
		AvailRepGenerator generator = AvailRepGenerator.getInstance();
		TimeObject period = generator.constructTimeQuery(params);
		synchronized (BUSINESS_HOUR_LOCK)
		{
		if (params.businessRuleID != null)
		{
			AvailabilityStatistics.businessHourTime = checkBusinessHourtime(ReportUtil.businessHour.get(params.businessRuleID));
		}
		try
		{
			for (Map.Entry<Long, String> device : getDevices(params).entrySet())
			{
				Properties avail = generator.getAvailData(device.getKey(), period);
				List row = new ArrayList();
				row.add(device.getValue());
				row.add(avail.getProperty("Availability") + " %");//No I18N
				row.add(avail.getProperty("Up Time"));//No I18N
				row.add(avail.getProperty("Down Time"));//No I18N
				row.add(avail.getProperty("Down Time Count"));//No I18N
				rows.add(row);
			}
		}
		catch (Exception e)
		{
			logger.warning("AvailabilityReports: cannot read the availability of report " + params.reportID + " : " + e.getMessage());//No I18N
			logger.throwing(e);
			throw new DataNotFoundException(e);
		}
		finally
		{
			AvailabilityStatistics.businessHourTime = 0;
		}
		}
		rows.sort((a, b) -> Double.compare(percent(a.get(1)), percent(b.get(1))));
		response.reportData = rows;
		return response;
	}

	private static double percent(Object cell)
	{
		return Double.parseDouble(cell.toString().replace("%", "").trim());
	}

	/** The devices of the report by MOID, to their display names. */
	private Map<Long, String> getDevices(ReportParams params) throws Exception
	{
		StringBuilder sql = new StringBuilder("SELECT DISTINCT MO.MOID, MO.DISPLAYNAME FROM ManagedObject MO INNER JOIN AvailabilityElementID AE ON AE.MOID = MO.MOID");//No I18N
		List<Object> values = new ArrayList<Object>();
		if (params.category != null)
		{
			sql.append(" INNER JOIN OpManagerObject OO ON OO.NAME = MO.NAME AND OO.CATEGORY = ?");//No I18N
			values.add(params.category);
		}
		if (params.logicalGroupId != 0 || (params.selectedGroupIds != null && !params.selectedGroupIds.trim().isEmpty()))
		{
			sql.append(ReportUtil.getLogicalGroupCriteriaForDevice(params, "MO"));//No I18N
		}
		if (params.deviceName != null && !params.deviceName.isEmpty())
		{
			sql.append(" WHERE MO.NAME = ?");//No I18N
			values.add(params.deviceName);
		}
		Map<Long, String> devices = new LinkedHashMap<Long, String>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql.toString()))
		{
			for (int i = 0; i < values.size(); i++)
			{
				ps.setObject(i + 1, values.get(i));
			}
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					devices.put(rs.getLong(1), rs.getString(2));
				}
			}
		}
		return devices;
	}

	/**
	 * The business hours of an average day of the rule in milliseconds: the lengths of its days'
	 * windows ("startHour-endHour", a start after the end spans midnight) over the days it names;
	 * 0 for no rule.
	 */
	public long checkBusinessHourtime(Map<String, String> dayHours)
	{
		if (dayHours == null || dayHours.isEmpty())
		{
			return 0;
		}
		long total = 0;
		for (String window : dayHours.values())
		{
			String[] parts = window.split("-");
			int from = Integer.parseInt(parts[0].trim());
			int to = Integer.parseInt(parts[1].trim());
			total += (to > from ? to - from : 24 - from + to) * HOUR;
		}
		return total / dayHours.size();
	}

	public boolean copyAs(Object originalID, Object toCopyID, DataObject toWrite) throws ReportException
	{
		// the report keeps no settings of its own beyond those of the report
		return true;
	}
}
