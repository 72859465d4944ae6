package com.adventnet.me.opmanager.wireless.topoobject;

import com.adventnet.nms.topodb.ManagedObject;

import java.util.Properties;

/**
 * A WAN uplink of a security appliance as an object of the topology: its addresses (own,
 * public, gateway), its state as the cloud reports it, and the appliance it belongs to.
 */
public class MerakiUplink extends ManagedObject
{
	private String ipAddress;
	private String publicIP;
	private String gatewayIP;
	private String uplinkState;
	private String parentMOName;
	private String parentSerialNumber;

	public void setIPAddress(String ipAddress) { this.ipAddress = ipAddress; }
	public void setPublicIP(String publicIP) { this.publicIP = publicIP; }
	public void setGatewayIP(String gatewayIP) { this.gatewayIP = gatewayIP; }
	public void setUplinkState(String uplinkState) { this.uplinkState = uplinkState; }
	public void setParentMOName(String parentMOName) { this.parentMOName = parentMOName; }
	public void setParentSerialNumber(String parentSerialNumber) { this.parentSerialNumber = parentSerialNumber; }

	private static void put(Properties p, String key, String value)
	{
		if (value != null)
		{
			p.put(key, value);
		}
	}

	public Properties getProperties()
	{
		Properties p = super.getProperties();
		put(p, "ipAddress", ipAddress);//No I18N
		put(p, "publicIP", publicIP);//No I18N
		put(p, "gatewayIP", gatewayIP);//No I18N
		put(p, "uplinkState", uplinkState);//No I18N
		put(p, "parentMOName", parentMOName);//No I18N
		put(p, "parentSerialNumber", parentSerialNumber);//No I18N
		return p;
	}

	public void setProperties(Properties p)
	{
		if (p == null)
		{
			return;
		}
		String s;
		if ((s = (String) p.remove("ipAddress")) != null) ipAddress = s;//No I18N
		if ((s = (String) p.remove("publicIP")) != null) publicIP = s;//No I18N
		if ((s = (String) p.remove("gatewayIP")) != null) gatewayIP = s;//No I18N
		if ((s = (String) p.remove("uplinkState")) != null) uplinkState = s;//No I18N
		if ((s = (String) p.remove("parentMOName")) != null) parentMOName = s;//No I18N
		if ((s = (String) p.remove("parentSerialNumber")) != null) parentSerialNumber = s;//No I18N
		super.setProperties(p);
	}
}
