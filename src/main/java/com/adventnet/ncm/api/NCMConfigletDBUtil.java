package com.adventnet.ncm.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The REST side of a device: its REST template (NCMResourcesInfo.DEVICETEMPLATEID to
 * DTRESTTemplateMapping.TEMPLATEID to NCMRESTTemplate, which names the connector class and
 * whether interfaces are read over REST) and its REST credentials (NCMRestCredentials: name and
 * value per device, e.g. RemoteHost, protocol, username, password, api_token).
 */
public class NCMConfigletDBUtil
{
	private static final Logger LOGGER = Logger.getLogger(NCMConfigletDBUtil.class.getName());

	private static NCMConfigletDBUtil instance = null;

	private NCMConfigletDBUtil()
	{
	}

	public static synchronized NCMConfigletDBUtil getInstance()
	{
		if(instance == null)
		{
			instance = new NCMConfigletDBUtil();
		}
		return instance;
	}

	/**
	 * The device's REST template row as a map ("CONNECTOR", "TEMPLATEID", ...), or null when the
	 * device has none.
	 */
	public Map<String, Object> getRestConnectorDetails(Long resourceId)
	{
		try
		{
			SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesInfo"));
			sq.addSelectColumn(new Column("NCMResourcesInfo", "*"));
			sq.addSelectColumn(new Column("DTRESTTemplateMapping", "*"));
			sq.addSelectColumn(new Column("NCMRESTTemplate", "*"));
			sq.addJoin(new Join("NCMResourcesInfo", "DTRESTTemplateMapping", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 2));
			sq.addJoin(new Join("DTRESTTemplateMapping", "NCMRESTTemplate", new String[]{"TEMPLATEID"}, new String[]{"TEMPLATEID"}, 2));
			sq.setCriteria(new Criteria(new Column("NCMResourcesInfo", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
			DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(sq);
			if(dobj.isEmpty() || !dobj.containsTable("NCMRESTTemplate"))
			{
				return null;
			}
			Row row = dobj.getFirstRow("NCMRESTTemplate");
			Map<String, Object> details = new HashMap<>();
			for(Object column : row.getColumns())
			{
				details.put(String.valueOf(column), row.get(String.valueOf(column)));
			}
			return details;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to read the REST connector of resource " + resourceId, e);
			return null;
		}
	}

	/**
	 * The device's REST credentials, name to value; empty when none are stored.
	 */
	public Map<String, Object> getRestCredentialsForDevice(Long resourceId)
	{
		Map<String, Object> credentials = new HashMap<>();
		try
		{
			DataObject dobj = DataAccess.get("NCMRestCredentials", new Criteria(new Column("NCMRestCredentials", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
			Iterator itr = dobj.getRows("NCMRestCredentials");
			while(itr.hasNext())
			{
				Row row = (Row) itr.next();
				if(row.get("CREDENTIAL_VALUE") != null)
				{
					credentials.put((String) row.get("CREDENTIAL_NAME"), row.get("CREDENTIAL_VALUE"));
				}
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to read the REST credentials of resource " + resourceId, e);
		}
		return credentials;
	}

	/**
	 * True when the device has a REST host among its credentials.
	 */
	public boolean hasRESTCredentials(Long resourceId)
	{
		Object host = getRestCredentialsForDevice(resourceId).get("RemoteHost");
		return host != null && !String.valueOf(host).trim().isEmpty();
	}

	/**
	 * True when the device's REST template reads interfaces over REST (INTERFACE_DISCOVERY).
	 */
	public boolean isRESTInterfaceEnabledForResource(Long resourceId)
	{
		Map<String, Object> details = getRestConnectorDetails(resourceId);
		return details != null && Boolean.TRUE.equals(details.get("INTERFACE_DISCOVERY"));
	}
}
