package com.adventnet.me.opmanager.server.apminteg;

import com.adventnet.nms.util.NmsUtil;

/**
 * The edition facts the integrated views depend on.
 */
public class IT360Util
{
	/** The service-provider (MSP) edition, whose views are filtered by the customer sites chosen (siteIds). */
	public static boolean isSPEdition = NmsUtil.isMSPEdition;
}
