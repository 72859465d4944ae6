/* Stands in for the time-series input of the machine-learning library (com.zlabs.ml), which no registry serves. */
package com.zlabs.ml.wrapper.api.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** Rows of values, each a JSON object of attribute to value. */
public class TimeSeriesData
{
	private List<String> list = new ArrayList<String>();

	public void setList(List<String> list)
	{
		this.list = list == null ? new ArrayList<String>() : list;
	}

	/** A single row given as a JSON object. */
	public void setQueryJSON(JSONObject row)
	{
		List<String> l = new ArrayList<String>();
		if (row != null)
		{
			l.add(row.toString());
		}
		this.list = l;
	}

	public List<String> getList()
	{
		return list;
	}
}
