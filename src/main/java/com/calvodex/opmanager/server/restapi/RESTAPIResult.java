package com.calvodex.opmanager.server.restapi;

import java.util.Map;

/**
 * What one monitor got from a REST API call: the raw output, the values by instance and the
 * data type of the values (1 numeric, as the collected-data store reads them).
 */
public class RESTAPIResult {
	public String output;
	public Map dataMap;
	public int dataType;

	@Override
	public String toString() {
		return "RESTAPIResult[" + dataType + "," + dataMap + "]";
	}
}
