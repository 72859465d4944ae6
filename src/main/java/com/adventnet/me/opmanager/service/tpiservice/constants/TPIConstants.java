package com.adventnet.me.opmanager.service.tpiservice.constants;

import com.adventnet.ds.query.Join;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Messages, report labels and shared settings of the third-party integrations.
 */
public class TPIConstants {

	public enum SupportedProducts {
		OpManager
	}

	/** Hosts that the webhook proxy must not be used for (from the proxy settings). */
	public static List<String> proxyExcludedHosts = null;

	public static final Map<String, String> TPI_ERROR_CODES = map(
			"common_db_error", "Unable to read or write the integration settings in the database"); //No I18N

	public static final Map<String, String> WEBHOOK_ERROR_CODES = map(
			"invoke_failed", "Unable to invoke the webhook", //No I18N
			"400", "Bad request", //No I18N
			"401", "Authentication failed", //No I18N
			"403", "Access denied", //No I18N
			"404", "URL not found", //No I18N
			"405", "Method not allowed", //No I18N
			"408", "Request timed out", //No I18N
			"415", "Unsupported media type", //No I18N
			"429", "Too many requests", //No I18N
			"500", "Internal server error", //No I18N
			"502", "Bad gateway", //No I18N
			"503", "Service unavailable", //No I18N
			"504", "Gateway timeout"); //No I18N

	public static final Map<String, String> CIT_TEMPLATE_ERROR_CODES = map(
			"success", "Triggered successfully", //No I18N
			"triggerfailed", "Trigger failed", //No I18N
			"gen_error", "The integration returned an error"); //No I18N

	public static final Map<String, String> NOTIFICATION_REPORT = map(
			"SUCCESS_MESSAGE", "Request raised successfully", //No I18N
			"ERROR_MESSAGE", "Request failed: ", //No I18N
			"CLEAR_ACTION", "Clear action"); //No I18N

	public static final Map<String, String> SDP_ERROR_CODES = map(
			"check_req_validity_failed", "Unable to check whether the request is still open"); //No I18N

	public static final Map<String, String> SDPOD_ERROR_CODES = map(
			"addrequest_failed", "Unable to add the request", //No I18N
			"alterrequest_failed", "Unable to update the request", //No I18N
			"reopenrequest_failed", "Unable to reopen the request", //No I18N
			"check_req_validity_failed", "Unable to check whether the request is still open", //No I18N
			"error_fetching_values", "Unable to fetch the values from the service desk", //No I18N
			"failed_updating_ticket_details", "Unable to update the ticket settings", //No I18N
			"getting_portals_failed", "Unable to fetch the portals"); //No I18N

	public static final Map<String, String> TPI_CISYNC_REPORT = map(
			"add", "Add", //No I18N
			"update", "Update", //No I18N
			"delete", "Delete", //No I18N
			"success", "Success", //No I18N
			"error", "Failed"); //No I18N

	private static final TPIDebugLogger DEBUG_LOGGER = new TPIDebugLogger();
	private static final TPIConfHandler CONF_HANDLER = new TPIConfHandler();

	private static Map<String, String> map(String... keyValues) {
		Map<String, String> m = new HashMap<>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			m.put(keyValues[i], keyValues[i + 1]);
		}
		return Collections.unmodifiableMap(m);
	}

	public static TPIDebugLogger getDebugLogger() {
		return DEBUG_LOGGER;
	}

	public static TPIConfHandler getCommonConfHandler() {
		return CONF_HANDLER;
	}

	public static int getInnerJoin() {
		return Join.INNER_JOIN;
	}

	public static int getLeftJoin() {
		return Join.LEFT_JOIN;
	}

	/**
	 * Debug trace of the integrations; written when the server parameter / system property
	 * TPI_DEBUG_LOGS is true or the logger is at FINE.
	 */
	public static class TPIDebugLogger {
		private final Logger logger = Logger.getLogger(TPIConfHandler.OUT_LOGGER);

		public boolean isDebugLogsEnabled() {
			return Boolean.getBoolean("TPI_DEBUG_LOGS") || logger.isLoggable(Level.FINE); //No I18N
		}

		public void log(String message) {
			logger.log(Level.INFO, message);
		}

		public void debugLog(String message) {
			if (isDebugLogsEnabled()) {
				logger.log(Level.INFO, message);
			}
		}
	}
}
