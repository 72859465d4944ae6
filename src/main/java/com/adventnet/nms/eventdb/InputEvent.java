package com.adventnet.nms.eventdb;

import java.io.Serializable;
import java.util.Properties;

import com.adventnet.nms.severity.SeverityInfo;

/**
 * An event as the modules hand it to the event API: the same fields as an Event, the severity
 * given by value or by name, and the node it concerns.
 */
public class InputEvent implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final Event event = new Event();
	private String node = null;

	public InputEvent()
	{
	}

	/** An event of the category, with that text and severity (by name), for the entity of source on node. */
	public InputEvent(String category, String text, String severity, String entity, String source, String node)
	{
		event.setCategory(category);
		event.setText(text);
		int sev = SeverityInfo.getInstance().getValue(severity);
		event.setSeverity(sev == -1 ? SeverityInfo.getInstance().getUnknown() : sev);
		event.setEntity(entity);
		event.setSource(source);
		event.setTime(System.currentTimeMillis());
		this.node = node;
	}

	public void setEntity(String entity) { event.setEntity(entity); }
	public void setSource(String source) { event.setSource(source); }
	public void setText(String text) { event.setText(text); }
	public void setTime(long time) { event.setTime(time); }

	public void setSeverity(Integer severity)
	{
		event.setSeverity(severity == null ? SeverityInfo.getInstance().getUnknown() : severity.intValue());
	}

	public Properties getProperties()
	{
		Properties p = event.getProperties();
		if (node != null)
		{
			p.setProperty("node", node);
		}
		return p;
	}

	public void setProperties(Properties p)
	{
		if (p == null)
		{
			return;
		}
		Properties copy = (Properties) p.clone();
		String n = (String) copy.remove("node");
		if (n != null)
		{
			node = n;
		}
		event.setProperties(copy);
	}

	/** The event to process. */
	Event toEvent()
	{
		Event e = new Event();
		e.setProperties(event.getProperties());
		if (e.getTime() == 0L)
		{
			e.setTime(System.currentTimeMillis());
		}
		return e;
	}

	public String toString()
	{
		return event.toString();
	}
}
