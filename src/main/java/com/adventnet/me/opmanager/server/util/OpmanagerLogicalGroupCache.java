package com.adventnet.me.opmanager.server.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The properties of the logical groups (groupName, groupType, displayName, members, rules,
 * state, ...) by group id, as the group code builds them when a group is added, changed or
 * synchronised; and the groups each member (device or interface, by name) belongs to.
 */
public class OpmanagerLogicalGroupCache
{
	private static final OpmanagerLogicalGroupCache INSTANCE = new OpmanagerLogicalGroupCache();

	private final Map<Long, Object> groupProps = new ConcurrentHashMap<Long, Object>();

	/** Member name (device or interface) to the ids of the groups it is in. */
	private final Map<String, Set<Long>> moNameVsGroupIDs = new ConcurrentHashMap<String, Set<Long>>();

	/** Device (moid as text) to the names of the groups whose poll settings it follows. */
	private final Map<String, Set<String>> pollConfigGroups = new ConcurrentHashMap<String, Set<String>>();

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

	private Properties props(Object groupId)
	{
		Object o = getObject(groupId);
		return o instanceof Properties ? (Properties) o : null;
	}

	/** Notes that the named members belong to the group. */
	public void addMONamesvsGroupIDCache(List memberNames, List statusMemberNames, Properties groupProp, LogicalGroupObject group)
	{
		Long groupID = id(groupProp.get("groupID"));
		if (groupID == null && group != null)
		{
			groupID = group.getGroupID() != null ? group.getGroupID() : group.getMoID();
		}
		if (groupID == null || memberNames == null)
		{
			return;
		}
		for (Object name : memberNames)
		{
			if (name != null && name.toString().trim().length() > 0)
			{
				addMOvsGroupIDCache(name.toString(), groupID);
			}
		}
	}

	/** The group's members changed: it is taken off all members and noted for the new ones. */
	public void updateGroupInMOvsGroupIDCache(List memberNames, List statusMemberNames, Properties groupProp, LogicalGroupObject group)
	{
		Long groupID = id(groupProp.get("groupID"));
		if (groupID == null && group != null)
		{
			groupID = group.getGroupID() != null ? group.getGroupID() : group.getMoID();
		}
		if (groupID == null)
		{
			return;
		}
		deleteGroupFromMONamesvsGroupIDCache(groupID.longValue());
		addMONamesvsGroupIDCache(memberNames, statusMemberNames, groupProp, group);
	}

	public void addMOvsGroupIDCache(String moName, Long groupID)
	{
		if (moName == null || groupID == null)
		{
			return;
		}
		moNameVsGroupIDs.compute(moName, (k, v) -> { Set<Long> s = v == null ? ConcurrentHashMap.<Long>newKeySet() : v; s.add(groupID); return s; });
	}

	/** The ids of the groups the member is in (empty when none). */
	public Set<Long> getGroupIDsOfMO(String moName)
	{
		Set<Long> ids = moName == null ? null : moNameVsGroupIDs.get(moName);
		return ids == null ? new HashSet<Long>() : new HashSet<Long>(ids);
	}

	/** Adds one member to the cached member lists of the group (ids under its group type, names under type_Names). */
	public void addMoToGroupPropsCache(long moid, String moName, Long groupID)
	{
		Properties p = props(groupID);
		if (p == null)
		{
			return;
		}
		String type = p.get("groupType") == null ? null : p.get("groupType").toString();
		if (type == null)
		{
			return;
		}
		synchronized (p)
		{
			List ids = p.get(type) instanceof List ? (List) p.get(type) : new ArrayList();
			if (!ids.contains(Long.valueOf(moid)))
			{
				ids.add(Long.valueOf(moid));
			}
			p.put(type, ids);
			if (moName != null)
			{
				List names = p.get(type + "_Names") instanceof List ? (List) p.get(type + "_Names") : new ArrayList();
				if (!names.contains(moName))
				{
					names.add(moName);
				}
				p.put(type + "_Names", names);
			}
		}
	}

	/** The group is gone: no member is in it any more. */
	public void deleteGroupFromMONamesvsGroupIDCache(long groupID)
	{
		Long id = Long.valueOf(groupID);
		for (Map.Entry<String, Set<Long>> e : moNameVsGroupIDs.entrySet())
		{
			moNameVsGroupIDs.computeIfPresent(e.getKey(), (k, v) -> { v.remove(id); return v.isEmpty() ? null : v; });
		}
	}

