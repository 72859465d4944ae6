package com.adventnet.nfaee.util;

import java.util.HashMap;

/**
 * For a page of the reporting server (CSRequestorList.xml, ThreadLocal): whether the request's
 * values are kept in the per-request thread-local, and which parameters (name to value) go there.
 */
public class ThreadLocalRequestInfo
{
	private final boolean setThreadLocal;
	private final HashMap params;

	public ThreadLocalRequestInfo(boolean setThreadLocal, HashMap params)
	{
		this.setThreadLocal = setThreadLocal;
		this.params = params;
	}
}
