package com.adventnet.nms.poll;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * One poll: what is collected (oid, name, protocol, instance) from which agent, how often, the
 * thresholds checked on it and the state of its last collections. Its key is
 * name + TAB + agent + TAB + oid.
 */
public class PolledData implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	private long id = -1L;
	private String name = null;
	private String agent = null;
	private String oid = null;
	private String dnsName = null;
	private String policyName = null;
	private String protocol = "SNMP";
	private String parentObj = null;
	private String ownerName = null;
	private String groupName = null;
	private String reportingServer = null;
	private String instance = "";
	private String suffix = "";
	private String community = "public";
	private String snmpVersion = "v1";
	private String userName = null;
	private String contextName = null;
	private String threadProcessID = null;
	private int port = 161;
	private int period = 300;
	private int numericType = 1;
	private int failureCount = 0;
	private int failureThreshold = 1;
	private int savePollCount = 1;
	private int previousSeverity = 5;
	private boolean active = true;
	private boolean isMultiplePolledData = false;
	private boolean threshold = false;
	private boolean saveOnThreshold = false;
	private boolean statsEnabled = true;
	private boolean testDataInSync = false;
	private long timeVal = 0L;
	private long scheduleTime = 0L;
	private long lastTimeValue = 0L;
	private Vector thresholdNames = new Vector();
	private Properties userProperties = new Properties();

	/** Listener of a real-time poll, told of each value collected; null for a scheduled poll. */
	public transient Object rt_listener = null;

	public String getKey()
	{
		return name + "\t" + agent + "\t" + oid;
	}

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	/** Name of the managed object polled. */
	public String getAgent() { return agent; }
	public void setAgent(String agent) { this.agent = agent; }

	public String getOid() { return oid; }
	public void setOid(String oid) { this.oid = oid; }

	/** Host name or address the agent is reached at. */
	public String getDnsName() { return dnsName != null ? dnsName : agent; }
	public void setDnsName(String dnsName) { this.dnsName = dnsName; }

	public String getPolicyName() { return policyName; }
	public void setPolicyName(String policyName) { this.policyName = policyName; }

	/** SNMP, URL, CLI, WMI, SCRIPT, INTF, ... */
	public String getProtocol() { return protocol; }
	public void setProtocol(String protocol) { this.protocol = protocol; }

	/** Name of the object the collected values belong to. */
	public String getParentObj() { return parentObj != null ? parentObj : agent; }
	public void setParentObj(String parentObj) { this.parentObj = parentObj; }

	public String getOwnerName() { return ownerName; }
	public void setOwnerName(String ownerName) { this.ownerName = ownerName; }

	public String getGroupName() { return groupName; }
	public void setGroupName(String groupName) { this.groupName = groupName; }

	/** Name of the object that answers for the agent (a controller for its access points). */
	public String getReportingServer() { return reportingServer; }
	public void setReportingServer(String reportingServer) { this.reportingServer = reportingServer; }

	public String getInstance() { return instance; }

	/** Appended to the oid for the instance polled. */
	public String getSuffix() { return suffix; }

	public String getCommunity() { return community; }

	/** v1, v2 or v3. */
	public String getSnmpVersion() { return snmpVersion; }

	public String getUserName() { return userName; }

	public String getContextName() { return contextName; }

	/** Id of the collector thread that polled last. */
	public String getThreadProcessID() { return threadProcessID; }
	public void setThreadProcessID(String threadProcessID) { this.threadProcessID = threadProcessID; }

	public int getPort() { return port; }

	/** Seconds between two polls. */
	public int getPeriod() { return period; }
	public void setPeriod(int period) { this.period = period; }

	/** 1 for a numeric value kept as is, 2 for a counter, 0 for a string value. */
	public int getNumericType() { return numericType; }
	public void setNumericType(int numericType) { this.numericType = numericType; }

	/** Consecutive polls that failed or crossed the threshold. */
	public int getFailureCount() { return failureCount; }
	public void setFailureCount(int failureCount) { this.failureCount = failureCount; }

	/** Consecutive failures before an event is raised. */
	public int getFailureThreshold() { return failureThreshold; }
	public void setFailureThreshold(int failureThreshold) { this.failureThreshold = failureThreshold; }

	/** Polls between two stored values; -1 stores every one. */
	public void setSavePollCount(int savePollCount) { this.savePollCount = savePollCount; }

	/** Severity the thresholds found at the last check. */
	public int getPreviousSeverity() { return previousSeverity; }
	void setPreviousSeverity(int previousSeverity) { this.previousSeverity = previousSeverity; }

	public boolean getActive() { return active; }
	public void setActive(boolean active) { this.active = active; }

	public boolean getIsMultiplePolledData() { return isMultiplePolledData; }
	public void setIsMultiplePolledData(boolean isMultiplePolledData) { this.isMultiplePolledData = isMultiplePolledData; }

	/** Whether thresholds are checked on the values. */
	public void setThreshold(boolean threshold) { this.threshold = threshold; }
	boolean getThreshold() { return threshold; }

	/** Whether values are stored only when a threshold is crossed. */
	public boolean getSaveOnThreshold() { return saveOnThreshold; }

	public boolean isStatsEnabled() { return statsEnabled; }
	public void enableStats(boolean statsEnabled) { this.statsEnabled = statsEnabled; }

	/** Whether the poll is a test one, whose data is kept in step with the device at once. */
	public boolean testDataInSync() { return testDataInSync; }
	public void setTestDataInSync(boolean testDataInSync) { this.testDataInSync = testDataInSync; }

	/** Time of the next poll (ms). */
	public long getTimeVal() { return timeVal; }
	public void setTimeVal(long timeVal) { this.timeVal = timeVal; }

	/** Time the poll was handed to a collector (ms). */
	public long getScheduleTime() { return scheduleTime; }
	public void setScheduleTime(long scheduleTime) { this.scheduleTime = scheduleTime; }

	/** Time of the last value collected (ms). */
	public long getLastTimeValue() { return lastTimeValue; }
	void setLastTimeValue(long lastTimeValue) { this.lastTimeValue = lastTimeValue; }

	public Vector getThresholdNames() { return thresholdNames; }

	public void setUserProperty(String key, String value)
	{
		if (value == null)
		{
			userProperties.remove(key);
		}
		else
		{
			userProperties.setProperty(key, value);
		}
	}

	public Properties getProperties()
	{
		Properties p = new Properties();
		p.putAll(userProperties);
		p.setProperty("id", String.valueOf(id));
		put(p, "name", name);
		put(p, "agent", agent);
		put(p, "oid", oid);
		put(p, "dnsName", dnsName);
		put(p, "policyName", policyName);
		put(p, "protocol", protocol);
		put(p, "parentObj", parentObj);
		put(p, "ownerName", ownerName);
		put(p, "groupName", groupName);
		put(p, "reportingServer", reportingServer);
		put(p, "instance", instance);
		put(p, "suffix", suffix);
		put(p, "community", community);
		put(p, "snmpVersion", snmpVersion);
		put(p, "userName", userName);
		put(p, "contextName", contextName);
		put(p, "threadProcessID", threadProcessID);
		p.setProperty("port", String.valueOf(port));
		p.setProperty("period", String.valueOf(period));
		p.setProperty("numericType", String.valueOf(numericType));
		p.setProperty("failureCount", String.valueOf(failureCount));
		p.setProperty("failureThreshold", String.valueOf(failureThreshold));
		p.setProperty("savePollCount", String.valueOf(savePollCount));
		p.setProperty("previousSeverity", String.valueOf(previousSeverity));
		p.setProperty("active", String.valueOf(active));
		p.setProperty("isMultiplePolledData", String.valueOf(isMultiplePolledData));
		p.setProperty("threshold", String.valueOf(threshold));
		p.setProperty("saveOnThreshold", String.valueOf(saveOnThreshold));
		p.setProperty("statsEnabled", String.valueOf(statsEnabled));
		p.setProperty("timeVal", String.valueOf(timeVal));
		p.setProperty("lastTimeValue", String.valueOf(lastTimeValue));
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < thresholdNames.size(); i++)
		{
			names.append(i > 0 ? "," : "").append(thresholdNames.elementAt(i));
		}
		p.setProperty("thresholdNames", names.toString());
		return p;
	}

	private static void put(Properties p, String key, String value)
	{
		if (value != null)
		{
			p.setProperty(key, value);
		}
	}

	/** Keys that are present replace the field; the keys no field takes become user properties. */
	public void setProperties(Properties p)
	{
		if (p == null)
		{
			return;
		}
		for (Enumeration e = p.propertyNames(); e.hasMoreElements();)
		{
			String k = (String) e.nextElement();
			String s = p.getProperty(k);
			if (s == null)
			{
				continue;
			}
			switch (k)
			{
			case "id": id = Long.parseLong(s.trim()); break;
			case "name": name = s; break;
			case "agent": agent = s; break;
			case "oid": oid = s; break;
			case "dnsName": dnsName = s; break;
			case "policyName": policyName = s; break;
			case "protocol": protocol = s; break;
			case "parentObj": parentObj = s; break;
			case "ownerName": ownerName = s; break;
			case "groupName": groupName = s; break;
			case "reportingServer": reportingServer = s; break;
			case "instance": instance = s; break;
			case "suffix": suffix = s; break;
			case "community": community = s; break;
			case "snmpVersion": snmpVersion = s; break;
			case "userName": userName = s; break;
			case "contextName": contextName = s; break;
			case "threadProcessID": threadProcessID = s; break;
			case "port": port = Integer.parseInt(s.trim()); break;
			case "period": period = Integer.parseInt(s.trim()); break;
			case "numericType": numericType = Integer.parseInt(s.trim()); break;
			case "failureCount": failureCount = Integer.parseInt(s.trim()); break;
			case "failureThreshold": failureThreshold = Integer.parseInt(s.trim()); break;
			case "savePollCount": savePollCount = Integer.parseInt(s.trim()); break;
			case "previousSeverity": previousSeverity = Integer.parseInt(s.trim()); break;
			case "active": active = Boolean.parseBoolean(s.trim()); break;
			case "isMultiplePolledData": isMultiplePolledData = Boolean.parseBoolean(s.trim()); break;
			case "threshold": threshold = Boolean.parseBoolean(s.trim()); break;
			case "saveOnThreshold": saveOnThreshold = Boolean.parseBoolean(s.trim()); break;
			case "statsEnabled": statsEnabled = Boolean.parseBoolean(s.trim()); break;
			case "timeVal": timeVal = Long.parseLong(s.trim()); break;
			case "lastTimeValue": lastTimeValue = Long.parseLong(s.trim()); break;
			case "thresholdNames":
				thresholdNames = new Vector();
				for (String n : s.split(","))
				{
					if (n.trim().length() > 0)
					{
						thresholdNames.addElement(n.trim());
					}
				}
				break;
			default: userProperties.setProperty(k, s);
			}
		}
	}

	public Object clone()
	{
		try
		{
			PolledData copy = (PolledData) super.clone();
			copy.thresholdNames = (Vector) thresholdNames.clone();
			copy.userProperties = (Properties) userProperties.clone();
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
	}
}
