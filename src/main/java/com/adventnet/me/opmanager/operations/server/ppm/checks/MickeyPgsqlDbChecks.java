package com.adventnet.me.opmanager.operations.server.ppm.checks;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * After the database is initialised for the upgrade, on PostgreSQL: the server must be the
 * writable primary (not a standby in recovery), else the upgrade cannot write its changes.
 */
public class MickeyPgsqlDbChecks extends PPMPreChecks {

	private static final Logger LOGGER = Logger.getLogger(MickeyPgsqlDbChecks.class.getName());

	private PreCheckErrorObject preCheckErrorObject = null;

	@Override
	protected String getProgressMsg() {
		return "Validating PostgreSQL database";
	}

	@Override
	protected void preInvoke() {
	}

	@Override
	protected void invoke() throws Exception {
		if (!preCheckHandler.isPgsql()) {
			return;
		}
		if (!isWritablePrimary()) {
			setExitInfo(preCheckErrorObject, true);
		}
	}

	/** False, with error 2101 (no connection) or 2102 (in recovery). */
	boolean isWritablePrimary() {
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				Statement stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery("SELECT pg_is_in_recovery()")) {
			if (rs.next() && rs.getBoolean(1)) {
				preCheckErrorObject = preCheckErrorHandler.getError("2102");
				return false;
			}
			return true;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "MickeyPgsqlDbChecks :: cannot query the database", ex);
			preCheckErrorObject = preCheckErrorHandler.getError("2101").setErrorParams(String.valueOf(ex.getMessage())).setSolutionParams(preCheckHandler.getHomeDir());
			return false;
		}
	}
}
