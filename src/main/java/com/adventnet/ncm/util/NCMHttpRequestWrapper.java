/*
 * Gives server-side code a request object built from a path, a parameter map and an attribute map.
 * The overridden methods answer from copies of those maps or from fixed values. Every other
 * HttpServletRequest method falls through to the proxy request and throws
 * UnsupportedOperationException.
 */
package com.adventnet.ncm.util;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A request made inside the server (a scheduled report has no browser request): the path, the
 * parameters and the attributes it is given; anything else a real request carries is refused.
 */
public class NCMHttpRequestWrapper extends HttpServletRequestWrapper
{
	private final String path;
	/**
	 * Linked, so getParameterNames lists names in the order the given map iterated them.
	 */
	private final Map<String, String[]> parameters = new LinkedHashMap<>();
	private final Map<String, Object> attributes = new HashMap<>();

	public NCMHttpRequestWrapper(String path, Map parameterMap, Map attributeMap)
	{
		super(noRequest());
		this.path = path;
		if(parameterMap != null)
		{
			for(Object key : parameterMap.keySet())
			{
				Object value = parameterMap.get(key);
				// Each value becomes a String array: arrays are kept as given and anything else is
				// wrapped, so Integer 5 becomes {"5"} and null becomes {null}.
				parameters.put(String.valueOf(key), value instanceof String[] ? (String[]) value : new String[]{value == null ? null : String.valueOf(value)});
			}
		}
		if(attributeMap != null)
		{
			for(Object key : attributeMap.keySet())
			{
				attributes.put(String.valueOf(key), attributeMap.get(key));
			}
		}
	}

	private static HttpServletRequest noRequest()
	{
		// The handler throws for every method, so a call that none of the overrides below covers
		// fails loudly instead of returning a default.
		return (HttpServletRequest) Proxy.newProxyInstance(NCMHttpRequestWrapper.class.getClassLoader(), new Class[]{HttpServletRequest.class}, (proxy, method, args) -> {
			throw new UnsupportedOperationException(method.getName() + " is not available in a server-side request");
		});
	}

	@Override
	public String getParameter(String name)
	{
		String[] values = parameters.get(name);
		// An unknown name or an empty array gives null; otherwise the first value.
		return values == null || values.length == 0 ? null : values[0];
	}

	@Override
	public String[] getParameterValues(String name)
	{
		return parameters.get(name);
	}

	@Override
	public Map<String, String[]> getParameterMap()
	{
		// A read-only view: callers cannot change the parameters through it.
		return Collections.unmodifiableMap(parameters);
	}

	@Override
	public Enumeration<String> getParameterNames()
	{
		return Collections.enumeration(parameters.keySet());
	}

	@Override
	public Object getAttribute(String name)
	{
		return attributes.get(name);
	}

	@Override
	public Enumeration<String> getAttributeNames()
	{
		return Collections.enumeration(attributes.keySet());
	}

	@Override
	public void setAttribute(String name, Object value)
	{
		// A null value removes the attribute, as the servlet API specifies for setAttribute.
		if(value == null)
		{
			attributes.remove(name);
		}
		else
		{
			attributes.put(name, value);
		}
	}

	@Override
	public void removeAttribute(String name)
	{
		attributes.remove(name);
	}

	@Override
	public String getRequestURI()
	{
		return path;
	}

	@Override
	public String getServletPath()
	{
		return path;
	}

	@Override
	public String getContextPath()
	{
		// Empty, as for an application deployed at the root context.
		return "";
	}

	@Override
	public String getPathInfo()
	{
		return null;
	}

	@Override
	public String getQueryString()
	{
		return null;
	}

	@Override
	public String getHeader(String name)
	{
		return null;
	}

	@Override
	public Enumeration<String> getHeaders(String name)
	{
		return Collections.emptyEnumeration();
	}

	@Override
	public javax.servlet.http.HttpSession getSession(boolean create)
	{
		// There is never a session and create is ignored, so callers receive null either way.
		return null;
	}

	@Override
	public javax.servlet.http.HttpSession getSession()
	{
		return null;
	}
}
