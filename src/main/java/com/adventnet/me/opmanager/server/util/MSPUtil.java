package com.adventnet.me.opmanager.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.me.opmanager.extranet.remote.services.noc.CustomerHandler;

/**
 * The customers of a central server that serves several customers: the customer of each probe
 * (CustomerToRegionalServerMap), the customer of each per-customer widget (ReportSettings,
 * loaded with the API cache), and the probe that the request in hand is forwarded to.
 */
public class MSPUtil
{
	private static final MSPUtil INSTANCE = new MSPUtil();

	/** Widget id to the customer it belongs to. */
	private final Map<Long, Long> widgetToCustomer = new ConcurrentHashMap<Long, Long>();

	/** The probe (PROBEID, CUSTOMERID, PROBENAME) the request of this thread goes to. */
	private final ThreadLocal<Map<String, Object>> probeDetails = new ThreadLocal<Map<String, Object>>();

	private MSPUtil()
	{
	}

	public static MSPUtil getInstance()
	{
		return INSTANCE;
	}

	public void setCustomerIDVsWidgetIDMap(Long customerId, Long widgetId)
	{
		widgetToCustomer.put(widgetId, customerId);
	}

	/** Whether the widget belongs to a customer that the user of the request may see. */
	public boolean isWidgetAssociatedWithUser(Long widgetId)
	{
		Long customerId = widgetToCustomer.get(widgetId);
		return customerId != null && CustomerHandler.getInstance().isAuthorizedUser(APIUtil.getInstance().getUserId(), customerId.longValue());
	}

	/** The customer the probe serves, -1 when it serves none. */
	public long getCustomerIDForProbeId(long probeId)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT CUSTOMERID FROM CustomerToRegionalServerMap WHERE REGIONALSERVERID = ?"))//No I18N
		{
			ps.setLong(1, probeId);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getLong(1) : -1L;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "MSPUtil.getCustomerIDForProbeId :: cannot read the customer of probe " + probeId, e);//No I18N
			return -1L;
		}
	}

	/** Marks the probe that the request of this thread is to be forwarded to. */
	public void setProbeDetails(Map<String, Object> details)
	{
		probeDetails.set(details);
	}
}
