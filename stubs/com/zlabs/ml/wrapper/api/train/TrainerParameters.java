/* Stands in for the training input of the machine-learning library (com.zlabs.ml), which no registry serves. */
package com.zlabs.ml.wrapper.api.train;

import com.zlabs.ml.wrapper.api.ModelKey;
import com.zlabs.ml.wrapper.api.data.TimeSeriesData;

public class TrainerParameters
{
	private final TimeSeriesData data;
	private final ModelKey modelKey;

	public TrainerParameters(TimeSeriesData data, ModelKey modelKey)
	{
		this.data = data;
		this.modelKey = modelKey;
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
