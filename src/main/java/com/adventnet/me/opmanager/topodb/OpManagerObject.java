package com.adventnet.me.opmanager.topodb;

import com.adventnet.nms.netwatch.UserTester;
import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.topodb.SnmpNode;

import java.util.Properties;

/**
 * Device object of the topology: the SNMP node with the columns of the OpManagerObject table
 * (category, vendor, serial number, hardware sizes, debounce count) and the device settings
 * that discovery and the status poll read.
 * Fields go to and come from the Properties under their own names, like the other topology objects.
 */
public class OpManagerObject extends SnmpNode
{
	private String category;
	private long vendorID = -1L;
	private String serialNumber;
	private int ramSize;
	private int hardDiskSize;
	private String macAddress;
	private int debounceCount;
	private String virtualType = "";
	private String dnsName;
	private int portNumber;
	private String pollUsingIPAddress = "false";
	private String encoding;
	private boolean isIpv6;
	private String agentType;
	private String dependent;
	private boolean upDependency;
	private int exchangeVersion;
	private String os;
	private String serviceMONames;

	public String getCategory() { return category; }
	public void setCategory(String category) { this.category = category; }

	public long getVendorID() { return vendorID; }
	public void setVendorID(long vendorID) { this.vendorID = vendorID; }

	public String getSerialNumber() { return serialNumber; }
	public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }

	public int getRamSize() { return ramSize; }
	public void setRamSize(int ramSize) { this.ramSize = ramSize; }

	public int getHardDiskSize() { return hardDiskSize; }
	public void setHardDiskSize(int hardDiskSize) { this.hardDiskSize = hardDiskSize; }

	public String getMacAddress() { return macAddress; }
	public void setMacAddress(String macAddress) { this.macAddress = macAddress; }

	public int getDebounceCount() { return debounceCount; }
	public void setDebounceCount(int debounceCount) { this.debounceCount = debounceCount; }

	public String getVirtualType() { return virtualType; }
	public void setVirtualType(String virtualType) { this.virtualType = virtualType == null ? "" : virtualType; }

	public String getDnsName() { return dnsName; }
	public void setDnsName(String dnsName) { this.dnsName = dnsName; }

	/** Port checked instead of ping for the availability; 0 means ping. */
	public int getPortNumber() { return portNumber; }

	/** "true" when the device is polled by its IP address rather than by its DNS name. */
	public String getPollUsingIPAddress() { return pollUsingIPAddress; }
	public void setPollUsingIPAddress(String pollUsingIPAddress) { this.pollUsingIPAddress = pollUsingIPAddress; }

	public String getEncoding() { return encoding; }
	public void setEncoding(String encoding) { this.encoding = encoding; }

	public boolean getIsIpv6() { return isIpv6; }
	public void setIsIpv6(boolean isIpv6) { this.isIpv6 = isIpv6; }

	public String getAgentType() { return agentType; }
	public void setAgentType(String agentType) { this.agentType = agentType; }

	/** Name of the parent device this one depends on for its availability. */
	public String getDependent() { return dependent; }
	public void setDependent(String dependent) { this.dependent = dependent; }

	public void setUpDependency(boolean upDependency) { this.upDependency = upDependency; }

	public void setExchangeVersion(int exchangeVersion) { this.exchangeVersion = exchangeVersion; }

	public void setOS(String os) { this.os = os; }

	public String getServiceMONames() { return serviceMONames; }

	public Properties getProperties()
	{
		Properties p = super.getProperties();
		put(p, "category", category);
		p.put("vendorID", String.valueOf(vendorID));
		put(p, "serialNumber", serialNumber);
		p.put("ramSize", String.valueOf(ramSize));
		p.put("hardDiskSize", String.valueOf(hardDiskSize));
		put(p, "macAddress", macAddress);
		p.put("debounceCount", String.valueOf(debounceCount));
		put(p, "virtualType", virtualType);
		put(p, "dnsName", dnsName);
		p.put("portNumber", String.valueOf(portNumber));
		put(p, "pollUsingIPAddress", pollUsingIPAddress);
		put(p, "encoding", encoding);
		p.put("isIpv6", String.valueOf(isIpv6));
		put(p, "agentType", agentType);
		put(p, "dependent", dependent);
		p.put("upDependency", String.valueOf(upDependency));
		p.put("exchangeVersion", String.valueOf(exchangeVersion));
		put(p, "OS", os);
		put(p, "serviceMONames", serviceMONames);
		return p;
	}

	private static void put(Properties p, String key, String value)
	{
		if (value != null)
		{
			p.put(key, value);
		}
	}

	/* Keys that are present replace the field and are taken out before the rest goes to SnmpNode; keys that are absent keep the current value. */
	public void setProperties(Properties p)
	{
		if (p == null)
		{
			return;
		}
		String s;
		if ((s = (String) p.remove("category")) != null) category = s;
		if ((s = (String) p.remove("vendorID")) != null) vendorID = Long.parseLong(s.trim());
		if ((s = (String) p.remove("serialNumber")) != null) serialNumber = s;
		if ((s = (String) p.remove("ramSize")) != null) ramSize = Integer.parseInt(s.trim());
		if ((s = (String) p.remove("hardDiskSize")) != null) hardDiskSize = Integer.parseInt(s.trim());
		if ((s = (String) p.remove("macAddress")) != null) macAddress = s;
		if ((s = (String) p.remove("debounceCount")) != null) debounceCount = Integer.parseInt(s.trim());
		if ((s = (String) p.remove("virtualType")) != null) virtualType = s;
		if ((s = (String) p.remove("dnsName")) != null) dnsName = s;
		if ((s = (String) p.remove("portNumber")) != null) portNumber = Integer.parseInt(s.trim());
		if ((s = (String) p.remove("pollUsingIPAddress")) != null) pollUsingIPAddress = s;
		if ((s = (String) p.remove("encoding")) != null) encoding = s;
		if ((s = (String) p.remove("isIpv6")) != null) isIpv6 = Boolean.parseBoolean(s);
		if ((s = (String) p.remove("agentType")) != null) agentType = s;
		if ((s = (String) p.remove("dependent")) != null) dependent = s;
		if ((s = (String) p.remove("upDependency")) != null) upDependency = Boolean.parseBoolean(s);
		if ((s = (String) p.remove("exchangeVersion")) != null) exchangeVersion = Integer.parseInt(s.trim());
		if ((s = (String) p.remove("OS")) != null) os = s;
		if ((s = (String) p.remove("serviceMONames")) != null) serviceMONames = s;
		super.setProperties(p);
	}

	/**
	 * Polls the device's status now through its status tester: the UserTester class the device
	 * names (uClass; the status poller of the devices when it names none), shared with the
	 * topology's status polls.
	 */
	public void pollStatus()
	{
		String testerClass = getUClass() != null ? getUClass() : "com.adventnet.me.opmanager.statuspoll.OpManagerStatusPoller";//No I18N
		UserTester tester;
		synchronized (DBServer.userTesters)
		{
			tester = (UserTester) DBServer.userTesters.get(testerClass);
			if (tester == null)
			{
				try
				{
					tester = (UserTester) Class.forName(testerClass).getDeclaredConstructor().newInstance();
				}
				catch (ReflectiveOperationException e)
				{
					throw new IllegalStateException("No status tester " + testerClass, e);//No I18N
				}
				DBServer.userTesters.put(testerClass, tester);
			}
		}
		tester.test(this, DBServer.topodb);
	}
}