	/** The devices no longer follow the poll settings of the group. */
	public void removeDeviceFromPollConfigGrpMap(List devices, String groupName)
	{
		if (devices == null || groupName == null)
		{
			return;
		}
		for (Object device : devices)
		{
			Set<String> groups = device == null ? null : pollConfigGroups.get(device.toString());
			if (groups != null)
			{
				groups.remove(groupName);
				if (groups.isEmpty())
				{
					pollConfigGroups.remove(device.toString());
				}
			}
		}
	}

	/**
	 * Keeps the parent of child groups: the groups added to a group of groups get its id in their
	 * "parentGroupIDs", the removed ones lose it.
	 */
	public void updateChildGroupsInParentGroup(ArrayList added, List removed, Long groupID, String groupName, int operation)
	{
		for (int i = 0; added != null && i < added.size(); i++)
		{
			Properties child = props(added.get(i));
			if (child != null)
			{
				synchronized (child)
				{
					Set parents = child.get("parentGroupIDs") instanceof Set ? (Set) child.get("parentGroupIDs") : new HashSet();
					parents.add(groupID);
					child.put("parentGroupIDs", parents);
				}
			}
		}
		for (int i = 0; removed != null && i < removed.size(); i++)
		{
			Properties child = props(removed.get(i));
			if (child != null && child.get("parentGroupIDs") instanceof Set)
			{
				((Set) child.get("parentGroupIDs")).remove(groupID);
			}
		}
	}

	public void updateStatusInCache(Long groupID, int status)
	{
		Properties p = props(groupID);
		if (p != null)
		{
			p.put("status", Integer.valueOf(status));
		}
	}

	public void updateStateInCache(Long groupID, int state)
	{
		Properties p = props(groupID);
		if (p != null)
		{
			p.put("state", Integer.valueOf(state));
		}
	}

	public void updateStateStatusInCache(Long groupID, int status, int state)
	{
		updateStatusInCache(groupID, status);
		updateStateInCache(groupID, state);
	}

	public void updateSyncStatusInCache(long groupID, int syncStatus)
	{
		Properties p = props(Long.valueOf(groupID));
		if (p != null)
		{
			p.put("syncStatus", Integer.valueOf(syncStatus));
		}
	}

	/** A device was deleted: it leaves the member lists of the groups it was in. */
	public void deleteMOFromGroupPropsCache(String moName, long moid)
	{
		for (Long groupID : getGroupIDsOfMO(moName))
		{
			removeMember(props(groupID), moName, Long.valueOf(moid));
		}
	}

	private static void removeMember(Properties p, String moName, Long moid)
	{
		if (p == null || p.get("groupType") == null)
		{
			return;
		}
		String type = p.get("groupType").toString();
		synchronized (p)
		{
			if (moid != null && p.get(type) instanceof List)
			{
				((List) p.get(type)).remove(moid);
			}
			if (p.get(type + "_Names") instanceof List)
			{
				((List) p.get(type + "_Names")).remove(moName);
			}
			if (p.get("selectedMembers") instanceof List)
			{
				((List) p.get("selectedMembers")).remove(moName);
			}
		}
	}

	public void deleteMoNameFromCache(String moName)
	{
		if (moName != null)
		{
			moNameVsGroupIDs.remove(moName);
		}
	}

	/** The interfaces (names to moids) leave the member lists of the interface groups they were in. */
	public void deleteIntfFromGroups(Map interfaces)
	{
		if (interfaces == null)
		{
			return;
		}
		for (Object o : interfaces.entrySet())
		{
			Map.Entry e = (Map.Entry) o;
			String name = String.valueOf(e.getKey());
			Long moid = id(e.getValue());
			for (Long groupID : getGroupIDsOfMO(name))
			{
				removeMember(props(groupID), name, moid);
			}
		}
	}

	public void deleteAllInterfaceMoNamesFromCache(Map interfaces)
	{
		if (interfaces != null)
		{
			for (Object name : interfaces.keySet())
			{
				deleteMoNameFromCache(String.valueOf(name));
			}
		}
	}
}
