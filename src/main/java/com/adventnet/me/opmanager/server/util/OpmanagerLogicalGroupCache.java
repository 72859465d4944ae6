package com.adventnet.me.opmanager.server.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The properties of the logical groups (groupName, groupType, displayName, members, rules,
 * state, ...) by group id, as the group code builds them when a group is added, changed or
 * synchronised.
 */
public class OpmanagerLogicalGroupCache
{
	private static final OpmanagerLogicalGroupCache INSTANCE = new OpmanagerLogicalGroupCache();

	private final Map<Long, Object> groupProps = new ConcurrentHashMap<Long, Object>();

	private OpmanagerLogicalGroupCache()
	{
	}

	public static OpmanagerLogicalGroupCache getInstance()
	{
		return INSTANCE;
	}

	/** A group id given as a number or as its text; null for anything else. */
	private static Long id(Object key)
	{
		if (key instanceof Number)
		{
			return Long.valueOf(((Number) key).longValue());
		}
		if (key != null)
		{
			try
			{
				return Long.valueOf(key.toString().trim());
			}
			catch (NumberFormatException e)
			{
				return null;
			}
		}
		return null;
	}

	/** The properties of the group, null when the group is not cached. */
	public Object getObject(Object groupId)
	{
		Long id = id(groupId);
		return id == null ? null : groupProps.get(id);
	}

	public void addGroupPropsCache(Object groupId, Object props)
	{
		Long id = id(groupId);
		if (id != null && props != null)
		{
			groupProps.put(id, props);
		}
	}

	public void deletegroupIDFromCache(Object groupId)
	{
		Long id = id(groupId);
		if (id != null)
		{
			groupProps.remove(id);
		}
	}
}
