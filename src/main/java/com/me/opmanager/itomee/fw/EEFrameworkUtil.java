package com.me.opmanager.itomee.fw;

import com.adventnet.nms.util.NmsUtil;
import com.me.opmanager.extranet.remote.communication.fw.NOCServerCommAPI;

import java.net.HttpURLConnection;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;

/**
 * Helpers of the distributed (central/probe) framework: the acknowledgement that a module
 * listener returns for an envelope, the console mode and the host-name check of the connections
 * a probe opens to its central server.
 */
public class EEFrameworkUtil {
	/** The probe shows the central server's unified console (system property opmee.unifiedconsole). */
	public static boolean isOPMEEUnifiedConsoleView = Boolean.getBoolean("opmee.unifiedconsole");

	private EEFrameworkUtil() {
	}

	/** A successful acknowledgement. */
	public static Properties sendACKResponse() {
		Properties ack = new Properties();
		ack.setProperty("STATUS", "SUCCESS");
		return ack;
	}

	/** A failed acknowledgement carrying the reason. */
	public static Properties sendACKResponse(String errorMessage) {
		Properties ack = new Properties();
		ack.setProperty("STATUS", "FAILURE");
		ack.setProperty("ERROR", errorMessage == null ? "" : errorMessage);
		return ack;
	}

	/** A central server that runs in scalability mode (system property ee.scalability.central). */
	public static boolean isScalabilityModeCentral() {
		return NmsUtil.isCentral && Boolean.getBoolean("ee.scalability.central");
	}

	/**
	 * Sets the host-name check of an HTTPS connection: the standard check when strict, else only
	 * the configured central server and its standby are accepted by name.
	 */
	public static void setHNV(HttpURLConnection connection, boolean strict) {
		if (!(connection instanceof HttpsURLConnection)) {
			return;
		}
		HttpsURLConnection https = (HttpsURLConnection) connection;
		if (strict) {
			https.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
		} else {
			https.setHostnameVerifier((host, session) -> host.equalsIgnoreCase(String.valueOf(NOCServerCommAPI.getInstance().getNOCServerName()))
					|| host.equalsIgnoreCase(String.valueOf(NOCServerCommAPI.getInstance().getStandByNOCServerName())));
		}
	}
}
