package com.adventnet.me.opmanager.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Properties;
import java.util.Vector;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.sms.SMSUtility;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.eventdb.FilterAction;
import com.adventnet.nms.eventdb.SendSMS;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsUtil;
import com.me.opmanager.server.cache.DeviceCacheHandler;
import com.me.opmanager.server.recurring.RecurringDBUtil;
import com.me.opmanager.server.recurring.RecurringObject;

/**
 * Finds the notification profiles an alarm triggers and runs their actions. A profile fires for
 * an alarm when one of its rules (CriteriaUtil) matches the alarm and covers its device; a rule
 * with a delay is handed to the recurring notifications instead of firing at once, a rule with a
 * recurring interval fires at once and then again every interval while the alarm lasts. Run-book
 * profiles are left to RunBookUtil. Every run of an action is logged for the device (SystemLog).
 */
public class NotificationHandler
{
	private static NotificationHandler handle = null;

	public static synchronized NotificationHandler getInstance()
	{
		if (handle == null)
		{
			handle = new NotificationHandler();
		}
		return handle;
	}

	/** The ids of the profiles (run books aside) that fire at once for the alarm; delayed and recurring ones are scheduled. */
	public Vector getAssociatedProfile(Alert alert)
	{
		Vector profiles = new Vector();
		CriteriaUtil criteria = CriteriaUtil.getInstance();
		boolean cleared = alert.getSeverity() == SeverityInfo.getInstance().getClear();
		for (CriteriaUtil.Rule rule : criteria.getRules())
		{
			if (rule.runBook || !criteria.matchesAlarm(rule, alert) || !criteria.coversDevice(rule, alert.getSource()))
			{
				continue;
			}
			String id = String.valueOf(rule.profileId);
			if ((rule.delayInterval > 0 || rule.triggerInterval > 0) && !cleared)
			{
				long delay = rule.delayInterval > 0 ? rule.delayInterval : rule.triggerInterval;
				RecurringDBUtil.getInstance().addToRunnable(new RecurringObject(alert.getEntity() + "_" + id, alert.getEntity(), Long.valueOf(rule.profileId),//No I18N
						new ArrayList<String>(rule.severities.isEmpty() ? List.of(String.valueOf(alert.getSeverity())) : rule.severities), rule.acknowledge, rule.statusPoll,
						rule.triggerInterval, delay));
			}
			if (rule.delayInterval > 0 || profiles.contains(id))
			{
				continue;
			}
			profiles.add(id);
		}
		return profiles;
	}

	/** The ids of the profiles (run books aside) whose rules cover the device. */
	public List<String> getAssociatedProfileIdsForAgents(String deviceName)
	{
		Set<String> ids = new LinkedHashSet<String>();
		CriteriaUtil criteria = CriteriaUtil.getInstance();
		for (CriteriaUtil.Rule rule : criteria.getRules())
		{
			if (!rule.runBook && criteria.coversDevice(rule, deviceName))
			{
				ids.add(String.valueOf(rule.profileId));
			}
		}
		return new ArrayList<String>(ids);
	}

	/** Whether the profile still covers the device of the alarm (it may have left the group since); a source that is no device (not in the device cache) is not covered. */
	public boolean checkIfDeviceStillBelongsToAssociatedGroup(Long profileId, Alert alert)
	{
		CriteriaUtil criteria = CriteriaUtil.getInstance();
		for (CriteriaUtil.Rule rule : criteria.getRules())
		{
			if (rule.profileId == profileId.longValue() && DeviceCacheHandler.getInstance().getDevice(alert.getSource()) != null && criteria.coversDevice(rule, alert.getSource()))
			{
				return true;
			}
		}
		return false;
	}

	/** Removes the group (being deleted) from every profile it is associated to. */
	public void deleteFromAssociatedProfile(String groupName)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("DELETE FROM ProfileAssociation WHERE NAME = ?"))//No I18N
		{
			ps.setString(1, groupName);
			ps.executeUpdate();
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "NotificationHandler :: cannot remove the group " + groupName + " from the notification profiles", e);//No I18N
		}
		CriteriaUtil.getInstance().updateRules();
	}

	/** Runs the action of the profile for the alarm and logs the run for the alarm's device. */
	public void notify(FilterAction action, String profileId, Alert alert)
	{
		if (action == null)
		{
			OpManagerLogger.printLog(1, "NotificationHandler :: notification profile " + profileId + " has no action; nothing sent for " + alert.getEntity());//No I18N
			return;
		}
		Long id = Long.valueOf(profileId);
		action.isErrorLogged = false;
		try
		{
			if (action instanceof SendSMS)
			{
				String gatewayTypeId = action.getProperties().getProperty("gatewayTypeId");//No I18N
				String gatewayTypeName = gatewayTypeId == null ? null : SMSUtility.getInstance().getGatewayTypeName(Integer.parseInt(gatewayTypeId));
				((SendSMS) action).runAction(alert, gatewayTypeName, profileId);
			}
			else
			{
				action.runAction(alert);
			}
		}
		catch (Exception e)
		{
			action.isErrorLogged = true;
			OpManagerLogger.printErr(1, "NotificationHandler :: notification profile " + profileId + " failed for " + alert.getEntity(), e);//No I18N
		}
		LogVariables kind = LogVariables.getInstance();
		String status = NmsUtil.GetString(action.isErrorLogged ? "widget.status.failed" : "widget.status.success");//No I18N
		new PersistLogs().addNotificationLog(alert.getSource(), id, action.isErrorLogged ? kind.error : kind.info,
				NmsUtil.GetString("webclient.admin.qcw.notif.type") + ": " + NmsUtil.GetString(action.name) + " ," + NmsUtil.GetString("webclient.fault.alarm.severity") + ": " + status//No I18N
						+ " " + NmsUtil.GetString("webclient.admin.syslogrules.eventmessage") + " " + alert.getMessage(), alert.getEntity());//No I18N
	}

	/** Runs the action of a profile that an alarm profile or a flow alarm names itself (no association to check). */
	public void notifyNFAAlert(long profileId, FilterAction action, Alert alert)
	{
		notify(action, String.valueOf(profileId), alert);
	}

	/**
	 * A service (name to name_port) was added: the notification criteria that watch all services
	 * (ProfileCriteriaServices row with SERVICENAME "*") take it too.
	 */
	public void insertServicesList(Properties services) throws Exception
	{
		addToAllServiceCriteria(services.stringPropertyNames(), "SERVICE");//No I18N
	}

	/** As insertServicesList, for Windows services given by id. */
	public void insertNTServicesList(Vector serviceIds) throws Exception
	{
		List<String> ids = new ArrayList<String>();
		for (Object id : serviceIds)
		{
			ids.add(String.valueOf(id));
		}
		addToAllServiceCriteria(ids, "NTSERVICE");//No I18N
	}

	private static void addToAllServiceCriteria(java.util.Collection<String> services, String type) throws Exception
	{
		try (java.sql.Connection con = com.adventnet.db.api.RelationalAPI.getInstance().getConnection(); java.sql.PreparedStatement ps = con.prepareStatement(
				"INSERT INTO ProfileCriteriaServices (CRITERIAID, SERVICETYPE, SERVICENAME) SELECT CRITERIAID, SERVICETYPE, ? FROM ProfileCriteriaServices WHERE SERVICETYPE = ? AND SERVICENAME = '*' ON CONFLICT DO NOTHING"))//No I18N
		{
			for (String service : services)
			{
				ps.setString(1, service);
				ps.setString(2, type);
				ps.executeUpdate();
			}
		}
	}
}
