package com.adventnet.me.opmanager.service.tpiservice.opmimplementation.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Usage tracking of the integrations: how often each integration feature (a custom integration
 * template, a known webhook target, ...) was set up, counted in
 * conf/METracking/TPIUsage.properties for the usage upload.
 */
public class TPIMETrackUtil {

	private static final Logger LOGGER = Logger.getLogger(TPIMETrackUtil.class.getName());
	private static TPIMETrackUtil instance = null;

	public static synchronized TPIMETrackUtil getInstance() {
		if (instance == null) {
			instance = new TPIMETrackUtil();
		}
		return instance;
	}

	File usageFile() {
		return new File(System.getProperty("server.home", "."), "conf" + File.separator + "METracking" + File.separator + "TPIUsage.properties"); //No I18N
	}

	/** Counts one more use of the feature. */
	public synchronized void addMETrackEntry(String feature) {
		File file = usageFile();
		Properties usage = new Properties();
		try {
			if (file.isFile()) {
				try (InputStream in = new FileInputStream(file)) {
					usage.load(in);
				}
			}
			long count;
			try {
				count = Long.parseLong(usage.getProperty(feature, "0").trim()); //No I18N
			} catch (NumberFormatException ex) {
				count = 0;
			}
			usage.setProperty(feature, String.valueOf(count + 1));
			file.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(file)) {
				usage.store(out, "Integration feature usage"); //No I18N
			}
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "TPIMETrackUtil :: cannot count " + feature, ex);
		}
	}
}
