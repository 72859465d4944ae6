package com.calvodex.itom.healthchecker.standalone;

import java.io.File;

/**
 * How the standalone server health check runs, from the system properties it is started with:
 * as a health check at all, against a running server (live), before an upgrade, and where the
 * service pack under check is unpacked.
 */
public class SHCConstants
{
	public static final boolean IS_SERVER_HEALTH_CHECK = Boolean.getBoolean("shc.enabled");
	public static final boolean IS_LIVE_SHC = Boolean.getBoolean("shc.live");
	public static final boolean IS_UPGRADE_SHC = Boolean.getBoolean("shc.upgrade");
	public static final boolean IS_SERVER_RUNNING = Boolean.getBoolean("shc.serverrunning");
	public static final String SHC_PATCH = System.getProperty("shc.patch.dir",
			System.getProperty("server.home", ".") + File.separator + "Patch" + File.separator + "shc");
}
