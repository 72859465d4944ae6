package com.me.opmanager.itomee.fw;

import com.me.opmanager.extranet.remote.communication.fw.NOCServerCommAPI;

/**
 * The host names a probe accepts in the certificates of its central servers, by role
 * (CENTRAL_PRIMARY, CENTRAL_SECONDARY); they are kept with the central server details.
 */
public class EEWhitelistHNVUtil {
	private static final EEWhitelistHNVUtil INSTANCE = new EEWhitelistHNVUtil();

	public static EEWhitelistHNVUtil getInstance() {
		return INSTANCE;
	}

	/** Drops the whitelisted host of that role (the standby central server that was removed). */
	public void removeStandyHostFromWhitelisting(String role) {
		NOCServerCommAPI.getInstance().updateNOCDetails("Whitelist", role, "", "Delete");//No I18N
	}
}
