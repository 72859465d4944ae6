package com.adventnet.me.opmanager.server.widgets;

import com.adventnet.me.itom.framework.dashboard.embed.EmbedCacheUtil;

/**
 * The CCTV views (dashboards shown in turn on a wall screen) and their embed links.
 */
public class CCTVUtil
{
	private CCTVUtil()
	{
	}

	/** Whether authKey is a live embed link (CCTVAuthKey) of the view; a non-numeric id is not. */
	public static boolean isValidAuth(String cctvID, String authKey)
	{
		try
		{
			return EmbedCacheUtil.getInstance().isValidCCTVLink(Long.parseLong(cctvID.trim()), authKey);
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}
}
