package com.calvodex.itom.healthchecker.standalone.base;

import java.io.File;
import java.sql.Connection;
import java.util.Properties;

import com.adventnet.db.api.RelationalAPI;
import com.calvodex.itom.healthchecker.standalone.UpgradeSHCCommonUtil;
import com.calvodex.itom.upgrade.handlers.UpgradeManagerUtil;
import com.calvodex.itom.upgrade.standalone.UpgradeManagerConstants;

/**
 * The health check a probe runs before it applies a service pack its central server sent: the
 * pack is in the upgrade directory, its download completed, the disk holds room for the upgrade
 * (twice the pack's size), and the database answers. Progress and the failure that ends it go
 * to the standalone health check's status (UpgradeSHCCommonUtil).
 */
public class HealthCheckService {
	private static final HealthCheckService INSTANCE = new HealthCheckService();

	private volatile Properties regionalProps = new Properties();

	public static HealthCheckService getInstance() {
		return INSTANCE;
	}

	/** Reads again the service pack this probe is upgrading to (the stored service pack properties). */
	public void initializeRegionalProps() {
		regionalProps = UpgradeManagerUtil.getInstance().getStoredPPMProps();
	}

	/** Checks the probe for the upgrade to the pack; true when every step passed. */
	public synchronized boolean startHealthCheckService(String ppmName) {
		initializeRegionalProps();
		UpgradeSHCCommonUtil shc = UpgradeSHCCommonUtil.getInstance();
		shc.updateProgress(0, "IN_PROGRESS", "Service pack");//No I18N
		File pack = new File(UpgradeManagerConstants.UPGRADE_DIR, ppmName == null ? "" : ppmName);
		if (ppmName == null || ppmName.isEmpty() || !pack.isFile()) {
			return fail("SHC_PPM_MISSING", "The service pack " + ppmName + " is not in " + UpgradeManagerConstants.UPGRADE_DIR);//No I18N
		}
		String downloadStatus = regionalProps.getProperty("DOWNLOAD_STATUS");//No I18N
		if (downloadStatus != null && !"DOWNLOADED".equals(downloadStatus)) {//No I18N
			return fail("SHC_PPM_DOWNLOAD", "The download of " + ppmName + " is " + downloadStatus);//No I18N
		}
		shc.updateProgress(40, "IN_PROGRESS", "Disk space");//No I18N
		if (pack.getAbsoluteFile().getParentFile().getUsableSpace() < 2 * pack.length()) {
			return fail("SHC_DISK_SPACE", "Not enough free disk space for the upgrade to " + ppmName);//No I18N
		}
		shc.updateProgress(70, "IN_PROGRESS", "Database");//No I18N
		try (Connection conn = RelationalAPI.getInstance().getConnection()) {
			if (!conn.isValid(10)) {
				return fail("SHC_DB", "The database does not answer");//No I18N
			}
		} catch (Exception e) {
			return fail("SHC_DB", "The database does not answer: " + e.getMessage());//No I18N
		}
		shc.updateProgress(100, "COMPLETED", "");//No I18N
		return true;
	}

	private boolean fail(String code, String message) {
		Properties failure = new Properties();
		failure.setProperty("ERROR_CODE", code);//No I18N
		failure.setProperty("ERROR_MESSAGE", message);//No I18N
		UpgradeSHCCommonUtil.getInstance().setHealthCheckFailure(failure);
		UpgradeSHCCommonUtil.getInstance().updateProgress(100, "FAILED", "");//No I18N
		return false;
	}
}
