/* Stands in for the forecast trainer of the machine-learning library (com.zlabs.ml), which no registry serves. */
package com.zlabs.ml.timeseries.forecast;

import com.zlabs.ml.wrapper.api.ModelKey;
import com.zlabs.ml.wrapper.exception.MLException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForecastTrainer
{
	/**
	 * Fits a forecast on the values. With a model key the data is kept as a new model whose id is
	 * set on the key, so that ForecastQuery can extend it; with none nothing is kept.
	 */
	public Forecast train(List<Long> timestamps, List<Double> values, ForecastParameters params, ModelKey modelKey) throws MLException
	{
		if (timestamps == null || values == null || timestamps.size() != values.size() || timestamps.isEmpty())
		{
			throw new MLException("The forecast needs as many values as timestamps, at least one");
		}
		List<Long> ts = new ArrayList<Long>(timestamps);
		List<Double> vs = new ArrayList<Double>(values);
		trim(ts, vs, params.getWindow());
		if (modelKey != null)
		{
			modelKey.setModelId(null);
			modelKey.save(toModel(ts, vs));
		}
		return new Forecast(ts, vs, params);
	}

	/** Keeps the values of the newest window days. */
	static void trim(List<Long> ts, List<Double> vs, int windowDays)
	{
		if (windowDays <= 0 || ts.isEmpty())
		{
			return;
		}
		long newest = Long.MIN_VALUE;
		for (Long t : ts)
		{
			newest = Math.max(newest, t);
		}
		long from = newest - windowDays * 24L * Forecast.HOUR;
		for (int i = ts.size() - 1; i >= 0; i--)
		{
			if (ts.get(i) <= from)
			{
				ts.remove(i);
				vs.remove(i);
			}
		}
	}

	static JSONObject toModel(List<Long> ts, List<Double> vs)
	{
		JSONArray points = new JSONArray();
		for (int i = 0; i < ts.size(); i++)
		{
			points.put(new JSONArray().put(ts.get(i)).put(vs.get(i)));
		}
		return new JSONObject().put("points", points);
	}
}
