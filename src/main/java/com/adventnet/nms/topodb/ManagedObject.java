package com.adventnet.nms.topodb;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

import com.adventnet.nms.store.DBInterface;
import com.adventnet.util.NVProperties;

/**
 * An object of the topology database: a device, interface, network, group or any other
 * resource, known by its name (its key). Its fields go to and come from Properties under their
 * own names; keys that no field takes are kept as user properties.
 */
public class ManagedObject implements Serializable, Cloneable, DBInterface
{
	private static final long serialVersionUID = 1L;

	/** States: the object is managed, or unmanaged by the user. */
	public static final int MANAGED = 1;
	public static final int UNMANAGED = 2;

	private Long moID = null;
	private String name = null;
	private String displayName = null;
	private String type = null;
	private String classname = "ManagedObject";
	private int status = 5;
	private int state = MANAGED;
	private boolean managed = true;
	private String tester = null;
	private String uClass = null;
	private boolean statusPollEnabled = true;
	/** Minutes between status polls, as discovery sets it (DiscoveryUtil.getPollingInterval, default 5). */
	private int pollInterval = 5;
	private String ownerName = null;
	private String parentKey = null;
	private boolean isContainer = false;
	private long probeID = 1L;
	private long siteID = 1L;
	private Properties userProperties = new Properties();

	public ManagedObject()
	{
	}

	/** The key the object is stored and looked up by: its name. */
	public String getKey()
	{
		return name;
	}

	public Long getMoID()
	{
		return moID;
	}

	public void setMoID(Long moID)
	{
		this.moID = moID;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/** The name shown to the user; the name when none was set. */
	public String getDisplayName()
	{
		return displayName != null ? displayName : name;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getClassname()
	{
		return classname;
	}

	public void setClassname(String classname)
	{
		this.classname = classname;
	}

	/** Severity of the object (see SeverityInfo). */
	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public int getState()
	{
		return state;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	public boolean getManaged()
	{
		return managed;
	}

	/** Managing sets the state to MANAGED, unmanaging to UNMANAGED. */
	public void setManaged(boolean managed)
	{
		this.managed = managed;
		this.state = managed ? MANAGED : UNMANAGED;
	}

	/** How the status is tested: "ping", "snmpping", "usertest", "max", "latest" or null. */
	public String getTester()
	{
		return tester;
	}

	public void setTester(String tester)
	{
		this.tester = tester;
	}

	/** Class of the UserTester when the tester is "usertest". */
	public String getUClass()
	{
		return uClass;
	}

	public void setUClass(String uClass)
	{
		this.uClass = uClass;
	}

	public boolean getStatusPollEnabled()
	{
		return statusPollEnabled;
	}

	public void setStatusPollEnabled(boolean statusPollEnabled)
	{
		this.statusPollEnabled = statusPollEnabled;
	}

	public int getPollInterval()
	{
		return pollInterval;
	}

	public void setPollInterval(int pollInterval)
	{
		this.pollInterval = pollInterval;
	}

	public String getOwnerName()
	{
		return ownerName;
	}

	public void setOwnerName(String ownerName)
	{
		this.ownerName = ownerName;
	}

	/** Key of the container object this one belongs to. */
	public String getParentKey()
	{
		return parentKey;
	}

	public void setParentKey(String parentKey)
	{
		this.parentKey = parentKey;
	}

	public boolean getIsContainer()
	{
		return isContainer;
	}

	public void setIsContainer(boolean isContainer)
	{
		this.isContainer = isContainer;
	}

	public Long getProbeID()
	{
		return Long.valueOf(probeID);
	}

	public void setProbeID(long probeID)
	{
		this.probeID = probeID;
	}

	public Long getSiteID()
	{
		return Long.valueOf(siteID);
	}

	public void setSiteID(long siteID)
	{
		this.siteID = siteID;
	}

	public String getUserProperty(String key)
	{
		return userProperties.getProperty(key);
	}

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

	/** Removes a user property and returns the value it had. */
	public String removeUserProperty(String key)
	{
		return (String) userProperties.remove(key);
	}

	public Properties getProperties()
	{
		NVProperties p = new NVProperties();
		for (Enumeration e = userProperties.propertyNames(); e.hasMoreElements();)
		{
			String k = (String) e.nextElement();
			p.put(k, userProperties.getProperty(k));
		}
		put(p, "moID", moID == null ? null : moID.toString());
		put(p, "name", name);
		put(p, "displayName", displayName);
		put(p, "type", type);
		put(p, "classname", classname);
		p.put("status", String.valueOf(status));
		p.put("state", String.valueOf(state));
		p.put("managed", String.valueOf(managed));
		put(p, "tester", tester);
		put(p, "uClass", uClass);
		p.put("statusPollEnabled", String.valueOf(statusPollEnabled));
		p.put("pollInterval", String.valueOf(pollInterval));
		put(p, "ownerName", ownerName);
		put(p, "parentKey", parentKey);
		p.put("isContainer", String.valueOf(isContainer));
		p.put("probeID", String.valueOf(probeID));
		p.put("siteID", String.valueOf(siteID));
		return p;
	}

	private static void put(Properties p, String key, String value)
	{
		if (value != null)
		{
			p.put(key, value);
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
			if (k.equals("moID"))
			{
				moID = s.trim().length() == 0 || s.equals("null") ? null : Long.valueOf(s.trim());
			}
			else if (k.equals("name"))
			{
				name = s;
			}
			else if (k.equals("displayName"))
			{
				displayName = s;
			}
			else if (k.equals("type"))
			{
				type = s;
			}
			else if (k.equals("classname"))
			{
				classname = s;
			}
			else if (k.equals("status"))
			{
				status = Integer.parseInt(s.trim());
			}
			else if (k.equals("state"))
			{
				state = Integer.parseInt(s.trim());
			}
			else if (k.equals("managed"))
			{
				managed = Boolean.valueOf(s.trim()).booleanValue();
			}
			else if (k.equals("tester"))
			{
				tester = s;
			}
			else if (k.equals("uClass"))
			{
				uClass = s;
			}
			else if (k.equals("statusPollEnabled"))
			{
				statusPollEnabled = Boolean.valueOf(s.trim()).booleanValue();
			}
			else if (k.equals("pollInterval"))
			{
				pollInterval = Integer.parseInt(s.trim());
			}
			else if (k.equals("ownerName"))
			{
				ownerName = s;
			}
			else if (k.equals("parentKey"))
			{
				parentKey = s;
			}
			else if (k.equals("isContainer"))
			{
				isContainer = Boolean.valueOf(s.trim()).booleanValue();
			}
			else if (k.equals("probeID"))
			{
				probeID = Long.parseLong(s.trim());
			}
			else if (k.equals("siteID"))
			{
				siteID = Long.parseLong(s.trim());
			}
			else
			{
				userProperties.setProperty(k, s);
			}
		}
	}

	/** A copy whose user properties are its own. */
	public Object clone()
	{
		try
		{
			ManagedObject copy = (ManagedObject) super.clone();
			copy.userProperties = (Properties) userProperties.clone();
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
	}

	public String toString()
	{
		return name;
	}
}
