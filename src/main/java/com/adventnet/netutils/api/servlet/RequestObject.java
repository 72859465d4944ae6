package com.adventnet.netutils.api.servlet;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * One request to a tools API handler: the input the handler took from it (logged with an error
 * answer), the writer of the answer and the formatter of the answer's records.
 */
public class RequestObject
{
	private final String uri;
	private final Map<String, Object> inputParams = new LinkedHashMap<String, Object>();
	private final ApiResponse apiResponse = new ApiResponse(this);
	private final ResponseHandler responseHandler = new ResponseHandler();

	public RequestObject(HttpServletRequest request)
	{
		this.uri = request.getRequestURI();
	}

	/** Records an input value of the request as the handler read it. */
	public void addInputParams(String name, Object value)
	{
		inputParams.put(name, value);
	}

	public ApiResponse getApiResponse()
	{
		return apiResponse;
	}

	public ResponseHandler getResponseHandler()
	{
		return responseHandler;
	}

	String describe()
	{
		return uri + " " + inputParams;
	}
}
