package com.calvodex.opmanager.server.restapi;

import java.util.HashMap;
import java.util.Map;

/**
 * One REST call: a name for the logs, the URL (relative to the connection URL for GET), the
 * method, the request headers, parameters and body, and whether redirects are followed.
 */
public class RESTAPIObject {
	public String apiName;
	public String url;
	public String method;
	public Map<String, String> requestHeaders = new HashMap<String, String>();
	public Map<String, Object> requestParams = new HashMap<String, Object>();
	public String requestBody;
	public boolean handleRedirects;

	public RESTAPIObject(String apiName, String url, String method) {
		this.apiName = apiName;
		this.url = url;
		this.method = method;
	}

	@Override
	public String toString() {
		return "RESTAPIObject[" + apiName + "," + method + " " + url + "]";
	}
}
