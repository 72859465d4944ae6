package com.adventnet.netflow.api;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.netflow.utils.DBQueryUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Lookups of the flow module's API over its device tables (NetFlow_Router, NetFlow_Interface)
 * and profile tables (FilterDetails, ReportProfile, BusinessView, User_TZone).
 */
public class ApiDBUtil
{
	private static final ApiDBUtil INSTANCE = new ApiDBUtil();

	public static ApiDBUtil getInstance()
	{
		return INSTANCE;
	}

	/** The display name of a router by its id; null for an unknown one. */
	public String getRName(String routerId)
	{
		return DBQueryUtil.getInstance().executeQueryForSingleValue("select ROUTER_DISPLAYNAME from NetFlow_Router where ROUTER_ID = ?", params(Long.valueOf(routerId)));
	}

	/** The id of the router an interface belongs to, as text; "0" for an unknown interface. */
	public String getRouterID(String interfaceId)
	{
		String id = DBQueryUtil.getInstance().executeQueryForSingleValue("select ROUTER_ID from NetFlow_Interface where INTERFACE_ID = ?", params(Long.valueOf(interfaceId)));
		return (id == null) ? "0" : id;
	}

	/** The id of the wireless controller (its NetFlow_Router row) an access point of NetFlow_APMac belongs to, as text; null for an unknown one. */
	public String getWLCRouterID(String apMacId)
	{
		return DBQueryUtil.getInstance().executeQueryForSingleValue("select ROUTER_ID from NetFlow_APMac where APMAC_ID = ?", params(Long.valueOf(apMacId)));
	}

	/** The id of the interface of this index on the router of this IP; -1 when there is none. */
	public long getInterfaceID(String routerIp, long ifIndex)
	{
		LinkedList p = params(routerIp);
		p.add(ifIndex);
		String id = DBQueryUtil.getInstance().executeQueryForSingleValue("select NetFlow_Interface.INTERFACE_ID from NetFlow_Interface join NetFlow_Router on NetFlow_Router.ROUTER_ID = NetFlow_Interface.ROUTER_ID where NetFlow_Router.ROUTER_IP = ? and NetFlow_Interface.INTERFACE_INDEX = ?", p);
		return (id == null) ? -1 : Long.parseLong(id);
	}

	/**
	 * The name (nameColumn) of the profile row of table whose idColumn is id; null for none.
	 * Table and column names are the caller's constants.
	 */
	public String fetchProfileName(String table, String idColumn, String id, String nameColumn)
	{
		return DBQueryUtil.getInstance().executeQueryForSingleValue("select " + nameColumn + " from " + table + " where " + idColumn + " = ?", params(Long.valueOf(id)));
	}

	/** The user id of an API key; -1 for an unknown key. */
	public long getuID(String apiKey)
	{
		return APIUtil.getInstance().getUserID(apiKey);
	}

	/** The time zone id of the user of an API key (User_TZone); the server's zone when none is set. */
	public String getTimeZone(String apiKey)
	{
		String zone = DBQueryUtil.getInstance().executeQueryForSingleValue("select ZONE_ID from User_TZone where USER_ID = ?", params(Long.valueOf(getuID(apiKey))));
		return (zone == null || zone.trim().isEmpty()) ? TimeZone.getDefault().getID() : zone;
	}

	/** The id of the report filter of this name (FilterDetails); 0 for none. */
	public long getFilterID(String filterName)
	{
		return DBQueryUtil.getInstance().getLong("select FILTER_ID from FilterDetails where FILTER_NAME = ?", params(filterName));
	}

	/** The id of the report profile of this name (ReportProfile); 0 for none. */
	public long getRepProID(String profileName)
	{
		return DBQueryUtil.getInstance().getLong("select PROFILE_ID from ReportProfile where PROFILE_NAME = ?", params(profileName));
	}

	/** The name of an interface group (BusinessView) by its id; null for an unknown one. */
	public String getBussName(String bussId)
	{
		return DBQueryUtil.getInstance().executeQueryForSingleValue("select BUSS_NAME from BusinessView where BUSS_ID = ?", params(Long.valueOf(bussId)));
	}

	/** The report profiles, each {"id", "name"}, by name. */
	public ArrayList listProfiles()
	{
		ArrayList list = new ArrayList();
		for (Object o : DBQueryUtil.getInstance().getResult("select PROFILE_ID, PROFILE_NAME from ReportProfile order by PROFILE_NAME", 2, null))
		{
			Vector row = (Vector) o;
			HashMap map = new HashMap();
			map.put("id", row.get(0));
			map.put("name", row.get(1));
			list.add(map);
		}
		return list;
	}

	/** The display name of an interface: "router(link)"; null for no such interface. */
	public String getDevName(String interfaceId)
	{
		return DBQueryUtil.getInstance().executeQueryForSingleValue("select coalesce(r.ROUTER_DISPLAYNAME, r.ROUTER_NAME, r.ROUTER_IP) || '(' || coalesce(i.LINK_NAME, cast(i.INTERFACE_INDEX as varchar)) || ')' from NetFlow_Interface i join NetFlow_Router r on r.ROUTER_ID = i.ROUTER_ID where i.INTERFACE_ID = ?", params(Long.valueOf(interfaceId.trim())));
	}

	/** The name of an IP group (device type 11) or interface group (12). */
	public String getGroupName(String groupId, long devType)
	{
		String sql = (devType == 11) ? "select IP_GROUP_NAME from IPGroups where IP_GROUP_ID = ?" : "select BUSS_NAME from BusinessView where BUSS_ID = ?";
		return DBQueryUtil.getInstance().executeQueryForSingleValue(sql, params(Long.valueOf(groupId.trim())));
	}

	/**
	 * The devices a bill plan (planID, of type "speed" or "volume") bills of one kind (1
	 * interfaces, 2 IP groups, 3 interface groups), each {"id", "name"}, in the order given.
	 */
	public ArrayList getDevName(Vector ids, int kind, long planID, String type)
	{
		ArrayList list = new ArrayList();
		for (int i = 0; ids != null && i < ids.size(); i++)
		{
			String id = String.valueOf(ids.get(i));
			HashMap map = new HashMap();
			map.put("id", id);
			map.put("name", (kind == 1) ? getDevName(id) : getGroupName(id, (kind == 2) ? 11 : 12));
			list.add(map);
		}
		return list;
	}

	/**
	 * The module a dashboard widget (its WidgetAssociation id) belongs to: the MODULE of its
	 * WidgetType (NFA for the flow widgets); null when it has none.
	 */
	public String getProductName(Long widgetAssocId)
	{
		return DBQueryUtil.getInstance().executeQueryForSingleValue("select WidgetType.MODULE from WidgetAssociation join Widget on Widget.WIDGETID = WidgetAssociation.WIDGETID join WidgetType on WidgetType.TYPEID = Widget.TYPEID where WidgetAssociation.ASSOCIATIONID = ?", params(widgetAssocId));
	}

	/**
	 * Whether a heat map widget (its WidgetAssociation id) shows the access points of the wireless
	 * controllers: its heatMapType parameter (AddnlReportParams) is WLC.
	 */
	public boolean isWlcHeatMap(Long widgetAssocId)
	{
		LinkedList p = params(widgetAssocId);
		p.add("heatMapType");
		return "WLC".equalsIgnoreCase(DBQueryUtil.getInstance().executeQueryForSingleValue("select VALUECOLUMN from AddnlReportParams where ID = ? and KEYCOLUMN = ?", p));
	}

	private static LinkedList params(Object first)
	{
		LinkedList p = new LinkedList();
		p.add(first);
		return p;
	}
}
