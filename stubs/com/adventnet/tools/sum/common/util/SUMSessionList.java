// Stand-in for the Smart Update Manager library (com.adventnet.tools.sum.common.util.SUMSessionList): the requests
// or responses of a session by id.
package com.adventnet.tools.sum.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class SUMSessionList
{
	private final Map<Object, Object> entries = new LinkedHashMap<Object, Object>();

	public synchronized void add(Object id, Object value) { entries.put(id, value); }
	public synchronized Object get(String id) { return entries.get(id); }
	public synchronized void remove(String id) { entries.remove(id); }
	public synchronized int size() { return entries.size(); }

	public synchronized String[] getIDList()
	{
		String[] ids = new String[entries.size()];
		int i = 0;
		for (Object k : entries.keySet())
		{
			ids[i++] = String.valueOf(k);
		}
		return ids;
	}
}
