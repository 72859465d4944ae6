package com.adventnet.me.opmanager.service.tpiservice.opmimplementation.scheduler;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConfHandler;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.handler.SDPTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.scheduler.TPITaskScheduler;
import com.adventnet.nms.util.NmsUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Schedules the work of the on-premises service desk integration that runs on its own: the asset
 * sync (SDPAssetSync, every SDP_ASSET_SYNC_INTERVAL hours, default 24, while the integration syncs
 * CIs automatically and no sync runs) and, for the MSP service desk, the hourly check of its
 * version.
 */
public class SDPAssetSyncScheduler {

	static final long HOUR = 3600000L;
	static final long DEFAULT_SYNC_HOURS = 24;
	static final String SYNC_TASK = "SDPAssetSync"; //No I18N
	static final String MSP_CHECK_TASK = "SDPMSPConfigCheck"; //No I18N

	private static final Logger TPILOGOUT = Logger.getLogger(TPIConfHandler.OUT_LOGGER);

	/** Schedules the asset sync; runNow runs the first one at once instead of after one interval. */
	public static void startUpdateScheduler(boolean runNow) {
		long period = syncHours() * HOUR;
		TPITaskScheduler.getInstance().scheduleTask(SDPAssetSyncScheduler::startSync, runNow ? 0 : period, period, SYNC_TASK);
		TPILOGOUT.log(Level.INFO, "SDPAssetSyncScheduler :: asset sync every {0} hours", syncHours());
	}

	static long syncHours() {
		String param = NmsUtil.getParameter("SDP_ASSET_SYNC_INTERVAL"); //No I18N
		return param != null && param.trim().matches("[1-9]\\d*") ? Long.parseLong(param.trim()) : DEFAULT_SYNC_HOURS; //No I18N
	}

	/**
	 * Starts a sync in a thread of its own (SDPAssetSync ends the thread that runs it), unless the
	 * integration is off, does not sync CIs automatically, or a sync still runs.
	 */
	static void startSync() {
		SDPTPIHandler handler = SDPTPIHandler.getInstance();
		if (!handler.isIntegrationEnabled() || !Boolean.parseBoolean(handler.getTpiProp("AutoSync"))) { //No I18N
			return;
		}
		synchronized (SDPAssetSyncScheduler.class) {
			if (SDPTPIHandler.isAssetSyncInprocess) {
				TPILOGOUT.log(Level.INFO, "SDPAssetSyncScheduler :: the previous asset sync still runs");
				return;
			}
			SDPTPIHandler.isAssetSyncInprocess = true;
		}
		new Thread(SDPAssetSync.getInstance(), "SDPAssetSync").start(); //No I18N
	}

	/** Schedules the hourly check of the MSP service desk's version; runNow checks at once too. */
	public static void runTimeConfigCheckSDPMSP(boolean runNow) {
		TPITaskScheduler.getInstance().scheduleTask(SDPAssetSyncScheduler::checkMSPConfig, runNow ? 0 : HOUR, HOUR, MSP_CHECK_TASK);
	}

	static void checkMSPConfig() {
		SDPTPIHandler handler = SDPTPIHandler.getInstance();
		TPISettings settings = handler.getService() != null ? handler.getService().getTpiSettings() : null;
		if (settings == null || !SDPTPIHandler.SDP_MSP_PRODUCT.equals(settings.getProductName())) {
			return;
		}
		try {
			handler.getSDPMSPVersion(settings.getServerURL(), settings.getApikey());
			handler.isSDPMSPLatestVersion();
		} catch (TPIException ex) {
			TPILOGOUT.log(Level.WARNING, "SDPAssetSyncScheduler :: MSP service desk version not read: {0}", ex.getMessage());
		}
	}
}
