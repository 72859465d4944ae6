package com.adventnet.me.opmanager.server.aws;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Changes for a server that runs on a cloud (AWS) instance: at start it asks the instance metadata
 * service for the instance id and, when the server now runs on another instance than before (a copy
 * of an image), records the new instance. The metadata service is a remote host whose base URL comes
 * from the system property aws.metadata.url; without it the server is taken as not running on AWS.
 */
public class ITOMAWSInstanceHandler {
	private static final Logger OUT = Logger.getLogger(ITOMAWSInstanceHandler.class.getName());
	private static final ITOMAWSInstanceHandler INSTANCE = new ITOMAWSInstanceHandler();

	public static ITOMAWSInstanceHandler getInstance() {
		return INSTANCE;
	}

	private File getInstanceFile() {
		return new File(System.getProperty("server.home", "."), "conf" + File.separator + "AWSInstance.properties");
	}

	/** The instance id from the metadata service, or null when there is none. */
	String getInstanceID() {
		String base = System.getProperty("aws.metadata.url");
		if (base == null || base.trim().isEmpty()) {
			return null;
		}
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(base.replaceAll("/+$", "") + "/latest/meta-data/instance-id").openConnection();
			con.setConnectTimeout(2000);
			con.setReadTimeout(2000);
			if (con.getResponseCode() != 200) {
				return null;
			}
			try (InputStream in = con.getInputStream()) {
				String id = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
				return id.isEmpty() ? null : id;
			}
		} catch (Exception e) {
			OUT.log(Level.INFO, "No cloud instance metadata at " + base, e);
			return null;
		}
	}

	/** Records the instance the server runs on; returns true when it differs from the one recorded before. */
	public boolean performAWSInstanceChanges() {
		String instanceID = getInstanceID();
		if (instanceID == null) {
			return false;
		}
		System.setProperty("aws.instance.id", instanceID);
		File file = getInstanceFile();
		Properties props = new Properties();
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			} catch (Exception e) {
				OUT.log(Level.WARNING, "Cannot read " + file, e);
			}
		}
		if (instanceID.equals(props.getProperty("InstanceID"))) {
			return false;
		}
		OUT.log(Level.INFO, "Server runs on a new cloud instance " + instanceID + " (was " + props.getProperty("InstanceID") + ")");
		props.setProperty("InstanceID", instanceID);
		try {
			file.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(file)) {
				props.store(out, "Cloud instance the server runs on");
			}
		} catch (Exception e) {
			OUT.log(Level.WARNING, "Cannot write " + file, e);
		}
		return true;
	}
}
