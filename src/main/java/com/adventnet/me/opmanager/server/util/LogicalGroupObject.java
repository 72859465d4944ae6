package com.adventnet.me.opmanager.server.util;

import java.util.Properties;

import com.adventnet.nms.topodb.ManagedObject;

/**
 * The managed object of a logical group (type "LogicalGroup"): its name, group id, group type
 * (device, interface, group, ...), description, enabled flag and the sync status of the group
 * with the probes. The group fields go through the Properties round-trip so they are kept with
 * the object; RelationalLogicalGroupObject keeps them in the LOGICALGROUP table as well.
 */
public class LogicalGroupObject extends ManagedObject
{
	private static final long serialVersionUID = 1L;

	private String groupName;
	private Long groupID;
	private String groupType;
	private String description;
	private boolean isEnabled = true;
	private int syncStatus = 0;

	public LogicalGroupObject()
	{
		setType("LogicalGroup");//No I18N
	}

	public String getGroupName()
	{
		return groupName;
	}

	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}

	public Long getGroupID()
	{
		return groupID;
	}

	public void setGroupID(Long groupID)
	{
		this.groupID = groupID;
	}

	public String getGroupType()
	{
		return groupType;
	}

	public void setGroupType(String groupType)
	{
		this.groupType = groupType;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public boolean getIsEnabled()
	{
		return isEnabled;
	}

	public void setIsEnabled(boolean isEnabled)
	{
		this.isEnabled = isEnabled;
	}

	public int getSyncStatus()
	{
		return syncStatus;
	}

	/** A null sync status (none given) counts as 0, synchronised. */
	public void setSyncStatus(Integer syncStatus)
	{
		this.syncStatus = syncStatus == null ? 0 : syncStatus.intValue();
	}

	public Properties getProperties()
	{
		Properties props = super.getProperties();
		if (groupName != null)
		{
			props.put("groupName", groupName);//No I18N
		}
		if (groupID != null)
		{
			props.put("groupID", groupID.toString());//No I18N
		}
		if (groupType != null)
		{
			props.put("groupType", groupType);//No I18N
		}
		if (description != null)
		{
			props.put("description", description);//No I18N
		}
		props.put("isEnabled", String.valueOf(isEnabled));//No I18N
		props.put("syncStatus", String.valueOf(syncStatus));//No I18N
		return props;
	}

	/** Takes the group keys out of the given properties, the rest goes to the base object. */
	public void setProperties(Properties props)
	{
		if (props == null)
		{
			return;
		}
		String value;
		if ((value = (String) props.remove("groupName")) != null)//No I18N
		{
			groupName = value;
		}
		if ((value = (String) props.remove("groupID")) != null)//No I18N
		{
			groupID = Long.valueOf(value.trim());
		}
		if ((value = (String) props.remove("groupType")) != null)//No I18N
		{
			groupType = value;
		}
		if ((value = (String) props.remove("description")) != null)//No I18N
		{
			description = value;
		}
		if ((value = (String) props.remove("isEnabled")) != null)//No I18N
		{
			isEnabled = Boolean.parseBoolean(value.trim());
		}
		if ((value = (String) props.remove("syncStatus")) != null)//No I18N
		{
			syncStatus = Integer.parseInt(value.trim());
		}
		super.setProperties(props);
	}
}
