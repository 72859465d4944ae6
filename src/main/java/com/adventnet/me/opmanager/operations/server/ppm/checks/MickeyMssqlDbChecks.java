/*
 * On MS SQL only, opens a connection through RelationalAPI and asks PostInvocationUtil whether the
 * database collation now differs from its tables'. isCollationUnchanged stores the error in
 * preCheckErrorObject before it returns false, and invoke then passes that error to setExitInfo,
 * which stops the upgrade.
 */
package com.adventnet.me.opmanager.operations.server.ppm.checks;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.operations.util.PostInvocationUtil;

import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * After the database is initialised for the upgrade, on MS SQL: the database collation must
 * still match its tables'.
 */
public class MickeyMssqlDbChecks extends PPMPreChecks {

	private static final Logger LOGGER = Logger.getLogger(MickeyMssqlDbChecks.class.getName());

	/**
	 * Null until isCollationUnchanged fails; invoke reads it only right after a false result.
	 */
	private PreCheckErrorObject preCheckErrorObject = null;

	@Override
	protected String getProgressMsg() {
		return "Validating MSSQL database";
	}

	@Override
	protected void preInvoke() {
	}

	@Override
	protected void invoke() throws Exception {
		// Any database that is not PostgreSQL is checked here as MS SQL.
		if (preCheckHandler.isPgsql()) {
			return;
		}
		if (!isCollationUnchanged()) {
			setExitInfo(preCheckErrorObject, true);
		}
	}

	/** False, with error 2201 (no connection) or 2202 (collation changed). */
	boolean isCollationUnchanged() {
		// Try-with-resources closes the connection whether the collation query succeeds or throws.
		try (Connection conn = RelationalAPI.getInstance().getConnection()) {
			if (PostInvocationUtil.getInstance().isDatabaseCollationChanged(conn, preCheckHandler.getDatabaseName())) {
				preCheckErrorObject = preCheckErrorHandler.getError("2202").setErrorParams(preCheckHandler.getDatabaseName());
				return false;
			}
			return true;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "MickeyMssqlDbChecks :: cannot query the database", ex);
			// Any exception, including one from the collation query after the connection opened,
			// is reported as 2201; String.valueOf turns a null message into "null".
			preCheckErrorObject = preCheckErrorHandler.getError("2201").setErrorParams(String.valueOf(ex.getMessage())).setSolutionParams(preCheckHandler.getHomeDir());
			return false;
		}
	}
}
