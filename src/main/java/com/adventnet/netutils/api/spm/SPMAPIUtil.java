package com.adventnet.netutils.api.spm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Helpers of the switch-port mapper API: null-safe value texts, the ids of the switch tree as a
 * central server sends them, and group names.
 */
public class SPMAPIUtil
{
	private static final Logger LOGGER = Logger.getLogger(SPMAPIUtil.class.getName());

	/** Switch name to the id of the credential it was added with, for switches being added. */
	public static final Map<String, Object> spmDeviceMap = new HashMap<String, Object>();

	public static boolean isNotNull(Object value)
	{
		return IPAMAPIUtil.isNotNull(value);
	}

	public static String getNullCheck(String value)
	{
		return IPAMAPIUtil.getNullCheck(value);
	}

	public static String getCorrectDate(String millis)
	{
		return IPAMAPIUtil.getCorrectDate(millis);
	}

	public static String getI18nedValue(String key, String args)
	{
		return IPAMAPIUtil.getI18nedValue(key, args);
	}

	public static void updateEmptyFields(Map details, String[] fields)
	{
		IPAMAPIUtil.updateEmptyFields(details, fields);
	}

	public static boolean isIntegerVal(String value)
	{
		if (!isNotNull(value))
		{
			return false;
		}
		try
		{
			Integer.parseInt(value.trim());
			return true;
		}
		catch (NumberFormatException ex)
		{
			return false;
		}
	}

	/** The values trimmed, empty ones left out. */
	public static String[] trimArray(String[] values)
	{
		if (values == null)
		{
			return null;
		}
		List<String> result = new ArrayList<String>();
		for (String value : values)
		{
			if (value != null && value.trim().length() > 0)
			{
				result.add(value.trim());
			}
		}
		return result.toArray(new String[0]);
	}

	/**
	 * A tree id ("GROUP_12", "12") that a central server sent with its probe's id appended
	 * ("GROUP_12_3", "12_3"), without the probe id; other ids as they are.
	 */
	public static String removeProbeIDFromGroup(String id)
	{
		if (id == null)
		{
			return null;
		}
		String value = id.trim();
		if (value.matches("([A-Za-z]+_)?\\d+_\\d+"))
		{
			return value.substring(0, value.lastIndexOf('_'));
		}
		return id;
	}

	/** Names of the switch groups (SPMTreeGroups GROUPNAME) of the ids, in the order given. */
	public static List<String> getSPMGroupNameListFromId(Long[] groupIds)
	{
		List<String> names = new ArrayList<String>();
		try
		{
			DataObject dobj = DataAccess.get("SPMTreeGroups", new Criteria(new Column("SPMTreeGroups", "GID"), groupIds, 8));
			for (Long gid : groupIds)
			{
				Row probe = new Row("SPMTreeGroups");
				probe.set("GID", gid);
				Row row = dobj.getRow("SPMTreeGroups", probe);
				if (row != null)
				{
					names.add(String.valueOf(row.get("GROUPNAME")));
				}
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "getSPMGroupNameListFromId", ex);
		}
		return names;
	}
}
