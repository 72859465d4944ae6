/* Stands in for the query input of the machine-learning library (com.zlabs.ml), which no registry serves. */
package com.zlabs.ml.wrapper.api.query;

import com.zlabs.ml.wrapper.api.ModelKey;
import com.zlabs.ml.wrapper.api.data.TimeSeriesData;

public class QueryParameters
{
	private final ModelKey modelKey;
	private final TimeSeriesData data;

	public QueryParameters(ModelKey modelKey, TimeSeriesData data)
	{
		this.modelKey = modelKey;
		this.data = data;
	}

	public ModelKey getModelKey()
	{
		return modelKey;
	}

	public TimeSeriesData getData()
	{
		return data;
	}
}
