package com.adventnet.netutils.fw;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Audit trail of the tools module: each change a user makes is written as one row of the Audit
 * table (tool, action 1 add / 2 modify / 3 delete, the object changed, a description and its
 * localizable key with "@@@"-separated arguments, the user and the time).
 */
public class Audit
{
	private static final Logger LOGGER = Logger.getLogger(Audit.class.getName());

	public static final int ADD = 1;
	public static final int MODIFY = 2;
	public static final int DELETE = 3;

	/** Writes one audit row; a null user is recorded as "System". */
	public void addAuditData(String toolId, int action, String sourceObject, String description, String i18nKey, String i18nArgs, String userName)
	{
		try
		{
			Row row = new Row("Audit");
			row.set("TOOL_ID", toolId);
			row.set("ACTION", Integer.valueOf(action));
			row.set("SOURCE_OBJECT", sourceObject);
			row.set("DESCRIPTION", description);
			row.set("DESCRIPTION_I18NKEY", i18nKey);
			row.set("DESCRIPTION_I18NARGS", i18nArgs);
			row.set("USERNAME", userName == null ? "System" : userName);
			row.set("TIME", Long.valueOf(System.currentTimeMillis()));
			DataObject dobj = DataAccess.constructDataObject();
			dobj.addRow(row);
			DataAccess.add(dobj);
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Cannot write the audit of " + toolId + ": " + description, ex);
		}
	}

	/** Audit of a change to a switch as a whole (switch-port mapper). */
	public void switchGlobalLevelAudit(String action, String switchName, Object switchId, String description, String i18nKey, String i18nArgs, Object details, String userName)
	{
		addAuditData("SWITCH_PORT_MAPPER", getActionCode(action), switchName, description, i18nKey, i18nArgs, userName);
	}

	/** Audit of a change to a setting: the new value of the setting on the page. */
	public static void traceUser(String setting, String page, String subAction, Object oldValue, Object newValue, Object details, String toolId, String userName)
	{
		StringBuilder description = new StringBuilder(page).append(": ").append(setting);
		if (subAction != null)
		{
			description.append(' ').append(subAction);
		}
		if (oldValue != null)
		{
			description.append(" from ").append(oldValue);
		}
		if (newValue != null)
		{
			description.append(" to ").append(newValue);
		}
		String args = setting + "@@@" + (newValue == null ? "-" : newValue);
		new Audit().addAuditData(toolId, MODIFY, page, description.toString(), "opu.audit." + setting, args, userName);
	}

	/** Audit of a change in the switch-port mapper (switch, ports, groups, routers). */
	public static void traceSpmChanges(String action, String objectName, Object objectId, String description, Object items, String level, String userName)
	{
		trace("SWITCH_PORT_MAPPER", action, objectName, objectId, description, items, level, userName);
	}

	/** Audit of a change in IP address management (subnets, groups). */
	public static void traceIPAMChanges(String action, String objectName, Object objectId, String description, Object items, String level, String userName)
	{
		trace("IP_ADDRESS_MANAGER", action, objectName, objectId, description, items, level, userName);
	}

	private static void trace(String toolId, String action, String objectName, Object objectId, String description, Object items, String level, String userName)
	{
		String source = objectName != null ? objectName : level;
		StringBuilder text = new StringBuilder(action).append(' ').append(level);
		if (objectName != null)
		{
			text.append(' ').append(objectName);
		}
		if (objectId != null)
		{
			text.append(" [").append(objectId).append(']');
		}
		if (description != null)
		{
			text.append(": ").append(description);
		}
		String itemText = items == null ? "" : (items instanceof Collection ? String.valueOf(items) : items.toString());
		if (itemText.length() > 0)
		{
			text.append(' ').append(itemText);
		}
		String args = (source == null ? "-" : source) + "@@@" + (itemText.length() == 0 ? "-" : itemText);
		new Audit().addAuditData(toolId, getActionCode(action), source, text.toString(), "opu.audit." + action, args, userName);
	}

	private static int getActionCode(String action)
	{
		if (action == null)
		{
			return MODIFY;
		}
		String a = action.toUpperCase();
		if (a.startsWith("ADD") || a.startsWith("CREATE") || a.startsWith("IMPORT"))
		{
			return ADD;
		}
		if (a.startsWith("DELETE") || a.startsWith("REMOVE"))
		{
			return DELETE;
		}
		return MODIFY;
	}
}
