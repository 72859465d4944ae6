package com.me.opmanager.server.util;

import java.io.File;

/**
 * The forecast-trend models: where they are kept (MLModels/ForecastTrend of the server home).
 */
public class ForecastTrendUtil
{
	private static final ForecastTrendUtil INSTANCE = new ForecastTrendUtil();

	public static ForecastTrendUtil getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Creates the folder the models are kept in.
	 */
	public void initMLConf()
	{
		File dir = new File(new File(System.getProperty("server.home", "."), "MLModels"), "ForecastTrend");//No I18N
		dir.mkdirs();
	}
}
