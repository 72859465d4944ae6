/*
 * For PostgreSQL only, reads the configured connection settings. A bundled server passes when its
 * port is free, and a remote server passes when a direct JDBC connection with the configured
 * credentials validates. Missing settings, a taken port or an unreachable server each store an
 * error, and invoke hands that error to setExitInfo with exit true.
 */
package com.adventnet.me.opmanager.operations.server.ppm.checks;

import com.adventnet.me.opmanager.operations.util.PostInvocationUtil;
import com.adventnet.opm.util.DBParamsParser;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Before the database is initialised for the upgrade: a bundled PostgreSQL needs its port free
 * (the upgrade starts it), a remote one must accept a connection with the configured credentials.
 */
public class PgsqlConnectionChecks extends PPMPreChecks {

	private static final Logger LOGGER = Logger.getLogger(PgsqlConnectionChecks.class.getName());

	private PreCheckErrorObject preCheckErrorObject = null;

	@Override
	protected String getProgressMsg() {
		return "Validating PostgreSQL connection";
	}

	@Override
	protected void preInvoke() {
	}

	@Override
	protected void invoke() throws Exception {
		if (!preCheckHandler.isPgsql()) {
			return;
		}
		if (!isDBReachable()) {
			setExitInfo(preCheckErrorObject, true);
		}
	}

	/** False, with error 1801 (bundled port taken) or 1802 (remote unreachable). */
	boolean isDBReachable() {
		DBParamsParser params = preCheckHandler.getDBParams();
		// Without parsed settings neither branch can run, so the failure is reported as 1802
		// naming database_params.conf.
		if (params == null) {
			preCheckErrorObject = preCheckErrorHandler.getError("1802").setErrorParams("database_params.conf").setSolutionParams(preCheckHandler.getHomeDir());
			return false;
		}
		if (preCheckHandler.isBundledPgsql()) {
			// During a live health check the bundled server is already running on its own port, so
			// the port test is skipped and the check passes.
			if (!isLiveHealthCheck && PostInvocationUtil.getInstance().isDBPortOccupied(params.getDbHost(), String.valueOf(params.getPort()))) {
				preCheckErrorObject = preCheckErrorHandler.getError("1801").setErrorParams(String.valueOf(params.getPort()));
				return false;
			}
			return true;
		}
		// Uses DriverManager directly with the configured URL and credentials; try-with-resources
		// closes the connection.
		try (Connection conn = DriverManager.getConnection(params.getURL(), params.getUserName(), params.getPassword())) {
			// isValid waits up to 10 seconds; a connection that opens but fails validation gets
			// the same 1802 as one that cannot open.
			if (conn.isValid(10)) {
				return true;
			}
			preCheckErrorObject = preCheckErrorHandler.getError("1802").setErrorParams(params.getURL()).setSolutionParams(preCheckHandler.getHomeDir());
			return false;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "PgsqlConnectionChecks :: cannot connect to " + params.getURL(), ex);
			// Bad credentials, a refused connection or a timeout all land here and are logged with
			// the URL.
			preCheckErrorObject = preCheckErrorHandler.getError("1802").setErrorParams(params.getURL()).setSolutionParams(preCheckHandler.getHomeDir());
			return false;
		}
	}
}
