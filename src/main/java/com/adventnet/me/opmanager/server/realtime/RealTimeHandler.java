package com.adventnet.me.opmanager.server.realtime;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The real-time widget requests being served, by widget id: a widget in here may be shown to the
 * user who asked for it even when its dashboard is not one of theirs.
 */
public class RealTimeHandler
{
	public static Map<String, Object> requestMap = new ConcurrentHashMap<String, Object>();
}
