package com.calvodex.opmanager.server.rca;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;

/**
 * Root-cause analysis: the monitors (polled data) of devices drawn on one time axis for a period,
 * with the alarms of those devices in it, saved as an analysis (RCAProfile). An analysis is
 * described by JSON (rcaData): rcaId when it is saved, rcaName, description, startTime and endTime
 * (ms) or timePeriod, pollIds (the monitors), devices, groupId and entity (the group or alarm it
 * is made for).
 */
public class RCAUtil
{
	/** The most monitors one analysis draws. */
	private static final int MAX_MONITORS = 20;

	private static final List<String> TIME_PERIODS = java.util.Arrays.asList("lasthour", "last24hours", "today", "yesterday", "last7days", "last30days");//No I18N

	private static long[] period(JSONObject data)
	{
		if (data.has("startTime") && data.has("endTime"))//No I18N
		{
			return new long[] {data.getLong("startTime"), data.getLong("endTime")};//No I18N
		}
		Map<Object, Object> t = APIUtil.getInstance().getTimeForGraph(data.optString("timePeriod", "today"));//No I18N
		return new long[] {Long.parseLong(t.get("startTime").toString()), Long.parseLong(t.get("endTime").toString())};//No I18N
	}

	private static List<Long> pollIds(JSONObject data)
	{
		List<Long> ids = new ArrayList<Long>();
		JSONArray arr = data.optJSONArray("pollIds");//No I18N
		if (arr == null && data.has("pollIds"))//No I18N
		{
			arr = new JSONArray();
			for (String id : data.getString("pollIds").split(","))//No I18N
			{
				if (!id.trim().isEmpty())
				{
					arr.put(id.trim());
				}
			}
		}
		for (int i = 0; arr != null && i < arr.length() && ids.size() < MAX_MONITORS; i++)
		{
			ids.add(Long.valueOf(arr.get(i).toString()));
		}
		return ids;
	}

	/**
	 * The monitors of the devices (comma separated), and with the flags those of their interfaces
	 * and URL monitors: pollId, name (the object), agent (the device), policyName, instance.
	 */
	public List fetchMonitors(String deviceNames, boolean isInterfaceSelected, boolean isUrlsSelected)
	{
		List list = new ArrayList();
		if (deviceNames == null)
		{
			return list;
		}
		String objects = "p.NAME = p.AGENT";//No I18N
		if (isInterfaceSelected)
		{
			objects += " OR p.NAME IN (SELECT NAME FROM SnmpInterface WHERE PARENTNODE = p.AGENT)";//No I18N
		}
		if (isUrlsSelected)
		{
			objects += " OR p.NAME IN (SELECT NAME FROM ManagedObject WHERE TYPE = 'URL' AND PARENTKEY = p.AGENT)";//No I18N
		}
		for (String device : deviceNames.split(","))
		{
			if (device.trim().isEmpty() || !APIDBUtil.getInstance().isAuthorised(device.trim()))
			{
				continue;
			}
			for (Map<String, Object> row : RCADBUtil.query("SELECT p.ID, p.NAME, p.AGENT, p.POLICYNAME, p.INSTANCE FROM PolledData p WHERE p.AGENT = ? AND (" + objects + ") ORDER BY p.NAME, p.POLICYNAME, p.INSTANCE", device.trim()))//No I18N
			{
				Map m = new LinkedHashMap();
				m.put("pollId", row.get("ID"));//No I18N
				m.put("name", row.get("NAME"));//No I18N
				m.put("agent", row.get("AGENT"));//No I18N
				m.put("policyName", row.get("POLICYNAME"));//No I18N
				m.put("instance", row.get("INSTANCE"));//No I18N
				list.add(m);
			}
		}
		return list;
	}

