package com.adventnet.netflow.profile;

import com.adventnet.netflow.utils.DBQueryUtil;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Display names of the sources a scheduled report covers, keyed as the report files of a
 * schedule are named (the file &lt;key&gt;.pdf or .csv holds the report of that source):
 * 0 interfaces "intf_&lt;id&gt;", 1 IP groups "ipg_&lt;id&gt;", 2 interface groups
 * "bv_&lt;id&gt;", 3 report profiles "prof_&lt;id&gt;", 4 devices (comparison reports)
 * "rtr_&lt;id&gt;", 5 wireless controllers, 6 AP groups, 7 SSID groups, 8 sensors
 * "sensor_&lt;id&gt;" (of one schedule).
 */
public class GlobalReports
{
	private static final String[] QUERIES = {
		"select 'intf_' || i.INTERFACE_ID, coalesce(r.ROUTER_DISPLAYNAME, r.ROUTER_NAME, r.ROUTER_IP) || ' - ' || coalesce(i.LINK_NAME, cast(i.INTERFACE_INDEX as varchar)) from NetFlow_Interface i join NetFlow_Router r on r.ROUTER_ID = i.ROUTER_ID",
		"select 'ipg_' || IP_GROUP_ID, IP_GROUP_NAME from IPGroups",
		"select 'bv_' || BUSS_ID, BUSS_NAME from BusinessView",
		"select 'prof_' || PROFILE_ID, PROFILE_NAME from ReportProfile",
		"select 'rtr_' || ROUTER_ID, coalesce(ROUTER_DISPLAYNAME, ROUTER_NAME, ROUTER_IP) from NetFlow_Router",
		null,
		null,
		null,
		"select 'sensor_' || s.SENSOR_ID, s.SENSOR_NAME from NetFlow_Sensor s join ScheduleSource c on c.SOURCE_ID = cast(s.SENSOR_ID as varchar) where c.ID = ?",
	};

	public Hashtable getNames(int type)
	{
		return getNames(type, null);
	}

	/**
	 * The names of the sources of the type (see the class comment); schID picks the schedule
	 * for sensors. Kinds the flow store keeps no names of (wireless controllers, AP and SSID
	 * groups) give an empty table.
	 */
	public Hashtable getNames(int type, String schID)
	{
		Hashtable names = new Hashtable();
		if (type < 0 || type >= QUERIES.length || QUERIES[type] == null)
		{
			return names;
		}
		LinkedList params = new LinkedList();
		if (type == 8)
		{
			params.add(Long.valueOf(schID));
		}
		Vector rows = DBQueryUtil.getInstance().getResult(QUERIES[type], 2, params);
		for (Object o : rows)
		{
			Vector r = (Vector) o;
			if (r.get(0) != null && r.get(1) != null)
			{
				names.put(r.get(0), r.get(1));
			}
		}
		return names;
	}
}
