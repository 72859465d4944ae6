package com.me.opmanager.extranet.remote.communication.fw;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The settings of the distributed setup that the central server hands its probes (which settings
 * it syncs, ...), kept on the probe in a properties file (system property ee.settings.file,
 * default conf/EESettings.properties).
 */
public class EESettingsHandler {
	private static final Logger LOGGER = Logger.getLogger(EESettingsHandler.class.getName());
	private static final EESettingsHandler INSTANCE = new EESettingsHandler();
	private final File file = new File(System.getProperty("ee.settings.file", "conf/EESettings.properties"));

	public static EESettingsHandler getInstance() {
		return INSTANCE;
	}

	/** The settings stored; empty when there are none. */
	public synchronized Properties getSettingsProps() {
		Properties props = new Properties();
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Cannot read " + file, e);
			}
		}
		return props;
	}

	/** Takes over the settings of the central server, keeping those it does not name. */
	public synchronized void updateSettingsProps(Properties centralProps) {
		Properties props = new Properties();
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Cannot read " + file + ", settings not updated", e);
				return;
			}
		}
		for (String key : centralProps.stringPropertyNames()) {
			props.setProperty(key, centralProps.getProperty(key));
		}
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			try (OutputStream out = new FileOutputStream(file)) {
				props.store(out, "Settings of the central server");
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot write " + file, e);
		}
	}
}
