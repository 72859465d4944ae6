package com.adventnet.nms.util;

/**
 * The licence check at start. No licence validator is part of this server, so no licence is
 * valid: the check fails and says so.
 */
public class CheckLicense
{
	private static CheckLicense instance = null;

	public static synchronized CheckLicense getInstance()
	{
		if (instance == null)
		{
			instance = new CheckLicense();
		}
		return instance;
	}

	/** Validates the licence; false (and logged) as none can be validated. */
	public boolean doLicenseValidation()
	{
		NmsLogMgr.MISCERR.log("No valid licence: no licence validator", 1);
		return false;
	}
}
