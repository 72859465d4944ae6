package com.adventnet.me.opmanager.aiops.ziabot.model;

import java.util.Properties;

/**
 * One field of a form that the chat bot shows: its name and the properties the client draws it
 * with (label, type, mandatory, ...).
 */
public class ZiaFormFields
{
	private final String fieldName;
	private final Properties properties;

	public ZiaFormFields(String fieldName, Properties properties)
	{
		this.fieldName = fieldName;
		this.properties = properties;
	}

	public String getFieldName()
	{
		return fieldName;
	}

	public Properties getProperties()
	{
		return properties;
	}
}
