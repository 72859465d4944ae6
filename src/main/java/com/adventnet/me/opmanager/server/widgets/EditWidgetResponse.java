package com.adventnet.me.opmanager.server.widgets;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the edit form of a widget is shown with: the page of the form and the values it is filled
 * with, by name.
 */
public class EditWidgetResponse
{
	private String page = null;
	private final Map<String, Object> response = new LinkedHashMap<String, Object>();

	public void setPage(String page)
	{
		this.page = page;
	}

	public void setResponse(String key, Object value)
	{
		response.put(key, value);
	}

	public void removeResponse(String key)
	{
		response.remove(key);
	}

	public Object getResponseValue(String key)
	{
		return response.get(key);
	}
}
