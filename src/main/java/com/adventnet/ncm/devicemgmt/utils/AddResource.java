package com.adventnet.ncm.devicemgmt.utils;

import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.importusers.ImportUsersUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Adds devices to the module's inventory in bulk, each address with the same details (template
 * "DEVICE_BEHAVIOUR", MODEL, SERIES, ...), and audits the addition.
 */
public class AddResource
{
	private static final Logger LOGGER = Logger.getLogger(AddResource.class.getName());

	private static AddResource instance = null;

	private AddResource()
	{
	}

	public static synchronized AddResource getInstance()
	{
		if(instance == null)
		{
			instance = new AddResource();
		}
		return instance;
	}

	/**
	 * Adds the addresses; the result holds "bulkResourceIds" (the ids of the devices added or
	 * already present, in the order of the addresses); failed addresses are logged. The
	 * collection option and the flags name how the devices are polled afterwards and do not change
	 * what is stored.
	 */
	public HashMap<String, Object> addBulkDevices(String[] ipAddresses, Map details, Object collectionOption, boolean isDiscovery, Object profile, String userName, String remoteAddress) throws Exception
	{
		List<Long> ids = new ArrayList<>();
		for(String ip : ipAddresses)
		{
			HashMap device = new HashMap(details);
			device.put("IPADDRESS", ip);
			device.put("UserName", userName);
			Map result = RESTApiQueryUtil.getInstance().addDevice(device);
			if(Boolean.TRUE.equals(result.get("isSuccess")))
			{
				ids.add((Long) result.get("resourceId"));
				if(!Boolean.TRUE.equals(result.get("isDuplicateDevice")))
				{
					ImportUsersUtil.userAudit(userName, userName, ImportUsersUtil.getRemoteHost(remoteAddress), "Add Device", "Device " + ip + " added");
				}
			}
			else
			{
				LOGGER.log(Level.SEVERE, "Device " + ip + " not added: " + result.get("statusMsg"));
			}
		}
		HashMap<String, Object> result = new HashMap<>();
		result.put("bulkResourceIds", ids);
		return result;
	}
}
