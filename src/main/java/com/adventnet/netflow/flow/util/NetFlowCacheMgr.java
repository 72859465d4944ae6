package com.adventnet.netflow.flow.util;

import com.adventnet.netflow.nba.meta.ApplicationCatalog;
import com.adventnet.netflow.utils.DBQueryUtil;

import java.util.LinkedList;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Names the flow reports show in place of numbers: autonomous systems (NetFlow_ASInfo, kept
 * once read) and applications (the application catalog).
 */
public class NetFlowCacheMgr
{
	private static final NetFlowCacheMgr INSTANCE = new NetFlowCacheMgr();

	private final ConcurrentHashMap<Long, Vector> asInfo = new ConcurrentHashMap<Long, Vector>();

	public static NetFlowCacheMgr getSingletonInstance()
	{
		return INSTANCE;
	}

	/**
	 * A new Vector of the name and organisation of the autonomous system; "AS&lt;number&gt;" and
	 * "" for one not known.
	 */
	public Vector getASInfo(long asNumber)
	{
		Vector v = asInfo.get(Long.valueOf(asNumber));
		if (v == null)
		{
			LinkedList params = new LinkedList();
			params.add(Long.valueOf(asNumber));
			Vector rows = DBQueryUtil.getInstance().getResult("select AS_NAME, AS_ORG from NetFlow_ASInfo where AS_NUMBER = ?", 2, params);
			v = new Vector();
			if (rows.isEmpty())
			{
				v.add("AS" + asNumber);
				v.add("");
			}
			else
			{
				Vector r = (Vector) rows.get(0);
				v.add((r.get(0) == null) ? "AS" + asNumber : r.get(0));
				v.add((r.get(1) == null) ? "" : r.get(1));
				asInfo.put(Long.valueOf(asNumber), v);
			}
		}
		return new Vector(v);
	}

	/** The name of the application of that id; the id itself when the catalog has none. */
	public Object getAppName(Long appId)
	{
		String name = (appId == null) ? null : ApplicationCatalog.getInstance().getName(appId);
		return (name == null) ? String.valueOf(appId) : name;
	}
}
