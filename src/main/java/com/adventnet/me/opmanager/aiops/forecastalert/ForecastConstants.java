package com.adventnet.me.opmanager.aiops.forecastalert;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Constants of the forecast alerts.
 */
public class ForecastConstants
{
	/**
	 * Perfgroups whose forecast reads only one instance of their data, to that instance
	 * (filled by ForecastAlertUtil at its start).
	 */
	public static final Map<String, String> singleInstanceMonitorsVsInstance = new ConcurrentHashMap<String, String>();
}
