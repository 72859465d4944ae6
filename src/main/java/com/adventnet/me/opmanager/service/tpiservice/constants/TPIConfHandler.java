package com.adventnet.me.opmanager.service.tpiservice.constants;

import com.adventnet.nms.util.FileConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the integrations: logger names and the OAuth client of the cloud service desk
 * (conf/tpi.properties: sdp_oauth_client_id, sdp_oauth_client_token).
 */
public class TPIConfHandler {

	public static final String OUT_LOGGER = "com.adventnet.opmanager.tpilogout"; //No I18N
	public static final String ERR_LOGGER = "com.adventnet.opmanager.tpilogerr"; //No I18N

	private final Properties props = new Properties();

	TPIConfHandler() {
		File f = new File(FileConstants.CONF_DIR + "tpi.properties"); //No I18N
		if (f.exists()) {
			try (InputStream in = new FileInputStream(f)) {
				props.load(in);
			} catch (Exception ex) {
				java.util.logging.Logger.getLogger(ERR_LOGGER).warning("Cannot read " + f + ": " + ex); //No I18N
			}
		}
	}

	public String getErrorLogger() {
		return ERR_LOGGER;
	}

	public String getSdp_oauth_client_id() {
		return props.getProperty("sdp_oauth_client_id"); //No I18N
	}

	public String getSdp_oauth_client_token() {
		return props.getProperty("sdp_oauth_client_token"); //No I18N
	}
}
