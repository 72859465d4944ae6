package com.me.opmanager.itomee;

import com.adventnet.nms.util.NmsUtil;
import com.me.opmanager.extranet.remote.communication.fw.EESettingsHandler;

/**
 * Which settings of the central server a probe takes over: the central names each synced setting
 * (MailServerSettings, SMSServerSettings, ProxyServerSettings, Rebranding, OAuthProvider,
 * SeveritySettings, ...) with "true" in the settings it hands the probes (EESettingsHandler).
 */
public class EESettingsSyncUtil {
	private static final EESettingsSyncUtil INSTANCE = new EESettingsSyncUtil();

	public static EESettingsSyncUtil getInstance() {
		return INSTANCE;
	}

	public boolean isSettingsSyncAllowed(String settingName) {
		return Boolean.parseBoolean(EESettingsHandler.getInstance().getSettingsProps().getProperty(settingName, "false"));
	}

	/** A probe that takes the alarm severity colours of its central server. */
	public boolean isValidProbeForSeveritySettingsSync() {
		return NmsUtil.getServerRole() == 2 && isSettingsSyncAllowed("SeveritySettings");
	}
}
