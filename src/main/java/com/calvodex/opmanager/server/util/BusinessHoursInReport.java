package com.calvodex.opmanager.server.util;

import java.util.HashMap;
import java.util.Map;

import com.adventnet.me.opmanager.server.report.ReportUtil;

/**
 * Business-hour rules in reports. A rule maps lower-case day names to an hour window
 * "startHour-endHour" (start inclusive, end exclusive); the rules are kept by id in
 * ReportUtil.businessHour. A report limited to business hours gets an SQL condition that keeps the
 * rows whose time (epoch milliseconds) falls in one of the rule's windows.
 */
public class BusinessHoursInReport
{
	/** PostgreSQL day of week (EXTRACT(DOW)) of each day name. */
	private static final Map<String, Integer> DAY_OF_WEEK = new HashMap<String, Integer>();
	static
	{
		DAY_OF_WEEK.put("sunday", 0);
		DAY_OF_WEEK.put("monday", 1);
		DAY_OF_WEEK.put("tuesday", 2);
		DAY_OF_WEEK.put("wednesday", 3);
		DAY_OF_WEEK.put("thursday", 4);
		DAY_OF_WEEK.put("friday", 5);
		DAY_OF_WEEK.put("saturday", 6);
	}

	/** The rule of this id: "timeSettings" is its day-to-window map (empty when the rule is unknown). */
	public static Map getBusinessRuleDetails(String ruleId)
	{
		Map details = new HashMap();
		Map<String, String> timeSettings = (ReportUtil.businessHour == null) ? null : ReportUtil.businessHour.get(ruleId);
		details.put("timeSettings", (timeSettings == null) ? new HashMap<String, String>() : timeSettings);
		return details;
	}

	/**
	 * The condition for a time column, with isMillis "true" when the column holds epoch milliseconds
	 * (else a timestamp) and withAnd "true" to begin with " AND ".
	 */
	public static String getBusinessConditionQuery(Map<String, String> rule, String timeColumn, String isMillis, String withAnd)
	{
		String time = Boolean.parseBoolean(isMillis) ? "to_timestamp(" + timeColumn + " / 1000.0)" : timeColumn;
		StringBuilder condition = new StringBuilder();
		if (rule != null)
		{
			for (Map.Entry<String, String> entry : rule.entrySet())
			{
				Integer day = DAY_OF_WEEK.get(entry.getKey().toLowerCase());
				String window = entry.getValue();
				if (day == null || window == null || !window.contains("-"))
				{
					continue;
				}
				int startHour = Integer.parseInt(window.substring(0, window.indexOf('-')).trim());
				int endHour = Integer.parseInt(window.substring(window.indexOf('-') + 1).trim());
				if (condition.length() > 0)
				{
					condition.append(" OR ");
				}
				condition.append("(EXTRACT(DOW FROM ").append(time).append(") = ").append(day)
						.append(" AND EXTRACT(HOUR FROM ").append(time).append(") >= ").append(startHour)
						.append(" AND EXTRACT(HOUR FROM ").append(time).append(") < ").append(endHour).append(')');
			}
		}
		// A rule without any window keeps no rows.
		String query = "(" + (condition.length() == 0 ? "1 = 0" : condition.toString()) + ")";
		return Boolean.parseBoolean(withAnd) ? " AND " + query : query;
	}

	/** The condition for a column of epoch milliseconds, with withAnd to begin with " AND ". */
	public static String getBusinessConditionQuery(Map<String, String> rule, String timeColumn, boolean withAnd)
	{
		return getBusinessConditionQuery(rule, timeColumn, "true", String.valueOf(withAnd));
	}
}
