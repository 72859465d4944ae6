package com.adventnet.me.opmanager.server.api;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.Map;
import java.util.Properties;

import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.FaultMgr;
import com.adventnet.nms.eventdb.EventMgr;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsUtil;

/**
 * Helpers of the alarm lists and reports.
 */
public class AlarmApiUtil
{
	/** Event type of the alarms raised by flow analysis (see HelpUtil). */
	public static final String NFA_EVENT_TYPE = "NFA_ALERTS";//No I18N

	/** Module id of flow analysis (OpManagerServerUtil.getEnabledModuleIds). */
	private static final int NFA_MODULE_ID = 2;

	private static final AlarmApiUtil INSTANCE = new AlarmApiUtil();

	private AlarmApiUtil()
	{
	}

	public static AlarmApiUtil getInstance()
	{
		return INSTANCE;
	}

	/**
	 * The condition that keeps out of an alarm query (table alias given) the alarms of flow
	 * analysis when that module is not installed; empty when nothing is kept out.
	 */
	public String getProductFilterAlertQuery(String tableAlias)
	{
		return OpManagerServerUtil.getEnabledModuleIds().contains(NFA_MODULE_ID) ? "" : nfaFilter(tableAlias);
	}

	/**
	 * As getProductFilterAlertQuery, also keeping out the flow analysis alarms when the user may
	 * not see that module.
	 */
	public String getProductFilterAlertQuery(String tableAlias, Long userId)
	{
		if (userId == null)
		{
			return getProductFilterAlertQuery(tableAlias);
		}
		Map<String, Boolean> visible = UserUtil.getInstance().getUserVisibleModuleMap(userId);
		return Boolean.TRUE.equals(visible.get("isNFAVisible")) ? "" : nfaFilter(tableAlias);//No I18N
	}

	private static String nfaFilter(String tableAlias)
	{
		return "(" + tableAlias + ".EVENTTYPE IS NULL OR " + tableAlias + ".EVENTTYPE <> '" + NFA_EVENT_TYPE + "')";//No I18N
	}

	private static String[] entities(String entity)
	{
		return entity == null || entity.trim().isEmpty() ? new String[0] : entity.split(",");
	}

	/**
	 * Acknowledges (ack "true") or unacknowledges (ack "false") the alarms of the entities (comma
	 * separated) for the user; true when every alarm was changed. An alarm another thread holds
	 * is not changed.
	 */
	public boolean handleAckUnAck(String entity, String ack, String userName)
	{
		String[] list = entities(entity);
		if (list.length == 0)
		{
			return false;
		}
		FaultMgr fmgr = EventMgr.getFaultMgr();
		boolean acknowledge = Boolean.parseBoolean(ack);
		boolean allDone = true;
		for (String e : list)
		{
			Alert alert = fmgr.alertapi.checkOutIfAvailable(e.trim());
			if (alert == null)
			{
				allDone = false;
				continue;
			}
			alert.setWho(acknowledge ? userName : "Unacknowledge");//No I18N
			allDone &= fmgr.updateAlert(alert, userName, true, true);
		}
		return allDone;
	}

	/** The properties of the alarm of the entity (source, severity, message, who, ...); null when there is none. */
	public Properties getAlertProperties(String userName, String entity)
	{
		return entity == null ? null : EventMgr.getFaultMgr().getPropertiesOfAlert(entity.trim());
	}

	/**
	 * Clears (action "Clear") or deletes (action "Delete") the alarms of the entities (comma
	 * separated) raised on the source; "true" when every alarm was cleared or deleted, else "false".
	 */
	public String clearOrDeleteAlarm(String source, String entity, String action, String userName)
	{
		String[] list = entities(entity);
		if (list.length == 0 || action == null)
		{
			return "false";//No I18N
		}
		FaultMgr fmgr = EventMgr.getFaultMgr();
		boolean allDone = true;
		for (String e : list)
		{
			Alert alert = fmgr.alertapi.getAlert(e.trim());
			if (alert == null || (source != null && !source.equals(alert.getSource())))
			{
				allDone = false;
				continue;
			}
			if ("Clear".equalsIgnoreCase(action))//No I18N
			{
				Alert held = fmgr.alertapi.checkOutIfAvailable(alert.getEntity());
				allDone &= held != null && fmgr.alertapi.clearAlert(held, true, System.currentTimeMillis());
			}
			else if ("Delete".equalsIgnoreCase(action))//No I18N
			{
				allDone &= fmgr.deleteAlert(alert.getEntity(), userName);
			}
			else
			{
				allDone = false;
			}
		}
		return String.valueOf(allDone);
	}

