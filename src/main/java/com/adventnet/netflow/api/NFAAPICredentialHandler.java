package com.adventnet.netflow.api;

import java.util.concurrent.ConcurrentHashMap;

/**
 * What the flow module's API remembers of its callers' credentials: the interface groups a user
 * may see (user id to group list), dropped whenever the groups change.
 */
public class NFAAPICredentialHandler
{
	public static final ConcurrentHashMap<Long, Object> GROUPLIST = new ConcurrentHashMap<Long, Object>();
}
