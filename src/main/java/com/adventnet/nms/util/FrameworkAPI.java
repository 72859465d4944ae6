package com.adventnet.nms.util;

/**
 * Set-up shared by the server and the tools that run without it.
 */
public class FrameworkAPI
{
	/** Loads the translated strings for the language of the server parameters. */
	public static void initializeResourceBundle()
	{
		NmsUtil.readServerParams();
	}
}
