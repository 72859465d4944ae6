package com.adventnet.me.opmanager.server.util;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The devices the status polls found down, and the devices that cannot be reached because the
 * device they depend on is down (dependent unavailable), by name.
 */
public class DownDevices
{
	private static final DownDevices INSTANCE = new DownDevices();

	private final Set<String> down = ConcurrentHashMap.newKeySet();
	private final Set<String> dependentUnavailable = ConcurrentHashMap.newKeySet();

	private DownDevices()
	{
	}

	public static DownDevices getInstance()
	{
		return INSTANCE;
	}

	public void addDown(String name)
	{
		if (name != null)
		{
			down.add(name);
			dependentUnavailable.remove(name);
		}
	}

	public void removeDown(String name)
	{
		if (name != null)
		{
			down.remove(name);
		}
	}

	public void addDependentUnavailable(String name)
	{
		if (name != null)
		{
			dependentUnavailable.add(name);
		}
	}

	public void removeDependentUnavailable(String name)
	{
		if (name != null)
		{
			dependentUnavailable.remove(name);
		}
	}
}
