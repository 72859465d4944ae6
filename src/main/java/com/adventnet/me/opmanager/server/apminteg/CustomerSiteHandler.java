package com.adventnet.me.opmanager.server.apminteg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.me.opmanager.extranet.remote.services.noc.CustomerHandler;

/**
 * The customer sites of the service provider edition: each managed object belongs to the site
 * (customer) of its ManagedObject.SITEID.
 */
public class CustomerSiteHandler
{
	/**
	 * Whether the object belongs to the customer site selected for the request (selCustomerID of
	 * the request details; -1 or none means all the sites the user may see) and the user may
	 * see that site.
	 */
	public static boolean isObjectUnderSelectedCustomerSite(String objectName)
	{
		Long siteId = null;
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT SITEID FROM ManagedObject WHERE NAME = ?"))//No I18N
		{
			ps.setString(1, objectName);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next() && rs.getObject(1) != null)
				{
					siteId = rs.getLong(1);
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "CustomerSiteHandler :: cannot read the site of " + objectName, e);//No I18N
			return false;
		}
		if (siteId == null)
		{
			return false;
		}
		List sites = CustomerHandler.getInstance().getCustomerIdList();
		Object details = APIThreadLocal.get();
		Object selected = details instanceof Map ? ((Map) details).get("selCustomerID") : null;//No I18N
		if (selected != null && !"-1".equals(String.valueOf(selected).trim()))
		{
			return String.valueOf(siteId).equals(String.valueOf(selected).trim()) && sites.contains(siteId);
		}
		return sites.contains(siteId);
	}
}
