// Stand-in for the storage monitoring plug-in's licence counter (com.me.opstor.license.SANLicenseChecker): the disks the
// plug-in monitors, per probe, against its licence. The plug-in is a separate product that is not installed with this
// program, so no probe monitors any disk.
package com.me.opstor.license;

import java.util.HashMap;
import java.util.Map;

public class SANLicenseChecker {
	private static final SANLicenseChecker INSTANCE = new SANLicenseChecker();

	public static SANLicenseChecker getInstance() {
		return INSTANCE;
	}

	/** Probe id -> number of disks the storage plug-in monitors there: none without the plug-in. */
	public Map<Long, Integer> getProbeVsDiskCountMap() {
		return new HashMap<Long, Integer>();
	}
}
