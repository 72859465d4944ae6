package com.adventnet.ncm.devicemgmt.api;

/**
 * One REST call to a device: the API path (relative to the connector's domain URL), the request
 * type (DownloadManagerForRESTAPI.GET .. PATCH), the body and form data, the timeouts (0 means
 * the default) and how the reply is to be rendered (response type and path).
 */
public class NCMRestApiObject
{
	private String url;
	private int requestType = DownloadManagerForRESTAPI.GET;
	private String postJsonData;
	private Object postData;
	private int connectionTimeout;
	private int readTimeout;
	private String responseType;
	private String responsePath;

	public NCMRestApiObject(String url, int requestType)
	{
		this(url, requestType, null, null);
	}

	/**
	 * postData is the form data map (a HashMap of String to String) or null.
	 */
	public NCMRestApiObject(String url, int requestType, String postJsonData, Object postData)
	{
		this(url, requestType, 0, 0, postJsonData, postData);
	}

	public NCMRestApiObject(String url, int requestType, int connectionTimeout, int readTimeout, String postJsonData, Object postData)
	{
		this.url = url;
		this.requestType = requestType;
		this.connectionTimeout = connectionTimeout;
		this.readTimeout = readTimeout;
		this.postJsonData = postJsonData;
		this.postData = postData;
	}

	public String getUrl()
	{
		return url;
	}

	public int getRequestType()
	{
		return requestType;
	}

	public String getPostJsonData()
	{
		return postJsonData;
	}

	public void setPostJsonData(String postJsonData)
	{
		this.postJsonData = postJsonData;
	}

	public Object getPostData()
	{
		return postData;
	}

	public int getConnectionTimeout()
	{
		return connectionTimeout;
	}

	public int getReadTimeout()
	{
		return readTimeout;
	}

	public String getResponseType()
	{
		return responseType;
	}

	public void setResponseType(String responseType)
	{
		this.responseType = responseType;
	}

	public String getResponsePath()
	{
		return responsePath;
	}

	public void setResponsePath(String responsePath)
	{
		this.responsePath = responsePath;
	}
}
