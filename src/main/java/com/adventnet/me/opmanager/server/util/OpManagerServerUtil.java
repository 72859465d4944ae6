package com.adventnet.me.opmanager.server.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.eventdb.EventAPI;
import com.adventnet.nms.eventdb.InputEvent;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

/**
 * Server-wide helpers: the system settings (SystemSettings table, PROPNAME/PROPVAL) kept in
 * memory, the audit operation ids, events raised by the server's own modules, alarm clear and
 * delete, and the modules enabled in this installation.
 */
public class OpManagerServerUtil
{
	/** The SystemSettings rows by name, loaded at start and kept in step by the update methods. */
	public static Map systemSettingsProps = new Hashtable();

	/** The audit operation ids by operation key (AuditOperations table, OPERATIONKEY/OPERATIONID). */
	public static HashMap auditOperations = new HashMap();

	/** Custom device fields: the field name without spaces (e.g. SerialNumber) to the field name. */
	public static HashMap fieldAlaisNames = new HashMap();

	static
	{
		loadSystemSettings();
		loadAuditOperations();
		loadFieldAliasNames();
	}

	private static final String ALARM_OPERATION_DELETE = "Delete";//No I18N
	private static final String ALARM_OPERATION_CLEAR = "Clear";//No I18N

	private static void loadSystemSettings()
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT PROPNAME, PROPVAL FROM SystemSettings"); ResultSet rs = ps.executeQuery())//No I18N
		{
			while (rs.next())
			{
				if (rs.getString(1) != null && rs.getString(2) != null)
				{
					systemSettingsProps.put(rs.getString(1), rs.getString(2));
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "OpManagerServerUtil :: cannot load the system settings", e);//No I18N
		}
	}

