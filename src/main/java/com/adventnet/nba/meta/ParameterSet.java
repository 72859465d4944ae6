package com.adventnet.nba.meta;

import java.util.LinkedHashMap;

/**
 * The settings of one stream (its &lt;parameter id&gt;&lt;value&gt; elements in the stream
 * file), by id.
 */
public class ParameterSet
{
	private final LinkedHashMap<String, Parameter> params = new LinkedHashMap<String, Parameter>();

	public synchronized void add(Parameter param)
	{
		params.put(param.getId(), param);
	}

	/** The setting of that id; null when the stream has none. */
	public synchronized Parameter get(String id)
	{
		return (id == null) ? null : params.get(id);
	}

	public synchronized String toString()
	{
		return params.values().toString();
	}
}
