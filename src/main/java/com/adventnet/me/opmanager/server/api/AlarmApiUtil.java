package com.adventnet.me.opmanager.server.api;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.FaultMgr;
import com.adventnet.nms.eventdb.EventMgr;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * Helpers of the alarm lists and reports.
 */
public class AlarmApiUtil
{
	/** Event type of the alarms raised by flow analysis (see HelpUtil). */
	public static final String NFA_EVENT_TYPE = "NFA_ALERTS";//No I18N

	/** Module id of flow analysis (OpManagerServerUtil.getEnabledModuleIds). */
	private static final int NFA_MODULE_ID = 3;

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
			int product = NFA_EVENT_TYPE.equals(type) ? NFA_MODULE_ID : type != null && type.startsWith("NCM") ? 2 : type != null && type.startsWith("FWA") ? 4 : 1;//No I18N
			map.merge(product, e.trim(), (x, y) -> x + "," + y);
		}
		return map;
	}

	/**
	 * Whether the user may see the alarms of the entities (comma separated): flow analysis alarms
	 * (product 3, raised on collectors, not devices) every user who has that module, the others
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
			if (productId == NFA_MODULE_ID || NFA_EVENT_TYPE.equals(a.getUserProperty("EVENTTYPE")) || !scoped)//No I18N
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
}
