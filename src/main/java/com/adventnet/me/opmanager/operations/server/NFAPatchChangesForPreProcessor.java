package com.adventnet.me.opmanager.operations.server;

import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Flow-module facts that the upgrade needs before the install (the post-install changes are in
 * NFAPatchChangesForPostProcessor).
 */
public class NFAPatchChangesForPreProcessor {

	private static final Logger LOGGER = Logger.getLogger(NFAPatchChangesForPreProcessor.class.getName());
	private static NFAPatchChangesForPreProcessor instance = null;

	public static synchronized NFAPatchChangesForPreProcessor getInstance() {
		if (instance == null) {
			instance = new NFAPatchChangesForPreProcessor();
		}
		return instance;
	}

	/** Whether this is the central server of a distributed flow installation (conf/netflow/nfa.properties WORKING_MODE 1). */
	public boolean isNFACentralServer() {
		File nfaProps = new File(PureUtils.rootDir + File.separator + "conf" + File.separator + "netflow" + File.separator + "nfa.properties"); //No I18N
		if (!nfaProps.exists()) {
			return false;
		}
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(nfaProps)) {
			props.load(in);
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "NFAPatchChangesForPreProcessor :: cannot read " + nfaProps, ex);
			return false;
		}
		return "1".equals(props.getProperty("WORKING_MODE", "").trim()); //No I18N
	}
}
