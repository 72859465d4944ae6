package com.adventnet.me.opmanager.operations.server.ppm.checks;

import com.adventnet.nms.util.FileConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The texts of the pre-upgrade check errors by code, from conf/PPMPreCheckErrors.properties
 * (keys &lt;code&gt;.message, .solution, .revert, .nonrevert, .revertNeeded, .hcMessage,
 * .hcSolution); the install's conf file overrides the copy shipped on the class path.
 */
public class PPMPreCheckErrorHandler {

	private static final Logger LOGGER = Logger.getLogger(PPMPreCheckErrorHandler.class.getName());
	static final String ERRORS_FILE = "PPMPreCheckErrors.properties"; //No I18N
	private static PPMPreCheckErrorHandler instance = null;
	private final Properties errors = new Properties();

	private PPMPreCheckErrorHandler() {
		try (InputStream in = PPMPreCheckErrorHandler.class.getResourceAsStream("/conf/" + ERRORS_FILE)) { //No I18N
			if (in != null) {
				errors.load(in);
			}
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "PPMPreCheckErrorHandler :: cannot read the shipped error texts", ex);
		}
		File confFile = new File(FileConstants.CONF_DIR + ERRORS_FILE);
		if (confFile.exists()) {
			try (InputStream in = new FileInputStream(confFile)) {
				errors.load(in);
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "PPMPreCheckErrorHandler :: cannot read " + confFile, ex);
			}
		}
	}

	public static synchronized PPMPreCheckErrorHandler getInstance() {
		if (instance == null) {
			instance = new PPMPreCheckErrorHandler();
		}
		return instance;
	}

	/** A new error object for code; texts missing from the file stay null (an invalid error). */
	public PreCheckErrorObject getError(String code) {
		return new PreCheckErrorObject(code, errors.getProperty(code + ".message"), errors.getProperty(code + ".solution"), //No I18N
				errors.getProperty(code + ".revert"), errors.getProperty(code + ".nonrevert"), //No I18N
				Boolean.parseBoolean(errors.getProperty(code + ".revertNeeded", "true")), //No I18N
				errors.getProperty(code + ".hcMessage"), errors.getProperty(code + ".hcSolution")); //No I18N
	}
}
