package com.calvodex.itom.healthchecker.standalone;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.me.opmanager.operations.server.ppm.checks.PreCheckErrorObject;

/**
 * State of a server health check run before an upgrade, kept in files of the health-check folder
 * (SHCConstants.SHC_PATCH) so that the console that started the check and the next server start can
 * read it: shc_status.properties holds the progress, remarks, a failure and skipped steps;
 * shc_audit.log the steps run; precheck_failures.log the pre-check failures that stopped an upgrade,
 * which the next start writes into the server log once.
 */
public class UpgradeSHCCommonUtil {
	private static final UpgradeSHCCommonUtil INSTANCE = new UpgradeSHCCommonUtil();
	private static final Logger LOGGER = Logger.getLogger(UpgradeSHCCommonUtil.class.getName());

	static final String STATUS_FILE = "shc_status.properties";//No I18N
	static final String AUDIT_FILE = "shc_audit.log";//No I18N
	static final String FAILURES_FILE = "precheck_failures.log";//No I18N

	private final File dir = new File(SHCConstants.SHC_PATCH);

	public static UpgradeSHCCommonUtil getInstance() {
		return INSTANCE;
	}

	/** The progress shown for the check: percent done (-1 while waiting for the user), status and current step. */
	public synchronized void updateProgress(int percent, String currentStatus, String onGoingProcess) {
		Properties status = loadStatus();
		status.setProperty("PERCENT", String.valueOf(percent));
		status.setProperty("STATUS", currentStatus == null ? "" : currentStatus);
		status.setProperty("PROCESS", onGoingProcess == null ? "" : onGoingProcess);
		saveStatus(status);
	}

	/** The remark of the step running ("message::::percent"). */
	public synchronized void updateRemarks(String remarks) {
		Properties status = loadStatus();
		status.setProperty("REMARKS", remarks == null ? "" : remarks);
		saveStatus(status);
	}

	/** Records the failure that ended the check (error code, message, solution, whether to revert, ...). */
	public synchronized void setHealthCheckFailure(Properties failure) {
		Properties status = loadStatus();
		status.setProperty("RESULT", "FAILED");//No I18N
		for (String key : failure.stringPropertyNames()) {
			status.setProperty("FAILURE." + key, failure.getProperty(key));
		}
		for (Object key : failure.keySet()) {
			Object value = failure.get(key);
			if (value instanceof Object[]) {
				status.setProperty("FAILURE." + key, String.join("|", toStrings((Object[]) value)));
			}
		}
		saveStatus(status);
	}

	/** Records a step the check skipped (it does not apply to a check of a running server), with an optional reason. */
	public synchronized void setHealthCheckSkip(String step, String reason) {
		Properties status = loadStatus();
		String skipped = status.getProperty("SKIPPED", "");
		status.setProperty("SKIPPED", skipped.isEmpty() ? step : skipped + "," + step);
		if (reason != null) {
			status.setProperty("SKIPPED." + step, reason);
		}
		saveStatus(status);
	}

	/** Adds a line to the check's audit log. */
	public synchronized void auditSHCLog(String message, Timestamp time, int level) {
		append(AUDIT_FILE, time + " [" + level + "] " + message);
	}

	/** Keeps a pre-check failure that stops an upgrade, for the next server start to report. */
	public synchronized void auditUpgradePreCheckFailure(PreCheckErrorObject error) {
		append(FAILURES_FILE, new Timestamp(System.currentTimeMillis()) + " " + error.getErrorCode() + " : " + error.getErrorMessage()
				+ (error.getSolution() == null ? "" : " : " + error.getSolution()));
	}

	/** Writes the pre-check failures of earlier upgrade attempts into the server log; with clear, they are reported only once. */
	public synchronized void auditPrevUpgradePreCheckFailures(boolean clear) {
		File failures = new File(dir, FAILURES_FILE);
		if (!failures.exists()) {
			return;
		}
		try {
			List<String> lines = Files.readAllLines(failures.toPath(), Charset.defaultCharset());
			for (String line : lines) {
				LOGGER.log(Level.WARNING, "An earlier upgrade was stopped by a pre-check: {0}", line);//No I18N
			}
			if (clear) {
				Files.delete(failures.toPath());
			}
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, "Cannot read " + failures, e);//No I18N
		}
	}

	private Properties loadStatus() {
		Properties status = new Properties();
		File file = new File(dir, STATUS_FILE);
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				status.load(in);
			} catch (IOException e) {
				LOGGER.log(Level.WARNING, "Cannot read " + file, e);//No I18N
			}
		}
		return status;
	}

	private void saveStatus(Properties status) {
		dir.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(dir, STATUS_FILE))) {
			status.store(out, "Server health check status");//No I18N
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, "Cannot write the health check status", e);//No I18N
		}
	}

	private void append(String fileName, String line) {
		dir.mkdirs();
		try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, fileName), true))) {
			out.println(line);
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, "Cannot write " + fileName, e);//No I18N
		}
	}

	private static String[] toStrings(Object[] values) {
		String[] strings = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			strings[i] = String.valueOf(values[i]);
		}
		return strings;
	}
}
