package com.me.opmanager.server.cache;

import java.util.Map;

/**
 * Helpers for the last polled values: whether they are consulted at all (system property
 * pd.cache.enabled, default on), the instance map of a multi-instance value and numbers as doubles.
 */
public class PolledDataCacheUtil {

	private PolledDataCacheUtil() {
	}

	public static boolean isCacheEnabled() {
		return !"false".equalsIgnoreCase(System.getProperty("pd.cache.enabled"));
	}

	/** The instance-to-value map of a multi-instance polled data; null for a single value. */
	public static Map getInstanceValuesMap(PolledDataCache pdc) {
		Object value = pdc.getLastCollectedValue();
		return value instanceof Map ? (Map) value : null;
	}

	/** A collected value as a double; null when it is not a number. */
	public static Double getDoubleValue(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			return Double.valueOf(value.toString().trim());
		} catch (NumberFormatException nfe) {
			return null;
		}
	}
}