	private static void loadAuditOperations()
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT OPERATIONKEY, OPERATIONID FROM AuditOperations"); ResultSet rs = ps.executeQuery())//No I18N
		{
			while (rs.next())
			{
				auditOperations.put(rs.getString(1), Long.valueOf(rs.getLong(2)));
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "OpManagerServerUtil :: cannot load the audit operations", e);//No I18N
		}
	}

	private static void loadFieldAliasNames()
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT FIELDNAME FROM CustomFieldsDefinition"); ResultSet rs = ps.executeQuery())//No I18N
		{
			while (rs.next())
			{
				String field = rs.getString(1);
				if (field != null)
				{
					fieldAlaisNames.put(field.replaceAll("\\s+", ""), field);//No I18N
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "OpManagerServerUtil :: cannot load the custom field names", e);//No I18N
		}
	}

	public static Map getAllAuditOperations()
	{
		return auditOperations;
	}

	/** A copy of the system settings as names to values. */
	public static Map<String, String> getSystemSettings()
	{
		Map<String, String> copy = new HashMap<String, String>();
		for (Object key : systemSettingsProps.keySet())
		{
			copy.put(key.toString(), String.valueOf(systemSettingsProps.get(key)));
		}
		return copy;
	}

	/** Stores a setting, adding its row or replacing its value. */
	public static void addToSystemSettings(String name, String value)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			saveSetting(con, name, value);
			systemSettingsProps.put(name, value);
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "OpManagerServerUtil.addToSystemSettings :: cannot store " + name, e);//No I18N
		}
	}

	private static void saveSetting(Connection con, String name, String value) throws Exception
	{
		int n;
		try (PreparedStatement ps = con.prepareStatement("UPDATE SystemSettings SET PROPVAL = ? WHERE PROPNAME = ?"))//No I18N
		{
			ps.setString(1, value);
			ps.setString(2, name);
			n = ps.executeUpdate();
		}
		if (n == 0)
		{
			try (PreparedStatement ps = con.prepareStatement("INSERT INTO SystemSettings (PROPNAME, PROPVAL) VALUES (?, ?)"))//No I18N
			{
				ps.setString(1, name);
				ps.setString(2, value);
				ps.executeUpdate();
			}
		}
	}

	/**
	 * The stored value of a setting. A setting not stored yet is stored with the given value,
	 * which is then returned.
	 */
	public static String checkAndSaveProp(String name, String value)
	{
		Object stored = systemSettingsProps.get(name);
		if (stored != null)
		{
			return stored.toString();
		}
		addToSystemSettings(name, value);
		return value;
	}

	public void updateSystemSettings(Properties props)
	{
		updateSystemSettings(props, true);
	}

	/** Stores each of the settings; with onlyExisting false, settings not stored yet are added. */
	public void updateSystemSettings(Properties props, boolean onlyExisting)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			for (Enumeration e = props.propertyNames(); e.hasMoreElements();)
			{
				String name = (String) e.nextElement();
				String value = props.getProperty(name);
				if (onlyExisting && !systemSettingsProps.containsKey(name))
				{
					try (PreparedStatement ps = con.prepareStatement("UPDATE SystemSettings SET PROPVAL = ? WHERE PROPNAME = ?"))//No I18N
					{
						ps.setString(1, value);
						ps.setString(2, name);
						if (ps.executeUpdate() == 0)
						{
							continue;
						}
					}
				}
				else
				{
					saveSetting(con, name, value);
				}
				systemSettingsProps.put(name, value);
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "OpManagerServerUtil.updateSystemSettings :: cannot store " + props, e);//No I18N
		}
	}

	public static Object getAPI(String name)
	{
		return NmsUtil.getAPI(name);
	}

	/** Writes to the log user of the module, or to the general log when the module has none. */
	public static void printLog(String module, int level, String message)
	{
		LogUser user = null;
		try
		{
			user = LogMgr.getLogUser(module);
		}
		catch (Exception e)
		{
			user = null;
		}
		if (user != null)
		{
			user.log(message, level);
		}
		else
		{
			OpManagerLogger.printLog(level, module + " :: " + message);//No I18N
		}
	}

	/** A value with two decimals at most. */
	public static double roundOff(double value)
	{
		if (Double.isNaN(value) || Double.isInfinite(value))
		{
			return value;
		}
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/** An alarm message for a short list: tags removed, cut to 100 characters. */
	public static String trimAlarmMessage(String message)
	{
		if (message == null)
		{
			return null;
		}
		String text = message.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();//No I18N
		return text.length() > 100 ? text.substring(0, 100) + "..." : text;//No I18N
	}

	// ---- events -------------------------------------------------------------------------------

	public static void generateEvent(String source, int severity, String entity, String category, String message, Properties evtProps)
	{
		generateEvent(source, severity, entity, category, message, evtProps, System.currentTimeMillis());
	}

	public static void generateEvent(String source, int severity, String entity, String category, String message, Properties evtProps, long eventTime)
	{
		addEvent(source, severity, entity, category, message, evtProps, eventTime);
	}

	public static void generateEvent(String source, int severity, String entity, String category, String message, String alarmCode, String displayName)
	{
		generateEvent(source, severity, entity, category, message, alarmCode, displayName, null, System.currentTimeMillis(), -1L);
	}

	public static void generateEvent(String source, int severity, String entity, String category, String message, String alarmCode, String displayName, String eventType)
	{
		generateEvent(source, severity, entity, category, message, alarmCode, displayName, eventType, System.currentTimeMillis(), -1L);
	}

	public static void generateEvent(String source, int severity, String entity, String category, String message, String alarmCode, String displayName, String eventType, long eventTime)
	{
		generateEvent(source, severity, entity, category, message, alarmCode, displayName, eventType, eventTime, -1L);
	}

	/** An event with further properties of its own (e.g. monitor details). */
	public static void generateEvent(String source, int severity, String entity, String category, String message, String alarmCode, String displayName, String eventType, Properties evtProps)
	{
		generateEvent(source, severity, entity, category, message, alarmCode, displayName, eventType, null, evtProps);
	}

	/** An event of a poll (its id as text, none when null). */
	public static void generateEvent(String source, int severity, String entity, String category, String message, String alarmCode, String displayName, String eventType, String pollId)
	{
		generateEvent(source, severity, entity, category, message, alarmCode, displayName, eventType, pollId, null);
	}

	/** An event of a poll (its id as text, none when null) with further properties of its own. */
	public static void generateEvent(String source, int severity, String entity, String category, String message, String alarmCode, String displayName, String eventType, String pollId, Properties evtProps)
	{
		Properties p = eventProperties(alarmCode, displayName != null ? displayName : source, eventType, pollId);
		if (evtProps != null)
		{
			for (String k : evtProps.stringPropertyNames())
			{
				p.setProperty(k, evtProps.getProperty(k));
			}
		}
		addEvent(source, severity, entity, category, message, p, System.currentTimeMillis());
	}

	private static Properties eventProperties(String alarmCode, String displayName, String eventType, String pollId)
	{
		Properties p = new Properties();
		if (alarmCode != null)
		{
			p.setProperty("ALARMCODE", alarmCode);//No I18N
		}
		if (displayName != null)
		{
			p.setProperty("displayName", displayName);//No I18N
		}
		if (eventType != null)
		{
			p.setProperty("EVENTTYPE", eventType);//No I18N
		}
		if (pollId != null)
		{
			p.setProperty("pollid", pollId);//No I18N
		}
		return p;
	}

	/**
	 * Hands an event to the event API: source and entity name the alarm, alarmCode, displayName,
	 * eventType and pollID (when not -1) go with it as event properties.
	 */
	public static void generateEvent(String source, int severity, String entity, String category, String message, String alarmCode, String displayName, String eventType, long eventTime, long pollID)
	{
		addEvent(source, severity, entity, category, message, eventProperties(alarmCode, displayName != null ? displayName : source, eventType, pollID != -1L ? Long.toString(pollID) : null), eventTime);
	}

	private static void addEvent(String source, int severity, String entity, String category, String message, Properties evtProps, long eventTime)
	{
		try
		{
			EventAPI eventAPI = (EventAPI) NmsUtil.getAPI("EventAPI");//No I18N
			if (eventAPI == null)
			{
				OpManagerLogger.printLog(1, "OpManagerServerUtil.generateEvent :: event API not available, event dropped for " + entity);//No I18N
				return;
			}
			InputEvent inp = new InputEvent();
			inp.setSource(source);
			inp.setEntity(entity);
			inp.setText(message);
			inp.setSeverity(Integer.valueOf(severity));
			inp.setTime(eventTime);
			Properties p = new Properties();
			if (evtProps != null)
			{
				p.putAll(evtProps);
			}
			if (category != null)
			{
				p.setProperty("category", category);//No I18N
			}
			p.setProperty("node", source);//No I18N
			inp.setProperties(p);
			eventAPI.addEvent(inp);
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "OpManagerServerUtil.generateEvent :: cannot add the event " + entity + " of " + source, e);//No I18N
		}
	}

	/**
	 * Raises the poll-drop alarm of each protocol in the first list and clears it for each in the
	 * second. On a restart (restart true) the clears say so in their message.
	 */
	public static void raisePollDropAlerts(List<String> criticalProtocols, List<String> clearProtocols)
	{
		raisePollDropAlerts(criticalProtocols, clearProtocols, false);
	}

	public static void raisePollDropAlerts(List<String> criticalProtocols, List<String> clearProtocols, boolean restart)
	{
		OpManagerUtil util = OpManagerUtil.getInstance();
		String source = NmsUtil.localHostName != null ? NmsUtil.localHostName : "localhost";//No I18N
		for (String protocol : criticalProtocols)
		{
			generateEvent(source, util.getCriticalSeverity(), "PollDrop_" + protocol, "OpManager", "Data collection requests of " + protocol + " are being dropped as the poll queue is full", "POLL_DROP_" + protocol, source, "Poll Drop");//No I18N
		}
		for (String protocol : clearProtocols)
		{
			String msg = restart ? "Data collection of " + protocol + " is normal after the restart" : "Data collection of " + protocol + " is normal, no requests are dropped";//No I18N
			generateEvent(source, util.getClearSeverity(), "PollDrop_" + protocol, "OpManager", msg, "POLL_DROP_" + protocol, source, "Poll Drop");//No I18N
		}
	}

	/**
	 * Clears (a clear event with the alarm's own source and category) or deletes the alarm of the
	 * entity. true when the alarm exists and the operation was done.
	 */
	public boolean actionForClearOrDeleteAlarm(String source, String entity, String operation, String userName)
	{
		try
		{
			AlertAPI alertAPI = (AlertAPI) NmsUtil.getAPI("AlertAPI");//No I18N
			Alert alert = alertAPI == null ? null : alertAPI.getAlert(entity);
			if (alert == null)
			{
				return false;
			}
			if (ALARM_OPERATION_DELETE.equalsIgnoreCase(operation))
			{
				boolean deleted = alertAPI.deleteAlert(entity);
				if (deleted)
				{
					sendNotification(entity, 38, null, userName, null);
				}
				return deleted;
			}
			if (ALARM_OPERATION_CLEAR.equalsIgnoreCase(operation))
			{
				String src = source != null ? source : alert.getSource();
				Properties p = new Properties();
				String alarmCode = alert.getUserProperties().getProperty("ALARMCODE");//No I18N
				if (alarmCode != null)
				{
					p.setProperty("ALARMCODE", alarmCode);//No I18N
				}
				p.setProperty("clearedBy", userName == null ? "System" : userName);//No I18N
				generateEvent(src, OpManagerUtil.getInstance().getClearSeverity(), entity, alert.getCategory(), "Alarm cleared by " + (userName == null ? "System" : userName), p);//No I18N
				return true;
			}
			return false;
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "OpManagerServerUtil.actionForClearOrDeleteAlarm :: " + operation + " failed for " + entity, e);//No I18N
			return false;
		}
	}

	/**
	 * Tells the notification log about an operation done on an alarm: 38 deleted, 39
	 * acknowledged, 40 unacknowledged; note and prop add to the message when given.
	 */
	public static void sendNotification(String entity, int operation, String note, String userName, Properties prop)
	{
		String op = operation == 38 ? "deleted" : operation == 39 ? "acknowledged" : operation == 40 ? "unacknowledged" : "changed (" + operation + ")";//No I18N
		StringBuilder sb = new StringBuilder("Alarm ").append(entity).append(' ').append(op).append(" by ").append(userName);//No I18N
		if (note != null)
		{
			sb.append(" : ").append(note);//No I18N
		}
		if (prop != null && !prop.isEmpty())
		{
			sb.append(' ').append(prop);
		}
		NmsLogMgr.NOTIFICATION.log(sb.toString(), 1);
	}

	/** The services (InetService objects) discovered on the device. */
	public static Vector<InetService> getDiscoveredServiceObjects(String moName)
	{
		Vector<InetService> services = new Vector<InetService>();
		try
		{
			TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");//No I18N
			Properties match = new Properties();
			match.setProperty("parentKey", moName);//No I18N
			Vector objs = topoAPI.getObjects("InetService", match);//No I18N
			if (objs != null)
			{
				for (Object o : objs)
				{
					if (o instanceof InetService)
					{
						services.add((InetService) o);
					}
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "OpManagerServerUtil.getDiscoveredServiceObjects :: failed for " + moName, e);//No I18N
		}
		return services;
	}

	/**
	 * The modules of this installation: 1 network monitoring, 2 flow analysis, 3 firewall analysis,
	 * 4 configuration management, 5 switch port and IP address management (the ids of the modules'
	 * AD credential handlers).
	 */
	public static Set<Integer> getEnabledModuleIds()
	{
		Set<Integer> ids = new LinkedHashSet<Integer>();
		if (NmsUtil.isOPM || NmsUtil.isOPMPLUS || !(NmsUtil.isNCM || NmsUtil.isNetFlow || NmsUtil.isFWA || NmsUtil.isOpUtils))
		{
			ids.add(1);
		}
		if (NmsUtil.isNetFlow || NmsUtil.isOPMPLUS)
		{
			ids.add(2);
		}
		if (NmsUtil.isFWA || NmsUtil.isOPMPLUS)
		{
			ids.add(3);
		}
		// configuration management beside another product (OpManager's add-on): where the licence carries its module, as the module's own licence check asks (NCMClientUtil.doLVCheck)
		if (NmsUtil.isNCM || NmsUtil.isOPMPLUS || !LicenseUtil.getInstance().isModuleExpired("NCM"))//No I18N
		{
			ids.add(4);
		}
		if (NmsUtil.isOpUtils || NmsUtil.isOPMPLUS || "true".equalsIgnoreCase(String.valueOf(systemSettingsProps.get("isOpUtilsAddOnEnabled"))))//No I18N
		{
			ids.add(5);
		}
		return Collections.unmodifiableSet(ids);
	}

	/** The modules the user may use: those of the installation. */
	public static Set<Integer> getEnabledModuleIds(Long userId)
	{
		return getEnabledModuleIds();
	}

	/** Stores the system description (sysDescr) the device answered with in its SnmpNode row. */
	public static void updateSysDescr(OpManagerObject opmObj)
	{
		String sysDescr = opmObj == null ? null : opmObj.getProperties().getProperty("sysDescr");//No I18N
		if (sysDescr == null)
		{
			return;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("UPDATE SnmpNode SET SYSDESCR = ? WHERE NAME = ?"))//No I18N
		{
			ps.setString(1, sysDescr);
			ps.setString(2, opmObj.getName());
			ps.executeUpdate();
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "OpManagerServerUtil.updateSysDescr :: failed for " + opmObj.getName(), e);//No I18N
		}
	}
}
