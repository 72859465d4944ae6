package com.adventnet.me.opmanager.server.hostresource;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The result of one host-resource collection: per category the value of each entity (or process
 * search), the error of failed categories, a host-wide error, and the polling info per category.
 * A value not found reads as -1 (numbers) or null (string).
 */
public class ResultProperties
{
	/** category id -> Properties(entity -> Long, Double or String value) */
	private Properties collectedValues = new Properties();
	private Properties catVsErrorMessage = new Properties();
	private String errorMessage = null;
	private boolean collectedStatus = true;
	private Map pollInfoMap = new HashMap();

	public boolean getCollectedStatus()
	{
		return collectedStatus;
	}

	public void setCollectedStatus(boolean status)
	{
		collectedStatus = status;
	}

	/** The host-wide error, e.g. a failed login. */
	public String getErrorMessage()
	{
		return errorMessage;
	}

	public void setErrorMessage(String errMsg)
	{
		errorMessage = errMsg;
	}

	public String getErrorMessage(String categoryId)
	{
		return catVsErrorMessage.getProperty(categoryId);
	}

	public void setErrorMessage(String categoryId, String errMsg)
	{
		if (errMsg != null)
		{
			catVsErrorMessage.setProperty(categoryId, errMsg);
		}
	}

	public Properties getCollectedValuesProps()
	{
		return collectedValues;
	}

	/** The entity values of the category; empty when nothing was collected for it. */
	public Properties getEntityValues(String categoryId)
	{
		Properties p = (Properties) collectedValues.get(categoryId);
		return p == null ? new Properties() : p;
	}

	public Map getpollInfoMap()
	{
		return pollInfoMap;
	}

	public void setpollInfoMap(Map map)
	{
		pollInfoMap = map;
	}

	private void put(String categoryId, String entity, Object value)
	{
		if (categoryId == null || entity == null || value == null)
		{
			return;
		}
		Properties p = (Properties) collectedValues.get(categoryId);
		if (p == null)
		{
			p = new Properties();
			collectedValues.put(categoryId, p);
		}
		p.put(entity, value);
	}

	private Object get(String categoryId, String entity)
	{
		Properties p = (Properties) collectedValues.get(categoryId);
		return (p == null || entity == null) ? null : p.get(entity);
	}

	public void setCategoryParsingValue(String categoryId, String entity, long value)
	{
		put(categoryId, entity, Long.valueOf(value));
	}

	public long getCategoryParsingValue(String categoryId, String entity)
	{
		return getCategoryParsingValueLong(categoryId, entity);
	}

	public void setCategoryParsingValueDouble(String categoryId, String entity, double value)
	{
		put(categoryId, entity, Double.valueOf(value));
	}

	public void setCategoryParsingValueString(String categoryId, String entity, String value)
	{
		put(categoryId, entity, value);
	}

	/** A decimal value is rounded; a string is parsed. Throws NumberFormatException on a non-number string. */
	public long getCategoryParsingValueLong(String categoryId, String entity)
	{
		Object v = get(categoryId, entity);
		if (v == null)
		{
			return -1;
		}
		if (v instanceof Double)
		{
			return Math.round(((Double) v).doubleValue());
		}
		if (v instanceof Number)
		{
			return ((Number) v).longValue();
		}
		return Math.round(Double.parseDouble(v.toString().trim()));
	}

	public double getCategoryParsingValueDecimal(String categoryId, String entity)
	{
		Object v = get(categoryId, entity);
		if (v == null)
		{
			return -1;
		}
		if (v instanceof Number)
		{
			return ((Number) v).doubleValue();
		}
		return Double.parseDouble(v.toString().trim());
	}

	public String getCategoryParsingValueString(String categoryId, String entity)
	{
		Object v = get(categoryId, entity);
		return v == null ? null : v.toString();
	}
}
