/* Stands in for the forecast query of the machine-learning library (com.zlabs.ml), which no registry serves. */
package com.zlabs.ml.timeseries.forecast;

import com.zlabs.ml.wrapper.api.ModelKey;
import com.zlabs.ml.wrapper.exception.MLException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForecastQuery
{
	/** Adds the newer values to the model of the key, keeps it, and forecasts from it. */
	public Forecast query(List<Long> timestamps, List<Double> values, ForecastParameters params, ModelKey modelKey) throws MLException
	{
		JSONObject model = modelKey.load();
		JSONArray points = model.getJSONArray("points");
		List<Long> ts = new ArrayList<Long>();
		List<Double> vs = new ArrayList<Double>();
		long newest = Long.MIN_VALUE;
		for (int i = 0; i < points.length(); i++)
		{
			JSONArray p = points.getJSONArray(i);
			ts.add(p.getLong(0));
			vs.add(p.getDouble(1));
			newest = Math.max(newest, p.getLong(0));
		}
		if (timestamps != null && values != null)
		{
			for (int i = 0; i < Math.min(timestamps.size(), values.size()); i++)
			{
				if (timestamps.get(i) > newest)
				{
					ts.add(timestamps.get(i));
					vs.add(values.get(i));
				}
			}
		}
		if (ts.isEmpty())
		{
			throw new MLException("The model " + modelKey.getModelId() + " has no data");
		}
		ForecastTrainer.trim(ts, vs, params.getWindow());
		modelKey.save(ForecastTrainer.toModel(ts, vs));
		return new Forecast(ts, vs, params);
	}
}
