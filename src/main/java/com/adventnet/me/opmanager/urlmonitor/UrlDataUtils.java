package com.adventnet.me.opmanager.urlmonitor;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Map;

/**
 * URL monitors: which managed objects are URL monitors, the probe they are monitored from, and
 * their link to an SSL certificate monitor.
 */
public class UrlDataUtils
{
	static final String URL_TYPE = "URL";//No I18N

	private static final UrlDataUtils INSTANCE = new UrlDataUtils();

	public static UrlDataUtils getInstance()
	{
		return INSTANCE;
	}

	/** The server parameter RESTRICT_URL_MONITORING is true: URL monitors may not be added or changed. */
	public static boolean isURLMonitoringRestricted()
	{
		return "true".equalsIgnoreCase(NmsUtil.getParameter("RESTRICT_URL_MONITORING"));//No I18N
	}

	private Row managedObject(String name) throws Exception
	{
		DataObject dobj = DataAccess.get("ManagedObject", new Criteria(Column.getColumn("ManagedObject", "NAME"), name, QueryConstants.EQUAL));//No I18N
		return dobj == null || dobj.isEmpty() ? null : dobj.getFirstRow("ManagedObject");//No I18N
	}

	/** true when the managed object of the name is a URL monitor. */
	public boolean isUrlMonitor(String name)
	{
		try
		{
			Row row = managedObject(name);
			return row != null && URL_TYPE.equalsIgnoreCase(String.valueOf(row.get("TYPE")));//No I18N
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "UrlDataUtils.isUrlMonitor: " + name, e);//No I18N
			return false;
		}
	}

	/** PROBEID, CUSTOMERID (the site of the monitor) and PROBENAME of the URL monitor; empty when unknown. */
	public Map<String, Object> getProbeDetails(String name)
	{
		Map<String, Object> details = new HashMap<String, Object>();
		try
		{
			Row row = managedObject(name);
			if (row == null)
			{
				return details;
			}
			Object probeId = row.get("PROBEID");//No I18N
			Object siteId = row.get("SITEID");//No I18N
			if (probeId != null)
			{
				details.put("PROBEID", Long.valueOf(probeId.toString()));//No I18N
				DataObject probe = DataAccess.get("ProbeDetails", new Criteria(Column.getColumn("ProbeDetails", "PROBEID"), Long.valueOf(probeId.toString()), QueryConstants.EQUAL));//No I18N
				if (probe != null && !probe.isEmpty())
				{
					details.put("PROBENAME", probe.getFirstValue("ProbeDetails", "PROBENAME"));//No I18N
				}
			}
			if (siteId != null)
			{
				details.put("CUSTOMERID", Long.valueOf(siteId.toString()));//No I18N
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "UrlDataUtils.getProbeDetails: " + name, e);//No I18N
		}
		return details;
	}

	/** Unlinks the URL monitor from its SSL certificate monitor (its SSLMonitorID property). */
	public void deleteSSLID(String urlName)
	{
		try
		{
			DataAccess.delete("TOPOUSERPROPS", new Criteria(Column.getColumn("TOPOUSERPROPS", "NAME"), urlName, QueryConstants.EQUAL)//No I18N
					.and(new Criteria(Column.getColumn("TOPOUSERPROPS", "PROPNAME"), "SSLMonitorID", QueryConstants.EQUAL)));//No I18N
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "UrlDataUtils.deleteSSLID: " + urlName, e);//No I18N
		}
	}
}
