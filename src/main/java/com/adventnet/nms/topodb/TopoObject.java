package com.adventnet.nms.topodb;

import java.rmi.RemoteException;
import java.util.Properties;

import com.adventnet.nms.netwatch.UserTester;
import com.adventnet.nms.util.Ping;

/**
 * A managed object with an address on the network: a device, an interface or a network, with
 * the SNMP settings used to reach it.
 */
public class TopoObject extends ManagedObject
{
	private static final long serialVersionUID = 1L;

	private String ipAddress = null;
	private String netmask = null;
	private String domainName = null;
	private String community = "public";
	private String version = "v1";
	private String userName = null;
	private String contextName = null;
	private String sysOID = null;
	private boolean isSNMP = false;
	private boolean isRouter = false;
	private boolean isNetwork = false;

	/** The tester of a "usertest" object, once created. */
	protected transient UserTester uTest = null;

	public TopoObject()
	{
		setClassname("TopoObject");
	}

	public String getIpAddress()
	{
		return ipAddress;
	}

	public void setIpAddress(String ipAddress)
	{
		this.ipAddress = ipAddress;
	}

	public String getNetmask()
	{
		return netmask;
	}

	public void setNetmask(String netmask)
	{
		this.netmask = netmask;
	}

	public String getDomainName()
	{
		return domainName;
	}

	public void setDomainName(String domainName)
	{
		this.domainName = domainName;
	}

	public String getCommunity()
	{
		return community;
	}

	public void setCommunity(String community)
	{
		this.community = community;
	}

	/** SNMP version: v1, v2 or v3. */
	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	/** SNMP v3 user name. */
	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	/** SNMP v3 context name. */
	public String getContextName()
	{
		return contextName;
	}

	public void setContextName(String contextName)
	{
		this.contextName = contextName;
	}

	public String getSysOID()
	{
		return sysOID;
	}

	public void setSysOID(String sysOID)
	{
		this.sysOID = sysOID;
	}

	public boolean getIsSNMP()
	{
		return isSNMP;
	}

	public void setIsSNMP(boolean isSNMP)
	{
		this.isSNMP = isSNMP;
	}

	public boolean getIsRouter()
	{
		return isRouter;
	}

	public void setIsRouter(boolean isRouter)
	{
		this.isRouter = isRouter;
	}

	public boolean getIsNetwork()
	{
		return isNetwork;
	}

	public void setIsNetwork(boolean isNetwork)
	{
		this.isNetwork = isNetwork;
	}

	/**
	 * The status the object's tester finds: clear when a "ping" tester reaches the address,
	 * critical when it doesn't; the current status for the other testers.
	 */
	protected int checkStatus() throws RemoteException
	{
		if ("ping".equals(getTester()) && ipAddress != null)
		{
			return Ping.ping(ipAddress) ? 5 : 1;
		}
		return getStatus();
	}

	public Properties getProperties()
	{
		Properties p = super.getProperties();
		put(p, "ipAddress", ipAddress);
		put(p, "netmask", netmask);
		put(p, "domainName", domainName);
		put(p, "community", community);
		put(p, "version", version);
		put(p, "userName", userName);
		put(p, "contextName", contextName);
		put(p, "sysOID", sysOID);
		p.put("isSNMP", String.valueOf(isSNMP));
		p.put("isRouter", String.valueOf(isRouter));
		p.put("isNetwork", String.valueOf(isNetwork));
		return p;
	}

	private static void put(Properties p, String key, String value)
	{
		if (value != null)
		{
			p.put(key, value);
		}
	}

	/** Keys that are present replace the field; they are taken out before the rest go up. */
	public void setProperties(Properties p)
	{
		if (p == null)
		{
			return;
		}
		String s;
		if ((s = (String) p.remove("ipAddress")) != null) ipAddress = s;
		if ((s = (String) p.remove("netmask")) != null) netmask = s;
		if ((s = (String) p.remove("domainName")) != null) domainName = s;
		if ((s = (String) p.remove("community")) != null) community = s;
		if ((s = (String) p.remove("version")) != null) version = s;
		if ((s = (String) p.remove("userName")) != null) userName = s;
		if ((s = (String) p.remove("contextName")) != null) contextName = s;
		if ((s = (String) p.remove("sysOID")) != null) sysOID = s;
		if ((s = (String) p.remove("isSNMP")) != null) isSNMP = Boolean.valueOf(s.trim()).booleanValue();
		if ((s = (String) p.remove("isRouter")) != null) isRouter = Boolean.valueOf(s.trim()).booleanValue();
		if ((s = (String) p.remove("isNetwork")) != null) isNetwork = Boolean.valueOf(s.trim()).booleanValue();
		super.setProperties(p);
	}
}
