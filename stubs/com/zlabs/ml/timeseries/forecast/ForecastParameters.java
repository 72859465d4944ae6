/* Stands in for the forecast settings of the machine-learning library (com.zlabs.ml), which no registry serves. */
package com.zlabs.ml.timeseries.forecast;

import com.zlabs.ml.algo.regression.ols.OLSRegressionParameters;

import java.util.Arrays;

public class ForecastParameters
{
	/**
	 * REGRESSION_MODELS: the regression line of the values over time. BLEND_2: the mean of that
	 * line and the hour-of-day profile of the values.
	 */
	public enum ForecastModel
	{
		REGRESSION_MODELS,
		BLEND_2
	}

	private boolean asPercentage;
	private boolean suppressNegatives;
	private int window;
	private ForecastModel[] forecastModels = {ForecastModel.BLEND_2};
	private OLSRegressionParameters[] regressionParameters = {new OLSRegressionParameters()};

	/** Forecast values are kept within 0 to 100. */
	public ForecastParameters setAsPercentage(boolean asPercentage)
	{
		this.asPercentage = asPercentage;
		return this;
	}

	/** Forecast values below 0 become 0. */
	public ForecastParameters setSuppressNegatives(boolean suppressNegatives)
	{
		this.suppressNegatives = suppressNegatives;
		return this;
	}

	/** Days of the newest data the forecast uses; 0 or less uses all. */
	public ForecastParameters setWindow(int window)
	{
		this.window = window;
		return this;
	}

	public ForecastParameters setForecastModels(ForecastModel[] forecastModels)
	{
		this.forecastModels = forecastModels;
		return this;
	}

	public ForecastParameters setRegressionParameters(OLSRegressionParameters[] regressionParameters)
	{
		this.regressionParameters = regressionParameters;
		return this;
	}

	boolean isAsPercentage()
	{
		return asPercentage;
	}

	boolean isSuppressNegatives()
	{
		return suppressNegatives;
	}

	int getWindow()
	{
		return window;
	}

	boolean isBlend()
	{
		return forecastModels == null || Arrays.asList(forecastModels).contains(ForecastModel.BLEND_2);
	}

	public String toString()
	{
		return "ForecastParameters[models=" + Arrays.toString(forecastModels) + ", window=" + window + ", asPercentage=" + asPercentage + ", suppressNegatives=" + suppressNegatives + "]";
	}
}
