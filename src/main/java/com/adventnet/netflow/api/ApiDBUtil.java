package com.adventnet.netflow.api;

import com.adventnet.netflow.utils.DBQueryUtil;

import java.util.LinkedList;

/**
 * Lookups of the flow module's API over its device tables (NetFlow_Router, NetFlow_Interface)
 * and profile tables.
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

	private static LinkedList params(Object first)
	{
		LinkedList p = new LinkedList();
		p.add(first);
		return p;
	}
}
