package com.adventnet.iam.security;

import java.util.List;

import org.json.JSONObject;

/**
 * Thrown when a request fails a security check (authentication, authorization, an invalid URL, a
 * disallowed REST call). The error code names the failure; the URI, remote address and referer name
 * the request, for the error page and the log.
 */
public class IAMSecurityException extends RuntimeException
{
	private final String errorCode;
	private final String uri;
	private final String remoteAddr;
	private final String referer;
	private ParameterRule parameterRule;
	private ParameterRule embedParameterRule;
	private List<JSONObject> jsonExceptionTrace;
	private Object accessInfoLock;
	private UploadFileRule uploadFileRule;

	public IAMSecurityException(String errorCode, String uri, String remoteAddr, String referer)
	{
		super(errorCode + " : " + uri);
		this.errorCode = errorCode;
		this.uri = uri;
		this.remoteAddr = remoteAddr;
		this.referer = referer;
	}

	/**
	 * A failure of a request parameter: the rule of the parameter, the rule of the value inside an
	 * embedded (JSON) parameter and the path to the failing JSON element (TYPE KEY or INDEX, VALUE),
	 * the lock of a throttled URL (a RollingWindowAccessInfoLock for rolling-window throttles) and
	 * the rule of an uploaded file; each may be null.
	 */
	public IAMSecurityException(String errorCode, String uri, String remoteAddr, String referer, ParameterRule parameterRule, ParameterRule embedParameterRule, List<JSONObject> jsonExceptionTrace, Object accessInfoLock, UploadFileRule uploadFileRule)
	{
		this(errorCode, uri, remoteAddr, referer);
		this.parameterRule = parameterRule;
		this.embedParameterRule = embedParameterRule;
		this.jsonExceptionTrace = jsonExceptionTrace;
		this.accessInfoLock = accessInfoLock;
		this.uploadFileRule = uploadFileRule;
	}

	public String getErrorCode()
	{
		return errorCode;
	}

	public String getUri()
	{
		return uri;
	}

	public String getRemoteAddr()
	{
		return remoteAddr;
	}

	public String getReferer()
	{
		return referer;
	}

	public ParameterRule getParameterRule()
	{
		return parameterRule;
	}

	public ParameterRule getEmbedParameterRule()
	{
		return embedParameterRule;
	}

	public List<JSONObject> getJsonExceptionTrace()
	{
		return jsonExceptionTrace;
	}

	public Object getAccessInfoLock()
	{
		return accessInfoLock;
	}

	public UploadFileRule getUploadFileRule()
	{
		return uploadFileRule;
	}
}
