package com.adventnet.nms.poll;

import com.adventnet.nms.util.NmsUtil;

/**
 * Settings of the data collection (server parameters).
 */
public class DataCollectionConstants
{
	/** Whether the start and the end of each collection is logged. */
	public static boolean DEBUGGING_MODE = "true".equalsIgnoreCase(NmsUtil.getParameter("DATA_COLLECTION_DEBUG"));

	/** Whether the oids of an agent are asked for in several requests, MAX_OIDS_IN_ONE_POLL at a time. */
	public static boolean SEND_MULTIPLE_REQUEST = !"false".equalsIgnoreCase(NmsUtil.getParameter("SEND_MULTIPLE_REQUEST"));

	public static int MAX_OIDS_IN_ONE_POLL = NmsUtil.getParameter("MAX_OIDS_IN_ONE_POLL") == null ? 20 : Integer.parseInt(NmsUtil.getParameter("MAX_OIDS_IN_ONE_POLL").trim());
}
