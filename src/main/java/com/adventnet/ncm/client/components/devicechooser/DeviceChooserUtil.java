package com.adventnet.ncm.client.components.devicechooser;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The device chooser of the module's forms: devices are picked one by one, by device group
 * ("selectDevicesBy" = "Device Group" with DEVICE_GROUP_ID), by criteria, or from an uploaded
 * file ("selectDevicesBy" = "File").
 */
public class DeviceChooserUtil
{
	private static DeviceChooserUtil instance = null;

	private DeviceChooserUtil()
	{
	}

	public static synchronized DeviceChooserUtil getInstance()
	{
		if(instance == null)
		{
			instance = new DeviceChooserUtil();
		}
		return instance;
	}

	public boolean isDeviceGroupSelected(HttpServletRequest request)
	{
		return "Device Group".equalsIgnoreCase(request.getParameter("selectDevicesBy")) || "true".equalsIgnoreCase(request.getParameter("IsDeviceGroupSelected"));
	}

	public boolean isFileUploadSelected(HttpServletRequest request)
	{
		return "File".equalsIgnoreCase(request.getParameter("selectDevicesBy")) || "true".equalsIgnoreCase(request.getParameter("IsFileUploadSelected"));
	}

	/**
	 * The chosen device group (DEVICE_GROUP_ID, else DG_ID), or null.
	 */
	public Long getDeviceGroupId(HttpServletRequest request)
	{
		String id = request.getParameter("DEVICE_GROUP_ID");
		if(id == null || id.trim().isEmpty())
		{
			id = request.getParameter("DG_ID");
		}
		return id == null || id.trim().isEmpty() ? null : Long.valueOf(id.trim());
	}

	/**
	 * The saved device query of the group.
	 */
	public long getDeviceGroupSelectQueryID(Long deviceGroupId) throws Exception
	{
		DataObject dobj = DataAccess.get("NCMDeviceGroup", new Criteria(new Column("NCMDeviceGroup", "DEVICE_GROUP_ID"), deviceGroupId, QueryConstants.EQUAL));
		if(dobj.isEmpty())
		{
			throw new IllegalArgumentException("Unknown device group " + deviceGroupId);
		}
		return (Long) dobj.getFirstValue("NCMDeviceGroup", "SELECTQUERYID");
	}

	/**
	 * The devices of the saved query that the login may see.
	 */
	public List getAssociatedResourceIdsUsingSQForUser(long queryId, Long loginId) throws Exception
	{
		SelectQuery sq = QueryUtil.getSelectQuery(queryId);
		sq.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
		DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(sq);
		HashMap allowed = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
		List ids = new ArrayList();
		Iterator itr = dobj.getRows("NCMResource");
		while(itr.hasNext())
		{
			Object id = ((Row) itr.next()).get("RESOURCEID");
			if(allowed.containsKey(id))
			{
				ids.add(id);
			}
		}
		return ids;
	}

	/**
	 * The devices of the group the login may see.
	 */
	public List getAssociatedResourceIdsForUser(Long deviceGroupId, HttpServletRequest request, Long loginId) throws Exception
	{
		List ids = new ArrayList();
		for(long id : ComplianceUtil.getInstance().getResourcesForDeviceGroup(deviceGroupId, loginId))
		{
			ids.add(id);
		}
		return ids;
	}

	/**
	 * The entries of all that are not among the selected.
	 */
	public HashMap getUnSelectedMap(Map all, Map selected)
	{
		HashMap result = new LinkedHashMap();
		for(Object key : all.keySet())
		{
			if(!selected.containsKey(key))
			{
				result.put(key, all.get(key));
			}
		}
		return result;
	}

	/**
	 * The device properties criteria can test, column to display name.
	 */
	public Map getDeviceCriteriaParameters()
	{
		Map map = new LinkedHashMap();
		map.put("RESOURCENAME", "Device Name");
		map.put("ADDRESS", "IP Address");
		map.put("DISPLAYTYPE", "Device Type");
		map.put("MODEL", "Model");
		map.put("SERIES", "Series");
		map.put("OSTYPE", "OS Type");
		map.put("OSVERSION", "OS Version");
		map.put("SERIALNUMBER", "Serial Number");
		map.put("SYSTEMLOCATION", "System Location");
		map.put("SYSTEMCONTACT", "System Contact");
		return map;
	}

	/**
	 * The comparisons criteria can use, QueryConstants value to display name.
	 */
	public Map getDeviceCriteriaConditions()
	{
		Map map = new LinkedHashMap();
		map.put(String.valueOf(QueryConstants.EQUAL), "equals");
		map.put(String.valueOf(QueryConstants.NOT_EQUAL), "not equals");
		map.put(String.valueOf(QueryConstants.CONTAINS), "contains");
		map.put(String.valueOf(QueryConstants.NOT_CONTAINS), "does not contain");
		map.put(String.valueOf(QueryConstants.STARTS_WITH), "starts with");
		map.put(String.valueOf(QueryConstants.LIKE), "like");
		return map;
	}
}
