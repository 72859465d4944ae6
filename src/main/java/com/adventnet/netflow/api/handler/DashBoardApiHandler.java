package com.adventnet.netflow.api.handler;

import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.nms.severity.SeverityInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * The flow module's dashboard data. The heat maps show the managed interfaces (NetFlow_Interface,
 * STATE 0) or the managed access points of the wireless controllers (NetFlow_APMac, STATE 0),
 * each in the severity of its worst open traffic alarm (Alert, EVENTTYPE NFA_TRAFFIC, SOURCE the
 * interface or access point id), Clear when it has none.
 */
public class DashBoardApiHandler extends DefaultApiHandler
{
	private static final int CLEAR = 5;

	private static final String INTERFACE_QUERY = "select i.INTERFACE_ID, coalesce(r.ROUTER_DISPLAYNAME, r.ROUTER_NAME, r.ROUTER_IP), coalesce(i.LINK_NAME, cast(i.INTERFACE_INDEX as varchar)), r.ROUTER_IP, "//No I18N
			+ "min(a.SEVERITY) from NetFlow_Interface i join NetFlow_Router r on r.ROUTER_ID = i.ROUTER_ID "//No I18N
			+ "left join Alert a on a.EVENTTYPE = 'NFA_TRAFFIC' and a.SOURCE = cast(i.INTERFACE_ID as varchar) and a.SEVERITY <> 5 "//No I18N
			+ "where i.STATE = 0 group by i.INTERFACE_ID, r.ROUTER_DISPLAYNAME, r.ROUTER_NAME, r.ROUTER_IP, i.LINK_NAME, i.INTERFACE_INDEX order by i.INTERFACE_ID";//No I18N

	private static final String AP_QUERY = "select ap.APMAC_ID, coalesce(r.ROUTER_DISPLAYNAME, r.ROUTER_NAME, r.ROUTER_IP), ap.APMAC, r.ROUTER_IP, "//No I18N
			+ "min(a.SEVERITY) from NetFlow_APMac ap join NetFlow_Router r on r.ROUTER_ID = ap.ROUTER_ID "//No I18N
			+ "left join Alert a on a.EVENTTYPE = 'NFA_TRAFFIC' and a.SOURCE = cast(ap.APMAC_ID as varchar) and a.SEVERITY <> 5 "//No I18N
			+ "where ap.STATE = 0 group by ap.APMAC_ID, r.ROUTER_DISPLAYNAME, r.ROUTER_NAME, r.ROUTER_IP, ap.APMAC order by ap.APMAC_ID";//No I18N

	/** The interface heat map into toRet: "List" of the interfaces, "Details" the count of each severity. */
	public void getHeatMapData(HttpServletRequest request, HashMap toRet)
	{
		fill(INTERFACE_QUERY, "Interface", request, toRet);//No I18N
	}

	/** The heat map of the controllers' access points into toRet, as getHeatMapData. */
	public void getWlcHeatMapData(HttpServletRequest request, HashMap toRet)
	{
		fill(AP_QUERY, "AccessPoint", request, toRet);//No I18N
	}

	/**
	 * Only the severities of the request's "severity" parameter (a comma list of values) are
	 * listed when it is given.
	 */
	private void fill(String query, String type, HttpServletRequest request, HashMap toRet)
	{
		List<String> severities = null;
		String filter = request == null ? null : request.getParameter("severity");//No I18N
		if (filter != null && !filter.trim().isEmpty())
		{
			severities = new ArrayList<String>();
			for (String s : filter.split(","))
			{
				severities.add(s.trim());
			}
		}
		ArrayList list = new ArrayList();
		Map<Integer, Integer> counts = new LinkedHashMap<Integer, Integer>();
		Vector rows = DBQueryUtil.getInstance().getResult(query, 5, new LinkedList());
		for (Object o : rows)
		{
			Vector row = (Vector) o;
			int status = row.get(4) == null ? CLEAR : Integer.parseInt((String) row.get(4));
			if (severities != null && !severities.contains(String.valueOf(status)))
			{
				continue;
			}
			HashMap item = new HashMap();
			item.put("id", row.get(0));//No I18N
			item.put("deviceName", row.get(1));//No I18N
			item.put("displayName", row.get(1) + "(" + row.get(2) + ")");//No I18N
			item.put("ipaddress", row.get(3));//No I18N
			item.put("type", type);//No I18N
			item.put("status", String.valueOf(status));//No I18N
			item.put("statusNum", status);//No I18N
			item.put("statusStr", SeverityInfo.getInstance().getName(status));//No I18N
			list.add(item);
			counts.merge(status, 1, Integer::sum);
		}
		ArrayList details = new ArrayList();
		for (Map.Entry<Integer, Integer> e : counts.entrySet())
		{
			HashMap d = new HashMap();
			d.put("Label", SeverityInfo.getInstance().getName(e.getKey()));//No I18N
			d.put("Status", e.getKey());//No I18N
			d.put("Count", e.getValue());//No I18N
			details.add(d);
		}
		toRet.put("List", list);//No I18N
		toRet.put("Details", details);//No I18N
	}
}
