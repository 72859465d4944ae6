/* Stands in for the forecast result of the machine-learning library (com.zlabs.ml), which no registry serves. */
package com.zlabs.ml.timeseries.forecast;

import java.util.List;

import org.json.JSONObject;

/**
 * A fitted forecast: the regression line of the values over time (hours), blended with the mean
 * value of each hour of the day when the parameters ask for BLEND_2.
 */
public class Forecast
{
	static final long HOUR = 3600000L;

	/** Hours forecast by getForecast. */
	static final int HORIZON_HOURS = 168;

	private final double intercept;
	private final double slope;
	private final double[] hourProfile;
	private final long lastTime;
	private final ForecastParameters params;

	Forecast(List<Long> timestamps, List<Double> values, ForecastParameters params)
	{
		this.params = params;
		int n = timestamps.size();
		double sx = 0, sy = 0, sxx = 0, sxy = 0;
		double[] hourSum = new double[24];
		int[] hourCount = new int[24];
		long last = Long.MIN_VALUE;
		for (int i = 0; i < n; i++)
		{
			long t = timestamps.get(i);
			double x = t / (double) HOUR;
			double y = values.get(i);
			sx += x;
			sy += y;
			sxx += x * x;
			sxy += x * y;
			int h = (int) ((t / HOUR) % 24);
			hourSum[h] += y;
			hourCount[h]++;
			last = Math.max(last, t);
		}
		double denom = n * sxx - sx * sx;
		slope = (n < 2 || Math.abs(denom) < 1e-12) ? 0 : (n * sxy - sx * sy) / denom;
		intercept = n == 0 ? 0 : (sy - slope * sx) / n;
		double mean = n == 0 ? 0 : sy / n;
		hourProfile = new double[24];
		for (int h = 0; h < 24; h++)
		{
			hourProfile[h] = hourCount[h] == 0 ? mean : hourSum[h] / hourCount[h];
		}
		lastTime = n == 0 ? System.currentTimeMillis() : last;
	}

	/** Forecast value at a time (ms). */
	public double valueAt(long time)
	{
		double v = intercept + slope * (time / (double) HOUR);
		if (params.isBlend())
		{
			v = (v + hourProfile[(int) ((time / HOUR) % 24)]) / 2;
		}
		if (params.isSuppressNegatives() && v < 0)
		{
			v = 0;
		}
		if (params.isAsPercentage())
		{
			v = Math.max(0, Math.min(100, v));
		}
		return v;
	}

	/** Start of each hour (ms, as text) of the next 168 hours after the data, to its forecast value. */
	public JSONObject getForecast()
	{
		JSONObject result = new JSONObject();
		long start = (lastTime / HOUR + 1) * HOUR;
		for (int i = 0; i < HORIZON_HOURS; i++)
		{
			long t = start + i * HOUR;
			result.put(String.valueOf(t), Math.round(valueAt(t) * 10000d) / 10000d);
		}
		return result;
	}
}
