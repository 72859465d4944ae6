package com.me.opmanager.extranet.remote.services.probe;

import com.me.opmanager.extranet.remote.communication.fw.NOCServerCommAPI;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Probe-side checks of the link to the central server, and the central server details a probe
 * keeps in its central server settings ("Details": NOCServerName, NOCServerPort, Protocol,
 * CentralBuildNumber, LastUpgradeStatus, BlockedAtPreCheck).
 */
public class DistributedProbeUtil {
	private static final Logger LOGGER = Logger.getLogger(DistributedProbeUtil.class.getName());
	private static final int TIMEOUT_MILLIS = 30000;

	private static String detail(String name) {
		return NOCServerCommAPI.getInstance().getDetail(name);
	}

	/** The build number the central server last reported; "" when unknown. */
	public static String getCentralBuildNumber() {
		String build = detail("CentralBuildNumber");
		return build == null ? "" : build;
	}

	/** Whether this probe's upgrade stopped at its pre-checks after the central server was upgraded. */
	public static boolean isBlockedAtPreCheckWithCentralUpgraded() {
		return Boolean.parseBoolean(detail("BlockedAtPreCheck"));
	}

	/** False only when the last upgrade is recorded as failed. */
	public boolean isLastUpgradeSuccess() {
		return !"failed".equalsIgnoreCase(detail("LastUpgradeStatus"));
	}

	private static String centralURL() {
		NOCServerCommAPI api = NOCServerCommAPI.getInstance();
		return api.getNOCProtocol() + "://" + api.getNOCServerName() + ":" + api.getNOCServerPort();
	}

	/** True when the central server's web server answers at all. */
	public boolean checkConnection() {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(centralURL()).openConnection();
			con.setConnectTimeout(TIMEOUT_MILLIS);
			con.setReadTimeout(TIMEOUT_MILLIS);
			con.getResponseCode();
			con.disconnect();
			return true;
		} catch (Exception ex) {
			LOGGER.log(Level.INFO, "Central server " + centralURL() + " is not reachable", ex);
			return false;
		}
	}

	/**
	 * Calls the central server's data transfer address with this probe's key; the answer holds
	 * "status" (the HTTP code) or "exception" (e.g. a 401/403 when the key is refused).
	 */
	public Properties checkDataTransfer() {
		Properties result = new Properties();
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(centralURL() + "/servlets/EEDataTransfer").openConnection();
			con.setConnectTimeout(TIMEOUT_MILLIS);
			con.setReadTimeout(TIMEOUT_MILLIS);
			con.setRequestProperty("eeAuthKey", NOCServerCommAPI.getInstance().getAuthKey());
			try (InputStream in = con.getInputStream()) {
				result.put("status", con.getResponseCode());
			}
		} catch (Exception ex) {
			result.put("exception", ex);
		}
		return result;
	}

	/** Stores the address at which the central server is reached (through NAT) and reloads the settings. */
	public void updateCentralServerDetails(String port, String protocol, String host, String standbyHost, String standbyPort, String standbyProtocol) {
		NOCServerCommAPI api = NOCServerCommAPI.getInstance();
		if (host != null && !host.isEmpty()) {
			api.updateNOCDetails("Details", "NOCServerName", host);
		}
		if (port != null && !port.isEmpty()) {
			api.updateNOCDetails("Details", "NOCServerPort", port);
		}
		if (protocol != null && !protocol.isEmpty()) {
			api.updateNOCDetails("Details", "Protocol", protocol);
		}
		if (standbyHost != null && !standbyHost.isEmpty()) {
			api.updateNOCDetails("Details", "StandByNOCServerName", standbyHost);
		}
		if (standbyPort != null && !standbyPort.isEmpty()) {
			api.updateNOCDetails("Details", "StandByNOCServerPort", standbyPort);
		}
		api.update();
	}
}