	// ---- the alarm of an entity ---------------------------------------------------------------------

	private static Alert alertOf(String entity)
	{
		return entity == null ? null : EventMgr.getFaultMgr().alertapi.getAlert(entity.trim());
	}

	/** Whether every entity has an alarm. */
	public boolean checkAlarmExists(String[] entities)
	{
		if (entities == null || entities.length == 0)
		{
			return false;
		}
		for (String e : entities)
		{
			if (alertOf(e) == null)
			{
				return false;
			}
		}
		return true;
	}

	/** The flow analysis alarms (event type NFA_ALERTS) among the entities (comma separated), comma separated; null when none is. */
	public String isNfaAlarm(String entities)
	{
		StringBuilder nfa = new StringBuilder();
		for (String e : entities(entities))
		{
			Alert a = alertOf(e);
			if (a != null && NFA_EVENT_TYPE.equals(a.getUserProperty("EVENTTYPE")))//No I18N
			{
				nfa.append(nfa.length() > 0 ? "," : "").append(a.getEntity());
			}
		}
		return nfa.length() == 0 ? null : nfa.toString();
	}

	/** The source (the device, or for flow analysis alarms the collector's id) of the alarm; null when there is no alarm. */
	public String getDeviceNameForEntity(String entity)
	{
		Alert a = alertOf(entity);
		return a == null ? null : a.getSource();
	}

	/** The collector of a flow analysis alarm: its source. */
	public String getNfaCollectorID(String entity)
	{
		return getDeviceNameForEntity(entity);
	}

	/** The last change time (ms) of the alarm, as text; null when there is no alarm. */
	public String getModTime(String entity)
	{
		Alert a = alertOf(entity);
		return a == null ? null : String.valueOf(a.getModTime());
	}

	/** The site (ManagedObject SITEID) of the device the alarm is raised on; -1 when unknown. */
	public long getSiteIDForEntity(String entity)
	{
		String source = getDeviceNameForEntity(entity);
		if (source == null)
		{
			return -1L;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT SITEID FROM ManagedObject WHERE NAME = ?"))//No I18N
		{
			ps.setString(1, source);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() && rs.getObject(1) != null ? rs.getLong(1) : -1L;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "AlarmApiUtil.getSiteIDForEntity :: cannot read the site of " + source, e);//No I18N
			return -1L;
		}
	}

	/**
	 * The product (module id: 1 network monitoring, 2 configuration management, 3 flow analysis,
	 * 4 firewall analysis) of each alarm by its event type, to its entities, comma separated.
	 */
	public Map getProductIDForEntity(String entities)
	{
		Map<Integer, String> map = new LinkedHashMap<Integer, String>();
		for (String e : entities(entities))
		{
			Alert a = alertOf(e);
			String type = a == null ? null : a.getUserProperty("EVENTTYPE");//No I18N
			int product = NFA_EVENT_TYPE.equals(type) ? NFA_MODULE_ID : type != null && type.startsWith("NCM") ? 4 : type != null && type.startsWith("FWA") ? 3 : 1;//No I18N
			map.merge(product, e.trim(), (x, y) -> x + "," + y);
		}
		return map;
	}

	/**
	 * Whether the user may see the alarms of the entities (comma separated): flow analysis alarms
	 * (product 2, raised on collectors, not devices) every user who has that module, the others
	 * when their device is in the user's scope (a user limited to groups only devices of the groups
	 * given to the login). An entity without an alarm is refused. isAuthReqFromMSP tells a request
	 * the MSP central passed on, which is checked the same way.
	 */
	public boolean isEntityAuthorised(int productId, String entities, String userId, boolean isAuthReqFromMSP)
	{
		Long user = userId == null ? null : Long.valueOf(userId.trim());
		boolean scoped = user != null && UserUtil.getInstance().isBVOrDeviceGrpScopedUser(user);
		Long loginId = user == null ? null : UserUtil.getInstance().getLoginIdFromUserId(user);
		for (String e : entities(entities))
		{
			Alert a = alertOf(e);
			if (a == null)
			{
				return false;
			}
			if (NFA_EVENT_TYPE.equals(a.getUserProperty("EVENTTYPE")))//No I18N
			{
				if (!getProductFilterAlertQuery("Alert", user).isEmpty())//No I18N
				{
					return false;
				}
				continue;
			}
			if (!scoped)
			{
				continue;
			}
			if (loginId == null || !deviceInScope(loginId, a.getSource()))
			{
				return false;
			}
		}
		return true;
	}

