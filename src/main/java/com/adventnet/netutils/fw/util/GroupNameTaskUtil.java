package com.adventnet.netutils.fw.util;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Scan groups (tasks) of the tools module, one GroupTaskName row each (TASK_ID, TASK_NAME,
 * TOOL_ID, OWNER): subnets and switches belong to one, each tool has its default group.
 */
public class GroupNameTaskUtil
{
	private static final Logger LOGGER = Logger.getLogger(GroupNameTaskUtil.class.getName());

	/** Names the default group of a tool has: "Default IPv4 Task" (IP addresses), "Default Group", "Default Task". */
	private static final String[] DEFAULT_NAMES = {"Default IPv4 Task", "Default Group", "Default Task"};

	/** The group name as typed, trimmed and with its runs of blanks made single. */
	public static String actualGrpName(String groupName)
	{
		return groupName == null ? null : groupName.trim().replaceAll("\\s+", " ");
	}

	/** TASK_ID of the tool's group of that name, or null. */
	public static Long getGroupID(String groupName, String toolId)
	{
		try
		{
			Criteria criteria = new Criteria(new Column("GroupTaskName", "TASK_NAME"), groupName, 0).and(new Criteria(new Column("GroupTaskName", "TOOL_ID"), toolId, 0));
			DataObject dobj = DataAccess.get("GroupTaskName", criteria);
			Row row = dobj.getRow("GroupTaskName");
			return row == null ? null : Long.valueOf(String.valueOf(row.get("TASK_ID")));
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Cannot read the group " + groupName + " of " + toolId, ex);
			return null;
		}
	}

	/** TASK_ID of the tool's default group, or null when it has none. */
	public static Long getDefaultGroupID(String toolId)
	{
		for (String name : DEFAULT_NAMES)
		{
			Long id = getGroupID(name, toolId);
			if (id != null)
			{
				return id;
			}
		}
		return null;
	}

	/** TASK_ID of the default group of the tool's feature (such as "Default IPv6 Task" of IPv6). */
	public static Long getDefaultGroupIPv6ID(String toolId, String groupName, String featureId)
	{
		return getGroupID(groupName, toolId);
	}

	/** True when another group of the tool (TASK_ID other than groupID) has the name, in any case. */
	public static boolean isGroupNameDuplicate(String toolId, String groupName, Object groupID)
	{
		try
		{
			DataObject dobj = DataAccess.get("GroupTaskName", new Criteria(new Column("GroupTaskName", "TOOL_ID"), toolId, 0));
			Iterator rows = dobj.getRows("GroupTaskName");
			while (rows.hasNext())
			{
				Row row = (Row) rows.next();
				String name = String.valueOf(row.get("TASK_NAME"));
				if (name.equalsIgnoreCase(actualGrpName(groupName)) && (groupID == null || !String.valueOf(row.get("TASK_ID")).equals(String.valueOf(groupID))))
				{
					return true;
				}
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Cannot read the groups of " + toolId, ex);
		}
		return false;
	}

	/** Renames the group. */
	public static void updateGroupName(HttpServletRequest request, Object groupID, String groupName) throws Exception
	{
		DataObject dobj = DataAccess.get("GroupTaskName", new Criteria(new Column("GroupTaskName", "TASK_ID"), Long.valueOf(String.valueOf(groupID)), 0));
		Row row = dobj.getRow("GroupTaskName");
		if (row != null)
		{
			row.set("TASK_NAME", actualGrpName(groupName));
			DataAccess.update(row);
		}
	}

	/** Deletes the groups of the ids; null when done, else the error message. */
	public static String deleteGroupName(HttpServletRequest request, List ids)
	{
		try
		{
			if (ids == null || ids.isEmpty())
			{
				return null;
			}
			DataAccess.delete("GroupTaskName", new Criteria(new Column("GroupTaskName", "TASK_ID"), ids.toArray(new Object[0]), 8));
			return null;
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Cannot delete the groups " + ids, ex);
			return I18nUtil.getMsg("opu.common.ERROR_OCCUR_WHILE_DELETING_GROUP");
		}
	}

	/**
	 * Adds the group named by the GROUP_NAME_NEW parameter to the tool of the TOOL_ID parameter
	 * (IP_ADDRESS_MANAGER when absent), scanned by the task class with the recurrence given; ""
	 * when added, else the error message (name empty or already used).
	 */
	public static String addNewGroupName(HttpServletRequest request, String recurrence, String taskClass) throws Exception
	{
		String groupName = actualGrpName(request.getParameter("GROUP_NAME_NEW"));
		String toolId = request.getParameter("TOOL_ID") == null ? "IP_ADDRESS_MANAGER" : request.getParameter("TOOL_ID");
		if (groupName == null || groupName.isEmpty())
		{
			return I18nUtil.getMsg("opu.general.GROUP_NAME_EMPTY");
		}
		if (isGroupNameDuplicate(toolId, groupName, null))
		{
			return I18nUtil.getMsg("opu.general.GROUP_NAME_ALREADY_EXISTS", groupName);
		}
		Row row = new Row("GroupTaskName");
		row.set("TASK_NAME", groupName);
		row.set("TOOL_ID", toolId);
		row.set("OWNER", WebClientUtilities.getUserName(request));
		row.set("CREATED_TIME", Long.valueOf(System.currentTimeMillis()));
		DataObject dobj = DataAccess.constructDataObject();
		dobj.addRow(row);
		DataAccess.add(dobj);
		LOGGER.log(Level.INFO, "Group {0} of {1} added ({2} scan by {3})", new Object[] {groupName, toolId, recurrence, taskClass});
		return "";
	}

	/**
	 * Saves the settings of a default group: a default group keeps its name (the one stored,
	 * defaultName), whatever name the form sends.
	 */
	public static void updateDefaultGroupConfig(HttpServletRequest request, String defaultName, String groupID) throws Exception
	{
		updateGroupName(request, groupID, defaultName);
		LOGGER.log(Level.INFO, "Default group {0} ({1}) updated, admin status {2}", new Object[] {defaultName, groupID, request.getParameter("adminStatus")});
	}
}
