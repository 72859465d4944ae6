package com.adventnet.me.opmanager.server.discovery;

import java.util.Properties;

import com.adventnet.me.opmanager.topodb.OpManagerObject;

/**
 * A device found by a shallow discovery and waiting to be approved (ShallowDiscoveredDevices or
 * DiscoveryUnapprovedDevices): what was learnt of it, and the credentials that worked on it (-1
 * for none). prop carries what the deep discovery adds (deviceMOID, customFields,
 * associateToGroups).
 */
public class DiscoveredDeviceObject extends OpManagerObject
{
	public String name;

	public String ipAddress;

	public String displayName;

	public String deviceType = "Unknown";//No I18N

	public String category = "Unknown";//No I18N

	public String sysDesc;

	public String sysName;

	public String sysOID;

	public String snmpVersion;

	public long snmpCredentialID = -1;

	public long wmiCredentialID = -1;

	public long cliCredentialID = -1;

	public boolean isSnmp;

	public boolean deviceReachable = true;

	public Properties prop = new Properties();

	public DiscoveredDeviceObject(String name, String ipAddress, String displayName, String deviceType, String category)
	{
		this.name = name;
		this.ipAddress = ipAddress;
		this.displayName = displayName == null ? name : displayName;
		if (deviceType != null)
		{
			this.deviceType = deviceType;
		}
		if (category != null)
		{
			this.category = category;
		}
		setName(name);
		setIpAddress(ipAddress);
		setDisplayName(this.displayName);
		setType(this.deviceType);
		setCategory(this.category);
	}
}
