/*
 * Keeps one alarm's fields, plus a Properties bag for any other key. getProperties flattens
 * everything into string properties, and setProperties parses such a set back: fields it names are
 * replaced, and other keys join the bag. The bag is the only mutable object the alert holds, so
 * clone and getUserProperties copy it to keep copies independent.
 */
package com.adventnet.nms.alertdb;

import com.adventnet.nms.severity.SeverityInfo;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

/**
 * An alarm: the current state of one entity (a failure source such as "device_Poll"), its
 * severity and the severity before, the message of the last event and who acknowledged it.
 * Properties the alert has no field for (ALARMCODE, EVENTTYPE, ...) are user properties.
 */
public class Alert implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Stays -1 until AlertAPIImpl.storeAlert gives a new alert the next id or copies the id of the
	 * alert it replaces.
	 */
	private int id = -1;
	private String entity = null;
	private String source = null;
	private String category = null;
	private String ownerName = null;
	private String groupName = null;
	private int severity = 5;
	private int previousSeverity = 5;
	private int priority = 0;
	private String message = null;
	private long createTime = 0L;
	private long modTime = 0L;
	private String who = null;
	private String notes = null;
	private long cycleId = -1L;
	/**
	 * Holds only String keys and values, so it is never given a null value.
	 */
	private Properties userProperties = new Properties();

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }

	public String getEntity() { return entity; }
	public void setEntity(String entity) { this.entity = entity; }

	/** Name of the managed object the alert is raised on. */
	public String getSource() { return source; }
	public void setSource(String source) { this.source = source; }

	public String getCategory() { return category; }
	public void setCategory(String category) { this.category = category; }

	public int getSeverity() { return severity; }
	public void setSeverity(int severity) { this.severity = severity; }

	public int getPreviousSeverity() { return previousSeverity; }
	public void setPreviousSeverity(int previousSeverity) { this.previousSeverity = previousSeverity; }

	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }

	public long getCreateTime() { return createTime; }
	public void setCreateTime(long createTime) { this.createTime = createTime; }

	public long getModTime() { return modTime; }
	public void setModTime(long modTime) { this.modTime = modTime; }

	/** The user who acknowledged the alert, null when nobody did. */
	public String getWho() { return who; }
	public void setWho(String who) { this.who = who; }

	public String getNotes() { return notes; }
	public void setNotes(String notes) { this.notes = notes; }

	/** Id of the alarm cycle (from a raise to its clear) the alert is in. */
	public long getCycleId() { return cycleId; }
	public void setCycleId(long cycleId) { this.cycleId = cycleId; }

	public String getUserProperty(String key) { return userProperties.getProperty(key); }

	public void setUserProperty(String key, String value)
	{
		// Properties rejects null values, so a null value removes the key instead.
		if (value == null)
		{
			userProperties.remove(key);
		}
		else
		{
			userProperties.setProperty(key, value);
		}
	}

	/**
	 * Changes made to the returned copy never reach this alert.
	 */
	public Properties getUserProperties() { return (Properties) userProperties.clone(); }

	public Properties getProperties()
	{
		Properties p = new Properties();
		// User properties go in first, so a field written below replaces a user property of the
		// same name, such as one called "severity".
		p.putAll(userProperties);
		p.setProperty("id", String.valueOf(id));
		put(p, "entity", entity);
		put(p, "source", source);
		put(p, "category", category);
		put(p, "ownerName", ownerName);
		put(p, "groupName", groupName);
		p.setProperty("severity", String.valueOf(severity));
		// Added only for output; setProperties has no case for it, so a round trip stores
		// "stringseverity" as a user property.
		put(p, "stringseverity", SeverityInfo.getInstance().getName(severity));
		p.setProperty("previousSeverity", String.valueOf(previousSeverity));
		p.setProperty("priority", String.valueOf(priority));
		put(p, "message", message);
		p.setProperty("createTime", String.valueOf(createTime));
		p.setProperty("modTime", String.valueOf(modTime));
		put(p, "who", who);
		put(p, "notes", notes);
		p.setProperty("cycleId", String.valueOf(cycleId));
		return p;
	}

	/**
	 * Leaves out null fields, since setProperty would throw on a null value; the key is then
	 * simply absent.
	 */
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
		// propertyNames also lists keys that come only from p's defaults, and getProperty reads
		// them too, so defaults are applied as well.
		for (Enumeration e = p.propertyNames(); e.hasMoreElements();)
		{
			String k = (String) e.nextElement();
			String s = p.getProperty(k);
			// getProperty returns null when a key's value is not a String; such entries are
			// skipped.
			if (s == null)
			{
				continue;
			}
			switch (k)
			{
			// Numbers are trimmed first, so " 3 " gives 3. A value that is not a number throws
			// NumberFormatException, and the keys handled before it stay applied.
			case "id": id = Integer.parseInt(s.trim()); break;
			case "entity": entity = s; break;
			case "source": source = s; break;
			case "category": category = s; break;
			case "ownerName": ownerName = s; break;
			case "groupName": groupName = s; break;
			case "severity": severity = Integer.parseInt(s.trim()); break;
			case "previousSeverity": previousSeverity = Integer.parseInt(s.trim()); break;
			case "priority": priority = Integer.parseInt(s.trim()); break;
			case "message": message = s; break;
			case "createTime": createTime = Long.parseLong(s.trim()); break;
			case "modTime": modTime = Long.parseLong(s.trim()); break;
			case "who": who = s; break;
			case "notes": notes = s; break;
			case "cycleId": cycleId = Long.parseLong(s.trim()); break;
			default: userProperties.setProperty(k, s);
			}
		}
	}

	public Object clone()
	{
		try
		{
			// The shallow copy shares only the immutable Strings; the bag is cloned so that each
			// alert has its own.
			Alert copy = (Alert) super.clone();
			copy.userProperties = (Properties) userProperties.clone();
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			// Cannot be reached, because the class implements Cloneable.
			throw new InternalError(e.toString());
		}
	}

	public String toString()
	{
		// Null when no entity has been set.
		return entity;
	}
}
