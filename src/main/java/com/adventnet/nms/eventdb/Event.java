package com.adventnet.nms.eventdb;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

import com.adventnet.snmp.snmp2.SnmpPDU;

/**
 * Something that happened to a managed object: a trap, a threshold crossed, a poll failed, a
 * clear. Its entity names the alert it raises, changes or clears. Properties the event has no
 * field for (ALARMCODE, EVENTTYPE, GT, ST, trapOid, ...) are user properties.
 */
public class Event implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	private String entity = null;
	private String source = null;
	private String category = null;
	private int severity = 5;
	private String text = null;
	private long time = 0L;
	private Properties userProperties = new Properties();
	private transient SnmpPDU snmpPDU = null;

	public String getEntity() { return entity; }
	public void setEntity(String entity) { this.entity = entity; }

	/** Name of the managed object the event is about. */
	public String getSource() { return source; }
	public void setSource(String source) { this.source = source; }

	public String getCategory() { return category; }
	public void setCategory(String category) { this.category = category; }

	public int getSeverity() { return severity; }
	public void setSeverity(int severity) { this.severity = severity; }

	public String getText() { return text; }
	public void setText(String text) { this.text = text; }

	public long getTime() { return time; }
	public void setTime(long time) { this.time = time; }

	/** The trap the event was made of, kept when the traps are to travel with their events. */
	public SnmpPDU getSnmpPDU() { return snmpPDU; }
	public void setSnmpPDU(SnmpPDU snmpPDU) { this.snmpPDU = snmpPDU; }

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

	public Properties getUserProperties() { return (Properties) userProperties.clone(); }

	public Properties getProperties()
	{
		Properties p = new Properties();
		p.putAll(userProperties);
		put(p, "entity", entity);
		put(p, "source", source);
		put(p, "category", category);
		p.setProperty("severity", String.valueOf(severity));
		put(p, "text", text);
		p.setProperty("time", String.valueOf(time));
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
			case "entity": entity = s; break;
			case "source": source = s; break;
			case "category": category = s; break;
			case "severity": severity = Integer.parseInt(s.trim()); break;
			case "text": text = s; break;
			case "time": time = Long.parseLong(s.trim()); break;
			default: userProperties.setProperty(k, s);
			}
		}
	}

	public String toString()
	{
		return "Event[" + entity + ", " + source + ", " + severity + ", " + text + "]";
	}
}
