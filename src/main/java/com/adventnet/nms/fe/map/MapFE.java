package com.adventnet.nms.fe.map;

/**
 * The map module of the web front end.
 */
public class MapFE
{
	private static final MapSessionBean session = new MapSessionBean();

	public static MapSessionBean getMapSession()
	{
		return session;
	}
}
