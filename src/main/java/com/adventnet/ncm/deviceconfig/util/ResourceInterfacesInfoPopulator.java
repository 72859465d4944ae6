package com.adventnet.ncm.deviceconfig.util;

import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.snmp.NCMSnmpDeviceInterface;

/**
 * Reads the interfaces of a device over SNMP (the interface table, with the device's SNMP
 * profile) into NCMResourceInterfaceInfo.
 */
public class ResourceInterfacesInfoPopulator
{
	public static void populate(Long resourceId, String personality, String protocol) throws Exception
	{
		String profile = RESTApiQueryUtil.getInstance().getAssociatedSNMPProfile(resourceId);
		if(profile == null)
		{
			throw new NCMException("The device " + resourceId + " (" + personality + ") has no SNMP profile");
		}
		new NCMSnmpDeviceInterface(MessageBoard.getInstance().getIpAddress(resourceId), profile, resourceId).fetchInterfaceDetails();
	}
}
