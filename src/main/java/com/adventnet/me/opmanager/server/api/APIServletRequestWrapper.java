package com.adventnet.me.opmanager.server.api;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A request whose parameters can be changed before it is passed on: the parameters start as
 * the request's own; setParameter adds a value (or sets the only one) and removeParameter drops
 * a parameter.
 */
public class APIServletRequestWrapper extends HttpServletRequestWrapper
{
	private final Map<String, String[]> parameters;

	public APIServletRequestWrapper(HttpServletRequest request)
	{
		super(request);
		parameters = new LinkedHashMap<String, String[]>(request.getParameterMap());
	}

	/** Adds the value to the parameter's values (the first value when it had none). */
	public void setParameter(String name, String value)
	{
		String[] old = parameters.get(name);
		if (old == null)
		{
			parameters.put(name, new String[] { value });
		}
		else
		{
			String[] values = new String[old.length + 1];
			System.arraycopy(old, 0, values, 0, old.length);
			values[old.length] = value;
			parameters.put(name, values);
		}
	}

	public void removeParameter(String name)
	{
		parameters.remove(name);
	}

	@Override
	public String getParameter(String name)
	{
		String[] values = parameters.get(name);
		return values == null || values.length == 0 ? null : values[0];
	}

	@Override
	public String[] getParameterValues(String name)
	{
		String[] values = parameters.get(name);
		return values == null ? null : values.clone();
	}

	@Override
	public Map<String, String[]> getParameterMap()
	{
		return Collections.unmodifiableMap(parameters);
	}

	@Override
	public Enumeration<String> getParameterNames()
	{
		return Collections.enumeration(parameters.keySet());
	}
}
