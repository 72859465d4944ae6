package com.adventnet.nms.topodb;

import java.util.Hashtable;

/**
 * The topology server's shared state: its database, its discovery filter list and the user
 * testers by class name.
 */
public class DBServer
{
	public static TopoDB topodb = new TopoDB();

	public static DiscoveryFilterList filterList = new DiscoveryFilterList();

	/** UserTester instances by class name, one for all the objects that name it. */
	public static Hashtable userTesters = new Hashtable();

	/** NONE, or the relations for which a clear status is checked against the special purpose severity. */
	public static String enableSPForRelations = "NONE";
}
