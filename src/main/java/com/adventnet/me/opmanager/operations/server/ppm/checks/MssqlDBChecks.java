package com.adventnet.me.opmanager.operations.server.ppm.checks;

import com.adventnet.me.opmanager.operations.util.PostInvocationUtil;
import com.adventnet.opm.util.DBParamsParser;

import java.sql.Connection;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Before the database is initialised for the upgrade, on MS SQL: the server must accept the
 * configured credentials and the database collation must not differ from its tables'.
 */
public class MssqlDBChecks extends PPMPreChecks {

	private static final Logger LOGGER = Logger.getLogger(MssqlDBChecks.class.getName());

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
		if (preCheckHandler.isPgsql()) {
			return;
		}
		if (!isMssqlValid()) {
			setExitInfo(preCheckErrorObject, true);
		}
	}

	/** False, with error 1901 (no connection, with the server's message) or 1902 (collation changed). */
	boolean isMssqlValid() {
		DBParamsParser params = preCheckHandler.getDBParams();
		if (params == null) {
			preCheckErrorObject = preCheckErrorHandler.getError("1901").setErrorParams("database_params.conf").setSolutionParams(preCheckHandler.getHomeDir());
			return false;
		}
		Properties result = PostInvocationUtil.getInstance().isDBinRunningState(params.getURL(), params.getUserName(), params.getPassword());
		Connection conn = (Connection) result.get("connection");
		if (conn == null) {
			preCheckErrorObject = preCheckErrorHandler.getError("1901").setErrorParams(result.getProperty("sqlErrorMsg", params.getURL())).setSolutionParams(preCheckHandler.getHomeDir());
			return false;
		}
		try {
			if (PostInvocationUtil.getInstance().isDatabaseCollationChanged(conn, preCheckHandler.getDatabaseName())) {
				preCheckErrorObject = preCheckErrorHandler.getError("1902").setErrorParams(preCheckHandler.getDatabaseName());
				return false;
			}
			return true;
		} finally {
			try {
				conn.close();
			} catch (Exception ex) {
				LOGGER.log(Level.FINE, "MssqlDBChecks :: close", ex);
			}
		}
	}
}
