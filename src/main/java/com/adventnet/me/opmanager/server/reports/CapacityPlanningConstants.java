package com.adventnet.me.opmanager.server.reports;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The capacity-planning reports and rules. A report's kind is the key of its AddnlReportParams
 * row (one of DEFAULT_COPYREPORT_KEYS); the value is the name of the default report it is made
 * from, which says idle, underutilized or overutilized. Each kind has a default rule.
 */
public class CapacityPlanningConstants
{
	public static final String IDLE_DEVICES = "idleDevices";//No I18N
	public static final String UNDERUTILIZED_DEVICES = "underutilizedDevices";//No I18N
	public static final String OVERUTILIZED_DEVICES = "overutilizedDevices";//No I18N
	public static final String IDLE_INTERFACES = "idleInterfaces";//No I18N
	public static final String UNDERUTILIZED_INTERFACES = "underutilizedInterfaces";//No I18N
	public static final String OVERUTILIZED_INTERFACES = "overutilizedInterfaces";//No I18N

	/** The kinds of the device reports. */
	public static final List<String> DEVICE_KEYS = Collections.unmodifiableList(Arrays.asList(IDLE_DEVICES, UNDERUTILIZED_DEVICES, OVERUTILIZED_DEVICES));

	/** The kinds of the interface reports. */
	public static final List<String> INTERFACE_KEYS = Collections.unmodifiableList(Arrays.asList(IDLE_INTERFACES, UNDERUTILIZED_INTERFACES, OVERUTILIZED_INTERFACES));

	/** Every kind: the keys a copied report keeps the name of its default report under. */
	public static final List<String> DEFAULT_COPYREPORT_KEYS = Collections.unmodifiableList(Arrays.asList(IDLE_DEVICES, UNDERUTILIZED_DEVICES, OVERUTILIZED_DEVICES, IDLE_INTERFACES, UNDERUTILIZED_INTERFACES, OVERUTILIZED_INTERFACES));

	/** The names of the default reports (ReportDefinition NAME, resource keys), one per kind in the order of DEFAULT_COPYREPORT_KEYS. */
	public static final String[] DEFAULT_CPREPORT_NAMES = { "webclient.reports.cpr.idle.devices", "webclient.reports.cpr.underutilized.devices", "webclient.reports.cpr.overutilized.devices", "webclient.reports.cpr.idle.interfaces", "webclient.reports.cpr.underutilized.interfaces", "webclient.reports.cpr.overutilized.interfaces" };//No I18N

	/** The default rule of each kind (CPRRules RULENAME). */
	public static final Map<String, String> DEFAULT_KEY_VS_RULE_MAP;

	/** The names of the default rules, which cannot be edited or deleted. */
	public static final List<String> DEFAULT_CPREPORT_RULENAMES;

	/** The threshold conditions (CPRThresholds CONDITION, CPRRules TIMECONDITION) as operators. */
	public static final Map<Integer, String> CONDITIONSMAP;

	/** The connectives of a rule's criteria pattern (AND, OR in any case) as the expression evaluation writes them. */
	public static final Map<String, String> CRITERIAMAP;

	/** A custom period of this many days or more (counting both ends) is refused: a year at most. */
	public static final int MAX_QUERY_DAYS = 366;

	/** How long a report's query may run, in milliseconds. */
	public static final int QUERY_TIMEOUT = 5 * 60 * 1000;

	static
	{
		Map<String, String> rules = new HashMap<String, String>();
		for (String key : DEFAULT_COPYREPORT_KEYS)
		{
			rules.put(key, "cpr.rule." + key);//No I18N
		}
		DEFAULT_KEY_VS_RULE_MAP = Collections.unmodifiableMap(rules);
		DEFAULT_CPREPORT_RULENAMES = Collections.unmodifiableList(Arrays.asList(rules.values().toArray(new String[0])));

		Map<Integer, String> conditions = new HashMap<Integer, String>();
		conditions.put(1, ">");
		conditions.put(2, ">=");
		conditions.put(3, "<");
		conditions.put(4, "<=");
		CONDITIONSMAP = Collections.unmodifiableMap(conditions);

		Map<String, String> criteria = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		criteria.put("AND", "&&");//No I18N
		criteria.put("OR", "||");//No I18N
		CRITERIAMAP = Collections.unmodifiableMap(criteria);
	}
}