	private static boolean deviceInScope(long loginId, String device)
	{
		String sql = "SELECT 1 FROM ManagedObject INNER JOIN LOGICALGROUPTODEVICE ON LOGICALGROUPTODEVICE.MOID = ManagedObject.MOID"//No I18N
				+ " INNER JOIN UserToLogicalGroup ON UserToLogicalGroup.GROUPID = LOGICALGROUPTODEVICE.GROUPID"//No I18N
				+ " WHERE UserToLogicalGroup.LOGIN_ID = ? AND (ManagedObject.NAME = ? OR ManagedObject.NAME = (SELECT PARENTKEY FROM ManagedObject WHERE NAME = ?))";//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			ps.setLong(1, loginId);
			ps.setString(2, device);
			ps.setString(3, device);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next();
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "AlarmApiUtil :: cannot check the scope of " + device, e);//No I18N
			return false;
		}
	}

	// ---- the alarm list ------------------------------------------------------------------------------

	/** Columns the alarm list may be sorted by (request names to Alert columns). */
	private static final Map<String, String> SORT_COLUMNS = new HashMap<String, String>();
	static
	{
		SORT_COLUMNS.put("modTime", "Alert.MODTIME");//No I18N
		SORT_COLUMNS.put("createTime", "Alert.CREATETIME");//No I18N
		SORT_COLUMNS.put("severity", "Alert.SEVERITY");//No I18N
		SORT_COLUMNS.put("category", "Alert.CATEGORY");//No I18N
		SORT_COLUMNS.put("source", "Alert.SOURCE");//No I18N
		SORT_COLUMNS.put("entity", "Alert.ENTITY");//No I18N
		SORT_COLUMNS.put("message", "Alert.MMESSAGE");//No I18N
	}

	/**
	 * The WHERE part of the alarm list for the filters: deviceName, severity (number or name),
	 * category, entity, alarmCode, eventType, fromTime/toTime (ms, on the last change), isAcknowledge,
	 * groupID, businessViewID, viewId ActiveAlarms (not cleared), probeName, the URL and IP SLA
	 * conditions the handler built (customCriteria, customIPSLACriteria), the scope of the request
	 * user and the flow analysis alarms the user may not see.
	 */
	private String where(Map filters, List<Object> params)
	{
		StringBuilder w = new StringBuilder(" WHERE 1 = 1");//No I18N
		Object v;
		if ((v = filters.get("deviceName")) != null)
		{
			w.append(" AND Alert.SOURCE = ?");//No I18N
			params.add(v.toString());
		}
		if ((v = filters.get("severity")) != null)
		{
			String sev = v.toString().trim();
			w.append(" AND Alert.SEVERITY = ?");//No I18N
			params.add(sev.matches("-?\\d+") ? Integer.valueOf(sev) : Integer.valueOf(SeverityInfo.getInstance().getValue(sev)));
		}
		for (String[] f : new String[][] {{"category", "Alert.CATEGORY"}, {"entity", "Alert.ENTITY"}, {"alarmCode", "Alert.ALARMCODE"}, {"eventType", "Alert.EVENTTYPE"}})//No I18N
		{
			if ((v = filters.get(f[0])) != null)
			{
				String[] values = v.toString().split(",");
				w.append(" AND ").append(f[1]).append(" IN (");//No I18N
				for (int i = 0; i < values.length; i++)
				{
					w.append(i == 0 ? "?" : ",?");
					params.add(values[i].trim());
				}
				w.append(")");
			}
		}
		if ((v = filters.get("fromTime")) != null)
		{
			w.append(" AND Alert.MODTIME >= ?");//No I18N
			params.add(Long.valueOf(v.toString().trim()));
		}
		if ((v = filters.get("toTime")) != null)
		{
			w.append(" AND Alert.MODTIME <= ?");//No I18N
			params.add(Long.valueOf(v.toString().trim()));
		}
		if ((v = filters.get("isAcknowledge")) != null)
		{
			w.append(Boolean.parseBoolean(v.toString()) ? " AND Alert.WHO IS NOT NULL AND Alert.WHO <> ''" : " AND (Alert.WHO IS NULL OR Alert.WHO = '')");//No I18N
		}
		if ((v = filters.get("groupID")) != null)
		{
			w.append(" AND Alert.SOURCE IN (SELECT ManagedObject.NAME FROM LOGICALGROUPTODEVICE INNER JOIN ManagedObject ON ManagedObject.MOID = LOGICALGROUPTODEVICE.MOID WHERE LOGICALGROUPTODEVICE.GROUPID = ?)");//No I18N
			params.add(Long.valueOf(v.toString().trim()));
		}
		if ((v = filters.get("businessViewID")) != null)
		{
			w.append(" AND Alert.SOURCE IN (SELECT ManagedObject.NAME FROM BussDeviceMap INNER JOIN ManagedObject ON ManagedObject.MOID = BussDeviceMap.DEVICE_ID WHERE BussDeviceMap.BUSS_ID = ?)");//No I18N
			params.add(Long.valueOf(v.toString().trim()));
		}
		if ("ActiveAlarms".equals(filters.get("viewId")))//No I18N
		{
			w.append(" AND Alert.SEVERITY <> ?");//No I18N
			params.add(SeverityInfo.getInstance().getClear());
		}
		if ((v = filters.get("probeName")) != null)
		{
			w.append(" AND Alert.SOURCE IN (SELECT NAME FROM ManagedObject WHERE PROBEID = (SELECT PROBEID FROM ManagedObject WHERE NAME = ?))");//No I18N
			params.add(v.toString());
		}
		if (filters.get("customCriteria") != null)
		{
			w.append(" AND (").append(filters.get("customCriteria")).append(")");//No I18N
			String url = String.valueOf(filters.get("urlName"));//No I18N
			params.add(url);
			if (filters.get("pollID") != null)
			{
				params.add(filters.get("pollID") + "_Url");//No I18N
				params.add(filters.get("pollID") + "_URL_Poll");//No I18N
			}
		}
		if (filters.get("customIPSLACriteria") != null)
		{
			w.append(" AND (").append(filters.get("customIPSLACriteria")).append(")");//No I18N
			params.add("%" + filters.get("ipslaProbeID") + "%");//No I18N
		}
		Long userId = APIUtil.getInstance().getUserId();
		String product = getProductFilterAlertQuery("Alert", userId);//No I18N
		if (!product.isEmpty())
		{
			w.append(" AND ").append(product);
		}
		if (userId != null && UserUtil.getInstance().isBVOrDeviceGrpScopedUser(userId))
		{
			Long loginId = APIUtil.getInstance().getLoginId();
			w.append(" AND Alert.SOURCE IN (SELECT ManagedObject.NAME FROM ManagedObject INNER JOIN LOGICALGROUPTODEVICE ON LOGICALGROUPTODEVICE.MOID = ManagedObject.MOID INNER JOIN UserToLogicalGroup ON UserToLogicalGroup.GROUPID = LOGICALGROUPTODEVICE.GROUPID WHERE UserToLogicalGroup.LOGIN_ID = ?)");//No I18N
			params.add(loginId == null ? Long.valueOf(-1L) : loginId);
		}
		return w.toString();
	}

	private static List<Object[]> rows(String sql, List<Object> params)
	{
		List<Object[]> rows = new ArrayList<Object[]>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			for (int i = 0; i < params.size(); i++)
			{
				ps.setObject(i + 1, params.get(i));
			}
			try (ResultSet rs = ps.executeQuery())
			{
				int n = rs.getMetaData().getColumnCount();
				while (rs.next())
				{
					Object[] row = new Object[n];
					for (int i = 0; i < n; i++)
					{
						row[i] = rs.getObject(i + 1);
					}
					rows.add(row);
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "AlarmApiUtil :: alarm query failed: " + sql, e);//No I18N
		}
		return rows;
	}

	/**
	 * The stored events (Event) of the filters, newest first, at most eventCount (10000 when not
	 * given): deviceName, entity, severity (number or name), category, eventType, fromTime/toTime
	 * (ms), the site selCustomerID and the probe regionID of its device. Each event is id, source,
	 * displayName, entity, category, message, statusNum, stringseverity, eventType, alarmCode and
	 * modTime (ms).
	 */
	public List getAllEvents(Properties filters)
	{
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT Event.ID, Event.SOURCE, ManagedObject.DISPLAYNAME, Event.ENTITY, Event.CATEGORY, Event.TEXT, Event.SEVERITY, Event.EVENTTYPE, Event.ALARMCODE, Event.TTIME FROM Event LEFT JOIN ManagedObject ON ManagedObject.NAME = Event.SOURCE WHERE 1 = 1");//No I18N
		String v;
		for (String[] f : new String[][] {{"deviceName", "Event.SOURCE"}, {"entity", "Event.ENTITY"}, {"category", "Event.CATEGORY"}, {"eventType", "Event.EVENTTYPE"}})//No I18N
		{
			if ((v = filters.getProperty(f[0])) != null)
			{
				sql.append(" AND ").append(f[1]).append(" = ?");//No I18N
				params.add(v);
			}
		}
		if ((v = filters.getProperty("severity", filters.getProperty("statusNum"))) != null)//No I18N
		{
			sql.append(" AND Event.SEVERITY = ?");//No I18N
			params.add(v.trim().matches("-?\\d+") ? Integer.valueOf(v.trim()) : Integer.valueOf(SeverityInfo.getInstance().getValue(v.trim())));
		}
		if ((v = filters.getProperty("fromTime")) != null)
		{
			sql.append(" AND Event.TTIME >= ?");//No I18N
			params.add(Long.valueOf(v.trim()));
		}
		if ((v = filters.getProperty("toTime")) != null)
		{
			sql.append(" AND Event.TTIME <= ?");//No I18N
			params.add(Long.valueOf(v.trim()));
		}
		if ((v = filters.getProperty("selCustomerID")) != null)
		{
			sql.append(" AND ManagedObject.SITEID = ?");//No I18N
			params.add(Long.valueOf(v.trim()));
		}
		if ((v = filters.getProperty("regionID")) != null)
		{
			sql.append(" AND ManagedObject.PROBEID = ?");//No I18N
			params.add(Long.valueOf(v.trim()));
		}
		sql.append(" ORDER BY Event.TTIME DESC, Event.ID DESC LIMIT ?");//No I18N
		params.add(Integer.valueOf(filters.getProperty("eventCount", "10000").trim()));//No I18N
		List events = new ArrayList();
		for (Object[] row : rows(sql.toString(), params))
		{
			Properties e = new Properties();
			String[] keys = {"id", "source", "displayName", "entity", "category", "message", "statusNum", "eventType", "alarmCode", "modTime"};//No I18N
			for (int i = 0; i < keys.length; i++)
			{
				if (row[i] != null)
				{
					e.setProperty(keys[i], row[i].toString());
				}
			}
			if (e.getProperty("displayName") == null && e.getProperty("source") != null)
			{
				e.setProperty("displayName", e.getProperty("source"));//No I18N
			}
			if (row[6] != null)
			{
				e.setProperty("stringseverity", String.valueOf(SeverityInfo.getInstance().getName(((Number) row[6]).intValue())));//No I18N
			}
			events.add(e);
		}
		return events;
	}

	/**
	 * The events of the filters (getAllEvents) with their counts: countProp per category the count
	 * of each severity name, sevCountProp per severity name, catCountProp per category.
	 */
	public List getAllEvents(Properties filters, Properties countProp, Properties sevCountProp, Properties catCountProp)
	{
		List events = getAllEvents(filters);
		for (Object o : events)
		{
			Properties e = (Properties) o;
			String category = e.getProperty("category", "");//No I18N
			String severity = e.getProperty("stringseverity", "");//No I18N
			Properties perCategory = (Properties) countProp.get(category);
			if (perCategory == null)
			{
				perCategory = new Properties();
				countProp.put(category, perCategory);
			}
			increment(perCategory, severity);
			increment(sevCountProp, severity);
			increment(catCountProp, category);
		}
		return events;
	}

	private static void increment(Properties counts, String key)
	{
		Object n = counts.get(key);
		counts.put(key, n == null ? 1 : ((Integer) n) + 1);
	}

	/** The stored data of the alarm: for "Events", the events of its entity (getAllEvents), newest first; null for others. */
	public Vector getData(String dataType, String userName, String entity)
	{
		if (!"Events".equals(dataType) || entity == null)//No I18N
		{
			return null;
		}
		Properties filters = new Properties();
		filters.setProperty("entity", entity);//No I18N
		return new Vector(getAllEvents(filters));
	}

	/** The alarms of the filters (sorted and paged: sortByColumn, sortByType asc/desc, limit, pageNumber), each customized (customizeTheProperties). */
	public List getAlarms(Map filters)
	{
		List<Object> params = new ArrayList<Object>();
		String sort = SORT_COLUMNS.getOrDefault(String.valueOf(filters.get("sortByColumn")), "Alert.MODTIME");//No I18N
		String order = "asc".equalsIgnoreCase(String.valueOf(filters.get("sortByType"))) ? " ASC" : " DESC";//No I18N
		StringBuilder sql = new StringBuilder("SELECT Alert.ENTITY FROM Alert").append(where(filters, params)).append(" ORDER BY ").append(sort).append(order).append(", Alert.ID");//No I18N
		if (filters.get("limit") != null)
		{
			int limit = Integer.parseInt(filters.get("limit").toString().trim());
			int page = filters.get("pageNumber") == null ? 1 : Math.max(1, Integer.parseInt(filters.get("pageNumber").toString().trim()));
			sql.append(" LIMIT ? OFFSET ?");//No I18N
			params.add(limit);
			params.add((page - 1) * limit);
		}
		List alarms = new ArrayList();
		String userName = APIUtil.getInstance().getUserName();
		for (Object[] row : rows(sql.toString(), params))
		{
			Properties p = getAlertProperties(userName, (String) row[0]);
			if (p != null)
			{
				customizeTheProperties(userName, p);
				customizeAlarmMessage(p);
				alarms.add(p);
			}
		}
		return alarms;
	}

	/** The number of alarms of the filters. */
	public int getTotalAlarms(Map filters)
	{
		List<Object> params = new ArrayList<Object>();
		List<Object[]> rows = rows("SELECT COUNT(*) FROM Alert" + where(filters, params), params);//No I18N
		return rows.isEmpty() ? 0 : ((Number) rows.get(0)[0]).intValue();
	}

	/** The alarms of the filters for the grid: "rows", each with the selected custom fields (selectedCFs) of its device. */
	public LinkedHashMap getAlertDetails(Map filters)
	{
		LinkedHashMap details = new LinkedHashMap();
		List alarms = getAlarms(filters);
		Object cfs = filters.get("selectedCFs");//No I18N
		if (cfs != null && !cfs.toString().isEmpty())
		{
			for (Object o : alarms)
			{
				Properties p = (Properties) o;
				Map deviceCFs = com.adventnet.me.opmanager.server.util.CustomFieldsDBUtil.getInstance().getCFsForThisDevice(p.getProperty("source"), Integer.valueOf(1), "CustomFieldsForDevices");//No I18N
				for (String cf : cfs.toString().split(","))
				{
					for (Object field : deviceCFs.values())
					{
						Properties fp = (Properties) field;
						if (cf.equals(fp.getProperty("ALIASNAME")) && fp.getProperty(cf) != null)//No I18N
						{
							p.setProperty(cf, fp.getProperty(cf));
						}
					}
				}
			}
		}
		details.put("rows", alarms);//No I18N
		return details;
	}

	/** The number of alarms of the filters grouped by the Alert columns (Alert.SEVERITY, or Alert.CATEGORY,Alert.SEVERITY: category to severity name to count). */
	public HashMap getAlarmCountFilter(Map filters, String groupBy)
	{
		HashMap map = new LinkedHashMap();
		List<Object> params = new ArrayList<Object>();
		boolean byCategory = groupBy.contains("CATEGORY");//No I18N
		String columns = byCategory ? "Alert.CATEGORY, Alert.SEVERITY" : "Alert.SEVERITY";//No I18N
		for (Object[] row : rows("SELECT " + columns + ", COUNT(*) FROM Alert" + where(filters, params) + " GROUP BY " + columns + " ORDER BY " + columns, params))//No I18N
		{
			if (byCategory)
			{
				String category = row[0] == null ? "" : row[0].toString();
				((Map) map.computeIfAbsent(category, k -> new LinkedHashMap())).put(SeverityInfo.getInstance().getName(((Number) row[1]).intValue()), ((Number) row[2]).intValue());
			}
			else
			{
				map.put(SeverityInfo.getInstance().getName(((Number) row[0]).intValue()), ((Number) row[1]).intValue());
			}
		}
		return map;
	}

	/** The numbers of acknowledged and unacknowledged alarms of the filters. */
	public HashMap getAckAndUnAcknowlegeCount(Map filters)
	{
		HashMap map = new HashMap();
		Map<String, Object> f = new HashMap<String, Object>(filters);
		f.put("isAcknowledge", "true");//No I18N
		map.put("Acknowledge", getTotalAlarms(f));//No I18N
		f.put("isAcknowledge", "false");//No I18N
		map.put("Unacknowledge", getTotalAlarms(f));//No I18N
		return map;
	}

	private static String time(String ms)
	{
		try
		{
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(ms)));//No I18N
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Adds to the alarm's properties (and returns them) what the clients show: stringseverity and
	 * stringpreviousseverity (the names), strModTime and strCreateTime, owner (who acknowledged it),
	 * displayName of the source device and its groupName (the groups it is in).
	 */
	public Properties customizeTheProperties(String userName, Properties alarm)
	{
		if (alarm == null)
		{
			return null;
		}
		SeverityInfo sev = SeverityInfo.getInstance();
		alarm.setProperty("stringseverity", String.valueOf(sev.getName(Integer.parseInt(alarm.getProperty("severity", String.valueOf(sev.getClear()))))));//No I18N
		alarm.setProperty("stringpreviousseverity", String.valueOf(sev.getName(Integer.parseInt(alarm.getProperty("previousSeverity", String.valueOf(sev.getClear()))))));//No I18N
		alarm.setProperty("strModTime", time(alarm.getProperty("modTime", "0")));//No I18N
		alarm.setProperty("strCreateTime", time(alarm.getProperty("createTime", "0")));//No I18N
		alarm.setProperty("owner", alarm.getProperty("who", ""));//No I18N
		String source = alarm.getProperty("source");//No I18N
		if (source != null)
		{
			List<Object> params = new ArrayList<Object>();
			params.add(source);
			List<Object[]> display = rows("SELECT DISPLAYNAME FROM ManagedObject WHERE NAME = ?", params);//No I18N
			alarm.setProperty("displayName", display.isEmpty() || display.get(0)[0] == null ? source : display.get(0)[0].toString());//No I18N
			StringBuilder groups = new StringBuilder();
			for (Object[] g : rows("SELECT LOGICALGROUP.NAME FROM LOGICALGROUP INNER JOIN LOGICALGROUPTODEVICE ON LOGICALGROUPTODEVICE.GROUPID = LOGICALGROUP.GROUPID INNER JOIN ManagedObject ON ManagedObject.MOID = LOGICALGROUPTODEVICE.MOID WHERE ManagedObject.NAME = ? ORDER BY LOGICALGROUP.NAME", params))//No I18N
			{
				groups.append(groups.length() > 0 ? "," : "").append(g[0]);
			}
			alarm.setProperty("groupName", groups.toString());//No I18N
		}
		return alarm;
	}

	/** The alarm message as plain text for the API clients: line breaks become spaces, other markup goes. */
	public void customizeAlarmMessage(Properties alarm)
	{
		String message = alarm == null ? null : alarm.getProperty("message");//No I18N
		if (message != null)
		{
			alarm.setProperty("message", message.replaceAll("(?i)<br\\s*/?>", " ").replaceAll("<[^>]*>", "").trim());//No I18N
		}
	}

	/** The operations the alarm allows now (actions, comma separated): Acknowledge or UnAcknowledge, Clear while it is not cleared, Delete. */
	public void setAlarmActions(Properties alarm)
	{
		List<String> actions = new ArrayList<String>();
		String who = alarm.getProperty("who");//No I18N
		actions.add(who == null || who.isEmpty() ? "Acknowledge" : "UnAcknowledge");//No I18N
		if (!String.valueOf(SeverityInfo.getInstance().getClear()).equals(alarm.getProperty("severity")))//No I18N
		{
			actions.add("Clear");//No I18N
		}
		actions.add("Delete");//No I18N
		alarm.setProperty("actions", String.join(",", actions));//No I18N
	}

	/**
	 * Runs the operation (Ack, UnAck, Clear, Delete) on the alarms of the entity for the user. With
	 * isFluidic "true" the answer is "true" or "false", else the localized outcome.
	 */
	public String performOperation(String entity, String operation, String userName, Properties alarm, String isFluidic)
	{
		boolean done;
		String ok;
		String failed;
		switch (operation)
		{
		case "Ack"://No I18N
			done = handleAckUnAck(entity, "true", userName);//No I18N
			ok = "webclient.fault.alarm.acknowledge.status.success";//No I18N
			failed = "webclient.alarm.acknowledge.status.failure";//No I18N
			break;
		case "UnAck"://No I18N
			done = handleAckUnAck(entity, "false", userName);//No I18N
			ok = "webclient.fault.alarm.unacknowledge.status.success";//No I18N
			failed = "webclient.alarm.unacknowledge.status.failure";//No I18N
			break;
		case "Clear": case "Delete"://No I18N
			done = Boolean.parseBoolean(clearOrDeleteAlarm(null, entity, operation, userName));
			ok = "Clear".equals(operation) ? "webclient.fault.alarm.clear.status.success" : "webclient.fault.alarm.delete.status.success";//No I18N
			failed = "Clear".equals(operation) ? "webclient.fault.alarm.clear.status.failure" : "webclient.fault.alarm.delete.status.failure";//No I18N
			break;
		default:
			return "true".equals(isFluidic) ? "false" : NmsUtil.GetString("webclient.general.unknownerror");//No I18N
		}
		if ("true".equals(isFluidic))//No I18N
		{
			return String.valueOf(done);
		}
		return NmsUtil.GetString(done ? ok : failed);
	}

	/** The custom fields (device field aliases) chosen as columns of the alarm grid (parameter selectedCFs, comma separated). */
	public ArrayList<String> getSelectedCFs(HttpServletRequest request)
	{
		ArrayList<String> selected = new ArrayList<String>();
		String value = request.getParameter("selectedCFs");//No I18N
		if (value == null)
		{
			return selected;
		}
		Map<String, Integer> defined = com.adventnet.me.opmanager.server.util.CustomFieldsDBUtil.getInstance().getUDFColumnsVSCFID(1);
		for (String cf : value.split(","))
		{
			if (defined.containsKey(cf.trim()))
			{
				selected.add(cf.trim());
			}
		}
		return selected;
	}

	/**
	 * On a flow collector, applies the alarm operation its reporting server sent (parameters entity,
	 * who, operation 37 clear, 38 delete, 39 acknowledge, 40 unacknowledge) and answers its outcome.
	 */
	public void cstocollUpdater(APIRequestParams params, HttpServletRequest request, HttpServletResponse response)
	{
		String entity = request.getParameter("entity");//No I18N
		String who = request.getParameter("who");//No I18N
		int operation = Integer.parseInt(request.getParameter("operation"));//No I18N
		String op = operation == 37 ? "Clear" : operation == 38 ? "Delete" : operation == 39 ? "Ack" : "UnAck";//No I18N
		String user = operation == 40 || who == null ? request.getParameter("userName") : who;//No I18N
		boolean done = Boolean.parseBoolean(performOperation(entity, op, user, null, "true"));//No I18N
		params.resp.sendResponse(response, done ? params.resp.generateResponse("success") : params.resp.getErrorResponse(5000, NmsUtil.GetString("webclient.general.unknownerror")));//No I18N
	}

	/**
	 * Sends the alarms out as CSV (retType CSV, the answer is the file) or by mail (retType EMAIL,
	 * to the toAddress parameter through the configured mail server); 0 when done, -1 otherwise.
	 */
	public int exportAlarms(Vector alarms, String retType, HttpServletResponse response, HttpServletRequest request, List<String> selectedCFs)
	{
		List<String> columns = new ArrayList<String>(java.util.Arrays.asList("displayName", "entity", "stringseverity", "category", "message", "strModTime", "owner"));//No I18N
		if (selectedCFs != null)
		{
			columns.addAll(selectedCFs);
		}
		StringBuilder csv = new StringBuilder(String.join(",", columns)).append("\r\n");
		for (Object o : alarms)
		{
			Properties p = (Properties) o;
			StringBuilder line = new StringBuilder();
			for (int i = 0; i < columns.size(); i++)
			{
				String v = p.getProperty(columns.get(i), "");
				line.append(i > 0 ? "," : "").append('"').append(v.replace("\"", "\"\"")).append('"');
			}
			csv.append(line).append("\r\n");
		}
		try
		{
			if ("EMAIL".equalsIgnoreCase(retType))//No I18N
			{
				Properties mail = com.adventnet.start.opm.StartupHandlerUtil.getInstance().getMailProperties();
				String to = request.getParameter("toAddress");//No I18N
				if (mail == null || to == null || to.trim().isEmpty())
				{
					return -1;
				}
				Properties m = new Properties();
				m.putAll(mail);
				m.setProperty("to", to.trim());//No I18N
				com.adventnet.start.opm.StartupHandlerUtil.getInstance().sendEmail(m, "Alarms", csv.toString());//No I18N
				return 0;
			}
			if ("CSV".equalsIgnoreCase(retType))//No I18N
			{
				response.setContentType("text/csv");//No I18N
				response.setCharacterEncoding("UTF-8");//No I18N
				response.setHeader("Content-Disposition", "attachment; filename=alarms.csv");//No I18N
				response.getWriter().write(csv.toString());
				response.getWriter().flush();
				return 0;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "AlarmApiUtil.exportAlarms :: cannot send the alarms as " + retType, e);//No I18N
		}
		return -1;
	}
}
