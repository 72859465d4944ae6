package com.adventnet.iam.security;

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

	public IAMSecurityException(String errorCode, String uri, String remoteAddr, String referer)
	{
		super(errorCode + " : " + uri);
		this.errorCode = errorCode;
		this.uri = uri;
		this.remoteAddr = remoteAddr;
		this.referer = referer;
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
}