	/** The values of the monitor in the period, oldest first, as [time, value] pairs from the raw data tables. */
	private static List<double[]> values(long pollId, long from, long to)
	{
		List<double[]> points = new ArrayList<double[]>();
		List<String> tables = APIDBUtil.getInstance().getStatsDataTableList(from, to, null, null, false);
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			for (String table : tables)
			{
				try (PreparedStatement ps = con.prepareStatement("SELECT TTIME, VAL FROM " + table + " WHERE POLLID = ? AND TTIME >= ? AND TTIME <= ? ORDER BY TTIME"))//No I18N
				{
					ps.setLong(1, pollId);
					ps.setLong(2, from);
					ps.setLong(3, to);
					try (ResultSet rs = ps.executeQuery())
					{
						while (rs.next())
						{
							points.add(new double[] {rs.getLong(1), rs.getDouble(2)});
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "RCAUtil :: cannot read the data of " + pollId, e);//No I18N
		}
		points.sort((a, b) -> Double.compare(a[0], b[0]));
		return points;
	}

	private static Map graph(JSONObject data)
	{
		long[] range = period(data);
		List series = new ArrayList();
		for (Long pollId : pollIds(data))
		{
			List<Map<String, Object>> pd = RCADBUtil.query("SELECT NAME, AGENT, POLICYNAME, INSTANCE FROM PolledData WHERE ID = ?", pollId);//No I18N
			if (pd.isEmpty() || !APIDBUtil.getInstance().isAuthorised((String) pd.get(0).get("AGENT")))
			{
				continue;
			}
			Map s = new LinkedHashMap();
			s.put("pollId", pollId);//No I18N
			s.put("name", pd.get(0).get("NAME"));//No I18N
			s.put("agent", pd.get(0).get("AGENT"));//No I18N
			s.put("policyName", pd.get(0).get("POLICYNAME"));//No I18N
			s.put("instance", pd.get(0).get("INSTANCE"));//No I18N
			List points = new ArrayList();
			for (double[] p : values(pollId, range[0], range[1]))
			{
				points.add(java.util.Arrays.asList((long) p[0], p[1]));
			}
			s.put("data", points);//No I18N
			List annotations = new ArrayList();
			for (Map<String, Object> a : RCADBUtil.query("SELECT NOTESID, COLLECTEDTIME, COLLECTEDVALUE, NOTES, WHO FROM MonitorAnnotation WHERE POLLID = ? AND COLLECTEDTIME >= ? AND COLLECTEDTIME <= ? ORDER BY COLLECTEDTIME", pollId, range[0], range[1]))//No I18N
			{
				annotations.add(a);
			}
			s.put("annotations", annotations);//No I18N
			series.add(s);
		}
		Map map = new LinkedHashMap();
		map.put("startTime", range[0]);//No I18N
		map.put("endTime", range[1]);//No I18N
		map.put("series", series);//No I18N
		return map;
	}

	/** The graph of the monitors (parameter pollIds, comma separated) over the period (startTime and endTime, or timePeriod). */
	public Map generateRCAGraphForMultiSeries(HttpServletRequest request)
	{
		JSONObject data = new JSONObject();
		data.put("pollIds", request.getParameter("pollIds") == null ? "" : request.getParameter("pollIds"));//No I18N
		if (request.getParameter("startTime") != null && request.getParameter("endTime") != null)
		{
			data.put("startTime", Long.parseLong(request.getParameter("startTime")));//No I18N
			data.put("endTime", Long.parseLong(request.getParameter("endTime")));//No I18N
		}
		else
		{
			data.put("timePeriod", request.getParameter("timePeriod") == null ? "today" : request.getParameter("timePeriod"));//No I18N
		}
		return graph(data);
	}

	/** Saves the analysis (a new one, or the one of rcaId); the name must be given and unused by another. */
	public Map saveRCA(String rcaData)
	{
		try
		{
			JSONObject data = new JSONObject(rcaData);
			String name = data.optString("rcaName", "").trim();//No I18N
			if (name.isEmpty())
			{
				return RCADBUtil.result(false, NmsUtil.GetString("webclient.api.parametermissing"));//No I18N
			}
			long rcaId = data.optLong("rcaId", -1L);//No I18N
			if (!RCADBUtil.query("SELECT 1 FROM RCAProfile WHERE RCANAME = ? AND RCAID <> ?", name, rcaId).isEmpty())//No I18N
			{
				return RCADBUtil.result(false, NmsUtil.GetString("webclient.rca.name.exists"));//No I18N
			}
			long now = System.currentTimeMillis();
			Object groupId = data.has("groupId") ? Long.valueOf(data.get("groupId").toString()) : null;//No I18N
			Object entity = data.has("entity") ? data.getString("entity") : null;//No I18N
			Map result;
			if (rcaId > 0)
			{
				boolean done = RCADBUtil.update("UPDATE RCAProfile SET RCANAME = ?, DESCRIPTION = ?, RCADATA = ?, GROUPID = ?, ENTITY = ?, MODIFIEDTIME = ? WHERE RCAID = ?", name, data.optString("description", ""), rcaData, groupId, entity, now, rcaId) == 1;//No I18N
				result = RCADBUtil.result(done, NmsUtil.GetString(done ? "webclient.rca.save.success" : "webclient.rca.notexist"));//No I18N
			}
			else
			{
				RCADBUtil.update("INSERT INTO RCAProfile (RCANAME, DESCRIPTION, RCADATA, STATUS, GROUPID, ENTITY, CREATEDBY, CREATEDTIME, MODIFIEDTIME) VALUES (?, ?, ?, 'Open', ?, ?, ?, ?, ?)", name, data.optString("description", ""), rcaData, groupId, entity, APIUtil.getInstance().getUserId(), now, now);//No I18N
				rcaId = ((Number) RCADBUtil.query("SELECT RCAID FROM RCAProfile WHERE RCANAME = ?", name).get(0).get("RCAID")).longValue();//No I18N
				result = RCADBUtil.result(true, NmsUtil.GetString("webclient.rca.save.success"));//No I18N
			}
			result.put("rcaId", rcaId);//No I18N
			return result;
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "RCAUtil.saveRCA :: cannot save " + rcaData, e);//No I18N
			return RCADBUtil.result(false, NmsUtil.GetString("webclient.general.unknownerror"));//No I18N
		}
	}

	/** The saved analysis (parameter rcaId) with its graph; null when there is none. */
	public Map getRCAData(HttpServletRequest request)
	{
		Map<String, Object> row = new RCADBUtil().getRCA(Long.parseLong(request.getParameter("rcaId")));
		if (row == null)
		{
			return null;
		}
		Map map = getEditDetailsForRCA(((Number) row.get("RCAID")).longValue());
		map.put("graph", graph(new JSONObject((String) row.get("RCADATA"))));//No I18N
		return map;
	}

	/** The saved analysis with its rcaData, for editing; empty when there is none. */
	public Map getEditDetailsForRCA(long rcaId)
	{
		Map map = new LinkedHashMap();
		Map<String, Object> row = new RCADBUtil().getRCA(rcaId);
		if (row == null)
		{
			return map;
		}
		map.put("rcaId", row.get("RCAID"));//No I18N
		map.put("rcaName", row.get("RCANAME"));//No I18N
		map.put("description", row.get("DESCRIPTION"));//No I18N
		map.put("status", row.get("STATUS"));//No I18N
		map.put("rcaData", new JSONObject((String) row.get("RCADATA")).toMap());//No I18N
		return map;
	}

	/**
	 * The instances of the monitor (policy) on the object that have data in the period (timePeriod,
	 * or custom: startDate/endDate yyyy-MM-dd with startHour/endHour): pollId, instance.
	 */
	public List getMonitorInstances(String policyName, String entityMoName, String timePeriod, String startDate, String startHour, String endDate, String endHour)
	{
		long from;
		long to;
		if ("custom".equalsIgnoreCase(timePeriod) && startDate != null && endDate != null)//No I18N
		{
			from = APIUtil.getInstance().getDate(startDate + " " + (startHour == null ? "00" : startHour) + ":00").getTime();//No I18N
			to = APIUtil.getInstance().getDate(endDate + " " + (endHour == null ? "23" : endHour) + ":59").getTime();//No I18N
		}
		else
		{
			Map<Object, Object> t = APIUtil.getInstance().getTimeForGraph(timePeriod);
			from = Long.parseLong(t.get("startTime").toString());//No I18N
			to = Long.parseLong(t.get("endTime").toString());//No I18N
		}
		List list = new ArrayList();
		for (Map<String, Object> row : RCADBUtil.query("SELECT ID, INSTANCE, AGENT FROM PolledData WHERE POLICYNAME = ? AND NAME = ? ORDER BY INSTANCE", policyName, entityMoName))//No I18N
		{
			if (!APIDBUtil.getInstance().isAuthorised((String) row.get("AGENT")))//No I18N
			{
				continue;
			}
			long pollId = ((Number) row.get("ID")).longValue();
			if (!values(pollId, from, to).isEmpty())
			{
				Map m = new LinkedHashMap();
				m.put("pollId", pollId);//No I18N
				m.put("instance", row.get("INSTANCE"));//No I18N
				list.add(m);
			}
		}
		return list;
	}

	/** Each device with the devices it depends on (parents) and those that depend on it (children), by the dependency of OpManagerObject. */
	public List getParentAndChildDevices(String[] devices)
	{
		List list = new ArrayList();
		for (String device : devices)
		{
			String name = device.trim();
			Map m = new LinkedHashMap();
			m.put("device", name);//No I18N
			List parents = new ArrayList();
			for (Map<String, Object> row : RCADBUtil.query("SELECT DEPENDENT FROM OpManagerObject WHERE NAME = ? AND DEPENDENT IS NOT NULL AND DEPENDENT <> ''", name))//No I18N
			{
				parents.addAll(java.util.Arrays.asList(row.get("DEPENDENT").toString().split(",")));//No I18N
			}
			List children = new ArrayList();
			for (Map<String, Object> row : RCADBUtil.query("SELECT NAME, DEPENDENT FROM OpManagerObject WHERE DEPENDENT IS NOT NULL AND DEPENDENT <> '' ORDER BY NAME"))//No I18N
			{
				if (java.util.Arrays.asList(row.get("DEPENDENT").toString().split(",")).contains(name))//No I18N
				{
					children.add(row.get("NAME"));//No I18N
				}
			}
			m.put("parents", parents);//No I18N
			m.put("children", children);//No I18N
			list.add(m);
		}
		return list;
	}

	/** Saves a copy of the analysis under a new name and description. */
	public Map copyExistingRCA(long rcaId, String rcaName, String rcaDescription)
	{
		Map<String, Object> row = new RCADBUtil().getRCA(rcaId);
		if (row == null)
		{
			return RCADBUtil.result(false, NmsUtil.GetString("webclient.rca.notexist"));//No I18N
		}
		JSONObject data = new JSONObject((String) row.get("RCADATA"));//No I18N
		data.remove("rcaId");//No I18N
		data.put("rcaName", rcaName);//No I18N
		data.put("description", rcaDescription == null ? "" : rcaDescription);//No I18N
		return saveRCA(data.toString());
	}

	/** The alarms of the analysis's devices (those of its monitors and its devices) that changed in its period. */
	public Map getRCAEvents(String rcaData)
	{
		JSONObject data = new JSONObject(rcaData);
		long[] range = period(data);
		java.util.Set<String> devices = new java.util.LinkedHashSet<String>();
		JSONArray arr = data.optJSONArray("devices");//No I18N
		for (int i = 0; arr != null && i < arr.length(); i++)
		{
			devices.add(arr.getString(i));
		}
		for (Long pollId : pollIds(data))
		{
			for (Map<String, Object> row : RCADBUtil.query("SELECT AGENT FROM PolledData WHERE ID = ?", pollId))//No I18N
			{
				devices.add((String) row.get("AGENT"));//No I18N
			}
		}
		List alarms = new ArrayList();
		for (String device : devices)
		{
			if (!APIDBUtil.getInstance().isAuthorised(device))
			{
				continue;
			}
			alarms.addAll(RCADBUtil.query("SELECT ENTITY, SOURCE, SEVERITY, CATEGORY, MMESSAGE AS MESSAGE, MODTIME FROM Alert WHERE SOURCE = ? AND MODTIME >= ? AND MODTIME <= ? ORDER BY MODTIME", device, range[0], range[1]));//No I18N
		}
		Map map = new LinkedHashMap();
		map.put("startTime", range[0]);//No I18N
		map.put("endTime", range[1]);//No I18N
		map.put("alarms", alarms);//No I18N
		return map;
	}

	/** An alarm can be analysed when it is raised on a device with monitors. */
	public boolean checkIfAlarmIsQualifiedForRCA(String entity)
	{
		return !RCADBUtil.query("SELECT 1 FROM Alert INNER JOIN PolledData ON PolledData.AGENT = Alert.SOURCE WHERE Alert.ENTITY = ?", entity).isEmpty();//No I18N
	}

	/** Sends the values of the analysis's monitors as a CSV file: time, then one column a monitor. */
	public void exportRCA(String rcaData, HttpServletResponse response) throws Exception
	{
		Map graph = graph(new JSONObject(rcaData));
		List series = (List) graph.get("series");//No I18N
		java.util.TreeMap<Long, String[]> rows = new java.util.TreeMap<Long, String[]>();
		StringBuilder csv = new StringBuilder("\"Time\"");//No I18N
		for (int i = 0; i < series.size(); i++)
		{
			Map s = (Map) series.get(i);
			csv.append(",\"").append(String.valueOf(s.get("agent") + " " + s.get("policyName") + " " + s.get("instance")).replace("\"", "\"\"")).append('"');//No I18N
			for (Object o : (List) s.get("data"))//No I18N
			{
				List p = (List) o;
				rows.computeIfAbsent((Long) p.get(0), k -> new String[series.size()])[i] = String.valueOf(p.get(1));
			}
		}
		csv.append("\r\n");
		for (Iterator<Map.Entry<Long, String[]>> it = rows.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry<Long, String[]> e = it.next();
			csv.append(e.getKey());
			for (String v : e.getValue())
			{
				csv.append(',').append(v == null ? "" : v);
			}
			csv.append("\r\n");
		}
		response.setContentType("text/csv");//No I18N
		response.setCharacterEncoding("UTF-8");//No I18N
		response.setHeader("Content-Disposition", "attachment; filename=rca.csv");//No I18N
		response.getWriter().write(csv.toString());
		response.getWriter().flush();
	}

	/** What the analysis screens offer: the time periods, the statuses and the most monitors an analysis draws. */
	public Map getRCAProperties()
	{
		Map map = new LinkedHashMap();
		map.put("timePeriods", TIME_PERIODS);//No I18N
		map.put("statuses", RCADBUtil.STATUSES);//No I18N
		map.put("maxMonitors", MAX_MONITORS);//No I18N
		return map;
	}
}
