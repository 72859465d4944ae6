package com.adventnet.me.opmanager.server.reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The capacity-planning rules: CPRRules (RULEID, RULENAME, DISPLAYNAME, DESCRIPTION, TYPE Device
 * or Interface, CRITERIAPATTERN, TIMETHRESHOLD, TIMECONDITION), their thresholds through
 * CPRRuleToThresholds, a device rule's in CPRThresholds (a performance group, VAL, CONDITION), an
 * interface rule's in CPRInterfaceThresholds (MONITORNAME, VAL, CONDITION, UNIT, TYPE Dynamic or
 * Static). The criteria pattern joins the rule's dynamic threshold ids with AND / OR, e.g.
 * "12 AND 13 OR 14". Reports use a rule through CPReportToRule.
 */
public class CapacityPlanningDBUtil
{
	/**
	 * Adds the default capacity-planning rules of a device package file (CPRRules, CPRThresholds,
	 * CPRInterfaceThresholds, CPRRuleToThresholds rows); false when they could not be added.
	 */
	public boolean populateCapacityPlanningRuleData(java.io.File file)
	{
		return com.adventnet.me.opmanager.server.devicetype.DevicePackageFileImporter.importFile(file);
	}

	/**
	 * Adds a rule, or replaces the rule "ruleId" when "isEdit" is true. The rule map holds
	 * ruleName, displayName, description, type, timeThreshold, timeCondition, the dynamic
	 * "metrics" (each: perfgroupId for a device rule, monitorName and unit for an interface rule;
	 * thresholdValue, thresholdCondition), an interface rule's "staticMetrics" alike, and
	 * "criteria": the connectives (AND / OR) between the dynamic metrics in order, AND where none
	 * is given. The default rules are not changed. Returns ruleId, ruleName and displayName.
	 */
	public Map addEditRuleThresholdDetails(Map<String, Object> rule) throws Exception
	{
		boolean isEdit = Boolean.parseBoolean(String.valueOf(rule.get("isEdit")));
		String ruleName = (String) rule.get("ruleName");
		String type = (String) rule.get("type");
		if (ruleName == null || ruleName.trim().isEmpty() || !("Device".equals(type) || "Interface".equals(type)))//No I18N
		{
			throw new IllegalArgumentException("A rule needs a name and the type Device or Interface");//No I18N
		}
		List<Map<String, Object>> metrics = rule.get("metrics") != null ? (List<Map<String, Object>>) rule.get("metrics") : new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> staticMetrics = rule.get("staticMetrics") != null ? (List<Map<String, Object>>) rule.get("staticMetrics") : new ArrayList<Map<String, Object>>();
		if (metrics.isEmpty())
		{
			throw new IllegalArgumentException("A rule needs at least one metric");//No I18N
		}
		List<String> criteria = rule.get("criteria") != null ? (List<String>) rule.get("criteria") : new ArrayList<String>();
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			con.setAutoCommit(false);
			try
			{
				long ruleId;
				if (isEdit)
				{
					ruleId = Long.parseLong(String.valueOf(rule.get("ruleId")));
					String oldName = getRuleName(con, ruleId);
					if (oldName == null)
					{
						throw new IllegalArgumentException("No rule with id " + ruleId);//No I18N
					}
					if (CapacityPlanningConstants.DEFAULT_CPREPORT_RULENAMES.contains(oldName))
					{
						throw new IllegalArgumentException("The default rule " + oldName + " cannot be edited");//No I18N
					}
					deleteThresholds(con, ruleId);
					try (PreparedStatement ps = con.prepareStatement("UPDATE CPRRules SET RULENAME = ?, DISPLAYNAME = ?, DESCRIPTION = ?, TYPE = ?, TIMETHRESHOLD = ?, TIMECONDITION = ? WHERE RULEID = ?"))//No I18N
					{
						setRuleValues(ps, rule, ruleName, type);
						ps.setLong(7, ruleId);
						ps.executeUpdate();
					}
				}
				else
				{
					try (PreparedStatement ps = con.prepareStatement("INSERT INTO CPRRules (RULENAME, DISPLAYNAME, DESCRIPTION, TYPE, TIMETHRESHOLD, TIMECONDITION, CRITERIAPATTERN) VALUES (?, ?, ?, ?, ?, ?, '') RETURNING RULEID"))//No I18N
					{
						setRuleValues(ps, rule, ruleName, type);
						try (ResultSet rs = ps.executeQuery())
						{
							rs.next();
							ruleId = rs.getLong(1);
						}
					}
				}
				StringBuilder pattern = new StringBuilder();
				for (int i = 0; i < metrics.size(); i++)
				{
					long thresholdId = addThreshold(con, ruleId, type, metrics.get(i), "Dynamic");//No I18N
					if (i > 0)
					{
						String connective = i - 1 < criteria.size() ? criteria.get(i - 1) : "AND";//No I18N
						if (!CapacityPlanningConstants.CRITERIAMAP.containsKey(connective))
						{
							throw new IllegalArgumentException("Unknown connective " + connective);//No I18N
						}
						pattern.append(' ').append(connective.toUpperCase()).append(' ');
					}
					pattern.append(thresholdId);
				}
				if ("Interface".equals(type))//No I18N
				{
					for (Map<String, Object> metric : staticMetrics)
					{
						addThreshold(con, ruleId, type, metric, "Static");//No I18N
					}
				}
				try (PreparedStatement ps = con.prepareStatement("UPDATE CPRRules SET CRITERIAPATTERN = ? WHERE RULEID = ?"))//No I18N
				{
					ps.setString(1, pattern.toString());
					ps.setLong(2, ruleId);
					ps.executeUpdate();
				}
				con.commit();
				Map result = new HashMap();
				result.put("ruleId", String.valueOf(ruleId));//No I18N
				result.put("ruleName", ruleName);//No I18N
				result.put("displayName", rule.get("displayName") != null ? rule.get("displayName") : ruleName);//No I18N
				OpManagerLogger.printLog(1, "CapacityPlanningDBUtil: rule " + ruleName + (isEdit ? " updated" : " added") + ", criteria " + pattern);//No I18N
				return result;
			}
			catch (Exception e)
			{
				con.rollback();
				throw e;
			}
		}
	}

	/**
	 * Deletes a rule and its thresholds; the default rules and rules that reports use stay.
	 * Returns the name of the deleted rule.
	 */
	public String deleteRule(String ruleID) throws Exception
	{
		long ruleId = Long.parseLong(ruleID.trim());
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			con.setAutoCommit(false);
			try
			{
				String name = getRuleName(con, ruleId);
				if (name == null)
				{
					throw new IllegalArgumentException("No rule with id " + ruleId);//No I18N
				}
				if (CapacityPlanningConstants.DEFAULT_CPREPORT_RULENAMES.contains(name))
				{
					throw new IllegalArgumentException("The default rule " + name + " cannot be deleted");//No I18N
				}
				try (PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM CPReportToRule WHERE RULEID = ?"))//No I18N
				{
					ps.setLong(1, ruleId);
					try (ResultSet rs = ps.executeQuery())
					{
						rs.next();
						if (rs.getLong(1) > 0)
						{
							throw new IllegalArgumentException("The rule " + name + " is used by " + rs.getLong(1) + " reports");//No I18N
						}
					}
				}
				deleteThresholds(con, ruleId);
				try (PreparedStatement ps = con.prepareStatement("DELETE FROM CPRRules WHERE RULEID = ?"))//No I18N
				{
					ps.setLong(1, ruleId);
					ps.executeUpdate();
				}
				con.commit();
				OpManagerLogger.printLog(1, "CapacityPlanningDBUtil: rule " + name + " deleted");//No I18N
				return name;
			}
			catch (Exception e)
			{
				con.rollback();
				throw e;
			}
		}
	}

	private static void setRuleValues(PreparedStatement ps, Map<String, Object> rule, String ruleName, String type) throws Exception
	{
		ps.setString(1, ruleName);
		ps.setString(2, rule.get("displayName") != null ? rule.get("displayName").toString() : ruleName);//No I18N
		ps.setString(3, rule.get("description") != null ? rule.get("description").toString() : null);//No I18N
		ps.setString(4, type);
		ps.setInt(5, Integer.parseInt(String.valueOf(rule.get("timeThreshold")).trim()));//No I18N
		ps.setInt(6, condition(rule.get("timeCondition")));//No I18N
	}

	private static int condition(Object value)
	{
		int condition = Integer.parseInt(String.valueOf(value).trim());
		if (!CapacityPlanningConstants.CONDITIONSMAP.containsKey(condition))
		{
			throw new IllegalArgumentException("Unknown condition " + value);//No I18N
		}
		return condition;
	}

	private static String getRuleName(Connection con, long ruleId) throws Exception
	{
		try (PreparedStatement ps = con.prepareStatement("SELECT RULENAME FROM CPRRules WHERE RULEID = ?"))//No I18N
		{
			ps.setLong(1, ruleId);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	private static long addThreshold(Connection con, long ruleId, String type, Map<String, Object> metric, String thresholdType) throws Exception
	{
		long thresholdId;
		long value = Long.parseLong(String.valueOf(metric.get("thresholdValue")).trim());//No I18N
		int condition = condition(metric.get("thresholdCondition"));//No I18N
		if ("Device".equals(type))//No I18N
		{
			try (PreparedStatement ps = con.prepareStatement("INSERT INTO CPRThresholds (PERFGROUPID, VAL, CONDITION) VALUES (?, ?, ?) RETURNING THRESHOLDID"))//No I18N
			{
				ps.setLong(1, Long.parseLong(String.valueOf(metric.get("perfgroupId")).trim()));//No I18N
				ps.setLong(2, value);
				ps.setInt(3, condition);
				try (ResultSet rs = ps.executeQuery())
				{
					rs.next();
					thresholdId = rs.getLong(1);
				}
			}
		}
		else
		{
			String monitor = (String) metric.get("monitorName");//No I18N
			boolean known = "Static".equals(thresholdType) ? ReportsFormulaHandler.INTERFACE_STATIC_MONITOR_MAP.containsKey(monitor) : ReportsFormulaHandler.INTERFACE_MONITOR_MAP.containsKey(monitor);//No I18N
			if (!known)
			{
				throw new IllegalArgumentException("Unknown interface monitor " + monitor);//No I18N
			}
			try (PreparedStatement ps = con.prepareStatement("INSERT INTO CPRInterfaceThresholds (MONITORNAME, VAL, CONDITION, UNIT, TYPE) VALUES (?, ?, ?, ?, ?) RETURNING THRESHOLDID"))//No I18N
			{
				ps.setString(1, monitor);
				ps.setLong(2, value);
				ps.setInt(3, condition);
				ps.setString(4, metric.get("unit") != null ? metric.get("unit").toString() : "");//No I18N
				ps.setString(5, thresholdType);
				try (ResultSet rs = ps.executeQuery())
				{
					rs.next();
					thresholdId = rs.getLong(1);
				}
			}
		}
		try (PreparedStatement ps = con.prepareStatement("INSERT INTO CPRRuleToThresholds (RULEID, THRESHOLDID) VALUES (?, ?)"))//No I18N
		{
			ps.setLong(1, ruleId);
			ps.setLong(2, thresholdId);
			ps.executeUpdate();
		}
		return thresholdId;
	}

	private static void deleteThresholds(Connection con, long ruleId) throws Exception
	{
		List<Long> ids = new ArrayList<Long>();
		try (PreparedStatement ps = con.prepareStatement("SELECT THRESHOLDID FROM CPRRuleToThresholds WHERE RULEID = ?"))//No I18N
		{
			ps.setLong(1, ruleId);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					ids.add(rs.getLong(1));
				}
			}
		}
		try (PreparedStatement ps = con.prepareStatement("DELETE FROM CPRRuleToThresholds WHERE RULEID = ?"))//No I18N
		{
			ps.setLong(1, ruleId);
			ps.executeUpdate();
		}
		for (String table : new String[] { "CPRThresholds", "CPRInterfaceThresholds" })//No I18N
		{
			try (PreparedStatement ps = con.prepareStatement("DELETE FROM " + table + " WHERE THRESHOLDID = ?"))//No I18N
			{
				for (Long id : ids)
				{
					ps.setLong(1, id);
					ps.executeUpdate();
				}
			}
		}
	}
}
