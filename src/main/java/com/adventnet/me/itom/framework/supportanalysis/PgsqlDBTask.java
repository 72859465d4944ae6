/*
 * Gathers PostgreSQL health figures for the support analysis report: the connected database's size
 * and its active and total session counts, each stored on the shared supportAnalysisInfo. The
 * database name comes from a short-lived connection and is then placed in the size query.
 */
package com.adventnet.me.itom.framework.supportanalysis;

import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PgsqlDBTask extends SupportAnalysisTasks implements Runnable {

	private static final Logger LOGGER = HealthReportLogger.getInstance().getLogger();

	@Override
	public void run() {
		long startTime = System.currentTimeMillis();
        LOGGER.log(Level.INFO, "SupportAnalysisTool :: PgsqlDBTask  started...........");
        
		String dbName = getDatabaseName();
		// Escape single quotes so the catalog name stays a string literal
		String qry = "select pg_database_size('"+(dbName == null ? null : dbName.replace("'", "''"))+"');";
		// Integer division truncates to whole megabytes, so 5,767,168 bytes / 1,048,576 gives 5
		// and is stored as "5 MB".
		String dbSize = (getDataAsLong(qry) / (1024 * 1024)) + " MB";
		supportAnalysisInfo.setPgsqlDbSize(dbSize);
        
		// This counts only sessions whose state is 'active', while the next line counts every row,
		// idle sessions included.
		supportAnalysisInfo.setActiveSessionCount(getDataAsInt("select count(*) as connections from pg_stat_activity where state='active';"));
		supportAnalysisInfo.setTotalSessionCount(getDataAsInt("select count(*) as connections from pg_stat_activity;"));

        LOGGER.log(Level.INFO, "SupportAnalysisTool :: PgsqlDBTask completed in milliseconds :: {0}", (System.currentTimeMillis()-startTime));

	}
	/**
	 * Opens a connection only to read its catalog name and closes it in finally; on any exception
	 * the name stays null.
	 */
	private String getDatabaseName() {
		String dbName = null;
        Connection conn = null;
        try {
            conn = SupportAnalysisTool.getInstance().getConnection();
            dbName = conn.getCatalog();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred", e);
        } finally {
        	try {
                if (conn != null) {
                    conn.close();
                }
	        } catch (Exception e) {
	            LOGGER.log(Level.SEVERE, "Exception occurred", e);
	        }
		}
        return dbName;
    }
}
