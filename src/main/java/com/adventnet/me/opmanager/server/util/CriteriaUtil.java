package com.adventnet.me.opmanager.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.alertdb.Alert;

/**
 * The rules of the notification profiles, read once from ProfileCriteria and ProfileAssociation
 * (enabled profiles only) and kept until updateRules reads them again. A rule says for which
 * alarms (alarm codes, severities, the status-poll stage of a device-down alarm) and on which
 * devices (every device for a GLOBAL criteria, else the devices and groups associated) a profile
 * fires, and whether it fires at once, after a delay or again and again.
 */
public class CriteriaUtil
{
	/** The stages a device-down alarm goes through, in order: attention, trouble, down. */
	private static final List<String> DOWN_STAGES = Arrays.asList("ONE POLL", "THREE POLL", "DEVICE DOWN");//No I18N

	private static final String RULES_SQL = "SELECT ProfileAssociation.PROFILEID, NotificationProfile.ACTIONNAME, ProfileCriteria.CRITERIAID, CRITERIANAME, ALARMCODES,"//No I18N
			+ " SEVERITIES, STATUSPOLL, DELAYINTERVAL, TRIGGERINTERVAL, ACKNOWLEDGE, ProfileAssociation.NAME FROM ProfileAssociation"//No I18N
			+ " INNER JOIN ProfileCriteria ON ProfileAssociation.CRITERIAID = ProfileCriteria.CRITERIAID"//No I18N
			+ " INNER JOIN NotificationProfile ON ProfileAssociation.PROFILEID = NotificationProfile.PROFILEID"//No I18N
			+ " WHERE NotificationProfile.ENABLED = ? ORDER BY ProfileAssociation.PROFILEID, ProfileCriteria.CRITERIAID";//No I18N

	private static final String GROUP_MEMBER_SQL = "SELECT 1 FROM LOGICALGROUP INNER JOIN LOGICALGROUPTODEVICE ON LOGICALGROUP.GROUPID = LOGICALGROUPTODEVICE.GROUPID"//No I18N
			+ " INNER JOIN ManagedObject ON LOGICALGROUPTODEVICE.MOID = ManagedObject.MOID WHERE LOGICALGROUP.NAME = ? AND ManagedObject.NAME = ?";//No I18N

	private static CriteriaUtil handle = null;

	private volatile List<Rule> rules = null;

	/** One criteria of one profile, with the devices and groups it is associated to. */
	public static class Rule
	{
		public long profileId;
		public boolean runBook;
		boolean global;
		Set<String> alarmCodes = new LinkedHashSet<String>();
		List<String> severities = new ArrayList<String>();
		String statusPoll;
		long delayInterval;
		long triggerInterval;
		boolean acknowledge;
		Set<String> names = new LinkedHashSet<String>();
	}

	public static synchronized CriteriaUtil getInstance()
	{
		if (handle == null)
		{
			handle = new CriteriaUtil();
		}
		return handle;
	}

	/** Reads the rules of the profiles again, after profiles, criteria or what they watch changed. */
	public void updateRules()
	{
		List<Rule> loaded = new ArrayList<Rule>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(RULES_SQL))
		{
			ps.setBoolean(1, true);
			try (ResultSet rs = ps.executeQuery())
			{
				Rule last = null;
				long lastCriteria = -1;
				while (rs.next())
				{
					long profileId = rs.getLong(1);
					long criteriaId = rs.getLong(3);
					if (last == null || last.profileId != profileId || lastCriteria != criteriaId)
					{
						last = new Rule();
						last.profileId = profileId;
						last.runBook = "Run Book".equals(rs.getString(2));//No I18N
						last.global = "GLOBAL".equalsIgnoreCase(rs.getString(4));//No I18N
						last.alarmCodes.addAll(split(rs.getString(5)));
						last.severities.addAll(split(rs.getString(6)));
						last.statusPoll = rs.getString(7);
						last.delayInterval = rs.getLong(8);
						last.triggerInterval = rs.getLong(9);
						last.acknowledge = rs.getBoolean(10);
						lastCriteria = criteriaId;
						loaded.add(last);
					}
					if (rs.getString(11) != null && rs.getString(11).length() > 0)
					{
						last.names.add(rs.getString(11));
					}
				}
			}
			rules = loaded;
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "CriteriaUtil :: cannot read the notification profile rules", e);//No I18N
		}
	}

	public List<Rule> getRules()
	{
		if (rules == null)
		{
			updateRules();
		}
		return rules == null ? Collections.<Rule>emptyList() : rules;
	}

	/**
	 * Whether a device-down alarm at the stage of alarmcode (ONE POLL, THREE POLL, DEVICE DOWN)
	 * is to be notified for a profile that waits for the stage statusPoll; a profile that names
	 * no stage is notified at every stage.
	 */
	public boolean checkStatusPollAndNotify(String alarmcode, String statusPoll)
	{
		if (statusPoll == null || statusPoll.trim().length() == 0)
		{
			return true;
		}
		int wanted = DOWN_STAGES.indexOf(statusPoll.trim().toUpperCase());
		int stage = DOWN_STAGES.indexOf(alarmcode == null ? "" : alarmcode.trim().toUpperCase());
		return wanted >= 0 && stage >= wanted;
	}

	/** Whether the rule fires for this alarm (its code, severity and stage), wherever the device is. */
	public boolean matchesAlarm(Rule rule, Alert alert)
	{
		String code = alert.getProperties().getProperty("ALARMCODE", "");//No I18N
		if (!rule.severities.isEmpty() && !rule.severities.contains(String.valueOf(alert.getSeverity())))
		{
			return false;
		}
		if (DOWN_STAGES.contains(code) && (rule.alarmCodes.isEmpty() || rule.alarmCodes.contains("DEVICE DOWN")))//No I18N
		{
			return checkStatusPollAndNotify(code, rule.statusPoll);
		}
		if (rule.alarmCodes.isEmpty())
		{
			return true;
		}
		for (String c : rule.alarmCodes)
		{
			if (code.equals(c) || code.startsWith(c + "_"))
			{
				return true;
			}
		}
		return false;
	}

	/** Whether the rule covers the device: every device when global, else the device itself or a group holding it. */
	public boolean coversDevice(Rule rule, String deviceName)
	{
		if (rule.global || rule.names.contains(deviceName))
		{
			return true;
		}
		if (rule.names.isEmpty() || deviceName == null)
		{
			return false;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(GROUP_MEMBER_SQL))
		{
			for (String group : rule.names)
			{
				ps.setString(1, group);
				ps.setString(2, deviceName);
				try (ResultSet rs = ps.executeQuery())
				{
					if (rs.next())
					{
						return true;
					}
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "CriteriaUtil :: cannot read the groups of " + deviceName, e);//No I18N
		}
		return false;
	}

	private static List<String> split(String list)
	{
		List<String> out = new ArrayList<String>();
		if (list != null)
		{
			for (String s : list.split(","))
			{
				if (s.trim().length() > 0)
				{
					out.add(s.trim());
				}
			}
		}
		return out;
	}
}
