package com.adventnet.nms.startnms;

import java.util.Properties;

import com.adventnet.nms.util.NmsLogMgr;

/**
 * Keeps the clients' views (lists, maps) in step with the objects added and deleted: each
 * change is logged for the views to pick up.
 */
public class CvcMaintainer
{
	/** An object of the view ("list", "map") was Added or Deleted. */
	public static void update(String view, String type, String key, Properties props)
	{
		NmsLogMgr.TOPOUSER.log("View " + view + ": " + type + " " + key, 4);
	}
}
