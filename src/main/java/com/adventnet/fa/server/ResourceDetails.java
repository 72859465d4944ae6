package com.adventnet.fa.server;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The firewall devices of a device group: the groups are the configuration management's device
 * groups (NCMDeviceGroup), whose devices are the ones the group's query selects for its owner.
 */
public class ResourceDetails
{
	private static final Logger LOGGER = Logger.getLogger(ResourceDetails.class.getName());

	/** The resource ids of the devices of a group, comma-separated; "" for an unknown or empty group. */
	public static String getGroupDevices(Long groupID)
	{
		try
		{
			DataObject dobj = DataAccess.get("NCMDeviceGroup", new Criteria(new Column("NCMDeviceGroup", "DEVICE_GROUP_ID"), groupID, QueryConstants.EQUAL));
			if (dobj.isEmpty())
			{
				return "";
			}
			Long loginID = (Long) dobj.getFirstValue("NCMDeviceGroup", "LOGIN_ID");
			StringBuilder sb = new StringBuilder();
			for (long id : ComplianceUtil.getInstance().getResourcesForDeviceGroup(groupID, loginID))
			{
				if (sb.length() > 0)
				{
					sb.append(',');
				}
				sb.append(id);
			}
			return sb.toString();
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "could not read the devices of group " + groupID, e);
			return "";
		}
	}

	public static String getDeviceGroupName(Long groupID)
	{
		return NCMClientUtil.getInstance().getDeviceGroupName(groupID);
	}
}
