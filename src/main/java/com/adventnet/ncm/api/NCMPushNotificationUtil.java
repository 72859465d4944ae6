package com.adventnet.ncm.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Puts the module's browser notifications on the push queue (NCMPushNotificationListener): grid
 * refreshes for a table, alerts to all administrators or to named users.
 */
public class NCMPushNotificationUtil
{
	/** The session attribute naming the page context a context alert goes to. */
	public static final String sessionContext = "NCM_PUSH_NOTIF_CONTEXT";

	private static NCMPushNotificationUtil instance = null;

	private NCMPushNotificationUtil()
	{
	}

	public static synchronized NCMPushNotificationUtil getInstance()
	{
		if(instance == null)
		{
			instance = new NCMPushNotificationUtil();
		}
		return instance;
	}

	private void push(String type, Map properties)
	{
		NCMPushNotificationListener.getInstance().pushNotification(new NCMPushNotification(type, properties));
	}

	/**
	 * Refreshes the grids showing the table with the given rows.
	 */
	public void alertInstantlyNCMGrid(Map data, String table)
	{
		HashMap properties = new HashMap();
		properties.put("table", table);
		properties.put("jsonString", data);
		push("GRID", properties);
	}

	/**
	 * Tells the grids showing the table that rows were added, updated or deleted.
	 */
	public void crudAlertInstantlyNCMGrid(String action, String table)
	{
		crudAlertInstantlyNCMGrid(action, table, false);
	}

	/**
	 * As above; with reload the grids are reloaded as a whole.
	 */
	public void crudAlertInstantlyNCMGrid(String action, String table, boolean reload)
	{
		HashMap data = new HashMap();
		data.put("action", action);
		data.put("reload", reload);
		alertInstantlyNCMGrid(data, table);
	}

	public void alertAllAdminsInstantly(String jsMethod, Map data)
	{
		HashMap properties = new HashMap();
		properties.put("jsMethod", jsMethod);
		properties.put("jsonString", data);
		push("AlertAllAdmins", properties);
	}

	public void alertInstantly(String jsMethod, Map data, List userIds)
	{
		HashMap properties = new HashMap();
		properties.put("jsMethod", jsMethod);
		properties.put("jsonString", data);
		properties.put("userIDs", userIds);
		push("AlertInstantly", properties);
	}
}
